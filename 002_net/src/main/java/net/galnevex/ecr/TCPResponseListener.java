package net.galnevex.ecr;

import net.galnevex.ecr.manager.onApiResponseListener;
import net.galnevex.ecr.model.TransactionResponse;

/**
 * Listener of Main.testTCP: prints the transaction response with its receipt, each progress
 * message of the terminal, and the error.
 */
public class TCPResponseListener implements onApiResponseListener<TransactionResponse> {

	/**
	 * The tests look for "Response code 000, amount 1.00" in this output, so keep the wording and
	 * order of the first line.
	 */
	@Override
	public void onSuccess(TransactionResponse response) {
		System.out.println("Response code " + response.getResponseCode() + ", amount " + response.getAmount() + ", stan "
				+ response.getStan() + ", RRN " + response.getRRN() + ", auth code " + response.getAuthCode() + ", terminal "
				+ response.getTerminalId());
		System.out.println(response.getHTMLReceipt());
	}

	@Override
	public void onError(String code, String message) {
		// The code and message arrive separately, e.g. "-3" and "COM FAILED".
		System.out.println("Error " + code + ": " + message);
	}

	@Override
	public void onECRMessage(String code, String message) {
		System.out.println("Terminal " + code + ": " + message);
	}
}
