/*
 * Sample entry points that fetch the shared ECRWrapper and send a purchase request over TCP/IP or
 * a COM port, with replies delivered to a listener callback.
 */
package net.galnevex.ecr;

public class Main {
	public static void main(String[] args) {
		System.out.println(3701);
	}

	/**
	 * sample test code.
	 */
	public static void testTCP() {
		ECRWrapper wrapper = ECRWrapper.getInstance();
		String ip = System.getProperty("ecr.ip", "192.168.0.106");
		// Host and port come from the ecr.ip and ecr.port system properties, with built-in
		// defaults when unset.
		int port = Integer.getInteger("ecr.port", 6100);
		String request = "100;0;1!";
		wrapper.api_RequestTCPIPTrxn(ip, port, 0, 0, request, new TCPResponseListener());
	}

	public static void testUSB() {
		ECRWrapper wrapper = ECRWrapper.getInstance();
		// Only the port name can be overridden; the line settings below are fixed.
		String bPort = System.getProperty("ecr.comPort", "COM10");
		int dwBaudRate = 38400;
		int bParity = 0; // None
		int bDataBits = 8;
		int bStopBits = 1;
		String request = "100;0;1!";
		wrapper.api_RequestCOMTrxn(bPort, dwBaudRate, bParity, bDataBits, bStopBits, 0, 1, request, new USBResponseListener());
	}
}
