/*
 * Serves the dish-permission and dish-tree screens. menuTree writes a tree string built by
 * MenuService for a set-meal group or a menu module. menuManager renders one checkbox row per dish
 * category into a view. modifyMenu either lists dishes as checkbox rows for a category or a search
 * text, or saves enable flags sent back as id_flag pairs. Each handler chooses its branch from the
 * cmd parameter and writes plain text or HTML to the response.
 */
package service.sys.mlst.action;

import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.servlet.ModelAndView;

import service.all.action.BaseMultiAction;
import service.all.support.Assert;
import service.sys.mlst.service.MenuService;
import service.util.data.Convert;
import service.util.data.StringFirstLetter;

@SuppressWarnings("unchecked")
public class MenuAction extends BaseMultiAction {
	private static final String MLST_MENU = "mlst_menu"; // 套餐
	private static final String MODULE_MENU = "module_menu"; // 智能点菜
	private static final String FIND_CATE_MENU = "find_cate_menu"; // 查找菜品类别
	private static final String FIND_LIKE_MENU = "find_like_menu"; // 模糊查找菜品
	private static final String MODIFY_MENU = "modify_menu"; // 保存(内)菜品设置
	private MenuService menuService;

	public void setMenuService(MenuService menuService) {
		this.menuService = menuService;
	}

	public void menuTree(HttpServletRequest request, HttpServletResponse response) throws Exception {
		response.setCharacterEncoding("utf-8");
		response.setContentType("text/html");
		String cmd = getRequestParameter(request, "cmd").stringValue(null);
		int zjId = getRequestParameter(request, "zjId").intValue(0);
		String hql = "";
		String where = "";
		// Stays empty if cmd matches neither constant, so the response body is then empty.
		String data = "";
		if (cmd.equalsIgnoreCase(MLST_MENU)) { // 中间表的赠送菜
			hql = "select menuId from pad_menu_details where zjId=" + zjId;
			data = menuService.menuTree(zjId, hql, where);
		} else if (cmd.equalsIgnoreCase(MODULE_MENU)) {// 模块菜单
			// A zjId of 99 takes the hotelTree branch; any other value is used as a module id.
			if (zjId != 99) {
				hql = "select menuId from pad_menu_module_detail where menuModuleId=" + zjId;
				// Reads the menuIds of every module, not just this one, to build the exclusion
				// list.
				List list = getDatabaseService().executeTransactPageInfo("select menuId from pad_menu_module_detail").getResults();
				// The -1 seed keeps the IN list non-empty. For menuIds 3 and 7 the loop yields
				// "and a.id not in(-1,3,7," and the substring below cuts the last comma before
				// closing, giving "and a.id not in(-1,3,7)".
				StringBuilder notIn = new StringBuilder("and a.id not in(-1,");
				for (int i = 0; i < list.size(); i++) {
					Map<String, Object> menu = (Map) list.get(i);
					int menuId = Convert.getInt(menu.get("menuId"));
					notIn.append(menuId + ",");
				}
				where = notIn.substring(0, notIn.lastIndexOf(","))+")";
				data = menuService.menuTree(zjId, hql, where);
			} else {
				data = menuService.hotelTree(99);
			}
		}
		response.getWriter().write(data);
	}

	// 菜品权限
	public ModelAndView menuManager(HttpServletRequest request, HttpServletResponse response) throws Exception {
		ModelAndView mav = new ModelAndView("sys/menu_manage");
		try {
			String hql = "select id,name,enable from category";//所有的大类餐
			List<Map> list = getDatabaseService().executeTransactPageInfo(hql).getResults();
			StringBuffer cateMsg = new StringBuffer();
			if (list != null && list.size() > 0) {
				for (Map map : list) {
					if (map != null && map.size() > 0) {
						int id = Convert.getInt(map.get("id"), 0);
						boolean enable = Convert.getBoolean(map.get("enable"));
						String name = Convert.getString(map.get("name"), "名称不存在");
						// A true enable flag pre-checks the box; the id cate_<id> and the
						// findCateMenu(id) call let page script tie the row to its category.
						String checked = enable ? "checked='true'" : "";
						String row = new StringBuilder("<tr><th align='left'>")
								.append("<input type='checkbox' id='cate_")
								.append(id).append("' onClick='javascript:isCateChange(")
								.append(id).append(");' onClick='javascript:isCateChange(")
								.append(id).append(");' ")
								.append(checked).append("/>")
								.append("<span style='cursor:hand;font-color:#BED3F0' onClick='javascript:findCateMenu(")
								.append(id).append(");'>")
								.append(name).append("</span></th></tr>")
								.toString();
						cateMsg.append(row);
					}
				}
			}
			mav.addObject("cateMsg", cateMsg);
		} catch (Exception e) {
			// A failure is only logged; the view is still returned, without cateMsg.
			logger.error(new StringBuilder("在[MenuAction]中获取菜品权限错误:").append(e.getMessage())
					.toString());
		}
		return mav;
	}

	// 修改菜品
	public void modifyMenu(HttpServletRequest request, HttpServletResponse response) throws Exception {
		response.setCharacterEncoding("UTF-8");
		String result = "";
		// The table is opened here but closed only when rows are found, so an empty result sends
		// just "<table>" followed by the alert.
		StringBuffer menuMsg = new StringBuffer("<table>");
		String hql = "";
		try {
			String cmd = getRequestParameter(request, "cmd").stringValue(null);
			if (Assert.notNULL(cmd)) {
				if(cmd.equalsIgnoreCase(FIND_CATE_MENU)){//通过大类餐找小类餐
					int cate = getRequestParameter(request, "cate").intValue(0);
					hql = new StringBuilder("select id,name,enable from menu where categoryId=")
						.append(cate).toString();
				}else if(cmd.equalsIgnoreCase(FIND_LIKE_MENU)){//输入名称
					String like = getRequestParameter(request, "like").stringValue(null);
					if(Assert.notNULL(like.trim())){
						// The text is converted by StringFirstLetter.getFirstChart before
						// matching, and the converted value decides which query is built below.
						like = StringFirstLetter.getFirstChart(like);
						// Convert.getInt serves only as a test: the exception it throws on
						// non-numeric text is what selects the catch branch.
						try {
							// 能转成数字则按编号查找，否则按首字母查找
							Convert.getInt(like);
							hql = new StringBuilder("select id,name,enable from menu where id like '%")
									.append(like).append("%'").toString();
						} catch (Exception e) {
							// Single quotes are doubled so that the text stays inside the SQL
							// string literal.
							hql = new StringBuilder("select id,name,enable from menu where firstletter like '%")
									.append(like.replace("'", "''")).append("%'").toString();
						}
					}else{
						result = "过滤条件不能为空!";
					}
				}else if(cmd.equalsIgnoreCase(MODIFY_MENU)){
					try {
						// cates arrives as comma-separated id_enable pairs; for "5_1,6_0",
						// modifyCate runs with (5,1) and then (6,0). Items without exactly two
						// parts are skipped, and unparsable numbers become 0.
						String cates = getRequestParameter(request, "cates").stringValue(null);
						//更新的大类餐
						if(Assert.notNULL(cates)){
							String[] cate = cates.split(",");
							for (String item : cate) {
								if(Assert.notNULL(item)){
									String[] pair = item.split("_");
									if(pair != null && pair.length == 2){
										int id = Convert.getInt(pair[0], 0);
										int enable = Convert.getInt(pair[1], 0);
										menuService.modifyCate(id, enable);
									}
								}
							}
						}
						//更新的小类餐
						String menus = getRequestParameter(request, "menus").stringValue(null);
						if(Assert.notNULL(menus)){
							String[] menu = menus.split(",");
							for (String item : menu) {
								if(Assert.notNULL(item)){
									String[] pair = item.split("_");
									if(pair != null && pair.length == 2){
										int menuId = Convert.getInt(pair[0], 0);
										int enable = Convert.getInt(pair[1], 0);
										// Dish flags are written directly here, while category
										// flags above go through MenuService.
										getDatabaseService().executeTransactHql("update menu set enable=? where id=?", new Object[]{enable,menuId});
									}
								}
							}
						}
						result = "设置成功!";
					} catch (Exception e) {
						// A failure stops the remaining pairs; updates issued before it are not
						// reversed in this method.
						result = "设置失败!请查看详细日志";
						logger.error(new StringBuilder("在[MenuAction]中保存(内)菜品权限错误:").append(e.getMessage()).toString());
					}
				}
				// Only the two find commands set hql, so after a save or an empty filter, result
				// is written as plain text without a table.
				if(Assert.notNULL(hql)){
					List<Map> list = getDatabaseService().executeTransactPageInfo(hql).getResults();
					if(list != null && list.size() > 0){
						for (Map map : list) {
							if (map != null && map.size() > 0) {
								int id = Convert.getInt(map.get("id"), 0);
								int enable = Convert.getInt(map.get("enable"), 0);
								String name = Convert.getString(map.get("name"), "名称不存在");
								// Here enable is read as an int and only 1 checks the box, unlike
								// the boolean read in menuManager.
								String checked = enable == 1 ? "checked='checked'" : "";
								String row = new StringBuilder("<tr><th align='left'>")
										.append("<input type='checkbox' id='menu_")
										.append(id).append("' onClick='javascript:isChange(")
										.append(id).append(");' ")
										.append(checked).append("/>")
										.append("<span style='cursor:hand;font-color:#BED3F0' onClick='javascript:alert(")
										.append(id).append(")'>")
										.append(name).append("</span></th></tr>")
										.toString();
								menuMsg.append(row);
							}
						}
						menuMsg.append("</table>");
					}else{
						result = "未找到符合条件的数据,请改变条件后查询!";
					}
					// In the find branches, result is set only when nothing matched, so the alert
					// shows that message after the table markup.
					if(Assert.notNULL(result)){
						result = menuMsg + "<script>alert('"+ result +"');</script>";
					}else{
						result = menuMsg.toString();
					}
				}
			}else{
				result = "抱歉后台为获取参数";
			}
		} catch (Exception e) {
			// The error is logged, and whatever result held at that moment, possibly empty, is
			// still written.
			logger.error(new StringBuilder("在[MenuAction]中修改菜品权限错误:").append(e.getMessage())
					.toString());
		}
		response.getWriter().write(result);
	}

}
