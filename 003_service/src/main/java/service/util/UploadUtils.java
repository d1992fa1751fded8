package service.util;

/**
 * 上传工具; 使用它的类只创建实例
 */
public class UploadUtils {
}
