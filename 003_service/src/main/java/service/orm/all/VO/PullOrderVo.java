/*
 * Carries one pulled order as a flat bean. It holds order-level values such as open and close
 * times, guest count, money totals, a payment code and several flags, plus a list of PullDeatilVo
 * detail rows. Every value is a boxed type or String and starts as null, except the detail list,
 * which starts empty. No member validates, converts or computes anything, so only whoever fills
 * the object keeps the required and optional markers in the field docs. Callers fill it through
 * the setters and read it back through the getters; the modify and payoff flags each have two
 * accessor pairs over one shared field.
 */
package service.orm.all.VO;

import java.util.ArrayList;
import java.util.List;

/**
 * 拉取订单数据
 */
public class  PullOrderVo {

    /**
     * 订单详情表数据
     */
    List<PullDeatilVo> detailList = new ArrayList<>();
    /**
     * 订单编号 S17022117260101 (必填)
     */
    private String shopOrderId;
    /**
     * 餐厅ID   101 (必填)
     */
    private Integer stationId;
    /**
     * 开台时间 转化Date型 (必填)
     */
    private Long orderDateTimeStamp;
    /**
     * 结台时间 转化Date型 结帐为空[拉取在台订单时可传空字符串在台也可传实际值]
     */
    private Long checkOutDateTimeStamp;
    /**
     * 餐厅对应的营业裱的ID (必填)
     */
    private Integer hallId;
    /**
     * 客人数 客人人数  (必填)
     */
    private Integer peopleNum;
    /**
     * 总金额 当前订单的总金额 (必填) [拉取在台订单时可传空，在台也可传]
     */
    private Double amount;
    /**
     * 折扣类型  (必填)
     * 0-01无优惠
     */
    private Integer discountType;
    /**
     * 总优惠金额(必填)[拉取在台订单时可传空，在台也可传]
     */
    private Double discount;
    private String palmId;
    /**
     * 备注
     */
    private String describe;
    private String optMan;
    /**
     * 是否已改单 是(1)/否(0)
     */
    private Boolean isModify;
    /**
     * 是否已结账 0为未结账 1为已结账 (必填)[拉取在台订单时需传"0"]
     */
    private Boolean isPayoff;
    /**
     * 订单打印语言-- 本系统用 UTF-8 [拉取在台订单时可传空也可传空格]
     */
    private String printLanguage;
    /**
     * 发票手续费 传实际值 如无可传空字符串(必填)[拉取在台订单时不需传]
     */
    private Double invoicePoundage;
    /**
     * 开票金额 传实际值,如无可传空字符串(必填)[拉取在台订单时不需传]
     */
    private Double invoiceAmount;
    /**
     * 按消费比例
     */
    private Double ndAmount;
    /**
     * 非比 如无消费记录可传0(必填)
     */
    private Double dsAmount;
    /**
     * 附加费 传实际值 如无可传空字符串(必填)[拉取在台订单时不需传]
     */
    private Double addFee;
    /**
     * 付款方式 1-现金 2-微信 3-支付宝 4-银联 5-余额 6-免单 7-积分 8-口碑 9-美团 10-百度 11-饿了么 12-优惠券 13-券代 C2-会员扫 C1-用户扫 21-额外付款方式 (必填)[拉取在台订单时不需传]
     * 77-智慧圈
     */
    private String payWay;
    private String op;
    /**
     * 账单流水号 传实际值 如无可传空字符串(必填)[拉取在台订单时不需传]
     */
    private String billcode;
    /**
     * A separate String from tableId, whose doc lists order kinds, and from orderTtype; nothing
     * here links the three, so setting one leaves the others unchanged.
     */
    private String type;
    /**
     * Held apart from dsAmount; no member derives one from the other, so a caller that needs both
     * must set both.
     */
    private Double directDsAmount;
    private String hbOrderId;
    /**
     * 不找零金额 (必填)[拉取在台订单时不需传]
     */
    private Double oddment;
    /**
     * 优惠券面值 总面值
     */
    private Double giftCouponParValue;
    /**
     * 删除客单标记
     */
    private Boolean aodpTag;
    /**
     * 点菜员
     */
    private String waiter;
    /**
     * 结帐员编号
     */
    private String chWaiter;
    private Integer pji;
    private Integer tipa;
    /**
     *  记录是给更新，0：为更新，1：未更新
     */
    private Boolean recordUpdated;
    /**
     * 订单描述 订单描述
     */
    private String orcd;
    /**
     * 合计云币  合计云币（预留的字段）
     */
    private Double hcam;
    /**
     * 赠送云币 赠送云币（预留的字段）
     */
    private Double zsam;
    /**
     * 赠送云币余额 赠送云币余额（预留的字段）
     */
    private Double mdam;
    /**
     * 赠送云币消费 赠送云币消费（预留的字段）
     */
    private Double ljam;
    /**
     * 调整云币额（预留的字段）
     */
    private Double tcam;
    /**
     * 预留字段
     */
    private Double spam1;
    /**
     *  预留字段
     */
    private Double spam2;
    /**
     *  预留字段
     */
    private Double spam3;
    /**
     *  预留字段
     */
    private String spare1;
    /**
     *  预留字段
     */
    private String spare2;
    /**
     *  预留字段
     */
    private String spare3;
    /**
     *  会员ID 会员单一标识（预留的字段）[拉取在台订单时不需传]
     */
    private String customerId;
    /**
     *  是否纳入业务统计 0-01不纳入  1-纳入
     */
    private Integer isCount;
    /**
     *  可用折扣  1-01商家   2-会员   3-不可用   4-商家 + 会员
     */
    private String alldiscount;
    private String orderTtype;
    private String cardid;
    /**
     *  桌台二维码  [拉取在台订单时不需传]
     */
    private String codePath;
    private Integer newid;
    private String yxtype;
    private String customerType;
    private Double ssAmount;
    private Double nonSsAmount;
    private String orderMemo;
    /**
     * A different field from alldiscount even though the names differ only in letter case;
     * getAlldiscount and getAllDiscount read separate storage, so writing one leaves the other as
     * it was.
     */
    private String allDiscount;
    private String wait;
    /**
     *  0餐台，1外卖，2预定，3快餐
     */
    private String tableId;





    /**
     * Nothing here enforces the required marker on the order number: the setter accepts null and
     * the getter returns null until a value is set.
     */
    public String getShopOrderId() {
        return shopOrderId;
    }

    public void setShopOrderId(String shopOrderId) {
        this.shopOrderId = shopOrderId;
    }

    public Integer getStationId() {
        return stationId;
    }

    public void setStationId(Integer stationId) {
        this.stationId = stationId;
    }

    /**
     * A plain Long number; turning it into a Date, as the field doc mentions, is left to the
     * caller, and the value is null when never set.
     */
    public Long getOrderDateTimeStamp() {
        return orderDateTimeStamp;
    }

    public void setOrderDateTimeStamp(Long orderDateTimeStamp) {
        this.orderDateTimeStamp = orderDateTimeStamp;
    }

    /**
     * Boxed so it can stay null, which the field doc allows for an order still at the table;
     * unboxing a null into a long throws a NullPointerException.
     */
    public Long getCheckOutDateTimeStamp() {
        return checkOutDateTimeStamp;
    }

    public void setCheckOutDateTimeStamp(Long checkOutDateTimeStamp) {
        this.checkOutDateTimeStamp = checkOutDateTimeStamp;
    }

    public Integer getHallId() {
        return hallId;
    }

    public void setHallId(Integer hallId) {
        this.hallId = hallId;
    }

    public Integer getPeopleNum() {
        return peopleNum;
    }

    public void setPeopleNum(Integer peopleNum) {
        this.peopleNum = peopleNum;
    }

    /**
     * Returns a boxed Double that may be null for an open order, as the field doc allows;
     * arithmetic that unboxes it then throws a NullPointerException.
     */
    public Double getAmount() {
        return amount;
    }

    public void setAmount(Double amount) {
        this.amount = amount;
    }

    /**
     * An Integer code read as stored; this class attaches no meaning to the values listed in the
     * field doc.
     */
    public Integer getDiscountType() {
        return discountType;
    }

    public void setDiscountType(Integer discountType) {
        this.discountType = discountType;
    }

    public Double getDiscount() {
        return discount;
    }

    public void setDiscount(Double discount) {
        this.discount = discount;
    }

    public String getPalmId() {
        return palmId;
    }

    public void setPalmId(String palmId) {
        this.palmId = palmId;
    }

    public String getDescribe() {
        return describe;
    }

    public void setDescribe(String describe) {
        this.describe = describe;
    }

    public String getOptMan() {
        return optMan;
    }

    public void setOptMan(String optMan) {
        this.optMan = optMan;
    }

    /**
     * Reads the same field as getModify, so both getters always agree; the result may be null, and
     * testing it directly in an if statement then throws.
     */
    public Boolean getIsModify() {
        return isModify;
    }

    public void setIsModify(Boolean isModify) {
        this.isModify = isModify;
    }

    /**
     * The field doc speaks of "0" and "1", but the field is a Boolean, so the stored value is
     * false, true or null; getPayoff returns this same field.
     */
    public Boolean getIsPayoff() {
        return isPayoff;
    }

    public void setIsPayoff(Boolean isPayoff) {
        this.isPayoff = isPayoff;
    }

    public String getPrintLanguage() {
        return printLanguage;
    }

    public void setPrintLanguage(String printLanguage) {
        this.printLanguage = printLanguage;
    }

    public Double getInvoicePoundage() {
        return invoicePoundage;
    }

    public void setInvoicePoundage(Double invoicePoundage) {
        this.invoicePoundage = invoicePoundage;
    }

    public Double getInvoiceAmount() {
        return invoiceAmount;
    }

    public void setInvoiceAmount(Double invoiceAmount) {
        this.invoiceAmount = invoiceAmount;
    }

    public Double getNdAmount() {
        return ndAmount;
    }

    public void setNdAmount(Double ndAmount) {
        this.ndAmount = ndAmount;
    }

    public Double getDsAmount() {
        return dsAmount;
    }

    public void setDsAmount(Double dsAmount) {
        this.dsAmount = dsAmount;
    }

    public Double getAddFee() {
        return addFee;
    }

    public void setAddFee(Double addFee) {
        this.addFee = addFee;
    }

    /**
     * Stored as text, so codes must be compared as strings, e.g. "1" for cash per the field doc,
     * which also lets letter codes such as "C1" share the field.
     */
    public String getPayWay() {
        return payWay;
    }

    public void setPayWay(String payWay) {
        this.payWay = payWay;
    }

    public String getOp() {
        return op;
    }

    public void setOp(String op) {
        this.op = op;
    }

    public String getBillcode() {
        return billcode;
    }

    public void setBillcode(String billcode) {
        this.billcode = billcode;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Double getDirectDsAmount() {
        return directDsAmount;
    }

    public void setDirectDsAmount(Double directDsAmount) {
        this.directDsAmount = directDsAmount;
    }

    public String getHbOrderId() {
        return hbOrderId;
    }

    public void setHbOrderId(String hbOrderId) {
        this.hbOrderId = hbOrderId;
    }

    public Double getOddment() {
        return oddment;
    }

    public void setOddment(Double oddment) {
        this.oddment = oddment;
    }

    public Double getGiftCouponParValue() {
        return giftCouponParValue;
    }

    public void setGiftCouponParValue(Double giftCouponParValue) {
        this.giftCouponParValue = giftCouponParValue;
    }

    public Boolean getAodpTag() {
        return aodpTag;
    }

    public void setAodpTag(Boolean aodpTag) {
        this.aodpTag = aodpTag;
    }

    public String getWaiter() {
        return waiter;
    }

    public void setWaiter(String waiter) {
        this.waiter = waiter;
    }

    public String getChWaiter() {
        return chWaiter;
    }

    public void setChWaiter(String chWaiter) {
        this.chWaiter = chWaiter;
    }

    public Integer getPji() {
        return pji;
    }

    public void setPji(Integer pji) {
        this.pji = pji;
    }

    public Integer getTipa() {
        return tipa;
    }

    public void setTipa(Integer tipa) {
        this.tipa = tipa;
    }

    /**
     * A Boolean although its doc talks of 0 and 1, so callers map those codes to false or true
     * themselves; null means it was never set.
     */
    public Boolean getRecordUpdated() {
        return recordUpdated;
    }

    public void setRecordUpdated(Boolean recordUpdated) {
        this.recordUpdated = recordUpdated;
    }

    public String getOrcd() {
        return orcd;
    }

    public void setOrcd(String orcd) {
        this.orcd = orcd;
    }

    public Double getHcam() {
        return hcam;
    }

    public void setHcam(Double hcam) {
        this.hcam = hcam;
    }

    public Double getZsam() {
        return zsam;
    }

    public void setZsam(Double zsam) {
        this.zsam = zsam;
    }

    public Double getMdam() {
        return mdam;
    }

    public void setMdam(Double mdam) {
        this.mdam = mdam;
    }

    public Double getLjam() {
        return ljam;
    }

    public void setLjam(Double ljam) {
        this.ljam = ljam;
    }

    public Double getTcam() {
        return tcam;
    }

    public void setTcam(Double tcam) {
        this.tcam = tcam;
    }

    public Double getSpam1() {
        return spam1;
    }

    public void setSpam1(Double spam1) {
        this.spam1 = spam1;
    }

    public Double getSpam2() {
        return spam2;
    }

    public void setSpam2(Double spam2) {
        this.spam2 = spam2;
    }

    public Double getSpam3() {
        return spam3;
    }

    public void setSpam3(Double spam3) {
        this.spam3 = spam3;
    }

    public String getSpare1() {
        return spare1;
    }

    public void setSpare1(String spare1) {
        this.spare1 = spare1;
    }

    public String getSpare2() {
        return spare2;
    }

    public void setSpare2(String spare2) {
        this.spare2 = spare2;
    }

    public String getSpare3() {
        return spare3;
    }

    public void setSpare3(String spare3) {
        this.spare3 = spare3;
    }

    public String getCustomerId() {
        return customerId;
    }

    public void setCustomerId(String customerId) {
        this.customerId = customerId;
    }

    /**
     * Unlike the Boolean flags above, this one is an Integer, so the 0 and 1 codes from its doc
     * are stored as numbers.
     */
    public Integer getIsCount() {
        return isCount;
    }

    public void setIsCount(Integer isCount) {
        this.isCount = isCount;
    }

    /**
     * Pairs with the lower-case field only; see getAllDiscount for the separate upper-case field.
     */
    public String getAlldiscount() {
        return alldiscount;
    }

    public void setAlldiscount(String alldiscount) {
        this.alldiscount = alldiscount;
    }

    public String getOrderTtype() {
        return orderTtype;
    }

    public void setOrderTtype(String orderTtype) {
        this.orderTtype = orderTtype;
    }

    public String getCardid() {
        return cardid;
    }

    public void setCardid(String cardid) {
        this.cardid = cardid;
    }

    public String getCodePath() {
        return codePath;
    }

    public void setCodePath(String codePath) {
        this.codePath = codePath;
    }

    public Integer getNewid() {
        return newid;
    }

    public void setNewid(Integer newid) {
        this.newid = newid;
    }

    public String getYxtype() {
        return yxtype;
    }

    public void setYxtype(String yxtype) {
        this.yxtype = yxtype;
    }

    public String getCustomerType() {
        return customerType;
    }

    public void setCustomerType(String customerType) {
        this.customerType = customerType;
    }

    public Double getSsAmount() {
        return ssAmount;
    }

    public void setSsAmount(Double ssAmount) {
        this.ssAmount = ssAmount;
    }

    public Double getNonSsAmount() {
        return nonSsAmount;
    }

    public void setNonSsAmount(Double nonSsAmount) {
        this.nonSsAmount = nonSsAmount;
    }

    public String getOrderMemo() {
        return orderMemo;
    }

    public void setOrderMemo(String orderMemo) {
        this.orderMemo = orderMemo;
    }

    /**
     * Returns the separately stored allDiscount, not alldiscount, so a value set through
     * setAlldiscount does not appear here.
     */
    public String getAllDiscount() {
        return allDiscount;
    }

    public void setAllDiscount(String allDiscount) {
        this.allDiscount = allDiscount;
    }

    public String getWait() {
        return wait;
    }

    public void setWait(String wait) {
        this.wait = wait;
    }

    /**
     * The order kind codes in its doc are held as text, so compare against "0" through "3", not
     * against integers.
     */
    public String getTableId() {
        return tableId;
    }

    public void setTableId(String tableId) {
        this.tableId = tableId;
    }

    /**
     * Returns the list object itself, not a copy, so adding or removing rows through the result
     * changes this order's details.
     */
    public List<PullDeatilVo> getDetailList() {
        return detailList;
    }

    /**
     * Keeps the given reference as is; passing null makes getDetailList return null instead of the
     * initial empty list.
     */
    public void setDetailList(List<PullDeatilVo> detailList) {
        this.detailList = detailList;
    }

    /**
     * A second getter over isModify; it returns exactly what getIsModify returns.
     */
    public Boolean getModify() {
        return isModify;
    }

    /**
     * Writes the same field as setIsModify, so whichever of the two runs last decides the stored
     * value.
     */
    public void setModify(Boolean modify) {
        isModify = modify;
    }

    /**
     * A second getter over isPayoff, identical in result to getIsPayoff.
     */
    public Boolean getPayoff() {
        return isPayoff;
    }

    /**
     * Writes the same field as setIsPayoff; the later call of the two wins.
     */
    public void setPayoff(Boolean payoff) {
        isPayoff = payoff;
    }
}
