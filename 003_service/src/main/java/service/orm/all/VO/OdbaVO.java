/*
 * Pairs an obId with a recordUpdated Boolean, both nullable, read and written only through plain
 * accessors.
 */
package service.orm.all.VO;

public class OdbaVO {
    private Integer obId;
    private Boolean recordUpdated;

    public Integer getObId() {
        return obId;
    }

    public void setObId(Integer obId) {
        this.obId = obId;
    }

    public Boolean getRecordUpdated() {
        return recordUpdated;
    }

    public void setRecordUpdated(Boolean recordUpdated) {
        this.recordUpdated = recordUpdated;
    }
}
