/*
 * Holds one boxed Integer for each list that DownLoad carries except img, and has nothing beyond
 * plain getters and setters. Nothing here ties a value to the size or content of its partner list,
 * so a caller that fills both objects must keep them consistent itself.
 */
package service.orm.all.dto;

public class DownTable {

	/**
	 * Every field is an Integer rather than an int, so a field that was never set reads back as
	 * null; a caller that unboxes it into int arithmetic must check for null first or get a
	 * NullPointerException.
	 */
	private Integer hall;

	private Integer tables;

	private Integer menu;

	/**
	 * anno, type, cate, cook, people and pay are the six short names, so a copy between this class
	 * and DownLoad that matches properties by name will skip these six unless they are mapped by
	 * hand.
	 */
	private Integer anno;

	private Integer type;

	private Integer cate;

	private Integer cook;

	private Integer stca;

	private Integer people;
	
	private Integer users;
	
	private Integer pay;
	
	private Integer reversDesc;
	
	private Integer msbumi;

	private Integer mlst;
	
	private Integer menuMap;

	public Integer getHall() {
		return hall;
	}

	public void setHall(Integer hall) {
		this.hall = hall;
	}

	public Integer getTables() {
		return tables;
	}

	public void setTables(Integer tables) {
		this.tables = tables;
	}

	public Integer getMenu() {
		return menu;
	}

	public void setMenu(Integer menu) {
		this.menu = menu;
	}

	public Integer getAnno() {
		return anno;
	}

	public void setAnno(Integer anno) {
		this.anno = anno;
	}

	public Integer getType() {
		return type;
	}

	public void setType(Integer type) {
		this.type = type;
	}

	public Integer getCate() {
		return cate;
	}

	public void setCate(Integer cate) {
		this.cate = cate;
	}

	public Integer getCook() {
		return cook;
	}

	public void setCook(Integer cook) {
		this.cook = cook;
	}

	public Integer getStca() {
		return stca;
	}

	public void setStca(Integer stca) {
		this.stca = stca;
	}

	public Integer getPeople() {
		return people;
	}

	public void setPeople(Integer people) {
		this.people = people;
	}

	public Integer getUsers() {
		return users;
	}

	public void setUsers(Integer users) {
		this.users = users;
	}

	public Integer getPay() {
		return pay;
	}

	public void setPay(Integer pay) {
		this.pay = pay;
	}

	public Integer getReversDesc() {
		return reversDesc;
	}

	public void setReversDesc(Integer reversDesc) {
		this.reversDesc = reversDesc;
	}

	public Integer getMsbumi() {
		return msbumi;
	}

	public void setMsbumi(Integer msbumi) {
		this.msbumi = msbumi;
	}

	public Integer getMlst() {
		return mlst;
	}

	public void setMlst(Integer mlst) {
		this.mlst = mlst;
	}

	public Integer getMenuMap() {
		return menuMap;
	}

	public void setMenuMap(Integer menuMap) {
		this.menuMap = menuMap;
	}
}
