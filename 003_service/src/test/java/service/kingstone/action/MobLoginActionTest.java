/*
 * Checks both login endpoints through a harness seeded with one users row (101) and one peopleInfo
 * row (103), comparing each reply as exact JSON text.
 */
package service.kingstone.action;

import static org.junit.Assert.assertEquals;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import service.WebAppHarness;
import service.util.UserCacheUtils;

/** 登录(MobLoginAction, /mobserver/mobLogin/<方法>.do): 服务员按工号与密码, 收银员按用户名与密码; hotway=false */
public class MobLoginActionTest {
	private static WebAppHarness app;

	@BeforeClass
	public static void start() throws Exception {
		app = new WebAppHarness();
		app.sql("insert into SysConfig(ID, I) values (5501, 321)",
				"insert into users(UserID, UserName, UserPwd, Access, MaxOddment) values ('101', '王五', 'abc', '点菜,退菜', 3)",
				"insert into peopleInfo(code, workNum, name) values ('xyz', '103', '赵六')");
		app.start();
	}

	@AfterClass
	public static void stop() {
		app.stop();
	}

	@Test
	public void mobLoginChecksStaffRowsAndCachesRights() throws Exception {
		assertEquals("{\"data\":{\"access\":\"点菜,退菜\",\"name\":\"王五\",\"userId\":\"101\"},\"status\":0}",
				app.call("/mobLogin/mobLogin.do", "workNum", " 101 ", "code", "abc"));
		// Reads the user cache that the login above just filled; run alone, this line depends on
		// that call.
		assertEquals("3.0000", UserCacheUtils.getUserCach("101").getMaxOddment().toString());
		// A peopleInfo login answers with name and id but no access field.
		assertEquals("{\"data\":{\"name\":\"赵六\",\"userId\":\"103\"},\"status\":0}", app.call("/mobLogin/mobLogin.do", "workNum", "103", "code", "xyz"));
	}

	@Test
	public void mobLoginRefusesWrongOrEmptyCode() throws Exception {
		assertEquals("{\"message\":\"账号/密码错误\",\"status\":1}", app.call("/mobLogin/mobLogin.do", "workNum", "101", "code", "abd"));
		// An empty code gives a different message from a wrong one.
		assertEquals("{\"message\":\"请重新登陆金小二！\",\"status\":1}", app.call("/mobLogin/mobLogin.do", "workNum", "101", "code", ""));
	}

	@Test
	public void mobLoginUserChecksUserNameAndPassword() throws Exception {
		// mobLoginUser takes the user name, not the ID, in workNum.
		assertEquals("{\"total\":1,\"error\":\"\",\"rows\":[{\"UserID\":\"101\",\"UserName\":\"王五\"}]}",
				app.call("/mobLogin/mobLoginUser.do", "workNum", "王五", "code", "abc"));
		assertEquals("{\"total\":0,\"error\":\"\",\"rows\":[]}", app.call("/mobLogin/mobLoginUser.do", "workNum", "王五", "code", "x"));
	}
}
