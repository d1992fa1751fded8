/*
 * Mutable holder for the fields of one reply: STAN, response code, terminal and merchant ids,
 * terminal and host totals, terminal details, function code and an HTML receipt. Every field is a
 * string that starts as "", so an unset field reads as empty rather than null. The class does no
 * parsing, checking or formatting of its own, and setters store values as given.
 */
package net.galnevex.ecr.model;

public class ReconResponse {
    private String stan = "";
    private String responseCode = "";
    private String terminalId = "";
    private String merchantId = "";
    /**
     * Totals are kept as text exactly as set. No arithmetic or comparison between terminal and
     * host totals happens here.
     */
    private String terminalTotal = "";
    private String hostTotal = "";
    private String terminalDetails = "";
    private String functionCode = "";
    /**
     * Receipt markup is stored as one string, and this class neither builds nor renders it.
     */
    private String htmlReceipt = "";

    public String getHtmlReceipt() {
        return htmlReceipt;
    }

    public void setHtmlReceipt(String htmlReceipt) {
        this.htmlReceipt = htmlReceipt;
    }

    public String getStan() {
        return stan;
    }

    public void setStan(String stan) {
        this.stan = stan;
    }

    public String getResponseCode() {
        return responseCode;
    }

    public void setResponseCode(String responseCode) {
        this.responseCode = responseCode;
    }

    public String getTerminalId() {
        return terminalId;
    }

    public void setTerminalId(String terminalId) {
        this.terminalId = terminalId;
    }

    public String getMerchantId() {
        return merchantId;
    }

    public void setMerchantId(String merchantId) {
        this.merchantId = merchantId;
    }

    public String getTerminalTotal() {
        return terminalTotal;
    }

    public void setTerminalTotal(String terminalTotal) {
        this.terminalTotal = terminalTotal;
    }

    public String getHostTotal() {
        return hostTotal;
    }

    public void setHostTotal(String hostTotal) {
        this.hostTotal = hostTotal;
    }

    public String getTerminalDetails() {
        return terminalDetails;
    }

    public void setTerminalDetails(String terminalDetails) {
        this.terminalDetails = terminalDetails;
    }

    public String getFunctionCode() {
        return functionCode;
    }

    public void setFunctionCode(String functionCode) {
        this.functionCode = functionCode;
    }
}
