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
     * @param tableId
     * @return
     */
    int findOrderId(int tableId) throws Exception;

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
    String saveOrders(Orders orders, boolean isNew) throws Exception;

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
    String saveOrders(Orders orders, String pullAddNum) throws Exception;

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
     * @param menuId
     * @param status
     */
    public String outTag(int orderId, int menuId, int status) throws Exception;

    /**
     * 催菜接口
     *
     * @param orderId
     */
    public String rushFood(int orderId, String palmId, int[] menuIds) throws Exception;

    /**
     * 退菜的操作方法
     *
     * @param orderId
     * @param menuId
     * @param detailId
     */
    public String cancelFood(int orderId, int menuId, int detailId, String palmId, double quantity, double price, int addNum) throws Exception ;

    /**
     * 绑定追单，合并订单到当前台面
     *
     * @param tableId
     * @param orderId
     * @throws Exception
     */
    public void modifyTable(int tableId, int orderId, Double orderTotal, Integer popNum, String saleMan) throws Exception;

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
     * @param orderId
     * @throws Exception
     */
    public void ordeSuppression(BigDecimal directDSAmount, BigDecimal oddMent, Integer orderId) throws Exception;

    /**
     * 查询订单的汇总应收金额
     *
     * @param orderId
     * @throws Exception
     */
    public BigDecimal queryOrderAmnount(Integer orderId) throws Exception;

    /**
     * 批量更新折扣和赠送金额
     *
     * @param orderId
     * @throws Exception
     */
    public void updateDiscountInfo(UserCacheDto user, Integer orderId, Integer discountType, BigDecimal orderAmount, BigDecimal dsAmount, BigDecimal payment, BigDecimal disRate, BigDecimal autoAmount)
            throws Exception;

    /**
     * 获取台面的压单数量
     *
     * @param orderId
     * @return
     */
    int getOrderPopNum(int orderId)throws Exception;
}
