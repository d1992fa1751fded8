/*
 * Records one payment line of a checkout: the pay way used, the amount paid, the change, reference
 * and trace numbers, the member code and the stored-value split. Several getters substitute a
 * default when the field is unset, so a value set to null reads back as 0, "", BigDecimal.ZERO or
 * 100 instead. The getters for money, refernumber, tracenumber, memberCode, storePrin, storeGive
 * and code return the field as stored, so these may be null.
 */
package service.orm.all.dto;

import java.math.BigDecimal;

import service.util.StringUtils;

public class PayOffVO {
	private String code; // 代码
	private Integer payId; // 付款方式Id
	private Integer payType; // 付款方式类型
	private String payName; // 付款方式名称
	private String dbOpration; // 数据库操作
	private BigDecimal change; // 找零
	private BigDecimal money; // 用户支付金额
	private Integer Payflag; // 标志
	private String refernumber; // 定义返回流水号
	private String tracenumber; // 定义返回凭证号
	private String memberCode; // 会员名号
	private Integer canCalAmount; // 备注多结算模式模式 1 储值，2 积分，3钱包
	private BigDecimal storePrin; // 备注 储值方式 本金
	private BigDecimal storeGive; // 备注 储值方式赠送金额

	private BigDecimal rmbAmount; // 人民币付款金额--人民币时与money一样，外币时money为外币本币，此字段为外币换算的人民币金额
	private BigDecimal currencyRate; // 汇率--人民币固定100%，其余为外币对人民币的汇率

	public BigDecimal getRmbAmount() {
		// Falls back to BigDecimal.ZERO when unset, so a sum over several payment lines does not
		// fail on a missing amount.
		if (rmbAmount == null) {
			return BigDecimal.ZERO;
		}
		return rmbAmount;
	}

	public void setRmbAmount(BigDecimal rmbAmount) {
		this.rmbAmount = rmbAmount;
	}

	public BigDecimal getCurrencyRate() {
		// Each call made while no rate is stored builds a new BigDecimal of 100 with scale 0;
		// compare the result with compareTo rather than equals, because new
		// BigDecimal("100.00").equals(it) is false.
		if (currencyRate == null) {
			return new BigDecimal("100");
		}
		return currencyRate;
	}

	public void setCurrencyRate(BigDecimal currencyRate) {
		this.currencyRate = currencyRate;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public Integer getPayId() {
		// Returns payId only when StringUtils.isNotEmptyOrNull accepts it, and 0 otherwise, so a
		// result of 0 cannot be told apart from an unset id; the getters for payType, payName,
		// dbOpration, change, Payflag and canCalAmount follow the same pattern with 0, "" or
		// BigDecimal.ZERO.
		if (StringUtils.isNotEmptyOrNull(this.payId)) {
			return payId;
		}
		return 0;
	}

	public void setPayId(Integer payId) {
		this.payId = payId;
	}

	public Integer getPayType() {
		if (StringUtils.isNotEmptyOrNull(this.payType)) {
			return payType;
		}
		return 0;
	}

	public void setPayType(Integer payType) {
		this.payType = payType;
	}

	public String getPayName() {
		if (StringUtils.isNotEmptyOrNull(this.payName)) {
			return payName;
		}
		return "";
	}

	public void setPayName(String payName) {
		this.payName = payName;
	}

	public String getDbOpration() {
		if (StringUtils.isNotEmptyOrNull(this.dbOpration)) {
			return dbOpration;
		}
		return "";
	}

	public void setDbOpration(String dbOpration) {
		this.dbOpration = dbOpration;
	}

	public BigDecimal getChange() {
		if (StringUtils.isNotEmptyOrNull(this.change)) {
			return change;
		}
		return BigDecimal.ZERO;
	}

	public void setChange(BigDecimal change) {
		this.change = change;
	}

	public BigDecimal getMoney() {
		return money;
	}

	public void setMoney(BigDecimal money) {
		this.money = money;
	}

	public Integer getPayflag() {
		if (StringUtils.isNotEmptyOrNull(this.Payflag)) {
			return Payflag;
		}
		return 0;
	}

	/**
	 * The field is named Payflag with a capital P, so the setter assigns it without a this prefix.
	 */
	public void setPayflag(Integer payflag) {
		Payflag = payflag;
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

	public String getMemberCode() {
		return memberCode;
	}

	public void setMemberCode(String memberCode) {
		this.memberCode = memberCode;
	}

	/**
	 * canCalAmount here is an Integer mode code, while PayWayDto has a boolean of the same name,
	 * so copying between the two needs an explicit conversion.
	 */
	public Integer getCanCalAmount() {
		if (StringUtils.isNotEmptyOrNull(this.canCalAmount)) {
			return canCalAmount;
		}
		return 0;
	}

	public void setCanCalAmount(Integer canCalAmount) {
		this.canCalAmount = canCalAmount;
	}

	public BigDecimal getStorePrin() {
		return storePrin;
	}

	public void setStorePrin(BigDecimal storePrin) {
		this.storePrin = storePrin;
	}

	public BigDecimal getStoreGive() {
		return storeGive;
	}

	public void setStoreGive(BigDecimal storeGive) {
		this.storeGive = storeGive;
	}

}
