/*
 * Runs the web app against a loopback HTTP stub that plays the kitchen server and checks that
 * handlers answer from the stub's data. start sets this up in order: it picks a free port, starts
 * the stub, posts the users, tables and menu to it, and points the app copy's shop.properties at
 * it. Only then does it start the app. Each test calls a handler through the shared harness and
 * asserts the JSON built from the stub's rows. stop shuts the app down and clears the static
 * hotway flag, which would otherwise outlive this class.
 */
package service.kingstone.hotway;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import service.WebAppHarness;
import service.util.update.SystemUpdateManager;
import stubs.http.HttpHostsStub;

/**
 * 厨房服务器模式(shop.properties 的 hotway=true): 应用副本的 hotwayHost 指向回环上的 stubs.http.HttpHostsStub,
 * 处理器经 ApiPostUtil 去问它, 按它的应答作答。厨房的基础数据由测试交给替身。
 */
public class KitchenServerTest {
	/**
	 * Shared by every test in the class; start creates it and stop stops it.
	 */
	static WebAppHarness app;

	@BeforeClass
	public static void start() throws Exception {
		String host = "127.0.0.1:" + WebAppHarness.freePort();
		HttpHostsStub.main(new String[] { host });
		// Rows use single quotes to keep the Java literals readable. Dish 101 has quantity -1 and
		// dish 102 has 5, and the sold-out test expects only 102.
		String[][] kitchen = { { "users", "{'code':'007','pwd':'123','name':'张三'}" }, { "tables", "{'tableId':3,'hallId':1,'tableName':'A3'},{'tableId':5,'hallId':1,'tableName':'A5'}" },
				{ "menu", "{'code':'101','name':'宫保鸡丁','cateId':1,'quick':'GBJD','quantity':-1,'price':28,'unit':'份'},"
						+ "{'code':'102','name':'鱼香肉丝','cateId':1,'quick':'YXRS','quantity':5,'price':22,'unit':'份'}" } };
		for (String[] k : kitchen) {
			// With setDoOutput(true) the connection sends a POST, so each entry goes to
			// /stub/kitchen/users, /tables or /menu.
			HttpURLConnection c = (HttpURLConnection) new URL("http://" + host + "/stub/kitchen/" + k[0]).openConnection();
			c.setDoOutput(true);
			// Each entry's quotes become double quotes inside brackets, so the stub always
			// receives a JSON array, even for the single user.
			c.getOutputStream().write(("[" + k[1].replace('\'', '"') + "]").getBytes("UTF-8"));
			// getResponseCode sends the request and waits for the answer, so the stub holds the
			// data before the app starts.
			assertEquals(200, c.getResponseCode());
		}
		app = new WebAppHarness();
		// The file is edited before app.start(), so the app reads the new settings when it starts.
		File shop = new File(app.webapp, "WEB-INF/shop.properties");
		String settings = new String(Files.readAllBytes(shop.toPath()), "UTF-8");
		Files.write(shop.toPath(), settings.replace("hotway=false", "hotway=true").replaceAll("hotwayHost=.*", "hotwayHost=http://" + host)
				.getBytes("UTF-8"));
		app.sql("insert into SysConfig(ID, I) values (5501, 1001)");
		app.start();
	}

	@AfterClass
	public static void stop() {
		app.stop();
		// hotway 一经读到 true 就不再复位(SystemUpdateManager), 同一 JVM 里后面的测试要数据库模式
		SystemUpdateManager.hotway = false;
	}

	@Test
	public void loginIsCheckedByTheKitchenServer() throws Exception {
		// The right password gives status 0, and the data echoes the work number 007 as both name
		// and userId.
		JSONObject r = JSON.parseObject(app.call("/mobLogin/mobLogin.do", "workNum", "007", "code", "123"));
		assertEquals(0, r.getIntValue("status"));
		assertEquals("007", r.getJSONObject("data").getString("name"));
		assertEquals("007", r.getJSONObject("data").getString("userId"));
		assertTrue(r.getJSONObject("data").getBooleanValue("hotway"));
		// A wrong code on mobLoginUser gives status 1 with the account/password error message.
		r = JSON.parseObject(app.call("/mobLogin/mobLoginUser.do", "workNum", "007", "code", "9"));
		assertEquals(1, r.getIntValue("status"));
		assertEquals("账号/密码错误", r.getString("message"));
	}

	@Test
	public void kitchenServerCallsLeaveNoConnectionOpen() throws Exception {
		// The check passes if ten logins leave at most as many established connections to the stub
		// as before them.
		int before = connectionsToTheKitchenServer();
		for (int i = 0; i < 10; i++) {
			app.call("/mobLogin/mobLogin.do", "workNum", "007", "code", "123");
		}
		assertTrue(connectionsToTheKitchenServer() <= before);
	}

	/** 本机连到厨房服务器替身端口、已建立(状态 01)的 TCP 连接数 */
	static int connectionsToTheKitchenServer() throws Exception {
		// The port is written as four upper-case hex digits after a colon, as in /proc/net/tcp;
		// for example, port 8080 gives ":1F90".
		String port = String.format(":%04X", new URL(SystemUpdateManager.getHotwayHost()).getPort());
		int n = 0;
		// tcp6 is read as well, so sockets opened over IPv6 are counted too.
		for (String f : new String[] { "/proc/net/tcp", "/proc/net/tcp6" }) {
			for (String line : Files.readAllLines(Paths.get(f))) {
				// Field 2 is the remote address and field 3 the state. The header row's
				// "rem_address" never ends with the port, so it adds nothing.
				String[] c = line.trim().split("\\s+");
				n += c[2].endsWith(port) && c[3].equals("01") ? 1 : 0;
			}
		}
		return n;
	}

	@Test
	public void downloadConvertsTheKitchenServersRows() throws Exception {
		// The table map asks for tables, menu and cate; the stub was given no categories.
		JSONObject r = JSON.parseObject(app.post("/downLoad/downLoadData.do", "{\"uuid\":\"p1\",\"table\":{\"tables\":0,\"menu\":0,\"cate\":0}}"))
				.getJSONObject("data");
		JSONObject menu = r.getJSONArray("menu").getJSONObject(0);
		// The kitchen code '101' comes back as menuId 101, and its price 28 becomes the first
		// menuSpec entry.
		assertEquals(101, menu.getIntValue("menuId"));
		assertEquals(28, menu.getJSONArray("menuSpec").getJSONObject(0).getIntValue("price"));
		assertEquals("A3", r.getJSONArray("tables").getJSONObject(0).getString("name"));
		// 厨房服务器没有的数据(code 404)下载为空
		assertEquals(0, r.getJSONArray("category").size());
	}

	@Test
	public void tableInfoAnswersAHallWithoutAnId() throws Exception {
		// A hall row is posted without a hallId, and the table-info download then answers status
		// 1.
		HttpURLConnection c = (HttpURLConnection) new URL(SystemUpdateManager.getHotwayHost() + "/stub/kitchen/hall").openConnection();
		c.setDoOutput(true);
		c.getOutputStream().write("[{\"hallName\":\"大厅\"}]".getBytes("UTF-8"));
		assertEquals(200, c.getResponseCode());
		assertEquals(1, JSON.parseObject(app.post("/downLoad/downLoadTableInfo.do", "{}")).getIntValue("status"));
	}

	@Test
	public void orderGoesToTheKitchenServerAndTableAndPrintAnswerFromIt() throws Exception {
		// Two portions at 28 are ordered, so the table's total checked below is 2 × 28 = 56, with
		// menuQuantity 2.
		JSONObject r = JSON.parseObject(app.post("/kingWaiter/feeMenu.do", "{\"tableId\":3,\"peopleNum\":2,\"userId\":\"007\",\"userCode\":\"123\","
				+ "\"info\":[{\"menuId\":101,\"name\":\"宫保鸡丁\",\"num\":2,\"unit\":\"份\",\"price\":28}]}"));
		assertEquals("下单成功!", r.getJSONObject("data").getString("result"));
		r = JSON.parseObject(app.post("/changeTable.do", "{\"tableId\":3}")).getJSONObject("data");
		assertEquals("C", r.getString("status"));
		assertEquals(56, r.getJSONObject("tableInfo").getIntValue("total"));
		assertEquals(2, r.getJSONObject("tableInfo").getJSONObject("order").getIntValue("peopleNum"));
		assertEquals(2, r.getJSONObject("tableInfo").getIntValue("menuQuantity"));
		// Table 4 has no order, so it answers as an empty table, and printing it fails.
		assertEquals("空桌", JSON.parseObject(app.post("/changeTable.do", "{\"tableId\":4}")).getString("message"));
		assertEquals("餐台 3 消费单已打印，总消费金额 56", JSON.parseObject(app.post("/printByType.do", "{\"tableId\":3}")).getString("message"));
		assertEquals("打印失败！", JSON.parseObject(app.post("/printByType.do", "{\"tableId\":4}")).getString("message"));
	}

	@Test
	public void changeProductAnswersOnceForAllItsCodes() throws Exception {
		// mapCodes is a string holding a single-quoted list; both codes are bound with one success
		// answer.
		JSONObject r = JSON.parseObject(app.post("/changeProduct.do", "{\"workNum\":1,\"menuId\":101,\"mapCodes\":\"['M01','M02']\"}"));
		assertEquals(0, r.getIntValue("status"));
		assertEquals("批量绑定成功，更新数据后可用", r.getString("message"));
		String maps = app.post("/downLoad/downLoadData.do", "{\"uuid\":\"p1\",\"table\":{\"menuMap\":0}}");
		assertTrue(maps, maps.contains("\"M01\"") && maps.contains("\"M02\""));
		// 厨房服务器拒绝了好餐码之后的空餐码
		r = JSON.parseObject(app.post("/changeProduct.do", "{\"workNum\":1,\"menuId\":101,\"mapCodes\":\"['M03','']\"}"));
		assertEquals(1, r.getIntValue("status"));
		assertEquals("餐盘码绑定异常", r.getString("message"));
	}

	@Test
	public void urgeItemRushesTheTableThroughTheKitchenServer() throws Exception {
		// An order on table 5 comes first, so the urge below has a seated table to act on.
		app.post("/kingWaiter/feeMenu.do", "{\"tableId\":5,\"peopleNum\":1,\"info\":[{\"menuId\":101,\"name\":\"宫保鸡丁\",\"num\":1,\"unit\":\"份\",\"price\":28}]}");
		String urge = "{\"tableId\":%d,\"orderId\":999,\"menuId\":\"101\",\"unit\":\"份\",\"menuName\":\"宫保鸡丁\",\"userId\":\"007\",\"number\":\"1\",\"describe\":\"\"}";
		JSONObject r = JSON.parseObject(app.post("/urgeItem.do", String.format(urge, 5)));
		assertEquals(0, r.getIntValue("status"));
		assertEquals("餐台 5 已催菜 1道", r.getJSONObject("data").getString("result"));
		// Table 6 is not among the stub's tables (3 and 5), so the answer is status 1 naming the
		// table.
		r = JSON.parseObject(app.post("/urgeItem.do", String.format(urge, 6)));
		assertEquals(1, r.getIntValue("status"));
		assertEquals("餐台不存在：6", r.getJSONObject("data").getString("result"));
	}

	@Test
	public void soldOutListsTheKitchenMenusLimitedDishes() throws Exception {
		JSONArray sellOut = JSON.parseObject(app.call("/downLoad/downLoadSellOut.do")).getJSONArray("data");
		// Only dish 102 is listed; dish 101's quantity of -1 does not count as limited.
		assertEquals(1, sellOut.size());
		assertEquals(102, sellOut.getJSONObject(0).getIntValue("menuId"));
	}

	@Test
	public void downLoadAllDownloadsTheBaseSetAndDownDataAnswersItsError() throws Exception {
		// downLoadAll needs no table map and returns the tables and users the stub holds.
		JSONObject r = JSON.parseObject(app.post("/downLoad/downLoadAll.do", "{\"uuid\":\"andr1\"}")).getJSONObject("data");
		assertEquals("A3", r.getJSONArray("tables").getJSONObject(0).getString("name"));
		assertEquals("张三", r.getJSONArray("users").getJSONObject(0).getString("name"));
		// 没有 table 的 downLoadData 答出 downData 的错误
		r = JSON.parseObject(app.post("/downLoad/downLoadData.do", "{\"uuid\":\"andr1\"}"));
		assertEquals(1, r.getIntValue("status"));
		assertEquals("该表名不存在", r.getString("message"));
	}
}
