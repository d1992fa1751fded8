/*
 * Holds one dish line of a bill as plain data: id, name, quantity, unit, unit price, line amount,
 * cooking method and a description. Quantity and money use BigDecimal, so decimals stay exact.
 * Amount is stored as given and is not derived from price times num.
 */
package service.kingstone.dto;

import java.math.BigDecimal;

/**
 * 账单中的一道菜。
 */
public class PayMenu {
	private Integer menuId;
	private String menuName;
	private BigDecimal num;
	private String unit;
	private BigDecimal price;
	private BigDecimal amount;
	/** 做法 */
	private String memo;
	/**
	 * Free text kept apart from the cooking method in memo.
	 */
	private String describe;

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

	public BigDecimal getNum() {
		return num;
	}

	public void setNum(BigDecimal num) {
		this.num = num;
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

	public BigDecimal getAmount() {
		return amount;
	}

	public void setAmount(BigDecimal amount) {
		this.amount = amount;
	}

	public String getMemo() {
		return memo;
	}

	public void setMemo(String memo) {
		this.memo = memo;
	}

	public String getDescribe() {
		return describe;
	}

	public void setDescribe(String describe) {
		this.describe = describe;
	}
}
