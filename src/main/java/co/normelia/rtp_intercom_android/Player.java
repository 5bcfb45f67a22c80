/*
 * Plays an RTSP stream over several looper threads: a demuxer thread reads RTP video packets from
 * an RTSPDemuxer, each stream's pre-decode thread feeds them into a MediaCodec, and its
 * post-decode thread releases decoded frames to a Surface at jitter-adjusted times, while audio
 * goes to an RTPAudioPlayer. One reentrant lock guards state shared by these threads and the
 * caller. Callers use load(), wait for onPlayerBuffered on the main looper, call play(), and end
 * with release(). Packet buffers circulate from demuxer to decoder and back for reuse, and a
 * first-packet timeout over UDP triggers one reload with TCP-interleaved tracks.
 */
package co.normelia.rtp_intercom_android;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.net.URI;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * This class encapsulates the media decoding and playback of an RTSP stream.
 * It is used by the GateGLSurfaceView.  It runs several {@link Handler}s, each on its own thread.
 * Documentation in this class will indicate what thread a routine is running on.
 *
 * The basic buffering mode of a player is as follows:
 * <ol>
 *     <li>Player.load() is called.  The RTSP demuxer issues a call to open the stream and then
 *     reports back <strong>from a different thread.</strong>  You should not, at this point,
 *     assume that there are any packets available.
 *     </li>
 *     <li>Listener.onPlayerBuffered() is called once the tracks are set up.  You should not assume
 *     that there are any packets available at this point.
 *     </li>
 *     <li>Player.play() is called. The RTSP demuxer sends a play request and reports back <strong>from a
 *     a different thread.</strong>  Again, you should not, at this point, assume that there are any
 *     packets available.
 *     </li>
 * </ol>
 */

@SuppressWarnings("WeakerAccess")
public class Player implements GateGLSurfaceView.Listener {

    public enum State {
        STOPPED,
        LOADING,
        LOADED,
        PLAYING,
        PAUSED,
        TEARING_DOWN
    }

    /**
     * Callbacks are posted to the main looper through the handler field; onPlayerTearDown is
     * skipped once the player is terminated, and onPlayerBuffered is skipped if the demuxer has
     * stopped or reset by the time the post runs.
     */
    public interface Listener {
        void onPlayerError(Player player, String error, Throwable ex);
        void onPlayerTearDown(Player player);
        void onPlayerMediaEnded(Player player);
        void onPlayerBuffered(Player player);
    }

    /**
     * Demuxer lifecycle as driven below: loadDemuxer sets loading, onDemuxerInitialized sets
     * settingUp, onDemuxerSetup sets readyToPlay, start() sets playRequested, startDemuxer sets
     * playing; stop() sets stopping, stopDemuxer returns to uninitialized so a new load is
     * accepted, and terminate() sets terminated.
     */
    private enum DemuxerState {
        uninitialized,
        loading,
        settingUp,
        readyToPlay,
        playRequested,
        playing,
        mediaEnded,
        stopping,
        terminated
    }

    /**
     * Per-stream decoder lifecycle: configure() sets configuring, initDecoder sets ready on
     * success, stop() sets stopping, and tearDownDecoder sets destroyed; configure() accepts only
     * uninitialized.
     */
    enum DecoderState {
        uninitialized,
        configuring,
        ready,
        stopping,
        destroyed
    }

    private Listener listener;
    private boolean haveError = false;
    /**
     * Set at the end of release(); public methods then return early or return 0, false or
     * defaults.
     */
    private boolean terminated = false;

    /**
     * Main-looper handler: listener callbacks and one of the configure waits are posted here.
     */
    final private Handler handler = new Handler(Looper.getMainLooper());

    final private DemuxerInfo demuxerInfo;

    /**
     * False means tracks are set up over UDP; sendNextPacket sets it true on a first-packet
     * timeout and onDemuxerInitialized then asks for interleaved channels. Nothing shown sets it
     * back to false.
     */
    private boolean interleaved = false;

    /**
     * Video format and decoder threads drive rendering; the audio format selects the
     * RTPAudioPlayer, and the audio StreamInfo threads are stopped and released alongside video.
     */
    final private StreamInfo videoStream;
    final private StreamInfo audioStream;

    private SurfaceHolder surfaceHolder;
    private SurfaceCallback surfaceCallback;
    /**
     * Created by play(); while an audio format exists but this is still null, renderDecodedFrames
     * leaves decoded video frames waiting.
     */
    private RTPAudioPlayer rtpAudioPlayer;
    private AudioEngine audioEngine;

    /**
     * Kept so onDemuxerTornDown can reload the same stream during a TCP fallback.
     */
    private URI currURI;

    /**
     * Shared by the caller, demuxer, decoder and main threads; being reentrant, it lets
     * onDemuxerSetup call play() while already holding it.
     */
    private final ReentrantLock lock = new ReentrantLock();

    /**
     * Only used to give each new looper thread a distinct name.
     */
    static int handlerCount = 0;

    /**
     * Caps how far ahead renderDecodedFrames schedules a frame; also pushed to the demuxer on load
     * and whenever it is changed.
     */
    private long jitterBufferDurationMs = 750l;
    /**
     * How long, in milliseconds, sendNextPacket keeps retrying reads for the first video packet
     * before treating the UDP path as failed.
     */
    private long fallbackTimeout = 5000L;
    /**
     * True while a UDP-to-TCP fallback is in flight: onDemuxerTornDown reloads currURI when it is
     * set, and onDemuxerSetup then auto-plays instead of reporting buffered. Cleared when a packet
     * arrives or an error is dispatched.
     */
    private boolean restarting;

    /**
     * Creates a new video player.
     * @throws InterruptedException
     */
    public Player() throws InterruptedException {
        // Each of these constructors starts looper threads: one for the demuxer and two per
        // stream, so a Player runs five threads until release().
        this.demuxerInfo = new DemuxerInfo();
        this.videoStream = new StreamInfo();
        this.audioStream = new StreamInfo();
        // Only the video stream gets the demuxer handler, which its releasePacket uses to send
        // used packets back for reuse.
        this.videoStream.setDemuxerHandler(this.demuxerInfo.handler);
    }

    /**
     * Sets the listener that can respond to notifications from this object.
     * @param listener The listener to set.
     */
    public void setListener(Player.Listener listener) {
        if (this.terminated)
            return;
        this.listener = listener;
    }

    /**
     * Loads the video and prepares it for playback.
     * @param uri URI of the media file to load.
     */
    public void load(URI uri) {
        if (this.terminated)
            return;
        try {
            this.lock.lock();

            // Stopping first drops any pending Load and queues Stop, so the demuxer thread runs
            // Stop (back to uninitialized) before the new Load, which loadDemuxer requires.
            this.stopPriv();

            this.currURI = uri;
            // Only queues a message; the RTSP open happens on the demuxer thread and its result
            // arrives through onDemuxerInitialized or onDemuxerError.
            this.demuxerInfo.load(uri);
        }
        finally {
            this.lock.unlock();
        }
    }

    /**
     * Returns the width of the video.  If this video has no video, this is 0.
     * @return The width of the video, in pixels.
     */
    public int getWidth() {
        if (this.terminated)
            return 0;

        // Format is filled by onDemuxerInitialized, so this reads 0 until the stream description
        // has been parsed.
        SDP.Stream.Format fmt = this.videoStream.format;
        if (fmt == null)
            return 0;
        return fmt.getFrameWidth();
    }

    /**
     * Returns the height of the video.  if this video has no video, this is 0.
     * @return The height of the video, in pixels.
     */
    public int getHeight() {
        if (this.terminated)
            return 0;

        SDP.Stream.Format fmt = this.videoStream.format;
        if (fmt == null)
            return 0;
        return fmt.getFrameHeight();
    }

    /**
     * Sets the duration of the jitter buffer.
     * @param durationMillis The duration, in milliseconds.
     */
    public void setJitterBufferDuration(long durationMillis) {
        this.jitterBufferDurationMs = durationMillis;
        // The value is stored even with no demuxer, so loadDemuxer applies it to the next one.
        if (this.demuxerInfo == null || this.demuxerInfo.demuxer == null)
            return;
        this.demuxerInfo.demuxer.setJitterBufferDuration(this.jitterBufferDurationMs);
    }

    /**
     * Retrieves the duration of the jitter buffer.
     * @return The current jitter buffer duration, in milliseconds.
     */
    public long getJitterBufferDurationMs() {
        return this.jitterBufferDurationMs;
    }
    /**
     * Sets the timeout between retrying over UDP and switching to TCP.
     * @param millis The timeout duration, in milliseconds.
     */
    public void setFallbackTimeout(long millis) {

        // Read on the demuxer thread without the lock, at the start of each first-packet read
        // loop.
        this.fallbackTimeout = millis;
    }

    /**
     * Retrieves the timeout for UDP before falling back to TCP.
     * @return The current timeout before falling back to TCP
     */
    public long getFallbackTimeout() {
        return this.fallbackTimeout;
    }

    /**
     * Queries whether the video player has any video.
     * @return True if the video player has video.  False otherwise.
     */
    public boolean hasVideo() {
        if (this.terminated)
            return false;

        return this.videoStream.format != null;
    }

    /**
     * Queries whether the video player has any audio.
     * @return True if the video player has audio.  False otherwise.
     */
    public boolean hasAudio() {
        if (this.terminated)
            return false;

        return this.audioStream.format != null;
    }

    /**
     * Associates this video player with a surface where the video can
     * be drawn.  This is wired through the GateGLSurfaceView.  I recommend
     * not making any calls to this method.
     * @param surfaceHolder The {@link SurfaceHolder} to render on to.
     */
    public void setSurfaceHolder(SurfaceHolder surfaceHolder) {
        if (this.terminated)
            return;

        // Detach from the previous holder so its surface events stop reaching this player.
        if (this.surfaceHolder != null)
            this.surfaceHolder.removeCallback(this.surfaceCallback);
        this.surfaceHolder = surfaceHolder;
        this.surfaceCallback = new SurfaceCallback(this.videoStream);
        surfaceHolder.addCallback(this.surfaceCallback);
        // A surface that already exists is delivered at once rather than waiting for a holder
        // callback.
        Surface s = surfaceHolder.getSurface();
        if (s != null)
            this.surfaceCallback.surfaceCreated(s);
    }

    @Override
    public void onSurfaceReady(Surface surface) {
        // Entry point from GateGLSurfaceView; the callback is created lazily so a surface can
        // arrive before, or without, setSurfaceHolder.
        if (this.surfaceCallback == null)
            this.surfaceCallback = new SurfaceCallback(this.videoStream);
        this.surfaceCallback.surfaceCreated(surface);
    }

    /**
     * Sets the audio engine to which the audio will play.  This is wired through the
     * GateGLSurfaceView and should not need to be warrant any effort.
     * @param audioEngine The audio engine to use.  You should get this from a GateGLSurfaceView
     *                    or Activity.
     */
    public void setAudioEngine(AudioEngine audioEngine) {
        if (this.terminated)
            return;

        // The new reference is taken before the old engine is released, so passing the same engine
        // again does not drop its count to zero in between; a null result means the engine is
        // already destroyed.
        AudioEngine engine = audioEngine.addRef();
        if (this.audioEngine != null)
            this.audioEngine.release();

        this.audioEngine = engine;
        if (this.audioEngine == null)
            throw new IllegalArgumentException("Audio engine is in destroyed state.");
    }

    public boolean isLoaded() {
        // Loaded means the demuxer reached readyToPlay or went on to play; the state is read
        // without the lock.
        return this.isPlaying() || this.demuxerInfo.state == DemuxerState.readyToPlay;
    }

    public boolean isPlaying() {
        // playRequested counts as playing, so a second play() before the demuxer thread runs Start
        // does not queue another one.
        return this.demuxerInfo.state == DemuxerState.playing || this.demuxerInfo.state == DemuxerState.playRequested;
    }

    /**
     * Plays the video.
     */
    public void play() {

        try {
            this.lock.lock();
            if (this.terminated) return;
            if (this.isPlaying()) return;
        } finally {
            this.lock.unlock();
        }
        // Runs outside the lock; it sets playRequested and queues Start. If the demuxer is not in
        // readyToPlay or playRequested when Start runs, startDemuxer throws and handleMessage
        // turns that into a "Demuxer error".
        this.demuxerInfo.start();

        // No thread sync here - this is an invariant while playing
        if (this.audioStream != null && this.audioStream.format != null) {

            // Start playing audio
            if (this.rtpAudioPlayer != null) {
                // Any earlier audio player is stopped and released before a new one is built on
                // the current demuxer, the engine from setAudioEngine and the audio format.
                this.rtpAudioPlayer.stop();
                this.rtpAudioPlayer.release();
            }
             this.rtpAudioPlayer = new RTPAudioPlayer(this.audioEngine, this.demuxerInfo.demuxer, this.audioStream.format);
            this.rtpAudioPlayer.setup();
            this.rtpAudioPlayer.play();
        } else {
            Log.w("RTSP Player", "Audio will not play: stream " + this.audioStream + " format " + (this.audioStream != null ? this.audioStream.format : null));
        }
    }

    /**
     * Pauses the video.  NOT YET IMPLEMENTED.
     */
    public void pause() {
        // TODO - implement me
    }

    /**
     * Gets the current playback time of the video.
     * @return The playback time, in seconds.
     */
    public double getPlaybackTime() {
        // TODO - return a meaningful value
        return 0.0;
    }

    /**
     * Shuts down under the lock: detach surface callbacks and the listener, stop everything, tell
     * the demuxer and both streams to terminate on their own threads, then free audio. terminated
     * is set in finally, so the player counts as released even if a step throws.
     */
    public void release() {

        try {
            this.lock.lock();
            if (this.terminated)
                return;

            if (this.surfaceHolder != null && this.surfaceCallback != null) {
                this.surfaceHolder.removeCallback(this.surfaceCallback);
            }
            this.surfaceHolder = null;
            this.surfaceCallback = null;

            // With the listener cleared, the dispatch helpers that check it return early or post
            // nothing during shutdown.
            this.listener = null;

            this.stopPriv();

            // Queues Terminate and quits the demuxer looper; quitSafely still delivers that
            // Terminate because it is already due.
            this.demuxerInfo.release();

            // Each stream queues Terminate on its post-decode thread, or terminates on this thread
            // if the queue refuses it.
            this.videoStream.release();
            this.audioStream.release();

            // Audio and engine failures are logged and swallowed so the rest of the cleanup and
            // the terminated flag still happen.
            try {
                if (this.rtpAudioPlayer != null) {
                    this.rtpAudioPlayer.stop();
                    this.rtpAudioPlayer.release();
                    this.rtpAudioPlayer = null;
                }
            }
            catch (Exception e) {
                Log.e("RTSP Player", "Error stopping audio player:", e);
            }
            try {
                if (this.audioEngine != null) {
                    this.audioEngine.release();
                    this.audioEngine = null;
                }
            }
            catch (Exception e) {
                Log.e("RTSP Player", "Error stopping audio engine:", e);
            }
        }
        finally {
            this.terminated = true;
            this.lock.unlock();
        }
    }

    @Override
    protected void finalize() throws Throwable {
        try {
            if (!this.terminated) {
                Log.e("RTSP Player", "The player was not released.");
                this.release();
            }
        }
        finally {
            super.finalize();
        }
    }

    /**
     * Sets the volume of the playback.
     * @param volume The volume to set.  Clamped to the range [0,1]
     */
    public void setVolume(float volume) {

        // Does nothing until play() has created an audio player, and the value is not stored for
        // later.
        if (this.rtpAudioPlayer == null)
            return;

        // Example: 1.5 becomes 1.0 and -0.2 becomes 0.0.
        if (volume < 0)
            volume = 0.0f;
        else if (volume > 1f)
            volume = 1.0f;
        this.rtpAudioPlayer.setVolume(volume);
    }

    /**
     * Retrieves the volume of the playback.
     * @return The volume.  If there is an audio player, this is in the range from [0,1].
     * If there is no audio player, this is 0.
     */
    public float getVolume() {
        if (this.rtpAudioPlayer == null)
            return 0.0f;

        return this.rtpAudioPlayer.getVolume();
    }

    /**
     * Stops the video player.
     */
    public void stop() {
        try {
            this.lock.lock();

            this.stopPriv();
        }
        finally {
            this.lock.unlock();
        }
    }

    /**
     * Stops the player.  Main lock must be held when
     * this is called.
     */
    private void stopPriv() {
        // Checks rather than takes the lock because each helper it calls also requires the lock
        // held.
        if (!this.lock.isHeldByCurrentThread())
            throw new IllegalStateException("Mutex must be locked.");

        if (this.terminated)
            return;
        
        // The demuxer stops first so no new packets are read, then each decoder is marked stopping
        // and its teardown queued to its own thread.
        if (this.demuxerInfo != null)
            this.demuxerInfo.stop();
        if (this.videoStream != null)
            this.videoStream.stop();
        if (this.audioStream != null)
            this.audioStream.stop();
    }

    /**
     * Called from the video decoder thread after the end-of-stream flush: stops under the lock,
     * then notifies on the main looper. With no listener it returns before stopping.
     */
    private void dispatchMediaEnded() {
        final Listener useListener = this.listener;
        if (useListener == null)
            return;

        try {
            this.lock.lock();
            this.stopPriv();
        }
        finally {
            this.lock.unlock();
        }

        this.handler.post(new Runnable() {
            @Override
            public void run() {
                useListener.onPlayerMediaEnded(Player.this);
            }
        });
    }

    /**
     * The posted runnable re-checks under the lock and reports teardown only while the player is
     * not terminated and the given DemuxerInfo is the player's own.
     */
    private void dispatchTornDown(final DemuxerInfo info) {
        final Listener useListener = this.listener;
        if (useListener == null)
            return;

        try {
            this.lock.lock();
            this.stopPriv();
        }
        finally {
            this.lock.unlock();
        }


        this.handler.post(new Runnable() {
            @Override
            public void run() {

                try {
                    Player.this.lock.lock();
                    if (Player.this.terminated)
                        return;
                    if (Player.this.demuxerInfo == info || Player.this.demuxerInfo == null)
                        useListener.onPlayerTearDown(Player.this);
                }
                finally {
                    lock.unlock();
                }
            }
        });
    }

    /**
     * Called from onDemuxerSetup with the lock held. The posted check drops the notice if by then
     * the demuxer is stopping, ended, terminated or uninitialized; the listener runs after the
     * lock is released, so it may call back into the player, for example play().
     */
    private void dispatchLoaded() {
        final Listener useListener = this.listener;
        if (useListener == null)
            return;
        this.handler.post(new Runnable() {
            @Override
            public void run() {

                try {
                    Player.this.lock.lock();
                    if (Player.this.terminated) {
                        return;
                    }
                    final DemuxerState state = Player.this.demuxerInfo.state;
                    if (state == DemuxerState.stopping || state == DemuxerState.terminated || state == DemuxerState.mediaEnded)
                        return;
                    if (state == DemuxerState.uninitialized) {
                        return;
                    }
                }
                finally {
                    Player.this.lock.unlock();
                }
                useListener.onPlayerBuffered(Player.this);
            }
        });
    }

    /**
     * May be called from any worker thread. Clearing restarting first means a pending fallback
     * reports teardown instead of reloading; it then stops all streams and posts onPlayerError to
     * the main looper.
     */
    private void dispatchError(final String msg, final Throwable t) {

        try {
            this.lock.lock();
            this.restarting = false;

            if (this.terminated) {
                return;
            }

            Log.e("RTSP Player", "Dispatching error '" +  msg + "'");

            this.haveError = true;

            this.stopPriv();

            final Listener useListener = this.listener;
            if (useListener == null)
                return;

            this.handler.post(new Runnable() {
                @Override
                public void run() {

                    // Re-checked because release() may run between posting and running.
                    if (Player.this.terminated) {
                        return;
                    }

                    useListener.onPlayerError(Player.this, msg, t);
                }
            });
        }
        finally {
            this.lock.unlock();
        }
    }

    /**
     * Callback for when the surface is ready.
     */
    private class SurfaceCallback implements SurfaceHolder.Callback2 {

        private StreamInfo streamInfo;

        public SurfaceCallback(StreamInfo streamInfo) {
            this.streamInfo = streamInfo;
        }

        /**
         * Hands the surface to the video post-decode thread, then tells the demuxer video may
         * start. Any InitDecoder that reading later triggers is queued on that same post-decode
         * queue after SurfaceReady, so the decoder sees the surface.
         */
        public void surfaceCreated(Surface surface) {
            DemuxerInfo demuxerInfo = Player.this.demuxerInfo;
            if (demuxerInfo == null)
                return;

            Message surfaceCreationMsg = Player.this.videoStream.postDecodeHandler.obtainMessage(StreamInfo.kAction_SurfaceReady, surface);
            Player.this.videoStream.postDecodeHandler.sendMessage(surfaceCreationMsg);

            Message readyMessage = demuxerInfo.handler.obtainMessage(DemuxerInfo.kAction_SetVideoReadyForInit, Boolean.TRUE);
            demuxerInfo.handler.sendMessage(readyMessage);
        }

        @Override
        public void surfaceCreated(SurfaceHolder surfaceHolder) {

            this.surfaceCreated(surfaceHolder.getSurface());
        }

        @Override
        public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {

        }

        @Override
        public void surfaceRedrawNeeded(SurfaceHolder surfaceHolder) {
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
            // Clears the decoder's surface; with no surface the next processPacket tears the
            // decoder down and stops the player. The false flag stops a later startDemuxer from
            // requesting packets.
            Player.this.videoStream.postDecodeHandler.sendEmptyMessage(StreamInfo.kAction_SurfaceDestroyed);

            Message readyMessage = Player.this.demuxerInfo.handler.obtainMessage(DemuxerInfo.kAction_SetVideoReadyForInit, Boolean.FALSE);
            Player.this.demuxerInfo.handler.sendMessage(readyMessage);
        }
    }

    /**
     * Stream handling.  There is a StreamInfo for each input stream: video and audio.
     */
     class StreamInfo {
        /**
         * Per-read wait used by sendNextPacket after the first frame; onDemuxerTornDown restores
         * it before a fallback reload.
         */
        public static final long DEFAULT_TIMEOUT_MS = 100L;
        /**
         * ReceivePackets goes to the pre-decode handler; the remaining codes go to the post-decode
         * handler.
         */
        public static final int kAction_InitDecoder = 1;
        public static final int kAction_ReceivePackets = 2;
        public static final int kAction_Stop = 3;
        public static final int kAction_FlushEndOfStream = 4;
        public static final int kAction_SurfaceReady = 5;
        public static final int kAction_SurfaceDestroyed = 6;
        public static final int kAction_Terminate = 7;
        public static final int kAction_RenderDecodedFrames = 8;

        private final MediaCodec.BufferInfo bufInfo = new MediaCodec.BufferInfo();
        public MediaCodec decoder;
        public SDP.Stream.Format format;
        public long packetReadTimeoutMs = StreamInfo.DEFAULT_TIMEOUT_MS;
        private long ptsOffset = Long.MIN_VALUE;
        private long sysTimeOffset = 0;
        /**
         * False until the demuxer thread gets its first video packet; selects the long
         * hole-punching read loop in sendNextPacket and is reset by tearDownDecoder.
         */
        private boolean readFirstFrame = false;
        /**
         * Turns a frame's presentation time into the system time at which renderDecodedFrames
         * releases it.
         */
        private final JitterTracker jitterTracker = new JitterTracker(20);
        /**
         * Told each presentation time as its packet is handed to the codec.
         */
        private final LatencyTracker latencyTracker = new LatencyTracker();

        /**
         * Set and cleared by post-decode messages and terminate(), and checked by processPacket on
         * the pre-decode thread.
         */
        public Surface surface;

        /**
         * Input buffers fetched once after start on API levels below 21, where getInputBuffer(int)
         * is not available; processPacket indexes into it.
         */
        private ByteBuffer[] preLollipopBuffers;
        private Handler demuxerHandler;

        /**
         * Written from the caller's thread (configure, stop) and the decoder thread (initDecoder,
         * tearDownDecoder); the configure waits poll it under configureLock.
         */
        private DecoderState state = DecoderState.uninitialized;
        /**
         * Hand-off from the demuxer thread to the pre-decode thread; a packet stays at the head
         * until processPacket accepts it, so order holds while the codec has no free input buffer.
         */
        private ConcurrentLinkedQueue<Packet> readyPackets = new ConcurrentLinkedQueue<>();
        private Lock configureLock = new ReentrantLock();
        /**
         * Wakes the threads parked by configure() once initDecoder succeeds or aborts.
         */
        private Condition configureDoneCV = this.configureLock.newCondition();
        private LinkedList<BufIndexInfo> bufferIndexInfos = new LinkedList<>();

        /**
         * Pairs a codec buffer with its codec index for indexForCodecBuf.
         */
        private class BufIndexInfo {
            public ByteBuffer buf;
            public int codecIdx;

            BufIndexInfo(ByteBuffer buf, int codecIdx) {
                this.buf = buf;
                this.codecIdx = codecIdx;
            }
        }

        private final Handler.Callback preMsgHandler = new QueueEncFrameHandler();
        private final Handler.Callback postMsgHandler = new RenderFrameHandler();

        public final Handler preDecodeHandler;
        public final Handler postDecodeHandler;

        public StreamInfo() throws InterruptedException {
            // Two looper threads per stream, so queuing packets and rendering frames run apart.
            this.preDecodeHandler = LooperUtil.createHandlerOnNewThread("Pre-decode MsgQ " + Player.handlerCount++, this.preMsgHandler);
            this.postDecodeHandler = LooperUtil.createHandlerOnNewThread("Post-decode MsgQ " + Player.handlerCount++, this.postMsgHandler);
        }

        public void setDemuxerHandler(Handler demuxerHandler) {
            this.demuxerHandler = demuxerHandler;
        }

        public void release() {

            // If the post-decode looper has already quit, sendEmptyMessage returns false and
            // termination runs on the calling thread.
            if (!this.postDecodeHandler.sendEmptyMessage(kAction_Terminate))
                this.terminate();
        }

        /**
         * Acts only when the decoder is ready and no Stop is queued. Marking stopping at once
         * makes the pre-decode handler release incoming packets and the render handler ignore
         * ticks; pending InitDecoder is dropped and the codec is torn down on the post-decode
         * thread.
         */
        void stop() {
            if (!Player.this.lock.isHeldByCurrentThread())
                throw new IllegalStateException("Mutex must be locked.");

            if (this.postDecodeHandler.hasMessages(StreamInfo.kAction_Stop) || this.state != DecoderState.ready)
                return;

            this.state = DecoderState.stopping;
            this.postDecodeHandler.removeMessages(StreamInfo.kAction_InitDecoder);
            boolean queued = this.postDecodeHandler.sendEmptyMessage(StreamInfo.kAction_Stop);
            if (!queued) {
                Log.w("RTSP Player", "Failed to queue stop message to decoder thread.");
                this.tearDownDecoder();
            }
        }

        /**
         * Called on the demuxer thread with the lock held once init data is in hand. The parking
         * runnables loop on the state rather than on the signal alone, so a signal sent before
         * they start waiting does not strand them.
         */
        void configure(final ArrayList<byte[]>codecInitBufs) {
            if (!Player.this.lock.isHeldByCurrentThread())
                throw new IllegalStateException("Mutex must be locked.");

            if (this.state != DecoderState.uninitialized)
                throw new IllegalStateException();
            this.state = DecoderState.configuring;

            Message m = this.postDecodeHandler.obtainMessage(StreamInfo.kAction_InitDecoder, codecInitBufs);

            // Both the pre-decode thread and the main thread are parked at the front of their
            // queues until initDecoder leaves the configuring state. That way no packet is
            // processed and no main-thread work runs against a half-built decoder. If configuring
            // fails, the state moves to destroyed and these waits are signalled.
            this.preDecodeHandler.postAtFrontOfQueue(new Runnable() {
                @Override
                public void run() {

                    try {
                        StreamInfo.this.configureLock.lock();
                        while (StreamInfo.this.state == DecoderState.configuring) {
                            StreamInfo.this.configureDoneCV.await();
                        }
                    }
                    catch (InterruptedException ignored) {}
                    finally {
                        StreamInfo.this.configureLock.unlock();
                    }
                }
            });
            handler.postAtFrontOfQueue(new Runnable() {
                @Override
                public void run() {

                    try {
                        StreamInfo.this.configureLock.lock();
                        while (StreamInfo.this.state == DecoderState.configuring) {
                            StreamInfo.this.configureDoneCV.await();
                        }
                    }
                    catch (InterruptedException ignored) {}
                    finally {
                        StreamInfo.this.configureLock.unlock();
                    }
                }
            });

            boolean added = this.postDecodeHandler.sendMessage(m);
            if (!added)
                Log.e("RTSP Player", "Failed to send InitDecoder message.");
        }

        /**
         * Returns a used packet to the demuxer thread: it joins packetsToRecycle and
         * RecyclePackets jumps to the front of the demuxer queue so the buffer is lent out again
         * before other work. If that queue is gone, the packet is released.
         */
        private void releasePacket(Packet packet) {

            if (packet == null)
                return;

            Player.this.demuxerInfo.packetsToRecycle.add(packet);

            Message releaseMsg = Message.obtain(this.demuxerHandler, DemuxerInfo.kAction_RecyclePackets);
            boolean queued = this.demuxerHandler.sendMessageAtFrontOfQueue(releaseMsg);
            if (!queued)
                packet.release();
        }

        /**
         * Runs on the pre-decode thread. Returns false only when the codec has no free input
         * buffer yet, so the caller keeps the packet at the head and retries; true means the
         * packet was consumed or dropped.
         */
        private boolean processPacket(Packet packet) {

            // Check error state.
            boolean isInit = this.state == DecoderState.ready && surface != null && surface.isValid();
            isInit = isInit && this.decoder != null;
            // Without a ready decoder, a decoder object and a valid surface the packet is dropped;
            // if the state was still ready, the decoder is torn down and the player stopped.
            if (!isInit) {
                releasePacket(packet);
                if (this.state == DecoderState.ready) {
                    this.tearDownDecoder();
                    Player.this.stop();
                }
                return true; // we have "done" something here - ie, dealt with the packet.
            }

            final ByteBuffer srcBuffer = packet.byteBuffer();
            if (srcBuffer == null)
                return true; // This is a bit of a hack.  If we have no buffer we're in a weird state, so just declare success.

            // A zero timeout makes this a poll, so the pre-decode thread does not block.
            int inBufIdx = this.decoder.dequeueInputBuffer(0);
            if (inBufIdx == MediaCodec.INFO_TRY_AGAIN_LATER)
                return false;
            // Other negative codes drop the packet.
            if (inBufIdx < 0) {
                this.releasePacket(packet);
                return true;
            }

            ByteBuffer dstBuffer;
            if (Build.VERSION.SDK_INT >= 21)
                dstBuffer = this.decoder.getInputBuffer(inBufIdx);
            else
                dstBuffer = preLollipopBuffers[inBufIdx];

            // The bytes are copied in, then the buffer is rewound with its limit at the used
            // length, matching the size passed to queueInputBuffer.
            dstBuffer.position(0);
            dstBuffer.put(srcBuffer);

            dstBuffer.position(0);
            dstBuffer.limit(packet.getUsedBytes());
            // Converts 90 kHz RTP ticks to microseconds, e.g. 90000 ticks becomes 1000000 us;
            // multiplying before dividing keeps truncation under one microsecond.
            long pts_us = (packet.getPTS() * 100) / 9;

            int flags = packet.isKeyFrame() ? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0;

            packet.byteBuffer().position(0);
            String s="";
            for (int i = 0; i < 64; i++) {
                if (packet.byteBuffer().position() == packet.byteBuffer().limit()) {
                    s += " (Limit " + packet.byteBuffer().limit() + ")";
                    break;
                }
                byte b = packet.byteBuffer().get();
                s += Integer.toHexString(b&0xFF) + " ";
            }
            packet.byteBuffer().position(0);

            this.latencyTracker.queuedForDecoding(pts_us);
            this.decoder.queueInputBuffer(inBufIdx, 0, packet.getUsedBytes(), pts_us, flags);

            // NB: Release the packet will probably destroy the underlying byte buffer.
            // So release it only *after* enqueueing, not before!
            releasePacket(packet);

            return true;
        }

        /**
         * Runs on the post-decode thread and drains each ready output buffer, each step under the
         * lock. A break reschedules the next pass 16 ms later; a return ends the polling, which
         * happens when the decoder is gone, not ready, or dequeue throws.
         */
        private void renderDecodedFrames() {

            while (true) {
                final int outIndex;
                try {
                    Player.this.lock.lock();
                    // Rendering stops while there is no decoder.
                    if (this.decoder == null)
                        return;
                    // While an audio track is present, rendering waits for its RTPAudioPlayer.
                    if (Player.this.rtpAudioPlayer == null && Player.this.audioStream.format != null)
                        break;

                    if (this.state != DecoderState.ready)
                        return;

                    try {
                        outIndex = this.decoder.dequeueOutputBuffer(this.bufInfo, 0);
                    } catch (IllegalStateException ex) {
                        return;
                    }
                    if (outIndex == MediaCodec.INFO_TRY_AGAIN_LATER)
                        break;

                    // Buffer-set and format changes carry no frame, so the loop asks again.
                    if (outIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                        continue;
                    }

                    if (outIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                        continue;
                    }

                    final long pts_us = this.bufInfo.presentationTimeUs;
                    long displayTime_us = this.jitterTracker.renderSysTimeForTimeUs(pts_us);
                    final long now_us = System.nanoTime()/1000;
                    final long onDeckTime_us = displayTime_us - now_us;

                    // Never schedule further ahead than the jitter buffer duration.
                    if (onDeckTime_us > Player.this.jitterBufferDurationMs*1000L) {
                        // Example: with the default 750 ms buffer, a frame computed to show 2 s
                        // from now is pulled in to now plus 750 ms; a frame already due keeps its
                        // time.
                        displayTime_us = Player.this.jitterBufferDurationMs*1000L + now_us;
                    }

                    if (Build.VERSION.SDK_INT >= 21) {

                        // This overload takes a render time in nanoseconds on the System.nanoTime
                        // clock, hence microseconds times 1000.
                        this.decoder.releaseOutputBuffer(outIndex, displayTime_us*1000L);
                    }
                    else {

                        // Older API levels lack timed release: frames due within one 60 Hz frame
                        // (16666 us) render now, later ones by a delayed runnable, e.g. 40000 us
                        // ahead posts with a 40 ms delay.
                        if (onDeckTime_us <= 1000000 / 60) {
                            this.decoder.releaseOutputBuffer(outIndex, true);
                        } else {

                            // Schedule presentation for later. We could do this by sleeping this thread since we have the delay computed already. Instead, queue a message.
                            Player.this.videoStream.postDecodeHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    StreamInfo.this.decoder.releaseOutputBuffer(outIndex, true);
                                }
                            }, onDeckTime_us/1000L);
                        }
                    }


                } catch (IllegalStateException ex) {
                    Log.e("RTSP Player", "Illegal state getting decoded frames.");
                    break;
                }
                finally {
                    Player.this.lock.unlock();
                }
            }

            Player.this.videoStream.postDecodeHandler.sendEmptyMessageDelayed(kAction_RenderDecodedFrames, 16);
        }

        /**
         * Linear search by buffer identity, not content; -1 when not found.
         */
        public int indexForCodecBuf(ByteBuffer buf) {

            for (ListIterator<BufIndexInfo> it = this.bufferIndexInfos.listIterator(0); it.hasNext(); ) {
                BufIndexInfo info = it.next();
                if (info.buf == buf) {
                    return info.codecIdx;
                }
            }
            return -1;
        }

        /**
         * Runs on the post-decode thread from InitDecoder. Non-video streams become ready with no
         * codec. For video, a missing codec, surface or H.264 init data aborts configuring and
         * reports an error; otherwise a decoder for the format's MIME type is created on the
         * current surface, started, and given its first render tick.
         */
        private void initDecoder(final ArrayList<byte[]> codecInitBufs) {

            if (this.decoder != null) {
                Player.this.dispatchError("Cannot configure decoder: already configured.", null);
                return;
            }

            final boolean isVideo = this.format.getStream().getType() == MediaType.VIDEO;
            if (!isVideo) {
                this.state = DecoderState.ready;
                return;
            }

            if (this.format.getCodec() == null) {
                this.abortConfigure();
                Player.this.dispatchError("Cannot configure decoder: codec is not set.", null);
                return;
            }

            if (this.surface == null) {
                this.abortConfigure();
                Player.this.dispatchError("Cannot configure video decoder: surface is not set.", null);
                return;
            }

            try {

                // H.264 needs two init buffers, set below as csd-0 and csd-1.
                if (codecInitBufs.size() < 2 && this.format.getCodec() == CodecID.kCodec_H264) {
                    this.abortConfigure();
                    Player.this.dispatchError("Cannot create decoder: no codec init data.", null);
                    return;
                }

                final MediaFormat mediaFormat = MediaUtil.createMediaFormat(this.format, isVideo);
                final ByteBuffer csd0;
                final ByteBuffer csd1;

                csd0 = ByteBuffer.wrap(codecInitBufs.get(0));
                csd1 = ByteBuffer.wrap(codecInitBufs.get(1));
                mediaFormat.setByteBuffer("csd-0", csd0);
                mediaFormat.setByteBuffer("csd-1", csd1);

                try {

                    Player.this.lock.lock();
                    // The decoder is built under the player lock, and not at all if the stream was
                    // stopped or destroyed meanwhile.
                    if (this.state == DecoderState.stopping || this.state == DecoderState.destroyed)
                        return;

                    this.decoder = MediaCodec.createDecoderByType(MediaUtil.getMimeType(this.format.getCodec()));
                    this.decoder.configure(mediaFormat, surface, null, 0);
                    this.decoder.start();

                    MediaCodecInfo codecInfo = this.decoder.getCodecInfo();
                    codecInfo.getCapabilitiesForType(MediaUtil.getMimeType(this.format.getCodec()));

                    if (Build.VERSION.SDK_INT >= 21) {
                        this.decoder.getOutputFormat();
                        this.decoder.getInputFormat();
                    }

                } finally {
                    Player.this.lock.unlock();
                }

                // At this point, schedule the first render to get the timer on that thread started.
                Player.this.videoStream.postDecodeHandler.sendEmptyMessage(kAction_RenderDecodedFrames);

                if (Build.VERSION.SDK_INT < 21)
                    this.preLollipopBuffers = this.decoder.getInputBuffers();

            }
            catch (Exception ex) {

                // The error names the RTP payload type when one is set, e.g. "Payload type 96".
                String streamStr = null;
                final int payloadType = this.format != null ? this.format.rtpPayloadType : -1;
                if (payloadType >= 0)
                    streamStr = "Payload type " + payloadType;
                else
                    streamStr = "<Payload type not set>";

                this.abortConfigure();
                try {
                    Player.this.lock.lock();
                    this.stop();
                }
                finally {
                    Player.this.lock.unlock();
                }
                Player.this.dispatchError("Cannot initialize decoder " + streamStr, ex);
                return;
            }
            // The ready state is set and waiters are signalled here only on success. A missing
            // surface, missing init data or a failed codec marks the decoder destroyed instead.
            this.state = DecoderState.ready;

            try {
                this.configureLock.lock();
                this.configureDoneCV.signalAll();
            }
            finally {
                this.configureLock.unlock();
            }
        }


        /**
         * Tearing down moves the state to destroyed, which ends the configure waits once they are
         * woken here.
         */
        private void abortConfigure() {
            this.tearDownDecoder();
            try {
                this.configureLock.lock();
                this.configureDoneCV.signalAll();
            }
            finally {
                this.configureLock.unlock();
            }
        }

        /**
         * Takes the lock itself and refuses to run with it already held. The finally block runs
         * even when there is no decoder, so the state becomes destroyed and readFirstFrame resets
         * either way, and the next session waits for a first frame again.
         */
        private void tearDownDecoder() {

            if (Player.this.lock.isHeldByCurrentThread())
                throw new IllegalStateException("Mutex must not be locked.");

            try {
                Player.this.lock.lock();
                if (this.decoder == null)
                    return;

                // stop() is skipped when the surface is already gone; release() still runs.
                if (this.surface != null)
                    this.decoder.stop();
                else
                    Log.w("RTSP Player", "Not stopping decoder. Surface is gone.");

                this.decoder.release();
                Thread.sleep(500);
            }
            catch (InterruptedException e) {}
            finally {
                this.decoder = null;
                this.state = DecoderState.destroyed;
                this.readFirstFrame = false;
                Player.this.lock.unlock();
            }
        }


        /**
         * Final cleanup for the stream: frees the codec, drops the surface and quits both loopers
         * after their already-due messages.
         */
        private void terminate() {

            this.tearDownDecoder();
            this.surface = null;
            this.preDecodeHandler.getLooper().quitSafely();
            this.postDecodeHandler.getLooper().quitSafely();
        }

        /**
         * Runs on the post-decode thread when the demuxer reports no more packets. Output is
         * drained without rendering, waiting up to 10 ms (10 * 1000 us) per dequeue until a
         * negative code ends the loop; then it flushes, tears the codec down and reports media
         * end.
         */
        private void flushEndOfStream() {

            if (this.decoder == null)
                return;

            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            try {
                int index;
                while (true) {
                    index = this.decoder.dequeueOutputBuffer(info, 10 * 1000);
                    this.decoder.releaseOutputBuffer(index, false);
                    if (index < 0)
                        break;
                }
            } catch (Exception ex) {
                // Releasing the negative index that ends the drain throws; ignore it.
            }
            // TODO - It would be an error to flush here after surface onDestroyed...
            if (this.surface == null || this.surface.isValid()) {
                this.decoder.flush();
            }
            this.tearDownDecoder();

            Player.this.dispatchMediaEnded();

        }

        /**
         * Handles messages on the pre-decode message queue.
         */
        private class QueueEncFrameHandler implements Handler.Callback {

            public QueueEncFrameHandler() {
            }

            @Override
            public boolean handleMessage(Message msg) {
                // Drains readyPackets in order; when the codec cannot take the head packet yet, a
                // retry is scheduled 10 ms later and this pass ends.
                if (msg.what == StreamInfo.kAction_ReceivePackets) {

                    while (true) {

                        Packet packet = StreamInfo.this.readyPackets.peek();
                        if (packet == null)
                            break;

                        // While stopping or uninitialized, packets go straight to Packet.release
                        // rather than back to the demuxer pool.
                        if (StreamInfo.this.state == DecoderState.stopping || StreamInfo.this.state == DecoderState.uninitialized) {
                            StreamInfo.this.readyPackets.remove();
                            packet.release();
                            continue;
                        }

                        boolean didQueue = StreamInfo.this.processPacket(packet);
                        if (!didQueue) {
                            StreamInfo.this.preDecodeHandler.sendEmptyMessageDelayed(StreamInfo.kAction_ReceivePackets, 10);
                            break;
                        }
                        else {
                            StreamInfo.this.readyPackets.remove();
                            continue;
                        }
                    }
                }
                else {
                    Log.w("RTSP Player", "Unknown pre-decode message " + msg.what);
                }
                return true;
            }
        }

        /**
         * Handles messages on the post-decode message queue.
         */
        private class RenderFrameHandler implements Handler.Callback  {

            public RenderFrameHandler() {
            }

            @Override
            public boolean handleMessage(Message msg) {

                // Every decoder-side change from these messages runs on this one thread in queue
                // order, so surface, codec and state updates do not interleave.
                switch (msg.what) {

                    case StreamInfo.kAction_RenderDecodedFrames:
                        // Ticks that arrive while stopping or before configuring are dropped,
                        // which also ends the 16 ms polling chain.
                        if (StreamInfo.this.state != DecoderState.stopping && StreamInfo.this.state != DecoderState.uninitialized)
                            StreamInfo.this.renderDecodedFrames();
                        break;

                    case StreamInfo.kAction_InitDecoder:
                        // configure() is the only sender of InitDecoder and passes an ArrayList of
                        // byte arrays.
                        StreamInfo.this.initDecoder((ArrayList<byte[]>)msg.obj);
                        break;

                    case StreamInfo.kAction_Stop:
                        StreamInfo.this.tearDownDecoder();
                        break;

                    case StreamInfo.kAction_SurfaceReady:
                        StreamInfo.this.surface = (Surface) msg.obj;
                        break;

                    case StreamInfo.kAction_SurfaceDestroyed:
                        StreamInfo.this.surface = null;
                        break;

                    case StreamInfo.kAction_Terminate:
                        StreamInfo.this.terminate();
                        break;

                    case StreamInfo.kAction_FlushEndOfStream:
                        StreamInfo.this.flushEndOfStream();
                        break;

                    default:
                        Log.w("RTSP Player", "Unknown decoder message " + msg.what);
                        break;
                }
                return true;
            }
        }
    }

    /**
     * Runs the RTSPDemuxer on its own looper thread and receives its listener callbacks through
     * that handler. It moves the demuxer through load, setup and play, pulls video packets into
     * the video stream, and owns the pool of reusable packets lent to the demuxer.
     */
    class DemuxerInfo implements RTSPDemuxer.Listener, Handler.Callback {

        public static final int kAction_Load = 1;
        public static final int kAction_Start = 2;
        public static final int kAction_GetPackets = 3;
        public static final int kAction_RecyclePackets = 4;
        public static final int kAction_Stop = 5;
        public static final int kAction_SetVideoReadyForInit = 6;
        public static final int kAction_Terminate = 7;

        private RTSPDemuxer demuxer;
        private DemuxerState state = DemuxerState.uninitialized;
        /**
         * Packets currently lent to the demuxer to be filled; sendNextPacket waits for data only
         * while this is non-empty.
         */
        private final List<Packet> queuedPackets = new LinkedList<>();
        /**
         * True until the first video packet arrives with enough init data to configure the
         * decoder.
         */
        private boolean firstPacket = true;
        /**
         * Tracks whether a surface exists; packet reading begins on whichever of startDemuxer and
         * a true SetVideoReadyForInit comes last.
         */
        private boolean videoDecoderReadyForInit = false;
        /**
         * Filled by the pre-decode thread through releasePacket and drained on this thread by
         * RecyclePackets.
         */
        private ConcurrentLinkedQueue<Packet> packetsToRecycle = new ConcurrentLinkedQueue<>();

        public final Handler handler;

        DemuxerInfo() throws InterruptedException {

            // This object is its own Handler.Callback, so each action below runs on the demuxer
            // thread.
            this.handler = LooperUtil.createHandlerOnNewThread("Demuxer MsgQ", this);
        }

        void release() {
            
            if (!lock.isHeldByCurrentThread())
                throw new IllegalArgumentException("Lock must be held.");

            // Give it a little signal here in case the receive thread is waiting.
            // When this happens, it will terminate itself.
            if (this.demuxer != null)
                this.demuxer.stopDemuxer();

            // Terminate is queued before quitSafely, which still delivers messages already due, so
            // the demuxer and lent packets are freed on this thread.
            this.handler.sendEmptyMessage(kAction_Terminate);
            this.handler.getLooper().quitSafely();
            this.state = DemuxerState.stopping;
        }

        /**
         * Demuxer-reported errors take the common path: stop everything and notify the listener.
         */
        public void onDemuxerError(RTSPDemuxer demuxer, String error, Throwable ex) {
            Player.this.dispatchError(error, ex);
        }

        /**
         * Loads a demuxer.  MUST be called with lock held.
         * @param uri The URI to load.
         */
        void load(URI uri) {

            if (!lock.isHeldByCurrentThread())
                throw new IllegalStateException("Mutex must be locked.");
            Message msg = this.handler.obtainMessage(DemuxerInfo.kAction_Load, uri);
            handler.sendMessage(msg);
        }

        /**
         * Does not check the lock; play() calls it after releasing the lock. playRequested is set
         * before Start is queued, so isPlaying() is true at once.
         */
        void start() {
            if (this.state == DemuxerState.terminated)
                throw new IllegalStateException();

            this.state = DemuxerState.playRequested;
            this.handler.sendEmptyMessage(kAction_Start);
        }

        /**
         * Skips when already stopping or never loaded. Pending load, read and start messages are
         * dropped so none runs against the demuxer being stopped; the Stop message then releases
         * it and its lent packets on this thread.
         */
        void stop() {

            if (!lock.isHeldByCurrentThread())
                throw new IllegalStateException("Mutex must be locked.");

            if (this.state == DemuxerState.stopping || this.state == DemuxerState.uninitialized)
                return;

            handler.removeMessages(DemuxerInfo.kAction_Load);
            handler.removeMessages(DemuxerInfo.kAction_GetPackets);
            handler.removeMessages(DemuxerInfo.kAction_Start);
            this.demuxer.stopDemuxer();
            this.handler.sendEmptyMessage(DemuxerInfo.kAction_Stop);
            this.state = DemuxerState.stopping;
            Player.this.videoStream.ptsOffset = Long.MIN_VALUE;
        }

        /**
         * Runs on the demuxer thread for GetPackets and loops, handing video packets to the
         * pre-decode thread until a read comes back empty. Before the first frame it reads with 1
         * s waits and hole punches until a packet arrives, fallbackTimeout passes, or a read fails
         * without timing out; afterwards it reads with packetReadTimeoutMs only while packets are
         * lent out.
         */
        private void sendNextPacket() {

            RTSPDemuxer demuxer;
            try {
                Player.this.lock.lock();
                if (this.state != DemuxerState.playing)
                    return;
                // Copied under the lock and used without it, so blocking reads do not hold the
                // lock.
                demuxer = this.demuxer;
                if (demuxer == null)
                    Log.w("RTSP Player", "No demuxer");
                if (Player.this.videoStream.format == null)
                    Log.w("RTSP Player", "No video stream");
            }
            finally {
                Player.this.lock.unlock();
            }

            final long timeoutMs = Player.this.videoStream.packetReadTimeoutMs;
            while (true) {

                Packet outPacket = null;
                if (!Player.this.videoStream.readFirstFrame) {

                    // Keep reading and hole punching until a packet arrives or the fallback timeout passes.
                    boolean hitTimeout;
                    boolean requestedHolePunch;
                    long startTime = System.currentTimeMillis();
                    do {
                        outPacket = demuxer.readPacket(Player.this.videoStream.format.rtpPayloadType, 1000);
                        // Example: with the default 5000 ms fallback and 1000 ms reads, about five
                        // timed-out reads, each followed by a hole punch, pass before giving up.
                        hitTimeout = (System.currentTimeMillis() - startTime) >= Player.this.fallbackTimeout;
                        requestedHolePunch = demuxer.lastPacketReadTimedOut(Player.this.videoStream.format.rtpPayloadType);
                        if (requestedHolePunch) {
                            Log.i("RTSP Player", "Sending an extra hole punch.");
                            demuxer.sendHolePunch(Player.this.videoStream.format.rtpPayloadType);
                        }
                    } while (outPacket == null && !hitTimeout && requestedHolePunch);
                } else {
                    // Only read while the demuxer still holds queued packets; retry while reads time out.
                    if (!this.queuedPackets.isEmpty()) {
                        do {
                            outPacket = demuxer.readPacket(Player.this.videoStream.format.rtpPayloadType, timeoutMs);
                        } while (outPacket == null && !this.queuedPackets.isEmpty()
                                && demuxer.lastPacketReadTimedOut(Player.this.videoStream.format.rtpPayloadType));
                    }
                }

                if (outPacket == null && Player.this.videoStream.readFirstFrame) {
                    // Recycled packets from the decoder thread will ask for more packets.
                    return;
                }

                // If UDP hole punching failed and we can fall back to TCP-interleaved, try that.
                if (outPacket == null) {
                    boolean timedOut = demuxer.lastPacketReadTimedOut(Player.this.videoStream.format.rtpPayloadType);
                    // Reached only before the first frame, since an empty read after it returns
                    // above. A restart needs a timeout while still on UDP and sets interleaved, so
                    // a second timeout takes the error path below.
                    Player.this.restarting = timedOut && !Player.this.interleaved;

                    if (Player.this.restarting) {
                        Log.w("RTSP Player", "Falling back to TCP.");

                        Player.this.interleaved = true;
                        // Stopping tears down the demuxer; onDemuxerTornDown sees the restart flag and reloads.
                        try {
                            Player.this.lock.lock();
                            if (this.state == DemuxerState.stopping || this.state == DemuxerState.uninitialized)
                                return;

                            if(this.state != DemuxerState.playing) {
                                Log.e("RTSP Player", "Unexpected state sending packet: " + this.state);
                            }

                            this.stop();
                        } finally {
                            Player.this.lock.unlock();
                        }
                        return;
                    }

                    // A timeout on an already interleaved connection is reported as an error.
                    if (timedOut) {
                        Player.this.dispatchError("Playback timed out.", null);
                        return;
                    }

                    // A read that ended without timing out is taken as end of stream: the demuxer
                    // stops and both streams are told to drain and flush their decoders.
                    try {
                        Player.this.lock.lock();
                        if (this.state == DemuxerState.stopping || this.state == DemuxerState.uninitialized)
                            return;

                        if(this.state != DemuxerState.playing) {
                            Log.e("RTSP Player", "Unexpected state sending packet: " + this.state);
                        }

                        this.stop();
                        if (Player.this.videoStream != null)
                            Player.this.videoStream.postDecodeHandler.sendEmptyMessage(StreamInfo.kAction_FlushEndOfStream);
                        if (Player.this.audioStream != null)
                            Player.this.audioStream.postDecodeHandler.sendEmptyMessage(StreamInfo.kAction_FlushEndOfStream);
                    }
                    finally {
                        Player.this.lock.unlock();
                    }
                    return;
                }

                // Queue and process this message.
                this.queuedPackets.remove(outPacket);
                Player.this.videoStream.readFirstFrame = true;
                boolean restartingVideo = this.firstPacket;

                if (this.firstPacket) {

                    // This is our opportunity to set up and configure stuff before we get the live packets.
                    int initBufCount = demuxer.getCodecInitCount(Player.this.videoStream.format.rtpPayloadType);
                    // For H.264 the decoder is configured only once the demuxer reports exactly
                    // two init buffers; until then the packet is lent back and another read is
                    // queued.
                    if (Player.this.videoStream.format.getCodec() == CodecID.kCodec_H264 && initBufCount != 2) {

                        // Unable to init the decoder with data in hand. We're going to have to queue this packet and ask for the next.
                        if (demuxer != null) {
                            demuxer.queuePacket(outPacket);
                            queuedPackets.add(outPacket);
                            handler.sendEmptyMessage(DemuxerInfo.kAction_GetPackets);

                        } else {
                            outPacket.release();
                        }
                        return;
                    } else {

                        // At this point, we *do* have enough init data.
                        this.firstPacket = false;
                        // Other codecs reach here with any count; too few is only logged.
                        if (initBufCount < 2)
                            Log.e("RTSP Player", "Too few param sets.");
                        ArrayList<byte[]> initBufs = new ArrayList<>(initBufCount);
                        for (int i = 0; i < initBufCount; i++) {
                            initBufs.add(demuxer.getCodecInitBuffer(Player.this.videoStream.format.rtpPayloadType, i));
                        }
                        try {
                            Player.this.lock.lock();
                            // configure() requires the lock and parks the pre-decode and main
                            // threads until the decoder thread finishes.
                            Player.this.videoStream.configure(initBufs);
                        }
                        finally {
                            Player.this.lock.unlock();
                        }
                    }
                }

                // Receiving a packet cancels any pending TCP fallback.
                Player.this.restarting = false;

                // Don't send any data until we get a key packet.
                if (restartingVideo && !outPacket.isKeyFrame()) {
                    if (demuxer != null) {
                        demuxer.queuePacket(outPacket);
                        queuedPackets.add(outPacket);
                        handler.sendEmptyMessage(DemuxerInfo.kAction_GetPackets);
                    } else {
                        outPacket.release();
                    }
                    return;
                }

                Message queueMessage = Player.this.videoStream.preDecodeHandler.obtainMessage(StreamInfo.kAction_ReceivePackets);
                // The packet is queued before the message is sent, so the pre-decode thread finds
                // it when the message runs.
                Player.this.videoStream.readyPackets.add(outPacket);
                Player.this.videoStream.preDecodeHandler.sendMessage(queueMessage);
            }
        }

        /**
         * Requires uninitialized, so a load while a demuxer is live throws and becomes a "Demuxer
         * error". Callbacks are routed to this thread and the current jitter buffer duration is
         * applied.
         */
        private void loadDemuxer(URI uri) {

            try {
                Player.this.lock.lock();
                if (this.state != DemuxerState.uninitialized)
                    throw new IllegalStateException("Cannot load demuxer in state '" + this.state + "'");
                this.demuxer = new RTSPDemuxer(uri);
                this.demuxer.setDemuxerListener(this, this.handler);

                this.demuxer.initDemuxer();
                this.demuxer.setJitterBufferDuration(Player.this.jitterBufferDurationMs);
                this.state = DemuxerState.loading;
            }
            finally {
                Player.this.lock.unlock();
            }
        }

        /**
         * Accepts readyToPlay or playRequested only; reading starts here only if the surface is
         * already ready, otherwise SetVideoReadyForInit starts it.
         */
        private void startDemuxer() {

            try {
                Player.this.lock.lock();
                if (this.state != DemuxerState.readyToPlay && this.state != DemuxerState.playRequested)
                    throw new IllegalStateException("Cannot start demuxer in state " + this.state);
                this.demuxer.startDemuxer();
                this.state = DemuxerState.playing;
                if (this.videoDecoderReadyForInit)
                    this.handler.sendEmptyMessage(DemuxerInfo.kAction_GetPackets);
            }
            finally {
                Player.this.lock.unlock();
            }
        }

        /**
         * Releases the RTSPDemuxer, then the packets lent to it, then returns to uninitialized so
         * a new load is accepted.
         */
        private void stopDemuxer() {

            try {
                Player.this.lock.lock();
                if (this.demuxer != null) {
                    this.demuxer.release();
                    this.demuxer = null;
                }
            }
            finally {
                Player.this.lock.unlock();
            }

            for (Packet packet : this.queuedPackets)
                packet.release();
            this.queuedPackets.clear();

            try {
                Player.this.lock.lock();
                this.state = DemuxerState.uninitialized;
            }
            finally {
                Player.this.lock.unlock();
            }
        }

        @Override
        public boolean handleMessage(Message msg) {

            // Any throwable from an action becomes a "Demuxer error" dispatch, which stops the
            // player while the looper keeps running.
            try {
                switch (msg.what) {
                    case DemuxerInfo.kAction_Load:
                        this.loadDemuxer((URI) msg.obj);
                        break;

                    case DemuxerInfo.kAction_Start:
                        this.startDemuxer();
                        break;

                    case DemuxerInfo.kAction_GetPackets:
                        this.sendNextPacket();
                        break;

                    case DemuxerInfo.kAction_Stop:
                        this.stopDemuxer();
                        break;

                    case DemuxerInfo.kAction_RecyclePackets: {

                        // With a live demuxer, returned packets are lent back and a read is queued
                        // at the front so decoding continues; with none they are released.
                        if (this.demuxer != null) {

                            Packet packet;
                            do {
                                packet = Player.this.demuxerInfo.packetsToRecycle.peek();
                                if (packet != null) {
                                    Player.this.demuxerInfo.packetsToRecycle.remove(packet);
                                    this.demuxer.queuePacket(packet);
                                    this.queuedPackets.add(packet);
                                }
                            }
                            while (packet != null);
                            this.handler.sendMessageAtFrontOfQueue(this.handler.obtainMessage(DemuxerInfo.kAction_GetPackets));
                        } else {
                            Packet packet;
                            do {
                                packet = Player.this.demuxerInfo.packetsToRecycle.peek();
                                if (packet != null) {
                                    Player.this.demuxerInfo.packetsToRecycle.remove(packet);
                                    packet.release();
                                }
                            }
                            while (packet != null);
                        }
                    }
                    break;
                    case DemuxerInfo.kAction_SetVideoReadyForInit:

                        // False only records the flag; true also starts reading if playback has
                        // already begun.
                        this.videoDecoderReadyForInit = (Boolean)msg.obj;
                        if (!this.videoDecoderReadyForInit)
                            break;

                        try {
                            Player.this.lock.lock();
                            if (this.state == DemuxerState.playing)
                                this.handler.sendEmptyMessage(DemuxerInfo.kAction_GetPackets);
                        }
                        finally {
                            Player.this.lock.unlock();
                        }
                        break;

                    case DemuxerInfo.kAction_Terminate:
                        this.terminate();
                        break;

                    default:
                        Log.w("RTSP Player", "Unknown demuxer message " + msg.what);
                        break;
                }
            }
            catch (Throwable ex) {
                Player.this.dispatchError("Demuxer error", ex);
            }
            return true;
        }

        /**
         * Releases the demuxer and all lent packets and marks terminated, after which start()
         * throws.
         */
        private void terminate() {

            try {
                Player.this.lock.lock();
                if (this.demuxer != null) {
                    this.demuxer.release();
                    this.demuxer = null;
                }
                for (Packet packet : this.queuedPackets)
                    packet.release();
                this.state = DemuxerState.terminated;
            }
            finally {
                Player.this.lock.unlock();
            }
        }

        /**
         * Unset and A-law codecs are rejected and mu-law is accepted without a codec lookup.
         * Others need a platform decoder: from API 21 MediaCodecList is asked for one matching the
         * full format; before that each decoder's MIME types are scanned.
         */
        private boolean isSupported(SDP.Stream stream, SDP.Stream.Format format) {

            CodecID codec = format.getCodec();
            if (codec == CodecID.kCodec_NotSet || codec == CodecID.kCodec_ALaw)
                return false;
            if (codec == CodecID.kCodec_MuLaw)
                return true;

            if (Build.VERSION.SDK_INT >= 21) {

                MediaFormat mediaFormat = MediaUtil.createMediaFormat(format, stream.getType() == MediaType.VIDEO);
                MediaCodecList codecList = new MediaCodecList(MediaCodecList.REGULAR_CODECS);
                String name = codecList.findDecoderForFormat(mediaFormat);
                boolean result = name != null;
                if (!result) {
                    Log.w("RTSP Player", "Stream for " + codec + " is not supported.");
                    Log.w("RTSP Player", "Media format: " + mediaFormat.toString());
                }
                return result;
            }
            else {

                final String type = MediaUtil.getMimeType(format.getCodec());
                if (type == null)
                    return false;

                final int numCodecs = MediaCodecList.getCodecCount();
                for (int i = 0; i < numCodecs; i++) {
                    final MediaCodecInfo info = MediaCodecList.getCodecInfoAt(i);
                    if (info.isEncoder())
                        continue;
                    final String[] types = info.getSupportedTypes();
                    if (types != null) {
                        for (int j = 0; j < types.length; j++) {
                            if (type.equalsIgnoreCase(types[j]))
                                return true;
                        }
                    }
                }
                return false;
            }
        }

        /**
         * Called once the stream description is available: picks at most one video and one audio
         * format, enables their tracks and asks the server to set them up; no playable track is an
         * error.
         */
        @Override
        public void onDemuxerInitialized(RTSPDemuxer demuxer) {

            try {
                Player.this.lock.lock();
                // Set up.
                final SDP desc = demuxer.getSDP();
                Player.this.videoStream.format = null;
                Player.this.audioStream.format = null;

                // Before we can set up the track, we have to filter for support and one-stream-only.
                final int count = desc.getStreamCount();
                for (int i = 0; i < count; i++) {

                    SDP.Stream stream = desc.getStream(i);
                    final boolean isVideo = stream.getType() == MediaType.VIDEO;
                    final boolean isAudio = stream.getType() == MediaType.AUDIO;
                    if (!isVideo && !isAudio)
                        continue;
                    // The first video and first audio stream with a supported format are used;
                    // within a stream the last supported format listed wins, since each match
                    // overwrites the previous.
                    if (isVideo && Player.this.videoStream.format != null)
                        continue;
                    if (isAudio && Player.this.audioStream.format != null)
                        continue;

                    final int numFormats = stream.getFormatCount();
                    for (int j = 0; j < numFormats; j++) {

                        SDP.Stream.Format format = stream.getFormatByIndex(j);
                        if (isSupported(stream, format)) {
                            if (isVideo)
                                Player.this.videoStream.format = format;
                            else
                                Player.this.audioStream.format = format;
                        }
                    }
                }

                if (Player.this.videoStream.format == null && Player.this.audioStream.format == null) {
                    Player.this.dispatchError("No playable tracks found", null);
                    return;
                }

                // Interleaved channels go in pairs from 0: video gets 0 and 1, audio the next
                // pair, 2 and 3, or 0 and 1 when there is no video.
                int index = 0;
                if (Player.this.videoStream.format != null) {
                    if (!Player.this.interleaved)
                        demuxer.setUseTrack(Player.this.videoStream.format.rtpPayloadType, true);
                    else
                        demuxer.setUseTrackInterleaved(Player.this.videoStream.format.rtpPayloadType, true, index++, index++);
                }
                if (Player.this.audioStream.format != null) {
                    if (!Player.this.interleaved)
                        demuxer.setUseTrack(Player.this.audioStream.format.rtpPayloadType, true);
                    else
                        demuxer.setUseTrackInterleaved(Player.this.audioStream.format.rtpPayloadType, true, index++, index++);
                }

                demuxer.setupServerTracks();
                this.state = DemuxerState.settingUp;
            }
            finally {
                Player.this.lock.unlock();
            }
        }

        /**
         * Ignored unless setup was requested. For H.264 video it lends five empty packets sized
         * from the stream's H.264 level, or 1 MiB when the level gives 0, for the demuxer to fill.
         */
        @Override
        public void onDemuxerSetup(RTSPDemuxer demuxer) {

            try {
                Player.this.lock.lock();
                if (this.state != DemuxerState.settingUp)
                    return;

                if (Player.this.videoStream.format != null && Player.this.videoStream.format.getCodec() == CodecID.kCodec_H264) {

                    int maxBytes = MediaUtil.getMaxVidBuffer(Player.this.videoStream.format.getH264LevelIDC());
                    if (maxBytes == 0)
                        maxBytes = 1024 * 1024;
                    int packetCount = 5;
                    for (int j = 0; j < packetCount; j++) {
                        final NativePacket packet = new NativePacket(maxBytes);
                        packet.setStreamIndex(Player.this.videoStream.format.rtpPayloadType);
                        demuxer.queuePacket(packet);
                        this.queuedPackets.add(packet);
                    }
                }

                this.state = DemuxerState.readyToPlay;
                // Read and cleared together under the lock, so one setup after a fallback
                // auto-plays and later ones report buffered.
                final boolean autoPlay = Player.this.restarting;
                Player.this.restarting = false;
                if (autoPlay) {
                    Player.this.play();
                } else {
                    Player.this.dispatchLoaded();
                }
            }
            finally {
                Player.this.lock.unlock();
            }
        }

        /**
         * During a fallback it restores the default read timeout and reloads the current URI, now
         * with interleaved tracks; otherwise the listener is told of the teardown.
         */
        @Override
        public void onDemuxerTornDown(RTSPDemuxer demuxer) {

            final URI uri = Player.this.restarting ? Player.this.currURI : null;

            if (uri != null) {
                try {
                    Player.this.lock.lock();
                    Player.this.videoStream.packetReadTimeoutMs = StreamInfo.DEFAULT_TIMEOUT_MS;
                    DemuxerInfo.this.load(uri);
                }
                finally {
                    Player.this.lock.unlock();
                }
            }
            else {
                Player.this.dispatchTornDown(this);
            }
        }
    }
}
