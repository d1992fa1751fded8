/*
 * Keeps a table's rows in order. When the table has a primary key, containKeys also holds the
 * string form of each row's key value. add and insertAt check and record the key before storing
 * the row, remove and removeAt release it, and initPrimaryKeyMap rebuilds the list from the
 * current rows. contains and findByPrimaryKey answer from that list. The table must be set,
 * through the one-argument constructor or SetTable, before rows are added, since every key check
 * reads it.
 */
package service.util.data;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class DataRowCollection {
	private List<DataRow> m_collection;

	private DataTable talbe;
	/**如果talbe.hasPrimaryKey()为真，保存各行主键列的取值*/
	private List<String> containKeys = Collections.synchronizedList(new ArrayList<String>());

	public DataRowCollection() {
		m_collection = Collections.synchronizedList(new ArrayList<DataRow>());
	}

	public DataRowCollection(DataTable pTable) {
		m_collection = Collections.synchronizedList(new ArrayList<DataRow>());
		this.talbe = pTable;
	}

	/**
	 * 将DataRow对象添加到DataTable中
	 * 
	 * @param pRow
	 * @throws Exception
	 */
	public void add(DataRow pRow) throws Exception {
		if (null == pRow) {
			throw new Exception("添加DataRow对象到DataTable异常：DataRow对象为空.");
		}
		// Keys are compared as strings, so two rows whose key values give the same string count as
		// duplicates.
		if (this.talbe.hasPrimaryKey()) {
			String key = this.talbe.getPrimaryKey();
			String val = pRow.item(key).stringValue();
			if (containKeys.contains(val)) {
				throw new Exception("添加DataRow对象到DataTable异常：DataTable中已包含该主键的行.");
			}
			containKeys.add(val);
		}
		m_collection.add(pRow);
	}

	/**
	 * 清空表格
	 */
	public void clear() {
		m_collection = Collections.synchronizedList(new ArrayList<DataRow>());
		containKeys = Collections.synchronizedList(new ArrayList<String>());
	}

	/**
	 * 判断DataRow对象是否存在（通过主键）
	 * 
	 * @param row
	 * @return
	 * @throws Exception
	 */
	public boolean contains(DataRow row) throws Exception {
		if (null == row) {
			return false;
		}
		// Without a primary key this returns false, even for a row that is in the list.
		if (this.talbe.hasPrimaryKey()) {
			String key = this.talbe.getPrimaryKey();
			String val = row.item(key).stringValue();
			if (containKeys.contains(val)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 根据主键查询DataRow
	 * 
	 * @param key
	 * @return
	 * @throws Exception
	 */
	public DataRow findByPrimaryKey(String key) throws Exception {
		if (this.talbe.hasPrimaryKey()) {
			// The key list rejects unknown keys quickly, before the linear scan for the first row
			// whose key string equals the argument.
			if (containKeys.contains(key)) {
				String pKey = this.talbe.getPrimaryKey();
				DataRow dr = null;
				for (int i = 0; i < this.m_collection.size(); i++) {
					DataRow row = this.m_collection.get(i);
					String val = row.item(pKey).stringValue();
					if (key.equals(val)) {
						dr = row;
						break;
					}
				}
				return dr;
			}
		}
		return null;
	}

	/**
	 * 获得表格的行数
	 * 
	 * @return
	 */
	public int count() {
		return this.m_collection.size();
	}

	/**
	 * 当前DataRowCollection对应的表
	 * 
	 * @return
	 */
	public DataTable getTable() {
		return this.talbe;

	}

	/**
	 * 在指定位置插入一个DataRow对象
	 * 
	 * @param index
	 * @param pRow
	 * @throws Exception
	 */
	public void insertAt(int index, DataRow pRow) throws Exception {
		if (pRow == null) {
			throw new Exception("添加DataRow对象到DataTable异常：DataRow对象为null;");
		}
		if (this.talbe.hasPrimaryKey()) {
			String key = this.talbe.getPrimaryKey();
			String val = pRow.item(key).stringValue();
			if (containKeys.contains(val)) {
				throw new Exception("添加DataRow对象到DataTable异常：DataTable中以包含该主键的行.");
			}
			containKeys.add(val);
		}
		// index may run from 0 to count(), and count() appends.
		this.m_collection.add(index, pRow);
	}

	/**
	 * 获取指定索引处的DataRow对象
	 * 
	 * @param index
	 * @return
	 * @throws Exception
	 */
	public DataRow item(int index) throws Exception {
		if (index < 0 || index >= this.m_collection.size()) {
			throw new Exception("超出该行最大或最小的索引:" + index);
		}
		return this.m_collection.get(index);
	}

	/**
	 * 删除指定的一行
	 * 
	 * @param pRow
	 * @throws Exception
	 */
	public void remove(DataRow pRow) throws Exception {
		// The key is released only when the row was in the list and has been removed.
		if (this.m_collection.remove(pRow) && this.talbe.hasPrimaryKey()) {
			// Reaching here means this exact row object was removed, because List.remove uses
			// equals, which DataRow does not override.
			String key = this.talbe.getPrimaryKey();
			String val = pRow.item(key).stringValue();
			containKeys.remove(val);
		}
	}

	/**
	 * 删除指定索引位置的行
	 * 
	 * @param index
	 * @throws Exception
	 */
	public void removeAt(int index) throws Exception {
		if (index < 0 || index >= this.count()) {
			return;
		}
		DataRow dr = this.m_collection.remove(index);
		if (this.talbe.hasPrimaryKey()) {
			String key = this.talbe.getPrimaryKey();
			String val = dr.item(key).stringValue();
			containKeys.remove(val);
		}
	}

	/**
	 * 设置本行所在的表
	 * 
	 * @param pTable
	 */
	void SetTable(DataTable pTable) {
		this.talbe = pTable;
	}

	/**
	 * 加载主键列，并初始化主键列到map中
	 * 
	 * @param key
	 * @throws Exception
	 */
	void initPrimaryKeyMap(String key) throws Exception {
		// The list is rebuilt from scratch. With row keys "1", "2", "1" the third row throws,
		// leaving "1" and "2" recorded.
		containKeys = Collections.synchronizedList(new ArrayList<String>());
		for (int i = 0; i < this.m_collection.size(); i++) {
			DataRow row = this.m_collection.get(i);
			String val = row.item(key).stringValue();
			if (containKeys.contains(val)) {
				throw new Exception("设置DataTable主键失败:该表中存在相同主键的记录.");
			}
			containKeys.add(val);
		}
	}

	void sortByColumn(String columnName, int sortType) throws Exception {
		// Any sortType other than ascending or descending leaves the row order unchanged.
		if (DataTable.SORT_TYPE_ASC == sortType) {
			Comparator<DataRow> c = new Comparator<DataRow>() {
				@Override
				public int compare(DataRow o1, DataRow o2) {
					try {
						// The sort column is read from the first row's table on each comparison. A
						// failed lookup or conversion counts as less-than.
						String scName = o1.getTable().getSortColumn();
						return o1.item(scName).compareTo(o2.item(scName));
					} catch (Exception ex) {
						return -1;
					}
				}
			};
			// Collections.sort is stable, so rows with equal values keep their relative order.
			Collections.sort(this.m_collection, c);
		} else if (DataTable.SORT_TYPE_DESC == sortType) {
			Comparator<DataRow> c = new Comparator<DataRow>() {
				@Override
				public int compare(DataRow o1, DataRow o2) {
					try {
						String scName = o1.getTable().getSortColumn();
						// Negating the ascending comparison gives descending order.
						return -o1.item(scName).compareTo(o2.item(scName));
					} catch (Exception ex) {
						return -1;
					}
				}
			};
			Collections.sort(this.m_collection, c);
		}
	}
}
