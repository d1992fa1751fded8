/*
 * Serves point-of-sale queries and re-checkout over a SQL Server database reached through
 * getDatabaseService(). Read paths build SQL text, run queryAllAsJson, pull the "rows" array from
 * the returned JSON and map each row onto a VO or copy it into a fastjson result object. Date
 * fields arrive as nested objects carrying epoch milliseconds, so getTime reformats them. recheck
 * reopens a paid order: it checks the order and its table, refunds any online payment through the
 * merchant payment endpoint (refund), then resets the order's tables in one Spring transaction.
 * Every public entry point returns a JSON string with "code" and "msg" or the queried data.
 */
package service.all.service.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.sql.CallableStatement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.transaction.TransactionDefinition;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.interceptor.TransactionAspectSupport;
import org.springframework.transaction.support.DefaultTransactionDefinition;

import service.all.service.KingQueryService;
import service.all.support.Md5Utils;
import service.orm.all.VO.JiaojieVO;
import service.orm.all.VO.OnlinePayVO;
import service.orm.all.VO.OrderVO;
import service.orm.all.VO.ReCheckVO;
import service.util.HttpUtils;
import service.util.LogUtil;
import service.util.MchntCacheUtils;
import service.util.StringUtils;

public class KingQueryServiceImpl extends AbstractServiceImpl implements
		KingQueryService {

	/**
	 * Parses the row JSON, reads the named field as a nested object and formats its "time" value
	 * (epoch milliseconds) in the JVM's default time zone. A missing field, a missing "time" or a
	 * non-numeric value falls into the empty catch and yields an empty string, so callers never
	 * see an exception from here. The formatter is created per call, so no formatter instance is
	 * shared between threads.
	 */
	private String getTime(String json, String field) {
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");

		JSONObject jsonObject = JSONObject.parseObject(json);
		String obdt = jsonObject.getString(field);

		JSONObject obdtJson = JSONObject.parseObject(obdt);
		
		try {
			Object timeStr = obdtJson.get("time");
			Long time = Long.parseLong(timeStr.toString());
			return simpleDateFormat.format(new Date(time));
		} catch (Exception e) {
		}
		return "";
	}

	/**
	 * 转义SQL字符串字面量中的单引号
	 */
	private String escapeSql(String value) {
		// Doubling each single quote keeps a value inside its quoted literal, e.g. O'Neil becomes
		// O''Neil; null is passed through, so callers concatenating it get the text "null".
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * 在线支付订单
	 * @return
	 */
	private String findOnlineOrders() {
		// Selects only records with Query_status=1 whose Query_time falls on the current database
		// day (DATEDIFF in days equals 0).
		String aSQL = "select SC_order_id as orderId,Query_status as status, Amount as amount,URL as barcode,"
				+ "Query_time as payTime,payType ,Trade_No as traceNo,APPID as refernumber,Seller_Email as tracenumber,Pay_ID as payID,Pay_Name as payName  "
				+ "From Alipay_off  where Query_status=1 and (DATEDIFF(day,Query_time,GETDATE())=0)";
		String item = "";
		try {

			item = getDatabaseService().queryAllAsJson(aSQL);
			JSONObject listJson = JSONObject.parseObject(item);

			JSONArray jsonArray = listJson.getJSONArray("rows");

			List<OnlinePayVO> ordersList = new ArrayList<OnlinePayVO>();
			for (Object row : jsonArray) {
				OnlinePayVO orderVO = JSONObject.parseObject(row.toString(),
						OnlinePayVO.class);
				orderVO.setPayTime(getTime(row.toString(), "payTime"));
				ordersList.add(orderVO);
			}

			LogUtil.info("数据:", item);
			JSONObject result = new JSONObject();
			result.put("orders", ordersList);
			result.put("total", ordersList.size());

			// The result has the shape {"orders":[...],"total":n}. If an exception is swallowed
			// below, item still holds either an empty string (query failed) or the raw query JSON
			// (mapping failed).
			item = result.toString();
		} catch (Exception e) {
		}

		return item;
	}

	/**
	 * Offline orders come from the orders table joined to their table row and to any paid
	 * online-payment record; isOnline switches to the online-only list instead.
	 */
	@Override
	public String findOrderList(boolean isOnline) {
		//在线支付
		if(isOnline){
			return findOnlineOrders();
		}
		// The INNER JOIN drops orders whose TableID has no matching tables.code. The LEFT JOIN
		// keeps orders without payment records, but an order with two paid records appears twice.
		// Missing discount defaults to 1 and missing DS amounts to 0.
		String aSQL = "select a.id as orderId ,a.orderDateTime,a.checkOutDateTime, a.isPayOff , a.describe , a.tableId , a.palmID , isNull(dsamount,0) as dsamount "
				+ ", isNull(DirectDSAmount,0) as DirectDSAmount, isNull(Discount,1) as discount, "
				+ " a.peopleNum ,a.op,  a.Amount,a.hallid,b.name as tableName, "
				+ "c.payType as payType,c.Trade_No as traceNo,c.APPID as refernumber, "
				+ " c.Query_status as status, c.Amount as payamount,c.Query_time as payTime,c.Seller_Email as tracenumber from orders a "
				+ " INNER JOIN tables b ON b.code= a.TableID "
				+ " left JOIN Alipay_off c ON c.SC_order_id = a.id and c.Query_status=1 ";

		String item = "";
		try {

			item = getDatabaseService().queryAllAsJson(aSQL);
			JSONObject listJson = JSONObject.parseObject(item);

			JSONArray jsonArray = listJson.getJSONArray("rows");

			List<OrderVO> ordersList = new ArrayList<OrderVO>();
			for (Object row : jsonArray) {
				OrderVO orderVO = JSONObject.parseObject(row.toString(),
						OrderVO.class);
				orderVO.setCheckOutDateTime(getTime(row.toString(),
						"checkOutDateTime"));
				orderVO.setOrderDateTime(getTime(row.toString(),
						"orderDateTime"));
				orderVO.setPayTime(getTime(row.toString(), "payTime"));
				// Describe can come back padded with spaces, so it is trimmed before returning;
				// null is left alone.
				if (orderVO.getDescribe() != null)
					orderVO.setDescribe(orderVO.getDescribe().trim());
				ordersList.add(orderVO);
			}

			LogUtil.info("数据:", item);
			JSONObject result = new JSONObject();
			result.put("orders", ordersList);
			result.put("total", ordersList.size());

			item = result.toString();
		} catch (Exception e) {
		}

		return item;
	}

	/**
	 * 根据SQL语句获取结果，结果为list
	 * 
	 * @param aSQL
	 * @return
	 */
	private JSONArray getSqlDate(String aSQL) {
		// Returns the full rows array, or null when the query or parse fails, so callers put null
		// into their result rather than failing.
		try {
			String item = getDatabaseService().queryAllAsJson(aSQL);
			JSONObject listJson = JSONObject.parseObject(item);

			return listJson.getJSONArray("rows");
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * 根据SQL语句获取结果，结果只有一行，并转为json处理
	 * 
	 * @param aSQL
	 * @return
	 */
	private JSONObject getSqlRowDate(String aSQL) {
		try {
			String item = getDatabaseService().queryAllAsJson(aSQL);
			JSONObject listJson = JSONObject.parseObject(item);
			JSONArray jsonArray = listJson.getJSONArray("rows");

			// An empty result makes get(0) throw, which is turned into null just like a query
			// failure.
			return JSON.parseObject(jsonArray.get(0).toString());
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Unlike the helpers above, failures propagate to the caller. An aggregate over no rows, such
	 * as sum() with no matches, yields a null field and is reported as 0 instead of null.
	 */
	public BigDecimal queryAmnount(String hql, String field) throws Exception {
		String orderAmountStr = getDatabaseService().queryAllAsJson(hql);
		JSONObject orderAmountPage = JSON.parseObject(orderAmountStr);
		JSONArray orderArray = JSONArray.parseArray(orderAmountPage.get("rows")
				.toString());
		JSONObject orderAmountJson = JSON.parseObject(orderArray.get(0)
				.toString());
		Object amountObj = orderAmountJson.get(field);
		if (amountObj == null) {
			return new BigDecimal(0);
		}
		return orderAmountJson.getBigDecimal(field);
	}

	/**
	 * Same lookup as queryAmnount but read as an Integer; a null field such as a count column that
	 * was not returned gives 0.
	 */
	public Integer queryInt(String hql, String field) throws Exception {
		String orderAmountStr = getDatabaseService().queryAllAsJson(hql);
		JSONObject orderAmountPage = JSON.parseObject(orderAmountStr);
		JSONArray orderArray = JSONArray.parseArray(orderAmountPage.get("rows")
				.toString());
		JSONObject orderAmountJson = JSON.parseObject(orderArray.get(0)
				.toString());
		Object amountObj = orderAmountJson.get(field);
		if (amountObj == null) {
			return new Integer(0);
		}
		return orderAmountJson.getInteger(field);
	}

	/**
	 * 交接查询
	 * 
	 * @param op
	 * @return
	 */
	@Override
	public String jiaojieData(String op, JiaojieVO jiaojieVO) {
		// Four filter variants are built because the queries below use different table aliases,
		// and some need a leading "where" while others append to an existing one. whereA and
		// whereB begin with "where" only when they hold a condition, so with no operator and no
		// start time they stay empty.
		String where = "";
		String andWhereB = "";
		String whereA = "";
		String whereB = "";
		// The start time gates the whole time range. The end is used alongside it, giving a
		// half-open window: start 08:00 and end 20:00 include 08:00:00 but not 20:00:00.
		if (StringUtils.isNotEmptyOrNull(op)) {
			where = " and op='" + escapeSql(op) + "'";
			andWhereB = " and b.op='" + escapeSql(op) + "'";
			whereA = " where a.op='" + escapeSql(op) + "'";
			whereB = " where b.op='" + escapeSql(op) + "'";
			if (StringUtils.isNotEmptyOrNull(jiaojieVO.getStartTime())) {
				where += " and checkoutdatetime>='" + escapeSql(jiaojieVO.getStartTime())
						+ "' and checkoutdatetime<'" + escapeSql(jiaojieVO.getEndTime())
						+ "'";
				andWhereB += " and b.checkoutdatetime>='"
						+ escapeSql(jiaojieVO.getStartTime())
						+ "' and b.checkoutdatetime<'"
						+ escapeSql(jiaojieVO.getEndTime()) + "'";
				whereA += " and a.checkoutdatetime>='"
						+ escapeSql(jiaojieVO.getStartTime())
						+ "' and a.checkoutdatetime<'" + escapeSql(jiaojieVO.getEndTime())
						+ "'";
				whereB += " and b.checkoutdatetime>='"
						+ escapeSql(jiaojieVO.getStartTime())
						+ "' and b.checkoutdatetime<'"
						+ escapeSql(jiaojieVO.getEndTime()) + "'";
			}
		} else {
			if (StringUtils.isNotEmptyOrNull(jiaojieVO.getStartTime())) {
				where += " and checkoutdatetime>='" + escapeSql(jiaojieVO.getStartTime())
						+ "' and checkoutdatetime<'" + escapeSql(jiaojieVO.getEndTime())
						+ "'";
				andWhereB += " and b.checkoutdatetime>='"
						+ escapeSql(jiaojieVO.getStartTime())
						+ "' and b.checkoutdatetime<'"
						+ escapeSql(jiaojieVO.getEndTime()) + "'";
				whereA += " where a.checkoutdatetime>='"
						+ escapeSql(jiaojieVO.getStartTime())
						+ "' and a.checkoutdatetime<'" + escapeSql(jiaojieVO.getEndTime())
						+ "'";
				whereB += " where b.checkoutdatetime>='"
						+ escapeSql(jiaojieVO.getStartTime())
						+ "' and b.checkoutdatetime<'"
						+ escapeSql(jiaojieVO.getEndTime()) + "'";
			}
		}

		// Groups payoff rows by payment method and currency. Each amount is payvalue times
		// currencyrate divided by 100, e.g. payvalue 200 at currencyrate 650 counts as 1300.
		String payWaySQL = "select b.payway,b.PWTYP,b.CurrencyName,b.CurrencyRate,count(orderid) as num,sum((b.payvalue*b.currencyrate)/100) as amount, sum(b.balance) as balance,b.caltag,"
				+ "sum(isnull(LQSSAm,0)) as LQSSAm, sum(isnull(LQNum,0)) as LQNum "
				+ "from orders a join payoff b on a.id=b.orderid "
				+ whereA
				+ "  group by b.payway,b.CurrencyName,b.CurrencyRate,b.caltag,b.PWTYP";
		// Paid and unpaid order counts share the plain where filter, which starts with " and"
		// because these queries already have a WHERE clause.
		String paidNumSQL = "select count(*) as yj from orders a where ispayoff=1"
				+ where;
		String unpaidNumSQL = "select count(*) as wj from orders a where ispayoff=0"
				+ where;
		// Revenue totals include only paid orders whose payway is not the cancelled marker.
		String amountSQL = "select sum(amount) as amount,sum(directdsamount) as directdsamount,"
				+ "sum(dsamount) as dsamount, sum(InvoiceAmount) as InvoiceAmount, sum(InvoicePoundage)as InvoicePoundage,"
				+ "sum(factamount) as factamount, sum(ndamount) as ndamount,"
				+ "Sum(SSAmount) as SSAmount,Sum(abs(TCAM)) as TCAM,Sum(ZSAM) as ZSAM, sum(HCAM) as HCAM "
				+ "from orders where ispayoff=1 and payway<>'已取消' ";
		amountSQL += where;
		
		// The fee query and the category query use andWhereB because their WHERE already holds a
		// join or a paid condition. payWaySQL, cancelNumSQL and balanceSQL take whereA or whereB,
		// which supply their own leading "where".
		String feeSQL = "select sum(a.FeeValue) as FeeValue "
				+ " from OrderFee a,orders b where b.id=a.orderid " + andWhereB;
		String categorySQL = "select sum(a.amount) as amount,"
				+ "sum(isnull(a.factamount,0)) as factamount,(Case when isnull(a.IsAddIncome,0)=1 then '做法费用' else a.Categoryname end) as name, "
				+ "isnull(a.IsAddIncome,0) as IsAddIncome from detail a inner join orders b on a.orderid=b.id  where b.ispayoff=1 "
				+ andWhereB + "  group by a.Categoryid,a.Categoryname,a.IsAddIncome order by a.Categoryid  ";
		// The LEFT JOIN keeps orders without cancelled items, and isnull turns their quantity into
		// 0. abs makes the total positive, since stored quantities may be negative.
		String cancelNumSQL = "select abs(sum(isnull(a.quantity,0)) )as TCNum from orders b left join cancelmenudetail a on a.orderid = b.id "
				+ whereB;

		String balanceSQL = "select sum(isnull(balance,0)) as balance from Vpayoff a  "
				+ whereA;
		JSONObject result = new JSONObject();
		// 支付方式
		result.put("pays", getSqlDate(payWaySQL));
		// These five lookups share one try block. If any one throws, all five are reset to 0,
		// including values that had already been read.
		try {
			result.put("yj", queryInt(paidNumSQL, "yj"));
			result.put("wj", queryInt(unpaidNumSQL, "wj"));
			result.put("feeValue", queryAmnount(feeSQL, "FeeValue"));
			result.put("tcNum", queryAmnount(cancelNumSQL, "TCNum"));
			result.put("balance", queryAmnount(balanceSQL, "balance"));
		} catch (Exception e) {
			result.put("yj", 0);
			result.put("wj", 0);
			result.put("feeValue", 0);
			result.put("tcNum", 0);
			result.put("balance", 0);
		}
		// 营业总额
		result.put("allAmount", getSqlRowDate(amountSQL));
		// 分类总额
		result.put("categorys", getSqlDate(categorySQL));
		return result.toString();
	}

	/**
	 * Throws when the station lookup fails; jiaojieTransferdata catches that and keeps station id
	 * 0.
	 */
	public int queryStation() throws Exception {
		return getDatabaseService()
				.getUniqueResultTSQL("SELECT id From Station ").intValue(0);
	}

	/**
	 * 调整交接数据接口
	 * 
	 * @param op
	 * @return
	 */
	@Override
	public String jiaojieTransferdata(String op, JiaojieVO jiaojieVO) {
		JSONObject result = new JSONObject();
		CallableStatement proc = null;
		// sid stays 0 when the station query fails, and the procedure still runs with that value.
		int sid = 0;
		try {
			sid = queryStation();
		} catch (Exception e) {

		}
		int code = 0;
		try {
			long now = System.currentTimeMillis();

			proc = getDatabaseService().getConnection().prepareCall(
					"{call transferdata_New(?,?,?)}");

			proc.setInt(1, sid);
			// An empty or null operator is replaced with the fixed name "Admin_Demo" for the
			// procedure's second argument.
			if (StringUtils.isEmptyOrNull(op))
				proc.setString(2, "Admin_Demo");
			else
				proc.setString(2, op);
			// code is passed in as 0 and is never reassigned, so the response always reports code
			// 0. Success or failure shows only in msg.
			proc.setInt(3, code);
			proc.execute();

			String str = "转移账单数据成功，耗时【" + (System.currentTimeMillis() - now)
					+ "】毫秒.";
			LogUtil.info(str);
			result.put("msg", str);
		} catch (Exception e) {
			LogUtil.info("转移账单数据失败：" + e.getMessage());
			result.put("msg", "转移账单数据失败");
		} finally {
			// Closing the statement in finally releases it on both the success and failure paths.
			// A close error is ignored so it cannot replace the message already set.
			if (proc != null) {
				try {
					proc.close();
				} catch (Exception e) {
				}
			}
		}
		result.put("stationId", sid);
		result.put("code", code);
		return result.toString();
	}

	/**
	 * Matches on Trade_No when isTrade is set, otherwise on sc_order_id, and only among paid
	 * (Query_status=1) records.
	 */
	private OnlinePayVO findOnlineOrder(String orderId, boolean isTrade) {
		String aSQL = "select SC_order_id as orderId,Query_status as status, Amount as amount,URL as barcode,"
				+ "Query_time as payTime,payType ,Trade_No as traceNo,APPID as refernumber,Seller_Email as tracenumber "
				+ "From Alipay_off  where Query_status=1 and ";
		if (isTrade) {
			aSQL += " Trade_No ='" + escapeSql(orderId) + "' order by id ";
		} else {
			aSQL += " sc_order_id ='" + escapeSql(orderId) + "' order by id ";
		}
		String item = "";
		OnlinePayVO orderVO = null;
		try {

			item = getDatabaseService().queryAllAsJson(aSQL);
			JSONObject listJson = JSONObject.parseObject(item);

			JSONArray jsonArray = listJson.getJSONArray("rows");

			// Each row overwrites the previous one, so with "order by id" the returned record is
			// the one with the highest id. The method returns null when nothing matches or the
			// query fails.
			for (Object row : jsonArray) {
				orderVO = JSONObject.parseObject(row.toString(),
						OnlinePayVO.class);
				orderVO.setPayTime(getTime(row.toString(), "payTime"));
			}
		} catch (Exception e) {
		}

		return orderVO;
	}

	/**
	 * Sends a signed refund request for one online payment and reports true only when the service
	 * answers with msg exactly "SUCCESS".
	 */
	public boolean refund(OnlinePayVO onlinePayVO) {
		LogUtil.info("进入支付退款过程：" + onlinePayVO.getOrderId());
		Map<String, String> map = new HashMap<>();
		map.put("mchnt_cd", MchntCacheUtils.getMchntCach().get("mchnt_cd").toString());
		map.put("act", "refund");
		// Quick-checkout payments carry order id "-1" and are identified by their refernumber;
		// ordinary orders use the payment's trace number.
		if (onlinePayVO.getOrderId().equals("-1")) {
			map.put("trade_no", onlinePayVO.getRefernumber() + "");
		} else {
			String trade_no = onlinePayVO.getTraceNo();
			map.put("trade_no", trade_no);
		}
		String signKey = MchntCacheUtils.getMchntCach().get("sign_key").toString();
		// The signature covers only mchnt_cd, act and trade_no. status, sign and sign_type are
		// added afterwards, so they are not part of the signed content.
		String sign = Md5Utils.createSign(signKey, map);
		map.put("status", "0");
		map.put("sign", sign);
		map.put("sign_type", "MD5");
		LogUtil.info("支付退款：" + map.toString());
		// Merchant number, signing key and base URL are all read from the merchant cache, which
		// must contain these keys or toString() fails on null.
		String result = HttpUtils.httpPost(MchntCacheUtils.getMchntCach().get("pay_url").toString() + "/api/pay/query", map, "");
		JSONObject json = JSON.parseObject(result);
		LogUtil.info("支付退款返回：" + json.toJSONString());
		String msg = json.get("msg") + "";
		if (!msg.equals("SUCCESS")) {
			return false;
		}
		return true;
	}

	/**
	 * 快速收银退款
	 * 
	 * @param reCheckVO
	 * @return
	 */
	private String quickTui(ReCheckVO reCheckVO) {
		JSONObject result = new JSONObject();
		boolean isOnlineTui = false;
		// A quick-checkout refund is located by the old trace number, matched against Trade_No
		// rather than the order id.
		OnlinePayVO onlinePayVO = findOnlineOrder(reCheckVO.getOldTraceNo(),
				true);
		if (onlinePayVO == null) {
			result.put("code", 1);
			result.put("msg", "快速收银交易号" + reCheckVO.getOldTraceNo()
					+ "查询不到此交易号！");
			return result.toString();
		}
		// Payments of type BANK are treated as already refunded and skip the remote call. Every
		// other type depends on refund() returning true.
		if (onlinePayVO.getPayType().equals("BANK")) {
			isOnlineTui = true;
		} else {
			isOnlineTui = refund(onlinePayVO);
		}
		// 更新原有轮询表
		String updateSQL = "update Alipay_off set Amount=0,Query_status=2,Memo='退款操作'  where Query_status=1 and Trade_No=?";
		try {
			// The paid record is marked refunded (status 2, amount 0) only after the refund
			// succeeds. A failure in this update answers the refund as failed.
			if (isOnlineTui) {
				getDatabaseService().executeTransactHql(updateSQL,
						new Object[] { reCheckVO.getOldTraceNo() });
			}
		} catch (Exception e) {
			LogUtil.info("更新支付记录退款状态失败：" + e.getMessage());
			isOnlineTui = false;
		}
		if (isOnlineTui) {
			result.put("code", 0);
			result.put("msg", "快速收银交易号" + reCheckVO.getTraceNo() + " 退款成功！");
			String userId = reCheckVO.getUserId();
			String userName = reCheckVO.getUserName();
			String orderid = reCheckVO.getOrderId();
			String logSQL = "insert into log (UserId,Username ,OperateType,DateTime"
					+ ",ObjectID, PerformMan,Amount,OrderID,memo )values (?,?,?,?,?,?,?,?,?)";
			Object[] logParams = new Object[] { userId, userName, "重结账",
					new Date(), orderid, userName, onlinePayVO.getAmount(),
					orderid, "金小二重结账" };

			// A failure writing the log row is ignored, so the caller still receives code 0 for a
			// refund that went through.
			try {
				getDatabaseService().executeTransactHql(logSQL, logParams);
			} catch (Exception e) {

			}
		} else {
			result.put("code", 1);
			result.put("msg", "快速收银交易号" + reCheckVO.getTraceNo() + " 退款失败！");
		}

		return result.toString();
	}

	/**
	 * Sums the item amounts of the order from Vdetail. recheck uses this total as the reopened
	 * table's TmpAmount; a null sum gives 0.
	 */
	private BigDecimal queryMenuAmount(String orderId) throws Exception {
		// 查询订单菜品总金额
		String hql = "select sum(amount) as amount from Vdetail where orderId='"
				+ escapeSql(orderId) + "'";

		String orderAmountStr = getDatabaseService().queryAllAsJson(hql);
		JSONObject orderAmountPage = JSON.parseObject(orderAmountStr);
		JSONArray orderArray = JSONArray.parseArray(orderAmountPage.get("rows")
				.toString());
		JSONObject orderAmountJson = JSON.parseObject(orderArray.get(0)
				.toString());
		Object amountObj = orderAmountJson.get("amount");
		if (amountObj == null) {
			return new BigDecimal(0);
		}
		return orderAmountJson.getBigDecimal("amount");
	}

	/**
	 * Reads the amount of the paid order with this id. No matching row makes get(0) throw, and
	 * recheck then keeps its amount at 0 for the log entry.
	 */
	private BigDecimal queryOrderAmount(String orderId) throws Exception {
		// 查询已结账订单金额
		String hql = "Select amount from Orders where ispayoff=1 and ID='"
				+ escapeSql(orderId) + "'";
		String orderAmountStr = getDatabaseService().queryAllAsJson(hql);
		JSONObject orderAmountPage = JSON.parseObject(orderAmountStr);
		JSONArray orderArray = JSONArray.parseArray(orderAmountPage.get("rows")
				.toString());
		JSONObject orderAmountJson = JSON.parseObject(orderArray.get(0)
				.toString());
		Object amountObj = orderAmountJson.get("amount");
		if (amountObj == null) {
			return new BigDecimal(0);
		}
		return orderAmountJson.getBigDecimal("amount");
	}

	@Override
	public String recheck(ReCheckVO reCheckVO) {
		JSONObject result = new JSONObject();
		int code = 0;
		boolean isOnlineTui = false;
		String userId = reCheckVO.getUserId();
		String userName = reCheckVO.getUserName();
		String orderid = reCheckVO.getOrderId();
		// 快速收银退款
		if (orderid.equals("-1")) {
			// Order id "-1" marks a quick-checkout payment without an order, handled entirely by
			// quickTui.
			return quickTui(reCheckVO);
		}
		// Only a paid order whose payway does not contain the cancelled marker can be reopened. A
		// missing order or a failed lookup both leave tableID at 0 and end as "does not exist".
		String aSQL = "Select TableID from Orders where ispayoff=1 and ID='"
				+ escapeSql(orderid) + "' and Payway not like '%已取消%'";
		int tableID = 0;
		try {
			tableID = getDatabaseService().getUniqueResultTSQL(aSQL).intValue(
					0);
		} catch (Exception e) {

		}
		if (tableID == 0) {
			result.put("code", 1);
			result.put("msg", "订单号" + orderid + "不存在！");
			return result.toString();
		}
		// 判断是否有未结账
		aSQL = "Select ID from Orders where ispayoff=0 and TableID=" + tableID;
		// Reopening is refused while the same table has an unpaid order, since the order is about
		// to be put back on that table.
		int unpaidOrderId = 0;
		try {
			unpaidOrderId = getDatabaseService().getUniqueResultTSQL(aSQL).intValue(0);
		} catch (Exception e) {
		}
		if (unpaidOrderId > 0) {
			result.put("code", 1);
			result.put("msg", "桌号" + tableID + "有未结账的订单[" + unpaidOrderId + "]！");
			return result.toString();
		}
		
		BigDecimal reamount = BigDecimal.ZERO;
		
		// A failure here leaves reamount at zero; it is used only as the amount written to the
		// log.
		try {
			reamount = queryOrderAmount(orderid);
		} catch (Exception e) {

		}
		// With no online payment found, the flow goes straight to the reset. Otherwise the
		// merchant cache flag CanNotReCheck equal to 1 refuses the request.
		OnlinePayVO onlinePayVO = findOnlineOrder(orderid, false);
		if (onlinePayVO != null) {
			if (Integer.valueOf(MchntCacheUtils.getMchntCach().get("CanNotReCheck")
					.toString()).intValue() == 1) {
				result.put("code", 1);
				result.put("msg", "有在线支付订单，系统设置为不支持重结账！");
				return result.toString();
			} else {
				if (onlinePayVO.getPayType().equals("BANK")) {
					isOnlineTui = true;
				} else {
					// For non-BANK payments the remote refund runs only when CanNotReturnAm is 0.
					// Any other value leaves isOnlineTui false, which ends in the refund-failed
					// message.
					if (Integer.valueOf(MchntCacheUtils.getMchntCach().get(
							"CanNotReturnAm").toString())
							.intValue() == 0) {
						// 支付退款
						isOnlineTui = refund(onlinePayVO);
					}
				}
				// 更新原有轮询表
				String updateSQL = "update Alipay_off set Amount=0,Query_status=2,Memo='退款操作'  where Query_status=1 and Trade_No=?";
				try {
					if (isOnlineTui) {
						getDatabaseService().executeTransactHql(updateSQL,
								new Object[] { onlinePayVO.getTraceNo() });
					}
				} catch (Exception e) {
					LogUtil.info("更新支付记录退款状态失败：" + e.getMessage());
					isOnlineTui = false;
				}
			}

		} else
			isOnlineTui = true;

		if (isOnlineTui) {
			DefaultTransactionDefinition def = new DefaultTransactionDefinition();
			def.setPropagationBehavior(TransactionDefinition.PROPAGATION_REQUIRES_NEW);
			// currentTransactionStatus requires this call to run inside a Spring-managed
			// transaction, otherwise it throws before any update runs.
			TransactionStatus transactionStatus = TransactionAspectSupport
					.currentTransactionStatus();
			try {
				// Puts the order back to unpaid: AddNum is incremented, the checkout time and
				// totals are cleared, the discount goes back to 1 and the payment fields are
				// blanked.
				aSQL = "update orders set AddNum=isnull(AddNum,0)+1,AODPTag=1, "
						+ "CheckOutDateTime=null,ispayoff=0,Amount=null,FactAmount=null,Discount=1,DirectDSAmount=0,ndAmount=0,DSAmount=0, ";
				aSQL += " addfee=0,Oddment=0,billcode='',InvoiceAmount=0,InvoicePoundage=0,MDAM=0,LJAM=0,Payway='',Customerid='',Cardid='',OrderMemo='',SSAmount=0,NonSSAmount=0 where id=? ";

				getDatabaseService().executeTransactHql(aSQL,
						new Object[] { orderid });

				// Resets the discount fields only on this order's items whose isSpecial is 0, so
				// special items keep theirs.
				aSQL = "update Detail set ODsRate=1,SPAM1=0 where id in (select id from Vdetail where isSpecial=0 and orderid=? )";
				getDatabaseService().executeTransactHql(aSQL,
						new Object[] { orderid });
				// 1.删除原有的结账记录
				aSQL = "delete from payoff where orderid=?";
				getDatabaseService().executeTransactHql(aSQL,
						new Object[] { orderid });
				aSQL = "delete from orderfee where orderid=?";
				getDatabaseService().executeTransactHql(aSQL,
						new Object[] { orderid });
				aSQL = "delete from PresentLQ where orderid=?";
				getDatabaseService().executeTransactHql(aSQL,
						new Object[] { orderid });
				
				aSQL = "delete from RD_CX where order_id=?";
				getDatabaseService().executeTransactHql(aSQL,
						new Object[] { orderid });
				
				// Computed after the payoff and fee rows are deleted, from item amounts only, and
				// written to the table row it reopens.
				BigDecimal orderAmount = this.queryMenuAmount(orderid);
				// 修改桌号状态
				aSQL = "Update tables set status='C',TmpAmount=?,orderid=? where Code=?";
				this.getDatabaseService().executeTransactHql(
						aSQL,
						new Object[] { orderAmount, orderid,
								Integer.valueOf(tableID) });
				// 2.取消预结账
				aSQL = "Update KS_YPayOff set Status=1,TTime=null where Status=2 and orderid=? and TableID=?";
				getDatabaseService().executeTransactHql(aSQL,
						new Object[] { orderid, Integer.valueOf(tableID) });

				// 3.记录日志,按单据ID
				String logSQL = "insert into log (UserId,Username ,OperateType,DateTime"
						+ ",ObjectID, PerformMan,Amount,OrderID,memo)values (?,?,?,?,?,?,?,?,?)";
				Object[] logParams = new Object[] { userId, userName, "重结账",
						new Date(), orderid, userName, reamount,
						orderid, "金小二重结账" };
				getDatabaseService().executeTransactHql(logSQL, logParams);
				// 4.写入云任务
				String taskSQL = "insert into KS_UpTask_YB (aOrderID,aTableID,ChkStatus,OpType,OpDesc,Optime) values(?, ?, ?, ?, ?, ?)";
				Object[] taskParams = new Object[] { orderid, tableID, 1, 7,
						"重结帐", new Date() };
				getDatabaseService().executeTransactHql(taskSQL, taskParams);

				code = 0;
				result.put("msg", "订单号" + orderid + "退款成功！");
			} catch (Exception e) {
				// Instead of rethrowing, the surrounding transaction is marked rollback-only and
				// the method answers with code 1, so the caller still gets a JSON reply.
				transactionStatus.setRollbackOnly();
				code = 1;
				result.put("msg", "订单号" + orderid + "退款失败！");
			}

		} else {
			code = 1;
			result.put("msg", "订单号" + orderid + " 在线支付退款失败或者不支持在线支付退款！");
		}
		// code is 0 only when the online refund step and every reset statement succeeded.
		result.put("code", code);
		return result.toString();
	}
}
