/*
 * Shared base for the service implementations: it makes dashless UUIDs, fetches registration info,
 * holds the injected current user, paging factory and database service, and resolves the program's
 * physical path as two directories above the classpath root.
 */
package service.all.service.impl;

import java.io.File;
import java.util.UUID;

import service.all.service.DatabaseService;
import service.all.support.LoginUser;
import service.util.FileUtils;
import service.util.hibernate.PageInfoFactory;
import service.util.register.Register;
import service.util.register.RegisterInfo;

/**
 *描述:处理一些公用的方法
 */
public class AbstractServiceImpl{
	
	private LoginUser currentUser;
	/**
	 * 取uuid
	 * @return uuid 无横线
	 */
	protected String getGuid(){
		// A random UUID of 36 characters loses its four hyphens, giving 32 hex characters.
		return UUID.randomUUID().toString().replace("-", "");
	}
	
	/**
	 * 得到注册信息
	 */
	protected RegisterInfo getRegInfo()
	{
		return Register.getRegInfo();
	}
	public LoginUser getTempUser(){
		// Replaces any stored user, so getCurrentUser then returns this empty user.
		currentUser = new LoginUser();
		return currentUser;
	}
	
	private PageInfoFactory pageInfoFactory;
	
	public LoginUser getCurrentUser() {
		return currentUser;
	}
	public void setCurrentUser(LoginUser currentUser) {
		this.currentUser = currentUser;
	}
	public PageInfoFactory getPageInfoFactory() {
		return pageInfoFactory;
	}
	public void setPageInfoFactory(PageInfoFactory pageInfoFactory) {
		this.pageInfoFactory = pageInfoFactory;
	}
	
	
	private DatabaseService databaseService;

	public DatabaseService getDatabaseService() {
		return databaseService;
	}

	public void setDatabaseService(DatabaseService databaseService) {
		this.databaseService = databaseService;
	}
	
	/**
	 * 程序放置物理的路径
	 */
	public String getAppPath() throws Exception{
		String path=this.getClassPath();
		File file=new File(path);
		// Climbs two levels from the class directory, so /a/b/c yields /a.
		return file.getParentFile().getParentFile().getAbsolutePath();
	}
	
	/**
	 * 取得类编译的路径
	 */
	public String getClassPath() throws Exception{
		// The toURI().getPath() step decodes escapes such as %20 before the path is passed on.
		String path=this.getClass().getClassLoader().getResource("").toURI().getPath();
		return FileUtils.getRealPath(path);
	}
}
