/*
 * Each instance copies the four settings from SystemUpdateManager's static fields when it is
 * created, so later changes there reach only new instances. QiNiuUtils reads the settings through
 * these getters.
 */
package tool;

import service.util.update.SystemUpdateManager;

/**
 * 七牛云存储设置, 取自 shop.properties(SystemUpdateManager 读入): path 为空间的访问域名
 */
public class ConstantQiniu {

	private String accessKey = SystemUpdateManager.accessKey;
	private String secretKey = SystemUpdateManager.secretKey;
	private String bucket = SystemUpdateManager.bucket;
	private String path = SystemUpdateManager.path;

	public String getAccessKey() {
		return accessKey;
	}

	public String getSecretKey() {
		return secretKey;
	}

	public String getBucket() {
		return bucket;
	}

	public String getPath() {
		return path;
	}
}
