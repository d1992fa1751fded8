package service.util.hibernate;

/**
 * Each method returns a new PageInfo of one execution type with paging off and the default page
 * size.
 */
public class PageInfoFactory {

	public PageInfo newHqlPageInfo() {
		PageInfo pageInfo = new PageInfo(PageInfo.ET_HQL);
		return pageInfo;
	}

	public PageInfo newExamplePageInfo() {
		PageInfo pageInfo = new PageInfo(PageInfo.ET_EXAMPLE);
		return pageInfo;
	}

	public PageInfo newDetachedCriteriaPageInfo() {
		PageInfo pageInfo = new PageInfo(PageInfo.ET_DETACHEDCRITERIA);
		return pageInfo;
	}

	public PageInfo newExecuteHqlPageInfo() {
		PageInfo pageInfo = new PageInfo(PageInfo.ET_EXECUTE_HQL);
		return pageInfo;
	}
	
	public PageInfo newTransactHqlPageInfo() {
		PageInfo pageInfo = new PageInfo(PageInfo.ET_TRANSACT_HQL);
		return pageInfo;
	}

}
