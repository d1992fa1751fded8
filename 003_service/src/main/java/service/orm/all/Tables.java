/*
 * Holds one row of table data as a mutable bean with 39 private fields. Each field is reached only
 * through a getter that returns it as stored and a setter that overwrites it, with no validation,
 * defaults or derived values. Every field is a boxed type or a reference, so a fresh instance from
 * the implicit no-argument constructor reads null everywhere until a setter runs. No method
 * touches any field but its own, so calls may come in any order and setting one value never
 * changes another.
 */
package service.orm.all;

import java.util.Date;

/**
 * This class does not implement Serializable, unlike Users beside it, so Java object serialization
 * of an instance throws NotSerializableException.
 */
public class Tables {
    /**
     * This is an Integer, so an unset id is null and == compares boxes: two instances both holding
     * 200 can be unequal by ==, while 100 happens to match only because Integer.valueOf caches
     * -128 to 127, so use equals.
     */
    private Integer id;

    /**
     * code is an Integer while oldCode is a String, so comparing them needs a conversion first; 7
     * and "7" are not equal by equals.
     */
    private Integer code;

    private String name;

    private Integer hallId;

    private Integer orderId;

    /**
     * Date is mutable and the setters store the reference they receive, so a caller that later
     * changes its Date also changes this field; nothing here checks that strDateTime comes before
     * endDateTime.
     */
    private Date strDateTime;

    private Date endDateTime;

    private Integer capacity;

    private String status;

    private String saleman;

    private Integer tatyp;

    /**
     * The flag-like fields here are Byte, not Boolean, and not all alike. Byte.valueOf((byte)
     * 1).equals(1) is false because the literal 1 boxes to Integer, so compare with byteValue() or
     * a byte-typed value.
     */
    private Byte isUse;

    private String cina;

    private Byte isAcd;

    private Integer dtableId;

    private String oldCode;

    private String ydcolor;

    private String qycolor;

    /**
     * Double holds binary floating point, so sums drift: 0.1 + 0.2 gives 0.30000000000000004, and
     * minCharge below behaves the same way.
     */
    private Double tmpAmount;

    private Byte isPrn;

    private Integer minType;

    private Double minCharge;

    private Integer popNum;

    private Byte isServer;

    private String vip;

    private Date nearTime;

    private Integer oktime;

    private String uniteTable;

    private String ypcode;

    /**
     * lockTime, like strDateTime and nearTime, is kept as a shared mutable Date reference rather
     * than a copy.
     */
    private Date lockTime;

    private Integer oldcapacity;

    private Byte unite;

    /**
     * isUnite is an Integer, while the neighbouring unite and isReserve are Byte, so copying a
     * value between them needs an explicit conversion such as intValue() or a byte cast.
     */
    private Integer isUnite;

    private Byte isReserve;

    private String addfeeNa;

    private Byte tableorderlock;

    private Integer autoMode;

    private String serialNo;

    private Integer autoPlan;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getCode() {
        return code;
    }

    public void setCode(Integer code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer getHallId() {
        return hallId;
    }

    public void setHallId(Integer hallId) {
        this.hallId = hallId;
    }

    public Integer getOrderId() {
        return orderId;
    }

    public void setOrderId(Integer orderId) {
        this.orderId = orderId;
    }

    public Date getStrDateTime() {
        return strDateTime;
    }

    public void setStrDateTime(Date strDateTime) {
        this.strDateTime = strDateTime;
    }

    public Date getEndDateTime() {
        return endDateTime;
    }

    public void setEndDateTime(Date endDateTime) {
        this.endDateTime = endDateTime;
    }

    public Integer getCapacity() {
        return capacity;
    }

    public void setCapacity(Integer capacity) {
        this.capacity = capacity;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getSaleman() {
        return saleman;
    }

    public void setSaleman(String saleman) {
        this.saleman = saleman;
    }

    public Integer getTatyp() {
        return tatyp;
    }

    public void setTatyp(Integer tatyp) {
        this.tatyp = tatyp;
    }

    public Byte getIsUse() {
        return isUse;
    }

    public void setIsUse(Byte isUse) {
        this.isUse = isUse;
    }

    public String getCina() {
        return cina;
    }

    public void setCina(String cina) {
        this.cina = cina;
    }

    public Byte getIsAcd() {
        return isAcd;
    }

    public void setIsAcd(Byte isAcd) {
        this.isAcd = isAcd;
    }

    public Integer getDtableId() {
        return dtableId;
    }

    public void setDtableId(Integer dtableId) {
        this.dtableId = dtableId;
    }

    public String getOldCode() {
        return oldCode;
    }

    public void setOldCode(String oldCode) {
        this.oldCode = oldCode;
    }

    public String getYdcolor() {
        return ydcolor;
    }

    public void setYdcolor(String ydcolor) {
        this.ydcolor = ydcolor;
    }

    public String getQycolor() {
        return qycolor;
    }

    public void setQycolor(String qycolor) {
        this.qycolor = qycolor;
    }

    public Double getTmpAmount() {
        return tmpAmount;
    }

    public void setTmpAmount(Double tmpAmount) {
        this.tmpAmount = tmpAmount;
    }

    public Byte getIsPrn() {
        return isPrn;
    }

    public void setIsPrn(Byte isPrn) {
        this.isPrn = isPrn;
    }

    public Integer getMinType() {
        return minType;
    }

    public void setMinType(Integer minType) {
        this.minType = minType;
    }

    public Double getMinCharge() {
        return minCharge;
    }

    public void setMinCharge(Double minCharge) {
        this.minCharge = minCharge;
    }

    public Integer getPopNum() {
        return popNum;
    }

    public void setPopNum(Integer popNum) {
        this.popNum = popNum;
    }

    public Byte getIsServer() {
        return isServer;
    }

    public void setIsServer(Byte isServer) {
        this.isServer = isServer;
    }

    public String getVip() {
        return vip;
    }

    public void setVip(String vip) {
        this.vip = vip;
    }

    public Date getNearTime() {
        return nearTime;
    }

    public void setNearTime(Date nearTime) {
        this.nearTime = nearTime;
    }

    public Integer getOktime() {
        return oktime;
    }

    public void setOktime(Integer oktime) {
        this.oktime = oktime;
    }

    public String getUniteTable() {
        return uniteTable;
    }

    public void setUniteTable(String uniteTable) {
        this.uniteTable = uniteTable;
    }

    public String getYpcode() {
        return ypcode;
    }

    public void setYpcode(String ypcode) {
        this.ypcode = ypcode;
    }

    /**
     * This returns the stored Date itself, so calling setTime on the result alters this object's
     * lockTime too.
     */
    public Date getLockTime() {
        return lockTime;
    }

    public void setLockTime(Date lockTime) {
        this.lockTime = lockTime;
    }

    public Integer getOldcapacity() {
        return oldcapacity;
    }

    public void setOldcapacity(Integer oldcapacity) {
        this.oldcapacity = oldcapacity;
    }

    public Byte getUnite() {
        return unite;
    }

    public void setUnite(Byte unite) {
        this.unite = unite;
    }

    public Integer getIsUnite() {
        return isUnite;
    }

    public void setIsUnite(Integer isUnite) {
        this.isUnite = isUnite;
    }

    public Byte getIsReserve() {
        return isReserve;
    }

    public void setIsReserve(Byte isReserve) {
        this.isReserve = isReserve;
    }

    public String getAddfeeNa() {
        return addfeeNa;
    }

    public void setAddfeeNa(String addfeeNa) {
        this.addfeeNa = addfeeNa;
    }

    public Byte getTableorderlock() {
        return tableorderlock;
    }

    public void setTableorderlock(Byte tableorderlock) {
        this.tableorderlock = tableorderlock;
    }

    public Integer getAutoMode() {
        return autoMode;
    }

    public void setAutoMode(Integer autoMode) {
        this.autoMode = autoMode;
    }

    public String getSerialNo() {
        return serialNo;
    }

    public void setSerialNo(String serialNo) {
        this.serialNo = serialNo;
    }

    public Integer getAutoPlan() {
        return autoPlan;
    }

    public void setAutoPlan(Integer autoPlan) {
        this.autoPlan = autoPlan;
    }
}
