package service.all.service;

import java.io.File;
import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

import service.all.pojo.R;
import service.kingstone.dto.PayMenu;
import service.orm.all.Detail;
import service.orm.all.Menu;
import service.orm.all.VO.DivertVo;
import service.orm.all.dto.CheckOutVO;

/**
 * 根据条件查询获取指定的唯一值
 */
public interface QueryUniqerResult {

    /**
     * 写入订单操作记录(odba), 返回本次加单序号
     */
    public int addODBAInfo(int orderId, int opType, String opName, String memo, String openid, String phone)throws Exception;

    /**
     * 查询已点菜品数量
     *
     * @param orderId
     * @return
     * @throws Exception
     */
    public int queryAddNum1(int orderId) throws Exception;

    /**
     * 查询新点菜品hash
     *
     * @param orderId
     * @param type
     * @return
     * @throws Exception
     */
    public int queryAddNum(int orderId, int type) throws Exception;

    /**
     * 查询新点菜品hash
     *
     * @param annotateTypeId
     * @param noteId
     * @return
     * @throws Exception
     */
    public Map queryCookMode(int annotateTypeId, int noteId) throws Exception;

    /**
     * 查询新点菜品信息
     *
     * @param menuId
     * @param unit
     * @return
     * @throws Exception
     */
    public Map<String, Object> queryMenu(int menuId, String unit) throws Exception;

    /**
     * Returns one detail id belonging to the order.
     */
    public int queryDetailId(int orderId) throws Exception;

    /**
     * Returns the id of the plan that AutoMenus takes as autoPlanId.
     */
    public int queryAutoPlanId(int tableId) throws Exception;

    /**
     * Takes the plan id returned by queryAutoPlanId.
     */
    public List<Map> AutoMenus(int autoPlanId) throws Exception;

    /**
     * 通过台面id 查询工作站id
     *
     * @param tableId
     * @return
     */
    int queryHallId(int tableId) throws Exception;

    /**
     * 查询工作站id
     *
     * @return
     */
    int queryStation() throws Exception;

    /**
     * 查询附加菜品
     *
     * @param orderId
     * @param addNum
     * @return
     */
    List<PayMenu> queryMenuAddNum(int orderId, int addNum) throws Exception;

    /**
     * 查询附加菜品信息
     *
     * @param menuId
     * @return
     */
    Map<String, Object> queryMenu(int menuId) throws Exception;

    /**
     * 查询给印机打印的菜品
     *
     * @param menuId
     * @return
     */
    Map<String, Object> queryMenuAll(int menuId) throws Exception;

    /**
     * 查询台面上未结账订单的菜品
     */
    String findTable(int tableId) throws Exception;

    /**
     * 扣减菜品估清数量
     */
    public void modifyMenu(int menuId, double quantity) throws Exception;

    public int queryMntyType(int menuId) throws Exception;

    /**
     * orderId 大于0时按订单查询
     */
    public String findTableById(int tableId, int orderId);


    /**
     * noClear 为1时台面置为'T'状态
     */
    public String cleanTableById(int tableId, int noClear);

	public String openTableById(int tableId);
	
	public String  findStatusByTableId(int tableId);
	
	/**
	 * Returns a BigDecimal amount for the order.
	 */
	public BigDecimal calculateTotal(int orderId) ;
	
	/**
	 * Takes the same CheckOutVO as checkOut and refund.
	 */
	public String sendPayment(CheckOutVO co);
	
	public String checkOut(CheckOutVO co);
	
	
	/** 退单 */
	public String[] refundItem(List<Detail> detailList, double totalPrice, int orderId,String userId,String memo); 
	
	/**催廚出單*/
	public String urgeItem(String[] menuIds, String[] units, int orderId, String userId, int tableId, String[] menuNames,String[] numbers,String[] describes);
	
	/**
	 * Uses the same CheckOutVO shape as sendPayment and checkOut.
	 */
	public String refund(CheckOutVO  co);

    public String uploadFile(File file) throws Exception;

    /**
     * 查询订单信息汇总金额，可享受折扣的参与合计值
     *
     * @param orderId
     * @param isAll
     * @return
     */
    public BigDecimal calDiscountTotal(String orderId, Integer isAll);

    /**
     * 查询订单信息汇总金额，不可享受折扣的参与合计值
     *
     * @param orderId
     * @param isAll
     * @return
     */
    public BigDecimal calNotDiscountTotal(String orderId, Integer isAll);

    /**
     * 改变临时应收金额
     * @param orderTotal
     * @param tableCode
     */
    public void  updateTmpAmount(BigDecimal orderTotal,int tableCode);


    /**
     * Same signature as KingOrderService.calAutoAmount.
     */
    public BigDecimal calAutoAmount(BigDecimal amount);
    
    public R divertTable( DivertVo divertData) throws Exception;
    
    /**
     * 查询估清的菜品
     * @return
     */
    List<Menu> getSellOutMenu() throws Exception;

    /**
     * 根据明细id修改出菜状态
     *
     *
     */
    String outMenuById(Integer detailId,Integer outTag);

    /**
     * 按菜品id设置估清数量
     */
    String sellOut(Integer menuId,Integer quantity);

    /**
     * 设置台面的上菜状态(1 等叫, 2 叫起)
     */
    String upMenu(Integer orderId,Integer tableId,Integer status);
    
    /**
     * 把支付记录绑定到订单
     */
    public void payAftertoOrderId(String tradeNo,String orderId);
    
}
