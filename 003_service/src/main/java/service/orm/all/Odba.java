/*
 * Serializable data holder with twelve private fields, each with a plain getter and setter and no
 * logic. It can be built empty, with the five-argument constructor, or with one argument for every
 * field.
 */
package service.orm.all;

import java.io.Serializable;

/**
 * No field is marked transient, so all twelve values take part in Java serialization.
 */
public class Odba implements Serializable {
    private Integer obid;

    private Integer oboi;

    private Integer oban;

    private Integer obtyp;

    private String obodm;

    private Integer obpi;

    private String obdt;

    private String obrao;

    private String obgd;

    private String obmm;

    private Byte aodptag;

    private Byte recordUpdated;

    public Odba(){}

    /**
     * Sets only obid, oboi, oban, obtyp and aodptag; the other seven fields stay null.
     */
    public Odba(Integer obid,Integer oboi,Integer oban,Integer obtyp,Byte aodptag){
        this.obid = obid;
        this.oboi = oboi;
        this.oban = oban;
        this.obtyp = obtyp;
        this.aodptag = aodptag;
    }

    /**
     * Takes all twelve fields in declaration order and stores each value as passed, nulls
     * included, with no checks.
     */
    public Odba(Integer obid,Integer oboi,Integer oban,Integer obtyp,String obodm,Integer obpi,String obdt,String obrao,String obgd,String obmm,Byte aodptag,Byte recordUpdated){
        this.obid = obid;
        this.oboi = oboi;
        this.oban = oban;
        this.obtyp = obtyp;
        this.obodm = obodm;
        this.obpi = obpi;
        this.obdt = obdt;
        this.obrao = obrao;
        this.obgd = obgd;
        this.obmm = obmm;
        this.aodptag = aodptag;
        this.recordUpdated = recordUpdated;
    }

    public Integer getObid() {
        return obid;
    }

    public void setObid(Integer obid) {
        this.obid = obid;
    }

    public Integer getOboi() {
        return oboi;
    }

    public void setOboi(Integer oboi) {
        this.oboi = oboi;
    }

    public Integer getOban() {
        return oban;
    }

    public void setOban(Integer oban) {
        this.oban = oban;
    }

    public Integer getObtyp() {
        return obtyp;
    }

    public void setObtyp(Integer obtyp) {
        this.obtyp = obtyp;
    }

    public String getObodm() {
        return obodm;
    }

    public void setObodm(String obodm) {
        this.obodm = obodm;
    }

    public Integer getObpi() {
        return obpi;
    }

    public void setObpi(Integer obpi) {
        this.obpi = obpi;
    }

    public String getObdt() {
        return obdt;
    }

    public void setObdt(String obdt) {
        this.obdt = obdt;
    }

    public String getObrao() {
        return obrao;
    }

    public void setObrao(String obrao) {
        this.obrao = obrao;
    }

    public String getObgd() {
        return obgd;
    }

    public void setObgd(String obgd) {
        this.obgd = obgd;
    }

    public String getObmm() {
        return obmm;
    }

    public void setObmm(String obmm) {
        this.obmm = obmm;
    }

    public Byte getAodptag() {
        return aodptag;
    }

    public void setAodptag(Byte aodptag) {
        this.aodptag = aodptag;
    }

    public Byte getRecordUpdated() {
        return recordUpdated;
    }

    public void setRecordUpdated(Byte recordUpdated) {
        this.recordUpdated = recordUpdated;
    }

}
