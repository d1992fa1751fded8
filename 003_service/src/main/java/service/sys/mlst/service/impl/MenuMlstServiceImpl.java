/*
 * Runs fixed SQL queries and returns each one's rows as a JSON string through the shared database
 * service. One query lists dishes whose category has isMealDish=1. The other two filter
 * pad_menu_middle by msid and pad_menu_details by zjId, each using the given meal id.
 */
package service.sys.mlst.service.impl;

import service.all.service.impl.AbstractServiceImpl;
import service.sys.mlst.service.MenuMlstService;

public class MenuMlstServiceImpl extends AbstractServiceImpl implements
		MenuMlstService {
	@Override
	public String findMlstDetails(int mealId) throws Exception {
		String sql = new StringBuilder("select id,zjId,menuId,menuName,num,price,sortNo")
		.append(" from pad_menu_details where zjId=").append(mealId).toString();
		return getDatabaseService().queryAllAsJson(sql);
	}

	@Override
	public String findMlstForMenu() throws Exception {
		// price1 is renamed so the JSON key is price.
		String sql = "select a.id,a.name,a.price1 as price,a.enable,a.sortNo from menu a inner join category b on a.categoryId=b.id where b.isMealDish=1";
		return getDatabaseService().queryAllAsJson(sql);
	}

	@Override
	public String findMlstMiddle(int mealId) throws Exception {
		String sql = new StringBuilder("select id,name,total_num as totalNum,num,sortNo")
		.append(" from pad_menu_middle where msid=").append(mealId).toString();
		return getDatabaseService().queryAllAsJson(sql);
	}
}
