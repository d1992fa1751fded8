/*
 * Declares two paged operations that take a PageInfo and return one.
 */
package service.all.dao;

import service.util.hibernate.PageInfo;

public interface DatabaseDao {
	public PageInfo findByPageInfo(PageInfo pageInfo);
	public PageInfo executePageInfo(PageInfo pageInfo);
}
