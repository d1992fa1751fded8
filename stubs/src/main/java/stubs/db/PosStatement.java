package stubs.db;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 代替品(stand-in)的一部分: POS 数据库 SQL Server 驱动的 Statement/PreparedStatement。
 * H2 能直接执行的语句交给 H2 的语句对象 base; 要 TSql 处理的批在 H2 上逐条执行,
 * 再像 SQL Server 驱动那样依次给出结果 (execute/getResultSet/getMoreResults/getUpdateCount)。
 */
final class PosStatement implements InvocationHandler {

	private final Connection conn;
	private final Object proxyConn;
	private final Statement base;
	private final TSql prepared;
	private final Map<Integer, Object[]> setters = new HashMap<Integer, Object[]>();
	private final List<Object> results = new ArrayList<Object>();
	private final List<Statement> open = new ArrayList<Statement>();
	private int cur = -1;

	private PosStatement(Connection conn, Object proxyConn, Statement base, TSql prepared) {
		this.conn = conn;
		this.proxyConn = proxyConn;
		this.base = base;
		this.prepared = prepared;
	}

	static Object create(Connection conn, Object proxyConn, Statement base, TSql prepared) {
		return Proxy.newProxyInstance(PosStatement.class.getClassLoader(),
				new Class<?>[] { prepared == null ? Statement.class : PreparedStatement.class },
				new PosStatement(conn, proxyConn, base, prepared));
	}

	public Object invoke(Object proxy, Method m, Object[] a) throws Throwable {
		String n = m.getName();
		if (prepared != null && m.getDeclaringClass() == PreparedStatement.class && n.startsWith("set")) {
			setters.put((Integer) a[0], new Object[] { m, a });
			return null;
		} else if (n.equals("clearParameters")) {
			setters.clear();
			return null;
		} else if (n.startsWith("execute") && !n.equals("executeBatch")) {
			if (prepared == null) {
				a[0] = PosDriver.isnull((String) a[0]);
			}
			TSql t = prepared != null ? prepared : TSql.parse((String) a[0]);
			close();
			if (t == null || t.single != null) {
				if (t != null) {
					a[0] = t.single;
				}
				return call(base, m, a);
			}
			t.run(conn, base, setters, results, open);
			cur = 0;
			if (n.equals("execute")) {
				return !results.isEmpty() && results.get(0) instanceof ResultSet;
			}
			for (Object r : results) {
				if (r instanceof ResultSet == n.equals("executeQuery")) {
					return n.equals("executeLargeUpdate") ? Long.valueOf((Integer) r) : r;
				}
			}
			if (n.equals("executeQuery")) {
				throw new SQLException("语句没有返回结果集");
			}
			return n.equals("executeLargeUpdate") ? (Object) Long.valueOf(0) : (Object) Integer.valueOf(0);
		} else if (cur >= 0 && n.startsWith("getMoreResults")) {
			// The current ResultSet stays open and any argument is ignored; JDBC's
			// getMoreResults() closes it, but here results are closed only on the next execute or
			// close.
			cur++;
			return cur < results.size() && results.get(cur) instanceof ResultSet;
		} else if (cur >= 0 && n.equals("getResultSet")) {
			return cur < results.size() && results.get(cur) instanceof ResultSet ? results.get(cur) : null;
		} else if (cur >= 0 && n.endsWith("UpdateCount")) {
			Object r = cur < results.size() && results.get(cur) instanceof Integer ? results.get(cur) : -1;
			return n.equals("getLargeUpdateCount") ? Long.valueOf((Integer) r) : r;
		} else if (n.equals("close")) {
			close();
		} else if (n.equals("getConnection")) {
			return proxyConn;
		} else if (n.equals("equals")) {
			return proxy == a[0];
		} else if (n.equals("hashCode")) {
			return System.identityHashCode(proxy);
		}
		return call(base, m, a);
	}

	private void close() throws SQLException {
		for (Statement s : open) {
			s.close();
		}
		open.clear();
		results.clear();
		cur = -1;
	}

	/**
	 * 语句、结果集与其元数据再包一层, 补上 SQL Server 驱动与 H2 的两处不同: bit 列在元数据里报 BIT (H2 报 BOOLEAN);
	 * 数字参数给 '' 时按 0 (SQL Server 的隐式转换, H2 则报错)。
	 */
	static Object bit(final Object o) {
		Class<?> c = o instanceof ResultSetMetaData ? ResultSetMetaData.class : o instanceof ResultSet ? ResultSet.class
				: o instanceof PreparedStatement ? PreparedStatement.class : Statement.class;
		return Proxy.newProxyInstance(PosStatement.class.getClassLoader(), new Class<?>[] { c }, new InvocationHandler() {
			public Object invoke(Object proxy, Method m, Object[] a) throws Throwable {
				String n = m.getName();
				if (n.equals("equals")) {
					return proxy == a[0];
				} else if (n.equals("setString") && "".equals(a[1]) && !Proxy.isProxyClass(o.getClass())
						&& Arrays.asList(Types.TINYINT, Types.SMALLINT, Types.INTEGER, Types.BIGINT, Types.DECIMAL, Types.NUMERIC)
								.contains(((PreparedStatement) o).getParameterMetaData().getParameterType((Integer) a[0]))) {
					a[1] = "0";
				}
				Object r = call(o, m, a);
				if (n.equals("getColumnType") && Integer.valueOf(Types.BOOLEAN).equals(r)) {
					return Types.BIT;
				}
				return r instanceof ResultSet || r instanceof ResultSetMetaData ? bit(r) : r;
			}
		});
	}

	static Object call(Object target, Method m, Object[] a) throws Throwable {
		try {
			return m.invoke(target, a);
		} catch (InvocationTargetException e) {
			throw e.getCause();
		}
	}
}
