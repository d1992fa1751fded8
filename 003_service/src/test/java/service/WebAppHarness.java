/*
 * Runs the web application inside the test JVM with no server. The constructor prepares a private
 * copy of the application and its database. start then builds the servlet context, initializes
 * each listener, and finally initializes the DispatcherServlet. request, call and post build mock
 * requests, which handle passes to that servlet in the calling thread. stop destroys the servlet
 * and then the listeners, newest first. sql, one and connection open their own JDBC connections
 * from the same properties, so tests can seed and inspect rows before and after requests.
 */
package service;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

import org.springframework.core.io.FileSystemResourceLoader;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockServletConfig;
import org.springframework.mock.web.MockServletContext;
import org.springframework.web.servlet.DispatcherServlet;

/**
 * 测试用: 按应用自己的 web.xml 启动(context-param、监听器依次、DispatcherServlet "mobserver"), 请求用 spring-test 的
 * mock 对象交给 DispatcherServlet。测试类路径根的上级(构建目录下 testapp/WEB-INF)放 src/main/webapp 的副本,
 * 其 jdbc.properties 指向每个实例新建的替身库。
 * 用法: new WebAppHarness() -> sql(...) 写测试数据 -> start() -> call/post(...) -> stop()
 */
public class WebAppHarness {
	/** 应用根目录(副本), WEB-INF 在其下 */
	public final File webapp;
	/**
	 * Loaded from the copied jdbc.properties. Its url, username and password open every test
	 * connection.
	 */
	private final Properties jdbc = new Properties();
	private MockServletContext servletContext;
	/**
	 * Kept newest first, so stop runs contextDestroyed in reverse order of initialization.
	 */
	private final List<ServletContextListener> listeners = new ArrayList<ServletContextListener>();
	private DispatcherServlet servlet;

	public WebAppHarness() throws Exception {
		// Two getParentFile calls step from the classpath root to the application root that holds
		// WEB-INF.
		webapp = new File(WebAppHarness.class.getClassLoader().getResource("").toURI()).getParentFile().getParentFile();
		// Existing files are replaced, so each instance starts from the configuration in the
		// sources.
		copy(new File("src/main/webapp").toPath(), webapp.toPath());
		// Each instance gets its own temp directory beside the application root, so instances do
		// not share data.
		File db = Files.createTempDirectory(webapp.getParentFile().toPath(), "db").toFile();
		File jdbcFile = new File(webapp, "WEB-INF/jdbc.properties");
		try (InputStream in = new FileInputStream(jdbcFile)) {
			jdbc.load(in);
		}
		// Only the url changes, and the driver, user and password stay as the sources set them.
		jdbc.setProperty("jdbc.url", "jdbc:posstub:" + new File(db, "pos").getAbsolutePath());
		try (OutputStream out = new FileOutputStream(jdbcFile)) {
			jdbc.store(out, "test");
		}
		// Loads the configured driver class before connection() asks DriverManager for a
		// connection.
		Class.forName(jdbc.getProperty("jdbc.driverClassName"));
	}

	private static void copy(Path from, Path to) throws Exception {
		try (Stream<Path> paths = Files.walk(from)) {
			// Files.walk returns a directory before its contents, so each target directory exists
			// before files are copied into it.
			for (Path p : (Iterable<Path>) paths::iterator) {
				Path target = to.resolve(from.relativize(p).toString());
				if (Files.isDirectory(p)) {
					Files.createDirectories(target);
				} else {
					Files.copy(p, target, StandardCopyOption.REPLACE_EXISTING);
				}
			}
		}
	}

	/** 在测试库上执行语句(建数据、查结果前用) */
	public void sql(String... statements) throws Exception {
		try (Connection conn = connection(); Statement st = conn.createStatement()) {
			for (String s : statements) {
				// Statements run in order on one connection, and the first failure stops the rest
				// and propagates.
				st.execute(s);
			}
		}
	}

	/** 查询结果首行首列, 没有行时为 null */
	public String one(String sql) throws Exception {
		try (Connection c = connection(); ResultSet rs = c.createStatement().executeQuery(sql)) {
			return rs.next() ? rs.getString(1) : null;
		}
	}

	/** 本机一个空闲端口(给测试起的替身用) */
	public static int freePort() throws Exception {
		// Port 0 lets the operating system choose a port. The socket closes on return, freeing
		// that port for the caller.
		try (ServerSocket s = new ServerSocket(0)) {
			return s.getLocalPort();
		}
	}

	public Connection connection() throws Exception {
		return DriverManager.getConnection(jdbc.getProperty("jdbc.url"), jdbc.getProperty("jdbc.username"),
				jdbc.getProperty("jdbc.password"));
	}

	public WebAppHarness start() throws Exception {
		String webXml = new String(Files.readAllBytes(new File(webapp, "WEB-INF/web.xml").toPath()), "UTF-8");
		// Resource paths resolve against the copied application root on the file system.
		servletContext = new MockServletContext("file:" + webapp.getAbsolutePath(), new FileSystemResourceLoader());
		servletContext.setContextPath("/mobserver");
		// Only text before the first filter element is searched, so parameters written later in
		// web.xml are not added. This also requires web.xml to contain a filter element, since
		// otherwise substring throws.
		Matcher m = Pattern.compile("<param-name>(.*?)</param-name>\\s*<param-value>(.*?)</param-value>")
				.matcher(webXml.substring(0, webXml.indexOf("<filter>")));
		while (m.find()) {
			servletContext.addInitParameter(m.group(1), m.group(2));
		}
		m = Pattern.compile("<listener-class>(.*?)</listener-class>").matcher(webXml);
		while (m.find()) {
			// Each listener is created through its no-argument constructor and initialized in
			// document order, after all context parameters are set.
			ServletContextListener listener = (ServletContextListener) Class.forName(m.group(1)).newInstance();
			listener.contextInitialized(new ServletContextEvent(servletContext));
			listeners.add(0, listener);
		}
		servlet = new DispatcherServlet();
		// The name mobserver gives DispatcherServlet its default namespace, mobserver-servlet, for
		// locating its configuration.
		servlet.init(new MockServletConfig(servletContext, "mobserver"));
		return this;
	}

	/** 发往 /mobserver&lt;path&gt;(如 "/queryInfo/findGQ.do")的请求, 参数另加 */
	public MockHttpServletRequest request(String path) {
		// For path /queryInfo/findGQ.do the URI becomes /mobserver/queryInfo/findGQ.do, with
		// /queryInfo/findGQ.do as the servlet path.
		MockHttpServletRequest request = new MockHttpServletRequest(servletContext, "POST", "/mobserver" + path);
		request.setContextPath("/mobserver");
		request.setServletPath(path);
		request.setCharacterEncoding("UTF-8");
		return request;
	}

	public MockHttpServletResponse handle(MockHttpServletRequest request) throws Exception {
		MockHttpServletResponse response = new MockHttpServletResponse();
		servlet.service(request, response);
		return response;
	}

	/** 表单参数按 名, 值, 名, 值 ... 给出, 返回应答正文 */
	public String call(String path, String... nameValues) throws Exception {
		MockHttpServletRequest request = request(path);
		// The bound i + 1 < length drops a trailing name that has no value. For example, ("a",
		// "1", "b") adds only a=1.
		for (int i = 0; i + 1 < nameValues.length; i += 2) {
			request.addParameter(nameValues[i], nameValues[i + 1]);
		}
		return handle(request).getContentAsString();
	}

	/** 请求体为 JSON 文本, 返回应答正文 */
	public String post(String path, String json) throws Exception {
		MockHttpServletRequest request = request(path);
		request.setContentType("application/json");
		request.setContent(json.getBytes("UTF-8"));
		return handle(request).getContentAsString();
	}

	public void stop() {
		// The check allows stop after a failed start. Listeners initialized before the failure are
		// still destroyed.
		if (servlet != null) {
			servlet.destroy();
		}
		for (ServletContextListener listener : listeners) {
			listener.contextDestroyed(new ServletContextEvent(servletContext));
		}
	}
}
