/*
 * Wraps a DatabaseDao with helpers that run queries and turn the results into HTML option lists,
 * JavaScript, JSON strings, single values or plain lists. Each public method builds a PageInfo
 * query descriptor with an execution type (HQL, transact HQL, example or execute HQL), sets the
 * query text, binds positional parameters from index 0 in array order, and passes it to the DAO's
 * findByPageInfo or executePageInfo. Lookups by HQL read rows as Object[] with the id first and
 * the label second, while transact queries read Map rows by column name. Shared state is the
 * injected DAO plus the Hibernate session inherited from HibernateDaoSupport, so the DAO must be
 * set before any query runs. Option markup and generated script pass through the private escaping
 * helpers at the end.
 */
package service.all.service.impl;

import java.io.File;
import java.math.BigDecimal;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.imageio.stream.FileImageOutputStream;

import net.sf.json.JSONObject;

import org.hibernate.Session;
import org.springframework.orm.hibernate3.support.HibernateDaoSupport;
import org.stringtree.json.JSONWriter;

import service.all.dao.DatabaseDao;
import service.all.service.DatabaseService;
import service.util.MenuImgCacheUtils;
import service.util.data.Convert;
import service.util.data.ObjectVisitor;
import service.util.hibernate.PageInfo;

/**
 * Service facade whose query methods all go through the injected DatabaseDao, while getConnection,
 * getHibSession and flush work on the session supplied by HibernateDaoSupport.
 */
public class DatabaseServiceImpl extends HibernateDaoSupport implements
        DatabaseService {

    /**
     * Set through setDatabaseDao and read by every query method, either directly or through
     * getDatabaseDao; with it unset, any query call fails with a NullPointerException.
     */
    private DatabaseDao databaseDao;

    public PageInfo findByPageInfo(PageInfo pageInfo) {
        return databaseDao.findByPageInfo(pageInfo);
    }

    public PageInfo executePageInfo(PageInfo pageInfo) {
        return databaseDao.executePageInfo(pageInfo);
    }

    public DatabaseDao getDatabaseDao() {
        return databaseDao;
    }

    public void setDatabaseDao(DatabaseDao databaseDao) {
        this.databaseDao = databaseDao;
    }

    public Connection getConnection() throws Exception {
        // Hands out the JDBC connection behind the current Hibernate session, so work done on it
        // shares that session's connection.
        return getSession().connection();
    }

    public Session getHibSession() throws Exception {
        return getSession();
    }

    /**
     * 取下拉选项上（第一个为id属性，第二个为显示属性），selected所对应值则选中
     */
    public String getOptions(PageInfo pageInfo, String select) throws Exception {
        StringBuffer html = new StringBuffer();
        // The DAO's returned PageInfo replaces the argument, and the rows are read from that
        // returned object.
        pageInfo = databaseDao.findByPageInfo(pageInfo);
        List list = pageInfo.getResults();
        Iterator it = list.iterator();
        // A blank option comes first in both branches, so an empty result still yields one
        // selectable empty entry instead of an empty string.
        if (!it.hasNext()) {
            html.append("<option value=''> </option>");
            return html.toString();
        } else {
            html.append("<option value=''> </option>");
        }
        while (it.hasNext()) {
            // Each row is expected as an Object[] with the option value at index 0 and the label
            // at index 1; a row with fewer than two columns throws ArrayIndexOutOfBoundsException.
            Object[] rows = (Object[]) it.next();
            String value = Convert.getString(rows[0]);
            String text = Convert.getString(rows[1]);
            // Comparing value.equals(select) means a null select never marks any option; if
            // several rows share the selected value, each of them gets the selected attribute.
            if (value.equals(select)) {
                html
                        .append("<option value=\"" + escapeHtml(value) + "\" selected>"
                                + escapeHtml(text) + "</option>\n");
            } else {
                html.append("<option value=\"" + escapeHtml(value) + "\">" + escapeHtml(text)
                        + "</option>\n");
            }
        }
        return html.toString();
    }

    public String getOptions(String hql, String select) throws Exception {
        PageInfo pageInfo = new PageInfo(PageInfo.ET_HQL);
        pageInfo.setHql(hql);
        return getOptions(pageInfo, select);
    }

    public String getOptions(String hql, Object[] params, String select)
            throws Exception {
        PageInfo pageInfo = new PageInfo(PageInfo.ET_HQL);
        pageInfo.setHql(hql);
        // Parameters are bound by position, so params[0] fills the first placeholder of the HQL,
        // params[1] the second, and so on.
        for (int i = 0; i < params.length; i++) {
            pageInfo.setParameter(i, params[i]);
        }
        return getOptions(pageInfo, select);
    }

    /**
     * Shared body of the four public getOptionsByTSQL variants; rows come back as Maps and must
     * carry the columns "code" and "value". The isOnly flag flips when the placeholder appears:
     * with isOnly false the placeholder is prepended only when rows exist and an empty result
     * gives "", while with isOnly true rows are listed bare and an empty result gives just the
     * placeholder.
     */
    private String getOptionsByTSQL(String sql, Object[] params, String select,
            boolean isOnly) throws Exception {
        StringBuffer html = new StringBuffer();
        List results = executeTransactPageInfo(sql, params).getResults();
        Iterator it = results.iterator();
        if (!it.hasNext()) {
            if (isOnly) {
                html.append("<option value=''>请选择</option>");
                return html.toString();
            }
            return "";
        }
        if (!isOnly) {
            html.append("<option value=''>请选择</option>");
        }
        while (it.hasNext()) {
            Map row = (Map) it.next();
            String code = Convert.getString(row.get("code"));
            String text = Convert.getString(row.get("value"));
            if (code.equals(select)) {
                // The attribute is single-quoted, and escapeHtml turns the apostrophe into &#39;,
                // so a code containing ' cannot end the attribute early.
                html.append("<option value='" + escapeHtml(code) + "' selected>"
                        + escapeHtml(text) + "</option>");
            } else {
                html.append("<option value='" + escapeHtml(code) + "'>"
                        + escapeHtml(text) + "</option>");
            }
        }
        return html.toString();

    }

    public String getOptionsByTSQL(String sql, String select) throws Exception {
        // An empty parameter array is passed so the same transact path is used whether or not the
        // SQL has placeholders.
        return getOptionsByTSQL(sql, new Object[0], select, false);
    }

    public String getOptionsOnlyByTSQL(String sql, String select)
            throws Exception {
        return getOptionsByTSQL(sql, new Object[0], select, true);
    }

    public String getOptionsByTSQL(String sql, Object[] params, String select)
            throws Exception {
        return getOptionsByTSQL(sql, params, select, false);
    }

    public String getOptionsOnlyByTSQL(String sql, Object[] params,
            String select) throws Exception {
        return getOptionsByTSQL(sql, params, select, true);
    }

    /**
     * 取下拉选项上（格式：id:value）,selected所对应值则选中
     */
    public String getOptionsByString(String mapValue, String select)
            throws Exception {
        StringBuffer html = new StringBuffer();
        if (mapValue != null && !mapValue.equals("")) {
            // The input is split on commas and then each entry on its first colon part; for
            // example "1:Male,2:Female" with select "2" yields the placeholder, an option for 1
            // and a selected option for 2.
            String mvs[] = mapValue.split(",");
            html.append("<option value=''>请选择</option>");
            for (int i = 0; i < mvs.length; i++) {
                // An entry without a colon leaves rows with one element, so reading rows[1] throws
                // ArrayIndexOutOfBoundsException.
                String rows[] = mvs[i].split(":");
                String value = Convert.getString(rows[0]);
                String text = Convert.getString(rows[1]);
                if (value.equals(select)) {
                    html
                            .append("<option value=\"" + escapeHtml(value)
                                    + "\" selected>" + escapeHtml(text) + "</option>\n");
                } else {
                    html.append("<option value=\"" + escapeHtml(value) + "\">" + escapeHtml(text)
                            + "</option>\n");
                }
            }
        } else {
            // A null or empty mapValue still returns the single placeholder option.
            html.append("<option value=''>请选择</option>");
            return html.toString();
        }
        return html.toString();
    }

    /**
     * Same row handling as getOptions, but it adds no blank option and returns "" when the query
     * finds nothing.
     */
    public String getOptionsOnly(PageInfo pageInfo, String select)
            throws Exception {
        StringBuffer html = new StringBuffer();
        pageInfo = databaseDao.findByPageInfo(pageInfo);
        List list = pageInfo.getResults();
        Iterator it = list.iterator();
        if (!it.hasNext())
            return "";
        while (it.hasNext()) {
            Object[] rows = (Object[]) it.next();
            String value = Convert.getString(rows[0]);
            String text = Convert.getString(rows[1]);
            if (value.equals(select)) {
                html
                        .append("<option value=\"" + escapeHtml(value) + "\" selected>"
                                + escapeHtml(text) + "</option>\n");
            } else {
                html.append("<option value=\"" + escapeHtml(value) + "\">" + escapeHtml(text)
                        + "</option>\n");
            }
        }
        return html.toString();
    }

    /**
     * 生成字符串（格式：id:value，以逗号分隔），值从数据库中查询返回
     */
    public String getOptionsString(PageInfo pageInfo) throws Exception {
        StringBuffer html = new StringBuffer();
        pageInfo = databaseDao.findByPageInfo(pageInfo);
        List list = pageInfo.getResults();
        Iterator it = list.iterator();
        // An empty result returns "" rather than a string with a separator.
        if (!it.hasNext())
            return "";
        // The flag keeps the comma out of the first entry; two rows (1, Male) and (2, Female) give
        // "1:Male,2:Female", the same format getOptionsByString reads back. Values are joined
        // as-is without escaping.
        boolean isFirst = true;
        while (it.hasNext()) {
            Object[] rows = (Object[]) it.next();
            String value = Convert.getString(rows[0]);
            String text = Convert.getString(rows[1]);
            if (isFirst) {
                isFirst = false;
                html.append(value + ":" + text);
            } else {
                html.append("," + value + ":" + text);
            }
        }
        return html.toString();
    }

    /**
     * 生成oSelect.add，仅由js操作
     */
    public String getOptionsCreateJs(PageInfo pageInfo, String select)
            throws Exception {
        StringBuffer html = new StringBuffer();
        html.append("var oSelect = document.createElement('select');\n");
        pageInfo = databaseDao.findByPageInfo(pageInfo);
        List list = pageInfo.getResults();
        Iterator it = list.iterator();
        // selectIndex stays 0 when no value matches, and a later match overwrites an earlier one;
        // rows a, b, c with select "b" end with oSelect.selectedIndex=1.
        int selectIndex = 0;
        int si = 0;
        while (it.hasNext()) {
            Object[] rows = (Object[]) it.next();
            String value = Convert.getString(rows[0]);
            String text = Convert.getString(rows[1]);
            html.append("var oOption = document.createElement('option');\n");
            // Text and value go into single-quoted JavaScript literals, so escapeJs is applied to
            // both.
            html.append("oOption.text='" + escapeJs(text) + "';\n");
            html.append("oOption.value='" + escapeJs(value) + "';\n");
            if (value.equals(select))
                selectIndex = si;

            html.append("oSelect.add(oOption);\n");
            si++;
        }
        html.append("oSelect.selectedIndex=" + selectIndex + ";\n");
        return html.toString();
    }

    public boolean exists(Object obj) {
        // Query-by-example: the given object is the template, and the result is true when the DAO
        // returns at least one match.
        PageInfo pageInfo = new PageInfo(PageInfo.ET_EXAMPLE);
        pageInfo.setExampleClass(obj);
        pageInfo = getDatabaseDao().findByPageInfo(pageInfo);
        if (pageInfo.hasResult()) {
            return true;
        }
        return false;
    }

    public boolean exists(PageInfo pageInfo) {
        pageInfo = getDatabaseDao().findByPageInfo(pageInfo);
        if (pageInfo.hasResult()) {
            return true;
        }
        return false;
    }

    public boolean exists(String hql) {
        PageInfo pageInfo = new PageInfo(PageInfo.ET_HQL);
        pageInfo.setHql(hql);
        pageInfo = getDatabaseDao().findByPageInfo(pageInfo);
        if (pageInfo.hasResult()) {
            return true;
        }
        return false;
    }

    public boolean exists(String hql, Object[] params) {
        PageInfo pageInfo = new PageInfo(PageInfo.ET_HQL);
        pageInfo.setHql(hql);
        for (int i = 0; i < params.length; i++) {
            pageInfo.setParameter(i, params[i]);
        }
        pageInfo = getDatabaseDao().findByPageInfo(pageInfo);
        if (pageInfo.hasResult()) {
            return true;
        }
        return false;
    }

    public boolean existsTSQL(String hql) {
        PageInfo pageInfo = new PageInfo(PageInfo.ET_HQL);
        // The TSQL variants differ from exists(String) only by passing true as the second argument
        // to setHql.
        pageInfo.setHql(hql, true);
        pageInfo = getDatabaseDao().findByPageInfo(pageInfo);
        if (pageInfo.hasResult()) {
            return true;
        }
        return false;
    }

    public boolean existsTSQL(String hql, Object[] params) {
        PageInfo pageInfo = new PageInfo(PageInfo.ET_HQL);
        pageInfo.setHql(hql, true);
        for (int i = 0; i < params.length; i++) {
            pageInfo.setParameter(i, params[i]);
        }
        pageInfo = getDatabaseDao().findByPageInfo(pageInfo);
        if (pageInfo.hasResult()) {
            return true;
        }
        return false;
    }

    public ObjectVisitor getUniqueResult(PageInfo pageInfo) {
        // Returns whatever the DAO's PageInfo gives as its unique result, wrapped as an
        // ObjectVisitor.
        return getDatabaseDao().findByPageInfo(pageInfo).getUniqueResult();
    }

    public ObjectVisitor getUniqueResult(String hql) {
        PageInfo pageInfo = new PageInfo(PageInfo.ET_HQL);
        pageInfo.setHql(hql);
        return getDatabaseDao().findByPageInfo(pageInfo).getUniqueResult();
    }

    public ObjectVisitor getUniqueResultTSQL(String hql) {
        PageInfo pageInfo = new PageInfo(PageInfo.ET_HQL);
        pageInfo.setHql(hql, true);
        return getDatabaseDao().findByPageInfo(pageInfo).getUniqueResult();
    }

    public ObjectVisitor getPropertyById(String property, Class cls, String id) {
        PageInfo pageInfo = new PageInfo(PageInfo.ET_HQL);
        // The property and class name are spliced into the query text, while the id is bound as a
        // parameter; with property "name" the query reads "select name from <fully qualified class
        // name> where id=?".
        String hql = "select " + property + " from " + cls.getName()
                + " where id=?";
        pageInfo.setHql(hql);
        pageInfo.setParameter(0, id);
        return getUniqueResult(pageInfo);
    }

    public ObjectVisitor getUniqueResult(String hql, Object[] params) {
        PageInfo pageInfo = new PageInfo(PageInfo.ET_HQL);
        pageInfo.setHql(hql);
        for (int i = 0; i < params.length; i++) {
            pageInfo.setParameter(i, params[i]);
        }
        // Unlike the other getUniqueResult overloads, this one runs through executePageInfo rather
        // than findByPageInfo.
        pageInfo = getDatabaseDao().executePageInfo(pageInfo);
        return pageInfo.getUniqueResult();
    }

    public ObjectVisitor getUniqueResultTSQL(String hql, Object[] params) {
        PageInfo pageInfo = new PageInfo(PageInfo.ET_HQL);
        pageInfo.setHql(hql, true);
        for (int i = 0; i < params.length; i++) {
            pageInfo.setParameter(i, params[i]);
        }
        pageInfo = getDatabaseDao().findByPageInfo(pageInfo);
        return pageInfo.getUniqueResult();
    }

    public PageInfo splitForPageInfo(String hql, int currentPage, int pageSize) {
        PageInfo pageInfo = new PageInfo(PageInfo.ET_HQL);
        // Splitting is switched on so the DAO applies currentPage and pageSize to the query.
        pageInfo.setAllowSplit(true);
        pageInfo.setCurrentPage(currentPage);
        pageInfo.setPageSize(pageSize);
        pageInfo.setHql(hql);
        return getDatabaseDao().executePageInfo(pageInfo);
    }

    public PageInfo splitForPageInfo(String hql, Object[] params,
            int currentPage, int pageSize) {
        PageInfo pageInfo = new PageInfo(PageInfo.ET_HQL);
        pageInfo.setAllowSplit(true);
        pageInfo.setCurrentPage(currentPage);
        pageInfo.setPageSize(pageSize);
        pageInfo.setHql(hql);
        for (int i = 0; i < params.length; i++) {
            pageInfo.setParameter(i, params[i]);
        }
        return getDatabaseDao().executePageInfo(pageInfo);
    }

    public PageInfo executePageInfo(String hql, Object[] params) {
        PageInfo pageInfo = new PageInfo(PageInfo.ET_HQL);
        pageInfo.setHql(hql);
        for (int i = 0; i < params.length; i++) {
            pageInfo.setParameter(i, params[i]);
        }
        return getDatabaseDao().executePageInfo(pageInfo);
    }

    public PageInfo executeTransactPageInfo(String hql) {
        PageInfo pageInfo = new PageInfo(PageInfo.ET_TRANSACT_HQL);
        pageInfo.setHql(hql);
        return getDatabaseDao().executePageInfo(pageInfo);
    }

    public PageInfo executeTransactPageInfo(String hql, Object[] params) {
        PageInfo pageInfo = new PageInfo(PageInfo.ET_TRANSACT_HQL);
        pageInfo.setHql(hql);
        for (int i = 0; i < params.length; i++) {
            pageInfo.setParameter(i, params[i]);
        }
        return getDatabaseDao().executePageInfo(pageInfo);
    }

    public PageInfo executePageInfo(String hql) {
        PageInfo pageInfo = new PageInfo(PageInfo.ET_HQL);
        pageInfo.setHql(hql);
        return getDatabaseDao().executePageInfo(pageInfo);
    }

    /**
     * 执行Hql：参数可为update,delete
     */
    public void executeHql(String hql, Object[] params) throws Exception {
        PageInfo pageInfo = new PageInfo(PageInfo.ET_EXECUTE_HQL);
        // ET_EXECUTE_HQL queries are added with addExecuteHql instead of setHql; per the method
        // comment this path is meant for update and delete statements, and the returned PageInfo
        // is discarded.
        pageInfo.addExecuteHql(hql);
        for (int i = 0; i < params.length; i++) {
            pageInfo.setParameter(i, params[i]);
        }
        getDatabaseDao().executePageInfo(pageInfo);
    }

    public void executeHql(String hql) throws Exception {
        PageInfo pageInfo = new PageInfo(PageInfo.ET_EXECUTE_HQL);
        pageInfo.addExecuteHql(hql);
        getDatabaseDao().executePageInfo(pageInfo);
    }

    public void executeTransactHql(String hql, Object[] params) throws Exception {
        PageInfo pageInfo = new PageInfo(PageInfo.ET_TRANSACT_HQL);
        pageInfo.setHql(hql);
        for (int i = 0; i < params.length; i++) {
            pageInfo.setParameter(i, params[i]);
        }
        getDatabaseDao().executePageInfo(pageInfo);
    }

    public void executeTransactHql(String hql) throws Exception {
        PageInfo pageInfo = new PageInfo(PageInfo.ET_TRANSACT_HQL);
        pageInfo.setHql(hql);
        getDatabaseDao().executePageInfo(pageInfo);
    }

    public String queryPageAsJson(String sql, int page, int pageSize)
            throws Exception {
        // Paged transact query; the JSON holds "total" from getTotalCount and "rows" from the
        // current page, read back from this same pageInfo after the DAO call.
        PageInfo pageInfo = new PageInfo(PageInfo.ET_TRANSACT_HQL);
        pageInfo.setHql(sql);
        pageInfo.setAllowSplit(true);
        pageInfo.setPageSize(pageSize);
        pageInfo.setCurrentPage(page);
        getDatabaseDao().executePageInfo(pageInfo);
        Map result = new HashMap();
        result.put("total", pageInfo.getTotalCount());
        result.put("rows", pageInfo.getResults());
        JSONWriter writer = new JSONWriter();
        return writer.write(result);
    }

    public String queryAllAsJson(String sql) throws Exception {
        PageInfo pageInfo = new PageInfo(PageInfo.ET_TRANSACT_HQL);
        pageInfo.setHql(sql);
        // Splitting is off, so "rows" carries the full result; the "error" key is always written
        // as an empty string.
        pageInfo.setAllowSplit(false);
        getDatabaseDao().executePageInfo(pageInfo);
        Map result = new HashMap();
        result.put("error", "");
        result.put("total", pageInfo.getTotalCount());
        result.put("rows", pageInfo.getResults());
        JSONWriter writer = new JSONWriter();
        return writer.write(result);
    }

    public List queryList(String sql) {
        PageInfo pageInfo = new PageInfo(PageInfo.ET_TRANSACT_HQL);
        pageInfo.setHql(sql);
        pageInfo.setAllowSplit(false);
        return getDatabaseDao().executePageInfo(pageInfo).getResults();
    }

    public String queryDataTOJson(String sql, String key) throws Exception {
        PageInfo pageInfo = new PageInfo(PageInfo.ET_TRANSACT_HQL);
        pageInfo.setHql(sql);
        pageInfo.setAllowSplit(false);
        getDatabaseDao().executePageInfo(pageInfo);
        Map result = new HashMap();
        result.put("error", "");
        result.put("total", pageInfo.getTotalCount());
        // Same shape as queryAllAsJson except that the rows are stored under the caller's key
        // instead of "rows".
        result.put(key, pageInfo.getResults());
        JSONWriter writer = new JSONWriter();
        return writer.write(result);
    }

    public String queryObjAsJson(String sql) throws Exception {
        PageInfo pageInfo = new PageInfo(PageInfo.ET_TRANSACT_HQL);
        pageInfo.setHql(sql);
        pageInfo.setAllowSplit(false);
        getDatabaseDao().executePageInfo(pageInfo);
        Map result = new HashMap();
        // With no rows the empty HashMap is kept, so the output is the formatted empty map instead
        // of an error.
        if (pageInfo.hasResult())
            result = (Map) pageInfo.getResults().get(0);
        result = Convert.formatMapValue(result);
        JSONWriter writer = new JSONWriter();
        return writer.write(result);
    }

    public List queryMenuImg(String sql, String realPath, String requestURL)
            throws Exception {
        PageInfo pageInfo = new PageInfo(PageInfo.ET_TRANSACT_HQL);
        pageInfo.setHql(sql);
        getDatabaseDao().executePageInfo(pageInfo);
        List imageList = pageInfo.getResults();
        File folder = new File(realPath);
        // The folder at realPath is created, including missing parents, before the rows are
        // processed.
        if (!folder.exists())
            folder.mkdirs();
        for (int i = 0; i < imageList.size(); i++) {
            Map imageMap = (Map) imageList.get(i);
            // Each row must carry an Integer under "id"; any other type throws ClassCastException.
            // The cached image reference for that id and request URL is stored back into the same
            // row map under "showImg".
            imageMap.put("showImg", MenuImgCacheUtils.getCache((Integer) imageMap.get("id"),requestURL));
        }
        return imageList;
    }

    public void byte2image(byte[] data, String path) {
        // Arrays shorter than three bytes and an empty path are skipped without writing anything;
        // a null array or path throws NullPointerException here.
        if (data.length < 3 || path.equals(""))
            return;
        try {
            FileImageOutputStream imageOutput = new FileImageOutputStream(
                    new File(path));
            // All of data is written to the file at path; any exception from opening or writing is
            // printed and not rethrown, so callers get no failure signal.
            imageOutput.write(data, 0, data.length);
            imageOutput.close();
            System.out.println("Make Picture success,Please find image in "
                    + path);
        } catch (Exception ex) {
            System.out.println("Exception: " + ex);
            ex.printStackTrace();
        }
    }

    public String queryJson(String sql, Object[] params) throws Exception {
        // Serializes the raw transact rows as a JSON array, with no total or wrapper object.
        List list = executeTransactPageInfo(sql, params).getResults();
        JSONWriter writer = new JSONWriter();
        return writer.write(list);
    }

    public String queryJson(String sql) throws Exception {
        List list = executeTransactPageInfo(sql).getResults();
        JSONWriter writer = new JSONWriter();
        return writer.write(list);
    }

    @Override
    public void flush() {
        // Pushes pending changes in the inherited Hibernate session to the database without
        // committing.
        getSession().flush();
    }

    @Override
    public String queryTotal(String sql) throws Exception {
        PageInfo pageInfo = new PageInfo(PageInfo.ET_TRANSACT_HQL);
        pageInfo.setHql(sql);
        getDatabaseDao().findByPageInfo(pageInfo);
        // The rows are read from the pageInfo passed to findByPageInfo, not from its return value;
        // the first row's "amount" column is returned as text, and "null" if that key is absent,
        // while an empty result gives "0".
        if (!pageInfo.getResults().isEmpty()) {
            JSONObject jsonObject = JSONObject
                    .fromObject(pageInfo.getResults().get(0));
            return jsonObject.get("amount") + "";
        }
        return "0";
    }

    @Override
    public List queryStrList(String sql) throws Exception {

        PageInfo pageInfo = new PageInfo(PageInfo.ET_TRANSACT_HQL);
        pageInfo.setHql(sql);
        List<String> list = new ArrayList<>();
        List<Map> results = getDatabaseDao().executePageInfo(pageInfo).getResults();
        for (int i = 0; i < results.size(); i++) {
            // Each row's Map text is cut between the first '=' and the last '}'; a row printed as
            // {name=abc} yields "abc".
            String row = results.get(i) + "";
            list.add(row.substring(row.indexOf("=") + 1, row.lastIndexOf("}")));
        }
        return list;
    }

    @Override
    public Map<String, BigDecimal> queryMoney(String moneySQL) {
        Map<String, BigDecimal> map = new HashMap<>();
        PageInfo pageInfo = new PageInfo(PageInfo.ET_TRANSACT_HQL);
        pageInfo.setHql(moneySQL);
        pageInfo.setAllowSplit(false);
        getDatabaseDao().executePageInfo(pageInfo);
            // Only the first row is read, and an empty result makes get(0) throw
            // IndexOutOfBoundsException.
            JSONObject jsonObject = JSONObject.fromObject(pageInfo.getResults().get(0));
            BigDecimal TCAM = new BigDecimal(0);
            BigDecimal ZSAM = new BigDecimal(0);
            BigDecimal HCAM = new BigDecimal(0);
            // Appending "" turns a missing key into the text "null", which leaves that total at
            // zero; other values are parsed as doubles, so "12.5" becomes 12.5.
            Object tcam = jsonObject.get("TCAM") + "";
            if (!"null".equals(tcam)) {
                TCAM = BigDecimal.valueOf(Double.parseDouble(tcam.toString()));
            }
            Object zsam = jsonObject.get("ZSAM") + "";
            if (!"null".equals(zsam)) {
                ZSAM = BigDecimal.valueOf(Double.parseDouble(zsam.toString()));
            }
            Object hcam = jsonObject.get("HCAM") + "";
            if (!"null".equals(hcam)) {
                HCAM = BigDecimal.valueOf(Double.parseDouble(hcam.toString()));
            }
            map.put("TCAM", TCAM);
            map.put("ZSAM", ZSAM);
            map.put("HCAM", HCAM);
        return map;
    }

    @Override
    public List queryListEntity(String sql) {
        // setHql returns the PageInfo itself, which lets the type and query be set in one
        // expression.
        PageInfo pageInfo = new PageInfo(PageInfo.ET_EXECUTE_HQL).setHql(sql);
        return getDatabaseDao().executePageInfo(pageInfo).getResults();
    }

    @Override
    public String queryPayoff(String payoffSQL) {
        PageInfo pageInfo = new PageInfo(PageInfo.ET_TRANSACT_HQL);
        pageInfo.setHql(payoffSQL);
        pageInfo.setAllowSplit(false);
        getDatabaseDao().executePageInfo(pageInfo);
        JSONObject jsonObject = JSONObject.fromObject(pageInfo.getResults().get(0));
        BigDecimal payValue = new BigDecimal(0);
        BigDecimal change = new BigDecimal(0);
        // The same "null" check as queryMoney leaves a missing payValue or change at zero; an
        // empty result throws on get(0).
        Object pv = jsonObject.get("payValue") + "";
        if (!"null".equals(pv)) {
            payValue = BigDecimal.valueOf(Double.parseDouble(pv.toString()));
        }
        Object cg = jsonObject.get("change") + "";
        if (!"null".equals(cg)) {
            change = BigDecimal.valueOf(Double.parseDouble(cg.toString()));
        }
        Object payway = jsonObject.get("payway") + "";
        // With zero change, payway "cash" and payValue 95 give "cash:95.0;"; with change 5 the
        // amount shown is payValue plus change, giving "cash:100.0;找零:5.0;". The .0 comes from
        // parsing through a double.
        if (change.compareTo(new BigDecimal(0))==0){
            return payway + ":" + payValue + ";";
        }else {
            return payway + ":" + (payValue.add(change)) + ";" + "找零:" + change + ";";
        }
    }

    /**
     * Encodes the five characters that can break HTML text or a quoted attribute, and turns null
     * into ""; "a<b" becomes "a&lt;b".
     */
    private static String escapeHtml(String s) {
        if (s == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
            case '&': sb.append("&amp;"); break;
            case '<': sb.append("&lt;"); break;
            case '>': sb.append("&gt;"); break;
            case '"': sb.append("&quot;"); break;
            case '\'': sb.append("&#39;"); break;
            default: sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Makes text fit inside a quoted JavaScript string: quotes, backslash and line breaks are
     * backslash-escaped, and <, > and & become unicode escapes so the text cannot close a
     * surrounding script tag. "it's" becomes "it\'s".
     */
    private static String escapeJs(String s) {
        if (s == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
            case '\\': sb.append("\\\\"); break;
            case '\'': sb.append("\\'"); break;
            case '"': sb.append("\\\""); break;
            case '\n': sb.append("\\n"); break;
            case '\r': sb.append("\\r"); break;
            case '<': sb.append("\\u003C"); break;
            case '>': sb.append("\\u003E"); break;
            case '&': sb.append("\\u0026"); break;
            // U+2028 and U+2029 count as line terminators inside string literals in older
            // JavaScript engines, so they are escaped like \n.
            case '\u2028': sb.append("\\u2028"); break;
            case '\u2029': sb.append("\\u2029"); break;
            default: sb.append(c);
            }
        }
        return sb.toString();
    }
}
