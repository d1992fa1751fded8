/*
 * Carries the staff member returned after a successful login: user id, name and the access string.
 * It holds no logic beyond its getters and setters.
 */
package service.orm.all.dto;

/**
 * 登录成功返回的员工信息。
 */
public class LoginUserVO {
	private String userId;
	private String name;
	/** 权限 */
	private String access;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAccess() {
		return access;
	}

	public void setAccess(String access) {
		this.access = access;
	}
}
