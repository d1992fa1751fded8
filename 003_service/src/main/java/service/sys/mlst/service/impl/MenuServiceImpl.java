/*
 * Builds tree-shaped JSON for a dish picker, and reads or updates dish and category rows through
 * the shared database service. menuTree first collects the ids already chosen, then walks the
 * enabled dishes in category order and groups consecutive rows into category nodes with dish
 * leaves under one root. hotelTree returns a fixed tree of the same shape, written with JSONWriter
 * as a one-element array.
 */
package service.sys.mlst.service.impl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.stringtree.json.JSONWriter;

import service.all.service.impl.AbstractServiceImpl;
import service.sys.mlst.service.MenuService;
import service.util.data.Convert;
import service.util.hibernate.PageInfo;

public class MenuServiceImpl extends AbstractServiceImpl implements MenuService {
	
	@SuppressWarnings({ "rawtypes", "unchecked" })
	@Override
	public String menuTree(int msId, String nodesHql, String nodesSql) throws Exception {
		// Only presence matters here, and key and value are both the dish id; when msId is 0 or
		// below, no dish is marked checked.
		Map<Integer, Object>checkedMenuIds = new HashMap<Integer,Object>();
		if(msId > 0)
		{
			List list = getDatabaseService().executeTransactPageInfo(nodesHql).getResults();
			if(list != null){
				for(int i = 0;i < list.size(); i++){
					// 每行是以列名为键的Map, 取已选菜品的menuId
					int menuId = Convert.getInt(((Map) list.get(i)).get("menuId"), 0);
					checkedMenuIds.put(menuId , menuId);
				}
			}
		}
	
		List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
		// nodesSql is spliced in after the enabled filter, so it must be empty or start with a
		// connective such as and. Ordering by category keeps each category's dishes contiguous,
		// which the grouping below relies on.
		String sql = new StringBuilder("select b.id as category_id,b.name as category_name,a.id as menu_id,a.name as menu_name,a.unit1 as menu_unit")
		.append(" from menu a inner join category b on a.categoryId=b.id where (a.enable=1) ")
		.append(nodesSql)
		.append(" ORDER By a.categoryId,a.sortNo").toString();
		PageInfo pageInfo = getDatabaseService().executeTransactPageInfo(sql);
		Iterator<Map> it = pageInfo.getResults().iterator();
		// The start value -1 makes the first row open a new category node.
		int lastCategoryId = -1;
		boolean lastCategoryChecked = false;
		List<Map<String, Object>> childrens = new ArrayList<Map<String, Object>>();
		Map<String, Object> category = null;
		while (it.hasNext()) {
			Map item = it.next();
			int categoryId = Convert.getInt(item.get("category_id"));
			String categoryName = Convert.getString(item.get("category_name"));
			int menuId = Convert.getInt(item.get("menu_id"));
			String menuName = Convert.getString(item.get("menu_name"));
			String menuUnit = Convert.getString(item.get("menu_unit"));
			String check=Convert.getString(checkedMenuIds.get(menuId),null);
			boolean checked=check!=null;
			if(checked){
				lastCategoryChecked=true;
			}
			// A change of category id flushes the previous node into result, then starts a fresh
			// node and resets the flag to this row's state.
			if (lastCategoryId != categoryId) {
				if (category != null) {
					category.put("checked", false);
					if (childrens.size() > 0)
						category.put("children", childrens);
					result.add(category);
				}
				category = new HashMap<String, Object>();
				category.put("text", categoryName);
				category.put("state", "closed");
				lastCategoryId = categoryId;
				lastCategoryChecked = checked;
				childrens = new ArrayList<Map<String, Object>>();
			}
			Map<String, Object> menu = new HashMap<String, Object>();
			menu.put("id", menuId);
			// For example, name Rice and unit bowl give Rice[bowl].
			menu.put("text", new StringBuilder(String.valueOf(menuName)).append("[").append(menuUnit).append("]").toString());
			menu.put("checked", checked);				
			childrens.add(menu);
		}
		// No later row triggers a flush for the last category, so it is added here; with no rows,
		// the root gets an empty children list.
		if (category != null) {
			category.put("checked", lastCategoryChecked);
			if (childrens.size() > 0)
				category.put("children", childrens);
			result.add(category);
		}
		List<Map<String, Object>> nodes = new ArrayList<Map<String, Object>>();	
		Map<String, Object> tree = new HashMap<String, Object>();
		tree.put("text", "选择菜品");// 根目录
		tree.put("children", result);// 根目录下的子目录
		nodes.add(tree);
		JSONWriter writer = new JSONWriter();
		return writer.write(nodes);

	}

	@Override
	public String hotelTree(int type) throws Exception {
		// Builds one closed category with three leaves that all carry id 999999, under a root
		// labelled 选择.
		List<Map<String, Object>> childrens = new ArrayList<Map<String, Object>>();
		List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
		
		Map<String, Object> category = new HashMap<String, Object>();
		category.put("text", "非菜品选项");
		category.put("state", "closed");
		
		Map<String, Object> menu = new HashMap<String, Object>();
		menu.put("id", 999999);
		menu.put("text", "酒店");				
		childrens.add(menu);
		
		menu = new HashMap<String, Object>();
		menu.put("id", 999999);
		menu.put("text", "厨师");				
		childrens.add(menu);
		
		menu = new HashMap<String, Object>();
		menu.put("id", 999999);
		menu.put("text", "其它");				
		childrens.add(menu);
		
		category.put("children", childrens);
		result.add(category);
		List<Map<String, Object>> nodes = new ArrayList<Map<String, Object>>();
		
		Map<String, Object> tree = new HashMap<String, Object>();
		tree.put("text", "选择");// 根目录
		tree.put("children", result);// 根目录下的子目录
		nodes.add(tree);
		JSONWriter writer = new JSONWriter();
		
		return writer.write(nodes);
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Override
	public Map<String, Object> findMenu(int menuId) throws Exception {
		String sql = new StringBuilder("select id,name,price1 as price,unit1 as unit")
		.append(" from menu where id=").append(menuId).toString();
		// The first matching row's map is returned with keys id, name, price and unit, or null
		// when nothing matches.
		List<Map<String, Object>> list = getDatabaseService().executeTransactPageInfo(sql).getResults();
		Map<String, Object> map = null;
		if(!list.isEmpty()&&list.size() > 0){
			map = list.get(0);
		}
		return map;
	}

	@Override
	public void modifyCate(int id, int enable) throws Exception {
		String hql = "update category set enable=? where id=?";
		// One array serves both statements because each takes enable, then the id; the second
		// gives every dish in the category the new state.
		Object[]params = new Object[]{enable, id};
		getDatabaseService().executeTransactHql(hql, params);
		hql = "update menu set enable=? where categoryId=?";
		getDatabaseService().executeTransactHql(hql, params);
	}
}
