package service.all.support;

/** 
* @类名 : ErrorState 
* @功能 :错误信息常量
*/
  
public class ErrorState {
	/**
	 * 注册信息为空
	 */
	public static final String REG_IS_NOT="";
	
	/**
	 * 注册点为空
	 */
	public static final String REG_DIAN="";

	/**
	 * 注册时间为空
	 */
	public static final String REG_TIME="";
	
	/**
	 * 注册已过期
	 */
	public static final String REG_LIMIT="注册已过期";
	
	/**
	 * 服务器内部错误
	 */
	public static final String STAGE_ERROR="后台服务错误";
	
	/**
	 * Json数据解析错误
	 */
	public static final String JSON_ERROR="参数解析错误";
	
	/**
	 * 未传递参数
	 */
	public static final String NO_PARAM="未传递参数";
	
	/**
	 * 执行更新数据不存在
	 */
	public static final String SQL_NOT_QUERY="更新数据不存在";
	
	/**
	 * 服务员信息不完整
	 */
	public static final String LOGIN_COMPLETE="服务员登录信息不完整";
	
	/**
	 * 服务员不存在
	 */
	public static final String LOGIN_ERROR="服务员不存在";
	
	/**
	 * 服务端版本异常
	 */
	public static final String VERSION="服务端版本信息读取异常";
	
	/**
	 * 下单成功提示
	 */
	public static final String SEND_OK="下单成功!";
	
	/**
	 * 下单失败提示
	 */
	public static final String SEND_ERROR="抱歉,下单失败!";
}
