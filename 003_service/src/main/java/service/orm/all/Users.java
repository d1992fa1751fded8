/*
 * Carries one user record of 18 fields: twelve Strings, five Doubles and one Byte. An instance can
 * be built empty, with only userId set, or with all 18 values in one call, then read and changed
 * through accessors that store and return values unchanged. Because the class is Serializable,
 * every field type must stay serializable for instances to be written out; String, Double and Byte
 * all are.
 */
package service.orm.all;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so the runtime derives one from the class's shape. Adding,
 * removing or retyping a field or constructor changes that value, and bytes written before such a
 * change then fail to deserialize with InvalidClassException.
 */
public class Users implements Serializable {


    private String userId;
    private String userName;
    /**
     * userPwd, like checkPwd below, is a plain String stored exactly as passed; this class applies
     * no encoding to either.
     */
    private String userPwd;
    private String groupsh;
    private String access;
    private String powerCardId;
    private Double maxdiscount;
    private Double maxDisAmount;
    /**
     * recordUpdated is a Byte here but a Boolean in OdbaVO, so moving the value between them needs
     * an explicit rule from byte values to true and false.
     */
    private Byte recordUpdated;
    private Double maxOddment;
    private Double maxAllDsRate;
    private Double maxAllDsAmount;
    private String powerbase;
    private String noCardAccess;
    private String checkPwd;
    private String cpowerStr;
    private String cpowerAccStr;
    private String userTag;

    /**
     * This leaves every field null, so callers must fill in values through the setters.
     */
    public Users() {
    }

    /**
     * This sets only userId and leaves the other 17 fields null, so unboxing, say, maxdiscount
     * into a double throws NullPointerException until it is set.
     */
    public Users(String userId) {
        this.userId = userId;
    }

    /**
     * Arguments are positional in field order. Adjacent parameters share types (two Doubles, a
     * Byte, then three Doubles, and runs of Strings), so passing them in the wrong order still
     * compiles and silently fills the wrong field.
     */
    public Users(String userId, String userName, String userPwd, String groupsh, String access, String powerCardId, Double maxdiscount, Double maxDisAmount, Byte recordUpdated, Double maxOddment, Double maxAllDsRate, Double maxAllDsAmount, String powerbase, String noCardAccess, String checkPwd, String cpowerStr, String cpowerAccStr, String userTag) {
        this.userId = userId;
        this.userName = userName;
        this.userPwd = userPwd;
        this.groupsh = groupsh;
        this.access = access;
        this.powerCardId = powerCardId;
        this.maxdiscount = maxdiscount;
        this.maxDisAmount = maxDisAmount;
        this.recordUpdated = recordUpdated;
        this.maxOddment = maxOddment;
        this.maxAllDsRate = maxAllDsRate;
        this.maxAllDsAmount = maxAllDsAmount;
        this.powerbase = powerbase;
        this.noCardAccess = noCardAccess;
        this.checkPwd = checkPwd;
        this.cpowerStr = cpowerStr;
        this.cpowerAccStr = cpowerAccStr;
        this.userTag = userTag;
    }

    public String getUserId() {
        return this.userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return this.userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserPwd() {
        return this.userPwd;
    }

    public void setUserPwd(String userPwd) {
        this.userPwd = userPwd;
    }

    public String getGroupsh() {
        return this.groupsh;
    }

    public void setGroupsh(String groupsh) {
        this.groupsh = groupsh;
    }

    public String getAccess() {
        return this.access;
    }

    public void setAccess(String access) {
        this.access = access;
    }

    public String getPowerCardId() {
        return this.powerCardId;
    }

    public void setPowerCardId(String powerCardId) {
        this.powerCardId = powerCardId;
    }

    public Double getMaxdiscount() {
        return this.maxdiscount;
    }

    public void setMaxdiscount(Double maxdiscount) {
        this.maxdiscount = maxdiscount;
    }

    public Double getMaxDisAmount() {
        return this.maxDisAmount;
    }

    public void setMaxDisAmount(Double maxDisAmount) {
        this.maxDisAmount = maxDisAmount;
    }

    public Byte getRecordUpdated() {
        return this.recordUpdated;
    }

    public void setRecordUpdated(Byte recordUpdated) {
        this.recordUpdated = recordUpdated;
    }

    public Double getMaxOddment() {
        return this.maxOddment;
    }

    public void setMaxOddment(Double maxOddment) {
        this.maxOddment = maxOddment;
    }

    public Double getMaxAllDsRate() {
        return this.maxAllDsRate;
    }

    public void setMaxAllDsRate(Double maxAllDsRate) {
        this.maxAllDsRate = maxAllDsRate;
    }

    public Double getMaxAllDsAmount() {
        return this.maxAllDsAmount;
    }

    public void setMaxAllDsAmount(Double maxAllDsAmount) {
        this.maxAllDsAmount = maxAllDsAmount;
    }

    public String getPowerbase() {
        return this.powerbase;
    }

    public void setPowerbase(String powerbase) {
        this.powerbase = powerbase;
    }

    public String getNoCardAccess() {
        return this.noCardAccess;
    }

    public void setNoCardAccess(String noCardAccess) {
        this.noCardAccess = noCardAccess;
    }

    public String getCheckPwd() {
        return this.checkPwd;
    }

    public void setCheckPwd(String checkPwd) {
        this.checkPwd = checkPwd;
    }

    public String getCpowerStr() {
        return this.cpowerStr;
    }

    public void setCpowerStr(String cpowerStr) {
        this.cpowerStr = cpowerStr;
    }

    public String getCpowerAccStr() {
        return this.cpowerAccStr;
    }

    public void setCpowerAccStr(String cpowerAccStr) {
        this.cpowerAccStr = cpowerAccStr;
    }

    public String getUserTag() {
        return this.userTag;
    }

    public void setUserTag(String userTag) {
        this.userTag = userTag;
    }
}
