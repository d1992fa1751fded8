/*
 * Serves data to pad clients. queryJsonInit maps a table keyword to a fixed SQL query and returns
 * the rows as JSON text, reshaping the people and template results on the way. queryXmlPageItem
 * writes the non-menu introduction pages to an info.xml file. queryPrintData gathers an order, its
 * table, hall, payments, base row and print-type-specific detail lines into one JSON object. The
 * other methods read single config values, table and hall lists, sold-out menus and pay ways. Most
 * queries go through getDatabaseService().queryAllAsJson, whose text is parsed as an object
 * holding a "rows" array; parseJsonPage takes that array's first row.
 */
package service.all.service.impl;

import java.io.File;
import java.io.FileOutputStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.XMLWriter;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import service.all.action.SystemStepAction;
import service.all.service.DownLoadService;
import service.all.service.LoginUserService;
import service.all.service.QueryUniqerResult;
import service.all.support.Assert;
import service.all.support.ErrorInfo;
import service.orm.all.dto.PayWayDto;
import service.orm.all.dto.PrintJobDto;
import service.util.data.Convert;
import service.util.hibernate.PageInfo;
import service.util.update.SystemUpdateManager;

/**
 * 适配pad系统将数据转换成json
 */
public class DownLoadServiceImpl extends AbstractServiceImpl implements DownLoadService {

	/**
	 * Injected through its setter and read only by queryPrintData, which calls it for the
	 * discountable and non-discountable totals; it must be set before that method runs, or the
	 * call throws NullPointerException.
	 */
	private QueryUniqerResult queryUniqerResult;

	private LoginUserService loginUserService;
	
	public void setLoginUserService(LoginUserService loginUserService) {
		this.loginUserService = loginUserService;
	}

	public void setQueryUniqerResult(QueryUniqerResult queryUniqerResult) {
		this.queryUniqerResult = queryUniqerResult;
	}

	/**
	 * Records unknown table keywords and query or file failures; the messages name this class
	 * through getSimpleName.
	 */
	final static Logger logger = LoggerFactory.getLogger(DownLoadServiceImpl.class);

	/**
	 * Picks one SQL statement by table keyword and returns its rows as JSON text. The first
	 * keywords are compared case-sensitively and the later ones ignore case. An unknown keyword
	 * leaves sql empty, logs an error and returns an empty string. Any failure inside the try
	 * block is logged and rethrown.
	 */
	@Override
	public String queryJsonInit(String uuid,String table) throws Exception {
		// Stays empty and is returned only when no keyword matched.
		String result = "";
		String sql = "";
		// A null table throws NullPointerException here, before the try block, so it is not
		// logged.
		if (table.equals("users")) {
			// Login users get type 2 and salesmen get type 5 with an empty password; UNION also
			// drops rows that are identical in both parts.
			sql = "select userId,userPwd,userName,2 as type from users ";
			sql = sql + "union select userId,'',name as userName,5 as type from Saleman";
		} else if (table.equals("category")) {
			// Only enabled categories that have at least one enabled menu item; a null annotate
			// type or parent becomes -1 and a null name becomes ''.
			sql = "select isnull(annotatetypeId,-1) as annotateTypeId,id as cateId,isnull(parentId,-1) as parentId,isnull(name,'') as name,english_name as englishName,0 as aType,sortNo,convert(int,isMealDish) as isMealDish from category where enable=1  and ID IN (SELECT CategoryID FROM Menu WHERE (enable = 1) GROUP BY CategoryID HAVING (COUNT(1) > 0))";
		} else if (table.equals("payWay")) {
			sql = "select id as payWayId, name , type , recordUpdated , canServiceFee , canDiscount , canChange ,canIntegral , canCalAmount , canUseBefDis , canFirPayDDish , canGetOutMoney , dishPayWay ,moneyRate , isCurrency , isTrans , isTotalTrans ,  canCalZQ  , Pos_PayID as posPayId , Pay_Trans_Code as payTransCode ,Pay_Trans_Set as payTransSet , dbOpration from payway ";
			// When getAllpay() is false the list is cut down to the pay ways linked to this uuid
			// in KS_PayWay; otherwise every pay way is returned.
			if(!SystemUpdateManager.getAllpay()){
				sql += " where id in (select pid from KS_PayWay where uuid='" + escapeSql(uuid) + "')";
			}
		} else if (table.equals("annotateType")) {
			sql = "select id as typeId, name from annotatetype";
		} else if (table.equals("annotate")) {
			sql = "select id as annoId,name,annotateTypeId,aValue,printId,aType from annotate";
		} else if (table.equals("tables")) {
			sql = "select code as tablesId , name, hallId,orderId ,isnull(capacity,0) as capacity,status from tables";
		} else if (table.equals("hall")) {
			sql = "select id as hallId,name,name_English as nameEnglish , printId , isPriCostOrder , C_printId as cPrintId , recordUpdated from hall";
		} else if (table.equals("station")) {
			sql = "select id as stationId,name,convert(int,recordUpdated) as recordUpdated from station";
		} else if (table.equals("peopleInfo")) {
			// 兼容旧版本号 旧版本没有当前语句
			sql = "if exists (select * from dbo.sysobjects where id = object_id(N'[dbo].[Hsys_User]')) " +
					" select code,workNum,name FROM (select code,workNum,name from peopleinfo union all select palm_password as code,gong_hao as workNum,name from hsys_user) a" +
					" select code,workNum,name from peopleinfo";
		} else if (table.equals("stca")) {
			sql = "select scsn , scid , scna , scena , recordUpdated , tjlbType from stca";
		} else if (table.equals("menu")) {
			// Enabled items only, with a null isKsPos counted as 1. Single quotes are stripped
			// from firstLetter and hots is always 0. The left join keeps menus that have no MenuEx
			// row.
			sql = " select name_english as englishName, REPLACE(firstLetter,'''','') as firstLetter ,name,a.categoryId,convert(int,isDiscount) as isDiscount,discount,isnull(recommend,0) as recommend,a.funit as funit,a.is_count_show as isCountShow,a.is_unit_show as isUnitShow,a.is_annotate_show as isAnnotateShow,a.is_weight as isWeight, isnull(funit,'') as funit, barCode,id as menuId, quantity,status,(0)as hots,IsNewCreate,sortNo from  menu a "
					+ "left join MenuEx b on a.id=b.MenuID"
					+ " where enable=1 and ISNULL(isKsPos,1)=1 "
					+ " order by id ";
		} else if (table.equals("menuMap")) {
			sql = "SELECT id, menuId, menuName, menuUnit, mapCode FROM MenuMap";
		} else if (table.equals("cookMode")) {
			sql = "select annotateTypeId,menuId,noteId from cookmode";
		} else if (table.equals("cateparent")) {
			sql = "select name,isnull(atype,0) as atype,id from cateparent";
		} else if (table.equalsIgnoreCase("mlst")) {
			sql = "select MSID,LTrim(RTrim(MSUN)) as MSUN,MSMI,LTrim(RTrim(MSMN)) as MSMN,LTrim(RTrim(MSMU)) as MSMU,MSQT,LTrim(RTrim(MSDE)) as MSDE,addprice,tc_cate as tcCate,tc_type as tcType,tc_num as tcNum,is_main as isMain,sort_no as sortNo from MLST";
		} else if (table.equalsIgnoreCase("msbumi")) {
			sql = "select MSID,MSUN,MSMI,MSSMI,MSSMU,MSSMN,addprice,is_default as isDefault,sort_no as sortNo,null as MSMU, null as MSSQT from MSBUMI ";
		} else if (table.equalsIgnoreCase("menu_mlst")) {
			// Menu items whose category is flagged as a meal dish, with the first unit and price
			// columns renamed.
			sql = "select a.id,a.name,a.unit1 as unit,a.price1 as price,a.vprice1 as vPrice,a.enable,a.sortNo from menu a inner join category b on a.categoryId=b.id where b.isMealDish=1";
		} else if (table.equalsIgnoreCase("menu_middle")) {
			sql = "select * from pad_menu_middle";
		} else if (table.equalsIgnoreCase("menu_details")) {
			sql = "select * from pad_menu_details";
		} else if (table.equalsIgnoreCase("menu_module_type")) {
			sql = "select * from menu_pad_module_type where moduleType=1 ";
		} else if (table.equalsIgnoreCase("menu_module_detail")) {
			sql = "select a.* from pad_menu_module_detail a inner join pad_menu_module b on a.menuModuleId=b.moduleSortNo inner join pad_menu_module_type c on b.menuModuleType=c.id where c.moduleType=1 ";
		} else if (table.equalsIgnoreCase("menu_module")) {
			sql = "select a.* from pad_menu_module a inner join pad_menu_module_type b on a.menuModuleType=b.id where b.moduleType=1 ";
		} else if (table.equalsIgnoreCase("templates")) {
			// Deletes module detail rows whose menuId matches no menu (the left join yields a null
			// id, turned into 0). It runs as a separate statement before the select, so the delete
			// stands even if the later query fails.
			sql = "delete pad_menu_module_detail from pad_menu_module_detail a inner join (select menuId,b.id from pad_menu_module_detail a left outer join menu b on a.menuId=b.id) b on a.menuId=b.menuId and isnull(id,0)=0";
			getDatabaseService().executeTransactHql(sql);
			// sortNo packs categoryId*1000 + moduleSortNo; for example category 12 with module 3
			// gives 12003. The inner join to category drops modules without detail rows, and the
			// grouping yields one row per template, module and category.
			sql = "select a.id as templateId,templateType,a.name as templateName,a.type,(c.categoryId*1000 + b.moduleSortNo) as sortNo,isnull(menuModuleColor,'') as catagoryTxtColor, c.categoryId,d.name as categoryName,isnull(d.english_name,'') as englishName  from pad_menu_module_type a left outer join pad_menu_module b on a.id=b.menuModuleType left outer join pad_menu_module_detail c  on c.menuModuleId=b.moduleSortNo inner join category d on d.id=c.categoryId where a.moduleType=1 and b.moduleSortNo>0  group by a.id,a.name,b.moduleSortNo,menuModuleColor,c.categoryId,d.name,templatetype,a.type,d.english_name order by a.id";
		} else if (table.equalsIgnoreCase("reversDesc")) {
			sql = "select * from ReversDesc";
		} else if (table.equalsIgnoreCase("msbumi")) {
			sql = "select * from MLST";
		} else if (table.equalsIgnoreCase("mlst")) {
			sql = "select * from MSBUMI";
		}
		try {

			// An empty sql means no keyword matched above.
			if (sql != null && sql.length() > 1) {
				// Adds an isRole value to each person row, taken from
				// SystemStepAction.getPrePeople for that row's workNum.
				if (table.equalsIgnoreCase("peopleinfo")) {
					String temp = getDatabaseService().queryAllAsJson(sql);
					JSONObject tempPageObject = JSONObject.fromObject(temp);
					JSONArray jsonArray = tempPageObject.getJSONArray("rows");
					int arrayNum = jsonArray.size();
					for(int i=0;i<arrayNum;i++){
						JSONObject json = jsonArray.getJSONObject(i);
						String workNum = json.getString("workNum");
						String isRole = SystemStepAction.getPrePeople(workNum);
						json.put("isRole", isRole);
					}
					// Concatenation calls toString, which serializes the modified object back to
					// JSON text.
					return tempPageObject + "";
				} else if(table.equalsIgnoreCase("templates")){
					// 模板查询
					String tempJson = getDatabaseService().queryAllAsJson(sql);
					// Each template row is then enriched in place with imagemenus and textmenus
					// arrays.
					JSONObject tempPageObject = JSONObject.fromObject(tempJson);
					JSONArray jsonArray = tempPageObject.getJSONArray("rows");
					int arrayNum = jsonArray.size();
					for(int i=0;i<arrayNum;i++){
						JSONObject json = jsonArray.getJSONObject(i);
						String sortNo = json.getString("sortNo");
						// A type of 0 adds no TOP clause. 100 becomes "top 0", which returns no
						// image menus. Any other positive n keeps the first n image entries; type
						// 4 gives " top 4 ".
						int type = Convert.getInt(json.getInt("type"), 0);
						String top = "";
						if(type > 0){//判断模板有使用置顶模板
							if(type == 100){
								top = " top 0 ";
							}else {
								top = " top " + type;
							}
						}
						// Rows that fail this check get neither an imagemenus nor a textmenus
						// array.
						if(Assert.notNULL(sortNo)){
							// 图片菜品
							sql = "select "+top+" 'I'+convert(varchar,a.sortNo) as address,menuId from pad_menu_module_detail a inner join menu b on a.menuId=b.id where (b.categoryId*1000+menuModuleId) = "+sortNo+" order by address ";
							// Image entries get the address "I" plus the detail sortNo, matched
							// through the same categoryId*1000+menuModuleId code as the template.
							// The ordering is textual, so "I10" sorts before "I2".
							String menu = getDatabaseService().queryAllAsJson(sql);
							JSONObject jsonMenu = JSONObject.fromObject(menu);
							JSONArray array = jsonMenu.getJSONArray("rows");
							json.put("imagemenus", array);
							// 文字菜品
							StringBuilder noId = new StringBuilder("(0");
							for(int j=0;j<array.size();j++){
								JSONObject tJson = array.getJSONObject(j);
								noId.append(","+Convert.getInt(tJson.get("menuId"), 0));
							}
							noId.append(")");
							// Text entries are the rest of the same page, addressed "T" plus
							// sortNo, leaving out the menus already used as images.
							sql = "select 'T'+convert(varchar,a.sortNo) as address,menuId from pad_menu_module_detail a inner join menu b on a.menuId=b.id where (b.categoryId*1000+menuModuleId) = "+sortNo+" and menuId not in "+ noId;
							menu = getDatabaseService().queryAllAsJson(sql);
							jsonMenu = JSONObject.fromObject(menu);
							array = jsonMenu.getJSONArray("rows");
							json.put("textmenus", array);
						}
					}
					// 将文字菜添加进去
					// 查询所有的非套餐大类
					sql = "select id as categoryId,name as categoryName,isnull(english_name,'') as englishName from category where isnull(enable,1)=1 and isnull(isMealDish,0)=0";
					// Enabled non-meal categories, with null flags counted as enabled and not
					// meal. Each one can get extra 6_4 text pages for menus placed in no template.
					List<Map> list = getDatabaseService().executeTransactPageInfo(sql).getResults();
					// Starts with the template rows, so the generated pages follow them in the
					// final rows array.
					List textList = new ArrayList();
					jsonArray = tempPageObject.getJSONArray("rows");
					for(int i=0;i<jsonArray.size();i++){
						JSONObject row = jsonArray.getJSONObject(i);
						textList.add(row);
					}
					for(Map map : list){
						// A missing categoryId falls back to 1.
						int categoryId = Convert.getInt(map.get("categoryId"), 1);
						String categoryName = Convert.getString(map.get("categoryName"), "");
						String englishName = Convert.getString(map.get("englishName"), "");
						// Enabled menus of this category that appear in no module detail row.
						sql = "select id as menuId from menu where id not in (select menuId from pad_menu_module_detail) and isnull(enable,1)=1 and categoryId = "+categoryId;
						List<Map> menuList = getDatabaseService().executeTransactPageInfo(sql).getResults();
						JSONObject temJson = new JSONObject();
						JSONArray textArray = new JSONArray();
						int menuCount = 0;
						int addressNo = 1;
						sql = "select b.categoryId*1000 + max(menuModuleId) as sortNo from pad_menu_module_detail a inner join menu b on a.menuId=b.id where b.categoryId= " +categoryId +" group by b.categoryId";
						// Generated pages continue after this category's highest module code. With
						// no detail rows the default is categoryId*10000, so category 7 starts at
						// 70001. With a highest module of 3 it starts at 7004.
						int maxSortNo = getDatabaseService().getUniqueResultTSQL(sql).intValue(categoryId * 10000);
						// 未绑定在模板上的进行添加进去
						if(menuList != null && menuList.size() > 0){
							menuCount = menuList.size();
							for(int k=0;k<menuCount;k++){
								// A page starts at k = 0, 6, 12 and so on, so every page holds up
								// to six menus. For example, 14 menus give pages of 6, 6 and 2.
								if((k % 6 == 0) || (k==menuCount && menuCount % 6 >0)){
									addressNo = 1;
									maxSortNo++;
									// The first page fills the objects made before the loop; each
									// later page gets fresh ones.
									if(k != 0){
										temJson = new JSONObject();
										textArray = new JSONArray();
									}
									// 主动添加
									textList.add(temJson);
									temJson.put("templateId", 17);// 17是6*4的文字模板
									temJson.put("templateType", "6_4");
									temJson.put("templatename", "文字模板");
									// 100 is the value the template loop above maps to "top 0", so
									// these pages carry no image menus.
									temJson.put("type", 100);
									temJson.put("sortNo", maxSortNo);
									temJson.put("categoryId", categoryId);
									temJson.put("categoryName", categoryName);
									temJson.put("englishName", englishName);
									temJson.put("imagemenus", new JSONArray());
								}
								Map menu = menuList.get(k);
								// Text addresses restart at T1 on every page because addressNo is reset at
								// each page break.
								String address = "T" + addressNo;
								int menuId = Convert.getInt(menu.get("menuId"));
								Map menuMap = new HashMap();
								menuMap.put("address", address);
								menuMap.put("menuId", menuId);
								// element appends the map as a JSON object; the address restarts
								// at T1 on each page.
								textArray.element(menuMap);
								temJson.put("textmenus", textArray);
								addressNo++;
							}
						}
					}
					// Replaces rows with the template rows plus the generated pages, leaving any
					// other keys of the page object unchanged.
					tempPageObject.put("rows", textList);
					return tempPageObject + "";
				} else {
					// All other keywords return the database JSON unchanged.
					return getDatabaseService().queryAllAsJson(sql);
				}
			} else {
				// Only logged; control falls through to return the empty result.
				logger.error("在[" + DownLoadServiceImpl.class.getSimpleName() + "]中更新数据不存在:" + table);
			}
		} catch (Exception e) {
			logger.error("在[" + DownLoadServiceImpl.class.getSimpleName() + "]中更新数据异常:" + e.getMessage());
			// Rethrown so the caller still sees the failure after it is logged.
			throw e;
		}
		return result;
	}

	/**
	 * Builds a config document with one item for each enabled module type whose moduleType is not
	 * 1, ordered by sortNo and id. Each item holds a page for each of its detail rows. The
	 * document is written pretty-printed as UTF-8 to path/info.xml. Returns null on success and an
	 * ErrorInfo message when any step fails.
	 */
	@Override
	public String queryXmlPageItem(String path) throws Exception {
		String hql = "select id,name,sortNo from pad_menu_module_type where moduleType<>1 and enable=1 order by sortNo,id ";
		XMLWriter writer = null;
		try {
			OutputFormat format = OutputFormat.createPrettyPrint(); 
			format.setEncoding("UTF-8");
			
			Document _document = DocumentHelper.createDocument();
			Element _root = _document.addElement("config");
			
			// The root imgPath is the first moduleType 2 detail image by sortNo, or "hotel.jpg"
			// when there is none.
			String sql="select top 1 imagePath from pad_menu_module_detail a inner join pad_menu_module b on a.menuModuleId=b.modulesortNo inner join pad_menu_module_type c on b.menuModuleType=c.id where c.moduleType=2 order by a.sortNo";
			String defaultPic = getDatabaseService().getUniqueResultTSQL(sql).stringValue("hotel.jpg");
			_root.addAttribute("imgPath", defaultPic);
			
			List<Map>  typeList = getDatabaseService().executeTransactPageInfo(hql).getResults();
			if(typeList != null && typeList.size() > 0){
				for(Map map:typeList){
					int id = Convert.getInt(map.get("id"), 0);
					// A missing sortNo defaults to 1 and a missing name to a fixed label.
					int index = Convert.getInt(map.get("sortNo"), 1);
					String name = Convert.getString(map.get("name"), "其它介绍");
					name = new String(name.getBytes("utf-8"), "utf-8");
					
					// hql is reused for the detail query; typeList was already fetched, so
					// reassigning it inside the loop does not affect iteration.
					hql = "select imageBigPath,description,menuName,a.sortNo  from pad_menu_module_detail a inner join pad_menu_module b on a.menuModuleId=b.modulesortNo inner join pad_menu_module_type c on b.menuModuleType=c.id where c.moduleType<>1 and c.id="+id + " order by b.menuModuleType,b.moduleSortNo,a.sortNo";  
					Element item = _root.addElement("item").addAttribute("title", name);
					item.addAttribute("sortNo", String.valueOf(index));
					Element page = item.addElement("pages");
					List<Map> list = getDatabaseService().executeTransactPageInfo(hql).getResults();
					if(list != null && list.size() > 0){
						for(Map de : list){
							// A missing big image falls back to "noPic.jpg", and other missing
							// fields become empty or 1.
							String imgBigPath = Convert.getString(de.get("imageBigPath"), "noPic.jpg");
							String description = Convert.getString(de.get("description"), "");
							description = new String(description.getBytes("utf-8"), "utf-8");
							int sortNo = Convert.getInt(de.get("sortNo"), 1);
							String menuName = Convert.getString(de.get("menuName"), "");
							menuName = new String(menuName.getBytes("utf-8"), "utf-8");
							Element temp = page.addElement("page").addAttribute("imgPath", imgBigPath);
							temp.addAttribute("description", description);
							temp.addAttribute("sortNo", String.valueOf(sortNo));			
							temp.addAttribute("title", menuName);
						}						
					}else{
						// 假图片数据
						Element temp = page.addElement("page").addAttribute("imgPath", "");
						// A type with no detail rows still gets one page with empty attributes, so
						// every item has at least one page element.
						temp.addAttribute("description", "");
						temp.addAttribute("sortNo", "");	
						temp.addAttribute("title", "");	
					}
				}
			}
			
			// 生成文件
			String filePath = path + "/info.xml";
			File file = new File(filePath);
			// FileOutputStream replaces any existing info.xml in that directory.
			writer = new XMLWriter(new FileOutputStream(file),format);
			writer.write(_document);
			writer.close();
		} catch (Exception e) {
			logger.error("在[" + DownLoadServiceImpl.class.getSimpleName() + "]中创建xml出错:" + e.getMessage());
			// Every failure, including a database error, gets the same message; the exception text
			// only goes to the log.
			return ErrorInfo.errorMsg("创建压缩文件出错");
		}
		// null is the success signal to the caller.
		return null;
	}

	/**
	 * Assembles print data for one order. printType 0 takes all detail and cancelled lines. 1
	 * takes only the newest add-on batch and sets Amount to that batch's total. 2 takes the newest
	 * cancel batch. 3 takes the urge rows stored under the negated order id. Table, hall, payments
	 * and the Base row are added for every type.
	 */
	@Override
	public JSONObject queryPrintData(PrintJobDto printJobDto) throws Exception {
		
		String hql = "SELECT ID AS OrderID,isnull(DiscountType,0) as DiscountType,TableId,HallID,ORCD,OrderDateTime,AddNum,Amount,FactAmount,IsPayoff,addfee,Describe,PeopleNum,PalmID,Discount,DirectDSAmount,dsamount,POSID  FROM Orders WHERE ID = " + printJobDto.getOrderId();
		
		String orderStr = getDatabaseService().queryAllAsJson(hql);
		JSONObject orderPageJson = JSONObject.fromObject(orderStr);
		// parseJsonPage yields an empty object when the order is missing, and getString("TableId")
		// then throws JSONException.
		JSONObject orderJson = parseJsonPage(orderPageJson);
		
		String tableId = orderJson.getString("TableId");
		Integer discountType = orderJson.getInt("DiscountType");
		
		// The table is found by Code using the order's TableId, and the hall is taken from the
		// table row rather than the order's HallID.
		hql = "SELECT ID AS TableId, Name AS TableName, HallID FROM Tables WHERE Code =" + tableId ;
		String tableStr = getDatabaseService().queryAllAsJson(hql);
		JSONObject tablePageJson = JSONObject.fromObject(tableStr);
		JSONObject tableJson  = parseJsonPage(tablePageJson);
		String hallID = tableJson.getString("HallID");
		
		//处理时间
		JSONObject orderDateTimeJson = JSONObject.fromObject(orderJson.getString("OrderDateTime"));
		orderJson.put("OrderDateTime", orderDateTimeJson.getLong("time"));
		
		// Both totals come from queryUniqerResult and depend on the order's DiscountType, 0 when
		// null.
		BigDecimal discountAmount = queryUniqerResult.calDiscountTotal(printJobDto.getOrderId(),discountType);
		BigDecimal notDiscountAmount = queryUniqerResult.calNotDiscountTotal(printJobDto.getOrderId(),discountType);
		
		orderJson.put("discountAmount", discountAmount);
		orderJson.put("notDiscountAmount", notDiscountAmount);
		
		// receivable is PayValue + Change, computed in SQL; a PayValue of 100 with Change 20 gives
		// 120.
		hql = "SELECT OrderID,Payway,CurrencyName,Change,PayValue,balance,(PayValue+Change) as receivable FROM Payoff WHERE OrderID = " + printJobDto.getOrderId();
		String payOffStr = getDatabaseService().queryAllAsJson(hql);
		JSONObject payOffPageJson = JSONObject.fromObject(payOffStr);
		
		//0:主单,1:追单,2:退单,3:催菜
		switch (printJobDto.getPrintType()) {
		case 0: {
			// Every detail line of the order from the VDetail view, whichever batch it came in.
			hql = "SELECT ID AS DetailID,OrderID,AddNum,CategoryID,Describe,Catname,MenuID,Menuname,Unit,Price,Quantity ,TOrderNum ,TCancelNum ,Discount,PalmID,SCNA,Amount,Candiscount,IsDiscount FROM VDetail WHERE OrderID = " + printJobDto.getOrderId();
			String detail = getDatabaseService().queryAllAsJson(hql);
			JSONObject detailJson = JSONObject.fromObject(detail);
			JSONArray tempDetailArray =  (JSONArray) detailJson.get("rows");
			JSONArray detailArray = new JSONArray();
			for (Object tempDetail : tempDetailArray) {
				JSONObject detailTempJson = JSONObject.fromObject(tempDetail.toString());
				
				Object canDiscount = detailTempJson.get("Candiscount");
				Object isDiscount = detailTempJson.get("IsDiscount");
				
				if(isDiscount != null && canDiscount != null) {
					// newIsDiscount is 1 only when both flags are Boolean true; a missing or false
					// flag gives 0. For example, Candiscount true with IsDiscount false gives 0.
					if(isDiscount.equals(true) && canDiscount.equals(true)) {
						detailTempJson.put("newIsDiscount",1);
					}else {
						detailTempJson.put("newIsDiscount",0);
					}
				}else {
					detailTempJson.put("newIsDiscount",0);
				}
				detailArray.add(detailTempJson);
			}
			hql = "SELECT ID AS cancelDetailID ,OrderID,AddNum,CategoryID,Describe,Categoryname,MenuID,Menuname,Unit,Price,Quantity,Discount,PalmID,SCNA,Amount FROM CancelMenuDetail WHERE OrderID = " + printJobDto.getOrderId();
			String cancelDetailStr = getDatabaseService().queryAllAsJson(hql);
			JSONObject cancelDetail = JSONObject.fromObject(cancelDetailStr);
			JSONArray tempCancelDetailArray =  (JSONArray) cancelDetail.get("rows");
			JSONArray cancelDetailArray = new JSONArray();
			BigDecimal cancelDetailAmount = new BigDecimal(0);
			for (Object tempDetail : tempCancelDetailArray) {
				JSONObject detailTempJson = JSONObject.fromObject(tempDetail.toString());
				// Amounts are summed through BigDecimal.valueOf(double); lines of 12.5 and 8 give
				// 20.5.
				cancelDetailAmount = cancelDetailAmount.add(BigDecimal.valueOf(detailTempJson.getDouble("Amount"))) ;
				cancelDetailArray.add(detailTempJson);
			}
			orderJson.put("detail", detailArray);
			orderJson.put("cancelDetailAmount", cancelDetailAmount);
			orderJson.put("cancelDetail", cancelDetailArray);
			break;
		}
			
		case 1:

			// Only the lines whose AddNum equals the highest AddNum in Detail for this order.
			hql = "SELECT ID AS DetailID,OrderID,AddNum,CategoryID,Describe,Catname,MenuID,Menuname,Unit,Price,Quantity,Discount,PalmID,SCNA,Amount,Candiscount,IsDiscount FROM VDetail WHERE OrderID = " + printJobDto
					.getOrderId() + "AND AddNum = (SELECT MAX(AddNum) FROM Detail WHERE OrderID =" + printJobDto.getOrderId() +")";
			String addDetail = getDatabaseService().queryAllAsJson(hql);
			JSONObject addDetailJson = JSONObject.fromObject(addDetail);
			JSONArray tempAddDetailArray =  (JSONArray) addDetailJson.get("rows");
			JSONArray addDetailArray = new JSONArray();
			BigDecimal orderAmount =  new BigDecimal(0);
			for (Object tempDetail : tempAddDetailArray) {
				JSONObject detailTempJson = JSONObject.fromObject(tempDetail.toString());
				// A first pass totals the batch and a second builds the lines. Amount is then
				// overwritten, so lines of 30 and 15.5 print a total of 45.5.
				orderAmount = orderAmount.add(BigDecimal.valueOf(detailTempJson.getDouble("Amount")));
			}
			for (Object tempAddDetail : tempAddDetailArray) {
				JSONObject detailTempJson = JSONObject.fromObject(tempAddDetail.toString());
				Object canDiscount = detailTempJson.get("Candiscount");
				Object isDiscount = detailTempJson.get("IsDiscount");
				
				if(isDiscount != null && canDiscount != null) {
					if(isDiscount.equals(true) && canDiscount.equals(true)) {
						detailTempJson.put("newIsDiscount",1);
					}else {
						detailTempJson.put("newIsDiscount",0);
					}
				}else {
					detailTempJson.put("newIsDiscount",0);
				}
				addDetailArray.add(detailTempJson);
			}
			orderJson.put("Amount", orderAmount);
			orderJson.put("detail", addDetailArray);
			break;

		case 2:
			// Only the cancelled lines from the highest AddNum in CancelMenuDetail for this order.
			hql = "SELECT ID AS cancelDetailID ,OrderID,AddNum,CategoryID,Describe,Categoryname,MenuID,Menuname,Unit,Price,Quantity,Discount,PalmID,SCNA,Amount FROM CancelMenuDetail WHERE OrderID = " + printJobDto
					.getOrderId() + "AND AddNum = (SELECT MAX(AddNum) FROM CancelMenuDetail WHERE OrderID =" + printJobDto.getOrderId() +")";
			String cancelDetailStr = getDatabaseService().queryAllAsJson(hql);
			JSONObject cancelDetail = JSONObject.fromObject(cancelDetailStr);
			JSONArray tempCancelDetailArray =  (JSONArray) cancelDetail.get("rows");
			JSONArray cancelDetailArray = new JSONArray();
			BigDecimal cancelDetailAmount = new BigDecimal(0);
			for (Object tempDetail : tempCancelDetailArray) {
				JSONObject detailTempJson = JSONObject.fromObject(tempDetail.toString());
				cancelDetailAmount = cancelDetailAmount.add(BigDecimal.valueOf(detailTempJson.getDouble("Amount"))) ;
				cancelDetailArray.add(detailTempJson);
			}
			orderJson.put("cancelDetailAmount", cancelDetailAmount);
			orderJson.put("cancelDetail", cancelDetailArray);
			break;
		case 3: //催菜单打印，使用负数的主单去查找
			// Order 57 reads detail rows with OrderID = -57.
			hql = "SELECT ID AS DetailID,OrderID,AddNum,CategoryID,Describe,Categoryname,MenuID,Menuname,Unit,Price,Quantity,Discount,PalmID,SCNA,Amount FROM detail WHERE OrderID = -" + printJobDto.getOrderId();
			String hungerDetailStr = getDatabaseService().queryAllAsJson(hql);
			JSONObject hungerDetailPage =  JSONObject.fromObject(hungerDetailStr);
			orderJson.put("urgeDetail", hungerDetailPage.get("rows"));
		// Case 3 runs on into default, which only breaks.
		default:
			break;
		}
		
		// hallID comes from the table row; an empty table row would already have thrown at
		// getString.
		hql = "SELECT ID AS hallId, Name AS hallName  FROM Hall WHERE ID =" + hallID;
		String hallStr = getDatabaseService().queryAllAsJson(hql);
		JSONObject hallPageJson = JSONObject.fromObject(hallStr);
		JSONObject hallJson = parseJsonPage(hallPageJson);
		
		// Only the first Base row is kept.
		hql = "SELECT * FROM Base";
		String baseStr = getDatabaseService().queryAllAsJson(hql);
		JSONObject basePageJson = JSONObject.fromObject(baseStr);
		JSONObject baseJson = parseJsonPage(basePageJson);
		
		//将所有信息插入到json
		JSONObject result = new JSONObject();
		result.put("table", tableJson);
		result.put("hall", hallJson);
		result.put("order", orderJson);
		// All payment rows are passed on as an array, not just the first one.
		result.put("payOff", payOffPageJson.get("rows"));
		result.put("base", baseJson);
		
		return result;
	}

	/**
	 * 查询台桌详细信息
	 */
	@Override
	public String queryTableInfo() throws Exception {
		// Only unpaid orders are joined, so a free table gets orderId 0 and Amount 0. A table with
		// several unpaid orders appears once per order. Rows are sorted by code.
		String hql = "SELECT t.Code AS tablesId,t.Name as name,t.Code as code,t.HallID as hallId, isnull(o.ID,0) as orderId, o.OrderDateTime as StrDateTime, "+ 
				"t.Status as status,o.PeopleNum as popNum,isnull(o.Amount,0) as Amount, isnull(t.tmpAmount,0) as tmpAmount, t.capacity,t.menusta " + 
				"FROM Tables t "+
				"LEFT JOIN Orders o ON o.TableID = t.code AND o.IsPayoff= 0 " +
				"order by t.Code ";
		
		String tableStr = getDatabaseService().queryAllAsJson(hql);
		JSONObject tablesPageJson = JSONObject.fromObject(tableStr);
		
		// Returns just the rows array as text, without the page wrapper.
		return tablesPageJson.get("rows").toString();
	}
	
	
	/**
	 * 查询大厅详细信息
	 */
	@Override
	public String queryHallInfo() throws Exception {
		String hql = "SELECT ID AS hallId,Name AS name,Name_English as name_English FROM Hall ";
		
		String hallStr = getDatabaseService().queryAllAsJson(hql);
		JSONObject hallPageJson = JSONObject.fromObject(hallStr);
		
		// As in queryTableInfo, only the rows array text is returned.
		return hallPageJson.get("rows").toString();
	}

	/**
	 * Reads the S column of the SysConfig row with this id. It returns null when there is no such
	 * row or the value is null; a null id builds "ID =null", which matches no row.
	 */
	@Override
	public String queryConfigStr(Integer id) throws Exception {
		String hql = "SELECT S FROM SysConfig Where ID =" + id;
		String jsonStr  = getDatabaseService().queryAllAsJson(hql);
		JSONObject pageJsonObject = JSONObject.fromObject(jsonStr);
		JSONObject jsonObject = parseJsonPage(pageJsonObject);
		Object s = jsonObject.get("S");
		if(s == null) {
			return null;
		}else {
			return s.toString();
		}
	}

	@Override
	public String posConfigStr(String item) throws Exception {
		// Reads a value of POS 1 by item name; if several rows match, the first one wins.
		String hql = "Select value from  HSYS_CONFIG_POS where pos_id=1 and item='" + escapeSql(item)+ "'";
		String jsonStr  = getDatabaseService().queryAllAsJson(hql);
		JSONObject pageJsonObject = JSONObject.fromObject(jsonStr);
		JSONObject jsonObject = parseJsonPage(pageJsonObject);
		Object s = jsonObject.get("value");
		if(s == null) {
			return null;
		}else {
			return s.toString();
		}
	}

	/**
	 * Returns the code of the first table with this name, or 0 when none matches. A code that is
	 * not integer text makes parseInt throw NumberFormatException.
	 */
	@Override
	public Integer getDefaultTable(String tableName) throws Exception {
		String hql = "Select code from  Tables  where name='" + escapeSql(tableName)+ "'";
		String jsonStr  = getDatabaseService().queryAllAsJson(hql);
		JSONObject pageJsonObject = JSONObject.fromObject(jsonStr);
		JSONObject jsonObject = parseJsonPage(pageJsonObject);
		Object s = jsonObject.get("code");
		if(s == null) {
			return 0;
		}else {
			return Integer.parseInt(s.toString());
		}
	}

	/**
	 * Same lookup as queryConfigStr(Integer), but a missing row or value gives defaultValue
	 * instead of null.
	 */
	@Override
	public String queryConfigStr(Integer id, String defaultValue) throws Exception {
		String hql = "SELECT S FROM SysConfig Where ID =" + id;
		String jsonStr  = getDatabaseService().queryAllAsJson(hql);
		JSONObject pageJsonObject = JSONObject.fromObject(jsonStr);
		JSONObject jsonObject = parseJsonPage(pageJsonObject);
		Object s = jsonObject.get("S");
		if(s == null) {
			return defaultValue;
		}else {
			return s.toString();
		}
	}

	@Override
	public Integer queryConfigInt(Integer id) throws Exception {
		String hql = "SELECT I FROM SysConfig Where ID =" + id;
		String jsonStr  = getDatabaseService().queryAllAsJson(hql);
		JSONObject pageJsonObject = JSONObject.fromObject(jsonStr);
		JSONObject jsonObject = parseJsonPage(pageJsonObject);
		Object s = jsonObject.get("I");
		if(s == null) {
			return null;
		}else {
			return Integer.parseInt(s.toString());
		}
	}

	@Override
	public List getMenuImgInfo() throws Exception {
		String sql="SELECT ID,ShowImg from Menu where CategoryID in (SELECT ID from Category )";
    	PageInfo pageInfo = new PageInfo(PageInfo.ET_TRANSACT_HQL);
		pageInfo.setHql(sql);
    	getDatabaseService().executePageInfo(pageInfo);
    	return pageInfo.getResults();
	}
	
	@Override
	public com.alibaba.fastjson.JSONArray getSellOutMenu() throws Exception {
		// Enabled menu items with a limited quantity (not -1) or a status of 0, in id order. The
		// rows are parsed from json-lib text into a fastjson array.
		String hql= "select name_english as englishName, firstLetter,name,a.categoryId,convert(int,isDiscount) as isDiscount,discount,isnull(recommend,0) as recommend, a.funit as funit,a.is_count_show as isCountShow,a.is_unit_show as isUnitShow,a.is_annotate_show as isAnnotateShow,a.is_weight as isWeight, isnull(funit,'') as funit, barCode, id as menuId,quantity,status,(0)as hots from menu a  where enable=1 and (Quantity <>-1 OR Status = 0) order by id ";
		String menuStr = getDatabaseService().queryAllAsJson(hql);
		JSONObject menuPageJson = JSONObject.fromObject(menuStr);
		return com.alibaba.fastjson.JSONArray.parseArray(menuPageJson.getString("rows"));
	}
	
	/**
	 * 解析查询结果的第一行
	 */
	private JSONObject parseJsonPage (JSONObject jsonObject) {
		// Callers rely on the empty-object case. get then returns null, which the config readers
		// turn into null, 0 or a default, while getString throws JSONException.
		JSONArray jsonArray = JSONArray.fromObject(jsonObject.get("rows"));
		if(jsonArray.size() != 0) {
			return JSONObject.fromObject(jsonArray.get(0));
		}else {
			return new JSONObject();
		}
	}

	/**
	 * 转义SQL字符串字面量中的单引号
	 */
	private static String escapeSql(String value) {
		// Doubles single quotes for use inside a quoted T-SQL literal, so O'Hara becomes O''Hara.
		// String.valueOf turns a null value into the text "null".
		return String.valueOf(value).replace("'", "''");
	}

	@Override
	public List<PayWayDto> getPayWay() throws Exception {
		// All pay ways, with no uuid filter, unlike the payWay keyword of queryJsonInit. The
		// column aliases match PayWayDto property names so fastjson can fill each DTO from its
		// row.
		String sql="select ID as id,Name as name,Type as type,RecordUpdated as recordUpdated,CanServiceFee as canServiceFee,"
				+ "CanDiscount as canDiscount,CanChange as canChange,CanIntegral as canIntegral,CanCalAmount as canCalAmount,"
				+ "CanUseBefDis as canUseBefDis,CanFirPayDDish as canFirPayDDish,CangetOutMoney as cangetOutMoney,"
				+ "DishPayWay as dishPayWay,MoneyRate as moneyRate,IsCurrency as isCurrency,IsTrans as isTrans,"
				+ "IsTotalTrans as isTotalTrans,CanCalZQ as canCalZQ,Pos_PayID as posPayId,Pay_Trans_Code as payTransCode,"
				+ "Pay_Trans_Set as payTransSet,DBOpration as dBOpration,isHide as isHide,QuanType as quanType,"
				+ "QuanYSAM as quanYSAM,QuanSSAM as quanSSAM,QuanMaxSL as quanMaxSL,QuanCanMix as quanCanMix,"
				+ "QuanSTTM as quanSTTM,QuanEDTM as quanEDTM,CanOpenCashBox as canOpenCashBox FROM PayWay";
		String jsonStr = getDatabaseService().queryAllAsJson(sql);
		com.alibaba.fastjson.JSONObject payJson=com.alibaba.fastjson.JSONObject.parseObject(jsonStr);
		com.alibaba.fastjson.JSONArray jsonArray=payJson.getJSONArray("rows");
		return com.alibaba.fastjson.JSONObject.parseArray(jsonArray.toJSONString(), PayWayDto.class);
	}
}
