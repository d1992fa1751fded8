/*
 * Wraps JSON POST calls to the host returned by SystemUpdateManager.getHotwayHost(). Each public
 * method picks a path constant and hands the caller's JSON to unpackResult, which calls
 * httpPostJson and parses the reply body into a HotResult. Errors during the request, non-200
 * replies and empty bodies do not escape unpackResult. They come back as a HotResult with status
 * 300 and a message, so callers test isSucc() instead of catching. hotwayDown also unwraps the
 * result's data array.
 */
package service.kingstone.hotway;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;

import java.lang.reflect.Type;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.util.EntityUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import service.kingstone.hotway.response.HotResult;
import service.util.update.SystemUpdateManager;

public class ApiPostUtil {
	static final Logger logger=LoggerFactory.getLogger(ApiPostUtil.class);
	private static final String DOWN="/down";//下载基础信息
	private static final String DOWN_HALL="/down-hall";//自动同步全量:区域
	private static final String DOWN_TABLE="/down-table";//自动同步全量:餐台
	private static final String DOWN_MAP="/down-map";//自动同步全量:绑定菜品餐码
	private static final String BIND_MAP="/bind-map";//一键绑定餐码
	private static final String DISH="/auto-dish";//自动出餐
	private static final String LOGIN="/login";//员工登录
	private static final String QUERY="/query";//查询
	private static final String RUSH="/rush";
	private static final String PRINT="/print";//打印
	private static final String KDS_OPTION="/kds/option";
	//基础数据下载
	public static JSONArray hotwayDown(JSONObject jsonObject){
		HotResult<JSONArray>hotResult=unpackResult(DOWN,jsonObject);
		String task=jsonObject.getString("task");
		// The task value picks the path. Any task beginning with "table" (such as "tables") goes
		// to /down-table, "hall" and "menuMap" are matched ignoring case, and every other task
		// uses /down.
		if(task.startsWith("table"))
			hotResult=unpackResult(DOWN_TABLE,jsonObject);
		else if(task.equalsIgnoreCase("hall"))
			hotResult=unpackResult(DOWN_HALL,jsonObject);
		else if(task.equalsIgnoreCase("menuMap"))
			hotResult=unpackResult(DOWN_MAP,jsonObject);
		else
			hotResult=unpackResult(DOWN,jsonObject);
		JSONArray array=new JSONArray();
		// A failed result yields an empty array, so to callers a failed download looks like an
		// empty table.
		if(hotResult.isSucc())array=hotResult.getData();
		return array;
	}
	//绑定餐码
	public static<T>HotResult<T> hotwayBindMap(JSONObject jsonObject){
		return unpackResult(BIND_MAP,jsonObject);
	}
	//推送出餐
	public static<T>HotResult<T> hotwayDish(JSONObject jsonObject){
		return unpackResult(DISH,jsonObject);
	}
	//员工登录
	public static<T>HotResult<T> hotwayLogin(JSONObject jsonObject){
		return unpackResult(LOGIN,jsonObject);
	}
	//查询
	public static<T>HotResult<T> hotwaySearch(JSONObject jsonObject){
		return unpackResult(QUERY,jsonObject);
	}
	public static<T>HotResult<T> hotwayRush(JSONObject jsonObject){
		return unpackResult(RUSH,jsonObject);
	}
	//打印
	public static<T>HotResult<T> hotwayPrint(JSONObject jsonObject){
		return unpackResult(PRINT,jsonObject);
	}
	//同步KDS信息
	public static<T>HotResult<T> hotwayOption(JSONObject jsonObject){
		// These puts overwrite any keys of the same name in the caller's object, so the passed
		// JSONObject is changed by the call.
		jsonObject.put("cmd", "option");
		jsonObject.put("device", "kingstore000");
		jsonObject.put("linkCode", "999");
		jsonObject.put("version", "3.1.4");
		jsonObject.put("type", "device_touch");
		return unpackResult(KDS_OPTION,jsonObject);
	}
	
	private static<T> HotResult<T> unpackResult(String action,JSONObject jsonObject){
		// Default failure result. It is kept when the request throws or when the reply parses to
		// null.
		HotResult<T>hotResult=new HotResult<T>(300, "\u63a5\u53e3\u4e1a\u52a1\u5904\u7406\u5931\u8d25");
		try{
			String result=httpPostJson(action,jsonObject);
			Type type=new TypeReference<HotResult<T>>(){}.getType();
			HotResult<T> parsed=JSONObject.parseObject(result, type);
			//响应为空时保留默认的失败结果
			if(parsed!=null)hotResult=parsed;
		}catch (Exception e) {
			// The exception message is appended to the default text, so status 300 is kept and
			// only the message changes.
			hotResult.setMessage("\u63a5\u53e3\u5f02\u5e38\uff1a"+e.getMessage());
			logger.error("\u63a5\u53e3\u5f02\u5e38\uff1a",e);
		}
		return hotResult;
	}
	
	//post请求
	private static String httpPostJson(String action,JSONObject jsonObject) {
		String url=String.format("%s%s", SystemUpdateManager.getHotwayHost(),action);
		logger.info("\u8bf7\u6c42\u5730\u5740\uff1a"+url);
		HttpPost  post = new HttpPost(url); 
		String result=null;
		//每次请求一个客户端, 用完即关闭(连同其连接)
		try (CloseableHttpClient httpclient = HttpClientBuilder.create().build()) {
		StringEntity entity = new StringEntity(jsonObject.toString(),"utf-8");						
		post.setHeader("Content-type", "application/json;charset=utf-8");  //设置ContentType 
		post.setEntity(entity);		  
		HttpResponse response = httpclient.execute(post);   
		// Any status other than 200 leaves result null, and unpackResult then keeps its default
		// failure result.
		if(response.getStatusLine().getStatusCode() == 200) { 
			 result = EntityUtils.toString(response.getEntity());  
		}
		return result;
		} catch (Exception e) {
			// Wrapping every exception lets the catch in unpackResult turn it into a failure
			// result.
			throw new RuntimeException(e);
		}
	}
}
