/*
 * Backs the set-meal setup screen. menuMlst pages through dishes whose category is flagged
 * isMealDish and returns JSON with rows and total. menuMiddle and menuDetails return
 * MenuMlstService output for a set meal and for one of its groups. modifyMlst dispatches on cmd to
 * save groups in pad_menu_middle, their dishes in pad_menu_details, or the isMealDish flags on
 * categories, answering "true" on success and "操作失败" plus the exception message on failure.
 */
package service.sys.mlst.action;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.servlet.ModelAndView;
import org.stringtree.json.JSONWriter;

import service.all.action.BaseMultiAction;
import service.all.support.Assert;
import service.sys.mlst.service.MenuMlstService;
import service.sys.mlst.service.MenuService;
import service.util.data.Convert;
import service.util.hibernate.PageInfo;

public class MenuMlstAction extends BaseMultiAction {
	
	private MenuMlstService menuMlstService;	//套餐设置服务
	private MenuService menuService;
	
	private static final String MLSTADD = "save_middle";            //保存套餐
	private static final String MIDDLEDELETE = "delete_middle";    //删除套餐
	private static final String DETAILADD = "save_detail";    //保存细节
	private static final String MODIFYMENU = "modify_detail";    //修改赠送菜规则
	private static final String DELMENU  = "del_detail";     //将细节中的内容删除
	private static final String MLST_QUERY = "mlst_query";		//查询
	private static final String MLST_MODIFY = "mlst_modify";		//修改
	
	public ModelAndView optionMain(HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		return new ModelAndView("sys/menu_mlst");
	}
	
	public void menuMlst(HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		response.setCharacterEncoding("UTF-8");
		// The defaults are page 1 and 15 rows when the request omits them; price1 is exposed to
		// the client under the name price.
		int currentPage = getRequestParameter(request, "page").intValue(1);
		int pageSize = getRequestParameter(request, "rows").intValue(15);
		String sql = "select a.id,a.name,a.price1 as price,a.enable,a.sortNo from menu a inner join category b on a.categoryId=b.id where b.isMealDish = 1 ";
		String result = menuPage(currentPage,pageSize,sql);
		response.getWriter().write(result);
	}
	
	public void menuMiddle(HttpServletRequest request, HttpServletResponse response) throws Exception {
		response.setCharacterEncoding("UTF-8");
		int mlstId = getRequestParameter(request, "mlstId").intValue(0);
		String result = menuMlstService.findMlstMiddle(mlstId);
		response.getWriter().write(result);
	}

	public void menuDetails(HttpServletRequest request, HttpServletResponse response) throws Exception {
		response.setCharacterEncoding("UTF-8");
		int zjId = getRequestParameter(request, "zjId").intValue(0);
		String result = menuMlstService.findMlstDetails(zjId);
		response.getWriter().write(result);
	}
	
	public void modifyMlst(HttpServletRequest request, HttpServletResponse response) throws Exception {
		response.setCharacterEncoding("UTF-8");
		String cmd = getRequestParameter(request, "cmd").stringValue();
		// Stays "true" for every write command, and for a cmd that matches no constant, unless an
		// exception replaces it.
		String result = "true";
		try {
			if(cmd.equalsIgnoreCase(MLSTADD)){
				int mlstId = getRequestParameter(request, "mlstId").intValue(0);
				int mlstSortNo = getRequestParameter(request, "mlstSortNo").intValue(1);
				String name = getRequestParameter(request, "name").stringValue();
				int mlstEnable = getRequestParameter(request, "mlstEnable").intValue(0);
				String sql = "update menu set sortNo=? , enable=? where id=?";
				// The dish's own sortNo and enable are saved first, whether or not a group is
				// added.
				getDatabaseService().executeTransactHql(sql, new Object[]{mlstSortNo,mlstEnable,mlstId});
				// A blank name means only the dish update happens; otherwise a new pad_menu_middle
				// row is linked to the dish through msid.
				if(Assert.notNULL(name.trim())){
					int totalNum = getRequestParameter(request, "totalNum").intValue();
					int num = getRequestParameter(request, "num").intValue();
					int sortNo = getRequestParameter(request, "zjSortNo").intValue(1);
					sql = "insert into pad_menu_middle (msid,name,total_num,num,sortNo) values(?,?,?,?,?)";
					getDatabaseService().executeTransactHql(sql, new Object[]{mlstId,name,totalNum,num,sortNo});
				}
			}else if(cmd.equalsIgnoreCase(MIDDLEDELETE)){	//删除套餐设置
				int zjId = getRequestParameter(request,"zjId").intValue(0);
				// Two delete statements go in one string, removing a group's dish rows before the
				// group row itself; zjId is parsed as an int, so only a number is spliced in.
				String sql = new StringBuilder(" delete pad_menu_details where zjId=").append(zjId).append(" delete pad_menu_middle where id=").append(zjId).toString();
				getDatabaseService().executeTransactHql(sql);
			}else if(cmd.equalsIgnoreCase(DETAILADD)){		//保存赠送菜单的细节
				String menuIds = getRequestParameter(request, "menuIds").stringValue();
				int zjId = getRequestParameter(request, "zjId").intValue(0);
				int totalNum = getRequestParameter(request,"totalNum").intValue(0);
				int num = getRequestParameter(request,"num").intValue(0);
				int zjSortNo = getRequestParameter(request,"zjSortNo").intValue(0);
				String zjName = getRequestParameter(request,"name").stringValue();
				String sql = "update pad_menu_middle set total_num=?,num=?,name=?,sortNo=? where id=?";
				Object[] params = {totalNum,num,zjName,zjSortNo,zjId};
				// The group's own settings are updated even when no menu ids are sent.
				getDatabaseService().executeTransactHql(sql, params);
				// When menu ids are present, all existing dishes of the group are deleted and
				// rebuilt from the list; when there are none, the existing dishes stay.
				if(Assert.notNULL(menuIds)){
					getDatabaseService().executeTransactHql(new StringBuilder("delete pad_menu_details where zjId=").append(zjId).toString());
					for (String menuId : menuIds.split(",")) {
						if(Assert.notNULL(menuId)){
							int id = Convert.getInt(menuId,0);
							// Name and unit are copied from the dish record, and each new row gets
							// num 1, price 0 and sortNo 1. For menuIds "12,15" two rows are
							// inserted; an id for which findMenu returns nothing is skipped.
							Map<String,Object> map = menuService.findMenu(id);
							if(map != null && map.size() > 0){
								String name = Convert.getString(map.get("name"),"");
								String unit = Convert.getString(map.get("unit"),"");
								sql = "insert into pad_menu_details(zjId,menuId,menuName,num,price,unit,sortNo) values(?,?,?,1,0,?,1)";
								Object[] param = {zjId,id,name,unit};
								getDatabaseService().executeTransactHql(sql, param);
							}
						}
					}
				}
			}else if(cmd.equalsIgnoreCase(MODIFYMENU)){ //修改赠送菜
				int menuId = getRequestParameter(request, "menuId").intValue(0);
				int zjId = getRequestParameter(request, "zjId").intValue(0);
				// The dish quantity is read as a double here, unlike the int counts on the group.
				double num = getRequestParameter(request, "menuNum").doubleValue(0.0);
				int sortNo = getRequestParameter(request,"menuSortNo").intValue(0);
				String hql = "update pad_menu_details set num=?,sortNo=? where zjId=? and menuId=?";
				Object[] params = {num,sortNo,zjId,menuId};
				getDatabaseService().executeTransactHql(hql, params);
			}else if(cmd.equalsIgnoreCase(DELMENU)){ //删除赠送菜数据
				int menuId = getRequestParameter(request, "menuId").intValue(0);
				int zjId = getRequestParameter(request, "zjId").intValue(0);
				String hql = "delete pad_menu_details where zjId=? and menuId=?";
				Object[] params = {zjId,menuId};
				getDatabaseService().executeTransactHql(hql, params);
			}else if(cmd.equalsIgnoreCase(MLST_QUERY)){
				String hql = "select id,name,isMealDish from category where enable=1";
				// This branch replaces "true" with a JSON list of enabled categories and their
				// isMealDish flag.
				result = getDatabaseService().queryAllAsJson(hql);
			}else if(cmd.equalsIgnoreCase(MLST_MODIFY)){//可做套餐设置修改
				// allBox holds comma-separated id_value pairs such as "4_1,9_0"; the default "-1"
				// has no underscore, so it updates nothing.
				String allBox = getRequestParameter(request, "allBox").stringValue("-1");
				for (String box : allBox.split(",")) {
					String[] pair = box.split("_");
					if(pair != null && pair.length == 2){
						int id = Convert.getInt(pair[0]);
						int value = Convert.getInt(pair[1]);
						String sql = "update category set isMealDish=? where id=?";
						Object[] params = {value,id};
						getDatabaseService().executeTransactHql(sql, params);
					}
				}
			}
		} catch (Exception e) {
			// Any failure ends its branch at that point; statements already executed are not
			// undone here.
			result = new StringBuilder("操作失败").append(e.getMessage()).toString();
		}
		response.getWriter().write(result);
	}
	/**
	 * 分页显示结果
	 * @param currentPage
	 * @param pageSize
	 * @param sql
	 * @return json格式的数据
	 * @throws Exception
	 */
	private String menuPage(int currentPage, int pageSize, String sql) throws Exception {
		// The factory's page info is given the page number, page size and query with allowSplit
		// set to true; executePageInfo then fills results and totalCount, which are wrapped as
		// {"rows":...,"total":...}.
		PageInfo pageInfo = getPageInfoFactory().newTransactHqlPageInfo();
		pageInfo.setCurrentPage(currentPage);
		pageInfo.setAllowSplit(true);
		pageInfo.setPageSize(pageSize);
		pageInfo.setHql(sql);
		pageInfo = getDatabaseService().executePageInfo(pageInfo);
		Map res = new HashMap();
		res.put("rows", pageInfo.getResults());
		res.put("total", pageInfo.getTotalCount());
		JSONWriter json = new JSONWriter();
		return json.write(res);
	}
	/**
	 * These setters receive the two services, which must be set before any handler that uses them
	 * runs.
	 */
	public void setMenuMlstService(MenuMlstService menuMlstService) {
		this.menuMlstService = menuMlstService;
	}

	public void setMenuService(MenuService menuService) {
		this.menuService = menuService;
	}

}
