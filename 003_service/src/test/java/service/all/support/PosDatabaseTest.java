/*
 * Builds a Hibernate session factory by hand on the stub POS database, without starting the web
 * application. setUp copies shop.properties and jdbc.properties into the directory from
 * MobserverHome.getBaseConf, with jdbc.url pointing at a new temp directory. It then seeds menus,
 * a category, detail rows and small lookup tables over plain JDBC. Every test shares that one
 * database through static fields, so the tests that add rows pick ids the other tests never query.
 * The last tests count sessions and connections to check that code under test closes what it
 * opens.
 */
package service.all.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Map;
import java.util.Properties;

import org.hibernate.HibernateException;
import org.hibernate.SQLQuery;
import org.hibernate.SessionFactory;
import org.hibernate.Session;
import org.hibernate.engine.SessionImplementor;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.jdbc.datasource.DriverManagerDataSource;
import org.springframework.orm.hibernate3.LocalSessionFactoryBean;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import service.all.dao.hbimpl.DatabaseDaoImpl;
import service.all.service.impl.DatabaseServiceImpl;
import service.all.service.impl.OrderAndDetailServiceImpl;
import service.util.MobserverHome;
import service.util.hibernate.GenericHibernateDaoImpl;
import service.util.hibernate.SessionProxy;
import service.util.update.SystemUpdateManager;

/**
 * POS 数据库(代替品)上: SqlVersion 测出版本; 项目按原样发出的 T-SQL 特殊形式经 DatabaseServiceImpl 得到 SQL Server 会给的结果
 */
public class PosDatabaseTest {

	/**
	 * Shared by all tests. It and its DAO use the same session factory.
	 */
	private static DatabaseServiceImpl db;
	/**
	 * Holds the copied jdbc settings with the temp url, which every direct connection in this
	 * class uses.
	 */
	private static Properties jdbc = new Properties();

	@BeforeClass
	public static void setUp() throws Exception {
		// WEB-INF 的配置照抄到配置目录, 库换成临时文件
		for (String name : new String[] { "shop.properties", "jdbc.properties" }) {
			// jdbc.properties loads into the static jdbc so that the url change is kept for later
			// connections. shop.properties is copied unchanged.
			Properties p = name.startsWith("jdbc") ? jdbc : new Properties();
			try (InputStream in = new FileInputStream("src/main/webapp/WEB-INF/" + name)) {
				p.load(in);
			}
			if (p == jdbc) {
				p.setProperty("jdbc.url", "jdbc:posstub:" + Files.createTempDirectory("pos").resolve("pos"));
			}
			// Files written here replace earlier copies in that directory.
			try (OutputStream out = new FileOutputStream(new File(MobserverHome.getBaseConf(), name))) {
				p.store(out, null);
			}
		}
		// User sa with an empty password is used here, whatever jdbc.properties says.
		DriverManagerDataSource ds = new DriverManagerDataSource(jdbc.getProperty("jdbc.url"), "sa", "");
		ds.setDriverClassName(jdbc.getProperty("jdbc.driverClassName"));
		LocalSessionFactoryBean sf = new LocalSessionFactoryBean();
		sf.setDataSource(ds);
		sf.getHibernateProperties().setProperty("hibernate.dialect", jdbc.getProperty("hibernate.dialect"));
		// afterPropertiesSet builds the factory, and getObject returns that same factory
		// afterwards.
		sf.afterPropertiesSet();
		DatabaseDaoImpl dao = new DatabaseDaoImpl();
		dao.setSessionFactory(sf.getObject());
		db = new DatabaseServiceImpl();
		db.setSessionFactory(sf.getObject());
		db.setDatabaseDao(dao);
		try (Connection c = ds.getConnection(); Statement st = c.createStatement()) {
			// Menus 1 (num 10) and 2 (num 20) are both in category 1, which is marked as a meal
			// dish.
			st.execute("insert into Menu (ID, Name, num, CategoryID) values (1, '鱼', 10, 1), (2, '肉', 20, 1)");
			st.execute("insert into Category (ID, Name, isMealDish) values (1, '套餐', 1)");
			// Order 7 has two rows for dish 1, with quantity 2 at type 1 and quantity 1 at type 0.
			// Order 8 has one row for dish 2.
			st.execute("insert into detail (OrderID, MenuID, Menuname, Quantity, Price, type) values"
					+ " (7, 1, '鱼', 2, 10, 1), (7, 1, '鱼', 1, 10, 0), (8, 2, '肉', 5, 3, 1)");
			st.execute("insert into Tables (ID, Code, Name, HallID) values (1, 11, 'A1', 3)");
			// The highest errorPrint id starts at 4.
			st.execute("insert into errorPrint values (4, 'w', 'x')");
			// One person in peopleInfo and one in hsys_user.
			st.execute("insert into peopleInfo values ('1', '01', '张三')");
			st.execute("insert into hsys_user values ('02', '李四', '2')");
			st.execute("insert into pad_menu_details (zjId, menuId) values (5, 1)");
			st.execute("insert into pad_menu_middle (msid, name) values (1, 'm')");
			// menuId 99 has no Menu row.
			st.execute("insert into pad_menu_module_detail (menuModuleId, menuId) values (1, 1), (1, 99)");
		}
	}

	@Test
	public void versionIsDetected() throws Exception {
		assertEquals(SqlVersion.V4_SQL, SqlVersion.getVersion());
	}

	/**
	 * The answer for one successful cancel. cancel joins two such answers.
	 */
	private static final String OK = ErrorInfo.resultMsg("退菜成功");

	/**
	 * Each call seeds its own menu with quantity -1 and a detail row of 3 at price 10 (amount 30).
	 * It then cancels one portion twice, through a new service on the shared db.
	 */
	private static String cancel(int orderId, int menuId, int detailId, String operator) throws Exception {
		try (Connection c = DriverManager.getConnection(jdbc.getProperty("jdbc.url"), "sa", ""); Statement st = c.createStatement()) {
			st.execute("insert into Menu (ID, Name, Quantity) values (" + menuId + ", '汤', -1)");
			st.execute("insert into detail (ID, OrderID, MenuID, Menuname, Quantity, Price, Amount, isPreOut) values (" + detailId + ", "
					+ orderId + ", " + menuId + ", '汤', 3, 10, 30, 0)");
		}
		OrderAndDetailServiceImpl service = new OrderAndDetailServiceImpl();
		service.setDatabaseService(db);
		// 退一份, 两次
		return service.cancelFood(orderId, menuId, detailId, operator, 1, 10, 1) + service.cancelFood(orderId, menuId, detailId, operator, 1, 10, 1);
	}

	@Test
	public void cancelFoodByDishAddsOneNegativeRowEachTime() throws Exception {
		// 4.5 版本按菜品退菜: 每次退菜一行负数, 记下操作员
		assertEquals(OK + OK, cancel(30, 30, 300, "w1"));
		// Two rows of -1 against the original 3 leave a sum of 1, and each new row carries
		// operator w1, so the count is 2.
		assertEquals("1.0000/2", db.queryTotal("select sum(quantity) as amount from detail where orderId=30") + "/"
				+ db.queryTotal("select count(*) as amount from detail where orderId=30 and palmId='w1'"));
	}

	@Test
	public void cancelFoodByDetailRowReducesTheRowAndRecordsTheCancel() throws Exception {
		// 非4.5版本(users 没有 groupId 列)按详单退菜
		try (Connection c = DriverManager.getConnection(jdbc.getProperty("jdbc.url"), "sa", ""); Statement st = c.createStatement()) {
			// Without groupId the service takes the per-row path. The finally block restores the
			// column for the other tests.
			st.execute("alter table users drop column groupId");
			try {
				assertEquals(OK + OK, cancel(31, 31, 310, "w2"));
			} finally {
				st.execute("alter table users add groupId int");
			}
		}
		// 3 - 1 - 1 leaves a quantity of 1, tCancelNum counts 2, and the amount is 1 × 10 = 10.
		assertEquals("1.0000/2.0000/10.0000", db.queryTotal("select concat(quantity, '/', tCancelNum, '/', amount) as amount from detail where id=310"));
		// Each cancel writes one cancelmenudetail row.
		assertEquals("2", db.queryTotal("select count(*) as amount from cancelmenudetail where orderId=31 and palmId='w2'"));
	}

	@Test
	public void batchesRunInOrderAndAnswerTheirFirstResultSet() throws Exception {
		// OrderAndDetailServiceImpl.cancelFood: insert ... select 后接 select
		String sql = "insert into errorPrint(id,operator,describe) select max(id)+1 as id,?,? from errorPrint"
				+ " select max(id) as id from errorPrint";
		// The highest id is 4, so the inserted row gets 5. The trailing select answers 5 as the
		// first result set.
		assertEquals(5, db.getUniqueResultTSQL(sql, new Object[] { "w", "d" }).intValue(0));
		// MenuMlstAction: 两条 delete 连写
		db.executeTransactHql(" delete pad_menu_details where zjId=5 delete pad_menu_middle where id=1");
		// Both deletes ran, even though nothing separates them.
		assertEquals("0", db.queryTotal("select count(*) as amount from pad_menu_details"));
		assertEquals("0", db.queryTotal("select count(*) as amount from pad_menu_middle"));
		// DownLoadServiceImpl peopleInfo: if exists 条件成立时执行第一条 select
		String people = db.queryAllAsJson("if exists (select * from dbo.sysobjects where id = object_id(N'[dbo].[Hsys_User]')) "
				+ " select code,workNum,name FROM (select code,workNum,name from peopleinfo union all select palm_password as code,gong_hao as workNum,name from hsys_user) a"
				+ " select code,workNum,name from peopleinfo");
		// Hsys_User exists, so the union branch runs and returns one row from each table, 2 in
		// all. The else select alone would give 1.
		assertEquals(2, JSON.parseObject(people).getJSONArray("rows").size());
	}

	@Test
	public void updateAndDeleteWithJoinChangeOnlyMatchedRows() throws Exception {
		// QueryUniqerResultImpl.diffJsKCNum: 按单扣库存
		db.executeTransactHql("Update Menu set num=isnull(num,0)-isnull(b.Quantity,0) from Menu a inner join "
				+ " (select Orderid,MenuID,MenuName,Sum(isnull(Quantity,0)) as Quantity from Detail  where orderid=7"
				+ " group by Orderid,MenuID,MenuName) b  on a.id=b.Menuid and a.name=b.MenuName ");
		// Order 7 holds 3 of dish 1 in two rows, grouped into one, so num becomes 10 - 3 = 7. Dish
		// 2 is not in order 7 and stays at 20.
		assertEquals("7.0000", db.queryTotal("select num as amount from menu where id=1"));
		assertEquals("20.0000", db.queryTotal("select num as amount from menu where id=2"));
		// DownLoadServiceImpl templates: 删去没有菜品的明细
		db.executeTransactHql("delete pad_menu_module_detail from pad_menu_module_detail a inner join (select menuId,b.id from"
				+ " pad_menu_module_detail a left outer join menu b on a.menuId=b.id) b on a.menuId=b.menuId and isnull(id,0)=0");
		// Only the row for menuId 99, which has no menu, is deleted.
		assertEquals("[1]", db.queryStrList("select menuId from pad_menu_module_detail").toString());
	}

	@Test
	public void columnsAreNamedAsWrittenAndCountsAreInt() throws Exception {
		// QueryUniqerResultImpl 结账: select 别名 = 表达式
		Map<String, BigDecimal> money = db.queryMoney("select TCAM = sum(case a.[type] when 1 then ABS(a.price*a.Quantity) else 0 end)"
				+ ", ZSAM = 0, HCAM = 0 from detail a where orderId =  7");
		// Only the type 1 row counts: |10 × 2| = 20.
		assertEquals(0, new BigDecimal("20").compareTo(money.get("TCAM")));
		// DownLoadServiceImpl.getDefaultTable 读列 code (表里是 Code)
		String table = db.queryAllAsJson("Select code from  Tables  where name='A1'");
		// The JSON key follows the spelling in the select text, so reading code finds 11.
		assertEquals(11, JSON.parseObject(table).getJSONArray("rows").getJSONObject(0).getIntValue("code"));
		// MenuMlstAction 分页: PageInfo 把 count(*) 当 Integer 读; 列 a.name (表里是 Name)
		JSONObject page = JSON.parseObject(db.queryPageAsJson("select a.id,a.name,a.price1 as price,a.enable,a.sortNo"
				+ " from menu a inner join category b on a.categoryId=b.id where b.isMealDish=1", 2, 1));
		// The total counts both menus in the meal-dish category, while the page itself holds only
		// 肉.
		assertEquals(2, page.getIntValue("total"));
		assertEquals("肉", page.getJSONArray("rows").getJSONObject(0).getString("name"));
	}

	@Test
	public void sqlThroughTheSessionProxyReleasesStatementsAndKeepsHibernateErrors() throws Exception {
		Session s = db.getSessionFactory().openSession();
		try {
			// The proxy wraps the real session, and statements created through it must be released
			// once list returns.
			Session proxy = SessionProxy.createSessionProxy(s);
			SQLQuery query = proxy.createSQLQuery("select Name from Tables where ID=?");
			query.setParameter(0, 1);
			assertEquals(1, query.list().size());
			// No open resources means the statement and its result set were released.
			assertFalse(((SessionImplementor) s).getBatcher().hasOpenResources());
			// 会话与查询方法的异常原样抛出
			try {
				// An unmapped entity name fails, and the failure must surface as a
				// HibernateException.
				proxy.createQuery("from NoSuchEntity").list();
				fail();
			} catch (HibernateException expected) {
			}
			try {
				// Setting a named parameter that the query does not have also fails, and its type
				// must stay HibernateException.
				proxy.createSQLQuery("select Name from Tables").setParameter("id", 1);
				fail();
			} catch (HibernateException expected) {
			}
		} finally {
			// The real session is closed in finally, whatever happened through the proxy.
			s.close();
		}
	}

	private static int openConnections() throws Exception {
		// Counts the sessions the stub database reports, including the one opened here.
		try (Connection c = DriverManager.getConnection(jdbc.getProperty("jdbc.url"), "sa", "");
				ResultSet rs = c.createStatement().executeQuery("select count(*) from INFORMATION_SCHEMA.SESSIONS")) {
			rs.next();
			return rs.getInt(1);
		}
	}

	@Test
	public void selfCheckAndIdLookupCloseWhatTheyOpen() throws Exception {
		// 数据库自检的连接与 findByIndentiyId 打开的 session 用后关闭
		int open = openConnections();
		assertTrue(new SystemUpdateManager().testDatabase());
		// The count returns to where it was only if the self check closed its connection.
		assertEquals(open, openConnections());
		SessionFactory sf = db.getSessionFactory();
		// Statistics start counting here, so only the sessions opened by the lookup below are
		// compared.
		sf.getStatistics().setStatisticsEnabled(true);
		GenericHibernateDaoImpl<Object, Integer> dao = new GenericHibernateDaoImpl<Object, Integer>(Object.class);
		dao.setSessionFactory(sf);
		dao.findByIndentiyId(1);
		// Equal open and close counts show that the lookup closed every session it opened.
		assertEquals(sf.getStatistics().getSessionOpenCount(), sf.getStatistics().getSessionCloseCount());
	}
}
