/*
 * Carries the fields of a print-job download request: order id, print type, work number and user
 * code. Callers fill it through the setters and read it through the getters.
 */
package service.orm.all.dto;

/**
 * 下载打印报文请求。
 */
public class PrintJobDto {
	private String orderId;
	/** 0:主单,1:追单,2:退单,3:催菜 */
	private Integer printType;
	private String workNum;
	private String userCode;

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public Integer getPrintType() {
		return printType;
	}

	public void setPrintType(Integer printType) {
		this.printType = printType;
	}

	public String getWorkNum() {
		return workNum;
	}

	public void setWorkNum(String workNum) {
		this.workNum = workNum;
	}

	public String getUserCode() {
		return userCode;
	}

	public void setUserCode(String userCode) {
		this.userCode = userCode;
	}
}
