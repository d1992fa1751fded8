package stubs.cloud;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.java_websocket.WebSocket;
import org.java_websocket.framing.CloseFrame;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

/**
 * 替身：云点餐平台（service.kingstone.client.Const.SERVER 的 WebSocket 服务端）。
 * 门店的 KingWebClient 连到 ws://主机:端口/WSConnect/门店号；本程序把标准输入的每一行
 * （一个事件的 JSON）原样发给已连接的门店，并打印门店发回的每条消息。没有固定应答，只转发。
 * 用法：java stubs.cloud.CloudPlatformStub [地址:]端口
 */
public class CloudPlatformStub extends WebSocketServer {
	private static final String PATH = "/WSConnect/";

	public CloudPlatformStub(InetSocketAddress address) {
		super(address);
	}

	@Override
	public void onOpen(WebSocket conn, ClientHandshake handshake) {
		String path = handshake.getResourceDescriptor();
		if (!path.startsWith(PATH) || path.length() == PATH.length()) {
			conn.close(CloseFrame.POLICY_VALIDATION, "路径错误：" + path);
			return;
		}
		conn.setAttachment(path.substring(PATH.length()));
		System.out.println("门店[" + conn.getAttachment() + "]已连接 " + conn.getRemoteSocketAddress());
	}

	@Override
	public void onClose(WebSocket conn, int code, String reason, boolean remote) {
		System.out.println("门店[" + conn.getAttachment() + "]断开 " + code + " " + reason);
	}

	@Override
	public void onMessage(WebSocket conn, String message) {
		// Messages from a store are only printed and never answered; any reply a store waits for
		// must be typed on standard input.
		System.out.println("门店[" + conn.getAttachment() + "] " + message);
	}

	@Override
	public void onError(WebSocket conn, Exception ex) {
		System.out.println("错误：" + ex);
	}

	@Override
	public void onStart() {
		System.out.println("云平台替身监听 " + getAddress() + PATH + "<门店号>");
	}

	public static void main(String[] args) throws Exception {
		String arg = args.length > 0 ? args[0] : "80";
		int i = arg.lastIndexOf(':');
		int port = Integer.parseInt(arg.substring(i + 1));
		CloudPlatformStub server = new CloudPlatformStub(i < 0 ? new InetSocketAddress(port)
				: new InetSocketAddress(arg.substring(0, i), port));
		server.setReuseAddr(true);
		server.start();
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		String line;
		while ((line = in.readLine()) != null) {
			line = line.trim();
			if (line.isEmpty()) {
				continue;
			}
			// 只发给已通过路径检查的门店
			int sent = 0;
			for (WebSocket conn : server.getConnections()) {
				if (conn.isOpen() && conn.getAttachment() != null) {
					conn.send(line);
					sent++;
				}
			}
			System.out.println(sent == 0 ? "没有已连接的门店，未发送" : "已发送给 " + sent + " 家门店");
		}
		// 标准输入结束后服务端线程继续运行，Ctrl-C 结束
	}
}
