/*
 * Carries one dining table's state for display: its identity and hall, the bill linked to it, when
 * it was opened, the guest count, the seat count and two money figures. It is a plain holder:
 * every field starts as null and each setter stores its argument without checks.
 */
package service.orm.all.dto;

import java.sql.Date;

public class TableInfoDto {
	private Integer tablesId;		//餐桌的ID
	private Integer code;			//餐桌编码
	private String name;			//餐桌名称
	private Integer hallId;			//餐桌所在的大厅ID
	private Integer orderId;		//餐桌对应的账单
	private Date strDateTime;		//开台时间
	/**
	 * Kept as a string, so callers compare the codes "1", "0" and "2" as text, not as numbers.
	 */
	private String status;			//餐桌状态 1使用中 0停用 2空闲
	/**
	 * popNum and capacity are separate values (guests seated versus seats at the table), and
	 * nothing here stops popNum from exceeding capacity.
	 */
	private Integer popNum;			//就餐人数
	private Double tmpAmount;		//账单金额
	private Double Amount;			//实收金额
	private Integer capacity;		//餐桌座位个数
	
	private String menusta;	//两套水牌记录 一套显示这里
	
	public String getMenusta() {
		return menusta;
	}
	public void setMenusta(String menusta) {
		this.menusta = menusta;
	}
	public Integer getTablesId() {
		return tablesId;
	}
	public void setTablesId(Integer tablesId) {
		this.tablesId = tablesId;
	}
	public Integer getCode() {
		return code;
	}
	public void setCode(Integer code) {
		this.code = code;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public Integer getHallId() {
		return hallId;
	}
	public void setHallId(Integer hallId) {
		this.hallId = hallId;
	}
	public Integer getOrderId() {
		return orderId;
	}
	public void setOrderId(Integer orderId) {
		this.orderId = orderId;
	}
	public Date getStrDateTime() {
		return strDateTime;
	}
	public void setStrDateTime(Date strDateTime) {
		this.strDateTime = strDateTime;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public Integer getPopNum() {
		return popNum;
	}
	public void setPopNum(Integer popNum) {
		this.popNum = popNum;
	}
	public Double getTmpAmount() {
		return tmpAmount;
	}
	public void setTmpAmount(Double tmpAmount) {
		this.tmpAmount = tmpAmount;
	}
	public Integer getCapacity() {
		return capacity;
	}
	public void setCapacity(Integer capacity) {
		this.capacity = capacity;
	}
	public Double getAmount() {
		return Amount;
	}
	public void setAmount(Double amount) {
		// The field is spelled Amount with a capital letter, so it is assigned without this; bean
		// tools still see the property as amount, derived from getAmount.
		Amount = amount;
	}
	
	
}
