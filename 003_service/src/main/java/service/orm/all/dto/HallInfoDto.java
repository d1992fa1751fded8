/*
 * Describes one hall: its id, two names, a colour and the tables placed in it, held as
 * TableInfoDto entries.
 */
package service.orm.all.dto;

import java.util.LinkedList;
import java.util.List;

public class HallInfoDto {

	private Integer hallId;

	private String name;// 大厅名称
	
	private String name_English;

	/**
	 * Starts as an empty LinkedList, so a new object can be appended to at once; setTableList
	 * replaces the reference, and passing null there makes getTableList return null.
	 */
	private List<TableInfoDto> tableList = new LinkedList<TableInfoDto>();

	private ColorVo color;

	public Integer getHallId() {
		return hallId;
	}

	public void setHallId(Integer hallId) {
		this.hallId = hallId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getName_English() {
		return name_English;
	}

	public void setName_English(String name_English) {
		this.name_English = name_English;
	}

	public List<TableInfoDto> getTableList() {
		return tableList;
	}

	public void setTableList(List<TableInfoDto> tableList) {
		this.tableList = tableList;
	}

	public ColorVo getColor() {
		return color;
	}

	public void setColor(ColorVo color) {
		this.color = color;
	}
}
