package stubs.ecr;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 替身：刷卡终端（002_net 的 net.galnevex.ecr 通过 TCP 或串口驱动的 POS 刷卡机）。
 * 只在本机回环地址上监听命令行给出的 TCP 端口。读 RequestHandler/RequestManager 发的帧：
 * 01、两字节长度、正文（FF 01 命令码 [TLV…] [11]）、LRC（长度与正文各字节的异或）。
 * LRC 不对回 15（NAK）；对了先回 06（ACK），再按 ResponseParser/RequestManager 读的格式应答：
 * 应答帧 01 长度 FF 01 命令码 TLV… LRC；状态帧 01 00 02 06 代码 LRC（代码见 ResponseParser）。
 * 命令码：04 状态、07 终端号（DF 83）、0A 商户信息（DF 91）、06 读设置（DF 0D）/带 DF 0D 时写设置（只回 ACK）、
 * 00 消费（带 DF 36 为消费+现金）、02 退款、03 冲正上一笔、0C 预授权、0D 预授权完成、0E 取现、
 * 09 重发上一笔交易的应答、05 结算（按累计的合计出报表后清零；setSchemes 给的其他卡组织报零）。
 * 不接受的请求回状态码：金额超过上限 77、没有可冲正的交易 81、正文不是 FF 01 开头 66、其他 48。
 * 串口：socat pty,raw,echo=0,link=/tmp/ecr-tty tcp:127.0.0.1:端口，串口调用用 /tmp/ecr-tty 作端口名。
 * 用法：java stubs.ecr.CardTerminalStub 端口
 */
public class CardTerminalStub implements Runnable {
	private static final long LIMIT = 5000000; // 单笔上限（分）
	private static final String ARB = "A88F91CE"; // 商户阿拉伯文名，终端代码页
	// 版本|英文名|阿拉伯文名|英文地址|阿拉伯文地址|英文地址2|阿拉伯文地址2|
	private static final String MERCHANT = hex("6.0|STAND-IN SHOP|") + ARB + hex("|1 TEST STREET|") + ARB + hex("|RIYADH|") + ARB + hex("|");
	private final ServerSocket server;
	private final AtomicInteger clients = new AtomicInteger();
	private final String terminalId = "30000001", merchantId = "100000000000001";
	private String settings = "115";
	private int stan;
	private String lastAmount; // 可冲正的上一笔金额（BCD）
	private byte[] lastAnswer;
	// 按类别累计的笔数和金额（分）：0 离线消费 1 消费 2 消费+现金 3 冲正 4 退款 5 完成 6 预授权 7 取现
	private long[] counts = new long[8], amounts = new long[8];
	private long cash;
	private String[] schemes = {}; // 另外支持的卡组织（如 "VC,VISA"），结算时报零

	public CardTerminalStub(int port) throws IOException {
		server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
	}

	public static void main(String[] args) throws IOException {
		CardTerminalStub stub = new CardTerminalStub(Integer.parseInt(args[0]));
		System.out.println("刷卡终端替身监听 127.0.0.1:" + stub.getPort());
		stub.run();
	}

	public int getPort() {
		return server.getLocalPort();
	}

	/** 除 mada 外还支持的卡组织，每个为 "代码,名称" */
	public void setSchemes(String... schemes) {
		this.schemes = schemes;
	}

	/** 当前连着的客户端数 */
	public int clients() {
		return clients.get();
	}

	public void close() throws IOException {
		server.close();
	}

	public void run() {
		while (!server.isClosed()) {
			try {
				final Socket socket = server.accept();
				Thread t = new Thread(() -> serve(socket));
				t.setDaemon(true);
				t.start();
			} catch (IOException e) {
				return;
			}
		}
	}

	private void serve(Socket socket) {
		clients.incrementAndGet();
		try (Socket s = socket) {
			DataInputStream in = new DataInputStream(s.getInputStream());
			OutputStream out = s.getOutputStream();
			while (true) {
				if (in.readUnsignedByte() != 0x01) {
					continue; // 帧外的字节丢弃
				}
				byte[] body = new byte[in.readUnsignedShort()];
				in.readFully(body);
				int lrc = in.readUnsignedByte() ^ (body.length >> 8) ^ (body.length & 0xFF);
				for (byte b : body) {
					lrc ^= b & 0xFF;
				}
				out.write(lrc == 0 ? 0x06 : 0x15);
				out.flush();
				if (lrc == 0) {
					synchronized (this) {
						answer(hex(body), out);
					}
				}
			}
		} catch (IOException | InterruptedException e) {
			System.out.println("收银机断开：" + e);
		} finally {
			clients.decrementAndGet();
		}
	}

	private void answer(String body, OutputStream out) throws IOException, InterruptedException {
		System.out.println("请求 " + body);
		if (!body.startsWith("FF01") || body.length() < 6) {
			send(out, frame("0666")); // Data Error
			return;
		}
		int cmd = Integer.parseInt(body.substring(4, 6), 16);
		Map<String, String> tags = new HashMap<>();
		for (int i = 6; i + 6 <= body.length();) {
			int len = Integer.parseInt(body.substring(i + 4, i + 6), 16) * 2;
			tags.put(body.substring(i, i + 4), body.substring(i + 6, Math.min(body.length(), i + 6 + len)));
			i += 6 + len;
		}
		Date now = new Date();
		switch (cmd) {
		case 0x04:
		case 0x07:
			send(out, frame("FF01" + body.substring(4, 6) + tlv("DF83", hex(terminalId))));
			break;
		case 0x0A:
			send(out, frame("FF010A" + tlv("DF91", MERCHANT)));
			break;
		case 0x06:
			if (tags.containsKey("DF0D")) {
				settings = new String(bytes(tags.get("DF0D")), StandardCharsets.US_ASCII);
			} else {
				send(out, frame("FF0106" + tlv("DF0D", hex(settings))));
			}
			break;
		case 0x09:
			send(out, lastAnswer != null ? lastAnswer : frame("0648"));
			break;
		case 0x05:
			// 借记：消费、消费+现金、完成、取现，减去冲正；贷记：退款
			long dbCount = counts[1] + counts[2] + counts[5] + counts[7] - counts[3];
			long dbAmount = amounts[1] + amounts[2] + amounts[5] + amounts[7] - amounts[3];
			// 方案数,方案,名称,借记笔数,金额,贷记笔数,金额,现金,取现,预授权笔数,合计笔数,合计金额
			String totals = (1 + schemes.length) + ",P1,mada," + dbCount + "," + money(dbAmount) + "," + counts[4] + "," + money(amounts[4]) + "," + money(cash)
					+ "," + money(amounts[7]) + "," + counts[6] + "," + (dbCount + counts[4]) + "," + money(dbAmount - amounts[4]);
			StringBuilder details = new StringBuilder((1 + schemes.length) + ",P1,mada");
			for (int k = 0; k < 6; k++) {
				details.append(",").append(counts[k]).append(",").append(money(amounts[k]));
			}
			for (String scheme : schemes) {
				totals += "," + scheme + ",0,0.00,0,0.00,0.00,0.00,0,0,0.00";
				details.append(",").append(scheme).append(",0,0.00,0,0.00,0,0.00,0,0.00,0,0.00,0,0.00");
			}
			String time = new SimpleDateFormat("yyMMddHHmmss").format(now);
			send(out, frame("FF0105" + tlv("DF0B", hex(String.format("%06d", ++stan))) + tlv("DF27", hex("500")) + tlv("DF29", hex(terminalId))
					+ tlv("DF2A", hex(merchantId)) + tlv("DF92", hex("1")) + tlv("DF93", hex(totals)) + tlv("DF94", hex(totals))
					+ tlv("DF95", hex(details.toString())) + tlv("DF89", hex(time + "|" + time)) + tlv("DF91", MERCHANT)));
			counts = new long[8];
			amounts = new long[8];
			cash = 0;
			break;
		case 0x00:
		case 0x02:
		case 0x03:
		case 0x0C:
		case 0x0D:
		case 0x0E:
			String amount = cmd == 3 ? lastAmount : tags.get("DF04");
			if (amount == null || Long.parseLong(amount) > LIMIT) {
				send(out, frame(amount == null ? "0681" : "0677"));
				return;
			}
			send(out, frame("0679")); // 进度：Waiting Response
			int kind = cmd == 0 ? (tags.containsKey("DF36") ? 2 : 1) : cmd == 2 ? 4 : cmd == 3 ? 3 : cmd == 0x0D ? 5 : cmd == 0x0C ? 6 : 7;
			String template = new String[] { "", "PURCHASE", "PURCHASE_NAQD", "REVERSAL", "REFUND", "ADVICE", "AUTHORIZATION", "CASH_ADVANCE" }[kind];
			counts[kind]++;
			amounts[kind] += Long.parseLong(amount);
			if (tags.containsKey("DF36")) {
				cash += Long.parseLong(tags.get("DF36"));
			}
			lastAmount = cmd == 3 ? null : amount;
			String stanText = String.format("%06d", ++stan);
			String rrn = new SimpleDateFormat("yyMMdd").format(now) + stanText;
			String time14 = new SimpleDateFormat("yyyyMMddHHmmss").format(now);
			String pan = tags.containsKey("DF02") ? tags.get("DF02") : hex("588845******" + terminalId.substring(4));
			lastAnswer = frame("FF01" + body.substring(4, 6) + tlv("DF02", pan) + tlv("DF04", amount)
					+ (tags.containsKey("DF36") ? tlv("DF36", tags.get("DF36")) : "") + tlv("DF0B", hex(stanText)) + tlv("DF0C", hex(time14))
					+ tlv("DF0E", "2812") + tlv("DF25", hex(rrn)) + tlv("DF26", hex(String.format("%06d", (stan * 7919L + Long.parseLong(amount)) % 1000000)))
					+ tlv("DF27", hex("000")) + tlv("DF29", hex(terminalId)) + tlv("DF2A", hex(merchantId))
					+ (tags.containsKey("DF81") ? tlv("DF81", tags.get("DF81")) : "") + tlv("DF82", hex("P1")) + tlv("DF30", hex(template))
					+ tlv("DF89", hex(time14 + "|" + time14)) + tlv("DF90", hex("mada|DIPPED|MADA DEBIT|DEBIT|" + rrn + "|mada|mada|01|CARDHOLDER VERIFIED BY PIN"))
					+ tlv("DF91", MERCHANT));
			send(out, lastAnswer);
			break;
		default:
			send(out, frame("0648")); // Transaction Permission Not Allowed
		}
	}

	/** 应答与 ACK、与前一条应答隔开发送，收银机按一次读到的数据分帧 */
	private static void send(OutputStream out, byte[] frame) throws IOException, InterruptedException {
		Thread.sleep(100);
		out.write(frame);
		out.flush();
	}

	private static byte[] frame(String body) {
		String data = String.format("%04X", body.length() / 2) + body;
		int lrc = 0;
		for (byte b : bytes(data)) {
			lrc ^= b & 0xFF;
		}
		return bytes("01" + data + String.format("%02X", lrc));
	}

	private static String tlv(String tag, String value) {
		int len = value.length() / 2;
		return tag + (len > 255 ? String.format("82%04X", len) : (len > 127 ? "81" : "") + String.format("%02X", len)) + value;
	}

	private static String money(long minor) {
		return String.format("%d.%02d", minor / 100, Math.abs(minor % 100));
	}

	private static String hex(String text) {
		return hex(text.getBytes(StandardCharsets.US_ASCII));
	}

	private static String hex(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes) {
			sb.append(String.format("%02X", b & 0xFF));
		}
		return sb.toString();
	}

	private static byte[] bytes(String hex) {
		byte[] bytes = new byte[hex.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		return bytes;
	}
}
