/*
 * Hands a PageInfo to the Hibernate session from getSession for execution; both methods share the
 * same steps.
 */
package service.all.dao.hbimpl;

import org.springframework.orm.hibernate3.support.HibernateDaoSupport;

import service.all.dao.DatabaseDao;
import service.util.hibernate.PageInfo;

/**
 * 与数据库打交道，灰常简单的增删查
 * 
 */
public class DatabaseDaoImpl extends HibernateDaoSupport implements
		DatabaseDao {
	@Override
	public PageInfo executePageInfo(PageInfo pageInfo) {
		// Returns null, not an exception, when the PageInfo cannot execute yet.
		if (!pageInfo.canExecute())
			return null;
		return pageInfo.execute(getSession());
	}

	@Override
	public PageInfo findByPageInfo(PageInfo pageInfo) {
		if (!pageInfo.canExecute())
			return null;
		return pageInfo.execute(getSession());
	}

}
