/*
 * Small string helpers. The blank checks use toString after trimming, so text of only spaces
 * counts as empty, and getDateTime gives the current local time.
 */
package service.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class StringUtils {

	/**
	 * null 或 去空格后为空字符串
	 */
	public static boolean isEmptyOrNull(Object obj) {
		return obj == null || obj.toString().trim().length() == 0;
	}

	public static boolean isNotEmptyOrNull(Object obj) {
		return !isEmptyOrNull(obj);
	}

	/**
	 * 当前时间 yyyy-MM-dd HH:mm:ss
	 */
	public static String getDateTime() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}
}
