/*
 * Downloads base data (tables, halls, menus, remarks and other tables) through
 * ApiPostUtil.hotwayDown. It reshapes each record with build into the layout a DownLoad or
 * HallInfoDto client expects, then writes the reply as JSON to the servlet response. The convert
 * methods also fill ConstCache's menu, table and remark maps as they run. bindMenuMap relies on
 * those maps and calls autoDownload first when the menu map is empty. Hall and table lists for the
 * seating view stay in static arrays after their first non-empty download.
 */
package service.kingstone.hotway;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import service.all.pojo.R;
import service.kingstone.dto.MenuMapcode;
import service.kingstone.hotway.response.HotResult;
import service.orm.all.dto.ColorVo;
import service.orm.all.dto.DownLoad;
import service.orm.all.dto.DownMenu;
import service.orm.all.dto.DownTable;
import service.orm.all.dto.HallInfoDto;
import service.orm.all.dto.TableInfoDto;
import service.util.LogUtil;
import service.util.SpringUtils;

public class BasicDataUtil {
	static final Logger logger=LoggerFactory.getLogger(BasicDataUtil.class);
	/**
	 * Synchronized, so a second caller waits and then returns at the MENU_MAP check if the first
	 * filled the map. The DownLoad built here is dropped at the end; only the cache entries
	 * written by convertTable, convertAnno and convertMenu outlive the call.
	 */
	public synchronized static void autoDownload() {
		if(ConstCache.nonEmpty(ConstCache.MENU_MAP))return;
		DownLoad downLoad=new DownLoad();
		ArrayList<String>tableList=new ArrayList<String>();
		tableList.add("tables");//餐位编号
		tableList.add("annotate");//备注
		tableList.add("menu");//菜品-需要做映射
		for(String table:tableList) {
			logger.info("\u5ba2\u6237\u7aef\u66f4\u65b0\u6570\u636e:["+table+"] \u8bbe\u5907\u7f16\u53f7:"+ConstCache.DEFAULT_DEVICE);
			JSONObject down=new JSONObject();
			down.put("task", table);
			down.put("cmd", "event_down");
			down.put("serial", ConstCache.DEFAULT_DEVICE);
			//先转换成DownLoad可以接受的格式，再存入
			caseTable(downLoad, table, ApiPostUtil.hotwayDown(down));
		}
	}
	/**
	 * 每个餐码发一次绑定, 只应答一次: 全部成功为批量成功, 有一个失败即应答该失败
	 */
	public static void bindMenusMap(MenuMapcode menuMap,HttpServletResponse response) {
		R r=new R(0, "\u6279\u91cf\u7ed1\u5b9a\u6210\u529f\uff0c\u66f4\u65b0\u6570\u636e\u540e\u53ef\u7528");
		// Each map code is bound with its own request, and any failure replaces r, so the reply
		// carries the last failing code's result. For example, with codes A, B and C where B and C
		// fail, the reply is C's result. An empty code list answers with the success result.
		for(String mapCode:menuMap.getMapCode()) {
			JSONObject params=new JSONObject();
			params.put("menuCode", String.valueOf(menuMap.getMenuId()));
			params.put("mapCode", mapCode);
			R bind=BasicDataUtil.bindMenuMap(params);
			if(bind.getStatus()!=0)r=bind;
		}
		SpringUtils.returnFastJson(response, r);
	}
	public static void bindMenuMap(JSONObject params,HttpServletResponse response) {
		SpringUtils.returnFastJson(response, bindMenuMap(params));
	}
	private static R bindMenuMap(JSONObject params) {
		//传入菜品code和餐码code,关联菜品信息再绑定
		String mapCode=params.getString("mapCode");
		String menuId=params.getString("menuCode");
		// Fills the caches on demand, so a bind can work before any client has downloaded data.
		if(ConstCache.isEmpty(ConstCache.MENU_MAP))autoDownload();
		JSONObject jsonMenu=ConstCache.findMenu(menuId);
		// An unknown or non-numeric menu id fails here without a remote call.
		if(jsonMenu==null) {
			return new R(1, "\u83dc\u54c1\u4fe1\u606f\u4e0d\u5b58\u5728");
		}
		JSONObject body=new JSONObject();
		body.put("menuId", menuId);
		body.put("mapCode", mapCode);
		// Name and unit come from the raw upstream menu record that convertMenu stored in
		// MENU_MAP.
		body.put("menuName", jsonMenu.getString("name"));
		body.put("menuUnit", jsonMenu.getString("unit"));
		JSONObject request=new JSONObject();
		request.put("body", body);
		request.put("cmd", "event_bind");
		request.put("task", "BIND");
		request.put("device", ConstCache.DEFAULT_DEVICE);
		HotResult hotResult=ApiPostUtil.hotwayBindMap(request);
		if(hotResult.isSucc())
			return new R(0, "\u7ed1\u5b9a\u6210\u529f\uff0c\u66f4\u65b0\u6570\u636e\u540e\u53ef\u7528");
		else
			return new R(1, "\u9910\u76d8\u7801\u7ed1\u5b9a\u5f02\u5e38");
	}
	
	//同步数据
	public static void downData(HttpServletRequest request, HttpServletResponse response, List<String> baseTables) {
		R<Object> r;//每次请求自己的应答
		String jsonResult = "";
		BufferedReader reader;
		 DownLoad downLoad =new DownLoad();
		try {
				reader = new BufferedReader(new InputStreamReader(request.getInputStream(), "utf-8"));
				StringBuffer buff = new StringBuffer();
				String line = "";
				while ((line = reader.readLine()) != null) {
					buff.append(line);
				}
				String str = buff.toString();
				JSONObject pulljsonObject = JSON.parseObject(str);
				String uuid = pulljsonObject.getString("uuid");
				String tableStr = pulljsonObject.getString("table");
				ArrayList<String>tableList=new ArrayList<String>();
				//获取参数
				DownTable downTable = JSONObject.parseObject(tableStr, DownTable.class);
				// A non-null baseTables replaces the per-flag selection, and the flags in the
				// request body are then not used.
				if(baseTables!=null)tableList.addAll(baseTables);//downLoadAll: 整套基础表
				else setDownTable(tableList, downTable);
				for(String table:tableList) {
					logger.info("\u5ba2\u6237\u7aef\u66f4\u65b0\u6570\u636e:["+table+"] \u8bbe\u5907\u7f16\u53f7:"+uuid);
					JSONObject down=new JSONObject();
					down.put("task", table);
					down.put("cmd", "event_down");
					// The serial is the shared default device; the client's uuid is only written
					// to the log.
					down.put("serial", ConstCache.DEFAULT_DEVICE);
					//先转换成DownLoad可以接受的格式，再存入
					caseTable(downLoad, table, ApiPostUtil.hotwayDown(down));
				}
				r=new R<>();
				r.setData(downLoad);
				logger.info("\u5ba2\u6237\u7aef\u66f4\u65b0\u6570\u636e:"+JSON.toJSONString(r));
				response.addHeader("Content-Type", "application/json;charset=UTF-8");// 添加响应头,防止中文乱码
				response.getWriter().write(JSON.toJSON(r).toString());
		} catch (Exception e) {
			// Any failure while reading, parsing, downloading or writing ends here with status 1
			// and the exception's class name.
			r = new R<>(1, "\u8be5\u8868\u540d\u4e0d\u5b58\u5728").setError(e.getClass().getName());
			SpringUtils.returnFastJson(response, r);
			logger.error("\u5ba2\u6237\u7aef\u66f4\u65b0\u6570\u636e[DownLoadAction]\u9519\u8bef:"+e.getMessage());
		}
	}

	//厅台信息
	private static JSONArray cacheHallArray=new JSONArray();
	private static JSONArray cacheTableArray=new JSONArray();
	public static void downLoadTableInfo(HttpServletRequest request, HttpServletResponse response) throws Exception {		 
		try {
				//查询数据
				JSONObject down=new JSONObject();
				String tableName="hall";
				down.put("task", tableName);
				down.put("cmd", "event_down");
				down.put("serial", ConstCache.DEFAULT_DEVICE);
				// The hall and table arrays are static and are downloaded only while still empty;
				// once filled, later calls reuse them.
				if(cacheHallArray==null||cacheHallArray.size()==0) {
					cacheHallArray=build(ApiPostUtil.hotwayDown(down),tableName);
				}
				tableName="tables";
				// The same request object is reused, and only the task changes between the hall
				// and table downloads.
				down.put("task", tableName);
				if(cacheTableArray==null||cacheTableArray.size()==0) {
					cacheTableArray=build(ApiPostUtil.hotwayDown(down),tableName);
				}
				
				//合并数据返回结果集
				List<HallInfoDto> hallInfoDtos=new LinkedList<HallInfoDto>();
				for (Object hallObj : cacheHallArray) {
					HallInfoDto hall=JSONObject.parseObject(hallObj.toString(),HallInfoDto.class);
					hall.setColor(new ColorVo());
					// Every table is re-parsed for every hall and attached to each hall whose
					// hallId equals its own. A table whose hallId matches no hall is left out of
					// the reply.
					for (Object tableObj : cacheTableArray) {
						JSONObject tableJson=JSON.parseObject(tableObj.toString());
						//修正为客户端能映射的集合类
						TableInfoDto table = JSONObject.parseObject(tableJson.toJSONString(), TableInfoDto.class);
						if(hall.getHallId().equals(table.getHallId())) {
							table.setStatus("A");
							hall.getTableList().add(table);
						}
					}
					hallInfoDtos.add(hall);
				}
				LogUtil.request(request);
				LogUtil.info("\u9910\u4f4d\u56fe",JSON.toJSONString(hallInfoDtos));
				SpringUtils.returnFastJson(response, new R(0, hallInfoDtos)); 
		} catch (Exception e) {
			SpringUtils.returnFastJson(response, new R<>(1, e.getMessage()));
			e.printStackTrace();
		}
	}

	/**
	 * 下载沽清菜品
	 * @param request
	 * @param response
	 */
	public static void downLoadSellOut(HttpServletRequest request, HttpServletResponse response) throws Exception{
		LogUtil.request(request);
		try {
			JSONObject down=new JSONObject();
			down.put("task", "menu");
			down.put("cmd", "event_down");
			down.put("serial", ConstCache.DEFAULT_DEVICE);
			//与数据库模式同一规则: 数量不为 -1 的菜品(厨房菜品的状态总为 1)
			JSONArray json=new JSONArray();
			// Passing through build also refreshes MENU_MAP with the raw menu records.
			for(Object menu:build(ApiPostUtil.hotwayDown(down),"menu")) {
				BigDecimal quantity=((JSONObject)menu).getBigDecimal("quantity");
				// compareTo ignores scale, so -1 and -1.00 are both dropped, and a missing
				// quantity is dropped too. For example, quantities 5, 0, -1 and none keep only 5
				// and 0.
				if(quantity!=null&&quantity.compareTo(BigDecimal.valueOf(-1))!=0)json.add(menu);
			}
			LogUtil.info("\u67e5\u8be2\u4f30\u6e05", JSON.toJSONString(json));
			SpringUtils.returnFastJson(response, new R(0, json));
		} catch (Exception e) {
			SpringUtils.returnFastJson(response, new R(1, e.getMessage()));
			e.printStackTrace();
		} 
	}
	//特殊转换
	private static JSONArray build(JSONArray jsonArray,String table){
		JSONArray array=new JSONArray();
		// Null or empty input gives an empty array, never null.
		if(jsonArray==null||jsonArray.size()<=0)return array;
		for(int i=0;i<jsonArray.size();i++) {
			JSONObject item;
			JSONObject json=jsonArray.getJSONObject(i);
			// Tables without a converter pass through unchanged.
			if(table.equals("annotateType"))
				item=convertAnnoType(json);
			else if(table.equals("annotate"))
				item=convertAnno(json);
			else if(table.equals("category"))
				item=convertCate(json,i);
			else if(table.equals("menu"))
				item=convertMenu(json,i);
			else if(table.equals("hall"))
				item=convertHall(json);
			else if(table.equals("tables"))
				item=convertTable(json);
			else
				item=json;
			// Converters return null for records without a usable numeric id, and those records
			// are skipped. The next record keeps its own index, so sortNo values can have gaps: if
			// record 0 is dropped, record 1 still gets sortNo 2.
			if(item!=null)array.add(item);
		}
		return array;
	}
	/**
	 * Trims before parsing, so " 12 " gives 12, while "12.5", "abc" or null give null instead of
	 * throwing.
	 */
	private static Integer toInteger(Object o){
		try {
			if(o==null)return null;
			return Integer.parseInt(o.toString().trim());
		} catch (Exception e) {
			return null;
		}
	}
	/**
	 * Returns 1 for every input, so every remark type gets type id 1.
	 */
	private static Integer getAnnoTypeId(Object obj) {
		return 1;
	}
	private static JSONObject convertAnnoType(JSONObject json) {
		Integer typeId=getAnnoTypeId(json.get("id"));
		JSONObject item=new JSONObject();
		item.put("typeId", typeId);
		item.put("name", json.getString("name"));
		return item;
	}
	private static JSONObject convertAnno(JSONObject json) {
		Integer annoId=toInteger(json.get("code"));
		if(annoId==null)return null;
		Integer typeId=1;
		// The key has the form typeId_annoId, so code 7 gives "1_7", and ConstCache.findAnno must
		// be called with that string to reach this record.
		String key=String.format("%s_%s", typeId,annoId);
		ConstCache.ANNO_MAP.put(key, json);
		JSONObject item=new JSONObject();
		item.put("aType", -1);
		item.put("aValue", 0);
		item.put("printId", 0);
		item.put("annoId", annoId);
		item.put("annotateTypeId", typeId);
		item.put("name", json.getString("name"));
		return item;
	}
	private static JSONObject convertCate(JSONObject json,int index) {
		Integer typeId=1;
		JSONObject item=new JSONObject();
		// Unlike menus and tables, a category whose code is not numeric is kept, with a null
		// cateId.
		Integer cateId=toInteger(json.get("code"));
		item.put("cateId", cateId);
		item.put("aType", 0);
		item.put("isMealDish", 0);
		item.put("parentId", 0);
		item.put("sortNo", index+1);
		item.put("annotateTypeId", typeId);
		item.put("name", json.getString("name"));
		return item;
	}
	private static JSONObject convertMenu(JSONObject json,int index) {
		Integer menuId=toInteger(json.getString("code"));
		if(menuId==null)return null;
		JSONObject item =new JSONObject();
		item.put("barCode", "");
		item.put("discount", 1);
		item.put("englishName", "");
		item.put("categoryId", toInteger(json.get("cateId")));
		item.put("firstLetter", json.getString("quick"));
		item.put("funit", "");
		item.put("hots", 0);
		item.put("isAnnotateShow", false);
		item.put("isCountShow", false);
		item.put("isNewCreate", false);
		item.put("isUnitShow", false);
		item.put("isWeight", false);
		item.put("menuId", menuId);
		item.put("name", json.getString("name"));
		// quantity is kept so that downLoadSellOut can filter on the converted records.
		item.put("quantity", json.getBigDecimal("quantity"));
		item.put("recommend", false);
		item.put("status", 1);
		// Each menu gets exactly one spec, and its price and vPrice are both taken from the
		// record's price.
		JSONArray menuSpec=new JSONArray();
		JSONObject data=new JSONObject();
		data.put("menuId",menuId);
		data.put("price",json.getBigDecimal("price"));
		data.put("unit",json.getString("unit"));
		data.put("vPrice",json.getBigDecimal("price"));
		menuSpec.add(data);
		item.put("menuSpec", menuSpec);
		item.put("sortNo", index+1);
		// The raw upstream record is cached rather than the converted item, and bindMenuMap reads
		// its name and unit.
		ConstCache.MENU_MAP.put(menuId,json);
		return item;
	}
	//厅台
	private static JSONObject convertHall(JSONObject json) {
		Integer hallId=toInteger(json.get("hallId"));
		JSONObject item=new JSONObject();
		item.put("hallId", hallId);
		item.put("printId", 0);
		item.put("nameEnglish", "");
		item.put("name", json.getString("hallName"));
		return item;
	}
	//餐位
	private static JSONObject convertTable(JSONObject json) {
		Integer tableId=toInteger(json.get("tableId"));
		if(tableId==null)return null;
		Integer hallId=toInteger(json.get("hallId"));
		String tableName = json.getString("tableName");
		JSONObject item=new JSONObject();
		item.put("hallId", hallId);
		// The output key is tablesId, while the raw record cached in TABLE_MAP keeps the upstream
		// tableId field.
		item.put("tablesId", tableId);
		item.put("status", "A");
		item.put("name", tableName);
		ConstCache.TABLE_MAP.put(tableId,json);
		return item;
	}
	
	private static void caseTable(DownLoad downLoad,String table,JSONArray jsonArray) {
		// Conversion runs before the switch, so the cache side effects happen even for table names
		// the switch ignores; those names leave downLoad unchanged.
		jsonArray=build(jsonArray,table);
		switch (table) {
			case "annotate":downLoad.setAnnotate(jsonArray);break;
			case "annotateType":downLoad.setAnnotateType(jsonArray);break;
			case "category":downLoad.setCategory(jsonArray);break;
			case "cookMode":downLoad.setCookMode(jsonArray);break;
			case "hall":downLoad.setHall(jsonArray);break;
			case "menu":
				// Menu items are re-parsed into typed DownMenu objects, while the other tables are
				// stored as JSON arrays.
				List<DownMenu> menuList = JSONArray.parseArray(jsonArray.toString(), DownMenu.class);
				downLoad.setMenu(menuList);
				break;
			case "menuMap":
				LogUtil.info("\u83dc\u54c1\u6620\u5c04",JSON.toJSONString(jsonArray));
				downLoad.setMenuMap(jsonArray);
				break;
			case "msbumi":downLoad.setMsbumi(jsonArray);break;
			case "mlst":downLoad.setMlst(jsonArray);break;
			case "payWay":downLoad.setPayWay(jsonArray);break;
			case "peopleInfo":downLoad.setPeopleInfo(jsonArray);break;
			case "reversDesc":downLoad.setReversDesc(jsonArray);break;
			case "stca":downLoad.setStca(jsonArray);break;
			case "tables":downLoad.setTables(jsonArray);break;
			case "users":downLoad.setUsers(jsonArray);break;
		}
	}
	private static void setDownTable(List<String> tablesList,DownTable downTable) {
		// A table is requested only when its flag equals 0; a null flag or any other value skips
		// it. For example, hall=0, menu=1 and the rest null give just ["hall"]. Several flags map
		// to longer task names, such as anno to annotate, cate to category and pay to payWay.
		Integer downKey=0;
		   Integer hall = downTable.getHall();
		   if(downKey.equals(hall))tablesList.add("hall");
		   Integer tables = downTable.getTables();
		   if(downKey.equals(tables))tablesList.add("tables");
		   Integer menu = downTable.getMenu();
		   if(downKey.equals(menu))tablesList.add("menu");
		   Integer anno = downTable.getAnno();
		   if(downKey.equals(anno))tablesList.add("annotate");
		   Integer type = downTable.getType();
		   if(downKey.equals(type))tablesList.add("annotateType");
		   Integer cate = downTable.getCate();
		   if(downKey.equals(cate))tablesList.add("category");
		   Integer cook = downTable.getCook();
		   if(downKey.equals(cook))tablesList.add("cookMode");
		   Integer stca = downTable.getStca();
		   if(downKey.equals(stca))tablesList.add("stca");
		   Integer people = downTable.getPeople();
		   if(downKey.equals(people))tablesList.add("peopleInfo");
		   Integer pay = downTable.getPay();
		   if(downKey.equals(pay))tablesList.add("payWay");
		   Integer users = downTable.getUsers();
		   if(downKey.equals(users))tablesList.add("users");
		   Integer reversDesc = downTable.getReversDesc();
		   if(downKey.equals(reversDesc))tablesList.add("reversDesc");
		   Integer msbumi = downTable.getMsbumi();
		   if(downKey.equals(msbumi))tablesList.add("msbumi");
		   Integer mlst = downTable.getMlst();
		   if(downKey.equals(mlst))tablesList.add("mlst");
		   Integer menuMap = downTable.getMenuMap();
		   if(downKey.equals(menuMap))tablesList.add("menuMap");
	}
}
