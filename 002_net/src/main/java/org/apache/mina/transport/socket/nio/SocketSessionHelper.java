package org.apache.mina.transport.socket.nio;

import java.net.SocketAddress;

import org.apache.mina.common.IoSession;

/**
 * The SocketSessionHelper is added provide extended properties.
 */
public class SocketSessionHelper {
	
	/**
	 * 
	 * set socket proxy source address
	 * 
	 * @param session
	 * @param socketAddress
	 */
	public static void setProxySourceAddress(IoSession session,
			SocketAddress socketAddress) {
		// Only SocketSessionImpl sessions record the proxy source address; any other session type
		// is silently ignored, and the call does nothing.
		if (session instanceof SocketSessionImpl) {
			((SocketSessionImpl) session).setProxySourceAddress(socketAddress);
		}
	}

}
