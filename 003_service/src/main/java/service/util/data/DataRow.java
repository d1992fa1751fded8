package service.util.data;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * One table row; values are keyed by each column's rwName, not its displayed name, so renamed
 * columns still find their data.
 */
public class DataRow {

	private Map<String, Object> m_rowData;
	private DataTable table;
	private boolean m_isDelete = false;

	/**
	 * 表中一行的数据集合
	 * 
	 * @param pTable
	 */
	public DataRow(DataTable pTable) {
		m_rowData = Collections.synchronizedMap(new HashMap<String, Object>());
		this.table = pTable;
		m_isDelete = false;
	}

	/**
	 * 表中一行的数据集合
	 * 
	 * @param pTable
	 *            所在表
	 * @param obj
	 *            传入的数据(Object[]、Map或普通对象，按表的各个字段取值)
	 * @throws Exception
	 */
	@SuppressWarnings("rawtypes")
	public DataRow(DataTable pTable, Object obj) throws Exception {
		this.table = pTable;
		m_rowData = Collections.synchronizedMap(new HashMap<String, Object>());
		m_isDelete = false;

		Object result[];
		// A Map is read in the table's column order; any other non-array object supplies the
		// declared field named after each of the table's columns, also in the table's column order.
		if (!obj.getClass().equals(Object[].class)) {
			if (obj instanceof Map) {
				Map map = (Map) obj;
				DataColumnCollection dc = this.table.columns();
				int count = dc.count();
				Object[] objs = new Object[count];
				for (int i = 0; i < count; i++) {
					objs[i] = map.get(dc.item(i).getColumnName());
				}
				result = objs;
			} else {
				Class cls = obj.getClass();
				DataColumnCollection dc = this.table.columns();
				int count = dc.count();
				Object[] objs = new Object[count];
				for (int i = 0; i < count; i++) {
					Field field = cls.getDeclaredField(dc.item(i).getColumnName());
					// setAccessible lets private fields be read.
					field.setAccessible(true);
					objs[i] = field.get(obj);
				}
				result = objs;
			}
		} else {
			result = (Object[]) obj;
		}

		this.setValues(result);
	}

	/**
	 * 表中一行的数据集合
	 * 
	 * @param pTable
	 *            所在表
	 * @param objects
	 *            传入的数据(必须为Object[] 即对应表的各个字段类型)
	 * @throws Exception
	 */
	public DataRow(DataTable pTable, Object[] objects) throws Exception {
		this.table = pTable;
		m_rowData = Collections.synchronizedMap(new HashMap<String, Object>());
		m_isDelete = false;
		int valueCount = objects.length;
		int columnCount = this.table.columns().count();
		// Only the shorter of the value count and the column count is applied; extra values are
		// dropped and missing ones stay null.
		if (valueCount < columnCount) {
			for (int i = 0; i < valueCount; i++) {
				setValue(i, objects[i]);
			}
		} else {
			for (int i = 0; i < columnCount; i++) {
				setValue(i, objects[i]);
			}
		}
	}

	/**
	 * 标记该行为删除
	 */
	public void delete() {
		this.m_isDelete = true;
	}

	/**
	 * 该行所在表
	 * 
	 * @return
	 */
	public DataTable getTable() {
		return this.table;
	}

	/**
	 * 判断当前行是否被标记删除
	 * 
	 * @return
	 */
	public boolean isDelete() {
		return this.m_isDelete;
	}

	/**
	 * 该行对应的某个列是否为NULL
	 * 
	 * @param index
	 * @return
	 * @throws Exception
	 */
	public boolean isNull(int index) throws Exception {
		String rwName = this.table.columns(index).getRwName();
		if (this.m_rowData.get(rwName) == null) {
			return true;
		}
		return false;
	}

	/**
	 * 返回指定索引位置的DataColumnItem(传入的取值为0开始)
	 * 
	 * @param index
	 * @return
	 * @throws Exception
	 */
	@SuppressWarnings("rawtypes")
	public DataColumnItem item(int index) throws Exception {
		DataColumn col = this.table.columns(index);
		return new DataColumnItem(this, col, this.m_rowData.get(col.getRwName()));
	}

	/**
	 * 查询该行中列名为columnName的Item
	 * 
	 * @param columnName
	 * @return
	 * @throws Exception
	 */
	@SuppressWarnings("rawtypes")
	public DataColumnItem item(String columnName) throws Exception {
		// The name is checked first so an unknown column gives this message instead of the
		// collection's lookup error.
		if (!this.table.columns().contains(columnName)) {
			throw new Exception("列名不存在:" + columnName);
		}

		DataColumn col = this.table.columns(columnName);
		return new DataColumnItem(this, col, this.m_rowData.get(col.getRwName()));
	}

	/**
	 * 设置本行中索引位置为index的列的值
	 * 
	 * @param index
	 *            列索引 从0开始
	 * @param pObj
	 *            待设置的值
	 * @throws Exception
	 */
	public void setValue(int index, Object pObj) throws Exception {
		DataColumn col = this.table.columns(index);
		String rwName = col.getRwName();
		this.m_rowData.put(rwName, pObj);
	}

	/**
	 * 设置本行中列名为columnName的列的值
	 * 
	 * @param columnName
	 * @param pObj
	 * @throws Exception
	 */
	public void setValue(String columnName, Object pObj) throws Exception {
		if (!this.table.columns().contains(columnName)) {
			throw new Exception("表中不存在列：" + columnName);
		}

		DataColumn col = this.table.columns(columnName);
		this.m_rowData.put(col.getRwName(), pObj);
	}

	/**
	 * 设置该行的整个值，对应到表中指定的列上去
	 * 
	 * @param objects
	 * @throws Exception
	 */
	public void setValues(Object[] objects) throws Exception {
		int valueCount = objects.length;
		int columnCount = this.table.columns().count();
		if (valueCount < columnCount) {
			for (int i = 0; i < valueCount; i++) {
				setValue(i, objects[i]);
			}
		} else {
			for (int i = 0; i < columnCount; i++) {
				setValue(i, objects[i]);
			}
		}
	}

	/**
	 * 表格中的一个行
	 */
	@Override
	public String toString() {
		String ret = "";
		// A failing item lookup stops the output early and returns whatever text was built so far.
		try {
			for (int i = 0; i < this.table.columns().count(); i++) {
				ret += " " + item(i).getValue();
			}
		} catch (Exception e) {

		}
		return ret;
	}
}
