/*
 * Holds one operation record. The remark and time are set in the constructor; the type and add
 * count are set afterwards and stay null until then.
 */
package service.orm.all.VO;

/**
 * 查台时 odba 操作记录的一行。
 */
public class DescribeTimeVO {
    /** 备注 */
    private String describe;
    /** 操作时间 */
    private String dateTime;
    /** 操作类型, 1 为退菜 */
    private String OBTYP;
    /** 追加次数 */
    private Integer addNum;

    public DescribeTimeVO(String describe, String dateTime) {
        this.describe = describe;
        this.dateTime = dateTime;
    }

    public String getDescribe() {
        return describe;
    }

    public void setDescribe(String describe) {
        this.describe = describe;
    }

    public String getDateTime() {
        return dateTime;
    }

    public String getOBTYP() {
        return OBTYP;
    }

    /**
     * The type is a String, so a check for a returned dish compares against the text "1", not the
     * number 1.
     */
    public void setOBTYP(String OBTYP) {
        this.OBTYP = OBTYP;
    }

    public Integer getAddNum() {
        return addNum;
    }

    public void setAddNum(Integer addNum) {
        this.addNum = addNum;
    }
}
