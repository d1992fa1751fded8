/*
 * Carries a request to move or merge one table into another, plus the operator's id, code and
 * name.
 */
package service.orm.all.VO;

/**
 * 转台/拼台请求。
 */
public class DivertVo {
    /** 原桌号 */
    private Integer srcTableId;
    /** 目的桌号 */
    private Integer tarTableId;
    /** true:转台 false:拼台, 为空时按目的桌是否有单判断 */
    private Boolean isDivert;
    private String userId;
    private String userCode;
    private String userName;

    public Integer getSrcTableId() {
        return srcTableId;
    }

    public void setSrcTableId(Integer srcTableId) {
        this.srcTableId = srcTableId;
    }

    public Integer getTarTableId() {
        return tarTableId;
    }

    public void setTarTableId(Integer tarTableId) {
        this.tarTableId = tarTableId;
    }

    /**
     * Returns the Boolean wrapper, which may be null: check for null before using it in an if,
     * because unboxing null throws NullPointerException.
     */
    public Boolean isDivert() {
        return isDivert;
    }

    /**
     * JavaBeans rules accept an is-prefixed getter only for primitive boolean, and this setter
     * names the property isDivert, so bean tools may not pair these two methods.
     */
    public void setIsDivert(Boolean isDivert) {
        this.isDivert = isDivert;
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
