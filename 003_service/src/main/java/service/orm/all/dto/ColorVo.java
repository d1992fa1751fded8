/*
 * Holds display defaults for table views: five font colors for table states, one color for
 * takeaway, a status label and a prompt for releasing a table. Each value starts fixed and a
 * setter can replace it.
 */
package service.orm.all.dto;

public class ColorVo {
	/**
	 * A new instance always starts with these hex strings, so a caller that overrides some colors
	 * keeps the defaults for the rest.
	 */
	private String acolor = "#EEEEEE";//空餐台字体颜色
	private String bcolor ="#F89E01";//锁定字体颜色
	private String ccolor ="#F10000";//已点字体颜色
	private String pcolor ="#e6683c";//预订字体颜色
	private String ncolor ="#000000";//下单字体颜色
	private String tcolor ="#f9dd61"; // 外卖颜色
	private String tstatus ="预定就餐"; // 释放桌台提示语
	private String tmsg = "请确认下客人就餐结束，是否清台？";//释放桌台提示语

	public String getAcolor() {
		return acolor;
	}

	public void setAcolor(String acolor) {
		this.acolor = acolor;
	}

	public String getBcolor() {
		return bcolor;
	}

	public void setBcolor(String bcolor) {
		this.bcolor = bcolor;
	}

	public String getCcolor() {
		return ccolor;
	}

	public void setCcolor(String ccolor) {
		this.ccolor = ccolor;
	}

	public String getPcolor() {
		return pcolor;
	}

	public void setPcolor(String pcolor) {
		this.pcolor = pcolor;
	}

	public String getNcolor() {
		return ncolor;
	}

	public void setNcolor(String ncolor) {
		this.ncolor = ncolor;
	}

	public String getTcolor() {
		return tcolor;
	}

	public void setTcolor(String tcolor) {
		this.tcolor = tcolor;
	}

	public String getTstatus() {
		return tstatus;
	}

	public void setTstatus(String tstatus) {
		this.tstatus = tstatus;
	}

	public String getTmsg() {
		return tmsg;
	}

	public void setTmsg(String tmsg) {
		this.tmsg = tmsg;
	}
}
