/*
 * Serves the menu data that ordering clients download as JSON strings: categories with their
 * dishes, dish search by id, initials or name, the cooking options for a dish, and the shop id of
 * the station. Each public method builds SQL text in the shared sql field and runs it through
 * getDatabaseService(). findCategory reshapes each dish's three flat unit/price column pairs into
 * a nested "unit" list. Query failures are printed and swallowed, so callers get whatever JSON was
 * built before the failure or an empty string.
 */
package service.all.service.impl;

import com.alibaba.fastjson.JSON;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.lang.StringUtils;

import service.all.service.DownBaseInfoService;
import service.util.MenuImgCacheUtils;

public class DownBaseInfoServiceImpl extends AbstractServiceImpl implements DownBaseInfoService {
	/**
	 * Scratch holder for the last built query, shared by findCategory, findMenuByInfo and
	 * findStation on the same instance; each method overwrites it before use, so nothing is
	 * carried between calls.
	 */
	private String sql = "";
	/**
	 * Only categoryId 1 loads real categories (enabled or null enable, not meal dishes); any other
	 * id yields an empty "category" array. Each category then gets a "menu" array of its dishes,
	 * with picture handling delegated to queryMenuImg using the image folder path and its public
	 * URL.
	 */
	@Override
	public String findCategory(Integer categoryId,HttpServletRequest request) {
		JSONObject resultJson = new JSONObject();
		if(categoryId == 1){
			//查询大类信息
			sql = " select id as categoryId,name as categoryName,isnull(english_name,'') as englishName from category where isnull(enable,1)=1 and isnull(isMealDish,0)=0";
			try {
				resultJson = JSONObject.fromObject(getDatabaseService().queryDataTOJson(sql, "category"));
				System.out.println(resultJson);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else{
			// 其它上级类别下没有大类
			resultJson.element("category", new JSONArray());
		}
		JSONArray categoryArray = resultJson.getJSONArray("category");
		String cateIdStr = "";
		String realPath = MenuImgCacheUtils.getMenuImgFolder(request.getServletContext());
		String requestURL = request.getRequestURL().toString();
		// 菜品图片在应用根下的 menuimg/ 中
		String url = requestURL.substring(0, requestURL.length() - request.getRequestURI().length()) + request.getContextPath() + "/" + MenuImgCacheUtils.ImgFolder;
		// categoryId is reused here to hold each category's own id, so the method argument is no
		// longer available after this point.
		for(int i=0;i<categoryArray.size();i++){
			JSONObject category =(JSONObject)categoryArray.get(i);
			categoryId = category.getInt("categoryId");
			cateIdStr += categoryId+",";
			sql = "SELECT m.ID as id,"+
					"m.ShowImg as showImg ,"+
					"m.CategoryID as categoryId,"+
					"m.Unit1 as unit1,"+      //单位1
					"m.Price1 as price1,"+    //价格1
					"m.Unit2 as unit2,"+      //单位2
					"m.Price2 as price2,"+    //价格2
					"m.Unit3 as unit3,"+      //单位3
					"m.Price3 as price3,"+    //价格3
					"m.Status as status,"+
					"m.Quantity as quantity,"+
					"m.Name as name from Menu m "+
					" WHERE m.CategoryID ="+categoryId;
			List menuList = null;
			try {
				// A failed query leaves menuList null, and that category then gets no "menu" key
				// at all rather than an empty array.
				menuList = getDatabaseService().queryMenuImg(sql,realPath,url);
			} catch (Exception e) {
				e.printStackTrace();
			}
			//在第二层中添加菜信息
			if(menuList!=null){
				for(int m=0;m<menuList.size();m++){
					List list = new ArrayList();
					Map<String,Object> menuMap = (Map<String, Object>) menuList.get(m);
					// A unit is kept only when its name is non-null and non-empty; e.g. unit1
					// "bowl" at 10 and an empty unit2 give a list with the single entry
					// {id:1,name:"bowl",price:10}. The id is the column slot number, not a
					// counter, so gaps are possible.
					if(menuMap.get("unit1") != null && StringUtils.isNotEmpty(menuMap.get("unit1").toString())){
						Map map = new HashMap();
						map.put("id", 1);
						map.put("name", menuMap.get("unit1"));
						map.put("price", menuMap.get("price1"));
						list.add(map);
					}
					if(menuMap.get("unit2") != null && StringUtils.isNotEmpty(menuMap.get("unit2").toString())){
						Map map = new HashMap();
						map.put("id", 2);
						map.put("name", menuMap.get("unit2"));
						map.put("price", menuMap.get("price2"));
						list.add(map);
					}
					if(menuMap.get("unit3") != null && StringUtils.isNotEmpty(menuMap.get("unit3").toString())){
						Map map = new HashMap();
						map.put("id", 3);
						map.put("name", menuMap.get("unit3"));
						map.put("price", menuMap.get("price3"));
						list.add(map);
					}
					// The flat columns are dropped after copying, so clients see only the nested
					// "unit" list.
					menuMap.remove("unit1");
					menuMap.remove("price1");
					menuMap.remove("unit2");
					menuMap.remove("price2");
					menuMap.remove("unit3");
					menuMap.remove("price3");
					menuMap.put("unit", list);
				}
				((JSONObject) resultJson.getJSONArray("category").get(i)).element("menu", menuList);
			}
		}
		return resultJson.toString();
	}
	/**
	 * Picks one of three lookups from the shape of info and returns the rows under the "menu" key,
	 * or an empty string if the query throws.
	 */
	@Override
	public String findMenuByInfo(String info) {
		String menuJson = "";
		// Matches optional minus sign, digits and an optional decimal part, e.g. "12" or "-3.5";
		// such input is looked up as a dish id.
		boolean isNumber = Pattern.compile("^-?\\d+(\\.\\d+)?$").matcher(info).matches();
		if(isNumber){
			// Passing the text through BigDecimal means only its numeric form is concatenated into
			// the SQL.
			BigDecimal menuId = new BigDecimal(info);
			sql = "SELECT m.ID as id ,"+
					"m.CategoryID as categoryId,"
					+ "m.Unit1 as unit1,"+      //单位1
					"m.Price1 as price1,"+    //价格1
					"m.Unit2 as unit2,"+      //单位2
					"m.Price2 as price2,"+    //价格2
					"m.Unit3 as unit3,"+      //单位3
					"m.Price3 as price3,"+   //价格3
					"m.Status as status,"+
					"m.Quantity as quantity, "+
					"m.FirstLetter,"+
					"m.Name as name from Menu m "+
					" WHERE m.ID="+menuId;
		}else if(info.matches("[a-zA-z]+")){
			// Input matching the letter pattern is searched as a substring of the dish's
			// FirstLetter column.
			sql = "SELECT m.ID as id ,"+
					"m.CategoryID as categoryId,"
					+ "m.Unit1 as unit1,"+      //单位1
					"m.Price1 as price1,"+    //价格1
					"m.Unit2 as unit2,"+      //单位2
					"m.Price2 as price2,"+    //价格2
					"m.Unit3 as unit3,"+      //单位3
					"m.Price3 as price3,"+   //价格3
					"m.Status as status,"+
					"m.Quantity as quantity,"+
					"m.FirstLetter,"+
					"m.Name as name from Menu m "+
					" WHERE m.FirstLetter like '%"+escapeSql(info)+"%'";
		}else{
			// Anything else is searched as a substring of the dish name, with quotes doubled by
			// escapeSql.
			sql = "SELECT m.ID as id ,"+
					"m.CategoryID as categoryId,"
					+ "m.Unit1 as unit1,"+      //单位1
					"m.Price1 as price1,"+    //价格1
					"m.Unit2 as unit2,"+      //单位2
					"m.Price2 as price2,"+    //价格2
					"m.Unit3 as unit3,"+      //单位3
					"m.Price3 as price3,"+   //价格3
					"m.Status as status,"+
					"m.Quantity as quantity,"+
					"m.FirstLetter,"+
					"m.Name as name from Menu m "+
					" WHERE m.Name like '%"+escapeSql(info)+"%'";
		}
		try {
			menuJson = getDatabaseService().queryDataTOJson(sql, "menu");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return menuJson;
	}
		//根据菜的id查询该菜所有的烹调方式和口味
	@Override
	public String findCookMode(String menuId) {
		// Builds a "cookMode" array of option groups for one dish: per-dish cooking methods
		// (chooseType "1"), flavours from the dish category's annotate type (chooseType "0"), and
		// the fixed annotate type 1 as "other" (chooseType "0").
		String annoStr = "";
		String oldAnnoStr ="";
		try {
			// Parsing and re-printing normalises the id, e.g. " 0012 " becomes "12", and ensures
			// only digits reach the SQL.
			menuId = String.valueOf(Long.parseLong(menuId.trim()));
			annoStr = getDatabaseService().queryDataTOJson("SELECT DISTINCT AnnotatetypeID  annotatetypeId from CookMode where MenuID = "+menuId,"annotatetypeId");
			oldAnnoStr = getDatabaseService().queryDataTOJson("SELECT DISTINCT AnnotatetypeID  annotatetypeId from Menu m  inner join Category c on m.CategoryID = c.id inner join AnnotateType type on type.id = c.annotateTypeId  where m.id = "+menuId,"annotatetypeId");
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Both results are JSON objects whose "annotatetypeId" array holds one row per distinct
		// annotate type id.
		com.alibaba.fastjson.JSONArray annotatetypeId = JSON.parseObject(annoStr).getJSONArray("annotatetypeId");
		com.alibaba.fastjson.JSONArray oldAnnotatetypeId = JSON.parseObject(oldAnnoStr).getJSONArray("annotatetypeId");
		com.alibaba.fastjson.JSONObject cookJson = new com.alibaba.fastjson.JSONObject();
		com.alibaba.fastjson.JSONArray cookArray = new com.alibaba.fastjson.JSONArray();
		com.alibaba.fastjson.JSONObject infoJson = null;
		// For each per-dish type, only the notes listed in CookMode for this dish and type are
		// fetched, not every note of the type.
		for(int i=0;i<annotatetypeId.size();i++){
			String sql = "SELECT a.AnnotateTypeID annotateTypeId,a.name, a.ID noteID from Annotate a LEFT JOIN AnnotateType b ON b.id = a.AnnotateTypeID "
					+ " where a.ID IN (SELECT NoteID FROM CookMode where MenuID = "+ menuId +" and AnnotatetypeID = "+annotatetypeId.getJSONObject(i).getInteger("annotatetypeId")+") AND a.AnnotateTypeID = "+ annotatetypeId.getJSONObject(i).getInteger("annotatetypeId");
			infoJson = null;
			try {
				infoJson = JSON.parseObject(getDatabaseService().queryDataTOJson(sql, "info"));
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Groups with no notes are skipped; kept groups lose the "total" and "error" keys of
			// the query result and gain typeName and chooseType.
			if(infoJson.getJSONArray("info").size()>0){
				infoJson.put("typeName", "烹调方式");
				infoJson.remove("total");
				infoJson.remove("error");
				infoJson.put("chooseType", "1");
				cookArray.add(infoJson);
			}
		}
		// Category-linked types take every note of the type, with no per-dish filter.
		for(int i=0;i<oldAnnotatetypeId.size();i++){
			String sql = "select a.AnnotateTypeID annotateTypeId,a.name, a.ID noteID  from Annotate a left join AnnotateType type on type.id = a.AnnotateTypeID "
					+" where type.id = "+oldAnnotatetypeId.getJSONObject(i).getInteger("annotatetypeId");
			infoJson = null;
			try {
				infoJson = JSON.parseObject(getDatabaseService().queryDataTOJson(sql, "info"));
			} catch (Exception e) {
				e.printStackTrace();
			}
			if(infoJson.getJSONArray("info").size()>0){
				infoJson.put("typeName", "口味");
				infoJson.remove("total");
				infoJson.remove("error");
				infoJson.put("chooseType", "0");
				cookArray.add(infoJson);
			}
		}
		// The "other" group is always queried last, so it ends the array whenever it has notes.
		String sql = "select a.AnnotateTypeID annotateTypeId,a.name, a.ID noteID  from Annotate a left join AnnotateType type on type.id = a.AnnotateTypeID "
				+" where type.id = 1";
		infoJson = null;
		try {
			infoJson = JSON.parseObject(getDatabaseService().queryDataTOJson(sql, "info"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		if(infoJson.getJSONArray("info").size()>0){
			infoJson.put("typeName", "其他");
			infoJson.remove("total");
			infoJson.remove("error");
			infoJson.put("chooseType", "0");
			cookArray.add(infoJson);
		}
		cookJson.put("cookMode", cookArray);
		System.out.println(cookJson.toJSONString());
		return cookJson.toString();
	}
	
	@Override
	public String insertMenuDate(String menuInfo) {
		JSONObject menuJson = JSONObject.fromObject(menuInfo);
		Integer tableId = (Integer) menuJson.get("tableId");
		
		return null;
	}
	
	/**
	 * Returns a map with the shop id of the first Station row, as a string under "sid".
	 */
	@Override
	public Map findStation() {
		sql = "SELECT s.shopId as sid from Station s";
		String stationStr = "";
		Map resultMap = new HashMap();
		try {
			stationStr = getDatabaseService().queryAllAsJson(sql);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Reads the first row of the "rows" array from queryAllAsJson's result.
		JSONObject stationJson = JSONObject.fromObject(stationStr).getJSONArray("rows").getJSONObject(0);
		String sid = stationJson.getInt("sid")+"";
		resultMap.put("sid", sid);
		return resultMap;
	}

	//转义单引号,用于拼接到SQL字符串常量中
	private static String escapeSql(String value) {
		// Doubles each single quote so the value can sit inside a quoted SQL literal, e.g. O'Neil
		// becomes O''Neil; null stays null.
		return value == null ? null : value.replace("'", "''");
	}
}
