/*
 * Declares the data-access contract for the service layer: paged queries carried in and out
 * through PageInfo, direct JDBC Connection and Hibernate Session access, option-string builders,
 * existence checks, statement execution, single-result lookups wrapped in ObjectVisitor, and
 * queries returning JSON strings, lists or money maps. Many query methods come as overload pairs,
 * one taking an extra Object[] params array and one without. Methods whose names end in TSQL take
 * a parameter named sql, while their counterparts take one named hql or a PageInfo.
 */
package service.all.service;

import java.math.BigDecimal;
import java.sql.Connection;
import java.util.List;
import java.util.Map;

import org.hibernate.Session;

import service.util.data.ObjectVisitor;
import service.util.hibernate.PageInfo;

public interface DatabaseService {

	/**
	 * Both the argument and the result are PageInfo, so query description and paged result travel
	 * in one object.
	 */
	public PageInfo findByPageInfo(PageInfo pageInfo);
	
	public PageInfo executePageInfo(PageInfo pageInfo);
	
	/**
	 * Paging comes only from pageNo and pageSize; the next overload adds an Object[] of values for
	 * the sql.
	 */
	public PageInfo splitForPageInfo(String sql, int pageNo, int pageSize);
	
    public PageInfo splitForPageInfo(String sql, Object[] params, int pageNo, int pageSize);
    
    public PageInfo executePageInfo(String sql);
	
    public PageInfo executePageInfo(String sql, Object[] params);
    
    public PageInfo executeTransactPageInfo(String sql);
	
    public PageInfo executeTransactPageInfo(String sql, Object[] params);

    /**
     * Exposes the underlying Connection and, below, a Hibernate Session; both declare Exception,
     * so callers must handle checked failure.
     */
    public Connection getConnection() throws Exception;
	
    public Session getHibSession() throws Exception;
    
	public String getOptions(PageInfo pageInfo, String valueField) throws Exception;
	
	public String getOptions(String hql, String valueField) throws Exception;
	
	public String getOptions(String hql, Object[] params, String valueField) throws Exception;
	
	public String getOptionsByString(String str, String valueField) throws Exception;
	
	public String getOptionsOnly(PageInfo pageInfo, String valueField) throws Exception;

	 public String getOptionsString(PageInfo pageInfo) throws Exception;
	 
	 public String getOptionsCreateJs(PageInfo pageInfo, String valueField) throws Exception;
	 
	public String getOptionsByTSQL(String sql, String valueField) throws Exception;
	
	public String getOptionsOnlyByTSQL(String sql, String valueField) throws Exception;
	
	public String getOptionsByTSQL(String sql, Object[] params, String valueField) throws Exception;
	
	public String getOptionsOnlyByTSQL(String sql, Object[] params, String valueField) throws Exception;
	
	/**
	 * Existence checks accept hql with or without params, an entity or a PageInfo; existsTSQL
	 * takes sql, and none declares a checked exception.
	 */
	public boolean exists(String hql);
	
	public boolean exists(String hql, Object[] params);
	
	public boolean exists(Object entity);
	
	public boolean exists(PageInfo pageInfo);
	
	public boolean existsTSQL(String sql);
	
	public boolean existsTSQL(String sql, Object[] params);
	
	public void executeHql(String hql) throws Exception;
	
	public void executeHql(String hql, Object[] params) throws Exception;
	
	public void executeTransactHql(String hql) throws Exception;
	
	public void executeTransactHql(String hql, Object[] params) throws Exception;
	
	/**
	 * Single-row lookups return an ObjectVisitor rather than a typed entity.
	 */
	public ObjectVisitor getUniqueResult(String hql);
	
	public ObjectVisitor getUniqueResult(String hql, Object[] params);
	
	public ObjectVisitor getUniqueResult(PageInfo pageInfo);
	
	public ObjectVisitor getUniqueResultTSQL(String sql);
	
	public ObjectVisitor getUniqueResultTSQL(String sql, Object[] params);
	
	public ObjectVisitor getPropertyById(String property, Class clazz, String id);
	/**
	 * 查询会员所有信息并返回JSONArray json   列值为跟实体类 的属性名一样的
	 * @param countSql
	 * @return
	 * @throws Exception
	 */
	public String queryAllAsJson(String countSql)throws Exception;
	
	
	public String queryDataTOJson(String sql, String code)throws Exception;
	
	/**
	 * 查询列表并且 分页 返回JSONArray json  列值为跟实体类 的属性名一样的
	 * @param countSql
	 * @return
	 * @throws Exception
	 */
	public String queryPageAsJson(String countSql, int pageNo, int pageSize)throws Exception;
	
	/**
	 * 查询单个实体对象的值并 返回JSONArray json  列值为跟实体类 的属性名一样的
	 * @param countSql
	 * @return
	 * @throws Exception
	 */
	public String queryObjAsJson(String countSql)throws Exception;
	
	
	/***
	 * 查询列表  并取出每条记录的menuImg字段 和 id字段 并组装返回list
	 * @param countSql
	 * @return
	 * @throws Exception
	 */
	public List queryMenuImg(String countSql,String parent,String parentPath)throws Exception;
	
	/**
	 * 设置同步
	 */
	public void flush();
	
	/**
	 * 查询满足条件的记录总数
	 * @param countSql
	 * @return
	 * @throws Exception
	 */
	public String queryTotal(String countSql) throws Exception; 
	
	public List<String> queryStrList(String sql)throws Exception ;
	
	/**
	 * Unlike queryStrList, this method, queryListEntity and queryPayoff declare no checked
	 * exception.
	 */
	public Map<String,BigDecimal> queryMoney(String sql);
	
	public List queryListEntity(String sql);
	
	
	public String queryPayoff(String out_trade_no);
}
