package net.galnevex.ecr;

import java.util.List;

import net.galnevex.ecr.manager.RequestManager;
import net.galnevex.ecr.manager.onApiResponseListener;
import net.galnevex.ecr.model.MerchantModel;
import net.galnevex.ecr.model.ReconResponse;
import net.galnevex.ecr.model.TerminalData;
import net.galnevex.ecr.model.TransactionResponse;

/**
 * Facade over RequestManager: every method hands its arguments straight on, so validation, framing
 * and I/O all happen in the manager.
 */
public class ECRWrapper {

	/**
	 * Created eagerly when the class loads, so getInstance needs no locking and always returns the
	 * same object.
	 */
	private static ECRWrapper instance = new ECRWrapper();
	/**
	 * Fetched once when the singleton is built; every wrapper call shares this one manager.
	 */
	private RequestManager requestManager = RequestManager.getInstance();

	private ECRWrapper() {

	}

	public static ECRWrapper getInstance() {
		return instance;
	}

	/**
	 * Lists the serial port names usable as bPort in the COM methods below.
	 */
	public List<String> getAvailbleCOMPorts() {
		return requestManager.getPorts();
	}

	/**
	 * Check the Established Connection status for TCP/IP.
	 */
	public String api_TCPIPCheckStatus(String ip, int port, String request) {
		return requestManager.checkStatusTCP(ip, port, request);
	}
	
	/**
	 * Check the Established Connection status for USB.
	 */
	public String api_CheckStatus(String bPort, int dwBaudRate, int bParity, int bDataBits, int bStopBits, String request) {
		return requestManager.checkStatusUSB(bPort, dwBaudRate, bParity, bDataBits, bStopBits, request);
	}

	/**
	 * test the Communication of COM
	 */
	public int api_CommTest(String bPort, int dwBaudRate, int bParity, int bDataBits, int bStopBits, String request) {
		return requestManager.connectUSBTest(bPort, dwBaudRate, bParity, bDataBits, bStopBits, request);
	}

	/**
	 * test the Communication of TCP
	 */
	public int api_TCPIPTest(String ip, int port, String request) {
		return requestManager.connectTCPTest(ip, port, request);
	}

	/**
	 * Get the Connected terminal id's and status
	 */
	public TerminalData api_GetCOMTerminalID(String bPort, int dwBaudRate, int bParity, int bDataBits, int bStopBits, String request) {
		return requestManager.getTerminalIDUSB(bPort, dwBaudRate, bParity, bDataBits, bStopBits, request);
	}
	
	/**
	 * Get the ECR details
	 */
	public void api_GetECRDetails(String bPort, int dwBaudRate, int bParity, int bDataBits, int bStopBits, String request) {
		// This overload has no listener and returns nothing, so the result is not handed back to
		// the caller here.
		requestManager.getECRSettings(bPort, dwBaudRate, bParity, bDataBits, bStopBits, request);
	}
	
	/**
	 * Get the ECR details
	 */
	public void api_GetECRDetailsTCP(String ip, int port, String request) {
		requestManager.getECRSettings(ip, port, request);
	}
	
	/**
	 * Get the Connected terminal id's and status
	 */
	public TerminalData api_TCPIPGetTerminalID(String ip, int port, String request) {
		return requestManager.getTerminalIDTCP(ip, port, request);
	}

	/**
	 * Get the Merchant details will response through callback
	 */
	public void api_GetMerchantDetails(String bPort, int dwBaudRate, int bParity, int bDataBits, int bStopBits, String request, onApiResponseListener<MerchantModel> response) {
		requestManager.merchantDetailsUSB(bPort, dwBaudRate, bParity, bDataBits, bStopBits, request, response);
	}
	
	/**
	 * Get the Merchant details will response through callback
	 */
	public void api_GetTCPIPMerchantDetails(String ip, int port, String request, onApiResponseListener<MerchantModel> response) {
		requestManager.merchantDetailsTCP(ip, port, request, response);
	}
	
	/**
	 * Preform that transactions will response through callback
	 */
	public void api_RequestCOMTrxn(String bPort, int dwBaudRate, int bParity, int bDataBits, int bStopBits, int txnType, int ecrRef, String request,
			onApiResponseListener<TransactionResponse> response) {
		// ecrRef is accepted but not forwarded; only txnType and the request string reach the
		// manager.
		requestManager.preformTransactionUSB(bPort, dwBaudRate, bParity, bDataBits, bStopBits, txnType, request, response);
	}
	
	/**
	 * Preform that transactions will response through callback
	 */
	public void api_RequestTCPIPTrxn(String ip, int port, int txnType, int ecrRef, String request, onApiResponseListener<TransactionResponse> response) {
		// As with the COM variant, ecrRef is dropped here.
		requestManager.preformTransactionTCP(ip, port, txnType, request, response);
	}

	/**
	 * Disconnect the TCP connection
	 */
	public void api_disconnectTCP() {
		// 1 selects the TCP connection; api_disconnectUSB passes 0 for the serial one.
		requestManager.disconnectConnection(1);
	}
	
	/**
	 * Disconnect the USB connection
	 */
	public void api_disconnectUSB() {
		requestManager.disconnectConnection(0);
	}

	/**
	 * Preform that transactions will response through callback
	 */
	public void api_RequestCOMRepeat(String bPort, int dwBaudRate, int bParity, int bDataBits, int bStopBits, int ecrRef, String request, onApiResponseListener<TransactionResponse> response) {
		// ecrRef is not forwarded, and no transaction type is passed for a repeat.
		requestManager.preformRepeatTransactionUSB(bPort, dwBaudRate, bParity, bDataBits, bStopBits, request, response);
	}

	/**
	 * Preform that transactions will response through callback
	 */
	public void api_RequestTCPIPRepeat(String ip, int port, int ecrRef, String request, onApiResponseListener<TransactionResponse> response) {
		requestManager.preformRepeatTransactionTCP(ip, port, request, response);
	}
	
	/**
	 * Preform that reconciliation transactions will response through callback
	 */
	public void api_RequestReconCOMTrxn(String bPort, int dwBaudRate, int bParity, int bDataBits, int bStopBits, String request,
			onApiResponseListener<ReconResponse> response) {
		requestManager.preformReconciliationTransactionUSB(bPort, dwBaudRate, bParity, bDataBits, bStopBits, request, response);
	}
	
	/**
	 * Preform that reconciliation transactions will response through callback
	 */
	public void api_RequestTCPIPReconTrxn(String ip, int port, String request, onApiResponseListener<ReconResponse> response) {
		requestManager.preformReconciliationTransactionTCP(ip, port, request, response);
	}
	
	/**
	 * Get the ECR details will response through callback
	 */
	public void api_GetECRDetailsTCP(String ip, int port, String request, onApiResponseListener<String> response) {
		// Same request as the no-listener overload above, but the reply comes back through the
		// listener.
		requestManager.getECRSettings(ip, port, request, response);
	}
	
	/**
	 * Get the ECR details will response through callback
	 */
	public void api_GetECRDetails(String bPort, int dwBaudRate, int bParity, int bDataBits, int bStopBits, String request, onApiResponseListener<String> response) {
		requestManager.getECRSettings(bPort, dwBaudRate, bParity, bDataBits, bStopBits, request, response);
	}
	
	/**
	 * Set the ECR details will response through callback
	 */
	public void api_setECRDetailsTCP(String ip, int port, String request, onApiResponseListener<String> response) {
		// Writes settings rather than reading them; the reply string arrives through the listener.
		requestManager.setECRSettings(ip, port, request, response);
	}
	
	/**
	 * Set the ECR details will response through callback
	 */
	public void api_SetECRDetails(String bPort, int dwBaudRate, int bParity, int bDataBits, int bStopBits, String request, onApiResponseListener<String> response) {
		requestManager.setECRSettings(bPort, dwBaudRate, bParity, bDataBits, bStopBits, request, response);
	}

}
