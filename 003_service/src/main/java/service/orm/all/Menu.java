/*
 * Carries one sold-out or limited dish: its id, remaining quantity and status, all nullable.
 */
package service.orm.all;

/**
 * 估清或限量的菜品, 由 QueryUniqerResult.getSellOutMenu 的查询行填充。
 */
public class Menu {
    /** 菜品ID */
    private Integer menuId;
    /** 存量, -1 为不限 */
    private Double quantity;
    /** 0:估清 */
    private Integer status;

    public Integer getMenuId() {
        return menuId;
    }

    public void setMenuId(Integer menuId) {
        this.menuId = menuId;
    }

    public Double getQuantity() {
        return quantity;
    }

    /**
     * A Double: test for the unlimited case with quantity == -1.0, because equals against the
     * Integer -1 is always false.
     */
    public void setQuantity(Double quantity) {
        this.quantity = quantity;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }
}
