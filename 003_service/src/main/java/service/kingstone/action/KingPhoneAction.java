/*
 * Serves the phone-side endpoints of a restaurant ordering back end: printing, table lookups,
 * ordering and adding dishes, returning and urging dishes, checkout, rounding off, discounts, and
 * binding plate codes to dishes. Most handlers read the request body as UTF-8 JSON, check
 * permissions or limits, call the services injected through the setters, and answer with JSON
 * through SpringUtils.returnFastJson or the response writer. Several first test
 * SystemUpdateManager.getHotway() and hand the whole request to OrderDishUtil or BasicDataUtil
 * instead. Printing here means saving PrintJob records through printLogService. An order passes
 * through send, then qdGUQING, then addOrder and addMenuMlst.
 */
package service.kingstone.action;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ReadListener;
import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONObject;

import service.all.action.BaseMultiAction;
import service.all.constant.OAuthConstant;
import service.all.pojo.R;
import service.all.service.KingOrderService;
import service.all.service.LoginUserService;
import service.all.service.OrderAndDetailService;
import service.all.service.PrintLogService;
import service.all.service.QueryUniqerResult;
import service.all.service.VersionManager;
import service.all.support.Assert;
import service.all.support.ErrorInfo;
import service.all.support.FileProperties;
import service.all.support.SqlVersion;
import service.kingstone.dto.MenuMapcode;
import service.kingstone.hotway.ApiPostUtil;
import service.kingstone.hotway.BasicDataUtil;
import service.kingstone.hotway.OrderDishUtil;
import service.orm.all.Detail;
import service.orm.all.Odba;
import service.orm.all.Orders;
import service.orm.all.PrintJob;
import service.orm.all.VO.OrdersSuppressionVO;
import service.orm.all.dto.CheckOutVO;
import service.orm.all.dto.UserCacheDto;
import service.util.JsonUtils;
import service.util.LogUtil;
import service.util.MchntCacheUtils;
import service.util.RandomUtils;
import service.util.SpringUtils;
import service.util.StringUtils;
import service.util.UserCacheUtils;
import service.util.data.Convert;
import service.util.hibernate.PageInfo;
import service.util.update.SystemUpdateManager;

/**
 * Inherits getDatabaseService, getRequestParameter and logger from BaseMultiAction. It holds no
 * per-request state; the service fields below are shared by every request. They must all be set
 * through the setters before any handler runs, since no handler checks them for null.
 */
public class KingPhoneAction extends BaseMultiAction {

    /**
     * Filled in by the setter methods. orderAndDetailService saves orders and details,
     * queryUniqerResult answers most lookups and stock changes, printLogService stores print jobs
     * and Odba rows, versionManager is consulted only by send, loginUserService checks user
     * permissions, and kingOrderService backs the table change, payment and checkout amount calls.
     */
    private OrderAndDetailService orderAndDetailService;
    private QueryUniqerResult queryUniqerResult;
    private PrintLogService printLogService;
    private VersionManager versionManager;
    private LoginUserService loginUserService;
    private KingOrderService kingOrderService;

    /**
     * Injects the service behind changeTable, sendPayAfterDish, sendPayment and calculateTotal.
     */
    public void setKingOrderService(KingOrderService kingOrderService) {
        this.kingOrderService = kingOrderService;
    }

    /**
     * Queues a print job for the order currently on a table, chosen by the body's type field.
     * checkOut queues a 结帐单 bill; consume queues a 消费单 bill after a PRINT_CONSUME_ORDER permission
     * check. Any other type queues nothing but still answers with the success text. Parse or
     * service errors answer R(1, 打印异常).
     */
    public void printByType(HttpServletRequest request, HttpServletResponse response) throws Exception {
        // When getHotway() is on, the request goes to OrderDishUtil before its body is read here,
        // so that utility reads the body itself.
        if (SystemUpdateManager.getHotway()) {
            OrderDishUtil.printTable(request, response);
            return;
        }
        request.setCharacterEncoding("utf-8");
        String result = "打印成功";
        String code = "0";
        net.sf.json.JSONObject json = new net.sf.json.JSONObject();
        Integer tableId;
        try {
            // Reads the whole body line by line. Line breaks are dropped, and JSON text never
            // needs them inside its values.
            BufferedReader reader = new BufferedReader(new InputStreamReader(request.getInputStream(), "utf-8"));
            StringBuffer buff = new StringBuffer();
            String line = "";
            while ((line = reader.readLine()) != null) {
                buff.append(line);
            }
            String str = buff.toString();
            // The body is logged with its userCode value masked by maskUserCode, because it
            // carries the code passed to checkLoginUser below.
            LogUtil.request(request, "快速打印", maskUserCode(str));
            com.alibaba.fastjson.JSONObject jsonObject = JSON.parseObject(str);
            // Concatenating with an empty string turns a missing tableId into the text null. That
            // makes parseInt throw, which sends the request to the catch block.
            tableId = Integer.parseInt(jsonObject.get("tableId") + "");
            String sql = "select orderId from tables where code = " + tableId;
            // -1 is the default handed to intValue here. Any order id below zero is reported as
            // 该桌台上没有订单, and no job is queued.
            int orderId = getDatabaseService().getUniqueResultTSQL(sql).intValue(-1);
            if (orderId < 0) {
                result = "该桌台上没有订单";
                code = "1";
            } else {
                String type = jsonObject.get("type").toString();
                if ("checkOut".equals(type)) {
                    PrintJob printJob = new PrintJob();
                    printJob.setOrderId(orderId);
                    printJob.setTaskIndex(0);
                    printJob.setBillType("结帐单");
                    printJob.setOperateType("正常");
                    printJob.setIsPreOut((byte) 1);
                    printLogService.savePrintJob(printJob);
                } else if ("consume".equals(type)) {
                    // checkLoginUser receives the response; when the check fails, this handler
                    // returns without writing anything itself.
                    if (!loginUserService.checkLoginUser(response, jsonObject.getString("userId"), jsonObject.getString("userCode"),
                            OAuthConstant.PRINT_CONSUME_ORDER.getoAuth())) {
                        return;
                    }
                    PrintJob printJob = new PrintJob();
                    printJob.setOrderId(orderId);
                    // Task index -1 and dlmi 2 are the same values printConsume uses for its 消费单
                    // bill.
                    printJob.setTaskIndex(-1);
                    printJob.setBillType("消费单");
                    printJob.setOperateType("正常");
                    printJob.setDlmi(2D);
                    printJob.setIsPreOut((byte) 1);
                    printLogService.savePrintJob(printJob);
                }
            }
        } catch (Exception e) {
            logger.error("打印异常:『" + e.getMessage() + "』");
            SpringUtils.returnFastJson(response, new R(1, "打印异常"));
            return;
        }
        json.put("message", result);
        json.put("status", code);
        SpringUtils.returnFastJson(response, new R(0, result));
    }

    /**
     * Returns a table's capacity and status label as {capacity, status}, with capacity falling
     * back to 0 through intValue(0). Any exception adds result=程序异常 to whatever fields were
     * already put, so one reply can hold a capacity and the error together. The reply is written
     * as text with a wildcard Access-Control-Allow-Origin header.
     */
    public void findTableNum(HttpServletRequest request, HttpServletResponse response) throws IOException {
        Integer tableId = null;
        net.sf.json.JSONObject json = new net.sf.json.JSONObject();
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(request.getInputStream(), "utf-8"));
            StringBuffer buff = new StringBuffer();
            String line = "";
            while ((line = reader.readLine()) != null) {
                buff.append(line);
            }
            String str = buff.toString();
            com.alibaba.fastjson.JSONObject jsonObject = JSON.parseObject(str);
            tableId = Integer.parseInt(jsonObject.get("tableId") + "");
            String sql = "select capacity from tables where code = " + tableId;
            int num = getDatabaseService().getUniqueResultTSQL(sql).intValue(0);
            json.put("capacity", num);
            // A null status from findStatusByTableId makes the switch in annotationStatus throw
            // NullPointerException, which ends in the catch below.
            String tableStatus = queryUniqerResult.findStatusByTableId(tableId);
            String status = annotationStatus(tableStatus);
            json.put("status", status);
        } catch (Exception e) {
            json.put("result", "程序异常");
            logger.info(tableId + e.getMessage());
        }
        response.setHeader("Access-Control-Allow-Origin", "*");
        response.setContentType("text/html;charset=utf-8");
        response.getWriter().write(json.toString());
    }

    /**
     * Maps the one-letter table status to its display label; for example, C becomes 使用中. A letter
     * not listed returns the empty string.
     */
    private String annotationStatus(String tableStatus) {
        String nowStatus = "";
        switch (tableStatus) {
            case "A":
                nowStatus = "空桌";
                break;
            case "B":
                nowStatus = "预定";
                break;
            case "C":
                nowStatus = "使用中";
                break;
            case "M":
                nowStatus = "未清台";
                break;
            case "N":
                nowStatus = "等出";
                break;
            case "P":
                nowStatus = "排位";
                break;
        }
        return nowStatus;
    }

    /**
     * Delegates the whole change to kingOrderService, or to OrderDishUtil under getHotway(), and
     * returns its R unchanged. Any exception becomes R(1, message).
     */
    public void changeTable(HttpServletRequest request, HttpServletResponse response) {
        try {
            if (SystemUpdateManager.getHotway()) {
                OrderDishUtil.changeTable(request, response);
                return;
            }
            String str = SpringUtils.requestBody(request);
            R r = kingOrderService.changeTable(str);
            SpringUtils.returnFastJson(response, r);
        } catch (Exception e) {
            logger.error("查台发生异常,异常信息:『" + e.getMessage() + "』");
            SpringUtils.returnFastJson(response, new R(1, e.getMessage()));
        }
    }

    /**
     * Orders dishes and requests payment in one call through kingOrderService.sendPayAndDish,
     * returning its R. On an exception the reply is R(0, {result: 程序异常}), so the failure shows in
     * data.result while the status stays 0.
     */
    public void sendPayAfterDish(HttpServletRequest request, HttpServletResponse response) throws IOException {
        request.setCharacterEncoding("utf-8");
        response.setHeader("Access-Control-Allow-Origin", "*");
        response.setContentType("text/html;charset=utf-8");
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(request.getInputStream(), "utf-8"));
            StringBuffer buff = new StringBuffer();
            String line = "";
            while ((line = reader.readLine()) != null) {
                buff.append(line);
            }
            String str = buff.toString();
            LogUtil.request(request, "点餐并申请结账", str);
            // 点餐
            R r = kingOrderService.sendPayAndDish(str);
            SpringUtils.returnFastJson(response, r);
            return;
        } catch (Exception e) {
            net.sf.json.JSONObject json = new net.sf.json.JSONObject();
            json.put("result", "程序异常");
            SpringUtils.returnFastJson(response, new R(0, json));
        }
    }

    /**
     * Same flow as sendPayAfterDish, except that it only requests payment, through
     * kingOrderService.sendPayment. The body is logged under 申请结账.
     */
    public void sendPayment(HttpServletRequest request, HttpServletResponse response) throws IOException {
        request.setCharacterEncoding("utf-8");
        response.setHeader("Access-Control-Allow-Origin", "*");
        response.setContentType("text/html;charset=utf-8");
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(request.getInputStream(), "utf-8"));
            StringBuffer buff = new StringBuffer();
            String line = "";
            while ((line = reader.readLine()) != null) {
                buff.append(line);
            }
            String str = buff.toString();
            LogUtil.request(request, "申请结账", str);
            R r = kingOrderService.sendPayment(str);
            SpringUtils.returnFastJson(response, r);
            return;
        } catch (Exception e) {
            net.sf.json.JSONObject json = new net.sf.json.JSONObject();
            json.put("result", "程序异常");
            SpringUtils.returnFastJson(response, new R(0, json));
        }
    }

    /**
     * 现金结账  根据proof字段是否存在区分: 存在时打印结帐单(对账), 否则结账并打印收银凭条
     */
    public void checkOut(HttpServletRequest request, HttpServletResponse response) throws IOException {
        // Cash checkout. The body maps onto CheckOutVO. Every outcome, an exception included, is
        // answered with status 0 and a text result, so clients tell outcomes apart by that text:
        // 对账, 结账完成, the service's own message, or an exception message.
        request.setCharacterEncoding("utf-8");
        String result = "";
        net.sf.json.JSONObject json = new net.sf.json.JSONObject();
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(request.getInputStream(), "utf-8"));
            StringBuffer buff = new StringBuffer();
            String line = "";
            while ((line = reader.readLine()) != null) {
                buff.append(line);
            }
            String str = buff.toString();
            LogUtil.request(request, "现金结账", str);
            CheckOutVO checkOutVO = JSON.parseObject(str, CheckOutVO.class);
            Integer orderId = checkOutVO.getOrderId();
            String proof = checkOutVO.getProof();
            // A non-null proof selects the reconciliation print only; the order is not settled on
            // this path.
            if (proof != null) {
                PrintJob printJob = new PrintJob();
                printJob.setOrderId(orderId);
                printJob.setTaskIndex(0);
                printJob.setBillType("结帐单");
                printJob.setOperateType("正常");
                printJob.setIsPreOut((byte) 1);
                printLogService.savePrintJob(printJob);
                result = "对账";
            } else {
                Integer tableId = checkOutVO.getTableId();
                json.put("amount", checkOutVO.getAmount());
                json.put("money", checkOutVO.getPayAmount());
                json.put("change", checkOutVO.getChangeAmount());
                String resultStr = "";
                // A tableId of -1 skips queryUniqerResult.checkOut and leaves resultStr empty, so
                // no receipt is queued and the reply text is empty. A missing tableId throws while
                // unboxing, and the catch turns that into the reply.
                if (tableId != -1) {
                    resultStr = queryUniqerResult.checkOut(checkOutVO);
                } else {
                    orderId = Integer.parseInt(RandomUtils.getRandom());
                }
                // Only the exact text 结账完成 from the service queues the 收银凭条 receipt. Any other
                // text is returned as is for the client to show.
                if ("结账完成".equals(resultStr)) {
                    PrintJob printJob = new PrintJob();
                    printJob.setOrderId(orderId);
                    printJob.setTaskIndex(0);
                    printJob.setBillType("收银凭条");
                    printJob.setOperateType("正常");
                    printJob.setIsPreOut((byte) 1);
                    printLogService.savePrintJob(printJob);
                    result = "结账完成";
                } else {
                    result = resultStr;
                }
            }
        } catch (Exception e) {
            result = e.getMessage();
        }
        SpringUtils.returnFastJson(response, new R(0, result));
    }

    /**
     * Queues a 消费单 bill for the body's orderId with no permission check. It uses the same task
     * index and dlmi as printByType's consume branch, but operate type 0. The reply is {result:
     * 打印成功} or {result: 打印异常}, written as plain text through the writer rather than wrapped in R.
     */
    public void printConsume(HttpServletRequest request, HttpServletResponse response) throws Exception {
        request.setCharacterEncoding("utf-8");
        String result = "打印成功";
        net.sf.json.JSONObject json = new net.sf.json.JSONObject();
        Integer orderId;
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(request.getInputStream(), "utf-8"));
            StringBuffer buff = new StringBuffer();
            String line = "";
            while ((line = reader.readLine()) != null) {
                buff.append(line);
            }
            String str = buff.toString();
            com.alibaba.fastjson.JSONObject jsonObject = JSON.parseObject(str);
            orderId = Integer.parseInt(jsonObject.get("orderId") + "");
            PrintJob printJob = new PrintJob();
            printJob.setOrderId(orderId);
            printJob.setTaskIndex(-1);
            printJob.setBillType("消费单");
            printJob.setOperateType("0");
            printJob.setDlmi(2D);
            printJob.setIsPreOut((byte) 1);
            printLogService.savePrintJob(printJob);
        } catch (Exception e) {
            result = "打印异常";
            logger.info(e.getMessage());
        }
        json.put("result", result);
        response.setHeader("Access-Control-Allow-Origin", "*");
        response.setContentType("text/html;charset=utf-8");
        response.getWriter().write(json.toString());
    }

    /**
     * Returns dishes from an order after a RETURN_DISHES permission check. The menu array is
     * parsed into Detail objects and passed, with totalPrice, orderId, userId and the memo, to
     * queryUniqerResult.refundItem. Its result array holds a status text in [0] and, on 退菜成功, a
     * task index in [1] used by two print jobs. Errors reply with the bare {result: message}
     * object; success wraps it in R(0, ...).
     */
    public void refundItem(HttpServletRequest request, HttpServletResponse response) throws Exception {
        request.setCharacterEncoding("utf-8");
        response.setContentType("text/html;charset=utf-8");
        net.sf.json.JSONObject responseJson = new net.sf.json.JSONObject();
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(request.getInputStream(), "utf-8"));
            StringBuffer buff = new StringBuffer();
            String line = "";
            while ((line = reader.readLine()) != null) {
                buff.append(line);
            }
            String str = buff.toString();
            com.alibaba.fastjson.JSONObject jsonObject = JSON.parseObject(str);
            if (!loginUserService.checkLoginUser(response, jsonObject.getString("userId"), jsonObject.getString("userCode"),
                    OAuthConstant.RETURN_DISHES.getoAuth())) {
                return;
            }
            Object menu = jsonObject.get("menu");
            List<Detail> detailList = new ArrayList<>();
            // If menu is absent, the cast gives null and the for loop throws, so the request ends
            // in the catch with a null message.
            JSONArray array = (JSONArray) menu;
            for (Object o : array) {
                // Each element is turned back into JSON text and parsed as a Detail, so the keys
                // of a menu item must match Detail's property names.
                Detail detail = com.alibaba.fastjson.JSONObject.parseObject(o.toString(), Detail.class);
                detailList.add(detail);
            }
            Integer orderId = Integer.parseInt(jsonObject.get("orderId").toString());
            Double totalPrice = Double.parseDouble(jsonObject.get("totalPrice").toString());
            String userId = jsonObject.get("userId").toString();
            // The memo is read from the key meno as it stands; when that key is absent, an empty
            // string is passed on.
            Object memo = jsonObject.get("meno");
            String memoStr;
            if (memo == null) {
                memoStr = "";
            } else {
                memoStr = memo.toString();
            }
            String[] result = queryUniqerResult.refundItem(detailList, totalPrice, orderId, userId, memoStr);
            if ("退菜成功".equals(result[0])) {
                PrintJob printJob = new PrintJob();
                printJob.setOrderId(orderId);
                // On success, result[1] must be numeric, and both jobs share that task index.
                printJob.setTaskIndex(Integer.parseInt(result[1]));
                printJob.setBillType("消费单");
                printJob.setOperateType("退菜");
                printJob.setIsPreOut((byte) 1);
                printLogService.savePrintJob(printJob);

                // A second job for the same return, with an empty bill type, queued after the 消费单
                // one; addOrder likewise queues a second job with no bill type after its 消费单 job.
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
            String message = e.getMessage();
            e.printStackTrace();
            responseJson.put("result", message);
            SpringUtils.returnFastJson(response, responseJson);
            return;
        }
        SpringUtils.returnFastJson(response, new R(0, responseJson));
    }

    /**
     * 催菜
     */
    public void urgeItem(HttpServletRequest request, HttpServletResponse response) throws IOException {
        // Urges dishes on an order. jsonObject is declared outside the try so that the finally
        // block can pass it to syncHotwayKds. It stays null when reading or parsing fails, and the
        // sync then does nothing.
        request.setCharacterEncoding("utf-8");
        String result = null;
        net.sf.json.JSONObject responseJson = new net.sf.json.JSONObject();
        com.alibaba.fastjson.JSONObject jsonObject = null;
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(request.getInputStream(), "utf-8"));
            StringBuffer buff = new StringBuffer();
            String line = "";
            while ((line = reader.readLine()) != null) {
                buff.append(line);
            }
            String str = buff.toString();
            LogUtil.request(request, "催菜", maskUserCode(str));
            jsonObject = JSON.parseObject(str);
            // tableId is parsed before the getHotway() test, so the delegated path also needs a
            // numeric tableId.
            Integer tableId = Integer.parseInt(jsonObject.get("tableId") + "");
            if (SystemUpdateManager.getHotway()) {
                OrderDishUtil.rushTable(tableId, response);
                return;
            }
            Integer orderId = Integer.parseInt(jsonObject.get("orderId") + "");
            // menuId, unit, menuName, number and describe are each split on commas into arrays
            // handed together to queryUniqerResult.urgeItem. A missing key yields the one-element
            // array holding the text null.
            String[] menuIds = (jsonObject.get("menuId") + "").split(",");
            String[] units = (jsonObject.get("unit") + "").split(",");
            String[] menuNames = (jsonObject.get("menuName") + "").split(",");
            String userId = jsonObject.getString("userId");
            String[] numbers = (jsonObject.get("number") + "").split(",");
            String[] describes =(jsonObject.get("describe") + "").split(",");
            result = queryUniqerResult.urgeItem(menuIds, units, orderId, userId, tableId, menuNames, numbers,describes);
            // Only an answer of exactly two comma-separated parts, such as message,3, queues a 警告单
            // job with the second part as task index and fills result. Any other answer is replied
            // as R(0) with an empty object.
            String[] split = result.split(",");
            if (split.length == 2) {
                result = split[0];
                PrintJob printJob = new PrintJob();
                printJob.setOrderId(orderId);
                printJob.setTaskIndex(Integer.parseInt(split[1]));
                printJob.setBillType("警告单");
                printJob.setOperateType("催菜");
                printJob.setIsPreOut((byte) 1);
                printLogService.savePrintJob(printJob);
                responseJson.put("result", result);
            }
            SpringUtils.returnFastJson(response, new R(0, responseJson));
        } catch (Exception e) {
            // Errors reply R(1, {result: message}); the finally block still runs the sync
            // afterwards, as it does after the delegated return above.
            String message = e.getMessage();
            e.printStackTrace();
            responseJson.put("result", message);
            SpringUtils.returnFastJson(response, new R(1, responseJson));
        } finally {
            // 同步到KDS
            syncHotwayKds(jsonObject);
        }
    }

    /**
     * Passes the urged dishes to ApiPostUtil.hotwayOption when getHotwayKds() is on. It reloads
     * the order's detail rows for the urged menu ids, joined with the table name, and builds
     * {waiter: {code, pwd}, task: urge, body: rows}. The post runs on a new thread, so the HTTP
     * reply does not wait for it, and an error inside the post never reaches this method's catch,
     * which logs query and parse errors.
     */
    private void syncHotwayKds(com.alibaba.fastjson.JSONObject jsonParam) {
        if (jsonParam == null) {
            return;
        }
        try {
            if (!SystemUpdateManager.getHotwayKds()) {
                return;
            }
            Object menuId = jsonParam.get("menuId");
            // menuId 为逗号分隔的编号列表, 拼入 in 条件前先校验
            if (menuId != null && !String.valueOf(menuId).matches("[0-9,\\s-]*")) {
                return;
            }
            // Declared final so that the anonymous Runnable below can capture it.
            final com.alibaba.fastjson.JSONObject param = new com.alibaba.fastjson.JSONObject();
            com.alibaba.fastjson.JSONObject waiter = new com.alibaba.fastjson.JSONObject();
            String sql = "SELECT a.orderId, a.tableId, b.name as tableName, a.id as detailId, categoryId, categoryName, menuId, menuName, quantity, price, unit, a.amount, outTag "
                    + " FROM Detail a INNER JOIN tables b ON a.tableId = b.id WHERE a.orderId = " + jsonParam.getInteger("orderId") + " AND menuId in (" + menuId + ")";
            String item = getDatabaseService().queryAllAsJson(sql);
            net.sf.json.JSONObject detailJSON = net.sf.json.JSONObject.fromObject(item);
            String userId = jsonParam.getString("userId");
            String userCode = jsonParam.getString("userCode");
            // The waiter block carries the request's userId as code and its userCode as pwd.
            waiter.put("code", userId);
            waiter.put("pwd", userCode);
            param.put("waiter", waiter);
            param.put("task", "urge");
            param.put("body", detailJSON.getJSONArray("rows"));

            // Starts a new thread for each call; nothing waits for it or reads its outcome.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    ApiPostUtil.hotwayOption(param);
                }
            }).start();
        } catch (Exception e) {
            logger.error("查询账单明细错误:" + e.getMessage());
        }
    }

    /**
     * 查询桌台的预订单及其菜品; 手机选定后, 以 preOrderId 随 send 下单(下单后删除预订单)
     */
    public void findPreOrders(HttpServletRequest request, HttpServletResponse response) throws Exception {
        // Lists a table's pre-orders together with their dishes. tableId falls back to 0 through
        // intValue(0). Both queries bind their values as parameters. Each pre-order's id, aliased
        // as preOrderId, is reused to fetch its PreDetail rows into a detail list, one query per
        // pre-order.
        int tableId = getRequestParameter(request, "tableId").intValue(0);
        List<Map> orders = getDatabaseService().executeTransactPageInfo(
                "select id as preOrderId,peopleNum,describe from PreOrders where tableId=?", new Object[]{tableId}).getResults();
        for (Map order : orders) {
            order.put("detail", getDatabaseService().executeTransactPageInfo(
                    "select menuId,menuName,price,unit,quantity from PreDetail where orderId=?", new Object[]{order.get("preOrderId")}).getResults());
        }
        SpringUtils.returnFastJson(response, new R(0, orders));
    }

    /**
     * Injects the VersionManager that send asks whether an order can be accepted.
     */
    public void setVersionManager(VersionManager versionManager) {
        this.versionManager = versionManager;
    }

    /**
     * Returns the unpaid orders on a table whose status is C. Under each order id as a key, it
     * adds that order's detail rows, leaving out mnty 3, the value addMenuMlst writes for package
     * children. Reply shape: {orders:[{orderId:41}], error:"", 41:[...]}. A tableId of 0 or less
     * writes an empty body. Only JSONException becomes an error message; other exceptions leave
     * the method.
     */
    public void queryTable(HttpServletRequest request, HttpServletResponse response) throws Exception {
        response.setCharacterEncoding("UTF-8");
        String result = "";
        try {
            int tableId = getRequestParameter(request, "tableId").intValue(0);
            if (tableId > 0) {
                String sql = "select a.id as orderId from orders a inner join tables b on a.tableId=b.code where b.status='C' and a.ispayoff=0 and a.tableid="
                        + tableId;
                String orderRows = getDatabaseService().queryAllAsJson(sql);
                net.sf.json.JSONObject orderRowsJson = net.sf.json.JSONObject.fromObject(orderRows);
                net.sf.json.JSONArray orderArray = orderRowsJson.getJSONArray("rows");
                net.sf.json.JSONObject json = new net.sf.json.JSONObject();
                json.put("orders", orderArray);
                json.put("error", "");
                for (int i = 0; i < orderArray.size(); i++) {
                    net.sf.json.JSONObject orderJson = orderArray.getJSONObject(i);
                    String orderId = orderJson.getString("orderId");
                    sql = "select id as detailId,menuId,menuName,price,unit,amount,palmId,quantity from detail where mnty<>3 and orderId="
                            + orderId;
                    String detailRows = getDatabaseService().queryAllAsJson(sql);
                    net.sf.json.JSONObject detailRowsJson = net.sf.json.JSONObject.fromObject(detailRows);
                    net.sf.json.JSONArray detailArray = detailRowsJson.getJSONArray("rows");
                    json.put(orderId, detailArray);
                }
                result = json.toString();
            }
        } catch (net.sf.json.JSONException e) {
            logger.error("在[queryTable]中查单出错:" + e.getMessage());
            result = ErrorInfo.errorSendMsg(0, "参数解析错误");
        }
        response.getWriter().write(result);
    }

    /**
     * 点餐加菜
     *
     * @param request
     * @param response
     * @throws Exception
     */
    public void send(HttpServletRequest request, HttpServletResponse response) throws Exception {
        // Entry point for ordering and adding dishes. The detail parameter holds URL-encoded JSON.
        // The steps are: version support check, duplicate filter, stock check in qdGUQING, then
        // addOrder. The ssid 00000000 is exempt both from the duplicate filter and from recording,
        // so such a sender is never filtered.
        response.setCharacterEncoding("UTF-8");
        String result = "";
        try {
            String orderDetail = getRequestParameter(request, "detail").stringValue(null);
            if (orderDetail != null) {
                orderDetail = URLDecoder.decode(orderDetail, "UTF-8");
            }
            if (Assert.notNULL(orderDetail)) {
                //获取版本号
                String version = SqlVersion.getVersion();
                net.sf.json.JSONObject jsonObject = net.sf.json.JSONObject.fromObject(orderDetail);
                String uuid = jsonObject.getString("uuid");
                String ssid = jsonObject.getString("ssid");
                // FileProperties holds the last uuid accepted for each ssid, which is compared
                // below with this request's uuid.
                String tempUuid = FileProperties.readMsg(ssid);
                // successLogin returns null here, so versionManager.manager receives a null scope
                // unless a subclass overrides that method.
                HashMap<String, Object> scope = successLogin();
                JSONObject managerJson = versionManager.manager(uuid, scope);
                // support defaults to false when the manager's reply lacks it, and the order is
                // then refused with supportMsg.
                boolean support = managerJson.optBoolean("support", false);
                String supportMsg = managerJson.optString("supportMsg", "");
                if (support) {
                    //表示过滤重复单
                    if (uuid.equalsIgnoreCase(tempUuid) && !ssid.equalsIgnoreCase("00000000")) {
                        logger.info("过滤重单:" + ssid);
                        result = ErrorInfo.errorSendMsg(999999, "账单已发送,过滤账单成功!");
                    } else {
                        //查询是否有沽清的
                        result = qdGUQING(orderDetail);
                        // qdGUQING returns an empty text when everything requested is available,
                        // so a non-empty result lists the shortages and blocks the whole order.
                        if (Assert.notNULL(result)) {
                            //有沽清
                            result = ErrorInfo.errorSendMsg(0, "已点菜含有沽清或不足:\\n\\n" + result);
                        } else {
                            result = addOrder(orderDetail, version);
                            jsonObject = net.sf.json.JSONObject.fromObject(result);
                            // The uuid is recorded only after addOrder returns an orderId above 0,
                            // so a failed attempt can be sent again with the same uuid.
                            int orderId = Convert.getInt(jsonObject.get("orderId"));
                            if (!ssid.equalsIgnoreCase("00000000") && orderId > 0) {
                                //写入数据
                                FileProperties.writeMsg(ssid, uuid);
                            }
                        }
                    }

                } else {
                    //不支持服务
                    result = ErrorInfo.errorMsg(supportMsg);
                }
            } else {
                result = ErrorInfo.errorSendMsg(0, "未传递参数");
            }
        } catch (net.sf.json.JSONException e) {
            logger.error("在[OrderAndDetailAction]中解析加菜出错:" + e.getMessage());
            result = ErrorInfo.errorSendMsg(0, "参数解析错误");
        }
        response.getWriter().write(result);
    }

    /**
     * 获取当前登录信息表, 此处返回null
     *
     * @return
     */
    protected HashMap<String, Object> successLogin() {
        // Hook for subclasses; send passes its value straight to versionManager.manager.
        return null;
    }

    /**
     * 判断是否有沽清菜
     *
     * @param orderDetail
     * @return
     * @throws Exception
     */
    private String qdGUQING(String orderDetail) throws Exception {
        // Totals the requested quantity per menu id, counting each package child as child num
        // times parent num, then compares those totals with each menu's quantity. Example: one
        // item of menu 7 with num 1, plus a package of num 2 containing menu 7 with num 3, gives 1
        // + 6 = 7 for menu 7. A stock of 0 reports 已沽清, a stock below the total reports 只有[stock],
        // and a stock of -1 is not checked.
        logger.info("加菜验证沽清信息:" + orderDetail);
        StringBuffer result = new StringBuffer();
        StringBuffer menus = new StringBuffer();
        net.sf.json.JSONObject jsonObject = net.sf.json.JSONObject.fromObject(orderDetail);
        // 分析加菜数据
        net.sf.json.JSONArray jsonArray = jsonObject.getJSONArray("info");
        HashMap<Integer, Double> hashMap = new HashMap<Integer, Double>();
        for (int i = 0; i < jsonArray.size(); i++) {
            String text = jsonArray.getString(i);
            net.sf.json.JSONObject json = net.sf.json.JSONObject.fromObject(text);
            // 先记录主项菜
            int menuId = json.getInt("menuId");
            double quan = json.getDouble("num");
            putHashMap(hashMap, menuId, quan);
            menus.append(menuId + ",");
            // 判断有没有子项
            net.sf.json.JSONArray arrayMlst = json.getJSONArray("package");
            if (arrayMlst.size() > 0) {
                for (int j = 0; j < arrayMlst.size(); j++) {
                    String textMnty = arrayMlst.getString(j);
                    net.sf.json.JSONObject jsonMnty = net.sf.json.JSONObject.fromObject(textMnty);
                    int mntyMenuId = jsonMnty.getInt("menuId");
                    // Child quantities are given per parent serving, so they are multiplied by the
                    // parent's num before they are added to the total.
                    double mntyQuan = jsonMnty.getDouble("num") * json.getDouble("num");
                    putHashMap(hashMap, mntyMenuId, mntyQuan);
                    menus.append(mntyMenuId + ",");
                }
            }
        }
        // 重新验证沽清信息
        if (Assert.notNULL(menus.toString())) {
            // Drops the trailing comma, so 7,12, becomes 7,12. The ids come from getInt, so only
            // integers reach the in list.
            String tempMenus = menus.substring(0, menus.length() - 1);
            String hql = "select id as menuId,name as menuName,quantity,unit1 from menu where id in (" + tempMenus + ")";
            PageInfo pageInfo = getDatabaseService().executeTransactPageInfo(hql);
            if (pageInfo.hasResult()) {
                List<HashMap> list = pageInfo.getResults();
                if (list != null && list.size() > 0) {
                    for (HashMap<String, Object> map : list) {
                        // 获取属性
                        int menuId = Convert.getInt(map.get("menuId"), 0);
                        double quantity = Convert.getDouble(map.get("quantity"), 0.00);
                        String menuName = Convert.getString(map.get("menuName"), "");
                        String unit = Convert.getString(map.get("unit1"), "");
                        // 获取菜品点菜数量
                        double quan = Convert.getDouble(hashMap.get(menuId), 0.00);
                        // 判断沽清数量
                        if (quantity != -1) {
                            // 验证是否沽清
                            String padding = "";
                            int size = menuName.length();
                            // Names shorter than 6 characters get one backslash-t text sequence
                            // for each missing character, so a 2-character name gets four. The
                            // sequences stay literal in the message that send builds.
                            for (int i = size; i < 6; i++) {
                                // 名称不足6个字符补\t
                                padding += "\\t";
                            }
                            // Example: a stock of 0 gives 已沽清, and a stock of 3 against 7
                            // requested gives 只有[3.0] followed by unit1, because the stock is a
                            // double.
                            if (quantity == 0) {
                                result.append(menuName + padding + "-->已沽清\\n");
                            } else if (quantity < quan) {
                                result.append(menuName + padding + "-->只有[" + quantity + "]" + unit + "\\n");
                            }
                        }
                    }
                }
            }
        }
        return result.toString();
    }

    /**
     * HashMap存储点餐的数量
     *
     * @param hashMap
     * @param menuId
     * @param quantity
     */
    private void putHashMap(HashMap<Integer, Double> hashMap, int menuId, double quantity) {
        // Adds quantity to any total already stored for the id, so adding 1 and then 6 for menu 7
        // leaves 7. When the map is empty, the value is stored directly, which gives the same
        // result as adding it to 0.
        if (hashMap != null && hashMap.size() > 0) {
            double quan = Convert.getDouble(hashMap.get(menuId), 0.00);
            hashMap.put(menuId, (quan + quantity));
        } else {
            hashMap.put(menuId, quantity);
        }
    }

    /**
     * 点餐加菜操作
     *
     * @param orderDetail 点餐信息
     * @param version     版本号
     * @throws Exception
     */
    private String addOrder(String orderDetail, String version) throws Exception {
        // Saves an order for a table from the send JSON and returns the service's JSON text, which
        // send parses for orderId. The steps are: Orders, then optional promotions, then one Odba
        // row for this ordering round, then one Detail per item with its surcharge rows and
        // package children, then the order Amount and two print jobs. An empty info list or a
        // missing table returns an ErrorInfo message early.
        logger.info("加菜接收到信息:" + orderDetail);
        //分析要加菜的数据
        net.sf.json.JSONObject jsonObject = net.sf.json.JSONObject.fromObject(orderDetail);
        net.sf.json.JSONArray jsonArray = jsonObject.getJSONArray("info");
        String time = Convert.getDateTimeString();
        int tableId = jsonObject.getInt("tableId");
        int peopleNum = jsonObject.getInt("peopleNum");
        String palmName = jsonObject.getString("palmName");
        String odba_obgd = jsonObject.getString("odba_obgd");
        // orderId and preOrderId are optional: optString gives an empty text and optInt gives 0
        // when a key is absent, and the text is converted with Convert.getInt using 0 as its
        // default.
        String order = jsonObject.optString("orderId");
        int preOrderId = jsonObject.optInt("preOrderId");
        String sql;
        net.sf.json.JSONArray cuxiaoArray = jsonObject.optJSONArray("cuXiao");
        //涉及到分割字符串，需要预处理
        odba_obgd = odba_obgd.replaceAll(",", "|");
        String result;
        if (jsonArray.size() < 1) {
            //没有要点的菜直接返回
            return ErrorInfo.errorSendMsg(0, "请点菜后发送");
        }
        //查询该餐桌所在餐厅
        int hallId = queryUniqerResult.queryHallId(tableId);
        //如果找不到餐厅，返回错误信息
        if (tableId < 1 && hallId < 1) {
            return ErrorInfo.errorSendMsg(0, "目标餐桌不存在");
        }
        int stationId = queryUniqerResult.queryStation();
        //保存orders
        Orders orders = new Orders();
        orders.setHallId(hallId);
        orders.setTableId(tableId);
        orders.setPeopleNum(peopleNum);
        orders.setPalmId(palmName);
        orders.setOrderDateTime(time);
        orders.setStationId(stationId);
        orders.setDescribe(odba_obgd);
        orders.setId(Convert.getInt(order,0));
        // saveOrder answers JSON text holding orderId; a value of 0 there is reported as a missing
        // table.
        result = orderAndDetailService.saveOrder(orders);
        net.sf.json.JSONObject jsonOrder = net.sf.json.JSONObject.fromObject(result);
        int orderId = jsonOrder.getInt("orderId");
        if (orderId == 0) {
            return ErrorInfo.errorSendMsg(0, "目标餐桌不存在");
        }
        //保存promo表
        if (cuxiaoArray != null && cuxiaoArray.size() > 0) {
            sql = "insert into tb_phone_promo(orderId,detailId,promoId,promoName)";
            String value = "";
            for (int i = 0; i < cuxiaoArray.size(); i++) {
                net.sf.json.JSONObject json = cuxiaoArray.optJSONObject(i);
                int promoId = json.optInt("id");
                String promoName = json.optString("name");
                value += "select " + orderId + ",0," + promoId + ",'" + escapeSql(promoName) + "' union ";
            }
            value = value.trim();
            if (Assert.notNULL(value)) {
                value = value.substring(0, (value.length() - 5));
            }
            getDatabaseService().executeTransactPageInfo(sql + value);
        }
        //获取最大轮次
        int addNum = queryUniqerResult.queryAddNum(orderId, 0);
        int obtyp = 0;
        if (addNum == -1) {
            addNum = 0;
        } else {
            //追加
            addNum += 1;
            obtyp = 2;
        }
        // One Odba row per call records the round, the time, palmName in both obodm and obrao, and
        // the order note.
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
        odba.setObgd(odba_obgd);//保存点餐备注
        printLogService.saveOdba(odba);

        int mntyId = -1;
        double mntyNum = 1;
        // For each ordered item: build its describe text, look up its menu data and stock, save
        // the Detail, reduce stock, then save its surcharge rows and, for a package, its children.
        // mntyId and mntyNum keep the latest package parent, so that its saved quantity scales the
        // children.
        for (int i = 0; i < jsonArray.size(); i++) {
            String text = jsonArray.getString(i);
            net.sf.json.JSONObject json = net.sf.json.JSONObject.fromObject(text);
            int mnty = json.getInt("mnty");
            int menuId = json.getInt("menuId");
            String unit = json.getString("unit");
            // discount is a multiplier read with getDouble, so it must be present. A value of 0
            // marks a free item, whose describe gets 赠送 appended below.
            double discount = Convert.getDouble(json.getDouble("discount"), 1);
            double quan = json.getDouble("num");
            double price = json.getDouble("price");
            //拼接加做法
            String describe = json.getString("describe");
            describe = describe.replaceAll(",", "|");
            //查询做法，拼成describe
            net.sf.json.JSONArray cookArray = json.getJSONArray("cookMode");
            for (int j = 0; j < cookArray.size(); j++) {
                net.sf.json.JSONObject cookJson = cookArray.getJSONObject(j);
                int annotateTypeId = Convert.getInt(cookJson.getInt("annotateTypeId"), 0);
                int noteId = Convert.getInt(cookJson.getInt("noteId"), 0);
                Map map = queryUniqerResult.queryCookMode(annotateTypeId, noteId);
                if (map != null && map.size() > 0) {
                    String cookName = Convert.getString(map.get("name"), "");
                    // Cooking-method names are joined with pipes: describe 少盐 with methods 加辣 and
                    // 去葱 gives 少盐|加辣|去葱. An empty describe gets no leading pipe.
                    describe = describe + (Assert.notNULL(describe) ? "|" : "") + cookName;
                }
            }
            //查询出菜品的categoryId;
            int categoryId = 0;
            String categoryName = "";
            String menuName = "";
            int scsn = 0;
            String scna = "";
            double quantity = 0.00;
            Map<String, Object> map = queryUniqerResult.queryMenu(menuId, unit);
            //构造detail对象，然后保存
            Detail detail = new Detail();
            if (map != null) {
                categoryId = Convert.getInt(map.get("categoryId"), 0);
                categoryName = Convert.getString(map.get("categoryName"), "");
                scsn = Convert.getInt(map.get("scsn"), 0);
                menuName = Convert.getString(map.get("menuName"));
                scna = Convert.getString(map.get("scna"));
                quantity = Convert.getDouble(map.get("quantity"), 0.00);
            }
            // Stock check against the menu's quantity. A value of 0, which is also what remains
            // when queryMenu finds nothing, saves the line with quantity 0 and describe 无此菜. A
            // value of -1 means no limit. Any other value caps the line: 5 requested with 3 left
            // saves 3 with describe 这道菜不足. These texts replace the cooking notes.
            if (quantity == 0) {
                quan = 0;
                describe = "无此菜";
            } else if (quantity != -1 && quan > quantity) {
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
            //describe
            if (discount == 0) {
                detail.setDescribe(describe + "|赠送");
            } else {
                detail.setDescribe(describe);
            }
            detail.setTableId(tableId);
            detail.setOddt(time);
            detail.setSmid(-1);
            // Package parents, mnty 2, are remembered for their children; any other mnty is saved
            // as 1. The amount is quan × price × discount, so 2 × 18 × 0.5 = 18.
            if (mnty == 2) {
                mntyId = menuId;
                mntyNum = quan;
                detail.setQuantity(quan);
                detail.setPrice(price);
                detail.setDiscount(discount);
                detail.setMsid(-1);
                detail.setAmount((quan * price * discount));
                detail.setMnty((short) 2);
            } else {
                detail.setQuantity(quan);
                detail.setPrice(price);
                detail.setDiscount(discount);
                detail.setMsid(-1);
                detail.setMnty((short) 1);
                detail.setAmount((quan * price * discount));
            }
            detail.setIsAddIncome((byte) 0);
            detail.setAddIncomeType(-1);
            detail.setIncomeValue(0.0);
            detail.setIncomeAmount(0.0);
            detail.setOrderNum(quan);
            //保存账单明细
            result = orderAndDetailService.saveDetail(detail);
            // Stock is reduced by the saved quantity, after any capping. queryDetailId is read
            // right after the save, and that id becomes the parent of the surcharge rows and of
            // the package children.
            queryUniqerResult.modifyMenu(menuId, quan);
            int detailId = queryUniqerResult.queryDetailId(orderId);
            //保存加做法金额
            for (int j = 0; j < cookArray.size(); j++) {
                net.sf.json.JSONObject cookJson = cookArray.getJSONObject(j);
                int annotateTypeId = Convert.getInt(cookJson.getInt("annotateTypeId"), 0);
                int noteId = Convert.getInt(cookJson.getInt("noteId"), 0);
                double num = Convert.getDouble(cookJson.getDouble("num"), 0);
                map = queryUniqerResult.queryCookMode(annotateTypeId, noteId);
                if (map != null && map.size() > 0) {
                    int aType = Convert.getInt(map.get("aType"), -1);
                    String cookName = Convert.getString(map.get("name"), "");
                    double aValue = Convert.getDouble(map.get("aValue"), 0);
                    describe = describe + "|" + cookName;
                    //普通加金额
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
                        // How aType sets quantity and amount, with quan servings, peopleNum people
                        // and the method's num: 0 gives one × aValue; 1 gives quan × aValue; 2
                        // gives peopleNum × aValue; 3 gives peopleNum × quan × aValue; 4 gives
                        // quantity price and amount price × aValue; 5 gives num × aValue; 6 gives
                        // a flat num; 7 gives aValue × num. Example for aType 3 with 4 people, 2
                        // servings and aValue 1.5: quantity 8, amount 12.
                        if (aType == 0) {
                            //每单加价，数量=1
                            detail.setQuantity((double) 1);
                            detail.setOrderNum((double) 1);
                            detail.setIncomeAmount(aValue);
                            detail.setAmount(aValue);
                            detail.setPrice(aValue);
                        } else if (aType == 1) {
                            //每份加价
                            detail.setQuantity(quan);
                            detail.setOrderNum(quan);
                            detail.setIncomeAmount((quan * aValue));
                            detail.setAmount((quan * aValue));
                            detail.setPrice(aValue);
                        } else if (aType == 2) {
                            //每人加价
                            detail.setQuantity(peopleNum * 1.00);
                            detail.setOrderNum(peopleNum * 1.00);
                            detail.setIncomeAmount((peopleNum * aValue));
                            detail.setAmount((peopleNum * aValue));
                            detail.setPrice(aValue);
                        } else if (aType == 3) {
                            //每人每份加价 数量 = 人数*份数
                            detail.setQuantity((peopleNum * quan));
                            detail.setOrderNum((peopleNum * quan));
                            detail.setIncomeAmount((peopleNum * quan * aValue));
                            detail.setAmount((peopleNum * quan * aValue));
                            detail.setPrice(aValue);
                        } else if (aType == 4) {
                            //菜品加价
                            detail.setQuantity(price);
                            detail.setOrderNum(price);
                            detail.setIncomeAmount((price * aValue));
                            detail.setAmount((price * aValue));
                            detail.setPrice(aValue);
                        } else if (aType == 5) {
                            //菜品份数加价
                            detail.setQuantity(num);
                            detail.setOrderNum(num);
                            detail.setIncomeAmount((num * aValue));
                            detail.setAmount((num * aValue));
                            detail.setPrice(aValue);
                        } else if (aType == 6) {
                            //固定加价
                            detail.setQuantity((double) 1);
                            detail.setOrderNum((double) 1);
                            detail.setIncomeAmount(num);
                            detail.setAmount(num);
                            detail.setPrice(num);
                        } else if (aType == 7) {
                            //恒定加价
                            detail.setQuantity(num);
                            detail.setOrderNum(num);
                            detail.setIncomeAmount((aValue * num));
                            detail.setAmount((aValue * num));
                            detail.setPrice(aValue);
                        }
                        detail.setDiscount(1D);
                        detail.setMsid(noteId);
                        detail.setAddParentId(detailId);
                        detail.setIsAddIncome((byte) 1);
                        detail.setAddIncomeType(aType);
                        detail.setIncomeValue(aValue);
                        orderAndDetailService.saveDetail(detail);
                    }
                }
            }
            //判断是否是套餐
            if (mnty == 2) {
                //查询套餐明细
                net.sf.json.JSONArray arrayMlst = json.getJSONArray("package");
                // Children are saved only when the package array is non-empty, and they are scaled
                // by mntyNum, the parent's saved quantity.
                if (arrayMlst.size() > 0) {
                    // 循环保存数据
                    result = addMenuMlst(arrayMlst, detailId, mntyNum, menuId, addNum, orderId, obtyp, palmName, peopleNum, tableId, version);
                }
            }
            //删除预点单
            getDatabaseService().executeTransactHql("delete PreOrders where id=" + preOrderId);
            getDatabaseService().executeTransactHql("delete PreDetail where OrderID=" + preOrderId);
        }
        //订单表Amount应及时更新
        getDatabaseService().executeTransactHql("update orders set Amount = ? where ID = ?", new Object[]{orderAndDetailService.queryOrderAmnount(orderId), orderId});
        //如果加菜成功即发送打印信息
        String operateType;
        // The round decides the operate type: round 0 prints 新规, and later rounds print 追加.
        if (addNum > 0) {
            operateType = "追加";
        } else {
            operateType = "新规";
        }
        PrintJob printJob = new PrintJob();
        printJob.setOrderId(orderId);
        printJob.setTaskIndex(addNum);
        printJob.setOdtm(time);
        printJob.setBillType("消费单");
        printJob.setOperateType(operateType);
        printJob.setIsPreOut((byte) 1);
        printLogService.savePrintJob(printJob);

        // A second job for the same round, with no bill type set, queued after the 消费单 job.
        printJob = new PrintJob();
        printJob.setOrderId(orderId);
        printJob.setTaskIndex(addNum);
        printJob.setOdtm(time);
        printJob.setOperateType(operateType);
        printJob.setIsPreOut((byte) 1);
        printLogService.savePrintJob(printJob);

        logger.info("账单添加返回结果:" + result);
        // Returns the last answer from saveDetail or addMenuMlst, which send parses for orderId.
        return result;
    }

    /**
     * 保存套餐明细
     *
     * @param arrayMlst 套餐信息
     * @param smId      主项菜明细ID
     * @param quanMlst  主项菜数量
     * @param msId      母项菜ID
     * @param addNum    加菜轮数
     * @param orderId
     * @param obtyp     加菜状态
     * @param palmName  加菜人名称
     * @param peopleNum 人数
     * @param tableId
     * @param version   版本
     * @return
     * @throws Exception
     */
    private String addMenuMlst(net.sf.json.JSONArray arrayMlst, int smId, double quanMlst, int msId,
                               int addNum, int orderId, int obtyp, String palmName, int peopleNum, int tableId,
                               String version) throws Exception {
        // Saves each package child as a Detail with mnty 3, smid set to the parent's detail id and
        // msid set to the parent's menu id. Each child keeps its own price but is charged nothing,
        // through discount 0 and amount 0. Stock is checked against the child's per-serving num
        // and then scaled by the parent quantity. Cooking methods add surcharge rows as in
        // addOrder, based on the scaled quantity. Returns the last saveDetail answer.
        String result = "";
        for (int i = 0; i < arrayMlst.size(); i++) {
            // The time is read once per child, so children of one package can carry different
            // timestamps.
            String time = Convert.getDateTimeString();
            String text = arrayMlst.getString(i);
            net.sf.json.JSONObject json = net.sf.json.JSONObject.fromObject(text);
            int mnty = 3;
            int menuId = json.getInt("menuId");
            String unit = json.getString("unit");
            double quan = json.getDouble("num");
            double price = json.getDouble("price");
            //拼接加做法
            String describe = json.getString("describe");
            describe = describe.replaceAll(",", "|");
            //查询做法，拼成describe
            net.sf.json.JSONArray cookArray = json.getJSONArray("cookMode");
            for (int j = 0; j < cookArray.size(); j++) {
                net.sf.json.JSONObject cookJson = cookArray.getJSONObject(j);
                int annotateTypeId = Convert.getInt(cookJson.getInt("annotateTypeId"), 0);
                int noteId = Convert.getInt(cookJson.getInt("noteId"), 0);
                Map map = queryUniqerResult.queryCookMode(annotateTypeId, noteId);
                if (map != null && map.size() > 0) {
                    String cookName = Convert.getString(map.get("name"), "");
                    describe = describe + (Assert.notNULL(describe) ? "|" : "") + cookName;
                }
            }
            //查询出菜品的categoryId;
            int categoryId = 0;
            String categoryName = "";
            String menuName = "";
            int scsn = 0;
            String scna = "";
            // 菜品可用数量
            double quantity = 0.00;
            Map<String, Object> map = queryUniqerResult.queryMenu(menuId, unit);
            //构造detail对象，然后保存
            Detail detail = new Detail();
            if (map != null) {
                categoryId = Convert.getInt(map.get("categoryId"), 0);
                categoryName = Convert.getString(map.get("categoryName"), "");
                scsn = Convert.getInt(map.get("scsn"), 0);
                menuName = Convert.getString(map.get("menuName"));
                scna = Convert.getString(map.get("scna"));
                quantity = Convert.getDouble(map.get("quantity"), 0.00);
            }
            if (quantity == 0) {
                quan = 0;
                describe = "无此菜";
            } else if (quantity != -1 && quan > quantity) {
                quan = quantity;
                describe = "这道菜不足";
            }
            // Example: a child of num 2 under a parent of 3 saves 6. With only 1 left in stock,
            // the child is first capped to 1 and then saved as 3. A stock of 0 saves 0.
            quan = quan * quanMlst;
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
            // smid 为 -1 表示单独点的菜, 不为 -1 表示套餐明细
            detail.setTableId(tableId);
            detail.setOddt(time);
            detail.setSmid(smId);
            detail.setQuantity(quan);
            detail.setMsid(msId);
            detail.setPrice(price);
            detail.setDiscount(0D);
            detail.setAmount(0D);
            detail.setMnty((short) 3);
            detail.setIsAddIncome((byte) 0);
            detail.setAddIncomeType(-1);
            detail.setIncomeValue(0.0);
            detail.setIncomeAmount(0.0);
            detail.setOrderNum(quan);
            //保存账单明细
            result = orderAndDetailService.saveDetail(detail);
            // Stock is reduced by the scaled quantity. queryDetailId is read right after, so the
            // child's surcharge rows point at the child's own detail row.
            queryUniqerResult.modifyMenu(menuId, quan);
            int detailId = queryUniqerResult.queryDetailId(orderId);
            //保存加做法金额
            for (int j = 0; j < cookArray.size(); j++) {
                net.sf.json.JSONObject cookJson = cookArray.getJSONObject(j);
                int annotateTypeId = Convert.getInt(cookJson.getInt("annotateTypeId"), 0);
                int noteId = Convert.getInt(cookJson.getInt("noteId"), 0);
                double num = Convert.getDouble(cookJson.getDouble("num"), 0);
                map = queryUniqerResult.queryCookMode(annotateTypeId, noteId);
                if (map != null && map.size() > 0) {
                    int aType = Convert.getInt(map.get("aType"), -1);
                    String cookName = Convert.getString(map.get("name"), "");
                    double aValue = Convert.getDouble(map.get("aValue"), 0);
                    describe = describe + "|" + cookName;
                    //普通加金额
                    if (aType > -1) {
                        detail = new Detail();
                        detail.setOrderId(orderId);
                        detail.setPalmId(palmName);
                        detail.setMenuId(0);
                        detail.setMenuname(cookName);
                        detail.setCategoryId(0);
                        // A child's surcharge rows keep mnty 3, whereas in addOrder they copy the
                        // item's own mnty.
                        detail.setMnty((short) mnty);
                        detail.setAddNum(addNum);
                        detail.setType((short) obtyp);
                        detail.setTableId(0);
                        detail.setOddt(time);
                        if (aType == 0) {
                            //每单加价
                            detail.setQuantity((double) 1);
                            detail.setOrderNum((double) 1);
                            detail.setIncomeAmount(aValue);
                            detail.setAmount(aValue);
                            detail.setPrice(aValue);
                        } else if (aType == 1) {
                            //每份加价
                            detail.setQuantity(quan);
                            detail.setOrderNum(quan);
                            detail.setIncomeAmount((quan * aValue));
                            detail.setAmount((quan * aValue));
                            detail.setPrice(aValue);
                        } else if (aType == 2) {
                            //每人加价
                            detail.setQuantity(peopleNum * 1.00);
                            detail.setOrderNum(peopleNum * 1.00);
                            detail.setIncomeAmount((peopleNum * aValue));
                            detail.setAmount((peopleNum * aValue));
                            detail.setPrice(aValue);
                        } else if (aType == 3) {
                            //每人每份加价 数量 = 人数*份数
                            detail.setQuantity((peopleNum * quan));
                            detail.setOrderNum((peopleNum * quan));
                            detail.setIncomeAmount((peopleNum * quan * aValue));
                            detail.setAmount((peopleNum * quan * aValue));
                            detail.setPrice(aValue);
                        } else if (aType == 4) {
                            //菜品加价
                            detail.setQuantity(price);
                            detail.setOrderNum(price);
                            detail.setIncomeAmount((price * aValue));
                            detail.setAmount((price * aValue));
                            detail.setPrice(aValue);
                        } else if (aType == 5) {
                            //菜品份数加价
                            detail.setQuantity(num);
                            detail.setOrderNum(num);
                            detail.setIncomeAmount((num * aValue));
                            detail.setAmount((num * aValue));
                            detail.setPrice(aValue);
                        } else if (aType == 6) {
                            //固定加价
                            detail.setQuantity((double) 1);
                            detail.setOrderNum((double) 1);
                            detail.setIncomeAmount(num);
                            detail.setAmount(num);
                            detail.setPrice(num);
                        } else if (aType == 7) {
                            //恒定加价
                            detail.setQuantity(num);
                            detail.setOrderNum(num);
                            detail.setIncomeAmount((aValue * num));
                            detail.setAmount((aValue * num));
                            detail.setPrice(aValue);
                        }
                        detail.setDiscount(1D);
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


    public void setOrderAndDetailService(OrderAndDetailService orderAndDetailService) {
        this.orderAndDetailService = orderAndDetailService;
    }


    /**
     * Injects the lookup and stock service that most handlers call.
     */
    public void setQueryUniqerResult(QueryUniqerResult queryUniqerResult) {
        this.queryUniqerResult = queryUniqerResult;
    }

    public void setLoginUserService(LoginUserService loginUserService) {
        this.loginUserService = loginUserService;
    }

    /**
     * Returns the amounts for the unpaid order on a table to the checkout screen, after a
     * CHECKOUT_MANAGE permission check. The body is read and parsed outside the try, so a
     * malformed body or a non-numeric tableId leaves the method as an exception rather than an R
     * reply. Status 1 with a message is returned when no unpaid order exists or a step fails.
     */
    public void calculateTotal(HttpServletRequest request, HttpServletResponse response) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(request.getInputStream(), "utf-8"));
        StringBuffer buff = new StringBuffer();
        String line = "";
        while ((line = reader.readLine()) != null) {
            buff.append(line);
        }
        String str = buff.toString();
        // Logging failures are ignored so they cannot stop the checkout query.
        try {
            LogUtil.request(request, "收银权限验证", maskUserCode(str));
        } catch (Exception e) {
        }
        com.alibaba.fastjson.JSONObject jsonObject = JSON.parseObject(str);
        int tableId = Integer.parseInt(jsonObject.get("tableId") + "");
        String userId = jsonObject.getString("userId");
        R r = new R();
        try {
            if (!loginUserService.checkLoginUser(response, userId, jsonObject.getString("userCode"), OAuthConstant.CHECKOUT_MANAGE.getoAuth()))
                return;
            // 根据桌台号查询订单信息
            String sql = "select o.id from orders o LEFT JOIN tables t on o.TableID = t.code  where o.IsPayOff = 0 and t.code = ?";
            // tableId is bound as a parameter. -1 stands for no unpaid order on the table, which
            // is reported as 订单已结账.
            Integer orderId = getDatabaseService().getUniqueResultTSQL(sql, new Object[]{tableId}).intValue(-1);
            if (orderId == -1) {
                r.setMessage("订单已结账");
                r.setStatus(1);
            } else {
                CheckOutVO checkOut = kingOrderService.getOrderAmount(orderId);
                // The table id is copied onto the service's CheckOutVO, so the client gets it back
                // with the amounts.
                checkOut.setTableId(tableId);
                r.setData(checkOut);
            }
        } catch (Exception e) {
            r.setStatus(1);
            r.setMessage(e.getMessage());
            e.printStackTrace();
        }
        LogUtil.info("结账界面：", JSON.toJSON(r).toString());
        response.addHeader("Content-Type", "application/json;charset=UTF-8");
        response.getWriter().write(JSON.toJSON(r).toString());
    }


    /**
     * 手动去零
     *
     * @param request
     * @param response
     * @throws Exception
     */
    public void zeroSuppression(HttpServletRequest request, HttpServletResponse response) throws Exception {
        // Applies a manual rounding amount, mDirectDSAmount, to an unpaid order. Checks run in
        // order: the merchant setting zero_suppression is present and non-zero; a cached user
        // exists for workNum; that user's maxOddment is above 0; the order is not paid off; the
        // amount lies within ±maxOddment; zero_accuracy and zero_way are configured. Each failed
        // check answers R(1) with its message, and unexpected errors inside the try answer 系统繁忙.
        String requestBody = SpringUtils.requestBody(request);
        com.alibaba.fastjson.JSONObject requestParams = JSON.parseObject(requestBody);

        Map mchntCach = MchntCacheUtils.getMchntCach();
        Object suppressionObj = mchntCach.get("zero_suppression");
        if (suppressionObj == null) {
            SpringUtils.returnFastJson(response, new R(1, "自动去零配置为空,请进行配置"));
            return;
        }
        // The cache value is cast straight to Integer, so it must be stored as one; this cast sits
        // outside the try.
        Integer suppression = (Integer) suppressionObj;
        if (suppression == 0) {
            SpringUtils.returnFastJson(response, new R(1, "自动去零配置已关闭,请进行配置"));
            return;
        }

        String userId = requestParams.getString("workNum");
        UserCacheDto userCach = UserCacheUtils.getUserCach(userId);
        if (userCach == null) {
            SpringUtils.returnFastJson(response, new R(1, "你还没有去零权限,请联系管理员"));
            return;
        }

        try {
            //验证当前用户去零权限
            BigDecimal maxOddment = userCach.getMaxOddment();
            if (maxOddment.doubleValue() <= 0) {
                SpringUtils.returnFastJson(response, new R(1, "你还没有去零权限,请联系管理员"));
                return;
            }
            //验证是否已结账
            Integer orderId = requestParams.getInteger("orderId");
            com.alibaba.fastjson.JSONObject ordersJson = orderAndDetailService.queryOrderInfo(orderId);
            // The order must report IsPayoff; a null value or true stops the request before any
            // amount changes.
            Object isPayOff = ordersJson.get("IsPayoff");
            if (isPayOff == null) {
                SpringUtils.returnFastJson(response, new R(1, "结账状态为空"));
                return;
            }
            if (ordersJson.getBoolean("IsPayoff")) {
                SpringUtils.returnFastJson(response, new R(1, "该订单已结账"));
                return;
            }
            //判断结账面板上的抹零是否超过抹零上限
            BigDecimal mDirectDSAmount = requestParams.getBigDecimal("mDirectDSAmount");
            if (maxOddment.subtract(mDirectDSAmount).doubleValue() < 0) {
                SpringUtils.returnFastJson(response, new R(1, "去零金额上限,请联系管理员"));
                return;
            }

            //判断当前去零权限是否超当前订单全单抹零额度
            if (mDirectDSAmount.doubleValue() > 0) {
                //大于0的时候,表示为抹零  此时 改变值不得大于 多去零权限的值
                if (maxOddment.subtract(mDirectDSAmount).doubleValue() < 0) {
                    SpringUtils.returnFastJson(response, new R(1, "去零金额上限,请联系管理员"));
                    return;
                }
            } else {
                //小于等于0时, 改变值的绝对值不能大于去零权限的值
                double minDirectDSAmount = -maxOddment.doubleValue();
                if (mDirectDSAmount.doubleValue() < minDirectDSAmount) {
                    SpringUtils.returnFastJson(response, new R(1, "去零金额上限,请联系管理员"));
                    return;
                }
            }

            R checkR = mchntCheck(mchntCach);
            if (checkR.getStatus() == 1) {
                SpringUtils.returnFastJson(response, checkR);
                return;
            }
            // way and accuracy are read from the map that mchntCheck returns; the rounding itself
            // is computed by queryUniqerResult.calAutoAmount.
            Map mchntAutoInfo = (Map) checkR.getData();
            Integer way = (Integer) mchntAutoInfo.get("zero_way");
            Integer accuracy = (Integer) mchntAutoInfo.get("zero_accuracy");

            BigDecimal orderAmount = orderAndDetailService.queryOrderAmnount(orderId);
            BigDecimal orderDsamount = ordersJson.get("dsamount") == null ? new BigDecimal(0) : ordersJson.getBigDecimal("dsamount"); //优惠

            // Worked amounts: order 103.60, manual 3 and existing dsamount 0 give wayAmount
            // 100.60. If calAutoAmount then returns 0.60, directDSAmount is 3.60 and payment is
            // 100.00. The stored rounding is the automatic part plus the manual part, and payment
            // subtracts it and the dsamount from the order amount.
            BigDecimal wayAmount = orderAmount.subtract(mDirectDSAmount).subtract(orderDsamount);
            BigDecimal autoAmount = queryUniqerResult.calAutoAmount(wayAmount);

            BigDecimal directDSAmount = autoAmount.add(mDirectDSAmount);
            //重新设置 抹零金额
            orderAndDetailService.ordeSuppression(directDSAmount, mDirectDSAmount, orderId);

            BigDecimal payment = orderAmount.subtract(directDSAmount).subtract(orderDsamount);
            String logSQL = "insert into log (UserId,Username ,OperateType,DateTime,ObjectID, PerformMan,Amount,OrderID,objectName )"
                    + "values (?,?,?,?,?,?,?,?,?)";
            Object[] logParams = new Object[]{userCach.getUserID(), userCach.getUserName(), "去零", new Date(), orderId, userCach.getUserName(),
                    orderAmount, orderId, "账单去零"};
            // A log row records the user, the operation 去零 and the order amount before rounding,
            // with the order id in both ObjectID and OrderID.
            getDatabaseService().executeTransactHql(logSQL, logParams);

            OrdersSuppressionVO suppressionVO = new OrdersSuppressionVO();
            suppressionVO.setOrderId(orderId);
            suppressionVO.setAmount(orderAmount.toString());
            suppressionVO.setPayment(payment.toString());
            suppressionVO.setDirectDSAmount(directDSAmount.toString());
            suppressionVO.setDsAmount(orderDsamount.toString());
            SpringUtils.returnFastJson(response, new R(0, suppressionVO));
        } catch (Exception e) {
            logger.info("手动去零异常,异常信息:『" + e.getMessage() + "』");
            SpringUtils.returnFastJson(response, new R(1, "系统繁忙"));
        }
    }

    /**
     * 取消打折: 同 discount 的 disValue=100(恢复原折扣类型)
     */
    public void cancelDiscount(HttpServletRequest request, HttpServletResponse response) throws Exception {
        // Cancels a discount by calling discount with disValue forced to 100, which there restores
        // the order's previous discount type. The wrapper serves the rewritten JSON from
        // getInputStream in place of the original body. read returns -1 once the bytes are used
        // up, which is also when isFinished becomes true; the read listener is ignored.
        com.alibaba.fastjson.JSONObject params = JSON.parseObject(SpringUtils.requestBody(request));
        params.put("disValue", 100);
        final ByteArrayInputStream body = new ByteArrayInputStream(params.toJSONString().getBytes("UTF-8"));
        discount(new HttpServletRequestWrapper(request) {
            @Override
            public ServletInputStream getInputStream() {
                return new ServletInputStream() {
                    public int read() {
                        return body.read();
                    }

                    public boolean isFinished() {
                        return body.available() == 0;
                    }

                    public boolean isReady() {
                        return true;
                    }

                    public void setReadListener(ReadListener listener) {
                    }
                };
            }
        }, response);
    }

    /**
     * 餐盘码绑定菜品信息
     *
     * @param request
     * @param response
     * @throws Exception
     */
    public void bindMenuMap(HttpServletRequest request, HttpServletResponse response) throws Exception {
        // Binds one plate code to a dish and refuses codes that are already bound. mapCode and
        // menuCode are required; under getHotway(), BasicDataUtil does the binding instead.
        // menuCode is parsed as an int for the menu lookup before it is placed unquoted in the
        // insert, and the text values pass through escapeSql. A non-numeric menuCode ends in the
        // catch with 餐盘码绑定异常.
        try {
            String requestBody = SpringUtils.requestBody(request);
            com.alibaba.fastjson.JSONObject requestParams = JSON.parseObject(requestBody);
            String mapCode = requestParams.getString("mapCode");
            String menuCode = requestParams.getString("menuCode");

            if (StringUtils.isEmptyOrNull(mapCode) || StringUtils.isEmptyOrNull(menuCode)) {
                SpringUtils.returnFastJson(response, new R(1, "菜编码或餐盘码为空"));
                return;
            }

            if (SystemUpdateManager.getHotway()) {
                BasicDataUtil.bindMenuMap(requestParams, response);
                return;
            }
            String codeSql = String.format("select * From MenuMap where MapCode='%s'", escapeSql(mapCode));
            List list = getDatabaseService().executeTransactPageInfo(codeSql).getResults();

            if (list != null && list.size() > 0) {
                SpringUtils.returnFastJson(response, new R(1, "餐盘已绑定菜品信息"));
                return;
            }
            Map<String, Object> map = queryUniqerResult.queryMenu(Integer.parseInt(menuCode));
            String menuUnit = "";
            String menuName = "";
            if (map != null) {
                menuUnit = Convert.getString(map.get("unit"));
                menuName = Convert.getString(map.get("menuName"));
            }
            // An empty name after the lookup is taken to mean the dish was not found.
            if (StringUtils.isEmptyOrNull(menuName)) {
                SpringUtils.returnFastJson(response, new R(1, "未找到指定菜品信息"));
                return;
            }
            String sql = String.format("INSERT INTO MenuMap(MenuID, MenuName, MenuUnit, MapCode) VALUES (%s, '%s', '%s', '%s')", menuCode,
                    escapeSql(menuName), escapeSql(menuUnit), escapeSql(mapCode));
            getDatabaseService().executeTransactHql(sql);
            SpringUtils.returnFastJson(response, new R(0, "绑定成功，更新数据后可用"));
        } catch (Exception e) {
            SpringUtils.returnFastJson(response, new R(1, "餐盘码绑定异常"));
        }
    }

    /**
     * 餐牌绑定菜品信息, 或者修改餐牌绑定的菜品信息
     *
     * @param request
     * @param response
     * @throws Exception
     */
    public void changeProduct(HttpServletRequest request, HttpServletResponse response) throws Exception {
        // Binds one dish to a list of plate codes and overwrites any existing binding, where
        // bindMenuMap refuses bound codes instead. menuMap.change() runs before the code list is
        // read. Each code is then handled by checkMenu, one at a time, and any exception answers
        // 餐盘码绑定异常.
        try {
            String requestBody = SpringUtils.requestBody(request);
            MenuMapcode menuMap = JsonUtils.toObject(requestBody, MenuMapcode.class);
            menuMap.change();
            int mapLen = menuMap.getMapCode().size();

            // String.valueOf never yields null here, so the check below catches only an empty
            // text; a menuCode that is not a number fails in parseInt and ends in the catch.
            String menuCode = String.valueOf(menuMap.getMenuId());
            String workNum = String.valueOf(menuMap.getWorkNum());

            // 判断餐牌码是否为空
            if (mapLen == 0 || StringUtils.isEmptyOrNull(menuCode)) {
                SpringUtils.returnFastJson(response, new R(1, "菜编码或餐盘码为空"));
                return;
            }
            if (SystemUpdateManager.getHotway()) {
                BasicDataUtil.bindMenusMap(menuMap, response);
                return;
            }
            Map<String, Object> map = queryUniqerResult.queryMenu(Integer.parseInt(menuCode));
            String menuUnit = "";
            String menuName = "";
            String price = "";
            if (map != null) {
                menuUnit = Convert.getString(map.get("unit"));
                menuName = Convert.getString(map.get("menuName"));
                // The menu's price is kept as text, and checkMenu writes it unquoted into
                // Check_Menu.
                price = Convert.getString(map.get("price"));
            }
            if (StringUtils.isEmptyOrNull(menuName)) {
                SpringUtils.returnFastJson(response, new R(1, "未找到指定菜品信息"));
                return;
            }

            // 循环餐盘码更新 MenuMap 表 和添加 Check_Menu
            for (String mapCode : menuMap.getMapCode()) {
                checkMenu(menuCode, menuUnit, menuName, price, mapCode, workNum);
            }

            SpringUtils.returnFastJson(response, new R(0, "绑定成功，更新数据后可用"));
        } catch (Exception e) {
            logger.error("餐盘码绑定异常:" + e.getMessage());
            SpringUtils.returnFastJson(response, new R(1, "餐盘码绑定异常"));
        }
    }

    /**
     * 存入Check_Menu表和 MenuMap 表中
     *
     * @param menuCode
     * @param menuUnit
     * @param menuName
     * @param price
     * @param mapCode
     * @param workNum
     * @throws Exception
     */
    private void checkMenu(String menuCode, String menuUnit, String menuName, String price, String mapCode, String workNum) throws Exception {
        // 存进 Check_Menu 表中
        String sql = String.format("INSERT INTO Check_Menu(MenuID, MenuName, MenuUnit, MapCode,OpMan,price,CheckDateTime) VALUES (%s, '%s', '%s', '%s', '%s',%s,'%s')", menuCode,
                escapeSql(menuName), escapeSql(menuUnit), escapeSql(mapCode), escapeSql(workNum), price, StringUtils.getDateTime());
        // Writes an audit row into Check_Menu on every call, with the worker and the current time.
        // It then updates the MenuMap row for mapCode if one exists, or inserts one otherwise.
        // Example: binding code P1 twice to different dishes leaves two Check_Menu rows and one
        // MenuMap row pointing at the second dish.
        getDatabaseService().executeTransactHql(sql);
        // 判断 menuMap 表中是否存在 对应的餐牌信息, 存在则更新 不存在则新增
        String codeSql = String.format("select * From MenuMap where MapCode='%s'", escapeSql(mapCode));
        List list = getDatabaseService().executeTransactPageInfo(codeSql).getResults();

        if (list != null && list.size() > 0) {
            sql = String.format("update MenuMap set MenuID=%s,MenuName='%s',MenuUnit='%s' where MapCode='%s'", menuCode,
                    escapeSql(menuName), escapeSql(menuUnit), escapeSql(mapCode));
            LogUtil.info("修改记录", sql);
            getDatabaseService().executeTransactHql(sql);
        } else {
            sql = String.format("INSERT INTO MenuMap(MenuID, MenuName, MenuUnit, MapCode) VALUES (%s, '%s', '%s', '%s')", menuCode,
                    escapeSql(menuName), escapeSql(menuUnit), escapeSql(mapCode));
            LogUtil.info("新增记录", sql);
            getDatabaseService().executeTransactHql(sql);
        }
    }

    /**
     * 打折
     */
    public void discount(HttpServletRequest request, HttpServletResponse response) throws Exception {
        // Applies or cancels a percentage discount. disValue is a percentage: 85 gives a rate of
        // 0.85, and 100 cancels, taking the order's stored DiscountType. disType 1 is checked
        // against the user's whole-order limits, maxAllDsRate and maxAllDsAmount; any other type
        // is checked against the per-dish limits, MAXDiscount and maxDisAmount. Both branches then
        // compute and store the same figures. There is no catch, so parse or service errors leave
        // the method.
        String requestBody = SpringUtils.requestBody(request);
        com.alibaba.fastjson.JSONObject requestParams = JSON.parseObject(requestBody);
        String userId = requestParams.getString("workNum");

        UserCacheDto userCach = UserCacheUtils.getUserCach(userId);
        if (userCach == null) {
            SpringUtils.returnFastJson(response, new R(1, "你还没有打折的权限,请联系管理员"));
            return;
        }
        String access = userCach.getAccess();
        if (access == null) {
            SpringUtils.returnFastJson(response, new R(1, "操作权限为空,请联系管理员"));
            return;
        }
        // 获取订单前的 ,折扣类型 ,和 dsRate
        Integer orderId = requestParams.getInteger("orderId");
        com.alibaba.fastjson.JSONObject orderInfo = orderAndDetailService.queryOrderInfo(orderId);
        // When the order has no stored value, DiscountType defaults to 0 and Discount to 1.
        int oldDisType = orderInfo.get("DiscountType") == null ? 0 : orderInfo.getIntValue("DiscountType");
        BigDecimal oldDsRate = orderInfo.get("Discount") == null ? new BigDecimal(1) : orderInfo.getBigDecimal("Discount");
        // 订单金额
        BigDecimal orderAmount = orderAndDetailService.queryOrderAmnount(orderId);
        Integer discountType = requestParams.getInteger("disType");
        int disValueInt = requestParams.getInteger("disValue");
        BigDecimal disValue = requestParams.getBigDecimal("disValue");
        // Dividing by 100 always gives a terminating decimal, so this divide with no scale cannot
        // throw; 85 becomes 0.85.
        BigDecimal mDiscountRate = disValue.divide(new BigDecimal(100));    //折扣百分比转折扣率
        BigDecimal autoAmount = new BigDecimal(0);
        // 100表示取消打折
        if (disValueInt == 100) {
            discountType = oldDisType;
        }

        if (1 == discountType) {
            // 累计的最大值
            BigDecimal maxAllDsRate = userCach.getMaxAllDsRate();
            BigDecimal maxAllDsAmount = userCach.getMaxAllDsAmount();
            R discountCheck = discountCheck(userCach.getAccess(), maxAllDsRate, maxAllDsAmount, mDiscountRate);
            if (1 == discountCheck.getStatus()) {
                SpringUtils.returnFastJson(response, discountCheck);
                return;
            }
            // 如果订单金额为0 表示没有菜品数据的情况下
            if (0d == orderAmount.doubleValue()) {
                SpringUtils.returnFastJson(response, new R(1, "该订单金额为零"));
                return;
            }
            BigDecimal discountAmountTotal = queryUniqerResult.calDiscountTotal(orderId.toString(), discountType);
            // A discountable total of 0 is refused unless the request is a cancel, so a cancel
            // still resets an order that has nothing to discount.
            if (disValueInt != 100 && 0d == discountAmountTotal.doubleValue()) {
                SpringUtils.returnFastJson(response, new R(1, "该订单可打折金额为零"));
                return;
            }
            // Worked figures: a discountable total of 200 at 85 gives 170, and calAutoAmount
            // receives 170 minus the stored Oddment. The discount amount then becomes 200 - 170 =
            // 30, which must not exceed maxAllDsAmount. With an order amount of 220, Oddment 0 and
            // an automatic part of 0, payment is 220 - 30 - 0 = 190.
            BigDecimal discountAmount = discountAmountTotal.multiply(mDiscountRate);
            // 计算本单抹零
            BigDecimal oddment = orderInfo.get("Oddment") == null ? new BigDecimal(0) : orderInfo.getBigDecimal("Oddment");
            autoAmount = queryUniqerResult.calAutoAmount(discountAmount.subtract(oddment));
            // 打折金额
            discountAmount = discountAmountTotal.subtract(discountAmount);
            if (discountAmount.doubleValue() > maxAllDsAmount.doubleValue()) {
                SpringUtils.returnFastJson(response, new R(1, "打折金额上限,请联系管理员"));
                return;
            }
            // DSAmount
            BigDecimal directDSAmount = autoAmount.add(oddment);
            BigDecimal payment = orderAmount.subtract(discountAmount).subtract(directDSAmount);
            // 更新数据库 抹零金额 售价
            orderAndDetailService.updateDiscountInfo(userCach, orderId, discountType, orderAmount, discountAmount, payment, mDiscountRate, directDSAmount);
            OrdersSuppressionVO suppressionVO = new OrdersSuppressionVO();
            suppressionVO.setOrderId(orderId);
            suppressionVO.setAmount(orderAmount.toString());
            suppressionVO.setPayment(payment.toString());
            suppressionVO.setDirectDSAmount(directDSAmount.toString());
            suppressionVO.setDsAmount(discountAmount.toString());
            SpringUtils.returnFastJson(response, new R(0, suppressionVO));
        } else {
            // 针对菜品的打折
            BigDecimal maxDiscount = userCach.getMAXDiscount();
            BigDecimal maxDisAmount = userCach.getMaxDisAmount();
            R discountCheck = discountCheck(userCach.getAccess(), maxDiscount, maxDisAmount, mDiscountRate);
            if (1 == discountCheck.getStatus()) {
                SpringUtils.returnFastJson(response, discountCheck);
                return;
            }
            BigDecimal discountAmountTotal = queryUniqerResult.calDiscountTotal(orderId.toString(), discountType);
            if (disValueInt != 100 && 0d == discountAmountTotal.doubleValue()) {
                SpringUtils.returnFastJson(response, new R(1, "该订单可打折金额为零"));
                return;
            }
            BigDecimal discountAmount = discountAmountTotal.multiply(mDiscountRate);
            // 计算本单抹零
            BigDecimal oddment = orderInfo.get("Oddment") == null ? new BigDecimal(0) : orderInfo.getBigDecimal("Oddment");
            autoAmount = queryUniqerResult.calAutoAmount(discountAmount.subtract(oddment));
            // 打折金额
            discountAmount = discountAmountTotal.subtract(discountAmount);
            if (discountAmount.doubleValue() > maxDisAmount.doubleValue()) {
                SpringUtils.returnFastJson(response, new R(1, "打折金额上限,请联系管理员"));
                return;
            }
            // DSAmount
            BigDecimal directDSAmount = autoAmount.add(oddment);
            BigDecimal payment = orderAmount.subtract(discountAmount).subtract(directDSAmount);
            // 更新数据库 抹零金额 售价
            orderAndDetailService.updateDiscountInfo(userCach, orderId, discountType, orderAmount, discountAmount, payment, mDiscountRate, directDSAmount);
            OrdersSuppressionVO suppressionVO = new OrdersSuppressionVO();
            suppressionVO.setOrderId(orderId);
            suppressionVO.setAmount(orderAmount.toString());
            suppressionVO.setPayment(payment.toString());
            suppressionVO.setDirectDSAmount(directDSAmount.toString());
            suppressionVO.setDsAmount(discountAmount.toString());
            SpringUtils.returnFastJson(response, new R(0, suppressionVO));
        }
    }

    /**
     * 检查 商户 去零设置 如果status = 1 返回错误信息
     *
     * @param mchntCach
     * @return
     */
    private R mchntCheck(Map mchntCach) {
        // Requires both zero_accuracy and zero_way in the merchant cache and returns them in a
        // two-entry map as the R data with status 0. The first one missing gives status 1 with its
        // message. Both values are cast to Integer, so they must be stored as Integer.
        Integer accuracy = null;  //精度
        Object accuracyObj = mchntCach.get("zero_accuracy");
        if (accuracyObj == null) {
            return new R<>(1, "去零精度未配置,请进行配置");
        } else {
            accuracy = (Integer) accuracyObj;
        }

        Integer way = null; //方式
        Object wayObj = mchntCach.get("zero_way");
        if (wayObj == null) {
            return new R<>(1, "去零方式未配置,请进行配置");
        } else {
            way = (Integer) wayObj;
        }

        Map<String, Integer> autoConfigInfo = new HashMap<>(2);
        autoConfigInfo.put("zero_way", way);
        autoConfigInfo.put("zero_accuracy", accuracy);
        return new R<>(0, autoConfigInfo);
    }

    /**
     * 打折验证 如果status = 1 返回错误信息
     *
     * @param access
     * @param maxDsRate
     * @param maxDisAmount
     * @param mDiscountRate
     * @return
     */
    private R discountCheck(String access, BigDecimal maxDsRate, BigDecimal maxDisAmount, BigDecimal mDiscountRate) {
        // Checks run in order, and the first failure wins: access present; rate limit and amount
        // limit present; access containing the DISCOUNT right, a rate limit other than 1 and an
        // amount limit above 0; and last, the requested rate not below the limit. A lower rate is
        // a deeper discount, so with a limit of 0.8, 0.9 passes and 0.7 is refused.
        if (access == null) {
            return new R<>(1, "操作权限为空,请联系管理员");
        }
        if (maxDsRate == null) {
            return new R<>(1, "打折折扣率为空,请联系管理员");
        } else if (maxDisAmount == null) {
            return new R<>(1, "最大打折金额为空,请联系管理员");
        } else if (!access.contains(OAuthConstant.DISCOUNT.getoAuth())
                || maxDsRate.doubleValue() == 1
                || maxDisAmount.doubleValue() <= 0) {
            return new R<>(1, "你还没有打折的权限,请联系管理员");
        } else if (mDiscountRate.subtract(maxDsRate).doubleValue() < 0) {
            return new R<>(1, "最大则扣率上限,请检查输入是否有误");
        }
        return new R<>(0, null);
    }

    /**
     * 转义SQL字符串中的单引号
     */
    private static String escapeSql(String value) {
        // Doubles single quotes for values placed inside quoted SQL text, so a'b becomes a''b;
        // null stays null.
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * 日志输出前隐藏请求中的 userCode
     */
    private static String maskUserCode(String body) {
        // Replaces the userCode value, quoted or bare, with "***" while keeping the key, colon and
        // spacing. For example, {"userId":"7","userCode":"1234"} becomes
        // {"userId":"7","userCode":"***"}. A bare value ends at the next comma, brace or
        // whitespace.
        return body == null ? null : body.replaceAll("(\"userCode\"\\s*:\\s*)(\"[^\"]*\"|[^,}\\s]+)", "$1\"***\"");
    }
}
