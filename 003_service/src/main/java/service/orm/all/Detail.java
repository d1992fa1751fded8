/*
 * Holds one row of the bill detail table: an ordered dish, set meal or set meal part, with its
 * price, quantities, discount, amount, kitchen unit, order time and flags. Most fields are
 * nullable wrappers, but discount, amount, incomeValue and incomeAmount are primitive double: they
 * read 0.0 when never set and cannot hold null, so their columns must not be null when loaded. Set
 * meal parts point to the main dish and main detail through msid and smid, and surcharge rows
 * point to their parent through addParentId. The class computes nothing.
 */
package service.orm.all;

import java.io.Serializable;

/**
 * 账单明细表 detail, 由 Detail.hbm.xml 映射; 退菜时也由前台传来的菜品 JSON 填充。
 * 金额、折扣和加价是 double, 调用处既传 int 也传 double。
 */
public class Detail implements Serializable {
    /** 明细ID, 自增 */
    private Integer id;
    /** 账单ID */
    private Integer orderId;
    /** 台号 */
    private Integer tableId;
    /** 追加次数 */
    private Integer addNum;
    /** 菜品ID */
    private Integer menuId;
    /** 菜品名称 */
    private String menuname;
    /** 菜品分类ID */
    private Integer categoryId;
    /** 菜品分类名称 */
    private String categoryname;
    /** 消费类型 1:普通菜品 2.套餐 3.套餐明细 */
    private Short mnty;
    /** 套餐主菜ID */
    private Integer msid;
    /** 套餐主明细ID */
    private Integer smid;
    /** 消费单位 */
    private String unit;
    private String funit;
    /** 辅助单位数量 */
    private Double aUnitNum;
    /** 单价 */
    private Double price;
    /** 数量 */
    private Double quantity;
    /** 点菜数量 */
    private Double orderNum;
    /** 退菜数量 */
    private Double cancelNum;
    /** 折扣 */
    private double discount;
    /** 金额 */
    private double amount;
    /**
     * The getter getSPAM2 keeps the property name SPAM2 under JavaBeans rules, which leave a name
     * whose first two letters are capitals unchanged.
     */
    private Double SPAM2;
    private Double origDis;
    private Double odsRate;
    /** 厨房单元名称 */
    private String scna;
    /** 厨房单元ID */
    private Integer scsn;
    /** 下单标志 */
    private Short type;
    /** 备注信息 */
    private String describe;
    /** 点菜帕 */
    private String palmId;
    /** 点菜时间 yyyy-MM-dd HH:mm:ss */
    private String oddt;
    private Integer posId;
    /** 赠送标志 */
    private String pretyp;
    /** 是否做法加价 */
    private Byte isAddIncome;
    /** 加价方式 */
    private Integer addIncomeType;
    /**
     * Primitive double like incomeAmount, so it reads 0.0 when never set rather than null.
     */
    private double incomeValue;
    /** 加价金额 */
    private double incomeAmount;
    /** 加价所属明细ID */
    private Integer addParentId;
    /**
     * This flag and the other Byte flags need a byte value: setIsFee(1) does not compile, so pass
     * (byte) 1 or a Byte.
     */
    private Byte isFee;
    private Byte isPreOut;
    /** 出菜标志 */
    private Byte outTag;
    private Byte notTj;
    private Byte recordUpdated;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getOrderId() {
        return orderId;
    }

    public void setOrderId(Integer orderId) {
        this.orderId = orderId;
    }

    public Integer getTableId() {
        return tableId;
    }

    public void setTableId(Integer tableId) {
        this.tableId = tableId;
    }

    public Integer getAddNum() {
        return addNum;
    }

    public void setAddNum(Integer addNum) {
        this.addNum = addNum;
    }

    public Integer getMenuId() {
        return menuId;
    }

    public void setMenuId(Integer menuId) {
        this.menuId = menuId;
    }

    public String getMenuname() {
        return menuname;
    }

    public void setMenuname(String menuname) {
        this.menuname = menuname;
    }

    public Integer getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(Integer categoryId) {
        this.categoryId = categoryId;
    }

    public String getCategoryname() {
        return categoryname;
    }

    public void setCategoryname(String categoryname) {
        this.categoryname = categoryname;
    }

    public Short getMnty() {
        return mnty;
    }

    /**
     * A Short needs a short value: setMnty(2) does not compile, so pass (short) 2 for a set meal.
     */
    public void setMnty(Short mnty) {
        this.mnty = mnty;
    }

    public Integer getMsid() {
        return msid;
    }

    public void setMsid(Integer msid) {
        this.msid = msid;
    }

    public Integer getSmid() {
        return smid;
    }

    public void setSmid(Integer smid) {
        this.smid = smid;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public String getFunit() {
        return funit;
    }

    public void setFunit(String funit) {
        this.funit = funit;
    }

    /**
     * The lower-case a after get is part of the name. JavaBeans introspection maps getaUnitNum to
     * the property aUnitNum, which matches the field, while getAUnitNum would map to AUnitNum.
     */
    public Double getaUnitNum() {
        return aUnitNum;
    }

    public void setaUnitNum(Double aUnitNum) {
        this.aUnitNum = aUnitNum;
    }

    public Double getPrice() {
        return price;
    }

    public void setPrice(Double price) {
        this.price = price;
    }

    public Double getQuantity() {
        return quantity;
    }

    /**
     * quantity, orderNum and cancelNum are stored apart; nothing here derives one from the others.
     */
    public void setQuantity(Double quantity) {
        this.quantity = quantity;
    }

    public Double getOrderNum() {
        return orderNum;
    }

    public void setOrderNum(Double orderNum) {
        this.orderNum = orderNum;
    }

    public Double getCancelNum() {
        return cancelNum;
    }

    public void setCancelNum(Double cancelNum) {
        this.cancelNum = cancelNum;
    }

    /**
     * Primitive, so a discount that was never set reads 0.0 and cannot be told apart from an
     * explicit zero.
     */
    public double getDiscount() {
        return discount;
    }

    /**
     * An int argument widens, so setDiscount(1) stores 1.0. A Double argument is unboxed, and
     * passing a null Double throws NullPointerException.
     */
    public void setDiscount(double discount) {
        this.discount = discount;
    }

    public double getAmount() {
        return amount;
    }

    /**
     * Same widening and unboxing as setDiscount; amount is never recalculated from price, quantity
     * or discount.
     */
    public void setAmount(double amount) {
        this.amount = amount;
    }

    public Double getSPAM2() {
        return SPAM2;
    }

    public void setSPAM2(Double SPAM2) {
        this.SPAM2 = SPAM2;
    }

    public Double getOrigDis() {
        return origDis;
    }

    public void setOrigDis(Double origDis) {
        this.origDis = origDis;
    }

    public Double getOdsRate() {
        return odsRate;
    }

    public void setOdsRate(Double odsRate) {
        this.odsRate = odsRate;
    }

    public String getScna() {
        return scna;
    }

    public void setScna(String scna) {
        this.scna = scna;
    }

    public Integer getScsn() {
        return scsn;
    }

    public void setScsn(Integer scsn) {
        this.scsn = scsn;
    }

    public Short getType() {
        return type;
    }

    public void setType(Short type) {
        this.type = type;
    }

    public String getDescribe() {
        return describe;
    }

    public void setDescribe(String describe) {
        this.describe = describe;
    }

    public String getPalmId() {
        return palmId;
    }

    public void setPalmId(String palmId) {
        this.palmId = palmId;
    }

    public String getOddt() {
        return oddt;
    }

    /**
     * The time is kept as text, so string order matches time order only while every value uses the
     * full fixed-width pattern.
     */
    public void setOddt(String oddt) {
        this.oddt = oddt;
    }

    public Integer getPosId() {
        return posId;
    }

    public void setPosId(Integer posId) {
        this.posId = posId;
    }

    public String getPretyp() {
        return pretyp;
    }

    public void setPretyp(String pretyp) {
        this.pretyp = pretyp;
    }

    public Byte getIsAddIncome() {
        return isAddIncome;
    }

    public void setIsAddIncome(Byte isAddIncome) {
        this.isAddIncome = isAddIncome;
    }

    public Integer getAddIncomeType() {
        return addIncomeType;
    }

    public void setAddIncomeType(Integer addIncomeType) {
        this.addIncomeType = addIncomeType;
    }

    public double getIncomeValue() {
        return incomeValue;
    }

    public void setIncomeValue(double incomeValue) {
        this.incomeValue = incomeValue;
    }

    public double getIncomeAmount() {
        return incomeAmount;
    }

    /**
     * Primitive: an unset value reads 0.0, and a null Double passed here throws
     * NullPointerException when unboxed.
     */
    public void setIncomeAmount(double incomeAmount) {
        this.incomeAmount = incomeAmount;
    }

    public Integer getAddParentId() {
        return addParentId;
    }

    /**
     * Integer, so a row with no parent detail keeps null here.
     */
    public void setAddParentId(Integer addParentId) {
        this.addParentId = addParentId;
    }

    public Byte getIsFee() {
        return isFee;
    }

    public void setIsFee(Byte isFee) {
        this.isFee = isFee;
    }

    public Byte getIsPreOut() {
        return isPreOut;
    }

    public void setIsPreOut(Byte isPreOut) {
        this.isPreOut = isPreOut;
    }

    public Byte getOutTag() {
        return outTag;
    }

    public void setOutTag(Byte outTag) {
        this.outTag = outTag;
    }

    public Byte getNotTj() {
        return notTj;
    }

    public void setNotTj(Byte notTj) {
        this.notTj = notTj;
    }

    public Byte getRecordUpdated() {
        return recordUpdated;
    }

    public void setRecordUpdated(Byte recordUpdated) {
        this.recordUpdated = recordUpdated;
    }
}
