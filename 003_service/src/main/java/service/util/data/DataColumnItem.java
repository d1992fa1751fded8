/*
 * Wraps one cell value with its type and, when built from a row, the row and column name it came
 * from. Typed accessors convert the stored value through DataType. setValue writes into the parent
 * row rather than into this item, so a fresh item must be fetched from the row to see the change.
 */
package service.util.data;

public class DataColumnItem<T> {
	private Object m_value = null;
	private Class<T> m_valueType;
	private DataRow parentRow;
	private String columnName;

	@SuppressWarnings("unchecked")
	public DataColumnItem(Class<T> type, Object val) {
		m_valueType = type;
		this.m_value = val;
	}

	@SuppressWarnings("unchecked")
	public DataColumnItem(DataRow row, DataColumn col, Object val) throws Exception {
		this.parentRow = row;
		m_valueType = col.getColumnType();
		this.columnName = col.getColumnName();
		this.m_value = val;

		if (col.getExpression() != null) {
			// For expression columns the stored cell value is ignored and replaced by the
			// expression's String result, so getValue then holds a String whatever the column
			// type.
			this.m_value = col.getExpressionValue(row);
		}
	}

	/**
	 * 获得当前字段的boolean取值。
	 * 
	 * @return 当前字段的boolean取值
	 * @throws Exception
	 */
	public boolean booleanValue() throws Exception {
		return DataType.getBoolean(this.m_value);
	}

	/**
	 * 获得当前字段的int取值
	 * 
	 * @return int值
	 * @throws Exception
	 */
	public int intValue() throws Exception {
		return DataType.getInt(this.m_value);
	}

	/**
	 * 获得当前字段的String取值
	 * 
	 * @return
	 * @throws Exception
	 */
	public String stringValue() throws Exception {
		return DataType.getString(this.m_value);
	}

	/**
	 * 获得当前字段的单精度浮点值
	 * 
	 * @return
	 * @throws Exception
	 */
	public float floatValue() throws Exception {
		return DataType.getFloat(this.m_value);
	}

	/**
	 * 获得当前字段的双精度浮点值
	 * 
	 * @return
	 * @throws Exception
	 */
	public double doubleValue() throws Exception {
		return DataType.getDouble(this.m_value);
	}

	/**
	 * 获得当前字段的Object数值
	 * 
	 * @return
	 */
	public Object objectValue() {
		return this.m_value;
	}

	/**
	 * 设置当前字段的数值
	 * 
	 * @param pObj
	 *            需要设置的值
	 * @throws Exception
	 */
	public void setValue(T pObj) throws Exception {
		parentRow.setValue(columnName, pObj);
	}

	/**
	 * 获得当前取值
	 * 
	 * @return 泛型T的取值
	 */
	@SuppressWarnings("unchecked")
	public T getValue() {
		return (T) this.m_value;
	}

	/**
	 * 获得当前字段的数据类型
	 * 
	 * @return
	 */
	public Class<T> getValueType() {
		return this.m_valueType;
	}

	/**
	 * 若为数字类型，按大小进行排序
	 * 若为字符串类型，则按照ASCII码进行排序
	 * 注意：本字段参与排序的字段必须是同一种类型
	 * @param obj
	 * @return
	 * @throws Exception
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public int compareTo(DataColumnItem obj) throws Exception {
		Class cls = getValueType();
		// Only this item's type decides how values compare. Numbers compare as doubles, so 9
		// against 10 gives a negative result, whereas as strings "9" sorts after "10".
		if (Number.class.isAssignableFrom(cls)) {
			return Double.compare(doubleValue(), obj.doubleValue());
		} else {
			return stringValue().compareTo(obj.stringValue());
		}
	}
}
