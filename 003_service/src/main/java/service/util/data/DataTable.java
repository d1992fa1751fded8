/*
 * Holds tabular data in memory as a column collection and a row collection, each given a
 * back-reference to this table when built. A table can be filled from a JDBC ResultSet, shaped
 * from an object or array, or built from a list whose first element defines the columns. Once
 * filled it can be sliced, sorted, key-indexed or copied with renamed columns. saveToDatabase
 * writes it out one parameterized INSERT per row, built by getTableInsertSql(DataRow) and bound in
 * the same column order. Columns whose type is Object are left out of both the SQL and the
 * binding.
 */
package service.util.data;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class DataTable {

    /**
     * Written to only by saveToDatabase, for the summary after an import.
     */
    private static final Log log = LogFactory.getLog(DataTable.class);

    // 定义排序类型的常量,方便用户理解
    public static final int SORT_TYPE_ASC = 1;
    public static final int SORT_TYPE_DESC = 2;

    // 定义保存数据的变量
    private DataRowCollection m_rows;// DataRow的集合，放置表的数据行
    private DataColumnCollection m_columns;// DataColumn的集合，描述表的字段信息
    private DataColumn m_primaryKey;// 表的主键，如果存在的话才能使用主键
    private boolean m_hasPrimaryKey = false;// 是否存在主键
    private String tableName = "table";//表名，保存数据时用
    
    /**
     * The column most recently given to sortByColumn; it stays null until a sort succeeds, and
     * getSortColumn exposes it within the package.
     */
    private String sortColumn=null;

    /**
     * Each collection is created empty and then linked back to this table with SetTable, so rows
     * and columns can reach their owner.
     */
    public DataTable() {

        m_columns = new DataColumnCollection();
        m_columns.SetTable(this);

        m_rows = new DataRowCollection();
        m_rows.SetTable(this);
    }

    /**
     * Columns are built from the ResultSet first, so the column count is known before any row is
     * read; every remaining row of rs is then read, and the ResultSet is not closed here.
     */
    public DataTable(ResultSet rs) throws Exception {

        m_columns = new DataColumnCollection(this, rs);

        m_rows = new DataRowCollection(this);

        int count = m_columns.count();

        while (rs.next()) {
            DataRow row = newRow();
            for (int i = 0; i < count; i++) {
                // JDBC columns are numbered from 1 while row values are indexed from 0, hence i +
                // 1.
                row.setValue(i, rs.getObject(i + 1));
            }
            rows().add(row);
        }
    }

    /**
     * Only the column layout is derived from obj; the table starts with no rows.
     */
    public DataTable(Object obj) throws Exception {
        m_columns = new DataColumnCollection(this, obj);

        m_rows = new DataRowCollection(this);
    }

    public DataTable(Object[] objs) throws Exception {
        m_columns = new DataColumnCollection(this, objs);

        m_rows = new DataRowCollection(this);
    }

    /**
     * A null list is rejected, an empty list gives the same empty table as the no-argument
     * constructor, and otherwise every element, including the first, becomes a row.
     */
    public DataTable(List objs) throws Exception {
        if (objs == null) {
            throw new Exception("传入的参数不能为空.");
        }
        Iterator it = objs.iterator();
        if (it.hasNext()) {

            Object obj = it.next();
            m_columns = new DataColumnCollection(this, obj);
            m_rows = new DataRowCollection(this);

            // The first element was already taken from the iterator to build the columns, so it is
            // turned into a row here before the loop handles the rest.
            DataRow row = newRow(obj);
            rows().add(row);

            while (it.hasNext()) {
                obj = it.next();
                row = newRow(obj);
                rows().add(row);
            }
        } else {
            m_columns = new DataColumnCollection();
            m_columns.SetTable(this);

            m_rows = new DataRowCollection();
            m_rows.SetTable(this);
        }
    }

    /**
     * 返回该表下的所有列
     * 
     * @return 列集合
     */
    public DataColumnCollection columns() {
        return m_columns;
    }

    /**
     * 获取指定位置的列
     * 
     * @param index
     *            列的索引
     * @return 列对象
     * @throws Exception
     *             如果传入的索引不正确，将抛出异常
     */
    public DataColumn columns(int index) throws Exception {
        return m_columns.item(index);
    }

    /**
     * 获取指定列名的
     * 
     * @param columnName
     *            列名
     * @return 列对象
     * @throws Exception
     *             如果传入的列名在该表中不存在，将抛出异常
     */
    public DataColumn columns(String columnName) throws Exception {
        return m_columns.item(columnName);
    }

    /**
     * 获取主键
     * 
     * @return 主键字段名称,如果没有主键则返回null
     */
    public String getPrimaryKey() {

        // Stays null until setPrimaryKey succeeds.
        if (m_primaryKey == null) {
            return null;
        }
        return m_primaryKey.getColumnName();
    }

    /**
     * 获取表名称,可以用setTableName()方法设置表名
     * 
     * @return 表名称
     */
    public String getTableName() {
        return tableName;
    }

    /**
     * 新建一行，该行不能直接加入表中，请调用add()方法加入。
     * 
     * @return
     */
    public DataRow newRow() {
        // The row is linked to this table's columns but not stored; rows().add(row) must be called
        // for it to count.
        return new DataRow(this);
    }

    /**
     * 根据传入的数组新建一行，该行不能直接加入表中，请调用add()方法加入。
     * @param 要加入行中的数组值，应与表的列相一致
     * @return 返回生成的行
     * @throws Exception
     *             传入的数组与表的字段不匹配时将抛出异常
     */
    public DataRow newRow(Object[] objs) throws Exception {
        return new DataRow(this, objs);
    }

    public DataRow newRow(Object obj) throws Exception {

        return new DataRow(this, obj);
    }

    /**
     * 获取该表的所有行
     * 
     * @return DataRow的集合
     */
    public DataRowCollection rows() {

        return m_rows;
    }

    /**
     * 获取指定索引的行
     * 
     * @param index
     *            索引 
     * @return 对应的行
     * @throws Exception
     *             传入的索引越界则抛出异常
     */
    public DataRow rows(int index) throws Exception {

        return m_rows.item(index);
    }

    /**
     * 按条件查询DataRow，目前未实现条件查询
     * 
     * @param condition
     *            查询表达式
     * @return 始终返回null
     */
    public DataRow[] select(String condition) throws Exception {
        return null;
    }

    /**
     * 查询表中从start开始到end的部分记录 （但行数较多的情况下查询性能很低）
     * 
     * @param start
     *            开始索引
     * @param end
     *            结束索引
     * @return 如果start大于end则返回null，否则DataRow的集合
     */
    public DataRow[] selectBetween(int start, int end) throws Exception {

        // 如果start小于0 ，则start=0 如果end大于行数，则end=行数-1
        if (start < 0) {
            start = 0;
        }
        if (end >= m_rows.count()) {
            end = m_rows.count() - 1;
        }

        int n = end - start + 1;
        // 如果start大于end,则返回为空
        if (start > end) {
            return null;
        }

        if (start == end) {
            n = 1;
        }

        DataRow[] rows = new DataRow[n];
        // Rows come back in their current order, so a prior sortByColumn changes which rows a
        // range returns.
        for (int i = 0; i < n; i++) {
            rows[i] = m_rows.item(start + i);
        }

        return rows;
    }

    // 返回表插入的基本语句格式如：INSERT INTO [表名](字段列表) VALUES(字段值列表)
    public String getTableInsertSql() throws Exception {

        // 先生成字段名称拼接的语句样式
        String baseSql = "INSERT INTO [" + this.getTableName()
                + "](${columns}) VALUES(${values})";

        String names = "";// 放置字段名称
        String values = "";// 放置字段值

        for (int i = 0; i < this.columns().count(); i++) {

            DataColumn col = this.columns(i);

            if (!col.getColumnType().equals(Object.class)) {
                String colName = col.getColumnName();

                // The first name is added without a leading comma; every later one gets ",[" in
                // front.
                names += names.equals("") ? "[" + colName + "]" : ",[" + colName + "]";
                values += values.equals("") ? "?" : ",?";
            }
        }

        // If no column qualifies, the result is INSERT INTO [t]() VALUES().
        baseSql = baseSql.replace("${columns}", names).replace("${values}",values);

        return baseSql;

    }

    // 返回表插入的基本语句格式如：INSERT INTO [表名](字段列表) VALUES(字段值列表)
    public String getTableInsertSql(DataRow currentRow) throws Exception {

        // 先生成字段名称拼接的语句样式
        String baseSql = "INSERT INTO [" + this.getTableName()
                + "](${columns}) VALUES(${values})";

        String names = "";// 放置字段名称
        String values = "";// 放置字段值

        for (int i = 0; i < this.columns().count(); i++) {

            DataColumn col = this.columns(i);

            // 如果当前值存在才进行赋值
            if (currentRow.item(i).objectValue() != null) {
                if (!col.getColumnType().equals(Object.class)) {
                    String colName = col.getColumnName();

                    names += names.equals("") ? "[" + colName + "]" : ",["+ colName + "]";
                    values += values.equals("") ? "?" : ",?";
                }
            }
        }

        baseSql = baseSql.replace("${columns}", names).replace("${values}",values);

        return baseSql;

    }

    /**
     * Runs one INSERT per row on the given connection, in row order. The statement is rebuilt for
     * each row because the set of null columns can change. It neither commits nor closes the
     * connection.
     */
    public void saveToDatabase(Connection conn) throws Exception {
        PreparedStatement psmt = null;
        try {
            int columnCount = columns().count();
            int rowCount = rows().count();
            DataRow currentRow = null;
            String sql;

            // 记录执行失败的个数
            int countFailed = 0;

            for (int i = 0; i < rowCount; i++) {

                currentRow = rows(i);

                // 长度根据记录格式变化 需要一行一行生成
                sql = getTableInsertSql(currentRow);

                // The previous row's statement is closed before a new one is prepared, and any
                // error from closing it is ignored.
                if (psmt != null) {
                    try {
                        psmt.close();
                    } catch (Exception ex) {
                    }
                }
                psmt = conn.prepareStatement(sql);

                // 记录当前psmt的位置
                int psmtColumn = 1;

                // 下面进行设置值
                Object objValue = null;
                // Parameters are bound in the same null-skipping order that
                // getTableInsertSql(DataRow) used. Binding here uses getValue, while the SQL
                // builder checks objectValue, so the two must agree on null for placeholder counts
                // to match. Object-typed columns are left out here as in the SQL.
                for (int j = 1; j <= columnCount; j++) {
                    objValue = currentRow.item(j - 1).getValue();

                    // 如果值不存在 则不保存
                    if (objValue == null || columns(j - 1).getColumnType().equals(Object.class)) {
                        continue;
                    }
                     psmt.setObject(psmtColumn, objValue);
                     psmtColumn++;

                }

                // A failed insert is counted and the loop moves on to the next row. Any other
                // error ends the method through the outer catch.
                try {
                 psmt.execute();
                } catch (Exception e) {

                  countFailed++;
                }

            }

            // rowCount includes the failed rows, so the number of rows inserted is rowCount minus
            // countFailed.
            log.info("导入表【" + tableName + "】数据完成：共导入【" + rowCount
                    + "】条记录！失败【" + countFailed + "】条记录!" );

        } catch (Exception ex) {
            // Errors from preparing or binding a statement are rethrown wrapped, after the finally
            // block closes the last statement.
            throw new Exception(ex);
        } finally {
            if (psmt != null) {
                try {
                    psmt.close();
                } catch (Exception ex) {
                }
            }
        }
    }

    //复制该表中的列到新表中，第一个参数是复制的列，第二个参数是对应新表的字段
    public DataTable copyTable(String srcFields,String objFields) throws Exception{
        
        DataTable dt=new DataTable();
        String[] srcs=srcFields.split(",");
        String[] objs=objFields.split(",");
        
        // Checked before any column is created, so a mismatch leaves nothing partly built.
        if(srcs.length!=objs.length){
            throw new Exception("复制表失败：源表字段和目标表字段不一致！");
        }
        
        //首先判定字段是否合法，是否多存在
        for(int i=0;i<srcs.length;i++){
            // 如果源表未包含字段 则不复制
            if (!this.m_columns.contains(srcs[i])) {
                throw new Exception("复制表失败：未在源表找到字段【" + srcs[i] + "】！");
            }
            
            DataColumn col=this.m_columns.item(srcs[i]);
            DataColumn newCol=new DataColumn<Object>(col.getColumnType(),objs[i], dt);
            dt.columns().add(newCol);
        }
        
        //逐行复制
        
        for(int i=0;i<this.rows().count();i++){
            
            DataRow row=dt.newRow();
            //逐列复制
            for(int j=0;j<srcs.length;j++){
                
                // Each value is read from the source row by its old name and stored in the new row
                // under the paired new name.
                row.setValue(objs[j],this.rows(i).item(srcs[j]).getValue());
            }
            
            dt.rows().add(row);
        }
        
        return dt;
    }

    public void setTableName(String tableName) {

        this.tableName = tableName;
    }

    /**
     * The row collection's key map is set up before the key field is assigned. An unknown column
     * throws and leaves any earlier key in place.
     */
    public void setPrimaryKey(String columnName) throws Exception {

        if (m_columns.contains(columnName) == true) {

            m_rows.initPrimaryKeyMap(columnName);

            m_primaryKey = this.m_columns.item(columnName);
            m_hasPrimaryKey = true;
        } else {
            throw new Exception("设置DateTable主键错误：DataTable未包含该列" + columnName);
        }
    }

    /**
     * 判断是否有主键
     */
    public boolean hasPrimaryKey() {
        return m_hasPrimaryKey;
    }

    /**
     * sortColumn is recorded before the rows are sorted. An unknown column throws without changing
     * the order or the recorded column.
     */
    public void sortByColumn(String columnName,int sortType) throws Exception {

        if (m_columns.contains(columnName) == true) {

            sortColumn=columnName;
            
            m_rows.sortByColumn(columnName,sortType);

            
        } else {
            throw new Exception("排序DateTable主键错误：DataTable未包含该列" + columnName);
        }
    }
    
    String getSortColumn(){
        return sortColumn;
    }
}
