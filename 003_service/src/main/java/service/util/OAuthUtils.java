package service.util;

import service.all.constant.OAuthConstant;
import service.orm.all.dto.UserCacheDto;

/**
 * Permission checks against cached users: checkOAuth fetches the user from UserCacheUtils and
 * inverts checkAccess, so true means denied.
 */
public class OAuthUtils {
    /**
     * 验证权限
     * @param userId 用户Id
     * @param access 权限标识
     * @return true 无权限
     */
    public static boolean checkOAuth(String userId,String access) {
        UserCacheDto userCacheDto = UserCacheUtils.getUserCach(userId);
        // A user missing from the cache is denied.
        if (null!=userCacheDto && checkAccess(userCacheDto,access)) {
            return false;
        } else {
            return true;
        }
    }

    public static boolean checkAccess(UserCacheDto userCacheDto,String access){
        String base_qx = userCacheDto.getPowerBase();
        // SHIFT_TABLES and SHIFT_WORK read characters 41 and 40 of the power string, '1' granting;
        // that string needs at least 42 characters or charAt throws.
        if (access.equals(OAuthConstant.SHIFT_TABLES.getoAuth())) {
            char qx = base_qx.charAt(41);
            if (qx == '1') {
                return true;
            }
        } else if(access.equals(OAuthConstant.SHIFT_WORK.getoAuth())){
            char qx = base_qx.charAt(40);
            if (qx == '1') {
                return true;
            }
        }else {
            // Other flags are matched with contains on the user's access value.
            if(userCacheDto.getAccess().contains(access)){
                return true;
            }
        }
        return false;
    }
}
