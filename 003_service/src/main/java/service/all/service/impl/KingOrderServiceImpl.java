/*
 * Turns restaurant order requests into stored orders, bills and payments for tables, app
 * self-ordering and online-paid self-service. An order request goes through sysAddOrder, which
 * resolves the table, runs app-only locks and stock checks, and saves the order header. It then
 * writes one detail row per dish through detailAnalysis, which calls addMenuCookMode for surcharge
 * rows, adds plan-based default dishes, and updates order and table totals and print jobs. Billing
 * reads go through getOrderAmount, which uses getDsAmount for discounts, and feed payInspect and
 * chataiWebsocket. The three collaborators come in through setters and must be set before any
 * service call. JxCache holds the per-table 60-second ordering lock.
 */
package service.all.service.impl;

import com.alibaba.fastjson.JSON;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import service.all.pojo.R;
import service.all.service.KingOrderService;
import service.all.service.OrderAndDetailService;
import service.all.service.PrintLogService;
import service.all.service.QueryUniqerResult;
import service.all.support.Assert;
import service.kingstone.dto.PayMenu;
import service.kingstone.dto.PayTotal;
import service.orm.all.Detail;
import service.orm.all.Menu;
import service.orm.all.Orders;
import service.orm.all.PrintJob;
import service.orm.all.VO.OrdersSuppressionVO;
import service.orm.all.VO.TablesVO;
import service.orm.all.dto.CheckOutVO;
import service.orm.all.dto.PayOffVO;
import service.orm.all.dto.UserCacheDto;
import service.util.JsonUtils;
import service.util.JxCache;
import service.util.LogUtil;
import service.util.MchntCacheUtils;
import service.util.StringUtils;
import service.util.data.Convert;

public class KingOrderServiceImpl extends AbstractServiceImpl implements KingOrderService {
	/**
	 * Injected through its setter and used by nearly every method for menu, table, cook-mode,
	 * payment, checkout and amount lookups.
	 */
	private QueryUniqerResult queryUniqerResult;
	private OrderAndDetailService orderAndDetailService;
	private KingOrderService kingOrderService;
	/**
	 * Queues kitchen tickets, labels and cashier receipts after ordering or after a confirmed
	 * payment.
	 */
	private PrintLogService printLogService;
	private static Logger logger = LoggerFactory.getLogger(KingOrderServiceImpl.class);

	public void setQueryUniqerResult(QueryUniqerResult queryUniqerResult) {
		this.queryUniqerResult = queryUniqerResult;
	}

	public void setOrderAndDetailService(OrderAndDetailService orderAndDetailService) {
		this.orderAndDetailService = orderAndDetailService;
	}

	public void setPrintLogService(PrintLogService printLogService) {
		this.printLogService = printLogService;
	}

	// APP下单接口
	@Override
	public JSONObject appAddOrder(String orderDetail, boolean isCheckRe, boolean isNew) throws Exception {
		// Routes through sysAddOrder with isApp set. That turns on the 60-second table lock (when
		// isCheckRe is false), the sell-out and stock checks, merging of identical lines, and
		// dropping the client's per-item describe text.
		return sysAddOrder(orderDetail, true, isCheckRe, isNew);
	}

	// 系统预点菜接口
	@Override
	public JSONObject newAddOrder(String orderDetail) throws Exception {
		// Non-app path: no lock, no stock pre-check and no merging. isNew false means an open
		// order on the table gets the items appended, and isCheckRe false skips the repeat-dish
		// check. sendPayAndDish also orders through here.
		return sysAddOrder(orderDetail, false, false, false);
	}

	@Override
	public List<Menu> getSellOutMenu() {
		// Any lookup failure becomes an empty list. sysAddOrder calls
		// queryUniqerResult.getSellOutMenu directly, so there the exception propagates instead.
		try {
			return queryUniqerResult.getSellOutMenu();
		} catch (Exception e) {
			return new ArrayList<Menu>();
		}
	}

	/**
	 * Returns true when some previous line matches on all four keys. Quantity is compared with
	 * compareTo, so 2 and 2.0 count as equal whatever their scale.
	 */
	private boolean getDianMenuDto(List<PayMenu> menus, int menuId, BigDecimal quantity, String unit, String describe) {
		for (PayMenu dianDto : menus) {
			if (menuId == dianDto.getMenuId() && quantity.compareTo(dianDto.getNum()) == 0
					&& unit.equals(dianDto.getUnit()) && describe.equals(dianDto.getDescribe()))
				return true;
		}
		return false;
	}

	/**
	 * Compares the incoming items with the most recent add batch of the order. queryAddNum gives
	 * the latest batch index, and queryMenuAddNum gives that batch's lines.
	 */
	private boolean checkReMenus(JSONArray jsonArray, int orderId) {
		try {
			int addNum = queryUniqerResult.queryAddNum(orderId, 0);
			List<PayMenu> menus = queryUniqerResult.queryMenuAddNum(orderId, addNum);
			// No previous lines means nothing to compare against, so the order goes ahead as a
			// fresh one.
			if (menus == null)
				return false;// 直接下单
			int iNum = 0;
			for (int i = 0; i < jsonArray.size(); i++) {
				JSONObject menuJson = JSONObject.fromObject(jsonArray.getString(i));
				int mid = menuJson.getInt("menuId");
				double num = menuJson.getDouble("num");
				String unit = menuJson.getString("unit");
				String desc = menuJson.getString("describe");
				// new BigDecimal(double) keeps the exact binary value of num, but compareTo in
				// getDianMenuDto still matches a stored 1.00 against 1.0.
				if (getDianMenuDto(menus, mid, new BigDecimal(num), unit, desc))
					iNum++;// iNum大于1计算重复
			}
			// Only two or more matching items count as a repeat. With three items of which two
			// equal the last batch, iNum is 2 and the caller stops the order, while a single match
			// lets it through.
			if (iNum > 1)
				return true;
			else
				return false;
		} catch (Exception e) {
			// A failed lookup is swallowed and reported as no repeat, so the order is saved.
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Merges menuJson into an existing entry of the merged array when menuId, unit and describe
	 * agree; num is not part of the key. The old entry is removed and menuJson takes the summed
	 * num, so the caller appends it again. The early return after remove means the shifted indexes
	 * never matter.
	 */
	private JSONObject addJsonObject(JSONArray jsonArray, JSONObject menuJson, int menuId, double num, String unit,
			String desc) {
		for (int i = 0; i < jsonArray.size(); i++) {
			JSONObject amenu = JSONObject.fromObject(jsonArray.getString(i));
			int amid = amenu.getInt("menuId");
			double anum = amenu.getDouble("num");
			String aunit = amenu.getString("unit");
			String adesc = amenu.getString("describe");
			if (amid == menuId && unit.equals(aunit) && desc.equals(adesc)) {
				jsonArray.remove(i);
				// For an existing num of 1 and an incoming 2, the returned object carries 3.
				menuJson.put("num", (anum + num));
				return menuJson;
			}
		}
		return menuJson;
	}

	/**
	 * Builds a fresh array where each menuId/unit/describe combination appears once. A merged
	 * entry moves to the end: [A×1, B×1, A×2] becomes [B×1, A×3].
	 */
	private JSONArray getHebinMenus(JSONArray jsonArray) {// 点菜列表合并
		JSONArray mergedArray = new JSONArray();
		for (int i = 0; i < jsonArray.size(); i++) {
			JSONObject menuJson = JSONObject.fromObject(jsonArray.getString(i));
			int mid = menuJson.getInt("menuId");
			double num = menuJson.getDouble("num");
			String unit = menuJson.getString("unit");
			String desc = menuJson.getString("describe");
			mergedArray.add(addJsonObject(mergedArray, menuJson, mid, num, unit, desc));
		}
		return mergedArray;
	}

	/**
	 * Check-then-put on a per-table cache key, passing 60000L as its third argument. The first
	 * caller gets true and claims the key; later callers get false while the entry exists. Nothing
	 * in this class removes the key after an order finishes.
	 */
	private boolean getLockTsOrderId(String tableId) {
		Object key = JxCache.get("LOC_TS" + tableId);

		if (key == null) { // 不存在
			JxCache.put("LOC_TS" + tableId, 1, 60000L);
			return true;
		} else {
			return false;
		}
	}

	private JSONObject sysAddOrder(String orderDetail, boolean isApp, boolean isCheckRe, boolean isNew)
			throws Exception {
		JSONObject responseJson = new JSONObject();
		// The "info" array of items is read with getJSONArray, so a request without it throws
		// before anything is saved.
		JSONObject jsonObject = JSONObject.fromObject(orderDetail);
		JSONArray jsonArray = jsonObject.getJSONArray("info");
		Date date = new Date();
		// One timestamp string is shared by the order header, every detail row and both print
		// jobs, so they all carry the same opening time.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String time = format.format(date);
		String tableIdStr = jsonObject.getString("tableId");
		Integer tableId = 0;

		// An empty or missing tableId leaves tableId at 0, which selects the merchant's default
		// table below.
		if (StringUtils.isNotEmptyOrNull(tableIdStr))
			tableId = jsonObject.getInt("tableId");

		if (tableId > 0) {
			// 做点菜的处理
		} else {
			// A default table of 0 means none is configured. The call returns code 1 with orderId
			// 0 and writes nothing.
			Integer defaultTable = MchntCacheUtils.getDefaultTable();
			if (defaultTable == 0) {
				responseJson.put("orderId", 0);
				responseJson.put("result", "餐桌号不能为零，请到收银系统中设置默认餐桌！");
				responseJson.put("code", 1);
				return responseJson;
			} else {
				tableId = defaultTable;
			}
		}

		if (isApp) {

			// 判断重复点菜 tableId是否存在

			if (!isCheckRe) {
				logger.info("下单判断重复:" + isCheckRe);
				if (!getLockTsOrderId(tableId.toString())) {
					responseJson.put("orderId", 0);
					responseJson.put("result", "同一订单60秒只能操作一次");
					responseJson.put("code", 1);
					return responseJson;
				}
			}

			// 判断售完和存量
			List<Menu> menus = queryUniqerResult.getSellOutMenu();
			String info = "";
			String numinfo = "";

			for (int i = 0; i < jsonArray.size(); i++) {
				JSONObject menuJson = JSONObject.fromObject(jsonArray.getString(i));
				int mid = menuJson.getInt("menuId");
				double num = menuJson.getDouble("num");
				for (Menu menu : menus) {
					if (mid == menu.getMenuId()) {
						if (menu.getStatus() == 0) {
							info += menuJson.getString("name") + " ";
						} else {
							if (num > menu.getQuantity()) {
								numinfo += menuJson.getString("name") + " ";
							}
						}
					}
				}
			}
			if (!info.equals(""))
				info += "已估清!";
			// When only shortages exist, info starts with ";". Either way the whole order is
			// refused with code 1 and nothing is saved.
			if (!numinfo.equals(""))
				info += ";" + numinfo + "数量不足!";
			if (!info.equals("")) {
				responseJson.put("result", info + "请重新点菜！");
				responseJson.put("orderId", 0);
				responseJson.put("code", 1);
				return responseJson;
			}

		}

		// peopleNum and odba_obgd are read with getInt/getString, so both must be present.
		// palmName, takeNo, openId, phone, userId and userCode fall back to "".
		Integer peopleNum = jsonObject.getInt("peopleNum");
		Object palmNameObj = jsonObject.get("palmName");
		String takeNo = "";
		if (jsonObject.has("takeNo")) {
			takeNo = jsonObject.getString("takeNo");
		}
		String palmName = "";
		if (palmNameObj != null) {
			palmName = palmNameObj.toString();
		}
		String odba_obgd = jsonObject.getString("odba_obgd");
		String openid = "";
		if (jsonObject.has("openId")) {
			openid = jsonObject.getString("openId");
		}
		String phone = "";
		if (jsonObject.has("phone")) {
			phone = jsonObject.getString("phone");
		}
		String userId = "";
		if (jsonObject.has("userId")) {
			userId = jsonObject.getString("userId");
			if (userId != null) {
				userId = userId.trim();
			}
		}
		String userCode = "";
		if (jsonObject.has("userCode")) {
			userCode = jsonObject.getString("userCode");
			if (userCode != null) {
				userCode = userCode.trim();
			}
		}
		// The hall comes from the resolved table, so default-table orders are filed under that
		// table's hall.
		int hallId = queryUniqerResult.queryHallId(tableId);
		int stationId = queryUniqerResult.queryStation();
		Orders orders = new Orders();
		orders.setHallId(hallId);// 订单所属台区
		orders.setTableId(tableId);// 订单台号
		orders.setPeopleNum(peopleNum);// 就餐人数
		orders.setPalmId(palmName);// 大类名称
		orders.setOptMan(userId);// 经手人ID
		// 对于优打服务员编号，这里赋值userCode，否则优打服务员信息传递不正确且出现不同步的现象
		// 表orders中的三个字段：经手人、服务员以及业务员对应的ID应保持一致性
		orders.setWaiter(userCode);// 服务员ID
		orders.setSaleMan(userCode);// 业务员id
		orders.setOrderDateTime(time);// 开台时间
		orders.setStationId(stationId);// 所属机台
		orders.setDescribe(odba_obgd);// 整单备注
		String orderCode = "";
		// The request's "orderId" here is an external order code, not the database id, and it is
		// stored only when it has at least 10 characters.
		if (jsonObject.has("orderId")) {
			orderCode = jsonObject.getString("orderId");
			if (orderCode != null && orderCode.length() >= 10)
				orders.setOrderCode(orderCode);// 电子订单号
		}
		orders.setOrcd(takeNo);
		int maxOrderId = 0;
		// For non-new orders findOrderId finds the table's existing order, and a positive value
		// marks this request as an append.
		if (!isNew) {
			maxOrderId = orderAndDetailService.findOrderId(tableId);
			// 判断重复点菜
			if (maxOrderId > 0 && isCheckRe) {
				logger.info("追加下单判断重复:" + isCheckRe);
				// A detected repeat returns code 1 with the existing order id and saves nothing.
				// The client can resend with isCheckRe false to go ahead.
				if (checkReMenus(jsonArray, maxOrderId)) {
					// 重复点菜提醒
					responseJson.put("result", "请注意，重复点菜");
					responseJson.put("orderId", maxOrderId);
					responseJson.put("code", 1);
					return responseJson;
				}
			}
		}
		// APP 的点菜合并
		if (isApp) {
			// Merging happens after the repeat check, so checkReMenus compares the unmerged lines
			// as sent.
			jsonArray = getHebinMenus(jsonArray);
		}
		// The order id is read from the JSON string returned by saveOrders.
		String result = orderAndDetailService.saveOrders(orders, isNew);
		JSONObject jsonOrder = JSONObject.fromObject(result);
		int orderId = jsonOrder.getInt("orderId");

		// 扫码点餐功能
		int obtyp = 0;
		// obtyp is 2 for an append and 0 for a new order. It is stored as each detail's type and
		// decides below whether default dishes are added.
		if (maxOrderId > 0) {
			obtyp = 2;
		}

		// addODBAInfo returns the batch index addNum. It is stamped on every detail row and print
		// job, and a value above 0 makes the kitchen ticket an append.
		int addNum = queryUniqerResult.addODBAInfo(orderId, obtyp, palmName, odba_obgd, openid, phone);

		// mntyNum multiplies child quantities. It stays 1 for non-app orders, while app orders
		// replace it with the current set meal's quantity before its children are written.
		double mntyNum = 1;
		for (int i = 0; i < jsonArray.size(); i++) {
			JSONObject detailJson = JSONObject.fromObject(jsonArray.getString(i));
			Detail detail = detailAnalysis(isApp, orderId, palmName, peopleNum, addNum, obtyp, tableId, time, -1, -1,
					mntyNum, detailJson, new Detail());

			if (2 == detail.getMnty()) {
				// Set meals (mnty 2) fetch the highest Detail ID in this order and batch, which is
				// the set-meal row just saved, so its children can point to it through smid. If
				// none is found, -1 is used.
				String queryDetailMaxId = "SELECT top 1 ID FROM Detail WHERE OrderID = " + detail.getOrderId()
						+ " AND AddNum = " + detail.getAddNum() + " ORDER BY ID DESC";
				int smid = getDatabaseService().getUniqueResultTSQL(queryDetailMaxId).intValue(-1);
				JSONArray mlstsArray = detailJson.getJSONArray("mlsts");

				// For a set meal of quantity 2, a child sent with num 1 is stored as 2 by
				// detailAnalysis.
				if (isApp)
					mntyNum = detail.getQuantity();
				for (int j = 0; j < mlstsArray.size(); j++) {
					JSONObject mlstsJson = JSONObject.fromObject(mlstsArray.getString(j));
					detailAnalysis(isApp, orderId, palmName, peopleNum, addNum, obtyp, tableId, time, detail.getMenuId(),
							smid, mntyNum, mlstsJson, new Detail());
				}
			}
		}
		// Plan-based default dishes are added only when a table's order is first created, so
		// appends don't repeat them.
		if (obtyp == 0) {
			autoDefaultMenus(orderId, palmName, peopleNum, addNum, obtyp, tableId, time, -1, -1);
		}

		// The total is read back after all item, surcharge and default rows exist, so it includes
		// all of them.
		BigDecimal orderAmount = orderAndDetailService.queryOrderAmnount(orderId);

		// 预点菜，桌台信息表更新就餐人数和员工ID,追加点菜不做更新
		if ((maxOrderId == 0) && isApp) {
			orderAndDetailService.modifyTable(tableId, orderId, orderAmount.doubleValue(), orders.getPeopleNum(),
					userCode);
		} else {
			orderAndDetailService.modifyTable(tableId, orderId, orderAmount.doubleValue(), orders.getPeopleNum(), "");
		}

		// 订单表Amount应及时更新
		String sql = "update orders set RecordUpdated=1,Amount = " + orderAmount + " where ID =" + orderId;
		getDatabaseService().executeTransactHql(sql);

		// Marks the table as status C, shown as in use by annotationStatus, and caches the sum of
		// detail amounts in tmpAmount.
		sql = "update Tables set status='C',orderId=" + orderId + ",tmpAmount=(select sum(amount) from detail where orderid="
				+ orderId + ") where code=" + tableId;
		getDatabaseService().executeTransactHql(sql);

		// 点菜出单通知厨房出菜或者出餐
		String operateType = "新规";// 新规
		if (addNum > 0) {
			operateType = "追加";// 追加
		}
		// 点菜单
		PrintJob printJob = new PrintJob();
		printJob.setOrderId(orderId);
		printJob.setTaskIndex(addNum);
		printJob.setOdtm(time);
		printJob.setBillType("消费单");
		printJob.setOperateType(operateType);
		printJob.setIsPreOut((byte) 1);
		printLogService.savePrintJob(printJob);
		// 标签打印
		PrintJob labelPrintJob = new PrintJob();
		labelPrintJob.setOrderId(orderId);
		labelPrintJob.setTaskIndex(addNum);
		labelPrintJob.setOdtm(time);
		labelPrintJob.setBillType("");
		labelPrintJob.setOperateType(operateType);
		labelPrintJob.setIsPreOut((byte) 1);
		printLogService.savePrintJob(labelPrintJob);

		responseJson.put("orderId", orderId);
		responseJson.put("result", "下单成功!");
		// 设置预点菜的微信下单，在下单时直接结账,当前只判断了isReserve=1

		Integer   isReserve = jsonObject.getInt("isReserve");
	    // Reserved orders are checked out at once with one WeChat payment line worth itemAmount
	    // plus ydAmount, for example 30.00 + 5.00 = 35.00. The checkout text replaces the success
	    // message, while code stays 0.
	    if(isReserve==1){
			 String amountStr  =jsonObject.getString("itemAmount");
			 String ydAmountStr  =jsonObject.getString("ydAmount");
			BigDecimal itemAmount = new BigDecimal(amountStr);
			BigDecimal ydAmount = new  BigDecimal(ydAmountStr);
			itemAmount=	itemAmount.add(ydAmount);
			CheckOutVO  checkOutVO   = new CheckOutVO();
			checkOutVO.setOrderId(orderId);
			checkOutVO.setTableId(tableId);
			checkOutVO.setAmount(itemAmount);
			PayOffVO payoff = new PayOffVO();
			payoff.setMoney(itemAmount);
			payoff.setPayId(101);   //微信支付
			payoff.setPayName("微信_支付");// 微信支付
			payoff.setDbOpration( "互联网支付");
			payoff.setPayflag(3);
			List<PayOffVO>  payOffs = new ArrayList<>();
			payOffs.add(payoff);
			checkOutVO.setPayOffs(payOffs);
			checkOutVO.setNotClear(1);
		  String checkOutResult = 	queryUniqerResult.checkOut(checkOutVO);
		responseJson.put("result", checkOutResult);
		}

		 // code 0 is set only here; each early return above sets code 1.
		 responseJson.put("code", 0);

		return responseJson;
	}

	// 菜品分析并进行：售完/存量检测
	public Detail detailAnalysis(boolean isApp, Integer orderId, String palmName, Integer peopleNum, Integer addNum,
			int obtyp, Integer tableId, String time, int msid, int smid, double mntyNum, JSONObject detailJson,
			Detail detail) throws Exception {
		// Writes one detail row for a dish, a set meal or a set-meal child, then its surcharge
		// rows, then passes the final quantity to modifyMenu. A client mnty of 0 or less, or 2, is
		// replaced by the menu's stored type; 1 and 3 are used as sent.
		int mnty = detailJson.getInt("mnty");
		int menuId = detailJson.getInt("menuId");
		if (mnty <= 0 || mnty == 2)
			mnty = queryUniqerResult.queryMntyType(menuId);
		String unit = detailJson.getString("unit");
		double quan = detailJson.getDouble("num");
		double price = 0;
		// price is optional and defaults to 0, which makes the line amount 0.
		if (detailJson.containsKey("price"))
			price = detailJson.getDouble("price");
		String describe = detailJson.getString("describe");
		// App orders drop the client's free-text describe and keep only the cook-mode names added
		// below. Commas become "|" because "|" separates the notes.
		if (isApp)
			describe = "";
		String newMenuName = detailJson.getString("name");
		describe = describe.replaceAll(",", "|");
		JSONArray cookArray = detailJson.optJSONArray("cookMode");

		// 口味解析
		if (cookArray != null) {
			for (int j = 0; j < cookArray.size(); j++) {
				JSONObject cookJson = cookArray.optJSONObject(j);
				int annotateTypeId = 0;
				int noteId = 0;
				// A cook mode gives its ids directly or packs them into code. Codes of 1000 and
				// above split into thousands and remainder, so 2015 gives type 2 and note 15, and
				// a code of 15 gives type 0 and note 15. addMenuCookMode uses the same decoding,
				// so the two must stay in step.
				if (cookJson.containsKey("annotateTypeId")) {
					annotateTypeId = cookJson.optInt("annotateTypeId", 0);
					noteId = cookJson.optInt("noteId", 0);
				} else {
					int code = cookJson.optInt("code", 0);
					if (code >= 1000) {
						annotateTypeId = code / 1000;
						noteId = code - (annotateTypeId * 1000);
					} else {
						annotateTypeId = 0;
						noteId = code;
					}
				}
				Map map = queryUniqerResult.queryCookMode(annotateTypeId, noteId);
				if (map != null && map.size() > 0) {
					String cookName = Convert.getString(map.get("name"), "");
					// A "|" separator goes in only when Assert.notNULL accepts the text built so
					// far, so the first name is not preceded by one.
					describe += (Assert.notNULL(describe) ? "|" : "") + cookName;

				}
			}
		}

		// 菜品存量售完检测
		int categoryId = 0;
		String categoryName = "";
		String menuName = "";
		int scsn = 0;
		String scna = "";
		double quantity = 0;
		String funit = "";
		boolean isNewCreate = false;
		// If the menu lookup returns nothing, quantity stays 0 and the dish is stored as
		// unavailable below.
		Map<String, Object> map = queryUniqerResult.queryMenu(menuId);
		if (map != null && map.size() != 0) {
			categoryId = Convert.getInt(map.get("categoryId"));
			categoryName = Convert.getString(map.get("categoryName"));
			scsn = Convert.getInt(map.get("scsn"));
			menuName = Convert.getString(map.get("menuName"));
			scna = Convert.getString(map.get("scna"));
			quantity = Convert.getDouble(map.get("quantity"));
			funit = Convert.getString(map.get("funit"));
			isNewCreate = Convert.getBoolean(map.get("IsNewCreate"));
		}
		// Menus flagged IsNewCreate take their name from the request instead of the stored menu
		// name.
		if (isNewCreate)
			menuName = newMenuName;
		// Stock -1 means unlimited, 0 means none, and any other value caps the request. With 3 in
		// stock and 5 ordered, quan becomes 3. Either capping case overwrites describe, which
		// drops the cook-mode names.
		if (quantity == 0) {
			quan = 0;
			describe = "无此菜";
		} else if ((quantity != -1) && (quan > quantity)) {
			quan = quantity;
			describe = "这道菜不足";
		}

		detail.setOrderId(orderId);// 订单ID
		detail.setPalmId(palmName);// 大类名称
		detail.setMenuId(menuId);// 菜品ID
		detail.setMenuname(menuName);// 菜品名称
		detail.setCategoryId(categoryId);// 菜品所属分类ID
		detail.setCategoryname(categoryName);// 菜品所属分类名称
		detail.setMnty((short) mnty);// 消费类型
		detail.setUnit(unit);// 消费单位
		detail.setScna(scna);// 厨房单元名称
		detail.setScsn(scsn);// 厨房单元ID
		detail.setAddNum(addNum);// 追加次数
		detail.setType((short) obtyp);// 下单标志
		detail.setDescribe(describe);// 备注信息

		// 添加餐桌ID和开台时间
		detail.setTableId(tableId);
		detail.setOddt(time);
		detail.setFunit(funit);
		detail.setMsid(msid);
		// A set meal points msid at its own menu id. Children get the parent's menu id from the
		// caller, and top-level dishes get -1.
		if (mnty == 2) {
			detail.setMsid(menuId);
		}
		detail.setSmid(smid);
		// aUnitNum is optional and defaults to 0.
		detail.setaUnitNum(detailJson.get("aUnitNum") == null ? 0 : detailJson.getDouble("aUnitNum"));

		// Types other than 2 and 3 are stored as 1. A set meal and a normal dish are charged quan
		// × price. A child keeps its price for display but is charged 0, and its quantity is
		// scaled by the set-meal quantity.
		if (mnty == 2) {// 套菜
			detail.setQuantity(quan);
			detail.setPrice(price);
			detail.setDiscount(1.0);
			detail.setAmount(quan * price);

			detail.setMnty((short) 2);
		} else if (mnty == 3) {// 子菜
			// Example: a child num of 1 under a set meal of 2 gives a stored quantity of 2.
			quan = quan * mntyNum;// 子菜数量=套菜数量*选中的规格数量
			detail.setPrice(price);
			detail.setQuantity(quan);
			detail.setDiscount(0.0);
			detail.setAmount(0.0);
			detail.setMnty((short) 3);
		} else {// 普通菜
			detail.setQuantity(quan);
			detail.setPrice(price);
			detail.setDiscount(1.0);
			detail.setMnty((short) 1);
			detail.setAmount(quan * price);
		}

		detail.setIsAddIncome((byte) 0);
		detail.setAddIncomeType(-1);
		detail.setIncomeValue(0.0);
		detail.setIncomeAmount(0.0);
		detail.setOrderNum(quan);
		detail.setSPAM2(price);
		detail.setIsFee((byte) 0);

		// isFree is required, freeMenu is optional. Either equal to "1" turns the line into a
		// gift: discount 0, amount 0, pretyp "1", and describe replaced by "赠送".
		Object freeMenu = detailJson.get("freeMenu");
		String freeMenuStr = "";
		if (freeMenu != null) {
			freeMenuStr = freeMenu.toString();
		}

		detail.setPretyp("0");
		String isFree = detailJson.getString("isFree");
		if (isFree.equals("1") || freeMenuStr.equals("1")) {
			detail.setPrice(price);
			detail.setDiscount(0.0);
			detail.setPretyp("1");
			detail.setAmount(0.0);
			detail.setDescribe("赠送");
		}
		// The dish row must be saved before addMenuCookMode, because that method links surcharges
		// through the latest detail id of the order. Stock is adjusted afterwards with the capped
		// quantity.
		orderAndDetailService.saveNewDetail(detail);
		addMenuCookMode(orderId, cookArray, addNum, peopleNum, mnty, obtyp, quan, price, palmName, time);
		queryUniqerResult.modifyMenu(menuId, quan);
		return detail;
	}

	private void autoDefaultMenus(Integer orderId, String palmName, Integer peopleNum, Integer addNum, int obtyp,
			Integer tableId, String time, int msid, int smid) throws Exception {
		// Looks up the table's default-dish plan; a plan id of 0 or less means nothing is added.
		int autoPlanId = queryUniqerResult.queryAutoPlanId(tableId);
		if (autoPlanId > 0) {
			List<Map> menus = queryUniqerResult.AutoMenus(autoPlanId);
			if (menus != null && menus.size() != 0) {
				for (int j = 0; j < menus.size(); j++) {
					Map<String, Object> autoMenu = menus.get(j);
					int menuId = Convert.getInt(autoMenu.get("MenuID"), 0);

					Map<String, Object> map = queryUniqerResult.queryMenuAll(menuId);
					if (map != null && map.size() > 0) {
						Detail detail = new Detail();
						String unit = Convert.getString(autoMenu.get("MenuUnit"), "").trim();
						double quan = Convert.getDouble(autoMenu.get("MenuQuan"), 0);
						int calMode = Convert.getInt(autoMenu.get("CalMode"), 0);
						double quantity = Convert.getDouble(map.get("quantity"));
						int categoryId = Convert.getInt(map.get("categoryId"));
						String categoryName = Convert.getString(map.get("categoryName"));
						int scsn = Convert.getInt(map.get("scsn"));
						String menuName = Convert.getString(map.get("menuName"));
						String scna = Convert.getString(map.get("scna"));
						String funit = Convert.getString(map.get("funit"));

						String describe = "";
						// CalMode 1 means per person: MenuQuan 1 with 4 people gives 4 before
						// stock capping.
						if (calMode == 1)
							quan = quan * peopleNum;

						// Same stock rules as detailAnalysis: 0 means unavailable and other values
						// cap, with -1 meaning unlimited. Unlike detailAnalysis, this method
						// passes nothing to modifyMenu and writes no cook-mode rows.
						if (quantity == 0) {
							quan = 0;
							describe = "无此菜";
						} else if ((quantity != -1) && (quan > quantity)) {
							quan = quantity;
							describe = "这道菜不足";
						}

						// 系统预设菜品按单位取原价
						int mnty = 1;
						double price = Convert.getDouble(map.get("Price1"), 0);
						String unit2 = Convert.getString(map.get("Unit2"));
						if (checkUnit(unit, unit2)) {
							price = Convert.getDouble(map.get("Price2"), 0);
						} else {
							unit2 = Convert.getString(map.get("Unit3"));
							if (checkUnit(unit, unit2)) {
								price = Convert.getDouble(map.get("Price3"), 0);
							} else {
								price = Convert.getDouble(map.get("Price1"), 0);
							}
						}

						detail.setOrderId(orderId);// 订单ID
						detail.setPalmId(palmName);// 大类名称
						detail.setMenuId(menuId);// 菜品ID
						detail.setMenuname(menuName);// 菜品名称
						detail.setCategoryId(categoryId);// 菜品所属分类ID
						detail.setCategoryname(categoryName);// 菜品所属分类名称
						detail.setMnty((short) mnty);// obmt
						detail.setUnit(unit);// 消费单位
						detail.setScna(scna);// 厨房单元名称
						detail.setScsn(scsn);// 厨房单元ID
						detail.setAddNum(addNum);// 追加次数
						detail.setType((short) obtyp);// 下单标志
						detail.setDescribe(describe);// 备注信息

						// 添加餐桌ID和开台时间
						detail.setTableId(tableId);
						detail.setOddt(time);
						detail.setFunit(funit);
						detail.setMsid(msid);
						detail.setSmid(smid);
						detail.setaUnitNum(0.0);


						detail.setQuantity(quan);
						detail.setPrice(price);
						detail.setDiscount(1.0);
						detail.setMnty((short) 1);
						detail.setAmount(quan * price);

						detail.setIsAddIncome((byte) 0);
						detail.setAddIncomeType(-1);

						detail.setIncomeValue(0.0);
						detail.setIncomeAmount(0.0);
						detail.setOrderNum(quan);
						detail.setSPAM2(price);
						detail.setIsFee((byte) 0);

						detail.setPretyp("0");
						// Default dishes are always stored as normal, non-free type-1 lines.
						orderAndDetailService.saveNewDetail(detail);

					}

				}
			}
		}
	}

	private void addMenuCookMode(Integer orderId, JSONArray cookArray, Integer addNum, Integer peopleNum, int mnty,
			int obtyp, double quan, double price, String palmName, String time) throws Exception {

		// Items without cook modes write no surcharge rows.
		if (cookArray == null || cookArray.size() <= 0)
			return;

		// The parent detail id is read once, before any surcharge row is saved, so every surcharge
		// of this item gets the same addParentId.
		int detailId = queryUniqerResult.queryDetailId(orderId);

		for (int j = 0; j < cookArray.size(); j++) {

			JSONObject cookJson = cookArray.getJSONObject(j);

			int annotateTypeId = 0;
			int noteId = 0;

			if (cookJson.containsKey("annotateTypeId")) {
				annotateTypeId = cookJson.optInt("annotateTypeId", 0);
				noteId = cookJson.optInt("noteId", 0);
			} else {
				int code = cookJson.optInt("code", 0);
				if (code >= 1000) {
					annotateTypeId = code / 1000;
					noteId = code - (annotateTypeId * 1000);
				} else {
					annotateTypeId = 0;
					noteId = code;
				}
			}
			// num is read with getDouble, so every cook-mode entry must carry it. It feeds the
			// per-portion and fixed-amount types.
			double num = Convert.getDouble(cookJson.getDouble("num"), 0);
			Map<String, Object> map = queryUniqerResult.queryCookMode(annotateTypeId, noteId);
			if (map != null && map.size() > 0) {
				int aType = Convert.getInt(map.get("aType"), -1);
				String cookName = Convert.getString(map.get("name"), "");
				double aValue = Convert.getDouble(map.get("aValue"), 0);
				int menuId = Convert.getInt(map.get("MenuID"), 0);
				// A cook mode without an aType in its row (default -1) is only a note and produces
				// no detail row.
				if (aType > -1) {
					Detail detail = new Detail();
					detail.setOrderId(orderId);
					detail.setPalmId(palmName);
					detail.setMenuId(0);
					detail.setMenuname(cookName);
					detail.setCategoryId(0);
					// A cook mode linked to a menu takes that menu's name, base unit, category and
					// kitchen. Without one it stays menu 0, named after the cook mode.
					if (menuId > 0) {
						Map<String, Object> menuMap = queryUniqerResult.queryMenuAll(menuId);
						if (menuMap != null && menuMap.size() > 0) {
							String menuName = Convert.getString(menuMap.get("menuName"));
							String unit = Convert.getString(menuMap.get("Unit1"), "").trim();
							int categoryId = Convert.getInt(menuMap.get("categoryId"));
							String categoryName = Convert.getString(menuMap.get("categoryName"));
							int scsn = Convert.getInt(menuMap.get("scsn"));
							String scna = Convert.getString(menuMap.get("scna"));
							detail.setMenuId(menuId);
							detail.setMenuname(menuName);
							detail.setUnit(unit);
							detail.setCategoryId(categoryId);
							detail.setCategoryname(categoryName);
							detail.setScna(scna);
							detail.setScsn(scsn);
						}
					}
					detail.setMnty((short) mnty);
					detail.setAddNum(addNum);
					detail.setType((short) obtyp);

					detail.setTableId(0);
					detail.setSmid(-1);
					detail.setOddt(time);

					// Worked values for aValue 2, quan 3, people 4, item price 10, num 5: type 0
					// charges 2, type 1 charges 6, type 2 charges 8, type 3 charges 24, type 4
					// sets quantity 10 and charges 20, types 5 and 7 charge 10, and type 6 charges
					// 5. Types above 7 set no quantity or amount here.
					if (aType == 0) {// 按次
						detail.setQuantity(1.0);
						detail.setOrderNum(1.0);
						detail.setIncomeAmount(aValue);
						detail.setAmount(aValue);
						detail.setPrice(aValue);

					} else if (aType == 1) {// 单价
						detail.setQuantity(quan);
						detail.setOrderNum(quan);
						detail.setIncomeAmount(quan * aValue);
						detail.setAmount(quan * aValue);
						detail.setPrice(aValue);

					} else if (aType == 2) {// 按位
						detail.setQuantity(peopleNum * 1.0);
						detail.setOrderNum(peopleNum * 1.0);
						detail.setIncomeAmount(peopleNum * aValue);
						detail.setAmount(peopleNum * aValue);
						detail.setPrice(aValue);
					} else if (aType == 3) {// 单位乘位
						detail.setQuantity(peopleNum * quan);
						detail.setOrderNum(peopleNum * quan);
						detail.setIncomeAmount(peopleNum * quan * aValue);
						detail.setAmount(peopleNum * quan * aValue);
						detail.setPrice(aValue);
					} else if (aType == 4) {// 按价
						detail.setQuantity(price);
						detail.setOrderNum(price);
						detail.setIncomeAmount(price * aValue);
						detail.setAmount(price * aValue);
						detail.setPrice(aValue);
					} else if (aType == 5) {// 按份
						detail.setQuantity(num);
						detail.setOrderNum(num);
						detail.setIncomeAmount(num * aValue);
						detail.setAmount(num * aValue);
						detail.setPrice(aValue);
					} else if (aType == 6) {// 按额
						detail.setQuantity(1.0);
						detail.setOrderNum(1.0);
						detail.setIncomeAmount(num);
						detail.setAmount(num);
						detail.setPrice(num);
					} else if (aType == 7) {
						detail.setQuantity(num);
						detail.setOrderNum(num);
						detail.setIncomeAmount(aValue * num);
						detail.setAmount(aValue * num);
						detail.setPrice(aValue);
					}

					detail.setDiscount(1.0);
					// msid holds the note id, and the income and fee flags mark the row as a
					// surcharge rather than a dish. It is saved with saveDetail, not
					// saveNewDetail.
					detail.setMsid(noteId);

					detail.setAddParentId(detailId);

					detail.setIsAddIncome((byte) 1);
					detail.setAddIncomeType(aType);
					detail.setIncomeValue(aValue);
					detail.setaUnitNum(0.0);
					detail.setIsFee((byte) 1);

					orderAndDetailService.saveDetail(detail);
				}
			}
		}
	}

	private boolean checkUnit(String unit, String unit2) throws Exception {
		// Only the stored unit is trimmed, so the caller passes an already trimmed unit. The
		// comparison is exact and case-sensitive, and an empty stored unit never matches.
		if (StringUtils.isNotEmptyOrNull(unit2)) {
			String trimmedUnit = Convert.getString(unit2).trim();
			if (unit.equals(trimmedUnit))
				return true;
		}
		return false;
	}

	// 翻台、清台、开台、查bill
	@Override
	public R changeTable(String str) {
		// A missing orderId is treated as 0, which means the request goes by table id.
		TablesVO tables = JSON.parseObject(str, TablesVO.class);
		if (StringUtils.isEmptyOrNull(tables.getOrderId()))
			tables.setOrderId(0);

		// With an order id, the table is found from the order and reported as in use whatever
		// operation was asked.
		if (tables.getOrderId() > 0) {
			// 通过订单ID,查询tableInfo信息
			String tablesInfo = queryUniqerResult.findTableById(0, tables.getOrderId());
			com.alibaba.fastjson.JSONObject tableMsg =JSON.parseObject(tablesInfo);
			tables.setTableInfo(tableMsg);
			int tableId = tableMsg.getInteger("tableId");
			tables.setTableId(tableId);
			tables.setStatus("C");
			return new R<>(0, tables);
		}

		// A null status means the table code doesn't exist.
		String tableStatus = queryUniqerResult.findStatusByTableId(tables.getTableId());
		if (tableStatus == null)
			return new R<>(1, "该桌号不存在");

		tables.setStatus(tableStatus);

		if ("find".equals(tables.getOperation())) {
			String tablesInfo = queryUniqerResult.findTableById(tables.getTableId(), 0);
			// "{}" means the table has no order. "订单号失效" returns the table with its status text
			// instead of order details.
			if (tablesInfo.equals("{}"))
				return new R<>(1, "桌台无订单信息");
			else if (tablesInfo.equals("订单号失效"))
				return new R<>(0, tables, annotationStatus(tableStatus));

			com.alibaba.fastjson.JSONObject tableMsg = JSON.parseObject(tablesInfo);
			tables.setTableInfo(tableMsg);
			int orderId = tableMsg.getInteger("orderId");
			tables.setOrderId(orderId);
			return new R<>(0, tables);
		} else if ("clean".equals(tables.getOperation()) && "T".equals(tableStatus)) {
			return new R<>(0, queryUniqerResult.cleanTableById(tables.getTableId(), 0));
		} else if ("open".equals(tables.getOperation()) && "A".equals(tableStatus)) {
			return new R<>(0, queryUniqerResult.openTableById(tables.getTableId()));
		}
		return new R<>(1, "该桌号不存在");

	}

	private String annotationStatus(String tableStatus) {
		String nowStatus = "";
		// Status codes not listed, such as T, map to "".
		switch (tableStatus) {
		case "A":
			nowStatus = "空台";
			break;
		case "P":
			nowStatus = "排位";
			break;
		case "B":
			nowStatus = "预定";
			break;
		case "M":
			nowStatus = "未清台";
			break;
		case "N":
			nowStatus = "等出";
			break;
		case "C":
			nowStatus = "使用中";
			break;
			
	}
		return nowStatus;
	}

	private String queryPayResult(CheckOutVO checkOutVO, String refernumber) {
		String query = "";
		int step = 0;
		try {
			Integer orderId = -1;
			// orcdId becomes the order id passed to the query, or -1 when it is empty. Every
			// payment line gets the reference number so the query can find the transaction.
			String orcdId = checkOutVO.getOrcdId();
			if (Assert.notNULL(orcdId))
				orderId = Integer.valueOf(orcdId.trim());

			checkOutVO.setIsQuick(1);
			checkOutVO.setOrderId(orderId);
			for (PayOffVO vo : checkOutVO.getPayOffs()) {
				vo.setRefernumber(refernumber);
			}

			// Waits 3 seconds before each query and stops after 10 queries, about 30 seconds. A
			// result starting "6," or saying a password is being entered or payment is in progress
			// keeps it polling. After the tenth pending answer the pending text itself is
			// returned.
			while (true) {
				//每隔3秒钟查询支付结果
				Thread.sleep(3000);
				query = queryUniqerResult.refund(checkOutVO);
				step++;
				LogUtil.info("在线支付结果查询："+query);
				//输入密码是刷脸显示的状态
				if((query.startsWith("6,")||query.contains("输入密码")||query.contains("支付中"))&&step<10)
					continue;
				else
					break;
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure, including an interrupted sleep, is reported as "支付查询异常".
			query = "支付查询异常";
		}
		return query;

	}

	@Override
	public R sendPayAndDish(String str) {
		String result = "";
		JSONObject json = new JSONObject();

		try {
			JSONObject jsonObject = JSONObject.fromObject(str);
			// Both payBody and dishBody are required. A new ORCD number from getMaxOrcd is shared
			// by the payment, the order and the checkout, and the payment itself is sent with
			// table -1.
			String payBody = jsonObject.getString("payBody");
			String dishBody = jsonObject.getString("dishBody");
			String orcdId = orderAndDetailService.getMaxOrcd().trim();
			CheckOutVO checkOutVO = JSON.parseObject(payBody, CheckOutVO.class);
			checkOutVO.setOrcdId(orcdId);
			checkOutVO.setTableId(-1);

			result = queryUniqerResult.sendPayment(checkOutVO);
			LogUtil.info("在线支付发起结果：" + JSON.toJSONString(result));
			String pre = "自助点餐";
			String[] split = result.split(",");
			// Three comma-separated parts mean not yet paid: text, record id, reference number.
			// The text is wrapped as "自助点餐_支付失败<text>", so the 支付中 test looks at the text from the
			// gateway.
			if (split.length == 3) {
				result = String.format("%s_支付失败%s", pre, split[0]);
				String id = split[1];
				String refernumber = split[2];
				json.put("orderId", id);
				if (result.contains("支付中")) {
					// 这样处理输入密码显示的问题
					String query = queryPayResult(checkOutVO, refernumber);
					// Only a polled result containing 收银完成 goes on to ordering. It replaces result
					// so the split below can read it as a four-part success.
					if (query.contains("收银完成")) {// 如果收银完成继续执行点菜，否则结束
						result = query;
						LogUtil.info("在线支付结果确认：" + JSON.toJSONString(result));
					} else {
						String[] querySplit = query.split(",");
						result = String.format("%s_支付失败%s", pre, querySplit[0]);
						json.put("result", result);
						return new R<>(0, json);
					}
				} else {
					json.put("result", result);
					return new R<>(0, json);
				}
			}
			split = result.split(",");

			// Four parts mean paid: text, pay type code, trade number, reference number. Known
			// type codes are shown in Chinese, and unknown ones pass through unchanged.
			if (split.length == 4) {
				result = String.format("%s_支付成功%s", pre, split[0]);
				String type = split[1];
				if ("ALIPAY".equals(type)) {
					type = "支付宝支付";
				} else if ("WECHAT".equals(type)) {
					type = "微信支付";
				} else if ("BANK".equals(type)) {
					type = "银行卡";
				}
				String id = split[2];
				json.put("type", type);
				json.put("tradeNo", id);
				json.put("refernumber", split[3]);
				LogUtil.info("在线支付完成，进入点菜...");
				JSONObject dish = JSONObject.fromObject(dishBody);
				// 在线支付有菜单保存时生成的订单号
				dish.put("tableId", dish.getString("tableNo"));
				dish.put("ORCD", orcdId);
				// The dish body is ordered through newAddOrder, so it is added to the table's open
				// order if there is one. Its tableNo becomes tableId.
				JSONObject dishResult = newAddOrder(JSON.toJSONString(dish));

				// 在线支付点菜开台完成后再完成点菜支付的关联,接着下面的结账即可
				json.put("orcdId", orcdId);
				Integer code = dishResult.getInt("code");
				// 发起点菜
				if (code == 0) {
					result = String.format("%s_点餐成功", pre);
					Integer orderId = dishResult.getInt("orderId");
					json.put("orderId", orderId);
					// 预支付之后需要进行结账
					LogUtil.info("在线支付完成，进入结账...");
					checkOutVO.setOrderId(orderId);
					checkOutVO.setAutoZero(0);
					checkOutVO.setTableId(dish.getInt("tableNo"));
					String payResult = queryUniqerResult.checkOut(checkOutVO);
					if (Assert.notNULL(payResult) && payResult.contains("结账完成"))
						result = String.format("%s_清台成功%s", pre, payResult);
					else
						result = String.format("%s_清台失败%s", pre, payResult);

					LogUtil.info("下单完成，更新支付记录的订单号...支付流水号：" + id + " 订单号：" + orderId);
					queryUniqerResult.payAftertoOrderId(id, String.valueOf(orderId));
				} else {
					result = String.format("%s_点餐失败%s", pre, dishResult.getString("result"));
				}
			}
		} catch (Exception e) {
			// Failures are logged together with the partly filled response and reported as "程序异常".
			// The R code is 0 on every path; the outcome is in json.result.
			logger.error("自助点餐异常:" + json, e);
			result = "程序异常";
		}

		json.put("result", result);
		return new R<>(0, json);
	}

	// 小程序带参扫码点餐
	// 微信、支付宝下单

	// orderId-1表示是一笔新单

	@Override
	public R sendPayment(String str) {
		String result = "";
		JSONObject json = new JSONObject();
		try {
			CheckOutVO checkOutVO = JSON.parseObject(str, CheckOutVO.class);
			Integer orderId = checkOutVO.getOrderId();
			Integer findBill = checkOutVO.getFindBill();
			// findBill 1 only queries an earlier payment through refund and returns at once. A
			// three-part result prints a cashier receipt only when it says 结账完成.
			if (findBill != null && findBill == 1) {
				result = queryUniqerResult.refund(checkOutVO);
				String[] split = result.split(",");
				if (split.length == 3) {
					result = split[0];
					String type = split[1];
					if ("ALIPAY".equals(type)) {
						type = "支付宝支付";
					} else if ("WECHAT".equals(type)) {
						type = "微信支付";
					}
					String id = split[2];
					json.put("type", type);
					json.put("orderId", id);
					if (result.equals("结账完成")) {
						// 结账后订单信息通知厨房出菜或者出餐
						PrintJob printJob = new PrintJob();
						printJob.setOrderId(orderId);
						printJob.setTaskIndex(0);
						printJob.setBillType("收银凭条");// 收银凭条
						printJob.setOperateType("正常");
						printJob.setIsPreOut((byte) 1);
						printLogService.savePrintJob(printJob);
					}

				} else if (split.length == 4) {
					result = split[0];
					String type = split[1];
					if ("ALIPAY".equals(type)) {
						type = "支付宝支付";
					} else if ("WECHAT".equals(type)) {
						type = "微信支付";
					} else if ("BANK".equals(type)) {
						type = "银行卡";
					}

					String id = split[2];
					json.put("type", type);
					json.put("tradeNo", id);
					id = split[3];
					json.put("refernumber", id);
				}

				json.put("result", result);
				return new R<>(0, json);
			}

			if (checkOutVO.getMemo() == null) {
				checkOutVO.setMemo("");
			}

			// For an existing order the stored isPayOff is checked first. No value means the order
			// doesn't exist, and parseBoolean gives true only for "true" in any case, which blocks
			// a second payment.
			if (orderId != -1) {
				Boolean isPayOff = null;
				String sql = "select isPayOff from orders  where id =  " + orderId;
				String value = getDatabaseService().getUniqueResultTSQL(sql).stringValue();
				if (value != null) {
					isPayOff = Boolean.parseBoolean(value);
				}
				if (isPayOff == null) {
					result = "订单不存在";
					json.put("result", result);
					return new R<>(0, json);
				} else if (isPayOff == true) {
					result = "该订单已支付";
					json.put("result", result);
					return new R<>(0, json);
				}
			}

			result = queryUniqerResult.sendPayment(checkOutVO);
			String[] split = result.split(",");
			// Two parts carry text and record id. Three parts carry text, type and id and always
			// queue a receipt. Four parts add a trade number and a reference number.
			if (split.length == 2) {
				result = split[0];
				String id = split[1];
				json.put("orderId", id);
			} else if (split.length == 3) {
				result = split[0];
				String type = split[1];
				if ("ALIPAY".equals(type)) {
					type = "支付宝支付";
				} else if ("WECHAT".equals(type)) {
					type = "微信支付";
				}
				String id = split[2];
				json.put("type", type);
				json.put("orderId", id);
				// 结账后订单信息通知厨房出菜或者出餐
				PrintJob printJob = new PrintJob();
				printJob.setOrderId(orderId);
				printJob.setTaskIndex(0);
				printJob.setBillType("收银凭条");// 收银凭条
				printJob.setOperateType("正常");
				printJob.setIsPreOut((byte) 1);
				printLogService.savePrintJob(printJob);
			} else if (split.length == 4) {
				result = split[0];
				String type = split[1];
				if ("ALIPAY".equals(type)) {
					type = "支付宝支付";
				} else if ("WECHAT".equals(type)) {
					type = "微信支付";
				} else if ("BANK".equals(type)) {
					type = "银行卡";
				}

				String id = split[2];
				json.put("type", type);
				json.put("tradeNo", id);
				id = split[3];
				json.put("refernumber", id);
			}

		} catch (Exception e) {
			logger.error("支付异常:" + json, e);
			result = "程序异常";
		}

		json.put("result", result);
		return new R<>(0, json);

	}

	@Override
	public BigDecimal calAutoAmount(BigDecimal money) {
		return queryUniqerResult.calAutoAmount(money);
	}

	@Override
	public Map<String, Object> payInspect(String orderId) {
		// orderId goes through Integer.valueOf first, so non-numeric input throws before any
		// query.
		String sql = "SELECT id,OrderDateTime,tableId,Amount as amount,IsPayoff,isNull(Discount,1) as discount,DiscountType,isNull(dsamount,0) as dsAmount,ndamount as beforeAmount FROM Orders WHERE Id="
				+ Integer.valueOf(orderId);

		List list = getDatabaseService().executeTransactPageInfo(sql).getResults();

		Map<String, Object> map = new HashMap<>();
		try {
			if (list != null && list.size() > 0) {
				// Missing rows leave an empty map, and amount is then added only when
				// recalculation succeeds.
				map = (Map<String, Object>) list.get(0);
			}
		} catch (Exception e) {
			logger.error("在[QueryUniqerResultImpl]中支付检查错误:" + e.getMessage());
		}
		Integer shopOrderId = Integer.valueOf(orderId);
		CheckOutVO checkOut = getOrderAmount(shopOrderId);
		if (checkOut != null) {
			// The recalculated payable replaces the stored Amount, rounded half-up to cents, so
			// 12.345 becomes 12.35.
			BigDecimal money = checkOut.getAmount().setScale(2, BigDecimal.ROUND_HALF_UP);
			map.put("amount", money);
		}
		return map;
	}

	// 根据实体中的折扣
	private OrdersSuppressionVO getDsAmount(Integer orderId, int discountType, BigDecimal orderAmount,
			BigDecimal mDiscountRate, BigDecimal oddment) {

		// Both branches do the same arithmetic; discountType only changes what calDiscountTotal
		// counts as discountable. With a discountable 100, rate 0.8, oddment 0, order amount 120
		// and calAutoAmount returning 0, the discount is 20, the direct reduction 0, and the
		// payment 100.
		if (1 == discountType) {
			BigDecimal discountAmountTotal = queryUniqerResult.calDiscountTotal(String.valueOf(orderId), discountType); // 计算可打折的金额
			BigDecimal discountAmount = (discountAmountTotal.multiply(mDiscountRate));
			BigDecimal autoAmount = queryUniqerResult.calAutoAmount(discountAmount.subtract(oddment)); // 计算抹零金额
			discountAmount = (discountAmountTotal.subtract(discountAmount));
			BigDecimal directDSAmount = autoAmount.add(oddment); // 实际减免总金额
			BigDecimal payment = orderAmount.subtract(discountAmount).subtract(directDSAmount); // 最后应付金额
			OrdersSuppressionVO suppressionVO = new OrdersSuppressionVO();
			suppressionVO.setOrderId(orderId);
			suppressionVO.setAmount(orderAmount.toString());
			suppressionVO.setPayment(payment.toString());
			suppressionVO.setDirectDSAmount(directDSAmount.toString());
			suppressionVO.setDsAmount(discountAmount.toString());
			return suppressionVO;
		}

		BigDecimal discountAmountTotal = queryUniqerResult.calDiscountTotal(String.valueOf(orderId), discountType); // 计算可打折的金额
		BigDecimal discountAmount = (discountAmountTotal.multiply(mDiscountRate));
		BigDecimal autoAmount = queryUniqerResult.calAutoAmount(discountAmount.subtract(oddment)); // 计算抹零金额
		discountAmount = (discountAmountTotal.subtract(discountAmount));
		BigDecimal directDSAmount = autoAmount.add(oddment); // 实际减免总金额
		BigDecimal payment = orderAmount.subtract(discountAmount).subtract(directDSAmount); // 最后应付金额
		OrdersSuppressionVO suppressionVO = new OrdersSuppressionVO();
		suppressionVO.setOrderId(orderId);
		suppressionVO.setAmount(orderAmount.toString());
		suppressionVO.setPayment(payment.toString());
		suppressionVO.setDirectDSAmount(directDSAmount.toString());
		suppressionVO.setDsAmount(discountAmount.toString());
		return suppressionVO;
	}

	// 查询订单的实际金额
	// 做折扣抹零的转换，这里注意返回值
	@Override
	public CheckOutVO getOrderAmount(Integer orderId) {

		try {

			// Missing oddment, reductions, discount and type read as 0, 0, 0, 1 and 0, so an order
			// without discounts passes straight through.
			String orderSQL = "select Amount as amount,isNull(OddMent,0) as oddMent,isNull(dsamount,0) as dsamount , isNull(DirectDSAmount,0) as directDSAmount,isNull(Discount,1) as discount,isNull(DiscountType,0) as discountType,isPayoff from orders where id = "
					+ orderId;

			String str = getDatabaseService().queryAllAsJson(orderSQL);

			com.alibaba.fastjson.JSONObject jsonObject = JSON.parseObject(str);
			Object rows = jsonObject.get("rows");
			List<CheckOutVO> checkOutList = com.alibaba.fastjson.JSONArray.parseArray(rows.toString(),
					CheckOutVO.class);
			CheckOutVO checkOut = checkOutList.get(0);
			// Paid orders are returned with their stored amounts and are not recalculated.
			if (checkOut.getIsPayOff().equals("true")) {
				return checkOut;
			}

			// 算金额
			BigDecimal menuAmount = queryUniqerResult.calculateTotal(orderId);

			// A menu total whose integer part is -1 is treated as a failed calculation and yields
			// null.
			int check = menuAmount.intValue();

			if (check == -1) {
				return null;
			}

			if (checkOut.getDirectDSAmount() == null) {
				checkOut.setDirectDSAmount(BigDecimal.ZERO);
			}

			// 处理抹零和折扣
			if (checkOut.getDiscount().compareTo(BigDecimal.ONE) < 0) {
				OrdersSuppressionVO vo = getDsAmount(orderId, checkOut.getDiscountType(), menuAmount,
						checkOut.getDiscount(), checkOut.getOddMent());
				checkOut.setAmount(new BigDecimal(vo.getPayment()));
				checkOut.setDirectDSAmount(new BigDecimal(vo.getDirectDSAmount()));
				checkOut.setDsAmount(new BigDecimal(vo.getDsAmount()));
				checkOut.setOrderId(orderId);
				checkOut.setMenuAmount(menuAmount);

			} else {
				checkOut.setOrderId(orderId);
				checkOut.setMenuAmount(menuAmount);
				BigDecimal total = menuAmount.subtract(checkOut.getOddMent()).subtract(checkOut.getDsAmount());
				BigDecimal autoDirectAm = queryUniqerResult.calAutoAmount(total);
				total = total.subtract(autoDirectAm);
				checkOut.setAmount(total);
				checkOut.setDirectDSAmount(autoDirectAm);

			}

			return checkOut;
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure, including a query that returns no rows, gives null, so callers keep
			// their stored amounts.
			return null;
		}

	}

	@Override
	public String chataiWebsocket(int tableId, boolean isTable) {

		PayTotal payTotal = new PayTotal();
		if (isTable)
			payTotal.setTablesId(tableId);
		try {
			String orderSQL = "select a.id as shopOrderId ,a.OrderDateTime,a.ORCD as orcd, a.isPayOff ,a.payway, a.describe , a.tableId as tablesId , b.Name as tableName,a.palmID , isNull(dsamount,0) as dsamount , isNull(DirectDSAmount,0) as DirectDSAmount, isNull(Discount,1) as discount, a.peopleNum ,a.op,  a.Amount,isNull(ndamount,0) as mealFee from orders a  INNER JOIN tables b ON b.Code= a.TableID  ";

			// With isTable the id is a table code and only an unpaid order is looked for.
			// Otherwise the same parameter is used as an order id.
			if (isTable) {
				orderSQL += " where a.IsPayoff=0 and b.code = " + tableId;
			} else {
				orderSQL += " where  a.ID = " + tableId;
			}

			LogUtil.info("查询语句:" + orderSQL);
			String bill = getDatabaseService().queryAllAsJson(orderSQL);
			com.alibaba.fastjson.JSONObject orderJson = com.alibaba.fastjson.JSONObject.parseObject(bill);
			com.alibaba.fastjson.JSONArray orderArray = orderJson.getJSONArray("rows");

			// 没有点菜或者没有查询到信息
			if (orderArray.size() == 0) {
				// Status 9 tells the client there is no order or the order was not found; only the
				// table id is filled in.
				payTotal.setStatus(9);
				return JsonUtils.toJson(payTotal);
			}

			com.alibaba.fastjson.JSONObject orderRow = orderArray.getJSONObject(0);
			payTotal = com.alibaba.fastjson.JSONObject.parseObject(orderRow.toString(), PayTotal.class);
			payTotal.setCreateTime(JsonUtils.getTime(orderRow.toString(), "OrderDateTime"));

			payTotal.setStatus(1);
			String payTotalJson = JsonUtils.toJson(payTotal);
			com.alibaba.fastjson.JSONObject jsonObject = com.alibaba.fastjson.JSONObject.parseObject(payTotalJson);
			int orderId = jsonObject.getIntValue("shopOrderId");

			// 更新金额信息
			if ((payTotal.getIsPayOff().equals("false"))) {
				// 计算人次消费
				CheckOutVO checkOut = getOrderAmount(orderId);
				if (checkOut != null) {
					BigDecimal money = checkOut.getAmount().setScale(2, BigDecimal.ROUND_HALF_UP);
					jsonObject.put("amount", money);
					// 人次消费
					jsonObject.put("mealFee", checkOut.getMenuAmount());
				}
			}

			// 菜单明细
			List detail = menuDetail(orderId);
			jsonObject.put("menuList", detail);
			jsonObject.put("eventType", 2);
			return jsonObject.toString();

		} catch (Exception e) {
			LogUtil.info("查询异常:" + e.getMessage());
			payTotal.setStatus(7);
			// On failure the caller gets an empty string; the status 7 set here is not part of
			// what is returned.
			return "";
		}
	}

	private BigDecimal getRmb(BigDecimal base) {
		// Half-up to cents: 3.005 becomes 3.01.
		return base.setScale(2, BigDecimal.ROUND_HALF_UP);
	}

	private BigDecimal getNum(BigDecimal base) {
		// Half-up to one decimal: 2.25 becomes 2.3.
		return base.setScale(1, BigDecimal.ROUND_HALF_UP);
	}

	@SuppressWarnings("unchecked")
	private List menuDetail(int orderId) {

		try {

			// Only lines with a positive quantity are listed, so zeroed out-of-stock lines are
			// left out. Any failure returns null, which chataiWebsocket still puts into menuList.
			String detailSQL = "select b.Amount as amount,b.Unit as unit,b.Price as price,b.Quantity as num,b.MenuID as menuId,b.Menuname as menuName,b.CookMode as memo,b.describe as describe  from Orders a,Detail b where a.ID=b.OrderID and b.Quantity > 0  and b.OrderID="
					+ orderId;

			String bill = getDatabaseService().queryAllAsJson(detailSQL);

			com.alibaba.fastjson.JSONObject orderJson = com.alibaba.fastjson.JSONObject.parseObject(bill);
			com.alibaba.fastjson.JSONArray orderArray = orderJson.getJSONArray("rows");

			List<PayMenu> menus = JSON.parseArray(orderArray.toJSONString(), PayMenu.class);

			for (PayMenu menu : menus) {
				menu.setAmount(getRmb(menu.getAmount()));
				menu.setPrice(getRmb(menu.getPrice()));
				menu.setNum(getNum(menu.getNum()));
				if (menu.getDescribe() != null) {
					menu.setDescribe(menu.getDescribe().trim());
				} else {
					menu.setDescribe("");
				}
			}
			return menus;

		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public OrdersSuppressionVO orderDiscount(Integer orderId, Integer discountType, int disValueInt) {

		try {

			com.alibaba.fastjson.JSONObject orderInfo = orderAndDetailService.queryOrderInfo(orderId);

			// Missing previous discount type and rate read as 0 and 1.
			int oldDisType = orderInfo.get("DiscountType") == null ? 0 : orderInfo.getIntValue("DiscountType");
			BigDecimal oldDsRate = orderInfo.get("Discount") == null ? new BigDecimal(1)
					: orderInfo.getBigDecimal("Discount");

			BigDecimal orderAmount = orderAndDetailService.queryOrderAmnount(orderId); // 订单金额

			// 是否是线上折扣,默认是false;
			boolean isOnlineDs = false;

			// 如果是折扣就是线上折扣,或者是全免单，全免单也是线上支付的结果
			if (oldDisType == 3 || oldDsRate.compareTo(BigDecimal.ONE) == 0)
				isOnlineDs = true;

			// 当前的折扣值
			BigDecimal disValue = new BigDecimal(disValueInt);
			// disValueInt is a percentage: 85 gives a rate of 0.85, the share that is still
			// charged.
			BigDecimal mDiscountRate = disValue.divide(new BigDecimal(100));

			// 如果折的值相同，那么不是线上折扣
			if (oldDsRate.compareTo(mDiscountRate) == 0) {
				isOnlineDs = false;
			}

			String isPayoff = orderInfo.getString("IsPayoff");
			if (isPayoff == null) {
				isPayoff = "false";
			}

			// In the cases that don't apply, the full order amount is returned as the payment and
			// nothing is written.
			if (isOnlineDs == false || isPayoff.equals("true")) {
				OrdersSuppressionVO suppressionVO = new OrdersSuppressionVO();
				suppressionVO.setOrderId(orderId);
				suppressionVO.setAmount(orderAmount.toString());
				suppressionVO.setPayment(orderAmount.toString());
				return suppressionVO;
			}

			BigDecimal autoAmount = new BigDecimal(0);

			// 全免折让取原来的值
			if (disValueInt == 100) {
				discountType = oldDisType;
			}

			// Discounts set here are recorded under a fixed member user 9999.
			UserCacheDto userCache = new UserCacheDto();
			userCache.setUserID("9999");
			userCache.setUserName("微信会员");

			// Both branches do the same arithmetic as getDsAmount but also store the result. With
			// a discountable 100 at 0.85, oddment 0, rounding 0 and an order of 120, the discount
			// is 15 and the payment 105.
			if (1 == discountType) {
				BigDecimal discountAmountTotal = queryUniqerResult.calDiscountTotal(orderId.toString(), discountType); // 计算可打折的金额
				BigDecimal discountAmount = (discountAmountTotal.multiply(mDiscountRate));
				BigDecimal oddment = orderInfo.get("Oddment") == null ? new BigDecimal(0)
						: orderInfo.getBigDecimal("Oddment");
				autoAmount = queryUniqerResult.calAutoAmount(discountAmount.subtract(oddment)); // 计算抹零金额
				discountAmount = (discountAmountTotal.subtract(discountAmount));
				BigDecimal directDSAmount = autoAmount.add(oddment); // 实际减免总金额
				BigDecimal payment = orderAmount.subtract(discountAmount).subtract(directDSAmount); // 最后应付金额
				orderAndDetailService.updateDiscountInfo(userCache, orderId, discountType, orderAmount, discountAmount,
						payment, mDiscountRate, directDSAmount); // 更新折扣信息

				OrdersSuppressionVO suppressionVO = new OrdersSuppressionVO();
				suppressionVO.setOrderId(orderId);
				suppressionVO.setAmount(orderAmount.toString());
				suppressionVO.setPayment(payment.toString());
				suppressionVO.setDirectDSAmount(directDSAmount.toString());
				suppressionVO.setDsAmount(discountAmount.toString());
				return suppressionVO;
			} else {
				BigDecimal discountAmountTotal = queryUniqerResult.calDiscountTotal(orderId.toString(), discountType); // 计算可打折的金额
				BigDecimal discountAmount = (discountAmountTotal.multiply(mDiscountRate));
				BigDecimal oddment = orderInfo.get("Oddment") == null ? new BigDecimal(0)
						: orderInfo.getBigDecimal("Oddment");
				autoAmount = queryUniqerResult.calAutoAmount(discountAmount.subtract(oddment)); // 计算抹零金额
				discountAmount = (discountAmountTotal.subtract(discountAmount));
				BigDecimal directDSAmount = autoAmount.add(oddment); // 实际减免总金额
				BigDecimal payment = orderAmount.subtract(discountAmount).subtract(directDSAmount); // 最后应付金额
				orderAndDetailService.updateDiscountInfo(userCache, orderId, discountType, orderAmount, discountAmount,
						payment, mDiscountRate, directDSAmount); // 更新折扣信息

				OrdersSuppressionVO suppressionVO = new OrdersSuppressionVO();
				suppressionVO.setOrderId(orderId);
				suppressionVO.setAmount(orderAmount.toString());
				suppressionVO.setPayment(payment.toString());
				suppressionVO.setDirectDSAmount(directDSAmount.toString());
				suppressionVO.setDsAmount(discountAmount.toString());
				return suppressionVO;
			}

		} catch (Exception e) {
			// Any failure gives null and no partial result.
			return null;
		}
	}

	@Override
	public void addLog(int eventType, String phone, String operate, String orderId, String tableId, String memo,
			String orderCode) {

		String userId = "9999";
		String userName = "微信用户";
		// Parameterised insert with eleven values. The fixed user id and performer name mark the
		// entry, phone goes in as Username, eventType is stored in pici and orderCode in payname.
		String logSQL = "insert into log (UserId,Username ,OperateType,DateTime,ObjectID,ObjectName, PerformMan,OrderID,memo,pici,payname )"
				+ "values (?,?,?,?,?,?,?,?,?,?,?)";

		Object[] logParams = { userId, phone, "秒点秒付", new Date(), tableId, operate, userName, orderId, memo, eventType,
				orderCode };

		try {
			// Logging failures are printed and swallowed, so they never interrupt the caller.
			getDatabaseService().executeTransactHql(logSQL, logParams);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public int getOrderId(int tableId) {
		// Looks up the table's unpaid order. The default 0, also returned on failure, means the
		// table has none.
		String sql = "select ID from orders  where isPayOff=0 and TableId =" + tableId;
		try {
			return getDatabaseService().getUniqueResultTSQL(sql).intValue(0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

}
