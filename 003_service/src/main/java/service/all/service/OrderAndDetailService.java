package service.all.service;

import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;

import service.orm.all.Detail;
import service.orm.all.Orders;
import service.orm.all.dto.UserCacheDto;

/**
 * 主要处理订单和订单详情的信息
 */
public interface OrderAndDetailService {


    /**
     * 查询单据流水号
     *
     * @return
     * @throws Exception
     */
    public String getMaxOrcd() throws Exception;

    /**
     * 查询订单信息
     *
     * @param orderId
     * @return
     */
    int findOrderId(int orderId) throws Exception;;

    /**
     * 查询订单信息
     *
     * @param orderId
     * @return
     */
    boolean orderIsPay(Integer orderId)throws Exception;

    /**
     * 保存订单传入参数   点桌接口
     *
     * @param orders
     * @return
     * @throws Exception
     */
    String saveOrders(Orders orders, boolean ifBuliu) throws Exception;

    /**
     * 保存订单传入参数   点餐接口
     *
     * @param orders
     * @return
     * @throws Exception
     */
    String saveOrders(Orders orders) throws Exception;

    /**
     * 保存订单传入参数   点餐接口
     *
     * @param orders
     * @return
     * @throws Exception
     */
    String saveOrders(Orders orders, String op) throws Exception;

    /**
     * 保存订单基础信息，不含其它表数据
     *
     * @param orders
     * @return
     * @throws Exception
     */
    String saveOrder(Orders orders) throws Exception;

    /**
     * 保存订单传入参数
     *
     * @param detail
     * @return
     * @throws Exception
     */
    public int saveNewDetail(Detail detail) throws Exception;

    /**
     * 保存订单传入参数
     *
     * @param detail
     * @return
     * @throws Exception
     */
    public String saveDetail(Detail detail) throws Exception;


    /**
     * 对订单详情出菜的处理
     *
     * @param orderId
     * @param detailId
     * @param percent
     */
    public String outTag(int orderId, int detailId, int percent) throws Exception;

    /**
     * 催菜接口
     *
     * @param orderId
     */
    public String rushFood(int orderId, String rushTypes, int[] dtId) throws Exception;

    /**
     * 退菜的操作方法
     *
     * @param orderId
     * @param detailId
     * @param num
     */
    public String cancelFood(int orderId, int detailId, int num, String operator, double menuPrice, double amount, int autoAddMenu) throws Exception ;

    /**
     * 绑定追单，合并订单到当前台面
     *
     * @param tableId
     * @param orderId
     * @throws Exception
     */
    public void modifyTable(int tableId, int orderId, Double payAmount, Integer billSplitFlag, String status) throws Exception;

    /**
     * 通过主键Id查询某一个订单
     *
     * @param orderId
     * @throws Exception
     */
    public JSONObject queryOrderInfo(Integer orderId) throws Exception;

    /**
     * 更新订单抹零金额
     *
     * @param saasOrderId
     * @throws Exception
     */
    public void ordeSuppression(BigDecimal suppression, BigDecimal totalRate, Integer saasOrderId) throws Exception;

    /**
     * 查询订单的汇总应收金额
     *
     * @param saasOrderId
     * @throws Exception
     */
    public BigDecimal queryOrderAmnount(Integer saasOrderId) throws Exception;

    /**
     * 批量更新折扣和赠送金额
     *
     * @param orderId
     * @throws Exception
     */
    public void updateDiscountInfo(UserCacheDto user, Integer orderId, Integer discountType, BigDecimal saasDiscountAmount, BigDecimal saasTotalAmount, BigDecimal saasDicountRate, BigDecimal saasRatio, BigDecimal promotionAmount)
            throws Exception;

    /**
     * 获取台面的压单数量
     *
     * @param tableId
     * @return
     */
    int getOrderPopNum(int tableId)throws Exception;
}
