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
     * Writes a client operation record for the given user, machine and IP, and returns an int
     * result.
     */
    public int addODBAInfo(int memberAccId, int userId, String macno, String status, String ip, String msg)throws Exception;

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
     * @param detailId
     * @return
     * @throws Exception
     */
    public int queryAddNum(int orderId, int detailId) throws Exception;

    /**
     * 查询新点菜品hash
     *
     * @param orderId
     * @param detailId
     * @return
     * @throws Exception
     */
    public Map queryCookMode(int orderId, int detailId) throws Exception;

    /**
     * 查询新点菜品信息
     *
     * @param orderId
     * @param can_no
     * @return
     * @throws Exception
     */
    public Map<String, Object> queryMenu(int orderId, String can_no) throws Exception;

    /**
     * Returns one detail id belonging to the order.
     */
    public int queryDetailId(int orderId) throws Exception;

    /**
     * Returns the id of the plan that AutoMenus takes as pianId.
     */
    public int queryAutoPlanId(int orderId) throws Exception;

    /**
     * Takes the plan id returned by queryAutoPlanId.
     */
    public List<Map> AutoMenus(int pianId) throws Exception;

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
     * @param dtId
     * @param cid
     * @return
     */
    List<PayMenu> queryMenuAddNum(int dtId, int cid) throws Exception;

    /**
     * 查询附加菜品信息
     *
     * @param cid
     * @return
     */
    Map<String, Object> queryMenu(int cid) throws Exception;

    /**
     * 查询给印机打印的菜品
     *
     * @param cid
     * @return
     */
    Map<String, Object> queryMenuAll(int cid) throws Exception;

    /**
     * Looks up the table named by tId and returns it as a string.
     */
    String findTable(int tId) throws Exception;

    /**
     * Sets a new price for menu cid.
     */
    public void modifyMenu(int cid, double menu_nrice) throws Exception;

    public int queryMntyType(int cid) throws Exception;

    /**
     * Note the argument order is (pageNum, stationId) here, while cleanTableById takes (stationId,
     * pageNum).
     */
    public String findTableById(int pageNum, int stationId);


    /**
     * Argument order is reversed compared with findTableById; swapping them compiles silently
     * because both are int.
     */
    public String cleanTableById(int stationId, int pageNum);

	public String openTableById(int pageNum);
	
	public String  findStatusByTableId(int tableId);
	
	/**
	 * Returns a BigDecimal amount for the table.
	 */
	public BigDecimal calculateTotal(int tableId) ;
	
	/**
	 * Takes the same CheckOutVO as checkOut and refund.
	 */
	public String sendPayment(CheckOutVO co);
	
	public String checkOut(CheckOutVO co);
	
	
	/** 退单 */
	public String[] refundItem(List<Detail> refldg_array, double sumrefld_total, int orderId,String choseValue,String refundRemark); 
	
	/**催廚出單*/
	public String urgeItem(String[] idStr, String[] quantity, int tabId, String memo, int updnum, String[] upn,String[] mpay,String[] refundTime);
	
	/**
	 * Uses the same CheckOutVO shape as sendPayment and checkOut.
	 */
	public String refund(CheckOutVO  co);

    public String uploadFile(File file) throws Exception;

    /**
     * 查询订单信息汇总金额，可享受折扣的参与合计值
     *
     * @param tableCode
     * @param orderId
     * @return
     */
    public BigDecimal calDiscountTotal(String tableCode, Integer orderId);

    /**
     * 查询订单信息汇总金额，不可享受折扣的参与合计值
     *
     * @param tableCode
     * @param disCountRatio
     * @return
     */
    public BigDecimal calNotDiscountTotal(String tableCode, Integer disCountRatio);

    /**
     * 改变临时应收金额
     * @param saasTmpamount
     * @param orderId
     */
    public void  updateTmpAmount(BigDecimal saasTmpamount,int orderId);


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
     * 根据菜品id修改估清状态
     *
     *
     */
    String outMenuById(Integer menuId,Integer type);

    /**
     * Takes the same menuId and type pair as outMenuById.
     */
    String sellOut(Integer menuId,Integer type);

    /**
     * Identifies the line to change by detail, order and menu ids together.
     */
    String upMenu(Integer detailId,Integer orderId,Integer menuId);
    
    /**
     * Quantity arrives as a string and must parse as a number.
     */
    public void payAftertoOrderId(String menu_code,String quantity);
    
}
