/*
 * Holds one row of the online payment polling table: the bill it belongs to, the trade number, the
 * amount due and the amount paid, the channel, a query status, the payment time and the reference
 * and flow numbers, plus the payment method. Every field is a nullable wrapper or string with a
 * getter and setter. The class makes no status changes itself.
 */
package service.orm.all;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

/**
 * 在线支付轮询表 alipay_off, 由 AliPayOff.hbm.xml 映射。
 */
public class AliPayOff implements Serializable {
    /** 自增 */
    private Integer id;
    /** 账单ID */
    private String scOrderId;
    /** 交易号 */
    private String tradeNo;
    /** 应付金额 */
    private BigDecimal amount;
    /** 实付金额 */
    private BigDecimal factamount;
    /** 支付类型 WX/ZFB/BANK */
    private String payType;
    /** 0:待查询 1:已支付 2:已退款 */
    private Integer queryStatus;
    /** 支付时间 */
    private Date queryTime;
    /** 付款码 */
    private String url;
    /** 参考号 */
    private String appid;
    /** 支付流水 */
    private String sellerEmail;
    /** 付款方式ID */
    private Integer payId;
    /** 付款方式名称 */
    private String payName;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getScOrderId() {
        return scOrderId;
    }

    public void setScOrderId(String scOrderId) {
        this.scOrderId = scOrderId;
    }

    public String getTradeNo() {
        return tradeNo;
    }

    public void setTradeNo(String tradeNo) {
        this.tradeNo = tradeNo;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    /**
     * Money is BigDecimal; compare amounts with compareTo, since equals also checks scale and
     * treats 10.0 and 10.00 as different.
     */
    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public BigDecimal getFactamount() {
        return factamount;
    }

    public void setFactamount(BigDecimal factamount) {
        this.factamount = factamount;
    }

    public String getPayType() {
        return payType;
    }

    public void setPayType(String payType) {
        this.payType = payType;
    }

    public Integer getQueryStatus() {
        return queryStatus;
    }

    /**
     * Stored as given; nothing here checks the value against the three listed states.
     */
    public void setQueryStatus(Integer queryStatus) {
        this.queryStatus = queryStatus;
    }

    public Date getQueryTime() {
        return queryTime;
    }

    public void setQueryTime(Date queryTime) {
        this.queryTime = queryTime;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getAppid() {
        return appid;
    }

    /**
     * The property named appid holds the reference number and sellerEmail holds the payment flow,
     * as the field comments state. Property names are what the hbm mapping refers to, so renaming
     * one means changing the mapping too.
     */
    public void setAppid(String appid) {
        this.appid = appid;
    }

    public String getSellerEmail() {
        return sellerEmail;
    }

    public void setSellerEmail(String sellerEmail) {
        this.sellerEmail = sellerEmail;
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
