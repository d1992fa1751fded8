/*
 * Holds process-wide maps from a numeric id to the raw upstream record, filled as a side effect of
 * BasicDataUtil's conversions. Menu and table lookups take a string id and parse it to an Integer
 * first.
 */
package service.kingstone.hotway;

import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;

public class ConstCache {
	public static final String DEFAULT_DEVICE="Api710SB24036157";
	public static HashMap<String,JSONObject>ANNO_MAP=new HashMap<String,JSONObject>();
	public static HashMap<Integer,JSONObject>MENU_MAP=new HashMap<Integer,JSONObject>();
	public static HashMap<Integer,JSONObject>TABLE_MAP=new HashMap<Integer,JSONObject>();
	//获取餐桌
	public static JSONObject findTable(String tableId) {
		// A null or non-numeric id gives null, as does an id that is not in the map.
		Integer table=toInteger(tableId);
		if(table!=null&&nonEmpty(TABLE_MAP)&&TABLE_MAP.containsKey(table)) {
			return TABLE_MAP.get(table);
		}
		return null;
	}
	//查询菜品
	public static JSONObject findMenu(String menuId) {
		Integer menu=toInteger(menuId);
		if(menu!=null&&nonEmpty(MENU_MAP)&&MENU_MAP.containsKey(menu)) {
			return MENU_MAP.get(menu);
		}
		return null;
	}
	//查询备注
	public static JSONObject findAnno(String key) {
		// Remark keys are strings such as "1_7" and are matched as given, without parsing.
		if(nonEmpty(ANNO_MAP)&&ANNO_MAP.containsKey(key)) {
			return ANNO_MAP.get(key);
		}
		return null;
	}
	//转换失败返回空
	private static Integer toInteger(Object o) {
		try {
			if(o==null)return null;
			return Integer.parseInt(o.toString().trim());
		} catch (Exception e) {
			return null;
		}
	}
	//判断数据非空
	public static boolean nonEmpty(HashMap map) {
		if(map!=null&&map.size()>0)return true;
		return false;
	}
	//判断数据为空
	public static boolean isEmpty(HashMap map) {
		return !nonEmpty(map);
	}
}
