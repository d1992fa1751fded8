/*
 * Carries a map-code request: ids, a version and a token, plus mapCodes as a serialized string
 * that change() parses into the mapCode list. Call change() after setting mapCodes and before
 * reading getMapCode; otherwise the list stays null or stale.
 */
package service.kingstone.dto;

import java.util.List;

import service.util.JsonUtils;

public class MenuMapcode {
    private Integer workNum;//userId
    private Integer menuId;//OrderInformation可以不需要
    private Integer shopId;//enterpriseId
    private String version;//版本号
    private String token;//token
    private String mapCodes;//MapDataInformation数组序列化字符串
    private List<String> mapCode;

    public Integer getWorkNum() {
        return workNum;
    }

    public void setWorkNum(Integer workNum) {
        this.workNum = workNum;
    }

    public Integer getMenuId() {
        return menuId;
    }

    public void setMenuId(Integer menuId) {
        this.menuId = menuId;
    }

    public Integer getShopId() {
        return shopId;
    }

    public void setShopId(Integer shopId) {
        this.shopId = shopId;
    }

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getMapCodes() {
		return mapCodes;
	}

	public void setMapCodes(String mapCodes) {
		this.mapCodes = mapCodes;
	}
	public void change(){
		// The cast is unchecked, so the list is only treated as List<String>. A non-string element
		// fails later, where it is read as a String.
		mapCode=(List<String>)JsonUtils.toList(mapCodes);

	}
	
	public List<String> getMapCode() {
		return mapCode;
	}

	public void setMapCode(List<String> mapCode) {
		this.mapCode = mapCode;
	}
	   
        
    
}
