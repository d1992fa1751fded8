/*
 * Reports the host's network address and the container's HTTP port for the running process.
 */
package service.util;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;

public class RunTimeUtil {

	/**
	 * 本机第一个非回环 IPv4 地址, 没有则为 127.0.0.1
	 */
	public static String getLocalip() {
		try {
			Enumeration<NetworkInterface> nets = NetworkInterface.getNetworkInterfaces();
			while (nets.hasMoreElements()) {
				NetworkInterface net = nets.nextElement();
				if (!net.isUp() || net.isLoopback())
					continue;
				for (Enumeration<InetAddress> addrs = net.getInetAddresses(); addrs.hasMoreElements();) {
					InetAddress addr = addrs.nextElement();
					if (addr instanceof Inet4Address)
						return addr.getHostAddress();
				}
			}
		} catch (Exception e) {
		}
		return "127.0.0.1";
	}

	/**
	 * 容器(Jetty)的 HTTP 端口: 系统属性 jetty.http.port, 默认 8080
	 */
	public static int getTomcatPort() {
		// Integer.getInteger also returns 8080 when the property is set but is not a valid
		// integer.
		return Integer.getInteger("jetty.http.port", 8080);
	}
}
