package service.util;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletContext;

/**
 * Builds the folder and file paths for menu images under the web app root and keeps a static
 * foodId-to-name map that getCache prefixes with a host.
 */
public class MenuImgCacheUtils {
    public final static String
            ImgFolder="menuimg/",
            ImgSuffix=".jpg"
    ;
    public static Map<Integer ,String> imgCache = new HashMap<>();

    //获取图片文件夹
    public static String getMenuImgFolder(ServletContext servletContext){
        // getRealPath can return null for a packed WAR, which would give a relative "menuimg/" path.
        String folder = new File(servletContext.getRealPath("/"), MenuImgCacheUtils.ImgFolder) + File.separator;
        File imgFolder = new File(folder);
        // mkdir creates only the last level, so the parent real path must already exist.
        if (!imgFolder.exists())
            imgFolder.mkdir();
        return folder;
    }

    //获取文件保存路径
    public static String getMenuImgPath(Integer foodId, String folder) {
        return folder + foodId + ImgSuffix;
    }

    //获取缓存
    public static String getCache(Integer foodId ,String host) {
        // An id never put gives the host followed by the text null.
        return host + imgCache.get(foodId);
    }

    //添加缓存
    public static void putCache(Integer foodId, String name) {
        imgCache.put(foodId, name);
    }
}
