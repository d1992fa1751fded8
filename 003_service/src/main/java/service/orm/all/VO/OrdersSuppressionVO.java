/*
 * Carries a bill's amounts after discount and rounding off: the bill amount, the amount due, the
 * rounded-off part and the discount part, all as text.
 */
package service.orm.all.VO;

/**
 * 打折/去零后的账单金额。
 */
public class OrdersSuppressionVO {
    private Integer orderId;
    /** 账单金额 */
    private String amount;
    /** 应付金额 */
    private String payment;
    /** 抹零金额 */
    private String directDSAmount;
    /** 折扣金额 */
    private String dsAmount;

    public Integer getOrderId() {
        return orderId;
    }

    public void setOrderId(Integer orderId) {
        this.orderId = orderId;
    }

    public String getAmount() {
        return amount;
    }

    /**
     * Amounts are strings, so add them through new BigDecimal(text); adding the strings directly
     * joins them, and "10" + "2" gives "102".
     */
    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getPayment() {
        return payment;
    }

    public void setPayment(String payment) {
        this.payment = payment;
    }

    public String getDirectDSAmount() {
        return directDSAmount;
    }

    public void setDirectDSAmount(String directDSAmount) {
        this.directDSAmount = directDSAmount;
    }

    public String getDsAmount() {
        return dsAmount;
    }

    public void setDsAmount(String dsAmount) {
        this.dsAmount = dsAmount;
    }
}
