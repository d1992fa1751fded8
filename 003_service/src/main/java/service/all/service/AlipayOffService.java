/*
 * Declares saving and updating of AliPayOff records, with storage left to implementations.
 */
package service.all.service;

import service.orm.all.AliPayOff;

/**
 * 支付宝处理回调的service
 */
public interface AlipayOffService {

    /**
     * 保存支付宝异步返回的信息
     *
     * @param payoff
     */
    void savePayOff(AliPayOff payoff);

    void updatePayOff(AliPayOff payOff);
}
