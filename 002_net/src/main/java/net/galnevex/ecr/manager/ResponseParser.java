/*
 * Parses hex-dump responses from a payment terminal, where each field is a tag written as spaced
 * hex bytes (such as "DF 04"), then a one-byte length, then the value bytes, as in "DF 04 06 00 00
 * 00 01 25 00". parsePurchaseResponse and parseReconResponse walk a tag table built in the
 * constructor. Named tags are decoded by getValue and pushed into the response object through
 * reflective setters. Tags marked "HTML" are kept as raw hex and handed to buildTransactionReceipt
 * or buildReconReceipt, which split them on the 7C byte and render a bilingual HTML receipt.
 * Smaller helpers pull a status code, merchant details or terminal settings out of other buffers.
 */
package net.galnevex.ecr.manager;

import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.galnevex.ecr.model.MerchantModel;
import net.galnevex.ecr.model.ReconResponse;
import net.galnevex.ecr.model.TransactionResponse;
import net.galnevex.ecr.utils.Constants;
import net.galnevex.ecr.utils.Utils;

/**
 * Nothing outside the constructor writes to the maps or lists, so they act as fixed lookup tables
 * for every call on an instance.
 */
public class ResponseParser {

	/**
	 * Maps each purchase tag, spelled exactly as it appears in the buffer, to the suffix of a
	 * String setter on TransactionResponse. The marker "HTML" means the tag is not set on the
	 * response but collected as raw hex for the receipt.
	 */
	private Map<String, String> purchaseTags;

	/**
	 * Same scheme as purchaseTags, but for ReconResponse; DF 81 is receipt material here, while in
	 * the purchase table it feeds setEcrRef.
	 */
	private Map<String, String> reconTags;
	
	/**
	 * Two-character hex status code to display text; the keys are upper case, so lookups must use
	 * the same case.
	 */
	private Map<String, String> errorMessages;
	
	/**
	 * Codes for which isECR answers true.
	 */
	private List<String> ecrCodes;
	
	/**
	 * Codes for which isError answers true; "53" is also in ecrCodes, so isECR("53") and
	 * isError("53") both return true.
	 */
	private List<String> errorCodes;

	/**
	 * Tag keys use upper-case hex and single spaces because getValue and getRawValue find them
	 * with plain indexOf on the buffer text.
	 */
	public ResponseParser() {
		this.purchaseTags = new HashMap<>();
		this.purchaseTags.put("DF 02", "Pan");
		this.purchaseTags.put("DF 04", "Amount");
		this.purchaseTags.put("DF 0B", "Stan");
		this.purchaseTags.put("DF 0C", "TrxDT");
		this.purchaseTags.put("DF 0E", "ExpiryDate");
		this.purchaseTags.put("DF 25", "RRN");
		this.purchaseTags.put("DF 26", "AuthCode");
		this.purchaseTags.put("DF 27", "ResponseCode");
		this.purchaseTags.put("DF 29", "TerminalId");
		this.purchaseTags.put("DF 82", "SchemeId");
		this.purchaseTags.put("DF 2A", "MerchantId");
		this.purchaseTags.put("DF 36", "AddtlAmount");
		this.purchaseTags.put("DF 81", "EcrRef");
		
		// These tags never reach a setter; buildTransactionReceipt is the only place their raw
		// values are split and turned into receipt text.
		this.purchaseTags.put("DF 87", "HTML");
		this.purchaseTags.put("DF 88", "HTML");
		this.purchaseTags.put("DF 89", "HTML");
		this.purchaseTags.put("DF 90", "HTML");
		this.purchaseTags.put("DF 7F", "HTML");
		this.purchaseTags.put("DF 80", "HTML");
		this.purchaseTags.put("DF 30", "HTML");
		this.purchaseTags.put("DF 91", "HTML");
		this.purchaseTags.put("DF 28", "HTML");
		
		this.reconTags = new HashMap<>();
		
		// DF 0B, DF 27, DF 29 and DF 2A decode the same way as in a purchase, so the shared
		// setters receive plain text.
		this.reconTags.put("DF 0B", "Stan");
		this.reconTags.put("DF 27", "ResponseCode");
		this.reconTags.put("DF 29", "TerminalId");
		this.reconTags.put("DF 2A", "MerchantId");
		// DF 93, DF 94 and DF 95 can carry values longer than 127 bytes, so getValue accepts the
		// long length form for exactly these three.
		this.reconTags.put("DF 93", "TerminalTotal");
		this.reconTags.put("DF 94", "HostTotal");
		this.reconTags.put("DF 95", "TerminalDetails");
		this.reconTags.put("DF 92", "FunctionCode");
		this.reconTags.put("DF 88", "HTML");
		this.reconTags.put("DF 89", "HTML");
		this.reconTags.put("DF 30", "HTML");
		this.reconTags.put("DF 87", "HTML");
		this.reconTags.put("DF 96", "HTML");
		this.reconTags.put("DF 81", "HTML");
		this.reconTags.put("DF 91", "HTML");

		this.errorMessages = new HashMap<>();
		
		this.ecrCodes = new ArrayList<>();
		
		this.errorMessages.put("75", "Terminal TMS not loaded");
		this.errorMessages.put("4F", "Paper Out");
		this.errorMessages.put("41", "Swipe or Insert");
		this.errorMessages.put("47", "User Cancelled and Timeout");
		this.errorMessages.put("58", "Card Inserted");
		this.errorMessages.put("70", "Card Read Error");
		this.errorMessages.put("53", "Card Removed");
		this.errorMessages.put("66", "Data Error");
		this.errorMessages.put("65", "Blocked Card");
		this.errorMessages.put("42", "No Active Application Found");
		this.errorMessages.put("6D", "Insert Card Only Use Smart Card Reader");
		this.errorMessages.put("77", "Maximum Amount Limit Exceeded");
		this.errorMessages.put("43", "Pin Entry");
		this.errorMessages.put("45", "Pin Quit");
		this.errorMessages.put("49", "Network Down Connect Cable");
		this.errorMessages.put("4A", "Insert SIM");
		this.errorMessages.put("46", "Connecting");
		this.errorMessages.put("4B", "Re-Connect");
		this.errorMessages.put("71", "Network is Down");
		this.errorMessages.put("4D", "Connection Made");
		this.errorMessages.put("7A", "Sending Request");
		this.errorMessages.put("52", "Transaction Cancelled");
		this.errorMessages.put("79", "Waiting Response");
		this.errorMessages.put("44", "Wrong Pin");
		this.errorMessages.put("57", "Retry Limit Exceeded");
		this.errorMessages.put("51", "Connection Closed");
		this.errorMessages.put("50", "Remove Card");
		this.errorMessages.put("38", "SAF Processing");
		this.errorMessages.put("56", "Maximum SAF Reached");
		this.errorMessages.put("4C", "Mag Stripe Not Supported");
		this.errorMessages.put("55", "Card Scheme Not Supported");
		this.errorMessages.put("61", "DE-SAF Failed");
		this.errorMessages.put("62", "Reconciliation No Business");
		this.errorMessages.put("63", "Reconciliation Failed");
		this.errorMessages.put("64", "Reconciliation Successful");
		this.errorMessages.put("48", "Transaction Permission Not Allowed");
		this.errorMessages.put("81", "No Txn to Reverse");
		this.errorMessages.put("83", "Reversal Transaction not allowed");
		this.errorMessages.put("39", "Idle Screen");
		this.errorMessages.put("07", "Please wait, Terminal busy");
		this.errorMessages.put("67", "Refund not allowed, PAN do not match");
		this.errorMessages.put("73", "WiFi Off");
		this.errorMessages.put("72", "Mobile data connection off");
		
		this.ecrCodes.add("41");
		this.ecrCodes.add("58");
		this.ecrCodes.add("53");
		this.ecrCodes.add("43");
		this.ecrCodes.add("46");
		this.ecrCodes.add("4B");
		this.ecrCodes.add("4D");
		this.ecrCodes.add("7A");
		this.ecrCodes.add("79");
		this.ecrCodes.add("50");
		this.ecrCodes.add("38");
		this.ecrCodes.add("64");
		this.ecrCodes.add("39");
		
		this.errorCodes = new ArrayList<>();
		
		this.errorCodes.add("53");
		this.errorCodes.add("07");
		this.errorCodes.add("47");
	}

	/**
	 * Builds a TransactionResponse by visiting every purchase tag: named tags are decoded and set
	 * through reflection, HTML tags are gathered into parseData, and the receipt is rendered from
	 * both at the end.
	 */
	public TransactionResponse parsePurchaseResponse(String buffer) {
		TransactionResponse response = new TransactionResponse();

		Map<String, String> parseData = new HashMap<>();
		try {
			Class<?> myClass = TransactionResponse.class;

			// HashMap gives no fixed visiting order, and the try wraps the whole loop, so the
			// first exception stops every tag not yet visited from being set or collected.
			for (Map.Entry<String, String> mapElement : this.purchaseTags.entrySet()) {
				if (mapElement.getValue().equals("HTML")) {
					// Raw values keep their hex digits and inner spaces; the receipt builder
					// decodes them field by field.
					parseData.put(mapElement.getKey(), getRawValue(buffer, mapElement.getKey()));
					continue;
				}

				String value = getValue(buffer, mapElement.getKey());
				// getDeclaredMethod finds only methods declared directly on TransactionResponse
				// with one String parameter, so each non-HTML name in purchaseTags needs a
				// matching "set" + name method there.
				Method method = myClass.getDeclaredMethod("set" + mapElement.getValue(), String.class);
				method.invoke(response, value);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		// Runs even after an exception above, so the receipt shows whatever fields were set before
		// the failure.
		response.setHTMLReceipt(buildTransactionReceipt(response, parseData));
		response.setApiResponse(0);
		return response;
	}

	/**
	 * Same flow as parsePurchaseResponse, using reconTags and ReconResponse setters; unlike the
	 * purchase path it does not set an api response value.
	 */
	public ReconResponse parseReconResponse(String buffer) {
		ReconResponse response = new ReconResponse();

		Map<String, String> parseData = new HashMap<>();
		try {
			Class<?> myClass = ReconResponse.class;

			for (Map.Entry<String, String> mapElement : this.reconTags.entrySet()) {
				if (mapElement.getValue().equals("HTML")) {
					System.out.println("parse2 " + getRawValue(buffer, mapElement.getKey()));
					parseData.put(mapElement.getKey(), getRawValue(buffer, mapElement.getKey()));
					continue;
				}

				String value = getValue(buffer, mapElement.getKey());
				Method method = myClass.getDeclaredMethod("set" + mapElement.getValue(), String.class);
				method.invoke(response, value);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		// buildReconReceipt reads the totals strings set above, so the reflective loop must run
		// before it.
		response.setHtmlReceipt(buildReconReceipt(response, parseData));
		return response;
	}

	/**
	 * Returns the fifth byte of the buffer as two hex characters, or "-1" when fewer than six
	 * bytes are present. Example: "02 00 05 01 4F 00" strips to "020005014F00", and characters 8
	 * to 10 give "4F".
	 */
	public String parseOtherResponse(String buffer) {
		String hex = buffer.replaceAll("\\s+", "");
		String result = "-1";
		if (hex.length() >= 12) {
			result = hex.substring(8, 10);
		}
		return result;
	}

	/**
	 * Looks up the text for a status code such as "4F"; a missing or differently cased code such
	 * as "4f" yields "UNKNOWN".
	 */
	public String getErrorMessage(String code) {
		String errorMessage = this.errorMessages.get(code);
		return errorMessage == null ? "UNKNOWN" : errorMessage;
	}

	/**
	 * Returns the value bytes of a tag as spaced hex text, without decoding them, for the receipt
	 * builders to split later.
	 */
	public String getRawValue(String data, String key) {
		String rawValue = "";
		String lengthHex = "";
		int index = data.indexOf(key);
		// Skipping 6 characters passes the tag and its trailing space ("DF 04 "); the next 3
		// characters hold the length byte and a space.
		int posStart = index + 6;
		int posEnd = posStart + 3;

		// A missing tag gives index -1; the check also treats a tag found at position 0 as absent,
		// and both return "".
		if (index > 0) {
			lengthHex = data.substring(posStart, posEnd).trim();
			// The length byte is hex, so "0A" means 10 value bytes.
			int byte_len = (int) Long.parseLong(lengthHex, 16);
			// the value starts right after the length field
			posStart = posEnd;
			// Each byte takes two digits plus a separating space, except the last, so the value
			// spans 3 * len - 1 characters; for len 6 that is 17 characters.
			posEnd = posStart + (byte_len << 1);
			posEnd += byte_len - 1;
			rawValue = data.substring(posStart, posEnd);
			return rawValue.trim();
		}
		return "";
	}

	/**
	 * Decodes one tag into display text: amounts become two-decimal numbers, the expiry date gains
	 * a slash, and every other tag's bytes are read as UTF-8 text.
	 */
	public String getValue(String data, String key) {
		String value = "";
		String byte_len = "";

		// Only the first occurrence of the key text is used.
		int index = data.indexOf(key);

		int posStart = index + 6;
		int posEnd = posStart + 3;
		// the value starts right after the length field
		int valueStart = posEnd;
		try {
			// The amount bytes are read as decimal digits, not decoded as characters.
			if ((index > 0) && ("DF 04".equals(key))) {

				byte_len = data.substring(posStart, posEnd).trim();
				int num = (int) Long.parseLong(byte_len, 16);
				posEnd = valueStart + (num << 1);
				posEnd += num - 1;
				value = data.substring(valueStart, posEnd).replaceAll("\\s+", "");
				// Strips leading zeros but keeps one when all digits are zero, so "000000" becomes
				// "0" and still parses.
				value = value.replaceFirst("^0+(?!$)", "");
				// The value is in minor units: "000001250 0" strips to "0000012500", then "12500",
				// and 12500 / 100 gives "125.00". String.format uses the JVM default locale for
				// the decimal separator.
				Double val = Double.parseDouble(value) / 100;
				return String.format("%.2f", val);
			}

			// The additional amount uses the same minor-unit rule as DF 04.
			if ((index > 0) && ("DF 36".equals(key))) {

				byte_len = data.substring(posStart, posEnd).trim();
				int num = (int) Long.parseLong(byte_len, 16);
				posEnd = valueStart + (num << 1);
				posEnd += num - 1;
				value = data.substring(valueStart, posEnd).replaceAll("\\s+", "");
				value = value.replaceFirst("^0+(?!$)", "");
				Double val = Double.parseDouble(value) / 100;
				return String.format("%.2f", val);
			}

			// The expiry stays as raw hex digits: bytes "25 12" become "2512" and then "25/12"; a
			// value shorter than four digits is returned without a slash.
			if ((index > 0) && ("DF 0E".equals(key))) {

				byte_len = data.substring(posStart, posEnd).trim();
				int num = (int) Long.parseLong(byte_len, 16);
				posEnd = valueStart + (num << 1);
				posEnd += num - 1;
				value = data.substring(valueStart, posEnd).replaceAll("\\s+", "");
				if (value.length() >= 4) {
					value = value.substring(0, 2) + "/" + value.substring(2);
				}
				return value;
			}

			// Totals and terminal details come back as decoded text, which buildReconReceipt later
			// splits on commas.
			if (((index > 0) && ("DF 95".equals(key))) || ((index > 0) && ("DF 94".equals(key))) || ((index > 0) && ("DF 93".equals(key)))) {
				byte_len = data.substring(posStart, posEnd).trim();
				// A first length byte of "81" or "82" marks the long form; any other value is a
				// plain byte count.
				if (("81".equals(byte_len)) || ("82".equals(byte_len))) {
					// long form: the real length follows in the next byte ("81") or the next two
					// bytes ("82")
					int lengthBytes = (int) Long.parseLong(byte_len, 16) - 0x80;
					// For "81 C8" this gives lengthBytes 1 and covers "C8", so the value is 200
					// bytes; for "82 01 2C" it covers "01 2C", giving 300 bytes.
					posEnd = valueStart + 3 * lengthBytes - 1;
					String longLength = data.substring(valueStart, posEnd).replaceAll("\\s+", "");
					int valueLength = (int) Long.parseLong(longLength, 16);
					// The value spans 3*valueLength characters from the space after the last length
					// byte, and that space is removed by the whitespace strip.
					value = data.substring(posEnd, posEnd + 3 * valueLength).replaceAll("\\s+", "");
					// The hex digits are turned into bytes and read as UTF-8, giving readable
					// text.
					value = new String(Utils.hexStringToBytes(value), StandardCharsets.UTF_8);
				} else {
					// Short form, measured with the same 3 * n - 1 span as getRawValue.
					byte_len = data.substring(posStart, posEnd).trim();
					int num = (int) Long.parseLong(byte_len, 16);
					posEnd = valueStart + (num << 1);
					posEnd += num - 1;
					value = data.substring(valueStart, posEnd).replaceAll("\\s+", "");

					value = new String(Utils.hexStringToBytes(value), StandardCharsets.UTF_8);
				}
			} else if (index > 0) {
				byte_len = data.substring(posStart, posEnd).trim();
				int num = (int) Long.parseLong(byte_len, 16);
				posEnd = valueStart + (num << 1);
				posEnd += num - 1;
				value = data.substring(valueStart, posEnd).replaceAll("\\s+", "");

				value = new String(Utils.hexStringToBytes(value), StandardCharsets.UTF_8);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
		// Reaches here with "" when the tag was not found.
		return value;
	}

	/**
	 * True only for codes in ecrCodes; the errorCodes check returns false, which is the same as
	 * falling through.
	 */
	public boolean isECR(String code) {
		if(ecrCodes.contains(code)) return true;
		
		if(errorCodes.contains(code)) return false;
		
		return false;
	}
	
	/**
	 * True only for the three codes in errorCodes.
	 */
	public boolean isError(String code) {
		if(errorCodes.contains(code)) return true;
		
		return false;
	}
	
	/**
	 * Reads merchant name and address fields separated by the 7C byte; field 0 is skipped, fields
	 * 1 to 6 alternate English and Arabic, and anything past field 6 is ignored.
	 */
	public MerchantModel parseMerchantDetails(String data) {
		// The -1 limit keeps trailing empty fields, so a blank last address still occupies its
		// position instead of shifting the count.
		String[] split = data.split("7C", -1);
		MerchantModel model = new MerchantModel();
		for (int i = 0; i < split.length; i++) {
			switch (i) {
			case 1:
				model.setMerchantNameEng(Utils.toASCII(split[i]));
				break;
			case 2:
				model.setMerchantNameArb(Utils.toArabicASCII(split[i], true));
				break;
			case 3:
				model.setMerchantAddrEng(Utils.toASCII(split[i]));
				break;
			case 4:
				model.setMerchantAddrArb(Utils.toArabicASCII(split[i], true));
				break;
			case 5:
				model.setMerchantAddrEng2(Utils.toASCII(split[i]));
				break;
			case 6:
				model.setMerchantAddrArb2(Utils.toArabicASCII(split[i], true));
			}
		}
		return model;
	}
	
	/**
	 * Reads the settings that follow the DF 0D tag and returns a comma list such as
	 * "Enable,Disable,19200".
	 */
	public String parseGetSettingDetails(String data) {
		
		// If the buffer has no "DF 0D", the split has a single element and split[1] throws
		// ArrayIndexOutOfBoundsException.
		String[] split = data.split("DF 0D");
		String settingtype = "";
		System.out.println("setting "+split);
		// split[1] begins right after the tag, so the decoded string starts with the length byte
		// and the settings sit at characters 1, 2 and 3.
		String settings = split[1].replaceAll("\\s+", "");
		settings = new String(Utils.hexStringToBytes(settings), StandardCharsets.UTF_8);
		// Only indexes 1 to 3 act; a string shorter than four characters simply yields fewer
		// parts.
		for(int i=0;i<settings.length();i++) {
			// Character 1 gives the first flag: "0" means Disable, anything else means Enable. For
			// characters "x","1","0","3" the result is "Enable,Disable,19200".
			if(i==1) {
				System.out.println("setting "+settings.substring(i, 2));
				if(settings.substring(i, 2).equalsIgnoreCase("0"))
					settingtype = "Disable";
				 else 
					settingtype = "Enable";
			}
			// Character 2 is the second flag, appended with a leading comma.
			if(i==2) {
				System.out.println("setting "+settings.substring(i, 3));
				if(settings.substring(i, 3).trim().equalsIgnoreCase("0"))
					settingtype += ",Disable";
				else
					settingtype += ",Enable";
			}
			// Character 3 selects a speed from 1 to 6; any other character adds nothing, which
			// leaves only the two flags.
			if(i==3) {
				if(settings.substring(i, 4).trim().equalsIgnoreCase("1"))
				    settingtype += ",2400";
				else if(settings.substring(i, 4).trim().equalsIgnoreCase("2"))
					settingtype += ",4800";
				else if(settings.substring(i, 4).trim().equalsIgnoreCase("3"))
					settingtype += ",19200";
				else if(settings.substring(i, 4).trim().equalsIgnoreCase("4"))
					settingtype += ",28800";
				else if(settings.substring(i, 4).trim().equalsIgnoreCase("5"))
					settingtype += ",38400";
				else if(settings.substring(i, 4).trim().equalsIgnoreCase("6"))
					settingtype += ",115200";			
			}																									
		}
		
		System.out.println("setting "+settingtype);
		return settingtype;
	}
	/**
	 * Renders the customer purchase receipt: first pulls display fields out of the raw HTML tags,
	 * then lays them out with the decoded response fields and helper snippets from Utils.
	 */
	private static String buildTransactionReceipt(TransactionResponse response, Map<String, String> parseData) {

		String merchantNameEng = "";
		String merchantNameArb = "";
		String merchantAddEng = "";
		String merchantAddArb = "";
		String merchantAddEng2 = "";
		String merchantAddArb2 = "";
		String TrxStartTimeEng = "";
		String TrxStartTimeArb = "";
		String TrxEndTimeEng = "";
		String TrxEndTimeArb = "";
		String templateReceiptDescEng = "";
		String templateReceiptDescArb = "";
		// Used as the application version when the DF 91 tag is missing from the buffer.
		String apiappver = "6.0";
		String templateAppName = "";
		String apitemplate = "";
		String receiptTextEng = "";
		String receiptTextArb = "";
		String templateTrxName = "";
		String cardName = "";
		String cardType = "";
		String schemeTRXID = "";
		String cardAppName = "";
		String cardAppPreferredNam = "";
		String cardAppPriority = "";
		String cardAppVersion = "";
		String TVR = "";
		String TSI = "";
		String verificationMethodForAll = "";

		// Each raw tag value updates only its own local fields, so the order in which the map
		// yields entries does not change the result.
		for (Map.Entry<String, String> mapElement : parseData.entrySet()) {
			if ("DF 91".equals(mapElement.getKey())) {
				// Splitting raw hex on "7C" leaves the spaces around each piece; the pieces go to
				// the Utils converters as they are.
				String[] split = mapElement.getValue().split("7C");
				for (int i = 0; i < split.length; ++i) {
					switch (i) {
					case 0:
						apiappver = Utils.toASCII(split[i]);
						break;
					case 1:
						merchantNameEng = Utils.toASCII(split[i]);
						break;
					case 2:
						merchantNameArb = Utils.toArabicASCII(split[i], true);
						break;
					case 3:
						merchantAddEng = Utils.toASCII(split[i]);
						break;
					case 4:
						merchantAddArb = Utils.toArabicASCII(split[i], true);
						break;
					case 5:
						merchantAddEng2 = Utils.toASCII(split[i]);
						break;
					case 6:
						merchantAddArb2 = Utils.toArabicASCII(split[i], true);
					}
				}
				continue;
			}

			if ("DF 89".equals(mapElement.getKey())) {
				String[] split = mapElement.getValue().split("7C");
				for (int i = 0; i < split.length; ++i) {
					switch (i) {
					case 0:
						split[i] = Utils.toASCII(split[i]);
						// Purchase timestamps use a four-digit year, while the recon receipt
						// expects a two-digit year. The "Eng" variable receives the date part and
						// the "Arb" variable receives the time part. A converted string without a
						// space would throw on startParts[1].
						String startTime = Utils.convert(split[i], Constants.TIME_PATTERN_TRANS, Constants.TIME_PATTERN_DISPLAY1);
						String[] startParts = startTime.split(" ");
						TrxStartTimeEng = startParts[0];
						TrxStartTimeArb = startParts[1];
						break;
					case 1:
						split[i] = Utils.toASCII(split[i]);
						String endTime = Utils.convert(split[i], Constants.TIME_PATTERN_TRANS, Constants.TIME_PATTERN_DISPLAY1);
						String[] endParts = endTime.split(" ");
						TrxEndTimeEng = endParts[0];
						TrxEndTimeArb = endParts[1];
					}
				}
				continue;
			}

			// DF 87 and DF 88 are single labels converted whole, with no 7C splitting.
			if ("DF 87".equals(mapElement.getKey())) {
				templateReceiptDescEng = Utils.toASCII(mapElement.getValue());
				continue;
			}

			if ("DF 88".equals(mapElement.getKey())) {
				templateReceiptDescArb = Utils.toASCII(mapElement.getValue());
				continue;
			}

			// Field 0 is the application name and field 1 the entry mode; the mode decides how
			// many card fields follow.
			if ("DF 90".equals(mapElement.getKey())) {
				String[] split = mapElement.getValue().split("7C");
				for (int i = 0; i < split.length; ++i) {
					switch (i) {
					case 0:
						templateAppName = Utils.toASCII(split[i]);
						break;
					case 1:
						templateTrxName = Utils.toASCII(split[i]);
					}
				}
				// Contactless entries carry the longest layout: card fields 2 to 8, then TVR, TSI
				// and the verification method at field 11.
				if ("CONTACTLESS".equals(templateTrxName)) {
					for (int i = 2; i < split.length; ++i)
						switch (i) {
						case 2:
							cardName = Utils.toASCII(split[i]);
							break;
						case 3:
							cardType = Utils.toASCII(split[i]);
							break;
						case 4:
							schemeTRXID = Utils.toASCII(split[i]);
							break;
						case 5:
							cardAppName = Utils.toASCII(split[i]);
							break;
						case 6:
							cardAppPreferredNam = Utils.toASCII(split[i]);
							break;
						case 7:
							cardAppPriority = Utils.toASCII(split[i]);
							break;
						case 8:
							cardAppVersion = Utils.toASCII(split[i]);
							break;
						case 9:
							TVR = Utils.toASCII(split[i]);
							break;
						case 10:
							TSI = Utils.toASCII(split[i]);
							break;
						case 11:
							verificationMethodForAll = Utils.toASCII(split[i]);
						}
				} else {
					// Dipped entries stop at field 8, which holds the verification method, so
					// version, TVR and TSI stay empty.
					if ("DIPPED".equals(templateTrxName)) {
						for (int i = 2; i < split.length; ++i)
							switch (i) {
							case 2:
								cardName = Utils.toASCII(split[i]);
								break;
							case 3:
								cardType = Utils.toASCII(split[i]);
								break;
							case 4:
								schemeTRXID = Utils.toASCII(split[i]);
								break;
							case 5:
								cardAppName = Utils.toASCII(split[i]);
								break;
							case 6:
								cardAppPreferredNam = Utils.toASCII(split[i]);
								break;
							case 7:
								cardAppPriority = Utils.toASCII(split[i]);
								break;
							case 8:
								verificationMethodForAll = Utils.toASCII(split[i]);
							}
					} else {
						// Swiped and keyed entries supply only the card name; any other mode
						// leaves every card field empty and moves on to the next entry.
						if (!("SWIPED".equals(templateTrxName) || "KEYED".equals(templateTrxName)))
							continue;
						for (int i = 2; i < split.length; ++i)
							switch (i) {
							case 2:
								cardName = Utils.toASCII(split[i]);
							}
					}
				}
				continue;
			}

			// apitemplate feeds getTransType, getAmountField and getVerifyMethod below, so it
			// decides the transaction type and amount lines.
			if ("DF 30".equals(mapElement.getKey())) {
				apitemplate = Utils.toASCII(mapElement.getValue());
				continue;
			}

			// Only DF 28 remains to handle; any other key is skipped.
			if (!("DF 28".equals(mapElement.getKey())))
				continue;
			String[] split = mapElement.getValue().split("7C");
			for (int i = 0; i < split.length; ++i) {
				switch (i) {
				case 0:
					// Field 0 holds the Arabic text and field 1 the English text. The Arabic text
					// is converted with false, while the merchant fields above use true.
					receiptTextArb = Utils.toArabicASCII(split[i], false);
					break;
				case 1:
					receiptTextEng = Utils.toASCII(split[i]);
				}
			}
		}

		// These values were set through reflection in parsePurchaseResponse and were already
		// decoded by getValue.
		String pan = response.getPan();
		String expDate = response.getExpirydate();
		String amount = response.getAmount();
		String stan = response.getStan();
		String rrn = response.getRRN();
		String mid = response.getMerchantId();
		String tid = response.getTerminalId();

		StringBuilder text = new StringBuilder();

		text.append("<!DOCTYPE html><html><head><style>div.pos {" + "position: pos;bottom: 0;right: 0;"
				+ "width: 100%;border: 3px;}" + "</style></head><body><div class=\"pos\">");
		text.append("<center>");
		text.append("<font size=\"5\"><b>" + merchantNameArb + "</b></font><br>");
		text.append("<font size=\"4\"><b>" + merchantNameEng + "</b></font><br>");
		text.append("<font size=\"2\"><b>" + merchantAddArb + "</b></font><br>");
		text.append("<font size=\"2\"><b>" + merchantAddEng + "</b></font><br>");
		text.append("<font size=\"2\"><b>" + merchantAddArb2 + "</b></font><br>");
		text.append("<font size=\"2\"><b>" + merchantAddEng2 + "</b></font><br>");
		text.append("</center>");
		
		// Start date on the left and start time on the right, split from the DF 89 timestamp.
		text.append("<table width='100%'><tr><td style=\"align: 'left'\"><font size='3'>"+TrxStartTimeEng+"</font></td>" + 
				"<td style=\"text-align: 'right'\"><font size='3'>"+TrxStartTimeArb+"</font></td></tr></table>");
		
		// Terminal information line: English label, merchant id, terminal id, then the Arabic
		// label, STAN, application version and RRN.
		text.append("&nbsp&nbsp<font size=\"2\">" + templateReceiptDescEng + "</font>&nbsp<font size=\"2\">" + mid + "</font>&nbsp<font size=\"2\">" + tid
				+ "</font>&nbsp");
		text.append("<font size=\"2\">" + templateReceiptDescArb + "</font>&nbsp<font size=\"2\">" + stan + "</font>&nbsp<font size=\"2\">"
				+ apiappver + "</font></font>&nbsp<font size=\"2\">" + rrn + "</font><br>");
		// Scheme, transaction type, amount, verification and approval lines are built by Utils
		// from the template fields and the response code.
		text.append(Utils.getSchemeData(templateAppName, response.getSchemeId()));
		text.append(Utils.getTransType(apitemplate));
		text.append("<table width='100%'><tr><td style=\"align: 'left'\"><font size='3'>"+pan+"</font></td>");
		text.append("<td style=\"text-align: 'right'\"><font size='3'>"+expDate+"</font></td></tr></table>");
		text.append(Utils.getAmountField(apitemplate, amount));
		text.append("<table width='100%'><tr><td style=\"align: 'left'\"><font size='3'>"+receiptTextEng+"</font></td>");
		text.append("<td style=\"text-align: 'right'\"><font size='3'>"+receiptTextArb+"</font></td></tr></table>");
		text.append(Utils.getVerifyMethod(verificationMethodForAll, response.getResponseCode(), apitemplate));
		text.append(Utils.getApprovalCode(response.getResponseCode(), response.getAuthCode()));
		text.append("<table width='100%'><tr><td style=\"align: 'left'\"><font size='3'>"+TrxEndTimeEng+"</font></td>" + 
				"<td style=\"text-align: 'right'\"><font size='3'>"+TrxEndTimeArb+"</font></td></tr></table><br>");
		// Fixed bilingual footer, identical to the one in buildReconReceipt.
		text.append("<center><font size=\"2\">");
		text.append("\u0634\u0643\u0631\u064b\u0627 \u0644\u0627\u0633\u062a\u062e\u062f\u0627\u0645\u0643\u0645 \u0645\u062f\u0649<br>");
		text.append("THANK YOU FOR USING mada</font><br>");
		text.append("<font size=\"2\">");
		text.append("يرجي الاحتفاظ بالايصال<br>");
		text.append("PLEASE RETAIN YOUR RECEIPT</font><br>");
		text.append("<font size=\"2\">");
		text.append("<b>** نسخة العميل **<br>");
		text.append("** CUSTOMER COPY **</b></font></center><br>");
		// Trailing small-print lines with entry mode, response code and the card application data
		// gathered from DF 90.
		text.append("&nbsp&nbsp<font size=\"2\">" + templateTrxName + "</font>&nbsp<font size=\"2\">" + response.getResponseCode()+ "</font>&nbsp<font size=\"2\">" + cardName +"</font>&nbsp");
		text.append("<font size=\"2\">" + cardType + "</font>&nbsp<font size=\"2\">" + schemeTRXID + "</font>&nbsp<font size=\"2\">" + cardAppName +"</font>&nbsp");
		text.append("<font size=\"2\">" + cardAppPreferredNam + "</font>&nbsp<font size=\"2\">" + cardAppPriority + "</font><br>&nbsp&nbsp<font size=\"2\">" + cardAppVersion +"</font>&nbsp");
		text.append("<font size=\"2\">" + TVR + "</font>&nbsp<font size=\"2\">" + TSI + "</font>&nbsp");
		text.append("</div></body></html>");
		System.out.println("Receipt " + text.toString());
		return text.toString();
	}

	/**
	 * Renders the reconciliation receipt: the same header parsing as the purchase receipt, a
	 * matched or unmatched banner, then one block per card scheme built from three comma-separated
	 * totals strings.
	 */
	private static String buildReconReceipt(ReconResponse response, Map<String, String> parseData) {

		String merchantNameEng = "";
		String merchantNameArb = "";
		String merchantAddEng = "";
		String merchantAddArb = "";
		String merchantAddEng2 = "";
		String merchantAddArb2 = "";
		String TrxStartTimeEng = "";
		String TrxStartTimeArb = "";
		String TrxEndTimeEng = "";
		String TrxEndTimeArb = "";
		String templateReceiptDescEng = "";
		String templateReceiptDescArb = "";
		String apiappver = "6.0";
		String templateTrxName = "";
		String cardName = "";
		String cardType = "";
		String schemeTRXID = "";
		String cardAppName = "";
		String cardAppPreferredNam = "";
		String cardAppPriority = "";
		String cardAppVersion = "";
		String TVR = "";
		String TSI = "";

		for (Map.Entry<String, String> mapElement : parseData.entrySet()) {
			if ("DF 91".equals(mapElement.getKey())) {
				String[] split = mapElement.getValue().split("7C");
				for (int i = 0; i < split.length; ++i) {
					switch (i) {
					case 0:
						apiappver = Utils.toASCII(split[i]);
						break;
					case 1:
						merchantNameEng = Utils.toASCII(split[i]);
						break;
					case 2:
						merchantNameArb = Utils.toArabicASCII(split[i], true);
						break;
					case 3:
						merchantAddEng = Utils.toASCII(split[i]);
						break;
					case 4:
						merchantAddArb = Utils.toArabicASCII(split[i], true);
						break;
					case 5:
						merchantAddEng2 = Utils.toASCII(split[i]);
						break;
					case 6:
						merchantAddArb2 = Utils.toArabicASCII(split[i], true);
					}
				}
				continue;
			}

			if ("DF 89".equals(mapElement.getKey())) {
				String[] split = mapElement.getValue().split("7C");
				for (int i = 0; i < split.length; ++i) {
					switch (i) {
					case 0:
						split[i] = Utils.toASCII(split[i]);
						// Recon timestamps use TIME_PATTERN_TRANS2, unlike the purchase path; the
						// result must still contain a space between date and time.
						String startTime = Utils.convert(split[i], Constants.TIME_PATTERN_TRANS2, Constants.TIME_PATTERN_DISPLAY1);
						String[] startParts = startTime.split(" ");
						TrxStartTimeEng = startParts[0];
						TrxStartTimeArb = startParts[1];
						break;
					case 1:
						split[i] = Utils.toASCII(split[i]);
						String endTime = Utils.convert(split[i], Constants.TIME_PATTERN_TRANS2, Constants.TIME_PATTERN_DISPLAY1);
						String[] endParts = endTime.split(" ");
						TrxEndTimeEng = endParts[0];
						TrxEndTimeArb = endParts[1];
					}
				}
				continue;
			}

			if ("DF 87".equals(mapElement.getKey())) {
				templateReceiptDescEng = Utils.toASCII(mapElement.getValue());
				continue;
			}

			if ("DF 88".equals(mapElement.getKey())) {
				templateReceiptDescArb = Utils.toASCII(mapElement.getValue());
				continue;
			}
		}

		String stan = response.getStan();
		// The RRN slot in the header is left blank for reconciliation.
		String rrn = "";
		String mid = response.getMerchantId();
		String tid = response.getTerminalId();

		StringBuilder text = new StringBuilder();

		text.append("<!DOCTYPE html><html><head><style>div.pos {" + "position: pos;bottom: 0;right: 0;"
				+ "width: 100%;border: 3px;}" + "</style></head><body><div class=\"pos\">");
		text.append("<center>");
		text.append("<font size=\"5\"><b>" + merchantNameArb + "</b></font><br>");
		text.append("<font size=\"4\"><b>" + merchantNameEng + "</b></font><br>");
		text.append("<font size=\"2\"><b>" + merchantAddArb + "</b></font><br>");
		text.append("<font size=\"2\"><b>" + merchantAddEng + "</b></font><br>");
		text.append("<font size=\"2\"><b>" + merchantAddArb2 + "</b></font><br>");
		text.append("<font size=\"2\"><b>" + merchantAddEng2 + "</b></font><br>");
		text.append("</center>");
		
		text.append("<table width='100%'><tr><td style=\"align: 'left'\"><font size='3'>"+TrxStartTimeEng+"</font></td>" + 
				"<td style=\"text-align: 'right'\"><font size='3'>"+TrxStartTimeArb+"</font></td></tr></table>");
		
		text.append("&nbsp&nbsp<font size=\"2\">" + templateReceiptDescEng + "</font>&nbsp<font size=\"2\">" + mid + "</font>&nbsp<font size=\"2\">" + tid
				+ "</font>&nbsp");
		text.append("<font size=\"2\">" + templateReceiptDescArb + "</font>&nbsp<font size=\"2\">" + stan + "</font>&nbsp<font size=\"2\">"
				+ apiappver + "</font></font>&nbsp<font size=\"2\">" + rrn + "</font><br>");
		text.append("<font size=\"3\" style=\"float: right\"><b>"+"موازنة"+"</b></font>");
		text.append("<br><font size=\"3\" style=\"float: left\"><b>"+"RECONCILIATION"+"</b></font><br>");
		// Response code "500" prints the matched banner and "501" the unmatched one; any other
		// code prints neither.
		if(response.getResponseCode().equalsIgnoreCase("500")) {
			text.append("<font size=\"3\" style=\"float: right\"><b>"+"المجاميع متوافقة"+"</b></font>");
			text.append("<br><font size=\"3\" style=\"float: left\"><b>"+"TOTALS MATCHED"+"</b></font><br>");
		} else if(response.getResponseCode().equalsIgnoreCase("501")) {
			text.append("<font size=\"3\" style=\"float: right\"><b>"+"المجاميع غير متوافقة"+"</b></font>");
			text.append("<br><font size=\"3\" style=\"float: left\"><b>"+"TOTALS UNMATCHED"+"</b></font><br>");
		}
		text.append("<font size=\"2\">"+"*************************************************************"+"</font><br>");
		System.out.println("HostTotal " + response.getHostTotal());
		
		// Each string is a flat comma list; an empty string splits into one empty field, which
		// leads to zero schemes below.
		List<String> host = Arrays.asList(response.getHostTotal().split(","));
		List<String> terminal = Arrays.asList(response.getTerminalTotal().split(","));
		List<String> details = Arrays.asList(response.getTerminalDetails().split(","));
		// the last digit of the first host field is the number of schemes
		String firstHostField = host.get(0);
		// The last digit of the first host field gives the scheme count, so "...3" means three
		// schemes. A non-digit makes Character.digit return -1, which Math.max turns into 0.
		int schemeSize = firstHostField.isEmpty() ? 0
				: Math.max(0, Character.digit(firstHostField.charAt(firstHostField.length() - 1), 10));
		// Index 0 of each list is the header field, so the first scheme starts at 1.
		int totalsStart = 1;
		int detailsStart = 1;
		System.out.println("host "+response.getTerminalTotal());
		System.out.println("terminalTotal "+response.getTerminalTotal());
		System.out.println("terminalDetails "+response.getTerminalDetails());
		for (int i = 0; i < schemeSize; i++) {
			// Each host or terminal scheme record has 11 fields and each details record has 14, so
			// the starts run 1, 12, 23 and 1, 15, 29.
			if(i != 0) {
				totalsStart = totalsStart+11;
				detailsStart = detailsStart+14;
			}
			// Stops once a record would run past its list: with 22 host fields, scheme two would
			// need index 22 and the loop ends there.
			if (totalsStart + 10 >= host.size() || totalsStart + 10 >= terminal.size() || detailsStart + 13 >= details.size()) {
				break;
			}
			System.out.println("scheme "+host.get(totalsStart));
			System.out.println("scheme "+terminal.get(totalsStart));
			System.out.println("scheme "+details.get(detailsStart));
			
			// The scheme label is printed only when all three records name the same code; an
			// unrecognised or mismatched code prints no label but the totals still follow.
			if(host.get(totalsStart).equalsIgnoreCase("DM") && terminal.get(totalsStart).equalsIgnoreCase("DM") && details.get(detailsStart).equalsIgnoreCase("DM")) {
				text.append("<font size=\"3\" style=\"float: right\"><b>"+"مايسترو"+"</b></font>");
				text.append("<br><font size=\"2\" style=\"float: left\"><b>"+"MAESTRO"+"</b></font><br>");
			}
			else if(host.get(totalsStart).equalsIgnoreCase("MC") && terminal.get(totalsStart).equalsIgnoreCase("MC") && details.get(detailsStart).equalsIgnoreCase("MC")) {
				text.append("<font size=\"3\" style=\"float: right\"><b>"+"ماستر كارد"+"</b></font>");
				text.append("<br><font size=\"2\" style=\"float: left\"><b>"+"MASTERCARD"+"</b></font><br>");
			}
			else if(host.get(totalsStart).equalsIgnoreCase("VC") && terminal.get(totalsStart).equalsIgnoreCase("VC") && details.get(detailsStart).equalsIgnoreCase("VC")) {
				text.append("<font size=\"3\" style=\"float: right\"><b>"+"فيزا"+"</b></font>");
				text.append("<br><font size=\"2\" style=\"float: left\"><b>"+"VISA"+"</b></font><br>");
			}
			else if(host.get(totalsStart).equalsIgnoreCase("GN") && terminal.get(totalsStart).equalsIgnoreCase("GN") && details.get(detailsStart).equalsIgnoreCase("GN")) {
				text.append("<font size=\"3\" style=\"float: right\"><b>"+"الشبكة الخليجية"+"</b></font>");
				text.append("<br><font size=\"2\" style=\"float: left\"><b>"+"GCCNET"+"</b></font><br>");
			}
			else if(host.get(totalsStart).equalsIgnoreCase("AX") && terminal.get(totalsStart).equalsIgnoreCase("AX") && details.get(detailsStart).equalsIgnoreCase("AX")) {
				text.append("<font size=\"3\" style=\"float: right\"><b>"+"امريكان اكسبرس"+"</b></font>");
				text.append("<br><font size=\"2\" style=\"float: left\"><b>"+"AMERICAN EXPRESS"+"</b></font><br>");
			}
			else if(host.get(totalsStart).equalsIgnoreCase("UP") && terminal.get(totalsStart).equalsIgnoreCase("UP") && details.get(detailsStart).equalsIgnoreCase("UP")) {
				text.append("<font size=\"3\" style=\"float: right\"><b>"+"يونيون باي"+"</b></font>");
				text.append("<br><font size=\"2\" style=\"float: left\"><b>"+"UNION PAY"+"</b></font><br>");
			}
			else if(host.get(totalsStart).equalsIgnoreCase("P1") && terminal.get(totalsStart).equalsIgnoreCase("P1") && details.get(detailsStart).equalsIgnoreCase("P1")) {
				text.append("<font size=\"3\" style=\"float: right\"><b>"+"الشبكة السعودية للمدفوعات"+"</b></font>");
				text.append("<br><font size=\"2\" style=\"float: left\"><b>"+"SPAN"+"</b></font><br>");
			}
			
			// Counts must equal the text "0" exactly, so "00" counts as activity. All zero counts
			// across host, terminal and details collapse into one no-transactions block.
			if(host.get(totalsStart+2).equalsIgnoreCase("0") && host.get(totalsStart+4).equalsIgnoreCase("0") &&
					host.get(totalsStart+8).equalsIgnoreCase("0") && host.get(totalsStart+9).equalsIgnoreCase("0") &&
					terminal.get(totalsStart+2).equalsIgnoreCase("0") && terminal.get(totalsStart+4).equalsIgnoreCase("0") &&
					terminal.get(totalsStart+8).equalsIgnoreCase("0") && terminal.get(totalsStart+9).equalsIgnoreCase("0") &&
					details.get(detailsStart+2).equalsIgnoreCase("0") && details.get(detailsStart+4).equalsIgnoreCase("0") &&
					details.get(detailsStart+6).equalsIgnoreCase("0") && details.get(detailsStart+8).equalsIgnoreCase("0") &&
					details.get(detailsStart+10).equalsIgnoreCase("0") && details.get(detailsStart+12).equalsIgnoreCase("0")
					) {
				text.append("<font size=\"3\" style=\"float: right\"><b>"+"< لايوجد عمليات >"+"</b></font>");
				text.append("<br><font size=\"2\" style=\"float: left\"><b>"+"&lt;NO TRANSACTIONS&gt"+"</b></font><br>");
				text.append("<font size=\"2\">"+"=============================================================="+"</font><br>");
			} else {
			text.append("<font size=\"3\" style=\"float: right\"><b>"+"خادم مدى"+"</b></font><br>");
			text.append("<font size=\"3\" style=\"float: left\"><b>"+"mada host"+"</b></font><br>");
			// Host record offsets +2/+3 are debit count and amount, +4/+5 credit, +6 NAQD amount,
			// +7 cash advance amount, +8 auth count and +9/+10 grand totals; the zero test uses
			// only the four counts.
			if(host.get(totalsStart+2).equalsIgnoreCase("0") && host.get(totalsStart+4).equalsIgnoreCase("0") &&
					host.get(totalsStart+8).equalsIgnoreCase("0") && host.get(totalsStart+9).equalsIgnoreCase("0")) {
				text.append("<font size=\"3\" style=\"float: right\"><b>"+"< لايوجد عمليات >"+"</b></font>");
				text.append("<br><font size=\"2\" style=\"float: left\"><b>"+"&lt;NO TRANSACTIONS&gt"+"</b></font><br>");
				text.append("<font size=\"2\">"+""+"</font><br>");
			} else {
			text.append("<font size=\"3\"><table><tr><td>نوع العملية</td><td>العدد</td><td>المبلغ بالريال</td></tr>");
			text.append("<tr><td>TXN TYPE</td><td>COUNT</td><td>AMOUNT IN SAR</td></tr>");
			text.append("<tr><td>إجمالي المدين</td></tr>");
			text.append("<tr><td>TOTAL DB</td><td>" + '\0' + host.get(totalsStart+2) + "</td><td>" + '\0' + host.get(totalsStart+3) +  "</td></tr>");
			text.append("<tr><td>إجمالي الدائن</td></tr>");
			text.append("<tr><td>TOTAL CR</td><td>" + '\0' + host.get(totalsStart+4) + "</td><td>" + '\0' + host.get(totalsStart+5) +  "</td></tr>");
			text.append("<tr><td>نقد</td></tr>");
			text.append("<tr><td>NAQD</td><td>" + '\0' + '-' + "</td><td>" + '\0' + host.get(totalsStart+6) +  "</td></tr>");
			text.append("<tr><td>سلفة نقدية</td></tr>");
			text.append("<tr><td>C/ADV</td><td>" + '\0' + '-' + "</td><td>" + '\0' + host.get(totalsStart+7) +  "</td></tr>");
			text.append("<tr><td>تفويض</td></tr>");
			text.append("<tr><td>AUTH</td><td>" + '\0' + host.get(totalsStart+8) + "</td><td>" + '\0' + '-' +  "</td></tr>");
			text.append("<tr><td>المجموع</td></tr>");
			text.append("<tr><td>TOTALS</td><td>" + '\0' + host.get(totalsStart+9) + "</td><td>" + '\0' + host.get(totalsStart+10) +  "</td></tr></table></font>");
			}
			text.append("<font size=\"3\" style=\"float: right\"><b>"+"جهاز نقطة البيع"+"</b></font><br>");
			text.append("<font size=\"3\" style=\"float: left\"><b>"+"POS TERMINAL"+"</b></font><br>");
			// Terminal totals use the same offsets as the host record.
			if(terminal.get(totalsStart+2).equalsIgnoreCase("0") && terminal.get(totalsStart+4).equalsIgnoreCase("0") &&
					terminal.get(totalsStart+8).equalsIgnoreCase("0") && terminal.get(totalsStart+9).equalsIgnoreCase("0")) {
				text.append("<font size=\"3\" style=\"float: right\"><b>"+"< لايوجد عمليات >"+"</b></font>");
				text.append("<br><font size=\"2\" style=\"float: left\"><b>"+"&lt;NO TRANSACTIONS&gt"+"</b></font><br>");
				text.append("<font size=\"2\">"+"=============================================================="+"</font><br>");
			} else {
			text.append("<font size=\"3\"><table><tr><td>نوع العملية</td><td>العدد</td><td>المبلغ بالريال</td></tr>");
			text.append("<tr><td>TXN TYPE</td><td>COUNT</td><td>AMOUNT IN SAR</td></tr>");
			text.append("<tr><td>إجمالي المدين</td></tr>");
			text.append("<tr><td>TOTAL DB</td><td>" + '\0' + terminal.get(totalsStart+2) + "</td><td>" + '\0' + terminal.get(totalsStart+3) +  "</td></tr>");
			text.append("<tr><td>إجمالي الدائن</td></tr>");
			text.append("<tr><td>TOTAL CR</td><td>" + '\0' + terminal.get(totalsStart+4) + "</td><td>" + '\0' + terminal.get(totalsStart+5) +  "</td></tr>");
			text.append("<tr><td>نقد</td></tr>");
			text.append("<tr><td>NAQD</td><td>" + '\0' + '-' + "</td><td>" + '\0' + terminal.get(totalsStart+6) +  "</td></tr>");
			text.append("<tr><td>سلفة نقدية</td></tr>");
			text.append("<tr><td>C/ADV</td><td>" + '\0' + '-' + "</td><td>" + '\0' + terminal.get(totalsStart+7) +  "</td></tr>");
			text.append("<tr><td>تفويض</td></tr>");
			text.append("<tr><td>AUTH</td><td>" + '\0' + terminal.get(totalsStart+8) + "</td><td>" + '\0' + '-' +  "</td></tr>");
			text.append("<tr><td>المجموع</td></tr>");
			text.append("<tr><td>TOTALS</td><td>" + '\0' + terminal.get(totalsStart+9) + "</td><td>" + '\0' + terminal.get(totalsStart+10) +  "</td></tr></table></font>");
			
			// The details table is printed only when the terminal has activity; it holds count and
			// amount pairs at offsets +2 through +13 for six transaction kinds.
			text.append("<font size=\"3\" style=\"float: right\"><b>"+"تفاصيل جهاز نقطة البيع"+"</b></font><br>");
			text.append("<font size=\"3\" style=\"float: left\"><b>"+"POS TERMINAL DETAILS"+"</b></font><br>");
			text.append("<font size=\"3\"><table><tr><td>نوع العملية</td><td>العدد</td><td>المبلغ بالريال</td></tr>");
			text.append("<tr><td>TXN TYPE</td><td>COUNT</td><td>AMOUNT IN SAR</td></tr>");
			text.append("<tr><td>(شراء (ب</td></tr>");
			text.append("<tr><td>P/OFF</td><td>" + '\0' + details.get(detailsStart+2) + "</td><td>" + '\0' + details.get(detailsStart+3) +  "</td></tr>");
			text.append("<tr><td>(شراء (ا</td></tr>");
			text.append("<tr><td>P/ON</td><td>" + '\0' + details.get(detailsStart+4) + "</td><td>" + '\0' + details.get(detailsStart+5) +  "</td></tr>");
			text.append("<tr><td>شراء مع نقد</td></tr>");
			text.append("<tr><td>PUR NAQD</td><td>" + '\0' + details.get(detailsStart+6) + "</td><td>" + '\0' + details.get(detailsStart+7) +  "</td></tr>");
			text.append("<tr><td>عملية معكوسة</td></tr>");
			text.append("<tr><td>REVERSAL</td><td>" + '\0' + details.get(detailsStart+8) + "</td><td>" + '\0' + details.get(detailsStart+9) +  "</td></tr>");
			text.append("<tr><td>استرداد</td></tr>");
			text.append("<tr><td>REFUND</td><td>" + '\0' + details.get(detailsStart+10) + "</td><td>" + '\0' + details.get(detailsStart+11) +  "</td></tr>");
			text.append("<tr><td>اكتمال</td></tr>");
			text.append("<tr><td>COMP</td><td>" + '\0' + details.get(detailsStart+12) + "</td><td>" + '\0' + details.get(detailsStart+13) +  "</td></tr></table></font>");
			text.append("<font size=\"2\">"+"=============================================================="+"</font><br>");
			}
			}
		}
		// Closing separator, end time and the same bilingual footer as the purchase receipt.
		text.append("<font size=\"2\">"+"**************************************************************"+"</font><br>");
		text.append("<table width='100%'><tr><td style=\"align: 'left'\"><font size='3'>"+TrxEndTimeEng+"</font></td>" + 
				"<td style=\"text-align: 'right'\"><font size='3'>"+TrxEndTimeArb+"</font></td></tr></table>");
		text.append("<center><font size=\"2\">");
		text.append("\u0634\u0643\u0631\u064b\u0627 \u0644\u0627\u0633\u062a\u062e\u062f\u0627\u0645\u0643\u0645 \u0645\u062f\u0649<br>");
		text.append("THANK YOU FOR USING mada</font><br>");
		text.append("<font size=\"2\">");
		text.append("يرجي الاحتفاظ بالايصال<br>");
		text.append("PLEASE RETAIN YOUR RECEIPT</font><br>");
		text.append("<font size=\"2\">");
		text.append("<b>** نسخة العميل **<br>");
		text.append("** CUSTOMER COPY **</b></font></center><br>");
		// Nothing in this method assigns the entry mode or the card fields, so only the response
		// code shows a value in these trailing lines.
		text.append("&nbsp&nbsp<font size=\"2\">" + templateTrxName + "</font>&nbsp<font size=\"2\">" + response.getResponseCode()+ "</font>&nbsp<font size=\"2\">" + cardName +"</font>&nbsp");
		text.append("<font size=\"2\">" + cardType + "</font>&nbsp<font size=\"2\">" + schemeTRXID + "</font>&nbsp<font size=\"2\">" + cardAppName +"</font>&nbsp");
		text.append("<font size=\"2\">" + cardAppPreferredNam + "</font>&nbsp<font size=\"2\">" + cardAppPriority + "</font><br>&nbsp&nbsp<font size=\"2\">" + cardAppVersion +"</font>&nbsp");
		text.append("<font size=\"2\">" + TVR + "</font>&nbsp<font size=\"2\">" + TSI + "</font>&nbsp");
		text.append("</div></body></html>");
		System.out.println("Receipt " + text.toString());
		return text.toString();
	}
}
