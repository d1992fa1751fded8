package service.all.pojo;

/**
 * UploadDto 的一项。
 */
public class KV {
}
