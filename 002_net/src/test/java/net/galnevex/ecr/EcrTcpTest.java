/*
 * Runs ECRWrapper's TCP calls against a CardTerminalStub on loopback. The stub runs on its own
 * thread, is started before each test and closed after it, so its last transaction and its totals
 * never carry from one test to the next. Results come back through a Recorder or a return value
 * and are read as soon as the call returns. Two tests set the private transactionTimeout of the
 * object RequestManager.getInstance returns by reflection, then restore 80000 ms in finally,
 * because later calls share that value.
 */
package net.galnevex.ecr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import net.galnevex.ecr.manager.RequestManager;
import net.galnevex.ecr.model.MerchantModel;
import net.galnevex.ecr.model.ReconResponse;
import net.galnevex.ecr.model.TerminalData;
import net.galnevex.ecr.model.TransactionResponse;
import stubs.ecr.CardTerminalStub;

/**
 * Every ECR job over TCP against the stand-in terminal on loopback.
 */
public class EcrTcpTest {
	private static final String HOST = "127.0.0.1";
	private final ECRWrapper ecr = ECRWrapper.getInstance();
	private CardTerminalStub terminal;
	private int port;

	@Before
	public void start() throws IOException {
		terminal = new CardTerminalStub(0);
		// The port is taken from the stub rather than fixed, and is read before the stub's thread
		// starts.
		port = terminal.getPort();
		new Thread(terminal).start();
	}

	@After
	public void stop() throws IOException {
		// stop does not call api_disconnectTCP; tests that check the client side close the
		// connection themselves.
		terminal.close();
	}

	/**
	 * Returns only the success, which stays null when the call reports an error.
	 */
	private TransactionResponse trxn(int txnType, String request) {
		Recorder<TransactionResponse> r = new Recorder<>();
		ecr.api_RequestTCPIPTrxn(HOST, port, txnType, 0, request, r);
		return r.success;
	}

	@Test
	public void statusAndCommTest() {
		assertEquals("0", ecr.api_TCPIPCheckStatus(HOST, port, ""));
		assertEquals(0, ecr.api_TCPIPTest(HOST, port, "04!"));
	}

	@Test
	public void terminalId() {
		TerminalData data = ecr.api_TCPIPGetTerminalID(HOST, port, "");
		assertEquals("0", data.getResponseCode());
		assertEquals("30000001", data.getTerminalID());
	}

	@Test
	public void ecrDetailsSetThenGet() throws Exception {
		// The get is expected to return the three details just set with "103"; the pause serves
		// the same purpose as in the serial test.
		ecr.api_setECRDetailsTCP(HOST, port, "103", null);
		Thread.sleep(200);
		Recorder<String> r = new Recorder<>();
		ecr.api_GetECRDetailsTCP(HOST, port, "", r);
		assertEquals("Enable,Disable,19200", r.success);
	}

	@Test
	public void merchantDetails() {
		Recorder<MerchantModel> r = new Recorder<>();
		ecr.api_GetTCPIPMerchantDetails(HOST, port, "", r);
		assertEquals("STAND-IN SHOP", r.success.getMerchantNameEng());
		assertEquals("RIYADH", r.success.getMerchantAddrEng2());
		assertEquals(8, r.success.getMerchantNameArb().length()); // four letters, each with its RTL mark
	}

	@Test
	public void purchaseWithReceipt() {
		Recorder<TransactionResponse> r = new Recorder<>();
		ecr.api_RequestTCPIPTrxn(HOST, port, 0, 0, "1050;0;7;", r);
		// One progress code, "79", reaches onECRMessage during the sale.
		assertEquals(Arrays.asList("79"), r.ecr);
		assertEquals("10.50", r.success.getAmount());
		assertEquals("000", r.success.getResponseCode());
		// The third request field, 7, comes back as the ECR reference, padded on the left with
		// zeros to 16 digits.
		assertEquals("0000000000000007", r.success.getEcrRef());
		assertEquals("28/12", r.success.getExpirydate());
		String receipt = r.success.getHTMLReceipt();
		// The receipt parts come from Utils: the PURCHASE template gives "PURCHASE AMOUNT", scheme
		// P1 gives SPAN, and the verification line is printed because "000" is a three-digit code
		// that starts with 0.
		assertTrue(receipt, receipt.contains("PURCHASE AMOUNT") && receipt.contains("SAR 10.50") && receipt.contains("APPROVED")
				&& receipt.contains("STAND-IN SHOP") && receipt.contains("SPAN") && receipt.contains("CARDHOLDER VERIFIED BY PIN"));
	}

	@Test
	public void repeatGivesLastTransactionAgain() {
		TransactionResponse first = trxn(0, "200;0;1;");
		Recorder<TransactionResponse> r = new Recorder<>();
		ecr.api_RequestTCPIPRepeat(HOST, port, 0, "09!", r);
		assertEquals(first.getStan(), r.success.getStan());
		assertEquals(first.getRRN(), r.success.getRRN());
		assertEquals("2.00", r.success.getAmount());
	}

	@Test
	public void reconciliationReportsTotalsThenStartsOver() {
		// Worked totals: a 10.50 sale followed by a txnType 2 request of 2.50. The host total
		// counts 2 transactions, and its last field nets them as 10.50 − 2.50 = 8.00.
		trxn(0, "1050;0;1;");
		trxn(2, "250;123456789012;20240101;0;2;");
		Recorder<ReconResponse> r = new Recorder<>();
		ecr.api_RequestTCPIPReconTrxn(HOST, port, "05;0!", r);
		assertEquals("500", r.success.getResponseCode());
		assertEquals("1,P1,mada,1,10.50,1,2.50,0.00,0.00,0,2,8.00", r.success.getHostTotal());
		assertTrue(r.success.getHtmlReceipt().contains("TOTALS MATCHED"));
		// The first reconciliation clears the stub's totals, so the second one, which reuses r,
		// gets a NO TRANSACTIONS receipt.
		ecr.api_RequestTCPIPReconTrxn(HOST, port, "05;0!", r);
		assertTrue(r.success.getHtmlReceipt().contains("NO TRANSACTIONS"));
	}

	@Test
	public void reconciliationTotalsOver255Bytes() {
		// The six added schemes bring the total to seven, which is the leading 7, and push the
		// totals string past 255 characters. The asserts check that both its first and its last
		// scheme arrive.
		terminal.setSchemes("VC,VISA", "MC,MASTERCARD", "DM,MAESTRO", "AX,AMERICAN EXPRESS", "GN,GCCNET", "UP,UNION PAY");
		trxn(0, "1050;0;1;");
		Recorder<ReconResponse> r = new Recorder<>();
		ecr.api_RequestTCPIPReconTrxn(HOST, port, "05;0!", r);
		String host = r.success.getHostTotal();
		assertTrue(host, host.length() > 255 && host.startsWith("7,P1,mada,1,10.50,0,0.00,0.00,0.00,0,1,10.50,VC,VISA,")
				&& host.endsWith(",UP,UNION PAY,0,0.00,0,0.00,0.00,0.00,0,0,0.00"));
		assertTrue(r.success.getTerminalDetails().endsWith(",UP,UNION PAY,0,0.00,0,0.00,0,0.00,0,0.00,0,0.00,0,0.00"));
	}

	@Test
	public void disconnectClosesTheConnection() throws Exception {
		ecr.api_TCPIPGetTerminalID(HOST, port, "");
		assertEquals(1, terminal.clients());
		ecr.api_disconnectTCP();
		// The stub sees the close some time later, so the test polls for up to 100 × 20 ms = 2 s.
		for (int i = 0; i < 100 && terminal.clients() > 0; i++) {
			Thread.sleep(20);
		}
		assertEquals(0, terminal.clients());
	}

	@Test
	public void manyCallsLeaveNoConnectionsOrThreads() throws Exception {
		// The thread count is taken before twenty sales. For example, i = 3 sends "300;0;3;" and
		// expects "3.00". After the disconnect, the test waits up to 5 s for the client count and
		// the thread count to fall back.
		int threads = ManagementFactory.getThreadMXBean().getThreadCount();
		for (int i = 1; i <= 20; i++) {
			TransactionResponse r = trxn(0, i + "00;0;" + i + ";");
			assertEquals(i + ".00", r.getAmount());
		}
		ecr.api_disconnectTCP();
		for (int i = 0; i < 250 && (terminal.clients() > 0 || ManagementFactory.getThreadMXBean().getThreadCount() > threads); i++) {
			Thread.sleep(20);
		}
		assertEquals(0, terminal.clients());
		assertTrue(ManagementFactory.getThreadMXBean().getThreadCount() <= threads);
	}

	@Test
	public void errorCodesAreMappedToMessages() {
		Recorder<TransactionResponse> r = new Recorder<>();
		// 6000000 means 60000.00. The stub refuses it with code 77, and onError receives the
		// mapped message.
		ecr.api_RequestTCPIPTrxn(HOST, port, 0, 0, "6000000;0;1;", r);
		assertEquals("77 Maximum Amount Limit Exceeded", r.error);
		// The earlier request in this test was refused, so there is no transaction to reverse.
		ecr.api_RequestTCPIPTrxn(HOST, port, 3, 0, "0;1!", r);
		assertEquals("81 No Txn to Reverse", r.error);
	}

	@Test
	public void statusReplyWithoutListener() {
		ecr.api_RequestTCPIPTrxn(HOST, port, 0, 0, "6000000;0;1;", null); // 77 ends the wait, with no one to tell
	}

	@Test
	public void noResultAfterAckTimesOut() throws Exception {
		Field timeout = RequestManager.class.getDeclaredField("transactionTimeout");
		timeout.setAccessible(true);
		timeout.setInt(RequestManager.getInstance(), 180); // the stand-in answers 200 ms after the request
		try {
			Recorder<TransactionResponse> r = new Recorder<>();
			ecr.api_RequestTCPIPTrxn(HOST, port, 0, 0, "100;0;1;", r);
			assertEquals("-5 TIMEOUT", r.error);
		} finally {
			timeout.setInt(RequestManager.getInstance(), 80000);
			// Drops the connection used by the timed-out call so that it does not stay open into
			// the next test.
			ecr.api_disconnectTCP();
		}
	}

	@Test(expected = IllegalArgumentException.class)
	public void requestRefusedBeforeSending() {
		// txnType 1 takes four fields: RequestHandler gives "", an empty frame that MINA refuses to write
		ecr.api_RequestTCPIPTrxn(HOST, port, 1, 0, "100;0;1;", new Recorder<TransactionResponse>());
	}

	@Test
	public void nothingListening() throws IOException {
		// Binding port 0 and then closing the socket gives a port with nothing listening on it.
		ServerSocket socket = new ServerSocket(0);
		int closed = socket.getLocalPort();
		socket.close();
		Recorder<TransactionResponse> r = new Recorder<>();
		ecr.api_RequestTCPIPTrxn(HOST, closed, 0, 0, "100;0;1;", r);
		assertEquals("-3 COM FAILED", r.error);
		assertEquals("", ecr.api_TCPIPCheckStatus(HOST, closed, ""));
	}

	@Test
	public void mainTestTcpPrintsTheResponse() {
		// Main.testTCP reads the host and port from these system properties, and Recorder.printed
		// captures what it prints.
		System.setProperty("ecr.ip", HOST);
		System.setProperty("ecr.port", String.valueOf(port));
		String out = Recorder.printed(Main::testTCP);
		assertTrue(out, out.contains("Response code 000, amount 1.00"));
	}
}
