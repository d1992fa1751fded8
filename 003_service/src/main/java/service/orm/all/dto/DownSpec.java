/*
 * Holds one priced specification of a dish: the menu id it belongs to, its unit, the regular price
 * and vPrice. Each field is set and read only through its plain getter and setter.
 */
package service.orm.all.dto;

import java.math.BigDecimal;

/**
 * 菜品的一个规格: 单位、价格和会员价。
 */
public class DownSpec {
	private Integer menuId;
	private String unit;
	private BigDecimal price;
	private BigDecimal vPrice;

	public Integer getMenuId() {
		return menuId;
	}

	public void setMenuId(Integer menuId) {
		this.menuId = menuId;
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

	public BigDecimal getvPrice() {
		return vPrice;
	}

	public void setvPrice(BigDecimal vPrice) {
		this.vPrice = vPrice;
	}
}
