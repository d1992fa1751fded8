/*
 * Bean for a payment in a digital currency: the currency code, the BigDecimal amounts, the shop
 * and phone fields, the order id, an isApi flag and a password. It has no logic: each setter
 * stores its value as given, and unset fields stay null.
 */
package service.kingstone.dto;

import java.math.BigDecimal;

/**
 * 数字货币支付请求。
 */
public class AssetPayDto {
	/** 数字货币代码 */
	private String code;
	/**
	 * The four BigDecimal amounts are kept independently; nothing here checks that they agree or
	 * rounds them.
	 */
	private BigDecimal amount;
	private BigDecimal cash;
	private BigDecimal assetAm;
	private BigDecimal assetValue;
	private Integer shopId;
	private String tel;
	private String viptel;
	private String orderId;
	/**
	 * An Integer rather than a boolean, so it may be null or any number.
	 */
	private Integer isApi;
	private String password;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public BigDecimal getAmount() {
		return amount;
	}

	public void setAmount(BigDecimal amount) {
		this.amount = amount;
	}

	public BigDecimal getCash() {
		return cash;
	}

	public void setCash(BigDecimal cash) {
		this.cash = cash;
	}

	public BigDecimal getAssetAm() {
		return assetAm;
	}

	public void setAssetAm(BigDecimal assetAm) {
		this.assetAm = assetAm;
	}

	public BigDecimal getAssetValue() {
		return assetValue;
	}

	public void setAssetValue(BigDecimal assetValue) {
		this.assetValue = assetValue;
	}

	public Integer getShopId() {
		return shopId;
	}

	public void setShopId(Integer shopId) {
		this.shopId = shopId;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public String getViptel() {
		return viptel;
	}

	public void setViptel(String viptel) {
		this.viptel = viptel;
	}

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public Integer getIsApi() {
		return isApi;
	}

	public void setIsApi(Integer isApi) {
		this.isApi = isApi;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}
}
