/*
 * Exercises the pad download endpoints under /downLoad/ against one web app that is started once
 * for the class and seeded with a small menu, two tables, one user and one open order. The
 * start-up step clears and recreates the image folders before the app starts, so the menu image
 * and the zip archives the tests read can only come from the running app. Each test posts a body
 * through the helpers below and checks the parsed answer, the files under the web root or the
 * database. All tests share one database, so a test that adds rows deletes them before it ends.
 */
package service.kingstone.action;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.zip.ZipFile;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.util.FileSystemUtils;
import org.springframework.web.util.NestedServletException;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;

import service.WebAppHarness;

/** 点菜宝下载(DownLoadAction): 基础数据、菜品图片(InitListener 启动时写出)、图片压缩包、打印数据、餐位图、估清 */
public class DownLoadActionTest {
	/**
	 * The seed SQL stores these same bytes as Menu 11's ShowImg and also writes them to
	 * upload/bigMenu/11.jpg, so a file the app writes from the database can be compared byte for
	 * byte with this array.
	 */
	private static final byte[] IMG = { (byte) 0xFF, (byte) 0xD8, (byte) 0xFF, 0x11, 0x22, 0x33 };
	private static WebAppHarness app;

	@BeforeClass
	public static void start() throws Exception {
		app = new WebAppHarness();
		// Removes folders left by an earlier run; otherwise an old menuimg/11.jpg or upload could
		// pass the checks without the app having written it.
		FileSystemUtils.deleteRecursively(new File(app.webapp, "menuimg"));
		FileSystemUtils.deleteRecursively(new File(app.webapp, "upload"));
		// upload/bigMenu/11.jpg is the only uploaded picture, so the image list and images.zip are
		// each expected to hold exactly one entry.
		new File(app.webapp, "upload/bigMenu").mkdirs();
		Files.write(new File(app.webapp, "upload/bigMenu/11.jpg").toPath(), IMG);
		// Order 1 sits on TableID 101, which is the Code of table 100 (A1), and its two detail
		// lines add up to its Amount: 28 + 22 = 50.
		app.sql("insert into SysConfig(ID, I) values (5501, 1001)",
				"insert into Category(ID, Name, sortNo, enable, isMealDish) values (1, '热菜', 1, 1, 0)",
				"insert into Menu(ID, Name, CategoryID, Unit1, Price1, vPrice1, Unit2, Price2, enable, Status, Quantity, ShowImg)"
						+ " values (11, '宫保鸡丁', 1, '份', 28, 25, '例', 18, 1, 1, -1, X'FFD8FF112233')",
				"insert into Menu(ID, Name, CategoryID, Unit1, Price1, enable, Status, Quantity) values (12, '鱼香肉丝', 1, '份', 22, 1, 0, 5)",
				"insert into Hall(ID, Name) values (1, '大厅')",
				"insert into Tables(ID, Code, Name, HallID, Status) values (100, 101, 'A1', 1, 'C')",
				"insert into Tables(ID, Code, Name, HallID, Status) values (102, 102, 'A2', 1, 'A')",
				"insert into users(UserID, UserName, UserPwd, Access) values ('007', '张三', '123', '打印消费单')",
				"insert into orders(HallID, TableID, PeopleNum, OrderDateTime, IsPayoff, AddNum, Amount, DiscountType) values (1, 101, 2, now(), 0, 1, 50, 0)",
				"insert into detail(OrderID, AddNum, MenuID, Menuname, CategoryID, Price, Quantity, Amount) values (1, 1, 11, '宫保鸡丁', 1, 28, 1, 28)",
				"insert into detail(OrderID, AddNum, MenuID, Menuname, CategoryID, Price, Quantity, Amount) values (1, 1, 12, '鱼香肉丝', 1, 22, 1, 22)");
		// Runs only after the folders and rows exist, because the menu test expects the image file
		// to be written at start-up.
		app.start();
	}

	@AfterClass
	public static void stop() {
		app.stop();
	}

	/**
	 * Posts the raw body to /downLoad/<method>.do and parses the whole reply as one JSON object.
	 */
	private static JSONObject post(String method, String json) throws Exception {
		return JSON.parseObject(app.post("/downLoad/" + method + ".do", json));
	}

	/**
	 * Asks downLoadJson for a single table with the device id andrPAD1 and keeps only the data
	 * object of the reply.
	 */
	private static JSONObject data(String table) throws Exception {
		return post("downLoadJson", "{\"table\":\"" + table + "\",\"uuid\":\"andrPAD1\"}").getJSONObject("data");
	}

	@Test
	public void downLoadJsonGivesMenuWithImageWrittenAtStartAndRecordsUuid() throws Exception {
		JSONArray menu = data("menu").getJSONArray("menu");
		assertEquals(11, menu.getJSONObject(0).getIntValue("menuId"));
		// Only menu 11 has a ShowImg, so only it gets a path, and the file behind that path must
		// hold exactly the IMG bytes; menu 12 has no path.
		assertEquals("http://localhost/mobserver/menuimg/11.jpg", menu.getJSONObject(0).getString("path"));
		assertArrayEquals(IMG, Files.readAllBytes(new File(app.webapp, "menuimg/11.jpg").toPath()));
		assertEquals("鱼香肉丝", menu.getJSONObject(1).getString("name"));
		assertNull(menu.getJSONObject(1).get("path"));
		// The device id andrPAD1 sent by the helper is expected in pad_call_uuid split into type
		// andr and uuid PAD1.
		assertEquals("andr", app.one("select type from pad_call_uuid where uuid = 'PAD1'"));
	}

	@Test
	public void downLoadJsonGivesEachBaseTable() throws Exception {
		assertEquals("张三", data("users").getJSONArray("users").getJSONObject(0).getString("userName"));
		// Index 1 of the tables list is the second seeded table, ID 102.
		assertEquals(102, data("tables").getJSONArray("tables").getJSONObject(1).getIntValue("tablesId"));
		assertEquals("大厅", data("hall").getJSONArray("hall").getJSONObject(0).getString("name"));
		assertEquals(1, data("category").getJSONArray("category").getJSONObject(0).getIntValue("cateId"));
	}

	/** 同时下载: 每个请求得到自己的应答 */
	@Test
	public void downLoadJsonAnswersEachOfConcurrentRequests() throws Exception {
		// 100 requests on 8 threads alternate between the known table hall, which must answer
		// status 0, and nosuch, which must not; each future compares its own reply with its own
		// expectation, so replies crossed between threads fail the test.
		ExecutorService pool = Executors.newFixedThreadPool(8);
		List<Future<Boolean>> answers = new ArrayList<Future<Boolean>>();
		for (int i = 0; i < 100; i++) {
			final boolean known = i % 2 == 0;
			answers.add(pool.submit(() -> known == (post("downLoadJson", "{\"table\":\"" + (known ? "hall" : "nosuch") + "\",\"uuid\":\"\"}").getIntValue("status") == 0)));
		}
		for (Future<Boolean> answer : answers) {
			assertTrue(answer.get());
		}
		pool.shutdown();
	}

	@Test
	public void downLoadJsonListsAndZipsImages() throws Exception {
		JSONObject img = data("bigImg").getJSONArray("img").getJSONObject(0);
		assertEquals("11.jpg", img.getString("picName"));
		assertEquals("http://localhost/mobserver/upload/bigMenu/11.jpg", img.getString("path"));
		img = data("imgZip").getJSONArray("img").getJSONObject(0);
		assertEquals("http://localhost/mobserver/images.zip", img.getString("zipPath"));
		// lastTime must equal the archive's modification time on disk, in the milliseconds
		// File.lastModified gives.
		assertEquals(new File(app.webapp, "images.zip").lastModified(), img.getLongValue("lastTime"));
		// The archive names the picture by its path below upload, so it appears as bigMenu/11.jpg.
		assertEquals(Collections.singletonList("bigMenu/11.jpg"), files(new File(app.webapp, "images.zip")));
		assertEquals("http://localhost/mobserver/infoZip.zip", data("infoZip").getJSONArray("img").getJSONObject(0).getString("zipPath"));
		assertEquals(Collections.singletonList("info.xml"), files(new File(app.webapp, "infoZip.zip")));
	}

	/**
	 * Collects the names of a zip's file entries in archive order, skipping directory entries;
	 * try-with-resources closes the ZipFile.
	 */
	private static List<String> files(File zip) throws Exception {
		List<String> names = new ArrayList<String>();
		try (ZipFile z = new ZipFile(zip)) {
			z.stream().filter(e -> !e.isDirectory()).forEach(e -> names.add(e.getName()));
		}
		return names;
	}

	@Test
	public void downLoadAllGivesStandardTables() throws Exception {
		// With no table choice, downLoadAll answers tables and users but no menu.
		JSONObject data = post("downLoadAll", "{\"uuid\":\"ipad9\"}").getJSONObject("data");
		assertEquals("A1", data.getJSONArray("tables").getJSONObject(0).getString("name"));
		assertEquals("007", data.getJSONArray("users").getJSONObject(0).getString("userId"));
		assertNull(data.get("menu"));
	}

	@Test
	public void downLoadDataGivesChosenTablesWithMenuSpecs() throws Exception {
		// In the table map, 0 picks a table and 1 leaves it out, as the asserts check; the menu
		// path expected here has a double slash before the file name, unlike the downLoadJson
		// path.
		JSONObject data = post("downLoadData", "{\"uuid\":\"ipad9\",\"table\":{\"menu\":0,\"hall\":0,\"tables\":1}}").getJSONObject("data");
		JSONObject menu = data.getJSONArray("menu").getJSONObject(0);
		assertEquals("http://localhost/mobserver/menuimg//11.jpg", menu.getString("path"));
		// menuSpec index 1 is Menu 11's second unit, 例 at price 18.
		assertEquals("例", menu.getJSONArray("menuSpec").getJSONObject(1).getString("unit"));
		assertEquals(18, menu.getJSONArray("menuSpec").getJSONObject(1).getIntValue("price"));
		assertEquals(1, data.getJSONArray("hall").size());
		assertNull(data.get("tables"));
	}

	@Test
	public void downLoadPrintGivesOrderForPad() throws Exception {
		// workNum 007 with password 123 is the seeded user whose Access includes 打印消费单.
		JSONObject data = post("downLoadPrint", "{\"orderId\":\"1\",\"printType\":0,\"workNum\":\"007\",\"userCode\":\"123\"}").getJSONObject("data");
		assertEquals("A1", data.getJSONObject("table").getString("TableName"));
		assertEquals(2, data.getJSONObject("order").getJSONArray("detail").size());
		assertEquals(50, data.getJSONObject("order").getIntValue("Amount"));
	}

	@Test
	public void downLoadTableInfoGivesHallsWithTables() throws Exception {
		// A1 (table 100, Code 101) carries order 1 because the order's TableID equals that Code,
		// and tmpAmount is that order's 50; A2 stays at status A.
		JSONObject hall = post("downLoadTableInfo", "").getJSONArray("data").getJSONObject(0);
		JSONObject a1 = hall.getJSONArray("tableList").getJSONObject(0);
		assertEquals(1, a1.getIntValue("orderId"));
		assertEquals(50, a1.getIntValue("tmpAmount"));
		assertEquals("A", hall.getJSONArray("tableList").getJSONObject(1).getString("status"));
	}

	/** 没有状态的空桌让餐位图出错: 应答错误, 不是空白 */
	@Test
	public void downLoadTableInfoAnswersItsFailure() throws Exception {
		// The finally block deletes table 109 even when the assert fails, so the hall other tests
		// read keeps only its two seeded tables.
		app.sql("insert into Tables(ID, Code, Name, HallID) values (109, 109, 'A9', 1)");
		try {
			assertEquals(1, post("downLoadTableInfo", "").getIntValue("status"));
		} finally {
			app.sql("delete from Tables where ID = 109");
		}
	}

	@Test
	public void downLoadSellOutGivesSoldOutMenus() throws Exception {
		// Only menu 12 (Status 0, Quantity 5) is expected; menu 11 has Status 1 and Quantity -1.
		JSONArray data = post("downLoadSellOut", "").getJSONArray("data");
		assertEquals(1, data.size());
		assertEquals(12, data.getJSONObject(0).getIntValue("menuId"));
	}

	@Test
	public void unknownTableAndBodyNotJson() throws Exception {
		assertEquals("该表名不存在", post("downLoadJson", "{\"table\":\"nosuch\",\"uuid\":\"\"}").getString("message"));
		// A body that is not JSON gets a different answer from each method: downLoadJson answers
		// as for an unknown table, downLoadData answers status 1, downLoadAll answers an empty
		// body, and downLoadPrint lets the JSON error escape, wrapped by the servlet layer in
		// NestedServletException.
		assertEquals("该表名不存在", post("downLoadJson", "table=menu").getString("message"));
		assertEquals(1, post("downLoadData", "table=menu").getIntValue("status"));
		assertEquals("", app.post("/downLoad/downLoadAll.do", "table=menu"));
		try {
			app.post("/downLoad/downLoadPrint.do", "table=menu");
			fail();
		} catch (NestedServletException e) {
			assertTrue(e.getCause() instanceof JSONException);
		}
	}
}
