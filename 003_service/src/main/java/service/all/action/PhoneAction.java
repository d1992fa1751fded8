/*
 * Serves the phone ordering client: queryTable returns a table's unpaid orders with their dish
 * lines as JSON, and send accepts a submitted order and writes a text reply. send decodes the
 * order JSON and asks versionManager whether it is supported. It then drops a resubmission whose
 * uuid matches the one FileProperties recorded for the same ssid, and rejects the order if
 * qdGUQING reports any dish short of stock. Otherwise addOrder saves the order, an Odba record,
 * the dish lines, cooking-mode charge lines and, through addMenuMlst, set-meal component lines,
 * followed by two print jobs. All of these share the services injected through the setters.
 */
package service.all.action;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;
import net.sf.json.JSONException;
import net.sf.json.JSONObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import service.all.service.LoginUserService;
import service.all.service.OrderAndDetailService;
import service.all.service.PrintLogService;
import service.all.service.QueryUniqerResult;
import service.all.service.VersionManager;
import service.all.support.Assert;
import service.all.support.ErrorInfo;
import service.all.support.ErrorState;
import service.all.support.FileProperties;
import service.all.support.SqlVersion;
import service.orm.all.Detail;
import service.orm.all.Odba;
import service.orm.all.Orders;
import service.orm.all.PrintJob;
import service.util.data.Convert;
import service.util.hibernate.PageInfo;

/**
 * 点菜类(手机点菜接口)
 *
 */
public class PhoneAction extends BaseMultiAction {
	private static final Logger logger = LoggerFactory
			.getLogger(PhoneAction.class);
	private static String managerFile = "../manager.properties";
	/**
	 * The handlers call these services without null checks, so each must be injected through its
	 * setter before a request arrives.
	 */
	private OrderAndDetailService orderAndDetailService;
	private QueryUniqerResult queryUniqerResult;
	private PrintLogService printLogService;
	private VersionManager versionManager;
	private LoginUserService loginUserService;

	public void setVersionManager(VersionManager versionManager) {
		this.versionManager = versionManager;
	}



	/**
	 * 查询
	 *
	 * @throws Exception
	 */
	public void queryTable(HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		// Reads tableId, which is 0 when missing. For a positive id it answers with one JSON
		// object holding the open orders, plus each order's dish lines keyed by that order's id. A
		// tableId of 0 or less leaves the response body empty.
		response.setCharacterEncoding("UTF-8");
		String result = "";
		try {
			int tableId = this.getRequestParameter(request, "tableId")
					.intValue(0);
			if (tableId > 0) {
				// Only orders with ispayoff=0 on a table whose status is 'C' are listed, so a paid
				// order or a table in another status gives an empty "orders" array.
				String sql = new StringBuilder(
						"select a.id as orderId from orders a inner join tables b on a.tableId=b.code where b.status='C' and a.ispayoff=0 and a.tableid=")
						.append(tableId).toString();
				String ordersText = this.getDatabaseService().queryAllAsJson(sql);
				JSONObject ordersJson = JSONObject.fromObject(ordersText);
				JSONArray orderArray = ordersJson.getJSONArray("rows");
				JSONObject json = new JSONObject();
				json.put("orders", orderArray);
				json.put("error", "");
				// Each order adds one more key to the reply; for example, order 15 produces
				// "15":[...] next to "orders" and "error".
				for (int i = 0; i < orderArray.size(); i++) {
					JSONObject orderJson = orderArray.getJSONObject(i);
					String orderId = orderJson.getString("orderId");
					// Lines with mnty 3 are left out; elsewhere in this class that value marks
					// set-meal components, so only ordinary dishes and set-meal headers are
					// returned.
					sql = new StringBuilder(
							"select id as detailId,menuId,menuName,price,unit,amount,palmId,quantity from detail where mnty<>3 and orderId=")
							.append(orderId).toString();
					String detailsText = getDatabaseService().queryAllAsJson(sql);
					JSONObject detailsJson = JSONObject.fromObject(detailsText);
					JSONArray detailArray = detailsJson.getJSONArray("rows");
					json.put(orderId, detailArray);
				}
				result = json.toString();
			}
		} catch (JSONException e) {
			logger.error(new StringBuilder("在[queryTable]中查单出错:").append(
					e.getMessage()).toString());
			// A malformed JSON reply from queryAllAsJson is logged and answered with a JSON_ERROR
			// message; any other exception propagates out of the method.
			result = ErrorInfo.errorSendMsg(0, ErrorState.JSON_ERROR);
		}
		response.getWriter().write(result);
	}

	/**
	 * Returns null; send passes this value as the second argument to versionManager.manager.
	 */
	protected HashMap<String, Object> successLogin() {
		return null;
	}

	/**
	 * 进行消费单上送
	 *
	 * @throws Exception
	 */
	public void send(HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		// Runs in a fixed order: version check, resubmission filter, stock check, save, then
		// recording the uuid. Any failing step replies with an error text, and nothing is saved
		// before the stock check passes.
		response.setCharacterEncoding("UTF-8");
		String result = "";
		try {
			// The whole order arrives as one JSON text in the "detail" parameter; when the
			// parameter is missing the value is null, decoding is skipped and the reply is a
			// NO_PARAM error.
			String orderDetail = getRequestParameter(request, "detail")
					.stringValue(null);
			if (orderDetail != null) {
				// URLDecoder turns every '+' in the text into a space and every %xx sequence into
				// its character.
				orderDetail = URLDecoder.decode(orderDetail, "UTF-8");
			}
			if (Assert.notNULL(orderDetail)) {
				String version = SqlVersion.getVersion();
				JSONObject jsonObject = JSONObject.fromObject(orderDetail);
				String uuid = jsonObject.getString("uuid");
				String ssid = jsonObject.getString("ssid");
				// FileProperties keeps the uuid of the last saved submission per ssid; readMsg
				// fetches it for comparison.
				String tempUuid = FileProperties.readMsg(ssid);
				JSONObject jsonMangager = versionManager.manager(uuid,
						this.successLogin());
				// optBoolean defaults to false, so a reply without "support" rejects the order
				// with supportMsg.
				boolean support = jsonMangager.optBoolean("support", false);
				String supportMsg = jsonMangager.optString("supportMsg", "");
				if (support) {
					// A matching uuid for the same ssid, compared ignoring case, means the order
					// was already saved; nothing is written and code 999999 is returned. The ssid
					// "00000000" is never filtered.
					if (uuid.equalsIgnoreCase(tempUuid)
							&& !ssid.equalsIgnoreCase("00000000")) {// 重复单不打印
						logger.info(new StringBuilder("过滤重单:").append(ssid)
								.toString());
						result = ErrorInfo.errorSendMsg(999999, "账单已发送,过滤账单成功!");
					} else {
						// Any shortage text aborts the whole order before anything is saved, so no
						// partial order is written.
						result = qdGUQING(orderDetail);
						if (Assert.notNULL(result)) {
							result = ErrorInfo.errorSendMsg(0, new StringBuilder(
									"已点菜含有沽清或不足:\\n\\n").append(result)
									.toString());
						} else {
							// addOrder's result text is parsed back as JSON, and its orderId
							// decides whether the submission counts as saved.
							result = addOrder(orderDetail, version);
							jsonObject = JSONObject.fromObject(result);
							int orderId = Convert.getInt(jsonObject
									.get("orderId"));
							if (!ssid.equalsIgnoreCase("00000000")
									&& orderId > 0) {
								// The uuid is recorded only after a positive orderId, so a failed
								// send can be retried with the same uuid without being filtered as
								// a repeat.
								FileProperties.writeMsg(ssid, uuid);
							}
						}
					}
				} else {
					result = ErrorInfo.errorMsg(supportMsg);
				}
			} else {
				result = ErrorInfo.errorSendMsg(0, ErrorState.NO_PARAM);
			}
		} catch (JSONException e) {
			logger.error(new StringBuilder("在[OrderAndDetailAction]中解析加菜出错:")
					.append(e.getMessage()).toString());
			result = ErrorInfo.errorSendMsg(0, ErrorState.JSON_ERROR);
		}
		response.getWriter().write(result);
	}

	/**
	 * 判明是否点了有效数量
	 *
	 * @throws Exception
	 */
	@SuppressWarnings("unchecked")
	private String qdGUQING(String orderDetail) throws Exception {
		// Checks requested quantities against the quantity column of menu. Returns one line of
		// text per short dish, each ending in a backslash-n sequence, or an empty string when
		// every dish is available.
		logger.info(new StringBuilder("加菜验证沽清信息:").append(orderDetail)
				.toString());
		StringBuffer result = new StringBuffer();
		StringBuffer menus = new StringBuffer();
		JSONObject jsonObject = JSONObject.fromObject(orderDetail);
		JSONArray jsonArray = jsonObject.getJSONArray("info");
		// Keeps totals per menu id, so the same dish ordered twice, or also inside a set meal, is
		// checked against stock once as a sum.
		HashMap<Integer, Double> hashMap = new HashMap<Integer, Double>();
		for (int i = 0; i < jsonArray.size(); i++) {
			String text = jsonArray.getString(i);
			JSONObject json = JSONObject.fromObject(text);
			int menuId = json.getInt("menuId");
			double quan = json.getDouble("num");
			this.putHashMap(hashMap, menuId, quan);
			// Builds a comma-terminated id list; the trailing comma is cut off before the IN
			// clause is built.
			menus.append(new StringBuilder(String.valueOf(menuId)).append(",")
					.toString());
			JSONArray arrayMlst = json.getJSONArray("package");
			if (arrayMlst.size() > 0) {
				for (int j = 0; j < arrayMlst.size(); j++) {
					String textMnty = arrayMlst.getString(j);
					JSONObject jsonMnty = JSONObject.fromObject(textMnty);
					int mntyMenuId = jsonMnty.getInt("menuId");
					// A component's need scales with the set count: 3 per set with 2 sets ordered
					// adds 6 to that component's total.
					double mntyQuan = jsonMnty.getDouble("num") * json.getDouble("num");
					this.putHashMap(hashMap, mntyMenuId, mntyQuan);
					menus.append(new StringBuilder(String.valueOf(mntyMenuId))
							.append(",").toString());
				}
			}
		}
		// An empty info array leaves menus empty, so no query runs and the result is empty.
		if (Assert.notNULL(menus.toString())) {
			String menuIds = menus.substring(0, menus.length() - 1);
			String hql = new StringBuilder(
					"select id as menuId,name as menuName,quantity,unit1 from menu where id in (")
					.append(menuIds).append(")").toString();
			PageInfo pageInfo = this.getDatabaseService()
					.executeTransactPageInfo(hql);
			if (pageInfo.hasResult()) {
				List<HashMap> list = pageInfo.getResults();
				if (list != null && list.size() > 0) {
					for (HashMap map : list) {
						int menuId = Convert.getInt(map.get("menuId"), 0);
						double quantity = Convert.getDouble(
								map.get("quantity"), 0.0);
						String menuName = Convert.getString(
								map.get("menuName"), "");
						String unit = Convert.getString(map.get("unit1"), "");
						double quan = Convert.getDouble(hashMap.get(menuId),
								0.0);
						String code = "";
						// Pads names shorter than 6 characters with one two-character backslash-t
						// sequence (not a real tab) per missing character. A 4-character name gets
						// two sequences; names of 6 or more characters get none.
						int size = menuName.length();
						for (int i = size; i < 6; i++) {
							code = new StringBuilder(String.valueOf(code))
									.append("\\t").toString();
						}
						// A quantity of -1 means unlimited and is never reported, and 0 reports
						// the dish as sold out. A positive quantity is reported only when below
						// the requested total: 3 in stock against 5 requested gives "-->只有[3.0]"
						// followed by the unit.
						if (quantity != -1) {
							if (quantity == 0) {
								result.append(new StringBuilder(String
										.valueOf(menuName)).append(code)
										.append("-->已沽清\\n").toString());
							} else {
								if (quantity < quan) {
									result.append(new StringBuilder(String
											.valueOf(menuName)).append(code)
											.append("-->只有[").append(quantity)
											.append("]").append(unit)
											.append("\\n").toString());
								}
							}
						}
					}
				}
			}
		}
		return result.toString();
	}

	/**
	 * Adds quantity to the running total for menuId. When the map is still empty the value is
	 * stored directly; otherwise it is added to the existing total, read through Convert.getDouble
	 * with a 0.0 default.
	 */
	private void putHashMap(HashMap<Integer, Double> hashMap, int menuId,
			double quantity) {
		if (hashMap == null || hashMap.size() <= 0) {
			hashMap.put(menuId, quantity);
		} else {
			double quan = Convert.getDouble(hashMap.get(menuId), 0.0);
			hashMap.put(menuId, quan + quantity);
		}
	}

	/**
	 * 给特定的账单添加菜谱
	 *
	 * @param orderDetail
	 * @param version
	 * @return
	 * @throws Exception
	 */
	private String addOrder(String orderDetail, String version)
			throws Exception {
		// Writes one submission: the Orders row, one Odba row, then, for each info entry, a dish
		// line, its cooking-mode charge lines and any set-meal components, and finally two print
		// jobs. Early returns give error texts before any of these rows is written.
		logger.info(new StringBuilder("加菜接收到信息:").append(orderDetail).toString());
		String result = "";
		JSONObject jsonObject = JSONObject.fromObject(orderDetail);
		JSONArray jsonArray = jsonObject.getJSONArray("info");
		String time = Convert.getDateTimeString();
		// json-lib's getInt and getString throw JSONException when a key is missing, and send
		// turns that into a JSON_ERROR reply; orderId, preOrderId and cuXiao are optional.
		int tableId = jsonObject.getInt("tableId");
		int peopleNum = jsonObject.getInt("peopleNum");
		String palmName = jsonObject.getString("palmName");
		String odba_obgd = jsonObject.getString("odba_obgd");
		String order = jsonObject.optString("orderId");// 手机原始单ID
		int preOrderId = jsonObject.optInt("preOrderId");// 预订单ID
		JSONArray cuxiaoArray = jsonObject.optJSONArray("cuXiao");
		odba_obgd = odba_obgd.replaceAll(",", "|");
		if (jsonArray.size() < 1) {
			return ErrorInfo.errorSendMsg(0, "请点菜后发送");
		}
		int hallId = queryUniqerResult.queryHallId(tableId);
		// The request is rejected here only when both the table id and its hall id are below 1.
		if (tableId < 1 && hallId < 1) {
			return ErrorInfo.errorSendMsg(0, "目标餐桌不存在");
		}
		int stationId = queryUniqerResult.queryStation();
		Orders orders = new Orders();
		orders.setHallId(hallId);
		orders.setTableId(tableId);
		orders.setPeopleNum(peopleNum);
		orders.setPalmId(palmName);
		orders.setOrderDateTime(time);
		orders.setStationId(stationId);
		orders.setDescribe(odba_obgd);
		// The phone's own order id becomes the Orders id, with 0 used when it is absent or not a
		// number.
		orders.setId(Convert.getInt(order, 0));
		result = orderAndDetailService.saveOrder(orders);
		JSONObject jsonOrder = JSONObject.fromObject(result);
		int orderId = jsonOrder.getInt("orderId");
		// An orderId of 0 from saveOrder is treated as a missing table and ends the call before
		// any promotion, Odba or detail row is written.
		if (orderId == 0) {
			return ErrorInfo.errorSendMsg(0, "目标餐桌不存在");
		}
		if (cuxiaoArray != null && cuxiaoArray.size() > 0) {// 添加促销到数据库中去
			String sql = "insert into tb_phone_promo(orderId,detailId,promoId,promoName)";
			String value = "";
			for (int i = 0; i < cuxiaoArray.size(); i++) {
				JSONObject json = cuxiaoArray.optJSONObject(i);
				int promoId = json.optInt("id");
				// 转义单引号,防止SQL注入
				String promoName = json.optString("name").replace("'", "''");
				// Builds a union of selects, all with detailId 0; two promotions give "select
				// 12,0,3,'A' union select 12,0,4,'B'" appended to the insert.
				value = new StringBuilder(String.valueOf(value))
						.append("select ").append(orderId).append(",0,")
						.append(promoId).append(",'").append(promoName)
						.append("' union ").toString();
			}
			// trim drops the trailing space, and the substring then removes the final "union".
			value = value.trim();
			if (Assert.notNULL(value)) {
				value = value.substring(0, value.length() - 5);
			}
			this.getDatabaseService().executeTransactPageInfo(
					new StringBuilder(String.valueOf(sql)).append(value)
							.toString());
		}
		// When queryAddNum returns -1 this is the first batch, stored as number 0 with type 0;
		// otherwise it is the next number with type 2, so 1 becomes 2. The same addNum and type go
		// on the Odba, every Detail and both print jobs.
		int addNum = queryUniqerResult.queryAddNum(orderId, 0);
		int obtyp = 0;
		if (addNum == -1) {
			addNum = 0;
		} else {
			addNum++;
			obtyp = 2;
		}
		Odba odba = new Odba();
		odba.setOban(addNum);
		odba.setObdt(time);
		odba.setObodm(palmName);
		odba.setObrao(palmName);
		odba.setObtyp(obtyp);
		odba.setAodptag((byte) 0);
		odba.setObpi(-1);
		odba.setRecordUpdated((byte) 0);
		odba.setOboi(orderId);
		odba.setObgd(odba_obgd);
		printLogService.saveOdba(odba);
		// Holds the current set meal's count so addMenuMlst can multiply components by it; it is
		// set only for mnty 2, the only case that calls addMenuMlst.
		double quanMlst = 1;
		for (int i = 0; i < jsonArray.size(); i++) {
			String text = jsonArray.getString(i);
			JSONObject json = JSONObject.fromObject(text);
			int mnty = json.getInt("mnty");
			int menuId = json.getInt("menuId");
			String unit = json.getString("unit");
			double discount = Convert.getDouble(json.getDouble("discount"), 1.0);
			double quan = json.getDouble("num");
			double price = json.getDouble("price");
			String describe = json.getString("describe");
			describe = describe.replaceAll(",", "|");
			// This first pass only collects cooking-mode names into describe. Charge lines are
			// created after the dish is saved, because they need its detail id.
			JSONArray cookArray = json.getJSONArray("cookMode");
			for (int j = 0; j < cookArray.size(); j++) {
				JSONObject cookJson = cookArray.getJSONObject(j);
				int annotateTypeId = Convert.getInt(cookJson.getInt("annotateTypeId"),0);
				int noteId = Convert.getInt(cookJson.getInt("noteId"),0);
				Map map = queryUniqerResult.queryCookMode(annotateTypeId,noteId);
				if (map != null && map.size() > 0) {
					String cookName = Convert.getString(map.get("name"), "");
					describe = new StringBuilder(String.valueOf(describe))
							.append((Assert.notNULL(describe) ? "|" : ""))
							.append(cookName).toString();
				}
			}
			int categoryId = 0;
			String categoryName = "";
			String menuName = "";
			int scsn = 0;
			String scna = "";
			double quantity = 0;
			// A menu row that is not found leaves quantity at 0, so the dish is saved with
			// quantity 0 and the "无此菜" description.
			Map<String, Object> map = queryUniqerResult.queryMenu(menuId, unit);
			Detail detail = new Detail();
			if (map != null) {
				categoryId = Convert.getInt(map.get("categoryId"), 0);
				categoryName = Convert.getString(map.get("categoryName"), "");
				scsn = Convert.getInt(map.get("scsn"), 0);
				menuName = Convert.getString(map.get("menuName"));
				scna = Convert.getString(map.get("scna"));
				quantity = Convert.getDouble(map.get("quantity"), 0.0);
			}
			// A stock of -1 means unlimited; otherwise the request is cut to stock. Asking 5 with
			// 3 left stores 3 and replaces describe, cooking-mode names included, with "这道菜不足".
			if (quantity == 0.0) {
				quan = 0.0;
				describe = "无此菜";
			} else if ((quantity != -1.0) && (quan > quantity)) {
				quan = quantity;
				describe = "这道菜不足";
			}
			detail.setOrderId(orderId);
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
			// A discount of 0 marks a gift: the amount below becomes 0 and "|赠送" is appended to
			// the description.
			if (discount == 0) {
				detail.setDescribe((new StringBuilder(String
						.valueOf(describe))).append("|赠送").toString());
			} else {
				detail.setDescribe(describe);
			}
			detail.setTableId(tableId);
			detail.setOddt(time);
			detail.setSmid(-1);
			// mnty 2 is kept as a set meal, and any other value is stored as 1, overwriting the
			// mnty set above. The amount is quan * price * discount, e.g. 2 * 30.0 * 0.8 = 48.0.
			if (mnty == 2) {// 套餐
				quanMlst = quan;
				detail.setQuantity(quan);
				detail.setPrice(price);
				detail.setDiscount(discount);
				detail.setMsid(-1);
				detail.setAmount(quan * price * discount);
				detail.setMnty((short) 2); // 1:普通菜品 2.套餐 3.套餐明细
			} else {
				detail.setQuantity(quan);
				detail.setPrice(price);
				detail.setDiscount(discount);
				detail.setMsid(-1);
				detail.setMnty((short) 1); // 1:普通菜品 2.套餐 3.套餐明细
				detail.setAmount(quan * price * discount);
			}
			detail.setIsAddIncome((byte) 0);
			detail.setAddIncomeType(-1);
			detail.setIncomeValue(0);
			detail.setIncomeAmount(0);
			detail.setOrderNum(quan);
			result = orderAndDetailService.saveDetail(detail);
			// modifyMenu receives the quantity actually stored after the clamp, not the one
			// requested.
			queryUniqerResult.modifyMenu(menuId, quan);
			// The id is taken as that of the row just saved; it becomes addParentId of the charge
			// lines and smId of set-meal components, so this call must follow saveDetail directly.
			int detailId = queryUniqerResult.queryDetailId(orderId);
			for (int j = 0; j < cookArray.size(); j++) {
				JSONObject cookJson = cookArray.getJSONObject(j);
				int annotateTypeId = Convert.getInt(cookJson.getInt("annotateTypeId"),0);
				int noteId = Convert.getInt(cookJson.getInt("noteId"), 0);
				double num=Convert.getDouble(cookJson.getDouble("num"),0.0);
				map = queryUniqerResult.queryCookMode(annotateTypeId, noteId);
				if (map != null && map.size() > 0) {
					int aType = Convert.getInt(map.get("aType"), -1);
					String cookName = Convert.getString(map.get("name"), "");
					double aValue = Convert.getDouble(map.get("aValue"), 0.0);
					describe = new StringBuilder(String.valueOf(describe))
							.append("|").append(cookName).toString();
					// A cooking mode with aType -1, including one whose lookup has no aType, adds
					// nothing here. Every other cooking mode gets its own charge line with menuId
					// 0, named after the cooking mode, with discount 1.0 and msid set to noteId.
					if (aType > -1) {
						detail = new Detail();
						detail.setOrderId(orderId);
						detail.setPalmId(palmName);
						detail.setMenuId(0);
						detail.setMenuname(cookName);
						detail.setCategoryId(0);
						detail.setMnty((short) mnty);
						detail.setAddNum(addNum);
						detail.setType((short) obtyp);
						detail.setTableId(0);
						detail.setSmid(-1);
						detail.setOddt(time);
						// aValue is the rate. aType 0 charges one unit, aType 1 charges per dish
						// quantity (2 × 5.0 = 10.0) and aType 2 charges per person. aType 3
						// charges per person and quantity (4 × 2 × 5.0 = 40.0), aType 4 uses the
						// dish price as quantity, aTypes 5 and 7 use the num sent with the cooking
						// mode, and aType 6 takes num as the whole price.
						if (aType == 0) {// 单价
							detail.setQuantity(1.00);
							detail.setOrderNum(1.00);
							detail.setIncomeAmount(aValue);
							detail.setAmount(aValue);
							detail.setPrice(aValue);
						} else if (aType == 1) {// 重量
							detail.setQuantity(quan);
							detail.setOrderNum(quan);
							detail.setIncomeAmount(quan * aValue);
							detail.setAmount(quan * aValue);
							detail.setPrice(aValue);
						} else if (aType == 2) {// 人数
							detail.setQuantity(peopleNum * 1.00);
							detail.setOrderNum(peopleNum * 1.00);
							detail.setIncomeAmount(peopleNum * aValue);
							detail.setAmount(peopleNum * aValue);
							detail.setPrice(aValue);
						} else if (aType == 3) {// 人重
							detail.setQuantity(peopleNum * quan);
							detail.setOrderNum(peopleNum * quan);
							detail.setIncomeAmount(peopleNum * quan * aValue);
							detail.setAmount(peopleNum * quan * aValue);
							detail.setPrice(aValue);
						} else if (aType == 4) {// 时价(标准时价)
							detail.setQuantity(price);
							detail.setOrderNum(price);
							detail.setIncomeAmount(price * aValue);
							detail.setAmount(price * aValue);
							detail.setPrice(aValue);
						}else if(aType==5){//数量
							detail.setQuantity(num);
							detail.setOrderNum(num);
							detail.setIncomeAmount(num * aValue);
							detail.setAmount(num * aValue);
							detail.setPrice(aValue);
						}else if(aType==6){// 时价输入价钱
						detail.setQuantity(1.00);
						detail.setOrderNum(1.00);
						detail.setIncomeAmount(num);
						detail.setAmount(num);
						detail.setPrice(num);
					}else if(aType==7){//输入数量
					detail.setQuantity(num);
					detail.setOrderNum(num);
					detail.setIncomeAmount(aValue * num);
					detail.setAmount(aValue * num);
					detail.setPrice(aValue);
				}
				detail.setDiscount(1.0);
				detail.setMsid(noteId);
				detail.setAddParentId(detailId);
				detail.setIsAddIncome((byte) 1);
				detail.setAddIncomeType(aType);
				detail.setIncomeValue(aValue);
				orderAndDetailService.saveDetail(detail);
							}
						}
					}
			// Components are saved after the header and its charges, so result then holds the last
			// component's save result.
			if (mnty == 2) {
				JSONArray arrayMlst = json.getJSONArray("package");
				if (arrayMlst.size() > 0) {
					result = addMenuMlst(arrayMlst, detailId, quanMlst,
							menuId, addNum, orderId, obtyp, palmName,
							peopleNum, tableId, version);
				}
			}
			// 如果加菜下单成功,需要将预订单删除
			getDatabaseService().executeTransactHql(
					new StringBuilder("delete PreOrders where id=").append(
							preOrderId).toString());
			// Runs on every pass of the item loop, deleting the pre-order and its details by
			// preOrderId, which is 0 when none was sent.
			getDatabaseService().executeTransactHql(
					new StringBuilder("delete PreDetail where OrderID=")
							.append(preOrderId).toString());
		}
		// "新规" is used for the first batch and "追加" for every later one.
		String operateType = "新规";
		if (addNum > 0) {
			operateType = "追加";
		}
		// Two print jobs share the order, batch number and time; only the first carries billType
		// "消费单".
		PrintJob printJob = new PrintJob();
		printJob.setOrderId(orderId);
		printJob.setTaskIndex(addNum);
		printJob.setOdtm(time);
		printJob.setBillType("消费单");
		printJob.setOperateType(operateType);
		printJob.setIsPreOut((byte) 1);
		printLogService.savePrintJob(printJob);
		printJob = new PrintJob();
		printJob.setOrderId(orderId);
		printJob.setTaskIndex(addNum);
		printJob.setOdtm(time);
		printJob.setOperateType(operateType);
		printJob.setIsPreOut((byte) 1);
		printLogService.savePrintJob(printJob);
		logger.info(new StringBuilder("账单添加返回结果:").append(result).toString());
		// Returns the last saveDetail or addMenuMlst text, not the saveOrder text; send reads
		// orderId from it.
		return result;
	}

	/**
	 * 添加套餐
	 *
	 * @param arrayMlst
	 * @return
	 * @throws Exception
	 */
	private String addMenuMlst(JSONArray arrayMlst, int smId, double quanMlst,
			int msId, int addNum, int orderId, int obtyp, String palmName,
			int peopleNum, int tableId, String version) throws Exception {
		// Saves each component as a mnty 3 line linked to its set: smId is the header's detail id
		// and msId the header's menu id. Components keep their price but have discount and amount
		// 0, so only the header is charged. Cooking-mode charge lines follow the same aType rules
		// as in addOrder.
		String result = "";
		for (int i = 0; i < arrayMlst.size(); i++) {
			// The timestamp is taken per component, so a component's oddt can be later than the
			// header's.
			String time = Convert.getDateTimeString();
			String text = arrayMlst.getString(i);
			JSONObject json = JSONObject.fromObject(text);
			int mnty = 3;
			int menuId = json.getInt("menuId");
			String unit = json.getString("unit");
			double quan = json.getDouble("num");
			double price = json.getDouble("price");
			String describe = json.getString("describe");
			describe = describe.replaceAll(",", "|");
			JSONArray cookArray = json.getJSONArray("cookMode");// 做法
			for (int j = 0; j < cookArray.size(); j++) {
				JSONObject cookJson = cookArray.getJSONObject(j);
				int annotateTypeId = Convert.getInt(
						cookJson.getInt("annotateTypeId"), 0);
				int noteId = Convert.getInt(cookJson.getInt("noteId"), 0);
				Map map = queryUniqerResult.queryCookMode(annotateTypeId,
						noteId);// 查询做法
				if (map != null && map.size() > 0) {
					String cookName = Convert.getString(map.get("name"), "");
					describe = new StringBuilder(String.valueOf(describe))
							.append((Assert.notNULL(describe) ? "|" : ""))
							.append(cookName).toString();
				}
			}
			int categoryId = 0;
			String categoryName = "";
			String menuName = "";
			int scsn = 0;
			String scna = "";
			double quantity = 0;
			Map<String, Object> map = queryUniqerResult.queryMenu(menuId, unit);
			Detail detail = new Detail();
			if (map != null) {
				categoryId = Convert.getInt(map.get("categoryId"), 0);
				categoryName = Convert.getString(map.get("categoryName"), "");
				scsn = Convert.getInt(map.get("scsn"), 0);
				menuName = Convert.getString(map.get("menuName"));
				scna = Convert.getString(map.get("scna"));
				quantity = Convert.getDouble(map.get("quantity"), 0.0);
			}
			// The stock clamp applies per set, before multiplying: 2 per set with stock 5 stays 2.
			if (quantity == 0.0) {
				quan = 0.0;
				describe = "无此菜";
			} else if ((quantity != -1.0) && (quan > quantity)) {
				quan = quantity;
				describe = "这道菜不足";
			}
			// The per-set count is multiplied by the number of sets, e.g. 2 × 3 sets = 6, which is
			// saved and passed to modifyMenu.
			quan *= quanMlst;
			detail.setOrderId(orderId);
			detail.setPalmId(palmName);
			detail.setMenuId(menuId);
			detail.setMenuname(menuName);
			detail.setCategoryId(categoryId);
			detail.setCategoryname(categoryName);
			detail.setUnit(unit);
			detail.setScna(scna);
			detail.setScsn(scsn);
			detail.setAddNum(addNum);
			detail.setType((short) obtyp);
			detail.setDescribe(describe);
			detail.setTableId(tableId);
			detail.setOddt(time);
			detail.setSmid(smId);
			detail.setQuantity(quan);
			detail.setMsid(msId);
			detail.setPrice(price);
			detail.setDiscount(0);
			detail.setAmount(0);
			detail.setMnty((short) 3); // 1:普通菜品 2.套餐 3.套餐明细
			detail.setIsAddIncome((byte) 0);
			detail.setAddIncomeType(-1);
			detail.setIncomeValue(0);
			detail.setIncomeAmount(0);
			detail.setOrderNum(quan);
			result = orderAndDetailService.saveDetail(detail);
			queryUniqerResult.modifyMenu(menuId, quan);
			int detailId = queryUniqerResult.queryDetailId(orderId);// 得到当前插入数据的ID
			for (int j = 0; j < cookArray.size(); j++) {
				JSONObject cookJson = cookArray.getJSONObject(j);
				int annotateTypeId = Convert.getInt(
						cookJson.getInt("annotateTypeId"), 0);
				int noteId = Convert.getInt(cookJson.getInt("noteId"), 0);
				double num=Convert.getDouble(cookJson.getDouble("num"), 0.0);
				map = queryUniqerResult.queryCookMode(annotateTypeId, noteId);// 查询做法
				if (map != null && map.size() > 0) {
					int aType = Convert.getInt(map.get("aType"), -1);
					String cookName = Convert.getString(map.get("name"), "");
					double aValue = Convert.getDouble(map.get("aValue"), 0.0);
					describe = new StringBuilder(String.valueOf(describe))
							.append("|").append(cookName).toString();
					// Charge lines here use the multiplied quan for aTypes 1 and 3, carry mnty 3,
					// and get no smid, unlike those in addOrder.
					if (aType > -1) {
						detail = new Detail();
						detail.setOrderId(orderId);
						detail.setPalmId(palmName);
						detail.setMenuId(0);
						detail.setMenuname(cookName);
						detail.setCategoryId(0);
						detail.setMnty((short) mnty);
						detail.setAddNum(addNum);
						detail.setType((short) obtyp);
						detail.setTableId(0);
						detail.setOddt(time);
						if (aType == 0) {// 单价
							detail.setQuantity(1.00);
							detail.setOrderNum(1.00);
							detail.setIncomeAmount(aValue);
							detail.setAmount(aValue);
							detail.setPrice(aValue);
						} else if (aType == 1) {// 重量
							detail.setQuantity(quan);
							detail.setOrderNum(quan);
							detail.setIncomeAmount(quan * aValue);
							detail.setAmount(quan * aValue);
							detail.setPrice(aValue);
						} else if (aType == 2) {// 人数
							detail.setQuantity(peopleNum * 1.00);
							detail.setOrderNum(peopleNum * 1.00);
							detail.setIncomeAmount(peopleNum * aValue);
							detail.setAmount(peopleNum * aValue);
							detail.setPrice(aValue);
						} else if (aType == 3) {// 人重
							detail.setQuantity(peopleNum * quan);
							detail.setOrderNum(peopleNum * quan);
							detail.setIncomeAmount(peopleNum * quan * aValue);
							detail.setAmount(peopleNum * quan * aValue);
							detail.setPrice(aValue);
						} else if (aType == 4) {// 时价
							detail.setQuantity(price);
							detail.setOrderNum(price);
							detail.setIncomeAmount(price * aValue);
							detail.setAmount(price * aValue);
							detail.setPrice(aValue);
						}else if (aType == 5) {// 数量
							detail.setQuantity(num);
							detail.setOrderNum(num);
							detail.setIncomeAmount(num * aValue);
							detail.setAmount(num * aValue);
							detail.setPrice(aValue);
						}else if(aType==6){//时价输入价钱
						detail.setQuantity(1.00);
						detail.setOrderNum(1.00);
						detail.setIncomeAmount(num);
						detail.setAmount(num);
						detail.setPrice(num);
					}else if(aType==7){//输入数量
					detail.setQuantity(num);
					detail.setOrderNum(num);
					detail.setIncomeAmount(aValue * num);
					detail.setAmount(aValue * num);
					detail.setPrice(aValue);
				}
				detail.setDiscount(1.0);
				detail.setMsid(noteId);
				detail.setAddParentId(detailId);
				detail.setIsAddIncome((byte) 1);
				detail.setAddIncomeType(aType);
				detail.setIncomeValue(aValue);
				orderAndDetailService.saveDetail(detail);
						}
					}
				}
		}
			return result;
	}

	public void setPrintLogService(PrintLogService printLogService) {
		this.printLogService = printLogService;
	}

	/**
	 * @param orderAndDetailService
	 *            要设置的 orderAndDetailService
	 */
	public void setOrderAndDetailService(
			OrderAndDetailService orderAndDetailService) {
		this.orderAndDetailService = orderAndDetailService;
	}

	/**
	 * @param queryUniqerResult
	 *            要设置的 queryUniqerResult
	 */
	public void setQueryUniqerResult(QueryUniqerResult queryUniqerResult) {
		this.queryUniqerResult = queryUniqerResult;
	}

	/**
	 * @param loginUserService
	 *            要设置的 loginUserService
	 */
	public void setLoginUserService(LoginUserService loginUserService) {
		this.loginUserService = loginUserService;
	}

}
