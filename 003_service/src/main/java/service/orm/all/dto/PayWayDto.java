/*
 * Describes one configured pay way: its id, name and type, a set of boolean switches for service
 * fees, discounts, change, points and the cash drawer, the currency and transfer settings, and the
 * coupon parameters. It is Serializable, and MchntCacheDto holds a list of these in its getPayWay
 * field. Every accessor stores or returns its field unchanged, so on a new object the boolean
 * switches are false and the Integer, BigDecimal and String fields are null; toString prints every
 * field.
 */
package service.orm.all.dto;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * Serialization works only because every field is a primitive, a boxed number, a BigDecimal or a
 * String, all of which are serializable; a new field of another type would have to be serializable
 * as well.
 */
public class PayWayDto implements Serializable {
    private Integer id;// 付款方式Id';

    private String name;// 付款方式名称';

    /**
     * type is a plain Integer code with no range check, so a value outside the listed 0 to 4 is
     * stored as given.
     */
    private Integer type;// 付款方式类型 0：现金类， 1：刷卡类， 2：转账类, 3:钱包类，4:积分类';

    /**
     * recordUpdated and the other switches are primitive booleans, so data that holds 1 or 0, as
     * the comments describe, must be turned into true or false before these setters are called,
     * and a switch never set reads as false.
     */
    private boolean recordUpdated;// 是否记忆该付款金额，为1则点击该付款方式会记忆金额';

    private boolean canServiceFee;// 设置该付款方式是否可以收服务费';

    private boolean canDiscount;// 设置该付款方式是否可以打折';

    private boolean canChange;// -- 设置该付款方式是否可以找零';

    private boolean canIntegral;// 行 设置该付款方式是否参与积分';

    /**
     * canCalAmount is a yes-or-no switch here, whereas PayOffVO keeps an Integer mode code under
     * the same name.
     */
    private boolean canCalAmount;

    private boolean canUseBefDis;// -- 设置该付款方式是否可以上前打折';

    private boolean canFirPayDDish;// -- 设置该付款方式变价输入是否输入为分摊';

    private boolean cangetOutMoney;// -- 设置该付款方式变价输入是否输入为实收';

    /**
     * The codes in the comment on the next line belong to dishPayWay, not to moneyRate below it.
     */
    private Integer dishPayWay;
    // --定菜付款方式 0默认等于actproperty',0-不可控 1-现金类现金付款方式 2-转账类默认的转账付款方式';

    private BigDecimal moneyRate;// 兑换率 以100为基数，为1.1则为 110。';

    /**
     * Because the field is named isCurrency, its accessors are isCurrency and setCurrency, so
     * JavaBeans-based mappers see the property as currency; isTrans and isTotalTrans follow the
     * same rule and appear as trans and totalTrans.
     */
    private boolean isCurrency;// 是否为外币';

    private boolean isTrans;// 是否为转账';

    private boolean isTotalTrans;// 是否为占总账为转账 ';

    private boolean canCalZQ;// 参与流水账，未出现在帐；';

    /**
     * posPayId is a String while id is an Integer, so the two identifiers cannot be swapped
     * without a conversion.
     */
    private String posPayId;

    private Integer payTransCode;// 根据主后台来';

    private String payTransSet;// 当前的转账账户';

    private String dBOpration;// '不存数据库前端使用返回值标记操作';

    /**
     * isHide is an Integer, not a boolean like the other switches, so its getter is getIsHide, the
     * property stays isHide, and an unset value reads as null rather than false.
     */
    private Integer isHide;// 是否隐藏付款方式 1为隐藏，其他显示

    // 以下为券参数
    private Integer quanType;// 券类型 0-充值券，1-现金券';

    /**
     * quanYSAM and quanSSAM stay null until they are set; compare them with compareTo, because
     * BigDecimal equals also checks scale.
     */
    private BigDecimal quanYSAM;// '券标准金额';

    private BigDecimal quanSSAM;// 券实售金额';

    private Integer quanMaxSL;// -券最大张数';

    private boolean quanCanMix;// 是否可混搭使用';

    /**
     * quanSTTM and quanEDTM are kept as Strings, so this class fixes no time format and makes no
     * check that the start comes before the end.
     */
    private String quanSTTM;// 券生效时间';

    private String quanEDTM;// 券失效时间';
    
    private boolean canOpenCashBox;// 是否可以打开钱箱';

    /**
     * mchntcd differs only in case from MchntCacheDto's mchntCd, so a case-sensitive copy that
     * matches properties by name will not pair the two.
     */
    private String mchntcd;

    private String yumID;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public boolean isRecordUpdated() {
        return recordUpdated;
    }

    public void setRecordUpdated(boolean recordUpdated) {
        this.recordUpdated = recordUpdated;
    }

    public boolean isCanServiceFee() {
        return canServiceFee;
    }

    public void setCanServiceFee(boolean canServiceFee) {
        this.canServiceFee = canServiceFee;
    }

    public boolean isCanDiscount() {
        return canDiscount;
    }

    public void setCanDiscount(boolean canDiscount) {
        this.canDiscount = canDiscount;
    }

    public boolean isCanChange() {
        return canChange;
    }

    public void setCanChange(boolean canChange) {
        this.canChange = canChange;
    }

    public boolean isCanIntegral() {
        return canIntegral;
    }

    public void setCanIntegral(boolean canIntegral) {
        this.canIntegral = canIntegral;
    }

    public boolean isCanCalAmount() {
        return canCalAmount;
    }

    public void setCanCalAmount(boolean canCalAmount) {
        this.canCalAmount = canCalAmount;
    }

    public boolean isCanUseBefDis() {
        return canUseBefDis;
    }

    public void setCanUseBefDis(boolean canUseBefDis) {
        this.canUseBefDis = canUseBefDis;
    }

    public boolean isCanFirPayDDish() {
        return canFirPayDDish;
    }

    public void setCanFirPayDDish(boolean canFirPayDDish) {
        this.canFirPayDDish = canFirPayDDish;
    }

    public boolean isCangetOutMoney() {
        return cangetOutMoney;
    }

    public void setCangetOutMoney(boolean cangetOutMoney) {
        this.cangetOutMoney = cangetOutMoney;
    }

    public Integer getDishPayWay() {
        return dishPayWay;
    }

    public void setDishPayWay(Integer dishPayWay) {
        this.dishPayWay = dishPayWay;
    }

    public BigDecimal getMoneyRate() {
        return moneyRate;
    }

    public void setMoneyRate(BigDecimal moneyRate) {
        this.moneyRate = moneyRate;
    }

    public boolean isCurrency() {
        return isCurrency;
    }

    public void setCurrency(boolean isCurrency) {
        this.isCurrency = isCurrency;
    }

    public boolean isTrans() {
        return isTrans;
    }

    public void setTrans(boolean isTrans) {
        this.isTrans = isTrans;
    }

    public boolean isTotalTrans() {
        return isTotalTrans;
    }

    public void setTotalTrans(boolean isTotalTrans) {
        this.isTotalTrans = isTotalTrans;
    }

    public boolean isCanCalZQ() {
        return canCalZQ;
    }

    public void setCanCalZQ(boolean canCalZQ) {
        this.canCalZQ = canCalZQ;
    }

    public String getPosPayId() {
        return posPayId;
    }

    public void setPosPayId(String posPayId) {
        this.posPayId = posPayId;
    }

    public Integer getPayTransCode() {
        return payTransCode;
    }

    public void setPayTransCode(Integer payTransCode) {
        this.payTransCode = payTransCode;
    }

    public String getPayTransSet() {
        return payTransSet;
    }

    public void setPayTransSet(String payTransSet) {
        this.payTransSet = payTransSet;
    }

    /**
     * The accessor names keep the field's lowercase d, as getdBOpration and setdBOpration, so
     * callers must use this exact spelling.
     */
    public String getdBOpration() {
        return dBOpration;
    }

    public void setdBOpration(String dBOpration) {
        this.dBOpration = dBOpration;
    }

    public Integer getIsHide() {
        return isHide;
    }

    public void setIsHide(Integer isHide) {
        this.isHide = isHide;
    }

    public Integer getQuanType() {
        return quanType;
    }

    public void setQuanType(Integer quanType) {
        this.quanType = quanType;
    }

    public BigDecimal getQuanYSAM() {
        return quanYSAM;
    }

    public void setQuanYSAM(BigDecimal quanYSAM) {
        this.quanYSAM = quanYSAM;
    }

    public BigDecimal getQuanSSAM() {
        return quanSSAM;
    }

    public void setQuanSSAM(BigDecimal quanSSAM) {
        this.quanSSAM = quanSSAM;
    }

    public Integer getQuanMaxSL() {
        return quanMaxSL;
    }

    public void setQuanMaxSL(Integer quanMaxSL) {
        this.quanMaxSL = quanMaxSL;
    }

    public boolean isQuanCanMix() {
        return quanCanMix;
    }

    public void setQuanCanMix(boolean quanCanMix) {
        this.quanCanMix = quanCanMix;
    }

    public String getQuanSTTM() {
        return quanSTTM;
    }

    public void setQuanSTTM(String quanSTTM) {
        this.quanSTTM = quanSTTM;
    }

    public String getQuanEDTM() {
        return quanEDTM;
    }

    public void setQuanEDTM(String quanEDTM) {
        this.quanEDTM = quanEDTM;
    }

    public boolean isCanOpenCashBox() {
        return canOpenCashBox;
    }

    public void setCanOpenCashBox(boolean canOpenCashBox) {
        this.canOpenCashBox = canOpenCashBox;
    }

    public String getMchntcd() {
        return mchntcd;
    }

    public void setMchntcd(String mchntcd) {
        this.mchntcd = mchntcd;
    }

    public String getYumID() {
        return yumID;
    }

    public void setYumID(String yumID) {
        this.yumID = yumID;
    }

    @Override
    public String toString() {
        // Builds the text by plain concatenation in declaration order, so null fields print as the
        // word null and BigDecimal fields appear in their own toString form, scale included.
        return "PayWayDto [id=" + id + ", name=" + name + ", type=" + type + ", recordUpdated=" + recordUpdated
                + ", canServiceFee=" + canServiceFee + ", canDiscount=" + canDiscount + ", canChange=" + canChange
                + ", canIntegral=" + canIntegral + ", canCalAmount=" + canCalAmount + ", canUseBefDis=" + canUseBefDis
                + ", canFirPayDDish=" + canFirPayDDish + ", cangetOutMoney=" + cangetOutMoney + ", dishPayWay=" + dishPayWay
                + ", moneyRate=" + moneyRate + ", isCurrency=" + isCurrency + ", isTrans=" + isTrans + ", isTotalTrans="
                + isTotalTrans + ", canCalZQ=" + canCalZQ + ", posPayId=" + posPayId + ", payTransCode=" + payTransCode
                + ", payTransSet=" + payTransSet + ", dBOpration=" + dBOpration + ", isHide=" + isHide + ", quanType=" + quanType
                + ", quanYSAM=" + quanYSAM + ", quanSSAM=" + quanSSAM + ", quanMaxSL=" + quanMaxSL + ", quanCanMix=" + quanCanMix
                + ", quanSTTM=" + quanSTTM + ", quanEDTM=" + quanEDTM + ", canOpenCashBox=" + canOpenCashBox + ", mchntcd=" + mchntcd
                + ", yumID=" + yumID + "]";
    }

}
