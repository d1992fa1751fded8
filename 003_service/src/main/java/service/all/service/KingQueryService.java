package service.all.service;

import service.orm.all.VO.JiaojieVO;
import service.orm.all.VO.ReCheckVO;

/**
 * Query operations returning their results as strings.
 */
public interface KingQueryService {

    /**
     * 查询订单列表
     * @param isOnline
     * @return
     */
    String findOrderList(boolean isOnline);

    /**
     *
     * @param op
     * @param jiaojie
     * @return
     */
    String  jiaojieData(String op, JiaojieVO jiaojie);

    /**
     *
     * @param op
     * @param jiaojie
     * @return
     */
    String  jiaojieTransferdata(String op, JiaojieVO jiaojie);


    /**
     * Runs the re-check described by the given ReCheckVO and returns its outcome as a string.
     */
    String recheck(ReCheckVO reChecks);
}
