/*
 * Serves restaurant base data, images and status views to client devices as JSON. Most handlers
 * read a UTF-8 JSON body carrying a device "uuid" and register that id in pad_call_uuid through
 * insertUUID. Table rows come from DownLoadService.queryJsonInit, and caseTable routes each table
 * into the matching setter of one DownLoad object, which is wrapped in an R and written to the
 * response. Menu rows also get image URLs and unit specs attached. When
 * SystemUpdateManager.getHotway() is true, downLoadAll, downLoadData, downLoadTableInfo and
 * downLoadSellOut hand the whole request to BasicDataUtil instead.
 */
package service.kingstone.action;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import service.all.action.BaseMultiAction;
import service.all.constant.OAuthConstant;
import service.all.pojo.R;
import service.all.service.DownLoadService;
import service.all.service.LoginUserService;
import service.all.support.Assert;
import service.all.support.ErrorInfo;
import service.kingstone.hotway.BasicDataUtil;
import service.orm.all.MenuEntity;
import service.orm.all.dto.ColorVo;
import service.orm.all.dto.DownLoad;
import service.orm.all.dto.DownMenu;
import service.orm.all.dto.DownSpec;
import service.orm.all.dto.DownTable;
import service.orm.all.dto.HallInfoDto;
import service.orm.all.dto.PrintJobDto;
import service.orm.all.dto.TableInfoDto;
import service.util.FileUtils;
import service.util.LogUtil;
import service.util.MenuImgCacheUtils;
import service.util.SpringUtils;
import service.util.ZipFileUtils;
import service.util.data.Convert;
import service.util.update.SystemUpdateManager;

/**
 * Each public handler takes the raw request and response and writes its JSON reply itself instead
 * of returning a value.
 */
public class DownLoadAction extends BaseMultiAction {

	/**
	 * Static because the static downLoadBase also logs through it.
	 */
	static final Logger logger = LoggerFactory.getLogger(DownLoadAction.class);
	/**
	 * Injected through the setter below; every table, print, hall and sell-out query goes through
	 * it.
	 */
	private DownLoadService downLoadService;

	public void setDownLoadService(DownLoadService downLoadService) {
		this.downLoadService = downLoadService;
	}

	/**
	 * Used only by downLoadPrint, to check the caller's print permission.
	 */
	private LoginUserService loginUserService;

	public void setLoginUserService(LoginUserService loginUserService) {
		this.loginUserService = loginUserService;
	}

	/**
	 * Serves one named table or image set. An empty DownLoad is filled by the branch chosen from
	 * "table" and sent inside a fresh R. If any step throws, the R is built with code 1 and the
	 * exception class name instead.
	 */
	@SuppressWarnings({ "static-access", "unchecked" })
	public void downLoadJson(HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		response.setCharacterEncoding("UTF-8");
		String jsonResult = "";
		DownLoad downLoad = new DownLoad();
		// The catch block has already built the error R; this flag stops the success branch below
		// from replacing it.
		Boolean succeeded = true;
		R<Object> r = null;
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					request.getInputStream(), "utf-8"));
			StringBuffer buff = new StringBuffer();
			String line = "";
			// Lines are joined without separators, which is harmless for a JSON body.
			while ((line = reader.readLine()) != null) {
				buff.append(line);
			}
			String str = buff.toString();
			JSONObject pulljsonObject = JSON.parseObject(str);
			String table = pulljsonObject.getString("table");
			String uuid = pulljsonObject.getString("uuid");
			logger.info("客户端更新数据:[" + table + "] 设备编号:" + uuid);
			// insertUUID returns the id with its "andr"/"ipad" prefix removed, so the queries
			// below see the bare id.
			uuid = insertUUID(uuid);
			String url = request.getRequestURL().toString();
			String uri = request.getRequestURI();
			url = url.substring(0, url.length() - (uri.length() - (request.getContextPath().length() + 1)));
			// 根据WEB服务器路径，获取路径
			String root = this.getClass().getClassLoader().getResource("").toURI().resolve("../../WEB-INF/").getPath();
			// Example: classes root /srv/app/WEB-INF/classes/ resolves to /srv/app/WEB-INF/, and
			// cutting at "WEB-INF" gives /srv/app/ with its trailing slash.
			root = root.substring(0, root.indexOf("WEB-INF"));
			// In the image branches jsonResult only feeds the log line at the end; the client
			// receives the list through downLoad's image field.
			net.sf.json.JSONObject jsonObject = new net.sf.json.JSONObject();
			if (table.equalsIgnoreCase("bigImg")) {
				String dest = "upload/bigMenu";
				String folderPath = root + dest;
				List<Object> list = jsonImage(folderPath, (url + dest));
				jsonObject.put("total", list.size());
				jsonObject.put("error", "");
				jsonObject.put("rows", list);
				jsonResult = jsonObject.toString();
				downLoad.setImg(list);
			} else if (table.equalsIgnoreCase("smallImg")) {
				String dest = "upload/smallMenu";
				String folderPath = root + dest;
				List<Object> list = jsonImage(folderPath, (url + dest));
				jsonObject.put("total", list.size());
				jsonObject.put("error", "");
				jsonObject.put("rows", list);
				jsonResult = jsonObject.toString();
				downLoad.setImg(list);
			} else if (table.equalsIgnoreCase("imgZip")) {
				String imageZip = root + "images.zip";
				String imagePath = root + "upload";
				String lastFile = root + "lastzip.int";
				File file = new File(imagePath);
				File zipTimeFile = new File(lastFile);
				long size = FileUtils.getFileSize(file);
				long lastTime = file.lastModified();
				if (zipTimeFile.exists()) {
					String savedStampText = FileUtils.readTxt(lastFile, "utf-8");
					long savedStamp = 0;
					// A blank stamp file leaves 0, so the zip is rebuilt unless the live stamp
					// also happens to be 0.
					if (Assert.notNULL(savedStampText))
						savedStamp = Convert.getLong(savedStampText, 0L);
					if (savedStamp != lastTime + size) {
						ZipFileUtils.zip(imageZip, imagePath);
					}
				} else {
					ZipFileUtils.zip(imageZip, imagePath);
				}
				// The stamp is saved only when the upload folder exists, after any rezip.
				if (file.exists()) {
					FileUtils.createFile(lastFile, (lastTime + size) + "");
				}
				File imgFile = new File(imageZip);
				if (imgFile.exists()) {
					// The client is sent the zip's own modification time; the folder time is sent
					// only when no zip file exists.
					lastTime = imgFile.lastModified();
				}
				// A JSON fragment handed to ErrorInfo.initMsg; the code then reads its "rows"
				// array back out as the image data.
				String zipInfo = "\"zipPath\":\"" + url + "images.zip\",\"lastTime\":" + lastTime;
				jsonResult = ErrorInfo.initMsg(zipInfo);
				downLoad.setImg(JSON.parseObject(jsonResult).getJSONArray("rows"));
			} else if (table.equalsIgnoreCase("infoZip")) {
				String infoZip = root + "infoZip.zip";
				String infoPath = root + "infoZip";
				File file = new File(infoPath);
				if (!file.exists()) {
					file.mkdirs();
				}
				jsonResult = downLoadService.queryXmlPageItem(infoPath);
				// Zipping and reporting happen only when queryXmlPageItem returns an empty result;
				// otherwise downLoad is left without images.
				if (!Assert.notNULL(jsonResult)) {
					ZipFileUtils.zip(infoZip, infoPath);
					file = new File(infoZip);
					long lastTime = 0;
					if (file.exists()) {
						lastTime = file.lastModified();
					}
					String zipInfo = "\"zipPath\":\"" + url + "infoZip.zip\",\"lastTime\":" + lastTime;
					jsonResult = ErrorInfo.initMsg(zipInfo);
					downLoad.setImg(JSON.parseObject(jsonResult).getJSONArray("rows"));
				}
			} else {
				// Any other name is taken as a data table; the service reply is expected to hold a
				// "rows" array.
				jsonResult = downLoadService.queryJsonInit(uuid, table);
				Object data = JSONObject.parseObject(jsonResult).get("rows");
				// Menus first export their images to disk, then take the URL of the image file
				// whose name stem equals the menu id.
				if (table.equals("menu")) {
					String realPath = MenuImgCacheUtils.getMenuImgFolder(request.getServletContext());
					// 导出图片到图片文件夹
					String menusql = "SELECT m.ID as id , m.ShowImg as showImg from Menu m where m.CategoryID in (SELECT c.ID from Category c)";
					getDatabaseService().queryMenuImg(menusql, realPath, url);
					String dest = "menuimg";
					String folderPath = root + dest;
					Map<String, String> menuMap = jsonMenuImage(folderPath, (url + dest));
					List<MenuEntity> menus = JSONArray.parseArray(data.toString(), MenuEntity.class);
					for (MenuEntity menu : menus) {
						// Matches by file stem, e.g. menu id 12 takes menuimg/12.jpg; menus
						// without a file keep their path.
						String path = menuMap.get(menu.getId().toString());
						if (path != null) {
							menu.setPath(path);
						}
					}
					// Serialising and reparsing converts MenuEntity objects to DownMenu by
					// matching property names.
					List<DownMenu> downMenus = JSONArray.parseArray(JSON.toJSONString(menus), DownMenu.class);
					downLoad.setMenu(downMenus);
				} else {
					JSONArray jsonArray = JSONArray.parseArray(data.toString());
					// Names unknown to caseTable are parsed but dropped, leaving the reply empty.
					caseTable(downLoad, table, jsonArray);
				}
			}
			logger.info("客户端更新数据:[" + table + "] jsonResult:" + jsonResult);
		} catch (Exception e) {
			// Every failure, including JSON or IO errors, is reported under this fixed message
			// with the exception's class name.
			r = new R<Object>(1, "该表名不存在").setError(e.getClass().getName());
			succeeded = false;
			logger.error("客户端更新数据[DownLoadAction]错误:" + e.getMessage());
		}
		if (succeeded) {
			r = new R<Object>();
			r.setData(downLoad);
		}

		response.addHeader("Content-Type", "application/json;charset=UTF-8");
		response.getWriter().write(JSON.toJSON(r).toString());
	}
	
	
	
	/**
	 * Returns the standard base tables in a single reply. Any exception is only logged at debug
	 * level, and then no body is written.
	 */
	@SuppressWarnings({ "static-access", "unchecked" })
	public void downLoadAll(HttpServletRequest request,HttpServletResponse response) throws Exception {
		response.setCharacterEncoding("UTF-8");
		try {
			
			if(SystemUpdateManager.getHotway()){
				ArrayList<String> baseTables = new ArrayList<String>();
				addBaseTables(baseTables);
				// Hotway mode receives the same base table list that downLoadBase would query.
				BasicDataUtil.downData(request, response, baseTables);
				return;
			}
			
			BufferedReader reader = new BufferedReader(new InputStreamReader(request.getInputStream(), "utf-8"));
			StringBuffer buff = new StringBuffer();
			String line = "";
			while ((line = reader.readLine()) != null) {
				buff.append(line);
			}
			String str = buff.toString();
			JSONObject pulljsonObject = JSON.parseObject(str);
			String uuid = pulljsonObject.getString("uuid");
			uuid = insertUUID(uuid);
			String url = request.getRequestURL().toString();
			String uri = request.getRequestURI();
			url = url.substring(0, url.length() - (uri.length() - (request.getContextPath().length() + 1)));
			// 根据WEB服务器路径，获取路径
			String root = this.getClass().getClassLoader().getResource("").toURI().resolve("../../WEB-INF/").getPath();
			root = root.substring(0, root.indexOf("WEB-INF"));
			R<Object> r = new R<Object>();
			// Only the uuid is read from the body; the table list is fixed by addBaseTables.
			r.setData(downLoadBase(downLoadService, uuid));
			response.addHeader("Content-Type", "application/json;charset=UTF-8");
			response.getWriter().write(JSON.toJSON(r).toString());
		} catch (Exception e) {
			logger.debug(e.getMessage());
		}
	}
	
	/**
	 * 标配基础数据(downLoadAll 与数据同步共用)
	 */
	public static DownLoad downLoadBase(DownLoadService downLoadService, String uuid) throws Exception {
		// Tables are queried in addBaseTables order, one service call each. A failure on any table
		// propagates, so none of the data is returned. Menus are not in that list, so no image or
		// spec work happens here.
		ArrayList<String> tableList = new ArrayList<String>();
		addBaseTables(tableList);
		DownLoad downLoad = new DownLoad();
		for (String table : tableList) {
			logger.info("客户端更新数据:[" + table + "] 设备编号:" + uuid);
			String jsonResult = downLoadService.queryJsonInit(uuid, table);
			Object data = JSONObject.parseObject(jsonResult).get("rows");
			JSONArray jsonArray = JSONArray.parseArray(data.toString());
			caseTable(downLoad, table, jsonArray);
		}
		return downLoad;
	}

	/**
	 * Returns the tables selected by flags in the "table" field, which is itself a JSON string
	 * parsed into DownTable. Missing tables are reported in the message without failing the call.
	 * Any exception sets status 1 with its message, and a reply is still written.
	 */
	@SuppressWarnings({ "unchecked" })
	public void downLoadData(HttpServletRequest request,HttpServletResponse response) throws Exception {
		response.setCharacterEncoding("UTF-8");
		String jsonResult = "";
		R<Object> r = new R<Object>();
		try {
			
			if(SystemUpdateManager.getHotway()){
				// A null list leaves the choice of tables to BasicDataUtil.
				BasicDataUtil.downData(request, response, null);
				return;
			}
			
			BufferedReader reader = new BufferedReader(new InputStreamReader(request.getInputStream(), "utf-8"));
			StringBuffer buff = new StringBuffer();
			String line = "";
			while ((line = reader.readLine()) != null) {
				buff.append(line);
			}
			String str = buff.toString();
			LogUtil.request(request,"请求基础数据",str);
			JSONObject pulljsonObject = JSON.parseObject(str);
			String tableStr = pulljsonObject.getString("table");
			String uuid = pulljsonObject.getString("uuid");
			uuid = insertUUID(uuid);
			
			List<String> tableList = new ArrayList<String>();
			DownTable downTable = JSONObject.parseObject(tableStr, DownTable.class);
			setDownTable(tableList, downTable);
			StringBuilder errorTable = new StringBuilder();
			
			DownLoad downLoad = new DownLoad();
			for (String table : tableList) {
				logger.info("客户端更新数据:[" + table + "] 设备编号:" + uuid);
				jsonResult = downLoadService.queryJsonInit(uuid, table);
				// An empty service reply marks an unknown table; it is collected and the loop goes
				// on to the next.
				if(jsonResult.equals("")){
					errorTable.append(table+",");
					continue;
				}
				Object data = JSONObject.parseObject(jsonResult).get("rows");
				// Base URL and web root are recomputed on every pass but come out the same each
				// time.
				String url = request.getRequestURL().toString();
				String uri = request.getRequestURI();
				url = url.substring(0, url.length() - (uri.length() - (request.getContextPath().length() + 1)));
				// 根据WEB服务器路径，获取路径
				String root = this.getClass().getClassLoader().getResource("").toURI().resolve("../../WEB-INF/").getPath();
				root = root.substring(0, root.indexOf("WEB-INF"));
				// The menu table goes through getMenuPic so that its image paths and unit specs
				// are attached.
				if (table.equals("menu")) {
					List<DownMenu> menus = getMenuPic(request, data, root, url);
					downLoad.setMenu(menus);
				} else {
					JSONArray jsonArray = JSONArray.parseArray(data.toString());
					caseTable(downLoad, table, jsonArray);
				}
			}
			r.setData(downLoad);
			logger.info("客户端更新数据完成.............] 设备编号:" + uuid);
			if(errorTable.length()>0){
				// Drops the trailing comma, e.g. "hall,menu," becomes "hall,menu".
				errorTable.deleteCharAt(errorTable.length()-1);
				r.setMessage("表不存在: "+errorTable.toString());
			}
			LogUtil.info("返回基础数据",JSON.toJSON(r).toString());
		} catch (Exception e) {
			r.setStatus(1);
			r.setMessage(e.getMessage());
			LogUtil.info("异常",JSON.toJSON(r).toString());
		}
		response.addHeader("Content-Type", "application/json;charset=UTF-8");
		response.getWriter().write(JSON.toJSON(r).toString());
	}

	/**
	 * Exports menu images, attaches their URLs by file stem, then gathers price specs for up to
	 * three unit slots per menu. Each menu gets those specs as its menuSpec list.
	 */
	private List<DownMenu> getMenuPic(HttpServletRequest request, Object data, String root, String url) throws Exception {
		String realPath = MenuImgCacheUtils.getMenuImgFolder(request.getServletContext());
		// 导出图片到图片文件夹
		String menusql = "SELECT m.ID as id , m.ShowImg as showImg from Menu m where m.CategoryID in (SELECT c.ID from Category c)";
		getDatabaseService().queryMenuImg(menusql, realPath, url);
		String dest = "menuimg/";
		String folderPath = root + dest;
		Map<String, String> menuMap = jsonMenuImage(folderPath, (url + dest));
		List<DownMenu> menuList = JSONArray.parseArray(data.toString(), DownMenu.class);
		for (DownMenu menu : menuList) {
			String path = menuMap.get(menu.getMenuId().toString());
			if (path != null) {
				menu.setPath(path);
			}
		}
		// One query per unit slot, each keeping only rows whose unit is not empty, so a menu
		// yields one spec for every filled slot.
		String menuSpec1SQL = "select id as menuId,unit1 as unit ,price1 as price ,vPrice1 as vPrice from menu where unit1 != '' ";
		String menuSpec2SQL = "select id as menuId,unit2 as unit ,price2 as price ,vPrice2 as vPrice from menu where unit2 != '' ";
		String menuSpec3SQL = "select id as menuId,unit3 as unit ,price3 as price ,vPrice3 as vPrice from menu where unit3 != '' ";

		String spec1 = getDatabaseService().queryAllAsJson(menuSpec1SQL);
		JSONObject menuSpec1 = JSON.parseObject(spec1);
		List<DownSpec> downSpecList = JSONObject.parseArray(menuSpec1.get("rows").toString(), DownSpec.class);

		String spec2 = getDatabaseService().queryAllAsJson(menuSpec2SQL);
		JSONObject menuSpec2 = JSON.parseObject(spec2);
		// The first slot's rows are parsed even when empty; slots 2 and 3 are appended only when
		// they return rows, so spec order is slot 1, 2, then 3.
		if (!menuSpec2.get("rows").toString().equals("[]")) {
			downSpecList.addAll(JSONObject.parseArray(menuSpec2.get("rows").toString(), DownSpec.class));
		}

		String spec3 = getDatabaseService().queryAllAsJson(menuSpec3SQL);
		JSONObject menuSpec3 = JSON.parseObject(spec3);
		if (!menuSpec3.get("rows").toString().equals("[]")) {
			downSpecList.addAll(JSONObject.parseArray(menuSpec3.get("rows").toString(), DownSpec.class));
		}

		// Groups specs by menu id, e.g. menu 7 with unit1 and unit3 filled maps to a two-entry
		// list in that order.
		HashMap<Integer, List<DownSpec>> specMap = new HashMap<Integer, List<DownSpec>>(); 
		for (DownSpec downSpec : downSpecList) {
			Integer menuId = downSpec.getMenuId();
			List<DownSpec> specList = specMap.get(menuId);
			if (specList == null) {
				specList = new ArrayList<DownSpec>();
				specList.add(downSpec);
				specMap.put(menuId, specList);
			} else {
				specList.add(downSpec);
			}
		}
		for(DownMenu downMenu:menuList){
			Integer id = downMenu.getMenuId();
			List<DownSpec> pullDownSpecList = specMap.get(id);
			// Menus with no spec rows keep whatever menuSpec came from the parsed data.
			if(pullDownSpecList!=null&&pullDownSpecList.size()>0){
				downMenu.setMenuSpec(pullDownSpecList);
			}
		}
		return menuList;
	}

	/**
	 * A flag value of 0 requests the table; null or any other value skips it. The order of the
	 * checks sets the order in which tables are queried. Several flags map to longer names, e.g.
	 * anno to "annotate" and type to "annotateType".
	 */
	private void setDownTable(List<String> tablesList, DownTable downTable) {
		Integer downKey = 0;
		Integer hall = downTable.getHall();
		// Calling equals on the constant keeps a null flag from throwing.
		if (downKey.equals(hall))
			tablesList.add("hall");
		Integer tables = downTable.getTables();
		if (downKey.equals(tables))
			tablesList.add("tables");
		Integer menu = downTable.getMenu();
		if (downKey.equals(menu))
			tablesList.add("menu");
		Integer anno = downTable.getAnno();
		if (downKey.equals(anno))
			tablesList.add("annotate");
		Integer type = downTable.getType();
		if (downKey.equals(type))
			tablesList.add("annotateType");
		Integer cate = downTable.getCate();
		if (downKey.equals(cate))
			tablesList.add("category");
		Integer cook = downTable.getCook();
		if (downKey.equals(cook))
			tablesList.add("cookMode");
		Integer stca = downTable.getStca();
		if (downKey.equals(stca))
			tablesList.add("stca");
		Integer people = downTable.getPeople();
		if (downKey.equals(people))
			tablesList.add("peopleInfo");
		Integer pay = downTable.getPay();
		if (downKey.equals(pay))
			tablesList.add("payWay");
		Integer users = downTable.getUsers();
		if (downKey.equals(users))
			tablesList.add("users");
		Integer reversDesc = downTable.getReversDesc();
		if (downKey.equals(reversDesc))
			tablesList.add("reversDesc");
		Integer msbumi = downTable.getMsbumi();
		if (downKey.equals(msbumi))
			tablesList.add("msbumi");
		Integer mlst = downTable.getMlst();
		if (downKey.equals(mlst))
			tablesList.add("mlst");
		Integer menuMap = downTable.getMenuMap();
		if (downKey.equals(menuMap))
			tablesList.add("menuMap");
	}

	/**
	 * Routes a parsed table into the matching DownLoad field. Any name without a case, including
	 * "menu", is ignored, so callers handle menus themselves.
	 */
	private static void caseTable(DownLoad downLoad, String table, JSONArray jsonArray) {
		switch (table) {
		case "cookMode":
			downLoad.setCookMode(jsonArray);
			break;
		case "tables":
			downLoad.setTables(jsonArray);
			break;
		case "annotateType":
			downLoad.setAnnotateType(jsonArray);
			break;
		case "hall":
			downLoad.setHall(jsonArray);
			break;
		case "annotate":
			downLoad.setAnnotate(jsonArray);
			break;
		case "category":
			downLoad.setCategory(jsonArray);
			break;
		case "peopleInfo":
			downLoad.setPeopleInfo(jsonArray);
			break;
		case "users":
			downLoad.setUsers(jsonArray);
			break;
		case "payWay":
			downLoad.setPayWay(jsonArray);
			break;
		case "reversDesc":
			downLoad.setReversDesc(jsonArray);
			break;
		case "msbumi":
			downLoad.setMsbumi(jsonArray);
			break;
		case "mlst":
			downLoad.setMlst(jsonArray);
			break;
		case "stca":
			downLoad.setStca(jsonArray);
			break;
		case "menuMap":
			downLoad.setMenuMap(jsonArray);
			break;

		default:
			break;
		}
	}

	/**
	 * 标配的基本表
	 * @param tableList
	 */
	private static void addBaseTables(ArrayList<String> tableList) {
		tableList.add("cookMode");
		tableList.add("tables");
		tableList.add("peopleInfo");
		tableList.add("hall");
		tableList.add("annotate");
		tableList.add("annotateType");
		tableList.add("category");
		tableList.add("users");
		tableList.add("payWay");
		tableList.add("menuMap");
	}

	@SuppressWarnings("static-access")
	private String insertUUID(String uuid) throws Exception {
		if (Assert.notNULL(uuid)) {
			String type = uuid.substring(0,4);
			if(type.equalsIgnoreCase("andr")){
				type = "andr";
				uuid = uuid.substring(4);
			}else if(type.equalsIgnoreCase("ipad")){
				type = "ipad";
				uuid = uuid.substring(4);
			}else{
				type = "ipad";
			}
			String hql = "select uuid from pad_call_uuid where uuid=? and type=?";
			Object[] params = {uuid,type };
			// Looks up the existing row for the same id and type; the insert below runs only when
			// that lookup comes back empty.
			String existingUuid = getDatabaseService().getUniqueResultTSQL(hql, params).stringValue(null);
			if (Assert.isNULL(existingUuid)) {
				hql = "insert into pad_call_uuid(uuid,type) values(?,?)";
				getDatabaseService().executeTransactHql(hql, params);
			}
		}
		return uuid;
	}

	/**
	 * Maps each image file's name stem to its URL, e.g. "12.PNG" gives key "12" and URL
	 * folderUrl/12.PNG. A missing folder gives an empty map. When two files share a stem, the one
	 * listed later wins, and listFiles promises no order.
	 */
	private Map<String, String> jsonMenuImage(String folderPath, String folderUrl) throws IOException {
		File folder = new File(folderPath);
		Map<String, String> map = new HashMap<String, String>();
		if (folder.isDirectory()) {
			File[] files = folder.listFiles();
			int leng = files.length;
			for (int i = 0; i < leng; i++) {
				File file = files[i];
				String img = file.getName();
				if ((img == null) || (img == ""))
					continue;
				// 没有扩展名的文件跳过
				if (img.lastIndexOf(".") < 0)
					continue;
				// The extension keeps its dot and is lower-cased only for the type check; the URL
				// keeps the original file name.
				String extension = img.substring(img.lastIndexOf("."), img.length()).toLowerCase();
				String menuId = img.substring(0, img.lastIndexOf("."));
				if (extension.equals(".jpg") || extension.equals(".png") || extension.equals(".gif") || extension.equals(".bmp")) {
					map.put(menuId, folderUrl + "/" + img);
				}
			}
			return map;
		} else {
			return map;
		}
	}

	/**
	 * Applies the same extension filter as jsonMenuImage. Each image becomes a map holding its
	 * file name, modification time, URL and name stem, and a missing folder gives an empty list.
	 */
	private List<Object> jsonImage(String folderPath, String folderUrl) throws IOException {
		File folder = new File(folderPath);
		List<Object> list = new ArrayList<Object>();
		if (folder.isDirectory()) {
			File[] files = folder.listFiles();
			int leng = files.length;
			for (int i = 0; i < leng; i++) {
				File file = files[i];
				String img = file.getName();
				if ((img == null) || (img == ""))
					continue;
				// 没有扩展名的文件跳过
				if (img.lastIndexOf(".") < 0)
					continue;
				String extension = img.substring(img.lastIndexOf("."), img.length()).toLowerCase();
				String menuId = img.substring(0, img.lastIndexOf("."));
				if (extension.equals(".jpg") || extension.equals(".png") || extension.equals(".gif") || extension.equals(".bmp")) {
					Map<String, Object> map = new HashMap<String, Object>();
					Long lastTime = file.lastModified();
					map.put("picName", img);
					map.put("lastTime", lastTime);
					map.put("path", folderUrl + "/" + img);
					map.put("menuId", menuId);
					list.add(map);
				}
			}
			return list;
		} else {
			return list;
		}
	}

	/**
	 * 下载打印报文
	 * 
	 * @param request
	 * @param response
	 * @throws Exception
	 */
	public void downLoadPrint(HttpServletRequest request, HttpServletResponse response) throws Exception {
		// The body is parsed outside the try, so a malformed body propagates to the caller instead
		// of producing an error reply.
		String requestBody = SpringUtils.requestBody(request);
		PrintJobDto printJobDto = JSONObject.parseObject(requestBody, PrintJobDto.class);
		try {
			// Only print type 0 needs the consume-order permission; when the check fails, this
			// method writes nothing more.
			if(printJobDto.getPrintType()==0){
				if(!loginUserService.checkLoginUser(response, printJobDto.getWorkNum(), printJobDto.getUserCode(), OAuthConstant.PRINT_CONSUME_ORDER.getoAuth())){
					return;
				}
			}
			// Success is serialised with the net.sf JSON helper and errors with fastjson.
			SpringUtils.returnNetSfJson(response, new R<>(0, downLoadService.queryPrintData(printJobDto)));
		} catch (Exception e) {
			SpringUtils.returnFastJson(response, new R<>(1, e.getMessage()));
		}
	}
	
	/**
	 * Builds the table-status map. Each hall gets its tables in query order, and halls keep their
	 * own order. Every table row is reparsed once for each hall.
	 */
	public void downLoadTableInfo(HttpServletRequest request, HttpServletResponse response) throws Exception {
		try {
			
			if(SystemUpdateManager.getHotway()){
				BasicDataUtil.downLoadTableInfo(request, response);
				return;
			}
			
			JSONArray hallArray = JSONArray.parseArray(downLoadService.queryHallInfo());
			JSONArray tableArray = JSONArray.parseArray(downLoadService.queryTableInfo());
			List<HallInfoDto> hallInfoDtos = new LinkedList<>();
			for (Object hallObj: hallArray) {
				HallInfoDto hall = JSONObject.parseObject(hallObj.toString(),HallInfoDto.class);
				hall.setColor(new ColorVo());
				for (Object tableObj: tableArray) {
					JSONObject tableJson = JSON.parseObject(tableObj.toString());
					// A date object is flattened to its "time" number, e.g. {"time":5000,...}
					// becomes 5000, before mapping to TableInfoDto.
					if (tableJson.get("StrDateTime") != null) {
						net.sf.json.JSONObject strDateTime = net.sf.json.JSONObject.fromObject(tableJson.get("StrDateTime"));
						tableJson.put("StrDateTime", strDateTime.getLong("time"));
					}
					TableInfoDto tables = JSONObject.parseObject(tableJson.toJSONString(), TableInfoDto.class);
					if (hall.getHallId().equals(tables.getHallId())) {
						// A zero temporary amount is replaced by the table's amount.
						if(tables.getTmpAmount().doubleValue()==0){
							tables.setTmpAmount(tables.getAmount());
						}
						// A table in status C with no positive order id is reported as A.
						if(tables.getOrderId()<=0 && tables.getStatus().equals("C")){
							tables.setStatus("A");
						}	
						hall.getTableList().add(tables);
					}
				}
				hallInfoDtos.add(hall);
			}
			LogUtil.request(request);
			LogUtil.info("餐位图", JSON.toJSONString(hallInfoDtos));
			SpringUtils.returnFastJson(response, new R<>(0, hallInfoDtos));
		} catch (Exception e) {
			SpringUtils.returnFastJson(response, new R<>(1, e.getMessage()));
			e.printStackTrace();
		}
	}
	
	public void downLoadSellOut(HttpServletRequest request,HttpServletResponse response) throws Exception{
		
		// The request is logged before the hotway check, so both paths log it.
		LogUtil.request(request);
		
		try {
			
			if(SystemUpdateManager.getHotway()){
				BasicDataUtil.downLoadSellOut(request, response);
				return;
			}
			
			JSONArray json = downLoadService.getSellOutMenu();
			LogUtil.info("查询估清", JSON.toJSONString(json));
			SpringUtils.returnFastJson(response, new R<>(0,json));
		} catch (Exception e) {
			SpringUtils.returnFastJson(response, new R<>(1, e.getMessage()));
			e.printStackTrace();
		}
		
	}
	
}
