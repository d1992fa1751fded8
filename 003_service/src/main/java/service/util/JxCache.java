/*
 * Keeps values in one static, process-wide concurrent map, each stored together with its absolute
 * expiry time. put overwrites an existing key.
 */
package service.util;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 带过期时间的缓存
 */
public class JxCache {

	private static final Map<String, Object[]> cache = new ConcurrentHashMap<String, Object[]>();

	/**
	 * 存入, millis 毫秒后过期
	 */
	public static void put(String key, Object value, long millis) {
		cache.put(key, new Object[] { value, System.currentTimeMillis() + millis });
	}

	/**
	 * 取值, 不存在或已过期返回 null
	 */
	public static Object get(String key) {
		Object[] item = cache.get(key);
		if (item == null)
			return null;
		// An expired entry is removed only when it is read, so millis of 0 or less makes the next
		// get return null.
		if (System.currentTimeMillis() >= (Long) item[1]) {
			cache.remove(key);
			return null;
		}
		return item[0];
	}
}
