/*
 * Uploads a stream to Qiniu object storage and returns its public address. The upload host and
 * scheme come from the configured path, while the token comes from the access key, secret key and
 * bucket.
 */
package service.util;

import java.io.InputStream;
import java.net.URI;

import com.alibaba.fastjson.JSON;
import com.qiniu.http.Response;
import com.qiniu.storage.Configuration;
import com.qiniu.storage.Region;
import com.qiniu.storage.UploadManager;
import com.qiniu.storage.model.DefaultPutRet;
import com.qiniu.util.Auth;

import tool.ConstantQiniu;

/**
 * 七牛云上传; 上传到 path(空间的访问域名)所在的主机, 按其协议用 http 或 https
 */
public class QiNiuUtils {

	/**
	 * 上传(同名覆盖), 返回图片地址 path/key
	 */
	public static String uploadQNImg(InputStream in, String key, ConstantQiniu constantQiniu) throws Exception {
		Auth auth = Auth.create(constantQiniu.getAccessKey(), constantQiniu.getSecretKey());
		// Binding the token to both bucket and key is what permits replacing an object that
		// already has this key.
		String token = auth.uploadToken(constantQiniu.getBucket(), key);
		URI host = URI.create(constantQiniu.getPath());
		// Only the authority of path is used, as both upload hosts. For example, a path with
		// scheme https and authority h:8080 sends the upload to h:8080 over HTTPS.
		Configuration configuration = new Configuration(new Region.Builder().srcUpHost(host.getAuthority()).accUpHost(host.getAuthority()).build());
		configuration.useHttpsDomains = "https".equalsIgnoreCase(host.getScheme());
		UploadManager uploadManager = new UploadManager(configuration);
		Response response = uploadManager.put(in, key, token, null, null);
		DefaultPutRet putRet = JSON.parseObject(response.bodyString(), DefaultPutRet.class);
		// The address is built from the key parsed from the service's reply, not from the key
		// argument.
		return constantQiniu.getPath() + "/" + putRet.key;
	}
}
