/*
 * Serial-port link built on jSerialComm. It lists port names, opens one port with the given line
 * settings, writes hex strings as bytes, and reassembles received data into frames for a single
 * onMessageReceived callback. Data arrives through serialEvent, which jSerialComm calls once
 * connect has registered this instance as the data listener. Framing matches TCPConnection: two
 * ACK patterns pass straight through, and anything else is buffered until the 4-byte header's
 * length is met. The callback, buffer and expected length are static.
 */
package net.galnevex.ecr.usb;

import com.fazecast.jSerialComm.SerialPort;
import com.fazecast.jSerialComm.SerialPortDataListener;
import com.fazecast.jSerialComm.SerialPortEvent;
import com.fazecast.jSerialComm.SerialPortInvalidPortException;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import net.galnevex.ecr.manager.onMessageReceived;
import net.galnevex.ecr.utils.Utils;

public class SerialConnection implements SerialPortDataListener {

    private static SerialConnection instance;
    private SerialPort port;
    private OutputStream outputStream;
    private static onMessageReceived callback;
    private static String messageBuffer = "";
    private static int expectedLength = 0;

    private SerialConnection(onMessageReceived call) {
        callback = call;
    }

    /**
     * The first call fixes the callback, and arguments on later calls are ignored.
     */
    public static SerialConnection getInstance(onMessageReceived call) {
        if (instance == null) {
            instance = new SerialConnection(call);
        }
        return instance;
    }

    public List<String> getAvailPorts() {
        // Returns system port names in the order jSerialComm reports them, or an empty list when
        // none are found.
        SerialPort[] ports = SerialPort.getCommPorts();
        List<String> availPorts = new ArrayList<>();
        for (SerialPort port : ports) {
            availPorts.add(port.getSystemPortName());
        }
        return availPorts;
    }

    public boolean connect(String port, int baudRate, int parity, int dataBits, int stopBits) {
        // If a port is already open, it is reused as it is. The new name and line settings are
        // ignored, and this listener is added again.
        if (this.port == null || !this.port.isOpen()) {
            try {
                this.port = SerialPort.getCommPort(port);
            } catch (SerialPortInvalidPortException e) {
                // jSerialComm 2.x throws for a port name with no device behind it: a port that won't open
                return false;
            }
            // jSerialComm takes its arguments in the order baud, data bits, stop bits, parity,
            // which differs from this method's own parameter order.
            this.port.setComPortParameters(baudRate, dataBits, stopBits, parity);
            boolean isOpen = this.port.openPort();
            if (isOpen) {
                this.port.addDataListener(this);
                outputStream  = this.port.getOutputStream();
                return true;
            } else {
                return false;
            }
        } else {
            this.port.addDataListener(this);
            outputStream = this.port.getOutputStream();
            return true;
        }
    }

    /**
     * Only closes the port. Because isOpen is then false, the next connect builds a new port
     * object from the given name.
     */
    public void disconnect(){
        try {
            if(port != null){
                port.closePort();
            }
        } catch (Exception e) {
            // ignored
        }
    }

    /**
     * Expects even-length hex with no spaces; for example, "0A1B" sends bytes 0x0A and 0x1B. An
     * odd length, a space, a non-hex digit, or a call before connect throws before or at the
     * write. The exception is printed, not rethrown.
     */
    public void sendMessage(String hexMessage){
        try {
            byte[] byteArray = new byte[hexMessage.length()/2];
            int counter =0;

            for(int i=0; i< hexMessage.length(); i+=2){
                String str = hexMessage.substring(i, i+2);

                if (str != null) {
                    byteArray[counter] = (byte) Integer.parseInt(str, 16);
                    counter++;
                }
            }

            outputStream.write(byteArray);
        } catch (Exception e) {
            System.out.println(e);
        }
    }

   @Override
    public int getListeningEvents() {
        // Only data-received events are requested, and serialEvent checks the type again.
        return SerialPort.LISTENING_EVENT_DATA_RECEIVED;
    }

    @Override
    public void serialEvent(SerialPortEvent event) {
        if ( event.getEventType() != SerialPort.LISTENING_EVENT_DATA_RECEIVED )
            return;
        // One event may hold part of a frame, a whole frame, or an ACK on its own.
        byte[] bytes = event.getReceivedData();
        String hexResponse = Utils.bytesToHexsWithSpace(bytes,true).trim();
        // ACK frames are passed on directly; other data is buffered until the length from the header is reached
        if("06".equals(hexResponse) || "01 00 01 06 07 01".equals(hexResponse)){
            if(callback != null){
                callback.messageReceived(hexResponse);
            }
        }else{
            // Chunks are joined with a space, except at the start or after an odd digit count,
            // which keeps two-digit tokens aligned for the positional header read.
            if(messageBuffer.length() == 0 || messageBuffer.replaceAll("\\s", "").length()%2 != 0){
                messageBuffer += hexResponse;
            }else{
                messageBuffer += " "+hexResponse;
            }

            if(expectedLength == 0){
                if(messageBuffer.length() < 8){
                    return;
                }
                // The length bytes sit at characters 3 to 7 of the spaced text. For example, "02
                // 01 00 ..." gives 0x0100 = 256 bytes, so 512 hex digits must follow the first 8.
                int length = Integer.parseInt(messageBuffer.substring(3, 8).replaceAll("\\s", ""), 16);
                expectedLength = length<<1;
            }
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
}
