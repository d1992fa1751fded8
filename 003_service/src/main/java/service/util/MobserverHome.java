/*
 * Finds the directory above the classpath root from the URL of the empty resource name.
 * getBaseConf returns the same path, and any failure yields an empty string.
 */
package service.util;

import java.io.File;

/**
 * 配置文件所在目录: 类路径根(WEB-INF/classes)的上级, 即 WEB-INF
 */
public class MobserverHome {

	public static String getSeparator() {
		return File.separator;
	}

	public static String getWebPath() {
		try {
			return new File(MobserverHome.class.getClassLoader().getResource("").toURI()).getParent();
		} catch (Exception e) {
			return "";
		}
	}

	public static String getBaseConf() {
		return getWebPath();
	}
}
