/*
 * Static fastjson helpers: toJson serialises, the parse helpers rethrow any parser exception as a
 * ServiceException whose message is 解析失败: plus the cause's message, and getTime reads a nested
 * millisecond value as local date-time text.
 */
package service.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import service.all.exception.ServiceException;

public class JsonUtils {
	public static String toJson(Object o) {
		// WriteMapNullValue keeps null entries and fields; DisableCircularReferenceDetect writes a
		// repeated object in full each time instead of as a $ref reference.
		return JSON.toJSONString(o, SerializerFeature.WriteMapNullValue, SerializerFeature.DisableCircularReferenceDetect);
	}
	public static Map<?, ?> toMap(String json) {
		try{
			return JSON.parseObject(json, Map.class);
		} catch (Exception e) {
			throw new ServiceException("解析失败:" + e.getMessage());
		}
	}
	public static Map<String, Object> toHashMap(String json) {
		try{
			return JSON.parseObject(json, HashMap.class);
		} catch (Exception e) {
			throw new ServiceException("解析失败:" + e.getMessage());
		}

	}
	public static List<?> toList(String json) {
		try{
			return JSON.parseObject(json, List.class);
		} catch (Exception e) {
			throw new ServiceException("解析失败:" + e.getMessage());
		}
	}
	public static List<?> toList(String json, Class<?> c) {
		try{
			// Unlike toList(String), each array element is converted to class c.
			return JSON.parseArray(json, c);
		} catch (Exception e) {
			throw new ServiceException("解析失败:" + e.getMessage());
		}
	}
	public static <T> T toObject(String json, Class<T> c) {
		try {
			return JSON.parseObject(json, c);
		} catch (Exception e) {
			throw new ServiceException("解析失败:" + e.getMessage());
		}
	}
	/**
	 * Reads field key of JSON json as a nested object and formats its "time" millisecond value, e.g.
	 * {"d":{"time":0}} with key "d" gives the epoch in local time.
	 */
	public static String getTime(String json, String key) {
        // A new formatter per call avoids sharing SimpleDateFormat, which is not thread-safe,
        // across callers of this static method.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        JSONObject jsonObject = JSONObject.parseObject(json);
        String dt = jsonObject.getString(key);

        JSONObject timeJson = JSONObject.parseObject(dt);
		try{
			Object time = timeJson.get("time");
			// toString then parseLong accepts a numeric or a quoted time; a missing or non-numeric
			// time ends in the catch and gives an empty string.
			long millis = Long.parseLong(time.toString());
			return sdf.format(new Date(millis));
		}catch (Exception e){
			return "";
		}

	}
}
