/*
 * Sends HTTP POST requests through Apache HttpClient, either as URL-encoded form fields or as a
 * JSON body, and returns the response body as text. Both public methods build an HttpPost and pass
 * it to execute. execute opens a fresh client for each call, reads the entity, and closes both the
 * response and the client. Any failure during the exchange is logged with the URI and becomes a
 * null result, so callers must check for null.
 */
package service.util;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONObject;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HttpUtils {
	private static final Logger logger = LoggerFactory.getLogger(HttpUtils.class);

	/**
	 * 表单方式POST, charset 为空时用 UTF-8; 返回应答内容, 失败返回 null
	 */
	public static String httpPost(String url, Map<String, String> params, String charset) {
		if (charset == null || charset.length() == 0)
			charset = "UTF-8";
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		// params must not be null, because a null map throws here, before execute can turn errors
		// into null.
		for (Map.Entry<String, String> entry : params.entrySet()) {
			pairs.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
		}
		HttpPost post = new HttpPost(url);
		post.setEntity(new UrlEncodedFormEntity(pairs, java.nio.charset.Charset.forName(charset)));
		return execute(post, charset);
	}

	/**
	 * JSON方式POST; 返回应答内容, 失败返回 null
	 */
	public static String httpPostJson(String url, JSONObject json) {
		HttpPost post = new HttpPost(url);
		post.setEntity(new StringEntity(json.toString(), ContentType.APPLICATION_JSON));
		return execute(post, "UTF-8");
	}

	private static String execute(HttpPost post, String charset) {
		CloseableHttpClient client = HttpClients.createDefault();
		try {
			CloseableHttpResponse response = client.execute(post);
			try {
				// The charset is used only when the response declares none, and the body is read
				// before the response is closed.
				return EntityUtils.toString(response.getEntity(), charset);
			} finally {
				response.close();
			}
		} catch (Exception e) {
			logger.error("请求[" + post.getURI() + "]失败:" + e.getMessage());
			return null;
		} finally {
			// Errors while closing are swallowed, so they never replace the value already returned
			// or the null.
			try {
				client.close();
			} catch (Exception e) {
			}
		}
	}
}
