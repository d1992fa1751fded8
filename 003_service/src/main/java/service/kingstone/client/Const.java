/*
 * Holds the socket server base address, a port and a 5*1000 timeout.
 */
package service.kingstone.client;

/**
 * 接口常量
 */
public interface Const {
	public final static String SERVER = "ws://api.kitchen-link.example/WSConnect/";
	public final static int PORT = 6789;
	public final static int TIMEOUT = 5*1000;
}
