/*
 * Starts the application through WebAppHarness on a database seeded with four SysConfig rows, then
 * checks the shop settings that startup left in MchntCacheUtils.
 */
package service;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import org.junit.Test;

import service.util.MchntCacheUtils;

/** 启动: Spring 上下文按 web.xml 起来, AutoUpdateListener 执行 init_sqls.xml, InitListener 把数据库里的门店设置读进 MchntCacheUtils */
public class StartupTest {

	@Test
	public void initListenerFillsShopSettingsFromDatabase() throws Exception {
		WebAppHarness app = new WebAppHarness();
		app.sql("insert into SysConfig(ID, S, I) values (5501, null, 321)",
				"insert into SysConfig(ID, S, I) values (5504, ' http://127.0.0.1:9/pay ', null)",
				"insert into SysConfig(ID, S, I) values (46, null, 1)",
				"insert into SysConfig(ID, S, I) values (48, null, 2)");
		// 类路径根上的 init_sqls.xml 先于 classes 里的那份: 升级语句改门店号, InitListener 读到的应是改后的值
		File initSqls = new File(app.webapp, "WEB-INF/classes/init_sqls.xml");
		// The update adds one to the row with ID 5501, so the seeded 321 becomes the 322 expected
		// below. That value proves the upgrade ran before the settings were read.
		Files.write(initSqls.toPath(), ("<init-sql><sqls><string>update SysConfig set I = I + 1 where ID = 5501</string>"
				+ "</sqls></init-sql>").getBytes("UTF-8"));
		try {
			app.start();
		} finally {
			// The file is deleted even if startup fails, so it cannot leak into other tests that
			// share the classes directory.
			initSqls.delete();
		}
		try {
			Map<?, ?> cache = MchntCacheUtils.getMchntCach();
			assertEquals(322, cache.get(MchntCacheUtils.SHOPID));
			// The stored value has spaces around it, and the assertions expect them trimmed. The
			// notify address is that trimmed value plus /mobserver/notify.do.
			assertEquals("http://127.0.0.1:9/pay", cache.get(MchntCacheUtils.PAYURL));
			assertEquals("http://127.0.0.1:9/pay/mobserver/notify.do", cache.get(MchntCacheUtils.NOTIFYURL));
			assertEquals(1, cache.get(MchntCacheUtils.ACCURACY));
			assertEquals(2, cache.get(MchntCacheUtils.WAY));
			// No row was seeded for this setting, and 0 is expected.
			assertEquals(0, cache.get(MchntCacheUtils.ISAUTOORCD));
		} finally {
			// Stopping in finally runs the listeners' shutdown even when an assertion fails.
			app.stop();
		}
	}
}
