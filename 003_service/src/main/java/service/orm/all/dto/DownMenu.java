/*
 * Carries one dish for download to clients: ids, names, first letter, category, discount settings,
 * display flags, barcode, stock quantity, status, popularity, sort order, picture path and the
 * list of specs. Money and quantity use BigDecimal, the flags are nullable Integers, and menuSpec
 * is null until set, not an empty list. Nothing is computed here.
 */
package service.orm.all.dto;

import java.math.BigDecimal;
import java.util.List;

/**
 * 下载给客户端的菜品, 由 menu 下载查询的行填充。
 */
public class DownMenu {
	private Integer menuId;
	private String name;
	private String englishName;
	private String firstLetter;
	private Integer categoryId;
	/**
	 * isDiscount and discount are set separately; nothing here links the flag to the rate.
	 */
	private Integer isDiscount;
	private BigDecimal discount;
	private Integer recommend;
	private String funit;
	/**
	 * The display switches are Integer and may be null, so check a switch for null before unboxing
	 * it.
	 */
	private Integer isCountShow;
	private Integer isUnitShow;
	private Integer isAnnotateShow;
	private Integer isWeight;
	/**
	 * The barcode is kept as text, so leading zeros survive: 0123 stays four characters.
	 */
	private String barCode;
	/**
	 * BigDecimal stock; compare with compareTo, since equals also checks scale.
	 */
	private BigDecimal quantity;
	private Integer status;
	private Integer hots;
	private Integer isNewCreate;
	/**
	 * Integer sort order; a null value must be handled before comparing as int.
	 */
	private Integer sortNo;
	/** 菜品图片地址 */
	private String path;
	/** 菜品规格 */
	private List<DownSpec> menuSpec;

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

	public String getEnglishName() {
		return englishName;
	}

	public void setEnglishName(String englishName) {
		this.englishName = englishName;
	}

	public String getFirstLetter() {
		return firstLetter;
	}

	public void setFirstLetter(String firstLetter) {
		this.firstLetter = firstLetter;
	}

	public Integer getCategoryId() {
		return categoryId;
	}

	public void setCategoryId(Integer categoryId) {
		this.categoryId = categoryId;
	}

	public Integer getIsDiscount() {
		return isDiscount;
	}

	public void setIsDiscount(Integer isDiscount) {
		this.isDiscount = isDiscount;
	}

	public BigDecimal getDiscount() {
		return discount;
	}

	public void setDiscount(BigDecimal discount) {
		this.discount = discount;
	}

	public Integer getRecommend() {
		return recommend;
	}

	public void setRecommend(Integer recommend) {
		this.recommend = recommend;
	}

	public String getFunit() {
		return funit;
	}

	public void setFunit(String funit) {
		this.funit = funit;
	}

	public Integer getIsCountShow() {
		return isCountShow;
	}

	public void setIsCountShow(Integer isCountShow) {
		this.isCountShow = isCountShow;
	}

	public Integer getIsUnitShow() {
		return isUnitShow;
	}

	public void setIsUnitShow(Integer isUnitShow) {
		this.isUnitShow = isUnitShow;
	}

	public Integer getIsAnnotateShow() {
		return isAnnotateShow;
	}

	public void setIsAnnotateShow(Integer isAnnotateShow) {
		this.isAnnotateShow = isAnnotateShow;
	}

	public Integer getIsWeight() {
		return isWeight;
	}

	public void setIsWeight(Integer isWeight) {
		this.isWeight = isWeight;
	}

	public String getBarCode() {
		return barCode;
	}

	public void setBarCode(String barCode) {
		this.barCode = barCode;
	}

	public BigDecimal getQuantity() {
		return quantity;
	}

	public void setQuantity(BigDecimal quantity) {
		this.quantity = quantity;
	}

	public Integer getStatus() {
		return status;
	}

	public void setStatus(Integer status) {
		this.status = status;
	}

	public Integer getHots() {
		return hots;
	}

	public void setHots(Integer hots) {
		this.hots = hots;
	}

	public Integer getIsNewCreate() {
		return isNewCreate;
	}

	public void setIsNewCreate(Integer isNewCreate) {
		this.isNewCreate = isNewCreate;
	}

	public Integer getSortNo() {
		return sortNo;
	}

	public void setSortNo(Integer sortNo) {
		this.sortNo = sortNo;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	/**
	 * Returns the stored list itself, which is null if it was never set, so check for null before
	 * looping.
	 */
	public List<DownSpec> getMenuSpec() {
		return menuSpec;
	}

	/**
	 * Stores the caller's list itself, so later changes to that list show up in this dish.
	 */
	public void setMenuSpec(List<DownSpec> menuSpec) {
		this.menuSpec = menuSpec;
	}
}
