/*
 * Bean for one payment option of a digital currency: its id, name, rate, type and the number of
 * coins to pay. It has no logic, and every field may be null until set.
 */
package service.kingstone.dto;

import java.math.BigDecimal;

/**
 * 数字货币支付方式明细。
 */
public class CoinPayDto {
	/** 付款方式ID */
	private Integer id;
	private String name;
	private BigDecimal moneyRate;
	private Integer type;
	/** 需付货币数量 */
	private BigDecimal coinNum;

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

	public BigDecimal getMoneyRate() {
		return moneyRate;
	}

	public void setMoneyRate(BigDecimal moneyRate) {
		this.moneyRate = moneyRate;
	}

	public Integer getType() {
		return type;
	}

	public void setType(Integer type) {
		this.type = type;
	}

	public BigDecimal getCoinNum() {
		return coinNum;
	}

	public void setCoinNum(BigDecimal coinNum) {
		this.coinNum = coinNum;
	}
}
