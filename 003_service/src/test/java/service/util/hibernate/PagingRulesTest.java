/*
 * Builds PageInfo objects directly, renders PageBar with and without a mock request, and runs
 * paging against a reflection-proxy Session that records each HQL it is given, so no database is
 * involved.
 */
package service.util.hibernate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.hibernate.Query;
import org.hibernate.Session;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;

/**
 * PageInfo 的 table 型 HQL 与分页总数, PageBar 的链接
 */
public class PagingRulesTest {

	private static PageInfo page(int current, int count) {
		// 15 rows per page; e.g. page(2, 3) is page 2 of 3 with 45 rows in total.
		return new PageInfo().setAllowSplit(true).setCurrentPage(current).setPageCount(count).setTotalCount(count * 15);
	}

	@Test
	public void pageBarLinksKeepTheRequestUrlInsideAttributeAndScript() throws Exception {
		// The path holds both quote kinds, to check how they are escaped in the generated links.
		MockHttpServletRequest request = new MockHttpServletRequest("GET", "/mobserver/a'b\".do");
		request.addParameter("q", "1");
		String html = new PageBar(page(2, 3), request).getHtml();
		assertTrue(html, html.contains("<a href='http://localhost/mobserver/a&#39;b&quot;.do?q=1&amp;page_num=1'>"));
		// Inside onChange the apostrophe is also backslash-escaped, because the browser decodes
		// &#39; back to ' before the script runs and would otherwise end the JavaScript string.
		assertTrue(html, html.contains("onChange=\"location.href='http://localhost/mobserver/a\\&#39;b&quot;.do?q=1&amp;page_num='+this.value;\""));
		// 没有请求时链接相对当前页面
		html = new PageBar(page(2, 3)).getHtml();
		// From page 2 of 3 the next link goes to page 3.
		assertTrue(html, html.contains("<a href='?page_num=3'>下一页</a>"));
	}

	@Test
	public void tableHqlAliasesEachFieldOnce() {
		// Unaliased fields take the name after the dot, count(u.x) becomes count, and the existing
		// alias n is not aliased again; note the two spaces before from.
		assertEquals("select new map(u.id as id, u.name as n, count(u.x) as count)  from Users u group by u.id",
				new PageInfo().setTableHql("select u.id, u.name as n, count(u.x) from Users u group by u.id").getHql());
	}

	@Test
	public void ownCountQueryIsUsedForPaging() {
		final List<String> run = new ArrayList<String>();
		final ClassLoader loader = getClass().getClassLoader();
		// Hibernate 3.6 的 count(*) 为 Long
		Session session = (Session) Proxy.newProxyInstance(loader, new Class[] { Session.class },
				(s, m, a) -> Proxy.newProxyInstance(loader, new Class[] { Query.class }, (q, qm, qa) -> {
					// Every Query method except list returns the query itself, so setter chains
					// such as paging limits keep working.
					if (!qm.getName().equals("list")) {
						return q;
					}
					// a holds the arguments of the Session call that produced this query, so a[0]
					// is the HQL string passed to it.
					run.add((String) a[0]);
					return ((String) a[0]).startsWith("select count") ? Arrays.asList(7L) : new ArrayList<Object>();
				}));
		PageInfo pageInfo = new PageInfo().setAllowSplit(true).setHql("from Menu m where m.enable=1")
				.setTotalHql("select count(*) from Menu m");
		assertEquals(7, pageInfo.execute(session).getTotalCount());
		// The count query runs first and is the given total HQL, used verbatim rather than derived
		// from the page query.
		assertEquals("[select count(*) from Menu m, from Menu m where m.enable=1]", run.toString());
	}
}
