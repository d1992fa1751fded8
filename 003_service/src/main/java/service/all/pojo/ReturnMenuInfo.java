/*
 * Bean for one cart dish grouped by cooking mode: its id, name, unit, BigDecimal price, mnty,
 * portion count and the modes that define the group. The setters store values as given, with no
 * checks or rounding.
 */
package service.all.pojo;

import java.math.BigDecimal;
import java.util.List;

/**
 * 购物车中按做法分组后的菜品。
 */
public class ReturnMenuInfo {
	private Integer menuId;
	private String name;
	private String unit;
	private BigDecimal price;
	private Integer mnty;
	/** 相同做法的份数 */
	private Integer count;
	private List<CookMode> cookModes;

	public Integer getMenuId() {
		return menuId;
	}

	public void setMenuId(Integer menuId) {
		this.menuId = menuId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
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

	public Integer getMnty() {
		return mnty;
	}

	public void setMnty(Integer mnty) {
		this.mnty = mnty;
	}

	public Integer getCount() {
		return count;
	}

	public void setCount(Integer count) {
		this.count = count;
	}

	public List<CookMode> getCookModes() {
		return cookModes;
	}

	/**
	 * The list is stored as passed, not copied, so later changes to it show here.
	 */
	public void setCookModes(List<CookMode> cookModes) {
		this.cookModes = cookModes;
	}
}
