/*
 * Carries a table operation request and its reply: table and bill ids, table status, the operation
 * name, and the lookup result as a fastjson JSONObject.
 */
package service.orm.all.VO;

import com.alibaba.fastjson.JSONObject;

/**
 * 桌台操作请求及应答。
 */
public class TablesVO {
    private Integer tableId;
    private Integer orderId;
    /** 桌台状态 */
    private String status;
    /** find/clean/open */
    private String operation;
    /** 查台信息 */
    private JSONObject tableInfo;

    public Integer getTableId() {
        return tableId;
    }

    public void setTableId(Integer tableId) {
        this.tableId = tableId;
    }

    public Integer getOrderId() {
        return orderId;
    }

    public void setOrderId(Integer orderId) {
        this.orderId = orderId;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getOperation() {
        return operation;
    }

    /**
     * operation is free text, and nothing here limits it to the listed values; callers compare it
     * as text, for example "find".equals(operation).
     */
    public void setOperation(String operation) {
        this.operation = operation;
    }

    public JSONObject getTableInfo() {
        return tableInfo;
    }

    /**
     * Stores the given JSONObject itself, so later changes to that object show up here.
     */
    public void setTableInfo(JSONObject tableInfo) {
        this.tableInfo = tableInfo;
    }
}
