/*
 * Runs a WebSocket client for one shop that receives JSON requests carrying an eventType,
 * dispatches each to a handler, and answers through the KingClientStarter singleton held in
 * server. Handlers reach orders, tables, menus and payment state through the kingOrderService
 * bean, fetched from SpringContextHolder on each call, and read pay ways, cashier and merchant
 * data from MchntCacheUtils. Most replies echo the request's tableId, shopId and sessionId and
 * carry an eventType one above the request's. Events 35, 37 and 39 instead add an order and then
 * run the payment path as event 12. onOpen starts a 20 second ping timer and caches isCoin,
 * onClose cancels that timer and schedules a reconnect five seconds later, and stop() sets a flag
 * that makes that reconnect give up.
 */
package service.kingstone.client;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;

import java.math.BigDecimal;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

import service.all.pojo.R;
import service.all.service.KingOrderService;
import service.kingstone.dto.AssetPayDto;
import service.kingstone.dto.CoinPayDto;
import service.kingstone.dto.EventType;
import service.kingstone.dto.SysLogEnum;
import service.orm.all.Menu;
import service.orm.all.dto.CheckOutVO;
import service.orm.all.dto.PayWayDto;
import service.util.HttpUtil;
import service.util.JsonUtils;
import service.util.LogUtil;
import service.util.MchntCacheUtils;
import service.util.StringUtils;
import service.util.spring.SpringContextHolder;
import service.util.update.SystemUpdateManager;

public class KingWebClient extends WebSocketClient {
    private String shopId;
    /**
     * 1 when the merchant cache lists any pay way of type 8, else 0. It is recomputed in onOpen
     * and passed to OrderJson.orderToAppJson when table replies of type 4 are reshaped.
     */
    private int isCoin = 0;
    /**
     * Replaced by a new Timer on every onOpen and cancelled in onClose, so pings are sent while a
     * connection is open.
     */
    private Timer heartTimer; //心跳定时器, 同时只有一个
    /**
     * Volatile because stop() writes it on the caller's thread while the reconnect TimerTask reads
     * it on its own timer thread. Nothing in this class resets it to false.
     */
    private volatile boolean stopped; //已停止, 断开后不再重连

    public String getShopId() {
        return shopId;
    }

    public void setShopId(String shopId) {
        this.shopId = shopId;
    }


    public KingWebClient(URI serverUri) {
        super(serverUri);

    }

    /**
     * Initialised from KingClientStarter.getInstance() when the client is constructed. Every reply
     * and every ping goes through server.send rather than through this socket's own send.
     */
    KingClientStarter server = KingClientStarter.getInstance();


    /**
     * Starts the heartbeat before computing isCoin, so isCoin reflects the cached pay ways at the
     * moment of each connect.
     */
    @Override
    public void onOpen(ServerHandshake handshake) {
        LogUtil.info("『------ MyWebSocket [" + shopId + "] onOpen ------......』");
        socketHeartCheck();  // 启动socket心跳检测
        isCoin = getIsCoin();
    }

    /**
     * Cancels this connection's ping timer first, then schedules a reconnect. When the close came
     * from stop(), the scheduled task sees stopped and returns without reconnecting.
     */
    @Override
    public void onClose(int code, String reason, boolean remote) {
        LogUtil.info("『------ MyWebSocket [" + reason + "] onClose ------......』");
        if (heartTimer != null) {
            heartTimer.cancel(); //停止本次连接的心跳
        }
        reconnectFun();  //断开连接后开启重连机制
    }

    @Override
    public void onError(Exception ex) {
        LogUtil.info("『------ MyWebSocket [" + ex + "]  onError ------......』");
    }

    //停止客户端(应用关闭时): 断开连接, 不再重连
    public void stop() {
        // Set before close() so the reconnect that onClose schedules already sees it.
        stopped = true;
        close();
    }

    /**
     * Writes an audit row through kingOrderService.addLog with the message's phone, orderId and
     * tableId and the operation name looked up from the event type. Any failure, including a
     * missing bean, is printed and swallowed so logging never interrupts a handler.
     */
    public void saveLog(int eventType, JSONObject msgJson, String memo) {
        try {
            KingOrderService kingOrderService = (KingOrderService) SpringContextHolder.getBean("kingOrderService");
            String phone = msgJson.getString("phone");
            String orderId = msgJson.getString("orderId");
            String tableId = msgJson.getString("tableId");
            String operate = SysLogEnum.getName(eventType);
            // Memos longer than 255 characters are cut to their first 254. For example, a 300
            // character request text is stored as 254 characters.
            if (memo != null && memo.length() > 255) {
                memo = memo.substring(0, 254);
            }
            // orderCode keeps the full order id, while orderId is cut to its first nine characters
            // when it has ten or more. For example, 1234567890123 is logged as 123456789 with
            // orderCode 1234567890123.
            String orderCode = "";
            if (orderId != null) {
                orderCode = orderId;
                if (orderId.length() >= 10) {
                    orderId = orderId.substring(0, 9);
                }
            }
            kingOrderService.addLog(eventType, phone, operate, orderId, tableId, memo, orderCode);
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    @Override
    public void onMessage(String msg) {
        // The heartbeat text ping is ignored. Any other message must be a JSON object whose
        // eventType parses as an integer; otherwise the parse exception leaves onMessage before
        // any reply is sent.
        if (!msg.equals("ping")) {
            JSONObject msgJson = JSONObject.parseObject(msg);
            int eventType = Integer.parseInt(msgJson.getString("eventType"));
            int len = msg.length();
            LogUtil.info("收到：eventType={" + eventType + "},len={" + len + "},信息=" + msg);
            // Event 1 is logged by newAddOrder after the add, with the add result as memo. Event
            // 11 is logged by sendPaymentStart as eventInt - 1. Both are skipped here; every other
            // event above 1 is logged with the raw message as memo.
            if ((eventType > 1) && (eventType != 11)) {
                saveLog(eventType, msgJson, msg);

            }

            // Most cases pass the reply type as the request type plus one, e.g. 5 gives 6 and 23
            // gives 24. Cases 35, 37 and 39 pass the request type unchanged because getPrePay
            // picks its own reply types, 2 and 12.
            switch (eventType) {
                case 1: //请求点菜
                    try {

                        // Exceptions from newAddOrder that occur outside its own try, such as a
                        // failure reading the merchant cache, are printed and swallowed here.
                        newAddOrder(eventType, msg, msgJson);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    break;
                case 3: //桌台状态变更请求
                    // changeTable receives only the raw message and fixes the reply type at 4
                    // itself.
                    changeTable(msg);
                    break;

                case 5: //桌台信息查询请求
                    findTableId(eventType + 1, msgJson, msg);
                    break;

                case 7://订单支付查询
                    payInspect(eventType + 1, msgJson.getString("orderId"), msg);
                    break;

                case 11://申请订单支付
                    // Events 11 and 17 share the payment path. The reply type and the logged type
                    // (the reply minus one) both follow from the value passed here.
                    sendPayment(eventType + 1, msg);
                    break;
                case 13: //订单活动优惠查询
                    // Events 13 and 15 use the same handler and differ only in the reply type, 14
                    // or 16.
                    orderFindDiscount(eventType + 1, msg, msgJson);
                    break;
                case 15: //订单活动优惠
                    orderFindDiscount(eventType + 1, msg, msgJson);
                    break;
                case 17://处理结果
                    sendPayment(eventType + 1, msg);
                    break;
                case 19:
                    // Returns the coin amount for each type 8 pay way; case 25 below checks a coin
                    // payment before it is made.
                    getCoinPays(eventType + 1, msg, msgJson);
                    break;
                case 21://估清菜品状态请求
                    getMenuClear(eventType + 1, msg);
                    break;
                case 23://支付查询-查台
                    payInspect(eventType + 1, msgJson.getString("orderId"), msg);
                    break;
                case 25:
                    getCoinStartPay(eventType + 1, msg, msgJson);
                    break;
                case 35: //预付款
                    // Events 35, 37 and 39 all take the order-then-pay path in getPrePay.
                    getPrePay(eventType, msg, msgJson);
                    break;
                case 37:
                    getPrePay(eventType, msg, msgJson);
                    break;
                case 39:
                    getPrePay(eventType, msg, msgJson);
                    break;
                default:

                    // Unknown types are answered with an unrecognised-command error under the type
                    // plus one rather than being dropped.
                    shopMesaage(eventType + 1, msg, msgJson);

                    break;
            }
        }
    }

    //发送其他信息
    public void shopMesaage(int eventCmd, String msg, JSONObject msgJson) {
        // The reply carries an empty orderId and echoes the raw request in reqMsg. A send failure
        // is logged, not rethrown.
        EventType eventType = new EventType(1, "无法识别的指令！");
        eventType.setEventType(eventCmd);
        eventType.setTableId(msgJson.getString("tableId"));
        eventType.setShopId(msgJson.getString("shopId"));
        eventType.setOrderId("");
        eventType.setSessionId(msgJson.getString("sessionId"));
        eventType.setReqMsg(msg);
        try {
            server.send(JSON.toJSONString(eventType));
        } catch (Exception e) {
            LogUtil.info("『发送失败：』" + eventCmd + " 异常：" + e.getMessage());
        }

    }

    //获取扫码器是否含有数字货币服务
    public int getIsCoin() {
        // Scans the cached payWay list and stops at the first entry of type 8. An empty list
        // yields 0.
        int coin = 0;
        Map<String, Object> mchntCach = MchntCacheUtils.getMchntCach();
        List<PayWayDto> payWayList = (List<PayWayDto>) mchntCach.get("payWay");
        for (PayWayDto payWay : payWayList) {
            if (payWay.getType() == 8) {
                coin = 1;
                break;
            }
        }

        return coin;
    }

    /**
     * Returns 0 for null and for ids of ten or more characters, so only ids of up to nine digits
     * are parsed, and those always fit in an int (at most 999999999). Callers treat 0 as no local
     * order and take the amount from the message instead. A shorter non-numeric id throws
     * NumberFormatException.
     */
    private int getOrderIdInt(String orderId) {
        if (orderId != null) {
            if (orderId.length() >= 10) {
                return 0;
            } else {
                return Integer.valueOf(orderId);
            }
        }
        return 0;
    }

    //获取数字货币支付方式明细
    public boolean getCoinPays(int eventCmd, String msg, JSONObject msgJson) {
        // Only orderId is required. tableId and sessionId are read first so the error reply can
        // echo them.
        String orderId = msgJson.getString("orderId");
        String tableId = msgJson.getString("tableId");
        String sessionId = msgJson.getString("sessionId");
        if (StringUtils.isEmptyOrNull(orderId)) {
            return sendError(eventCmd, "订单号不能为空", shopId, tableId, sessionId, msg);
        }
        KingOrderService kingOrderService = (KingOrderService) SpringContextHolder.getBean("kingOrderService");
        int shopOrderId = getOrderIdInt(orderId);
        BigDecimal dcAmount;
        // Long ids take the amount from the request; short ids take it from the stored order via
        // payInspect.
        if (shopOrderId == 0) {
            dcAmount = msgJson.getBigDecimal("amount");
        } else {
            Map<String, Object> map = kingOrderService.payInspect(orderId);
            JSONObject jsonObject = new JSONObject(map);
            dcAmount = jsonObject.getBigDecimal("amount");
        }
        Map<String, Object> mchntCach = MchntCacheUtils.getMchntCach();
        List<PayWayDto> payWayList = (List<PayWayDto>) mchntCach.get("payWay");
        List<CoinPayDto> coinPayList = new ArrayList<>();
        for (PayWayDto payWay : payWayList) {
            if (payWay.getType() == 8) {
                CoinPayDto dto = new CoinPayDto();
                dto.setId(payWay.getId());
                dto.setName(payWay.getName());
                dto.setMoneyRate(payWay.getMoneyRate());
                dto.setType(payWay.getType());
                // moneyRate is applied as a percentage: amount 50.00 at rate 200 gives 50.00 × 200
                // / 100 = 100.00. Dividing by 100 always yields a finite decimal, so divide needs
                // no rounding mode here.
                BigDecimal coinNum = dcAmount.multiply(payWay.getMoneyRate()).divide(new BigDecimal(100));
                dto.setCoinNum(coinNum);
                coinPayList.add(dto);
            }
        }
        // The reply reuses the request object, adding code 0, the coins list and the reply type
        // while keeping every request field.
        msgJson.put("code", 0);
        msgJson.put("coins", coinPayList);
        msgJson.put("eventType", eventCmd);
        server.send(msgJson.toJSONString());

        return true;
    }

    //错误消息反馈到客户端
    private boolean sendError(int eventCmd, String msg, String shopId, String tableId, String sessionId, String reqMsg) {
        // Shared error reply. It always returns false so validators can write return
        // sendError(...) to reply and report failure in one step. Send failures are only logged.
        EventType eventType = new EventType(1, msg);
        eventType.setEventType(eventCmd);
        eventType.setTableId(tableId);
        eventType.setShopId(shopId);
        eventType.setOrderId("");
        eventType.setSessionId(sessionId);
        eventType.setReqMsg(reqMsg);
        try {
            server.send(JSON.toJSONString(eventType));
        } catch (Exception e) {
            LogUtil.info("『发送失败：』" + eventCmd + " 异常：" + e.getMessage());
        }
        return false;
    }

    //数字货币支付校验
    public boolean getCoinStartPay(int eventCmd, String msg, JSONObject msgJson) {
        // The shopId read here shadows the field, so both the error replies and the AssetPayDto
        // use the shop id from the request.
        String phone = msgJson.getString("phone");
        String coinCode = msgJson.getString("coinCode");
        BigDecimal coinValue = msgJson.getBigDecimal("coinValue");
        msgJson.getBigDecimal("amount");
        String orderId = msgJson.getString("orderId");
        String tableId = msgJson.getString("tableId");
        String shopId = msgJson.getString("shopId");
        String password = msgJson.getString("password");
        String sessionId = msgJson.getString("sessionId");
        // Checks run in this order and stop at the first failure: phone, then coin code (empty, or
        // matching no pay way name), then order id, then table id. Each failure replies with its
        // own message under the reply type.
        if (StringUtils.isEmptyOrNull(phone)) {
            return sendError(eventCmd, "手机号不能为空", shopId, tableId, sessionId, msg);
        }
        if (StringUtils.isEmptyOrNull(coinCode) || getPayWay(coinCode) == null) { //无此货币的支付方式时同样应答
            return sendError(eventCmd, "数字货币代码不能为空", shopId, tableId, sessionId, msg);
        }
        if (StringUtils.isEmptyOrNull(orderId)) {
            return sendError(eventCmd, "订单号不能为空", shopId, tableId, sessionId, msg);
        }
        if (StringUtils.isEmptyOrNull(tableId)) {
            return sendError(eventCmd, "桌号不能为空", shopId, tableId, sessionId, msg);
        }
        int shopOrderId = getOrderIdInt(orderId);
        BigDecimal dcAmount;
        // As in getCoinPays, a zero from getOrderIdInt means the request's amount is used. A local
        // order is looked up instead, and one whose IsPayoff text equals true is refused as
        // already paid.
        if (shopOrderId == 0) {
            dcAmount = msgJson.getBigDecimal("amount");
        } else {
            KingOrderService kingOrderService = (KingOrderService) SpringContextHolder.getBean("kingOrderService");
            Map<String, Object> map = kingOrderService.payInspect(orderId);
            JSONObject jsonObject = new JSONObject(map);
            dcAmount = jsonObject.getBigDecimal("amount");
            if (jsonObject.getString("IsPayoff").equals("true")) {
                return sendError(eventCmd, "此订单已支付！", shopId, tableId, sessionId, msg);
            }
        }
        PayWayDto payWayDto = getPayWay(coinCode); //根据货币名称获取参数
        // The required coins follow the same percentage rule. For example, amount 30.00 at rate
        // 150 needs 45.00, so a coinValue of 40.00 is refused as insufficient while 45.00 or more
        // passes.
        BigDecimal coinNum = dcAmount.multiply(payWayDto.getMoneyRate()).divide(new BigDecimal(100));
        if (coinValue.compareTo(coinNum) == -1) {
            return sendError(eventCmd, "数字货币不足！", shopId, tableId, sessionId, msg);
        }

        // Cash is set to zero and both asset fields carry the full coin amount. isApi is 1, and
        // shopId must parse as an integer or Integer.valueOf throws.
        AssetPayDto paydto = new AssetPayDto();
        paydto.setCode(coinCode);

        paydto.setAmount(dcAmount);
        paydto.setCash(BigDecimal.ZERO);
        paydto.setAssetAm(coinNum);
        paydto.setAssetValue(coinNum);
        paydto.setShopId(Integer.valueOf(shopId));
        paydto.setTel(phone);
        paydto.setViptel(phone);
        paydto.setOrderId(orderId);
        paydto.setIsApi(1);
        paydto.setPassword(password);

        // The checked payment is sent on through server.send rather than executed here. paydto is
        // embedded as a JSON string, alongside the pay way's rate, type and id and the merchant
        // code and sign key from the cache.
        msgJson.put("code", 0);
        msgJson.put("msg", "验证通过，正在支付！");
        msgJson.put("eventType", eventCmd);
        msgJson.put("paydto", JSONObject.toJSONString(paydto));
        msgJson.put("moneyRate", payWayDto.getMoneyRate());
        msgJson.put("payType", payWayDto.getType());
        msgJson.put("payId", payWayDto.getId());
        // Rewrites prePay as its string form; a missing prePay is stored as null.
        msgJson.put("prePay", msgJson.getString("prePay"));
        Map<String, Object> mchntCach = MchntCacheUtils.getMchntCach();
        msgJson.put("mchntCd", mchntCach.get("mchnt_cd").toString());
        msgJson.put("mchntSignKey", mchntCach.get("sign_key").toString());
        server.send(msgJson.toJSONString());
        return true;
    }

    private boolean dcPayOk(String payName) {
        getPayWay(payName);
        return true;
    }

    //数字货币支付
    public R dcpay(AssetPayDto dto) {
        // Serialises the DTO with JsonUtils and posts it to the chain endpoint's /dcpay path
        // through HttpUtil.post, passing 10000 as the last argument. The response text is then
        // mapped onto R.
        String data = JsonUtils.toJson(dto);
        String chainUrl = "https://pay.example/npay/chain";
        String result = HttpUtil.post(chainUrl + "/dcpay", data, 10000);
        return JsonUtils.toObject(result, R.class);
    }

    /**
     * Looks a table up by table number: chataiWebsocket gets the table id and true here, and an
     * order id and false in findTableIdByOrderId. tableId is parsed before the try, so a missing
     * or non-numeric table id throws out of the handler with no error reply.
     */
    public void findTableId(int eventInt, JSONObject msgJson, String msg) {   //根据桌台号查询桌台信息
        int tableId = Integer.parseInt(msgJson.getString("tableId"));
        try {
            KingOrderService kingOrderService = (KingOrderService) SpringContextHolder.getBean("kingOrderService");
            String tableInfo = kingOrderService.chataiWebsocket(tableId, true);
            JSONObject jsonObject = JSONObject.parseObject(tableInfo);
            jsonObject.put("eventType", eventInt);
            jsonObject.put("reqMsg", msg);
            jsonObject.put("code", 0);
            jsonObject.put("tableId", tableId);
            jsonObject.put("shopId", msgJson.getString("shopId"));
            // The reply's orderId is copied from the service's shopOrderId field.
            jsonObject.put("orderId", jsonObject.getString("shopOrderId"));
            // A missing amount is sent as zero instead of null.
            BigDecimal money = jsonObject.get("amount") == null ? null : (BigDecimal) jsonObject.get("amount");
            if (money != null) {
                jsonObject.put("amount", money);
            } else {
                jsonObject.put("amount", BigDecimal.ZERO);
            }
            jsonObject.put("sessionId", msgJson.getString("sessionId"));
            // WriteMapNullValue keeps keys whose value is null in the output, so the reply lists
            // them instead of omitting them.
            String sendmsg = JSONObject.toJSONString(jsonObject, SerializerFeature.WriteMapNullValue);
            // Only the change-table path (type 4) reshapes the reply through
            // OrderJson.orderToAppJson with isCoin. Type 6 sends the table JSON as built.
            if (eventInt == 4) {
                LogUtil.info("『查台：』" + sendmsg);
                sendmsg = OrderJson.orderToAppJson(eventInt, tableId, sendmsg, msgJson.getString("sessionId"), isCoin);
            }
            server.send(sendmsg);
        } catch (Exception e) {
            // Any failure in the lookup or send above is answered with a table-query error
            // carrying the request's ids.
            EventType eventType = new EventType(1, "付款码查台失败！");
            eventType.setEventType(eventInt);
            eventType.setTableId(String.valueOf(tableId));
            eventType.setShopId(msgJson.getString("shopId"));
            eventType.setOrderId("");
            eventType.setSessionId(msgJson.getString("sessionId"));
            eventType.setReqMsg(msg);
            server.send(JSON.toJSONString(eventType));
            e.printStackTrace();
        }
    }

    /**
     * Reached from changeTable with type 4 and from sendPaymentStart with type 4 or 6. status is
     * fixed at 2; orderId and tableId come from the caller, while shopId and sessionId come from
     * the raw message.
     */
    public void findTableIdByOrderId(int eventInt, int orderId, String tableId, String msg) {   //据订单号查询桌台信息
        JSONObject msgJson = JSONObject.parseObject(msg);
        try {
            KingOrderService kingOrderService = (KingOrderService) SpringContextHolder.getBean("kingOrderService");
            String tableInfo = kingOrderService.chataiWebsocket(orderId, false);
            JSONObject jsonObject = JSONObject.parseObject(tableInfo);
            jsonObject.put("eventType", eventInt);
            jsonObject.put("status", 2);
            jsonObject.put("code", 0);
            jsonObject.put("tableId", tableId);
            jsonObject.put("orderId", orderId);
            jsonObject.put("shopId", msgJson.getString("shopId"));
            jsonObject.put("sessionId", msgJson.getString("sessionId"));
            String sendmsg = JSONObject.toJSONString(jsonObject, SerializerFeature.WriteMapNullValue);
            if (eventInt == 4) {
                LogUtil.info("『查台：』" + sendmsg);
                // tableId must be numeric here. A parse failure is caught below and answered with
                // the order-query error.
                sendmsg = OrderJson.orderToAppJson(eventInt, Integer.valueOf(tableId), sendmsg, msgJson.getString("sessionId"), isCoin);
            }
            server.send(sendmsg);
        } catch (Exception e) {
            EventType eventType = new EventType(1, "查单失败！");
            eventType.setEventType(eventInt);
            eventType.setTableId(String.valueOf(tableId));
            eventType.setShopId(msgJson.getString("shopId"));
            eventType.setOrderId(String.valueOf(orderId));
            eventType.setReqMsg(msg);
            eventType.setSessionId(msgJson.getString("sessionId"));
            server.send(JSON.toJSONString(eventType));
            e.printStackTrace();
        }
    }

    /**
     * Sends the service's sold-out menu list under menus with code 0. On failure the error reply
     * leaves reqMsg empty, unlike the other handlers.
     */
    public void getMenuClear(int eventInt, String msg) {   //获取估清菜品
        JSONObject msgJson = JSONObject.parseObject(msg);
        try {
            KingOrderService kingOrderService = (KingOrderService) SpringContextHolder.getBean("kingOrderService");
            List<Menu> menus = kingOrderService.getSellOutMenu();
            JSONObject jsonObject = new JSONObject();

            jsonObject.put("eventType", eventInt);
            jsonObject.put("msg", "ok");
            jsonObject.put("code", 0);
            jsonObject.put("tableId", msgJson.getString("tableId"));
            jsonObject.put("orderId", "");
            jsonObject.put("shopId", msgJson.getString("shopId"));
            jsonObject.put("sessionId", msgJson.getString("sessionId"));
            jsonObject.put("menus", menus);
            server.send(JSONObject.toJSONString(jsonObject, SerializerFeature.WriteMapNullValue));
        } catch (Exception e) {
            EventType eventType = new EventType(1, "查询估清菜品！");
            eventType.setEventType(eventInt);
            eventType.setTableId(msgJson.getString("tableId"));
            eventType.setShopId(msgJson.getString("shopId"));
            eventType.setOrderId("");
            eventType.setReqMsg("");
            eventType.setSessionId(msgJson.getString("sessionId"));
            server.send(JSON.toJSONString(eventType));
            e.printStackTrace();
        }
    }


    /**
     * Stamps the cashier id and code from the merchant cache onto the request, then adds the order
     * with isNew set to false.
     */
    public void newAddOrder(int event, String orderDetail, JSONObject dianJson) throws Exception { //新点菜
        Map<String, Object> mchntCach = MchntCacheUtils.getMchntCach();
        dianJson.put("userId", mchntCach.get("cashid"));
        dianJson.put("userCode", mchntCach.get("cashman"));
        String addResult = "";
        try {
            KingOrderService kingOrderService = (KingOrderService) SpringContextHolder.getBean("kingOrderService");
            net.sf.json.JSONObject jsonObject = kingOrderService.appAddOrder(dianJson.toJSONString(), SystemUpdateManager.getIsCheck(), false);
            // addResult is captured before the reply fields are added, so the log memo holds only
            // the service's own result. It stays empty when the add throws.
            addResult = jsonObject.toString();
            JSONObject orderDetailJson = JSONObject.parseObject(orderDetail);
            // The reply type is fixed at 2, and the service's result text is copied into msg.
            jsonObject.put("eventType", 2);
            jsonObject.put("tableId", orderDetailJson.getString("tableId"));
            jsonObject.put("reqMsg", orderDetail);
            jsonObject.put("orderId", jsonObject.get("orderId"));
            jsonObject.put("shopId", orderDetailJson.getString("shopId"));
            jsonObject.put("msg", jsonObject.get("result"));
            jsonObject.put("code", jsonObject.get("code"));
            jsonObject.put("sessionId", orderDetailJson.getString("sessionId")); //添加sessionId
            server.send(JSONObject.toJSONString(jsonObject, SerializerFeature.WriteMapNullValue));
        } catch (Exception e) {
            e.printStackTrace();
            JSONObject msgJson = JSONObject.parseObject(orderDetail);
            EventType eventType = new EventType(1, "系统下单异常！");
            eventType.setEventType(2);
            eventType.setShopId(msgJson.getString("shopId"));
            eventType.setTableId(msgJson.getString("tableId"));
            eventType.setOrderId("");
            eventType.setSessionId(msgJson.getString("sessionId"));
            eventType.setReqMsg(orderDetail);
            server.send(JSONObject.toJSONString(eventType, SerializerFeature.WriteMapNullValue));
            e.printStackTrace();
        }
        // Logged after the reply with event 1, whether or not the add succeeded.
        saveLog(event, dianJson, addResult); //新点菜
    }

    //订单金额未超过菜品金额时视为新单
    private boolean checkPrePayNew(JSONObject dianJson) {
        // Sums price × num over the info array and compares the total with the declared amount.
        // For example, items 2 × 15.00 and 1 × 20.00 give 50.00, so amount 50.00 stays new and
        // amount 60.00 marks it not new. An empty info array sums to zero, so any positive amount
        // marks it not new.
        boolean isNew = true;
        JSONArray jsonArray = dianJson.getJSONArray("info");
        BigDecimal amount = dianJson.getBigDecimal("amount");
        BigDecimal menuAmount = BigDecimal.ZERO;
        for (int i = 0; i < jsonArray.size(); i++) {
            JSONObject menuJson = JSONObject.parseObject(jsonArray.getString(i));
            BigDecimal num = menuJson.getBigDecimal("num");
            BigDecimal price = menuJson.getBigDecimal("price");
            menuAmount = menuAmount.add(price.multiply(num));
        }
        if (amount.compareTo(menuAmount) > 0) {
            isNew = false;
        }
        return isNew;
    }

    //单台消费--预
    public void getPrePay(int event, String orderDetail, JSONObject dianJson) {

        // Shares newAddOrder's add step, but decides isNew from checkPrePayNew first and, on
        // success, applies a discount and runs the payment path itself.
        Map<String, Object> mchntCach = MchntCacheUtils.getMchntCach();
        dianJson.put("userId", mchntCach.get("cashid"));
        dianJson.put("userCode", mchntCach.get("cashman"));
        String addResult = "";
        String orderId = "";
        boolean addOrder = false;
        boolean isNew = checkPrePayNew(dianJson);
        KingOrderService kingOrderService = (KingOrderService) SpringContextHolder.getBean("kingOrderService");
        try {
            net.sf.json.JSONObject jsonObject = kingOrderService.appAddOrder(dianJson.toJSONString(), SystemUpdateManager.getIsCheck(), isNew);
            addResult = jsonObject.toString();
            JSONObject orderDetailJson = JSONObject.parseObject(orderDetail);
            jsonObject.put("eventType", 2);
            jsonObject.put("tableId", orderDetailJson.getString("tableId"));
            jsonObject.put("reqMsg", orderDetail);
            jsonObject.put("orderId", jsonObject.get("orderId"));
            jsonObject.put("shopId", orderDetailJson.getString("shopId"));
            jsonObject.put("msg", jsonObject.get("result"));
            jsonObject.put("code", jsonObject.get("code"));
            jsonObject.put("sessionId", orderDetailJson.getString("sessionId")); //添加sessionId
            // The new order id is written back into the request so the discount and the payment
            // below act on that order.
            orderId = jsonObject.getString("orderId");
            dianJson.put("orderId", orderId);
            addOrder = true;
        } catch (Exception e) {
            e.printStackTrace();
            JSONObject msgJson = JSONObject.parseObject(orderDetail);
            EventType eventType = new EventType(1, "系统下单异常！");
            eventType.setEventType(2);
            eventType.setShopId(msgJson.getString("shopId"));
            eventType.setTableId(msgJson.getString("tableId"));
            eventType.setOrderId("");
            eventType.setSessionId(msgJson.getString("sessionId"));
            eventType.setReqMsg(orderDetail);
            server.send(JSONObject.toJSONString(eventType, SerializerFeature.WriteMapNullValue));
            e.printStackTrace();
        }
        // Logged with the request's own event, 35, 37 or 39.
        saveLog(event, dianJson, addResult);
        // Nothing further runs when the add failed.
        if (addOrder) {
            String dis = dianJson.getString("discount");
            if (dis != null) {

                // discount is a fraction. For example, 0.85 becomes 85 and is applied with
                // discount type 3, while 1 becomes 100 and is skipped. 0.855 becomes 85 because
                // intValue drops the fraction.
                BigDecimal discountRate = new BigDecimal(dis);
                BigDecimal discountPercent = discountRate.scaleByPowerOfTen(2); //乘以100
                int discount = discountPercent.intValue();
                if (discount < 100) {
                    kingOrderService.orderDiscount(Integer.valueOf(orderId), 3, discount);
                }
            }
            // Payment runs as event 12, so sendPaymentStart answers with 12 and logs it as 11.
            sendPayment(12, dianJson.toJSONString());
        }
    }

    /**
     * An order id above zero selects the lookup by order; a missing, empty or zero id falls back
     * to the lookup by table. Both reply as type 4.
     */
    public void changeTable(String msg) { //转台
        JSONObject msgJson = JSONObject.parseObject(msg);
        String id = msgJson.getString("orderId");
        int orderId = 0;
        if (id != null && !id.equals("")) {
            orderId = Integer.valueOf(id);
        }
        if (orderId > 0) {
            String tableId = msgJson.getString("tableId");
            findTableIdByOrderId(4, orderId, tableId, msg);
        } else {
            findTableId(4, msgJson, msg);
        }
    }

    /**
     * Maps request pay ids 1 to 4 to the local pay way ids stored in the cache under ksWXPayId,
     * ksWCardPay, ksWQuanPay and ksWVipPay. Any other id gives 0.
     */
    public Integer getPayIdToPaywayId(int pid) { //获取给付款方式id
        Map<String, Object> mchntCach = MchntCacheUtils.getMchntCach();
        int payId = 0;
        if (pid == 1) {
            payId = (Integer) mchntCach.get("ksWXPayId");
        } else if (pid == 2) {
            payId = (Integer) mchntCach.get("ksWCardPay");
        } else if (pid == 3) {
            payId = (Integer) mchntCach.get("ksWQuanPay");
        } else if (pid == 4) {
            payId = (Integer) mchntCach.get("ksWVipPay");
        }
        return payId;
    }

    public PayWayDto getPayWay(Integer pid) {

        // Returns the first cached pay way whose id equals the mapped id, or null when none does.
        int payId = getPayIdToPaywayId(pid);
        Map<String, Object> mchntCach = MchntCacheUtils.getMchntCach();
        List<PayWayDto> payWayList = (List<PayWayDto>) mchntCach.get("payWay");
        for (PayWayDto payWay : payWayList) {
            if (payId == payWay.getId()) {
                return payWay;
            }
        }
        return null;
    }

    /**
     * Null names return null. Otherwise the name is compared with each cached pay way name,
     * trimming only the cached side, and the first match wins.
     */
    public PayWayDto getPayWay(String payName) { //从商户信息中获取支付方式信息
        if (payName == null) {
            return null;
        }
        Map<String, Object> mchntCach = MchntCacheUtils.getMchntCach();
        List<PayWayDto> payWayList = (List<PayWayDto>) mchntCach.get("payWay");
        for (PayWayDto payWay : payWayList) {
            if (payName.equals(payWay.getName().trim())) {
                return payWay;
            }
        }
        return null;
    }

    /**
     * Looks up the pay way whose name is stored in the cache under subPayName. Returns null when
     * that key is absent or no name matches.
     */
    public PayWayDto getSubPayWay() {
        Map<String, Object> mchntCach = MchntCacheUtils.getMchntCach();
        String payName = (String) mchntCach.get("subPayName");
        return getPayWay(payName);
    }

    /**
     * Builds the extra pay-off entry for the store-given part of a payId 1 payment. money is
     * storeGive, change is 0, and canCalAmount is 1 or 0 from the pay way's flag.
     */
    private JSONObject getSubPayJson(PayWayDto subPay, BigDecimal storeGive) {
        JSONObject subPayJson = new JSONObject();
        subPayJson.put("payId", subPay.getId());
        subPayJson.put("payName", subPay.getName());
        subPayJson.put("payType", subPay.getType());
        subPayJson.put("currencyRate", subPay.getMoneyRate());
        subPayJson.put("change", 0);
        subPayJson.put("money", storeGive);
        if (subPay.isCanCalAmount()) {
            subPayJson.put("canCalAmount", 1);
        } else {
            subPayJson.put("canCalAmount", 0);
        }
        return subPayJson;
    }

    /**
     * Rewrites each pay-off entry from request pay ids to local pay ways and derives the payment
     * type and online flag. It then fills order totals from getOrderAmount and hands over to
     * sendPaymentStart.
     */
    public void sendPayment(int eventInt, String msg) { //申请支付
        JSONObject msgJson = JSONObject.parseObject(msg);
        Map<String, Object> mchntCach = MchntCacheUtils.getMchntCach();

        KingOrderService kingOrderService = (KingOrderService) SpringContextHolder.getBean("kingOrderService");
        JSONArray payOffsArray = msgJson.getJSONArray("payOffs"); //付款方式JSON数组
        JSONObject subPayJson = null;
        boolean isOnlinePay = false;
        // WX is the default when no entry changes it. An empty payOffs array keeps WX and leaves
        // isOnlinePay false.
        String payTypeStr = "WX";
        if (payOffsArray.size() > 0) {
            for (int i = 0; i < payOffsArray.size(); i++) {
                JSONObject payMoneyJson = payOffsArray.getJSONObject(i);
                int payId = payMoneyJson.getInteger("payId");
                BigDecimal storeGive = payMoneyJson.getBigDecimal("storeGive");
                BigDecimal storePrin = payMoneyJson.getBigDecimal("storePrin");

                // When a payId 1 entry has storeGive above zero and a sub pay way is configured,
                // the entry's money is reduced to storePrin. The storeGive part moves into a
                // separate entry that is appended after the loop.
                if (payId == 1) { //微信支付
                    if (storeGive.compareTo(BigDecimal.ZERO) > 0) {  //微信优惠
                        PayWayDto subPay = getSubPayWay();//通过付款方式名称获取付款信息
                        if (subPay != null) {

                            payMoneyJson.put("money", payMoneyJson.getBigDecimal("storePrin"));
                            subPayJson = getSubPayJson(subPay, storeGive);
                        }
                    }
                }

                Integer payType = payMoneyJson.getInteger("payType");
                String payName = payMoneyJson.getString("payName");
                PayWayDto payWay = null;

                // payTypeStr and isOnlinePay are shared across iterations, so the last entry that
                // sets payTypeStr wins. payId 2 also marks the order with isSelf 0.
                if (payId == 1) {
                    isOnlinePay = true;
                    if (payType == 2) {  //判断是否支付宝支付
                        payTypeStr = "ZFB";
                    }
                } else if (payId == 2) {  //判断是否储值卡支付--订单标识
                    isOnlinePay = true;
                    payTypeStr = "MEMBER";
                    msgJson.put("isSelf", 0);
                }
                // Type 8 entries are matched by name and get rmbAmount = money × moneyRate / 100,
                // e.g. money 20.00 at rate 500 gives 100.00. Other entries are matched by mapping
                // their payId.
                if (payType == 8) { //判断是否数字货币
                    payWay = getPayWay(payName); //根据货币名称获取支付方式信息
                    BigDecimal rmbAmount = payMoneyJson.getBigDecimal("money");
                    BigDecimal coinNum = rmbAmount.multiply(payWay.getMoneyRate()).divide(new BigDecimal(100));

                    payMoneyJson.put("rmbAmount", coinNum);
                } else {
                    payWay = getPayWay(payId);//通过付款方式id值获取支付方式信息
                }
                // The entry's payId, payName and payType are overwritten with the local pay way's
                // values, so the request's ids are not what the service receives.
                payMoneyJson.put("payId", payWay.getId());
                payMoneyJson.put("payName", payWay.getName());
                payMoneyJson.put("payType", payWay.getType());
                payMoneyJson.put("currencyRate", payWay.getMoneyRate());
                payMoneyJson.put("change", 0);
                if (payWay.isCanCalAmount()) {
                    payMoneyJson.put("canCalAmount", 1);
                } else {
                    payMoneyJson.put("canCalAmount", 0);
                }
                // Because payTypeStr carries over, once a payId 2 entry has been seen, this entry
                // and every later one keep storeGive and storePrin.
                if (isOnlinePay && payTypeStr.equals("MEMBER")) {  //如果是设为在线支付--仅储值卡设置
                    payMoneyJson.put("storeGive", storeGive);
                    payMoneyJson.put("storePrin", storePrin);
                }
            }
        }
        if (subPayJson != null) {
            payOffsArray.add(subPayJson);
        }
        msgJson.put("payOffs", payOffsArray);
        LogUtil.info("支付方式:" + payOffsArray.toJSONString());
        msgJson.put("userId", mchntCach.get("cashid"));
        msgJson.put("userCode", mchntCach.get("cashman"));
        msgJson.put("isPayOk", 0); //订单是否已支付
        // getIntValue gives 0 when orderId is missing. In that case the open order is looked up by
        // table and written back into the request.
        int shopOrderId = msgJson.getIntValue("orderId");
        if (shopOrderId == 0) {
            int tableId = msgJson.getIntValue("tableId");
            shopOrderId = kingOrderService.getOrderId(tableId);  //根据桌台获取订单号
            msgJson.put("orderId", shopOrderId);
        }

        // An order whose IsPayOff text is true sets isPayOk to 1, so sendPaymentStart skips the
        // service call. directDSAmount is sent as directDSAmount plus oddMent, e.g. 3.00 + 0.40 =
        // 3.40.
        CheckOutVO vo = kingOrderService.getOrderAmount(shopOrderId);
        if (vo != null) {
            if (vo.getIsPayOff().equals("true")) {
                msgJson.put("isPayOk", 1);
                LogUtil.info("订单已结账:" + shopOrderId);
            }
            msgJson.put("discount", vo.getDiscount());
            msgJson.put("directDSAmount", vo.getDirectDSAmount().add(vo.getOddMent()));
            msgJson.put("dsAmount", vo.getDsAmount());  //点菜实际消费折扣后金额
            msgJson.put("menuAmount", vo.getMenuAmount());  //点菜实际消费金额
            msgJson.put("discountType", vo.getDiscountType());

        }
        // isWritePay is 1 when any entry used payId 1 or 2.
        if (isOnlinePay) {
            msgJson.put("isWritePay", 1);
        } else {
            msgJson.put("isWritePay", 0);
        }

        msgJson.put("payType", payTypeStr);
        msgJson.put("autoZero", 0);
        sendPaymentStart(eventInt, msg, msgJson);
    }

    public void sendPaymentStart(int eventInt, String msg, JSONObject msgJson) {
        // The result starts as the already-paid text, so a request with isPayOk 1 never calls the
        // service and is treated as a success.
        String orderId = msgJson.getString("orderId");
        String result = "该订单已支付";
        String json = "";
        if (msgJson.getInteger("isPayOk") == 0) {
            KingOrderService kingOrderService = (KingOrderService) SpringContextHolder.getBean("kingOrderService");
            LogUtil.info("开始支付:" + msgJson.toJSONString());
            // The R returned by the service is turned into JSON and parsed back to read
            // data.result, which decides success below.
            R r = kingOrderService.sendPayment(msgJson.toJSONString()); // 申请支付

            json = JSON.toJSONString(r, SerializerFeature.WriteMapNullValue);

            JSONObject resultJson = JSONObject.parseObject(json);
            String data = resultJson.getString("data");
            JSONObject dataJson = JSONObject.parseObject(data);
            result = dataJson.getString("result");
        }

        // Only the checkout-complete text or the already-paid text counts as success. Any other
        // result is sent back as an error carrying that text.
        if (!(result.equals("结账完成") || result.equals("该订单已支付"))) {
            EventType eventType = new EventType(1, result);
            eventType.setEventType(eventInt);
            eventType.setShopId(msgJson.getString("shopId"));
            eventType.setTableId(msgJson.getString("tableId"));
            eventType.setSessionId(msgJson.getString("sessionId"));
            eventType.setReqMsg(msg);
            eventType.setOrderId(msgJson.getString("orderId"));
            server.send(JSON.toJSONString(eventType));
            LogUtil.info("结账失败:" + result);
        } else {
            // On success, payMentStatus chooses the reply: fkm re-queries the order as type 6, xcx
            // as type 4, and any other value sends a bare event with version 1.20 and this
            // client's shopId. Both query branches need orderId to parse as an int.
            EventType eventType = new EventType();
            eventType.setEventType(eventInt);
            eventType.setOrderId(orderId);
            eventType.setShopId(shopId);
            eventType.setTableId(msgJson.getString("tableId"));
            eventType.setVersion("1.20"); //版本号
            eventType.setSessionId(msgJson.getString("sessionId")); //会话Id
            String payMentStatus = msgJson.getString("payMentStatus"); //fkm-返回支付码应答消息， xcx-直接查台
            if (payMentStatus.equals("fkm")) {
                findTableIdByOrderId(6, Integer.parseInt(orderId), msgJson.getString("tableId"), msg);
            } else if (payMentStatus.equals("xcx")) {
                findTableIdByOrderId(4, Integer.parseInt(orderId), msgJson.getString("tableId"), msg);
            } else {
                server.send(JSON.toJSONString(eventType));
            }

        }
        // Logged as the request type, one below eventInt. The memo is the serialised R, or empty
        // when the service call was skipped.
        saveLog(eventInt - 1, msgJson, json); //申请支付
    }

    /**
     * Serves requests 7 and 23 (replies 8 and 24). It answers with the service's payment map
     * enriched with request fields, or with an error when the map is empty or anything throws.
     */
    public void payInspect(int event, String orderId, String msg) { //检查订单是否支付
        JSONObject msgJson = JSONObject.parseObject(msg);
        try {
            KingOrderService kingOrderService = (KingOrderService) SpringContextHolder.getBean("kingOrderService");
            Map<String, Object> payInspect = kingOrderService.payInspect(orderId);
            if (payInspect.size() > 0) {
                String payInspectStr = JSONObject.toJSONString(payInspect);
                JSONObject payInspectJson = JSONObject.parseObject(payInspectStr);
                // parseBoolean treats only true, in any letter case, as paid. A missing IsPayoff
                // counts as unpaid.
                Boolean isPayoff = Boolean.parseBoolean(payInspectJson.getString("IsPayoff"));
                if (!isPayoff) {  //未结账
                    payInspect.put("eventType", event);

                    Map<String, Object> mchntCach = MchntCacheUtils.getMchntCach();
                    // Only replies of type 8 carry the raw request in data and the merchant code
                    // and sign key from the cache.
                    if (event == 8) {
                        payInspect.put("data", msg);  //原请求消息
                        payInspect.put("mchntCd", mchntCach.get("mchnt_cd").toString());  //商户Id
                        payInspect.put("mchntSignKey", mchntCach.get("sign_key").toString());  //商户签名密钥
                    }
                    payInspect.put("reqMsg", msg);
                    payInspect.put("shopId", msgJson.getString("shopId"));
                    // Falls back to this client's shopId when the request has none.
                    if (msgJson.getString("shopId") == null) {
                        payInspect.put("shopId", shopId);
                    }
                    payInspect.put("orderId", orderId);
                    // The table stored on the order is compared with the request's table. Equal
                    // gives code 0; a different table means the order was moved, and code 1 asks
                    // for a rescan.
                    int tableId = (Integer) payInspect.get("tableId");
                    int oldTable = Integer.valueOf(msgJson.getString("tableId"));
                    if (tableId == oldTable) {
                        payInspect.put("code", 0);  //桌台判断
                        payInspect.put("msg", "ok");
                    } else { //转台后，码在有效期内
                        payInspect.put("code", 1);  //桌台判断
                        payInspect.put("msg", "餐桌已转台，请重新扫码！");
                    }
                    payInspect.put("tableId", msgJson.getString("tableId")); //原桌台号，属于历史订单，防止订单转台
                    payInspect.put("sessionId", msgJson.getString("sessionId"));
                    server.send(JSONObject.toJSONString(payInspect));
                } else { //订单已支付
                    // A paid order is answered with code 1 and its payment data attached, without
                    // the table check or the merchant fields.
                    payInspect.put("eventType", event);
                    payInspect.put("data", msg);
                    payInspect.put("reqMsg", msg);
                    payInspect.put("tableId", msgJson.getString("tableId")); //原桌台号，属于历史订单，防止订单转台
                    payInspect.put("shopId", msgJson.getString("shopId"));
                    payInspect.put("orderId", orderId);
                    payInspect.put("code", 1);
                    payInspect.put("msg", "订单已支付！");
                    payInspect.put("sessionId", msgJson.getString("sessionId"));
                    server.send(JSONObject.toJSONString(payInspect));
                }
            } else {
                // An empty map means the order does not exist.
                EventType eventType = new EventType(1, "订单不存在！");
                eventType.setEventType(event);
                eventType.setShopId(msgJson.getString("shopId"));
                eventType.setTableId(msgJson.getString("tableId"));
                eventType.setOrderId(orderId);
                eventType.setReqMsg(msg);
                eventType.setSessionId(msgJson.getString("sessionId"));
                server.send(JSONObject.toJSONString(eventType));
            }
        } catch (Exception e) {
            e.printStackTrace();
            EventType eventType = new EventType(1, "系统出现异常！");
            eventType.setEventType(event);
            eventType.setShopId(msgJson.getString("shopId"));
            eventType.setTableId(msgJson.getString("tableId"));
            eventType.setOrderId(orderId);
            eventType.setReqMsg(msg);
            eventType.setSessionId(msgJson.getString("sessionId"));
            server.send(JSONObject.toJSONString(eventType));
        }
    }

    public void orderFindDiscount(Integer eventInt, String msg, JSONObject msgJson) {   //成功订单查询当前优惠
        // Converts currRate to a whole percent, e.g. 0.9 becomes 90 and 0.875 becomes 87, and
        // passes allDiscount as the discount type. Any missing or non-numeric field throws before
        // orderDiscount is reached.
        BigDecimal currRate = new BigDecimal(msgJson.getString("currRate"));
        BigDecimal currPercent = currRate.scaleByPowerOfTen(2); //乘以100
        BigDecimal ticketAmount = new BigDecimal(msgJson.getString("ticketAmount"));
        orderDiscount(eventInt, Integer.parseInt(msgJson.getString("orderId")), Integer.parseInt(msgJson.getString("allDiscount"))
                , currPercent.intValue(), msg, currRate, ticketAmount);
    }

    public void orderDiscount(Integer eventInt, Integer orderId, Integer discountType, int disValueInt, String msg, BigDecimal discount, BigDecimal dsticketAmount) { //执行优惠，并查询价格

        // The order details sit in a nested JSON string under data, parsed before the try, so a
        // malformed message throws to the caller instead of getting an error reply. Later replies
        // take shopId, orderId and tableId from that nested object.
        JSONObject msgJson = JSONObject.parseObject(msg);
        String data = msgJson.getString("data");
        JSONObject dataJson = JSONObject.parseObject(data);
        try {
            KingOrderService kingOrderService = (KingOrderService) SpringContextHolder.getBean("kingOrderService");
            // A discount type of 0 is applied as 3.
            if (discountType == 0) {
                discountType = 3;
            }

            // The discount is applied before the amount is read, so payInspect returns the
            // discounted total.
            kingOrderService.orderDiscount(orderId, discountType, disValueInt);//执行优惠
            Map<String, Object> payInspect = kingOrderService.payInspect(String.valueOf(orderId));//查询价格
            if (payInspect.size() > 0) {
                String payInspectStr = JSONObject.toJSONString(payInspect);
                JSONObject payInspectJson = JSONObject.parseObject(payInspectStr);
                Boolean isPayoff = Boolean.parseBoolean(payInspectJson.getString("IsPayoff"));
                if (!isPayoff) {  //是否结账
                    // Optional member fields are copied only when the nested data contains them.
                    payInspect.put("codes", dataJson.getString("codes"));  //优惠券
                    payInspect.put("shopId", dataJson.getString("shopId"));
                    payInspect.put("orderId", dataJson.getString("orderId"));
                    payInspect.put("isVipdis", dataJson.getString("isVipdis"));  //是否vip
                    payInspect.put("eventType", eventInt);
                    if (dataJson.containsKey("memberId")) {
                        payInspect.put("memberId", dataJson.getString("memberId"));  //会员编号
                    }
                    if (dataJson.containsKey("vipOpenId")) {
                        payInspect.put("vipOpenId", dataJson.getString("vipOpenId"));  //vip微信编号
                    }
                    if (dataJson.containsKey("phone")) {
                        payInspect.put("phone", dataJson.getString("phone"));  //微信电话
                    }
                    if (dataJson.containsKey("openId")) {
                        payInspect.put("openId", dataJson.getString("openId"));  //微信编号
                    }
                    payInspect.put("discount", discount);
                    Map<String, Object> mchntCach = MchntCacheUtils.getMchntCach();

                    payInspect.put("mchntCd", mchntCach.get("mchnt_cd").toString());  //商户Id
                    payInspect.put("mchntSignKey", mchntCach.get("sign_key").toString());  //商户签名密钥

                    // afterAmount is the amount text from payInspect parsed as a BigDecimal.
                    // discount holds the fraction passed in, not the whole percent.
                    BigDecimal afterAmount = new BigDecimal(payInspectJson.getString("amount"));
                    payInspect.put("afterAmount", afterAmount);//优惠后的金额
                    payInspect.put("ticketAmount", dsticketAmount);
                    payInspect.put("reqMsg", msg);   //接收到的消息加入消息中
                    // Same table check as payInspect, but the request table comes from the nested
                    // data. Code 1 asks for a rescan when the order has moved.
                    int tableId = (Integer) payInspect.get("tableId");
                    int oldTable = Integer.valueOf(dataJson.getString("tableId"));
                    if (tableId == oldTable) {
                        payInspect.put("code", 0);  //桌台判断
                        payInspect.put("msg", "ok");
                    } else { //转台后，码在有效期内
                        payInspect.put("code", 1);  //桌台判断
                        payInspect.put("msg", "餐桌已转台，请重新扫码！");
                    }
                    payInspect.put("tableId", dataJson.getString("tableId"));
                    payInspect.put("sessionId", msgJson.getString("sessionId"));

                    server.send(JSONObject.toJSONString(payInspect, SerializerFeature.WriteMapNullValue));
                } else {
                    EventType eventType = new EventType(1, "订单已支付");
                    eventType.setEventType(eventInt);
                    eventType.setTableId(dataJson.getString("tableId"));
                    eventType.setShopId(dataJson.getString("shopId"));
                    eventType.setOrderId(dataJson.getString("orderId"));
                    eventType.setSessionId(msgJson.getString("sessionId"));
                    eventType.setReqMsg(msg);
                    server.send(JSONObject.toJSONString(eventType));
                }

            } else {
                // tableId comes from the outer message here, while the other error replies take it
                // from the nested data.
                EventType eventType = new EventType(1, "订单不存在，请重试！");
                eventType.setEventType(eventInt);
                eventType.setTableId(msgJson.getString("tableId"));
                eventType.setShopId(dataJson.getString("shopId"));
                eventType.setOrderId(dataJson.getString("orderId"));
                eventType.setSessionId(msgJson.getString("sessionId"));
                eventType.setReqMsg(msg);
                server.send(JSONObject.toJSONString(eventType));
            }
        } catch (Exception e) {
            e.printStackTrace();
            EventType eventType = new EventType(1, "数据解析异常！");
            eventType.setEventType(eventInt);
            eventType.setTableId(dataJson.getString("tableId"));
            eventType.setShopId(dataJson.getString("shopId"));
            eventType.setOrderId(dataJson.getString("orderId"));
            eventType.setSessionId(msgJson.getString("sessionId"));
            eventType.setReqMsg(msg);
            server.send(JSONObject.toJSONString(eventType));
        }
    }

    //开启重连机制-断开连接后开启重连
    public void reconnectFun() {
        // Each call creates its own one-shot Timer with a 5000 ms delay. Cancelling it inside run
        // ends that timer's thread once the task starts.
        try {
            Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    timer.cancel(); //只执行一次, 执行后结束定时器线程
                    try {
                        // Checked when the task runs rather than when it is scheduled, so a stop()
                        // within the five seconds still prevents the reconnect.
                        if (stopped) {
                            return;
                        }
                        // Exceptions from reconnect are discarded, so a failed attempt only ends
                        // this timer.
                        reconnect();
                        LogUtil.info("『------正在重连...------商铺号：』" + shopId);

                    } catch (Exception e) {

                    }
                }
            }, 5000);
        } catch (Exception e) {
            LogUtil.info("[定时器]重连异常...请等待服务器恢复!");
        }

    }

    //开启Socket心跳检测
    public void socketHeartCheck() {
        // Sends ping through server every 20000 ms, the first after 20000 ms, until onClose
        // cancels heartTimer. Send failures are discarded so the timer keeps running.
        try {
            heartTimer = new Timer();
            heartTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    try {
                        server.send("ping");

                    } catch (Exception e) {

                    }
                }
            }, 20000, 20000);
        } catch (Exception e) {
            LogUtil.info("[定时器]心跳检测异常...请等待服务器恢复!");
        }

    }
}
