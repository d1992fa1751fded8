/*
 * Tests the query endpoints on one WebAppHarness that is started once for the class and shares a
 * single seed. The seed has a hall, tables 5 and 6, three dishes, open order 8 on table 5 with two
 * detail rows, and one call row. Most requests send JSON inside one form field and compare the
 * exact response text or the rows written afterwards. Because every test sees the same database, a
 * test that changes a row either restores it or uses rows the others do not read.
 */
package service.all.action;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;


import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import service.WebAppHarness;

/** 查询(QueryInfoAction, /mobserver/queryInfo/<方法>.do): 沽清、查台、划菜、催菜、呼叫服务员 */
public class QueryInfoActionTest {
	private static WebAppHarness app;

	@BeforeClass
	public static void start() throws Exception {
		app = new WebAppHarness();
		// Menu quantities -1, 3 and 0 decide which dishes the sold-out query lists.
		app.sql("insert into SysConfig(ID, I) values (5501, 321)", "insert into Hall(ID, Name) values (1, '大厅')",
				"insert into Tables(ID, Code, Name, HallID, Status) values (5, 5, 'A5', 1, 'C'), (6, 6, 'A6', 1, 'A')",
				"insert into Menu(ID, Name, Unit1, Price1, Quantity) values (1, '宫保鸡丁', '份', 28, -1), (2, '鱼香肉丝', '份', 22.5, 3), (3, '红烧肉', '份', 40, 0)",
				"insert into orders(ID, HallID, TableID, PeopleNum, PalmID, Describe, IsPayoff) values (8, 1, 5, 3, '001', '少辣', 0)",
				"insert into detail(OrderID, MenuID, Menuname, Unit, Price, Quantity, OutTag, MNTY, MSID) values"
						+ " (8, 1, '宫保鸡丁', '份', 28, 2, 0, 1, -1), (8, 2, '鱼香肉丝', '份', 22.5, 1, 0, 1, -1)",
				"insert into pad_call_detail(id, tableId, type, uuid, peopleInfo, is_hj) values (4, 0, 'pad', 'u1', '前台', 1)");
		app.start();
	}

	@AfterClass
	public static void stop() {
		app.stop();
	}

	@Test
	public void findGQListsDishesWithTenOrLess() throws Exception {
		// Dishes 2 (3 left) and 3 (0 left) are listed, while dish 1, stored with -1, is not.
		// Prices and quantities come back with four decimal places.
		assertEquals("{\"total\":2,\"error\":\"\",\"rows\":[{\"menuId\":2,\"menuName\":\"鱼香肉丝\",\"unit\":\"份\",\"price\":22.5000,\"quantity\":3.0000},"
				+ "{\"menuId\":3,\"menuName\":\"红烧肉\",\"unit\":\"份\",\"price\":40.0000,\"quantity\":0.0000}]}", app.call("/queryInfo/findGQ.do"));
	}

	@Test
	public void findTableAnswersTheOpenOrder() throws Exception {
		// Table 5 holds order 8, so its hall name, people count and note come back.
		JSONObject r = JSON.parseObject(app.call("/queryInfo/findTable.do", "table", "{\"tableId\":5,\"uuid\":\"x\"}"));
		assertEquals("8|大厅|3|少辣|2", r.get("orderId") + "|" + r.get("hallName") + "|" + r.get("peopleNum") + "|" + r.get("cookMode") + "|" + r.get("total"));
		// Table 6 has no open order, so the action answers an error text instead.
		assertEquals("{\"error\":\"抱歉,没有查到相关信息\",\"result\":\"\"}", app.call("/queryInfo/findTable.do", "table", "{\"tableId\":6}"));
		// Without the table parameter the action answers an error instead of failing.
		assertEquals("{\"error\":\"未传递参数\",\"result\":\"\"}", app.call("/queryInfo/findTable.do"));
	}

	@Test
	public void outTagMarksDishesServed() throws Exception {
		// Status 1 sets OutTag on the row for dish 2 of order 8. Status 0 then clears it, leaving
		// the seed as it was for the other tests.
		assertEquals("{\"error\":\"\",\"result\":\"划菜成功\"}", app.call("/queryInfo/outTag.do", "order", "{\"orderId\":8,\"menuId\":2,\"status\":1}"));
		assertEquals("1", app.one("select OutTag from detail where OrderID = 8 and MenuID = 2"));
		assertEquals("{\"error\":\"\",\"result\":\"取消划菜成功\"}", app.call("/queryInfo/outTag.do", "order", "{\"orderId\":8,\"menuId\":2,\"status\":0}"));
		assertEquals("0", app.one("select OutTag from detail where OrderID = 8 and MenuID = 2"));
	}

	@Test
	public void rushFoodCountsHurriesAndPrintsAWarning() throws Exception {
		assertEquals("{\"error\":\"\",\"result\":\"催菜成功\"}", app.call("/queryInfo/rushFood.do", "order", "{\"orderId\":8,\"menu\":\"1\",\"palmId\":\"001\"}"));
		// A hurry writes a row under the negated order id -8, with type 4 and the dish's quantity
		// of 2.
		assertEquals("4|2.0000", app.one("select type || '|' || Quantity from detail where OrderID = -8 and MenuID = 1"));
		app.call("/queryInfo/rushFood.do", "order", "{\"orderId\":8,\"menu\":\"1\",\"palmId\":\"001\"}");
		// After two hurries, the original row of dish 1 counts 2.
		assertEquals("2", app.one("select HurryMenuNum from detail where OrderID = 8 and MenuID = 1"));
		// The warning is recorded under operator 001 and names the hall and the table.
		assertEquals("厅名:大厅餐桌:5001", app.one("select describe from errorPrint where operator = '001'"));
		// Each hurry queues one warning print job, so two calls give two.
		assertEquals("2", app.one("select count(*) from PrintJob where BillType = '警告单' and OrderID = 8"));
	}

	@Test
	public void padCallWritesTheCall() throws Exception {
		// An empty task produces a standard text that names the table.
		assertEquals("{\"error\":\"\",\"result\":\"呼叫成功!\"}", app.call("/queryInfo/padCall.do", "cmd", "{\"tableId\":5,\"task\":\"\",\"uuid\":\"x\"}"));
		assertEquals("[5]号餐桌点菜完成,呼叫服务员", app.one("select task from pad_call_detail where tableId = 5"));
		app.call("/queryInfo/padCall.do", "cmd", "{\"tableId\":0,\"task\":\"要水\",\"uuid\":\"padu1\"}");
		// The new row's people value matches the seeded row's peopleInfo and is appended in
		// brackets to the task. The newest row is found by the highest id.
		assertEquals("前台|要水[前台]|0", app.one("select people || '|' || task || '|' || is_hj from pad_call_detail where id = (select max(id) from pad_call_detail)"));
	}

	/** 同时呼叫: 每个呼叫各得一个号, 都写入 */
	@Test
	public void padCallsAtTheSameTimeAreAllWritten() throws Exception {
		// Eight threads send sixteen calls for table 6 at once, and every one must answer success.
		ExecutorService pool = Executors.newFixedThreadPool(8);
		List<Future<String>> answers = new ArrayList<Future<String>>();
		for (int i = 0; i < 16; i++) {
			answers.add(pool.submit(() -> app.call("/queryInfo/padCall.do", "cmd", "{\"tableId\":6,\"task\":\"\"}")));
		}
		for (Future<String> answer : answers) {
			assertEquals("{\"error\":\"\",\"result\":\"呼叫成功!\"}", answer.get());
		}
		pool.shutdown();
		// Table 6 is called only in this test, so exactly 16 rows show that no call was lost or
		// overwritten.
		assertEquals("16", app.one("select count(*) from pad_call_detail where tableId = 6"));
	}
}
