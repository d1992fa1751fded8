package net.galnevex.ecr;

/**
 * Listener of Main.testUSB: prints the serial transaction's response as a does for TCP.
 */
public class b extends a {
}
