/*
 * Holds one back-office user's login state: the Users record, login time, client ip, whether login
 * succeeded, whether the user is a super administrator, and a map from request path to its saved
 * query string. clear resets most of it, and createTempUser builds an instance that is already
 * logged in.
 */
package service.all.support;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import service.orm.all.Users;

/** 
* @类名 : LoginUser 
* @功能 :后台登录用户信息
*/
  
public class LoginUser {
	
	private Date loginTime;
	
	private Users curretnUser = null;	

	/**
	 * 前台使用的 登录 ip		
	 */
	private String   ip = null;							
	
	/**
	 * 是否登录成功 f --> 登录失败  t --> 登录成功
	 */
	private boolean isLogin = false; 					
	
	private Map<String, String> urlQueryMap = new HashMap<String, String>();
	
	/**
	 * 是否是超级管理员
	 */
	private boolean isGad = false; 
	
	
	public LoginUser()
	{
		this.setLogin(false);
	}

	/**
	 * @return the curretnUser
	 */
	public Users getCurretnUser() {
		return curretnUser;
	}


	/**
	 * @param curretnUser the curretnUser to set
	 */
	public void setCurretnUser(Users curretnUser) {
		this.curretnUser = curretnUser;
	}


	/**
	 * @return the ip
	 */
	public String getIp() {
		return ip;
	}


	/**
	 * @param ip the ip to set
	 */
	public void setIp(String ip) {
		this.ip = ip;
	}


	/**
	 * @return the isLogin
	 */
	public boolean isLogin() {
		return isLogin;
	}


	/**
	 * @param isLogin the isLogin to set
	 */
	public void setLogin(boolean isLogin) {
		this.isLogin = isLogin;
	}

	
	public Date getLoginTime() {
		return loginTime;
	}


	public void setLoginTime(Date loginTime) {
		this.loginTime = loginTime;
	}


	public void saveQueryString(String path, String queryString)
	{
		this.urlQueryMap.put(path, queryString);
	}
	
	public String getQueryString(String path)
	{
		// A path that was never saved gives an empty string, not null, so callers can append the
		// result directly.
		return this.urlQueryMap.get(path) == null ? "" : this.urlQueryMap.get(path);
	}

	
	/**
	 * 清空所有属性
	 */
	public void clear()
	{
		this.setLogin(false);
		this.setCurretnUser(null);
		this.setLoginTime(null);
		this.setIp(null);
		// The super-administrator flag is not reset here, so it keeps its value after clear.
		this.urlQueryMap = new HashMap<String, String>();
	}


	public boolean isGad() {
		return isGad;
	}


	public void setGad(boolean isGad) {
		this.isGad = isGad;
	}
	
	
	/**
	 * Returns a logged-in super administrator with user id "0", the name admin, the loopback ip
	 * and the current time, built without consulting any user store.
	 */
	public static LoginUser createTempUser()
	{
		LoginUser tempUser =  new  LoginUser();
		Users user = new  Users();
		user.setUserId("0");
		user.setUserName("admin");
		user.setUserPwd("admin");
		tempUser.setCurretnUser(user);
		tempUser.setLogin(true);
		tempUser.setLoginTime(new Date());
		tempUser.setIp("127.0.0.1");
		tempUser.setGad(true);
		return tempUser;
	}
}
