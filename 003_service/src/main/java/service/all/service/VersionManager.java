package service.all.service;

import java.util.HashMap;

import net.sf.json.JSONObject;

/**
 * A single entry point for version update requests; the action string chooses what is done with
 * params.
 */
public interface VersionManager {

	/**
	 * 版本更新统一接口 
	 * @param action 请求类型
	 * @param params 参数
	 * @return
	 */
	JSONObject manager(String action,  HashMap<String, Object> params);

}
