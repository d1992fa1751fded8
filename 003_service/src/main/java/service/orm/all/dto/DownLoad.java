package service.orm.all.dto;

import java.util.List;

/**
 * Bundle of lists handed out together in one download. Each field has the same name as a field in
 * DownTable, except that DownTable uses anno, type, cate, cook, people and pay for annotate,
 * annotateType, category, cookMode, peopleInfo and payWay. img (the image list, or the zip's
 * zipPath and lastTime) has no partner there. Only menu has
 * a typed element (DownMenu); every other list holds plain Object, so readers must cast the
 * elements themselves.
 */
public class DownLoad {

	private List<Object> cookMode;

	private List<Object> tables;

	private List<Object> peopleInfo;

	private List<Object> hall;

	private List<Object> annotate;// 备注数据

	private List<Object> annotateType;// 备注分类数据

	private List<Object> category;// 菜品分类

	private List<Object> stca;// 标准菜
	
	private List<Object> payWay;
	
	private List<Object> users;
	
	private List<Object> reversDesc;
	
	private List<Object> msbumi;
	
	private List<Object> mlst;
	
	/**
	 * The only list whose element type is checked by the compiler. Changing it to List<Object>
	 * would break callers that read DownMenu elements.
	 */
	private List<DownMenu> menu;
	
	private List<Object> img;
	
	private List<Object> menuMap;

	public List<Object> getImg() {
		return img;
	}

	public void setImg(List<Object> img) {
		this.img = img;
	}

	public List<Object> getCookMode() {
		return cookMode;
	}

	public void setCookMode(List<Object> cookMode) {
		this.cookMode = cookMode;
	}

	public List<Object> getTables() {
		return tables;
	}

	public void setTables(List<Object> tables) {
		this.tables = tables;
	}

	public List<Object> getPeopleInfo() {
		return peopleInfo;
	}

	public void setPeopleInfo(List<Object> peopleInfo) {
		this.peopleInfo = peopleInfo;
	}

	public List<Object> getHall() {
		return hall;
	}

	public void setHall(List<Object> hall) {
		this.hall = hall;
	}

	public List<Object> getAnnotate() {
		return annotate;
	}

	public void setAnnotate(List<Object> annotate) {
		this.annotate = annotate;
	}

	public List<Object> getAnnotateType() {
		return annotateType;
	}

	public void setAnnotateType(List<Object> annotateType) {
		this.annotateType = annotateType;
	}

	public List<Object> getCategory() {
		return category;
	}

	public void setCategory(List<Object> category) {
		this.category = category;
	}

	public List<DownMenu> getMenu() {
		return menu;
	}

	public void setMenu(List<DownMenu> menu) {
		this.menu = menu;
	}

	public List<Object> getStca() {
		return stca;
	}

	public void setStca(List<Object> stca) {
		this.stca = stca;
	}

	public List<Object> getPayWay() {
		return payWay;
	}

	public void setPayWay(List<Object> payWay) {
		this.payWay = payWay;
	}

	public List<Object> getUsers() {
		return users;
	}

	public void setUsers(List<Object> users) {
		this.users = users;
	}

	public List<Object> getReversDesc() {
		return reversDesc;
	}

	public void setReversDesc(List<Object> reversDesc) {
		this.reversDesc = reversDesc;
	}

	public List<Object> getMsbumi() {
		return msbumi;
	}

	public void setMsbumi(List<Object> msbumi) {
		this.msbumi = msbumi;
	}

	public List<Object> getMlst() {
		return mlst;
	}

	public void setMlst(List<Object> mlst) {
		this.mlst = mlst;
	}

	public List<Object> getMenuMap() {
		return menuMap;
	}

	public void setMenuMap(List<Object> menuMap) {
		this.menuMap = menuMap;
	}
}
