package service.util;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import service.orm.all.dto.UserCacheDto;

/**
 * Static user-id-to-UserCacheDto cache; put and remove return the previous entry or null, and
 * OAuthUtils reads it on each permission check.
 */
public class UserCacheUtils {
    /**
     * ConcurrentHashMap rejects null keys and values with NullPointerException.
     */
    private static Map<String ,UserCacheDto> userCach = new ConcurrentHashMap<>();

    public static UserCacheDto getUserCach(String userId){
        return userCach.get(userId);
    }
    public static UserCacheDto putUserCach(String userId, UserCacheDto userCacheDto){
        return userCach.put(userId,userCacheDto);
    }
    public static UserCacheDto removeUserCach(String userId){
        return userCach.remove(userId);
    }
}
