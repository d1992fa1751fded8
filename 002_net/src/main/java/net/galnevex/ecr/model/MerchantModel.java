/*
 * Plain holder for merchant details: a response code plus a name and two address lines, each kept
 * in an English and an Arabic form. Every field starts as an empty string rather than null, so a
 * getter returns "" until its setter runs. Setters store whatever they are given, null included,
 * with no trimming or checks.
 */
package net.galnevex.ecr.model;

public class MerchantModel {
    /**
     * setResponseCode takes a parameter named resp but stores it unchanged in this field.
     */
    private String responseCode = "";
    private String merchantNameEng = "";
    private String merchantNameArb = "";
    private String merchantAddrEng = "";
    private String merchantAddrArb = "";
    /**
     * Second address lines are paired English and Arabic, like the first pair above.
     */
    private String merchantAddrEng2 = "";
    private String merchantAddrArb2 = "";

    public String getMerchantNameEng() {
        return merchantNameEng;
    }

    public void setMerchantNameEng(String merchantNameEng) {
        this.merchantNameEng = merchantNameEng;
    }

    public String getMerchantNameArb() {
        return merchantNameArb;
    }

    public void setMerchantNameArb(String merchantNameArb) {
        this.merchantNameArb = merchantNameArb;
    }

    public String getMerchantAddrEng() {
        return merchantAddrEng;
    }

    public void setMerchantAddrEng(String merchantAddrEng) {
        this.merchantAddrEng = merchantAddrEng;
    }

    public String getMerchantAddrArb() {
        return merchantAddrArb;
    }

    public void setMerchantAddrArb(String merchantAddrArb) {
        this.merchantAddrArb = merchantAddrArb;
    }

    public String getResponseCode() {
        return responseCode;
    }

    public void setResponseCode(String resp) {
        this.responseCode = resp;
    }

    public String getMerchantAddrEng2() {
        return merchantAddrEng2;
    }

    public void setMerchantAddrEng2(String merchantAddrEng2) {
        this.merchantAddrEng2 = merchantAddrEng2;
    }

    public String getMerchantAddrArb2() {
        return merchantAddrArb2;
    }

    public void setMerchantAddrArb2(String merchantAddrArb2) {
        this.merchantAddrArb2 = merchantAddrArb2;
    }
}
