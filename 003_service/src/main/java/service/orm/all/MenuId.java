/*
 * Holds one dish id as a String, so matching it against a file name is a text comparison.
 */
package service.orm.all;

/**
 * 菜品ID, 上传菜品图片时与图片文件名比对。
 */
public class MenuId {
    /** 菜品ID */
    private String id;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
