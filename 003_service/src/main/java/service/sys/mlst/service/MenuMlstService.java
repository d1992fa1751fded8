package service.sys.mlst.service;

/**
 * Service that returns set-meal (套餐) data as JSON strings; every method builds its query and hands
 * the result straight back as JSON.
 */
public interface MenuMlstService {
	/**
	 * 将可作套餐的菜品转换成Json格式数据返回
	 * @return json格式字符串
	 * @throws Exception
	 */
	public String findMlstForMenu() throws Exception;
	/**
	 * 将套餐中间表数据转换成Json格式数据返回
	 * @param mealId
	 * @return json格式字符串
	 * @throws Exception
	 */
	public String findMlstMiddle(int mealId) throws Exception;
	/**
	 * 将套餐明细数据转换成Json格式数据返回
	 * @param mealId
	 * @return json格式字符串
	 * @throws Exception
	 */
	public String findMlstDetails(int mealId) throws Exception;
}
