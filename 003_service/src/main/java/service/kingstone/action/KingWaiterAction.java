/*
 * Handles waiter-terminal requests for a restaurant ordering system: menu and category lookup,
 * placing orders, grouping cart items by cooking method, dish refunds, order lists, re-checkout,
 * shift handover, table transfer, sold-out and saleable-quantity settings, and table clearing.
 * Most handlers read a JSON request body, pass it to one of the services injected through the
 * setters, and write a JSON reply, usually wrapped in R with status 0 on the normal path and 1 in
 * the catch block. Order placement is forwarded to OrderDishUtil when
 * SystemUpdateManager.getHotway() is true. Otherwise it goes through kingOrderService, and the
 * order amount and table status are then rewritten with direct SQL. Refunds and order placement
 * each queue two print jobs that share one task index. upMenu always ends by trying syncHotwayKds,
 * which posts order details on a background thread.
 */
package service.kingstone.action;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;

import service.all.action.BaseMultiAction;
import service.all.constant.OAuthConstant;
import service.all.pojo.CookMode;
import service.all.pojo.R;
import service.all.pojo.ReturnMenuInfo;
import service.all.service.DownBaseInfoService;
import service.all.service.KingOrderService;
import service.all.service.KingQueryService;
import service.all.service.LoginUserService;
import service.all.service.OrderAndDetailService;
import service.all.service.PrintLogService;
import service.all.service.QueryUniqerResult;
import service.all.support.Assert;
import service.all.support.ErrorInfo;
import service.kingstone.hotway.ApiPostUtil;
import service.kingstone.hotway.OrderDishUtil;
import service.orm.all.Detail;
import service.orm.all.Orders;
import service.orm.all.PrintJob;
import service.orm.all.VO.DivertVo;
import service.orm.all.VO.JiaojieVO;
import service.orm.all.VO.ReCheckVO;
import service.util.LogUtil;
import service.util.SpringUtils;
import service.util.data.Convert;
import service.util.update.SystemUpdateManager;

import tool.SaasIpAdress;

public class KingWaiterAction extends BaseMultiAction{
	private final Logger logger = LoggerFactory.getLogger(getClass());
	/**
	 * Set by its setter before any request arrives; findCategory and findMenu read from it and
	 * wrap its JSON text.
	 */
	private DownBaseInfoService downBaseInfoService;

	/**
	 * findMenu compares the pname request parameter with these two values, ignoring case.
	 */
	private static final String COOK_MODE = "cookMode";
	private static final String MENU = "menu";

	public void setDownBaseInfoService(DownBaseInfoService downBaseInfoService) {
		this.downBaseInfoService = downBaseInfoService;
	}

	private SaasIpAdress saasIpAdress = new SaasIpAdress();

	/**
	 * Checks the user id and user code against a permission constant before refunds, shift
	 * handover and table transfer go ahead.
	 */
	private LoginUserService loginUserService;

	public void setLoginUserService(LoginUserService loginUserService) {
		this.loginUserService = loginUserService;
	}

	/**
	 * Supplies order totals, order and detail saves, table updates and the paid-order check.
	 */
	private OrderAndDetailService orderAndDetailService;

	public void setOrderAndDetailService(OrderAndDetailService orderAndDetailService) {
		this.orderAndDetailService = orderAndDetailService;
	}

	/**
	 * Runs most lookups and changes by id: hall, station, menu, cook mode, stock, refund, table
	 * clearing, table transfer, sold-out state and sync.
	 */
	private QueryUniqerResult queryUniqerResult;
	public void setQueryUniqerResult(QueryUniqerResult queryUniqerResult) {
		this.queryUniqerResult = queryUniqerResult;
	}

	/**
	 * Stores the PrintJob rows queued after an order or a refund.
	 */
	private PrintLogService printLogService;
	public void setPrintLogService(PrintLogService printLogService) {
		this.printLogService = printLogService;
	}

	/**
	 * Returns JSON text for the order list, re-checkout and handover handlers, which each parse it
	 * back into an object for R.
	 */
	private KingQueryService kingQueryService;
	public void setKingQueryService(KingQueryService kingQueryService) {
		this.kingQueryService = kingQueryService;
	}
	/**
	 * Used only by feeMenu, whose result JSON must carry code 0 and a positive orderId before any
	 * follow-up SQL runs.
	 */
	private KingOrderService kingOrderService;
	public void setKingOrderService(KingOrderService kingOrderService) {
		this.kingOrderService = kingOrderService;
	}

	/**
	 * 查询菜品类别
	 *
	 * @param request
	 * @param response
	 * @throws Exception
	 */
	public void findCategory(HttpServletRequest request, HttpServletResponse response) throws Exception {
		// Integer.valueOf throws NumberFormatException on non-numeric text, and the exception
		// propagates to the caller because only this method's throws clause handles it.
		Integer categoryId = Integer.valueOf(this.getRequestParameter(request, "categoryId").stringValue("1"));
		String resultJson = downBaseInfoService.findCategory(categoryId, request);
		// Lets a page from any origin read the reply; the body is JSON even though the content
		// type is text/html.
		response.setHeader("Access-Control-Allow-Origin", "*");
		response.setContentType("text/html;charset=utf-8");
		response.getWriter().write(resultJson);
	}

	/**
	 * 通过 信息 查询菜品与做法
	 *
	 * @param request
	 * @param response
	 * @throws IOException
	 */
	public void findMenu(HttpServletRequest request, HttpServletResponse response) throws IOException {
		// The reply reports success unless the catch block below changes these two values.
		String msg = "成功";
		int status = 0;
		String pname = "";
		String resultJson = "";
		JSONObject jsonObject = new JSONObject();
		try {
			pname = this.getRequestParameter(request, "pname").stringValue();
			// 如果 pname=="menu"
			if (pname.equalsIgnoreCase(MENU)) {
				String info = this.getRequestParameter(request, "info").stringValue("");
				resultJson = downBaseInfoService.findMenuByInfo(info);
			}
			// 如果 pname=="cookMode"
			if (pname.equalsIgnoreCase(COOK_MODE)) {
				// Here the same info parameter carries a menu id, not search text.
				String menuId = this.getRequestParameter(request, "info").stringValue();
				resultJson = downBaseInfoService.findCookMode(menuId);
			}
		} catch (Exception e) {
			msg = "获取失败";
			status = 1;
			e.printStackTrace();
		}
		// The service text is parsed outside the try block, so text that is not valid JSON throws
		// out of this method instead of setting status 1.
		if (Assert.notNULL(resultJson)) {
			jsonObject = JSON.parseObject(resultJson);
		}
		// These keys overwrite any msg or status that the service JSON already contained.
		jsonObject.put("msg", msg);
		jsonObject.put("status", status);
		response.setHeader("Access-Control-Allow-Origin", "*");
		response.setContentType("text/html;charset=utf-8");
		String str = JSON.toJSONString(jsonObject);
		response.getWriter().write(str);
		logger.info(">>>>>>>>>>>>>>>>>>>>:" + str);
	}

	/**
	 * 点菜
	 *
	 * @param request
	 * @param response
	 * @throws Exception
	 */
	public void feeMenu(HttpServletRequest request, HttpServletResponse response) throws Exception {
		// 1.接收前台传递的参数
		// 订单数据 服务员，餐桌号，人数，前台的菜品信息
		BufferedReader reader = new BufferedReader(new InputStreamReader(request.getInputStream(), "utf-8"));
		// readLine drops the line breaks, so a multi-line body is joined into a single line before
		// parsing.
		StringBuffer buff = new StringBuffer();
		String line = "";
		while ((line = reader.readLine()) != null) {
			buff.append(line);
		}
		String orderDetail = buff.toString();// 获取前台传递的参数josn
		LogUtil.request(request, "点菜", orderDetail);
		//伙道下单请求
		if(SystemUpdateManager.getHotway()){
			OrderDishUtil.feeMenu(orderDetail ,response);
			return;
		}
		net.sf.json.JSONObject result = new net.sf.json.JSONObject();
		// 下订单
		try {
			if (Assert.notNULL(orderDetail)) {
				result = kingOrderService.newAddOrder(orderDetail);
				// A missing code defaults to 1 and a missing orderId to 0, so the amount and table
				// updates run only for an explicit code 0 and a positive id.
				int code = result.optInt("code", 1);
				int orderId = result.optInt("orderId", 0);
				if (code == 0 && orderId > 0) {
					// 修改订单总金额
					BigDecimal orderAmount = orderAndDetailService.queryOrderAmnount(orderId);
					String sql = "update orders set RecordUpdated=1,Amount = " + orderAmount + " where ID =" + orderId;
					getDatabaseService().executeTransactHql(sql);
					// The table id is read back from the saved order instead of from the request
					// body.
					sql = "SELECT tableId From orders Where ID=" + orderId;
					int tableId = getDatabaseService().getUniqueResultTSQL(sql).intValue(0);
					if (tableId > 0) {
						// The table row is matched on its code column against the order's tableId,
						// marked 'C', and given the order id and a running amount.
						sql = "update Tables set status='C',orderId=" + orderId + ",tmpAmount=" + orderAmount + " where code=" + tableId;
						getDatabaseService().executeTransactHql(sql);
					}
				}
			} else {
				result.put("result", "未传递参数");
			}
		} catch (Exception e) {
			e.printStackTrace();
			logger.error("在[DownBaseInfoAction]中解析加菜出错:" + e.getMessage());
			result.put("result", "参数解析错误");
		}
		// R status is 0 on both the success and the error paths; errors show up only in the result
		// key of the payload.
		SpringUtils.returnFastJson(response, new R(0, result));
		logger.info(">>>>>>>>>>>>>>>>>>>>:" + result);
	}

	/**
	 * 处理购物车数据
	 *
	 * @param request
	 * @param response
	 * @throws Exception
	 */
	public void cartData(HttpServletRequest request, HttpServletResponse response) throws Exception {
		logger.info("正在处理购物车数据！！！");
		BufferedReader reader = new BufferedReader(new InputStreamReader(request.getInputStream(), "utf-8"));
		StringBuffer buff = new StringBuffer();
		String line = "";
		while ((line = reader.readLine()) != null) {
			buff.append(line);
		}
		String cartData = buff.toString();// 获取前台传递的参数
		String result = "";
		// 将json 字符串 转换 为对象
		try {
			if (Assert.notNULL(cartData)) {
				// The body is parsed twice. The raw array gives each item's annotate lists, and
				// the typed list gives the base fields copied into each output entry. Index i
				// lines the two up.
				JSONArray cartArray = JSONArray.parseArray(cartData);
				List<ReturnMenuInfo> returnMenuInfos = JSONObject.parseArray(cartData, ReturnMenuInfo.class);

				List<ReturnMenuInfo> menuInfoList = new ArrayList<>();
				for (int i = 0; i < cartArray.size(); i++) {

					// These maps are made fresh per cart item, so grouping never merges cooking
					// methods across different dishes.
					Map<String, List<CookMode>> cookMap = new HashMap<>(16);
					Map<String, Integer> countMap = new HashMap<String, Integer>(16);

					// A missing annotate key gives null here, and the resulting
					// NullPointerException falls to the catch block and its parse-error reply.
					JSONArray annotateArray = cartArray.getJSONObject(i).getJSONArray("annotate");
					List<CookMode> cookModes = null;
					ReturnMenuInfo menu = new ReturnMenuInfo();
					if (annotateArray.size() != 0) {
						for (int j = 0; j < annotateArray.size(); j++) {
							// Each inner array holds the cooking methods for one unit of the dish.
							cookModes = JSONObject.parseArray(annotateArray.getJSONArray(j).toJSONString(), CookMode.class);
							String cookName = "";
							for (int m = 0; m < cookModes.size(); m++) {
								// The key always starts with a comma: ["辣","少盐"] gives ",辣,少盐",
								// and an empty inner array gives "".
								cookName = cookName + "," + cookModes.get(m).getName();
							}
							Iterator<String> keys = countMap.keySet().iterator();
							String key;


							int sum = 1;
							// Across both branches the net effect is to count each distinct key:
							// start at 1 if the key is new, otherwise add 1. Only the first key of
							// the iterator is compared directly, and the other keys go through the
							// null check.
							if (countMap.size() == 0) {
								countMap.put(cookName, sum);
								cookMap.put(cookName, cookModes);
							} else {
								if (keys.hasNext()) {
									key = keys.next();
									if (cookName.equals(key)) {
										countMap.put(cookName, countMap.get(key) + 1);
									} else {
										if (countMap.get(cookName) == null) {
											countMap.put(cookName, sum);
										} else {
											countMap.put(cookName, countMap.get(cookName) + 1);
										}
									}
								}
								// For a repeated key, the list stored is the one from its last
								// occurrence.
								cookMap.put(cookName, cookModes);
							}
						}
						// Emits one copy of the item per distinct method combination. Example:
						// annotate [[辣],[辣],[]] gives two entries, ",辣" with count 2 and "" with
						// count 1. HashMap order decides their order.
						for (String cookName : countMap.keySet()) {
							ReturnMenuInfo menuInfo = new ReturnMenuInfo();
							int sum = countMap.get(cookName);
							BeanUtils.copyProperties(returnMenuInfos.get(i), menuInfo);
							menuInfo.setCount(sum);
							menuInfo.setCookModes(cookMap.get(cookName));
							menuInfoList.add(menuInfo);
						}
					} else {
						// An item with an empty annotate array is copied once with its own count
						// and an empty cook-mode list.
						BeanUtils.copyProperties(returnMenuInfos.get(i), menu);
						menu.setCookModes(new ArrayList<CookMode>());
						menuInfoList.add(menu);
					}

				}
				result = JSON.toJSONString(menuInfoList);

			} else {
				result = ErrorInfo.errorMsg("未传递参数");
			}
		} catch (Exception e) {
			e.printStackTrace();
			logger.error("处理购物车数据出错:" + e.getMessage());
			result = ErrorInfo.errorSendMsg(0, "参数解析错误");
		}
		response.setHeader("Access-Control-Allow-Origin", "*");
		response.setContentType("text/html;charset=utf-8");
		response.getWriter().write(result);
	}

	/**
	 * Builds an order from the JSON text and a detail row for each entry of info, then updates the
	 * table and order totals and queues print jobs. It returns the new orderId.
	 */
	public net.sf.json.JSONObject addOrder(String orderDetail) throws Exception {
		net.sf.json.JSONObject responseJson = new net.sf.json.JSONObject();
		net.sf.json.JSONObject jsonObject = net.sf.json.JSONObject.fromObject(orderDetail);

		// Each element must carry mnty, menuId, unit, num, price, describe, cookMode and isFree.
		// json-lib's getX methods throw when a key is absent.
		net.sf.json.JSONArray jsonArray = jsonObject.getJSONArray("info");

		// 2.下订单
		Date date = new Date();
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String time = format.format(date);

		// 获取台位ID
		Integer tableId = jsonObject.getInt("tableId");
		// 获取人数
		Integer peopleNum = jsonObject.getInt("peopleNum");
		// 获取点菜帕
		Object palmNameStr = jsonObject.get("palmName");
		// 获取服务员ID
		jsonObject.getString("userId");
		String palmName = "";
		// palmName is optional and becomes "" when absent.
		if(palmNameStr!=null)palmName = palmNameStr.toString();
		// 特殊要求
		String odba_obgd = jsonObject.getString("odba_obgd");
		// 获取大厅ID
		int hallId = queryUniqerResult.queryHallId(tableId);
		// 获取工作站ID
		int stationId = queryUniqerResult.queryStation();
		// 0.封装 Order对象
		Orders orders = new Orders();
		orders.setHallId(hallId);
		orders.setTableId(tableId);
		orders.setPeopleNum(peopleNum);
		orders.setPalmId(palmName);
		orders.setOrderDateTime(time);
		orders.setStationId(stationId);
		orders.setDescribe(odba_obgd);
		// 1.订单信息表 OrderData
		// 1.1判断订单是否存在
		int maxOrderId = orderAndDetailService.findOrderId(tableId);
		// 1.2下订单
		String result = orderAndDetailService.saveOrders(orders);
		net.sf.json.JSONObject jsonOrder = net.sf.json.JSONObject.fromObject(result);
		// 获取到 OrderId
		int orderId = jsonOrder.getInt("orderId");
		int obtyp = 0;
		if (maxOrderId > 0) {
			// 已有订单时按加单处理
			obtyp = 2;
		}
		// addNum is reused as each detail's addNum and as the print-job task index, and a value
		// above 0 switches the operation type to "追加".
		int addNum = queryUniqerResult.addODBAInfo(orderId, obtyp, palmName, odba_obgd, "", "");
		// 套菜主ID
		int mntyId = -1;
		// 套菜主数量
		double mntyNum = 1;
		// 2.订单详单 OrderDataList
		List<Detail> detailList = new LinkedList<>();
		for (int i = 0; i < jsonArray.size(); i++) {
			String text = jsonArray.getString(i);
			net.sf.json.JSONObject json = net.sf.json.JSONObject.fromObject(text);
			int mnty = json.getInt("mnty");
			int menuId = json.getInt("menuId");
			// 判断是否是散餐 判断是否是套餐，如果没传值进来，则到数据库里查
			if (mnty == -1) {
				mnty = queryUniqerResult.queryMntyType(menuId);
			}
			String unit = json.getString("unit");
			// 获取数量
			double quan = json.getDouble("num");
			// 获取单价
			double price = json.getDouble("price");
			// 获取描述 这里的描述也没有做更改
			String describe = json.getString("describe");
			// Commas become "|", which is also the separator used when cooking-method names are
			// appended below.
			describe = describe.replaceAll(",", "|");
			// 获取做法
			net.sf.json.JSONArray cookArray = json.optJSONArray("cookMode");
			// 在加上做法
			for (int j = 0; j < cookArray.size(); j++) {
				net.sf.json.JSONObject cookJson = cookArray.optJSONObject(j);
				int annotateTypeId = cookJson.optInt("annotateTypeId", 0);
				int noteId = cookJson.optInt("noteId", 0);
				Map map = queryUniqerResult.queryCookMode(annotateTypeId, noteId);
				if (map != null && map.size() > 0) {
					String cookName = Convert.getString(map.get("name"), "");
					// The separator is added only when describe already has text: "少盐" plus "辣"
					// gives "少盐|辣", and "" plus "辣" gives "辣".
					describe = describe + (Assert.notNULL(describe) ? "|" : "") + cookName;
				}
			}
			// 获取菜品类别ID
			int categoryId = 0;
			String categoryName ="";
			String menuName="";
			// 厨房打印机信息ID
			int scsn = 0;
			String scna="";
			double quantity=0;
			String funit="";
			// 通过MenuId获取类别ID，和厨房打印机信息ID
			Map<String,Object> map=queryUniqerResult.queryMenu(menuId);
			if(map!=null && map.size()!=0)
			{
				 categoryId = Convert.getInt(map.get("categoryId"));
				 categoryName = Convert.getString(map.get("categoryName"));
				 scsn=Convert.getInt(map.get("scsn"));
				 menuName=Convert.getString(map.get("menuName"));
				 scna=Convert.getString(map.get("scna"));
				 quantity=Convert.getDouble(map.get("quantity"));
				 funit=Convert.getString(map.get("funit"));
			}
			// 判断库存是否为零，或者不足
			if (quantity == 0) {
				quan = 0;
				describe = "无此菜";
			} else if (quantity != -1) {
				if (quan > quantity) {
					quan = quantity;
					describe = "这道菜不足";
				}
			}
			Detail detail = new Detail();
			// 保存在订单详单信息表中 订单ID
			detail.setOrderId(orderId);
			// 点菜帕
			detail.setPalmId(palmName);
			detail.setMenuId(menuId);
			detail.setMenuname(menuName);
			detail.setCategoryId(categoryId);
			detail.setCategoryname(categoryName);
			detail.setMnty((short) mnty);
			detail.setUnit(unit);
			detail.setScna(scna);
			detail.setScsn(scsn);

			detail.setAddNum(addNum);

			detail.setType((short) obtyp);
			detail.setDescribe(describe);

			detail.setTableId(tableId);
			detail.setOddt(time);
			detail.setFunit(funit);
			detail.setPosId(88);
			detail.setaUnitNum(json.get("aUnitNum") == null ? 0 : json.getDouble("aUnitNum"));
			// A set-meal main is priced normally and remembered, so its components can scale by
			// its quantity.
			if (mnty == 2) {
				mntyId = menuId;
				mntyNum = quan;
				detail.setQuantity(quan);
				detail.setPrice(price);
				detail.setDiscount(1d);
				detail.setMsid(-1);
				detail.setAmount(quan * price);
				detail.setMnty((short) 2);
			} else if (mnty == 3) {
				// A component is multiplied by the main's quantity and carries no charge: main
				// quan 2 and component num 1 give quantity 2 with amount 0, linked through msid.
				quan = quan * mntyNum;
				detail.setQuantity(quan);
				detail.setMsid(mntyId);
				detail.setDiscount(0d);
				detail.setAmount(0d);
				detail.setMnty((short) 3);
			} else {
				detail.setQuantity(quan);
				detail.setPrice(price);
				detail.setDiscount(1d);
				detail.setMsid(-1);
				detail.setMnty((short) 1);
				detail.setAmount(quan * price);
			}
			detail.setIsAddIncome((byte) 0);
			detail.setAddIncomeType(-1);
			detail.setIncomeValue(0d);
			detail.setIncomeAmount(0d);
			// orderNum records the final quantity after stock capping and set-meal scaling.
			detail.setOrderNum(quan);
			Object freeMenu = json.get("freeMenu");
			String freeMenuStr = "";
			if(freeMenu!=null)freeMenuStr = freeMenu.toString();
			String isFree = json.getString("isFree");
			// Either flag set to "1" marks the row as free. The zero discount makes the amount 0,
			// and the name gets the "[赠]" suffix.
			if (isFree.equals("1") || freeMenuStr.equals("1")){
				detail.setDiscount(0d);
				detail.setPretyp("1");
				detail.setAmount(quan * price * detail.getDiscount());
				detail.setMenuname(detail.getMenuname() + "[赠]");
			}
			orderAndDetailService.saveNewDetail(detail);
			// 修改菜单库存
			queryUniqerResult.modifyMenu(menuId, quan);
			detailList.add(detail);
		}
		// 3.更新订单总金额
		BigDecimal orderAmount = orderAndDetailService.queryOrderAmnount(orderId);
		orderAndDetailService.modifyTable(tableId, orderId, orderAmount.doubleValue(), orders.getPeopleNum(),
				palmName);
		String sql = "update orders set Amount = " + orderAmount
				+ " where ID =" + orderId;
		getDatabaseService().executeTransactHql(sql);

		// 4.下单成功 savePrintJob
		String operateType = "新规";
		if(addNum > 0)
			operateType = "追加";
		PrintJob printJob = new PrintJob();
		printJob.setOrderId(orderId);
		printJob.setTaskIndex(addNum);
		printJob.setOdtm(time);
		printJob.setBillType("消费单");
		printJob.setOperateType(operateType);
		printJob.setIsPreOut((byte) 1);
		printLogService.savePrintJob(printJob);
		PrintJob printJob2 = new PrintJob();
		printJob2.setOrderId(orderId);
		printJob2.setTaskIndex(addNum);
		printJob2.setOdtm(time);
		printJob2.setBillType("");
		printJob2.setOperateType(operateType);
		printJob2.setIsPreOut((byte) 1);
		printLogService.savePrintJob(printJob2);

		// 返回给前台数据
		responseJson.put("orderId", orderId);
		responseJson.put("result", "下单成功!");
		return responseJson;
	}

	/**
	 * 退菜
	 *
	 * @param request
	 * @param response
	 */
	public void refundItem(HttpServletRequest request, HttpServletResponse response) throws Exception {
		// Must run before the body is read for the encoding setting to apply.
		request.setCharacterEncoding("utf-8");
		response.setContentType("text/html;charset=utf-8");
		net.sf.json.JSONObject responseJson = new net.sf.json.JSONObject();
		String message = "";
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(request.getInputStream(), "utf-8"));
			StringBuffer buff = new StringBuffer();
			String line = "";
			while ((line = reader.readLine()) != null) {
				buff.append(line);
			}
			String str = buff.toString();// 获取前台传递的参数
			LogUtil.request(request, "退菜", str);
			JSONObject jsonObject = JSON.parseObject(str);
			// 校验登录用户及退菜权限
			if (!loginUserService.checkLoginUser(response, jsonObject.getString("userId"),
					jsonObject.getString("userCode"), OAuthConstant.RETURN_DISHES.getoAuth()))
				return;
			// 将menu转为detail数组
			Object menu = jsonObject.get("menu");
			List<Detail> detailList = new ArrayList<Detail>();
			// menu must be a JSON array. Any other type throws ClassCastException, which the catch
			// block reports as status 1.
			JSONArray array = (JSONArray) menu;
			for (Object o : array) {
				// 进行转str
				Detail detail = JSONObject.parseObject(o.toString(), Detail.class);
				detailList.add(detail);
			}
			Integer orderId = Integer.parseInt(jsonObject.get("orderId").toString());
			// A paid order is rejected before any detail, amount or table is changed.
			if(orderAndDetailService.orderIsPay(orderId)){
				message = "订单已经结账了！";
				responseJson.put("result", message);
				SpringUtils.returnFastJson(response, new R(1, responseJson, message));
				return ;
			}
			Double totalPrice = Double.parseDouble(jsonObject.get("totalPrice").toString());
			String userId = jsonObject.get("userId").toString();
			Object memo = jsonObject.get("memo");
			String memoStr = "";
			if(memo==null)memoStr="";
			else memoStr = memo.toString();
			LogUtil.info("退菜备注",memoStr);
			// 退菜
			String [] result = queryUniqerResult.refundItem(detailList, totalPrice, orderId, userId, memoStr);
			// 修改订单的消费金额
			BigDecimal orderAmount = orderAndDetailService.queryOrderAmnount(orderId);
			// tableId and peopleNum come from the request body, not from the stored order.
			orderAndDetailService.modifyTable(jsonObject.getInteger("tableId"), orderId, orderAmount.doubleValue(), jsonObject.getInteger("peopleNum"), "");
			// 退菜 同步到伙道  加入异步同步表
			String taskSQL = "insert into KS_UpTask_YB (aOrderID,aTableID,ChkStatus,OpType,OpDesc,Optime) values(?, ?, ?, ?, ?, ?)";
			Object[] taskParams = {orderId, jsonObject.getInteger("tableId"), 0, 12, "同步菜品", new Date()};
			getDatabaseService().executeTransactHql(taskSQL, taskParams);
			// savePrintJob
			if ("退菜成功".equals(result[0])) {
				PrintJob printJob = new PrintJob();
				printJob.setOrderId(orderId);
				printJob.setTaskIndex(Integer.parseInt(result[1]));
				printJob.setBillType("消费单");
				printJob.setOperateType("退菜");
				printJob.setIsPreOut((byte) 1);
				printLogService.savePrintJob(printJob);
				PrintJob printJob2 = new PrintJob();
				printJob2.setOrderId(orderId);
				printJob2.setTaskIndex(Integer.parseInt(result[1]));
				printJob2.setBillType("");
				printJob2.setOperateType("退菜");
				printJob2.setIsPreOut((byte) 1);
				printLogService.savePrintJob(printJob2);
			}
			responseJson.put("result", result[0]);
		} catch (Exception e) {
			e.printStackTrace();
			message = e.getMessage();
			responseJson.put("result", message);
			SpringUtils.returnFastJson(response, new R(1, responseJson, message));
			return ;
		}
		SpringUtils.returnFastJson(response, new R(0, responseJson));
	}

	/**
	 * 账单列表
	 */
	public void orderList(HttpServletRequest request, HttpServletResponse response) throws Exception {
		try {
			String str = SpringUtils.requestBody(request);
			net.sf.json.JSONObject jsonObject = net.sf.json.JSONObject.fromObject(str);
			Object online = jsonObject.get("onlinePay");
			String orderList = "";
			// onlinePay is optional: a value of 1 asks for the online-paid list, and any other
			// number or an absent key asks for the regular one.
			if (online != null) {
				Integer onlinePay = jsonObject.getInt("onlinePay");
				orderList = kingQueryService.findOrderList(onlinePay == 1);
			} else {
				orderList = kingQueryService.findOrderList(false);
			}
			SpringUtils.returnFastJson(response, new R(0, JSON.parseObject(orderList)));
		} catch (Exception e) {
			logger.error("发生异常,异常信息:『" + e.getMessage() + "』");
			SpringUtils.returnFastJson(response, new R(1, e.getMessage()));
		}
	}

	/**
	 * 重新结账
	 * @param request
	 * @param response
	 * @throws Exception
	 */
	public void recheck(HttpServletRequest request, HttpServletResponse response) throws Exception {
		try {
			String str = SpringUtils.requestBody(request);
			// The whole body maps onto ReCheckVO, and the service's JSON text becomes the R
			// payload.
			ReCheckVO reCheckVO = JSON.parseObject(str, ReCheckVO.class);
			String orderList = kingQueryService.recheck(reCheckVO);
			SpringUtils.returnFastJson(response, new R(0, JSON.parseObject(orderList)));
		} catch (Exception e) {
			logger.error("发生异常,异常信息:『" + e.getMessage() + "』");
			SpringUtils.returnFastJson(response, new R(1, e.getMessage()));
		}
	}

	/**交接班信息查询
	 * @param request
	 * @param response
	 * @throws Exception
	 */
	public void jiaojie(HttpServletRequest request, HttpServletResponse response) throws Exception {
		try {
			String str = SpringUtils.requestBody(request);
			JiaojieVO jiaojieVO = JSON.parseObject(str, JiaojieVO.class);
			String orderList = "";
			// 校验用户是否异常登录
			String op = loginUserService.getUserName(jiaojieVO.getUserId());
			if (!loginUserService.checkLoginUser(response, jiaojieVO.getUserId(), jiaojieVO.getUserCode(), OAuthConstant.SHIFT_WORK.getoAuth()))
				return;
			// 判断是否是取交接转移列表
			if (jiaojieVO.getIsTran() != null) {
				Integer isTran = jiaojieVO.getIsTran();
				if (isTran == 1) {
					orderList = kingQueryService.jiaojieTransferdata(op, jiaojieVO);
				} else {
					orderList = kingQueryService.jiaojieData(op, jiaojieVO);
				}
			} else {
				orderList = kingQueryService.jiaojieData(op, jiaojieVO);
			}
			// The logged text is the outgoing handover data, not the request body.
			LogUtil.request(request, "交接班", orderList);
			SpringUtils.returnFastJson(response, new R(0, JSON.parseObject(orderList)));
		} catch (Exception e) {
			logger.error("发生异常,异常信息:『" + e.getMessage() + "』");
			SpringUtils.returnFastJson(response, new R(1, e.getMessage()));
		}
	}

	/**测试接口
	 * @param request
	 * @param response
	 * @throws Exception
	 */
	public void test(HttpServletRequest request, HttpServletResponse response) throws Exception {
		//状态码，提示信息；
		SpringUtils.returnFastJson(response, new R(0, "成功！"));
	}

	/**清除台位缓存
	 * @param request
	 * @param response
	 * @throws Exception
	 */
	public void clear(HttpServletRequest request, HttpServletResponse response) throws Exception {
		try {
			String str = SpringUtils.requestBody(request);
			net.sf.json.JSONObject jsonObject = net.sf.json.JSONObject.fromObject(str);
			Integer tableId = jsonObject.getInt("tableId");
			// The second argument to cleanTableById is fixed at 0 for this endpoint.
			SpringUtils.returnFastJson(response, new R(0, queryUniqerResult.cleanTableById(tableId, 0)));
		} catch (Exception e) {
			logger.error("发生异常,异常信息:『" + e.getMessage() + "』");
			SpringUtils.returnFastJson(response, new R(1, e.getMessage()));
		}
	}



	/**根据转换模型，转换对象
	 * @param str
	 * @return
	 */
	private DivertVo getDivertVo(String str){
		DivertVo divertVo = null;
		try {
			// The catch block parses the same text again, so a second failure propagates to the
			// calling handler's catch block.
			divertVo = JSON.parseObject(str , DivertVo.class);
		} catch (Exception e) {
			logger.error("发生异常,异常信息:『" + e.getMessage() + "』");
			divertVo = JSON.parseObject(str, DivertVo.class);
		}

		return divertVo;
	}


	/**转台
	 * @param request
	 * @param response
	 * @throws Exception
	 */
	public void divertTab(HttpServletRequest request, HttpServletResponse response) throws Exception {
		try {
			String str = SpringUtils.requestBody(request);
			DivertVo divertVo = getDivertVo(str);
			// Needs the SHIFT_TABLES permission. On failure it returns without writing anything
			// further here.
			if (!loginUserService.checkLoginUser(response, divertVo.getUserId(), divertVo.getUserCode(), OAuthConstant.SHIFT_TABLES.getoAuth()))
				return;
			// The service's return value is sent as is, without the R wrapper used by the other
			// handlers.
			SpringUtils.returnFastJson(response, queryUniqerResult.divertTable(divertVo));
		} catch (Exception e) {
			logger.error("发生异常,异常信息:『" + e.getMessage() + "』");
			SpringUtils.returnFastJson(response, new R(1, e.getMessage()));
		}
	}

	/**沽清
	 * @param request
	 * @param response
	 * @throws Exception
	 */
	public void outMenu(HttpServletRequest request, HttpServletResponse response) throws Exception {
		try {
			String str = SpringUtils.requestBody(request);
			net.sf.json.JSONObject jsonObject = net.sf.json.JSONObject.fromObject(str);
			Integer id = jsonObject.getInt("id");
			Integer outTag = jsonObject.getInt("outTag");
			// Both id and outTag must be numbers; a missing key throws and produces status 1.
			SpringUtils.returnFastJson(response, new R(0, queryUniqerResult.outMenuById(id, outTag)));
		} catch (Exception e) {
			logger.error("发生异常,异常信息:『" + e.getMessage() + "』");
			SpringUtils.returnFastJson(response, new R(1, e.getMessage()));
		}
	}

	/**菜品可售卖数量设置
	 * @param request
	 * @param response
	 * @throws Exception
	 */
	public void sellOut(HttpServletRequest request, HttpServletResponse response) throws Exception {
		try {
			String str = SpringUtils.requestBody(request);
			net.sf.json.JSONObject jsonObject = net.sf.json.JSONObject.fromObject(str);
			Integer id = jsonObject.getInt("id");
			Integer num = jsonObject.getInt("num");
			// num is passed to sellOut as the saleable quantity for menu item id.
			SpringUtils.returnFastJson(response, new R(0, queryUniqerResult.sellOut(id, num)));
		} catch (Exception e) {
			logger.error("发生异常,异常信息:『" + e.getMessage() + "』");
			SpringUtils.returnFastJson(response, new R(1, e.getMessage()));
		}
	}



	/**反结账和换菜时 伙道同步接口
	 * @param request 接口
	 * @param response 不需要数据返回
	 * @throws Exception
	 */
	public void upMenu(HttpServletRequest request, HttpServletResponse response) throws Exception {
		/**
		 * {"orderId": 订单号,"tableId": 餐桌号,"sta": 状态 0反结账的时候, 1换菜的时候}
		 */
		net.sf.json.JSONObject jsonObject = null;
		// jsonObject is assigned inside the try block, so it stays null when the body cannot be
		// parsed.
		try {
			String str = SpringUtils.requestBody(request);
			jsonObject = net.sf.json.JSONObject.fromObject(str);
			Integer orderId = jsonObject.getInt("orderId");
			Integer tableId = jsonObject.getInt("tableId");
			Integer sta = jsonObject.getInt("sta");
			SpringUtils.returnFastJson(response, new R(0, queryUniqerResult.upMenu(orderId, tableId, sta)));
		} catch (Exception e) {
			logger.error("发生异常,异常信息:『" + e.getMessage() + "』");
			SpringUtils.returnFastJson(response, new R(1, e.getMessage()));
		} finally {
			// Runs after the reply on both paths. A null jsonObject makes syncHotwayKds return at
			// once.
			syncHotwayKds(jsonObject);
		}
	}

	/**同步到伙道kds
	 * @param jsonParam 接口
	 */
	private void syncHotwayKds(net.sf.json.JSONObject jsonParam) {
		// A null argument means the body never parsed, so there is nothing to send.
		if(jsonParam == null){
			return;
		}
		try {
			// Posting happens only when SystemUpdateManager.getHotwayKds() is true.
			if(SystemUpdateManager.getHotwayKds()){
				final JSONObject param = new JSONObject();
				JSONObject waiter = new JSONObject();
				Integer orderId = jsonParam.getInt("orderId");
				// A missing orderId or sta throws here; the outer catch only logs it.
				Integer sta = jsonParam.getInt("sta");
				//查询订单明细
				String sql = "SELECT a.orderId, a.tableId, b.name as tableName, a.id as detailId, categoryId, categoryName, menuId, menuName, quantity, price, unit, a.amount, outTag "
						+ " FROM Detail a INNER JOIN tables b ON a.tableId = b.id WHERE a.orderId = " + orderId;
				// The detail rows are expected under a rows key in the returned JSON text, which
				// the body field reads below.
				String item = getDatabaseService().queryAllAsJson(sql);
				net.sf.json.JSONObject detailJSON = net.sf.json.JSONObject.fromObject(item);
				// optString gives "" for an absent key, so the waiter block is always present even
				// without credentials.
				String userId = jsonParam.optString("userId");
				String userCode = jsonParam.optString("userCode");
				waiter.put("code", userId);
				waiter.put("pwd", userCode);
				param.put("waiter", waiter);
				//任务码：wait=沽清；wake=解除沽清
				String task = sta == 1 ? "wait" : "wake";
				param.put("task", task);
				param.put("body", detailJSON.getJSONArray("rows"));
				// The post runs on a new thread, so the request does not wait for it. Exceptions
				// thrown inside run() are not seen by the catch block below.
				new Thread(new Runnable() {
					@Override
					public void run() {
						//调用伙道kds
						ApiPostUtil.hotwayOption(param);
					}
				}).start();
			}
		} catch (Exception e) {
			logger.error("查询账单明细错误:" + e.getMessage());
		}
	}
}
