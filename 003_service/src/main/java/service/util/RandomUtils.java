package service.util;

/**
 * @功能描述 自定生成随机流水号
 */
public class RandomUtils {

	private static long last = 0;

	/**
	 * Seconds since 2020-01-01, so the year counts and the value still fits the int that callers
	 * parse; a call within the same second as the last takes the next number, so none repeats.
	 */
	public static synchronized String getRandom(){
		last = Math.max(last + 1, System.currentTimeMillis() / 1000 - 1577836800L);
		return String.valueOf(last);
	}

}
