/*
 * Opens one TCP link through Apache MINA, sends hex strings as raw bytes, and reassembles incoming
 * bytes into frames handed to a single onMessageReceived callback. A caller gets the shared
 * instance and calls connect before sendMessage. Replies arrive on MINA's I/O thread through
 * messageReceived, rendered as space-separated hex text. Two ACK patterns go straight to the
 * callback. Other data accumulates until the length read from the header is reached. The session,
 * callback, buffer and expected length are static fields.
 */
package net.galnevex.ecr.tcp;

import java.net.InetSocketAddress;

import net.galnevex.ecr.manager.onMessageReceived;
import net.galnevex.ecr.utils.Utils;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.future.ConnectFuture;
import org.apache.mina.core.service.IoConnector;
import org.apache.mina.core.service.IoHandlerAdapter;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.transport.socket.nio.NioSocketConnector;

public class TCPConnection extends IoHandlerAdapter {
    private static TCPConnection instance;
    private IoConnector connector;
    private static IoSession session;
    private static onMessageReceived callback;
    private static String messageBuffer = "";
    private static int expectedLength = 0;

    private TCPConnection(onMessageReceived call){
        callback = call;
    }

    /**
     * The constructor runs only on the first call, so a callback passed on any later call is
     * ignored.
     */
    public static TCPConnection getInstance(onMessageReceived call){
        if(instance == null){
            instance = new TCPConnection(call);
        }
        return instance;
    }

    public boolean connect(String ip, int port) {
        // Closes any earlier session and connector first, so a reconnect replaces the link rather
        // than adding a second one.
        disconnect();
        connector = new NioSocketConnector();
        connector.setHandler(this);
        try {
            ConnectFuture connFuture = connector.connect(new InetSocketAddress(ip, port));
            // Blocks until the attempt completes. Any exception on the way is caught below and
            // turns into false.
            connFuture.awaitUninterruptibly();
            session = connFuture.getSession();
            if(session.isConnected()){
                return true;
            }else{
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public void disconnect(){
        try {
            if(session != null){
                // 先发完已写入的帧再关闭，免得上一个调用的请求（如设置ECR参数）被丢弃
                session.close(false).awaitUninterruptibly();
            }
            if(connector != null){
                connector.dispose();
            }
        } catch (Exception e) {
            // ignored
        }
    }

    public void sendMessage(String msg){
        // Clears partial-frame state so leftovers of an earlier reply cannot merge with the answer
        // to this request. connect must have succeeded first, because session is used directly.
        messageBuffer = "";
        expectedLength = 0;
        session.write(IoBuffer.wrap(Utils.hexStringToBytes(msg)));
    }

    @Override
    public void messageReceived(IoSession session, Object message) {
        IoBuffer buffer = (IoBuffer) message;
        byte[] bytes = new byte[buffer.limit()];
        buffer.get(bytes, buffer.position(), buffer.limit());
        String hexResponse = Utils.bytesToHexsWithSpace(bytes,true).trim();
        // ACK frames are passed on directly; other data is buffered until the length from the header is reached
        if("06".equals(hexResponse) || "01 00 01 06 07 01".equals(hexResponse)){
            if(callback != null){
                callback.messageReceived(hexResponse);
            }
        }else{
            // A chunk is appended with no separator to an empty buffer or to one holding an odd
            // number of hex digits, and with a space otherwise. The spacing matters because the
            // header is read by character position below.
            if(messageBuffer.length() == 0 || messageBuffer.replaceAll("\\s", "").length()%2 != 0){
                messageBuffer += hexResponse;
            }else{
                messageBuffer += " "+hexResponse;
            }

            if(expectedLength == 0){
                if(messageBuffer.length() < 8){
                    return;
                }
                // Characters 3 to 7 of the spaced text hold the second and third bytes. For
                // example, "02 00 05 ..." gives "00 05", which is 0x0005 = 5 bytes, doubled to 10
                // expected hex digits.
                int length = Integer.parseInt(messageBuffer.substring(3, 8).replaceAll("\\s", ""), 16);
                expectedLength = length<<1;
            }
            // Counts the hex digits after the first 8, so the header is taken as 4 bytes. In the
            // example above, a frame is complete at 18 digits in total.
            int receivedBufferLength = messageBuffer.replaceAll("\\s", "").length()-8;
            if(receivedBufferLength == expectedLength){
                expectedLength = 0;

                if(callback != null){
                    callback.messageReceived(messageBuffer);
                }

                messageBuffer = "";
            }else if(receivedBufferLength > expectedLength){
                expectedLength = 0;
                messageBuffer = "";
            }
        }
    }

    @Override
    public void exceptionCaught(IoSession session, Throwable cause) throws Exception {
        cause.printStackTrace();
        // Logs the stack trace, then leaves the default handling to IoHandlerAdapter.
        super.exceptionCaught(session, cause);
    }

}
