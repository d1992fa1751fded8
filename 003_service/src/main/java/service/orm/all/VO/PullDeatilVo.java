package service.orm.all.VO;

/**
 * 拉取订单的明细数据。
 */
public class PullDeatilVo {
}
