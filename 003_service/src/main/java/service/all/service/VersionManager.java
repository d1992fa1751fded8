package service.all.service;

import java.util.HashMap;

import net.sf.json.JSONObject;

/**
 * 按设备uuid判断该设备能否使用
 */
public interface VersionManager {

	/**
	 * 版本更新统一接口 
	 * @param uuid 设备uuid, 前8位为设备类型
	 * @param regMap 注册信息
	 * @return
	 */
	JSONObject manager(String uuid,  HashMap<String, Object> regMap);

}
