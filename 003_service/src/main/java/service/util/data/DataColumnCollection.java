/*
 * Keeps the ordered columns of one DataTable. The columns come from a JDBC ResultSet's metadata,
 * from a sample Object[], Map or plain object, or through add. Every column passes through add,
 * which rejects a name already present ignoring case, makes the storage key unique and points the
 * column at this collection's table. Name lookups in item, contains and remove are linear scans
 * over lowercased names, while storage keys are compared exactly.
 */
package service.util.data;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class DataColumnCollection {

	private List<DataColumn> m_collection;

	/**
	 * Table handed to each column as it is added. Columns added while this is null get a null
	 * table, and a later SetTable does not change them.
	 */
	private DataTable talbe;

	public DataColumnCollection() {
		m_collection = Collections.synchronizedList(new ArrayList<DataColumn>());

	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	public DataColumnCollection(DataTable pTable, ResultSet rs) throws Exception {
		m_collection = Collections.synchronizedList(new ArrayList<DataColumn>());
		this.talbe = pTable;

		ResultSetMetaData rsmd = rs.getMetaData();
		// JDBC numbers columns from 1. Each type is loaded with Class.forName from the driver's
		// reported class name. Two result columns with the same name, ignoring case, make add
		// throw.
		int intColumnCount = rsmd.getColumnCount();
		for (int i = 1; i <= intColumnCount; i++) {
			DataColumn col = new DataColumn(Class.forName(rsmd.getColumnClassName(i)), rsmd.getColumnName(i),
					this.talbe);
			this.add(col);
		}
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	public DataColumnCollection(DataTable pTable, Object obj) throws Exception {
		m_collection = Collections.synchronizedList(new ArrayList<DataColumn>());
		this.talbe = pTable;
		// Only an exact Object[] is taken as a positional row; columns are named col0, col1 and so
		// on, typed by each element's runtime class (a null element gives type Object, as for a Map).
		if (obj.getClass().equals(Object[].class)) {
			Object[] result = (Object[]) obj;
			int count = result.length;
			for (int i = 0; i < count; i++) {
				DataColumn col = new DataColumn(result[i] == null ? Object.class : result[i].getClass(), "col" + i, this.talbe);
				this.add(col);
			}
			return;
		}
		if (obj instanceof Map) {
			Map map = (Map) obj;
			Iterator it = map.keySet().iterator();
			while (it.hasNext()) {
				// Keys must be Strings. Columns follow the map's own key order, so a HashMap gives
				// no fixed order.
				String key = (String) it.next();
				Object val = map.get(key);
				// A null value yields a column of type Object.
				if (val == null)
					val = new Object();
				DataColumn col = new DataColumn(val.getClass(), key, this.talbe);
				this.add(col);
			}
			return;
		}

		// Any other object becomes one column per declared non-static field, and the table is named
		// after the class.
		Class cls = obj.getClass();
		this.talbe.setTableName(cls.getName());
		Field[] fields = cls.getDeclaredFields();
		int l = fields.length;
		for (int i = 0; i < l; i++) {
			// getDeclaredFields lists private fields but not inherited ones, so only the object's
			// own class contributes columns.
			if (Modifier.isStatic(fields[i].getModifiers())) {
				continue;
			}
			String name = fields[i].getName();
			Class type = fields[i].getType();
			DataColumn col = new DataColumn(type, name, this.talbe);
			this.add(col);
		}
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	public DataColumnCollection(DataTable pTable, Object[] objects) throws Exception {
		try {
			this.m_collection = Collections.synchronizedList(new ArrayList<DataColumn>());
			this.talbe = pTable;

			int count = objects.length;
			for (int i = 0; i < count; i++) {
				DataColumn col = new DataColumn(objects[i] == null ? Object.class : objects[i].getClass(), "col" + i, this.talbe);
				this.add(col);
			}
		} catch (Exception e) {
			// Any failure is rethrown as a plain Exception carrying only the message, so the
			// original type and stack trace are lost.
			throw new Exception("DataColumnCollection构造函数出错：" + e.getMessage());
		}
	}

	/**
	 * 获得DataColumnCollection中包含DataColumn的数量
	 * 
	 * @return DataColumnCollection中包含DataColumn的数量
	 */
	public int count() {
		return this.m_collection.size();
	}

	/**
	 * 当前DataColumnCollection绑定的DataTable对象
	 * 
	 * @return 当前的DataTable对象
	 */
	public DataTable getTable() {
		return this.talbe;
	}

	/**
	 * 获得index索引处的DataColumn对象
	 * 
	 * @param index
	 *            DataColumnCollection的索引位置
	 * @return DataColumnCollection中index位置处的DataColumn
	 * @throws Exception
	 */
	@SuppressWarnings("rawtypes")
	public DataColumn item(int index) throws Exception {
		if (index < 0 || index >= this.m_collection.size()) {
			throw new Exception("表格列索引越界:" + index);
		}
		return this.m_collection.get(index);
	}

	/**
	 * 根据列名columnName获得该列对应的DataColumn对象
	 * 
	 * @param columnName
	 *            字段名
	 * @return 字段名为columnName的DataColumn对象
	 * @throws Exception
	 */
	@SuppressWarnings("rawtypes")
	public DataColumn item(String columnName) throws Exception {
		if (columnName == null || columnName.equals("")) {
			throw new Exception("列名为空");
		}
		Iterator it = this.m_collection.iterator();

		while (it.hasNext()) {
			DataColumn col = (DataColumn) it.next();
			// The lookup ignores case, so "NAME" finds a column named "name".
			if (col.getColumnName().toLowerCase().equals(columnName.toLowerCase())) {
				return col;
			}
		}
		throw new Exception("列" + columnName + "不存在!");
	}

	/**
	 * 设置列所在的表
	 * 
	 * @param pTable
	 *            所在的表
	 */
	void SetTable(DataTable pTable) {
		this.talbe = pTable;
	}

	/**
	 * 将一个新的DataColumn对象添加到DataColumnCollection中
	 * 
	 * @param pCol
	 *            待添加的DataColumn对象
	 * @throws Exception
	 */
	@SuppressWarnings("unchecked")
	public void add(DataColumn pCol) throws Exception {
		if (pCol == null) {
			throw new Exception("添加的列为空.");
		}
		// Names clash ignoring case, so with "ID" present, adding "id" throws. The storage-key
		// loop matters after a rename, because setColumnName keeps the old key: a column renamed
		// from "id" to "code" still stores under "id", so a new column "id" gets the key "ida".
		if (contains(pCol.getColumnName())) {
			throw new Exception("添加的列已经存在:" + pCol.getColumnName());
		}
		// While the storage key clashes with an existing column's, an "a" is appended, giving "id",
		// "ida", "idaa"; this keeps row values of differently named columns apart.
		while (containsRwName(pCol.getRwName())) {
			pCol.setRwName(pCol.getRwName() + "a");
		}
		pCol.setTable(this.talbe);
		m_collection.add(pCol);
	}

	/**
	 * 清空所有DataColumn列
	 */
	public void clear() {
		// Only the column list is replaced, and rows keep any values stored under the old keys.
		m_collection = Collections.synchronizedList(new ArrayList<DataColumn>());
	}

	/**
	 * 判断有没有这列
	 * 
	 * @param columnName
	 *            查询列
	 * @return 有该列返回true 否则false
	 */
	public boolean contains(String columnName) {
		if (columnName == null || columnName.equals("")) {
			return false;
		}
		if (count() < 1) {
			return false;
		}

		@SuppressWarnings("rawtypes")
		Iterator it = m_collection.iterator();
		while (it.hasNext()) {
			DataColumn col = (DataColumn) it.next();
			if (col.getColumnName().toLowerCase().equals(columnName.toLowerCase())) {
				return true;
			}
		}
		return false;
	}

	private boolean containsRwName(String rwName) {
		if (count() < 1) {
			return false;
		}

		@SuppressWarnings("rawtypes")
		Iterator it = m_collection.iterator();
		while (it.hasNext()) {
			DataColumn col = (DataColumn) it.next();
			// The comparison is exact and case-sensitive, unlike name lookups, so "ID" and "id"
			// are different keys.
			if (col.getRwName().equals(rwName)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 获得指定的DataColumn在DataColumnCollection中的索引位置
	 * 
	 * @param pCol
	 *            查询列
	 * @return 指定列的索引,如果不存在则返回-1
	 */
	public int indexOf(DataColumn pCol) {
		// List.indexOf uses DataColumn.equals, so any column with the same name ignoring case
		// matches, not only the same object.
		return m_collection.indexOf(pCol);
	}

	/**
	 * 删除指定列名的列
	 * 
	 * @param columnName
	 *            待删除的列
	 */
	@SuppressWarnings("rawtypes")
	public void remove(String columnName) {
		if (columnName == null || columnName.equals("")) {
			return;
		}
		if (count() < 1) {
			return;
		}

		Iterator it = m_collection.iterator();
		while (it.hasNext()) {
			DataColumn col = (DataColumn) it.next();
			if (col.getColumnName().toLowerCase().equals(columnName.toLowerCase())) {
				// Every matching column is removed through the iterator, so the list is not
				// changed behind the loop.
				it.remove();
			}
		}
	}

	/**
	 * 删除指定的DataColumn
	 * 
	 * @param pCol
	 *            待删除的DataColumn
	 */
	public void remove(DataColumn pCol) {
		this.remove(pCol.getColumnName());
	}

	/**
	 * 删除指定索引位置的DataColumn
	 * 
	 * @param index
	 *            待删除的列的索引位置
	 */
	public void removeAt(int index) {
		// An out-of-range index is ignored instead of throwing, unlike item(int).
		if (index < 0 || index >= count()) {
			return;
		}
		m_collection.remove(index);
	}

	/**
	 * 将各列名依次拼接输出
	 */
	@Override
	public String toString() {
		@SuppressWarnings({ "rawtypes", "unchecked" })
		Iterator it = m_collection.iterator();
		StringBuilder sb = new StringBuilder();
		while (it.hasNext()) {
			DataColumn col = (DataColumn) it.next();
			// Names are joined with no separator, so "id" and "name" give "idname".
			sb.append(col.getColumnName());
		}
		return sb.toString();
	}
}
