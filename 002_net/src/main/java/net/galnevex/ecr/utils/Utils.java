package net.galnevex.ecr.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

/**
 * Hex, padding, LRC and date helpers for the terminal frames, and the parts of the transaction
 * receipt that depend on the transaction's template (DF 30) and result.
 */
public class Utils {

	private static final ArabicMappingClass ARABIC = new ArabicMappingClass();

	/**
	 * Receipt names of the templates, English and Arabic; the Arabic names are those of the
	 * reconciliation receipt.
	 */
	private static final Map<String, String[]> TRANS_TYPES = new HashMap<>();

	/**
	 * Card schemes by scheme id (DF 82), with the codes and names of the reconciliation receipt.
	 */
	private static final Map<String, String[]> SCHEMES = new HashMap<>();

	static {
		TRANS_TYPES.put("PURCHASE", new String[] { "PURCHASE", "شراء" });
		TRANS_TYPES.put("PURCHASE_NAQD", new String[] { "PURCHASE WITH NAQD", "شراء مع نقد" });
		TRANS_TYPES.put("REFUND", new String[] { "REFUND", "استرداد" });
		TRANS_TYPES.put("REVERSAL", new String[] { "REVERSAL", "عملية معكوسة" });
		TRANS_TYPES.put("AUTHORIZATION", new String[] { "AUTHORIZATION", "تفويض" });
		TRANS_TYPES.put("ADVICE", new String[] { "PURCHASE ADVICE", "اكتمال" });
		TRANS_TYPES.put("CASH_ADVANCE", new String[] { "CASH ADVANCE", "سلفة نقدية" });
		SCHEMES.put("P1", new String[] { "SPAN", "الشبكة السعودية للمدفوعات" });
		SCHEMES.put("DM", new String[] { "MAESTRO", "مايسترو" });
		SCHEMES.put("MC", new String[] { "MASTERCARD", "ماستر كارد" });
		SCHEMES.put("VC", new String[] { "VISA", "فيزا" });
		SCHEMES.put("GN", new String[] { "GCCNET", "الشبكة الخليجية" });
		SCHEMES.put("AX", new String[] { "AMERICAN EXPRESS", "امريكان اكسبرس" });
		SCHEMES.put("UP", new String[] { "UNION PAY", "يونيون باي" });
	}

	/**
	 * Hex pairs, spaces allowed, to text with one char per byte.
	 */
	public static String toASCII(String hex) {
		return ARABIC.toASCII(hex);
	}

	/**
	 * Arabic in the terminal's code page to text. With rtl the right-to-left display string of
	 * ArabicMappingClass is returned; without it the same characters in reading order.
	 */
	public static String toArabicASCII(String hex, boolean rtl) {
		// Blank input gives "" before hexToArabic is reached. A null hex throws on trim.
		if (hex.trim().isEmpty()) {
			return "";
		}
		String text = ARABIC.hexToArabic(hex.trim());
		// The display string carries a U+200F mark beside each letter, so four letters give eight
		// chars. Reversing it and dropping the marks gives reading order.
		return rtl ? text : new StringBuilder(text).reverse().toString().replace("\u200f", "");
	}

	/**
	 * Upper-case hex without spaces, two digits a byte.
	 */
	public static String toHexString(byte[] bytes) {
		// Builds the spaced form first, so the width and case match bytesToHexsWithSpace.
		return bytesToHexsWithSpace(bytes, true).replace(" ", "");
	}

	/**
	 * Upper- or lower-case hex, each byte followed by a space, e.g. "01 00 03 ".
	 */
	public static String bytesToHexsWithSpace(byte[] bytes, boolean upperCase) {
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes) {
			// The mask keeps each byte to two digits: -1 prints FF, not FFFFFFFF.
			sb.append(String.format(upperCase ? "%02X " : "%02x ", b & 0xFF));
		}
		return sb.toString();
	}

	/**
	 * Hex text, whitespace ignored, to bytes.
	 */
	public static byte[] hexStringToBytes(String hex) {
		hex = hex.replaceAll("\\s", "");
		// Integer division drops a trailing odd digit. A pair that is not hex makes parseInt throw
		// NumberFormatException.
		byte[] bytes = new byte[hex.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			// The cast maps 128..255 onto -128..-1, e.g. "FA" becomes -6.
			bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		return bytes;
	}

	/**
	 * The frame's LRC: all bytes XORed, e.g. 00 03 FF 01 07 gives FA, as one byte.
	 */
	public static byte[] calculateLRC(byte[] bytes) {
		// Starting from 0 means an empty array gives 00. In the example, 00^03 is 03, then ^FF
		// gives FC, ^01 gives FD and ^07 gives FA.
		byte lrc = 0;
		for (byte b : bytes) {
			lrc ^= b;
		}
		return new byte[] { lrc };
	}

	/**
	 * Two-byte length field, e.g. 3 gives "0003".
	 */
	public static String getHexFromIntFourDigits(int value) {
		// Fits 0..65535, e.g. 45 gives "002D", the purchase frame's length. Larger values give
		// five or more digits, and negative ones give eight.
		return String.format("%04X", value);
	}

	/**
	 * Puts pad in front of value until it is at least length long; a longer value stays whole.
	 */
	public static String leadPad(String value, int length, String pad) {
		StringBuilder sb = new StringBuilder(value);
		while (sb.length() < length) {
			// A multi-char pad is inserted whole, so the result can pass length: ("5", 4, "00")
			// gives "00005".
			sb.insert(0, pad);
		}
		return sb.toString();
	}

	/**
	 * Appends pad to value until it is at least length long.
	 */
	public static String endPad(String value, int length, String pad) {
		StringBuilder sb = new StringBuilder(value);
		while (sb.length() < length) {
			// Same rule as leadPad: a multi-char pad can overshoot length.
			sb.append(pad);
		}
		return sb.toString();
	}

	/**
	 * Reformats a date from one pattern to another; text that doesn't parse is returned as it is.
	 */
	public static String convert(String date, String fromPattern, String toPattern) {
		try {
			// SimpleDateFormat parses leniently and reads only a matching prefix. An out-of-range
			// field rolls over instead of falling back to the input.
			return new SimpleDateFormat(toPattern).format(new SimpleDateFormat(fromPattern).parse(date));
		} catch (ParseException e) {
			return date;
		}
	}

	/**
	 * Card scheme lines: the application name (first DF 90 field) over the scheme's English and
	 * Arabic names; an unknown scheme id is printed as it is.
	 */
	public static String getSchemeData(String appName, String schemeId) {
		// An unknown id is shown with an empty Arabic cell.
		String[] names = SCHEMES.containsKey(schemeId) ? SCHEMES.get(schemeId) : new String[] { schemeId, "" };
		return "<center><font size=\"4\"><b>" + appName + "</b></font></center>" + row(names[0], names[1]);
	}

	/**
	 * Transaction type title from the template, Arabic over English.
	 */
	public static String getTransType(String template) {
		String[] names = transType(template);
		// For an unknown template names[1] is "", leaving an empty line above the English name.
		return "<center><font size=\"4\"><b>" + names[1] + "<br>" + names[0] + "</b></font></center>";
	}

	/**
	 * Amount line labelled by the template, e.g. "PURCHASE AMOUNT", with the amount in SAR.
	 */
	public static String getAmountField(String template, String amount) {
		return row(transType(template)[0] + " AMOUNT", "المبلغ بالريال") + "<center><font size=\"5\"><b>SAR " + amount
				+ "</b></font></center>";
	}

	/**
	 * How the card holder was verified (last DF 90 field); printed only for an approved
	 * transaction other than a reversal.
	 */
	public static String getVerifyMethod(String method, String responseCode, String template) {
		// A null responseCode or null method throws here rather than hiding the line.
		if (!isApproved(responseCode) || method.isEmpty() || "REVERSAL".equals(template)) {
			return "";
		}
		return "<center><font size=\"3\">" + method + "</font></center>";
	}

	/**
	 * APPROVED with the approval code, or DECLINED with the response code. Response codes are the
	 * three-digit action codes of the reconciliation receipt (500/501): 0xx approves.
	 */
	public static String getApprovalCode(String responseCode, String authCode) {
		if (isApproved(responseCode)) {
			return "<center><font size=\"5\"><b>مقبولة<br>APPROVED</b></font></center>" + row("APPROVAL CODE", authCode);
		}
		return "<center><font size=\"5\"><b>مرفوضة<br>DECLINED</b></font></center>" + row("RESPONSE CODE", responseCode);
	}

	private static boolean isApproved(String responseCode) {
		// Only exactly three chars starting with 0 approve: "000" does, while "500" and "00" do
		// not.
		return responseCode.length() == 3 && responseCode.charAt(0) == '0';
	}

	private static String[] transType(String template) {
		// An unknown template is its own English name, with empty Arabic.
		return TRANS_TYPES.containsKey(template) ? TRANS_TYPES.get(template) : new String[] { template, "" };
	}

	private static String row(String left, String right) {
		// Two-cell table: the English label on the left, its Arabic or value on the right.
		return "<table width='100%'><tr><td style=\"align: 'left'\"><font size='3'>" + left + "</font></td>"
				+ "<td style=\"text-align: 'right'\"><font size='3'>" + right + "</font></td></tr></table>";
	}
}
