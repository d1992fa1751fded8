/*
 * Static HTTP handlers that pass waiter actions (table query, print, rush, login and ordering) to
 * a remote ordering service through ApiPostUtil, then turn each HotResult into an R written as
 * JSON to the servlet response. Every outgoing call uses the same envelope: cmd "event_order", a
 * task code naming the action, a device and a body. buildParams takes device and serial from the
 * request, and the other calls use ConstCache.DEFAULT_DEVICE. changeTable reshapes the text lines
 * returned for a table into a PageOrderVO. feeMenu first fills ConstCache through
 * BasicDataUtil.autoDownload when its menu map is empty, then lets buildParams swap local menu ids
 * for codes.
 */
package service.kingstone.hotway;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import service.all.pojo.R;
import service.all.support.Assert;
import service.kingstone.hotway.response.HotResult;
import service.orm.all.VO.AddDetailVO;
import service.orm.all.VO.PageDetailVO;
import service.orm.all.VO.PageOrderVO;
import service.orm.all.VO.TablesVO;
import service.util.LogUtil;
import service.util.SpringUtils;
import service.util.StringUtils;

public class OrderDishUtil {
    final static Logger logger = LoggerFactory.getLogger(OrderDishUtil.class);

    /**
     * Reads a TablesVO from the request body and queries that table with task "ZDCX". On success
     * the table comes back with status "C" and a tableInfo object built from the returned lines.
     * On failure it comes back with status "A" and the message "空桌". Both paths answer with code
     * 0. Only an exception gives code 1, and a bad line in the returned data counts as one.
     */
    public static void changeTable(HttpServletRequest request, HttpServletResponse response) {
        try {
            String requestStr = SpringUtils.requestBody(request);
            TablesVO tables = JSON.parseObject(requestStr, TablesVO.class);
            Integer tableId = tables.getTableId();
            JSONObject body = new JSONObject();
            body.put("table", tableId);
            JSONObject params = new JSONObject();
            params.put("body", body);
            params.put("cmd", "event_order");
            params.put("task", "ZDCX");
            params.put("device", ConstCache.DEFAULT_DEVICE);
            HotResult<JSONArray> hotResult = ApiPostUtil.hotwaySearch(params);
            LogUtil.info("查台",JSON.toJSONString(hotResult));
            // 999 is sent as the order id on both paths; no id is read from the query result.
            Integer orderId = 999;
            if (hotResult.isSucc()) {
                JSONArray jsonArray = hotResult.getData();
                JSONObject json=new JSONObject();
                Integer menuQuantity=0;
                Integer popnum=0;
                double total=0;
                PageOrderVO pageOrderVO=new PageOrderVO();
                List<AddDetailVO> addVOList=new ArrayList<>();
                // All parsed dishes go into this one AddDetailVO, built from 0, an empty string
                // and the current date-time, so the order holds a single batch.
                AddDetailVO vo=new AddDetailVO(0,"", StringUtils.getDateTime());
                List<PageDetailVO> info=new ArrayList<>();
                if(jsonArray!=null && jsonArray.size()>0){
                    for(int i=0;i<jsonArray.size();i++){
                        String line=jsonArray.getString(i);
                        // The text after the 5-character marker "总消费金额" is the total: a line
                        // "总消费金额 128.5" yields 128.5. A later matching line overwrites the earlier
                        // value. Text that is not a number throws NumberFormatException, which the
                        // outer catch handles.
                        if(line.contains("总消费金额")){
                            int index=line.indexOf("总消费金额");
                            String totalStr=line.substring(index+5).trim();
                            total=Double.parseDouble(totalStr);
                        }
                        // The same pattern applies with the 2-character marker "人数": "人数 4" sets
                        // peopleNum to 4, and a remainder that is not an integer throws.
                        if(line.contains("人数")){
                            int index=line.indexOf("人数");
                            String peopleStr=line.substring(index+2).trim();
                            popnum=Integer.valueOf(peopleStr);
                            pageOrderVO.setPeopleNum(popnum);
                        }
                        // Lines from index 3 onward are taken as dish rows. The name is the text
                        // before the first double space and the quantity is the text after it, so
                        // "宫保鸡丁  2" gives name "宫保鸡丁" and quantity 2.0. A row without a double
                        // space makes indexOf return -1, so substring throws and the reply becomes
                        // code 1.
                        if(i>2){
                            int index=line.indexOf("  ");
                            String menuName=line.substring(0,index).trim();
                            String quantity=line.substring(index+2).trim();
                            PageDetailVO detail=new PageDetailVO();
                            detail.setAddNum(0);
                            detail.setMenuName(menuName);
                            detail.setQuantity(Double.parseDouble(quantity));
                            // menuQuantity adds only the whole-number part of each quantity.
                            // Quantities 1.5 and 2 therefore add up to 3, while the detail itself
                            // keeps 1.5.
                            menuQuantity+=detail.getQuantity().intValue();
                            info.add(detail);
                        }
                    }
                }
                vo.setInfo(info);
                addVOList.add(vo);
                pageOrderVO.setAddVOList(addVOList);
                pageOrderVO.setAmount(total);
                pageOrderVO.setOrderId(String.valueOf(orderId));
                pageOrderVO.setDirectDSAmount(BigDecimal.ZERO);
                pageOrderVO.setDsAmount(BigDecimal.ZERO);
                pageOrderVO.setTableId(tableId);
                pageOrderVO.setTableName(String.valueOf(tableId));

                // At its top level, tableInfo carries the full order plus menuQuantity, total,
                // orderId as a string, and tableId.
                json.put("menuQuantity",menuQuantity);
                json.put("order",pageOrderVO);
                json.put("total",total);
                json.put("orderId",String.valueOf(orderId));
                json.put("tableId",tableId);
                tables.setTableInfo(json);
                tables.setStatus("C");
                tables.setOrderId(orderId);
                R r = new R(0,  tables);
                SpringUtils.returnFastJson(response, r);
            } else {
                tables.setOrderId(orderId);
                tables.setStatus("A");
                R r = new R(0,  tables,"空桌");
                SpringUtils.returnFastJson(response, r);
            }
        } catch (Exception e) {
            // Any failure, from reading the body to parsing a line, is logged and answered with
            // code 1 and the exception message.
            logger.error("查台发生异常,异常信息:『" + e.getMessage() + "』");
            SpringUtils.returnFastJson(response, new R(1, e.getMessage()));
        }
    }

    /**
     * 打印
     */
    public static void printTable(HttpServletRequest request, HttpServletResponse response) {
        // Sends task "DXFD" for the tableId in the JSON body. On success the reply text is the
        // first element of the returned array, or "打印成功" when the array is null or empty. A failed
        // result gives code 1 with "打印失败！".
        try {
            String requestStr = SpringUtils.requestBody(request);
            JSONObject json = JSON.parseObject(requestStr);
            Integer tableId = json.getInteger("tableId");
            JSONObject body = new JSONObject();
            body.put("table", tableId);
            JSONObject params = new JSONObject();
            params.put("body", body);
            params.put("cmd", "event_order");
            params.put("task", "DXFD");
            params.put("device", ConstCache.DEFAULT_DEVICE);
            HotResult<JSONArray> hotResult = ApiPostUtil.hotwayPrint(params);
            LogUtil.info("打印",JSON.toJSONString(hotResult));
            if (hotResult.isSucc()) {
                JSONArray jsonArray = hotResult.getData();
                String str="打印成功";
                if(jsonArray!=null && jsonArray.size()>0){
                    str=jsonArray.getString(0);
                }
                SpringUtils.returnFastJson(response, new R(0,  str));
            } else {
                SpringUtils.returnFastJson(response, new R(1, "打印失败！"));
            }
        } catch (Exception e) {
            logger.error("查台发生异常,异常信息:『" + e.getMessage() + "』");
            SpringUtils.returnFastJson(response, new R(1, e.getMessage()));
        }
    }

    /**
     * 催菜: 把餐台的催菜发给厨房服务器, 按其结果应答
     */
    public static void rushTable(Integer tableId, HttpServletResponse response) {
        // There is no try/catch here, so an exception from the call or the write goes to the
        // caller. The reply's result is the first returned line, or the HotResult message when
        // data is null or empty, and the code is 0 only when isSucc is true.
        JSONObject body = new JSONObject();
        body.put("table", tableId);
        JSONObject params = new JSONObject();
        params.put("body", body);
        params.put("cmd", "event_order");
        params.put("task", "CC");
        params.put("device", ConstCache.DEFAULT_DEVICE);
        HotResult<JSONArray> hotResult = ApiPostUtil.hotwayRush(params);
        LogUtil.info("催菜",JSON.toJSONString(hotResult));
        JSONArray jsonArray = hotResult.getData();
        JSONObject result = new JSONObject();
        result.put("result", jsonArray != null && jsonArray.size() > 0 ? jsonArray.getString(0) : hotResult.getMessage());
        SpringUtils.returnFastJson(response, new R(hotResult.isSucc() ? 0 : 1, result));
    }

    /**
     * Checks a work number and password with task "DL". On success the user data is fixed: the
     * same semicolon-separated access list for every account, workNum as both userId and name, and
     * hotway set to true. On failure the reply is code 1 with "账号/密码错误". The normal reply goes
     * straight to the writer with a UTF-8 JSON Content-Type header, while the exception path uses
     * SpringUtils.returnFastJson.
     */
    public static void mobLogin(String workNum, String code, HttpServletResponse response) {
        try {
            JSONObject body = new JSONObject();
            body.put("code", workNum);
            body.put("pwd", code);
            JSONObject params = new JSONObject();
            params.put("body", body);
            params.put("cmd", "event_order");
            params.put("task", "DL");
            params.put("device", ConstCache.DEFAULT_DEVICE);
            HotResult<JSONArray> hotResult = ApiPostUtil.hotwayLogin(params);
            R r;
            if (hotResult.isSucc()) {
                String access="账单管理;餐桌管理;修改人数;补单;点菜加入套餐;设备管理;系统设置;沽清;";
                JSONObject userData = new JSONObject();
                userData.put("access", access);
                userData.put("userId", workNum);
                userData.put("name", workNum);
                userData.put("hotway",true);
                r = new R(0, userData);
            } else {
                r = new R(1, "账号/密码错误");
            }
            LogUtil.info("服务员登录", JSON.toJSONString(hotResult));
            LogUtil.info("返回信息", JSON.toJSONString(r));
            response.addHeader("Content-Type", "application/json;charset=UTF-8");
            response.getWriter().write(JSON.toJSON(r).toString());
        } catch (Exception e) {
            logger.error("登录发生异常,异常信息:『" + e.getMessage() + "』");
            SpringUtils.returnFastJson(response, new R(1, e.getMessage()));
        }
    }

    /**
     * 下单
     */
    public static void feeMenu(String orderDetail, HttpServletResponse response) throws Exception {
        // The outer R always has code 0, and the real outcome sits in result. Success gives code 0
        // and "下单成功!"; failure gives code 1 with the HotResult data. An empty orderDetail
        // ("未传递参数") or a thrown exception ("参数解析错误") leaves out the code key. orderId "0" is set
        // only on the two call outcomes.
        JSONObject result = new JSONObject();
        try {
            // When ConstCache reports MENU_MAP empty, BasicDataUtil.autoDownload runs before
            // buildParams looks up any menu id.
            if(ConstCache.isEmpty(ConstCache.MENU_MAP)){
                BasicDataUtil.autoDownload();
            }
            if(Assert.notNULL(orderDetail)){
                JSONObject params=buildParams(orderDetail);
                HotResult<?> hotResult=ApiPostUtil.hotwayDish(params);
                if(hotResult.isSucc()){
                    result.put("code", 0);
                    result.put("orderId", "0");
                    result.put("result", "下单成功!");
                }else{
                    result.put("code", 1);
                    result.put("orderId", "0");
                    result.put("result", hotResult.getData());
                }
            }else{
                result.put("result", "未传递参数");
            }
        } catch (Exception e) {
            e.printStackTrace();
            logger.error("在[DownBaseInfoAction]中解析加菜出错:" + e.getMessage());
            result.put("result", "参数解析错误");
        }
        SpringUtils.returnFastJson(response, new R(0, result));
        logger.info(">>>>>>>>>>>>>>>>>>>>:".concat(result.toString()));
    }

    /**
     * Turns the client's order JSON into the "DC" command. It reads tableId, peopleNum, userId,
     * userCode, uuid, ssid, and an info array whose items carry menuId, name, price, unit, num and
     * cookMode. A missing info array makes menuArray.size() throw, and feeMenu reports that as a
     * parse error.
     */
    private static JSONObject buildParams(String orderDetail) {
        JSONObject order = JSON.parseObject(orderDetail);
        JSONArray dishMenus = new JSONArray();
        JSONArray totalNotes = new JSONArray();
        String tableId = order.getString("tableId");
        JSONObject jsonTable = ConstCache.findTable(tableId);
        if(jsonTable !=null){
            tableId = jsonTable.getString("tableId");
        }
        JSONArray menuArray = order.getJSONArray("info");
        for(int i = 0; i < menuArray.size(); i++){
            JSONObject menuItem = menuArray.getJSONObject(i);
            String menuId = menuItem.getString("menuId");
            // A menu found in ConstCache is sent by its "code"; an unknown menuId passes through
            // unchanged.
            JSONObject jsonMenu = ConstCache.findMenu(menuId);
            if(jsonMenu!=null){
                menuId = jsonMenu.getString("code");
            }
            JSONObject item =new JSONObject();
            item.put("menuId", menuId);
            item.put("menuName", menuItem.getString("name"));
            item.put("price", menuItem.getString("price"));
            item.put("unit", menuItem.getString("unit"));
            // Each line gets a fresh random UUID as serialId. Two lines of the same dish stay
            // distinct, and sending the same order again carries new ids.
            item.put("serialId", UUID.randomUUID().toString());
            item.put("quantity", menuItem.getString("num"));
            item.put("cooks", menuItem.getJSONArray("cookMode"));
            dishMenus.add(item);
        }
        JSONObject body = new JSONObject();
        body.put("dishes", dishMenus);
        // The order-level cooks list is always sent empty.
        body.put("cooks", totalNotes);
        body.put("table", order.getString("tableId"));
        body.put("peopleNum", order.getString("peopleNum"));
        JSONObject waiter = new JSONObject();
        // The waiter's code and pwd come from the order's userId and userCode.
        waiter.put("code", order.getString("userId"));
        waiter.put("pwd", order.getString("userCode"));
        body.put("waiter", waiter);
        JSONObject params = new JSONObject();
        params.put("cmd", "event_order");
        params.put("task", "DC");
        params.put("device", order.getString("uuid"));
        params.put("serial", order.getString("ssid"));
        params.put("body", body);
        return params;
    }

}
