package service.util;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * @功能描述 自定生成随机流水号
 */
public class RandomUtils {


	/**
	 * Second resolution with no year, so two calls in the same second return the same value.
	 */
	public static String getRandom(){
		SimpleDateFormat sdf=new SimpleDateFormat("MMddHHmmss");
		Date d=new Date();
		String str=sdf.format(d);
		return str;
	}

}
