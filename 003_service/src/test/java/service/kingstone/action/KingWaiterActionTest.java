/*
 * Exercises the waiter endpoints under /kingWaiter/ through one WebAppHarness that the class setup
 * seeds and starts once, so every test shares the same database. Each test opens its own bills
 * with order(), using order IDs no other test uses. It then posts single-quoted JSON through
 * send/post, or form parameters through app.call, and checks the reply. Finally it reads back the
 * affected rows with row(), which flattens the first row of a query into slash-joined text, and
 * find(), which picks a JSON array element by one field. Table numbers mostly differ between
 * tests, but table 18 carries bills from three tests.
 */
package service.kingstone.action;

import static org.junit.Assert.assertEquals;

import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Scanner;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpServer;

import service.WebAppHarness;
import service.util.update.SystemUpdateManager;

/** 服务员接口 /mobserver/kingWaiter/<方法>.do: 在替身库的测试数据上经 DispatcherServlet 调用, 查应答与写入的行 */
public class KingWaiterActionTest {
	/**
	 * Holds the single harness for every test in the class; it is filled with rows first and
	 * started only after all seed inserts have run.
	 */
	private static WebAppHarness app;

	@BeforeClass
	public static void start() throws Exception {
		app = new WebAppHarness();
		// Sixty '1' characters: padding an empty string to width 60 gives sixty spaces, which are
		// then replaced; both users get the same PowerBase.
		String power = String.format("%60s", "").replace(' ', '1');
		// Seeds users 8001 (Access '退菜') and 8002 (empty Access). Category 3 is the only one with
		// isMealDish=1. Dish 101 has a second unit 大份 at 38, and dish 201 starts sold out
		// (Quantity 0, Status 0). Annotation 5 has aType 0 and aValue 3, which later shows up as a
		// 3-yuan add-on line. CookMode links dish 101 to notes 4 and 5 of type 3.
		app.sql("insert into SysConfig(ID, I) values (5501, 77)", "insert into Station(ID, Name) values (1, 'S1')",
				"insert into Hall(ID, Name) values (1, '大厅'), (2, '包间')",
				"insert into users(UserID, UserName, UserPwd, Access, PowerBase) values ('8001', '张三', '123', '退菜', '" + power + "'), ('8002', '李四', '456', '', '" + power + "')",
				"insert into stca(scsn, scna) values (1, '热菜间')",
				"insert into Category(ID, Name, english_name, annotateTypeId, enable, isMealDish) values (1, '热菜', 'Hot', 2, 1, 0), (2, '凉菜', null, null, 1, 0), (3, '套餐子菜', null, null, 1, 1)",
				menu("101, '宫保鸡丁', 'GBJD', 1, '份', 28, '大份', 38, -1, 1"), menu("102, '鱼香肉丝', 'YXRS', 1, '份', 22, null, null, 5, 1"),
				menu("201, '拍黄瓜', 'PHG', 2, '盘', 8, null, null, 0, 0"), menu("202, '凉拌木耳', 'LBME', 2, '盘', 12, null, null, -1, 1"),
				"insert into AnnotateType(ID, Name) values (1, '其他'), (2, '口味'), (3, '做法')",
				"insert into Annotate(ID, Name, AnnotateTypeID, aType, aValue) values (1, '打包', 1, -1, 0), (2, '微辣', 2, -1, 0), (4, '干煸', 3, -1, 0), (5, '加蛋', 3, 0, 3)",
				"insert into CookMode(MenuID, AnnotateTypeID, NoteID) values (101, 3, 4), (101, 3, 5)");
		// Tables 11..22 get Code equal to ID and status 'A'; 11..20 are named A11..A20 in hall 1
		// and 21..22 are B21, B22 in hall 2, which the hall-change and KDS tests rely on.
		for (int t = 11; t <= 22; t++) {
			app.sql("insert into Tables(ID, Code, Name, HallID, Status) values (" + t + ", " + t + ", '" + (t < 21 ? "A" : "B") + t + "', " + (t < 21 ? 1 : 2) + ", 'A')");
		}
		app.start();
	}

	@AfterClass
	public static void stop() {
		app.stop();
	}

	/**
	 * Completes a Menu insert from its first ten columns by appending enable 1, scsn 1 and
	 * IsNewCreate 0; for example "102, '鱼香肉丝', ..., 5, 1" becomes a dish with Quantity 5 and
	 * Status 1.
	 */
	private static String menu(String values) {
		return "insert into Menu(ID, Name, FirstLetter, CategoryID, Unit1, Price1, Unit2, Price2, Quantity, Status, enable, scsn, IsNewCreate) values (" + values + ", 1, 1, 0)";
	}

	/** 未结账单(Describe 为空串: orderList 要它)挂上餐台; 明细给 ID..Amount 前 13 列 */
	private static void order(int id, int table, int amount, String... details) throws Exception {
		// The bill goes into hall 1 for two people. The table is matched by Code and switched to
		// 'C' with OrderID and TmpAmount mirroring the bill. When no table has that Code (table 0
		// or 43 here), only the orders row is written.
		app.sql("insert into orders(ID, HallID, TableID, PeopleNum, Describe, IsPayoff, Amount) values (" + id + ", 1, " + table + ", 2, '', 0, " + amount + ")",
				"update Tables set Status='C', OrderID=" + id + ", TmpAmount=" + amount + " where Code=" + table);
		// Each detail string supplies the first 13 columns; the fixed tail sets MNTY 1, MSID -1,
		// SMID -1, Discount 1, OutTag 0, type 0 and pretyp '0'.
		for (String d : details) {
			app.sql("insert into detail(ID, OrderID, TableID, AddNum, MenuID, Menuname, CategoryID, Categoryname, Unit, Price, Quantity, TOrderNum, Amount,"
					+ " MNTY, MSID, SMID, Discount, OutTag, type, pretyp) values (" + d + ", 1, -1, -1, 1, 0, 0, '0')");
		}
	}

	/** 首行各列以 / 相连, 小数去掉尾零 */
	private static String row(String sql) throws Exception {
		// Connection, statement and result set are closed in reverse order even when the query or
		// an assertion throws.
		try (Connection c = app.connection(); Statement st = c.createStatement(); ResultSet rs = st.executeQuery(sql)) {
			StringBuilder sb = new StringBuilder();
			// The condition does double duty: at i == 1 it calls rs.next() to move onto the first
			// row, and afterwards it compares i with the column count. A query with no rows
			// therefore returns "", and any null column prints as "null".
			for (int i = 1; i == 1 ? rs.next() : i <= rs.getMetaData().getColumnCount(); i++) {
				Object v = rs.getObject(i);
				// stripTrailingZeros alone would turn 100.0000 into 1E+2; toPlainString gives
				// "100", and 50.0000 gives "50", so expectations like "50/28/50" stay readable.
				sb.append(i > 1 ? "/" : "").append(v instanceof BigDecimal ? ((BigDecimal) v).stripTrailingZeros().toPlainString() : v);
			}
			return sb.toString();
		}
	}

	/**
	 * Compares string forms, so an Integer such as 101 matches a JSON number 101; the first match
	 * wins, and a miss fails the test with the whole array in the message.
	 */
	private static JSONObject find(JSONArray rows, String key, Object value) {
		for (int i = 0; i < rows.size(); i++) {
			if (String.valueOf(value).equals(rows.getJSONObject(i).getString(key))) {
				return rows.getJSONObject(i);
			}
		}
		throw new AssertionError(key + "=" + value + " 不在 " + rows);
	}

	/** JSON 正文里的 ' 当作 " */
	private static String send(String method, String json) throws Exception {
		// Every apostrophe becomes a double quote, so JSON values written here cannot contain an
		// apostrophe; an empty string is posted as an empty body.
		return app.post("/kingWaiter/" + method + ".do", json.replace('\'', '"'));
	}

	private static JSONObject post(String method, String json) throws Exception {
		// Only for endpoints that answer a JSON object; cartData answers an array, so its test
		// calls send directly.
		return JSON.parseObject(send(method, json));
	}

	@Test
	public void testAnswersSuccess() throws Exception {
		JSONObject r = post("test", "");
		// Status and message are concatenated so one assertion checks both.
		assertEquals("0成功！", r.getString("status") + r.getString("message"));
	}

	@Test
	public void findCategoryListsCategoriesWithDishesAndUnits() throws Exception {
		JSONArray cats = JSON.parseObject(app.call("/kingWaiter/findCategory.do")).getJSONArray("category");
		// Three categories are seeded but only two are listed; the one left out is the only one
		// with isMealDish=1.
		assertEquals(2, cats.size());
		JSONObject hot = find(cats, "categoryName", "热菜");
		// Unit id 2 of dish 101 carries Unit2/Price2 from the seed, '大份' at 38.
		JSONObject big = find(find(hot.getJSONArray("menu"), "id", 101).getJSONArray("unit"), "id", 2);
		assertEquals("Hot大份38", hot.getString("englishName") + big.getString("name") + big.getString("price"));
		// The image URL is the base directory alone, since the seeded dish has no image name.
		assertEquals("http://localhost/mobserver/menuimg/", find(hot.getJSONArray("menu"), "id", 101).getString("showImg"));
		// Dish 201 was seeded with Status 0 and is still listed, reporting that status.
		assertEquals(0, find(find(cats, "categoryName", "凉菜").getJSONArray("menu"), "id", 201).getIntValue("status"));
	}

	@Test
	public void findCategoryUnderAnotherParentIsEmpty() throws Exception {
		// Passing categoryId 2 gives an empty list even though a category with ID 2 exists.
		assertEquals(0, JSON.parseObject(app.call("/kingWaiter/findCategory.do", "categoryId", "2")).getJSONArray("category").size());
	}

	@Test
	public void findMenuByDecimalOrLongNumberSearchesTheId() throws Exception {
		// "101.0" still finds dish 101 by ID. 99999999999 lies beyond the int range, yet the reply
		// is status 0 with an empty list rather than an error.
		JSONObject r = JSON.parseObject(app.call("/kingWaiter/findMenu.do", "pname", "menu", "info", "101.0"));
		assertEquals("0宫保鸡丁", r.getString("status") + r.getJSONArray("menu").getJSONObject(0).getString("name"));
		r = JSON.parseObject(app.call("/kingWaiter/findMenu.do", "pname", "menu", "info", "99999999999"));
		assertEquals("0/0", r.getString("status") + "/" + r.getJSONArray("menu").size());
	}

	@Test
	public void findMenuGivesDishesAndTheirCookModes() throws Exception {
		// "GB" matches only FirstLetter 'GBJD', so total is 1.
		JSONObject r = JSON.parseObject(app.call("/kingWaiter/findMenu.do", "pname", "menu", "info", "GB"));
		assertEquals("1宫保鸡丁", r.getString("total") + r.getJSONArray("menu").getJSONObject(0).getString("name"));
		// "黄瓜" matches the name 拍黄瓜, whose seeded Quantity 0 and Status 0 come back unchanged.
		r = JSON.parseObject(app.call("/kingWaiter/findMenu.do", "pname", "menu", "info", "黄瓜"));
		assertEquals("0/0", r.getJSONArray("menu").getJSONObject(0).getString("status") + "/" + r.getJSONArray("menu").getJSONObject(0).getIntValue("quantity"));
		// The cook-mode reply groups notes by type name. Type 3 was seeded as '做法' but its group
		// is called '烹调方式', and it holds the CookMode notes 4 and 5 with 加蛋 second. The 口味 and 其他
		// groups hold 微辣 and 打包 even though CookMode does not link them to dish 101.
		JSONArray modes = JSON.parseObject(app.call("/kingWaiter/findMenu.do", "pname", "cookMode", "info", "101")).getJSONArray("cookMode");
		assertEquals("加蛋", find(modes, "typeName", "烹调方式").getJSONArray("info").getJSONObject(1).getString("name"));
		assertEquals("微辣", find(modes, "typeName", "口味").getJSONArray("info").getJSONObject(0).getString("name"));
		assertEquals("打包", find(modes, "typeName", "其他").getJSONArray("info").getJSONObject(0).getString("name"));
		r = JSON.parseObject(app.call("/kingWaiter/findMenu.do", "pname", "cookMode", "info", ""));
		// An empty dish id answers msg 获取失败 with status 1.
		assertEquals("获取失败1", r.getString("msg") + r.getString("status"));
	}

	@Test
	public void cartDataGroupsEachDishByItsCookModes() throws Exception {
		// The same list is used twice, so two of the three portions of dish 101 carry identical
		// cook modes.
		String dry = "[{'name':'干煸','noteID':4,'annotateTypeId':3}]";
		JSONArray cart = JSON.parseArray(send("cartData", "[{'menuId':101,'name':'宫保鸡丁','price':28,'count':3,'annotate':["
				+ dry + "," + dry + ",[{'name':'微辣','noteID':2,'annotateTypeId':2}]]},{'menuId':102,'name':'鱼香肉丝','count':2,'annotate':[]}]"));
		// Dish 101 (count 3) splits into a 干煸 group of 2 and a 微辣 group of 1, while dish 102 stays
		// one entry of 2 with no modes: three entries in all.
		assertEquals(3, cart.size());
		for (Object o : cart) {
			JSONObject item = (JSONObject) o;
			JSONArray modes = item.getJSONArray("cookModes");
			String mode = modes.isEmpty() ? "" : modes.getJSONObject(0).getString("name") + modes.getJSONObject(0).getIntValue("noteId");
			// The failure message names the entry. Expected count is 1 only for the 微辣 entry (mode
			// text "微辣2") and 2 for both the 干煸 entry and the mode-less 102 entry.
			assertEquals(item.getString("name") + mode, mode.equals("微辣2") ? 1 : 2, item.getIntValue("count"));
		}
	}

	@Test
	public void feeMenuPlacesTheOrderWithCookModesThenAppendsToIt() throws Exception {
		// Ends just after 'unit': so each caller appends the unit and closes the object.
		String dish = "{'menuId':101,'mnty':1,'name':'宫保鸡丁','num':2,'price':28,'describe':'','isFree':'0','unit':";
		// Opens free table 11 for four people with 101 ×2 at 28, carrying notes 4 and 5, and 102
		// ×1 at 22, as user 8001.
		JSONObject r = post("feeMenu", "{'tableId':11,'peopleNum':4,'palmName':'P1','userId':'8001','userCode':'123','odba_obgd':'','isReserve':0,'info':["
				+ dish + "'份','cookMode':[{'annotateTypeId':3,'noteId':4,'num':1},{'annotateTypeId':3,'noteId':5,'num':1}]},"
				+ "{'menuId':102,'mnty':1,'name':'鱼香肉丝','unit':'份','num':1,'price':22,'describe':'','isFree':'0'}]}").getJSONObject("data");
		assertEquals("下单成功!", r.getString("result"));
		int id = r.getIntValue("orderId");
		// 81 = 2 × 28 + 22 + 3, the last being the aValue of note 5 (加蛋).
		assertEquals("11/4/81", row("select TableID, PeopleNum, Amount from orders where ID=" + id));
		// Note names are joined with '|' into the dish line's Describe; that line's Amount stays
		// 56 = 2 × 28 without the add-on.
		assertEquals("干煸|加蛋/56", row("select Describe, Amount from detail where MenuID=101 and OrderID=" + id));
		// The priced note becomes its own detail line of 3, whose AddParentID points at the 101
		// line.
		assertEquals("3", row("select Amount from detail where Menuname='加蛋' and AddParentID=(select ID from detail where MenuID=101 and OrderID=" + id + ")"));
		assertEquals("C/" + id + "/81", row("select Status, OrderID, TmpAmount from Tables where ID=11"));
		// Two '新规' print jobs are queued for the new bill, and dish 102's seeded Quantity 5 drops
		// to 4 after one is sold.
		assertEquals("2/4", row("select count(*), (select Quantity from Menu where ID=102) from PrintJob where OperateType='新规' and OrderID=" + id));
		// Replacing "2," changes only 'num':2 to 1 and "28" only the price, so this appends one 大份
		// at 38 to the open table without any user fields.
		r = post("feeMenu", "{'tableId':11,'peopleNum':4,'odba_obgd':'','isReserve':0,'info':[" + dish.replace("2,", "1,").replace("28", "38") + "'大份'}]}");
		assertEquals(id, r.getJSONObject("data").getIntValue("orderId"));
		// 119 = 81 + 38; the appended line has AddNum 1, and one '追加' print job is queued.
		assertEquals("119/1/2", row("select Amount, (select AddNum from detail where Unit='大份' and type=2 and OrderID=" + id
				+ "), (select count(*) from PrintJob where OperateType='追加' and OrderID=" + id + ") from orders where ID=" + id));
	}

	@Test
	public void refundItemCancelsPartOfADishAndRecordsIt() throws Exception {
		// Bill 902 on table 12: 101 ×2 = 56 plus 102 ×1 = 22, 78 in all.
		order(902, 12, 78, "9021, 902, 12, 0, 101, '宫保鸡丁', 1, '热菜', '份', 28, 2, 2, 56", "9022, 902, 12, 0, 102, '鱼香肉丝', 1, '热菜', '份', 22, 1, 1, 22");
		// Cancels one of the two portions of detail 9021 as user 8001, with memo 太辣.
		assertEquals("退菜成功", post("refundItem", "{'userId':'8001','userCode':'123','orderId':902,'tableId':12,'totalPrice':28,'memo':'太辣',"
				+ "'menu':[{'id':9021,'quantity':1,'orderNum':2,'price':28}]}").getJSONObject("data").getString("result"));
		// Quantity drops 2 → 1, TCancelNum records 1, and Amount drops 56 → 28.
		assertEquals("1/1/28", row("select Quantity, TCancelNum, Amount from detail where ID=9021"));
		// The cancel record stores negative quantity and amount, with the memo kept in Describe.
		assertEquals("-1/-28/太辣", row("select Quantity, Amount, Describe from cancelmenudetail where OrderID=902 and MenuID=101"));
		// Bill and table both drop 78 → 50, and TCAM keeps the 28 cancelled.
		assertEquals("50/28/50", row("select Amount, TCAM, (select TmpAmount from Tables where ID=12) from orders where ID=902"));
		// The log carries the name of user 8001, and two '退菜' print jobs are queued.
		assertEquals("张三/28/2", row("select UserName, Amount, (select count(*) from PrintJob where OperateType='退菜' and OrderID=902) from log where OperateType='退菜' and OrderID=902"));
	}

	@Test
	public void orderListGivesBillsAndTodaysOnlinePayments() throws Exception {
		order(913, 18, 66);
		JSONObject bill = find(post("orderList", "{}").getJSONObject("data").getJSONArray("orders"), "orderId", 913);
		// The table name comes from table 18 (A18), with the bill still unpaid.
		assertEquals("A18/66.0/false", bill.getString("tableName") + "/" + bill.getDouble("amount") + "/" + bill.getBoolean("isPayOff"));
		// The online payment is tied to the bill by the string '913' and stamped with the current
		// time; with onlinePay 1 the list exposes its Trade_No as traceNo.
		app.sql("insert into Alipay_off(SC_order_id, Trade_No, Amount, payType, Query_status, Query_time) values ('913', 'T913', 66, 'WX', 1, CURRENT_TIMESTAMP)");
		assertEquals("T913", find(post("orderList", "{'onlinePay':1}").getJSONObject("data").getJSONArray("orders"), "orderId", 913).getString("traceNo"));
	}

	@Test
	public void orderListKeepsItsShapeWhenADescribeIsNull() throws Exception {
		// Describe is left null here, unlike in order(), and the bill is still listed with its
		// amount 5.
		app.sql("insert into orders(ID, HallID, TableID, PeopleNum, IsPayoff, Amount) values (922, 1, 18, 2, 0, 5)");
		assertEquals(5, find(post("orderList", "{}").getJSONObject("data").getJSONArray("orders"), "orderId", 922).getIntValue("amount"));
	}

	@Test
	public void recheckReopensAPaidBill() throws Exception {
		order(909, 19, 50, "9091, 909, 19, 0, 101, '宫保鸡丁', 1, '热菜', '份', 25, 2, 2, 50");
		// Makes bill 909 a paid cash bill on a freed table with one payoff row, the state a
		// re-check starts from.
		app.sql("update orders set IsPayoff=1, Payway='现金', Op='张三' where ID=909", "update Tables set Status='A', OrderID=null where ID=19",
				"insert into payoff(OrderID, Payway, PayValue, CurrencyRate) values (909, '现金', 50, 100)");
		JSONObject r = post("recheck", "{'orderId':'909','userId':'8001','userName':'张三'}").getJSONObject("data");
		assertEquals("0订单号909退款成功！", r.getString("code") + r.getString("msg"));
		// Re-checking unpays the bill, deletes its payoff rows, and reopens table 19 with the
		// bill's 50 as TmpAmount.
		assertEquals("false/0/C/909/50", row("select IsPayoff, (select count(*) from payoff where OrderID=909), Status, OrderID, TmpAmount from orders, Tables where orders.ID=909 and Tables.ID=19"));
		// The re-check is logged with amount 50 and one KS_UpTask_YB row is queued for the bill.
		assertEquals("50/7", row("select Amount, (select OpType from KS_UpTask_YB where aOrderID=909) from log where OperateType='重结账' and OrderID=909"));
	}

	/** 银行卡在线支付的重结与快速收银退款: 支付记录改为已退(2); 改不了时答失败, 账单与记录不动 */
	@Test
	public void recheckOfAnOnlinePaymentMarksItRefundedOrAnswersTheFailure() throws Exception {
		// No table has Code 43, so only the bill row exists for 919.
		order(919, 43, 28);
		// Three bank-card payments: T919 belongs to bill 919, while T920 and T921 use SC_order_id
		// '-1'. The check constraint makes any update of T919 or T921 to Query_status 2 fail; only
		// T920 can be marked refunded.
		app.sql("update orders set IsPayoff=1, Payway='银行卡' where ID=919",
				"insert into Alipay_off(SC_order_id, Trade_No, Amount, payType, Query_status, Query_time) values ('919', 'T919', 28, 'BANK', 1, CURRENT_TIMESTAMP),"
						+ " ('-1', 'T920', 28, 'BANK', 1, CURRENT_TIMESTAMP), ('-1', 'T921', 28, 'BANK', 1, CURRENT_TIMESTAMP)",
				"alter table Alipay_off add constraint ck_919 check (Query_status <> 2 or Trade_No not in ('T919', 'T921'))");
		JSONObject r = post("recheck", "{'orderId':'919','userId':'8001','userName':'张三'}").getJSONObject("data");
		assertEquals("1", r.getString("code"));
		// When marking T919 refunded fails, the bill stays paid and the payment keeps status 1.
		assertEquals("true/1", row("select IsPayoff, (select Query_status from Alipay_off where Trade_No='T919') from orders where ID=919"));
		// With orderId '-1' the refund targets a payment by oldTraceNo/traceNo instead of a bill.
		String quick = "{'orderId':'-1','userId':'8001','userName':'张三','oldTraceNo':";
		assertEquals("0", post("recheck", quick + "'T920','traceNo':'T920'}").getJSONObject("data").getString("code"));
		// The refunded payment gets status 2 and its Amount is zeroed.
		assertEquals("2/0", row("select Query_status, Amount from Alipay_off where Trade_No='T920'"));
		r = post("recheck", quick + "'T921','traceNo':'T921'}").getJSONObject("data");
		assertEquals("1快速收银交易号T921 退款失败！", r.getString("code") + r.getString("msg"));
	}

	@Test
	public void jiaojieTotalsTheOperatorsPaidBills() throws Exception {
		// Two paid bills of operator 李四 (user 8002): 100 by cash and 60 by 微信, with matching
		// payoff rows and one category line each.
		app.sql("insert into orders(ID, TableID, Describe, IsPayoff, Amount, Payway, Op) values (911, 0, '', 1, 100, '现金', '李四'), (912, 0, '', 1, 60, '微信', '李四')",
				"insert into payoff(OrderID, Payway, PWTYP, CurrencyRate, PayValue) values (911, '现金', 0, 100, 100), (912, '微信', 0, 100, 60)",
				"insert into detail(OrderID, CategoryID, Categoryname, Amount) values (911, 1, '热菜', 100), (912, 2, '凉菜', 60)");
		JSONObject r = post("jiaojie", "{'userId':'8002','userCode':'456'}").getJSONObject("data");
		// 160 = 100 + 60, taken over both bills.
		assertEquals("2/0/160", r.getIntValue("yj") + "/" + r.getIntValue("wj") + "/" + r.getJSONObject("allAmount").getBigDecimal("amount").intValue());
		assertEquals(60, find(r.getJSONArray("pays"), "payway", "微信").getBigDecimal("amount").intValue());
		assertEquals(100, find(r.getJSONArray("categorys"), "name", "热菜").getBigDecimal("amount").intValue());
	}

	@Test
	public void clearFreesTheTable() throws Exception {
		// Table 16 is made busy directly, with no orders row behind OrderID 908.
		app.sql("update Tables set Status='C', OrderID=908, TmpAmount=12 where ID=16");
		assertEquals("清台成功", post("clear", "{'tableId':16}").getString("message"));
		// Clearing frees the table, drops OrderID to null and zeroes TmpAmount.
		assertEquals("A/null/0", row("select Status, OrderID, TmpAmount from Tables where ID=16"));
	}

	/** 点菜宝传的 tableId 是餐台的 Code(下载给的 tablesId), 与 ID 不同时叫起、清台都按 Code 找台 */
	@Test
	public void upMenuAndClearFindTheTableByItsCode() throws Exception {
		// ID 31 differs from Code 30, so a lookup by ID with tableId 30 would miss this row.
		app.sql("insert into Tables(ID, Code, Name, HallID, Status, OrderID, TmpAmount) values (31, 30, 'B30', 2, 'C', 915, 12)");
		// sta 2 sets the table's menusta to 叫起.
		assertEquals("0", post("upMenu", "{'orderId':915,'tableId':30,'sta':2,'userId':'8001','userCode':'123'}").getString("message"));
		assertEquals("叫起", row("select menusta from Tables where Code=30"));
		assertEquals("清台成功", post("clear", "{'tableId':30}").getString("message"));
		assertEquals("A/null/0", row("select Status, OrderID, TmpAmount from Tables where Code=30"));
	}

	@Test
	public void divertTabMovesTheBillOrMergesItIntoAnOpenOne() throws Exception {
		order(904, 14, 30);
		String move = "{'userId':'8001','userCode':'123','userName':'张三','srcTableId':";
		// Moves bill 904 from table 14 to the free table 21, which lies in hall 2.
		JSONObject r = post("divertTab", move + "14,'tarTableId':21}");
		assertEquals("0操作成功！", r.getString("status") + r.getString("message"));
		// The bill takes the target's table and hall, CodePath records the source table, and one
		// '换桌' log row is written.
		assertEquals("21/2/14桌转入/1", row("select TableID, HallID, CodePath, (select count(*) from log where OperateType='换桌' and OrderID=904) from orders where ID=904"));
		// Target 21 becomes busy with 904 and source 14 is freed.
		assertEquals("C/904/A", row("select a.Status, a.OrderID, b.Status from Tables a, Tables b where a.ID=21 and b.ID=14"));
		order(905, 15, 30, "9051, 905, 15, 0, 202, '凉拌木耳', 2, '凉菜', '盘', 15, 2, 2, 30");
		order(906, 20, 10, "9061, 906, 20, 0, 202, '凉拌木耳', 2, '凉菜', '盘', 10, 1, 1, 10");
		// Target 20 already holds bill 906, so 905 is merged into it instead of moved.
		assertEquals(0, post("divertTab", move + "15,'tarTableId':20}").getIntValue("status"));
		// The moved detail line now belongs to 906, and OldOrderid marks its origin as '拼905'.
		assertEquals("906/拼905", row("select OrderID, OldOrderid from detail where ID=9051"));
		// 40 = 30 + 10 on both the bill and the table, and the emptied bill 905 is closed as paid.
		assertEquals("40/40/true", row("select a.Amount, TmpAmount, b.IsPayoff from orders a, Tables, orders b where a.ID=906 and Tables.ID=20 and b.ID=905"));
	}

	@Test
	public void divertTabMergeMovesTheSourcePaymentsAndPromotions() throws Exception {
		// Tables 41 and 42 are added here; they are not in the class seed.
		app.sql("insert into Tables(ID, Code, Name, HallID, Status) values (41, 41, 'A41', 1, 'A'), (42, 42, 'A42', 1, 'A')");
		order(917, 41, 10, "9171, 917, 41, 0, 202, '凉拌木耳', 2, '凉菜', '盘', 10, 1, 1, 10");
		order(918, 42, 12, "9181, 918, 42, 0, 202, '凉拌木耳', 2, '凉菜', '盘', 12, 1, 1, 12");
		// A KS_YPayOff row and an RD_CX row tie extra data to the source bill 917.
		app.sql("insert into KS_YPayOff(OrderID, TableID, tableName, Status) values (917, 41, 'A41', 1)", "insert into RD_CX(id, order_id) values (1, 917)");
		assertEquals(0, post("divertTab", "{'userId':'8001','userCode':'123','userName':'张三','srcTableId':41,'tarTableId':42}").getIntValue("status"));
		// After the merge both rows point at bill 918, and the payment row also at table 42.
		assertEquals("918/42/918", row("select OrderID, TableID, (select order_id from RD_CX where id=1) from KS_YPayOff"));
	}

	@Test
	public void outMenuMarksDishesServedAndTheTableWhenAllAre() throws Exception {
		order(903, 13, 40, "9031, 903, 13, 0, 101, '宫保鸡丁', 1, '热菜', '份', 28, 1, 1, 28", "9032, 903, 13, 0, 202, '凉拌木耳', 2, '凉菜', '盘', 12, 1, 1, 12");
		// outTag 0 puts the table's menusta into 上菜中.
		assertEquals("0", post("outMenu", "{'id':9031,'outTag':0}").getString("message"));
		assertEquals("上菜中", row("select menusta from Tables where ID=13"));
		post("outMenu", "{'id':9031,'outTag':1}");
		// Serving one of the two dishes sets its OutTag but leaves the table in 上菜中, because 9032
		// is still out.
		assertEquals("1/上菜中", row("select OutTag, menusta from detail, Tables where detail.ID=9031 and Tables.ID=13"));
		post("outMenu", "{'id':9032,'outTag':1}");
		// Once every dish of bill 903 is served, the table reads 菜上齐.
		assertEquals("菜上齐", row("select menusta from Tables where ID=13"));
	}

	@Test
	public void sellOutSetsTheQuantityLeftOrSoldOutOrBackOnSale() throws Exception {
		// Each entry is "num sent/expected Quantity/Status" and steps run in order on dish 202
		// (seeded -1/1): num 0 gives 0/0, 5 gives 5/1, and -1 gives -1/1 again.
		for (String e : new String[] {"0/0", "5/1", "-1/1"}) {
			assertEquals("0", post("sellOut", "{'id':202,'num':" + e.substring(0, e.indexOf('/')) + "}").getString("message"));
			assertEquals(e, row("select Quantity, Status from Menu where ID=202"));
		}
	}

	@Test
	public void upMenuSetsTheTableStateAndPushesTheBillToTheKds() throws Exception {
		order(914, 22, 28, "9141, 914, 22, 0, 101, '宫保鸡丁', 1, '热菜', '份', 28, 1, 1, 28");
		// The local HTTP server on an ephemeral loopback port records each request as "URI body"
		// and answers 200 with no body.
		BlockingQueue<String> kds = new LinkedBlockingQueue<String>();
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			kds.add(ex.getRequestURI() + " " + new Scanner(ex.getRequestBody(), "UTF-8").useDelimiter("\\A").next());
			ex.sendResponseHeaders(200, -1);
			ex.close();
		});
		server.start();
		// The KDS switch and host are static, so they are saved here and restored in finally;
		// otherwise later tests would keep pushing to a stopped server.
		String host = SystemUpdateManager.getHotwayHost();
		SystemUpdateManager.setHotwayKds(true);
		SystemUpdateManager.hotwayHost = "http://127.0.0.1:" + server.getAddress().getPort();
		try {
			assertEquals("0", post("upMenu", "{'orderId':914,'tableId':22,'sta':1,'userId':'8001','userCode':'123'}").getString("message"));
			assertEquals("等叫", row("select menusta from Tables where ID=22"));
			// Waits up to ten seconds; if nothing arrives, sent is null and the next line fails
			// the test.
			String sent = kds.poll(10, TimeUnit.SECONDS);
			// The first 12 characters are the path "/kds/option" plus the space added by the
			// recorder; the rest is the JSON body.
			JSONObject push = JSON.parseObject(sent.substring(12)), dish = push.getJSONArray("body").getJSONObject(0);
			// sta 1 sends task wait, with waiter code 8001 and the dish and table name B22 from
			// the bill.
			assertEquals("/kds/option wait8001宫保鸡丁B22", sent.substring(0, 12) + push.getString("task") + push.getJSONObject("waiter").getString("code")
					+ dish.getString("menuName") + dish.getString("tableName"));
			// 接口注释的请求体只有 orderId、tableId、sta: 没有 userId 也推送到 kds
			order(916, 18, 28, "9161, 916, 18, 0, 101, '宫保鸡丁', 1, '热菜', '份', 28, 1, 1, 28");
			// Bill 916 is another bill on table 18; sta 2 without any user fields still pushes,
			// and the task becomes wake.
			assertEquals("0", post("upMenu", "{'orderId':916,'tableId':18,'sta':2}").getString("message"));
			push = JSON.parseObject(kds.poll(10, TimeUnit.SECONDS).substring(12));
			assertEquals("wake宫保鸡丁", push.getString("task") + push.getJSONArray("body").getJSONObject(0).getString("menuName"));
		} finally {
			SystemUpdateManager.setHotwayKds(false);
			SystemUpdateManager.hotwayHost = host;
			server.stop(0);
		}
	}

	/** 错误路径, 按代码的应答: 转到不存在的餐台照样转过去; 重结未结的账单答"不存在"; 再沽清已沽清的菜, 行不变 */
	@Test
	public void errorPathsAnswerAsTheCodeDoes() throws Exception {
		// Bill 907 sits on table 17; no table with ID or Code 99 exists.
		order(907, 17, 20);
		JSONObject r = post("divertTab", "{'srcTableId':17,'tarTableId':99,'userId':'8001','userCode':'123','userName':'张三'}");
		assertEquals("0操作成功！", r.getString("status") + r.getString("message"));
		// The bill moves to table 99 anyway, with HallID 0, and table 17 is freed.
		assertEquals("99/0/A", row("select TableID, orders.HallID, Status from orders, Tables where orders.ID=907 and Tables.ID=17"));
		// Table 0 matches no table row, so bill 910 exists only as an unpaid orders row.
		order(910, 0, 0);
		r = post("recheck", "{'orderId':'910','userId':'8001','userName':'张三'}").getJSONObject("data");
		// Re-checking an unpaid bill answers 不存在 and leaves IsPayoff false.
		assertEquals("1订单号910不存在！", r.getString("code") + r.getString("msg"));
		assertEquals("false", row("select IsPayoff from orders where ID=910"));
		// Dish 201 was seeded already at 0/0, so selling it out again answers success and the row
		// stays the same.
		assertEquals("0", post("sellOut", "{'id':201,'num':0}").getString("message"));
		assertEquals("0/0", row("select Quantity, Status from Menu where ID=201"));
	}
}
