/*
 * Decides whether a client device may use the service and returns {support, supportMsg}. The first
 * eight characters of the uuid identify the device kind; Windows and shichwap clients are allowed
 * outright, unknown prefixes are rejected with an out-of-date message. For pads and phones, a
 * pad_info row for the device type controls access, and new devices take one of a limited number
 * of registration seats in pad_call_uuid. regMap carries the account's login verdict, and a false
 * loginFlag replaces the result message with its loginMsg.
 */
package service.all.service.impl;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import service.all.service.VersionManager;
import service.all.support.Assert;
import service.all.support.DeviceType;
import service.util.data.Convert;

/**
 * 版本管理
 */
public class VersionManagerImpl extends AbstractServiceImpl implements VersionManager {
    private static final Logger logger = LoggerFactory.getLogger(VersionManagerImpl.class);

    /**
     * support starts false and supportMsg empty, so a null uuid or one of eight characters or
     * fewer yields {false, ""}.
     */
    @Override
    public JSONObject manager(String uuid, HashMap<String, Object> regMap) {
        JSONObject jsonObject = new JSONObject();
        boolean support = false; //是否有使用权限 false:没有,true:有
        String supportMsg = ""; //support=false:说明信息
        try {
            if (Assert.notNULL(uuid)) {
                // The length must exceed eight so that something follows the type prefix.
                if (uuid.length() > 8) {
                    String type = uuid.substring(0, 8);
                    int deviceType = -1;
                    // deviceType is the pad_info key: 111 iPad, 109 Android pad, 110 Android
                    // phone, 113 shichwap, 0 Windows, -1 unknown.
                    if (type.equalsIgnoreCase(DeviceType.devicei0.toString()) || type.equalsIgnoreCase(DeviceType.devicei1.toString())) { //ipad
                        type = "ipad";
                        deviceType = 111;
                    } else if (type.equalsIgnoreCase(DeviceType.devicea0.toString()) || type.equalsIgnoreCase(DeviceType.devicea2.toString())) { //android pad
                        type = "android";
                        deviceType = 109;
                    } else if (type.equalsIgnoreCase(DeviceType.devicea1.toString())) { //android phone
                        type = "phone";
                        deviceType = 110;
                    } else if (type.equalsIgnoreCase(DeviceType.devicew0.toString())) { //window
                        type = "window";
                        deviceType = 0;
                        support = true;
                    } else if (type.equalsIgnoreCase(DeviceType.devicew1.toString())) { //shichwap
                        type = "shichwap";
                        deviceType = 113;
                        support = true;
                    } else {
                        type = "reject";
                        deviceType = -1;
                        supportMsg = "抱歉!当前版本已过期,请更新软件";
                    }

                    // A null or empty regMap skips every seat check, so support keeps the value
                    // set by the prefix alone.
                    boolean regFlag = true;
                    if (regMap != null) {
                        if (regMap.size() > 0) {
                            // A missing loginFlag counts as false, which routes to the loginMsg
                            // branch.
                            regFlag = Convert.getBoolean(regMap.get("loginFlag"), false);
                            if (regFlag) {
                                // Windows and unknown devices are not looked up in pad_info; with
                                // no pad_info row support stays false with an empty message.
                                if ( (deviceType != -1) && !(deviceType == 0) ) {
                                    String sql = "select deviceUse,deviceNum from pad_info where deviceType=" + deviceType;
                                    List<Map<String, Object>> list = getDatabaseService().executeTransactPageInfo(sql).getResults();
                                    if (list != null && list.size() > 0) {
                                        Map<String, Object> deviceMap = list.get(0);
                                        if (deviceMap != null && deviceMap.size() > 0) {
                                            int deviceUse = Convert.getInt(deviceMap.get("deviceUse"), 0);
                                            int deviceNum = Convert.getInt(deviceMap.get("deviceNum"), 0);
                                            // deviceUse 1 means the module is licensed; any other
                                            // value, including a missing one read as 0, gives the
                                            // not-registered message.
                                            if (deviceUse == 1) {
                                                //shichwap不受点数限制
                                                if(deviceType == 113){
                                                    support = true;
                                                }else{
                                                    // A uuid already in pad_call_uuid for this type
                                                    // keeps its seat and is allowed without a count
                                                    // check.
                                                    String hql = "select uuid from pad_call_uuid where uuid=? and type=?";
                                                    Object[] params = {uuid, type};
                                                    String guid = getDatabaseService().getUniqueResultTSQL(hql, params).stringValue(null);
                                                    if (!Assert.notNULL(guid)) { //没注册
                                                        params = new Object[]{type};
                                                        hql = "select count(1) as deviceNum from pad_call_uuid where type=?";
                                                        // Seats in use are the rows already registered for
                                                        // this type.
                                                        int num = getDatabaseService().getUniqueResultTSQL(hql, params).intValue(0);
                                                        // A new device is registered only while seats
                                                        // remain; e.g. deviceNum 5 with 4 registered inserts
                                                        // the fifth, while 5 registered returns the
                                                        // seats-used-up message.
                                                        if (deviceNum > num) { //有剩余点数,可以注册
                                                            params = new Object[]{uuid, type};
                                                            hql = "insert into pad_call_uuid(uuid,type) values(?,?)";
                                                            getDatabaseService().executeTransactHql(hql, params);
                                                            support = true;
                                                        } else {
                                                            supportMsg = "抱歉!您注册的点数已用完";
                                                        }
                                                    } else { //已注册可以继续用
                                                        support = true;
                                                    }
                                                }
                                            } else {
                                                supportMsg = "抱歉!您没有注册此设备模块";
                                            }
                                        }
                                    }
                                }
                            } else {
                                //账户信息限制
                                supportMsg = Convert.getString(regMap.get("loginMsg"), "");
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any failure, including the insert, replaces the message; support keeps whatever
            // value it had reached.
            supportMsg = "版本管理错误:" + e.getMessage();
            logger.error(supportMsg);
        }
        // Both keys are always present in the returned object.
        jsonObject.put("support", support);
        jsonObject.put("supportMsg", supportMsg);
        return jsonObject;
    }
}
