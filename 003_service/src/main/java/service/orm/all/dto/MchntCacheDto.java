/*
 * Gathers one shop's merchant payment settings into a single object: the merchant number and
 * signing key, the payment, notify and return addresses, the pay-way ids used by two ordering
 * modes, rounding and permission flags, and the cashier's name and id. Apart from setSubPayName,
 * which trims its input, every accessor stores or returns its field as given, with no checks or
 * defaults. Most numeric settings are boxed Integers, so an unset one reads back as null and must
 * be tested before unboxing.
 */
package service.orm.all.dto;

import java.util.List;

public class MchntCacheDto {

	private Integer shopId;// 店Id

	private String mchntCd;// 商户号

	private String signKey; // 签名秘钥

	private String payAddress; // 付款地址

	private String notifyUrl;// 通知地址

	private String returnUrl;// 返回地址

	private Integer suppression;// 是否使用长度抑制 : 1 启用 ；其他不启用 '

	private Integer accuracy;// 截获精度';

	private Integer way;// 截获方式';

	/**
	 * The four ks fields and the four kc fields below form two parallel groups with matching
	 * suffixes, one group for each mode named in their comments, so a field added to one group has
	 * no counterpart until it is added to the other.
	 */
	private Integer ksWXPayId;// '快收微信支付';
	private Integer ksWCardPay;// '快收会员卡';
	private Integer ksWQuanPay;// '快收优惠券';
	private Integer ksWVipPay;// '快收微在线会员卡';

	private Integer kcWXPayId;// '快餐微信支付';
	private Integer kcWCardPay;// '快餐会员卡';
	private Integer kcWQuanPay;// '快餐优惠券';
	private Integer kcWVipPay;// '快餐微在线会员卡';

	/**
	 * The field itself is called getPayWay, so its bean accessors are getGetPayWay and
	 * setGetPayWay, and the property name seen by JavaBeans-based mappers is getPayWay, not
	 * payWay.
	 */
	private List<PayWayDto> getPayWay;

	private String subPayName;// 分账评分方式

	private Integer vipSubAm;// 小于多少才能操作分账：精确到分";
	
	private String cashMan;// 收银员
	
	private String cashId;// 收银员Id

	public String getSubPayName() {
		return subPayName;
	}

	/**
	 * Assigns the raw value first and then, only when it is not null, replaces it with a trimmed
	 * copy: "  ratio " is stored as "ratio", null stays null, and an all-blank string becomes
	 * empty.
	 */
	public void setSubPayName(String subPayName) {
		this.subPayName = subPayName;
		if (subPayName != null)
			this.subPayName = subPayName.trim();
	}

	public Integer getVipSubAm() {
		return vipSubAm;
	}

	public void setVipSubAm(Integer vipSubAm) {
		this.vipSubAm = vipSubAm;
	}

	public List<PayWayDto> getGetPayWay() {
		return getPayWay;
	}

	public void setGetPayWay(List<PayWayDto> getPayWay) {
		this.getPayWay = getPayWay;
	}

	// 1 为使用 支付宝， 2为使用微信 小程序， 4 使用微在线
	private Integer eventType;

	public Integer getEventType() {
		return eventType;
	}

	public void setEventType(Integer eventType) {
		this.eventType = eventType;
	}

	public Integer getShopId() {
		return shopId;
	}

	public void setShopId(Integer shopId) {
		this.shopId = shopId;
	}

	public String getMchntCd() {
		return mchntCd;
	}

	public void setMchntCd(String mchntCd) {
		this.mchntCd = mchntCd;
	}

	public String getSignKey() {
		return signKey;
	}

	public void setSignKey(String signKey) {
		this.signKey = signKey;
	}

	public String getPayAddress() {
		return payAddress;
	}

	public void setPayAddress(String payAddress) {
		this.payAddress = payAddress;
	}

	public String getNotifyUrl() {
		return notifyUrl;
	}

	public void setNotifyUrl(String notifyUrl) {
		this.notifyUrl = notifyUrl;
	}

	public String getReturnUrl() {
		return returnUrl;
	}

	public void setReturnUrl(String returnUrl) {
		this.returnUrl = returnUrl;
	}

	public Integer getSuppression() {
		return suppression;
	}

	public void setSuppression(Integer suppression) {
		this.suppression = suppression;
	}

	public Integer getAccuracy() {
		return accuracy;
	}

	public void setAccuracy(Integer accuracy) {
		this.accuracy = accuracy;
	}

	public Integer getWay() {
		return way;
	}

	public void setWay(Integer way) {
		this.way = way;
	}

	// 自动抹零：为0不设置，为1抹去到分，为2为角，为3为元，为4为十元，为5为百元';
	private String autoOrcd;

	// 是否开启 自动抹零 0不启用，1，启用';
	private Integer isAutoOrcd;

	// 是否允许复核，为1则不允许，为0和null则允许';
	private Integer CanNotReCheck;

	// 是否允许退钱，为1则不允许，为0和null则允许';
	private Integer CanNotReturnAm;

	// 开台是否默认有人,否则开台不会默认一个人:为1则默认有一个人，为0则默认为null人 ';
	private Integer defaultTable;

	/**
	 * autoOrcd is a String even though its listed codes are digits, so it has to be compared as
	 * text, for example "3" rather than 3; isAutoOrcd is the separate Integer switch that turns
	 * the rounding on or off.
	 */
	public void setAutoOrcd(String autoOrcd) {
		this.autoOrcd = autoOrcd;
	}

	public String getAutoOrcd() {
		return autoOrcd;
	}

	public void setIsAutoOrcd(Integer isAutoOrcd) {
		this.isAutoOrcd = isAutoOrcd;
	}

	public Integer getIsAutoOrcd() {
		return isAutoOrcd;
	}

	public Integer getCanNotReCheck() {
		return CanNotReCheck;
	}

	/**
	 * The field name starts with a capital letter, so the parameter differs from it only in case
	 * and the assignment needs no this prefix; setCanNotReturnAm works the same way.
	 */
	public void setCanNotReCheck(Integer canNotReCheck) {
		CanNotReCheck = canNotReCheck;
	}

	public Integer getCanNotReturnAm() {
		return CanNotReturnAm;
	}

	public void setCanNotReturnAm(Integer canNotReturnAm) {
		CanNotReturnAm = canNotReturnAm;
	}

	public Integer getDefaultTable() {
		return defaultTable;
	}

	/**
	 * Stored as given, so a null here is a third state beside the 0 and 1 listed in the field
	 * comment, and each caller decides how to read it.
	 */
	public void setDefaultTable(Integer defaultTable) {
		this.defaultTable = defaultTable;
	}

	public Integer getKsWXPayId() {
		return ksWXPayId;
	}

	public void setKsWXPayId(Integer ksWXPayId) {
		this.ksWXPayId = ksWXPayId;
	}

	public Integer getKsWCardPay() {
		return ksWCardPay;
	}

	public void setKsWCardPay(Integer ksWCardPay) {
		this.ksWCardPay = ksWCardPay;
	}

	public Integer getKsWQuanPay() {
		return ksWQuanPay;
	}

	public void setKsWQuanPay(Integer ksWQuanPay) {
		this.ksWQuanPay = ksWQuanPay;
	}

	public Integer getKsWVipPay() {
		return ksWVipPay;
	}

	public void setKsWVipPay(Integer ksWVipPay) {
		this.ksWVipPay = ksWVipPay;
	}

	public Integer getKcWXPayId() {
		return kcWXPayId;
	}

	public void setKcWXPayId(Integer kcWXPayId) {
		this.kcWXPayId = kcWXPayId;
	}

	public Integer getKcWCardPay() {
		return kcWCardPay;
	}

	public void setKcWCardPay(Integer kcWCardPay) {
		this.kcWCardPay = kcWCardPay;
	}

	public Integer getKcWQuanPay() {
		return kcWQuanPay;
	}

	public void setKcWQuanPay(Integer kcWQuanPay) {
		this.kcWQuanPay = kcWQuanPay;
	}

	public Integer getKcWVipPay() {
		return kcWVipPay;
	}

	public void setKcWVipPay(Integer kcWVipPay) {
		this.kcWVipPay = kcWVipPay;
	}

	public String getCashMan() {
		return cashMan;
	}

	public void setCashMan(String cashMan) {
		this.cashMan = cashMan;
	}

	public String getCashId() {
		return cashId;
	}

	public void setCashId(String cashId) {
		this.cashId = cashId;
	}
}
