/*
 * Hands out PageInfo objects preset to each of the five execute types, leaving source, parameters
 * and paging for the caller to set.
 */
package service.util.hibernate;

public class PageInfoFactory {

	public PageInfo newHqlPageInfo() {
		return new PageInfo(PageInfo.ET_HQL);
	}

	public PageInfo newExamplePageInfo() {
		return new PageInfo(PageInfo.ET_EXAMPLE);
	}

	public PageInfo newDetachedCriteriaPageInfo() {
		return new PageInfo(PageInfo.ET_DETACHEDCRITERIA);
	}

	public PageInfo newExecuteHqlPageInfo() {
		return new PageInfo(PageInfo.ET_EXECUTE_HQL);
	}
	
	public PageInfo newTransactHqlPageInfo() {
		return new PageInfo(PageInfo.ET_TRANSACT_HQL);
	}

}
