package service.all.service;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONObject;

import service.all.pojo.R;
import service.orm.all.Menu;
import service.orm.all.VO.OrdersSuppressionVO;
import service.orm.all.dto.CheckOutVO;

/**
 * Order-taking operations; the R-returning methods report success or failure through R rather than
 * by throwing.
 */
public interface KingOrderService {

    /**
     * 新增订单
     * @param jsonStr
     * @throws Exception
     * @return
     */
    JSONObject newAddOrder(String jsonStr)throws Exception ;

    /**
     * 保存合并订单的信息
     * @param jsonStr
     * @param ispring  ispring 是否打印小票
     * @param add      add是否在原单上追加合并，true 为 新单，false 为老单新增
     * @return
     * @throws Exception
     */
    JSONObject appAddOrder(String jsonStr,boolean ispring, boolean add)throws Exception;

    /**
     * 转台
     * @param json
     * @return
     */
    R changeTable(String json);

    /**
     * 下单 即发起支付
     * @param json
     * @return
     */
    R sendPayment(String json);

    /**
     * 下单 并送厨
     * @param json
     * @return
     */
    R sendPayAndDish(String json);

    /**
     * 计算抹零操作
     * @param unPayTotal
     * @return
     */
    BigDecimal calAutoAmount(BigDecimal unPayTotal);

    /**
     * 支付验证功能
     * @param params
     * @return
     */
    Map<String, Object> payInspect(String params);

    /**
     * 获取订单折扣信息
     * @param orderId
     * @return
     */
    CheckOutVO getOrderAmount(Integer orderId);

    /**
     * 订单抹零及折扣操作
     */
    OrdersSuppressionVO orderDiscount(Integer orderId, Integer discountId, int type);

    /**
     * 查询物联网接口
     * @param orderId
     * @param isRtn
     * @return
     */
    String chataiWebsocket(int orderId,boolean isRtn);

    /**
     * Returns entities, whereas DownLoadService.getSellOutMenu returns JSON.
     */
    List<Menu> getSellOutMenu();

    /**
     * All values except logType are passed as strings, including time.
     */
    void addLog(int logType, String title, String obj, String str, String remarks, String signs, String time);

    /**
     * Maps a table to the order currently open on it.
     */
    int getOrderId(int tableId);
}
