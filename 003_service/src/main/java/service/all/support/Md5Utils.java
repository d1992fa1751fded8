/*
 * Holds one static method that signs a parameter map with a key and returns lowercase MD5 hex, or
 * null on any exception.
 */
package service.all.support;

import java.security.MessageDigest;
import java.util.Map;
import java.util.TreeMap;

/** 
* @类名 : Md5Utils 
* @功能 :支付网关签名
*/
public class Md5Utils {

	/**
	 * 参数按名称升序排列(空值与 sign、sign_type 不参与), 以 k1=v1&k2=v2 拼接后直接接上密钥, 取MD5小写十六进制。
	 * 出错返回 null
	 */
	public static String createSign(String signKey, Map<String, String> params) {
		try {
			StringBuilder sb = new StringBuilder();
			// TreeMap sorts keys in case-sensitive String order. For example, {b=2, a=1, sign=x}
			// with key K hashes "a=1&b=2K". A null map or a null key throws, and the method then
			// returns null.
			for (Map.Entry<String, String> entry : new TreeMap<String, String>(params).entrySet()) {
				String value = entry.getValue();
				if (value == null || value.length() == 0 || entry.getKey().equals("sign") || entry.getKey().equals("sign_type"))
					continue;
				if (sb.length() > 0)
					sb.append("&");
				sb.append(entry.getKey()).append("=").append(value);
			}
			sb.append(signKey);
			byte[] digest = MessageDigest.getInstance("MD5").digest(sb.toString().getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (Exception e) {
			return null;
		}
	}
}
