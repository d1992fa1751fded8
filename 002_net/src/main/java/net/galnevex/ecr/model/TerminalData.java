/*
 * Holds a terminal id and a response code. terminalID starts as "", but responseCode stays null
 * until it is set.
 */
package net.galnevex.ecr.model;

public class TerminalData {
    private String terminalID = "";
    private String responseCode;


    public String getTerminalID() {
        return terminalID;
    }

    public String getResponseCode() {
        return responseCode;
    }

    public void setTerminalID(String id) {
        this.terminalID = id;
    }

    public void setResponseCode(String res) {
        this.responseCode = res;
    }
}
