/*
 * Builds the result one char at a time. pinyin4j gives the readings of a char, the first letter of
 * the first reading is used, and the whole result is upper-cased. A null src throws.
 */
package service.util.data;

import net.sourceforge.pinyin4j.PinyinHelper;

/**
 * 汉字转拼音首字母(大写), 用于菜品首字母查找; 非汉字原样保留
 */
public class StringFirstLetter {

	public static String getFirstChart(String src) {
		StringBuilder sb = new StringBuilder();
		for (char c : src.toCharArray()) {
			String[] pinyin = PinyinHelper.toHanyuPinyinStringArray(c);
			sb.append(pinyin != null && pinyin.length > 0 ? pinyin[0].charAt(0) : c);
		}
		return sb.toString().toUpperCase();
	}
}
