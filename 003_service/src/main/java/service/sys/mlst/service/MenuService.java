package service.sys.mlst.service;

import java.util.Map;

/**
 * Builds the JSON trees used for choosing dishes, plus single-dish lookup and category enabling.
 */
public interface MenuService {
	/**
	 * 生成菜品选择树的Json数据
	 * @param msId 大于0时查询已选菜品
	 * @param nodesHql 查询已选菜品id的语句
	 * @param nodesSql 附加的查询条件
	 * @return json格式字符串
	 * @throws Exception
	 */
	public String menuTree(int msId, String nodesHql, String nodesSql) throws Exception;
	/**
	 * 生成非菜品选项树的Json数据
	 * @param type
	 * @return json格式字符串
	 * @throws Exception
	 */
	public String hotelTree(int type) throws Exception;
	/**
	 * 查询菜品信息
	 * @param menuId 菜品id
	 * @return 菜品信息,不存在时为null
	 * @throws Exception
	 */
	public Map<String, Object> findMenu(int menuId) throws Exception;
	/**
	 * 修改类别
	 * @param id 类别id
	 * @param enable 可用状态
	 * @throws Exception
	 */
	public void modifyCate(int id, int enable) throws Exception;
}
