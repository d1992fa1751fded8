/*
 * Exercises the phone ordering endpoints at the web root against one web app and one HTTP stub,
 * both started once for the class. The stub listens on a free local port whose URL is stored in
 * SysConfig 5504 before the app starts, and user 001 logs in once right after start. Tests run in
 * no fixed order over a single shared database, so each one mostly works on its own seeded order
 * (20 on table 2 up to 70 on table 7) or inserts its own tables, orders and menus before checking
 * amounts, stock and print jobs.
 */
package service.kingstone.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.URL;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import service.WebAppHarness;
import stubs.http.HttpHostsStub;

/** 手机点餐(KingPhoneAction, /mobserver/<方法>.do): 下单、查台、打印、催菜、退菜、结账、去零、打折、餐盘码; hotway=false */
public class KingPhoneActionTest {
	private static WebAppHarness app;
	/** 每张账单两道菜: 宫保鸡丁 2份x28 + 鱼香肉丝 1份x22.5 = 78.5 */
	private static final int[][] ORDERS = { { 20, 2 }, { 30, 3 }, { 40, 4 }, { 50, 5 }, { 60, 6 }, { 70, 7 } };

	@BeforeClass
	public static void start() throws Exception {
		// Starts the HTTP stub on a free port; the same address is written into SysConfig 5504,
		// where the pay-after-dish test reads it back.
		int port = WebAppHarness.freePort();
		HttpHostsStub.main(new String[] { "127.0.0.1:" + port });
		app = new WebAppHarness();
		// User 001 holds the access names the refund, print, checkout and discount tests need,
		// plus the limits they probe: rounding 0.5 passes and 6 fails against MaxOddment 5, and
		// discount 80 (0.8) passes while 30 (0.3) falls below MAXDiscount 0.5. User 002 has only
		// 点菜, so it is refused wherever rights are checked. Menu stock is -1 for 1, 5 for 2 and 0
		// for 3.
		app.sql("insert into SysConfig(ID, S, I) values (5501, null, 321), (5502, 'M1', null), (5503, 'K1', null),"
				+ " (5504, 'http://127.0.0.1:" + port + "', null), (46, null, 1), (47, null, 1), (48, null, 0)",
				"insert into Hall(ID, Name) values (1, '大厅')",
				"insert into Category(ID, Name) values (1, '热菜')", "insert into stca(scsn, scna) values (1, '厨房')",
				"insert into Menu(ID, Name, CategoryID, Unit1, Price1, Quantity, scsn, isDiscount, isSpecial, IsNewCreate) values"
						+ " (1, '宫保鸡丁', 1, '份', 28, -1, 1, 1, 0, 0), (2, '鱼香肉丝', 1, '份', 22.5, 5, 1, 1, 0, 0), (3, '红烧肉', 1, '份', 40, 0, 1, 1, 0, 0)",
				"insert into AnnotateType(ID, Name) values (1, '口味')",
				"insert into Annotate(ID, Name, AnnotateTypeID, aType, aValue) values (1, '加辣', 1, 1, 2)",
				"insert into users(UserID, UserName, UserPwd, Access, MaxOddment, MAXDiscount, MaxDisAmount, MaxAllDsRate, MaxAllDsAmount)"
						+ " values ('001', '张三', '123', '结账管理,退菜,打印消费单,打折', 5, 0.5, 100, 0.5, 100)",
				"insert into users(UserID, UserName, UserPwd, Access) values ('002', '李四', '456', '点菜')");
		// Capacity is t + 2, so table 2 seats 4 and table 11 seats 13; table 9 starts with Status
		// T, all others with A.
		for (int t = 1; t <= 11; t++) {
			app.sql("insert into Tables(ID, Code, Name, HallID, Capacity, Status) values (" + t + ", " + t + ", 'A" + t + "', 1, " + (t + 2)
					+ ", '" + (t == 9 ? "T" : "A") + "')");
		}
		// Each {id, table} pair opens that order on that table with the two dishes described above
		// and marks the table C with its OrderID, so tables 2 to 7 are busy while 1, 8, 10 and 11
		// stay free.
		for (int[] o : ORDERS) {
			app.sql("insert into orders(ID, HallID, TableID, PeopleNum, PalmID, OrderDateTime, ORCD, IsPayoff, Discount) values (" + o[0]
					+ ", 1, " + o[1] + ", 2, '001', now(), '700', 0, 1)",
					"insert into detail(OrderID, TableID, AddNum, MenuID, Menuname, CategoryID, Unit, Quantity, Price, Amount, Discount, MNTY, SCNA)"
							+ " values (" + o[0] + ", " + o[1] + ", 0, 1, '宫保鸡丁', 1, '份', 2, 28, 56, 1, 1, '厨房'), (" + o[0] + ", " + o[1]
							+ ", 0, 2, '鱼香肉丝', 1, '份', 1, 22.5, 22.5, 1, 1, '厨房')",
					"update Tables set Status = 'C', OrderID = " + o[0] + " where ID = " + o[1]);
		}
		app.start();
		// Must follow app.start, since the login goes through the running app.
		app.call("/mobLogin/mobLogin.do", "workNum", "001", "code", "123"); // 登录时缓存本库的用户权限
	}

	@AfterClass
	public static void stop() {
		app.stop();
	}

	/**
	 * Turns every single quote into a double quote so bodies can be written without escapes; a
	 * body therefore cannot carry a literal single quote.
	 */
	private static JSONObject post(String method, String json) throws Exception {
		return JSON.parseObject(app.post("/" + method + ".do", json.replace('\'', '"')));
	}

	/**
	 * Builds a one-dish order for send.do; more is spliced in just before tableId and so must end
	 * with a comma, and the line always carries price 28 whatever the menu.
	 */
	private static String detail(String more, int table, int menu, double num, String cook) {
		return ("{'uuid':'devicew0-phone1','ssid':'00000000'," + more + "'tableId':" + table + ",'peopleNum':2,'palmName':'001',"
				+ "'odba_obgd':'少辣','info':[{'mnty':1,'menuId':" + menu + ",'unit':'份','discount':1,'num':" + num
				+ ",'price':28,'describe':'','cookMode':[" + cook + "],'package':[]}]}").replace('\'', '"');
	}

	@Test
	public void sendPlacesOrderWithCookModeThenAddsToIt() throws Exception {
		// send.do takes the JSON as the detail parameter; the 加辣 cook mode is expected both in the
		// dish's Describe and as a detail line of its own with MenuID 0.
		JSONObject r = JSON.parseObject(app.call("/send.do", "detail", detail("", 1, 1, 2, "{'annotateTypeId':1,'noteId':1,'num':1}")));
		assertEquals("下单成功!", r.getString("result"));
		int id = r.getIntValue("orderId");
		assertEquals("56.0000|加辣", app.one("select Amount || '|' || Describe from detail where MenuID = 1 and OrderID = " + id));
		assertEquals("加辣|4.0000", app.one("select Menuname || '|' || Amount from detail where MenuID = 0 and OrderID = " + id));
		assertEquals("C", app.one("select Status from Tables where ID = 1"));
		// Sending again with the orderId adds to the same order: menu 2's stock drops from 5 to 4,
		// and the print jobs record the first send and the addition in that order.
		r = JSON.parseObject(app.call("/send.do", "detail", detail("'orderId':" + id + ",", 1, 2, 1, "")));
		assertEquals(id, r.getIntValue("orderId"));
		assertEquals("4.0000", app.one("select Quantity from Menu where ID = 2"));
		assertEquals("新规,追加", app.one("select group_concat(OperateType order by ID) from PrintJob where BillType = '消费单' and OrderID = " + id));
	}

	@Test
	public void sendRefusesSoldOutShortAndEmptyOrders() throws Exception {
		// Table 11 must still have no order after all four refused sends: sold-out menu 3, 99 of
		// menu 2 against its small stock, an empty parameter, and an empty info list.
		JSONObject r = JSON.parseObject(app.call("/send.do", "detail", detail("", 11, 3, 1, "")));
		assertEquals(0, r.getIntValue("orderId"));
		assertTrue(r.getString("result"), r.getString("result").matches("已点菜含有沽清或不足:\n\n红烧肉\t+-->已沽清\n"));
		assertTrue(app.call("/send.do", "detail", detail("", 11, 2, 99, "")).contains("鱼香肉丝\\t\\t-->只有["));
		assertEquals("{\"orderId\":0,\"result\":\"未传递参数\"}", app.call("/send.do", "detail", ""));
		assertEquals("{\"orderId\":0,\"result\":\"请点菜后发送\"}", app.call("/send.do", "detail", detail("", 11, 2, 1, "").replaceAll("\\[\\{.*\\}\\]", "[]")));
		assertEquals("0", app.one("select count(*) from orders where TableID = 11"));
	}

	@Test
	public void sendCountsEachSetMealItemByItsOwnNumber() throws Exception {
		app.sql("insert into Menu(ID, Name, CategoryID, Unit1, Price1, Quantity, scsn, isDiscount, isSpecial, IsNewCreate) values (5, '米饭', 1, '碗', 2, 2, 1, 1, 0, 0)");
		// Turns the dish into a set meal (mnty 2) whose package asks for 3 bowls of menu 5 while
		// only 2 are in stock; the send is refused and the stock stays at 2.
		String set = detail("", 16, 1, 1, "").replace("\"mnty\":1", "\"mnty\":2").replace("\"package\":[]",
				"\"package\":[{\"menuId\":5,\"unit\":\"碗\",\"num\":3,\"price\":0,\"describe\":\"\",\"cookMode\":[]}]");
		assertTrue(app.call("/send.do", "detail", set).contains("米饭\\t\\t\\t\\t-->只有[2.0]碗"));
		assertEquals("2.0000", app.one("select Quantity from Menu where ID = 5"));
	}

	@Test
	public void findTableNumAndChangeTable() throws Exception {
		// Posted without the quote swap; table 2 (C) reads as in use with capacity 2 + 2, table 11
		// (A) as free with 11 + 2.
		assertEquals("{\"capacity\":4,\"status\":\"使用中\"}", app.post("/findTableNum.do", "{\"tableId\":2}"));
		assertEquals("{\"capacity\":13,\"status\":\"空桌\"}", app.post("/findTableNum.do", "{\"tableId\":11}"));
		// operation picks the action: open table 8, find order 20 on table 2 with its 78.5 total,
		// clean table 9 (seeded with Status T); a body with only orderId answers that order's
		// table.
		assertEquals("开台成功", post("changeTable", "{'tableId':8,'operation':'open'}").getString("message"));
		JSONObject info = post("changeTable", "{'tableId':2,'operation':'find'}").getJSONObject("data");
		assertEquals(20, info.getIntValue("orderId"));
		assertEquals(78.5, info.getJSONObject("tableInfo").getDoubleValue("total"), 0);
		assertEquals(2, post("changeTable", "{'orderId':20}").getJSONObject("data").getIntValue("tableId"));
		assertEquals("清台成功", post("changeTable", "{'tableId':9,'operation':'clean'}").getString("message"));
		assertEquals("该桌号不存在", post("changeTable", "{'tableId':99,'operation':'find'}").getString("message"));
	}

	@Test
	public void queryTableListsOpenOrdersAndTheirDishes() throws Exception {
		// Open orders come under orders, and each order's dishes under a key named by its ID, here
		// "20".
		JSONObject r = JSON.parseObject(app.call("/queryTable.do", "tableId", "2"));
		assertEquals(20, r.getJSONArray("orders").getJSONObject(0).getIntValue("orderId"));
		assertEquals("鱼香肉丝", r.getJSONArray("20").getJSONObject(1).getString("menuName"));
		assertEquals("{\"orders\":[],\"error\":\"\"}", app.call("/queryTable.do", "tableId", "11"));
	}

	@Test
	public void findPreOrdersListsTheTablesPreOrdersWithDishes() throws Exception {
		// Pre-order 8 goes on table 10, which has no open order; table 11 has no pre-order and
		// yields an empty list.
		app.sql("insert into PreOrders(ID, TableID, PeopleNum) values (8, 10, 3)",
				"insert into PreDetail(OrderID, MenuID, MenuName, Price, Unit, Quantity) values (8, 2, '鱼香肉丝', 22.5, '份', 2)");
		JSONObject pre = JSON.parseObject(app.call("/findPreOrders.do", "tableId", "10")).getJSONArray("data").getJSONObject(0);
		assertEquals(8, pre.getIntValue("preOrderId"));
		assertEquals("鱼香肉丝", pre.getJSONArray("detail").getJSONObject(0).getString("menuName"));
		assertEquals("[]", JSON.parseObject(app.call("/findPreOrders.do", "tableId", "11")).getString("data"));
	}

	@Test
	public void printByTypeAndPrintConsumeWritePrintJobs() throws Exception {
		// The three successful calls each leave a print job for order 20, read back in ID order:
		// the checkout bill, then two 消费单 jobs; table 11 has no order, so nothing is printed for
		// it.
		assertEquals("打印成功", post("printByType", "{'tableId':2,'type':'checkOut'}").getString("message"));
		assertEquals("打印成功", post("printByType", "{'tableId':2,'type':'consume','userId':'001','userCode':'123'}").getString("message"));
		assertEquals("该桌台上没有订单", post("printByType", "{'tableId':11,'type':'checkOut'}").getString("message"));
		assertEquals("{\"result\":\"打印成功\"}", app.post("/printConsume.do", "{\"orderId\":20}"));
		assertEquals("结帐单/0/正常,消费单/-1/正常/2.0000,消费单/-1/0/2.0000", app.one("select group_concat(BillType || '/' || TaskIndex || '/' || OperateType"
				+ " || coalesce('/' || DLMI, '') order by ID) from PrintJob where OrderID = 20"));
	}

	@Test
	public void urgeItemMarksTheDishAndPrintsAWarning() throws Exception {
		// Order 60 is on table 6; urging one dish sets its HurryMenuNum, writes an errorPrint row
		// and adds a 警告单 print job.
		JSONObject r = post("urgeItem", "{'tableId':6,'orderId':60,'menuId':'1','unit':'份','menuName':'宫保鸡丁','userId':'001','number':'1','describe':'快'}");
		assertEquals("催菜成功", r.getJSONObject("data").getString("result"));
		assertEquals("1", app.one("select HurryMenuNum from detail where OrderID = 60 and MenuID = 1"));
		assertEquals("厅名大厅餐桌: 6催菜", app.one("select describe from errorPrint"));
		assertEquals("警告单", app.one("select BillType from PrintJob where OperateType = '催菜' and OrderID = 60"));
	}

	@Test
	public void refundItemReturnsDishes() throws Exception {
		// d1 is order 60's 宫保鸡丁 line (2 portions) and d2 its 鱼香肉丝 line (1 portion); orderNum
		// carries the line's count before the refund.
		String d1 = app.one("select ID from detail where OrderID = 60 and MenuID = 1"), d2 = app.one("select ID from detail where OrderID = 60 and MenuID = 2");
		JSONObject r = post("refundItem", "{'userId':'001','userCode':'123','orderId':60,'totalPrice':28,'meno':'太咸','menu':[{'id':" + d1
				+ ",'quantity':1,'orderNum':2,'price':28}]}");
		assertEquals("退菜成功", r.getJSONObject("data").getString("result"));
		// Refunding 1 of 2 portions leaves Quantity 1, TCancelNum 1 and Amount 1 x 28 = 28, while
		// cancelmenudetail records the refund as -1.
		assertEquals("1.0000|1.0000|28.0000", app.one("select Quantity || '|' || TCancelNum || '|' || Amount from detail where ID = " + d1));
		assertEquals("-1.0000|太咸", app.one("select Quantity || '|' || Describe from cancelmenudetail where OrderID = 60"));
		assertEquals("28.0000|张三", app.one("select TCAM || '|' || UserName from orders o, log l where o.ID = 60 and OperateType = '退菜' and l.OrderID = 60"));
		// 退得比点的多: 代码不查, 照样退, 数量成负数
		r = post("refundItem", "{'userId':'001','userCode':'123','orderId':60,'totalPrice':67.5,'menu':[{'id':" + d2 + ",'quantity':3,'orderNum':1,'price':22.5}]}");
		assertEquals("退菜成功", r.getJSONObject("data").getString("result"));
		assertEquals("-2.0000", app.one("select Quantity from detail where ID = " + d2));
		// User 002 lacks 退菜, so even an empty menu list is refused.
		assertEquals("权限不足", post("refundItem", "{'userId':'002','userCode':'456','orderId':60,'totalPrice':28,'menu':[]}").getString("message"));
	}

	@Test
	public void calculateTotalAnswersTheBill() throws Exception {
		// Table 2 answers order 20 with 2 x 28 + 22.5 = 78.5; table 11 has no open order, and user
		// 002 lacks the right.
		JSONObject r = post("calculateTotal", "{'tableId':2,'userId':'001','userCode':'123'}");
		assertEquals(20, r.getJSONObject("data").getIntValue("orderId"));
		assertEquals(78.5, r.getJSONObject("data").getDoubleValue("amount"), 0);
		assertEquals("订单已结账", post("calculateTotal", "{'tableId':11,'userId':'001','userCode':'123'}").getString("message"));
		assertEquals("权限不足", post("calculateTotal", "{'tableId':2,'userId':'002','userCode':'456'}").getString("message"));
	}

	@Test
	public void zeroSuppressionRoundsTheBill() throws Exception {
		// Taking 0.5 off 78.5 leaves a payment of 78 and stores 0.5 both as DirectDSAmount and as
		// Oddment; 6 is above user 001's MaxOddment 5.
		JSONObject r = post("zeroSuppression", "{'workNum':'001','orderId':30,'mDirectDSAmount':0.5}").getJSONObject("data");
		assertEquals("78.0000", r.getString("payment"));
		assertEquals("0.5000|0.5000", app.one("select DirectDSAmount || '|' || Oddment from orders where ID = 30"));
		assertEquals("去零金额上限,请联系管理员", post("zeroSuppression", "{'workNum':'001','orderId':30,'mDirectDSAmount':6}").getString("message"));
	}

	@Test
	public void discountAndItsCancel() throws Exception {
		// disValue 80 is stored as Discount 0.8: 78.5 x 0.2 = 15.70 off and 78.5 - 15.70 = 62.80
		// to pay; cancelling restores 78.5, and 30 (rate 0.3) is below MAXDiscount 0.5.
		JSONObject r = post("discount", "{'workNum':'001','orderId':40,'disType':1,'disValue':80}").getJSONObject("data");
		assertEquals("15.70|62.8000", r.getString("dsAmount") + "|" + r.getString("payment"));
		assertEquals("0.8000|1|15.7000", app.one("select Discount || '|' || DiscountType || '|' || DSAmount from orders where ID = 40"));
		r = post("cancelDiscount", "{'workNum':'001','orderId':40}").getJSONObject("data");
		assertEquals("78.5000", r.getString("payment"));
		assertEquals("最大则扣率上限,请检查输入是否有误", post("discount", "{'workNum':'001','orderId':40,'disType':1,'disValue':30}").getString("message"));
	}

	@Test
	public void discountNeedsTheUsersLogin() throws Exception {
		// User 003 has the same access and limits as 001 but is inserted after the start-up login
		// and never logs in, so the discount is refused and order 30 keeps Discount 1.
		app.sql("insert into users(UserID, UserName, UserPwd, Access, MaxOddment, MAXDiscount, MaxDisAmount, MaxAllDsRate, MaxAllDsAmount)"
				+ " values ('003', '王五', '789', '打折', 5, 0.5, 100, 0.5, 100)");
		assertEquals("你还没有打折的权限,请联系管理员", post("discount", "{'workNum':'003','orderId':30,'disType':1,'disValue':80}").getString("message"));
		assertEquals("1.0000", app.one("select Discount from orders where ID = 30"));
	}

	@Test
	public void checkOutPrintsTheProofBillOrTakesCash() throws Exception {
		// proof 1 only answers 对账 and leaves the order open, since the cash checkout after it
		// still succeeds.
		assertEquals("对账", post("checkOut", "{'orderId':50,'tableId':5,'proof':'1'}").getString("message"));
		String cash = "{'orderId':50,'tableId':5,'userId':'001','amount':78.5,'payOffs':[{'payId':1,'payType':0,'payName':'现金','dbOpration':'现金','money':100,'change':21.5,'payflag':0}]}";
		// 桌台按 Code 找: Code 5 的桌台 ID 为 55, ID 5 的桌台(Code 56)不受结账影响
		app.sql("update Tables set Code = 56, Status = 'C' where ID = 5", "insert into Tables(ID, Code, Name, HallID, Capacity, Status) values (55, 5, 'B5', 1, 4, 'C')");
		assertEquals("结账完成", post("checkOut", cash).getString("message"));
		assertEquals("C,A", app.one("select group_concat(Status order by ID) from Tables where ID in (5, 55)"));
		assertEquals("TRUE|78.5000|张三", app.one("select IsPayoff || '|' || FactAmount || '|' || Op from orders where ID = 50"));
		assertEquals("100.0000|21.5000", app.one("select PayValue || '|' || Change from payoff where OrderID = 50"));
		assertEquals("结帐单,收银凭条", app.one("select group_concat(BillType order by ID) from PrintJob where OrderID = 50"));
		assertEquals("此账单[50]已结！", post("checkOut", cash).getString("message"));
	}

	@Test
	public void sendPaymentWithCash() throws Exception {
		String pay = "'tableId':7,'userId':'001','amount':78.5,'payOffs':[{'payId':1,'payType':0,'payName':'现金','dbOpration':'现金','money':78.5,'payflag':0}]}";
		// Order 70 is seeded on table 7; order 77 was never created.
		assertEquals("结账完成", post("sendPayment", "{'orderId':70," + pay).getJSONObject("data").getString("result"));
		assertEquals("TRUE", app.one("select IsPayoff from orders where ID = 70"));
		assertEquals("订单不存在", post("sendPayment", "{'orderId':77," + pay).getJSONObject("data").getString("result"));
	}

	@Test
	public void sendPaymentByBankCardWaitsForTheGateway() throws Exception {
		// The order is inserted without a fixed ID and found again by TableID 16; payType 7 with
		// payflag 1 answers USERPAYING and leaves IsPayoff FALSE.
		app.sql("insert into orders(HallID, TableID, PeopleNum, PalmID, OrderDateTime, ORCD, IsPayoff, Discount) values (1, 16, 2, '001', now(), '700', 0, 1)");
		String id = app.one("select ID from orders where TableID = 16");
		app.sql("insert into detail(OrderID, TableID, AddNum, MenuID, Menuname, CategoryID, Unit, Quantity, Price, Amount, Discount, MNTY, SCNA)"
				+ " values (" + id + ", 16, 0, 1, '宫保鸡丁', 1, '份', 1, 28, 28, 1, 1, '厨房')");
		JSONObject r = post("sendPayment", "{'orderId':" + id + ",'tableId':16,'userId':'001','amount':28,'payOffs':[{'payId':2,'payType':7,'payName':'银行卡',"
				+ "'dbOpration':'互联网支付','money':28,'payflag':1,'refernumber':'B86'}]}");
		assertEquals("USERPAYING", r.getJSONObject("data").getString("result"));
		assertEquals("FALSE", app.one("select IsPayoff from orders where ID = " + id));
	}

	@Test
	public void sendPaymentOfAQuickCashOrderRecordsTheQuickCheck() throws Exception {
		// An order on TableID -1 paid in cash is expected to leave a quick_check row holding its
		// amount 28 and user 001.
		app.sql("insert into orders(HallID, TableID, PeopleNum, PalmID, OrderDateTime, ORCD, IsPayoff, Discount) values (1, -1, 1, '001', now(), '700', 0, 1)");
		String id = app.one("select ID from orders where TableID = -1");
		app.sql("insert into detail(OrderID, TableID, AddNum, MenuID, Menuname, CategoryID, Unit, Quantity, Price, Amount, Discount, MNTY, SCNA)"
				+ " values (" + id + ", -1, 0, 1, '宫保鸡丁', 1, '份', 1, 28, 28, 1, 1, '厨房')");
		JSONObject r = post("sendPayment", "{'orderId':" + id + ",'tableId':-1,'userId':'001','amount':28,'payOffs':[{'payId':1,'payType':0,'payName':'现金',"
				+ "'dbOpration':'现金','money':28,'payflag':0}]}");
		assertEquals("结账完成", r.getJSONObject("data").getString("result"));
		assertEquals("28.0000|001", app.one("select amount || '|' || user_id from quick_check where order_id = " + id));
	}

	@Test
	public void sendPayAfterDishPaysOnlineThenOrdersAndChecksOut() throws Exception {
		// Calls the stub's pay-paid path for KD321-701 at the address kept in SysConfig 5504
		// before the payment is posted.
		new URL(app.one("select S from SysConfig where ID = 5504") + "/stub/pay-paid?name=KD321-701").openStream().close();
		// One call carries both the payment of 28 and a one-dish order for table 10; the paid
		// order found on table 10 must be the returned orderId, and the payment row keyed by
		// refernumber R1 must point at it.
		JSONObject r = post("sendPayAfterDish", "{'payBody':{'amount':28,'userId':'001','authCode':'13','payOffs':[{'payId':2,'payType':7,"
				+ "'payName':'微信','dbOpration':'互联网支付','money':28,'payflag':0,'refernumber':'R1'}]},'dishBody':{'tableNo':10,'peopleNum':1,"
				+ "'palmName':'','odba_obgd':'','isReserve':0,'info':[{'menuId':1,'name':'宫保鸡丁','num':1,'unit':'份','price':28,'mnty':1,'describe':'','isFree':'0'}]}}");
		assertEquals("自助点餐_清台成功结账完成", r.getJSONObject("data").getString("result"));
		String id = app.one("select ID from orders where TableID = 10 and IsPayoff = 1");
		assertEquals(r.getJSONObject("data").getString("orderId"), id);
		assertEquals("1|WX|28.00|" + id, app.one("select Query_status || '|' || payType || '|' || factAmount || '|' || SC_order_id from Alipay_off where APPID = 'R1'"));
	}

	@Test
	public void sendBindsItsOrderToTheTableForPrinting() throws Exception {
		// Table 12 is added free; after send.do it must hold the new OrderID, and printByType then
		// finds the order by that table.
		app.sql("insert into Tables(ID, Code, Name, HallID, Capacity, Status) values (12, 12, 'A12', 1, 4, 'A')");
		int id = JSON.parseObject(app.call("/send.do", "detail", detail("", 12, 1, 1, ""))).getIntValue("orderId");
		assertEquals(String.valueOf(id), app.one("select OrderID from Tables where ID = 12"));
		assertEquals("打印成功", post("printByType", "{'tableId':12,'type':'checkOut'}").getString("message"));
	}

	@Test
	public void sendKeepsTheOrderAmountThatRefundsTakeFrom() throws Exception {
		app.sql("insert into Tables(ID, Code, Name, HallID, Capacity, Status) values (13, 13, 'A13', 1, 4, 'A')");
		// The order's Amount follows each step: 2 x 28 = 56, one more portion gives 84, and
		// refunding 1 portion of the first line takes 28 off again, back to 56.
		int id = JSON.parseObject(app.call("/send.do", "detail", detail("", 13, 1, 2, ""))).getIntValue("orderId");
		assertEquals("56.0000", app.one("select Amount from orders where ID = " + id));
		app.call("/send.do", "detail", detail("'orderId':" + id + ",", 13, 1, 1, ""));
		assertEquals("84.0000", app.one("select Amount from orders where ID = " + id));
		String d = app.one("select min(ID) from detail where OrderID = " + id);
		post("refundItem", "{'userId':'001','userCode':'123','orderId':" + id + ",'totalPrice':28,'menu':[{'id':" + d + ",'quantity':1,'orderNum':2,'price':28}]}");
		assertEquals("56.0000", app.one("select Amount from orders where ID = " + id));
	}

	@Test
	public void wholeOrderDiscountLeavesSpecialPriceDishesAtTheirPrice() throws Exception {
		// Menu 4 has isDiscount 0 and isSpecial 1; order 90 totals 56 + 22.5 + 10 = 88.5, the 80
		// discount takes 15.70 off only the 78.5 of the other dishes, so 88.5 - 15.70 = 72.8 is
		// expected from the discount, calculateTotal and checkOut alike.
		app.sql("insert into Menu(ID, Name, CategoryID, Unit1, Price1, Quantity, scsn, isDiscount, isSpecial, IsNewCreate) values (4, '拍黄瓜', 1, '份', 10, -1, 1, 0, 1, 0)",
				"insert into Tables(ID, Code, Name, HallID, Capacity, Status, OrderID) values (14, 14, 'A14', 1, 4, 'C', 90)",
				"insert into orders(ID, HallID, TableID, PeopleNum, PalmID, OrderDateTime, ORCD, IsPayoff, Discount) values (90, 1, 14, 2, '001', now(), '700', 0, 1)",
				"insert into detail(OrderID, TableID, AddNum, MenuID, Menuname, CategoryID, Unit, Quantity, Price, Amount, Discount, MNTY, SCNA) values"
						+ " (90, 14, 0, 1, '宫保鸡丁', 1, '份', 2, 28, 56, 1, 1, '厨房'), (90, 14, 0, 2, '鱼香肉丝', 1, '份', 1, 22.5, 22.5, 1, 1, '厨房'),"
						+ " (90, 14, 0, 4, '拍黄瓜', 1, '份', 1, 10, 10, 1, 1, '厨房')");
		JSONObject r = post("discount", "{'workNum':'001','orderId':90,'disType':1,'disValue':80}").getJSONObject("data");
		assertEquals("15.70|72.8000", r.getString("dsAmount") + "|" + r.getString("payment"));
		assertEquals(72.8, post("calculateTotal", "{'tableId':14,'userId':'001','userCode':'123'}").getJSONObject("data").getDoubleValue("amount"), 0);
		assertEquals("结账完成", post("checkOut", "{'orderId':90,'tableId':14,'userId':'001','amount':72.8,'payOffs':[{'payId':1,'payType':0,"
				+ "'payName':'现金','dbOpration':'现金','money':72.8,'payflag':0}]}").getString("message"));
	}

	@Test
	public void refundingADishLineAgainAddsToItsCancelCount() throws Exception {
		// Order 80 holds one line of 3 portions at 28, so Amount 84.
		app.sql("insert into orders(ID, HallID, TableID, PeopleNum, PalmID, OrderDateTime, ORCD, IsPayoff, Discount, Amount) values (80, 1, 15, 2, '001', now(), '700', 0, 1, 84)",
				"insert into detail(OrderID, TableID, AddNum, MenuID, Menuname, CategoryID, Unit, Quantity, Price, Amount, Discount, MNTY, SCNA)"
						+ " values (80, 15, 0, 1, '宫保鸡丁', 1, '份', 3, 28, 84, 1, 1, '厨房')");
		String d = app.one("select ID from detail where OrderID = 80");
		// Two refunds of 1 portion, sending orderNum 3 then 2; ending at TCancelNum 2 shows the
		// count adds up instead of being overwritten, with Quantity 1 and Amount 28 left.
		for (int left = 3; left > 1; left--) {
			post("refundItem", "{'userId':'001','userCode':'123','orderId':80,'totalPrice':28,'menu':[{'id':" + d + ",'quantity':1,'orderNum':" + left + ",'price':28}]}");
		}
		assertEquals("1.0000|2.0000|28.0000", app.one("select Quantity || '|' || TCancelNum || '|' || Amount from detail where ID = " + d));
	}

	@Test
	public void bindMenuMapAndChangeProduct() throws Exception {
		// Plate code M01 is bound to menu 1 with its name and unit; binding M01 again is refused.
		assertEquals("绑定成功，更新数据后可用", post("bindMenuMap", "{'mapCode':'M01','menuCode':'1'}").getString("message"));
		assertEquals("宫保鸡丁|份", app.one("select MenuName || '|' || MenuUnit from MenuMap where MapCode = 'M01'"));
		assertEquals("餐盘已绑定菜品信息", post("bindMenuMap", "{'mapCode':'M01','menuCode':'2'}").getString("message"));
		// mapCodes travels as a JSON-encoded string, not an array: the escaped quotes become \"
		// inside the string after the quote swap. Both codes end on menu 2, with one Check_Menu
		// row each at its price 22.5.
		assertEquals(0, post("changeProduct", "{'workNum':1,'menuId':2,'mapCodes':'[\\'M01\\',\\'M02\\']'}").getIntValue("status"));
		assertEquals("M01/鱼香肉丝,M02/鱼香肉丝", app.one("select group_concat(MapCode || '/' || MenuName order by MapCode) from MenuMap"));
		assertEquals("2", app.one("select count(*) from Check_Menu where MenuID = 2 and price = 22.5"));
	}
}
