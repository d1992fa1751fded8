package stubs.db;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * 代替品(stand-in)的一部分: POS 数据库 SQL Server 的 T-SQL 里 H2 (MODE=MSSQLServer) 不认的形式,
 * 由本类拆开/改写后逐条交给 H2:
 * <ul>
 * <li>一次送来的多条语句(批), 中间不带分号: 依次执行, 结果集与更新数按顺序返回;</li>
 * <li>declare @v 类型 [= 值]: H2 会话变量 @v;</li>
 * <li>select @v = 表达式 ... : 取最后一行的值赋给 @v, 不返回结果集;</li>
 * <li>if 条件 语句|begin ... end [else ...]: 先算条件, 再执行所选分支;</li>
 * <li>select 别名 = 表达式: 改成 表达式 as 别名;</li>
 * <li>update t set ... from t a inner join 源 b on ... [where ...]: 改成 merge into;</li>
 * <li>delete t from t a inner join 源 b on ... [where ...]: 改成 delete ... where exists;</li>
 * <li>结果列名照语句里写的样子(不带别名的列加 as), count(...) 为 int, union 后 order by 不带表前缀。</li>
 * </ul>
 * 其余语句原样交给 H2。
 */
final class TSql {

	private static final int WORD = 0, STR = 1, QID = 2, NUM = 3, PARAM = 4, SYM = 5;
	private static final int SQL = 0, ASSIGN = 1, IF = 2, SET = 3;
	private static final List<String> STARTS = Arrays.asList("SELECT", "INSERT", "UPDATE", "DELETE", "DECLARE", "IF", "BEGIN");
	private static final List<String> STMT = Arrays.asList("INSERT", "DECLARE", "IF", "BEGIN", "EXEC", "EXECUTE", "WHILE", "RETURN",
			"PRINT", "CREATE", "ALTER", "DROP");
	private static final List<String> UNIONS = Arrays.asList("UNION", "ALL", "EXCEPT", "INTERSECT");

	/** 一条要执行的语句: sql, 它的 ? 依次对应原语句的第几个参数 */
	private static final class Node {
		int kind;
		String sql;
		int[] params;
		List<String> vars = new ArrayList<String>();
		List<Node> then, other;
		boolean plain;
	}

	private final String sql;
	/** 改写后仍是一条语句且参数顺序不变时, 就是改写后的语句, 可直接交给 H2 */
	String single;
	private final List<int[]> toks = new ArrayList<int[]>(); // {类型, 起点, 终点, 括号层, 参数号}
	private int pos;
	private List<Node> nodes;

	private TSql(String sql) {
		this.sql = sql;
		lex();
	}

	/** 需要本类处理时返回解析结果, H2 能直接执行的单条语句返回 null */
	static TSql parse(String sql) {
		TSql t = new TSql(sql);
		if (t.toks.isEmpty() || !STARTS.contains(t.up(0))) {
			return null;
		}
		try {
			t.nodes = t.block(false);
		} catch (RuntimeException e) {
			return null; // 认不出的写法原样交给 H2, 由它报错
		}
		if (t.pos < t.toks.size() || t.nodes.isEmpty() || t.nodes.size() == 1 && t.nodes.get(0).plain) {
			return null;
		}
		Node nd = t.nodes.get(0);
		boolean inOrder = t.nodes.size() == 1 && nd.kind == SQL;
		for (int k = 0; inOrder && k < nd.params.length; k++) {
			inOrder = nd.params[k] == k + 1;
		}
		t.single = inOrder ? nd.sql : null;
		return t;
	}

	/** 执行整批, 结果集与更新数依次放进 results; setters 是各参数号上记下的 set 方法与参数 */
	void run(Connection c, Statement base, Map<Integer, Object[]> setters, List<Object> results, List<Statement> open)
			throws SQLException {
		run(nodes, c, base, setters, results, open);
	}

	private void run(List<Node> list, Connection c, Statement base, Map<Integer, Object[]> setters, List<Object> results,
			List<Statement> open) throws SQLException {
		for (Node nd : list) {
			PreparedStatement ps = c.prepareStatement(nd.sql, base.getResultSetType(), base.getResultSetConcurrency());
			open.add(ps);
			ps.setMaxRows(base.getMaxRows());
			for (int k = 0; k < nd.params.length; k++) {
				Object[] set = setters.get(nd.params[k]);
				if (set == null) {
					throw new SQLException("参数 " + nd.params[k] + " 没有赋值");
				}
				Object[] args = ((Object[]) set[1]).clone();
				args[0] = k + 1;
				try {
					((Method) set[0]).invoke(ps, args);
				} catch (InvocationTargetException e) {
					throw e.getCause() instanceof SQLException ? (SQLException) e.getCause() : new SQLException(e.getCause());
				} catch (IllegalAccessException e) {
					throw new SQLException(e);
				}
			}
			if (nd.kind == IF) {
				ResultSet rs = ps.executeQuery();
				rs.next();
				run(rs.getInt(1) == 1 ? nd.then : nd.other, c, base, setters, results, open);
			} else if (!ps.execute()) {
				if (nd.kind != SET) {
					results.add(ps.getUpdateCount());
				}
			} else if (nd.kind == SQL) {
				results.add(ps.getResultSet());
			} else {
				// select @v = ...: 最后一行的值赋给变量, 没有行时变量不变
				ResultSet rs = ps.getResultSet();
				Object[] last = null;
				while (rs.next()) {
					last = new Object[nd.vars.size()];
					for (int k = 0; k < last.length; k++) {
						last[k] = rs.getObject(k + 1);
					}
				}
				for (int k = 0; last != null && k < last.length; k++) {
					PreparedStatement set = c.prepareStatement("SET @" + nd.vars.get(k) + " = ?");
					open.add(set);
					set.setObject(1, last[k]);
					set.execute();
				}
			}
		}
	}

	// ---------------------------------------------------------------- 词法

	private void lex() {
		int i = 0, n = sql.length(), depth = 0, param = 0;
		while (i < n) {
			char c = sql.charAt(i);
			int s = i, type;
			if (Character.isWhitespace(c)) {
				i++;
				continue;
			} else if (sql.startsWith("--", i)) {
				i = sql.indexOf('\n', i);
				i = i < 0 ? n : i;
				continue;
			} else if (sql.startsWith("/*", i)) {
				i = sql.indexOf("*/", i + 2);
				i = i < 0 ? n : i + 2;
				continue;
			} else if (c == '\'' || c == '"' || c == '[') {
				char end = c == '[' ? ']' : c;
				for (i++; i < n; i++) {
					if (sql.charAt(i) == end) {
						if (i + 1 < n && sql.charAt(i + 1) == end && c != '[') {
							i++;
						} else {
							break;
						}
					}
				}
				i = Math.min(i + 1, n);
				type = c == '\'' ? STR : QID;
			} else if (Character.isLetter(c) || c == '_' || c == '@' || c == '#') {
				while (i < n && (Character.isLetterOrDigit(sql.charAt(i)) || "_@#$".indexOf(sql.charAt(i)) >= 0)) {
					i++;
				}
				type = WORD;
			} else if (Character.isDigit(c)) {
				while (i < n && (Character.isLetterOrDigit(sql.charAt(i)) || sql.charAt(i) == '.')) {
					i++;
				}
				type = NUM;
			} else {
				i++;
				type = c == '?' ? PARAM : SYM;
				if (i < n && "<>!".indexOf(c) >= 0 && "=>".indexOf(sql.charAt(i)) >= 0) {
					i++;
				}
			}
			if (c == ')') {
				depth--;
			}
			toks.add(new int[] { type, s, i, depth, type == PARAM ? ++param : 0 });
			if (c == '(') {
				depth++;
			}
		}
	}

	private String text(int i) {
		return sql.substring(toks.get(i)[1], toks.get(i)[2]);
	}

	private String up(int i) {
		return i < 0 || i >= toks.size() ? "" : text(i).toUpperCase();
	}

	/** 去掉方括号后的名称 */
	private String name(int i) {
		return text(i).replaceAll("[\\[\\]\"]", "");
	}

	private boolean top(int i) {
		return i < toks.size() && toks.get(i)[3] == 0;
	}

	/** 从 from 起找最外层的关键字 k, 到 to 为止; 没有时返回 -1 */
	private int find(String k, int from, int to) {
		for (int i = from; i < to; i++) {
			if (top(i) && toks.get(i)[0] == WORD && up(i).equals(k)) {
				return i;
			}
		}
		return -1;
	}

	// ---------------------------------------------------------------- 语句划分

	private List<Node> block(boolean inBegin) {
		List<Node> list = new ArrayList<Node>();
		while (pos < toks.size()) {
			String w = up(pos);
			if (w.equals(";")) {
				pos++;
			} else if (w.equals("END") || w.equals("ELSE")) {
				if (inBegin && w.equals("END")) {
					pos++;
				}
				return list;
			} else {
				list.addAll(one());
			}
		}
		return list;
	}

	private List<Node> one() {
		if (pos >= toks.size()) {
			return Collections.emptyList();
		}
		if (up(pos).equals("BEGIN")) {
			pos++;
			return block(true);
		}
		if (up(pos).equals("IF")) {
			int c = ++pos;
			while (pos < toks.size() && !(top(pos) && (STMT.contains(up(pos)) || STARTS.contains(up(pos)) || up(pos).equals("SET")))) {
				pos++;
			}
			Node f = out(IF, "SELECT CASE WHEN", c, pos, "THEN 1 ELSE 0 END");
			f.then = one();
			f.other = Collections.emptyList();
			if (up(pos).equals("ELSE")) {
				pos++;
				f.other = one();
			}
			return Collections.singletonList(f);
		}
		int s = pos;
		pos = end(s);
		return statement(s, pos);
	}

	/** 语句 i 在哪个记号前结束: 分号, 或最外层另一条语句的开头 */
	private int end(int i) {
		String k0 = up(i);
		boolean source = false;
		int cases = 0;
		for (int j = i + 1; j < toks.size(); j++) {
			if (!top(j)) {
				continue;
			}
			String w = up(j), p = up(j - 1);
			if (w.equals(";")) {
				return j;
			} else if (toks.get(j)[0] != WORD) {
				continue;
			} else if (w.equals("CASE")) {
				cases++;
			} else if (w.equals("END")) {
				if (cases-- == 0) {
					return j;
				}
			} else if (cases > 0) {
				continue;
			} else if (w.equals("ELSE") || STMT.contains(w)) {
				return j;
			} else if (w.equals("VALUES")) {
				source = true;
			} else if (w.equals("SELECT")) {
				if (!UNIONS.contains(p) && (source || !k0.equals("INSERT"))) {
					return j;
				}
				source = true;
			} else if (w.equals("SET") && !k0.equals("UPDATE")
					|| (w.equals("UPDATE") || w.equals("DELETE")) && !p.equals("FOR") && !p.equals("ON")) {
				return j;
			}
		}
		return toks.size();
	}

	// ---------------------------------------------------------------- 改写

	/**
	 * 由若干段拼成一条语句: String 是插入的文字, 一对 int 是原语句的记号区间 [from, to)。
	 * count(...) 在 SQL Server 是 int, 在 H2 是 bigint: 改成 cast(count(...) as int)。
	 */
	private Node out(int kind, Object... parts) {
		StringBuilder sb = new StringBuilder();
		List<Integer> ps = new ArrayList<Integer>();
		List<Integer> counts = new ArrayList<Integer>();
		for (int k = 0; k < parts.length; k++) {
			if (parts[k] instanceof String) {
				sb.append(parts[k]).append(' ');
				continue;
			}
			int a = (Integer) parts[k], b = (Integer) parts[++k];
			for (int i = a; i < b; i++) {
				int[] t = toks.get(i);
				if (i > a) {
					sb.append(sql, toks.get(i - 1)[2], t[1]);
				}
				if (t[0] == PARAM) {
					ps.add(t[4]);
				}
				if (up(i).equals("COUNT") && up(i + 1).equals("(")) {
					counts.add(t[3]);
					sb.append("CAST(");
				}
				sb.append(sql, t[1], t[2]);
				if (up(i).equals(")") && !counts.isEmpty() && counts.get(counts.size() - 1) == t[3]) {
					counts.remove(counts.size() - 1);
					sb.append(" AS INT)");
				}
			}
			sb.append(' ');
		}
		Node nd = new Node();
		nd.kind = kind;
		nd.sql = sb.toString().trim();
		nd.params = new int[ps.size()];
		for (int k = 0; k < nd.params.length; k++) {
			nd.params[k] = ps.get(k);
		}
		return nd;
	}

	private List<Node> statement(int s, int e) {
		String k0 = up(s);
		List<Node> list = new ArrayList<Node>();
		if (k0.equals("DECLARE")) {
			// declare @a int [= 值], @b ...
			for (int i = s + 1; i < e; i++) {
				if (!top(i) || !text(i).startsWith("@")) {
					continue;
				}
				int j = i + 1;
				while (j < e && !(top(j) && (up(j).equals(",") || up(j).equals("=")))) {
					j++;
				}
				int v = j;
				while (j < e && !(top(j) && up(j).equals(","))) {
					j++;
				}
				list.add(v < j ? out(SET, "SET " + text(i) + " =", v + 1, j) : out(SET, "SET " + text(i) + " = NULL"));
				i = j;
			}
			return list;
		}
		Node nd = k0.equals("SELECT") ? select(s, e) : k0.equals("UPDATE") || k0.equals("DELETE") ? join(s, e) : null;
		if (nd == null) {
			nd = out(k0.equals("SET") ? SET : SQL, s, e);
			nd.plain = nd.sql.equals(sql.substring(toks.get(s)[1], toks.get(e - 1)[2]));
		}
		list.add(nd);
		return list;
	}

	/**
	 * select 列表: @v = 表达式 (赋值), 别名 = 表达式; 不带别名的列 a.Col 加上 as Col,
	 * 因为 SQL Server 的结果列名照语句里写的样子, H2 则照表定义; union 后 order by 里的表前缀去掉。
	 */
	private Node select(int s, int e) {
		int p = s + 1;
		if (up(p).equals("DISTINCT") || up(p).equals("ALL")) {
			p++;
		}
		if (up(p).equals("TOP")) {
			p++;
			if (up(p).equals("(")) {
				while (p < e && !(top(p) && up(p).equals(")"))) {
					p++;
				}
			}
			p = Math.min(p + 1, e);
		}
		int from = find("FROM", p, e);
		from = from < 0 ? e : from;
		List<Object> parts = new ArrayList<Object>();
		parts.add(s);
		parts.add(p);
		boolean changed = false;
		List<String> vars = new ArrayList<String>();
		for (int a = p; a < from;) {
			int b = a;
			while (b < from && !(top(b) && up(b).equals(","))) {
				b++;
			}
			if (a > p) {
				parts.add(",");
			}
			boolean name = toks.get(a)[0] == WORD || toks.get(a)[0] == QID;
			if (b - a >= 3 && name && up(a + 1).equals("=")) {
				parts.add(a + 2);
				parts.add(b);
				if (text(a).startsWith("@")) {
					vars.add(text(a).substring(1));
				} else {
					parts.add("AS " + text(a));
					changed = true;
				}
			} else {
				parts.add(a);
				parts.add(b);
				if (name && toks.get(b - 1)[0] != SYM && (b - a == 1 || b - a == 3 && up(a + 1).equals("."))
						&& !up(b - 1).matches("NULL|TRUE|FALSE|@.*|CURRENT_.*")) {
					parts.add("AS " + text(b - 1));
					changed = true;
				}
			}
			a = b + 1;
		}
		// union 后的 order by a.Col: 照结果列名排序, 去掉表前缀
		int order = find("UNION", from, e) < 0 ? -1 : find("ORDER", find("UNION", from, e), e);
		for (int i = order; i >= 0 && i + 2 < e; i++) {
			if (toks.get(i)[0] == WORD && up(i + 1).equals(".")) {
				parts.add(from);
				parts.add(i);
				from = i + 2;
				changed = true;
			}
		}
		parts.add(from);
		parts.add(e);
		if (!changed && vars.isEmpty()) {
			return null;
		}
		Node nd = out(vars.isEmpty() ? SQL : ASSIGN, parts.toArray());
		nd.vars = vars;
		return nd;
	}

	/**
	 * update t set ... from t a inner join 源 b on 条件 [where ...] 与 delete t from t a inner join ...:
	 * 目标表是 from 里表名或别名与 t 相同的那一项, 另一项是源。
	 */
	private Node join(int s, int e) {
		boolean update = up(s).equals("UPDATE");
		int t = update || !up(s + 1).equals("FROM") ? s + 1 : s + 2;
		int set = update ? find("SET", t, e) : t + 1;
		int from = set < 0 ? -1 : find("FROM", set, e);
		if (from < 0) {
			return null;
		}
		int where = find("WHERE", from, e);
		where = where < 0 ? e : where;
		int join = find("JOIN", from, where), on = find("ON", from, where);
		if (join < 0 || on < join || find("JOIN", join + 1, where) > 0) {
			return null;
		}
		if (up(join - 1).matches("LEFT|RIGHT|FULL|CROSS|OUTER")) {
			return null;
		}
		int j0 = up(join - 1).equals("INNER") ? join - 1 : join;
		String target = name(set - 1);
		target = target.substring(target.lastIndexOf('.') + 1);
		// 两项各自的 [起, 别名, 止)
		int[] first = item(from + 1, j0), second = item(join + 1, on);
		int[] tgt = matches(first, target) ? first : matches(second, target) ? second : null;
		if (tgt == null) {
			return null;
		}
		int[] src = tgt == first ? second : first;
		Object w = where < e ? "AND (" : "";
		Object w2 = where < e ? ")" : "";
		if (update) {
			return out(SQL, "MERGE INTO", tgt[0], tgt[2], "USING", src[0], src[2], "ON (", on + 1, where, w, where + 1, e, w2,
					") WHEN MATCHED THEN UPDATE SET", set + 1, from);
		}
		return out(SQL, "DELETE FROM", tgt[0], tgt[2], "WHERE EXISTS (SELECT 1 FROM", src[0], src[2], "WHERE", on + 1,
				where, w, where + 1, e, w2, ")");
	}

	private int[] item(int a, int b) {
		int alias = b - 1 > a && toks.get(b - 1)[0] == WORD ? b - 1 : -1;
		return new int[] { a, alias, b };
	}

	private boolean matches(int[] it, String target) {
		String n = it[1] < 0 ? name(it[2] - 1) : name(it[1] - (up(it[1] - 1).equals("AS") ? 2 : 1));
		return n.substring(n.lastIndexOf('.') + 1).equalsIgnoreCase(target)
				|| it[1] >= 0 && name(it[1]).equalsIgnoreCase(target);
	}
}
