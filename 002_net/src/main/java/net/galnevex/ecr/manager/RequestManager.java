/*
 * Sends request frames to a device over a serial port or a TCP socket and turns the device's
 * replies into return codes or listener callbacks. Each request method connects and calls
 * sendRequest, which empties the shared queue and lowers the shared flag before writing the frame.
 * Most methods then spin in a timed loop, polling the queue that messageReceived fills from the
 * connections built with this manager as their listener. Queued messages longer than 20 characters
 * are parsed as full responses, and shorter non-empty ones are parsed as status codes. Because
 * that state is static and shared, only one request can be in flight at a time, since a second
 * call would wipe the first one's replies. Most methods report a failed connect as "-3", a flag
 * that is never raised as "-4" and, where a listener is given, a raised flag with no reply
 * consumed as "-5".
 */
package net.galnevex.ecr.manager;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.logging.FileHandler;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.galnevex.ecr.model.ReconResponse;
import net.galnevex.ecr.model.TerminalData;
import net.galnevex.ecr.model.TransactionResponse;
import net.galnevex.ecr.tcp.TCPConnection;
import net.galnevex.ecr.usb.SerialConnection;
import net.galnevex.ecr.utils.Constants;
import net.galnevex.ecr.utils.LogFormatter;
import net.galnevex.ecr.utils.Utils;

/**
 * The manager is its own onMessageReceived listener, so the incoming side (messageReceived) and
 * the waiting side (the polling loops) meet only through the static flag and queue below.
 */
public class RequestManager implements onMessageReceived{

    /**
     * Created eagerly when the class is initialised, so the constructor's side effects (fetching
     * both connection singletons and opening the log file) happen before any getInstance call
     * returns.
     */
    public static RequestManager INSTANCE = new RequestManager();
    /**
     * Wraps caller data into a frame in sendRequest for every txnType other than -1.
     */
    private RequestHandler requestHandler = new RequestHandler();
    private static SerialConnection serialConnection;
    private static TCPConnection tcpConnection;
    /**
     * Raised only by messageReceived, for the single message "06" or the exact frame "01 00 01 06
     * 07 01". It is volatile so the polling loops on the caller's thread see a write made on the
     * thread that calls messageReceived. Every wait loop ignores the queue until it is true.
     */
    private static volatile boolean responseReceived = false;
    /**
     * Holds the last value polled from the queue, which is null after an empty poll. The listener
     * methods check it after their loop: null or empty means no reply was consumed, so "-5" is
     * reported. The ECR branches set it to "" so a later timeout still counts as no reply.
     */
    private static String lastMessage = "";
    /**
     * A lock-free queue lets messageReceived add while a caller polls; poll returns null when it
     * is empty, which every loop treats as nothing yet.
     */
    private static Queue<String> responseQueue = new ConcurrentLinkedQueue<>();
    private ResponseParser responseParser;
    /**
     * 80000 ms (80 s) bounds the waits for transactions, repeats, reconciliations and settings
     * reads, while ackTimeout's 1000 ms bounds terminal ID, status and merchant detail queries.
     */
    private int transactionTimeout = 80000;
    private int ackTimeout = 1000;
    /**
     * Assigned in initializeYourLogger before anything there can throw, so the constructor always
     * leaves it set.
     */
    private Logger logger;
    /**
     * Stamps each logged request and response.
     */
    private SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
    /**
     * Used only by the constructor, to put the day into the log file name.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
    /**
     * Refreshed just before each log line, so the timestamp reflects that moment rather than
     * construction time.
     */
    private Date now;

    private RequestManager() {
        // Each connection singleton is obtained with this manager as its listener, which is how
        // replies reach messageReceived.
        serialConnection = SerialConnection.getInstance(this);
        tcpConnection = TCPConnection.getInstance(this);
        responseParser = new ResponseParser();
        now = Calendar.getInstance().getTime();
        // The name is "ECRLOG_" plus the yyyyMMdd date at construction plus ".log". The handler
        // appends, so runs on the same day share one file.
        initializeYourLogger("ECRLOG_" + dateFormat.format(now) + ".log");
    }

    /**
     * Returns the eagerly built instance, so no lazy creation or locking is involved.
     */
    public static RequestManager getInstance() {
        return INSTANCE;
    }

    /**
     * Runs for each message a connection delivers and logs it before classifying it. "06" discards
     * everything queued so far and raises the flag, so only messages arriving after it get polled.
     * The frame "01 00 01 06 07 01" both raises the flag and is queued. At 17 characters it is
     * under the 20-character cut-off, so the loops parse it as a status code.
     */
    @Override
    public void messageReceived(String message) {
        now = Calendar.getInstance().getTime();
        logger.info(dateTimeFormat.format(now) + " Response : " + message);
        if ("06".equals(message)) {
            responseQueue.clear();
            responseReceived = true;
        }
        else if ("01 00 01 06 07 01".equals(message)) {
            responseReceived = true;
            responseQueue.add(message);
        }
        else {
            // Other messages are only queued and are polled once the flag is up; a later "06"
            // within the same request would discard them.
            responseQueue.add(message);
        }
    }

    // txnType -1 sends the request as is; any other value is wrapped by the request handler
    private void sendRequest(int connectionType, String request, int txnType) {
        String frame;
        now = Calendar.getInstance().getTime();
        // Resetting lastMessage, the queue and the flag before writing matters. Doing it after the
        // send could erase a reply that comes back quickly, and skipping it would let a reply to
        // the previous request satisfy this one.
        lastMessage = "";
        responseQueue.clear();
        responseReceived = false;
        // A connectionType of 0 selects the serial link and any other value selects TCP. A txnType
        // of -2 or -3 is still wrapped by preparePurchaseRequest, just like a real transaction
        // type.
        if(connectionType == 0) {
            if(txnType == -1) {
                frame = request;
                serialConnection.sendMessage(frame);
            }
            else{
                frame = requestHandler.preparePurchaseRequest(request, txnType);
                serialConnection.sendMessage(frame);
            }
        }
        else {
            if(txnType == -1) {
                frame = request;
                tcpConnection.sendMessage(frame);
            }
            else{
                frame = requestHandler.preparePurchaseRequest(request, txnType);
                tcpConnection.sendMessage(frame);
            }

        }
        // The frame is logged after it has been sent, with the timestamp taken before sending.
        logger.info("************* New Request *************");
        logger.info(dateTimeFormat.format(now) + " Request : " + frame);
    }

    /**
     * Lists the serial ports the serial connection reports; no connection is opened.
     */
    public List<String> getPorts() {
        return serialConnection.getAvailPorts();
    }


    /**
     * Checks that the device answers. After a successful connect it sends buffer wrapped with
     * txnType -2, sleeps a fixed 500 ms and then looks only at the flag, never at the queue. A
     * "06" or the "01 00 01 06 07 01" frame within that half second gives SUCCESS, otherwise
     * ACK_FAIL, and a failed connect gives COM_FAIL. An interrupt only cuts the sleep short, and
     * the flag is still checked afterwards.
     */
    public int connectUSBTest(String port, int baud, int partiy, int databits, int stopbit, String buffer) {
        if(serialConnection.connect(port, baud, partiy, databits, stopbit)){
            sendRequest(0, buffer, -2);
            try {
                Thread.sleep(500);
            } catch (InterruptedException ex) {
                ex.printStackTrace();
            }
            if(responseReceived) {
                return Constants.SUCCESS;
            }
            else{
                return Constants.ACK_FAIL;
            }
        }
        else{
            return Constants.COM_FAIL;
        }
    }

    /**
     * TCP counterpart of connectUSBTest, with the same 500 ms check and the same three results.
     */
    public int connectTCPTest(String ip, int port, String buffer) {
        if(tcpConnection.connect(ip, port)){
            sendRequest(1, buffer, -2);
            try {
                Thread.sleep(500);
            } catch (InterruptedException ex) {
                ex.printStackTrace();
            }
            if(responseReceived) {
                return Constants.SUCCESS;
            }
            else{
                return Constants.ACK_FAIL;
            }
        }
        else{
            return Constants.COM_FAIL;
        }
    }

    /**
     * Sends the fixed Constants.TERMINAL_ID frame as is and waits up to ackTimeout (1000 ms). A
     * polled reply over 20 characters gives code "0" and the value the parser reads under "DF 83"
     * as the terminal ID. A shorter non-empty reply gives the parsed code and an empty ID.
     */
    public TerminalData getTerminalIDTCP(String ip, int port, String req) {
        if(tcpConnection.connect(ip, port)){
            TerminalData terminalData = new TerminalData();
            terminalData.setTerminalID("");
            // "-3" is the preset result, so it is also what comes back when the flag is raised but
            // nothing non-empty is polled before the timeout, the same code a failed connect
            // gives.
            terminalData.setResponseCode("-3");
            sendRequest(1, Constants.TERMINAL_ID, -1);
            long startTime = System.currentTimeMillis();
            // Spins without sleeping. A poll is attempted only once the flag is up, and a null
            // poll just repeats the loop.
            while(System.currentTimeMillis() - startTime <  ackTimeout){
                if(responseReceived){
                    lastMessage = responseQueue.poll();
                    if(lastMessage != null && lastMessage.length() > 20) {
                        String tid = responseParser.getValue(lastMessage, "DF 83");
                        terminalData.setTerminalID(tid);
                        terminalData.setResponseCode("0");
                        break;
                    }
                    else if(lastMessage != null && !lastMessage.isEmpty()){
                        String code = responseParser.parseOtherResponse(lastMessage);
                        terminalData.setTerminalID("");
                        terminalData.setResponseCode(code);
                        break;
                    }
                }

            }
            // Checked after the loop, so a flag never raised within 1000 ms overrides the preset
            // with "-4"; when the flag is up, the loop's result stands.
            if(!responseReceived){
                terminalData.setTerminalID("");
                terminalData.setResponseCode("-4");
            }
            return terminalData;
        }
        else{
            TerminalData terminalData = new TerminalData();
            terminalData.setTerminalID("");
            terminalData.setResponseCode("-3");
            return terminalData;
        }
    }

    /**
     * Serial form of getTerminalIDTCP, with the same fixed frame, the same 1000 ms wait and the
     * same "0", parsed code, "-3" and "-4" outcomes.
     */
    public TerminalData getTerminalIDUSB(String port, int baud, int partiy, int databits, int stopbit, String buffer) {
        if(serialConnection.connect(port, baud, partiy, databits, stopbit)){
            TerminalData terminalData = new TerminalData();
            terminalData.setTerminalID("");
            terminalData.setResponseCode("-3");
            sendRequest(0, Constants.TERMINAL_ID, -1);
            long startTime = System.currentTimeMillis();
            while(System.currentTimeMillis() - startTime < ackTimeout){
                if(responseReceived){
                    lastMessage = responseQueue.poll();
                    if(lastMessage != null && lastMessage.length() > 20) {
                        String tid = responseParser.getValue(lastMessage, "DF 83");
                        terminalData.setTerminalID(tid);
                        terminalData.setResponseCode("0");
                        break;
                    }
                    else if(lastMessage != null && !lastMessage.isEmpty()){
                        String code = responseParser.parseOtherResponse(lastMessage);
                        terminalData.setTerminalID("");
                        terminalData.setResponseCode(code);
                        break;
                    }
                }

            }
            if(!responseReceived){
                terminalData.setTerminalID("");
                terminalData.setResponseCode("-4");
            }
            return terminalData;
        }
        else{
            TerminalData terminalData = new TerminalData();
            terminalData.setTerminalID("");
            terminalData.setResponseCode("-3");
            return terminalData;
        }
    }

    /**
     * Sends a fixed status frame. It returns "0" for any polled reply longer than 20 characters,
     * the parsed code for a shorter non-empty one, and "-4" if the flag is never raised within
     * ackTimeout. It returns "" both for a failed connect and for a raised flag with nothing
     * polled in time.
     */
    public String checkStatusTCP(String ip, int port, String req) {
        if(tcpConnection.connect(ip, port)){
            String code = "";
            // The fixed frame is whole (length and LRC included), so it is sent as is.
            sendRequest(1, "010003FF0104F9", -1);
            long startTime = System.currentTimeMillis();
            while(System.currentTimeMillis() - startTime < ackTimeout){
                if(responseReceived){
                    lastMessage = responseQueue.poll();
                    if(lastMessage != null && lastMessage.length() > 20) {
                        code = "0";
                        break;
                    }
                    else if(lastMessage != null && !lastMessage.isEmpty()){
                        code = responseParser.parseOtherResponse(lastMessage);
                        break;
                    }
                }

            }
            // For example, a device that sends only "06" raises the flag, every poll then returns
            // null, and after 1000 ms the method returns "" rather than "-4".
            if(!responseReceived){
                return "-4";
            }
            return code;
        }
        else{
            return "";
        }
    }

    /**
     * Serial form of checkStatusTCP, with the same fixed frame and the same results.
     */
    public String checkStatusUSB(String port, int baud, int partiy, int databits, int stopbit, String buffer) {
        if(serialConnection.connect(port, baud, partiy, databits, stopbit)){
            String code = "";
            sendRequest(0, "010003FF0104F9", -1);
            long startTime = System.currentTimeMillis();
            while(System.currentTimeMillis() - startTime < ackTimeout){
                if(responseReceived){
                    lastMessage = responseQueue.poll();
                    if(lastMessage != null && lastMessage.length() > 20) {
                        code = "0";
                        break;
                    }
                    else if(lastMessage != null && !lastMessage.isEmpty()){
                        code = responseParser.parseOtherResponse(lastMessage);
                        break;
                    }
                }

            }
            if(!responseReceived){
                return "-4";
            }
            return code;
        }
        else{
            return "";
        }
    }

    /**
     * The listener gets onSuccess with the parsed merchant model, onError with the parsed code, or
     * "-4"/"-3" for no flag and a failed connection. A reply only reaches the listener if it
     * arrives within ackTimeout; otherwise it gets "-5".
     */
    public void merchantDetailsTCP(String ip, int port, String req, onApiResponseListener mRes) {
        if(tcpConnection.connect(ip, port)){
            sendRequest(1, "010003FF010AF7", -1);
            long startTime = System.currentTimeMillis();
            while(System.currentTimeMillis() - startTime < ackTimeout){
                if(responseReceived){
                    lastMessage = responseQueue.poll();
                    if(lastMessage != null && lastMessage.length() > 20) {
                        mRes.onSuccess(responseParser.parseMerchantDetails(lastMessage));
                        break;
                    }
                    else if(lastMessage != null && !lastMessage.isEmpty()){
                        String code = responseParser.parseOtherResponse(lastMessage);
                        mRes.onError(code, responseParser.getErrorMessage(code));
                        break;
                    }
                }
            }
            // After a break, lastMessage holds the handled reply, so neither trailing callback
            // fires. After a timeout, the last poll has left it null, so a raised flag yields "-5"
            // and a lowered one yields "-4".
            if(!responseReceived){
                mRes.onError("-4", "ACK FAILED");

            }
            else if(lastMessage == null || lastMessage.isEmpty()){
                mRes.onError("-5", "TIMEOUT");
            }

        }
        else{
            if(mRes != null) {
                mRes.onError("-3", "COM FAILED");
            }
        }

    }

    /**
     * Serial form of merchantDetailsTCP, with the same fixed frame, the same 1000 ms wait and the
     * same callbacks.
     */
    public void merchantDetailsUSB(String port, int baud, int partiy, int databits, int stopbit, String buffer, onApiResponseListener mRes) {
        if(serialConnection.connect(port, baud, partiy, databits, stopbit)){
            sendRequest(0, "010003FF010AF7", -1);
            long startTime = System.currentTimeMillis();
            while(System.currentTimeMillis() - startTime < ackTimeout){
                if(responseReceived){
                    lastMessage = responseQueue.poll();
                    if(lastMessage != null && lastMessage.length() > 20) {
                        mRes.onSuccess(responseParser.parseMerchantDetails(lastMessage));
                        break;
                    }
                    else if(lastMessage != null && !lastMessage.isEmpty()){
                        String code = responseParser.parseOtherResponse(lastMessage);
                        mRes.onError(code, responseParser.getErrorMessage(code));
                        break;
                    }
                }
            }
            if(!responseReceived){
                mRes.onError("-4", "ACK FAILED");

            }
            else if(lastMessage == null || lastMessage.isEmpty()){
                mRes.onError("-5", "TIMEOUT");
            }

        }
        else{
            if(mRes != null) {
                mRes.onError("-3", "COM FAILED");
            }
        }

    }

    /**
     * Runs one transaction: buffer is wrapped by preparePurchaseRequest with the caller's txnType,
     * and the loop may wait up to transactionTimeout (80 s). A reply over 20 characters becomes a
     * TransactionResponse for onSuccess. A shorter one is parsed to a code. Codes that isECR
     * accepts go to onECRMessage and end the wait only if isError also accepts them, otherwise
     * waiting continues. Any other code goes to onError and ends the wait.
     */
    public void preformTransactionUSB(String port, int baud, int partiy, int databits, int stopbit,int txnType, String buffer, onApiResponseListener mRes) {
        if(serialConnection.connect(port, baud, partiy, databits, stopbit)){
            sendRequest(0, buffer, txnType);
            long startTime = System.currentTimeMillis();
            while(System.currentTimeMillis() - startTime <  transactionTimeout){
                if(responseReceived){
                    lastMessage = responseQueue.poll();
                    if(lastMessage != null && lastMessage.length() > 20) {
                        // Without a listener, a full response is polled and dropped, and the loop
                        // keeps going until the 80 s run out.
                        if (mRes == null) {
                            continue;
                        }
                        TransactionResponse model = responseParser.parsePurchaseResponse(lastMessage);
                        // Prints the HTML receipt length to standard output before the model is
                        // handed on.
                        System.out.println("Length " + model.getHTMLReceipt().length());
                        mRes.onSuccess(model);
                        break;
                    }
                    else if(lastMessage != null && !lastMessage.isEmpty()){
                        String code = responseParser.parseOtherResponse(lastMessage);
                        // Trace: "06" raises the flag, then a code that isECR accepts and isError
                        // rejects reaches onECRMessage and lastMessage is cleared. A long reply
                        // then goes to onSuccess and stays in lastMessage, so no trailing "-5"
                        // follows. If the long reply never comes, the later empty polls leave
                        // lastMessage null and "-5" is sent after 80 s.
                        if(responseParser.isECR(code)) {
                            if(mRes != null) mRes.onECRMessage(code, responseParser.getErrorMessage(code));
                            if(responseParser.isError(code)){
                                break;
                            }
                            lastMessage = ""; /// clear last message and wait for the action
                        }
                        else {
                            System.out.println("Code " + responseParser.getErrorMessage(code));
                            if(mRes != null) mRes.onError(code, responseParser.getErrorMessage(code));
                            break;
                        }
                    }
                }

            }
            // "-4" is reported only if the flag was never raised. If the timeout passes after the
            // flag is set, "-5" is reported.
            if(!responseReceived && mRes != null){
                mRes.onError("-4", "ACK FAILED");

            }
            else if(mRes != null && (lastMessage == null || lastMessage.isEmpty())){
                mRes.onError("-5", "TIMEOUT");
            }
        }
        else{
            if(mRes != null) {
                mRes.onError("-3", "COM FAILED");
            }
        }
    }

    /**
     * This is the TCP form of preformTransactionUSB. It polls into a local variable and also
     * keeps the polled message in lastMessage.
     */
    public void preformTransactionTCP(String ip, int port,int txnType, String buffer, onApiResponseListener mRes) {
        // Has the same outcomes and codes as the serial form, but the link is opened with ip and
        // port instead of serial settings.
        if(tcpConnection.connect(ip, port)){
            sendRequest(1, buffer, txnType);
            long startTime = System.currentTimeMillis();
            while(System.currentTimeMillis() - startTime <  transactionTimeout){
                if(responseReceived){
                    // The branches below decide on the local copy, while the post-loop check reads
                    // lastMessage, which the ECR branch resets to "" without touching the copy.
                    String message = lastMessage = responseQueue.poll();
                    if(message != null){
                        // Prints each non-null polled message to standard output; empty polls
                        // print nothing.
                        System.out.println("Polled " + message);
                    }
                    if(message != null && message.length() > 20) {
                        System.out.println("Processing " + message);
                        if (mRes == null) {
                            continue;
                        }
                        TransactionResponse model = responseParser.parsePurchaseResponse(message);
                        mRes.onSuccess(model);
                        break;
                    }
                    else if(message != null && !message.isEmpty()){
                        String code = responseParser.parseOtherResponse(message);
                        System.out.println("Processing " + message);
                        if(responseParser.isECR(code)) {
                            if(mRes != null) mRes.onECRMessage(code, responseParser.getErrorMessage(code));
                            if(responseParser.isError(code)){
                                break;
                            }
                            lastMessage = ""; /// clear last message and wait for the action
                        }
                        else {
                            if(mRes != null) mRes.onError(code, responseParser.getErrorMessage(code));
                            break;
                        }
                    }
                }

            }
            if(!responseReceived && mRes != null){
                mRes.onError("-4", "ACK FAILED");

            }
            else if(mRes != null && (lastMessage == null || lastMessage.isEmpty())){
                mRes.onError("-5", "TIMEOUT");
            }
        }
        else{
            if(mRes != null) {
                mRes.onError("-3", "COM FAILED");
            }
        }
    }

    /**
     * Works like the transaction methods but takes no txnType: buffer is wrapped with txnType -2,
     * and a reply over 20 characters is still parsed as a TransactionResponse. ECR codes, errors
     * and the "-3", "-4" and "-5" outcomes follow preformTransactionUSB.
     */
    public void preformRepeatTransactionTCP(String ip, int port, String buffer, onApiResponseListener mRes) {
        if(tcpConnection.connect(ip, port)){
            sendRequest(1, buffer, -2);
            long startTime = System.currentTimeMillis();
            while(System.currentTimeMillis() - startTime <  transactionTimeout){
                if(responseReceived){
                    lastMessage = responseQueue.poll();
                    if(lastMessage != null && lastMessage.length() > 20) {
                        if (mRes == null) {
                            continue;
                        }
                        TransactionResponse model = responseParser.parsePurchaseResponse(lastMessage);
                        mRes.onSuccess(model);
                        break;
                    }
                    else if(lastMessage != null && !lastMessage.isEmpty()){
                        String code = responseParser.parseOtherResponse(lastMessage);
                        if(responseParser.isECR(code)) {
                            if(mRes != null) mRes.onECRMessage(code, responseParser.getErrorMessage(code));
                            if(responseParser.isError(code)){
                                break;
                            }
                            lastMessage = ""; /// clear last message and wait for the action
                        }
                        else {
                            if(mRes != null) mRes.onError(code, responseParser.getErrorMessage(code));
                            break;
                        }
                    }
                }

            }
            if(!responseReceived && mRes != null){
                mRes.onError("-4", "ACK FAILED");

            }
            else if(mRes != null && (lastMessage == null || lastMessage.isEmpty())){
                mRes.onError("-5", "TIMEOUT");
            }
        }
        else{
            if(mRes != null) {
                mRes.onError("-3", "COM FAILED");
            }
        }
    }


    /**
     * Serial form of preformRepeatTransactionTCP, with the same -2 wrapping, 80 s wait and
     * callbacks.
     */
    public void preformRepeatTransactionUSB(String port, int baud, int partiy, int databits, int stopbit, String buffer, onApiResponseListener mRes) {
        if(serialConnection.connect(port, baud, partiy, databits, stopbit)){
            sendRequest(0, buffer, -2);
            long startTime = System.currentTimeMillis();
            while(System.currentTimeMillis() - startTime <  transactionTimeout){
                if(responseReceived){
                    lastMessage = responseQueue.poll();
                    if(lastMessage != null && lastMessage.length() > 20) {
                        if (mRes == null) {
                            continue;
                        }
                        TransactionResponse model = responseParser.parsePurchaseResponse(lastMessage);
                        mRes.onSuccess(model);
                        break;
                    }
                    else if(lastMessage != null && !lastMessage.isEmpty()){
                        String code = responseParser.parseOtherResponse(lastMessage);
                        if(responseParser.isECR(code)) {
                            if(mRes != null) mRes.onECRMessage(code, responseParser.getErrorMessage(code));
                            if(responseParser.isError(code)){
                                break;
                            }
                            lastMessage = ""; /// clear last message and wait for the action
                        }
                        else {
                            if(mRes != null) mRes.onError(code, responseParser.getErrorMessage(code));
                            break;
                        }
                    }
                }

            }
            if(!responseReceived && mRes != null){
                mRes.onError("-4", "ACK FAILED");

            }
            else if(mRes != null && (lastMessage == null || lastMessage.isEmpty())){
                mRes.onError("-5", "TIMEOUT");
            }
        }
        else{
            if(mRes != null) {
                mRes.onError("-3", "COM FAILED");
            }
        }
    }


    /**
     * Wraps buffer with txnType -3. Unlike the transaction methods, it parses a reply over 20
     * characters with parseReconResponse and hands a ReconResponse to onSuccess. Short codes and
     * the trailing "-4" and "-5" follow the same rules within the 80 s limit.
     */
    public void preformReconciliationTransactionTCP(String ip, int port, String buffer, onApiResponseListener mRes) {
        if(tcpConnection.connect(ip, port)){
            sendRequest(1, buffer, -3);
            long startTime = System.currentTimeMillis();
            while(System.currentTimeMillis() - startTime <  transactionTimeout){
                if(responseReceived){
                    lastMessage = responseQueue.poll();
                    if(lastMessage != null && lastMessage.length() > 20) {
                        if (mRes == null) {
                            continue;
                        }
                        ReconResponse model = responseParser.parseReconResponse(lastMessage);
                        mRes.onSuccess(model);
                        break;
                    }
                    else if(lastMessage != null && !lastMessage.isEmpty()){
                        String code = responseParser.parseOtherResponse(lastMessage);
                        if(responseParser.isECR(code)) {
                            if(mRes != null) mRes.onECRMessage(code, responseParser.getErrorMessage(code));
                            if(responseParser.isError(code)){
                                break;
                            }
                            lastMessage = ""; /// clear last message and wait for the action
                        }
                        else {
                            if(mRes != null) mRes.onError(code, responseParser.getErrorMessage(code));
                            break;
                        }
                    }
                }

            }
            if(!responseReceived && mRes != null){
                mRes.onError("-4", "ACK FAILED");

            }
            else if(mRes != null && (lastMessage == null || lastMessage.isEmpty())){
                mRes.onError("-5", "TIMEOUT");
            }
        }
        else{
            if(mRes != null) {
                mRes.onError("-3", "COM FAILED");
            }
        }
    }

    /**
     * Serial form of preformReconciliationTransactionTCP. It also prints each short reply's code
     * to standard output and, for codes isECR rejects, the code's message as well.
     */
    public void preformReconciliationTransactionUSB(String port, int baud, int partiy, int databits, int stopbit, String buffer, onApiResponseListener mRes) {
        if(serialConnection.connect(port, baud, partiy, databits, stopbit)){
            sendRequest(0, buffer, -3);
            long startTime = System.currentTimeMillis();
            while(System.currentTimeMillis() - startTime <  transactionTimeout){
                if(responseReceived){
                    lastMessage = responseQueue.poll();
                    if(lastMessage != null && lastMessage.length() > 20) {
                        if (mRes == null) {
                            continue;
                        }
                        ReconResponse model = responseParser.parseReconResponse(lastMessage);
                        mRes.onSuccess(model);
                        break;
                    }
                    else if(lastMessage != null && !lastMessage.isEmpty()){
                        String code = responseParser.parseOtherResponse(lastMessage);
                        System.out.println("code:" + code);
                        if(responseParser.isECR(code)) {
                            if(mRes != null) mRes.onECRMessage(code, responseParser.getErrorMessage(code));
                            if(responseParser.isError(code)){
                                break;
                            }
                            lastMessage = ""; /// clear last message and wait for the action
                        }
                        else {
                            System.out.println("code:" + responseParser.getErrorMessage(code));
                            if(mRes != null) mRes.onError(code, responseParser.getErrorMessage(code));
                            break;
                        }
                    }
                }

            }
            if(!responseReceived && mRes != null){
                mRes.onError("-4", "ACK FAILED");

            }
            else if(mRes != null && (lastMessage == null || lastMessage.isEmpty())){
                mRes.onError("-5", "TIMEOUT");
            }
        }
        else{
            if(mRes != null) {
                mRes.onError("-3", "COM FAILED");
            }
        }
    }



    public void getECRSettings(String ip, int port, String buffer){
        if(tcpConnection.connect(ip, port)){
            sendRequest(1, buffer, -2);
            long startTime = System.currentTimeMillis();
            while(System.currentTimeMillis() - startTime <  transactionTimeout){
                if(responseReceived) {

                }
            }
        }
    }

    public void getECRSettings(String port, int baud, int partiy, int databits, int stopbit, String buffer){
        if(serialConnection.connect(port, baud, partiy, databits, stopbit)){
            sendRequest(0, buffer, -2);
            long startTime = System.currentTimeMillis();
            while(System.currentTimeMillis() - startTime <  transactionTimeout){
                if(responseReceived) {

                }
            }
        }

    }

    /**
     * Follows the convention used by sendRequest: 0 closes the serial link and any other value
     * closes the TCP one.
     */
    public void disconnectConnection(int type){
        if(type == 0){
            serialConnection.disconnect();
        }
        else{
            tcpConnection.disconnect();
        }
    }

    /**
     * Reads settings by sending a fixed frame as is and, unlike the merchant-details query, waits
     * up to transactionTimeout (80 s). A reply over 20 characters goes through
     * parseGetSettingDetails to onSuccess, and short replies follow the ECR and error rules of the
     * transaction methods.
     */
    public void getECRSettings(String port, int baud, int partiy, int databits, int stopbit, String buffer, onApiResponseListener mRes){
        if(serialConnection.connect(port, baud, partiy, databits, stopbit)){
            sendRequest(0, "010003FF0106FB", -1);
            long startTime = System.currentTimeMillis();
            while(System.currentTimeMillis() - startTime <  transactionTimeout){
                if(responseReceived) {
                    lastMessage = responseQueue.poll();
                    if(lastMessage != null && lastMessage.length() > 20) {
                        mRes.onSuccess(responseParser.parseGetSettingDetails(lastMessage));
                        break;
                    }
                    else if(lastMessage != null && !lastMessage.isEmpty()){
                        String code = responseParser.parseOtherResponse(lastMessage);
                        if(responseParser.isECR(code)) {
                            mRes.onECRMessage(code, responseParser.getErrorMessage(code));
                            if(responseParser.isError(code)){
                                break;
                            }
                            lastMessage = ""; /// clear last message and wait for the action
                        }
                        else {
                            mRes.onError(code, responseParser.getErrorMessage(code));
                            break;
                        }
                    }
                }
            }
            if(!responseReceived){
                mRes.onError("-4", "ACK FAILED");

            }
            else if(lastMessage == null || lastMessage.isEmpty()){
                mRes.onError("-5", "TIMEOUT");
            }
        }
        else{
            if(mRes != null) {
                mRes.onError("-3", "COM FAILED");
            }

        }
    }

    /**
     * TCP form of the listener-based settings read, with the same frame, wait and callbacks.
     */
    public void getECRSettings(String ip, int port, String buffer, onApiResponseListener mRes){
        if(tcpConnection.connect(ip, port)){
            sendRequest(1, "010003FF0106FB", -1);
            long startTime = System.currentTimeMillis();
            while(System.currentTimeMillis() - startTime <  transactionTimeout){
                if(responseReceived) {
                    lastMessage = responseQueue.poll();
                    if(lastMessage != null && lastMessage.length() > 20) {
                        mRes.onSuccess(responseParser.parseGetSettingDetails(lastMessage));
                        break;
                    }
                    else if(lastMessage != null && !lastMessage.isEmpty()){
                        String code = responseParser.parseOtherResponse(lastMessage);
                        if(responseParser.isECR(code)) {
                            mRes.onECRMessage(code, responseParser.getErrorMessage(code));
                            if(responseParser.isError(code)){
                                break;
                            }
                            lastMessage = ""; /// clear last message and wait for the action
                        }
                        else {
                            mRes.onError(code, responseParser.getErrorMessage(code));
                            break;
                        }
                    }
                }
            }
            if(!responseReceived){
                mRes.onError("-4", "ACK FAILED");

            }
            else if(lastMessage == null || lastMessage.isEmpty()){
                mRes.onError("-5", "TIMEOUT");
            }
        }
        else{
            if(mRes != null) {
                mRes.onError("-3", "COM FAILED");
            }

        }
    }

    /**
     * Builds and sends a settings frame without waiting for a reply. The bytes of buffer, in the
     * platform default charset, are turned to hex by Utils.toHexString and appended to a fixed
     * header. The checksum input is the same string minus its leading "01" (a 16-character header
     * instead of 18). The LRC from Utils.calculateLRC is hex-encoded and appended, and the
     * finished frame goes out with txnType -1, so preparePurchaseRequest does not wrap it again.
     */
    public void setECRSettings(String port, int baud, int partiy, int databits, int stopbit, String buffer, onApiResponseListener mRes){
        if(serialConnection.connect(port, baud, partiy, databits, stopbit)){
            final String bytes = Utils.toHexString(buffer.getBytes());
            final String data = "010009FF0106DF0D03" + bytes.replace("\\s+", "");
            final String lrc = "0009FF0106DF0D03" + bytes.replace("\\s+", "");
            final byte[] cal = Utils.calculateLRC(Utils.hexStringToBytes(lrc));
            final String str = data + Utils.toHexString(cal);
            sendRequest(0, str, -1);
        }
    }

    /**
     * TCP form of the serial setECRSettings, which builds the frame the same way and sends it over
     * the socket.
     */
    public void setECRSettings(String ip, int port, String buffer, onApiResponseListener mRes){
        if(tcpConnection.connect(ip, port)){
            final String bytes = Utils.toHexString(buffer.getBytes());
            final String data = "010009FF0106DF0D03" + bytes.replace("\\s+", "");
            final String lrc = "0009FF0106DF0D03" + bytes.replace("\\s+", "");
            final byte[] cal = Utils.calculateLRC(Utils.hexStringToBytes(lrc));
            final String str = data + Utils.toHexString(cal);
            sendRequest(1, str, -1);
        }
    }

    /**
     * Attaches an appending FileHandler with LogFormatter to the logger named after this class.
     * Each call adds one more handler to that shared named logger, so a second call sends every
     * record to both files. If the file cannot be opened, the error is logged at SEVERE, and the
     * already-assigned logger keeps working without the file handler.
     */
    public void initializeYourLogger(String filePath) {
        try {
            logger = Logger.getLogger(RequestManager.class.getName());
            FileHandler fh = new FileHandler(filePath, true);
            fh.setFormatter(new LogFormatter());
            logger.addHandler(fh);
        } catch (IOException ex) {
            Logger.getLogger(RequestManager.class.getName()).log(Level.SEVERE, null, ex);
        } catch (SecurityException ex) {
            Logger.getLogger(RequestManager.class.getName()).log(Level.SEVERE, null, ex);
        }
    }


}
