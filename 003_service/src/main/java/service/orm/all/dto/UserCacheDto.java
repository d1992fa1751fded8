/*
 * Holds a logged-in user's identity, permission strings and the limits on the discounts,
 * reductions and rounding-off that the user may apply to a whole bill or to a dish. Each getter
 * and setter reads or writes one field unchanged with no validation, so any limit that is never
 * set stays null.
 */
package service.orm.all.dto;

import java.math.BigDecimal;

public  class UserCacheDto {
	private String UserID;	//用户ID
	private String UserName;	//用户名
	private String Access;	//用户权限
	private String powerBase;	//用户权限组
	
	/**
	 * The limits are BigDecimal values, so comparing them with bill amounts uses exact decimals
	 * rather than floating point.
	 */
	private BigDecimal  MAXDiscount;	//全单最大打折
	private BigDecimal MaxDisAmount;   //全单最大减免
	private BigDecimal MaxOddment;		//全单最大抹零
	private BigDecimal MaxAllDsRate;    //菜品最大折扣
	private BigDecimal MaxAllDsAmount;  //菜品最大减免
	private String CheckPwd; //验证密码
	
	public String getUserID() {
		return UserID;
	}
	public void setUserID(String userID) {
		UserID = userID;
	}
	public String getUserName() {
		return UserName;
	}
	public void setUserName(String userName) {
		UserName = userName;
	}
	public String getAccess() {
		return Access;
	}
	public void setAccess(String access) {
		Access = access;
	}
	public BigDecimal getMAXDiscount() {
		return MAXDiscount;
	}
	/**
	 * The parameter mAXDiscount mirrors the field MAXDiscount; because the name starts with two
	 * capitals, bean introspection keeps the property name as MAXDiscount.
	 */
	public void setMAXDiscount(BigDecimal mAXDiscount) {
		MAXDiscount = mAXDiscount;
	}
	public BigDecimal getMaxDisAmount() {
		return MaxDisAmount;
	}
	public void setMaxDisAmount(BigDecimal maxDisAmount) {
		MaxDisAmount = maxDisAmount;
	}
	public BigDecimal getMaxOddment() {
		return MaxOddment;
	}
	public void setMaxOddment(BigDecimal maxOddment) {
		MaxOddment = maxOddment;
	}
	public BigDecimal getMaxAllDsRate() {
		return MaxAllDsRate;
	}
	public void setMaxAllDsRate(BigDecimal maxAllDsRate) {
		MaxAllDsRate = maxAllDsRate;
	}
	public BigDecimal getMaxAllDsAmount() {
		return MaxAllDsAmount;
	}
	public void setMaxAllDsAmount(BigDecimal maxAllDsAmount) {
		MaxAllDsAmount = maxAllDsAmount;
	}
	public String getCheckPwd() {
		return CheckPwd;
	}
	public void setCheckPwd(String checkPwd) {
		CheckPwd = checkPwd;
	}
	public String getPowerBase() {
		return powerBase;
	}
	public void setPowerBase(String powerBase) {
		this.powerBase = powerBase;
	}
	
	
	
}
