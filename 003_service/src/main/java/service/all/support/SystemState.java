package service.all.support;

/**
 * 描述:  系统 运行状态  类
 */
public class SystemState {
	/**
	 * 没有数据库
	 */
	public static final int NO_DATABASE = -1;
	/**
	 * 初始
	 */
	public static final int INITIALIZE = 0;
	/**
	 * 数据库表 更新状态
	 */
	public static final int UPDATE = 1; //等同 数据 更新
	
	/**
	 * 数据库 更新状态
	 */
	public static final int DB_UPDATE = 1;
	
	/**
	 * 正常 运行状态
	 */
	public static final int RUN = 3; 
	
	/**
	 * 重置 当前账本  状态
	 */
	public static final int RELOAD = 4; 
	
	/**
	 * A new instance starts in the running state.
	 */
	private int state = RUN;

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}
	
	
}
