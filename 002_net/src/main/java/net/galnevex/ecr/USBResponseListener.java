package net.galnevex.ecr;

/**
 * Listener of Main.testUSB: prints the serial transaction's response as TCPResponseListener does for TCP.
 */
public class USBResponseListener extends TCPResponseListener {
}
