/*
 * Plain data holder for one menu item, mapped to and from JSON by fastjson. It has private fields
 * with public getters and setters and no logic or checks, so every field starts null. Prices and
 * costs are BigDecimal and are stored as given, without rounding. Its one annotation renames id to
 * menuId in JSON. The discount accessors are overloaded across two fields, so check the argument
 * type when calling setDiscount.
 */
package service.orm.all;

import java.math.BigDecimal;

import com.alibaba.fastjson.annotation.JSONField;

public class MenuEntity {
    /**
     * 编号
     */
    @JSONField(name = "menuId")
    private Integer id;

    private Integer stationId;

    private String name;

    /**
     * unit1, price1 and cost1 share the suffix 1, and the 2 and 3 fields repeat the same layout.
     * The class does not tie them together, so the caller must keep them consistent.
     */
    private String unit1;

    private BigDecimal price1;

    private BigDecimal cost1;

    private String unit2;

    private BigDecimal price2;

    private BigDecimal cost2;

    private String unit3;

    private BigDecimal price3;

    private BigDecimal cost3;

    private Integer categoryId;

    private Boolean isDiscount;

    /**
     * vPrice1 to vPrice3 follow the same 1 to 3 numbering, and their accessors keep the lowercase
     * v right after get and set.
     */
    private BigDecimal vPrice1;

    private BigDecimal vPrice2;

    private BigDecimal vPrice3;

    private BigDecimal discount;

    private Integer status;

    private Integer hots;

    private BigDecimal quantity;

    private Boolean recordupdated;

    private String menuDishes;

    /**
     * 图片路径
     */
    private String path;

    /**
     * 图片路径（小）
     */
    private String imageSmallPath;

    /**
     * 图片路径（大）
     */
    private String imageBigPath;

    private String menuIngRedient;

    private String englishName;

    private String firstLetter;

    private Boolean recommend;

    /**
     * 编号
     * @return 编号
     */
    public Integer getId() {
        return id;
    }

    /**
     * 编号
     * @param id 编号
     */
    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getStationId() {
        return stationId;
    }

    public void setStationId(Integer stationId) {
        this.stationId = stationId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUnit1() {
        return unit1;
    }

    public void setUnit1(String unit1) {
        this.unit1 = unit1;
    }

    public BigDecimal getPrice1() {
        return price1;
    }

    public void setPrice1(BigDecimal price1) {
        this.price1 = price1;
    }

    public BigDecimal getCost1() {
        return cost1;
    }

    public void setCost1(BigDecimal cost1) {
        this.cost1 = cost1;
    }

    public String getUnit2() {
        return unit2;
    }

    public void setUnit2(String unit2) {
        this.unit2 = unit2;
    }

    public BigDecimal getPrice2() {
        return price2;
    }

    public void setPrice2(BigDecimal price2) {
        this.price2 = price2;
    }

    public BigDecimal getCost2() {
        return cost2;
    }

    public void setCost2(BigDecimal cost2) {
        this.cost2 = cost2;
    }

    public String getUnit3() {
        return unit3;
    }

    public void setUnit3(String unit3) {
        this.unit3 = unit3;
    }

    public BigDecimal getPrice3() {
        return price3;
    }

    public void setPrice3(BigDecimal price3) {
        this.price3 = price3;
    }

    public BigDecimal getCost3() {
        return cost3;
    }

    public void setCost3(BigDecimal cost3) {
        this.cost3 = cost3;
    }

    public Integer getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(Integer categoryId) {
        this.categoryId = categoryId;
    }

    /**
     * Returns the Boolean field isDiscount; the BigDecimal field discount has no getter in this
     * class.
     */
    public Boolean getDiscount() {
        return isDiscount;
    }

    /**
     * The BigDecimal overload writes discount and leaves isDiscount untouched. A call with a
     * Boolean argument resolves to the other overload below.
     */
    public void setDiscount(BigDecimal discount) {
        this.discount = discount;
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

    public BigDecimal getQuantity() {
        return quantity;
    }

    public void setQuantity(BigDecimal quantity) {
        this.quantity = quantity;
    }

    public Boolean getRecordupdated() {
        return recordupdated;
    }

    public void setRecordupdated(Boolean recordupdated) {
        this.recordupdated = recordupdated;
    }

    public String getMenuDishes() {
        return menuDishes;
    }

    public void setMenuDishes(String menuDishes) {
        this.menuDishes = menuDishes;
    }

    /**
     * @return 图片路径
     */
    public String getPath() {
        return path;
    }

    /**
     * @param path 图片路径
     */
    public void setPath(String path) {
        this.path = path;
    }

    /**
     * @return 图片路径（小）
     */
    public String getImageSmallPath() {
        return imageSmallPath;
    }

    /**
     * @param imageSmallPath 图片路径（小）
     */
    public void setImageSmallPath(String imageSmallPath) {
        this.imageSmallPath = imageSmallPath;
    }

    /**
     * @return 图片路径（大）
     */
    public String getImageBigPath() {
        return imageBigPath;
    }

    /**
     * @param imageBigPath 图片路径（大）
     */
    public void setImageBigPath(String imageBigPath) {
        this.imageBigPath = imageBigPath;
    }

    public String getMenuIngRedient() {
        return menuIngRedient;
    }

    public void setMenuIngRedient(String menuIngRedient) {
        this.menuIngRedient = menuIngRedient;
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

    public Boolean getRecommend() {
        return recommend;
    }

    public void setRecommend(Boolean recommend) {
        this.recommend = recommend;
    }

    /**
     * The Boolean overload is the only setter for isDiscount, the value getDiscount returns.
     * setDiscount(null) does not compile without a cast, because both overloads accept null.
     */
    public void setDiscount(Boolean discount) {
        isDiscount = discount;
    }

    public BigDecimal getvPrice1() {
        return vPrice1;
    }

    public void setvPrice1(BigDecimal vPrice1) {
        this.vPrice1 = vPrice1;
    }

    public BigDecimal getvPrice2() {
        return vPrice2;
    }

    public void setvPrice2(BigDecimal vPrice2) {
        this.vPrice2 = vPrice2;
    }

    public BigDecimal getvPrice3() {
        return vPrice3;
    }

    public void setvPrice3(BigDecimal vPrice3) {
        this.vPrice3 = vPrice3;
    }
}
