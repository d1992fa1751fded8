/*
 * Mutable holder for one transaction reply: PAN, amount, STAN, date-time, expiry, RRN, auth code,
 * response code, terminal, scheme and merchant ids, additional amount, ECR reference, an int API
 * result and an HTML receipt. String fields start as "" and are stored as given, with no parsing
 * or validation.
 */
package net.galnevex.ecr.model;

public class TransactionResponse {
    private String pan = "";
    /**
     * Amounts are text, so formatting and decimal placement are whatever the caller passed to the
     * setter.
     */
    private String amount = "";
    private String stan = "";
    private String trxDT = "";
    private String expiryDate = "";
    private String rrn = "";
    private String authCode = "";
    private String responseCode = "";
    private String terminalId = "";
    private String schemeId = "";
    private String merchantId = "";
    private String addtlAmount = "";
    private String ecrRef = "";
    /**
     * Starts at -1, which equals none of SUCCESS, COM_FAIL or ACK_FAIL in Constants. A value of -1
     * therefore means the field was never set, or was set to -1.
     */
    private int apiResponse = -1;

    private String htmlReceipt = "";

    public String getPan(){
        return pan;
    }

    public void setPan(String pan){
        this.pan = pan;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getStan(){
        return stan;
    }

    public void setStan(String stan){
        this.stan = stan;
    }

    public String getTrxDT(){
        return trxDT;
    }

    public void setTrxDT(String trxDT){
        this.trxDT = trxDT;
    }

    /**
     * Getter and setter differ in case, getExpirydate versus setExpiryDate, and callers must use
     * these exact names.
     */
    public String getExpirydate(){
        return expiryDate;
    }

    public void setExpiryDate(String expirydate){
        this.expiryDate = expirydate;
    }

    /**
     * These accessors spell RRN in capitals, unlike the field.
     */
    public String getRRN(){
        return rrn;
    }

    public void setRRN(String txnRRN){
        this.rrn = txnRRN;
    }

    public String getAuthCode(){
        return authCode;
    }

    public void setAuthCode(String authCode){
        this.authCode = authCode;
    }

    public String getResponseCode(){
        return responseCode;
    }

    public void setResponseCode(String responseCode){
        this.responseCode = responseCode;
    }

    public String getTerminalId(){
        return terminalId;
    }
    public void setTerminalId(String terminalId){
        this.terminalId = terminalId;
    }

    public String getSchemeId(){
        return schemeId;
    }
    public void setSchemeId(String schemeId){
        this.schemeId = schemeId;
    }

    public String getMerchantId() {
        return merchantId;
    }

    public void setMerchantId(String merchantId) {
        this.merchantId = merchantId;
    }

    public String getAddtlAmount() {
        return addtlAmount;
    }

    public void setAddtlAmount(String addtlAmount) {
        this.addtlAmount = addtlAmount;
    }

    public String getEcrRef() {
        return ecrRef;
    }

    public void setEcrRef(String ecrRef) {
        this.ecrRef = ecrRef;
    }

    public int getApiResponse() {
        return apiResponse;
    }

    public void setApiResponse(int apiResp) {
        this.apiResponse = apiResp;
    }

    /**
     * These accessors spell HTML in capitals, unlike getHtmlReceipt in ReconResponse.
     */
    public String getHTMLReceipt() {
        return htmlReceipt;
    }

    public void setHTMLReceipt(String htmlRecp) {
        this.htmlReceipt = htmlRecp;
    }
}
