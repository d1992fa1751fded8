/*
 * Holds one print job row for a bill and one add round: the order time, bill and operation types,
 * the isPreOut flag and the dlmi value. Every field is a nullable wrapper or string, and the class
 * contains no logic.
 */
package service.orm.all;

import java.io.Serializable;

/**
 * 打印任务表 printjob, 由 PrintJob.hbm.xml 映射, 收银端按此出单。
 */
public class PrintJob implements Serializable {
    /** 自增 */
    private Integer id;
    /** 账单ID */
    private Integer orderId;
    /** 追加次数 */
    private Integer taskIndex;
    /** 下单时间 yyyy-MM-dd HH:mm:ss */
    private String odtm;
    /** 单据类型 */
    private String billType;
    /** 操作类型 */
    private String operateType;
    /**
     * A Byte field: an int literal does not box to Byte, so pass (byte) 1.
     */
    private Byte isPreOut;
    /**
     * A nullable Double; no unit or range is defined here.
     */
    private Double dlmi;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getOrderId() {
        return orderId;
    }

    public void setOrderId(Integer orderId) {
        this.orderId = orderId;
    }

    public Integer getTaskIndex() {
        return taskIndex;
    }

    /**
     * Holds the add count, the same kind of value as addNum on detail rows, going by the field
     * comments.
     */
    public void setTaskIndex(Integer taskIndex) {
        this.taskIndex = taskIndex;
    }

    public String getOdtm() {
        return odtm;
    }

    /**
     * The time is text in the pattern of its field comment; it is not parsed here.
     */
    public void setOdtm(String odtm) {
        this.odtm = odtm;
    }

    public String getBillType() {
        return billType;
    }

    public void setBillType(String billType) {
        this.billType = billType;
    }

    public String getOperateType() {
        return operateType;
    }

    public void setOperateType(String operateType) {
        this.operateType = operateType;
    }

    public Byte getIsPreOut() {
        return isPreOut;
    }

    public void setIsPreOut(Byte isPreOut) {
        this.isPreOut = isPreOut;
    }

    public Double getDlmi() {
        return dlmi;
    }

    public void setDlmi(Double dlmi) {
        this.dlmi = dlmi;
    }
}
