/*
 * Groups the dishes of one order round under its add count, remark and time. The constructor sets
 * the three header values, and they have no setters. The info list starts empty, and callers fill
 * it by adding to the list that getInfo returns or by replacing it.
 */
package service.orm.all.VO;

import java.util.ArrayList;
import java.util.List;

/**
 * 查台时一次下单(或退菜)的菜品分组。
 */
public class AddDetailVO {
    /** 追加次数 */
    private Integer addNum;
    /** 备注 */
    private String describe;
    /** 下单时间 */
    private String dateTime;
    /** 本次下单的菜品 */
    private List<PageDetailVO> info = new ArrayList<>();

    public AddDetailVO(Integer addNum, String describe, String dateTime) {
        this.addNum = addNum;
        this.describe = describe;
        this.dateTime = dateTime;
    }

    public Integer getAddNum() {
        return addNum;
    }

    public String getDescribe() {
        return describe;
    }

    public String getDateTime() {
        return dateTime;
    }

    /**
     * Returns the stored list itself, not a copy, so adding to it changes this group.
     */
    public List<PageDetailVO> getInfo() {
        return info;
    }

    public void setInfo(List<PageDetailVO> info) {
        this.info = info;
    }
}
