/*
 * Carries one paid online payment: the bill id as text, status, amount, barcode, time, channel,
 * trade and reference numbers, and the payment method id and name. The class holds data only, and
 * every field is nullable.
 */
package service.orm.all.VO;

import java.math.BigDecimal;

/**
 * alipay_off 中一笔已支付的在线支付记录。
 */
public class OnlinePayVO {
    /** 账单ID, -1 为快速收银 */
    private String orderId;
    private Integer status;
    /**
     * BigDecimal amount; compare with compareTo, since equals also checks scale and treats 5.0 and
     * 5.00 as different.
     */
    private BigDecimal amount;
    private String barcode;
    /**
     * The time is plain text and is not parsed here.
     */
    private String payTime;
    private String payType;
    /** 交易号 */
    private String traceNo;
    /** 参考号 */
    private String refernumber;
    /**
     * A separate value from traceNo despite the similar name; the class stores both.
     */
    private String tracenumber;
    private Integer payId;
    private String payName;

    public String getOrderId() {
        return orderId;
    }

    /**
     * The bill id is text, so the quick checkout case is the string "-1"; check it with
     * "-1".equals(orderId) instead of parsing.
     */
    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public String getBarcode() {
        return barcode;
    }

    public void setBarcode(String barcode) {
        this.barcode = barcode;
    }

    public String getPayTime() {
        return payTime;
    }

    public void setPayTime(String payTime) {
        this.payTime = payTime;
    }

    public String getPayType() {
        return payType;
    }

    public void setPayType(String payType) {
        this.payType = payType;
    }

    public String getTraceNo() {
        return traceNo;
    }

    public void setTraceNo(String traceNo) {
        this.traceNo = traceNo;
    }

    public String getRefernumber() {
        return refernumber;
    }

    public void setRefernumber(String refernumber) {
        this.refernumber = refernumber;
    }

    public String getTracenumber() {
        return tracenumber;
    }

    public void setTracenumber(String tracenumber) {
        this.tracenumber = tracenumber;
    }

    public Integer getPayId() {
        return payId;
    }

    public void setPayId(Integer payId) {
        this.payId = payId;
    }

    public String getPayName() {
        return payName;
    }

    public void setPayName(String payName) {
        this.payName = payName;
    }
}
