package service.orm.all;

import java.io.Serializable;

/**
 * 日志表 log, 由 Log.hbm.xml 映射, 供 PrintLogService.saveLog 保存; 代码里的日志都用 SQL 写入, 不设其他字段。
 */
public class Log implements Serializable {
    /** 自增 */
    private Integer id;

    /**
     * Auto-increment, so null until the row is saved.
     */
    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }
}
