/*
 * Holds the service's store settings and database setup as shared static state. getConnection
 * opens a JDBC connection from jdbc.properties in the base config folder and, whether or not that
 * succeeds, reloads shop.properties into the public static fields through getShopData.
 * updateDatabase, run at start-up, uses such a connection to execute the SQL listed in
 * init_sqls.xml on the classpath. wxSync posts base store data to the wx.sync address taken from
 * those settings.
 */
package service.util.update;

import com.alibaba.fastjson.JSON;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.xml.DomDriver;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.Properties;

import net.sf.json.JSONObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import service.all.pojo.R;
import service.all.service.DownLoadService;
import service.all.support.Assert;
import service.kingstone.action.DownLoadAction;
import service.util.HttpUtils;
import service.util.MobserverHome;
import service.util.spring.SpringContextHolder;

public class SystemUpdateManager {
	static final Logger logger = LoggerFactory
			.getLogger(DownLoadAction.class);
	/**
	 * Both file names are resolved against MobserverHome.getBaseConf() and its separator.
	 */
	private static String jdbcFile = "jdbc.properties";

	private static String shopFile = "shop.properties";

	/**
	 * Filled by getShopData, and each holds "" until the first load. A string key missing from
	 * shop.properties sets its field to null, except hotwayHost, which keeps its old value.
	 */
	public static String accessKey = "";
	public static String secretKey = "";
	public static String path = "";
	public static String wxSync = "";
	public static String API = "";
	public static String mupload = "";
	public static String uploadTime = "";
	public static String bucket = "";
	public static String cleanConfig = "";
	/**
	 * getShopData only ever sets debug, allpay, hotway and hotwayKds to true, never back to false.
	 * One load with a flag on therefore keeps it on through later reloads. Only isCheckRe is reset
	 * on each load.
	 */
	public static Boolean debug = false;
	public static Boolean isCheckRe = true;
	public static Boolean allpay = false;
	public static Boolean hotway = false;
	public static Boolean hotwayKds =  false;
	public static String hotwayHost = "";

	/**
	 * Returns an open connection, which the caller must close. It returns null if any step fails,
	 * such as a missing file or property, an unknown driver class or a refused login.
	 */
	public static Connection getConnection() {
		System.out.println("---------------------->");

		String slash = MobserverHome.getSeparator();

		Connection conn = null;

		try {
			String filePath = MobserverHome.getBaseConf() + slash + jdbcFile;
			File file = new File(filePath);
			InputStream is = new FileInputStream(file);
			if (!file.exists()) {
				logger.error("读取环境变量失败");
			}
			Properties jdbc = new Properties();
			jdbc.load(is);
			is.close();
			String driverClassName = jdbc.getProperty("jdbc.driverClassName");
			String url = jdbc.getProperty("jdbc.url");
			// Properties.load reads the file as ISO-8859-1, so the URL is re-decoded as GBK to
			// recover GBK-encoded non-ASCII characters in it.
			url = new String(url.getBytes("ISO8859-1"), "GBK");

			String userName = jdbc.getProperty("jdbc.username");
			String password = jdbc.getProperty("jdbc.password");

			Class.forName(driverClassName);
			conn = DriverManager.getConnection(url, userName, password);

		} catch (Exception ex) {
			conn = null;
		} finally {getShopData(); }
		return conn;
	}

	// 数据库自检
	public boolean testDatabase() throws Exception {
		Connection conn = getConnection();
		if (conn != null) {
			conn.close();
			return true;
		} else
			return false;
	}

	/**
	 * Copies trimmed values from shop.properties into the static fields one by one. On any failure
	 * the stack trace is printed, and fields assigned before the failure keep their new values.
	 */
	public static void getShopData() {

		InputStream is = null;
		try {
			String slash = MobserverHome.getSeparator();
			String filePath = MobserverHome.getBaseConf() + slash + shopFile;
			File file = new File(filePath);
			is = new FileInputStream(file);
			if (!file.exists()) {
				logger.error("读取店铺信息失败");
			}
			Properties shop = new Properties();
			shop.load(is);

			wxSync = shop.getProperty("wx.sync");
			if (wxSync != null) {
				wxSync = wxSync.trim();
			}

			API = shop.getProperty("server.api");
			if (API != null) {
				API = API.trim();
			}

			mupload = shop.getProperty("muplad.api");
			if (mupload != null) {
				mupload = mupload.trim();
			}

			uploadTime = shop.getProperty("muplad.time");
			if (uploadTime != null) {
				uploadTime = uploadTime.trim();
			}

			accessKey = shop.getProperty("accessKey");
			if (accessKey != null) {
				accessKey = accessKey.trim();
			}

			secretKey = shop.getProperty("secretKey");
			if(secretKey != null){
				secretKey = secretKey.trim();
			}

			path = shop.getProperty("path");
			if(path != null){
				path = path.trim();
			}

			bucket = shop.getProperty("bucket");
			if(bucket != null){
				bucket = bucket.trim();
			}

			cleanConfig = shop.getProperty("clean.config");
			if(cleanConfig != null){
				cleanConfig = cleanConfig.trim();
			}

			String sdebug = shop.getProperty("debug");
			if(sdebug != null){
				sdebug = sdebug.trim();
				if(sdebug.equals("true")){
					debug = true;
				}
			}
			System.out.println(filePath + "配置文件debug： " + debug);
			// Reset before reading so that isCheck defaults to true when the key is absent. Any
			// present value other than "true", such as "false" or "yes", turns it off.
			isCheckRe = true;
			String sisCheck = shop.getProperty("isCheck");
			if(sisCheck != null){
				sisCheck = sisCheck.trim();
				if(sisCheck.equals("true")){
					isCheckRe = true;
				}else{
					isCheckRe = false;
				}
			}
			System.out.println(filePath + "配置文件isCheck： " + isCheckRe);

			String sallpay = shop.getProperty("allpay");
			if(sallpay != null){
				sallpay = sallpay.trim();
				// Unlike the other flags, allpay is turned on by the value 1, so allpay=true
				// leaves it unchanged.
				if(sallpay.equals("1")){
					allpay = true;
				}
			}

			String ishotway = shop.getProperty("hotway");
			if(ishotway != null){
				ishotway = ishotway.trim();
				if(ishotway.equals("true")){
					hotway = true;
				}
			}
			
			String ishotwayKds = shop.getProperty("hotwayKds");
			if(ishotwayKds != null){
				ishotwayKds = ishotwayKds.trim();
				if(ishotwayKds.equals("true")){
					hotwayKds = true;
				}
			}
			
			String host = shop.getProperty("hotwayHost");
			if(host !=null){
				hotwayHost = host.trim();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}finally {
			if(is != null){
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			
		}
	}

	/**
	 * 更新数据库
	 */
	public static void updateDatabase() throws Exception {

		// This local path hides the static path field. It is the file-system path of init_sqls.xml
		// as found by the class loader.
		String path = SystemUpdateManager.class.getClassLoader()
				.getResource("init_sqls.xml").toURI().getPath();
		logger.info("正在检测数据库连接是否有效......");
		Connection conn = getConnection();
		if (conn == null) {
			logger.info("系统数据库异常：无效的数据库连接!请检查数据库连接设置文件,并确定数据库是否安装sp3以上补丁。");
			return;
		}
		InputStream is = null;
		try{
			logger.info("数据库连接检测通过!");
			File file = new File(path);

			if (file.exists()) {
				logger.info("执行数据库升级");

				is = new FileInputStream(file);
				XStream xs = new XStream(new DomDriver());
				InputStreamReader reader = new InputStreamReader(is, "UTF-8");
				// The root element init-sql maps to InitSql, and allowTypes permits XStream to
				// build that class, whose sqls array holds the statements.
				xs.alias("init-sql", InitSql.class);
				xs.allowTypes(new Class[] { InitSql.class });
				InitSql init = (InitSql) xs.fromXML(reader);

				is.close();
				Statement state = conn.createStatement();
				// Statements run in file order on one Statement, and those failing Assert.notNULL
				// are skipped. An exception stops the rest and reaches the caller after the
				// finally block closes the stream and the connection. Under JDBC's default
				// auto-commit, statements already run stay applied.
				for (String sql : init.sqls) {
					if (Assert.notNULL(sql)) {
						logger.info(new StringBuilder("升级库语句:")
								.append(sql).toString());
						state.executeUpdate(sql);
					}
				}

				state.close();
				logger.info("数据库升级完毕");
			} else {
				logger.info("未找到数据库更新文件！");

			}
		}finally{
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// conn is non-null here, because the null case returned before the try.
			conn.close();
		}
	}

	public static String getAPI() {
		return API;
	}

	public static void setAPI(String aPI) {
		API = aPI;
	}

	public static String getWxSync() {
		return wxSync;
	}

	public static void setWxSync(String wxSync) {
		SystemUpdateManager.wxSync = wxSync;
	}

	public static String getMupload() {
		return mupload;
	}

	public static void setMupload(String mupload) {
		SystemUpdateManager.mupload = mupload;
	}

	public static String getUploadTime() {
		return uploadTime;
	}

	public static void setUploadTime(String uploadTime) {
		SystemUpdateManager.uploadTime = uploadTime;
	}
	/**
	 * 把门店基础数据(与 downLoadAll 相同)以 JSON 发送到 wx.sync 地址, 返回同步服务器的应答, 失败返回 null
	 */
	public static String wxSync() throws Exception {
		// Needs the Spring context to be ready for the downLoadService lookup. The target URL is
		// the static wxSync field, not this method.
		DownLoadService downLoadService = (DownLoadService) SpringContextHolder.getBean("downLoadService");
		R<Object> r = new R<Object>();
		r.setData(DownLoadAction.downLoadBase(downLoadService, null));
		return HttpUtils.httpPostJson(wxSync, JSONObject.fromObject(JSON.toJSONString(r)));
	}

	public static String getAccessKey() {
		return accessKey;
	}

	public static void setAccessKey(String accessKey) {
		SystemUpdateManager.accessKey = accessKey;
	}

	public static String getSecretKey() {
		return secretKey;
	}

	public static void setSecretKey(String secretKey) {
		SystemUpdateManager.secretKey = secretKey;
	}

	public static String getPath() {
		return path;
	}

	public static void setPath(String path) {
		SystemUpdateManager.path = path;
	}

	public static String getBucket() {
		return bucket;
	}

	public static void setBucket(String bucket) {
		SystemUpdateManager.bucket = bucket;
	}

	public static Boolean getDebug() {
		return debug;
	}

	public static void setDebug(Boolean debug) {
		SystemUpdateManager.debug = debug;
	}
	
	public static Boolean getHotway() {
		return hotway;
	}

	public static void setHotway(Boolean hotway) {
		SystemUpdateManager.hotway = hotway;
	}

	public static Boolean getHotwayKds() {
		return hotwayKds;
	}

	public static void setHotwayKds(Boolean hotwayKds) {
		SystemUpdateManager.hotwayKds = hotwayKds;
	}

	public static String getHotwayHost() {
		return hotwayHost;
	}

	public static void setHotwayHost(String hotwayHost) {
		SystemUpdateManager.hotwayHost = hotwayHost;
	}

	/**
	 * Exposes isCheckRe under the property name isCheck, matching its shop.properties key.
	 */
	public static Boolean getIsCheck() {
		return isCheckRe;
	}

	public static void setIsCheck(Boolean isCheckRe) {
		SystemUpdateManager.isCheckRe = isCheckRe;
	}

	public static Boolean getAllpay() {
		return allpay;
	}

	public static void setAllpay(Boolean allpay) {
		SystemUpdateManager.allpay = allpay;
	}
	
	

}
