package net.galnevex.ecr.manager;

/**
 * Result of an ECRWrapper call that answers through a callback: the parsed reply, a terminal
 * progress message (isECR codes such as "41" Swipe or Insert), or an error code with its message
 * ("-3" COM FAILED, "-4" ACK FAILED and "-5" TIMEOUT included).
 */
public interface onApiResponseListener<T> {
	void onSuccess(T response);

	void onError(String code, String message);

	/**
	 * Called while a request runs. A purchase against CardTerminalStub reports code "79" here.
	 */
	void onECRMessage(String code, String message);
}
