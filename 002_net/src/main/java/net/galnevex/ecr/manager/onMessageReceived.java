package net.galnevex.ecr.manager;

/**
 * Callback of TCPConnection and SerialConnection: gets each ACK and each whole frame from the
 * terminal as space-separated upper-case hex, e.g. "01 00 02 06 41 45".
 */
public interface onMessageReceived {
	/**
	 * ACKs come through here as well as whole frames, so a handler must tell them apart.
	 */
	void messageReceived(String message);
}
