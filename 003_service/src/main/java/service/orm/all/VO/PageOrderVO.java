/*
 * Carries an order for display together with its added lines: order-level scalars, a String-keyed
 * Integer map and a list of AddDetailVO entries from the same package. The map and list start
 * empty rather than null, so callers can add to them straight away. Getters hand back the live
 * collections, so changes made through them show in this object. Two accessor pairs share the
 * single isPayOff field.
 */
package service.orm.all.VO;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PageOrderVO {
    private String orderId;
    private Boolean isPayOff;
    private String payway;
    private String orcd;
    private String describe;
    private Integer tableId;
    private String tableName;
    private String palmID;
    private Integer peopleNum;
    private String op;
    private String orderDateTime;
    /**
     * Amount is a Double while directDSAmount and dsAmount are BigDecimal, so subtracting needs a
     * conversion first: BigDecimal.valueOf(100.0).subtract(new BigDecimal("12.5")) gives 87.5.
     */
    private Double Amount;
    private BigDecimal directDSAmount; //直接折扣折让
    private BigDecimal dsAmount; //整单折让
    /**
     * The field is declared as HashMap, not Map, so setKind accepts only a HashMap or a subclass.
     * Calling setKind(null) replaces the empty default, and a later getKind().put then throws
     * NullPointerException.
     */
    private HashMap<String,Integer> kind=new HashMap<>();
    /**
     * This starts as an empty ArrayList. setAddVOList stores the caller's list itself, so that
     * list and this object share entries afterwards.
     */
    private List<AddDetailVO> addVOList=new ArrayList<>();
    private Double discount;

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

    public String getPayway() {
        return payway;
    }

    public void setPayway(String payway) {
        this.payway = payway;
    }

    public String getOrcd() {
        return orcd;
    }

    public void setOrcd(String orcd) {
        this.orcd = orcd;
    }

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public String getDescribe() {
        return describe;
    }

    public void setDescribe(String describe) {
        this.describe = describe;
    }

    public Integer getTableId() {
        return tableId;
    }

    public void setTableId(Integer tableId) {
        this.tableId = tableId;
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

    public Double getAmount() {
        return Amount;
    }

    public void setAmount(Double amount) {
        Amount = amount;
    }

    public HashMap<String, Integer> getKind() {
        return kind;
    }

    public void setKind(HashMap<String, Integer> kind) {
        this.kind = kind;
    }

    public List<AddDetailVO> getAddVOList() {
        return addVOList;
    }

    public void setAddVOList(List<AddDetailVO> addVOList) {
        this.addVOList = addVOList;
    }

    /**
     * getPayOff and setPayOff read and write the same isPayOff field as getIsPayOff and
     * setIsPayOff, so a value set through one pair is seen through the other. To JavaBeans
     * introspection these are two properties, isPayOff and payOff.
     */
    public Boolean getPayOff() {
        return isPayOff;
    }

    public void setPayOff(Boolean payOff) {
        isPayOff = payOff;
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
}
