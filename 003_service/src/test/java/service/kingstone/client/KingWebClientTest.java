/*
 * Tests the store's handling of cloud-platform events end to end. A payment gateway stub listens
 * on a free loopback port, and the app is seeded with payment config, two dishes and tables 1..9,
 * where 2..5 and 7 hold an open 56-yuan bill. A WebSocket server inside the test stands in for the
 * cloud; setup swaps the KingClientStarter's client by reflection for one connected to it. Each
 * test sends an event through ask(), which tags it with a unique session id and waits for the
 * matching reply, then reads rows with app.one. Connection state is shared, and the reconnect test
 * replaces shop for later tests.
 */
package service.kingstone.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URL;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import service.WebAppHarness;
import stubs.http.HttpHostsStub;

/**
 * 云点餐平台的事件: 测试自己的 WebSocket 服务端(回环地址)代替云平台, 门店的 KingWebClient 连上后逐个发事件, 查应答与库;
 * 支付网关是 stubs.http.HttpHostsStub。桌 2..5、7 各有一张未结账单(单号同桌号): 宫保鸡丁 2 份 56 元。
 */
public class KingWebClientTest {
	/**
	 * shop is the server-side end of the store's connection; the reconnect test swaps it for the
	 * new one.
	 */
	static WebAppHarness app;
	static String pay;
	static WebSocket shop;
	static WebSocketServer cloud;
	/**
	 * Counter behind the session ids, so "s1", "s2", and so on never repeat within a run.
	 */
	static int asked;
	/**
	 * shops receives each connection the store opens; replies gets every message other than
	 * "ping"; heartbeat opens on the first "ping".
	 */
	static final BlockingQueue<WebSocket> shops = new LinkedBlockingQueue<WebSocket>();
	static final BlockingQueue<String> replies = new LinkedBlockingQueue<String>();
	static final CountDownLatch heartbeat = new CountDownLatch(1);
	/**
	 * Fields an order event needs besides table and dishes, spliced into several events.
	 */
	static final String OPEN = "'peopleNum':2,'palmName':'','odba_obgd':'','isReserve':0";

	@BeforeClass
	public static void start() throws Exception {
		pay = "127.0.0.1:" + WebAppHarness.freePort();
		// The stub gets its listen address and "K01", the same value stored in SysConfig 5503
		// below.
		HttpHostsStub.main(new String[] { pay, "K01" });
		app = new WebAppHarness();
		// Row 5504 points the app's gateway URL at the stub; PayWay 1 is the only way with
		// DBOpration '互联网支付'.
		app.sql("insert into SysConfig(ID, S, I) values (5501, null, 1001), (5502, 'M01', null), (5503, 'K01', null),"
				+ " (5504, 'http://" + pay + "', null), (5520, null, 1), (5521, null, 2), (5522, null, 3), (5523, null, 4),"
				+ " (5528, 'C01', null), (5529, '收银', null), (46, null, 1), (47, null, 0), (48, null, 0)",
				"insert into PayWay(ID, Name, Type, MoneyRate, CanCalAmount, DBOpration) values (1, '微信支付', 1, 1, 1, '互联网支付'),"
						+ " (2, '储值卡', 2, 1, 1, ''), (3, '卡券', 3, 1, 1, ''), (4, '会员', 4, 1, 1, ''), (8, '数字人民币', 8, 50, 1, '')",
				"insert into Station(ID) values (1)", "insert into Hall(ID, Name) values (1, '大厅')",
				"insert into Category(ID, Name) values (1, '热菜')", "insert into stca(scsn, scna) values (1, '热菜间')",
				"insert into Menu(ID, Name, CategoryID, Unit1, Price1, Quantity, Status, enable, isDiscount, isSpecial, scsn, IsNewCreate)"
						+ " values (101, '宫保鸡丁', 1, '份', 28, -1, 1, 1, 1, 0, 1, 0), (102, '米饭', 1, '碗', 2, 0, 0, 1, 1, 0, 1, 0)");
		// Table 6 stays free for the prepayment test, and tables 1, 8 and 9 are free too; the bill
		// ID equals the table number.
		for (int t = 1; t <= 9; t++) {
			app.sql("insert into Tables(ID, Code, Name, HallID, Status) values (" + t + ", " + t + ", 'A" + t + "', 1, 'A')");
			if (t >= 2 && t <= 7 && t != 6) {
				app.sql("insert into orders(ID, TableID, HallID, PeopleNum, OrderDateTime, IsPayoff, Amount) values (" + t + ", " + t
						+ ", 1, 2, now(), 0, 56)", "insert into detail(OrderID, TableID, AddNum, MenuID, Menuname, Unit, Price, Quantity,"
						+ " Discount, Amount) values (" + t + ", " + t + ", 0, 101, '宫保鸡丁', '份', 28, 2, 1, 56)",
						"update Tables set Status='C', OrderID=" + t + " where Code=" + t);
			}
		}
		app.start();
		final CountDownLatch up = new CountDownLatch(1);
		// Callbacks run on the server's threads, so everything a test reads goes through the
		// thread-safe queues and latch.
		cloud = new WebSocketServer(new InetSocketAddress("127.0.0.1", WebAppHarness.freePort())) {
			public void onOpen(WebSocket conn, ClientHandshake handshake) {
				shops.add(conn);
			}
			public void onClose(WebSocket conn, int code, String reason, boolean remote) {
			}
			public void onError(WebSocket conn, Exception ex) {
			}
			public void onMessage(WebSocket conn, String message) {
				if (message.equals("ping")) {
					heartbeat.countDown();
				} else {
					replies.add(message);
				}
			}
			public void onStart() {
				up.countDown();
			}
		};
		cloud.start();
		// Waits up to 60 s for the server to listen before any client connects.
		up.await(60, TimeUnit.SECONDS);
		// InitListener 的客户端连的是 Const.SERVER; 换成连本测试服务端的客户端
		KingWebClient client = new KingWebClient(new URI("ws://127.0.0.1:" + cloud.getPort() + "/WSConnect/1001"));
		client.setShopId("1001");
		// Stops the client the app created at startup, then puts the test's client into the
		// singleton so the app sends through it.
		Field f = KingClientStarter.class.getDeclaredField("myClient");
		f.setAccessible(true);
		((KingWebClient) f.get(KingClientStarter.getInstance())).stop();
		f.set(KingClientStarter.getInstance(), client);
		client.connect();
		// Waits up to 60 s for the store's connection to reach the server.
		shop = shops.poll(60, TimeUnit.SECONDS);
	}

	@AfterClass
	public static void stop() throws Exception {
		app.stop();
		cloud.stop();
	}

	/** 发一个事件(单引号写的 JSON, 补上门店号与本次独有的会话号), 返回门店对它的应答(按会话号认, 别的应答跳过) */
	static JSONObject ask(String event) throws Exception {
		// Apostrophes become double quotes, so values in events cannot contain one.
		JSONObject e = JSON.parseObject(event.replace('\'', '"'));
		String session = "s" + ++asked;
		e.put("shopId", "1001");
		e.put("sessionId", session);
		shop.send(e.toJSONString());
		// Each poll waits up to 60 s. Replies for other sessions, including late ones from earlier
		// tests, are discarded; on timeout null is returned and the caller fails.
		for (String r; (r = replies.poll(60, TimeUnit.SECONDS)) != null;) {
			if (session.equals(JSON.parseObject(r).getString("sessionId"))) {
				return JSON.parseObject(r);
			}
		}
		return null;
	}

	/**
	 * Always dish 101 in unit 份; num and price vary per event.
	 */
	static String dish(int num, int price) {
		return "{'menuId':101,'name':'宫保鸡丁','num':" + num + ",'unit':'份','price':" + price + ",'mnty':1,'describe':'','isFree':'0'}";
	}

	/**
	 * payId doubles as payType, and storePrin repeats the money with storeGive 0; money is raw
	 * JSON, so "50.4" stays a number.
	 */
	static String payOff(int payId, String dbOpration, String money) {
		return "'payOffs':[{'payId':" + payId + ",'payType':" + payId + ",'payName':'','dbOpration':'" + dbOpration + "','money':" + money
				+ ",'storeGive':0,'storePrin':" + money + "}]";
	}

	@Test
	public void orderIsWrittenPrintedAndOpensTheTable() throws Exception {
		// Event 1 on free table 1; the reply comes back as event 2.
		JSONObject r = ask("{'eventType':1,'tableId':1,'phone':'138'," + OPEN + ",'info':[" + dish(2, 28) + "]}");
		assertEquals(2, r.getIntValue("eventType"));
		assertEquals("下单成功!", r.getString("msg"));
		int id = r.getIntValue("orderId");
		assertEquals("2.0000 56.0000", app.one("select concat(Quantity, ' ', Amount) from detail where MenuID=101 and OrderID=" + id));
		// Two print jobs are queued for the new bill.
		assertEquals("2", app.one("select count(*) from PrintJob where OrderID=" + id));
		assertEquals("C " + id + " 56.0000", app.one("select concat(Status, ' ', OrderID, ' ', TmpAmount) from Tables where Code=1"));
	}

	/** 加菜查重只比最后一轮(odba 最大 OBAN)的菜: 与更早一轮相同的菜照样加 */
	@Test
	public void addingDishesChecksRepeatsAgainstTheLastBatchOnly() throws Exception {
		// Bill on table 8 with a generated ID, holding batches AddNum 0 (1 and 2 portions) and
		// AddNum 1 (3 portions); the odba rows give the last batch OBAN 1.
		app.sql("insert into orders(TableID, HallID, PeopleNum, OrderDateTime, IsPayoff, Amount) values (8, 1, 2, now(), 0, 168)");
		String id = app.one("select ID from orders where TableID=8");
		app.sql("insert into detail(OrderID, TableID, AddNum, MenuID, Menuname, Unit, Price, Quantity, Discount, Amount, Describe) values (" + id
				+ ", 8, 0, 101, '宫保鸡丁', '份', 28, 1, 1, 28, ''), (" + id + ", 8, 0, 101, '宫保鸡丁', '份', 28, 2, 1, 56, ''), (" + id
				+ ", 8, 1, 101, '宫保鸡丁', '份', 28, 3, 1, 84, '')", "insert into odba(OBOI, OBAN, OBTYP) values (" + id + ", 0, 0), (" + id + ", 1, 2)",
				"update Tables set Status='C', OrderID=" + id + " where Code=8");
		// The new 1 and 2 portions repeat the earlier batch but not the last one, so they are
		// added to the same bill.
		JSONObject r = ask("{'eventType':1,'tableId':8,'phone':'138'," + OPEN + ",'info':[" + dish(1, 28) + "," + dish(2, 28) + "]}");
		assertEquals("下单成功!", r.getString("msg"));
		assertEquals(id, r.getString("orderId"));
	}

	@Test
	public void tableChangeAnswersTheTablesBill() throws Exception {
		// Event 3 answers as event 4 with the bill's amount and dishes.
		JSONObject r = ask("{'eventType':3,'tableId':2,'orderId':''}");
		assertEquals(4, r.getIntValue("eventType"));
		JSONObject data = r.getJSONObject("data");
		assertEquals(56, data.getIntValue("amount"));
		assertEquals("宫保鸡丁", data.getJSONArray("additional").getJSONObject(0).getJSONArray("info").getJSONObject(0).getString("name"));
		// 事件记入日志; 单号为 '' 时 OrderID 记 0
		assertEquals("0 2", app.one("select concat(OrderID, ' ', ObjectID) from log where pici='3'"));
	}

	@Test
	public void tableQueryAnswersOrderAndDishes() throws Exception {
		// Event 5 answers as event 6 with the order id, amount and dish lines.
		JSONObject r = ask("{'eventType':5,'tableId':2}");
		assertEquals(6, r.getIntValue("eventType"));
		assertEquals("2", r.getString("orderId"));
		assertEquals(56, r.getIntValue("amount"));
		assertEquals(2, r.getJSONArray("menuList").getJSONObject(0).getIntValue("num"));
	}

	@Test
	public void paymentQueryAnswersAmountAndState() throws Exception {
		JSONObject r = ask("{'eventType':7,'tableId':2,'orderId':'2'}");
		assertEquals(8, r.getIntValue("eventType"));
		assertEquals(0, r.getIntValue("code"));
		assertEquals(56, r.getIntValue("amount"));
		assertEquals(false, r.getBoolean("IsPayoff"));
		assertEquals("M01", r.getString("mchntCd"));
		// Event 23 answers as event 24.
		assertEquals(24, ask("{'eventType':23,'tableId':2,'orderId':'2'}").getIntValue("eventType"));
		// Order 2 sits on table 2, so asking for it from table 3 gets the transfer message.
		r = ask("{'eventType':7,'tableId':3,'orderId':'2'}");
		assertEquals("餐桌已转台，请重新扫码！", r.getString("msg"));
	}

	@Test
	public void discountIsComputedAndStored() throws Exception {
		JSONObject r = ask("{'eventType':13,'tableId':3,'orderId':'3','currRate':'0.9','ticketAmount':'0','allDiscount':'1',"
				+ "'data':{'shopId':'1001','tableId':'3','orderId':'3','codes':'','isVipdis':'0'}}");
		// 50.4 = 56 × 0.9, with the rate stored on the bill and DiscountType 1.
		assertEquals(50.4, r.getDoubleValue("afterAmount"), 0.001);
		assertEquals("0.9000 1", app.one("select concat(Discount, ' ', DiscountType) from orders where ID=3"));
	}

	@Test
	public void coinPaysAndCoinCheckUseTheOrdersAmount() throws Exception {
		JSONObject r = ask("{'eventType':19,'tableId':2,'orderId':'2'}");
		assertEquals(28, r.getJSONArray("coins").getJSONObject(0).getIntValue("coinNum"));
		String check = "{'eventType':25,'tableId':2,'orderId':'2','phone':'138','coinCode':'数字人民币','amount':56,'password':'1','coinValue':";
		r = ask(check + "100}");
		assertEquals("验证通过，正在支付！", r.getString("msg"));
		// paydto is a JSON string nested in the reply, so it is parsed again.
		assertEquals(28, JSON.parseObject(r.getString("paydto")).getIntValue("assetAm"));
		// The same check with coinValue 10 instead of 100 is refused.
		assertEquals("数字货币不足！", ask(check + "10}").getString("msg"));
	}

	@Test
	public void coinCheckAnswersAnEmptyOrUnknownCoinCode() throws Exception {
		String check = "{'eventType':25,'tableId':2,'orderId':'2','phone':'138','amount':56,'password':'1','coinValue':100,'coinCode':";
		// An empty code and an unknown one both get the empty-code message, under event 26.
		assertEquals("数字货币代码不能为空", ask(check + "''}").getString("msg"));
		JSONObject r = ask(check + "'比特币'}");
		assertEquals(26, r.getIntValue("eventType"));
		assertEquals("数字货币代码不能为空", r.getString("msg"));
	}

	@Test
	public void soldOutDishesAreListed() throws Exception {
		// Dish 102, seeded with Quantity 0 and Status 0, comes first in the list.
		assertEquals(102, ask("{'eventType':21,'tableId':2}").getJSONArray("menus").getJSONObject(0).getIntValue("menuId"));
	}

	@Test
	public void paymentChecksOutTheOrder() throws Exception {
		// Pays bill 4 in full with PayWay 3 (卡券).
		JSONObject r = ask("{'eventType':17,'tableId':4,'orderId':4,'amount':56,'payMentStatus':''," + payOff(3, "", "56") + "}");
		assertEquals(18, r.getIntValue("eventType"));
		// A successful checkout reply carries no code field.
		assertNull(r.get("code"));
		assertEquals("TRUE 56.0000", app.one("select concat(IsPayoff, ' ', FactAmount) from orders where ID=4"));
		assertEquals("卡券 56.0000", app.one("select concat(Payway, ' ', PayValue) from payoff where OrderID=4"));
		// The table is freed, and the concat shows no order id left.
		assertEquals("A", app.one("select concat(Status, OrderID) from Tables where Code=4"));
	}

	@Test
	public void failedCheckOutIsRolledBackAndAnswered() throws Exception {
		// This event has no amount field; it fails and leaves bill 2 unpaid, without payoff rows
		// and with table 2 still busy.
		JSONObject r = ask("{'eventType':17,'tableId':2,'orderId':2,'payMentStatus':''," + payOff(3, "", "56") + "}");
		assertEquals(18, r.getIntValue("eventType"));
		// The message is trimmed, so the test ignores surrounding whitespace.
		assertEquals("系统繁忙", r.getString("msg").trim());
		assertEquals("FALSE 0 C", app.one("select concat(IsPayoff, ' ', (select count(*) from payoff where OrderID=2), ' ',"
				+ " (select Status from Tables where Code=2)) from orders where ID=2"));
	}

	@Test
	public void onlinePaymentWaitsForThePayGateway() throws Exception {
		String event = "{'eventType':11,'tableId':5,'orderId':5,'amount':56,'payMentStatus':'xcx'," + payOff(1, "互联网支付", "56");
		JSONObject r = ask(event + "}");
		// Before the stub reports payment, the answer is USERPAYING and the bill stays unpaid.
		assertEquals("USERPAYING", r.getString("msg"));
		assertEquals("FALSE", app.one("select IsPayoff from orders where ID=5"));
		// Tells the stub that the payment under this name is paid, so the next query finds it
		// settled.
		HttpURLConnection c = (HttpURLConnection) new URL("http://" + pay + "/stub/pay-paid?name=KD1001-5").openConnection();
		c.setRequestMethod("POST");
		assertEquals(200, c.getResponseCode());
		// findBill 1 answers with the table's bill as event 4.
		r = ask(event + ",'findBill':1}");
		assertEquals(4, r.getIntValue("eventType"));
		assertEquals("true", r.getJSONObject("data").getString("isPayOff"));
		assertEquals("TRUE", app.one("select IsPayoff from orders where ID=5"));
		// The online payment row is stored against '5' with status 1, type WX and 56.00.
		assertEquals("1 WX 56.00", app.one("select concat(Query_status, ' ', payType, ' ', factAmount) from Alipay_off where SC_order_id='5'"));
	}

	@Test
	public void prepaymentPlacesADiscountedOrderAndPays() throws Exception {
		// Event 35 on free table 6 opens a bill at discount 0.9 and pays 50.4 = 56 × 0.9 by 卡券.
		JSONObject r = ask("{'eventType':35,'tableId':6,'amount':56,'discount':'0.9','payMentStatus':'xcx'," + OPEN + ",'info':["
				+ dish(2, 28) + "]," + payOff(3, "", "50.4") + "}");
		assertEquals(4, r.getIntValue("eventType"));
		assertEquals("true", r.getJSONObject("data").getString("isPayOff"));
		assertEquals("TRUE 0.9000 50.4000", app.one("select concat(o.IsPayoff, ' ', o.Discount, ' ', p.PayValue) from orders o"
				+ " join payoff p on p.OrderID = o.ID where o.TableID=6"));
	}

	@Test
	public void prepaymentWhoseOrderFailsGetsTheErrorReply() throws Exception {
		// 菜品少了 describe, 下单抛异常
		JSONObject r = ask("{'eventType':35,'tableId':9,'amount':56,'payMentStatus':'xcx'," + OPEN + ",'info':[{'menuId':101,'name':'宫保鸡丁','num':2,"
				+ "'unit':'份','price':28}]," + payOff(3, "", "56") + "}");
		// The failed order leaves no bill on table 9.
		assertEquals("系统下单异常！", r.getString("msg"));
		assertEquals("0", app.one("select count(*) from orders where TableID=9"));
	}

	@Test
	public void prepaymentAboveTheDishesAddsToTheOpenOrder() throws Exception {
		// Event 39 adds one more 28-yuan portion to bill 7 and pays 84 = 56 + 28.
		JSONObject r = ask("{'eventType':39,'tableId':7,'amount':84,'payMentStatus':'fkm'," + OPEN + ",'info':[" + dish(1, 28) + "],"
				+ payOff(3, "", "84") + "}");
		assertEquals(6, r.getIntValue("eventType"));
		assertEquals(7, r.getIntValue("orderId"));
		// The reply lists the old and the new dish line.
		assertEquals(2, r.getJSONArray("menuList").size());
		assertEquals("TRUE 84.0000", app.one("select concat(IsPayoff, ' ', FactAmount) from orders where ID=7"));
	}

	@Test
	public void unknownEventsAndBadRequestsGetTheErrorReply() throws Exception {
		// An unknown type 99 answers as event 100.
		JSONObject r = ask("{'eventType':99,'tableId':2}");
		assertEquals(100, r.getIntValue("eventType"));
		assertEquals("无法识别的指令！", r.getString("msg"));
		// info is a string instead of an array, so placing the order fails and writes nothing.
		r = ask("{'eventType':1,'tableId':9," + OPEN + ",'info':'x'}");
		assertEquals("系统下单异常！", r.getString("msg"));
		assertEquals("0", app.one("select count(*) from orders where TableID=9"));
		// Querying payment for a bill that does not exist answers 订单不存在.
		assertEquals("订单不存在！", ask("{'eventType':7,'tableId':9,'orderId':'99'}").getString("msg"));
	}

	@Test
	public void heartbeatPingIsSentAndAPingReceivedIsNotAnswered() throws Exception {
		// Sends a "ping", then shows the store still answers events; the latch waits for the
		// store's own "ping", up to 60 s.
		shop.send("ping");
		assertEquals(100, ask("{'eventType':99,'tableId':2}").getIntValue("eventType"));
		assertTrue(heartbeat.await(60, TimeUnit.SECONDS));
	}

	@Test
	public void clientReconnectsAfterTheConnectionIsLost() throws Exception {
		// Closing from the server side makes the store reconnect; the new connection becomes shop
		// for any test that runs later.
		shop.close();
		shop = shops.poll(60, TimeUnit.SECONDS);
		assertNotNull(shop);
		assertEquals(100, ask("{'eventType':99,'tableId':2}").getIntValue("eventType"));
	}
}
