/*
 * Drives one RTSP publishing session in which the app announces an outgoing audio stream and the
 * server records it. Calling open() connects on a background thread and starts a response reader,
 * and announceStream() then begins a chain in which each successful response schedules the next
 * request: ANNOUNCE, then SETUP, then RECORD. A single-thread write executor serializes outgoing
 * requests, and numbered CSeq values match each response to its request. Listener callbacks are
 * always posted to the main looper. Errors and teardown close the socket and stop both executors,
 * after which later requests are dropped.
 */
package co.normelia.rtp_intercom_android;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.net.Socket;
import java.net.URI;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import javax.net.SocketFactory;

/**
 * Fields are written from the reader thread, the writer thread and the caller's thread with no
 * locking, so the order of calls described on each method matters.
 */
public class RTSPAnnounceClient {
    private static final String TAG = "RTSP Client";

    /**
     * Used when the endpoint URI carries no port, which URI.getPort reports as -1.
     */
    private static final int kDefaultRTSPPort = 554;

    /**
     * The RTP/AVP dynamic payload range starts at 96, and this value is used in both the SDP m=
     * and rtpmap lines.
     */
    private static final int kMinRTPDynamicPayloadType = 96;

    private CodecID codec;
    private int sampleRate;
    private String host;
    private int rtspPort;
    private String mediaPath;
    private String rtspURL;
    /**
     * A negative value means no SSRC was supplied, and the SETUP Transport header then omits the
     * ssrc parameter.
     */
    private long ssrc = -1;
    private int rtpPayloadType = kMinRTPDynamicPayloadType;

    private String sessionID;
    private Socket sock;
    private Writer sockWriter;
    /**
     * Each schedule method takes the current value and increments it, so the first four requests
     * get CSeq 0, 1, 2 and 3.
     */
    private long currCSeq = 0;

    /**
     * openSync runs on this executor and queues the reader loop onto it, so the loop only starts
     * once openSync has returned.
     */
    private ExecutorService readExec = Executors.newSingleThreadExecutor();
    /**
     * Writes happen on their own thread so the reader's blocking read never delays a request.
     */
    private ExecutorService writeExec = Executors.newSingleThreadExecutor();

    private Listener listener;
    /**
     * These stay -1 until the matching request is scheduled, and responses are routed by comparing
     * their CSeq against them.
     */
    private long announceCSeq = -1;
    private long setupCSeq = -1;
    private long recordCSeq = -1;
    private long tearDownCSeq = -1;
    private int transmitFromRTPPort;
    private int transmitFromRTCPPort;
    private int transmitToPort;
    private String hostAddress;

    /**
     * Once set, exceptions from the reader loop are treated as the expected result of closing the
     * socket and are not reported.
     */
    private boolean shuttingDown = false;
    /**
     * Every listener callback goes through this handler, so the listener always runs on the main
     * thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    public interface Listener {
        void onRTSPServerConnected();
        void onRTSPServerAvailable();
        void onRTSPServerTeardown();
        void onRTSPAnnounceError(String msg, int code);
    }

    public RTSPAnnounceClient(URI endpoint, CodecID codec0, int sampleRate0, Listener listener) {
        CodecID codec = codec0;
        int sampleRate = sampleRate0;

        if (codec == CodecID.kCodec_NotSet) {
            codec = CodecID.kCodec_MuLaw;
        }
        if (sampleRate == 0) {
            sampleRate = 16000;
        }

        host = endpoint.getHost();
        mediaPath = endpoint.getPath();
        rtspPort = endpoint.getPort();
        if (rtspPort < 0) {
            rtspPort = kDefaultRTSPPort;
        }
        rtspURL = "rtsp://" + host + ":" + rtspPort + mediaPath;
        this.codec = codec == CodecID.kCodec_NotSet ? CodecID.kCodec_MuLaw : codec;
        this.sampleRate = sampleRate;
        this.listener = listener;

        Log.i(TAG, "Endpoint: " + rtspURL);
    }

    /**
     * Stays 0 until a SETUP response has been parsed, which is reported as onRTSPServerAvailable.
     */
    public int getTransmitToPort() {
        return transmitToPort;
    }
    public String getHostAddress() {
        return hostAddress;
    }
    public int getRTPPayloadType() {
        return rtpPayloadType;
    }

    /**
     * Both ports are read when the SETUP request is built, which happens on the reader thread
     * after the ANNOUNCE response, so set them before calling announceStream.
     */
    public void setTransmitFromRTPPort(int port) {
        transmitFromRTPPort = port;
    }
    public void setTransmitFromRTCPPort(int port) {
        transmitFromRTCPPort = port;
    }

    /**
     * Only mu-law and A-law map to the static SDP names PCMU and PCMA; any other codec yields
     * null.
     */
    private static String sdpCodecName(CodecID codec, int sampleRate, int numChannels) {
        String name = null;

        switch(codec) {
            case kCodec_MuLaw:
                name = "PCMU";
                break;
            case kCodec_ALaw:
                name = "PCMA";
                break;
        }

        return name;
    }

    /**
     * Returns kbit/s for the SDP b=AS line, for example 16000 * 8 * 1 / 1000 = 128, or 64 at 8000
     * Hz; any other codec yields -1.
     */
    private static int getBitRate(CodecID codec, int sampleRate, int numChannels) {
        int bitrate = -1;

        switch(codec) {
            case kCodec_MuLaw:
            case kCodec_ALaw:
                bitrate = sampleRate * 8 * numChannels / 1000;
                break;
        }

        return bitrate;
    }

    private void appendRtspUrl(StringBuilder builder) {
        builder.append(host);
        builder.append(':');
        builder.append(rtspPort);
        builder.append(mediaPath);
    }

    /**
     * With the defaults the media lines read "m=audio 0 RTP/AVP 96" and "a=rtpmap:96
     * PCMU/16000/1", and the control attribute names the track that SETUP addresses as
     * /streamid=0.
     */
    private void appendSDP(StringBuilder builder) {
        String codecStr = sdpCodecName(codec, sampleRate, 1);
        int bitrate = getBitRate(codec, sampleRate, 1);

        builder.append("v=0\r\n");
        builder.append("o=- 0 0 IN IP4 127.0.0.1\r\n");
        builder.append("s=No Name\r\n");
        builder.append("c=IN IP4 127.0.0.1\r\n");
        builder.append("t=0 0\r\n");
        builder.append("m=audio 0 RTP/AVP ");
        builder.append(rtpPayloadType);
        builder.append("\r\n");
        builder.append("b=AS:");
        builder.append(bitrate);
        builder.append("\r\n");
        builder.append("a=rtpmap:");
        builder.append(rtpPayloadType);
        builder.append(" ");
        builder.append(codecStr);
        builder.append('/');
        builder.append(sampleRate);
        builder.append('/');
        builder.append(1); // numChannels
        builder.append("\r\n");

        builder.append("a=control:streamid=0\r\n");
    }

    private String createAnnounceMessage(long cSeqVal) {
        StringBuilder reqBuilder = new StringBuilder();
        StringBuilder sdp = new StringBuilder();

        appendSDP(sdp);

        reqBuilder.append("ANNOUNCE ");
        reqBuilder.append(rtspURL);
        reqBuilder.append(" RTSP/1.0\r\n");
        reqBuilder.append("Content-Type: application/sdp\r\n");
        reqBuilder.append("CSeq: ");
        reqBuilder.append(cSeqVal);
        reqBuilder.append("\r\n");
        reqBuilder.append("Content-Length: ");
        // Every character the SDP can contain is ASCII, so this character count equals the byte
        // count on the wire.
        reqBuilder.append(sdp.length());
        reqBuilder.append("\r\n\r\n");
        reqBuilder.append(sdp);

        return reqBuilder.toString();
    }

    /**
     * Requests a record-mode unicast UDP transport from the local RTP and RTCP ports, and reuses
     * the session ID taken from the ANNOUNCE response.
     */
    private String createSetupMessage(long cSeqVal) {
        StringBuilder builder = new StringBuilder();

        builder.append("SETUP ");
        builder.append(rtspURL);
        builder.append("/streamid=0");
        builder.append(" RTSP/1.0\r\n");
        builder.append("Transport: RTP/AVP/UDP;unicast;client_port=");
        builder.append(transmitFromRTPPort);
        builder.append('-');
        builder.append(transmitFromRTCPPort);
        if (ssrc >= 0) {
            builder.append(";ssrc=");
            // The SSRC is written as at least eight upper-case hex digits, for example 0x1A2B
            // becomes "1A2B" and is padded to "00001A2B".
            String ssrcHex = Long.toHexString(ssrc).toUpperCase();
            int len = ssrcHex.length();
            while (len < 8) {
                builder.append('0');
                ++len;
            }
            builder.append(ssrcHex);
        }
        builder.append(";mode=record");
        builder.append("\r\n");

        builder.append("CSeq: ");
        builder.append(cSeqVal);
        builder.append("\r\n");
        builder.append("User-Agent: Gate Labs Android\r\n");
        builder.append("Session: ");
        builder.append(sessionID);
        builder.append("\r\n\r\n");

        return builder.toString();
    }

    private String createRecordMessage(long cSeqVal) {
        // The open-ended npt range asks the server to record from time zero with no end.
        return "RECORD " + rtspURL + " RTSP/1.0\r\n" +
                "Range: npt=0.000-\r\n" +
                "CSeq: " + cSeqVal+ "\r\n" +
                "Session: " + sessionID + "\r\n\r\n";
    }

    private String createTeardownMessage(long cSeqVal) {
        return "TEARDOWN " + rtspURL + " RTSP/1.0\r\n" +
                "CSeq: " + cSeqVal + "\r\n" +
                "Session: " + sessionID + "\r\n\r\n";
    }

    /**
     * Every step is null-guarded, so a second call does nothing, and it can be reached from the
     * reader, the writer or teardown.
     */
    private void closeConnection() {
        try {
            if (sockWriter != null) {
                sockWriter.close();
            }
        } catch (IOException ioe) { }

        try {
            if (sock != null) {
                // Closing the socket makes the reader's blocking read throw, which ends the reader
                // loop.
                sock.close();
            }
        } catch (IOException ioe) { }

        if (writeExec != null) {
            writeExec.shutdown();
        }

        if (readExec != null) {
            readExec.shutdown();
        }

        try {
            if (writeExec != null) {
                // Each executor gets up to one second to finish, so this call can block its caller
                // for up to about two seconds.
                writeExec.awaitTermination(1, TimeUnit.SECONDS);
            }
        } catch (InterruptedException ie) {
        }

        try {
            if (readExec != null) {
                readExec.awaitTermination(1, TimeUnit.SECONDS);
            }
        } catch (InterruptedException ie) {
        }
        // With these cleared, scheduleMessage and any queued write tasks silently drop later
        // requests.
        writeExec = null;
        readExec = null;
        sockWriter = null;
        sock = null;
    }

    private void handleResponseParseError(String type, String msg) {
        handleError("RTSP Parse error in " + type + " response: " + msg, 1);
    }

    /**
     * The listener is captured before posting so the callback does not re-read the field on the
     * main thread; a null message is reported as "Unknown Error".
     */
    private void handleError(String msg, final int code) {
        final String sendMsg = msg != null ? msg : "Unknown Error";
        Log.e(TAG, sendMsg);
        closeConnection();
        final Listener cb = listener;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (cb != null) {
                    cb.onRTSPAnnounceError(sendMsg, code);
                }
            }
        });
    }

    /**
     * The writer is read at run time rather than when the task is queued, so a request queued
     * before the connection opens is dropped.
     */
    private void scheduleMessage(final String msg) {
        ExecutorService exec = writeExec;
        if (exec == null) return;
        exec.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Writer writer = sockWriter;
                    if (writer == null) return;
                    writer.write(msg);
                    writer.flush();
                } catch (IOException ioe) {
                    handleError(ioe.getMessage(), 1);
                }
            }
        });
    }

    private void startSocketReader() {
        readExec.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Parser parser = new Parser(sock.getInputStream());
                    // Stops when handleResponse returns false, which happens at end of stream or
                    // after a response that ended the session.
                    while(handleResponse(parser)) {
                        // process socket responses until error or EOS
                    }
                } catch (Exception e) {
                    // Check if program is shutting down.
                    if (!shuttingDown) {
                        // Any exception from parsing, such as a malformed number, lands here and
                        // closes the connection unless tearDown has already been called.
                        handleError(e.getMessage(), 1);
                    }
                }
            }
        });
    }

    private boolean handleResponse(Parser parser) throws IOException, ParseException {
        // A false result here means the stream ended cleanly before a new status line began.
        if (!parser.expectEOSSafe("RTSP/")) {
            return false;
        }

        // RTSP/x.y status "reason"
        parser.readUInt();
        parser.expect('.');
        parser.readUInt();
        parser.expect(' ');
        int statusCode = parser.readUInt();
        parser.expect(' ');
        // The reason phrase is read only to move past it; the status code alone decides the
        // outcome.
        parser.readString("\r\n");

        HashMap<String, String> headers = new HashMap<String, String>();
        // Headers are read until the empty line, and a repeated header name keeps only its last
        // value.
        while (!parser.match("\r\n")) {
            String k = parser.readString(": ");
            String v = parser.readString("\r\n");
            headers.put(k, v);
        }

        String cSeqStr = headers.get("CSeq");
        if (cSeqStr == null) {
            handleError("Missing CSeq header", 1);
            return false;
        }
        long cSeqVal = Long.parseLong(cSeqStr);

        String contentLengthStr = headers.get("Content-Length");
        Reader bodyReader = null;
        if (contentLengthStr != null) {
            int len = Integer.parseInt(contentLengthStr);
            // The body reader is limited to Content-Length characters so that the next response
            // starts where this body ends.
            bodyReader = parser.makeReader(len);
        }

        // Provisional 1xx responses fall through and return true, so the loop simply waits for the
        // final response.
        if (statusCode < 100 || statusCode >= 200) {
            // Any final status for the TEARDOWN request ends the session, even an error code, so
            // shutdown always completes.
            if (cSeqVal == tearDownCSeq && statusCode >= 200) {
                handleTeardownResponse(headers, bodyReader);
            } else if (statusCode >= 200 && statusCode < 300) {
                handleResponseForCSeq(cSeqVal, headers, bodyReader);
            } else if (statusCode >= 300 && statusCode < 400) {
                handleError("Redirect not implemented", 1);
                return false;
            } else if (statusCode >= 400 && statusCode < 500) {
                // The name of the failed request is worked out from its CSeq so the error message
                // says which step failed.
                String method = cSeqVal == announceCSeq ? "ANNOUNCE" :
                        cSeqVal == recordCSeq ? "RECORD" :
                        cSeqVal == setupCSeq ? "SETUP" :
                        cSeqVal == tearDownCSeq ? "TEARDOWN" : "UNKNOWN";
                handleError("RTSP Client Error " + statusCode + " for " + method, statusCode);
                // client error. NOTE: for 401, 407 - retry auth.
                return false;
            } else if (statusCode >= 500 && statusCode < 600) {
                handleError("RTSP Server Error", statusCode);
                return false;
            } else {
                handleError("RTSP Unknown Error.", statusCode);
                return false;
            }
        }

        return true;
    }

    private void scheduleAnnounce() {
        // The CSeq is recorded before sending so a response that arrives quickly can already be
        // matched.
        announceCSeq = currCSeq++;
        scheduleMessage(createAnnounceMessage(announceCSeq));
    }
    private void scheduleSetup() {
        setupCSeq = currCSeq++;
        scheduleMessage(createSetupMessage(setupCSeq));
    }
    private void scheduleRecord() {
        recordCSeq = currCSeq++;
        scheduleMessage(createRecordMessage(recordCSeq));
    }
    private void scheduleTeardown() {
        tearDownCSeq = currCSeq++;
        scheduleMessage(createTeardownMessage(tearDownCSeq));
    }

    private void handleResponseForCSeq(long cSeq, Map<String, String> headers, Reader body)
            throws IOException {
        if (cSeq == announceCSeq) {
            handleAnnounceResponse(headers, body);
        } else if (cSeq == setupCSeq) {
            handleSetupResponse(headers, body);
        } else if (cSeq == recordCSeq) {
            handleRecordResponse(headers, body);
        } else if (cSeq == tearDownCSeq) {
            handleTeardownResponse(headers, body);
        } else {
            Log.w(TAG, "WARNING: Ignoring response with unknown CSeq " + cSeq);
        }
        // Closing the body after dispatch discards any content the handlers did not read.
        if (body != null) {
            body.close();
        }
    }

    private void handleAnnounceResponse(Map<String, String> headers, Reader body) {
        if (!headers.containsKey("Session")) {
            handleError("Missing Session header", 1);
            return;
        }

        String sessionStr = headers.get("Session");

        // Strip timeout info
        int endidx = sessionStr.indexOf(';');
        if (endidx >= 0) {
            sessionStr = sessionStr.substring(0, endidx);
        }

        sessionID = sessionStr;
        scheduleSetup();
    }

    private void handleSetupResponse(Map<String, String> headers, Reader body) {
        String transport = headers.get("Transport");
        if (transport == null) {
            handleError("Missing Transport header", 1);
            return;
        }
        Map<String, String> transportProps = parseKV(transport, ';');
        String serverPort = transportProps.get("server_port");
        if (serverPort == null) {
            handleResponseParseError("SETUP", "Missing server_port");
            return;
        }

        // Port property will either be just the server listening for all protocols on
        // given port or a pair separated by '-' indicating distinct RTP and RTCP ports.
        int portSepPos = serverPort.indexOf('-');
        String portNumStr = portSepPos >= 0 ? serverPort.substring(0, portSepPos) : serverPort;
        int portNum = Integer.parseInt(portNumStr);
        transmitToPort = portNum;

        scheduleRecord();
    }

    /**
     * RECORD succeeding means the server now accepts RTP on transmitToPort at hostAddress, so the
     * listener is told it may start sending.
     */
    private void handleRecordResponse(Map<String, String> headers, Reader body) {
        final Listener cb = listener;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (cb != null) {
                    cb.onRTSPServerAvailable();
                }
            }
        });
    }

    /**
     * Also called from openSync with null arguments when tearDown came before the connection
     * finished, so the arguments must not be read.
     */
    private void handleTeardownResponse(Map<String, String> headers, Reader body) {
        closeConnection();
        final Listener cb = listener;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (cb != null) {
                    cb.onRTSPServerTeardown();
                }
            }
        });
    }

    private void openSync() throws UnknownHostException, IOException {
        sock = SocketFactory.getDefault().createSocket(host, rtspPort);
        // The resolved address is stored so callers know where to send RTP after the session is
        // set up.
        hostAddress = sock.getInetAddress().getHostAddress();
        sockWriter = new OutputStreamWriter(sock.getOutputStream());
        // tearDown may have run while the connect was blocking, and in that case the session is
        // closed at once without being announced.
        if (shuttingDown) {
            handleTeardownResponse(null, null);
            return;
        }
        startSocketReader();
        final Listener cb = listener;
        if (cb != null && !shuttingDown) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Checked again because tearDown may run between posting and running, and a
                    // connected callback would then arrive after shutdown began.
                    if (shuttingDown) {
                        return;
                    }

                    cb.onRTSPServerConnected();
                }
            });
        }
    }

    public void open() throws IOException {
        // Connecting is done on the reader executor because socket I/O is not allowed on the main
        // thread; failures come back through onRTSPAnnounceError.
        readExec.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    openSync();
                } catch (Exception e) {
                    handleError(e.getMessage(), 1);
                }
            }
        });
    }

    public void setSSRC(long ssrc) {
        Log.i(TAG, "Set Announce client ssrc to " + ssrc);
        this.ssrc = ssrc;
    }

    /**
     * Call only after onRTSPServerConnected, since requests scheduled before the writer exists are
     * dropped.
     */
    public void announceStream() {
        scheduleAnnounce();
    }

    public void tearDown() {
        // Only the first call sends TEARDOWN; the listener hears onRTSPServerTeardown once the
        // server replies.
        if (shuttingDown) {
            return;
        }

        shuttingDown = true;
        scheduleTeardown();
    }

    /**
     * Splits on ';' and then on the first '=' in each fragment, so
     * "RTP/AVP;unicast;server_port=5004-5005" maps RTP/AVP and unicast to "" and server_port to
     * "5004-5005".
     */
    Map<String, String> parseKV(String string, char delim) {
        HashMap<String, String> props = new HashMap<String, String>();
        int off = 0;
        int rem = string.length();
        while (rem > 0) {
            // parse fragment until ';'
            int delimPos = string.indexOf(';', off);
            int equalsPos = string.indexOf('=', off);
            int fragEnd = delimPos >= 0 ? delimPos : string.length();
            String key;
            String val;
            if (equalsPos >= 0 && equalsPos < fragEnd) {
                key = string.substring(off, equalsPos);
                val = string.substring(equalsPos + 1, fragEnd);
            } else {
                key = string.substring(off, fragEnd); // everything until delim
                val = "";
            }
            props.put(key, val);

            // Moving past the delimiter makes rem zero or negative after the last fragment, which
            // ends the loop.
            off = fragEnd + 1;
            rem = string.length() - off;
        }
        return props;
    }
}
