/*
 * Runs ECRWrapper's serial calls end to end. Each test starts a fresh CardTerminalStub on its own
 * thread, and a socat process links a pseudo-terminal at a temporary path to the stub's TCP port;
 * that path is passed as the port name. Results come back through a Recorder or a return value,
 * and the assertions read them as soon as the call returns. Every call uses baud 38400 followed by
 * the same arguments 0, 8 and 1.
 */
package net.galnevex.ecr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import net.galnevex.ecr.manager.RequestManager;
import net.galnevex.ecr.model.MerchantModel;
import net.galnevex.ecr.model.ReconResponse;
import net.galnevex.ecr.model.TransactionResponse;
import stubs.ecr.CardTerminalStub;

/**
 * Every ECR job over the serial path: jSerialComm opens a pseudo-terminal that socat joins to the
 * stand-in terminal. Needs socat (Debian package socat).
 */
public class EcrSerialTest {
	private final ECRWrapper ecr = ECRWrapper.getInstance();
	private CardTerminalStub terminal;
	private Process socat;
	private String tty;

	@Before
	public void start() throws Exception {
		// The stub's port is read back with getPort for the socat target instead of being fixed
		// here.
		terminal = new CardTerminalStub(0);
		// The stub answers on its own thread while the test thread blocks inside each ECRWrapper
		// call.
		new Thread(terminal).start();
		tty = Files.createTempDirectory("ecr").resolve("tty").toString();
		// raw and echo=0 pass the frames through the pseudo-terminal unchanged and without echoing
		// them back; inheritIO puts socat's messages in the test output.
		socat = new ProcessBuilder("socat", "pty,raw,echo=0,link=" + tty, "tcp:127.0.0.1:" + terminal.getPort()).inheritIO().start();
		// Waits at most 250 × 20 ms = 5 s for socat to create the link. If the link never appears,
		// setup still goes on and the first call cannot open the port.
		for (int i = 0; i < 250 && !new File(tty).exists(); i++) {
			Thread.sleep(20);
		}
	}

	@After
	public void stop() throws Exception {
		// The port is released before socat stops and the stub closes, so each test opens its own
		// link.
		ecr.api_disconnectUSB();
		socat.destroy();
		terminal.close();
	}

	private Recorder<TransactionResponse> trxn(int txnType, String request) {
		Recorder<TransactionResponse> r = new Recorder<>();
		ecr.api_RequestCOMTrxn(tty, 38400, 0, 8, 1, txnType, 0, request, r);
		return r;
	}

	@Test
	public void statusCommTestAndTerminalId() {
		assertEquals("0", ecr.api_CheckStatus(tty, 38400, 0, 8, 1, ""));
		assertEquals(0, ecr.api_CommTest(tty, 38400, 0, 8, 1, "04!"));
		assertEquals("30000001", ecr.api_GetCOMTerminalID(tty, 38400, 0, 8, 1, "").getTerminalID());
	}

	@Test
	public void ecrDetailsSetThenGet() throws Exception {
		ecr.api_SetECRDetails(tty, 38400, 0, 8, 1, "016", null);
		Thread.sleep(200); // set waits for nothing: its ACK must not reach the port together with the get's
		Recorder<String> r = new Recorder<>();
		ecr.api_GetECRDetails(tty, 38400, 0, 8, 1, "", r);
		assertEquals("Disable,Enable,115200", r.success);
	}

	@Test
	public void merchantDetails() {
		Recorder<MerchantModel> r = new Recorder<>();
		ecr.api_GetMerchantDetails(tty, 38400, 0, 8, 1, "", r);
		assertEquals("1 TEST STREET", r.success.getMerchantAddrEng());
	}

	@Test
	public void purchaseRepeatAndReconciliation() {
		// The amount is in hundredths: 1234 comes back as "12.34".
		Recorder<TransactionResponse> sale = trxn(0, "1234;0;5;");
		assertEquals("12.34", sale.success.getAmount());
		assertTrue(sale.success.getHTMLReceipt().contains("SAR 12.34"));
		Recorder<TransactionResponse> again = new Recorder<>();
		ecr.api_RequestCOMRepeat(tty, 38400, 0, 8, 1, 0, "09!", again);
		// An equal STAN shows that the repeat returned the stored sale rather than a new one.
		assertEquals(sale.success.getStan(), again.success.getStan());
		Recorder<ReconResponse> recon = new Recorder<>();
		ecr.api_RequestReconCOMTrxn(tty, 38400, 0, 8, 1, "05;0!", recon);
		assertEquals("1,P1,mada,1,12.34,0,0.00,0.00,0.00,0,1,12.34", recon.success.getTerminalTotal());
	}

	@Test
	public void disconnectClosesThePort() throws Exception {
		// This call leaves the port open, and the first check depends on that.
		ecr.api_GetCOMTerminalID(tty, 38400, 0, 8, 1, "");
		assertTrue(ttyOpen());
		ecr.api_disconnectUSB();
		assertFalse(ttyOpen());
	}

	/** Whether this JVM holds the pseudo-terminal open (Linux /proc). */
	private boolean ttyOpen() throws IOException {
		// Resolves the link to the /dev/pts device that this process's descriptors point to.
		File pts = new File(tty).getCanonicalFile();
		try (DirectoryStream<Path> fds = Files.newDirectoryStream(Paths.get("/proc/self/fd"))) {
			for (Path fd : fds) {
				if (pts.equals(fd.toFile().getCanonicalFile())) {
					return true;
				}
			}
		}
		return false;
	}

	@Test
	public void portListAndMissingPort() {
		assertNotNull(ecr.getAvailbleCOMPorts());
		Recorder<TransactionResponse> r = new Recorder<>();
		// The path ending in "-none" doesn't exist, so opening fails; the Recorder joins the code
		// and the message.
		ecr.api_RequestCOMTrxn(tty + "-none", 38400, 0, 8, 1, 0, 0, "100;0;1;", r);
		assertEquals("-3 COM FAILED", r.error);
	}

	@Test
	public void requestRefusedBeforeSendingGetsNoAck() throws Exception {
		// Reflection shortens the wait on the shared RequestManager, and finally restores the
		// 80000 ms default so later tests get it.
		Field timeout = RequestManager.class.getDeclaredField("transactionTimeout");
		timeout.setAccessible(true);
		timeout.setInt(RequestManager.getInstance(), 1000); // instead of 80 s
		try {
			Recorder<TransactionResponse> r = trxn(1, "100;0;1;"); // txnType 1 takes four fields
			assertEquals("-4 ACK FAILED", r.error);
		} finally {
			timeout.setInt(RequestManager.getInstance(), 80000);
		}
	}

	@Test
	public void mainTestUsbPrintsTheResponse() {
		System.setProperty("ecr.comPort", tty);
		String out = Recorder.printed(Main::testUSB);
		assertTrue(out, out.contains("Response code 000, amount 1.00"));
	}
}
