/*
 * Plain carrier for an order's payment totals. It holds shop, table and hall ids, status, people
 * count, order id and creation time, several BigDecimal amounts, a pay-off marker and the PayMenu
 * lines. Each field has a matching getter and setter, and nothing is computed here.
 */
package service.kingstone.dto;

import java.math.BigDecimal;
import java.util.List;

public class PayTotal {
	private String mchntCd;
	/**
	 * The int fields default to 0 when never set, so an unset id or status cannot be told apart
	 * from a real 0. The BigDecimal fields, by contrast, stay null until set.
	 */
	private int shopId;
	private int tablesId;
	private String tablesName;
	private int status;
	private int peopleNum;
	private String shopOrderId;
	private String createTime;
	/**
	 * The amounts are BigDecimal, so money values keep exact decimal digits with no binary
	 * rounding.
	 */
	private BigDecimal mealFee;
	private BigDecimal amount;
	private BigDecimal dsAmount;
	private BigDecimal discount;
	private BigDecimal addFee;
	private BigDecimal directDsAmount;
	private BigDecimal ndAmount;
	private BigDecimal oddment;
	private int hallId;
	/**
	 * isPayOff is kept as a String rather than a boolean, so any text is accepted as is. Readers
	 * must decide which values count as paid.
	 */
	private String isPayOff;

	public String getIsPayOff() {
		return isPayOff;
	}

	public void setIsPayOff(String isPayOff) {
		this.isPayOff = isPayOff;
	}

	/**
	 * menuList is declared after the isPayOff accessors but is an ordinary field. The setter
	 * stores the given list and the getter returns that same list, with no copy.
	 */
	private List<PayMenu> menuList;

	public String getMchntCd() {
		return mchntCd;
	}

	public void setMchntCd(String mchntCd) {
		this.mchntCd = mchntCd;
	}

	public int getShopId() {
		return shopId;
	}

	public void setShopId(int shopId) {
		this.shopId = shopId;
	}

	public int getTablesId() {
		return tablesId;
	}

	public void setTablesId(int tablesId) {
		this.tablesId = tablesId;
	}

	public String getTablesName() {
		return tablesName;
	}

	public void setTablesName(String tablesName) {
		this.tablesName = tablesName;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getPeopleNum() {
		return peopleNum;
	}

	public void setPeopleNum(int peopleNum) {
		this.peopleNum = peopleNum;
	}

	public String getShopOrderId() {
		return shopOrderId;
	}

	public void setShopOrderId(String shopOrderId) {
		this.shopOrderId = shopOrderId;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public BigDecimal getMealFee() {
		return mealFee;
	}

	public void setMealFee(BigDecimal mealFee) {
		this.mealFee = mealFee;
	}

	public BigDecimal getAmount() {
		return amount;
	}

	public void setAmount(BigDecimal amount) {
		this.amount = amount;
	}

	public BigDecimal getDsAmount() {
		return dsAmount;
	}

	public void setDsAmount(BigDecimal dsAmount) {
		this.dsAmount = dsAmount;
	}

	public BigDecimal getDiscount() {
		return discount;
	}

	public void setDiscount(BigDecimal discount) {
		this.discount = discount;
	}

	public BigDecimal getAddFee() {
		return addFee;
	}

	public void setAddFee(BigDecimal addFee) {
		this.addFee = addFee;
	}

	public BigDecimal getDirectDsAmount() {
		return directDsAmount;
	}

	public void setDirectDsAmount(BigDecimal directDsAmount) {
		this.directDsAmount = directDsAmount;
	}

	public BigDecimal getNdAmount() {
		return ndAmount;
	}

	public void setNdAmount(BigDecimal ndAmount) {
		this.ndAmount = ndAmount;
	}

	public BigDecimal getOddment() {
		return oddment;
	}

	public void setOddment(BigDecimal oddment) {
		this.oddment = oddment;
	}

	public int getHallId() {
		return hallId;
	}

	public void setHallId(int hallId) {
		this.hallId = hallId;
	}

	public List<PayMenu> getMenuList() {
		return menuList;
	}

	public void setMenuList(List<PayMenu> menuList) {
		this.menuList = menuList;
	}

}
