/*
 * Service layer for a restaurant point-of-sale backend. It reads and writes tables, orders, order
 * details, menus and payment records through the inherited database service, mostly with SQL
 * strings built in place. Each add-on or refund batch of an order gets a number in the odba table,
 * and findTableById later rebuilds a table's bill grouped by those batches. Online payments run
 * sendPayment, then payBeforeToDb stores a pending Alipay_off row, the gateway is called,
 * payAfterToDb settles the row and checkOut runs; refund polls the gateway for a pending trade and
 * settles it the same way. Table moves and merges, rush requests, refunds, stock and serving
 * status updates share the same tables and status codes.
 */
package service.all.service.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.math.BigDecimal;
import java.sql.CallableStatement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicInteger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.transaction.TransactionDefinition;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.interceptor.TransactionAspectSupport;
import org.springframework.transaction.support.DefaultTransactionDefinition;

import service.all.pojo.R;
import service.all.service.AlipayOffService;
import service.all.service.DownBaseInfoService;
import service.all.service.QueryUniqerResult;
import service.all.support.Assert;
import service.all.support.ErrorInfo;
import service.all.support.Md5Utils;
import service.all.support.SqlVersion;
import service.all.utils.OrderAmTool;
import service.kingstone.dto.CheckOrderAmount;
import service.kingstone.dto.PayMenu;
import service.orm.all.AliPayOff;
import service.orm.all.Detail;
import service.orm.all.Menu;
import service.orm.all.MenuId;
import service.orm.all.VO.AddDetailVO;
import service.orm.all.VO.DescribeTimeVO;
import service.orm.all.VO.DivertVo;
import service.orm.all.VO.PageDetailVO;
import service.orm.all.VO.PageOrderVO;
import service.orm.all.dto.CheckOutVO;
import service.orm.all.dto.PayOffVO;
import service.util.HttpUtils;
import service.util.JsonUtils;
import service.util.LogUtil;
import service.util.MchntCacheUtils;
import service.util.QiNiuUtils;
import service.util.RandomUtils;
import service.util.StringUtils;
import service.util.hibernate.GenericDao;

import tool.ConstantQiniu;
import tool.SaasIpAdress;

/**
 * Every query and update here goes through getDatabaseService() inherited from
 * AbstractServiceImpl. Merchant payment and rounding settings are read on each call from the map
 * returned by MchntCacheUtils.getMchntCach().
 */
public class QueryUniqerResultImpl extends AbstractServiceImpl implements QueryUniqerResult {

    private static Logger logger = LoggerFactory.getLogger(QueryUniqerResultImpl.class);

    private GenericDao printJobDao;

    private SaasIpAdress saasIpAdress = new SaasIpAdress();

    /**
     * Set through the setter below. payBeforeToDb persists payment records through it, so it must
     * be wired before sendPayment, checkOut with write-back, or writeOnlineOrMemPay run.
     */
    private AlipayOffService alipayOffService;

    private DownBaseInfoService downBaseInfoService;

    public void setAlipayOffService(AlipayOffService alipayOffService) {
        this.alipayOffService = alipayOffService;
    }

    /**
     * Records one operation batch for an order in odba and returns its batch number. For opType 1
     * (refund) the number is one past the highest type-1 AddNum in cancelMenuDetail. For any other
     * non-zero type it is one past the highest AddNum in Detail. opType 0 skips the lookup and
     * stores batch 0. Example: Detail's max AddNum for the order is 4, so the new batch is 5. The
     * memo goes into OBMM for refunds and into OBGD for other types, which is where findTableById
     * reads each kind back.
     */
    @Override
    public int addODBAInfo(int orderId, int opType, String opName, String memo, String openid, String phone) throws Exception {
        int addNum = 0;
        if (opType != 0) {
            String sql = "";
            if (opType == 1) {
                sql = new StringBuilder("select MAX(AddNum) as AddNum  from CancelMenuDetail where type=1 and OrderID=").append(orderId).toString();
            } else {
                sql = new StringBuilder("select MAX(AddNum) as AddNum  from Detail where OrderID=").append(orderId).toString();
            }
            // intValue(0) gives 0 as the fallback when the order has no rows yet, so the first
            // batch of an order becomes 1.
            addNum = getDatabaseService().getUniqueResultTSQL(sql).intValue(0);
            addNum += 1;
            // A computed 127 is never stored; it is bumped to 128, so the batch after 126 is 128.
            if (addNum == 127) {
                addNum = addNum + 1;
            }
        }
        if (opType == 1) {
            String odbaSQL = "insert into odba (OBOI,OBAN,OBTYP,OBRAO,OBMM,OBDT,OBODM,openid,phone) values (?,?,?,?,?,?,?,?,?) ";
            Object[] odbaParams = {orderId, addNum, opType, opName, memo, new java.util.Date(), opName, openid, phone};
            getDatabaseService().executeTransactHql(odbaSQL, odbaParams);
        } else {
            String odbaSQL = "insert into odba (OBOI,OBAN,OBTYP,OBRAO,OBGD,OBDT,OBODM,openid,phone) values (?,?,?,?,?,?,?,?,?) ";
            Object[] odbaParams = {orderId, addNum, opType, opName, memo, new java.util.Date(), opName, openid, phone};
            getDatabaseService().executeTransactHql(odbaSQL, odbaParams);
        }
        return addNum;
    }

    /**
     * The query lists the order's distinct OBAN values sorted from highest to lowest, so the value
     * returned is its latest batch number of any type. -1 is the fallback when the order has no
     * odba rows.
     */
    @Override
    public int queryAddNum1(int orderId) throws Exception {
        String sql = new StringBuilder("select OBAN from odba where oboi=").append(orderId)
                .append(" group by OBAN having(max(oban)>max(oban)-1) ORDER BY MAX(OBAN) DESC ").toString();
        return getDatabaseService().getUniqueResultTSQL(sql).intValue(-1);
    }

    /**
     * Same latest-batch lookup, but split by type. Type 1 looks only at refund batches (obtyp 1)
     * and falls back to 0. Any other type looks at obtyp 0 or 2 and falls back to -1, so the two
     * branches report an empty history differently.
     */
    @Override
    public int queryAddNum(int orderId, int type) throws Exception {
        if (type == 1) {
            String sql = new StringBuilder("select OBAN from odba where oboi=").append(orderId)
                    .append(" and obtyp=1 ")
                    .append(" group by OBAN having(max(oban)>max(oban)-1) ORDER BY MAX(OBAN) DESC ")
                    .toString();
            return getDatabaseService().getUniqueResultTSQL(sql).intValue(0);
        } else {
            String sql = new StringBuilder("select OBAN from odba where oboi=").append(orderId)
                    .append(" and obtyp in (0,2) ")
                    .append(" group by OBAN having(max(oban)>max(oban)-1) ORDER BY MAX(OBAN) DESC ")
                    .toString();
            return getDatabaseService().getUniqueResultTSQL(sql).intValue(-1);
        }
    }

    /**
     * Matches the table by its code column, not its id, and returns its hall, with 0 as the
     * fallback.
     */
    @Override
    public int queryHallId(int tableId) throws Exception {
        String sql = new StringBuilder("SELECT hallId From Tables Where code=").append(tableId).toString();
        return getDatabaseService().getUniqueResultTSQL(sql).intValue(0);
    }

    /**
     * Reads an id from the Station table without any filter, with 0 as the fallback.
     */
    @Override
    public int queryStation() throws Exception {
        String sql = "SELECT id From Station ";
        return getDatabaseService().getUniqueResultTSQL(sql).intValue(0);
    }

    /**
     * Lowers a menu item's stock by quan. Rows whose quantity is -1 are skipped, the same value
     * sellOut stores for an item it does not count and getSellOutMenu filters out.
     */
    @Override
    public void modifyMenu(int menuId, double quan) throws Exception {
        String hql = "update menu set quantity=quantity-? where quantity<>-1 and id=?";
        getDatabaseService().executeTransactHql(hql, new Object[]{quan, menuId});
    }

    /**
     * Classifies a menu item by whether any MLST row has it as msid. At least one such row gives
     * 2, none gives 1; the count itself is not returned.
     */
    @Override
    public int queryMntyType(int menuId) throws Exception {
        String sql = new StringBuilder(" SELECT count(*) FROM MLST m WHERE m.msid = ").append(menuId).toString();
        int mnty = getDatabaseService().getUniqueResultTSQL(sql).intValue(0);
        if (mnty > 0) {
            mnty = 2;
        } else {
            mnty = 1;
        }
        return mnty;
    }

    /**
     * Returns the detail lines of one batch of an order as PayMenu objects. queryAllAsJson yields
     * an object with a rows array; that array is converted with fastjson, matching fields through
     * the SQL aliases.
     */
    @Override
    public List<PayMenu> queryMenuAddNum(int orderId, int addNum) throws Exception {
        String sql = new StringBuilder("select Menuname as menuName,MenuID as menuId,Quantity as num,Price as price,Unit as unit,Describe as describe " +
                "From detail  where OrderId=").append(orderId).append(" and AddNum=").append(addNum).toString();
        String bill = getDatabaseService().queryAllAsJson(sql);
        JSONObject orderJson = JSONObject.parseObject(bill);
        JSONArray orderArray = orderJson.getJSONArray("rows");
        return JSON.parseArray(orderArray.toJSONString(), PayMenu.class);
    }

    /**
     * Loads one menu item with its category (inner join, so an item without a category returns
     * nothing) and its stca entry (left join, so a missing one leaves scsn/scna null). unit1 and
     * price1 are exposed as unit and price. The result is the first row, or an empty map when
     * nothing matches; a failing cast is logged and also yields the empty map.
     */
    @Override
    public Map<String, Object> queryMenu(int menuId) throws Exception {
        String sql = new StringBuilder("select a.funit,a.quantity,a.name as menuName,b.scsn,b.scna,c.id as categoryId,c.name as categoryName,a.unit1 as unit,a.price1 as price,a.IsNewCreate as IsNewCreate " +
                "From menu a inner join category c on a.categoryId=c.id  left join stca b on a.scsn=b.scsn where a.id=")
                .append(menuId).toString();
        List list = getDatabaseService().executeTransactPageInfo(sql).getResults();
        Map<String, Object> map = new HashMap<>();
        try {
            if (null != list && list.size() > 0)
                map = (Map) list.get(0);
        } catch (Exception e) {
            logger.error(new StringBuilder("在[QueryUniqerResultImpl]中查询套餐主份错误:").append(e.getMessage()).toString());
        }
        return map;
    }

    /**
     * Same lookup as queryMenu but returning all three price/unit pairs as well as unit1 as unit.
     * It also returns an empty map when the item is missing.
     */
    @Override
    public Map<String, Object> queryMenuAll(int menuId) throws Exception {
        String sql = new StringBuilder("select a.Price1,a.Unit1,a.Price2,a.Unit2,a.Price3,a.Unit3,a.funit,a.quantity,a.name as menuName,b.scsn,b.scna,c.id as categoryId," +
                "c.name as categoryName,a.unit1 as unit From menu a inner join category c on a.categoryId=c.id  left join stca b on a.scsn=b.scsn where a.id=")
                .append(menuId).toString();
        List list = getDatabaseService().executeTransactPageInfo(sql).getResults();
        Map<String, Object> map = new HashMap<>();
        try {
            if (null != list && list.size() > 0)
                map = (Map) list.get(0);
        } catch (Exception e) {
            logger.error(new StringBuilder("在[QueryUniqerResultImpl]中查询套餐主份错误:").append(e.getMessage()).toString());
        }
        return map;
    }

    /**
     * Builds a JSON bill for an open table. It first finds the unpaid order of a table in status
     * 'C', then reads that order's detail rows and its header, and splices the header fields into
     * the detail object. When there is no such order, or any step throws, it returns an ErrorInfo
     * message string instead.
     */
    @Override
    public String findTable(int tableId) throws Exception {
        String result = "";
        try {
            //查询订单id
            String sql = "select a.id from orders a inner join tables b ON a.tableId=b.id and b.status='C' and a.isPayOff=0 where tableId=?";
            // This lookup joins on tables.id and filters on the order's tableId, while most table
            // lookups in this class match on tables.code.
            int orderId = getDatabaseService().getUniqueResultTSQL(sql, new Object[]{tableId}).intValue(0);
            if (orderId > 0) {
                // For SQL version "4.5" the details are collapsed per menu item and attributes,
                // with quantities summed and a constant detailId of 1. Other versions return one
                // row per detail with its real id.
                String version = SqlVersion.getVersion();
                if (version.equals("4.5")) {
                    sql = new StringBuilder(" select 1 as detailId,menuId,menuName,unit,price,sum(quantity) as quantity")
                            .append(",describe,outTag,mnty,msId From detail where orderId=").append(orderId)
                            .append(" group by menuId,menuName,unit,price,describe,outTag,mnty,msId").toString();
                } else {
                    sql = new StringBuilder(" select id as detailId,menuId,menuName,unit,price,quantity,describe,outTag,mnty,msId From detail where orderId=")
                            .append(orderId).toString();
                }
                result = getDatabaseService().queryAllAsJson(sql);
                // 订单信息
                String orderSql = new StringBuilder("select a.id as orderId,a.orderDateTime,a.palmId,b.name as hallName,a.tableId,a.peopleNum" +
                        ",a.describe as cookMode FROM ORDERS a inner join hall b On a.hallId=b.id where a.id=").append(orderId).toString();
                String orderInfo = getDatabaseService().queryObjAsJson(orderSql);
                // Merges two JSON objects as text: the last character of the detail JSON (its
                // closing brace) and the first character of the order JSON (its opening brace) are
                // dropped and the two are joined with a comma. Example: {"rows":[...]} and
                // {"orderId":5} become {"rows":[...],"orderId":5}.
                result = new StringBuilder(result.substring(0, result.length() - 1)).append(",").append(orderInfo.substring(1, orderInfo.length())).toString();
            } else {
                result = ErrorInfo.errorMsg("抱歉,没有查到相关信息");
            }

        } catch (Exception e) {
            logger.error(new StringBuilder("在[QueryUniqerResultImpl]中查台错误:").append(e.getMessage()).toString());
            result = ErrorInfo.errorMsg("后台服务错误");
        }
        return result;
    }

    /**
     * Returns the Annotate row matching both the note id and the annotate type as a map. It
     * returns null when nothing matches or when the query throws; a throw is logged.
     */
    @Override
    public Map queryCookMode(int annotateTypeId, int noteId) throws Exception {
        try {
            String hql = "SELECT name,aType,aValue,MenuID FROM Annotate where id=? and annotateTypeId=?";
            Object[] params = {noteId, annotateTypeId};
            List<Map> list = getDatabaseService().executeTransactPageInfo(hql, params).getResults();
            if (null != list && list.size() > 0)
                return list.get(0);
            else {
                return null;
            }
        } catch (Exception e) {
            logger.error(new StringBuilder("在[QueryUniqerResultImpl]中查注释错误:").append(e.getMessage()).toString());
            return null;
        }
    }

    /**
     * Returns every menuauto row of an automatic-order plan. It returns null, never an empty list,
     * both when the plan has no rows and when the query fails.
     */
    @Override
    public List<Map> AutoMenus(int autoPlanId) throws Exception {
        try {
            String hql = "SELECT * FROM menuauto where autoplan =?";
            Object[] params = {autoPlanId};
            List<Map> list = getDatabaseService().executeTransactPageInfo(hql, params).getResults();
            if (null != list && list.size() > 0) {
                return list;
            } else {
                return null;
            }
        } catch (Exception e) {
            logger.error(new StringBuilder("在[QueryUniqerResultImpl]中查自动下单菜品:").append(e.getMessage()).toString());
            return null;
        }
    }

    /**
     * Variant of queryMenu that also returns the profit for the requested unit. The CASE picks
     * eprofit1, eprofit2 or eprofit3 depending on which of unit1..unit3 equals unit, else 0; the
     * same unit value fills all three placeholders. price1 is returned under the alias
     * priceprofitrate here.
     */
    @Override
    public Map<String, Object> queryMenu(int menuId, String unit) throws Exception {
        String sql = new StringBuilder("select a.quantity,a.name as menuName,b.scsn,b.scna,c.id as categoryId,c.name as categoryName,a.unit1 as unit,a.price1 as priceprofitrate,(case when a.unit1=?")
                .append(" then eprofit1 when a.unit2=?")
                .append(" then eprofit2 when a.unit3=?")
                .append(" then eprofit3 else 0 end) as eprofit ").append(" From menu a left join stca b on a.scsn=b.scsn inner join category c on a.categoryId=c.id where a.id=")
                .append(menuId).toString();
        List list = getDatabaseService().executeTransactPageInfo(sql, new Object[]{unit, unit, unit}).getResults();
        Map<String, Object> map = new HashMap<>();
        try {
            if (null != list && list.size() > 0)
                map = (Map) list.get(0);
        } catch (Exception e) {
            logger.error(new StringBuilder("在[QueryUniqerResultImpl]中查询套餐主份错误:").append(e.getMessage()).toString());
        }
        return map;
    }

    /**
     * Returns the largest detail id of the order among lines with a positive menuId, or 0 when
     * there are none or the query fails.
     */
    @Override
    public int queryDetailId(int orderId) throws Exception {
        try {
            String hql = "select max(id) as detailId from detail where orderId=? and menuId>0";
            return getDatabaseService().getUniqueResultTSQL(hql, new Object[]{orderId}).intValue(0);
        } catch (Exception e) {
            logger.error(new StringBuilder("在[QueryUniqerResultImpl]中查注释错误:").append(e.getMessage()).toString());
            return 0;
        }
    }

    /**
     * Reads the AutoPlan value of the table whose code is tableId. It returns 0 when the table is
     * missing or the query fails.
     */
    @Override
    public int queryAutoPlanId(int tableId) throws Exception {
        try {
            String hql = "select AutoPlan from tables where code =?";
            return getDatabaseService().getUniqueResultTSQL(hql, new Object[]{tableId}).intValue(0);
        } catch (Exception e) {
            logger.error(new StringBuilder("在[QueryUniqerResultImpl]中查餐桌自动下单方案错误:").append(e.getMessage()).toString());
            return 0;
        }
    }

    /**
     * Assembles the full bill view of a table as JSON. It contains the order header, the add-on
     * batches each holding its detail lines, the refund batches with their cancelled lines, the
     * total item count, and the rounded sum of detail amounts. A positive oid selects that order
     * directly; otherwise the unpaid order of the table with code tableId is used. It returns a
     * plain "order invalid" text when no order matches, and an empty JSON object if a step throws
     * before the results are put.
     */
    @Override
    public String findTableById(int tableId, int oid) {
        net.sf.json.JSONObject json = new net.sf.json.JSONObject();
        try {
            // 订单信息
            String orderSQL = "select a.id as orderId ,a.OrderDateTime,a.ORCD as orcd, a.isPayOff ,a.payway, a.describe , a.tableId , b.Name as tableName,a.palmID , isNull(dsamount,0) as dsamount , " +
                    "isNull(DirectDSAmount,0) as DirectDSAmount, isNull(Discount,1) as discount, a.peopleNum ,a.op,  a.Amount  from orders a  INNER JOIN tables b ON b.code= a.TableID  ";
            if (oid > 0) {
                orderSQL += " where a.id = " + oid;
            } else {
                orderSQL += " where a.IsPayoff=0 and b.code = " + tableId;
            }
            String bill = getDatabaseService().queryAllAsJson(orderSQL);
            net.sf.json.JSONObject orderJson = net.sf.json.JSONObject.fromObject(bill);
            net.sf.json.JSONArray orderArray = orderJson.getJSONArray("rows");
            if (orderArray.size() == 0)
                return "订单号失效";

            net.sf.json.JSONObject orderRow = orderArray.getJSONObject(0);
            PageOrderVO pageOrderVO = JSONObject.parseObject(orderRow.toString(), PageOrderVO.class);
            // The order time is taken from the raw row through JsonUtils.getTime and overrides
            // whatever the bean mapping produced for it.
            pageOrderVO.setOrderDateTime(JsonUtils.getTime(orderRow.toString(), "OrderDateTime"));
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String orderId = pageOrderVO.getOrderId();
            pageOrderVO.setDsAmount(OrderAmTool.Currency(pageOrderVO.getDsAmount()));

            // 查询反结/加单/注释
            String odbaSQL = new StringBuilder("select OBGD , OBDT,OBMM,OBTYP,OBAN from ODBA where   OBOI = ").append(orderId).toString();
            String odbaStr = getDatabaseService().queryAllAsJson(odbaSQL);
            net.sf.json.JSONObject odbaJson = net.sf.json.JSONObject.fromObject(odbaStr);
            net.sf.json.JSONArray jsonArray = odbaJson.getJSONArray("rows");
            List<DescribeTimeVO> odbaList = new ArrayList<>();
            for (Object o : jsonArray) {
                net.sf.json.JSONObject jsonObject = net.sf.json.JSONObject.fromObject(o);
                // OBDT arrives as a JSON object whose "time" field holds epoch milliseconds. That
                // field is parsed to a long and formatted with the pattern above.
                Object obdt = jsonObject.get("OBDT");
                net.sf.json.JSONObject obdtJson = net.sf.json.JSONObject.fromObject(obdt);
                Object timeStr = obdtJson.get("time");
                Long time = Long.parseLong(timeStr.toString());
                String format = simpleDateFormat.format(new Date(time));
                DescribeTimeVO describeTime = new DescribeTimeVO(jsonObject.get("OBGD").toString(), format);
                describeTime.setOBTYP(jsonObject.get("OBTYP").toString());
                describeTime.setAddNum((Integer) jsonObject.get("OBAN"));
                // Refund batches (type 1) take their description from OBMM, where addODBAInfo
                // writes refund memos. Other batches keep the OBGD text passed to the constructor.
                if (describeTime.getOBTYP().equals("1"))
                    describeTime.setDescribe(jsonObject.get("OBMM").toString());
                odbaList.add(describeTime);
            }
            // 菜品信息
            String itemSQL = new StringBuilder("select d.id AS detailId, d.addNum , d.menuId,d.menuName , d.quantity , d.TcancelNum as cancelNum ,  d.unit ")
                    .append(",  d.price, d.discount , d.amount , d.describe, ISNULL(d.scna,0) as scna, d.MSID as msid, d.SMID as smid,")
                    .append("d.MNTY as mnty,d.PalmID as palmId,d.outTag  from detail d  where  d.OrderID =  ").append(orderId).toString();
            String item = getDatabaseService().queryAllAsJson(itemSQL);
            net.sf.json.JSONObject detailJSON = net.sf.json.JSONObject.fromObject(item);
            net.sf.json.JSONArray detailArray = detailJSON.getJSONArray("rows");
            List<PageDetailVO> pageDetailVOS = JSONArray.parseArray(detailArray.toString(), PageDetailVO.class);

            //计算下单与加单
            HashMap<String, Integer> kind = pageOrderVO.getKind();
            List<AddDetailVO> addDetailVOS = pageOrderVO.getAddVOList();
            AtomicInteger addIndex = new AtomicInteger(0);
            // Non-refund odba rows are numbered 0, 1, 2… in the order the query returned them, and
            // each creates one AddDetailVO. The first one's time is also written as orderDateTime
            // on the raw order row.
            for (DescribeTimeVO describeTimeVO : odbaList) {
                if (!describeTimeVO.getOBTYP().equals("1")) {
                    if (addIndex.get() == 0)
                        (orderArray.getJSONObject(0)).put("orderDateTime", describeTimeVO.getDateTime());
                    addDetailVOS.add(new AddDetailVO(addIndex.get(), describeTimeVO.getDescribe(), describeTimeVO.getDateTime()));
                    addIndex.getAndIncrement();
                }
            }

            addIndex.set(0);
            Integer menuQuantity = 0;
            Double sumAmount = new Double(0);
            // Every detail adds its quantity, truncated to an int, to menuQuantity, and its amount
            // (when present) to sumAmount. Only lines with a positive quantity are placed into a
            // batch and counted per category.
            for (PageDetailVO pageDetailVO : pageDetailVOS) {
                Double quantity = pageDetailVO.getQuantity();
                if (pageDetailVO.getAmount() != null) sumAmount += pageDetailVO.getAmount();
                int i = quantity.intValue();
                menuQuantity += i;
                if (pageDetailVO.getQuantity() > 0) {
                    Integer addNum = pageDetailVO.getAddNum();
                    // A line goes into the batch whose index equals its addNum. If addNum is past
                    // the known batches it lands in the last one. When no batch exists at all, a
                    // batch 0 dated with the order time is created first. Example: with 3 batches,
                    // addNum 5 puts the line into index 2.
                    if (addNum < addDetailVOS.size()) {
                        addDetailVOS.get(addNum).getInfo().add(pageDetailVO);
                    } else {
                        if (addDetailVOS.size() == 0) {
                            AddDetailVO addDetailVO = new AddDetailVO(0, "", pageOrderVO.getOrderDateTime());
                            addDetailVOS.add(addDetailVO);
                        }
                        addDetailVOS.get(addDetailVOS.size() - 1).getInfo().add(pageDetailVO);
                    }
                    //生成类别list
                    String scna = pageDetailVO.getScna();
                    Integer count = kind.get(scna);
                    if (count == null) {
                        kind.put(scna, 1);
                    } else {
                        kind.put(scna, count + 1);
                    }
                }
            }

            //退菜
            String refundSQL = new StringBuilder("select d.addNum,d.menuId,d.menuName , d.quantity  ,  d.unit ,  d.price, d.discount ,amount ,describe,d.palmID  from cancelMenuDetail d  where  d.orderId =  ").append(orderId).append(" order by addNum ").toString();
            item = getDatabaseService().queryAllAsJson(refundSQL);
            detailJSON = net.sf.json.JSONObject.fromObject(item);
            detailArray = detailJSON.getJSONArray("rows");
            List<PageDetailVO> refundVoList = JSONArray.parseArray(detailArray.toString(), PageDetailVO.class);

            // Each refund odba row (type 1) becomes one refund batch that keeps its own OBAN as
            // its number.
            List<AddDetailVO> refundList = new ArrayList<>();
            for (DescribeTimeVO describeTimeVO : odbaList) {
                if (describeTimeVO.getOBTYP().equals("1")) {
                    refundList.add(new AddDetailVO(describeTimeVO.getAddNum(), describeTimeVO.getDescribe(), describeTimeVO.getDateTime()));
                }
            }

            // Refund lines are processed only when at least one refund batch exists. Each line
            // adds its truncated, usually negative, quantity to menuQuantity, so 5 ordered and 2
            // refunded give 3. A line with addNum n is attached to the n-th refund batch, counting
            // from 1.
            if (refundList.size() > 0) {
                for (PageDetailVO pageDetailVO : refundVoList) {
                    Double quantity = pageDetailVO.getQuantity();
                    int i = quantity.intValue();
                    menuQuantity += i;

                    if (pageDetailVO.getQuantity() < 0) {
                        Integer addNum = pageDetailVO.getAddNum();
                        if (refundList.size() >= addNum && (refundList.get(addNum - 1) != null))
                            refundList.get(addNum - 1).getInfo().add(pageDetailVO);
                    }
                }
            }

            // The summed detail amount is rounded half-up to two decimals and becomes both the
            // order's amount and the total. Example: 12.345 gives 12.35.
            double total = getCurrency(sumAmount);
            pageOrderVO.setAmount(total);
            json.put("menuQuantity", menuQuantity);
            json.put("order", pageOrderVO);
            json.put("refund", refundList);
            json.put("total", total);
            json.put("orderId", orderId);
            json.put("tableId", pageOrderVO.getTableId());

            int len = json.toString().length();
            LogUtil.info(new StringBuilder("查台数据大小").append(len).toString());
            LogUtil.info(new StringBuilder("查台数据:").append(json.toString()).toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    /**
     * Rounds to two decimals, half-up, by dividing by one at scale 2. Building the BigDecimal from
     * Double.toString keeps the decimal text the double prints as, so 2.675 becomes 2.68 rather
     * than following its binary value 2.67499….
     */
    private double getCurrency(double v) {
        BigDecimal b = new BigDecimal(Double.toString(v));
        BigDecimal one = new BigDecimal("1");
        return b.divide(one, 2, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    /**
     * Resets the table with code tableId so it holds no order. It clears the order link, times,
     * salesman, merge and lock fields, and zeroes the counters and temporary amount. Status
     * becomes 'A', or 'T' when noClear is 1; the two statements differ only in that value. It
     * returns a success text, or null when the update throws.
     */
    @Override
    public String cleanTableById(int tableId, int noClear) {
        String result = null;
        String sql = new StringBuilder("update tables  set status = 'A',orderId = null, strDateTime = null ,endDateTime = null, saleMan = null ")
                .append(", isUse= 0,cina = null, isAcd = null, dTableId = null, oldCode = null,tmpAmount = 0 , isPrn = 0 , popNum = 0 , isServer = 0 , vip = null ")
                .append(",nearTime = null, okTime = 0 ,uniteTable = null, ypCode = null, lockTime = null  where code = ").append(tableId).toString();
        if (noClear == 1) {
            sql = new StringBuilder("update tables  set status = 'T',orderId = null, strDateTime = null ,endDateTime = null, saleMan = null ")
                    .append(", isUse= 0,cina = null, isAcd = null, dTableId = null, oldCode = null,tmpAmount = 0 , isPrn = 0 , popNum = 0 , isServer = 0 , vip = null ")
                    .append(",nearTime = null, okTime = 0 ,uniteTable = null, ypCode = null, lockTime = null  where code = ").append(tableId).toString();
        }
        try {
            getDatabaseService().executeTransactHql(sql);
            result = "清台成功";
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Sets the table with code tableId to status 'C', the status findTable requires for an open
     * table. On failure it logs and returns a sync-failed text instead of the success text.
     */
    @Override
    public String openTableById(int tableId) {
        StringBuilder result = new StringBuilder("");
        String sql = new StringBuilder("update tables  set status = 'C' where code = ").append(tableId).toString();
        try {
            this.getDatabaseService().executeTransactHql(sql);
            result.append("开台成功");
        } catch (Exception e) {
            logger.info(new StringBuilder(String.valueOf(tableId)).append("/程序出问题").append(e.getMessage()).toString());
            result.append(" /同步失败");
        }
        return result.toString();
    }

    /**
     * Returns the Status of the table with code tableId. It returns null when tableId is -1, when
     * no table matches (stringValue's fallback is null), or when the query throws.
     */
    @Override
    public String findStatusByTableId(int tableId) {
        String status = null;
        try {
            if (tableId != -1) {
                String sql = "select b.Status from tables b  where code = ? ";
                status = this.getDatabaseService().getUniqueResultTSQL(sql, new Object[]{tableId}).stringValue(null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return status;
    }

    /**
     * Sums the order's Vdetail amounts in two parts, lines with discount 1 and lines with any
     * other discount, and adds them. Example: 30 + 20 gives 50. A result read back as the text
     * "null" (no matching rows) leaves that part at 0, and any exception returns whatever had been
     * added so far.
     */
    @Override
    public BigDecimal calculateTotal(int orderId) {
        String originalStr = null;
        BigDecimal originalTotal = new BigDecimal(0);
        try {
            //计算不参与折扣部分
            String originalSQL = new StringBuilder("select sum(amount) as amount from Vdetail  where ( discount = 1 ) and orderId= ").append(orderId).toString();
            originalStr = this.getDatabaseService().queryTotal(originalSQL);
            if (!originalStr.equals("null"))
                originalTotal = BigDecimal.valueOf(Double.parseDouble(originalStr));

            //计算参与折扣部分
            String discountSQL = new StringBuilder("select sum(amount) as amount from Vdetail  where discount!= 1  and orderId= ").append(orderId).toString();
            String discountStr = this.getDatabaseService().queryTotal(discountSQL);
            if (!discountStr.equals("null")) {
                BigDecimal discountTotal = BigDecimal.valueOf(Double.parseDouble(discountStr));
                originalTotal = originalTotal.add(discountTotal);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return originalTotal;
    }

    /**
     * 查询在线支付结果, 支付成功时结账
     *
     * @param checkOutVO
     * @return
     */
    @Override
    public String refund(CheckOutVO checkOutVO) {
        // Builds a signed gateway query for the order's pending trade. Quick-cashier calls
        // (isQuick 1) use the caller's reference number. Other calls take the newest Alipay_off
        // row still at Query_status 0 for this order. An empty trade number means nothing is
        // pending, and the order is reported as closed without calling the gateway.
        LogUtil.info(new StringBuilder("进入支付查单过程：").append(checkOutVO.getOrderId()).toString());

        Map<String, String> map = new HashMap<>();
        map.put("mchnt_cd", MchntCacheUtils.getMchntCach().get(MchntCacheUtils.MCHNTCD).toString());
        map.put("act", "order");
        //根据订单号去查询订单
        String tradeNo = "";
        if (checkOutVO.getIsQuick() == 1) {
            tradeNo = checkOutVO.getRefernumber();
            map.put("trade_no", tradeNo);
        } else {
            tradeNo = getPayTradeNo(checkOutVO.getOrderId().toString());
            map.put("trade_no", tradeNo);
        }
        if (tradeNo.equals(""))
            return new StringBuilder("渠道:订单已被关闭,").append(checkOutVO.getOrderId()).toString();

        // The signature covers only mchnt_cd, act and trade_no; status, sign and sign_type are
        // added after it is computed and are not part of the signed fields.
        String signKey = MchntCacheUtils.getMchntCach().get(MchntCacheUtils.SIGNKEY).toString();
        String sign = Md5Utils.createSign(signKey, map);
        if (sign == null) {
            logger.error("加密失败,数据错误");
        }
        map.put("status", "0");
        map.put("sign", sign);
        map.put("sign_type", "MD5");
        LogUtil.info(new StringBuilder("支付查询：").append(map.toString()).toString());

        String payUrl = MchntCacheUtils.getMchntCach().get(MchntCacheUtils.PAYURL).toString();
        // The gateway replies with JSON carrying msg, code and data. Any msg other than SUCCESS
        // ends the method with "msg,orderId".
        String result = HttpUtils.httpPost(new StringBuilder(payUrl).append("/api/pay/query").toString(), map, "");
        JSONObject json = JSON.parseObject(result);

        LogUtil.info(new StringBuilder("支付查询返回：").append(json.toJSONString()).toString());
        String msg = new StringBuilder().append(json.get("msg")).toString();
        // A closed-order message also deletes the pending Alipay_off row, so getPayTradeNo stops
        // returning that trade. Code -50 is reported as payment in progress, and code -100 with a
        // message containing 成功 as waiting for the password.
        if (!msg.equals("SUCCESS")) {
            if (msg.equals("渠道:订单已被关闭"))
                payAfterToDel(tradeNo);

            String code = new StringBuilder().append(json.get("code")).toString();
            if (code.equals("-50")) {
                msg = "用户正在支付中";
            } else if (code.equals("-100")) {
                if (msg.contains("成功"))
                    msg = "等待输入密码";
            }
            return new StringBuilder(msg).append(",").append(checkOutVO.getOrderId()).toString();
        }

        //5.返回数据解析
        Object data = json.get("data");
        JSONObject jsonObject = JSON.parseObject(data.toString());
        Object type = jsonObject.get("type");
        Object payOrderId = jsonObject.get("trade_no");
        Object status = jsonObject.get("status");
        // Status "2" in data is the only case that settles. The reported money becomes the
        // checkout amount, and the gateway type maps to a pay code and flag: ALIPAY→ZFB/2,
        // WECHAT→WX/3, BANK→BANK/1, anything else WX with the flag unchanged. The pending row is
        // then closed. Quick-cashier trades return at once, while others go through checkOut.
        if (status.toString().equals("2")) {
            Object amountJSON = jsonObject.get("money");
            // strToBigDecimal turns missing or malformed money into 0 instead of throwing.
            BigDecimal amount = strToBigDecimal(amountJSON.toString());

            checkOutVO.setAmount(amount);
            checkOutVO.setMemo("");
            String payType = "WX";
            if (type.equals("ALIPAY")) {
                payType = "ZFB";
                checkOutVO.setOnlinePayflag(2);
            } else if (type.equals("WECHAT")) {
                payType = "WX";
                checkOutVO.setOnlinePayflag(3);
            } else if (type.equals("BANK")) {
                payType = "BANK";
                checkOutVO.setOnlinePayflag(1);
            }
            payAfterToDb(checkOutVO, payOrderId.toString(), payType, amount);
            if (checkOutVO.getIsQuick() == 1) {
                return new StringBuilder("快速收银完成,").append(type).append(",").append(payOrderId).append(",").append(checkOutVO.getRefernumber()).toString();
            } else {
                return new StringBuilder(checkOut(checkOutVO)).append(",").append(type).append(",").append(checkOutVO.getOrderId()).toString();
            }
        }
        // Any other status is returned as "status,type,trade_no" without touching the database.
        return status + "," + type + "," + payOrderId;
    }

    /**
     * Uploads menu images from a folder to Qiniu under keys of the form shopId_baseName. Example:
     * shop 12 and file 305.jpg upload as 12_305. A file whose base name is default is held back.
     * If the number of uploaded names differs from the number of menu ids, the ids that got no
     * file are listed in the result and each receives the default image. When there is no default
     * image, the result says so instead.
     */
    @Override
    public String uploadFile(File folder) throws Exception {
        String shopSQL = "select shopId from station";
        String shopId = getDatabaseService().getUniqueResultTSQL(shopSQL).stringValue(null);
        StringBuilder sb = new StringBuilder();

        String menuSQL = "select id from menu ";
        String menu = getDatabaseService().queryAllAsJson(menuSQL);
        net.sf.json.JSONObject jsonObject = net.sf.json.JSONObject.fromObject(menu);
        Object rows = jsonObject.get("rows");
        Object parse = JSONArray.parse(rows.toString());
        List<MenuId> menuIdList = JSONArray.parseArray(parse.toString(), MenuId.class);

        List<String> pullList = new ArrayList<>();
        File defaultFile = null;

        if (folder.isDirectory()) {
            FileInputStream inputStream = null;
            ConstantQiniu constantQiniu = null;
            for (File file : folder.listFiles()) {
                String name = file.getName();
                // The key uses the text before the first dot, so 305.small.jpg uploads as 305.
                name = name.substring(0, name.indexOf("."));
                if (name.equals("default")) {
                    defaultFile = file;
                    continue;
                }
                System.out.println(new StringBuilder("文件:").append(file.getAbsolutePath()).toString());
                inputStream = new FileInputStream(file);
                constantQiniu = new ConstantQiniu();
                QiNiuUtils.uploadQNImg(inputStream, new StringBuilder(String.valueOf(shopId)).append("_").append(name).toString(), constantQiniu);
                inputStream.close();
                pullList.add(name);
            }
        }

        HashMap<String, Integer> map = new HashMap<>();
        for (String menuId : pullList) {
            map.put(menuId, 1);
        }

        FileInputStream inputStream = null;
        ConstantQiniu constantQiniu = null;
        // The leftover check runs only when the counts differ. Each uploaded name removes its
        // matching menu id and then jumps to the next name, so the inner loop never keeps
        // iterating a list it has just changed.
        if (pullList.size() != menuIdList.size()) {
            sb.append("未上传的菜品id: ");
            //移除已上传的菜品
            first:
            for (String pull : pullList) {
                for (MenuId menuId : menuIdList) {
                    if (pull.equals(menuId.getId())) {
                        menuIdList.remove(menuId);
                        continue first;
                    }
                }
            }

            for (MenuId menuId : menuIdList) {
                sb.append(new StringBuilder(String.valueOf(menuId.getId())).append(",").toString());
            }

            if (defaultFile == null) {
                sb.append("未设置默认图片 , 文件名为default.jpg");
            } else {
                for (MenuId menuId : menuIdList) {
                    // A new stream is opened for each id so that every upload reads the default
                    // file from its start.
                    inputStream = new FileInputStream(defaultFile);
                    constantQiniu = new ConstantQiniu();
                    QiNiuUtils.uploadQNImg(inputStream, new StringBuilder(String.valueOf(shopId)).append("_").append(menuId.getId()).toString(), constantQiniu);
                    inputStream.close();
                }
            }

        }
        return new StringBuilder("文件传输完成").append(sb).toString();
    }

    /**
     * Sums the order's Vdetail amounts that take part in discounting. With isAll 1 that is every
     * line that is not special. Otherwise it is only lines with Candiscount=1, isdiscount=1,
     * isSpecial=0 and discount=1. orderId is trimmed and parsed as a long; a non-numeric id throws
     * inside the try and returns 0.
     */
    @Override
    public BigDecimal calDiscountTotal(String orderId, Integer isAll) {
        BigDecimal originalTotal = new BigDecimal(0);
        try {
            //计算参与折扣部分
            String discountSQL = "";
            if (isAll == 1) {
                discountSQL = new StringBuilder("select sum(isnull(amount,0)) as amount from Vdetail where isnull(isSpecial,0)=0 and orderid=").append(Long.parseLong(orderId.trim())).toString();
            } else {
                discountSQL = new StringBuilder("select sum(isnull(amount,0)) as amount from Vdetail where (Candiscount=1 and isdiscount=1  and isSpecial=0 and discount=1) and orderId= ").append(Long.parseLong(orderId.trim())).toString();
            }

            String discountStr = this.getDatabaseService().queryTotal(discountSQL);
            if (!discountStr.equals("null")) {
                BigDecimal discountTotal = BigDecimal.valueOf(Double.parseDouble(discountStr));
                originalTotal = originalTotal.add(discountTotal);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return originalTotal;
    }

    /**
     * Counterpart of calDiscountTotal. With isAll 1 it sums the special lines; otherwise it sums
     * every line that does not meet all four discount conditions. It returns 0 on an empty sum or
     * on error.
     */
    @Override
    public BigDecimal calNotDiscountTotal(String orderId, Integer isAll) {
        String originalStr = null;
        BigDecimal originalTotal = new BigDecimal(0);
        try {

            //计算不参与折扣部分
            String originalSQL = "";
            if (isAll == 1) {
                originalSQL = new StringBuilder("select sum(amount) as amount from Vdetail where isnull(isSpecial,0)=1 and orderid=").append(Long.parseLong(orderId.trim())).toString();
            } else {
                originalSQL = new StringBuilder("select sum(amount) as amount from Vdetail where not (isnull(candiscount,0)=1 and isnull(isdiscount,0)=1  and isSpecial=0 and discount=1) and orderId= ").append(Long.parseLong(orderId.trim())).toString();
            }
            originalStr = this.getDatabaseService().queryTotal(originalSQL);
            if (!originalStr.equals("null"))
                originalTotal = BigDecimal.valueOf(Double.parseDouble(originalStr));

        } catch (Exception e) {
            e.printStackTrace();
        }
        return originalTotal;
    }

    /**
     * Stores the order total as the TmpAmount of the table with this code. BigDecimal's toString
     * supplies the number text, and failures are only printed.
     */
    @Override
    public void updateTmpAmount(BigDecimal orderTotal, int code) {
        String sql = new StringBuilder("Update Tables set TmpAmount=").append(orderTotal).append("where Code=").append(code).toString();
        try {
            this.getDatabaseService().executeTransactHql(sql);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Entry point for paying an order. Offline payments go straight to checkOut and return
     * "result,0,orderId". Online payments first need the suppression, accuracy, way, merchant code
     * and sign key settings. They then build a signed POS request, save a pending record, post it,
     * and on SUCCESS settle the record. After that they either finish a quick sale or check out
     * the order.
     */
    @Override
    public String sendPayment(CheckOutVO checkOutVO) {
        if (!checkOutVO.checkOnline()) {
            LogUtil.info("进入非在线支付模式...");
            return new StringBuilder(checkOut(checkOutVO)).append(",0,").append(checkOutVO.getOrderId()).toString();
        }
        LogUtil.info("进入在线支付...");
        //1.获取配置信息
        Map<String, Object> mchntCach = MchntCacheUtils.getMchntCach();
        // Only keys present in the cache are checked; any of the five named keys that maps to null
        // stops the payment with a not-configured message.
        for (String key : mchntCach.keySet()) {
            if (key.equals(MchntCacheUtils.SUPPRESSION) || key.equals(MchntCacheUtils.ACCURACY) || key.equals(MchntCacheUtils.WAY) || key.equals(MchntCacheUtils.MCHNTCD) || key.equals(MchntCacheUtils.SIGNKEY)) {
                Object object = mchntCach.get(key);
                if (object == null) return "商户支付信息未配置";
            }
        }

        //2.封装数据
        Map<String, String> map = new HashMap<>();
        map.put("mchnt_cd", mchntCach.get(MchntCacheUtils.MCHNTCD).toString());
        // onlineflag 1 requests a bank payment; every other value is sent as alipay.
        if (checkOutVO.getOnlineflag() == 1) {
            map.put("type", "bank");
        } else {
            map.put("type", "alipay");
        }
        // Without an order id, -1 is stored on the checkout and a random number from RandomUtils
        // is used as the order number. A non-blank orcdId overrides the order number in either
        // case.
        if (checkOutVO.getOrderId() == null)
            checkOutVO.setOrderId(-1);

        String orderId = new StringBuilder().append(checkOutVO.getOrderId()).toString();
        if (checkOutVO.getOrderId() == -1) {
            orderId = RandomUtils.getRandom();
        }

        String orcdId = checkOutVO.getOrcdId();
        if (Assert.notNULL(orcdId)) {
            orderId = orcdId.trim();
        }
        // The trade number is the shop id, the order number and the current epoch milliseconds
        // joined as text, e.g. shop "12", order "345" and time T give "12345T". Quick-cashier
        // calls reuse the caller's reference number instead.
        String tradeNo = new StringBuilder(mchntCach.get(MchntCacheUtils.SHOPID).toString()).append(orderId).append(System.currentTimeMillis()).toString();
        if (checkOutVO.getIsQuick() == 1) {
            tradeNo = checkOutVO.getRefernumber();
        }
        // The product name is KD when flag is null or 0 and TD otherwise, followed by
        // shopId-orderNumber, e.g. KD12-345.
        String name;
        if (checkOutVO.getFlag() == null || checkOutVO.getFlag() == 0) {
            name = new StringBuilder("KD").append(mchntCach.get(MchntCacheUtils.SHOPID).toString()).append("-").append(orderId).toString();
        } else {
            name = new StringBuilder("TD").append(mchntCach.get(MchntCacheUtils.SHOPID).toString()).append("-").append(orderId).toString();
        }
        // With an orcdId the title marks the order as a pickup (取). Otherwise it is set only when
        // the order number parses as a positive int. Integer.valueOf here needs the order number
        // to be numeric text within int range.
        String title = "";
        if (Assert.notNULL(orcdId)) {
            title = new StringBuilder("桌号：").append(checkOutVO.getTableId()).append(" (取)订单:").append(checkOutVO.getOrderId()).toString();
        } else if (Integer.valueOf(orderId) > 0) {
            title = new StringBuilder("桌号：").append(checkOutVO.getTableId()).append(" 订单:").append(checkOutVO.getOrderId()).toString();
        }
        map.put("out_trade_no", tradeNo);
        map.put("sitename", title);
        map.put("notify_url", mchntCach.get(MchntCacheUtils.NOTIFYURL) + "/mobserver/checkOut.do");
        map.put("return_url", mchntCach.get(MchntCacheUtils.RETURNURL) + "/mobserver/checkOut.do");
        map.put("name", name);
        map.put("money", new StringBuilder().append(checkOutVO.getOnlineAmount()).toString());
        map.put("auth_code", checkOutVO.getAuthCode());
        map.put("sub_openid", "");
        map.put("sub_appid", "");
        // The signature covers every field above. A null signature returns a busy message before
        // anything is stored or sent.
        String signKey = mchntCach.get(MchntCacheUtils.SIGNKEY).toString();
        String sign = Md5Utils.createSign(signKey, map);
        if (sign == null) {
            logger.error("加密失败,数据错误");
            return "系统繁忙";
        }
        map.put("sign", sign);
        map.put("sign_type", "MD5");
        // The record is saved before the gateway call, with Query_status 0, pay type WX and the
        // checkout amount. This lets refund find it by order id through getPayTradeNo, and lets
        // payAfterToDb settle it by trade number.
        payBeforeToDb(checkOutVO, tradeNo, checkOutVO.getAmount().toString(), "WX");

        LogUtil.info(new StringBuilder("支付请求：").append(mchntCach.get(MchntCacheUtils.PAYURL)).append("/api/pay/pos ").append(JsonUtils.toJson(map)).toString());
        String connect = HttpUtils.httpPost(mchntCach.get(MchntCacheUtils.PAYURL) + "/api/pay/pos", map, "");
        JSONObject json = JSON.parseObject(connect);

        String msg = new StringBuilder().append(json.get("msg")).toString();
        LogUtil.info(new StringBuilder("支付返回：").append(json.toJSONString()).toString());
        //3.解析返回结果
        boolean isSuccess = false;
        if (msg.equals("SUCCESS")) {
            isSuccess = true;
        }

        // A failed call returns "msg,orderNumber", with the trade number appended when an orcdId
        // was given.
        if (!isSuccess) {
            if (Assert.notNULL(orcdId)) {
                return new StringBuilder(msg).append(",").append(orderId).append(",").append(tradeNo).toString();
            } else {
                return new StringBuilder(msg).append(",").append(orderId).toString();
            }
        }

        //5.返回数据解析
        Object data = json.get("data");
        LogUtil.info("支付返回", data.toString());
        JSONObject jsonObject = JSON.parseObject(data.toString());
        Object type = jsonObject.get("type");
        String payType = "WX";
        String money = jsonObject.get("money").toString();
        // Same type mapping as in refund. The money the gateway reports then replaces onlineAmount
        // and is written as the settled amount.
        if (type.equals("ALIPAY")) {
            payType = "ZFB";
            checkOutVO.setOnlinePayflag(2);
        } else if (type.equals("WECHAT")) {
            payType = "WX";
            checkOutVO.setOnlinePayflag(3);
        } else if (type.equals("BANK")) {
            payType = "BANK";
            checkOutVO.setOnlinePayflag(1);
        }
        checkOutVO.setOnlineAmount(strToBigDecimal(money));
        payAfterToDb(checkOutVO, tradeNo, payType, strToBigDecimal(money));
        // A quick sale (tableId -1) stops after recording the payment. Other calls continue into
        // checkOut, and its message is followed by the type and the order number.
        if (checkOutVO.getTableId() == -1) {
            return new StringBuilder("快速收银完成,").append(type).append(",").append(tradeNo).append(",").append(checkOutVO.getRefernumber()).toString();
        } else {
            LogUtil.info("在线支付完成，进入结账...");
            return new StringBuilder(checkOut(checkOutVO)).append(",").append(type).append(",").append(orderId).toString();
        }

    }


    /**
     * Returns the trade number of the newest record still at Query_status 0 for the order. It
     * returns an empty string when there is none or the query throws.
     */
    private String getPayTradeNo(String orderId) {
        String sql = "select Trade_No from Alipay_off where Query_status=0 and SC_order_id=? order by id desc";
        String tradeNo = "";
        try {
            tradeNo = getDatabaseService().getUniqueResultTSQL(sql, new Object[]{orderId}).stringValue("");
        } catch (Exception ex) {
        }
        return tradeNo;
    }

    /**
     * Defaults to checking for an existing record first, so a trade number already stored is not
     * inserted twice.
     */
    private void payBeforeToDb(CheckOutVO checkOutVO, String tradeNo, String money, String payType) {
        payBeforeToDb(checkOutVO, tradeNo, money, payType, true);
    }

    /**
     * Stores a payment record for tradeNo unless one already exists. The existence check runs only
     * when isCheck is true, and a failed check counts as no record. Checked inserts start pending
     * (status 0) for payAfterToDb to settle. Unchecked inserts, which writeOnlineOrMemPay makes,
     * are stored as settled (status 1). The amount, auth code, reference number, trace and
     * optional pay id and name are copied from the checkout.
     */
    private void payBeforeToDb(CheckOutVO checkOutVO, String tradeNo, String money, String payType, boolean isCheck) {
        //存数据 等待查询
        String sql = "select count(1) as num from Alipay_off where Trade_No =?";
        int num = 0;
        if (isCheck)
            try {
                num = this.getDatabaseService().getUniqueResultTSQL(sql, new Object[]{tradeNo}).intValue(0);
            } catch (Exception e) {
            }
        if (num == 0) {
            AliPayOff aliPayOff = new AliPayOff();
            aliPayOff.setAmount(checkOutVO.getAmount());
            aliPayOff.setUrl(checkOutVO.getAuthCode());
            aliPayOff.setFactamount(strToBigDecimal(money));
            aliPayOff.setScOrderId(checkOutVO.getOrderId().toString());
            aliPayOff.setPayType(payType);
            aliPayOff.setQueryTime(new Date());
            aliPayOff.setTradeNo(tradeNo);
            aliPayOff.setAppid(checkOutVO.getRefernumber());
            if (isCheck) {
                aliPayOff.setQueryStatus(0);
            } else {
                aliPayOff.setQueryStatus(1);
            }
            aliPayOff.setSellerEmail(checkOutVO.getOnlineTrace());
            if (StringUtils.isNotEmptyOrNull(checkOutVO.getOnlinePayId()))
                aliPayOff.setPayId(checkOutVO.getOnlinePayId());
            if (StringUtils.isNotEmptyOrNull(checkOutVO.getOnlinePayName()))
                aliPayOff.setPayName(checkOutVO.getOnlinePayName());
            LogUtil.info(new StringBuilder("aliPayOff信息:").append(JsonUtils.toJson(aliPayOff)).toString());
            alipayOffService.savePayOff(aliPayOff);
        }
    }

    /**
     * Settles the pending record by setting status 1 with the actual amount and pay type. Only
     * rows still at 0 match, so a second call for the same trade changes nothing; errors are
     * swallowed.
     */
    private void payAfterToDb(CheckOutVO checkOutVO, String tradeNo, String payType, BigDecimal money) {
        String updateSQL = "update Alipay_off set Query_status=1,factAmount=?, payType=? where Query_status=0 and Trade_No=?";
        try {
            getDatabaseService().executeTransactHql(updateSQL, new Object[]{money, payType, tradeNo});
        } catch (Exception e) {
        }
    }

    /**
     * Writes an order id onto a trade that is already settled (status 1). Errors are swallowed.
     */
    @Override
    public void payAftertoOrderId(String tradeNo, String orderId) {
        String updateSQL = "update Alipay_off set SC_order_id=? where Query_status=1 and Trade_No=?";
        try {
            getDatabaseService().executeTransactHql(updateSQL, new Object[]{orderId, tradeNo});
        } catch (Exception e) {
        }
    }

    /**
     * Deletes the pending (status 0) record of a trade. After that, getPayTradeNo no longer
     * returns it and refund reports the order as closed.
     */
    private void payAfterToDel(String tradeNo) {
        String delSQL = "DELETE FROM Alipay_off where Query_status=0 and Trade_No=?";
        try {
            getDatabaseService().executeTransactHql(delSQL, new Object[]{tradeNo});
        } catch (Exception e) {
        }
    }

    /**
     * Parses decimal text and never throws. Example: "12.50" gives 12.50, while null or "abc"
     * gives 0.
     */
    private BigDecimal strToBigDecimal(String s) {
        try {
            return new BigDecimal(s);
        } catch (Exception e) {
            return new BigDecimal(0);
        }
    }

    /**
     * Reads the rounding settings from the merchant cache. It returns status 1 with a message when
     * accuracy or way is missing, otherwise status 0 with a two-entry map of way and accuracy.
     * Both values are cast to Integer, so any other stored type throws ClassCastException.
     */
    private R mchntCheck(Map mchntCach) {
        Integer accuracy = null;
        Object accuracyObj = mchntCach.get(MchntCacheUtils.ACCURACY);
        if (accuracyObj == null) {
            return new R(1, "去零精度未配置,请进行配置");
        } else {
            accuracy = (Integer) accuracyObj;
        }
        Integer way = null;
        Object wayObj = mchntCach.get(MchntCacheUtils.WAY);
        if (wayObj == null) {
            return new R(1, "去零方式未配置,请进行配置");
        } else {
            way = (Integer) wayObj;
        }
        Map<String, Integer> autoConfigInfo = new HashMap(2);
        autoConfigInfo.put(MchntCacheUtils.WAY, way);
        autoConfigInfo.put(MchntCacheUtils.ACCURACY, accuracy);
        return new R(0, autoConfigInfo);
    }

    /**
     * 计算去零后 算法
     *
     * @param wayAmount	实际支付金额
     * @param accuracy	精确度
     * @param way	去零方式
     * @return
     */
    private BigDecimal calAutoAmount(BigDecimal wayAmount, Integer accuracy, Integer way) {
        // Returns the amount removed by rounding, not the rounded total. Accuracy 0 rounds to
        // whole yuan and accuracy 1 to tenths (jiao); way 0 rounds half-up and way 1 truncates.
        // Example: 23.47 with accuracy 1 and way 1 becomes 23.4, returning 0.07; with accuracy 0
        // and way 0 it becomes 23, returning 0.47. Half-up can round upward, giving a negative
        // result (23.56 → 24 returns -0.44). Any other accuracy or way returns 0.
        logger.info(new StringBuilder("即将自动去零金额:『").append(wayAmount).append("』").toString());
        BigDecimal autoAmount = new BigDecimal(0);
        if (accuracy == 0) {
            //去零精度到《元》
            if (way == 0) {
                //四舍五入
                autoAmount = wayAmount;
                wayAmount = wayAmount.setScale(0, BigDecimal.ROUND_HALF_UP);
                autoAmount = autoAmount.subtract(wayAmount);
                logger.info(new StringBuilder("去零模式:『四舍五入』,精确到『元』,根据去零模式精度计算金额:『").append(wayAmount).append("』").toString());
                logger.info(new StringBuilder("去零模式:『四舍五入』,精确到『元』,自动去零金额为:『").append(autoAmount).append("』").toString());
            } else if (1 == way) {
                //自动截尾
                autoAmount = wayAmount;
                wayAmount = wayAmount.setScale(0, BigDecimal.ROUND_DOWN);
                autoAmount = autoAmount.subtract(wayAmount);
                logger.info(new StringBuilder("去零模式:『自动截尾』,精确到『元』,根据去零模式精度计算金额:『").append(wayAmount).append("』").toString());
                logger.info(new StringBuilder("去零模式:『自动截尾』,精确到『元』,自动去零金额为:『").append(autoAmount).append("』").toString());
            }
        } else if (1 == accuracy) {
            //去零精度到《角》
            if (way == 0) {
                //四舍五入
                autoAmount = wayAmount;
                wayAmount = wayAmount.setScale(1, BigDecimal.ROUND_HALF_UP);
                autoAmount = autoAmount.subtract(wayAmount);
                logger.info(new StringBuilder("去零模式:『四舍五入』,精确到『角』,根据去零模式精度计算金额:『").append(wayAmount).append("』").toString());
                logger.info(new StringBuilder("去零模式:『四舍五入』,精确到『角』,自动去零金额为:『").append(autoAmount).append("』").toString());
            } else if (1 == way) {
                //自动截尾
                autoAmount = wayAmount;
                wayAmount = wayAmount.setScale(1, BigDecimal.ROUND_DOWN);
                autoAmount = autoAmount.subtract(wayAmount);
                logger.info(new StringBuilder("去零模式:『自动截尾』,精确到『角』,根据去零模式精度计算金额:『").append(wayAmount).append("』").toString());
                logger.info(new StringBuilder("去零模式:『自动截尾』,精确到『角』,自动去零金额为:『").append(autoAmount).append("』").toString());
            }
        }
        return autoAmount;
    }

    /**
     * Applies automatic rounding only when the cached suppression setting is 1. Otherwise, or when
     * accuracy or way is missing (which is logged), it returns 0. Callers subtract the result from
     * orderAmount.
     */
    @Override
    public BigDecimal calAutoAmount(BigDecimal orderAmount) {
        BigDecimal autoAmount = new BigDecimal(0);
        Map mchntCach = MchntCacheUtils.getMchntCach();
        Object suppressionObj = mchntCach.get(MchntCacheUtils.SUPPRESSION);
        if (suppressionObj != null) {
            if (1 == (Integer) suppressionObj) {
                //去零 1 开启 / 0 关闭
                R checkR = mchntCheck(mchntCach);
                if (checkR.getStatus() == 0) {
                    Map mchntAutoInfo = (Map) checkR.getData();
                    Integer way = (Integer) mchntAutoInfo.get(MchntCacheUtils.WAY);
                    Integer accuracy = (Integer) mchntAutoInfo.get(MchntCacheUtils.ACCURACY);
                    autoAmount = calAutoAmount(orderAmount, accuracy, way);
                } else {
                    logger.info(checkR.getMessage());
                }
            }
        }
        return autoAmount;
    }

    /**
     * Recomputes what the order should cost and compares it with what the cashier reports as paid,
     * which is payAmount minus changeAmount. An empty string means they match; any other return is
     * the reason. The payable total is the detail sum minus the discount amount and the oddment,
     * less automatic rounding when autoZero is 1.
     */
    private String checkAmountIsPay(CheckOutVO checkOutVO) {
        String result = "";
        Integer orderId = checkOutVO.getOrderId();
        BigDecimal amount = checkOutVO.getPayAmount().subtract(checkOutVO.getChangeAmount());
        try {
            String sqlStr = new StringBuilder("Select isNull(OddMent,0) as oddMent,isNull(IsPayoff,0)  as isPayoff")
                    .append(",isNull(Alldiscount,0) as allDiscount ,isNull(Discount,1) as discount")
                    .append(",isNull(dsamount,0) as dsAmount, isNull(DirectDSAmount,0) as directDsamount")
                    .append(",tableID as tableId FROM Orders where id=").append(orderId)
                    .toString();
            CheckOrderAmount checkOrderAmount = OrderAmTool.getRowDate(this.getDatabaseService(), sqlStr);
            // A missing order returns at once with a does-not-exist message.
            if (checkOrderAmount == null) {
                result = new StringBuilder("此账单[").append(orderId.toString()).append("]不存在！").toString();
                LogUtil.info(new StringBuilder("支付金额验证失败...").append(result).toString());
                return result;
            }
            // An already settled order sets the message but does not return. The amount comparison
            // below still runs and replaces the message when the amounts differ.
            if (checkOrderAmount.getIsPayoff()) {
                result = new StringBuilder("此账单[").append(orderId.toString()).append("]已结！").toString();
            }
            sqlStr = new StringBuilder("Select sum(amount) as amount FROM Detail where orderid=").append(orderId).toString();
            BigDecimal ndamount = OrderAmTool.queryAmnount(this.getDatabaseService(), sqlStr, "amount");
            // When the order discount is not 1, the discount amount is recomputed instead of read:
            // discountable lines times (1 - discount). Example: discountable 100, non-discountable
            // 20 and discount 0.9 give ndamount 120 and dsAmount 10, so 110 is payable before the
            // oddment. allDiscount decides which lines count as discountable, as in
            // calDiscountTotal.
            if (checkOrderAmount.getDiscount().compareTo(BigDecimal.valueOf(1d)) != 0) {
                if (checkOrderAmount.getAllDiscount() == 1) {
                    sqlStr = new StringBuilder("select sum(isnull(amount,0)) as amount from Vdetail where (isnull(isSpecial,0)=0 and Discount=1)")
                            .append(" and orderid=").append(orderId).toString();
                } else {
                    sqlStr = new StringBuilder("select sum(amount) as amount from Vdetail where (Candiscount=1 and isdiscount=1  and isSpecial=0 and Discount=1)")
                            .append(" and orderid=").append(orderId).toString();
                }

                BigDecimal disAm = OrderAmTool.queryAmnount(this.getDatabaseService(), sqlStr, "amount");
                if (checkOrderAmount.getAllDiscount() == 1) {
                    sqlStr = new StringBuilder("select sum(isnull(amount,0)) as amount from Vdetail where not (isnull(isSpecial,0)=0 and Discount=1)")
                            .append(" and orderid=").append(orderId).toString();
                } else {
                    sqlStr = new StringBuilder("select sum(isnull(amount,0)) as amount from Vdetail where not (isnull(candiscount,0)=1 and isnull(isdiscount,0)=1 and isSpecial=0 and discount=1) ")
                            .append("and orderid=").append(orderId).toString();
                }

                BigDecimal noDisAm = OrderAmTool.queryAmnount(this.getDatabaseService(), sqlStr, "amount");
                ndamount = disAm.add(noDisAm);
                BigDecimal dsAmount = disAm.multiply(checkOrderAmount.getDiscount());
                dsAmount = disAm.subtract(dsAmount);
                checkOrderAmount.setDsAmount(dsAmount);

            }
            BigDecimal payableTotal = ndamount.subtract(checkOrderAmount.getDsAmount()).subtract(checkOrderAmount.getOddMent());
            if (checkOutVO.getAutoZero() == 1) {
                BigDecimal autoDirectAm = calAutoAmount(payableTotal);
                payableTotal = payableTotal.subtract(autoDirectAm);
            }
            // compareTo ignores scale, so 110.0 and 110.00 match. Any difference, e.g. 100 paid
            // against 110 payable, returns a message asking whether items were added.
            if (payableTotal.compareTo(amount) != 0) {
                result = new StringBuilder("此账单[").append(orderId.toString()).append("]支付金额是[").append(amount).append("],应付金额是")
                        .append("[").append(payableTotal).append("]，请检查是进行了加菜操作！").toString();
            }
        } catch (Exception e) {
            // Any exception replaces the message with a system-error text, so the payment is
            // refused.
            result = "系统异常";
        }
        if (!result.equals("")) {
            LogUtil.info(new StringBuilder("支付金额验证失败...").append(result).toString());
        } else {
            LogUtil.info("支付金额验证通过...OK");
        }
        return result;
    }

    /**
     * Chooses a PayWay row for self-service checkouts. It lists the two rows whose DBOpration is
     * WeChat pay or Alipay pay, sorted ascending when onlinePayflag is 3 and descending otherwise.
     * The first row's ID, Type and Name are copied into the checkout. An empty query result falls
     * back to id 0, type 1 and a generic online-pay name.
     */
    private CheckOutVO getAutoPayId(CheckOutVO checkOutVO) throws Exception {
        String sql = "";

        if (checkOutVO.getOnlinePayflag().intValue() == 3) {
            sql = "select ID,Name,Type from PayWay where DBOpration='微信支付'  or DBOpration='支付宝支付'  order by DBOpration asc ";
        } else {
            sql = "select ID,Name,Type from PayWay where DBOpration='微信支付'  or DBOpration='支付宝支付'  order by DBOpration desc";
        }
        String item = getDatabaseService().queryAllAsJson(sql);
        if (StringUtils.isNotEmptyOrNull(item)) {
            JSONObject listJson = JSON.parseObject(item);
            net.sf.json.JSONArray rows = net.sf.json.JSONArray.fromObject(listJson.get("rows"));
            net.sf.json.JSONObject json = net.sf.json.JSONObject.fromObject(rows.get(0).toString());
            checkOutVO.setOnlinePay(json.getInt("ID"), json.getInt("Type"), json.getString("Name"));
        } else {
            checkOutVO.setOnlinePay(0, 1, "在线支付");
        }
        return checkOutVO;
    }

    /**
     * Settles an order once checkAmountIsPay accepts the paid amount. Quick sales only write a
     * quick_check row. Table orders write payoff rows, a log row and the order's settlement
     * fields, mark the table 'M', split the amount over the details through Detail_Divide, and
     * queue a KS_UpTask_YB row. They then clear the table, optionally write a member or online
     * record, and lower stock. Any exception marks the current transaction rollback-only and
     * returns a busy message.
     */
    @Override
    public String checkOut(CheckOutVO checkOutVO) {
        String result = checkAmountIsPay(checkOutVO);
        if (!result.equals("")) {
            return result;
        }
        DefaultTransactionDefinition def = new DefaultTransactionDefinition();
        def.setPropagationBehavior(TransactionDefinition.PROPAGATION_REQUIRES_NEW);
        // currentTransactionStatus requires a Spring-managed transaction to be active around this
        // call and throws otherwise. The status it returns is the one marked rollback-only below.
        TransactionStatus transactionStatus = TransactionAspectSupport.currentTransactionStatus();
        try {
            Integer orderId = checkOutVO.getOrderId();
            Integer tableId = checkOutVO.getTableId();
            String payName = checkOutVO.getOnlinePayName();
            BigDecimal amount = checkOutVO.getAmount();
            String userId = checkOutVO.getUserId();

            // A missing table id is read from the order. intValue(-1) makes a missing order, or an
            // order without a table, take the quick-sale path.
            if (tableId == null) {
                //如果前台没传 其实可以通过订单获取
                String sql = new StringBuilder("select tableId from orders where id = ").append(orderId).toString();
                tableId = this.getDatabaseService().getUniqueResultTSQL(sql).intValue(-1);
            }

            if (tableId == -1) {//快速结账
                String logSQL = "insert into quick_check (order_id,create_time,amount,pay_way,user_id) values(? , ? , ? , ? , ? )";
                Object[] quickCheckParams = {orderId, new Date(), amount, payName, userId};
                getDatabaseService().executeTransactHql(logSQL, quickCheckParams);

                logger.info("结账完成");
                result = "结账完成";
                return result;
            }

            if (tableId != -1) {
                // Self-service checkouts replace the pay method with the one getAutoPayId picks.
                if (StringUtils.isNotEmptyOrNull(checkOutVO.getIsSelf()) && checkOutVO.getIsSelf() == 1) {
                    checkOutVO = getAutoPayId(checkOutVO);
                    payName = checkOutVO.getOnlinePayName();
                }
                //微信支付宝 做特殊处理
                String dbOpration = checkOutVO.getOnlinePayDbOpration();
                // For internet payments, WeChat (flag 3) is recorded as pay id 101 and Alipay
                // (flag 2) as pay id 102, each with a fixed name.
                if (StringUtils.isNotEmptyOrNull(dbOpration) && dbOpration.equals("互联网支付")) {
                    if (checkOutVO.getOnlinePayflag() == 3) {
                        checkOutVO.setOnlinePayId(101);
                        checkOutVO.setOnlinePayName("微信_支付");
                        payName = checkOutVO.getOnlinePayName();
                    }
                    if (checkOutVO.getOnlinePayflag() == 2) {
                        checkOutVO.setOnlinePayId(102);
                        checkOutVO.setOnlinePayName("支付宝_支付");
                        payName = checkOutVO.getOnlinePayName();
                    }
                }
                String userSQL = "select UserName from users where userId = ?";
                String userName = this.getDatabaseService().getUniqueResultTSQL(userSQL, new Object[]{userId}).stringValue(null);
                if (userName == null)
                    userName = checkOutVO.getUserCode();

                // Missing amounts default to 0, and a missing menu amount defaults to the paid
                // amount, which is written as ndAmount. The phone defaults to a WeChat-user label
                // and is written as the log's Username.
                BigDecimal directDSAmount = checkOutVO.getDirectDSAmount();
                if (directDSAmount == null)
                    directDSAmount = new BigDecimal(0);
                BigDecimal dsAmount = checkOutVO.getDsAmount();
                if (dsAmount == null)
                    dsAmount = new BigDecimal(0);
                BigDecimal menuAmount = checkOutVO.getMenuAmount();
                if (menuAmount == null)
                    menuAmount = amount;
                String phone = checkOutVO.getPhone();
                if (phone == null)
                    phone = "微信用户";
                int discountType = 0;
                if (checkOutVO.getDiscountType() != null)
                    discountType = checkOutVO.getDiscountType();
                // 结账
                String payDesc = "";
                String payOffSQL = "insert into payoff ( OrderID,PayId, Payway, CurrencyName, CurrencyRate, PayValue,RmbAmount,PWTYP,Change,balance,CalTag) values ( ?,?,?, ?, ? , ? , ?, ? , ? , ? , ?)";
                // Each payment adds "name:money" to payDesc, plus " 找零:change" when the change is
                // non-zero, followed by ";". Example: cash 100 with change 5, then card 20, give
                // "cash:100 找零:5;card:20;". payDesc becomes the order's payWay and the log memo.
                for (PayOffVO pay : checkOutVO.getPayOffs()) {
                    Object[] payParams = {orderId, pay.getPayId(), pay.getPayName(), "人民币", pay.getCurrencyRate(), pay.getMoney(), pay.getRmbAmount(), pay.getPayType(), pay.getChange(), 0, pay.getCanCalAmount()};
                    getDatabaseService().executeTransactHql(payOffSQL, payParams);
                    payDesc += pay.getPayName() + ':' + pay.getMoney();
                    LogUtil.info(new StringBuilder("结账支付方式:").append(pay.getPayId()).append(pay.getPayName()).append(" ").append(pay.getMoney()).toString());
                    if (pay.getChange().compareTo(BigDecimal.ZERO) != 0)
                        payDesc += " 找零:" + pay.getChange();
                    payDesc += ";";
                }
                String logSQL = "insert into log (UserId,Username ,OperateType,DateTime,ObjectID, PerformMan,Amount,OrderID,memo )values (?,?,?,?,?,?,?,?,?)";
                Object[] logParams = {userId, phone, "结帐", new Date(), orderId, userName, amount, orderId, payDesc};
                getDatabaseService().executeTransactHql(logSQL, logParams);

                // TCAM sums the absolute price×quantity of type-1 lines. ZSAM and HCAM sum
                // price×quantity×(OrigDis − Discount) of lines with PRETYP 1 and PRETYP 2
                // respectively.
                String moneySQL = new StringBuilder("select TCAM = sum(case a.[type] when 1 then ABS(a.price*a.Quantity) else 0 end)")
                        .append(", ZSAM = sum(case a.PRETYP when 1 then a.Price*a.Quantity*(a.OrigDis - a.Discount) else 0 end)")
                        .append(", HCAM = sum(case a.PRETYP when 2 then a.Price*a.Quantity*(a.OrigDis - a.Discount) else 0 end)")
                        .append(" from detail a where orderId =  ").append(orderId).toString();
                Map<String, BigDecimal> map = this.getDatabaseService().queryMoney(moneySQL);

                String ordersSQL = "update orders set RecordUpdated=1,isPayOff = 1 ,  addFee = ? , factAmount = ? , amount = ?  , checkOutDateTime = ? "
                        + ", ndAmount = ? , dsAmount = ? , payWay = ?  ,directdsAmount = ? ,HCAM = ? ,ZSAM = ? , TCAM = ?,orderMemo = ?, op = ?  "
                        + ",discountType = ? , ssAmount = ? , nonSsAmount = ?  , report_date = ? where id = ?";

                // The paid amount is written as factAmount, amount and ssAmount, while addFee and
                // nonSsAmount are set to 0. report_date is the start of the current day from
                // initDateByDay.
                Object[] orderParams = {0, amount, amount, new Date(), menuAmount, dsAmount, payDesc, directDSAmount, map.get("HCAM"), map.get("ZSAM"), map.get("TCAM"), checkOutVO.getMemo(), userName, discountType, amount, 0, initDateByDay(), orderId};
                this.getDatabaseService().executeTransactHql(ordersSQL, orderParams);

                //更新餐台为脏台
                String tableSQL = new StringBuilder("update tables  set status='M',menusta=''  where code = ").append(tableId).toString();
                this.getDatabaseService().executeTransactHql(tableSQL);

                // The amount is rounded to two decimals for the procedure. detailDivide logs and
                // swallows its own errors, so checkout continues either way.
                detailDivide(orderId, getCurrency(amount));

                String taskSQL = "insert into KS_UpTask_YB (aOrderID,aTableID,ChkStatus,OpType,OpDesc,Optime) values(?, ?, ?, ?, ?, ?)";
                Object[] taskParams = {orderId, tableId, 1, 6, "结帐", new java.util.Date()};
                this.getDatabaseService().executeTransactHql(taskSQL, taskParams);

                // This resets the table to 'A', or to 'T' when notClear is 1, overwriting the 'M'
                // status written just above.
                this.cleanTableById(tableId, checkOutVO.getNotClear());

                if (checkOutVO.getIsWritePay() != null && checkOutVO.getIsWritePay() == 1)
                    writeOnlineOrMemPay(checkOutVO, String.valueOf(orderId), amount.toString(), userId, userName, String.valueOf(checkOutVO.getTableId()));

                // opType 0 lowers Menu.num by the quantities this order used.
                diffJsKCNum(0, String.valueOf(orderId));
                logger.info("结账完成");
                result = "结账完成";
                return result;
            }
            result = "账单与桌台不对应 ,请联系后台";
            return result;
        } catch (Exception e) {
            result = "系统繁忙 , 请联系后台";
            //不提交
            transactionStatus.setRollbackOnly();
            logger.error(new StringBuilder("结账失败, 原因: ").append(e.getMessage()).toString());
            logger.error("堆栈信息", e);
            return result;
        }
    }

    /**
     * Adjusts Menu.num by the order's detail quantities, summed per menu id and name. opType 0
     * subtracts and any other value adds back. Example: two lines of item 7 with quantities 2 and
     * 1 take num from 10 to 7.
     */
    private void diffJsKCNum(int opType, String orderId) {

        String sql = "select count(1) from syscolumns a inner join sysobjects b  on a.id=b.id  where b.name='Menu' and  a.name='num' ";
        int num = 0;
        try {
            num = getDatabaseService().getUniqueResultTSQL(sql).intValue();
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        // The syscolumns/sysobjects count is positive only when the Menu table has a num column.
        // If that check throws, num stays 0 and stock is left unchanged.
        if (num > 0) {
            if (opType == 0) {
                sql = new StringBuilder("Update Menu set num=isnull(num,0)-isnull(b.Quantity,0) from Menu a inner join ")
                        .append(" (select Orderid,MenuID,MenuName,Sum(isnull(Quantity,0)) as Quantity from Detail ")
                        .append(" where orderid=").append(orderId)
                        .append(" group by Orderid,MenuID,MenuName) b ")
                        .append(" on a.id=b.Menuid and a.name=b.MenuName ").toString();
            } else {
                sql = new StringBuilder("Update Menu set num=isnull(num,0)+isnull(b.Quantity,0) from Menu a inner join ")
                        .append(" (select Orderid,MenuID,MenuName,Sum(isnull(Quantity,0)) as Quantity from Detail ")
                        .append(" where orderid=").append(orderId)
                        .append(" group by Orderid,MenuID,MenuName) b ")
                        .append(" on a.id=b.Menuid and a.name=b.MenuName ")
                        .toString();
            }

            try {
                getDatabaseService().executeTransactHql(sql);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * For MEMBER payments, inserts a Card_Pay row with the table's name and hall, the payment name
     * as pay mode, and defaults for a missing user (id 9999 and a scan-to-order name). Any other
     * pay type is stored as an already-settled payment record keyed by the order id, inserted
     * without the duplicate check.
     */
    private void writeOnlineOrMemPay(CheckOutVO checkOutVO, String orderId, String amount, String userId, String userName, String deskCode) {
        if (checkOutVO.getPayType().equals("MEMBER")) {
            String memberId = checkOutVO.getMemberId();
            String shopId = checkOutVO.getShopId();
            String hallCode = "";
            String deskName = "";
            String sql = new StringBuilder("select Name from tables where code = ").append(deskCode).toString();
            try {
                deskName = this.getDatabaseService().getUniqueResultTSQL(sql).stringValue();
                sql = new StringBuilder("select HallID from tables where code = ").append(deskCode).toString();
                hallCode = this.getDatabaseService().getUniqueResultTSQL(sql).stringValue();
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            String payMode = "";
            // Only the name of the last entry in payOffs survives the loop.
            for (PayOffVO pay : checkOutVO.getPayOffs()) {
                payMode = pay.getPayName();
            }

            if (userId == null)
                userId = "9999";
            if (userName == null)
                userName = "扫码点餐";
            String memSQL = "insert into Card_Pay (PayMode,MemberCode,MemberID,shop_id,Tag,EmployeeCode,EmployeeName,POSID,POSTYPE,DeskCode, DeskName,WaiterOrderCode,HallCode,PayMoney,PayAmount) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            Object[] memParams = {payMode, "", memberId, shopId, 1, userId, userName, 1, 0, deskCode, deskName, orderId, hallCode, amount, amount};
            try {
                getDatabaseService().executeTransactHql(memSQL, memParams);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            payBeforeToDb(checkOutVO, orderId, amount, checkOutVO.getPayType(), false);
        }
    }

    /**
     * Rounds to two decimals half-up, e.g. 10.005 becomes 10.01.
     */
    private double getCurrency(BigDecimal b) {
        BigDecimal one = new BigDecimal("1");
        return b.divide(one, 2, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    /**
     * Calls the stored procedure Detail_Divide with the order id and amount, on a connection from
     * the database service, and logs the elapsed milliseconds. A failure is only logged, and the
     * method returns true in both cases. The statement is closed in finally either way.
     */
    private boolean detailDivide(Integer orderid, Double sumamt) {
        CallableStatement proc = null;
        boolean isOk = false;
        try {
            long now = System.currentTimeMillis();
            proc = getDatabaseService().getConnection().prepareCall("{call Detail_Divide(?,?)}");
            proc.setInt(1, orderid);
            proc.setDouble(2, sumamt);
            proc.execute();
            String str = new StringBuilder("菜品平摊账单金额成功，耗时【").append(System.currentTimeMillis() - now).append("】毫秒.").toString();
            LogUtil.info(str);
            isOk = true;
        } catch (Exception e) {
            LogUtil.info(new StringBuilder("菜品平摊账单金额失败：").append(e.getMessage()).toString());
            isOk = true;
        } finally {
            if (proc != null)
                try {
                    proc.close();
                } catch (Exception e) {
                }
        }
        return isOk;
    }

    /**
     * Returns midnight of the current day in the JVM's default zone. The epoch time is truncated
     * to whole UTC days, then the zone's raw offset is subtracted. Example: at UTC+8 this gives
     * 16:00 UTC of the previous day, which is 00:00 local. From 00:00 to 07:59 local at UTC+8 the
     * UTC date is still the previous one, so the result is the previous local day's midnight.
     * Daylight-saving shifts are not part of the raw offset.
     */
    private java.util.Date initDateByDay() {
        long current = System.currentTimeMillis();
        long zero = current / (1000 * 3600 * 24) * (1000 * 3600 * 24) - TimeZone.getDefault().getRawOffset();
        return new java.util.Date(zero);

    }

    /**
     * Refunds items of an order. addODBAInfo first records a refund batch. Each detail then gets a
     * reduced quantity and amount and a higher cancel count, and is copied into cancelmenudetail
     * with negated quantity and amount under that batch. After that the order's amount drops by
     * totalPrice, TCAM grows by it, dsamount is reset, and a log row is written. It returns
     * [message, batch number]. On failure the transaction is marked rollback-only, and the batch
     * entry is null unless the batch had already been created.
     */
    @Override
    public String[] refundItem(List<Detail> detailList, double totalPrice, int orderId, String userId, String memo) {
        String[] resultStr = new String[2];
        DefaultTransactionDefinition def = new DefaultTransactionDefinition();
        def.setPropagationBehavior(TransactionDefinition.PROPAGATION_REQUIRES_NEW);
        TransactionStatus transactionStatus = TransactionAspectSupport.currentTransactionStatus();
        double amount = 0;
        try {
            // 查询用户信息
            String userSQL = "select UserName from users where userId = ?";
            String userName = this.getDatabaseService().getUniqueResultTSQL(userSQL, new Object[]{userId}).stringValue(null);
            String detailSQL = "update detail set TCancelNum = ?,Amount = ?,Quantity = ? where id = ?";

            // 更新反结表
            Integer addNum = this.addODBAInfo(orderId, 1, userName, memo, "", "");
            resultStr[1] = String.valueOf(addNum);
            for (Detail detail : detailList) {
                Double cancelNum = this.getDatabaseService().getUniqueResultTSQL("select isnull(TCancelNum, 0) from detail where id = ?", new Object[]{detail.getId()}).doubleValue(0);
                Double refund = detail.getQuantity();
                // The remaining quantity is orderNum minus the refunded quantity, and the new
                // amount is that times the price. Example: ordered 3, refund 1 and price 12.5 give
                // quantity 2 and amount 25.0.
                Double factQuantity = (new BigDecimal(Double.toString(detail.getOrderNum()))).subtract(new BigDecimal(refund)).doubleValue();
                Double factAmount = (new BigDecimal(factQuantity.toString())).multiply(new BigDecimal(detail.getPrice())).doubleValue();
                Object[] detailParams = {cancelNum + refund, factAmount, factQuantity, detail.getId()};
                this.getDatabaseService().executeTransactHql(detailSQL, detailParams);
                // amount counts refunded units, not money, and is logged as the refund's Quantity.
                amount += detail.getQuantity();

                String hql = "insert into cancelmenudetail "
                        + "( outTag,isPreOut,pretyp,price,quantity,discount,amount,describe,orderId,addNum,menuId,categoryId,categoryName,menuName,unit,palmId,type,posId,ODDT,tableId,MNTY,msId,smid)  "
                        + "select outTag,isPreOut,pretyp,price,? as quantity,discount,? as amount, ? ,orderId,? as addNum,menuId,categoryId,categoryName,menuName,unit,? as palmId,1, ? ,getDate(),tableId,MNTY,msId,smid"
                        + " from detail where ID= ?";

                if (detail.getDescribe() == null) detail.setDescribe("");
                // The copied row takes quantity −q and amount −(q×price), the memo as describe,
                // the batch number, the user name as palmId, type 1 and posId 88. Its other
                // columns come from the detail row. Example: q 1 at 12.5 gives −1 and −12.5.
                Object[] params = {-detail.getQuantity(), -(detail.getQuantity() * detail.getPrice()), memo, addNum, userName, 88, detail.getId()};
                this.getDatabaseService().executeTransactHql(hql, params);
            }

            // 查询订单已有的退菜金额
            String refundSQL = new StringBuilder("select TCAM as amount from orders where id =").append(orderId).toString();
            String updateOrder = "update orders set describe = ? where id = ? ";
            this.getDatabaseService().executeTransactHql(updateOrder, new Object[]{memo, orderId});

            // A result of "null" counts as 0.
            String refundStr = this.getDatabaseService().queryTotal(refundSQL);
            BigDecimal refundTotal = new BigDecimal(0);
            if (!refundStr.equals("null"))
                refundTotal = BigDecimal.valueOf(Double.parseDouble(refundStr));

            // 查询订单主表中的amount
            String orderAmountSql = new StringBuilder("select amount from orders where id =").append(orderId).toString();
            String orderAmountStr = this.getDatabaseService().queryTotal(orderAmountSql);
            BigDecimal orderAmount = new BigDecimal(0);
            if (!orderAmountStr.equals("null"))
                orderAmount = BigDecimal.valueOf(Double.parseDouble(orderAmountStr));

            // Example: amount 100, TCAM 5 and totalPrice 12.5 leave amount 87.5 and TCAM 17.5.
            BigDecimal refundPrice = BigDecimal.valueOf(totalPrice);
            orderAmount = orderAmount.subtract(refundPrice);
            refundPrice = refundPrice.add(refundTotal);

            refundSQL = "update orders set RecordUpdated=1,dsamount=0,Amount = ? ,TCAM = ? where id = ?";
            Object[] orderParams = {orderAmount, refundPrice, orderId};
            this.getDatabaseService().executeTransactHql(refundSQL, orderParams);
            // 插入日志
            String logSQL = "insert into log (UserId,Username ,OperateType,DateTime,Quantity,Amount,OrderID )values (?,?,?,?,?,?,?)";
            Object[] logParams = {userId, userName, "退菜", new Date(), amount, totalPrice, orderId};
            this.getDatabaseService().executeTransactHql(logSQL, logParams);

            resultStr[0] = "退菜成功";
            return resultStr;
        } catch (Exception e) {
            e.printStackTrace();
            //回滚事务
            transactionStatus.setRollbackOnly();
            logger.error(new StringBuilder("退菜失败: 订单号为:").append(orderId).append("原因:").append(e.getMessage()).toString());
            resultStr[0] = "退菜失败,请联系后台";
        }
        return resultStr;
    }

    /**
     * Sends a rush request for items. It first deletes every detail row with a negative order id,
     * the kind this method inserts. For each item it raises HurryMenuNum on the order's lines with
     * that menu id and unit, and inserts a marker detail row under the negated order id. Finally
     * it adds an errorPrint row and returns "success,thatId". The arrays are read by the same
     * index, so each must be at least as long as menuIds.
     */
    @Override
    public String urgeItem(String[] menuIds, String[] units, int orderId, String userId, int tableId, String[] menuNames, String[] numbers, String[] describes) {
        DefaultTransactionDefinition def = new DefaultTransactionDefinition();
        def.setPropagationBehavior(TransactionDefinition.PROPAGATION_REQUIRES_NEW);
        TransactionStatus transactionStatus = TransactionAspectSupport.currentTransactionStatus();
        String result;
        try {
            String findSQL = "select sum( HurryMenuNum ) from detail where menuId = ? and orderId = ? and unit = ? ";
            String updateSQL = "update detail set HurryMenuNum = ? , CCDT = ?  where menuId = ? and orderId = ? and unit = ? ";
            String urgeSQL = "insert into detail (orderId  , menuId , menuName , unit , quantity , describe) values (? , ?  , ? , ? , ? , ?)";
            String deleteUrgeSQL = "delete detail where orderId < 0";
            getDatabaseService().executeTransactHql(deleteUrgeSQL);

            for (int i = 0; i < menuIds.length; i++) {
                Object[] findParams = {menuIds[i], orderId, units[i]};
                // count is the current sum of HurryMenuNum over the matching lines plus one, and
                // every matching line is set to it. Example: two lines at 1 each sum to 2, so both
                // become 3.
                int count = this.getDatabaseService().getUniqueResultTSQL(findSQL, findParams).intValue(0);
                count++;
                Object[] updateParams = {count, new java.util.Date(), menuIds[i], orderId, units[i]};
                this.getDatabaseService().executeTransactHql(updateSQL, updateParams);

                // The marker rows use the negated order id (57 → −57), so they never mix with the
                // order's own lines, and the next rush request deletes them.
                Object[] urgeParams = {-orderId, menuIds[i], menuNames[i], units[i], Double.parseDouble(numbers[i]), describes[i]};
                this.getDatabaseService().executeTransactHql(urgeSQL, urgeParams);
            }
            // The errorPrint id is MAX(id)+1, or 1 when the table is empty.
            String intSQL = "select MAX(id) from errorPrint";
            int errorPrintId = this.getDatabaseService().getUniqueResultTSQL(intSQL).intValue(0);
            errorPrintId++;
            String hql = "insert into errorPrint(id,operator,describe) values( ?,?,? ) ";
            Object[] params = {errorPrintId, "admin", new StringBuilder("厅名大厅餐桌: ").append(tableId).append("催菜").toString()};
            this.getDatabaseService().executeTransactHql(hql, params);
            result = new StringBuilder("催菜成功,").append(errorPrintId).toString();
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            transactionStatus.setRollbackOnly();
            logger.error(new StringBuilder("系统出错, 订单号为 :").append(orderId).append("原因: ").append(e.getMessage()).toString());
            result = "催菜失败 请联系后台";
        }
        return result;

    }

    /**
     * For each listed table name, collects the pk_id values of up_tasks delete entries (op_type 0)
     * as a JSON array under a fixed key, e.g. menu → deleteMenu. Names outside the switch are
     * ignored.
     */
    private void deleteData(HashMap<String, Object> map, List<String> list) throws Exception {
        for (String tableName : list) {
            String sql = new StringBuilder("select pk_id from up_tasks where table_name = '").append(tableName).append("' and op_type = ").append(0).toString();
            List<String> idArray = getDatabaseService().queryStrList(sql);
            JSONArray jsonArray = JSON.parseArray(idArray.toString());
            switch (tableName) {
                case "category":
                    map.put("deleteMenuCate", jsonArray);
                    break;
                case "menu":
                    map.put("deleteMenu", jsonArray);
                    break;
                case "hall":
                    map.put("deleteHall", jsonArray);
                    break;
                case "tables":
                    map.put("deleteTable", jsonArray);
                    break;
                case "annotate":
                    map.put("deleteMenuAnno", jsonArray);
                    break;
                case "annotateType":
                    map.put("deleteMenuType", jsonArray);
                    break;
                case "stca":
                    map.put("deleteStca", jsonArray);
                    break;
                case "cookMode":
                    map.put("deleteMenuCook", jsonArray);
                    break;
            }
        }
    }

    /**
     * For each table name, reads the pk_id values of up_tasks update entries (op_type 1), quotes
     * and comma-joins them, and appends a filter to that table's SQL before running it into the
     * map. Most tables filter on id. annotateType uses an "and id in" clause, stca filters on SCID
     * and cookMode on MenuId. The menu case merges three spec queries into one menuSpec array, and
     * the tables case also adds tableStatus with its timestamp columns reduced to numbers.
     */
    private void updateData(HashMap<String, Object> map, String hallSQL, String tableSQL, String tableStatusSQL, String menuSQL,
                            String menuSpec1SQL, String menuSpec2SQL, String menuSpec3SQL, String menuCateSQL, String menuTypeSQL,
                            String menuCookSQL, String annoSQL, String stcaSQL, List<String> updateList) throws Exception {
        for (String tableName : updateList) {
            String sql = new StringBuilder("select pk_id from up_tasks where table_name = '").append(tableName).append("' and op_type = ").append(1).toString();
            String condition;
            StringBuilder sb = new StringBuilder();
            List<String> idArray = getDatabaseService().queryStrList(sql);
            for (String str : idArray) {
                sb.append("'").append(str).append("'").append(",");
            }
            // This drops the trailing comma. With no ids the builder is empty and deleteCharAt(-1)
            // throws StringIndexOutOfBoundsException, so every listed table needs at least one
            // pending update entry.
            sb.deleteCharAt(sb.length() - 1);
            // Example: ids 3 and 8 give " where id in ('3','8') ".
            condition = new StringBuilder(" where id in (").append(sb.toString()).append(") ").toString();

            switch (tableName) {
                case "category":
                    menuCateSQL += condition;
                    map.put("menuCate", getJson(menuCateSQL));
                    break;
                case "menu":
                    menuSQL += condition;
                    menuSpec1SQL += condition;
                    menuSpec2SQL += condition;
                    menuSpec3SQL += condition;
                    map.put("menu", getJson(menuSQL));
                    Object menuSpec1 = getJson(menuSpec1SQL);
                    Object menuSpec2 = getJson(menuSpec2SQL);
                    Object menuSpec3 = getJson(menuSpec3SQL);

                    net.sf.json.JSONArray menuSpecArray = new net.sf.json.JSONArray();
                    for (Object spec : JSONArray.parseArray(menuSpec1.toString())) {
                        menuSpecArray.add(spec);
                    }
                    for (Object spec : JSONArray.parseArray(menuSpec2.toString())) {
                        menuSpecArray.add(spec);
                    }
                    for (Object spec : JSONArray.parseArray(menuSpec3.toString())) {
                        menuSpecArray.add(spec);
                    }
                    map.put("menuSpec", menuSpecArray);
                    break;
                case "hall":
                    hallSQL += condition;
                    map.put("hall", getJson(hallSQL));
                    break;
                case "tables":
                    tableSQL += condition;
                    map.put("table", getJson(tableSQL));

                    tableStatusSQL += condition;
                    ArrayList<String> statusList = getStrList("tableStatus");
                    map.put("tableStatus", getSpecialJson(tableStatusSQL, statusList));
                    break;
                case "annotate":
                    annoSQL += condition;
                    map.put("menuAnno", getJson(annoSQL));
                    break;
                case "annotateType":
                    // The annotateType SQL passed in already carries its own where clause, so the
                    // ids are added with "and".
                    String typeCondition = new StringBuilder(" and id in (").append(sb.toString()).append(") ").toString();
                    menuTypeSQL += typeCondition;
                    map.put("menuType", getJson(menuTypeSQL));
                    break;
                case "stca":
                    String stcaCondition = new StringBuilder(" where SCID in (").append(sb.toString()).append(")").toString();
                    stcaSQL += stcaCondition;
                    map.put("stca", getJson(stcaSQL));
                    break;
                case "cookMode":
                    String cookModeCondition = new StringBuilder(" where MenuId in (").append(sb.toString()).append(")").toString();
                    menuCookSQL += cookModeCondition;
                    map.put("menuCook", getJson(menuCookSQL));
                    break;
            }
        }
    }

    /**
     * Names the timestamp columns of each table whose date objects getSpecialJson reduces to epoch
     * milliseconds. Unknown names give an empty list, which leaves rows unchanged.
     */
    private ArrayList<String> getStrList(String tableName) {
        ArrayList<String> list = new ArrayList<>();
        switch (tableName) {
            case "tableStatus":
                list.add("strDateTimeStamp");
                list.add("endDateTimeStamp");
                list.add("nearTimeStamp");
                list.add("lockTimeStamp");
                break;
            case "orders":
                list.add("orderDateTimeStamp");
                list.add("checkOutDateTimeStamp");
                list.add("report_date");
                break;
            case "detail":
                list.add("oddtStamp");
                list.add("callUpTimeStamp");
                break;
            case "menu":
                list.add("useTimeStamp");
                break;
        }
        return list;
    }

    /**
     * Returns only the rows array of the query's JSON result.
     */
    private Object getJson(String sql) throws Exception {
        String json = getDatabaseService().queryAllAsJson(sql);
        return JSON.parseObject(json).get("rows");
    }

    /**
     * Like getJson, but in each row every listed column that holds a date object is replaced by
     * that object's "time" value. Example: {"lockTimeStamp":{"time":1234}} becomes
     * {"lockTimeStamp":1234}. Each row is rebuilt as a map and written back at the same index.
     */
    public Object getSpecialJson(String sql, List<String> list) throws Exception {
        String json = getDatabaseService().queryAllAsJson(sql);
        JSONObject original = JSON.parseObject(json);
        net.sf.json.JSONArray rows = net.sf.json.JSONArray.fromObject(original.get("rows"));
        for (int i = 0; i < rows.size(); i++) {
            Object row = rows.get(i);
            HashMap<Object, Object> map = JSON.parseObject(row + "", HashMap.class);
            for (String str : list) {
                Object o = map.get(str);
                if (o != null) {
                    net.sf.json.JSONObject timeObject = net.sf.json.JSONObject.fromObject(o);
                    Object time = timeObject.get("time");
                    map.put(str, time);
                }
            }
            rows.element(i, map);
        }
        original.put("rows", rows);
        return original.get("rows");
    }


    /**
     * Returns the unpaid order whose TableID equals tableId, or 0 when there is none or the query
     * fails.
     */
    private int getTableOrderId(int tableId) throws Exception {
        try {
            String hql = "select ID  from orders where ispayoff=0  and TableID=?";
            return getDatabaseService().getUniqueResultTSQL(hql, new Object[]{tableId}).intValue(0);
        } catch (Exception e) {
            logger.error(new StringBuilder("在[QueryUniqerResultImpl]中查餐桌的订单号错误:").append(e.getMessage()).toString());
            return 0;
        }
    }

    /**
     * Returns the hall of the table with code tableId, or 0 when there is none or the query fails.
     */
    private int getHallId(int tableId) throws Exception {
        try {
            String hql = "select HallId  from Tables where code=?";
            return getDatabaseService().getUniqueResultTSQL(hql, new Object[]{tableId}).intValue(0);
        } catch (Exception e) {
            logger.error(new StringBuilder("在[QueryUniqerResultImpl]中查厅号错误:").append(e.getMessage()).toString());
            return 0;
        }
    }

    /**
     * Moves a table's open order to another table, or merges it into that table's order. The
     * source table must have an unpaid order. A moved order ends up on the target's hall.
     */
    @Override
    public R divertTable(DivertVo dto) throws Exception {
        int srcOrderId = getTableOrderId(dto.getSrcTableId());
        int tarOrderId = getTableOrderId(dto.getTarTableId());
        int tarHallid = getHallId(dto.getTarTableId());
        if (srcOrderId <= 0) {
            return new R(1, "原桌号没有下单，请检查！");
        }
        // When the request does not say which, a free target means a move and an occupied target
        // means a merge. A move onto an occupied table, or a merge into a free one, is refused
        // with status 1.
        if (StringUtils.isEmptyOrNull(dto.isDivert())) {
            dto.setIsDivert(true);
            if (tarOrderId > 0) {
                dto.setIsDivert(false);
            }
        }
        if (dto.isDivert()) {
            if (tarOrderId > 0) {
                return new R(1, "目的桌号有下单，请使用拼台操作！");
            }
            // The source order id is passed in startDivert's tarOrderId parameter because a move
            // keeps the same order on the new table.
            return startDivert(dto.getSrcTableId(), dto.getTarTableId(), tarHallid, srcOrderId, dto.getUserId(), dto.getUserName());
        } else {
            if (tarOrderId <= 0) {
                return new R(1, "目的桌号没有下单，请检查！");
            }
            return startPingDivert(dto.getSrcTableId(), dto.getTarTableId(), tarHallid, tarOrderId, srcOrderId, dto.getUserId(), dto.getUserName());
        }
    }

    /**
     * Moves the unpaid order from the source table to the target. The order takes the new table,
     * hall, code path and description. The target becomes 'C', gets the order, start time and old
     * code, and takes the salesman, colours and amount from the source. The source is reset to
     * 'A', pending KS_YPayOff rows follow the move, and log, PrintJob and KS_UpTask_YB rows record
     * it. A failure marks the transaction rollback-only and returns status 1 with the error text.
     */
    private R startDivert(Integer srcTableId, Integer tarTableId, int tarHallid, int tarOrderId, String userid, String username) {
        DefaultTransactionDefinition def = new DefaultTransactionDefinition();
        def.setPropagationBehavior(TransactionDefinition.PROPAGATION_REQUIRES_NEW);
        TransactionStatus transactionStatus = TransactionAspectSupport.currentTransactionStatus();
        try {
            //更新 orders
            String codePath = new StringBuilder(srcTableId.toString()).append("桌转入").toString();
            String describe = new StringBuilder(srcTableId.toString()).append("桌转台").toString();
            String ordersSQL = "Update Orders set CodePath=?,TableID=?,HallID=?,Describe=? where  TableID=? and Ispayoff=0 ";
            Object[] orderParams = {codePath, tarTableId, tarHallid, describe, srcTableId};
            this.getDatabaseService().executeTransactHql(ordersSQL, orderParams);
            //更新 tables
            ordersSQL = "Update tables set OrderID=?,Status='C',strdatetime=?,OldCode=? where code=? ";
            orderParams = new Object[]{tarOrderId, new java.util.Date(), srcTableId, tarTableId};
            this.getDatabaseService().executeTransactHql(ordersSQL, orderParams);
            //更新 tables
            ordersSQL = "update tables set Saleman=(Select Saleman from tables where code=?)"
                    + ", YDColor=(Select YDColor from tables where code=?)"
                    + ", QYColor=(Select QYColor from tables where code=?)"
                    + ",  tmpAmount=(Select amount from Orders where id=?)"
                    + "  where code=?  ";
            // Copying the salesman and colours from the source must happen before the next
            // statement blanks them on the source table.
            orderParams = new Object[]{srcTableId, srcTableId, srcTableId, tarOrderId, tarTableId};
            this.getDatabaseService().executeTransactHql(ordersSQL, orderParams);
            //更新 tables
            ordersSQL = "update tables set status='A',YDColor='',QYColor='',Saleman='',OldCode=Null,tmpAmount=0,IsPrn=0,Orderid=Null where  code=?";
            orderParams = new Object[]{srcTableId};
            this.getDatabaseService().executeTransactHql(ordersSQL, orderParams);
            // 更新 KS_YPayOff
            ordersSQL = " Update KS_YPayOff set tableid=?,tableName=? where Status=1 and orderid=? and tableid=?";
            String tableName = tarTableId.toString();
            orderParams = new Object[]{tarTableId, tableName, tarOrderId, srcTableId};
            this.getDatabaseService().executeTransactHql(ordersSQL, orderParams);
            //插入 log
            String divertMsg = new StringBuilder(srcTableId.toString()).append("桌客户已换至").append(tarTableId.toString()).append("桌").toString();
            String objectname = new StringBuilder("转台:").append(srcTableId.toString()).append("-->").append(tarTableId.toString()).append("/").append(tarOrderId).toString();
            ordersSQL = " insert into log (userid, username, operatetype,objectid, objectname, orderid, performMan, Quantity, Amount, memo, datetime)  "
                    + "values(?,?,?,?,?,?,?,?,?,?,?) ";
            orderParams = new Object[]{userid, username, "换桌", srcTableId, objectname, tarOrderId, username, 0, 0, divertMsg, new Date()};
            this.getDatabaseService().executeTransactHql(ordersSQL, orderParams);
            //插入 PrintJob
            ordersSQL = " insert into PrintJob (OrderID,BillType,OperateType,TaskIndex) values (?,?,?,?)";
            orderParams = new Object[]{tarOrderId, divertMsg, "换桌", 0};
            this.getDatabaseService().executeTransactHql(ordersSQL, orderParams);
            //插入 KS_UpTask_YB
            String taskSQL = "insert into KS_UpTask_YB (aOrderID,bOrderID,aTableID,bTableID,ChkStatus,OpType,OpDesc,Optime) values(?, ?, ?, ?, ?, ?, ?, ?)";
            Object[] taskParams = {tarOrderId, tarOrderId, tarTableId, srcTableId, 0, 2, "转台", new java.util.Date()};
            this.getDatabaseService().executeTransactHql(taskSQL, taskParams);
        } catch (Exception e) {
            //不提交
            transactionStatus.setRollbackOnly();
            logger.error(new StringBuilder("转台失败, 原因: ").append(e.getMessage()).toString());
            return new R(1, new StringBuilder("转台失败:").append(e.getMessage()).toString());
        }
        return new R(0, "操作成功！");
    }

    /**
     * Merges the source order into the target order. All detail lines are moved, HBOrderID gets
     * the source id appended and PeopleNum grows by one. The source table is freed and the source
     * order is closed as paid, with zeroed amounts and Newid pointing at the target. An up_tasks
     * update is queued for the source order, RD_CX and KS_YPayOff rows are repointed, and its
     * orderfee rows are deleted. The target amount and table tmpAmount are then recomputed, and
     * the merge is logged.
     */
    private R startPingDivert(Integer srcTableId, Integer tarTableId, int tarHallid, int tarOrderId, int srcOrderId, String userid, String username) {
        DefaultTransactionDefinition def = new DefaultTransactionDefinition();
        def.setPropagationBehavior(TransactionDefinition.PROPAGATION_REQUIRES_NEW);
        TransactionStatus transactionStatus = TransactionAspectSupport.currentTransactionStatus();
        try {
            // Update Detail
            String ordersSQL = new StringBuilder("update Detail set OrderID=? ,OldOrderid=isnull(Rtrim(OldOrderid),'')+'拼").append(srcOrderId).append("' where OrderID=?").toString();
            Object[] orderParams = {tarOrderId, srcOrderId};
            this.getDatabaseService().executeTransactHql(ordersSQL, orderParams);
            //更新 orders
            String codePath = new StringBuilder(srcTableId.toString()).append("桌拼入").toString();
            String hbOrderId = new StringBuilder(String.valueOf(srcOrderId)).append(",").toString();
            int peopleNum = 1;
            // HBOrderID+? appends text, so "33," becomes "33,40," after order 40 is merged in.
            ordersSQL = "Update Orders set CodePath=?,HBOrderID=HBOrderID+?,PeopleNum=PeopleNum+? where ID=? ";
            orderParams = new Object[]{codePath, hbOrderId, peopleNum, tarOrderId};
            this.getDatabaseService().executeTransactHql(ordersSQL, orderParams);
            //更新 tables
            ordersSQL = "update tables set status='A',YDColor='',QYColor='',Saleman='',OldCode=Null,tmpAmount=0,IsPrn=0,Orderid=Null where  code=?";
            orderParams = new Object[]{srcTableId};
            this.getDatabaseService().executeTransactHql(ordersSQL, orderParams);
            //更新 被拼的账单
            int tipa = 1;
            int posId = 1;
            ordersSQL = "update orders set peoplenum=0,FactAmount=0,Amount=0,HCAM=0,ZSAM=0,TCAM=0,optman=?,Op=?,Describe='被拼台',ndamount=0,dsamount=0,addfee=0,DirectDSAmount=0,Oddment=0,GiftCouponParValue=0,InvoicePoundage=0,InvoiceAmount=0,IsPayoff=1"
                    + ",isBanJie=1,TIPA= ? ,report_date=?,POSID=?,checkoutdatetime=?,Newid=? where id=?";
            orderParams = new Object[]{username, username, tipa, new java.util.Date(), posId, new Date(), tarOrderId, srcOrderId};
            this.getDatabaseService().executeTransactHql(ordersSQL, orderParams);
            // 更新 up_tasks
            ordersSQL = "INSERT INTO up_tasks(pk_id,table_name,op_type,status) values(?,'orders',1,0)";
            orderParams = new Object[]{srcOrderId};
            this.getDatabaseService().executeTransactHql(ordersSQL, orderParams);
            // 更新 RD_CX
            ordersSQL = "update RD_CX set order_id=? where order_id=?";
            orderParams = new Object[]{tarOrderId, srcOrderId};
            this.getDatabaseService().executeTransactHql(ordersSQL, orderParams);
            // 删除 orderfee
            ordersSQL = "delete from orderfee where orderid=? ";
            orderParams = new Object[]{srcOrderId};
            this.getDatabaseService().executeTransactHql(ordersSQL, orderParams);
            // 更新 KS_YPayOff
            ordersSQL = " Update KS_YPayOff set Orderid=?,tableid=?,tableName=? where Status=1 and orderid=? and tableid=?";
            String tableName = tarTableId.toString();
            orderParams = new Object[]{tarOrderId, tarTableId, tableName, srcOrderId, srcTableId};
            this.getDatabaseService().executeTransactHql(ordersSQL, orderParams);
            //计算主桌金额
            ordersSQL = "update Orders set Amount=b.Amount from Orders a"
                    + " inner join (select orderid,SUM(isnull(amount,0)) as amount from Detail  where OrderID=?"
                    + " group by Orderid) b on a.ID=b.OrderID where a.ID=?"
            ;
            // The target amount is summed from its details after they were moved, so it includes
            // the merged lines. The tmpAmount update that follows reads this new amount.
            orderParams = new Object[]{tarOrderId, tarOrderId};
            this.getDatabaseService().executeTransactHql(ordersSQL, orderParams);
            //计算主桌客户台面余额
            ordersSQL = "update tables set tmpAmount=(Select amount from Orders where id=?)  where code=?  ";
            orderParams = new Object[]{tarOrderId, tarTableId};
            this.getDatabaseService().executeTransactHql(ordersSQL, orderParams);
            //插入 log
            String divertMsg = new StringBuilder(srcTableId.toString()).append("桌客户已拼至").append(tarTableId.toString()).append("桌").toString();
            String objectname = new StringBuilder("拼桌:").append(srcTableId.toString()).append("-->").append(tarTableId.toString()).append("/").append(srcOrderId).append("-->").append(tarOrderId).toString();
            ordersSQL = " insert into log (userid, username, operatetype,objectid, objectname, orderid, performMan, Quantity, Amount, memo, datetime)  "
                    + "values(?,?,?,?,?,?,?,?,?,?,?) ";
            orderParams = new Object[]{userid, username, "拼桌", srcTableId, objectname, srcOrderId, username, 0, 0, divertMsg, new Date()};
            this.getDatabaseService().executeTransactHql(ordersSQL, orderParams);
            //插入 PrintJob
            ordersSQL = " insert into PrintJob (OrderID,BillType,OperateType,TaskIndex) values (?,?,?,?)";
            orderParams = new Object[]{tarOrderId, divertMsg, "拼桌", 0};
            this.getDatabaseService().executeTransactHql(ordersSQL, orderParams);
            //插入 KS_UpTask_YB
            String taskSQL = "insert into KS_UpTask_YB (aOrderID,bOrderID,aTableID,bTableID,ChkStatus,OpType,OpDesc,Optime,HBPeopleNum) values(?, ?, ?, ?, ?, ?, ?, ?,?)";
            Object[] taskParams = {tarOrderId, srcOrderId, tarTableId, srcTableId, 0, 4, "拼台", new java.util.Date(), 1};
            this.getDatabaseService().executeTransactHql(taskSQL, taskParams);
        } catch (Exception e) {
            //不提交
            transactionStatus.setRollbackOnly();
            logger.error(new StringBuilder("拼台失败, 原因: ").append(e.getMessage()).toString());
            return new R(1, new StringBuilder("转台失败:").append(e.getMessage()).toString());
        }
        return new R(0, "操作成功！");
    }

    /**
     * Lists enabled menu items whose quantity is not -1 or whose status is 0, with null quantity
     * and status read as 0, ordered by id.
     */
    @Override
    public List<Menu> getSellOutMenu() throws Exception {
        String hql = "select id as menuId,isnull(quantity,0) as quantity,isnull(status,0) as status from menu a  where enable=1 and (Quantity <>-1 OR Status = 0) order by id ";
        String menuStr = this.getDatabaseService().queryAllAsJson(hql);
        net.sf.json.JSONObject menuPageJson = net.sf.json.JSONObject.fromObject(menuStr);
        return JSONArray.parseArray(menuPageJson.getString("rows"), Menu.class);
    }

    /**
     * Sets a detail line's OutTag and change time, then updates the table's serving status. outTag
     * 0 marks the table as serving; any other value marks it complete only when no line of the
     * order still has OutTag 0. It returns "0" on success. The status helpers swallow their own
     * errors, so only the first update can fail the call.
     */
    @Override
    public String outMenuById(Integer id, Integer outTag) {
        String hql = new StringBuilder("UPDATE Detail set OutTag=").append(String.valueOf(outTag)).append(",CCDT=GETDATE() where  ID=?").toString();
        Object[] params = {id};
        try {
            this.getDatabaseService().executeTransactHql(hql, params);
            if (outTag == 0) {
                setTableStaTag(id);
            } else {
                setTableSta(id);
            }
            return "0";
        } catch (Exception e) {
            return "操作失败！";
        }
    }

    private void setTableStaTag(Integer id) {
        //更新餐桌状态为上菜中
        String sql = new StringBuilder("select orderId from Detail where id=").append(String.valueOf(id)).toString();
        // orderId stays 0 when the lookup throws, which skips the status update.
        int orderId = 0;
        try {
            orderId = getDatabaseService().getUniqueResultTSQL(sql).intValue();
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        if (orderId > 0) {
            sql = "update Tables set menusta='上菜中' where orderId=?";
            Object[] params = {orderId};
            try {
                this.getDatabaseService().executeTransactHql(sql, params);
            } catch (Exception ignored) {
            }
        }
    }

    private void setTableSta(Integer id) {
        //判断餐桌是否已上菜齐
        String sql = new StringBuilder("select orderId from Detail where id=").append(String.valueOf(id)).toString();
        int orderId = 0;
        try {
            orderId = getDatabaseService().getUniqueResultTSQL(sql).intValue();
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        if (orderId > 0) {
            sql = new StringBuilder("select count(1) from Detail where OutTag=0 and orderId=").append(String.valueOf(orderId)).toString();
            // num starts at 1, so a failed count leaves the status unchanged.
            int num = 1;
            try {
                num = getDatabaseService().getUniqueResultTSQL(sql).intValue();
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            if (num == 0) {
                sql = "update Tables set menusta='菜上齐' where orderId=?";
                Object[] params = {orderId};
                try {
                    this.getDatabaseService().executeTransactHql(sql, params);
                } catch (Exception ignored) {
                }
            }
        }
    }

    /**
     * Sets a menu item's stock. num 0 sets quantity 0 with status 0, a positive num sets that
     * quantity with status 1, and a negative num sets quantity -1 with status 1. It returns "0" or
     * a failure text.
     */
    @Override
    public String sellOut(Integer id, Integer num) {
        String hql = "UPDATE Menu SET RecordUpdated=1,Quantity=-1,Status=1 where ID=?";
        if (num == 0) {
            hql = "UPDATE Menu SET RecordUpdated=1,Quantity=0,Status=0 where ID=?";
        } else if (num > 0) {
            hql = new StringBuilder("UPDATE Menu SET RecordUpdated=1,Quantity=").append(String.valueOf(num)).append(",Status=1 where ID=?").toString();
        }
        Object[] params = {id};
        try {
            this.getDatabaseService().executeTransactHql(hql, params);
            return "0";
        } catch (Exception e) {
            return "操作失败！";
        }
    }

    /**
     * Sets the serving-status text of the table with code tableId. sta 1 stores 等叫 and sta 2
     * stores 叫起; any other value stores an empty string. It returns "0" or a failure text.
     */
    @Override
    public String upMenu(Integer orderId, Integer tableId, Integer sta) {
        String ordersSQL = "update Tables set menusta=? where Code=?";
        String menuSta = "";
        if (sta == 1) menuSta = "等叫";
        else if (sta == 2) menuSta = "叫起";
        Object[] orderParams = {menuSta, tableId};
        try {
            this.getDatabaseService().executeTransactHql(ordersSQL, orderParams);
            return "0";
        } catch (Exception e) {
            return "操作失败！";
        }
    }

}
