package service.util;

import java.io.InputStream;

import com.alibaba.fastjson.JSON;
import com.qiniu.http.Response;
import com.qiniu.storage.Configuration;
import com.qiniu.storage.Region;
import com.qiniu.storage.UploadManager;
import com.qiniu.storage.model.DefaultPutRet;
import com.qiniu.util.Auth;

import tool.ConstantQiniu;

/**
 * 七牛云上传
 */
public class QiNiuUtils {

	/**
	 * 上传(同名覆盖), 返回图片地址 path/key
	 */
	public static String uploadQNImg(InputStream in, String key, ConstantQiniu constantQiniu) throws Exception {
		Auth auth = Auth.create(constantQiniu.getAccessKey(), constantQiniu.getSecretKey());
		String token = auth.uploadToken(constantQiniu.getBucket(), key);
		UploadManager uploadManager = new UploadManager(new Configuration(Region.autoRegion()));
		Response response = uploadManager.put(in, key, token, null, null);
		DefaultPutRet putRet = JSON.parseObject(response.bodyString(), DefaultPutRet.class);
		return constantQiniu.getPath() + "/" + putRet.key;
	}
}
