/*
 * Shared constants: a hex frame string, integer result codes, transaction type codes and date-time
 * pattern strings.
 */
package net.galnevex.ecr.utils;

public class Constants {
    /**
     * Stored as unspaced hex text, the form both sendMessage methods convert into bytes.
     */
    public static final String TERMINAL_ID = "010003FF0107FA";
    /**
     * Success is 0, and the failure codes are negative.
     */
    public static final int SUCCESS = 0;
    public static final int COM_FAIL = -3;
    public static final int ACK_FAIL = -4;

    public static final int PURCHASE = 0;
    public static final int PURCHASE_NAQD = 1;
    public static final int REFUND = 2;
    public static final int REVERSAL = 3;

    public static final int AUTHORIZATION = 12;
    public static final int ADVICE = 13;
    public static final int CASH_ADVANCE = 14;


    /**
     * TRANS2 yields 12 characters and TRANS yields 14, both without separators.
     */
    public static final String TIME_PATTERN_TRANS2 = "yyMMddHHmmss";
    public static final String TIME_PATTERN_DISPLAY1 = "dd/MM/yyyy HH:mm:ss";
    public static final String TIME_PATTERN_TRANS = "yyyyMMddHHmmss";
}
