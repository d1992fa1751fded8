/*
 * Starts one web app for the whole class, with an HTTP stub playing both the image store and the
 * sync target, and points the shop's path setting at that stub. It seeds image files and database
 * rows, then calls the big-image list, upload and sync endpoints through the harness. The stub
 * records what it receives, so tests read that record back over HTTP. Tests that swap a
 * SystemUpdateManager address restore it in finally, since app and store are shared by every test.
 */
package service.sys.page.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.Scanner;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.util.FileSystemUtils;
import org.springframework.web.util.NestedServletException;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;

import service.WebAppHarness;
import service.util.update.SystemUpdateManager;
import stubs.http.HttpHostsStub;

/** 大图列表(ImageAction)与菜品图片上传到图片存储替身(UploadBaseInfoAction) */
public class ImageActionTest {
	private static WebAppHarness app;
	private static String store;

	@BeforeClass
	public static void start() throws Exception {
		store = "http://127.0.0.1:" + WebAppHarness.freePort();
		HttpHostsStub.main(new String[] { store.substring(7) });
		app = new WebAppHarness();
		File shop = new File(app.webapp, "WEB-INF/shop.properties");
		// ISO-8859-1 maps each byte to exactly one char, so all other bytes are written back
		// unchanged; only a path= line that follows a newline is replaced, so one on the first
		// line would be kept.
		Files.write(shop.toPath(), new String(Files.readAllBytes(shop.toPath()), "ISO-8859-1")
				.replaceAll("\npath=.*", "\npath=" + store).getBytes("ISO-8859-1"));
		// Leftovers from an earlier run could add list entries or leave menuimg/default.jpg in
		// place, which would break the first assertion of the upload test.
		FileSystemUtils.deleteRecursively(new File(app.webapp, "menuimg"));
		FileSystemUtils.deleteRecursively(new File(app.webapp, "images"));
		File big = new File(app.webapp, "images/bigMenu");
		big.mkdirs();
		// Three images and one text file; the list test expects exactly three entries, so the text
		// file must not be listed.
		for (String name : new String[] { "H_101.jpg", "c_102.png", "tea.gif", "notes.txt" }) {
			Files.write(new File(big, name).toPath(), name.getBytes());
		}
		// Shop 1001 supplies the 1001_ prefix of stored keys; dish 21 has an 8-byte ShowImg, and
		// dish 22 has none, so it depends on the default image.
		app.sql("insert into SysConfig(ID, I) values (5501, 1001)", "insert into Station(ID, shopId) values (1, '1001')",
				"insert into Category(ID, Name) values (2, '凉菜')",
				"insert into Menu(ID, Name, CategoryID, ShowImg) values (21, '拍黄瓜', 2, X'FFD8FF0102030405')",
				"insert into Menu(ID, Name, CategoryID) values (22, '皮蛋豆腐', 2)", "insert into Hall(ID, Name) values (1, '大厅')",
				"insert into users(UserID, UserName, UserPwd) values ('001', '张三', '123')");
		app.start();
	}

	@AfterClass
	public static void stop() {
		app.stop();
	}

	@Test
	public void jsonImgListsBigImagesWithAppUrls() throws Exception {
		JSONArray list = JSON.parseArray(app.call("/image/jsonImg.do", "initTable", "{\"table\":\"bigImg\",\"uuid\":\"ipad1\"}"));
		assertEquals(3, list.size());
		for (Object o : list) {
			com.alibaba.fastjson.JSONObject img = (com.alibaba.fastjson.JSONObject) o;
			String pic = img.getString("pic");
			// pic is the lower-cased file name without its extension; the H_ file gets type 0 and
			// a URL under the app.
			if (pic.equals("h_101")) {
				assertEquals("http://localhost/mobserver/images/bigMenu/H_101.jpg", img.getString("path"));
				assertEquals(0, img.getIntValue("type"));
			} else {
				// c_102 gives type 1, and the file with neither prefix has no type field at all,
				// so get returns null.
				assertEquals(pic.equals("c_102") ? 1 : null, img.get("type"));
			}
		}
	}

	@Test
	public void uploadFileSendsDishImagesToStore() throws Exception {
		// Without menuimg/default.jpg, dish 22 is reported as not uploaded and nothing is stored
		// for it.
		assertEquals("文件传输完成未上传的菜品id: 22,未设置默认图片 , 文件名为default.jpg", app.call("/uploadBaseInfo/uploadFile.do"));
		String files = read(store + "/stub/files");
		// size 8 is the byte length of dish 21's ShowImg literal.
		assertTrue(files.contains("{\"key\":\"mobserver/1001_21\",\"size\":8}") && !files.contains("1001_22"));
		Files.write(new File(app.webapp, "menuimg/default.jpg").toPath(), new byte[] { 1, 2, 3 });
		// Once the default exists, dish 22 is still named in the message but is stored with the 3
		// default bytes.
		assertEquals("文件传输完成未上传的菜品id: 22,", app.call("/uploadBaseInfo/uploadFile.do"));
		files = read(store + "/stub/files");
		assertTrue(files.contains("{\"key\":\"mobserver/1001_21\",\"size\":8}") && files.contains("{\"key\":\"mobserver/1001_22\",\"size\":3}"));
	}

	@Test
	public void initTableNotJsonAndStoreDown() throws Exception {
		try {
			// A bare string that is not JSON ends in a json-lib JSONException, which the servlet
			// layer wraps.
			app.call("/image/jsonImg.do", "initTable", "bigImg");
			fail();
		} catch (NestedServletException e) {
			assertTrue(e.getCause() instanceof net.sf.json.JSONException);
		}
		String path = SystemUpdateManager.path;
		// Nothing listens on port 1, so the connection fails and the upload answers with failure;
		// finally puts the stub address back for the other tests.
		SystemUpdateManager.path = "http://127.0.0.1:1";
		try {
			assertEquals("文件传输失败", app.call("/uploadBaseInfo/uploadFile.do"));
		} finally {
			SystemUpdateManager.path = path;
		}
	}

	@Test
	public void transmitDataSendsBaseDataToSync() throws Exception {
		// Before wxSync points at the stub, the sync call answers with the generic error text.
		assertEquals("系统异常", app.call("/uploadBaseInfo/transmitData.do"));
		String sync = SystemUpdateManager.wxSync;
		SystemUpdateManager.wxSync = store + "/wx/sync";
		try {
			String answer = app.call("/uploadBaseInfo/transmitData.do");
			// "hall":1 matches the single seeded Hall row.
			assertTrue(answer, answer.startsWith("{\"code\":0,\"msg\":\"同步成功\"") && answer.contains("\"hall\":1"));
		} finally {
			SystemUpdateManager.wxSync = sync;
		}
		String synced = read(store + "/stub/sync");
		assertTrue(synced, synced.contains("\"name\":\"大厅\"") && synced.contains("\"userName\":\"张三\""));
	}

	private static String read(String url) throws Exception {
		try (Scanner s = new Scanner(new URL(url).openStream(), "UTF-8")) {
			// \A matches only at the start of input, so next() returns the whole body; an empty
			// body would throw NoSuchElementException.
			return s.useDelimiter("\\A").next();
		}
	}
}
