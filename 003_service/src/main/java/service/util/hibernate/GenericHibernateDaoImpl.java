/*
 * Implements GenericDao on Spring's HibernateDaoSupport for the entity class given to the
 * constructor, which is the target of every query. All methods except findByIndentiyId work on the
 * session from getSession(). The data-area methods build positional HQL and run it through
 * PageInfo. The split variants set page size and page number before executing and return the
 * PageInfo itself, so callers get the rows together with the paging state.
 */
package service.util.hibernate;

import java.io.Serializable;
import java.util.List;

import org.hibernate.Criteria;
import org.hibernate.Session;
import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.Example;
import org.springframework.orm.hibernate3.support.HibernateDaoSupport;

public class GenericHibernateDaoImpl<T, PK extends Serializable> extends HibernateDaoSupport implements GenericDao<T, PK> {

	/**
	 * Entity class used in every Criteria, get and HQL From clause; executePageInfo also
	 * instantiates it.
	 */
	private Class<T> type;

	public GenericHibernateDaoImpl(Class<T> type) {
		this.type = type;	
	}
	public void delete(T o) {
	    getSession().delete(o);
	}

	@SuppressWarnings("unchecked")
	public List<T> findAll() {
	  return findByCriteria();
	}
	
	@SuppressWarnings("unchecked")
	public List<T> findByExample(T example) {
		// Example.create ignores null properties and the identifier by default, so only the fields
		// that are set constrain the result.
		return findByCriteria(Example.create(example));
	}

	@SuppressWarnings("unchecked")
	public T findById(PK id) {
		// Session.get returns null when no row has this id.
		return (T) getSession().get(type, id);
	}
	
	public PageInfo executePageInfo(PageInfo pageInfo){
		// A PageInfo that is not ready to execute is first initialized from a fresh instance of
		// the entity class, which needs a no-argument constructor for that step.
		if ( !pageInfo.canExecute()){
			try {
				pageInfo.initByObject(type.newInstance());
			} catch (Exception e) {}
		}
		
		return pageInfo.execute(getSession());
	}
	
	public void save(T o) {
		getSession().save(o);
	}

	public void saveOrUpdate(T o) {
		getSession().saveOrUpdate(o);
	}
	
	public void update(T o){
		getSession().update(o);
	}

	@SuppressWarnings("unchecked")
	protected List<T> findByCriteria(Criterion... criterion) {
		Criteria crit = getSession().createCriteria(type);
		for (Criterion c : criterion) {
			crit.add(c);
		}
		return crit.list();
	}


	@SuppressWarnings("unchecked")
	public List<T> findByDataArea(String dataArea) {
		PageInfo pageInfo = new PageInfo(PageInfo.ET_HQL);
		// Always uses equality, so wildcard characters in dataArea are matched literally.
		pageInfo.setHql("From "+type.getName()+" where dataArea =?");
		pageInfo.setParameter(0, dataArea);
		pageInfo = pageInfo.execute(getSession());
		return pageInfo.getResults();
	}
	@SuppressWarnings("unchecked")
	public List<T> findByDataAreas(String[] dataAreas) {
		PageInfo pageInfo = new PageInfo(PageInfo.ET_HQL);
		String hql = "From "+type.getName()+" where dataArea ";
		boolean isFirst = true;
		for ( int i = 0; i < dataAreas.length; i++ ){
			String op = "=";
			// A value containing ?, _, % or [ is compared with like instead of =; e.g. {"A", "B%"}
			// yields "where dataArea = ?  or dataArea like ? ".
			if ( dataAreas[i].contains("?") ||
					dataAreas[i].contains("_") ||
					dataAreas[i].contains("%") ||
					dataAreas[i].contains("[") ){
				op = "like";
			}
			if ( isFirst ){
				hql += op+" ? ";
				isFirst = false;
			}else{
				hql += " or dataArea "+op+" ? ";
			}
		}
		pageInfo.setHql(hql);
		// Parameters are bound by position in array order, matching the placeholders appended
		// above.
		for ( int i = 0; i < dataAreas.length; i++ ){
			pageInfo.setParameter(i, dataAreas[i]);
		}
		pageInfo = pageInfo.execute(getSession());
		return pageInfo.getResults();
	}
	@SuppressWarnings("unchecked")
	public PageInfo splitByDataArea(String dataArea,int pageNum,int pageSize) {
		PageInfo pageInfo = new PageInfo(PageInfo.ET_HQL);
		// Paging is switched on and configured before execute so the settings are in effect when
		// the query runs.
		pageInfo.setAllowSplit(true);
		pageInfo.setPageSize(pageSize);
		pageInfo.setCurrentPage(pageNum);
		String op = "=";
		if ( dataArea.contains("?") ||
				dataArea.contains("_") ||
				dataArea.contains("%") ||
				dataArea.contains("[") ){
			op = "like";
		}
		pageInfo.setHql("From "+type.getName()+" where dataArea "+op+" ?");
		pageInfo.setParameter(0, dataArea);
		pageInfo = pageInfo.execute(getSession());
		return pageInfo;
	}
	@SuppressWarnings("unchecked")
	public PageInfo splitByDataAreas(String[] dataAreas,int pageNum,int pageSize) {
		PageInfo pageInfo = new PageInfo(PageInfo.ET_HQL);
		pageInfo.setAllowSplit(true);
		pageInfo.setPageSize(pageSize);
		pageInfo.setCurrentPage(pageNum);
		String hql = "From "+type.getName()+" where dataArea ";
		boolean isFirst = true;
		for ( int i = 0; i < dataAreas.length; i++ ){
			String op = "=";
			if ( dataAreas[i].contains("?") ||
					dataAreas[i].contains("_") ||
					dataAreas[i].contains("%") ||
					dataAreas[i].contains("[") ){
				op = "like";
			}
			if ( isFirst ){
				hql += op+" ? ";
				isFirst = false;
			}else{
				hql += " or dataArea "+op+" ? ";
			}
		}
		pageInfo.setHql(hql);
		for ( int i = 0; i < dataAreas.length; i++ ){
			pageInfo.setParameter(i, dataAreas[i]);
		}
		pageInfo = pageInfo.execute(getSession());
		return pageInfo;
	}
	// 根据给定条件，返回对象
		public T findByIndentiyId(Integer id) {
			// 打开一个session
			Session s = this.getHibernateTemplate().getSessionFactory()
					.openSession();
			try {
				// Returns the first row whose ID matches, or null when there is none; the session
				// is closed in finally on both paths.
				List list = s.createQuery("from " + type.getName() + " where ID=" + id).list();
				if (list.size() > 0) {
					return (T) list.get(0);
				}
				return null;
			} finally {
				// 关闭打开的session
				s.close();
			}
		}

}
