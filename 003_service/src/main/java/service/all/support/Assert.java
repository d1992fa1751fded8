package service.all.support;

/** 
* @类名 : Assert 
* @功能 :空值判断, null 与空字符串都算空
*/
public class Assert {

	public static boolean notNULL(Object obj) {
		// Goes by toString, so any object whose text is empty also counts as null, e.g. an empty
		// StringBuilder.
		return obj != null && obj.toString().length() > 0;
	}

	public static boolean isNULL(Object obj) {
		return !notNULL(obj);
	}
}
