/*
 * Wraps a native RTP demuxer handle (ref) and drives an RTSPClient session over a connection taken
 * from that handle, so that packets for a chosen video and/or audio track can be queued in and
 * read back as Packet objects. The expected order of calls is: initDemuxer, then setUseTrack or
 * setUseTrackInterleaved per track, then setupServerTracks, then startDemuxer, and finally
 * stopDemuxer and release. Most methods take the read lock of rwLock and return early when ref is
 * 0, while creating or deleting the handle takes the write lock. RTSPClient callbacks arrive in
 * RTSPListener and are re-posted as Listener calls on a Handler.
 */
package co.normelia.rtp_intercom_android;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.net.URI;
import java.net.URISyntaxException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.ReentrantReadWriteLock;

class RTSPDemuxer {
    private static final String TAG = "RTSP Demuxer";

    static {
        // The native library is loaded once, when the class is initialized. A load failure is only
        // logged, so the native methods below would then throw UnsatisfiedLinkError when first
        // called.
        try {
            System.loadLibrary("gateicom");
            Log.i(TAG, "Loaded gateicom library");
        }
        catch (Throwable e) {
            Log.e(TAG, "Error loading gateicom library", e);
        }
    }

    private RTSPClient rtsp;
    private URI rtspURI;
    private RTSPListener rtspListener;
    private GateConnection rtspConnection;
    /**
     * Native demuxer handle, where 0 means none exists. It is replaced or cleared only under the
     * write lock.
     */
    private long ref;
    /**
     * Read task queue shared by the UDP connections of non-interleaved tracks. It is taken from
     * the first RTP connection created and passed to every later one.
     */
    private TaskQueueRef useReadTaskQueue;

    /**
     * Selection state for each track kind, filled in by setUseTrack and read when packets, codec
     * data and stream-ready callbacks are matched by payload type.
     */
    private final DemuxerTrack vidTrack = new DemuxerTrack();
    private final DemuxerTrack audTrack = new DemuxerTrack();
    private final NPacketPool nativePktPool = new NPacketPool();

    private Listener listener;
    /**
     * Listener callbacks are posted here, which is the main looper unless setDemuxerListener
     * supplies another handler.
     */
    private Handler handler =  new Handler(Looper.getMainLooper());

    /**
     * Read lock for calls that only use ref; write lock for calls that create, delete or zero it.
     */
    private final ReentrantReadWriteLock rwLock = new ReentrantReadWriteLock();
    private AtomicBoolean stopping = new AtomicBoolean(false);

    //region Native methods
    static private final int DEFAULT_RTSP_PORT = 554;
    private native long createRef(String host, int port);
    private native void deleteRef(long ref);
    private native long getRTSPConnectionRef(long ref);
    private native void startDemuxer(long ref);
    private native void holePunch(long ref, int payload);
    private native void stopDemuxer(long ref);
    private native long getInterleavedRTPConnRefForChannel(long ref, int channel);
    private native void setJitterBufferDurationNative(long ref, long duration);
    private native void setupStream(long ref, int codec, int payloadType, int clockOrRate, long rtpConnRef, long rtcpConnRef);
    private native void addSource(long ref, String address, int rtpPort, int rtcpPort, int payloadType, boolean udp, long baseTime);
    private native void queuePacketNative(long ref, NPacketPool.NPacket packet, ByteBuffer nPkt, ByteBuffer buffer, int payloadType);
    private native int getCSICount(long ref, int payloadType);
    private native int fillCSIBuffer(long ref, int payloadType, int index, ByteBuffer csiBuffer);
    private native NPacketPool.NPacket readPacketNative(long ref, int payloadType, long fuzz);
    private native boolean lastPacketReadTimedOutNative(long ref, int payloadType);
    //endregion

    public RTSPDemuxer(URI uri) {
        if (uri == null) throw new NullPointerException();

        rtspListener = new RTSPListener();

        int rtspPort = uri.getPort() > 0 ? uri.getPort() : DEFAULT_RTSP_PORT;

        try {
            // The URI is rebuilt with an explicit port so that initDemuxer can pass a concrete
            // host and port to createRef.
            rtspURI = new URI(uri.getScheme(), uri.getUserInfo(), uri.getHost(), rtspPort, uri.getPath(), uri.getQuery(), uri.getFragment());
        }
        catch (URISyntaxException e) {

        }
    }

    @Override
    protected void finalize()
            throws Throwable {
        super.finalize();

        // A handle still held at finalization means release was never called; it is logged and
        // deleted here.
        if(ref != 0) {
            Log.e(TAG, "RTSP: not released.");
            deleteRef(ref);
        }

        if(useReadTaskQueue != null){
            useReadTaskQueue.deleteRef();
            useReadTaskQueue = null;
        }

        ref = 0;
    }

    /**
     * Deletes the native handle under the write lock and sets ref to 0, so any later locked call
     * sees 0 and returns early. Calling it again does nothing.
     */
    public void release() {

        try {
            rwLock.writeLock().lock();

            if (ref != 0) {
                deleteRef(ref);
            }
            ref = 0;
        }
        finally {
            rwLock.writeLock().unlock();
        }
    }

    /**
     * Asks the native side to send a hole-punch packet for the given payload type; it does nothing
     * once the handle is gone.
     */
    public void sendHolePunch(int payloadType){
        try {
            rwLock.readLock().lock();

            if (ref == 0) return;

            holePunch(ref, payloadType);
        }
        finally {
            rwLock.readLock().unlock();
        }
    }

    /**
     * Stops any existing native demuxer, then replaces the handle and starts a new RTSP session on
     * the handle's own RTSP connection.
     */
    public void initDemuxer() {
        try {
            rwLock.readLock().lock();

            if(ref != 0) {
                stopDemuxer(ref);
            }
        }
        finally {
            rwLock.readLock().unlock();
        }

        // The read lock is released before the write lock is taken, because ReentrantReadWriteLock
        // cannot upgrade a read lock and would deadlock.
        try {
            rwLock.writeLock().lock();

            if(ref != 0) {
                deleteRef(ref);
            }
            ref = createRef(rtspURI.getHost(), rtspURI.getPort());
            // A 0 handle from createRef is treated as an allocation failure.
            if(ref == 0) throw new OutOfMemoryError();

            long rtspConnref = getRTSPConnectionRef(ref);
            if(rtspConnref == 0) {
                throw new RuntimeException("Connection error.");
            }
            rtspConnection = GateConnection.createFromPreexistingRawRef(rtspConnref);

            rtsp = new RTSPClient(rtspURI, rtspConnection, rtspListener);
            rtsp.initSession();
        }
        finally {
            rwLock.writeLock().unlock();
        }
    }

    public void setupServerTracks() {

        // Releases the shared read task queue and clears it, so a later non-interleaved
        // setUseTrack gets a new one from its first RTP connection.
        if(useReadTaskQueue != null){
            useReadTaskQueue.deleteRef();
            useReadTaskQueue = null;
        }

        // At least one earlier setUseTrack call must have passed use as true and a payload type
        // between 0 and 255.
        if(!vidTrack.useTrack && !audTrack.useTrack){
            throw new RuntimeException("At least one track must be selected for playback.");
        }

        // setupSession runs on AsyncTask's serial background executor, so this returns at once.
        // Completion shows up later through onRTSPServerReadyToPlay and then onDemuxerSetup.
        AsyncTask.execute(new Runnable() {
            @Override
            public void run(){
                rtsp.setupSession();
            }
        });

    }

    /**
     * Starts native demuxing and then asks the server to play. Neither call takes the lock or
     * checks ref, so initDemuxer must have run first.
     */
    public void startDemuxer() {
        startDemuxer(ref);
        rtsp.playSession();
    }

    /**
     * Tears down the RTSP session, stops the native demuxer under the read lock, and then deletes
     * the handle under the write lock.
     */
    public void stopDemuxer() {

        if(useReadTaskQueue != null){
            useReadTaskQueue.deleteRef();
            useReadTaskQueue = null;
        }

        rtsp.tearDown();

        // The handle is saved so that the delete below happens only if no other thread replaced
        // ref between the read-lock and write-lock phases.
        long thisRef;
        try {
            rwLock.readLock().lock();
            if(ref == 0) return;
            thisRef = ref;

            stopDemuxer(ref);
        }
        finally {
            rwLock.readLock().unlock();
        }
        try {
            rwLock.writeLock().lock();
            if(ref == thisRef){
                deleteRef(thisRef);
                ref = 0;
            }
        }
        finally {
            rwLock.writeLock().unlock();
        }
    }

    public SDP getSDP() {
        return rtsp.getSDP();
    }

    /**
     * Records the track choice for the SDP stream of the payload type, opens RTP and RTCP
     * connections for it, tells the RTSP client which ports or channels to request, and registers
     * the stream natively.
     */
    private void setUseTrack(int payloadType, boolean use, boolean interleaved, int rtpChannel, int rtcpChannel) {

        try {
            rwLock.readLock().lock();
            if(ref == 0) return;

            SDP.Stream stream = rtsp.getSDP().getStreamByPayloadType(payloadType);
            SDP.Stream.Format format = rtsp.getSDP().getStreamFormatByPayloadType(payloadType);

            // A payload type outside 0 to 255 forces use to false. An unused track is then passed
            // on as payload type -1, so 300 becomes -1, while the SDP lookups above still use 300.
            use &= payloadType >= 0 && payloadType <= 0xFF;
            MediaType type = stream.getType();
            if(!use) payloadType = -1;
            int codecClock;

            if(type == MediaType.VIDEO) {

                // Video uses the SDP frame rate rounded up as its clock, so 29.97 becomes 30.
                codecClock = (int)Math.ceil(stream.getVideoFrameRate());

                vidTrack.sdpFormat = format;
                vidTrack.useTrack = use;
                vidTrack.interleaved = interleaved;

            }
            else if(type == MediaType.AUDIO) {

                // Audio uses the format's own clock rate from the SDP.
                codecClock = format.getClockRate();

                audTrack.sdpFormat = format;
                audTrack.useTrack = use;
                audTrack.interleaved = interleaved;

            }
            else {
                throw new IllegalArgumentException("Unknown stream type "+type);
            }

            GateConnectionInfo rtpConn = null;
            GateConnectionInfo rtcpConn;

            if(interleaved) {

                // Interleaved tracks carry RTP and RTCP inside the RTSP connection, so both
                // connections come from the native handle by channel number.
                long connRef = getInterleavedRTPConnRefForChannel(ref, rtpChannel);
                rtpConn = new GateConnectionRaw(connRef);

                connRef = getInterleavedRTPConnRefForChannel(ref, rtcpChannel);
                rtcpConn = new GateConnectionRaw(connRef);

            }else{
                int port;
                String localIP = rtspConnection.getLocalAddress();

                // The loop binds UDP to an ephemeral port (0) until the port is even, since RTP
                // takes the even port and RTCP takes the next one. For example, 50001 is closed
                // and retried, and 50002 keeps RTCP on 50003.
                do{
                    if(rtpConn != null) rtpConn.close();

                    rtpConn = GateConnection.createUDP(localIP, 0, useReadTaskQueue);
                    rtpConn.open();

                    port = rtpConn.getLocalPort();
                }while(((port & 1) != 0));

                // The first UDP connection provides the queue that the RTCP connection and later
                // tracks share.
                if(useReadTaskQueue == null){
                    useReadTaskQueue = rtpConn.getReadTaskQueueRef();
                }

                rtcpConn = GateConnection.createUDP(localIP, port + 1, useReadTaskQueue);
                rtcpConn.open();
            }

            if(interleaved){
                rtsp.setUseStreamInterleaved(payloadType, rtpChannel, rtcpChannel);
            }
            else {
                rtsp.setUseStream(payloadType, rtpConn.getLocalPort(), rtcpConn.getLocalPort());
            }

            // The native stream is keyed by payload type and gets the codec's enum ordinal, the
            // clock from above and the raw native refs of both connections.
            setupStream(ref, format.getCodec().ordinal(), payloadType, codecClock, rtpConn.getRawNativeRef(), rtcpConn.getRawNativeRef());

        }
        finally {
            rwLock.readLock().unlock();
        }
    }

    public void setUseTrackInterleaved(int payloadType, boolean use, int rtpChannel, int rtcpChannel) {
        setUseTrack(payloadType, use, true, rtpChannel, rtcpChannel);
    }

    public void setUseTrack(int payloadType, boolean use) {
        setUseTrack(payloadType, use, false, 0, 0);
    }

    /**
     * Hands an incoming packet to the native demuxer, which reads the packet's stream index as its
     * payload type. If the handle is gone the packet is released, and a payload type that matches
     * neither track throws.
     */
    public void queuePacket(Packet packet) {
        try {
            rwLock.readLock().lock();

            if (ref == 0 ) {
                packet.release();
                return;
            }

            int payloadType = packet.getStreamIndex();

            if ((vidTrack.sdpFormat == null || payloadType != vidTrack.sdpFormat.rtpPayloadType) &&
                    (audTrack.sdpFormat == null || payloadType != audTrack.sdpFormat.rtpPayloadType)) {
                throw new IllegalArgumentException("Payload type "+payloadType+" is not recognized.");
            }

            // The pool pairs the Java packet with a native wrapper, which readPacket later maps
            // back through getOrigPacket.
            NPacketPool.NPacket nPacket = nativePktPool.getPacket(packet);

            // A null buffer is only logged, and the position call that follows would then throw
            // NullPointerException.
            if(packet.byteBuffer() == null){ Log.i(TAG,"NULL"); }
            ((Buffer) packet.byteBuffer()).position(0);
            ((Buffer) packet.byteBuffer()).limit(packet.byteBuffer().capacity());

            ((Buffer) nPacket.getNPkt()).position(0);
            ((Buffer) nPacket.getNPkt()).limit(nPacket.getNPkt().capacity());

            // Both buffers were reset to cover their full capacity, so the native side sees whole
            // buffers whatever state they were in before.
            queuePacketNative(ref, nPacket, nPacket.getNPkt(), packet.byteBuffer(), payloadType);
        }
        finally {
            rwLock.readLock().unlock();

        }
    }

    /**
     * Returns the next demuxed packet for the payload type, or null when there is no handle or the
     * native side has none. The native wrapper's values are refreshed into the original packet,
     * and the wrapper is released before the packet is returned.
     */
    public Packet readPacket(int payloadType, long fuzz) {
        try {
            rwLock.readLock().lock();

            if (ref == 0) return null;

            NPacketPool.NPacket packet = readPacketNative(ref, payloadType, fuzz);
            if (packet == null) return null;

            packet.refreshValues();
            Packet result = packet.getOrigPacket();

            packet.release();

            return result;
        }
        finally {
            rwLock.readLock().unlock();
        }
    }

    /**
     * Returns false when there is no handle; otherwise it tells whether the last native read for
     * this payload type ended by timeout.
     */
    public boolean lastPacketReadTimedOut(int payloadType) {
        try {
            rwLock.readLock().lock();

            if (ref == 0) return false;

            return lastPacketReadTimedOutNative(ref, payloadType);
        }
        finally {
            rwLock.readLock().unlock();
        }
    }

    public void setDemuxerListener(Listener listener) {
        setDemuxerListener(listener, null);
    }

    /**
     * A null handler falls back to a new main-looper handler.
     */
    public void setDemuxerListener(Listener listener, Handler handler) {
        this.listener = listener;
        this.handler = handler == null ? new Handler(Looper.getMainLooper()) : handler;
    }

    /**
     * Read without the lock, so it can return 0 or a handle that is being deleted.
     */
    public long getNativeRTPDemuxerRef() {
        return ref;
    }

    /**
     * Parameter sets from the SDP take priority. Only when the matching track has none is the
     * native demuxer asked how many codec init buffers it has gathered.
     */
    public int getCodecInitCount(int payloadType) {
        try {
            rwLock.readLock().lock();

            if (vidTrack.sdpFormat != null &&
                    payloadType == vidTrack.sdpFormat.rtpPayloadType &&
                    vidTrack.sdpFormat.getParamSetCount() > 0) {
                return vidTrack.sdpFormat.getParamSetCount();
            } else if (audTrack.sdpFormat != null &&
                    payloadType == audTrack.sdpFormat.rtpPayloadType &&
                    audTrack.sdpFormat.getParamSetCount() > 0) {
                return audTrack.sdpFormat.getParamSetCount();
            } else {
                return getCSICount(ref, payloadType);
            }
        }
        finally {
            rwLock.readLock().unlock();
        }
    }

    /**
     * The same priority applies as in getCodecInitCount: SDP parameter sets first, then the native
     * codec data.
     */
    public byte[] getCodecInitBuffer(int payloadType, int index) {
        try {
            rwLock.readLock().lock();

            if (vidTrack.sdpFormat != null &&
                    payloadType == vidTrack.sdpFormat.rtpPayloadType &&
                    vidTrack.sdpFormat.getParamSetCount() > 0) {
                return vidTrack.sdpFormat.getParamSet(index);
            } else if (audTrack.sdpFormat != null &&
                    payloadType == audTrack.sdpFormat.rtpPayloadType &&
                    audTrack.sdpFormat.getParamSetCount() > 0) {
                return audTrack.sdpFormat.getParamSet(index);
            } else {
                // The first call with a null buffer only reports the size; a size of 0 means no
                // data and gives null.
                int size = fillCSIBuffer(ref, payloadType, index, null);
                if (size == 0) return null;

                ByteBuffer buffer = ByteBuffer.allocateDirect(size);
                fillCSIBuffer(ref, payloadType, index, buffer);

                ((Buffer) buffer).position(0);
                ((Buffer) buffer).limit(size);

                byte[] result = new byte[size];
                buffer.get(result);

                return result;
            }
        }
        finally {
            rwLock.readLock().unlock();
        }
    }

    /**
     * The listener is captured when the event is posted and called on the handler thread.
     * setDemuxerListener must be called with a non-null listener before events arrive, or the
     * posted runnable throws NullPointerException.
     */
    private void dispatchInitialized() {
        final Listener listener = this.listener;

        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onDemuxerInitialized(RTSPDemuxer.this);
            }
        });
    }

    private void dispatchTornDown() {
        final Listener listener = this.listener;

        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onDemuxerTornDown(RTSPDemuxer.this);
            }
        });
    }

    private void dispatchSetup() {
        final Listener listener = this.listener;

        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onDemuxerSetup(RTSPDemuxer.this);
            }
        });
    }

    private void dispatchError(final String message, final Throwable error) {
        final Listener listener = this.listener;

        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onDemuxerError(RTSPDemuxer.this, message, error);
            }
        });
    }

    /**
     * This call takes no lock and does not check ref, so it needs a live handle from initDemuxer.
     */
    public void setJitterBufferDuration(long duration) {
        setJitterBufferDurationNative(ref, duration);
    }

    /**
     * Whether a track is wanted, whether it is interleaved, and its SDP format, whose
     * rtpPayloadType is the key used to match packets and callbacks.
     */
    private class DemuxerTrack {

        boolean useTrack;
        boolean interleaved;
        SDP.Stream.Format sdpFormat;

    }

    /**
     * Receives RTSPClient events. Events that touch the handle check ref under the read lock and
     * are dropped once it is 0.
     */
    private class RTSPListener implements RTSPClient.Listener {

        @Override
        public void onRTSPInitialized(RTSPClient rtsp) {

            try {
                rwLock.readLock().lock();
                if(ref == 0) return;

                dispatchInitialized();
            }
            finally {
                rwLock.readLock().unlock();
            }

        }

        @Override
        public void onRTSPStreamReady(RTSPClient rtsp, SDP.Stream.Format format, long ssrc) {

            try {
                rwLock.readLock().lock();
                if(ref == 0) return;

                boolean udp = false;

                // The announced format is matched against the video track and then the audio
                // track, and the server's address, ports and SSRC are registered as the native
                // source for that payload type.
                if(vidTrack.sdpFormat != null && format.rtpPayloadType == vidTrack.sdpFormat.rtpPayloadType) {

                    udp = !vidTrack.interleaved;

                    int demuxerPayloadType = vidTrack.sdpFormat.rtpPayloadType;

                    addSource(ref,
                            rtsp.getRemoteAddress(),
                            rtsp.getServerTxRTPPort(demuxerPayloadType),
                            rtsp.getServerTxRTCPPort(demuxerPayloadType),
                            vidTrack.sdpFormat.rtpPayloadType,
                            udp, // if track is interleaved, don't use UDP (and vice versa)
                            ssrc
                    );

                }else if(audTrack.sdpFormat != null && format.rtpPayloadType == audTrack.sdpFormat.rtpPayloadType) {

                    udp = !audTrack.interleaved;

                    int demuxerPayloadType = audTrack.sdpFormat.rtpPayloadType;

                    addSource(ref,
                            rtsp.getRemoteAddress(),
                            rtsp.getServerTxRTPPort(demuxerPayloadType),
                            rtsp.getServerTxRTCPPort(demuxerPayloadType),
                            audTrack.sdpFormat.rtpPayloadType,
                            udp, // if track is interleaved, don't use UDP (and vice versa)
                            ssrc
                    );
                }

                // Only a matched UDP track gets a hole punch; a format that matches neither track
                // leaves udp false, so nothing is sent.
                if (udp) {
                    holePunch(ref, format.rtpPayloadType);
                }

            }
            finally {
                rwLock.readLock().unlock();
            }

        }

        @Override
        public void onRTSPServerReadyToPlay(RTSPClient rtsp) {

            try {
                rwLock.readLock().lock();
                if(ref == 0) return;

                dispatchSetup();
            }
            finally {
                rwLock.readLock().unlock();
            }

        }

        @Override
        public void onRTSPPlaybackStarted(RTSPClient rtsp) {

        }

        /**
         * Teardown and errors are forwarded without checking ref, so the listener still receives
         * them after release.
         */
        @Override
        public void onRTSPServerTeardown(RTSPClient rtsp) {
            dispatchTornDown();
        }

        @Override
        public void onRTSPError(RTSPClient rtsp, String message, Throwable error, int code) {
            dispatchError(message, error);
        }
    }

    /**
     * Demuxer events, each delivered on the Handler given to setDemuxerListener, or on the main
     * looper by default.
     */
    public interface Listener {

        void onDemuxerInitialized(RTSPDemuxer rtsp);
        void onDemuxerSetup(RTSPDemuxer rtsp);
        void onDemuxerTornDown(RTSPDemuxer rtsp);
        void onDemuxerError(RTSPDemuxer rtsp, String message, Throwable e);

    }

}
