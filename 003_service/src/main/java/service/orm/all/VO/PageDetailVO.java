/*
 * Carries one order-line detail as plain mutable values: identifiers, a menu item's name, unit and
 * price, quantities, amount, discount, an out flag, a palmId string and four short-named attribute
 * fields. Each accessor reads or writes only its own field, so nothing ties amount to price times
 * quantity; a caller that changes one must update the others itself.
 */
package service.orm.all.VO;

import java.math.BigDecimal;

public class PageDetailVO {
    private Integer detailId;

    private Integer msid;
    private Integer smid;
    /**
     * 属性列表归属
     */
    private Integer mnty;
    /**
     * 属性列表数量
     */
    private Double msqt;

    /**
     * The palmId accessors sit above the field they use, which Java allows because instance fields
     * resolve regardless of declaration order. The setter's parameter is named PalmId, and
     * this.palmId is what selects the field.
     */
    public String getPalmId() {
        return palmId;
    }

    public void setPalmId(String PalmId) {
        this.palmId = PalmId;
    }

    private String palmId;


    private Integer addNum;
    private Integer menuId;
    private String menuName;
    private String unit;
    /**
     * price is a BigDecimal but quantity and amount are Double, so price times quantity needs
     * quantity converted first, for example price.multiply(BigDecimal.valueOf(2.0)). The result is
     * not stored by this class.
     */
    private BigDecimal price;
//删除数量
    private Double cancelNum;
    /**
     * Quantities are Double, so fractional values such as 0.5 are allowed, and no check keeps
     * cancelNum at or below quantity.
     */
    private Double quantity;
    private String scna;
    private Double amount;
    private String describe;
    private Double discount;
    /**
     * outTag is a Boolean, so it has three states: null until set, then true or false. Writing if
     * (getOutTag()) throws NullPointerException while it is null.
     */
    private Boolean outTag;

    public Boolean getOutTag() {
        return outTag;
    }

    public void setOutTag(Boolean outTag) {
        this.outTag = outTag;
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

    public String getMenuName() {
        return menuName;
    }

    public void setMenuName(String menuName) {
        this.menuName = menuName;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public BigDecimal getPrice() {
        return price;
    }

    public void setPrice(BigDecimal price) {
        this.price = price;
    }

    public Double getCancelNum() {
        return cancelNum;
    }

    public void setCancelNum(Double cancelNum) {
        this.cancelNum = cancelNum;
    }

    public Double getQuantity() {
        return quantity;
    }

    public void setQuantity(Double quantity) {
        this.quantity = quantity;
    }

    public String getScna() {
        return scna;
    }

    public void setScna(String scna) {
        this.scna = scna;
    }

    public String getDescribe() {
        return describe;
    }

    public void setDescribe(String describe) {
        this.describe = describe;
    }

    public Double getDiscount() {
        return discount;
    }

    public void setDiscount(Double discount) {
        this.discount = discount;
    }

    public Double getAmount() {
        return amount;
    }

    public void setAmount(Double amount) {
        this.amount = amount;
    }

    public Integer getDetailId() {
        return detailId;
    }

    public void setDetailId(Integer detailId) {
        this.detailId = detailId;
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

    public Integer getMnty() {
        return mnty;
    }

    public void setMnty(Integer mnty) {
        this.mnty = mnty;
    }

    public Double getMsqt() {
        return msqt;
    }

    public void setMsqt(Double msqt) {
        this.msqt = msqt;
    }
}
