/*
 * Plain carrier for a table check's discount figures, table id and rounding-off data. It has
 * matching getters and setters, with no logic or validation.
 */
package service.kingstone.dto;

import java.math.BigDecimal;

/**
 * 查台对象信息
 */
public class CheckOrderAmount {
	// 整单折扣
	private Integer allDiscount;
	// 使用折扣
	private BigDecimal discount;
	// 单品折扣总金额
	private BigDecimal dsAmount;
	// 直接折扣金额
	private BigDecimal directDsamount;
	// 桌台号
	private Integer tableId;
	/**
	 * 是否抹零
	 */
	private Boolean isPayoff;
	/**
	 * 抹零金额
	 */
	private BigDecimal oddMent;
	public BigDecimal getOddMent() {
		return oddMent;
	}

	public void setOddMent(BigDecimal oddMent) {
		this.oddMent = oddMent;
	}

	public Integer getAllDiscount() {
		return allDiscount;
	}

	public void setAllDiscount(Integer allDiscount) {
		this.allDiscount = allDiscount;
	}

	public BigDecimal getDiscount() {
		return discount;
	}

	public void setDiscount(BigDecimal discount) {
		this.discount = discount;
	}

	public BigDecimal getDsAmount() {
		return dsAmount;
	}

	public void setDsAmount(BigDecimal dsAmount) {
		this.dsAmount = dsAmount;
	}

	public BigDecimal getDirectDsamount() {
		return directDsamount;
	}

	public void setDirectDsamount(BigDecimal directDsamount) {
		this.directDsamount = directDsamount;
	}

	public Integer getTableId() {
		return tableId;
	}

	public void setTableId(Integer tableId) {
		this.tableId = tableId;
	}

	/**
	 * The Boolean accessor is named getIsPayoff, so JavaBean introspection sees a property called
	 * isPayoff.
	 */
	public Boolean getIsPayoff() {
		return isPayoff;
	}

	public void setIsPayoff(Boolean isPayoff) {
		this.isPayoff = isPayoff;
	}

}
