package service.util;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import service.orm.all.dto.UserCacheDto;

public class UserCacheUtils {
    /**
     * ConcurrentHashMap rejects null keys and values, so null ids or DTOs throw
     * NullPointerException.
     */
    private static Map<String ,UserCacheDto> userCach = new ConcurrentHashMap<>();

    public static UserCacheDto getUserCach(String str){
        return userCach.get(str);
    }
    /**
     * Returns the previous entry for this key, or null.
     */
    public static UserCacheDto putUserCach(String str, UserCacheDto UserCacheDto){
        return userCach.put(str,UserCacheDto);
    }
    public static UserCacheDto removeUserCach(String str){
        return userCach.remove(str);
    }
}
