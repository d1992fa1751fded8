package service.util;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import service.util.update.SystemUpdateManager;

public class LogUtil
{
	/**
	 * Every entry is logged at info level and only when SystemUpdateManager.getDebug() is true.
	 */
	private static final Logger logger = LoggerFactory.getLogger("LogUtil");
	/**
	 * @功能 打印输出信息
	 * @param title 信息标题
	 * @param info 信息内容
	 */
	public static void info(String title, String info) {
		// 记录当前日期时分秒
		Date day = new Date();
		// A new formatter per call, since SimpleDateFormat is not thread-safe.
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// 获取当前配置是否为开发环境或测试环境
		if (SystemUpdateManager.getDebug()) {
			// 打印信息
			logger.info(df.format(day)+" "+title+":"+info);
		}
	}
	
	/**
	 * @功能 打印输出信息
	 * @param title 信息内容
	 */
	public static void info(String title) {
		// 记录当前日期时分秒
		Date day = new Date();
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// 获取当前配置是否为开发环境或测试环境
		if (SystemUpdateManager.getDebug()) {
			//打印信息
			logger.info(df.format(day)+" "+title);
		}
	}

	/**
	 * @功能 输出请求信息
	 * @param request http请求上下文
	 * @throws Exception 异常捕获
	 */
	public static void request(HttpServletRequest request) throws Exception {
		info("URL : " + request.getRequestURL().toString());
		info("HTTP_METHOD : " + request.getMethod());
		info("IP : " + request.getRemoteAddr());
		// 读取请求内容
		BufferedReader reader = new BufferedReader(new InputStreamReader(request.getInputStream(), "utf-8"));
		String line = "";
		StringBuffer buff = new StringBuffer();
		// Line breaks are dropped, so a multi-line body is logged as one line.
		while ((line = reader.readLine()) != null) {
			buff.append(line);
		}
		// 请求的内容
		String body = buff.toString();
		// The body is read even when debug is off; only the log output is suppressed.
		info("json",body);
	}

	/**
	 * @功能 输出请求信息
	 * @param request http请求上下文
	 * @param title 信息标题
	 * @param info 信息内容
	 * @throws Exception 异常捕获
	 */
	public static void request(HttpServletRequest request, String title, String info) throws Exception {
		// Unlike the one-argument overload, this leaves the body stream untouched and logs the
		// given info.
		info("URL : " + request.getRequestURL().toString());
		info("HTTP_METHOD : " + request.getMethod());
		info("IP : " + request.getRemoteAddr());
		info(title, info);
	}
}
