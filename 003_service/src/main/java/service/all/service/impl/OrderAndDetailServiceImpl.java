/*
 * Stores and changes restaurant bills (orders rows) and their dish lines (detail rows): it opens
 * or reuses the bill for a table, saves dish lines, binds tables to bills, applies discounts, and
 * handles marking dishes as served, hurrying dishes and cancelling dishes. Most methods build
 * T-SQL text and run it through getDatabaseService() from the base class, while whole-entity saves
 * go through ordersDao and detailDao, which must be set through their setters first. A new bill
 * follows a fixed order: save the bill, open the table with modifyTable(tableId), read the new id
 * back with findOrderId, then usually bind the table to that id. Most failures are caught, logged
 * and turned into a fallback value or an ErrorInfo message rather than thrown.
 */
package service.all.service.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.qiniu.util.StringUtils;

import java.math.BigDecimal;
import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.transaction.TransactionDefinition;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.interceptor.TransactionAspectSupport;
import org.springframework.transaction.support.DefaultTransactionDefinition;

import service.all.service.OrderAndDetailService;
import service.all.service.QueryUniqerResult;
import service.all.support.ErrorInfo;
import service.all.support.SqlVersion;
import service.orm.all.Detail;
import service.orm.all.Orders;
import service.orm.all.dto.UserCacheDto;
import service.util.JsonUtils;
import service.util.MchntCacheUtils;
import service.util.data.Convert;
import service.util.hibernate.GenericDao;

/**
 * @describe:订单及菜品操作的后台实现类
 */
public class OrderAndDetailServiceImpl extends AbstractServiceImpl implements OrderAndDetailService{


    /**日志对象*/
    private static final Logger logger = LoggerFactory.getLogger(OrderAndDetailServiceImpl.class);

    /**
     * DAO for Orders entities; saveOrders and saveOrder insert or update bills through it.
     */
    private GenericDao ordersDao;

    /**
     * DAO for Detail entities; it loads the stored row so its cancel count is kept, then saves the
     * incoming row.
     */
    private GenericDao detailDao;


    private QueryUniqerResult queryUniqerResult;





    public void setQueryUniqerResult(QueryUniqerResult queryUniqerResult) {
        this.queryUniqerResult = queryUniqerResult;
    }


    /**
     *
     * @Function: OrderAndDetailServiceImpl.getMaxOrcd
     * @description: 获取自动生成的帐单单据号
     * @return java.lang.String
     */
    @Override
    public String getMaxOrcd() throws Exception{
        // The merchant cache's "auto_orcd" value is used as the bill number only when no bill
        // exists yet for the current day.
        String orcd=MchntCacheUtils.getMchntCach().get("auto_orcd").toString();
        // Today's bills are found by matching the year, month and day of OrderDateTime against the
        // database server's getDate(), not the application clock.
        String hql= "Select COUNT(*) as num From orders where Year(OrderDateTime)=Year(getDate()) and Month(OrderDateTime)=Month(getdate()) and Day(OrderDateTime)=Day(getdate())";
        int num = getDatabaseService().getUniqueResultTSQL(hql).intValue(0);
        if(num==0){
            return orcd;
        }else{
            // Otherwise the largest ORCD among today's bills, cast to int with null read as 0,
            // plus one becomes the next number. For example, if today's numbers are 1001 and 1002,
            // the method returns "1003".
            hql="Select Max(Cast(isnull(ORCD,0) as int)) as orcd From orders where Year(OrderDateTime)=Year(getDate()) and Month(OrderDateTime)=Month(getdate()) and Day(OrderDateTime)=Day(getdate())";
            num=getDatabaseService().getUniqueResultTSQL(hql).intValue(0);
            return String.valueOf(num+1);
        }
    }




    /**
     * 根据桌台编号，查询帐单id，id不存在，返回0值
     * @param tableId 桌台id
     * @return 帐单id
     */
    @Override
    public int findOrderId(int tableId) throws Exception{
        try {
            // Picks the newest unpaid bill on the table, meaning the highest id with IsPayoff=0.
            // The save methods treat a result of 0 as "no open bill".
            String hql = new StringBuilder("select top 1 ID from orders where IsPayoff=0 and tableId=")
                    .append(tableId)
                    .append(" order by id desc")
                    .toString();
            return getDatabaseService().getUniqueResultTSQL(hql).intValue(0);
        } catch (Exception e) {
            // Any query failure is logged and reported as 0. Callers therefore cannot tell a
            // database error apart from a table with no open bill.
            logger.error("在[OrderAndDetailServiceImpl]中查询正在使用的餐桌中最大的账单错误:" + e.getMessage());

            return 0;
        }
    }

    /**
     * 获取帐单人数
     * @param orderId：账单id
     * @return 帐单人数，出错返回0
     */
    @Override
    public int getOrderPopNum(int orderId) throws Exception{
        try {
            // Reads PeopleNum for the bill id. Any failure returns 0.
            String hql = new StringBuilder("select top 1 PeopleNum from orders where  id=")
                    .append(orderId)
                    .toString();
            return getDatabaseService().getUniqueResultTSQL(hql).intValue(0);
        } catch (Exception e) {
            logger.error("在[OrderAndDetailServiceImpl]中查询正在使用的餐桌中最大的账单错误:" + e.getMessage());

            return 0;
        }
    }

    /**
     * Returns the stored ORCD of a bill. saveOrders uses it to keep the existing number when it
     * adds to an open bill, and any failure yields an empty string.
     */
    public String getOrcdFromOrderId(int orderId) throws Exception{
        try {
            String hql = new StringBuilder("select orcd from orders where id=")
                    .append(orderId)

                    .toString();
            return getDatabaseService().getUniqueResultTSQL(hql).stringValue("");
        } catch (Exception e) {
            logger.error("在[OrderAndDetailServiceImpl]中查询正在使用的餐桌中最大的账单错误:" + e.getMessage());

            return "";
        }
    }




    /**
     * 根据桌台编号，查询帐单金额
     * @param tableId 桌台编号
     * @return 帐单金额
     */
    public double findOrderAmmount(int tableId) throws Exception{
            try {
                // Joins the bill to the tables row whose code equals the bill's tableID and whose
                // status is 'c', then reads Amount from the first result row.
                String hql = new StringBuilder()
                        .append("select a.Amount from orders a INNER JOIN tables b ON a.tableID=b.code AND b.status='c' and a.tableId=")
                        .append(tableId)
                        .toString();
                // queryAllAsJson returns JSON text with a "rows" array of objects keyed by column
                // name. The steps below take rows[0]. If nothing matches, get(0) throws, the catch
                // runs, and 0 is returned.
                String jsonStr = getDatabaseService().queryAllAsJson(hql);
                JSONObject jsonObject = JSONObject.parseObject(jsonStr);
                Object rows = jsonObject.get("rows");
                JSONArray jsonArray = JSONArray.parseArray(rows.toString());
                Object row = jsonArray.get(0);
                JSONObject rowJson = JSONObject.parseObject(row.toString());
                return Double.valueOf(rowJson.get("Amount").toString());

            } catch (Exception e) {
                logger.error("在[OrderAndDetailServiceImpl]中查询正在使用的餐桌中账单金额错误:" + e.getMessage());
                return 0;
            }
    }

    /**
     * 添加账单数据[统一版本]
     * @param orders 账单对象
     * @return 下单结果
     */
    @Override
    public String saveOrders(Orders orders) throws Exception{

        // Passes isNew=false, so an unpaid bill already open on the table is looked up and updated
        // instead of a second one being inserted.
        return saveOrders(orders,false);
    }

    @Override
    public String saveOrders(Orders orders, boolean isNew) throws Exception {
        // Stays 0 if anything fails before a bill is found or created. ErrorInfo.errorSendMsg then
        // receives 0 together with the failure text.
        int orderId = 0;
        String result = "";
        // The defaults set below overwrite whatever the caller put in these fields. Every saved
        // bill therefore starts unpaid, undiscounted (rate 1) and in the ordering state.
        try {
            //设置账单默认值
            //折扣率
            orders.setDiscount(1D);
            //账单默认折扣率修改过
            orders.setIsModify((byte) 1);
            //账单默认未结账
            orders.setIsPayoff((byte) 0);
            //账单默认点菜中
            orders.setAodptag((byte) 0);
            //账单默认未统计
            orders.setIsCount(0);
            //账单全单折扣率为0
            orders.setAlldiscount("0");
            //根据桌台编号，查询帐单
            int tableId = Convert.getInt(orders.getTableId(), 0);

            // With isNew=true the table lookup is skipped, so orderId stays 0 and a new bill is
            // always inserted, even when the table already has an open one.
            if (!isNew) {
                orderId = findOrderId(tableId);
            }

            //orderId值,不为空，修改人数和时间信息,增加账单信息
            if (orderId > 0) {
                // The existing bill's ORCD is copied only when the caller sent an empty ORCD and
                // the merchant setting isauto_orcd is 2. A null ORCD throws here, and the save is
                // reported as failed.
                if(orders.getOrcd().equals("")&&Integer.valueOf(MchntCacheUtils.getMchntCach().get("isauto_orcd").toString()).intValue()==2){
                    orders.setOrcd(this.getOrcdFromOrderId(orderId));
                }

                JSONObject orderInfo = queryOrderInfo(orderId);
                // queryOrderInfo throws if the bill row is missing, and the catch turns that into
                // the failure message. A stored head count above 0 replaces the one the caller
                // sent.
                int popNum = orderInfo.getIntValue("PeopleNum");
                //如果发现帐单人数为0,使用前端传入的人数进行修改
                if (popNum > 0) {
                    orders.setPeopleNum(popNum);
                }
                //保持帐单创建时间不修改
                String orderTime = JsonUtils.getTime(orderInfo.toString(), "OrderDateTime");
                orders.setOrderDateTime(orderTime);
                // Setting the existing id makes saveOrUpdate update that row instead of inserting
                // a new one.
                orders.setId(orderId);
                ordersDao.saveOrUpdate(orders);

            } else {
                //不存在对应桌台的帐单记录
                if(orders.getOrcd().equals("")&&Integer.valueOf(MchntCacheUtils.getMchntCach().get("isauto_orcd").toString()).intValue()==2){
                    // A new bill with automatic numbering gets the next number for the day from
                    // getMaxOrcd.
                    orders.setOrcd(this.getMaxOrcd());
                }

                // The new bill's id comes from the database, so it is read back with findOrderId
                // after the table is opened. This variant opens the table but does not write the
                // order id onto the tables row.
                ordersDao.saveOrUpdate(orders);
                //开台,再查询订单id
                modifyTable(tableId);
                orderId = findOrderId(tableId);

            }
            result = "下单成功!";

        } catch (Exception e) {
            logger.error("在[OrderAndDetailServiceImpl]中添加菜品数据[统一版本]错误:" + e.getMessage());
            result = "抱歉,下单失败!";
        }
        // The response string is built from the bill id and the result message together. On
        // failure the id is whatever value was reached before the exception.
        return ErrorInfo.errorSendMsg(orderId, result);
    }


    /**
     * 添加账单数据[补差价版本]
     * @param orders 账单对象
     * @param pullAddNum  账单已拉去数
     * @return 下单结果
     */
    @Override
    public String saveOrders(Orders orders, String pullAddNum) throws Exception {
        logger.info("【订单录入】，Orders" + JSONObject.toJSONString(orders));
        logger.info("【订单录入】，pullAddNum" + pullAddNum);
        int orderId = 0;
        String result = "";
        try {
            //设置账单默认值
            //折扣率
            orders.setDiscount(1D);
            //账单默认折扣率修改过
            orders.setIsModify((byte) 1);
            //账单默认未结账
            orders.setIsPayoff((byte) 0);
            //账单默认点菜中
            orders.setAodptag((byte) 0);
            //账单默认未统计
            orders.setIsCount(0);
            //账单全单折扣率为0
            orders.setAlldiscount("0");

            //根据桌台编号，查询账单
            int tableId = Convert.getInt(orders.getTableId(), 0);
            logger.info("【订单录入】，tableId【" + tableId + "】");
            // This variant always looks up the open bill for the table and has no option to force
            // a new bill.
            orderId = findOrderId(tableId);
            logger.info("【订单录入】，orderId【" + orderId + "】");
            //orderId值,不为空，修改人数和时间信息,增加账单信息
            if (orderId > 0)
            {
                logger.info("【订单录入】，执行了OrderID>0");
                // Max(addNum) is the highest add round already stored for this bill. If the
                // client's pullAddNum is not higher, the round was already saved, so the method
                // returns the plain text "订单信息已拉取" unwrapped and saves nothing. For example, a
                // stored max of 3 with pullAddNum "3" returns early, while "4" goes on to update.
                String sql = "select Max(addNum) from detail where orderId = " + orderId;
                int maxAddNum = getDatabaseService().getUniqueResultTSQL(sql).intValue(0);
                // A pullAddNum that is not a number throws NumberFormatException here. The catch
                // below turns it into the failure message.
                int pull = Integer.parseInt(pullAddNum);
                if (pull <= maxAddNum)
                {
                    logger.info("【订单录入】，执行了订单信息已拉取");
                    return "订单信息已拉取";
                }
                orders.setId(orderId);
                logger.info("【订单录入】，" + "执行了OrderID>0，saveOrUpdate，orders为:" + JSONObject.toJSONString(orders));
                // Unlike the boolean variant, nothing is read back from the stored bill. The
                // incoming object's head count, time and ORCD overwrite the stored values.
                ordersDao.saveOrUpdate(orders);
            } else {
                logger.info("【订单录入】，执行了OrderID<=0");
                logger.info("【订单录入】，" + "执行了OrderID<=0，saveOrUpdate，orders为:" + JSONObject.toJSONString(orders));
                ordersDao.saveOrUpdate(orders);

                // The steps are ordered: open the table, find the new bill's id by table, then
                // bind that id to the table. Binding also sets tmpAmount from the detail sum.
                modifyTable(tableId);//根据桌台号修改桌台状态

                //查询订单id
                orderId = findOrderId(tableId);

                //桌台绑定订单
                modifyTable(tableId, orderId);
            }
            result = "下单成功!";
        } catch (Exception e) {
            // The failure is logged twice and the stack trace printed. The method still returns a
            // wrapped failure message instead of throwing.
            logger.info("【订单录入】，" + "发生异常,异常信息为:" + e.getMessage());
            logger.error("在[OrderAndDetailServiceImpl]中添加菜品数据[统一版本]错误信息:" + e.getMessage());
            result = "抱歉,下单失败!";
            e.printStackTrace();
        }
        logger.info("【订单录入】，" + "errorSendMsg");
        logger.info("【订单录入】，" + "Result：【" + result + "】");
        logger.info("【订单录入】，" + "OrderId：【" + orderId + "】");


        return ErrorInfo.errorSendMsg(orderId, result);
    }

    /**
     * 创建一笔订单[手机版版本]
     * @param orders
     * @return
     * @throws Exception
     */
    @Override
    public String saveOrder(Orders orders)  throws Exception{
        int orderId = 0;
        String result = "";
        try {
            //设置账单默认值
            //折扣率
            orders.setDiscount(1D);
            //账单默认折扣率修改过
            orders.setIsModify((byte)1);
            //账单默认未结账
            orders.setIsPayoff((byte)0);
            //账单默认点菜中
            orders.setAodptag((byte)0);
            //账单默认未统计
            orders.setIsCount(0);
            //账单全单折扣率为0
            orders.setAlldiscount("0");

            int tableId = Convert.getInt(orders.getTableId(),0);
            // The bill is chosen by the id the caller sends, not by table. It is updated only if
            // that id belongs to an unpaid bill.
            orderId=orders.getId();
            String sql="select id from orders where ispayoff=0 and id="+orderId;
            boolean exist=getDatabaseService().existsTSQL(sql);
            if(exist){
                orders.setId(orderId);
                // On an existing bill only describe and the head count are written, through
                // updateOrders. All other fields of the incoming object, including the defaults
                // just set, are not stored.
                this.updateOrders(orders);
            }else{
                // A new bill is inserted with save rather than saveOrUpdate. The table is then
                // opened, the id re-read by table, and the table bound to that id.
                ordersDao.save(orders);
                //开台
                modifyTable(tableId);

                //查询订单id
                orderId = findOrderId(tableId);
                //桌台绑定订单
                modifyTable(tableId, orderId);
            }


            result = "下单成功!";
        } catch (Exception e) {
            logger.error("在[OrderAndDetailServiceImpl]中添加菜品数据[手机版版本]错误:"+e.getMessage());
            result = "抱歉,下单失败!";
        }
        return ErrorInfo.errorSendMsg(orderId, result);
    }

    /**
     * 修改描述和人数
     * @param orders
     * @throws Exception
     */
    public void updateOrders(Orders orders) throws Exception{
        // The description is always written. The head count is written only when it is above 1, so
        // 0 or 1 leaves the stored value as it was.
        int  peopleNum=orders.getPeopleNum();
        String describe=orders.getDescribe();
        int orderId=orders.getId();
        String sql="update orders set describe=? where id=?";
        Object[] params={describe,orderId};
        // Both updates use ? parameters, so the description text is passed as a bound value rather
        // than spliced into the SQL.
        getDatabaseService().executeTransactHql(sql,params);
        if(peopleNum>1){
            sql="update orders set peopleNum=? where id=?";
            params=new Object[]{peopleNum,orderId};
            getDatabaseService().executeTransactHql(sql,params);
        }
    }

    /**
     * 添加一笔菜品明细
     * @param detail
     * @return 账单id，失败返回0
     * @throws Exception
     */
    @Override
    public int saveNewDetail(Detail detail) throws Exception{
        // Returns the line's orderId on success and 0 on any failure, so 0 doubles as the error
        // signal for callers.
        int orderId=0;
        try {
            detail.setIsPreOut((byte)0);
            detail.setOutTag((byte)0);
            detail.setRecordUpdated((byte)0);
            detail.setOrigDis(1D);
            detail.setOdsRate(1D);
            detail.setNotTj((byte)0);
            // A new line (null id) starts with CancelNum 0. An existing line keeps the CancelNum
            // stored in the database, so the caller cannot overwrite the cancelled quantity. An id
            // with no stored row makes storedDetail null, and the failure path returns 0.
            if(detail.getId()==null){
                detail.setCancelNum(0D);
            }else {
                Detail storedDetail=(Detail)detailDao.findById(detail.getId());
                detail.setCancelNum(storedDetail.getCancelNum());

            }
            detailDao.saveOrUpdate(detail);
            orderId=detail.getOrderId();

        } catch (Exception e) {
            logger.error("在[OrderAndDetailServiceImpl]中添加菜品数据[统一版本]错误:"+e.getMessage());
            orderId=0;
        }
        return orderId;
    }


    /**
     * 添加一笔菜品明细 ,【补差价版本】
     * @param detail
     * @return
     * @throws Exception
     */
    @Override
    public String saveDetail(Detail detail) throws Exception{
        // Same flow as saveNewDetail, plus pretyp "0" and smid -1 are forced. The result is
        // returned as an ErrorInfo message instead of a bare id.
        int orderId=0;
        String result="";
        try {
            detail.setIsPreOut((byte)0);
            detail.setOutTag((byte)0);
            detail.setPretyp("0");
            detail.setSmid(-1);
            detail.setRecordUpdated((byte)0);
            detail.setOrigDis(1D);
            detail.setOdsRate(1D);
            detail.setNotTj((byte)0);
            // Keeps the stored CancelNum for existing lines, and sets it to 0 for new ones, in the
            // same way as saveNewDetail.
            if(detail.getId()==null){
                detail.setCancelNum(0D);
            }else {
                Detail storedDetail=(Detail)detailDao.findById(detail.getId());
                detail.setCancelNum(storedDetail.getCancelNum());

            }
            detailDao.saveOrUpdate(detail);
            orderId=detail.getOrderId();
            result = "下单成功!";


        } catch (Exception e) {
            logger.error("在[OrderAndDetailServiceImpl]中添加菜品数据[统一版本]错误:"+e.getMessage());
            orderId=0;
            result = "抱歉,下单失败!";

        }

        return ErrorInfo.errorSendMsg(orderId, result);
    }

    /**
     * 根据桌台号修改桌台状态【开台】
     * @param tableId 桌台号
     * @throws Exception
     */
    public void modifyTable(int tableId) throws Exception {
        // Opening a table sets status 'C' and stamps StrDateTime with the database server time. It
        // does not touch the table's orderId.
        String sql="update Tables set status='C',StrDateTime = GETDATE() where  code="+tableId;
        getDatabaseService().executeTransactHql(sql);
    }

    /**
     * 桌台绑定订单
     * @param tableId 桌台号
     * @param orderId 帐单号
     * @throws Exception
     */
    public void modifyTable(int tableId,int orderId) throws Exception {
        // tmpAmount is set to the SQL SUM of this bill's detail amounts. When called straight
        // after a bill is created with no lines, SUM over no rows gives NULL.
        String sql = " update Tables"+
                " set status='C',orderId="+orderId
                +",tmpAmount=(select sum(amount) from detail where orderid="+orderId+")"
                +" where code="+tableId;
        getDatabaseService().executeTransactHql(sql);
    }

    /**
     *
     * @Function:OrderAndDetailServiceImpl.modifyTable
     * @description:桌台绑定订单
     * @param tableId:桌台编号
     * @param orderId：账单编号
     * @param orderTotal:订单总额
     * @param popNum：就餐人数
     * @param saleMan：员工
     */
    @Override
    public void modifyTable(int tableId, int orderId, Double orderTotal, Integer popNum, String saleMan) throws Exception{
        // TmpAmount always gets orderTotal, while popNum and saleMan are only added when given. A
        // null popNum or a null/empty saleMan leaves those columns unchanged.
        String sql="update Tables set orderId="+orderId+",TmpAmount = "+orderTotal;

        if(popNum!=null){
            sql+=", popNum = "+popNum;
        }
        if(!StringUtils.isNullOrEmpty(saleMan)){
            //转义单引号,防止拼接SQL出错
            sql+=", saleMan='"+saleMan.replace("'", "''")+"'";
        }

        // The WHERE clause is appended last, after the optional SET parts, so the statement stays
        // well formed whichever options are present.
        sql+=" where code="+tableId;

        getDatabaseService().executeTransactHql(sql);

    }




    /**
     * 获取账单首条信息
     * @Function: OrderAndDetailServiceImpl.queryOrderInfo
     * @param orderId：账单id
     * @return com.alibaba.fastjson.JSONObject
     */
    @Override
    public JSONObject queryOrderInfo(Integer orderId) throws Exception {

            // Returns the first row of the bill as a JSONObject keyed by column name. With no such
            // bill, get(0) throws and the exception reaches the caller, because this method has no
            // catch.
            String sql = "SELECT * FROM Orders WHERE ID = "+orderId;

            String orderStr = getDatabaseService().queryAllAsJson(sql);
            //取出Orders
            String rows = JSONObject.parseObject(orderStr).get("rows").toString();
            //第一条数据
            return JSONObject.parseObject(JSONArray.parseArray(rows).get(0).toString());

    }




    /**
     * 溢出金额 做账单
     * @Function: OrderAndDetailServiceImpl.ordeSuppression
     * @description: 做账单
     * @param directDSAmount：溢出金额
     * @param oddMent
     * @param orderId：账单id
     */
    @Override
    public void ordeSuppression(BigDecimal directDSAmount, BigDecimal oddMent, Integer orderId) throws Exception {

        // Writes DirectDSAmount and OddMent only while the bill is unpaid. For a paid bill the
        // update matches no row and the method returns normally.
        String sql =" update orders set DirectDSAmount = "+directDSAmount+",OddMent = "+oddMent+" where id = "+orderId+"  and IsPayoff = 0 ";
        getDatabaseService().executeTransactHql(sql);
    }

    /**
     * 判断账单是否结账
     * @Function: OrderAndDetailServiceImpl.orderIsPay
     * @param orderId：账单id
     * @return 已结账返回true,异常返回true
     */
    @Override
    public boolean orderIsPay(Integer orderId) throws Exception{

        try {
            String hql = new StringBuilder()
                    .append("select  IsPayoff from orders where id=")
                    .append(orderId)
                    .toString();
            // Any exception is reported as "paid", so callers that check this before changing a
            // bill treat a failed lookup like a settled one.
            return getDatabaseService().getUniqueResultTSQL(hql).booleanValue(true);

        } catch (Exception e) {
            logger.error("在[Order]中查询账单是否结账错误:" + e.getMessage());
            return true;
        }

    }

    /**
     * 获取账单总额
     * @Function: OrderAndDetailServiceImpl.queryOrderAmnount
     * @param orderId：账单id
     * @return java.math.BigDecimal返回类型
     */
    @Override
    public BigDecimal queryOrderAmnount(Integer orderId) throws Exception{

        // Sums line amounts through the Vdetail view. For a bill with no lines SUM yields null,
        // the "amount" key holds null, and 0 is returned instead.
        String hql = "select sum(amount) as amount from Vdetail where orderId="+orderId;
        String orderAmountStr = getDatabaseService().queryAllAsJson(hql);
        //取出Orders
        JSONObject orderAmountPage = JSON.parseObject(orderAmountStr);
        JSONArray orderArray = JSONArray.parseArray(orderAmountPage.get("rows").toString());
        JSONObject orderAmountJson = JSON.parseObject(orderArray.get(0).toString());
        //处理amount可能会出现为null的情况
        Object amountObj = orderAmountJson.get("amount");
        if (amountObj == null){
            return new BigDecimal(0);
        }

        return  orderAmountJson.getBigDecimal("amount");
    }

    /**
     * 更新折扣金额信息
     * @param userCach  登录用户
     * @param orderId : 订单号
     * @param isAll:是否全单打折（0:部分折扣,1：全单折扣）
     * @param orderAmount:订单总额
     * @param dsAmount : 折扣金额
     * @param payment ： 帐单应付金额
     * @param disRate：折扣率
     * @param autoAmount：溢出金额
     */
    @Override
    public void  updateDiscountInfo(final UserCacheDto userCach, final Integer orderId, final Integer isAll,final BigDecimal orderAmount, final BigDecimal dsAmount, final BigDecimal payment ,final BigDecimal disRate, final BigDecimal autoAmount) throws Exception{
        DefaultTransactionDefinition def = new DefaultTransactionDefinition();
        //设置传播行为属性(3:REQUIRES_NEW)
        def.setPropagationBehavior(TransactionDefinition.PROPAGATION_REQUIRES_NEW);
        // currentTransactionStatus requires a Spring-managed transaction around this call. Without
        // one it throws before the try, so the exception reaches the caller.
        TransactionStatus transactionStatus = TransactionAspectSupport.currentTransactionStatus();
        try{
            // The memo records the operator name and the rate. The whole-bill branch rewrites it
            // with different wording.
            String meno= new StringBuilder()
                    .append("金小二操作员:").append(userCach.getUserName())
                    .append(",").append("进行帐单打折,折扣率为:").append(disRate).toString();
            String hql ="";
            // offRate is 1 minus the discount rate, so it is the share taken off. Example: a
            // rate of 0.8 gives 0.2.
            java.math.BigDecimal offRate=new java.math.BigDecimal(1);
            offRate=offRate.subtract(disRate);

            //全单打折
            if(isAll.intValue() == 1){
                meno= new StringBuilder()
                        .append("金小二操作员:").append(userCach.getUserName())
                        .append(",").append("进行帐单全单打折,折扣率为:").append(disRate).toString();
                // A whole-bill discount flags the bill with DiscountType 1 and AllDiscount '1',
                // and stores the discount amount, the rate and autoAmount as DirectDSAmount.
                hql = new StringBuilder()
                        .append("update orders set RecordUpdated=1 ")
                        .append(",DiscountType=1")
                        .append(",AllDiscount='1'")
                        .append(",dsamount= ")
                        .append(dsAmount)
                        .append(",Discount=")
                        .append(disRate)
                        .append(", DirectDSAmount=")
                        .append(autoAmount)
                        .append(" where id=")
                        .append(orderId).toString();
                getDatabaseService().executeTransactHql(hql);

                // SPAM1 holds the amount taken off each line, rounded to 2 places. Example: price
                // 50, quantity 2, line discount 1, offRate 0.2 gives 20.00.
                hql= new StringBuilder()
                        .append("update Detail set ODsRate=")
                        .append(disRate.toString())
                        .append( ",SPAM1=Round(Price*Quantity*discount*")
                        .append( offRate.toString())
                        .append( ",2)")
                        .append( " where id in ")
                        .append( " (select id from Vdetail where isSpecial=0 and orderid=")
                        .append( orderId)
                        .append( ") ").toString();
                // Every non-special line on the bill gets the rate as ODsRate, along with its
                // SPAM1 reduction.
                getDatabaseService().executeTransactHql(hql);


                hql= new StringBuilder()
                        .append("update Detail set ODsRate=1,SPAM1=0 where id in (select id from Vdetail where isSpecial=1 and orderid=")
                        .append( orderId)
                        .append( ") ").toString();
                // Special lines are reset to rate 1 and SPAM1 0, so they never carry the
                // whole-bill discount.
                getDatabaseService().executeTransactHql(hql);


            }
            else{
                // A partial discount writes isAll itself as DiscountType and leaves AllDiscount as
                // it was.
                hql = new StringBuilder()
                        .append("update orders set RecordUpdated=1 ")
                        .append(",DiscountType=")
                        .append(isAll)
                        .append(",dsamount= ")
                        .append(dsAmount)
                        .append(",Discount=")
                        .append(disRate)
                        .append(", DirectDSAmount=")
                        .append(autoAmount)
                        .append(" where id=")
                        .append(orderId).toString();
                getDatabaseService().executeTransactHql(hql);

                hql= new StringBuilder()
                        .append("update Detail set ODsRate=")
                        .append(disRate.toString())
                        .append( ",SPAM1=Round(Price*Quantity*discount*")
                        .append( offRate.toString())
                        .append( ",2) ")
                        .append( " where id in ")
                        .append( " (select id from Vdetail where (Candiscount=1")
                        .append( " and isdiscount=1")
                        .append( " and isSpecial=0")
                        .append( " and Discount=1)")
                        .append( "  and orderid=")
                        .append( orderId).append(") ").toString();
                // Only lines that are allowed and marked for discount, are not special and have no
                // line discount of their own (Discount=1) get the rate.
                getDatabaseService().executeTransactHql(hql);


                hql= new StringBuilder()
                        .append("update Detail set ODsRate=1,SPAM1=0 where id in (select id from Vdetail where not (Candiscount=1")
                        .append( " and isdiscount=1")
                        .append( " and isSpecial=0")
                        .append( " and Discount=1)")
                        .append( " and orderid=")
                        .append( orderId)
                        .append( ") ").toString();
                // Every other line of the bill is reset to rate 1 and SPAM1 0, so an earlier
                // discount does not stay on lines that no longer qualify.
                getDatabaseService().executeTransactHql(hql);



            }

            // 更新账单更新金额
            hql= new StringBuilder()
                    .append("update tables set tmpamount=")
                    .append(payment)
                    .append(" where orderid=")
                    .append(orderId).toString();
            // The table bound to this bill shows the payable amount after the discount.
            getDatabaseService().executeTransactHql(hql);

            //记录折扣操作日志并删除原来的日志
            hql="delete from log where OrderID="+orderId+" and objectName like '%帐单打折%'";
            // Earlier discount entries for this bill are removed from both log and rep_log, so
            // only the latest discount entry stays. The pattern matches the "帐单打折" objectName
            // written below.
            getDatabaseService().executeTransactHql(hql);

            hql="delete from rep_log where OrderID="+orderId+" and objectName like '%帐单打折%'";
            getDatabaseService().executeTransactHql(hql);

            hql =new StringBuilder().append( "insert into log (")
                    .append( "userid,UserName,operatetype,datetime,objectid,Objectname,")
                    .append(	"PerformMan,OrderID,Amount,Quantity,memo")
                    .append(")values (?,?,?,?,?,?,?,?,?,?,?)").toString();
            // The Amount column receives the bill total, and the Quantity column receives the
            // discount rate.
            Object[] logActParams = new Object[]{
                    userCach.getUserID(),
                    userCach.getUserName(),
                    "打折",new Date(),
                    orderId,"帐单打折",
                    userCach.getUserName(),
                    orderId,orderAmount,
                    disRate,meno};
            // This first entry uses objectName "帐单打折", which the deletes above match, so the next
            // discount replaces it.
            getDatabaseService().executeTransactHql(hql, logActParams);

            hql =new StringBuilder().append( "insert into log (")
                    .append( "userid,UserName,operatetype,datetime,objectid,Objectname,")
                    .append(	"PerformMan,OrderID,Amount,Quantity,memo")
                    .append(")values (?,?,?,?,?,?,?,?,?,?,?)").toString();
            Object[] logParams = new Object[]{
                    userCach.getUserID(),
                    userCach.getUserName(),
                    "打折",
                    new Date(),
                    orderId,
                    "流水日志",
                    userCach.getUserName(),
                    orderId,
                    orderAmount,
                    disRate,
                    meno
            };
            // This second entry uses objectName "流水日志", which the deletes do not match, so one of
            // these builds up for each discount.
            getDatabaseService().executeTransactHql(hql, logParams);

        } catch (Exception e) {
            logger.info("账单打折发生异常,异常信息为:『" + e.getMessage() + "』");

            // Any failure marks the surrounding transaction rollback-only, so all updates and log
            // writes above are undone together. The exception is only logged, and the caller sees
            // a normal return.
            transactionStatus.setRollbackOnly();
        }


    }


    /**
     *
     * @param orderId:账单id
     * @param menuId:菜品编号
     * @param status：状态
     * @return
     */
    @Override
    public String outTag(final int orderId,final int menuId,final int status) throws Exception {
        String result="";
        try{
            String sql= "update detail set outTag=? where orderId=? and menuId=?";
            // Sets outTag on every line of this menu item on the bill. A status other than 0 or 1
            // still updates the rows but returns an empty string.
            getDatabaseService().executeTransactHql(sql, new Object[]{status,orderId,menuId});
            if(status==0){
                result=ErrorInfo.resultMsg("取消划菜成功");
            }else if(status==1){
                result=ErrorInfo.resultMsg("划菜成功");
            }
        }catch (Exception e) {
            logger.error("在[OrderAndDetailServiceImpl]中划菜错误:" + e.getMessage());
            result=ErrorInfo.errorMsg("后台服务错误");

        }
        return result;
    }

    /**
     * 催菜处理
     * orderId:订单id
     * palmId：操作员留名
     * menuIds:菜品id
     */
    @Override
    public String rushFood(final int orderId,final String palmId,final int[] menuIds) throws Exception{
        String result="";
        try{
            // An empty menuIds array gives the error message. A null array throws, and the method
            // returns the backend error message.
            if(menuIds.length>0){
                String sql="";
                for(int menuId:menuIds){
                    // Lines stored with the negated bill id act as hurry markers. The ? after the
                    // minus sign receives orderId, so the query looks for orderId = -orderId.
                    sql="select id from detail where orderId=-? and menuId = ?";
                    Object[] params=new Object[]{orderId,menuId};
                    boolean exists = getDatabaseService().existsTSQL(sql, params);
                    if(exists){
                        // The same parameters now match the real lines (positive orderId), so a
                        // repeat hurry adds one to HurryMenuNum on them.
                        sql="update detail set HurryMenuNum=(HurryMenuNum+1),CCDT=getDate() where orderId=? and menuId = ? ";
                        getDatabaseService().executeTransactHql(sql, params);
                    }else {
                        // On the first hurry, every real line of this item is copied under the
                        // negated bill id as type 4 with the current time. The real lines then get
                        // HurryMenuNum 1.
                        sql="insert into detail (orderId,addNum,menuId,menuName,unit,price,quantity,discount,cookMode,palmId,type,mnty,msid,smid,CCDT) "
                                +" select -orderId as orderId,addNum,menuId,menuName,unit,price,quantity,discount,cookMode,palmId,4 as type,0,0,0,getDate() as CCDT from detail where orderId=? and menuId = ?";
                        getDatabaseService().executeTransactHql(sql, params);
                        sql="update detail set HurryMenuNum=1,CCDT=getDate() where orderId=? and menuId = ? ";
                        getDatabaseService().executeTransactHql(sql, params);
                    }
                }
                //保存警告单打印任务
                String desc=getDatabaseService().getUniqueResultTSQL("select '厅名:'+b.name+'餐桌:'+Convert(varchar,a.tableId) from orders a inner join hall b on a.hallId=b.id where a.id="+orderId).stringValue();

                // A two-statement batch inserts an errorPrint row with the next id (max plus one),
                // then selects the max id, which is the new row's id, and returns it as printId.
                sql="insert into errorPrint(id,operator,describe)"
                        +" select max(id)+1 as id,?,? from errorPrint"
                        +" select max(id) as id from errorPrint";
                Object[] params=new Object[]{palmId,desc+palmId};
                int printId=getDatabaseService().getUniqueResultTSQL(sql, params).intValue(0);

                sql="insert into printJob(orderId,billType,taskIndex,isPreOut) values(?,?,?,?)";
                // The print job links the bill to the new errorPrint id as a "警告单" slip with
                // isPreOut 1.
                params=new Object[]{orderId,"警告单",printId,1};
                getDatabaseService().executeTransactHql(sql, params);

                result=ErrorInfo.resultMsg("催菜成功");
            }else{
                result=ErrorInfo.errorMsg("催菜失败,没有提供菜品编号");
            }
        }catch (Exception e) {
            logger.error("在[OrderAndDetailServiceImpl]中划菜错误:" + e.getMessage());
            result=ErrorInfo.errorMsg("后台服务错误");

        }
        return result;
    }

    /**
     * cancelFood
     * description:退菜
     * orderId:订单id
     * palmId：操作员留名
     * menuId:菜品编号
     * detailId:详单id
     * quantity:退菜数量
     * price:菜品价格
     */
    @Override
    public String cancelFood(final int orderId,final int menuId,final int detailId, final  String palmId,double quantity,final double price,final int addNum) throws Exception{
        String result="";
        try{
            // The database version picks the path. V4_SQL cancels by menu item across the bill,
            // while other versions cancel one detail row by detailId.
            String version=SqlVersion.getVersion();
            String sql="";
            Object params[]=null;
            if(version.equals(SqlVersion.V4_SQL)){
                //按菜品退菜
                sql="select sum(quantity) as quantity from detail where menuId=? and orderId=? and isPreOut<>1";
                params=new Object[]{menuId,orderId};
                double num=getDatabaseService().getUniqueResultTSQL(sql, params).doubleValue();
                if(num==0.0){
                    return result=ErrorInfo.errorMsg("此菜已退或已出");
                }
                // The requested quantity is capped at what remains. For example, 2 remaining and 3
                // requested cancels 2.
                quantity=quantity>num?num:quantity;

                // Copies the first matching line as a new line with a negative quantity, the given
                // addNum and palmId, type 1 and the current time. The original lines stay, so the
                // item's total drops. For example, 2 + (-1) leaves 1.
                sql="insert into detail ( outTag,isPreOut,addNum,orderId,menuId,smid,categoryId,menuName,unit,price,"
                        +"quantity,discount,describe,palmId,type,posId,ODDT,tableId,MNTY,msId)"
                        +"select top 1 "
                        +"outTag,isPreOut,?"
                        +" as addNum,orderId,menuId,smid,categoryId,menuName,unit,price,"
                        +"? as quantity,discount,describe,? as palmId,1,posId,getDate(),tableId,MNTY,msId"
                        +" from detail where menuId=? and orderId=? ";
                params=new Object[]{addNum,-quantity,palmId,menuId,orderId};
                //保存退菜操作
                getDatabaseService().executeTransactHql(sql, params);

            }else{
                //按详单退菜
                sql="select quantity from detail where id=? and isPreOut<>1";
                params=new Object[]{detailId};
                double num=getDatabaseService().getUniqueResultTSQL(sql, params).doubleValue(0D);
                if(num==0.0){
                    return result=ErrorInfo.errorMsg("此菜已退或已出");
                }
                // Capped at the row's quantity in the same way as the V4 path.
                quantity=quantity>num?num:quantity;
                // The row's quantity is reduced in place with rounding to 2 places, the cancelled
                // quantity is added to tCancelNum, and amount becomes that of the quantity left.
                sql="update detail set addNum=?,quantity=round(quantity-?,2),tCancelNum=isnull(tCancelNum,0)+?,amount=? where id=? and orderId=?";
                // For example, num 3, cancelling 1 at price 20 leaves quantity 2, sets amount to
                // 40 and adds 1 to tCancelNum.
                params=new Object[]{addNum,quantity,quantity,(num-quantity)*price,detailId,orderId};
                //保存退菜操作
                getDatabaseService().executeTransactHql(sql, params);

                // Runs after the update, so fields are copied from the reduced row. The cancelled
                // quantity and its amount (quantity times price, for example 1 × 20 = 20) are
                // passed in as parameters.
                sql="insert into cancelmenudetail ("
                        +" outTag,isPreOut,pretyp,price,quantity,discount,amount,describe,orderId,addNum,menuId,"
                        +"categoryId,categoryName,menuName,unit,palmId,type,posId,ODDT,tableId,MNTY,msId,smid"
                        +")  select "
                        +"outTag,isPreOut,pretyp,price,? as quantity,discount,? as amount,"
                        +"describe,orderId,"+"? as addNum,"
                        +"menuId,categoryId,categoryName,menuName,unit,? as palmId,1,posId,"
                        +"getDate(),tableId,MNTY,msId,smid from detail where id=? and orderId=?";
                params=new Object[]{quantity,quantity*price,addNum,palmId,detailId,orderId};
                getDatabaseService().executeTransactHql(sql, params);
            }
            // A stored menu quantity of -1 skips this step. Otherwise the cancelled quantity is
            // added back to the menu's quantity, rounded to 2 places, on both paths.
            sql="select quantity from menu where id="+menuId;
            double quan=getDatabaseService().getUniqueResultTSQL(sql).doubleValue();
            if(quan!=-1){
                sql="update menu set quantity=round(quantity+?,2) where id=?";
                params=new Object[]{quantity,menuId};
                //恢复菜谱估清
                getDatabaseService().executeTransactHql(sql, params);
            }
            result=ErrorInfo.resultMsg("退菜成功");
        }catch (Exception e) {
            logger.error("在[OrderAndDetailServiceImpl]中退菜错误:" + e.getMessage());
            result=ErrorInfo.errorMsg("后台服务错误");

        }
        return result;
    }




    /**
     * Must be called before saveOrders or saveOrder run, because they use ordersDao directly.
     */
    public void setOrdersDao(GenericDao ordersDao) {
        this.ordersDao = ordersDao;
    }

    /**
     * Must be called before saveNewDetail or saveDetail run, because they use detailDao directly.
     */
    public void setDetailDao(GenericDao detailDao) {
        this.detailDao = detailDao;
    }



}
