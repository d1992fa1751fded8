/*
 * Base class for the MultiActionController subclasses. It holds a DatabaseService and a
 * PageInfoFactory that the setters provide, and both are null until set. getRequestParameter wraps
 * one named request parameter in a RequestParameter.
 */
package service.all.action;

import javax.servlet.http.HttpServletRequest;

import org.springframework.web.servlet.mvc.multiaction.MultiActionController;

import service.all.service.DatabaseService;
import service.all.support.RequestParameter;
import service.util.hibernate.PageInfoFactory;

/**
 * 所有控制器的基类: 处理方法形如 xxx(request, response); logger 继承自 Spring 的控制器
 */
public class BaseMultiAction extends MultiActionController {

	private DatabaseService databaseService;

	private PageInfoFactory pageInfoFactory;

	/**
	 * Nothing is cached: each call builds a new object, even for the same name.
	 */
	protected RequestParameter getRequestParameter(HttpServletRequest request, String name) {
		return new RequestParameter(request, name);
	}

	public DatabaseService getDatabaseService() {
		return databaseService;
	}

	public void setDatabaseService(DatabaseService databaseService) {
		this.databaseService = databaseService;
	}

	public PageInfoFactory getPageInfoFactory() {
		return pageInfoFactory;
	}

	public void setPageInfoFactory(PageInfoFactory pageInfoFactory) {
		this.pageInfoFactory = pageInfoFactory;
	}
}
