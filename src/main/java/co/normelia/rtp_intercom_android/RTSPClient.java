/*
 * Runs the client side of an RTSP session over a GateConnection: DESCRIBE, SETUP for each chosen
 * stream, PLAY and TEARDOWN. Requests are written in order on a single write thread. Replies come
 * in through the connection listener into a shared byte-buffer stream, which a single read thread
 * parses. Each reply is routed by its CSeq to the DESCRIBE, SETUP, PLAY or TEARDOWN handler.
 * Results reach the Listener as Runnables posted to the main looper, so callbacks run on the UI
 * thread. Callers must follow this order: initSession, wait for onRTSPInitialized, select streams,
 * setupSession, wait for onRTSPServerReadyToPlay, then playSession.
 */
package co.normelia.rtp_intercom_android;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.IOException;
import java.io.Reader;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;

public class RTSPClient
{
    private static final String TAG            = "RTSP Client";
    private static final int    kDefaultRTSPPort = 554;

    private       GateConnection        connection;
    private       GateByteBufferInputStream byteBufferInputStream;
    private       Listener     listener;
    /**
     * Bound to the main looper so that every Listener callback, including errors, is delivered on
     * the main thread and never on the read or write executors.
     */
    private final Handler      handler = new Handler(Looper.getMainLooper());

    private String host;
    private int    rtspPort;
    private String mediaPath;
    private String rtspURL;

    private SDP    sdp;
    private String remoteAddress;
    private String localAddress;

    /**
     * Per-stream state: the ports or channels the client asks for, and what the server's SETUP
     * reply sends back. receiveRTPOnPort and receiveRTCPOnPort hold local UDP ports;
     * receiveFromRTPPort and receiveFromRTCPPort hold the server_port values, and stay 0 for
     * interleaved streams. ssrc and setupCSeq stay -1 until a reply arrives or a SETUP is
     * scheduled.
     */
    private class RTSPClientStream
    {
        public SDP.Stream.Format sdpFormat;
        public int receiveRTPOnPort, receiveRTCPOnPort;
        public int rtpChannel, rtcpChannel;

        public long ssrc             = -1;
        public int  receiveFromRTPPort, receiveFromRTCPPort;
        public SDP.Stream sdpStream;
        public long setupCSeq = -1;

        public boolean isSetup;

        boolean interleaved;
    }

    /**
     * Holds only the streams selected through setUseStream or setUseStreamInterleaved; SETUP
     * replies are matched against this list by setupCSeq.
     */
    private List<RTSPClientStream> streams    = new LinkedList<>();

    /**
     * Single-thread executors keep parsing on one thread and writes in send order on another;
     * closeConnection shuts them down and sets both to null, which later scheduling checks for.
     */
    private ExecutorService readExec = Executors.newSingleThreadExecutor();
    private ExecutorService writeExec = Executors.newSingleThreadExecutor();

    /**
     * Counter that gives each request its CSeq; DESCRIBE takes 0, then SETUPs, PLAY and TEARDOWN
     * take the next values. A value of -1 in the fields below means that request has not been
     * sent.
     */
    private long currCSeq      = 0;
    private long describeCSeq  = -1;
    private long playCSeq      = -1;
    private long tearDownCSeq  = -1;

    private String sessionID;

    /**
     * Set <code>true</code> once the client has entered the process of shutting down by user request.
     */
    private boolean shuttingDown = false;

    public RTSPClient(URI endpoint, GateConnection connection, Listener l)
    {
        host = endpoint.getHost();
        mediaPath = endpoint.getPath();
        rtspPort = endpoint.getPort();

        if (rtspPort < 0)
            rtspPort = kDefaultRTSPPort;

        this.connection = connection;

        if (this.connection == null)
        {
            this.connection = GateConnection.createTCP(host, rtspPort);
        }

        rtspURL = "rtsp://" + host + ":" + rtspPort + mediaPath;
        listener = l;
        byteBufferInputStream = new GateByteBufferInputStream();
        this.connection.setListener(new RTSPConnectionListener());

        Log.i(TAG, "Endpoint: " + rtspURL);
    }

    /**
     * Starts the chain: once the connection reports it is open, onConnectionOpened starts the
     * reader and queues DESCRIBE.
     */
    public void initSession()
    {
        connection.open();
    }

    public String getRemoteAddress()
    {
        return remoteAddress;
    }

    public String getLocalAddress()
    {
        return localAddress;
    }

    private class RTSPConnectionListener implements GateConnection.Listener
    {
        @Override
        public void onConnectionOpened(GateConnection connection)
        {
            try
            {
                // Addresses are read from the outer field, not the parameter, and are cached for
                // getRemoteAddress and getLocalAddress.
                remoteAddress = RTSPClient.this.connection.getRemoteAddress();
                localAddress = RTSPClient.this.connection.getLocalAddress();
                // The reader is started before DESCRIBE is queued, so a thread is already
                // consuming the buffer when the reply arrives.
                startSocketReader();
                scheduleDescribe();
            }
            catch (Exception e)
            {
                handleError("Error starting RTSP session", e, RTSPError.SERVER);
            }
        }

        @Override
        public void onConnectionClosed(GateConnection connection)
        {
            listener.onRTSPServerTeardown(RTSPClient.this);
        }

        @Override
        public void onBytesAvailable(GateConnection connection, GateByteBuffer buffer)
        {
            // Received bytes are only buffered here; the read thread's Parser pulls them from this
            // same stream.
            byteBufferInputStream.appendBuffer(buffer);
        }

        @Override
        public void onConnectionError(GateConnection connection, Exception e)
        {
            handleError("RTSP connection error", e, RTSPError.UNKNOWN);
        }
    }

    /**
     * Returns the first selected stream whose format has the given RTP payload type, or null if
     * none is selected.
     */
    private RTSPClientStream getStreamForPayloadType(int payloadType)
    {
        RTSPClientStream targetStream = null;

        for (RTSPClientStream stream : streams)
        {
            if (stream.sdpFormat.rtpPayloadType == payloadType)
            {
                targetStream = stream;
                break;
            }
        }

        return targetStream;
    }

    /**
     * Drops a selected stream before setupSession. It does nothing if no stream with that payload
     * type was selected.
     */
    public void disableStreamFormat(int payloadType)
    {
        RTSPClientStream stream = getStreamForPayloadType(payloadType);

        if (stream == null)
            return;

        streams.remove(stream);
    }

    /**
     * Reads sdp, so it must only be called after onRTSPInitialized. The ports are the local UDP
     * pair sent as client_port in SETUP, for example 5000 and 5001.
     */
    public void setUseStream(int payloadType, int onPort, int rtcpPort)
    {
        RTSPClientStream stream              = new RTSPClientStream();

        stream.sdpFormat = sdp.getStreamFormatByPayloadType(payloadType);
        stream.receiveRTPOnPort = onPort;
        stream.receiveRTCPOnPort = rtcpPort;
        stream.sdpStream = sdp.getStreamByPayloadType(payloadType);
        streams.add(stream);
    }

    /**
     * TCP variant: RTP and RTCP travel on the RTSP connection under the given interleaved channel
     * ids, for example 0 and 1.
     */
    public void setUseStreamInterleaved(int payloadType, int rtpID, int rtcpID)
    {
        RTSPClientStream stream = new RTSPClientStream();
        stream.sdpFormat = sdp.getStreamFormatByPayloadType(payloadType);
        stream.rtpChannel = rtpID;
        stream.rtcpChannel = rtcpID;
        stream.sdpStream = sdp.getStreamByPayloadType(payloadType);
        stream.interleaved = true;
        streams.add(stream);
    }

    /**
     * Throws IllegalStateException when no stream is selected. It works on a copy, because
     * handleSetupResponse may call scheduleSetup for the other streams from the read thread.
     */
    public void setupSession()
    {
        Log.i(TAG, "setupSession()");

        List<RTSPClientStream> streamsCopy = new ArrayList<>(streams);
        if (streamsCopy.isEmpty())
            throw new IllegalStateException("No streams have been selected.");

        try
        {
            Log.i(TAG, "Scheduling setup for " + streamsCopy.size() + " streams");
            boolean haveSession = sessionID != null;
            for (RTSPClientStream stream : streamsCopy)
            {
                scheduleSetup(stream);
                // Without a session ID, the rest wait until the first SETUP reply assigns one.
                if (!haveSession)
                    break;
            }
        }
        catch (Exception e)
        {
            handleError("Error starting RTSP session", e, RTSPError.SERVER);
        }
    }

    public void playSession()
    {
        Log.i(TAG, "playSession()");
        schedulePlay();
    }

    /**
     * Calling it again is a no-op. TEARDOWN is only queued while the executors still exist, that
     * is, before closeConnection has run.
     */
    public void tearDown()
    {
        Log.i(TAG, "tearDown()");

        if (shuttingDown)
            return;

        shuttingDown = true;

        if (readExec != null && writeExec != null)
            scheduleTeardown();
    }

    public SDP getSDP()
    {
        return sdp;
    }

    private static String sdpCodecName(CodecID codec, int chans, int freq)
    {
        switch (codec)
        {
            case kCodec_MuLaw : return "PCMU";
            case kCodec_ALaw  : return "PCMA";
            default           : return null;
        }
    }

    private static int getBitRate(CodecID codec, int chans, int freq)
    {
        switch (codec)
        {
            case kCodec_MuLaw :
            case kCodec_ALaw  : return (chans * 8 * freq) / 1000;
            default           : return -1;
        }
    }

    private void appendRtspUrl(StringBuilder s)
    {
        s.append(host);
        s.append(':');
        s.append(rtspPort);
        s.append(mediaPath);
    }

    private String createDescribeMessage(long cseq)
    {
        return "DESCRIBE " + rtspURL + " RTSP/1.0\r\n" +
                "User-Agent: Gate Labs Android\r\n" +
                "CSeq: " + cseq + "\r\n" +
                "\r\n";
    }

    /**
     * Example: an interleaved stream on channels 0-1 yields a Transport line of
     * RTP/AVP/TCP;interleaved=0-1. A UDP stream on 5000/5001 yields
     * RTP/AVP/UDP;unicast;client_port=5000-5001;mode=play. The request URL is rtspURL followed by
     * / and the stream's track id.
     */
    private String createSetupMessage(long cseq, RTSPClientStream stream)
    {
        SDP.Stream sdpStream = stream.sdpStream;

        StringBuilder s = new StringBuilder();
        s.append("SETUP ");
        s.append(rtspURL);
        s.append("/");
        s.append(sdpStream.getTrackID());
        s.append(" RTSP/1.0\r\n");

        if (stream.interleaved)
        {
            // Tcp transport
            s.append("Transport: RTP/AVP/TCP;interleaved=");
            s.append(stream.rtpChannel);
            s.append('-');
            s.append(stream.rtcpChannel);
            s.append("\r\n");
        }
        else
        {
            s.append("Transport: RTP/AVP/UDP;unicast;client_port=");
            s.append(stream.receiveRTPOnPort);
            s.append('-');
            s.append(stream.receiveRTCPOnPort);
            s.append(";mode=play\r\n");
        }
        s.append("CSeq: ");
        s.append(cseq);
        s.append("\r\n");
        s.append("User-Agent: Gate Labs Android\r\n");

        // The first SETUP goes out without a Session header; the ones sent after the server
        // assigns an id carry it.
        if (sessionID != null)
        {
            s.append("Session: ");
            s.append(sessionID);
            s.append("\r\n");
        }

        s.append("\r\n");

        return s.toString();
    }

    private String createPlayMessage(long cseq)
    {
        return "PLAY " + rtspURL + " RTSP/1.0\r\n" +
                "Range: npt=0.000-\r\n" +
                "CSeq: " + cseq + "\r\n" +
                "Session: " + sessionID + "\r\n" +
                "\r\n";
    }

    private String createTeardownMessage(long cseq)
    {
        return "TEARDOWN " + rtspURL + " RTSP/1.0\r\n" +
                "CSeq: " + cseq + "\r\n" +
                "Session: " + sessionID + "\r\n" +
                "\r\n";
    }

    /**
     * Closes the connection, then gives each executor up to one second to finish. The fields are
     * set to null afterwards, so scheduleMessage and tearDown find no executor and send nothing
     * more.
     */
    private void closeConnection()
    {
        if (connection != null)
            connection.close();

        if (writeExec != null)
            writeExec.shutdown();

        if (readExec != null)
            readExec.shutdown();

        try
        {
            if (writeExec != null)
                writeExec.awaitTermination(1, TimeUnit.SECONDS);
        }
        catch (InterruptedException ignored)
        {
        }

        try
        {
            if (readExec != null)
                readExec.awaitTermination(1, TimeUnit.SECONDS);
        }
        catch (InterruptedException ignored)
        {
        }

        writeExec = null;
        readExec = null;
        connection = null;
    }

    private void handleResponseParseError(String cmd, String msg)
    {
        handleError("RTSP Parse error in " + cmd + " response: " + msg, null, RTSPError.SERVER);
    }

    /**
     * Callbacks are posted to the main thread. Apart from onRTSPError and onRTSPServerTeardown,
     * they are skipped once tearDown has set shuttingDown.
     */
    public interface Listener
    {
        void onRTSPInitialized(RTSPClient client);
        void onRTSPStreamReady(RTSPClient client, SDP.Stream.Format format, long ssrc);
        void onRTSPServerReadyToPlay(RTSPClient client);
        void onRTSPPlaybackStarted(RTSPClient client);
        void onRTSPServerTeardown(RTSPClient client);

        void onRTSPError(RTSPClient client, String message, Throwable cause, int errorCode);
    }

    private static final String ERROR_UNKNOWN     = "Unknown Error";

    /**
     * Every failure path ends here: it logs, closes the connection and executors, then posts
     * onRTSPError. The error code is an RTSPError constant or, for 4xx and 5xx replies, the RTSP
     * status code.
     */
    private void handleError(String msg, final Throwable cause, final int errorCode)
    {
        if (msg == null)
            msg = ERROR_UNKNOWN;

        final String sendMsg = msg;
        Log.e(TAG, sendMsg);

        closeConnection();

        final Listener callback = listener;
        handler.post(new Runnable()
        {
            public void run()
            {
                if (callback != null)
                    callback.onRTSPError(RTSPClient.this, sendMsg, cause, errorCode);
            }
        });
    }

    /**
     * Error codes given to onRTSPError when there is no RTSP status code: UNKNOWN is -1 and SERVER
     * is 1.
     */
    private class RTSPError
    {
        private static final int UNKNOWN = -1;
        private static final int SERVER = 1;
    }

    private void scheduleMessage(final String msg)
    {
        // writeExec is copied to a local first because closeConnection may set the field to null
        // from another thread. Once it is null, the message is silently dropped.
        ExecutorService exec = writeExec;
        if (exec == null) return;
        exec.execute(new Runnable()
        {
            public void run()
            {
                Log.i(TAG, "Sending message: " + msg);

                // The connection is read again when the task runs, because it may have been closed
                // and set to null after the task was queued.
                GateConnection currConnection = connection;

                if (currConnection == null)
                    return;

                try
                {
                    currConnection.write(msg);
                }
                catch (Exception e)
                {
                    handleError("Error sending message", e, RTSPError.SERVER);
                }
            }
        });
    }

    /**
     * Runs the parse loop on the read thread until handleResponse returns false or throws; any
     * failure tears down the client through handleError.
     */
    private void startSocketReader()
    {
        readExec.execute(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    Parser parser = new Parser(byteBufferInputStream);

                    while (handleResponse(parser));
                }
                catch (ParseException e)
                {
                    handleError("Parse error", e, RTSPError.SERVER);
                }
                catch (IOException e)
                {
                    // Don't send a connection error if we're expecting the RTSP connection to close.
                    if (!shuttingDown)
                        handleError("IO Error", e, RTSPError.SERVER);
                }
                catch (Exception e)
                {
                    handleError("General error", e, RTSPError.SERVER);
                }
            }
        });
    }

    /**
     * Parses one reply: a status line such as RTSP/1.0 200 OK, header lines up to a blank line,
     * then Content-Length bytes of body. It returns true to keep reading and false to stop the
     * read loop.
     */
    private boolean handleResponse(Parser parser) throws IOException, ParseException
    {
        parser.startTracking();

        // When the status line does not begin with RTSP/, the parser reports this as false here
        // instead of throwing, and the read loop ends quietly.
        if (!parser.expectEOSSafe("RTSP/"))
            return false;

        parser.readUInt();
        parser.expect('.');

        parser.readUInt();
        parser.expect(' ');

        int responseCode = parser.readUInt();
        parser.expect(' ');

        parser.readString("\r\n"); // Response message

        Map<String, String> params = new HashMap<>();

        // Parse header params
        while (!parser.match("\r\n"))
        {
            String name = parser.readString(": ");
            String value = parser.readString("\r\n");

            // A repeated header name keeps only its last value.
            params.put(name, value);
        }

        String cseqStr = params.get("CSeq");

        if (cseqStr == null)
        {
            handleError("Missing CSeq header", null, RTSPError.SERVER);
            return false;
        }

        // A non-numeric CSeq throws NumberFormatException, which the reader's general catch
        // reports as an error.
        long cseq = Long.parseLong(cseqStr);

        // Check content-length
        String contentLengthStr = params.get("Content-Length");

        Reader content = null;

        if (contentLengthStr != null)
        {
            int contentLength = Integer.parseInt(contentLengthStr);
            // The body is taken as a bounded reader over exactly contentLength bytes, so the next
            // reply's status line starts right after it.
            content = parser.makeReader(contentLength);
        }

        Log.i(TAG, "Got message: " + parser.endTracking());

        // 1xx replies return before dispatch, so the request keeps waiting for its final reply.
        if (responseCode >= 100 && responseCode < 200)
        {
            return true; // Informational, ignore
        }

        // Handle responses which have a success code or are not associated with a stream
        if (cseq == tearDownCSeq && responseCode >= 200)
        {
            // Tear down even if the server responds with an error.
            handleTeardownResponse(params, content);
        }
        else if (responseCode >= 200 && responseCode < 300)
        {
            handleResponseForCSeq(cseq, params, content);
        }
        else if (responseCode >= 300 && responseCode < 400)
        {
            handleError("Redirect not implemented", null, RTSPError.SERVER);
            return false;
        }
        else if (responseCode == 404)
        {
            handleError("Stream stopped while loading.", null, responseCode);
            return false;
        }
        else if (responseCode >= 400 && responseCode < 500)
        {
            handleError("RTSP Client Error " + responseCode, null, responseCode);
            return false;
        }
        else if (responseCode >= 500 && responseCode < 600)
        {
            handleError("RTSP Server Error " + responseCode, null, responseCode);
            return false;
        }
        else
        {
            handleError("RTSP Unknown Error " + responseCode, null, responseCode);
            return false;
        }

        return true;
    }

    private void scheduleDescribe()
    {
        describeCSeq = currCSeq++;
        scheduleMessage(createDescribeMessage(describeCSeq));
    }

    private void scheduleSetup(RTSPClientStream stream)
    {
        // The assigned CSeq is stored on the stream, so streamForCSeq can match the reply, and
        // setupCSeq is no longer -1, so the held-back SETUP loop skips it.
        long cseq = currCSeq;
        currCSeq++;

        stream.setupCSeq = cseq;
        scheduleMessage(createSetupMessage(cseq, stream));
    }

    private void schedulePlay()
    {
        playCSeq = currCSeq;
        currCSeq++;

        scheduleMessage(createPlayMessage(playCSeq));
    }

    /**
     * Without a session id nothing is sent, so tearDown before the first SETUP reply only sets
     * shuttingDown.
     */
    private void scheduleTeardown()
    {
        if (sessionID == null) // Cannot tear down before server has assigned session id.
            return;

        tearDownCSeq = currCSeq;
        currCSeq++;

        String message = createTeardownMessage(tearDownCSeq);
        
        try
        {
            scheduleMessage(message);
        }
        // This indicates that our RTSP connection is already down.
        catch (RejectedExecutionException ignored)
        {
        }
    }

    private RTSPClientStream streamForCSeq(long cseq)
    {
        RTSPClientStream stream = null;

        for (RTSPClientStream currStream : streams)
        {
            if (currStream.setupCSeq == cseq)
            {
                stream = currStream;
                break;
            }
        }

        return stream;
    }

    /**
     * Streams are checked first because SETUP CSeqs live on the streams, not in fields. The body
     * reader is closed after whichever handler ran.
     */
    private void handleResponseForCSeq(long cseq, Map<String, String> params, Reader content)
            throws IOException
    {
        RTSPClientStream stream = streamForCSeq(cseq);

        if (stream != null)
        {
            handleSetupResponse(stream, params, content);
        }
        else if (cseq == describeCSeq)
        {
            handleDescribeResponse(params, content);
        }
        else if (cseq == playCSeq)
        {
            handlePlayResponse(params, content);
        }
        else if (cseq == tearDownCSeq)
        {
            handleTeardownResponse(params, content);
        }
        else
        {
            Log.w(TAG, "WARNING: Ignoring response with unknown CSeq " + cseq);
        }

        if (content != null)
            content.close();
    }

    /**
     * Reads until read returns -1 (or 0) and returns everything read, so the whole SDP body is in
     * one String.
     */
    String readFully(Reader reader) throws IOException
    {
        StringBuilder sb = new StringBuilder();
        char[] buffer = new char[1024];

        while (true)
        {
            int numRead = reader.read(buffer);

            if (numRead <= 0)
                break;

            sb.append(buffer, 0, numRead);
        }

        return sb.toString();
    }

    /**
     * Keeps only the id before the first semicolon: for example 12345678;timeout=60 becomes
     * 12345678, and a header with no semicolon is used whole.
     */
    private void parseSessionHeader(String str)
    {
        int semiPos = str.indexOf(';');
        sessionID = semiPos >= 0 ? str.substring(0, semiPos) : str;
    }

    /**
     * The session id is optional here; if DESCRIBE sets it, setupSession sends all SETUPs at once
     * instead of waiting for the first reply.
     */
    private void handleDescribeResponse(Map<String, String> params, Reader content)
    {
        // Parse session header
        if (params.containsKey("Session"))
            parseSessionHeader(params.get("Session"));

        try
        {
            sdp = SDPParser.parse(readFully(content));
        }
        catch (Exception e)
        {
            handleError("SDP Parse error", e, RTSPError.SERVER);
            return;
        }

        Log.i(TAG, "Bandwidth: " + sdp.getBandwidth());
        Log.i(TAG, "Start time: " + sdp.getStartTime());
        Log.i(TAG, "End time: " + sdp.getEndTime());

        SDPDirection direction = sdp.getMediaDirection();
        Log.i(TAG, "Media Direction: " + (direction != null ? direction.toString() : "Not set"));

        sendInitializedCallback();
    }

    private void sendInitializedCallback()
    {
        final Listener callback = listener;

        if (callback == null)
            return;

        handler.post(new Runnable()
        {
            public void run()
            {
                // Don't allow a callback if we're shutting down.
                if (!shuttingDown)
                    callback.onRTSPInitialized(RTSPClient.this);
            }
        });
    }

    /**
     * An empty stream list counts as not set up, so ready-to-play is never reported when no
     * streams were selected.
     */
    private boolean areAllStreamsSetup()
    {
        boolean allSetup;

        boolean isStreamsEmpty = streams.isEmpty();

        if (isStreamsEmpty)
        {
            allSetup = false;
        }
        else
        {
            allSetup = true;

            for (RTSPClientStream stream : streams)
            {
                if (!stream.isSetup)
                {
                    allSetup = false;
                    break;
                }
            }
        }

        return allSetup;
    }

    private void handleSetupResponse(RTSPClientStream stream, Map<String, String> params, Reader content)
    {
        Log.i(TAG, "Got setup response");

        String session = params.get("Session");

        // Only the first SETUP reply may assign the session id; later replies keep it even if they
        // carry a Session header.
        if (sessionID == null)
        {
            if (session == null)
            {
                handleError("Missing Session header", null, RTSPError.SERVER);
                return;
            }

            parseSessionHeader(session);

            // SETUP requests held back until the server assigned a session ID are sent now.
            for (RTSPClientStream other : new ArrayList<>(streams))
                if (other.setupCSeq < 0)
                    scheduleSetup(other);
        }

        String transport = params.get("Transport");

        if (transport == null)
        {
            handleError("Missing Transport header", null, RTSPError.SERVER);
            return;
        }

        // The Transport value is split on semicolons into key=value pairs; flags without = such as
        // unicast map to an empty string.
        Map<String, String> transportData = parseKV(transport, ';');

        String ports = transportData.get("server_port");

        String ssrc = transportData.get("ssrc");

        if (ssrc != null)
        {
            try
            {
                // The SSRC is parsed as hexadecimal, so 1A2B gives 6699; an unparsable value
                // leaves ssrc at -1.
                stream.ssrc = Long.parseLong(ssrc, 16);
            }
            catch (NumberFormatException ignored)
            {
            }
        }

        // Interleaved streams need no server_port because their data arrives on the RTSP
        // connection.
        if (ports == null && !stream.interleaved)
        {
            handleResponseParseError("SETUP", "Missing server_port");
            return;
        }

        if (!stream.interleaved)
        {
            int dash = ports.indexOf('-');

            if (dash >= 0)
            {
                // For example, 6000-6001 gives RTP port 6000 and RTCP port 6001.
                String split[] = ports.split("-");

                stream.receiveFromRTPPort = Integer.parseInt(split[0]);
                stream.receiveFromRTCPPort = Integer.parseInt(split[1]);
            }
            else
            {
                // Some servers give a single port and assume that the RTCP port is the next one.
                stream.receiveFromRTPPort = Integer.parseInt(ports);
                // For example, a server_port of 6000 gives RTP 6000 and RTCP 6001.
                stream.receiveFromRTCPPort = stream.receiveFromRTPPort + 1;
            }
        }

        // Each SETUP reply reports its own stream ready; ready-to-play follows only once every
        // selected stream has isSetup set.
        stream.isSetup = true;
        dispatchStreamSetup(stream.sdpFormat, stream.ssrc);

        if (areAllStreamsSetup())
            dispatchReadyToPlay();
    }

    private void dispatchStreamSetup(final SDP.Stream.Format format, final long ssrc)
    {
        final Listener callback = listener;

        if (callback == null)
            return;

        handler.post(new Runnable()
        {
            public void run()
            {
                // Don't allow a callback if we're shutting down.
                if (!shuttingDown)
                    callback.onRTSPStreamReady(RTSPClient.this, format, ssrc);
            }
        });
    }

    private void dispatchReadyToPlay()
    {
        final Listener callback = listener;

        if (callback == null)
            return;

        handler.post(new Runnable()
        {
            public void run()
            {
                // Don't allow a callback if we're shutting down.
                if (!shuttingDown)
                    callback.onRTSPServerReadyToPlay(RTSPClient.this);
            }
        });
    }

    private void handlePlayResponse(Map<String, String> params, Reader content)
    {
        Log.i(TAG, "Got play response");
        final Listener l = listener;

        if (l == null)
            return;

        handler.post(new Runnable()
        {
            public void run()
            {
                // Don't allow a callback if we're shutting down.
                if (!shuttingDown)
                    l.onRTSPPlaybackStarted(RTSPClient.this);
            }
        });
    }

    /**
     * Also reached for error replies to TEARDOWN. The connection listener is detached before
     * closing, because its onConnectionClosed would post a second onRTSPServerTeardown.
     */
    private void handleTeardownResponse(Map<String, String> params, Reader content)
    {
        Log.i(TAG, "Got tear-down response");

        if (connection != null)
            connection.setListener(null);

        closeConnection();

        final Listener l = listener;

        handler.post(new Runnable()
        {
            public void run()
            {
                if (l != null)
                    l.onRTSPServerTeardown(RTSPClient.this);
            }
        });
    }

    /**
     * Splits on delim, and the key ends at the first = before the next delimiter. For example,
     * RTP/AVP/UDP;server_port=6000-6001;ssrc=1A2B maps RTP/AVP/UDP to an empty string, server_port
     * to 6000-6001 and ssrc to 1A2B. A trailing delimiter ends the loop, because len drops to 0.
     */
    private Map<String, String> parseKV(String str, char delim)
    {
        Map<String, String> map = new HashMap<>();

        int pos = 0;
        int len = str.length();

        while (len > 0)
        {
            int nextDelim = str.indexOf(delim, pos);
            int nextEq = str.indexOf('=', pos);

            if (nextDelim < 0)
                nextDelim = str.length();

            String key = str.substring(pos, nextEq >= 0 ? Math.min(nextDelim, nextEq) : nextDelim);

            String value = "";

            if (nextEq >= 0 && nextEq < nextDelim)
            {
                value = str.substring(nextEq + 1, nextDelim);
            }

            map.put(key, value);

            pos = nextDelim + 1;
            len = str.length() - pos;
        }

        return map;
    }

    /**
     * Returns -1 if no stream with the payload type is selected, and 0 for an interleaved stream
     * or one whose SETUP reply has not arrived.
     */
    public int getServerTxRTPPort(int payloadType)
    {
        RTSPClientStream stream = getStreamForPayloadType(payloadType);
        if(stream == null)
            return -1;
        return stream.receiveFromRTPPort;
    }

    /**
     * Same rules as getServerTxRTPPort, but returns the RTCP port, which may be derived as RTP
     * port plus one.
     */
    public int getServerTxRTCPPort(int payloadType)
    {
        RTSPClientStream stream = getStreamForPayloadType(payloadType);
        if(stream == null)
            return -1;
        return stream.receiveFromRTCPPort;
    }
}
