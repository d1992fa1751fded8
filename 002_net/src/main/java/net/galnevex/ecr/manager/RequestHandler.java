/*
 * Builds the hex-string frames sent to the terminal. preparePurchaseRequest checks the
 * semicolon-separated request, writes FF01 plus a two-hex-digit transaction code, and for
 * transaction types calls prepareSalesRequest, which packs each field through packTLV under a DF
 * tag. A two-byte length and an LRC over the length-prefixed bytes are then added, and "01" is put
 * in front.
 */
package net.galnevex.ecr.manager;

import net.galnevex.ecr.utils.Constants;
import net.galnevex.ecr.utils.Utils;

public class RequestHandler {

	/**
	 * Prepare the request buffer for a transaction request
	 * 
	 * @param request
	 *            input buffer without <stx> <crc> <etx>
	 * @param txnType
	 *            transaction type
	 * @return Output buffer will send the device
	 */
	public String preparePurchaseRequest(String request, int txnType) {

		boolean isValid = false;
		// A trailing '!' skips the field-count check; otherwise the number of fields must match
		// the transaction type.
		if (request.endsWith("!")) {// Requests terminated by '!' are accepted
									// as is
			isValid = true;
		} else {
			String sourceArray[] = request.split(";");
			if (txnType == Constants.PURCHASE && sourceArray.length == 3) {
				isValid = true;
			} else if (txnType == Constants.PURCHASE_NAQD && sourceArray.length == 4) {
				isValid = true;
			} else if (txnType == Constants.ADVICE && sourceArray.length == 4) {
				isValid = true;
			} else if (txnType == Constants.AUTHORIZATION && sourceArray.length == 3) {
				isValid = true;
			} else if (txnType == Constants.REVERSAL && sourceArray.length == 3) {
				isValid = true;
			} else if (txnType == Constants.REFUND && sourceArray.length == 5) {
				isValid = true;
			}
		}
		String output = "";
		String response = "";
		StringBuilder outPutData = new StringBuilder();
		if (txnType == Constants.PURCHASE || txnType == Constants.PURCHASE_NAQD || txnType == Constants.AUTHORIZATION
				|| txnType == Constants.ADVICE || txnType == Constants.REVERSAL || txnType == Constants.REFUND
				|| txnType == Constants.CASH_ADVANCE) {
			if (!isValid) {
				// Invalid input returns an empty string with no "01" prefix, unlike every other
				// path.
				return "";
			} else {
				if (txnType == Constants.PURCHASE || txnType == Constants.PURCHASE_NAQD) {
					// Both purchase types use code 00; other types use txnType as two hex digits,
					// so 12 becomes "0C".
					String trxnCode = String.format("%02d", 0);
					outPutData.append("FF" + "01" + trxnCode);
				} else {
					String hex = Integer.toHexString(txnType).toUpperCase();
					hex = Utils.leadPad(hex, 2, "0");
					outPutData.append("FF01" + hex);
				}
				outPutData.append(prepareSalesRequest(request, txnType));
				// Terminator byte 11 closes the TLV fields, so it is counted in the length.
				outPutData.append("11");
				// The length counts bytes, two hex characters each: 40 hex characters give a
				// length of 20.
				String length = Utils.getHexFromIntFourDigits(outPutData.toString().length() / 2);
				output = length + outPutData.toString();
				byte[] hexByte = Utils.hexStringToBytes(output);
				byte[] lrcByte = Utils.calculateLRC(hexByte);
				String lrcHex = Utils.toHexString(lrcByte);
				response = output + lrcHex;
			}
		} else if (txnType == -2) {
			// The request minus its last character is the command code, e.g. "5!" gives "05"; no
			// TLV fields or terminator follow.
			outPutData.append("FF01" + Utils.leadPad(request.substring(0, request.length() - 1), 2, "0"));
			String length = Utils.getHexFromIntFourDigits(outPutData.toString().length() / 2);
			output = length + outPutData.toString();
			byte[] hexByte = Utils.hexStringToBytes(output);
			byte[] lrcByte = Utils.calculateLRC(hexByte);
			String lrcHex = Utils.toHexString(lrcByte);
			response = output + lrcHex;
		} else if (txnType == -3) {
			String requestArr[] = request.split(";");
			outPutData.append("FF01" + Utils.leadPad(requestArr[0], 2, "0"));
			if (requestArr.length > 1) {
				// second field goes into tag DF61, without its trailing character
				String value = requestArr[1].substring(0, requestArr[1].length() - 1);
				// Padding with F to 20 hex characters fills the 10 bytes that length 0A declares.
				outPutData.append("DF610A" + Utils.endPad(Utils.toHexString(value.getBytes()), 20, "F"));
			}
			String length = Utils.getHexFromIntFourDigits(outPutData.toString().length() / 2);
			output = length + outPutData.toString();
			byte[] hexByte = Utils.hexStringToBytes(output);
			byte[] lrcByte = Utils.calculateLRC(hexByte);
			String lrcHex = Utils.toHexString(lrcByte);
			response = output + lrcHex;
		}
		// A txnType matching no branch still returns "01" on its own.
		response = "01" + response;
		return response;
	}

	public String prepareSalesRequest(String buffer, int txnType) {
		StringBuilder builder = new StringBuilder();
		// Drops the last character (the '!' terminator) before splitting, so "100;0;1!" yields
		// fields 100, 0 and 1 for DF04, DF61 and DF81.
		String request = buffer.substring(0, (buffer.length()) - 1);
		String requestArr[] = request.split(";");
		String dfArr;
		switch (txnType) {
		case Constants.PURCHASE:
			dfArr = "04-61-81";
			break;
		case Constants.PURCHASE_NAQD:
			dfArr = "04-36-61-81";
			break;
		case Constants.REFUND:
			dfArr = "04-25-24-61-81";
			break;
		case Constants.REVERSAL:
			dfArr = "61-81";
			break;
		case Constants.AUTHORIZATION:
			dfArr = "04-61-81";
			break;
		case Constants.ADVICE:
			dfArr = "04-38-61-81";
			break;
		case Constants.CASH_ADVANCE:
			dfArr = "04-61-81";
			break;
		default:
			dfArr = "";
			break;
		}
		String[] dfFilters = dfArr.split("-");

		// A refund with six fields gets DF02 inserted after DF24; otherwise the five-tag list is
		// used.
		if (txnType == Constants.REFUND) {
			if (requestArr.length == 6) {// six fields carry an extra DF02 tag
				dfArr = "04-25-24-02-61-81";
				dfFilters = dfArr.split("-");
			} else {
				dfArr = "04-25-24-61-81";
				dfFilters = dfArr.split("-");
			}
		}

		// Fields are paired with tags by position, so the request needs at least as many fields as
		// tags or the index runs past the array.
		for (int i = 0; i < dfFilters.length; i++) {
			builder.append("DF" + dfFilters[i]);
			builder.append(packTLV(dfFilters[i], requestArr[i]));
		}
		return builder.toString();
	}

	public String packTLV(String tag, String val) {
		// Strips - + . ^ : and commas, so an amount "1.00" becomes "100" and packs under tag 04 as
		// "06000000000100".
		String string = val.replaceAll("[-+.^:,]", "");
		if ("04".equals(tag)) {
			return "06" + Utils.leadPad(string, 6 * 2, "0");
		} else if ("61".equals(tag)) {
			return "0A" + Utils.endPad(Utils.toHexString(string.getBytes()), 10 * 2, "F");
		} else if ("81".equals(tag)) {
			return "10" + Utils.leadPad(Utils.toHexString(string.getBytes()), 16 * 2, "30");
		} else if ("36".equals(tag)) {
			return "06" + Utils.leadPad(string, 6 * 2, "0");
		} else if ("38".equals(tag)) {
			return "06" + Utils.leadPad(Utils.toHexString(string.getBytes()), 6 * 2, "0");
		} else if ("25".equals(tag)) {
			return "0C" + Utils.toHexString(string.getBytes());
		} else if ("24".equals(tag)) {
			// The field is zero-padded to 8 digits before encoding, giving the 8 bytes its length
			// 08 declares.
			string = Utils.leadPad(string, 4 * 2, "0");
			return "08" + Utils.toHexString(string.getBytes());
		} else if ("02".equals(tag)) {
			return "10" + Utils.toHexString(string.getBytes());
		}
		// Unknown tags add nothing after their DF tag.
		return "";
	}
}
