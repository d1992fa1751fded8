/*
 * Carries a request to check out a bill again: the bill id, the new and old trade numbers, and the
 * operator's id, code and name.
 */
package service.orm.all.VO;

/**
 * 重新结账请求。
 */
public class ReCheckVO {
    /** 账单ID, -1 为快速收银 */
    private String orderId;
    /**
     * The new trade number, paired with oldTraceNo.
     */
    private String traceNo;
    /** 原交易号 */
    private String oldTraceNo;
    private String userId;
    private String userCode;
    private String userName;

    public String getOrderId() {
        return orderId;
    }

    /**
     * The bill id is text, so the quick checkout case is the string "-1"; compare it as text.
     */
    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getTraceNo() {
        return traceNo;
    }

    public void setTraceNo(String traceNo) {
        this.traceNo = traceNo;
    }

    public String getOldTraceNo() {
        return oldTraceNo;
    }

    public void setOldTraceNo(String oldTraceNo) {
        this.oldTraceNo = oldTraceNo;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserCode() {
        return userCode;
    }

    public void setUserCode(String userCode) {
        this.userCode = userCode;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
