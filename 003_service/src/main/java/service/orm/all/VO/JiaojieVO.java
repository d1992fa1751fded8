/*
 * Carries a shift handover query: the operator's id and code, a switch for the transfer list, and
 * start and end times.
 */
package service.orm.all.VO;

/**
 * 交接班查询请求。
 */
public class JiaojieVO {
    private String userId;
    private String userCode;
    /** 1:取交接转移列表 */
    private Integer isTran;
    /**
     * The times are plain strings; nothing here parses or orders them, so a start after the end
     * passes through unchanged.
     */
    private String startTime;
    private String endTime;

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

    public Integer getIsTran() {
        return isTran;
    }

    /**
     * Integer and possibly null: test it with Integer.valueOf(1).equals(isTran) to avoid unboxing
     * null.
     */
    public void setIsTran(Integer isTran) {
        this.isTran = isTran;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }
}
