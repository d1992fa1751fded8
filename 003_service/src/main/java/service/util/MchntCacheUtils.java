/*
 * Keeps one static map of merchant settings: init copies the getters of a MchntCacheDto into it
 * under the string keys declared below, getMchntCach hands out that same map, and getDefaultTable
 * reads the table id back as an Integer. Before init runs every lookup gives null, and a later
 * init overwrites the same keys, because each key is set exactly once per call.
 */
package service.util;

import java.util.HashMap;
import java.util.Map;

import service.orm.all.dto.MchntCacheDto;

public class MchntCacheUtils {
    /**
     * Each constant is the map key its value spells; init fills all 27 of them, so a new setting
     * needs both a constant here and a put in init.
     */
    public static final String
            SHOPID="shop_id",
            MCHNTCD="mchnt_cd",
            SIGNKEY="sign_key",
            PAYURL="pay_url",
            NOTIFYURL="notify_url",
            RETURNURL="return_url",
            SUPPRESSION="zero_suppression",
            ACCURACY="zero_accuracy",
            WAY="zero_way",
            AUTOORCD="auto_orcd",
            ISAUTOORCD="isauto_orcd",
            CanNotReCheck="CanNotReCheck",
            CanNotReturnAm="CanNotReturnAm",
            TABLEID="D_table_id",
            KSWXPAYID="ksWXPayId",
            KSWCARDPAY="ksWCardPay",
            KSWQUANPAY="ksWQuanPay",
            KSWVIPPAY="ksWVipPay",
            KCWXPAYID="kcWXPayId",
            KCWCARDPAY="kcWCardPay",
            KCWQUANPAY="kcWQuanPay",
            KCWVIPPAY="kcWVipPay",
            PAYWAY="payWay",
            SubPayName="subPayName",
            VipSubAm="vipSubAm",
            CASHID="cashid",
            CASHMAN="cashman"
    ;

    /**
     * A plain HashMap shared by every caller, with no synchronisation of its own.
     */
    private static Map<String , Object> mchntCach =new HashMap<>();

    public static void init(MchntCacheDto mchntCacheDto) {
        mchntCach.put(PAYURL,mchntCacheDto.getPayAddress());
        mchntCach.put(NOTIFYURL,mchntCacheDto.getNotifyUrl());
        mchntCach.put(RETURNURL,mchntCacheDto.getReturnUrl());
        mchntCach.put(MCHNTCD,mchntCacheDto.getMchntCd());
        mchntCach.put(SIGNKEY,mchntCacheDto.getSignKey());
        mchntCach.put(SHOPID,mchntCacheDto.getShopId());
        mchntCach.put(SUPPRESSION,mchntCacheDto.getSuppression());
        mchntCach.put(ACCURACY,mchntCacheDto.getAccuracy());
        mchntCach.put(WAY,mchntCacheDto.getWay());
        mchntCach.put(AUTOORCD,mchntCacheDto.getAutoOrcd());
        mchntCach.put(ISAUTOORCD,mchntCacheDto.getIsAutoOrcd());
        mchntCach.put(CanNotReCheck,mchntCacheDto.getCanNotReCheck());
        mchntCach.put(CanNotReturnAm,mchntCacheDto.getCanNotReturnAm());
        // getDefaultTable casts this value to Integer, so the DTO must supply an Integer or null
        // here, else that read throws ClassCastException.
        mchntCach.put(TABLEID,mchntCacheDto.getDefaultTable());
        mchntCach.put(KSWXPAYID,mchntCacheDto.getKsWXPayId());
        mchntCach.put(KSWCARDPAY,mchntCacheDto.getKsWCardPay());
        mchntCach.put(KSWQUANPAY,mchntCacheDto.getKsWQuanPay());
        mchntCach.put(KSWVIPPAY,mchntCacheDto.getKsWVipPay());
        mchntCach.put(KCWXPAYID,mchntCacheDto.getKcWXPayId());
        mchntCach.put(KCWCARDPAY,mchntCacheDto.getKcWCardPay());
        mchntCach.put(KCWQUANPAY,mchntCacheDto.getKcWQuanPay());
        mchntCach.put(KCWVIPPAY,mchntCacheDto.getKcWVipPay());
        mchntCach.put(PAYWAY,mchntCacheDto.getGetPayWay());
        mchntCach.put(SubPayName,mchntCacheDto.getSubPayName());
        mchntCach.put(VipSubAm,mchntCacheDto.getVipSubAm());
        mchntCach.put(CASHMAN,mchntCacheDto.getCashMan());
        mchntCach.put(CASHID,mchntCacheDto.getCashId());
    }

    /**
     * Returns the live map, not a copy, as a raw Map; a put through it changes what every other
     * reader sees.
     */
    public static Map getMchntCach() {
        return mchntCach;
    }
    public static Integer getDefaultTable(){
        return (Integer) mchntCach.get(MchntCacheUtils.TABLEID);
    }
}
