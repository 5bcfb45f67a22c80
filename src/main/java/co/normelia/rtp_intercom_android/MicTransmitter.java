/*
 * Streams microphone audio to an RTSP server through a native RTP transmitter. After
 * setAudioEngine and setupTransmitter open an RTSPAnnounceClient, the client's callbacks drive the
 * rest. On connect, the native transmitter is created, wired to the engine and SSRC, and its send
 * ports are announced. Once the server is available, the destination port is set and any pause or
 * resume requested earlier is applied. Ready and error notices are posted to the main looper, and
 * tearDown stops the client, the native transmitter and the engine reference together.
 */
package co.normelia.rtp_intercom_android;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.IOException;
import java.net.URI;
import java.util.Random;

public class MicTransmitter implements RTSPAnnounceClient.Listener {

    private static final String TAG = "Mic Transmitter";

    static {
        // A load failure is only logged, so the class still initialises and the failure surfaces
        // at the first native call.
        try
        {
            System.loadLibrary("gateicom");
            Log.i(TAG, "Loaded gateicom library");
        }
        catch (Throwable exc)
        {
            Log.e(TAG, "Error loading gateicom library", exc);
        }
    }

    public interface Listener {
        void micTransmitterReady();
        void micTransmitterStopped();
        void micTransmitterAsyncError(String component, String detail);
    }

    private RTSPAnnounceClient rtspAnnounce;
    private int kOutputSamplingRate = 16000;
    private URI rtspURI;
    private long micTransmitterRef;
    private AudioEngine audioEngine;
    private Listener listener;
    private boolean haveError = false;
    private Handler handler = new Handler(Looper.getMainLooper());
    private boolean resumeOnceReady = false;
    private boolean pauseOnceReady = false;
    private boolean stopRequested = false;
    private CodecID codec;
    private long ssrc;

    public MicTransmitter(URI rtspURI, CodecID codec) {

        this.rtspURI = rtspURI;
        this.codec = codec;
        // Masks the random long to its low 32 bits, giving a value from 0 to 4294967295 to fit the
        // 32-bit RTP SSRC.
        ssrc = (new Random()).nextLong() & 0xffffffffL;
        Log.i(TAG, "Created SSRC: " + ssrc);
    }

    public void setListener(Listener listener)
    {
        this.listener = listener;
    }

    public void setupTransmitter() throws IOException {

        if (audioEngine == null) {
            throw new IllegalStateException("Audio engine must be set.");
        } else if (!audioEngine.hasRecordPermission()) {
            throw new IllegalStateException("Record permission must be permitted before mic audio can be sent.");
        }

        // Resetting the flags lets a transmitter be set up again after a stop.
        stopRequested = false;
        haveError = false;
        resumeOnceReady = false;
        pauseOnceReady = false;

        rtspAnnounce = new RTSPAnnounceClient(rtspURI, codec, kOutputSamplingRate, this);
        rtspAnnounce.setSSRC(ssrc);
        rtspAnnounce.open();
    }

    public void resumeTransmitter() {

        if (micTransmitterRef == 0) {
            resumeOnceReady = true;
            pauseOnceReady = false;
            Log.i(TAG, "Resuming after ready.");
            return;
        }

        resumeNative(micTransmitterRef);
    }

    public void pauseTransmitter() {

        if (micTransmitterRef == 0) {
            // With both flags set, the transmitter will be resumed and then paused at once when
            // the server becomes available.
            resumeOnceReady = true;
            pauseOnceReady = true;
            Log.i(TAG, "Pausing after ready.");
            return;
        }

        pauseNative(micTransmitterRef);
    }

    public void stopTransmitter() {
        tearDown();
    }

    public void setAudioEngine(AudioEngine audioEngine) {

        // The new reference is taken before the old one is released, so passing the engine already
        // held does not drop it; a null from addRef is rejected only after the swap.
        AudioEngine engineRef = audioEngine.addRef();

        if (this.audioEngine != null) {
            this.audioEngine.release();
        }

        this.audioEngine = engineRef;

        if (this.audioEngine == null) {
            throw new IllegalStateException("Audio engine is in a destroyed state.");
        }
    }

    @Override
    public void onRTSPServerAvailable() {

        try {
            // A stop requested while connecting leaves the native transmitter idle and sends no
            // ready notice.
            if (stopRequested) {
                return;
            }

            setRTPDestinationPort(micTransmitterRef, rtspAnnounce.getTransmitToPort());

            if (resumeOnceReady) {
                resumeNative(micTransmitterRef);

                if (pauseOnceReady) {
                    pauseNative(micTransmitterRef);
                }
            }
            resumeOnceReady = false;
            pauseOnceReady = false;

        } catch (Exception ex) {
            // Set so that a later onRTSPServerTeardown does not also report a normal stop.
            haveError = true;
            rtspAnnounce.tearDown();

            final Listener currListener = listener;
            if (currListener == null) {
                return;
            }
            handler.post(new Runnable() {
                @Override
                public void run() {
                    currListener.micTransmitterAsyncError("Mic Transmitter", ex.getMessage());
                }
            });
            return;
        }

        final Listener currListener = listener;
        if (currListener == null) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Checked again when the post runs, since a stop may arrive between posting and
                // running.
                if (!stopRequested) {
                    currListener.micTransmitterReady();
                }
            }
        });
    }

    @Override
    public void onRTSPServerTeardown() {

        if (haveError) {
            return;
        }

        listener.micTransmitterStopped();
    }

    @Override
    public void onRTSPAnnounceError(final String msgId, int errorCode) {

        if (stopRequested) {
            return;
        }

        listener.micTransmitterAsyncError("RTSP Client", msgId);
    }

    @Override
    public void onRTSPServerConnected() {

        micTransmitterRef = createRefNative(
            rtspAnnounce.getHostAddress(),
            rtspAnnounce.getRTPPayloadType(),
            16000,
            kOutputSamplingRate,
            codec.ordinal()
        );

        // A zero handle means native creation failed; nothing is announced in that case.
        if (micTransmitterRef == 0) {
            listener.micTransmitterAsyncError("Mic Transmitter","Error creating RTP transmitter.");
            return;
        }

        setAudioEngine(micTransmitterRef, audioEngine.nativeRef());

        setupNative(micTransmitterRef);
        setSSRCNative(micTransmitterRef, ssrc);

        // The ports are read after setupNative and given to the client before announceStream is
        // called.
        rtspAnnounce.setTransmitFromRTPPort(getRTPSendFromPort(micTransmitterRef));
        rtspAnnounce.setTransmitFromRTCPPort(getRTCPSendFromPort(micTransmitterRef));

        rtspAnnounce.announceStream();
    }

    private void onAsyncError(final String component, final String detail) {

        haveError = true;
        tearDown();

        handler.post(new Runnable() {
            @Override
            public void run() {
                if (stopRequested) {
                    return;
                }
                listener.micTransmitterAsyncError(component, detail);
            }
        });
    }

    private void tearDown() {

        // Set first so that callbacks arriving during the teardown are ignored.
        stopRequested = true;
        boolean haveAnnounce = rtspAnnounce != null;

        if (haveAnnounce) {
            try {
                // Failures here are swallowed so the native stop and engine release below still
                // run.
                rtspAnnounce.tearDown();
            } catch (Throwable exc) {
            }
        }

        long ref = micTransmitterRef;
        // The field is zeroed before stopNative so that pause and resume calls made afterwards
        // take the not-ready path instead of reaching the stopped handle.
        micTransmitterRef = 0;
        if (ref != 0) {
            stopNative(ref);
        }

        if (audioEngine != null) {
            audioEngine.release();
        }
        audioEngine = null;

        final Listener currListener = listener;

        // Without an announce client, no server teardown callback can report the stop, so it is
        // posted here; otherwise the stop is left to onRTSPServerTeardown.
        if (!haveAnnounce && currListener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    currListener.micTransmitterStopped();
                }
            });
        }
    }

    public void setFixedRTPPayloadSize(int size) {
        // Before onRTSPServerConnected or after tearDown, the handle passed is 0.
        setFixedRTPPayloadSizeNative(micTransmitterRef, size);
    }

    /**
     * Each native method other than createRefNative takes the handle that createRefNative
     * returned.
     */
    private native void setAudioEngine(long micTransmitterRef, long audioEngineRef);
    private native long createRefNative(String host, int rtpPayloadType, int samplingRate, int micSamplingRate, int codec);
    private native int getRTPSendFromPort(long ref);
    private native int getRTCPSendFromPort(long ref);
    private native void setRTPDestinationPort(long ref, int port);
    private native void setupNative(long ref);
    private native void setSSRCNative(long ref, long ssrc);
    private native void setFixedRTPPayloadSizeNative(long ref, int size);
    private native void resumeNative(long ref);
    private native void pauseNative(long ref);
    private native void stopNative(long ref);

}
