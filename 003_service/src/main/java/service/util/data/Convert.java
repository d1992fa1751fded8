/*
 * Adds long parsing, non-throwing versions that fall back to a default, and Date formatting of map
 * values on top of DataType's conversions.
 */
package service.util.data;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 数据转换: DataType 的转换规则(单参数形式遇空值抛异常, 带默认值形式返回默认值), 另加 long 与 Map 值格式化
 */
public class Convert extends DataType {

	public static long getLong(Object src) throws Exception {
		if (src == null) {
			throw new Exception("Convert:getLong(Object src):转换对象不能为空");
		}
		try {
			if (src instanceof Number) {
				return ((Number) src).longValue();
			}
			// A non-number is parsed from its string form as a double and then truncated. For
			// example, "12.9" gives 12 and "-3.7" gives -3, while "abc" throws, wrapped with its
			// cause.
			return Double.valueOf(getString(src)).longValue();
		} catch (Exception e) {
			throw new Exception("Convert:getLong(Object src):转换对象为long类型发生错误,原因：" + e.getMessage(), e);
		}
	}

	/**
	 * Both null and any parse failure give def.
	 */
	public static long getLong(Object src, long def) {
		try {
			return src == null ? def : getLong(src);
		} catch (Exception e) {
			return def;
		}
	}

	/**
	 * 同 DataType.getString(src, def), 不声明异常
	 */
	public static String getString(Object src, String def) {
		return src == null ? def : src.toString();
	}

	/**
	 * 同 DataType.getDouble(src, def), 不声明异常
	 */
	public static double getDouble(Object src, double def) {
		try {
			// This calls DataType's single-argument getDouble, and any exception it throws becomes
			// def.
			return src == null ? def : getDouble(src);
		} catch (Exception e) {
			return def;
		}
	}

	/**
	 * 将Map中的日期值格式化为 yyyy-MM-dd HH:mm:ss 字符串, 其余值不变
	 */
	public static Map formatMapValue(Map src) throws Exception {
		// The result is a new HashMap, so the source map is unchanged but its key order is not
		// kept.
		Map result = new HashMap();
		for (Iterator it = src.entrySet().iterator(); it.hasNext();) {
			Map.Entry entry = (Map.Entry) it.next();
			Object value = entry.getValue();
			result.put(entry.getKey(), value instanceof Date ? getDateTimeString((Date) value) : value);
		}
		return result;
	}
}
