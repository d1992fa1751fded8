/*
 * Holds registration results: iPad and Android counts (-1 until set), an end date held as an
 * integer, an optional start date and a registered flag. Its text form lists the start date and
 * the two counts.
 */
package service.util.register;

import java.text.SimpleDateFormat;
import java.util.Date;

public class RegisterInfo {
	private int ipadNumber=-1;
	private int andrNumber=-1;
	private Date startDate=null;
	/**
	 * getRegInfo fills this with the decoded date digits, hyphens removed, parsed as an int.
	 */
	private Integer enDate=0;
	
	private boolean isReg=false;
	
	public int getIpadNumber() {
		return ipadNumber;
	}

	public void setIpadNumber(int ipadNumber) {
		this.ipadNumber = ipadNumber;
	}

	public int getAndrNumber() {
		return andrNumber;
	}

	public void setAndrNumber(int andrNumber) {
		this.andrNumber = andrNumber;
	}

	public Integer getEnDate() {
		return enDate;
	}

	public void setEnDate(Integer enDate) {
		this.enDate = enDate;
	}

	public Date getStartDate() {
		return startDate;
	}

	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}

	public boolean isReg() {
		return isReg;
	}

	public void setReg(boolean isReg) {
		this.isReg = isReg;
	}

	private String df(Date date){
		if (date==null) return "";
		
		// A new formatter is built on each call, so no SimpleDateFormat instance is shared between
		// threads.
		SimpleDateFormat myFormat=new SimpleDateFormat("yyyy-MM-dd");
		return myFormat.format(date);
	}
	
	/**
	 * Whole days left until endDate, cut toward zero and negative once the date has passed. For
	 * example, 36 hours ahead is 129600000 ms / 86400000, which gives 1.
	 */
	private int cd(Date endDate){
		long ms=endDate.getTime() - System.currentTimeMillis(); 
		long days = ms/24/60/60/1000;
		return (int) days;
	}
		
	@Override
	public String toString() {
		StringBuffer buf=new StringBuffer();

		// A null start date prints as an empty string, through df.
		buf.append("启用时间").append(df(this.getStartDate())).append("\n");
		buf.append("iPad数量").append(this.getIpadNumber()).append("\n");
		buf.append("安卓数量").append(this.getAndrNumber()).append("\n");
		
		return buf.toString();
	}
}
