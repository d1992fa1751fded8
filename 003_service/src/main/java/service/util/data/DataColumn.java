/*
 * Describes one column of a DataTable: its value type, name, caption, visibility and optional
 * expression, plus a storage key under which DataRow keeps this column's value in its map. A
 * DataColumnCollection sets the table when it adds the column, and getIndex and getExpressionValue
 * then read through that table and a given row. Equality is by name ignoring case, and list
 * lookups such as indexOf rely on it.
 */
package service.util.data;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DataColumn<T> {

	private Class<T> columnType;
	private String caption = null;
	private String columnName = null;
	private String expression = null;
	private DataTable table = null;
	/**
	 * Key for this column's value in each row's map. It starts as the column name and may gain "a"
	 * suffixes when the column is added to a collection.
	 */
	private String rwName = null;
	private boolean isShow = true;

	public DataColumn(Class<T> type) {
		this.columnType = type;
		this.columnName = null;
		this.rwName = null;
		this.caption = null;
		this.expression = null;
	}

	public DataColumn(Class<T> type, String columnName) {
		this.columnType = type;
		this.columnName = columnName;
		this.rwName = columnName;
		this.caption = columnName;
		this.expression = null;
	}

	public DataColumn(Class<T> type, String columnName, DataTable table) {
		this.columnType = type;
		this.columnName = columnName;
		this.rwName = columnName;
		this.caption = columnName;
		this.table = table;
	}

	/**
	 * 获得当前列名
	 * 
	 * @return
	 */
	public String getColumnName() {
		return columnName;
	}

	/**
	 * 获取当前列显示名
	 * 
	 * @return
	 */
	public String getCaption() {
		return caption;
	}

	public String getExpression() {
		return expression;
	}

	/**
	 * 获得<i>该列通过表达式计算所得的值</i>
	 * 
	 * @return 如果该列设置了表达式则返回运算后的结果，如果没有设置表达式则返回null
	 * @throws Exception
	 */
	public String getExpressionValue(DataRow row) throws Exception {
		if (this.expression == null)
			return null;

		String value = this.expression;
		// Each ${name} placeholder is replaced with that column's string value in the given row,
		// so "${a}-${b}" with a=1 and b=2 gives "1-2". A name that is not a column makes row.item
		// throw. String.replace swaps every copy of the same placeholder at once.
		Pattern p = Pattern.compile("\\$\\{([^\\}]+)\\}", Pattern.CASE_INSENSITIVE);
		Matcher m = p.matcher(this.expression);
		while (m.find()) {
			value = value.replace(m.group(), row.item(m.group(1)).stringValue());
		}
		return value;
	}

	/**
	 * 获得当前列所在的表对象
	 * 
	 * @return
	 */
	public DataTable getTable() {
		if (table == null) {
			return null;
		}
		return table;
	}

	/**
	 * 获得列的数值类型
	 * 
	 * @return
	 */
	public Class<T> getColumnType() {
		return columnType;
	}

	/**
	 * 设置列的显示名
	 * 
	 * @param caption
	 */
	public void setCaption(String caption) {
		this.caption = caption;
	}

	/**
	 * 设置表达式
	 * 
	 * @param expression
	 */
	public void setExpression(String expression) {
		this.expression = expression;
	}

	/**
	 * 获得当前列的索引位置
	 * 
	 * @return 返回该列在DataTable中的索引位置,从0开始,如果该列没有包含在DataTable中返回-1
	 */
	public int getIndex() {
		if (table == null) {
			return -1;
		} else {
			// indexOf goes through equals, so this returns the first column whose name matches
			// ignoring case.
			return table.columns().indexOf(this);
		}
	}

	/**
	 * 重新设置字段名
	 * 
	 * @param pName
	 * @throws Exception
	 */
	public void setColumnName(String pName) throws Exception {
		if (pName == null || pName.equals("")) {
			throw new Exception("DataColumn.setColumnName():字段名不能为空.");
		}
		// The storage key is kept on rename, so values already stored in rows under the old key
		// stay reachable under the new name.
		if (rwName == null) {
			rwName = pName;
		}
		columnName = pName;
	}

	/**
	 * 设置列隶属的表
	 * 
	 * @param owner
	 *            所在列所在的表
	 */
	void setTable(DataTable owner) {
		this.table = owner;
	}

	void setRwName(String rwName) {
		this.rwName = rwName;
	}

	String getRwName() {
		return this.rwName;
	}

	public boolean isShow() {
		return isShow;
	}

	public void setShow(boolean isShow) {
		this.isShow = isShow;
	}

	/**
	 * 判断传入的DataColumn是否和本实例的列名一致（忽略大小写）
	 * 
	 * @param pObj
	 * @return
	 */
	@SuppressWarnings("rawtypes")
	@Override
	public boolean equals(Object pObj) {
		if (pObj == null) {
			return false;
		}
		if (!(pObj instanceof DataColumn)) {
			return false;
		}

		DataColumn col = (DataColumn) pObj;
		if (!this.columnName.equals(col.columnName)) {
			if (!this.columnName.toLowerCase().equals(col.columnName.toLowerCase())) {
				return false;
			}
		}

		return true;
	}
}
