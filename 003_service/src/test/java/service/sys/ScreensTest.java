/*
 * Exercises the back-office screens against the harness database that start seeds with categories,
 * dishes, staff, pads, set-meal groups and pad pages. view sends a request with name/value
 * parameter pairs, asserts which JSP it forwards to, and returns the request so the tests can read
 * its model attributes. properties reads a settings file from the app's WEB-INF after a save.
 * Data-call endpoints are checked by parsing the JSON or HTML that app.call returns and by
 * querying rows with app.one. One app and one database serve every test, so rows a test writes
 * stay visible to the others. The JDBC test restores jdbc.properties in a finally block.
 */
package service.sys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Properties;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import service.WebAppHarness;
import service.all.action.SystemStepAction;

/** 后台页面: 各页面的处理方法按数据库的值渲染其 JSP, 表单保存所提交的值; 页面的数据调用 */
public class ScreensTest {
	/**
	 * A single harness for the whole class, created in start and stopped in stop.
	 */
	private static WebAppHarness app;

	@BeforeClass
	public static void start() throws Exception {
		app = new WebAppHarness();
		// Seed choices matter later. Category 3 is enabled and a meal-dish category, while 4 is
		// neither. Dishes 201 and 202 start disabled. Staff 008's name has angle brackets to test
		// escaping. Group zjId 1 already holds dish 102. The page element's menuModuleId 51 is
		// page 5 with priority 1 joined into one code.
		app.sql("insert into SysConfig(ID, I) values (5501, 321)",
				"insert into Category(ID, Name, english_name, enable, isMealDish) values (3, '凉菜', 'Cold', 1, 1), (4, '热菜', null, 0, 0)",
				"insert into Menu(ID, Name, FirstLetter, CategoryID, Unit1, Price1, enable, sortNo) values (101, '拍黄瓜', 'PHG', 3, '份', 12, 1, 1),"
						+ " (102, '皮蛋', 'PD', 3, '个', 8, 1, 2), (201, '鱼香肉丝', 'YXRS', 4, '份', 30, 0, 1), (202, '水煮鱼', 'SZY', 4, '份', 50, 0, 2)",
				"insert into peopleInfo(workNum, name) values ('007', '张三'), ('008', '李<四>')",
				"insert into pad_call_uuid(uuid, type, peopleInfo) values ('U1', 'andr', '张三'), ('U2', 'ios', null)",
				"insert into pad_menu_middle(msid, name, total_num, num, sortNo) values (101, '主食', 3, 1, 1)",
				"insert into pad_menu_details(zjId, menuId, menuName, num, price, unit, sortNo) values (1, 102, '皮蛋', 1, 0, '个', 1)",
				"insert into pad_menu_module_type(id, name, sortNo, enable, moduleType, menuNum) values (1, '首页', 1, 1, 1, 3), (2, '酒店', 2, 1, 2, 1)",
				"insert into pad_menu_module(menuModuleId, menuModuleName, menuModuleType, moduleSortNo, typeAddress) values (5, '凉菜页', 1, 51, '1')",
				"insert into pad_menu_module_detail(menuModuleId, menuId, menuName, categoryId, address, sortNo) values (51, 101, '拍黄瓜', 3, '1', 1)");
		app.start();
	}

	@AfterClass
	public static void stop() {
		app.stop();
	}

	/** 发请求, 断言转到的 JSP, 返回带模型值(请求属性)的请求 */
	private static MockHttpServletRequest view(String jsp, String path, String... nameValues) throws Exception {
		MockHttpServletRequest request = app.request(path);
		// Arguments are read as name/value pairs; an odd trailing name has no value and is skipped
		// by the i + 1 bound.
		for (int i = 0; i + 1 < nameValues.length; i += 2) {
			request.addParameter(nameValues[i], nameValues[i + 1]);
		}
		// The JSP name maps to a path, e.g. "sys/system" must forward to
		// "/WEB-INF/sys/system.jsp".
		assertEquals("/WEB-INF/" + jsp + ".jsp", app.handle(request).getForwardedUrl());
		return request;
	}

	private static Properties properties(String name) throws Exception {
		Properties p = new Properties();
		// try-with-resources closes the file even when load throws.
		try (InputStream in = new FileInputStream(new File(app.webapp, "WEB-INF/" + name))) {
			p.load(in);
		}
		return p;
	}

	@Test
	public void systemShowsConnectionAndSavesJdbcProperties() throws Exception {
		MockHttpServletRequest r = view("sys/system", "/systemStep/system.do");
		// The attributes are joined with "|" so one assertion covers all five. A plain display
		// sets no alert, which string concatenation renders as "null".
		assertEquals("127.0.0.1|pos|sa|password|null", r.getAttribute("connIp") + "|" + r.getAttribute("connData") + "|"
				+ r.getAttribute("connName") + "|" + r.getAttribute("passWord") + "|" + r.getAttribute("alertMsg"));
		File jdbc = new File(app.webapp, "WEB-INF/jdbc.properties");
		// The original bytes are kept so the finally block can put the file back for the rest of
		// the run.
		byte[] saved = Files.readAllBytes(jdbc.toPath());
		try {
			// 密码为占位值 password 时沿用原密码; 保存后按新设置连接 SQL Server(这里没有), 页面提示重新配置
			r = view("sys/system", "/systemStep/system.do", "cmd", "save_sys", "connIp", "127.0.0.1", "connName", "cashier",
					"connData", "shop2", "connPwd", "password");
			Properties p = properties("jdbc.properties");
			// The URL is built from connIp, the fixed port 1433 and connData as databasename.
			assertEquals("jdbc:sqlserver://127.0.0.1:1433;SelectMethod=cursor;databasename=shop2", p.getProperty("jdbc.url"));
			// The submitted placeholder "password" is not written; the saved password is empty.
			assertEquals("cashier||shop2", p.getProperty("jdbc.username") + "|" + p.getProperty("jdbc.password") + "|"
					+ p.getProperty("jdbc.databaseName"));
			assertEquals("shop2", r.getAttribute("connData"));
			assertTrue(String.valueOf(r.getAttribute("alertMsg")).contains("请重新配置数据连接"));
		} finally {
			Files.write(jdbc.toPath(), saved);
		}
	}

	@Test
	public void managerShowsStaffRightsAndSavesThem() throws Exception {
		// Staff names are HTML-escaped, so 李<四> appears as 李&lt;四&gt;.
		String html = String.valueOf(view("sys/sys_manager", "/systemStep/manager.do").getAttribute("htmlMsg"));
		assertTrue(html.contains("<td>李&lt;四&gt;</td>"));
		assertTrue(html.contains("checked value='1' name='dc_008'"));
		// 未勾选的权限不提交, 按 0 保存
		MockHttpServletRequest r = view("sys/sys_manager", "/systemStep/manager.do", "cmd", "save_manager", "mr_admin", "0", "dc_007", "1", "cc_007", "1");
		assertEquals("0", r.getAttribute("adminDefault"));
		assertTrue(String.valueOf(r.getAttribute("htmlMsg")).contains("<input type='checkbox'  value='0' name='tc_007'"));
		assertEquals("0", properties("manager.properties").getProperty("sys.dc008"));
		// The rights string lists dc, tc, zs, jq and cc in that order; here the ticked dc and cc
		// give 1 and the rest 0.
		assertEquals("dc:1,tc:0,zs:0,jq:0,cc:1", SystemStepAction.getPrePeople("007"));
	}

	@Test
	public void managerShowsSavedValuesAsText() throws Exception {
		// Values carrying quotes and a tag are submitted to check that the page shows them as
		// text.
		MockHttpServletRequest r = view("sys/sys_manager", "/systemStep/manager.do", "cmd", "save_manager", "mr_admin", "1\"><b>", "dc_007", "1'><b>", "dc_008", "1");
		assertEquals("1&quot;&gt;&lt;b&gt;", r.getAttribute("adminDefault"));
		String html = String.valueOf(r.getAttribute("htmlMsg"));
		// In the single-quoted value attribute, the apostrophe is written as &#39;.
		assertTrue(html.contains("value='1&#39;&gt;&lt;b&gt;' name='dc_007'"));
		assertFalse(html.contains("<b>"));
	}

	@Test
	public void padCallShowsPadsAndSavesWaiters() throws Exception {
		String pads = String.valueOf(view("sys/pad_call_uuid", "/systemStep/setPadUuid.do").getAttribute("padMsg"));
		// Pad type andr is shown as 安卓 and ios as 苹果. Each waiter input is named people_<n>, and n
		// is the row id the save updates.
		assertTrue(pads.contains("第[1]台&nbsp;[安卓]&nbsp;编码:[U1]&nbsp;服务员:<input type='text' name='people_1' value='张三'>"));
		assertTrue(pads.contains("第[2]台&nbsp;[苹果]&nbsp;编码:[U2]"));
		// Only people_2 is sent, so pad 1's waiter is cleared and pad 2 gets 王五, giving "|王五".
		view("sys/pad_call_uuid", "/systemStep/setPadUuid.do", "cmd", "modify", "people_2", "王五");
		assertEquals("|王五", app.one("select peopleInfo from pad_call_uuid where id=1") + "|" + app.one("select peopleInfo from pad_call_uuid where id=2"));
	}

	@Test
	public void cateModifyShowsCategoriesAndSavesEnglishNames() throws Exception {
		String cates = String.valueOf(view("category/cateModify", "/category/cateModify.do").getAttribute("cateMsg"));
		assertTrue(cates.contains("凉菜</td><td align='left' width='60%'><input type='text' name='category_3' value='Cold'>"));
		// The ampersand is escaped in the page but stored raw in the database.
		MockHttpServletRequest r = view("category/cateModify", "/category/cateModify.do", "cmd", "modify", "category_4", "Hot & spicy");
		assertTrue(String.valueOf(r.getAttribute("cateMsg")).contains("name='category_4' value='Hot &amp; spicy'"));
		assertEquals("Hot & spicy", app.one("select english_name from Category where ID=4"));
		// Category 3 was not submitted in this save, and its English name ends up empty.
		assertEquals("", app.one("select english_name from Category where ID=3"));
	}

	@Test
	public void menuManagerShowsCategoriesAndSavesDishRights() throws Exception {
		String cates = String.valueOf(view("sys/menu_manage", "/menu/menuManager.do").getAttribute("cateMsg"));
		assertTrue(cates.contains("id='cate_3' onClick='javascript:isCateChange(3);' onClick='javascript:isCateChange(3);' checked='true'/>"));
		assertTrue(cates.contains("id='cate_4' onClick='javascript:isCateChange(4);' onClick='javascript:isCateChange(4);' />"));
		// 类别启用时其菜品一并启用, 之后再按菜品设置
		assertEquals("设置成功!", app.call("/menu/modifyMenu.do", "cmd", "modify_menu", "cates", "4_1", "menus", "202_0,bad"));
		assertEquals("TRUE|1|0", app.one("select enable from Category where ID=4") + "|" + app.one("select enable from Menu where ID=201")
				+ "|" + app.one("select enable from Menu where ID=202"));
		String menus = app.call("/menu/modifyMenu.do", "cmd", "find_cate_menu", "cate", "4");
		assertTrue(menus.contains("id='menu_201' onClick='javascript:isChange(201);' checked='checked'/>"));
		assertTrue(menus.contains("id='menu_202' onClick='javascript:isChange(202);' />"));
		// The lower-case query "szy" finds 水煮鱼, whose first letters were seeded as SZY.
		assertTrue(app.call("/menu/modifyMenu.do", "cmd", "find_like_menu", "like", "szy").contains("水煮鱼"));
		// An unknown category returns an opening table tag followed by an alert script.
		assertEquals("<table><script>alert('未找到符合条件的数据,请改变条件后查询!');</script>",
				app.call("/menu/modifyMenu.do", "cmd", "find_cate_menu", "cate", "9"));
	}

	@Test
	public void setMealScreenAndItsDataCalls() throws Exception {
		view("sys/menu_mlst", "/menuMlst/optionMain.do");
		// 已在分组 1 中的菜品在菜品树中勾选
		JSONArray dishes = JSON.parseArray(app.call("/menu/menuTree.do", "cmd", "mlst_menu", "zjId", "1"))
				.getJSONObject(0).getJSONArray("children").getJSONObject(0).getJSONArray("children");
		assertEquals("拍黄瓜[份]false皮蛋[个]true", dishes.getJSONObject(0).getString("text") + dishes.getJSONObject(0).get("checked")
				+ dishes.getJSONObject(1).getString("text") + dishes.getJSONObject(1).get("checked"));
		// One row per page means page 2 holds the second entry. The total of 2 matches the two
		// dishes seeded in category 3.
		JSONObject meals = JSON.parseObject(app.call("/menuMlst/menuMlst.do", "page", "2", "rows", "1"));
		assertEquals("2 皮蛋", meals.get("total") + " " + meals.getJSONArray("rows").getJSONObject(0).get("name"));
		// Besides the group fields, mlstSortNo 4 is written to dish 102's sortNo, as the next
		// assertion shows.
		assertEquals("true", app.call("/menuMlst/modifyMlst.do", "cmd", "save_middle", "mlstId", "102", "mlstSortNo", "4",
				"mlstEnable", "1", "name", "汤", "totalNum", "2", "num", "1", "zjSortNo", "2"));
		JSONObject middle = JSON.parseObject(app.call("/menuMlst/menuMiddle.do", "mlstId", "102")).getJSONArray("rows").getJSONObject(0);
		assertEquals("汤 2 1 4", middle.get("name") + " " + middle.get("totalNum") + " " + middle.get("num") + " " + app.one("select sortNo from Menu where ID=102"));
		// 分组菜品按 menuIds 重建, 找不到的菜品跳过
		String zjId = middle.getString("id");
		// menuIds 101 and 999 are sent, but dish 999 does not exist, so the group ends with one
		// detail.
		app.call("/menuMlst/modifyMlst.do", "cmd", "save_detail", "zjId", zjId, "name", "汤类", "totalNum", "3", "num", "2", "menuIds", "101,999");
		JSONArray details = JSON.parseObject(app.call("/menuMlst/menuDetails.do", "zjId", zjId)).getJSONArray("rows");
		assertEquals(1, details.size());
		assertEquals("拍黄瓜", details.getJSONObject(0).get("menuName"));
		// Deleting a group removes both its pad_menu_middle row and its detail rows.
		app.call("/menuMlst/modifyMlst.do", "cmd", "delete_middle", "zjId", zjId);
		assertEquals("0 0", app.one("select count(*) from pad_menu_middle where id=" + zjId) + " " + app.one("select count(*) from pad_menu_details where zjId=" + zjId));
		// Each "id_flag" pair sets that category's meal-dish flag: 4 becomes TRUE and 3 becomes
		// FALSE.
		app.call("/menuMlst/modifyMlst.do", "cmd", "mlst_modify", "allBox", "4_1,3_0");
		assertEquals("FALSE TRUE", app.one("select isMealDish from Category where ID=3") + " " + app.one("select isMealDish from Category where ID=4"));
	}

	@Test
	public void pageScreenAndItsDataCalls() throws Exception {
		view("sys/set_page", "/menuPage/pageShow.do");
		// The comma-separated string is split into the name/value pairs that app.call takes.
		String save = "cmd,save_module,typeId,1,typeName,首页,moduleId,6,name,热菜页,sortNo,2";
		assertEquals("true", app.call("/menuPage/modifyModule.do", save.split(",")));
		// 页面编码由页面编号与优先级拼成, 重复时拒绝
		assertEquals("此页面编码已存在[2,],请修改优先级", app.call("/menuPage/modifyModule.do", save.split(",")));
		// Dish 999 does not exist and is skipped, so page 62 receives only dish 102.
		app.call("/menuPage/modifyModule.do", "cmd", "save_detail", "startModuleId", "6", "startSortNo", "2", "moduleId", "6",
				"moduleName", "热菜页", "moduleSortNo", "2", "menuIds", "999,102");
		JSONObject element = JSON.parseObject(app.call("/menuPage/queryDetail.do", "moduleId", "62")).getJSONArray("rows").getJSONObject(0);
		assertEquals("102 皮蛋 2", element.get("menuId") + " " + element.get("menuName") + " " + element.get("address"));
		// Filtering by category 3 and the name 皮蛋 finds page 6 with priority 2 and one dish.
		JSONObject page = JSON.parseObject(app.call("/menuPage/menuPage.do", "cmd", "pageInit", "categoryId", "3", "likeName", "皮蛋")).getJSONArray("rows").getJSONObject(0);
		assertEquals("6 2 1", page.get("menuModuleId") + " " + page.get("moduleSortNo") + " " + page.get("menuCount"));
		// 类别 99 列出非菜品页面的类型
		JSONArray types = JSON.parseObject(app.call("/menuPage/menuPage.do", "cmd", "pageInitType")).getJSONArray("rows");
		// Only the module type seeded with moduleType 2 (酒店) is listed.
		assertEquals("1 酒店", types.size() + " " + types.getJSONObject(0).get("name"));
		// 已放上页面的菜品不再出现在页面的菜品树中
		String tree = app.call("/menu/menuTree.do", "cmd", "module_menu", "zjId", "62");
		// Dish 101 sits on page 51 and dish 102 on page 62, so neither may appear in the tree.
		assertFalse(tree.contains("\"id\":101") || tree.contains("\"id\":102"));

		// 上传: 文字按 GB2312 读, 图片按菜品编号存
		String b = "--XyZ\r\nContent-Disposition: form-data; name=\"";
		// The multipart body is built by hand with boundary XyZ; the description part carries
		// GB2312 bytes.
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		body.write((b + "menu_id_0\"\r\n\r\n102\r\n" + b + "menu_desc_0\"\r\n\r\n").getBytes("GB2312"));
		body.write("嫩滑".getBytes("GB2312"));
		body.write(("\r\n" + b + "menu_bimg_0\"; filename=\"d.png\"\r\nContent-Type: image/png\r\n\r\nPNG\r\n--XyZ--\r\n").getBytes("GB2312"));
		MockHttpServletRequest upload = app.request("/menuPage/upLoad.do");
		upload.setContentType("multipart/form-data; boundary=XyZ");
		upload.setContent(body.toByteArray());
		// The handler answers the plain text "true". The picture is then stored as
		// upload/bigMenu/102.png, and the description is saved as 嫩滑.
		assertEquals("true", app.handle(upload).getContentAsString());
		assertEquals("嫩滑 102.png", app.one("select description from pad_menu_module_detail where menuId=102") + " "
				+ app.one("select imageBigPath from pad_menu_module_detail where menuId=102"));
		assertEquals("PNG", new String(Files.readAllBytes(new File(app.webapp, "upload/bigMenu/102.png").toPath())));
	}

	@Test
	public void pageUploadTakesAPictureNamedWithoutExtension() throws Exception {
		String b = "--XyZ\r\nContent-Disposition: form-data; name=\"";
		MockHttpServletRequest upload = app.request("/menuPage/upLoad.do");
		upload.setContentType("multipart/form-data; boundary=XyZ");
		// This picture part has the file name "photo" with no extension and no Content-Type
		// header.
		upload.setContent((b + "menu_id_0\"\r\n\r\n101\r\n" + b + "menu_bimg_0\"; filename=\"photo\"\r\n\r\nJPG\r\n--XyZ--\r\n").getBytes("GB2312"));
		assertEquals("true", app.handle(upload).getContentAsString());
		// The picture is still saved, under the dish number with a .jpg extension.
		assertEquals("101.jpg", app.one("select imageBigPath from pad_menu_module_detail where menuId=101"));
	}

	/** 页面1优先级23与页面12优先级3的编码都是123: 删页面1不动页面12及其元素 */
	@Test
	public void deletingAPageLeavesAnotherPageWithTheSameCode() throws Exception {
		// Both pages carry sortNo 123, and the single element belongs to code 123.
		app.sql("insert into pad_menu_module(menuModuleId, menuModuleName, menuModuleType, moduleSortNo) values (1, '页一', 1, 123), (12, '页十二', 1, 123)",
				"insert into pad_menu_module_detail(menuModuleId, menuId, menuName) values (123, 999, '元素')");
		// Page 1 is deleted with startSortNo 23; page 12 and the element must survive.
		assertEquals("true", app.call("/menuPage/modifyModule.do", "cmd", "del_module", "moduleId", "1", "startSortNo", "23"));
		assertEquals("12|1", app.one("select group_concat(menuModuleId) from pad_menu_module where moduleSortNo=123") + "|"
				+ app.one("select count(*) from pad_menu_module_detail where menuModuleId=123"));
		// Deleting page 12 with startSortNo 3 removes the last page with that code along with its
		// element.
		app.call("/menuPage/modifyModule.do", "cmd", "del_module", "moduleId", "12", "startSortNo", "3");
		assertEquals("0|0", app.one("select count(*) from pad_menu_module where moduleSortNo=123") + "|"
				+ app.one("select count(*) from pad_menu_module_detail where menuModuleId=123"));
	}

	@Test
	public void plainScreensAndRegisterRefusal() throws Exception {
		view("transmitData", "/transmitData/toTransmitData.do");
		view("shangMi", "/transmitData/toShangMi.do");
		// Four code parts that do not validate produce the invalid activation message on the
		// register_msg page.
		assertEquals("您的软件激活码不合法！", view("register_msg", "/register/register.do", "part1", "AB12", "part2", "CD34",
				"part3", "EF56", "part4", "GH78").getAttribute("message"));
	}
}
