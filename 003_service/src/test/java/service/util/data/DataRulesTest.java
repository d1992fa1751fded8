/*
 * Each test builds its own inputs; the save test uses a named H2 in-memory database in SQL Server
 * mode, which lasts only while its connection is open.
 */
package service.util.data;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.sql.Connection;
import java.sql.DriverManager;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

/**
 * Rules of the data helpers: DataTable and its rows and columns, ValueMap/ValueList, SqlConvert, DateQueryUtil.
 */
public class DataRulesTest {

	/** name before id on purpose, and a constant that is no row data */
	static class Dish {
		/**
		 * A static final field must not become a column; the assertion on KIND checks this.
		 */
		static final String KIND = "菜";
		/**
		 * Declared before id, so newRow can only fill the id column with 7 if it matches fields by
		 * column name rather than by position.
		 */
		String name = "宫保鸡丁";
		Integer id = 7;
	}

	@Test
	public void tablesTakeNullsAndBeansByNameAndSelectBetweenIsInclusive() throws Exception {
		// Both forms, the array passed as a single Object and passed directly, must give two
		// columns, with the null element counted.
		assertEquals(2, new DataTable((Object) new Object[] { 1, null }).columns().count());
		assertEquals(2, new DataTable(new Object[] { 1, null }).columns().count());

		DataTable beans = new DataTable(Arrays.asList(new Dish()));
		assertFalse(beans.columns().contains("KIND"));
		DataTable dt = new DataTable();
		dt.columns().add(new DataColumn<Integer>(Integer.class, "id"));
		dt.columns().add(new DataColumn<String>(String.class, "name"));
		DataRow row = dt.newRow(new Dish());
		assertEquals(7, row.item("id").intValue());
		assertEquals("宫保鸡丁", row.item("name").stringValue());

		for (int i = 0; i < 4; i++) {
			// Rows hold ids 0 to 3, which here coincide with their positions.
			dt.rows().add(dt.newRow(new Object[] { i, "x" }));
		}
		// 0 to 2 yields three rows and 3 to 3 yields one, so both bounds are included.
		assertEquals(3, dt.selectBetween(0, 2).length);
		assertEquals(1, dt.selectBetween(3, 3).length);
	}

	@Test
	public void saveSkipsObjectColumnsAndSqlConvertReadsClobsAndReportsErrors() throws Exception {
		// DATABASE_TO_UPPER=FALSE keeps the lower-case names that the column lookups and XML tags
		// use.
		try (Connection conn = DriverManager.getConnection("jdbc:h2:mem:dataRules;MODE=MSSQLServer;DATABASE_TO_UPPER=FALSE")) {
			conn.createStatement().execute("create table T(id int, name varchar(20), memo clob)");
			List<Map<String, Object>> maps = new ArrayList<Map<String, Object>>();
			for (int i = 1; i <= 2; i++) {
				Map<String, Object> m = new LinkedHashMap<String, Object>();
				m.put("id", i);
				m.put("name", i == 1 ? null : "n"); // 首行为 null: 该列类型为 Object, 不入库
				maps.add(m);
			}
			DataTable dt = new DataTable(maps);
			dt.setTableName("T");
			dt.saveToDatabase(conn);
			conn.createStatement().execute("update T set memo = '备注' where id = 2");

			// toXmlBytes is decoded as GBK; the CLOB memo must come out as its text, and a null
			// memo must not stop row 1 from appearing.
			String xml = new String(new SqlConvert(conn, "select id, memo from T order by id").toXmlBytes(), "gbk");
			assertTrue(xml, xml.contains("<id>1</id>") && xml.contains("<id>2</id>") && xml.contains("<memo>备注</memo>"));
			try {
				// A missing table must surface as an exception, not as empty XML.
				new SqlConvert(conn, "select * from NoSuchTable").toXmlBytes();
				fail();
			} catch (Exception expected) {
			}
		}
	}

	@Test
	public void valueStringsKeepEmptyValuesAndLiteralSeparators() throws Exception {
		// "a:" yields an empty string rather than a missing key; pairs split on "," and keys from
		// values on ":".
		ValueMap map = new ValueMap("a:,b:2");
		assertEquals("", map.get("a"));
		assertEquals("2", map.get("b"));
		// "|" is taken literally rather than as a regex, and the "." inside "b.c" stays part of
		// the value.
		assertArrayEquals(new Object[] { "a", "b.c" }, new ValueList("a|b.c", "|").getValueList().toArray());
	}

	@Test
	public void lastWeekSundayIsAWeekBeforeThisWeeksSunday() throws Exception {
		// getDayPrevWeek(d, 1) steps d back one week; that date must equal what getLastWeekSun
		// returns.
		assertEquals(DateQueryUtil.getDayPrevWeek(DateQueryUtil.getFirstDayOfWeek(), 1), DateQueryUtil.getLastWeekSun());
	}
}
