package stubs.db;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;
import java.util.Properties;
import java.util.logging.Logger;

import org.h2.api.ErrorCode;
import org.h2.engine.Mode;
import org.h2.tools.RunScript;

/**
 * 代替品(stand-in): 餐厅 POS 的 SQL Server 数据库, 这里没有。
 * JDBC 驱动, URL 为 jdbc:posstub:&lt;H2 文件库路径&gt; (如 jdbc:posstub:~/mobserver/pos), 打开 H2 的文件库
 * (MODE=MSSQLServer), 每条语句交给 H2, 只有 H2 不认的 T-SQL 形式由 TSql 改写或拆开执行。
 * 库文件还不存在时, 按同目录的 schema.sql 建一个空库。
 */
public class PosDriver implements Driver {

	public static final String PREFIX = "jdbc:posstub:";
	/** SQL Server 模式; 标识符保持原样且不分大小写; 字符串比较不分大小写(SQL Server 默认排序规则); value 可作列名 */
	public static final String SETTINGS = ";MODE=MSSQLServer;DATABASE_TO_UPPER=FALSE;CASE_INSENSITIVE_IDENTIFIERS=TRUE;IGNORECASE=TRUE;NON_KEYWORDS=VALUE";

	private static final Driver H2 = new org.h2.Driver();

	static {
		// 同 SQL Server: 显式写入自增列的值后, 自增从已有的最大值往后排
		Mode.getInstance("MSSQLServer").updateSequenceOnManualIdentityInsertion = true;
		try {
			DriverManager.registerDriver(new PosDriver());
		} catch (SQLException e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	public Connection connect(String url, Properties info) throws SQLException {
		if (!acceptsURL(url)) {
			return null;
		}
		String h2 = "jdbc:h2:" + url.substring(PREFIX.length()) + SETTINGS;
		Connection c;
		synchronized (PosDriver.class) {
			try {
				c = H2.connect(h2 + ";IFEXISTS=TRUE", info);
			} catch (SQLException e) {
				if (e.getErrorCode() != ErrorCode.DATABASE_NOT_FOUND_WITH_IF_EXISTS_1) {
					throw e;
				}
				// 库文件还没有: 按 schema.sql 建空库
				c = H2.connect(h2, info);
				try (Reader r = new InputStreamReader(PosDriver.class.getResourceAsStream("schema.sql"), StandardCharsets.UTF_8)) {
					RunScript.execute(c, r);
				} catch (IOException io) {
					throw new SQLException(io);
				}
			}
		}
		final Connection conn = c;
		return (Connection) Proxy.newProxyInstance(PosDriver.class.getClassLoader(), new Class<?>[] { Connection.class },
				new InvocationHandler() {
					public Object invoke(Object proxy, Method m, Object[] a) throws Throwable {
						String n = m.getName();
						if (n.equals("createStatement")) {
							return PosStatement.bit(PosStatement.create(conn, proxy, (Statement) PosStatement.call(conn, m, a), null));
						}
						if (n.equals("prepareStatement")) {
							a[0] = isnull((String) a[0]);
						}
						TSql t = n.equals("prepareStatement") ? TSql.parse((String) a[0]) : null;
						if (t != null && t.single != null) {
							a[0] = t.single;
						} else if (t != null) {
							Statement base = a.length > 2 ? conn.createStatement((Integer) a[1], (Integer) a[2]) : conn.createStatement();
							return PosStatement.bit(PosStatement.create(conn, proxy, base, t));
						} else if (n.equals("equals")) {
							return proxy == a[0];
						} else if (n.equals("hashCode")) {
							return System.identityHashCode(proxy);
						}
						Object r = PosStatement.call(conn, m, a);
						return n.equals("prepareStatement") ? PosStatement.bit(r) : r;
					}
				});
	}

	/** SQL Server 的 ISNULL(a, 数字) 取 a 的类型, H2 取两者中较高的 (字符列遇数字便转数字): 数字写成字符串, H2 便按 a 的类型转; 另见 cast */
	static String isnull(String sql) {
		// Only a literal number as second argument, after a first argument without parentheses, is
		// rewritten; with a column as second argument or a call inside the first, H2's rule still
		// applies, whereas SQL Server always uses the first argument's type.
		return sql.replaceAll("(?i)\\bisnull\\s*\\(([^()]*?),\\s*(-?\\d+(\\.\\d+)?)\\s*\\)", "isnull($1,'$2')")
				// SQL Server 把 cast('' as int) 当 0, H2 报错: 空串先换成 '0'
				.replaceAll("(?i)\\bcast\\s*\\((isnull\\([^()]*\\))\\s+as\\s+int\\s*\\)", "cast(case when $1 = '' then '0' else $1 end as int)");
	}

	/** SQL Server 的 object_id(名称): 对象号, 没有这个表或视图时为 null; 名称可带 [dbo]. 与方括号 */
	public static Integer objectId(Connection c, String name) throws SQLException {
		String s = name.replaceAll("[\\[\\]]", "");
		try (PreparedStatement ps = c.prepareStatement("select id from sysobjects where name = ?")) {
			// Only the name after the last dot is looked up, so a schema prefix never changes the
			// result, whereas SQL Server's OBJECT_ID resolves the name in the schema it is given.
			ps.setString(1, s.substring(s.lastIndexOf('.') + 1));
			ResultSet rs = ps.executeQuery();
			return rs.next() ? rs.getInt(1) : null;
		}
	}

	/** POS 的存储过程 Detail_Divide(账单号, 实收金额): 实收金额按各菜的金额比例摊到 detail.factamount */
	public static void detailDivide(Connection c, int orderId, double amount) throws SQLException {
		try (PreparedStatement ps = c.prepareStatement("update detail set factamount = round(Amount * ? / "
				+ "nullif((select sum(Amount) from detail where OrderID = ?), 0), 2) where OrderID = ?")) {
			ps.setDouble(1, amount);
			ps.setInt(2, orderId);
			ps.setInt(3, orderId);
			ps.executeUpdate();
		}
	}

	public boolean acceptsURL(String url) {
		return url != null && url.startsWith(PREFIX);
	}

	public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
		return new DriverPropertyInfo[0];
	}

	public int getMajorVersion() {
		return 1;
	}

	public int getMinorVersion() {
		return 0;
	}

	public boolean jdbcCompliant() {
		return false;
	}

	public Logger getParentLogger() throws SQLFeatureNotSupportedException {
		throw new SQLFeatureNotSupportedException();
	}
}
