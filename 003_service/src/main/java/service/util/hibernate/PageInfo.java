/*
 * Runs one Hibernate query or batch of update statements and keeps its outcome for paging. The
 * caller picks an execute type, sets a source (HQL or SQL text, an example object, a
 * DetachedCriteria, or a list of update statements) and any parameters, then optionally turns on
 * paging with pageSize and currentPage. Calling execute(session) sends control to one runner per
 * type, which fills results, totalCount and, when paging, pageCount. setHql also rewrites the
 * statement with regexes into a count query, so a paged run sends two queries that share the same
 * bound parameters. Results stay hidden until a runner marks the object executed.
 */
package service.util.hibernate;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.Criteria;
import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.criterion.DetachedCriteria;
import org.hibernate.criterion.Example;
import org.hibernate.criterion.Projections;

import service.util.data.DataTable;
import service.util.data.ObjectVisitor;

/**
 * Union and update runners add to results and totalCount rather than resetting them, so a second
 * execute on the same instance adds to the earlier outcome.
 */
public class PageInfo {

	private static final Log log = LogFactory.getLog(PageInfo.class);

	/**
	 * Both constructors apply this size; pageSize must stay non-zero while paging is on, because
	 * every runner divides totalCount by it.
	 */
	public static final int DEFAULT_PAGESIZE = 15;

	/**
	 * execute and canExecute branch on these five codes; any other value makes execute return null
	 * and canExecute return false.
	 */
	public static final int ET_HQL = 1; // 执行类型（HQL）

	public static final int ET_EXAMPLE = 2; // 执行类型（Example）

	public static final int ET_DETACHEDCRITERIA = 3; // 执行类型（DetachedCriteria）

	public static final int ET_EXECUTE_HQL = 4; // 执行类型（Execute(Update/Delete/Insert)）

	/**
	 * In this mode text always goes through createSQLQuery, and statements that start with update,
	 * insert or delete run as updates instead of selects.
	 */
	public static final int ET_TRANSACT_HQL = 5; // 执行类型（SQL）

	private String hql = null; // Hql查询方式

	private String totalHql = null; // Hql查询方式总记录数

	private DetachedCriteria detachedCriteria = null; // DetachedCriteria查询方式

	private Object exampleClass = null; // example查询方式对象

	private int executeType = 0; // 执行类型

	/**
	 * In ET_HQL mode a non-empty list takes over from hql: each statement runs unpaged, without
	 * bound parameters, and the rows are joined.
	 */
	private List<String> unionHqlList = new ArrayList(); // unionhql集合

	/**
	 * Parameters are bound only to the first statement in this list.
	 */
	private List<String> executeHql = new ArrayList(); // 执行（Update/Delete/Insert）hql，可以采用List方式输入

	private int pageSize = 0; // 每页显示条数，动态页面初始化

	private int currentPage = 0; // 当前页，动态页面初始化

	private int pageCount = 0; // 页面数目

	private int totalCount = 0; // 总记录数

	private boolean isAllowSplit = false; // 是否允许分页

	private boolean isExecute = false; // 是否已执行

	/**
	 * True when totalHql is a count(*) query whose first row is the total; false when totalHql is
	 * the full query and the total is its row count.
	 */
	private boolean isQuickTotal = false; // 是否采用快速总记录数

	private boolean isSetDetachedCriteria = false; // 是否设置了DetachedCriteria

	private boolean isSetHql = false; // 是否设置了HQL

	private boolean isSetTotalHql = false; // 是否设置了TotalHQL

	private boolean isSetExampleClass = false; // 是否设置了ExampleClass

	private boolean isSetExecuteHql = false;

	/**
	 * Makes executeHql build both its main and count queries with createSQLQuery instead of
	 * createQuery.
	 */
	private boolean isNSql = false; //写入的HQL是否SQL

	/**
	 * Runs in step with parameterValueList, same index for key and value; each key is an Integer
	 * for a positional parameter or a String for a named one.
	 */
	private ArrayList<Object> parameterIndexList = new ArrayList();

	private ArrayList<Object> parameterValueList = new ArrayList();

	private boolean isSetParameter = false;

	private String condition = null;

	/**
	 * Holds fetched rows for queries, or Integer affected-row counts for the update modes.
	 */
	private List results = new ArrayList(); //查询结果

	// 构造指定执行类型的对象
	public PageInfo(int executeType) {
		// 初始化分页页面默认参数
		this.setExecuteType(executeType);
		this.setAllowSplit(false);
		this.setPageSize(DEFAULT_PAGESIZE);
	}

	// 构造默认对象
	public PageInfo() {
		// 初始化分页页面默认参数
		this.setExecuteType(ET_HQL);
		this.setAllowSplit(false);
		this.setPageSize(DEFAULT_PAGESIZE);
	}

	// 执行分页页面
	public PageInfo execute(Session session) {
		if (executeType == ET_HQL) {
			if (unionHqlList.size() == 0) {
				return executeHql(session);
			} else {
				return executUnionHql(session);
			}
		} else if (executeType == ET_EXAMPLE) {
			return executeExample(session);
		} else if (executeType == ET_DETACHEDCRITERIA) {
			return executeDetachedCriteria(session);
		} else if (executeType == ET_EXECUTE_HQL) {
			return executeExecuteHql(session);
		} else if(executeType == ET_TRANSACT_HQL){
			return executeTransactSql(session);
		}
		return null;
	}

	// DetachedCriteria方式查询
	private PageInfo executeDetachedCriteria(Session session) {
		// The same Criteria serves both the row-count projection and the page fetch.
		Criteria criteria = detachedCriteria.getExecutableCriteria(session);
		if (this.isAllowSplit()) {
			this.totalCount = ((Number) criteria.setProjection(
					Projections.rowCount()).uniqueResult()).intValue();
			// Clearing the projection lets the following list() return entities instead of the
			// count.
			criteria.setProjection(null);
			// Rounds up: 31 rows at 15 per page gives 31 % 15 = 1, so 31 / 15 + 1 = 3 pages; 30
			// rows gives exactly 2.
			this.pageCount = this.totalCount % this.pageSize == 0 ? this.totalCount
					/ this.pageSize
					: this.totalCount / this.pageSize + 1;
			// Clamps currentPage into 1..pageCount; with zero rows pageCount is 0, so currentPage
			// ends at 0.
			if (this.currentPage < 1)
				this.currentPage = 1;
			if (this.currentPage > this.pageCount)
				this.currentPage = this.pageCount;
			// Page 3 of size 15 starts at row 30.
			int startIndex = this.pageSize * (this.currentPage - 1);
			// With no rows the limits are skipped, since currentPage 0 would give a start of 15 *
			// (0 - 1) = -15.
			if (this.totalCount > 0) {
				criteria.setFirstResult(startIndex).setMaxResults(this.pageSize);
			}
			this.results = criteria.list();
		} else {
			// Unpaged, the total is just the number of rows fetched, and pageCount is left
			// unchanged.
			this.results = criteria.list();
			this.totalCount = results.size();
		}
		this.setExecute(true);
		return this;
	}

	// Hql方式查询
	@SuppressWarnings("unchecked")
	private PageInfo executeHql(Session session) {
		// setHql always derives totalHql, so this branch changes nothing after it; a custom count
		// query must be given with setTotalHql after setHql or it is overwritten.
		if (!this.isSetTotalHql()) { // 如果没有设置过totalhql，则产生一个默认的hql
			this.setDefaultTotalHql(); // 设置默认的totalhql
		}
		Query query =null;
		if(isNSql){
			query = session.createSQLQuery(this.hql);
		}else{
			query = session.createQuery(this.hql);
		}
		initParameter(query);
		if (this.isAllowSplit()) { // 如果允许分页
			Query totalQuery=null;
			if(isNSql){
				totalQuery = session.createSQLQuery(totalHql);
			}else{
				totalQuery = session.createQuery(totalHql);
			}
			// Parameters go on the count query too, which works because the derived count query
			// keeps the where clause and its placeholders.
			initParameter(totalQuery);
			// Quick mode reads the single count value; otherwise the whole query runs and its rows
			// are counted.
			if (this.isQuickTotal()) { // 快速方式查询总记录数
				this.totalCount = ((Number) totalQuery.list().get(0))
						.intValue();
			} else {
				this.totalCount = totalQuery.list().size();
			}
			this.pageCount = this.totalCount % this.pageSize == 0 ? this.totalCount
					/ this.pageSize
					: this.totalCount / this.pageSize + 1;
			if (this.currentPage < 1)
				this.currentPage = 1;
			if (this.currentPage > this.pageCount)
				this.currentPage = this.pageCount;
			if (totalCount > 0) {
				query.setFirstResult(this.pageSize * (this.currentPage - 1))
						.setMaxResults(this.pageSize);
			}
			this.results = query.list();
		} else {
			this.results = query.list();
			this.totalCount = results.size();
		}
		this.setExecute(true);
		return this;
	}
	
	// Hql查询类型SQL方式查询
	@SuppressWarnings("unchecked")
	private PageInfo executeTransactSql(Session session) {
		
		// Every statement in this mode is built on the session returned by
		// SessionProxy.createSessionProxy rather than the one passed in.
		session = SessionProxy.createSessionProxy(session);
		
		
		
		// The kind is decided by the leading keyword after trimming and lower-casing, so "  UPDATE
		// t set ..." runs as an update and any other start runs as a select.
		if(hql.toLowerCase().trim().startsWith("update")||hql.toLowerCase().trim().startsWith("insert")||hql.toLowerCase().trim().startsWith("delete")){
			Query query = session.createSQLQuery(this.hql);
			initParameter(query);
			// The affected-row count becomes both totalCount and the single element added to
			// results.
			totalCount = query.executeUpdate();
			results.add(totalCount);
			this.setExecute(true);
			return this;
		}else{
			if (!this.isSetTotalHql()) { // 如果没有设置过totalhql，则产生一个默认的hql
				this.setDefaultTotalHql(); // 设置默认的totalhql
			}
			Query query = session.createSQLQuery(this.hql);
			initParameter(query);
			if (this.isAllowSplit()) { // 如果允许分页
				Query totalQuery = session.createSQLQuery(totalHql);
				initParameter(totalQuery);
				if (this.isQuickTotal()) { // 快速方式查询总记录数
					// Quick mode expects the first row to be a Map holding the count under
					// "number", the alias that setDefaultTotalHql writes into the count query.
					Map numMap= (Map) totalQuery.list().get(0);
					this.totalCount =((Integer)numMap.get("number"));
				} else {
					this.totalCount = totalQuery.list().size();
				}
				this.pageCount = this.totalCount % this.pageSize == 0 ? this.totalCount
						/ this.pageSize
						: this.totalCount / this.pageSize + 1;
				if (this.currentPage < 1)
					this.currentPage = 1;
				if (this.currentPage > this.pageCount)
					this.currentPage = this.pageCount;
				if (totalCount > 0) {
					query.setFirstResult(this.pageSize * (this.currentPage - 1))
							.setMaxResults(this.pageSize);
				}
				this.results = query.list();
			} else {
				this.results = query.list();
				this.totalCount = results.size();
			}
			this.setExecute(true);
			return this;
		}

		
	}

	// 多HQL联合查询
	@SuppressWarnings("unchecked")
	private PageInfo executUnionHql(Session session) {

		// Each statement's rows are appended in list order; totalCount is the combined size, and
		// pageCount is not computed.
		for (int i = 0; i < this.unionHqlList.size(); i++) {
			String sql = unionHqlList.get(i);
			Query query = session.createQuery(sql);
			results.addAll(query.list());
		}
		this.totalCount = results.size();
		this.setExecute(true);
		return this;
	}

	// Example方式查询
	private PageInfo executeExample(Session session) {
		// The criteria targets the runtime class of the example object, and Example.create matches
		// on its property values, leaving out null ones by default.
		Criteria criteria = session.createCriteria(this.exampleClass.getClass())
				.add(Example.create(this.exampleClass));
		if (this.isAllowSplit()) {
			this.totalCount = ((Number) criteria.setProjection(
					Projections.rowCount()).uniqueResult()).intValue();
			criteria.setProjection(null);

			this.pageCount = this.totalCount % this.pageSize == 0 ? this.totalCount
					/ this.pageSize
					: this.totalCount / this.pageSize + 1;

			if (this.currentPage < 1)
				this.currentPage = 1;
			if (this.currentPage > this.pageCount)
				this.currentPage = this.pageCount;

			int startIndex = this.pageSize * (this.currentPage - 1);
			if (this.totalCount > 0) {
				criteria.setFirstResult(startIndex);
				criteria.setMaxResults(this.pageSize);
			}
			this.results = criteria.list();
		} else {
			this.results = criteria.list();
			this.totalCount = results.size();
		}
		this.setExecute(true);
		return this;
	}

	// Hql方式查询执行（Update/Delete/Insert）
	@SuppressWarnings("unchecked")
	private PageInfo executeExecuteHql(Session session) {
		// Two statements affecting 3 and 2 rows give totalCount 5 and results [3, 2].
		for (int i = 0; i < executeHql.size(); i++) {
			Query query = session.createQuery(executeHql.get(i));
			if (i == 0) {
				initParameter(query);
			}
			int rows = query.executeUpdate();
			this.totalCount += rows;
			Integer count = new Integer(rows);
			this.results.add(count);

		}
		this.setExecute(true);
		return this;
	}

	// 设置Table型查询HQL
	public PageInfo setTableHql(String hql) {
		// Rewrites the select list into new map(...) so each row comes back as a Map keyed by
		// alias, then stores it through setHql.
		String newHql = getTableHql(hql);
		// 初始化hql以及总记录数HQL
		this.setHql(newHql);
		return this;
	}

	// 增加联合HQL
	public PageInfo addUnionHql(String hql) {
		unionHqlList.add(hql);
		return this;
	}
	
	// 增加table查询联合HQL
	public PageInfo addTableUnionHql(String hql) {
		// 设置数据列结构
		String newHql = getTableHql(hql);
		unionHqlList.add(newHql);
		return this;
	}
	
	// 得到Table型HQL
	private String getTableHql(String hql) {
		// Hides bracketed groups behind placeholders so that commas and from keywords inside
		// function calls or subqueries do not confuse the split, aliases each select field, then
		// puts the groups back.
		String selectPart = null;
		String fromPart = null;
		String sqlString =hql;

		// 对子查询进行预处理
		Pattern p = Pattern.compile("(\\([^()]*\\))", Pattern.CASE_INSENSITIVE);
		ArrayList<String> subQuery=new ArrayList<String>();
		// Each pass replaces the innermost group that has no brackets left with sub_query_N, and a
		// new matcher runs on the shortened text, so nested groups go from the inside out until no
		// bracket remains; identical groups share one placeholder.
		for (Matcher m = p.matcher(sqlString); m.find(); m = p.matcher(sqlString)) {
			subQuery.add(m.group());
			sqlString=sqlString.replace(m.group(),"sub_query_"+String.valueOf(subQuery.size()));
		}

		// Splits at a leading select, a leading from, or any from with whitespace on both sides;
		// for "select u.name, u.age from User u" the pieces are "", "u.name, u.age" and "User u".
		String splitRegex = "(^\\s*select\\s+)|(\\s+from\\s+)|(^\\s*from\\s+)";
		p = Pattern.compile(splitRegex, Pattern.CASE_INSENSITIVE);
		String[] splitSql = p.split(sqlString);
		Matcher m = p.matcher(sqlString);
		// Piece 0 is the empty text before the leading keyword, so the n-th delimiter found pairs
		// with piece n; if several froms remain outside brackets, the last one wins.
		int ct = 1;
		while (m.find()) {

			if (m.group().toLowerCase().indexOf("select") != -1) {
				selectPart = splitSql[ct];
			} else if (m.group().toLowerCase().indexOf("from") != -1) {
				fromPart = splitSql[ct];
			}
			ct++;
		}

		// Text with no select list, such as "from User", is returned unchanged.
		if (selectPart == null || selectPart.equals("")) {
			return hql;
		}

		// Fields already written as "expr as alias" are copied as they are; splitting on commas is
		// safe here because brackets are still hidden.
		String regex = "^\\s*\\S+\\s+as\\s+\\S+\\s*$";
		Pattern fp = Pattern.compile(regex, Pattern.CASE_INSENSITIVE);
		String[] fields = selectPart.split(",");
		StringBuffer fString = new StringBuffer();
		fString.append("new map(");
		boolean isFirst = true;

		for (int i = 0; i < fields.length; i++) {
			Matcher fn = fp.matcher(fields[i]);
			if (fn.find()) {
				if (isFirst) {
					fString.append(fields[i]);
					isFirst = false;
				} else {
					fString.append("," + fields[i]);
				}

			} else {
				// A field without an alias is aliased by the text after its first dot, so "u.name"
				// becomes "u.name as name" inside new map(...); a function call is aliased by its
				// name, so "count(u.id)" becomes "count(u.id) as count".
				String realField = fields[i];
				if (fields[i].indexOf(".") != -1) {
					realField = fields[i].substring(fields[i].indexOf(".") + 1);
				}
				realField = realField.replaceAll("sub_query_\\d+", "").trim();
				if (isFirst) {
					fString.append(fields[i] + " as " + realField);
					isFirst = false;
				} else {
					fString.append("," + fields[i] + " as " + realField);
				}
			}
		}
		fString.append(") ");
		
		String seleStr = fString.toString();
		// 恢复子查询
		for (int i = subQuery.size(); i >= 1; i--) {
			seleStr=seleStr.replace("sub_query_"+String.valueOf(i),subQuery.get(i-1));
			fromPart=fromPart.replace("sub_query_"+String.valueOf(i),subQuery.get(i-1));
		}

		return "select " + seleStr + " from " + fromPart;
	}

	/**
	 * 设置默认的分页查询时的hql检索语句
	 */
	private void setDefaultTotalHql() {
		// Derives totalHql from hql; the fallbacks below reuse the full query and count its rows.
		String selectPart = null;
		String fromPart = null;
		String sqlString = this.hql;

		// 对子查询进行预处理
		Pattern p = Pattern.compile("(\\([^()]*\\))", Pattern.CASE_INSENSITIVE);
		ArrayList<String> subQuery = new ArrayList<String>();
		Matcher m=null;
		for (m = p.matcher(sqlString); m.find(); m = p.matcher(sqlString)) {
			subQuery.add(m.group());
			sqlString=sqlString.replace(m.group(),"sub_query_"+String.valueOf(subQuery.size()));
		}

		// 判断是否存在结果集分组
		if (sqlString.toLowerCase().indexOf(" group by ") > -1) {
			this.setQuickTotal(false);
			this.setTotalHql(hql);
			return;
		}

		// 判断是否存在结果集排序
		if (sqlString.toLowerCase().indexOf(" order by ") > -1) {
			this.setQuickTotal(false);
			this.setTotalHql(hql);
			return;
		}

		// 按select/from切分语句
		String splitRegex = "(^\\s*select\\s+)|(\\s+from\\s+)|(^\\s*from\\s+)";
		p = Pattern.compile(splitRegex, Pattern.CASE_INSENSITIVE);
		String[] splitSql = p.split(sqlString);
		
		// 恢复子查询
		for (int i = subQuery.size(); i >= 1; i--) {
			// Groups are restored into the pieces, skipping the empty piece 0, while the matcher
			// below still scans the placeholder text, so from keywords inside subqueries are not
			// taken as delimiters.
			for(int j=1;j<splitSql.length;j++){
				splitSql[j]=splitSql[j].replace("sub_query_"+String.valueOf(i),subQuery.get(i-1));
				
			}

		}
		
		m = p.matcher(sqlString);
		int ct = 1;
		while (m.find()) {

			if (m.group().toLowerCase().indexOf("select") != -1) {
				selectPart = splitSql[ct];
			} else if (m.group().toLowerCase().indexOf("from") != -1) {
				fromPart = splitSql[ct];
			}
			ct++;
		}

		// 取最后一个from之后的字串并剔除排序子句
		if (fromPart == null || fromPart.equals("")) {
			this.setQuickTotal(false);
			this.setTotalHql(hql);
			return;
		}
		fromPart = fromPart.replaceAll("order\\s+by\\s+\\S+", "");

		// 设置该查询语句的total检索语句（主要目的是通过快速方式得到总记录数）
		this.setTotalHql("select count(*) as number from " + fromPart);
		this.setQuickTotal(true);
	}

	public int getCurrentPage() {
		return currentPage;
	}

	public PageInfo setCurrentPage(int currentPage) {
		this.currentPage = currentPage;
		return this;
	}

	public DetachedCriteria getDetachedCriteria() {
		return detachedCriteria;
	}

	public PageInfo setDetachedCriteria(DetachedCriteria detachedCriteria) {
		this.detachedCriteria = detachedCriteria;
		this.setSetDetachedCriteria(true);
		return this;
	}

	public Object getExampleClass() {
		return exampleClass;
	}

	public PageInfo setExampleClass(Object exampleClass) {
		this.exampleClass = exampleClass;
		this.setSetExampleClass(true);
		return this;
	}

	public int getExecuteType() {
		return executeType;
	}

	public PageInfo setExecuteType(int executeType) {
		this.executeType = executeType;
		return this;
	}

	public String getHql() {
		return hql;
	}

	/**
	 * Every call derives totalHql again, replacing any count query set earlier.
	 */
	public PageInfo setHql(String hql) {
		this.hql = hql;
		this.setSetHql(true);
		this.setDefaultTotalHql(); // 初始化总记录数
		return this;
	}
	
	/**
	 * The flag is read only by the ET_HQL runner; ET_TRANSACT_HQL uses SQL whatever it holds.
	 */
	public PageInfo setHql(String hql,boolean isNSql) {
		this.hql = hql;
		this.isNSql = isNSql;
		this.setSetHql(true);
		this.setDefaultTotalHql(); // 初始化总记录数
		return this;
	}

	public boolean isSetDetachedCriteria() {
		return isSetDetachedCriteria;
	}

	public PageInfo setSetDetachedCriteria(boolean isSetDetachedCriteria) {
		this.isSetDetachedCriteria = isSetDetachedCriteria;
		return this;
	}

	public boolean isSetHql() {
		return isSetHql;
	}

	public PageInfo setSetHql(boolean isSetHql) {
		this.isSetHql = isSetHql;
		return this;
	}

	public boolean isSetTotalHql() {
		return isSetTotalHql;
	}

	public PageInfo setSetTotalHql(boolean isSetTotalHql) {
		this.isSetTotalHql = isSetTotalHql;
		return this;
	}

	public int getPageCount() {
		return pageCount;
	}

	public PageInfo setPageCount(int pageCount) {
		this.pageCount = pageCount;
		return this;
	}

	public int getPageSize() {
		return pageSize;
	}

	public PageInfo setPageSize(int pageSize) {
		this.pageSize = pageSize;
		return this;
	}

	/**
	 * Returns null until execute has run.
	 */
	public List getResults() {
		if (this.isExecute()) {
			return results;
		} else {
			return null;
		}
	}

	public int getTotalCount() {
		return totalCount;
	}

	public PageInfo setTotalCount(int totalCount) {
		this.totalCount = totalCount;
		return this;
	}

	public String getTotalHql() {
		return totalHql;
	}

	/**
	 * isQuickTotal is left as the last setHql chose, so a custom query must return a single number
	 * in quick mode, or the full row set otherwise.
	 */
	public PageInfo setTotalHql(String totalHql) {
		this.totalHql = totalHql;
		this.setSetTotalHql(true);
		return this;
	}

	public boolean isAllowSplit() {
		return isAllowSplit;
	}

	public PageInfo setAllowSplit(boolean isAllowSplit) {
		this.isAllowSplit = isAllowSplit;
		return this;
	}

	private boolean isExecute() {
		return isExecute;
	}

	private void setExecute(boolean isExecute) {
		this.isExecute = isExecute;
	}

	private boolean isQuickTotal() {
		return isQuickTotal;
	}

	private void setQuickTotal(boolean isQuickTotal) {
		this.isQuickTotal = isQuickTotal;
	}

	public boolean isSetExampleClass() {
		return isSetExampleClass;
	}

	public PageInfo setSetExampleClass(boolean isSetExampleClass) {
		this.isSetExampleClass = isSetExampleClass;
		return this;
	}

	@Override
	public String toString() {
		StringBuffer info = new StringBuffer();
		// Parts are joined with no separator, and ET_TRANSACT_HQL has no case, so it yields an
		// empty string.
		switch (executeType) {
		case ET_HQL:
			info.append("ExecuteType:Hql");
			info.append("AllowSplit:" + this.isAllowSplit());
			info.append("Hql:" + this.getHql());
			info.append("TotalHql:" + this.getTotalHql());
			info.append("IsExecute:" + this.isExecute());
			break;
		case ET_EXAMPLE:
			info.append("ExecuteType:Example");
			info.append("AllowSplit:" + this.isAllowSplit());
			info.append("ExampleClass:" + this.getExampleClass().toString());
			info.append("IsExecute:" + this.isExecute());
			break;
		case ET_DETACHEDCRITERIA:
			info.append("ExecuteType:DetachedCriteria");
			info.append("AllowSplit:" + this.isAllowSplit());
			info.append("SetDetachedCriteria:"
					+ this.getDetachedCriteria().toString());
			info.append("IsExecute:" + this.isExecute());
			break;
		case ET_EXECUTE_HQL:
			info.append("ExecuteType:ExecuteHql");
			info.append("ExecuteHqlCount:" + this.executeHql.size());
			break;
		}
		return info.toString();
	}

	/**
	 * True only when the source that the current type reads has been set; ET_TRANSACT_HQL checks
	 * the same hql flag as ET_HQL.
	 */
	public boolean canExecute() {
		if (this.executeType == ET_HQL) {
			if (this.isSetHql()) {
				return true;
			}
			return false;
		} else if (this.executeType == ET_EXAMPLE) {
			if (this.isSetExampleClass()) {
				return true;
			}
			return false;
		} else if (this.executeType == ET_DETACHEDCRITERIA) {
			if (this.isSetDetachedCriteria()) {
				return true;
			}
			return false;
		} else if (this.executeType == ET_EXECUTE_HQL) {
			if (this.isSetExecuteHql()) {
				return true;
			}
			return false;
		} else if(this.executeType == ET_TRANSACT_HQL){
			if (this.isSetHql()) {
				return true;
			}
			return false;
		}
		return false;
	}

	/**
	 * In ET_HQL mode, an object of class com.x.User gives "From com.x.User", whose count query
	 * becomes "select count(*) as number from com.x.User"; in ET_EXAMPLE mode the object itself is
	 * the example; other types are left untouched.
	 */
	public PageInfo initByObject(Object obj){
		if (this.getExecuteType() == ET_HQL) {
			// 构造默认HQL查询语句
			Class cls = obj.getClass();
			String classPath = cls.getName();
			this.setHql("From " + classPath);
		}
		if (this.getExecuteType() == ET_EXAMPLE) {
			// 构造Example类型查询语句
			this.setExampleClass(obj);
		}
		return this;
	}
	
	public PageInfo setCondition(String inCondition){
		
		return this;
	}
	
	public PageInfo addExecuteHql(String executeHql) {
		this.executeHql.add(executeHql);
		this.setSetExecuteHql(true);
		return this;
	}

	public boolean isSetExecuteHql() {
		return isSetExecuteHql;
	}

	private void setSetExecuteHql(boolean isSetExecuteHql) {
		this.isSetExecuteHql = isSetExecuteHql;
	}
	
	// 设置参数
	public PageInfo setParameter(int index, Object value) {
		this.isSetParameter = true;
		this.parameterIndexList.add(new Integer(index));
		this.parameterValueList.add(value);
		return this;
	}
	
	// 设置参数
	public PageInfo setParameter(String name, Object value) {
		this.isSetParameter = true;
		this.parameterIndexList.add(name);
		this.parameterValueList.add(value);
		return this;
	}
	
	// 参数初始化
	private void initParameter(Query query){
		if(!isSetParameter){
			return;
		}
		int size=this.parameterIndexList.size();
		for(int i=0;i<size;i++){
			Object key=this.parameterIndexList.get(i);
			Object val=this.parameterValueList.get(i);
			if(key instanceof Integer){
				query.setParameter(((Integer)key).intValue(),val);
			}else{
				query.setParameter((String)key,val);
			}
		}
	}
	
	/**
	 * Wraps the first row, or null when there are no rows.
	 */
	public ObjectVisitor getUniqueResult(){
		if(this.getResults().size()>0){
			return new ObjectVisitor(this.getResults().get(0));
		}
		return new ObjectVisitor(null);
	}
	
	/**
	 * Casts rows to Map, so it suits results built by setTableHql; returns null when empty.
	 */
	public DataTable getTable()throws Exception{
		if(this.getResults().size()<1){
			return null;
		}
		return new DataTable((List<Map>)this.getResults());
	}
	
	/**
	 * Checks the executed flag first, since getResults returns null before execute.
	 */
	public boolean hasResult(){
		if(!this.isExecute()){
			return false;
		}
		return !this.getResults().isEmpty();
	}

}
