/*
 * Carries order-level values as plain mutable fields: identifiers, table and headcount data,
 * date-times kept as Strings, amounts and payment trace fields. Getters return exactly what the
 * setters stored and derive nothing, so any total, net amount or status meaning must be computed
 * by the caller. Amounts mix two numeric types: Amount and discount are Double, while the two
 * deduction fields and payamount are BigDecimal.
 */
package service.orm.all.VO;

import java.math.BigDecimal;

public class OrderVO {
    /**
     * orderId is a String here but an Integer in Tables, so matching the two needs
     * Integer.parseInt or String.valueOf; parseInt throws NumberFormatException on a non-numeric
     * id.
     */
    private String orderId ;
    private Boolean isPayOff;
    private String describe;
    private Integer hallId;
    private Integer tableId;
    private String tableName;
    private String palmID;
    private Integer peopleNum;
    private String op;
    /**
     * Date-times are plain Strings with no format enforced here, so ordering them with compareTo
     * is chronological only if every writer uses the same fixed-width pattern.
     */
    private String orderDateTime;
    private String checkOutDateTime;
    /**
     * The field is capitalised as Amount, yet the accessors are getAmount and setAmount, so
     * JavaBeans introspection sees a property named amount. setAmount needs no this. because its
     * parameter differs from the field in case.
     */
    private Double Amount;
    private BigDecimal directDSAmount; //直接折扣折让
    private BigDecimal dsAmount; //整单折让
    private Double discount;
    private String payType;
    private String traceNo;  // 支付流水号
    private String refernumber;//退款参照号
    private String tracenumber;//交易流水号
    /**
     * status is an Integer, so null means no result has been set; compare it with equals rather
     * than ==, which misses for values outside the boxed cache.
     */
    private Integer status;//交易结果
    private String payTime;
    /**
     * payamount is a BigDecimal while Amount is a Double, so combine them after
     * BigDecimal.valueOf(amount); new BigDecimal(0.1) keeps the binary error as
     * 0.1000000000000000055511151231257827021181583404541015625.
     */
    private BigDecimal payamount;

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public Boolean getIsPayOff() {
        return isPayOff;
    }

    public void setIsPayOff(Boolean isPayOff) {
        this.isPayOff = isPayOff;
    }

    public String getDescribe() {
        return describe;
    }

    public void setDescribe(String describe) {
        this.describe = describe;
    }

    public Integer getHallId() {
        return hallId;
    }

    public void setHallId(Integer hallId) {
        this.hallId = hallId;
    }

    public Integer getTableId() {
        return tableId;
    }

    public void setTableId(Integer tableId) {
        this.tableId = tableId;
    }

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public String getPalmID() {
        return palmID;
    }

    public void setPalmID(String palmID) {
        this.palmID = palmID;
    }

    public Integer getPeopleNum() {
        return peopleNum;
    }

    public void setPeopleNum(Integer peopleNum) {
        this.peopleNum = peopleNum;
    }

    public String getOp() {
        return op;
    }

    public void setOp(String op) {
        this.op = op;
    }

    public String getOrderDateTime() {
        return orderDateTime;
    }

    public void setOrderDateTime(String orderDateTime) {
        this.orderDateTime = orderDateTime;
    }

    public String getCheckOutDateTime() {
        return checkOutDateTime;
    }

    public void setCheckOutDateTime(String checkOutDateTime) {
        this.checkOutDateTime = checkOutDateTime;
    }

    public Double getAmount() {
        return Amount;
    }

    public void setAmount(Double amount) {
        Amount = amount;
    }

    public BigDecimal getDirectDSAmount() {
        return directDSAmount;
    }

    public void setDirectDSAmount(BigDecimal directDSAmount) {
        this.directDSAmount = directDSAmount;
    }

    public BigDecimal getDsAmount() {
        return dsAmount;
    }

    public void setDsAmount(BigDecimal dsAmount) {
        this.dsAmount = dsAmount;
    }

    public Double getDiscount() {
        return discount;
    }

    public void setDiscount(Double discount) {
        this.discount = discount;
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

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public String getPayTime() {
        return payTime;
    }

    public void setPayTime(String payTime) {
        this.payTime = payTime;
    }

    public BigDecimal getPayamount() {
        return payamount;
    }

    public void setPayamount(BigDecimal payamount) {
        this.payamount = payamount;
    }
}
