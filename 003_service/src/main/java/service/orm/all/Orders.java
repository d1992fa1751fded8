/*
 * Holds one row of the bill header table: hall, table, guest count, staff ids, opening time,
 * station, remarks, the two order codes, discount and status flags. All fields are nullable
 * wrappers or strings. A value left unset stays null, because the class fills nothing in and
 * checks nothing.
 */
package service.orm.all;

import java.io.Serializable;

/**
 * 账单主表 orders, 由 Orders.hbm.xml 映射; 只含下单时写入的字段。
 */
public class Orders implements Serializable {
    /** 账单ID, 自增 */
    private Integer id;
    /** 所属台区 */
    private Integer hallId;
    /** 台号 */
    private Integer tableId;
    /** 就餐人数 */
    private Integer peopleNum;
    /** 点菜帕/大类名称 */
    private String palmId;
    /** 经手人ID */
    private String optMan;
    /** 服务员ID */
    private String waiter;
    /** 业务员ID */
    private String saleMan;
    /** 开台时间 yyyy-MM-dd HH:mm:ss */
    private String orderDateTime;
    /** 所属机台 */
    private Integer stationId;
    /** 整单备注 */
    private String describe;
    /** 电子订单号 */
    private String orderCode;
    /** 帐单单据号 */
    private String orcd;
    /** 折扣率 */
    private Double discount;
    /** 折扣率修改过 */
    private Byte isModify;
    /** 是否结账 */
    private Byte isPayoff;
    /** 点菜中标志 */
    private Byte aodptag;
    /** 是否统计 */
    private Integer isCount;
    /** 全单折扣率 */
    private String alldiscount;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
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

    public Integer getPeopleNum() {
        return peopleNum;
    }

    /**
     * Integer, so a missing guest count stays null, and unboxing it into an int throws
     * NullPointerException.
     */
    public void setPeopleNum(Integer peopleNum) {
        this.peopleNum = peopleNum;
    }

    public String getPalmId() {
        return palmId;
    }

    public void setPalmId(String palmId) {
        this.palmId = palmId;
    }

    public String getOptMan() {
        return optMan;
    }

    /**
     * Staff ids for the handler, waiter and salesman are stored as strings, not numbers.
     */
    public void setOptMan(String optMan) {
        this.optMan = optMan;
    }

    public String getWaiter() {
        return waiter;
    }

    public void setWaiter(String waiter) {
        this.waiter = waiter;
    }

    public String getSaleMan() {
        return saleMan;
    }

    public void setSaleMan(String saleMan) {
        this.saleMan = saleMan;
    }

    public String getOrderDateTime() {
        return orderDateTime;
    }

    /**
     * The opening time is text in the fixed pattern of its field comment; nothing here parses or
     * checks it.
     */
    public void setOrderDateTime(String orderDateTime) {
        this.orderDateTime = orderDateTime;
    }

    public Integer getStationId() {
        return stationId;
    }

    public void setStationId(Integer stationId) {
        this.stationId = stationId;
    }

    public String getDescribe() {
        return describe;
    }

    public void setDescribe(String describe) {
        this.describe = describe;
    }

    public String getOrderCode() {
        return orderCode;
    }

    public void setOrderCode(String orderCode) {
        this.orderCode = orderCode;
    }

    public String getOrcd() {
        return orcd;
    }

    /**
     * orcd and orderCode are two separate codes; setting one does not touch the other.
     */
    public void setOrcd(String orcd) {
        this.orcd = orcd;
    }

    public Double getDiscount() {
        return discount;
    }

    /**
     * A nullable Double rate, unlike the whole-bill rate alldiscount, which is kept as text.
     */
    public void setDiscount(Double discount) {
        this.discount = discount;
    }

    public Byte getIsModify() {
        return isModify;
    }

    /**
     * Byte flags need a byte value: setIsModify(1) does not compile, so pass (byte) 1. The same
     * holds for isPayoff and aodptag.
     */
    public void setIsModify(Byte isModify) {
        this.isModify = isModify;
    }

    public Byte getIsPayoff() {
        return isPayoff;
    }

    public void setIsPayoff(Byte isPayoff) {
        this.isPayoff = isPayoff;
    }

    public Byte getAodptag() {
        return aodptag;
    }

    public void setAodptag(Byte aodptag) {
        this.aodptag = aodptag;
    }

    public Integer getIsCount() {
        return isCount;
    }

    /**
     * Unlike the Byte flags, isCount is an Integer, so setIsCount(1) compiles directly.
     */
    public void setIsCount(Integer isCount) {
        this.isCount = isCount;
    }

    public String getAlldiscount() {
        return alldiscount;
    }

    /**
     * Kept as text, so parse it before any arithmetic; it is not linked to the numeric discount.
     */
    public void setAlldiscount(String alldiscount) {
        this.alldiscount = alldiscount;
    }
}
