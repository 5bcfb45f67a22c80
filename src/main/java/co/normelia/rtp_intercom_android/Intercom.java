/*
 * Connects a microphone transmitter, which sends mu-law audio to one URI, with one or two media
 * players that receive video and/or audio, all sharing one AudioEngine. Each component reports its
 * events through a private listener that sets that component's own state field.
 * dispatchIfStateChanged then tells the client Listener that the intercom is ready or stopped only
 * once every tracked component agrees with the transmitter. Errors skip that check and are passed
 * on at once. setup() builds the components, and must run before start(), pauseMicrophone() or
 * resumeMicrophone().
 */
package co.normelia.rtp_intercom_android;

import android.util.Log;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.net.URI;

/**
 * This class wires up the plumbing to play media and send audio
 * into the intercom.
 */

public class Intercom {
    private static final String TAG = "Intercom";

    /**
     * Per-component lifecycle. ERROR is set only by error callbacks, which report through
     * dispatchError rather than through the state-agreement check.
     */
    private enum State {
        STOPPED,
        READY,
        ERROR,
        TORN_DOWN,
    }

    public interface Listener {
        void onIntercomReady(Intercom theIntercom);
        void onIntercomStopped(Intercom theIntercom);
        void onIntercomError(Intercom theIntercom, String tag, Throwable e);
    }

    private Listener listener;

    private MicTransmitter micTransmitter;

    private Player player;
    private Player audioPlayer;
    private SurfaceHolder surfaceHolder;
    private AudioEngine audioEngine;

    private URI videoSrcURI;
    private URI audioSrcURI;
    private URI micDstURI;

    private State micTxState = State.STOPPED;
    private State playerState = State.STOPPED;
    private State audioPlayerState = State.STOPPED;
    /**
     * Holds the last state announced to the client, so the same agreed state is not dispatched
     * twice.
     */
    private State intercomState = State.STOPPED;

    public Intercom(URI videoSrc, URI audioSrc, URI transmitURI)
    {
        if(videoSrc == null && audioSrc == null) {
            throw new IllegalArgumentException("Must specify an audio or video source.");
        }

        if(transmitURI == null) {
            throw new IllegalArgumentException("Transmit URL is not set.");
        }

        // videoSrcURI can often be the same as the audioSrcURI.
        if(videoSrc != null && videoSrc.equals(audioSrc)) {
            audioSrc = null;
        }

        videoSrcURI = videoSrc;
        audioSrcURI = audioSrc;
        micDstURI = transmitURI;
    }

    public Player getPlayer() {
        return player;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * The transmitter reports errors as two strings, so they are joined as "between: e" and passed
     * on with a null Throwable.
     */
    private class TxListener implements MicTransmitter.Listener {
        @Override
        public void micTransmitterReady() {
            Log.i(TAG, "Mic transmitter is ready.");
            micTxState = State.READY;
            dispatchIfStateChanged();
        }

        public void micTransmitterStopped() {
            Log.i(TAG, "Mic transmitter is torn down.");
            micTxState = State.TORN_DOWN;
            dispatchIfStateChanged();
        }

        public void micTransmitterAsyncError(String between, String e) {
            Log.i(TAG, "Mic transmitter error.");
            micTxState = State.ERROR;
            dispatchError(between + ": " + e, null);
        }
    }

    /**
     * Both media end and teardown map to TORN_DOWN, so either one counts toward the intercom
     * stopping.
     */
    private class AudioPlayerListener implements Player.Listener {
        @Override
        public void onPlayerBuffered(Player aPlayer) {
            Log.i(TAG, "Audio player is ready.");
            audioPlayerState = State.READY;
            dispatchIfStateChanged();
        }

        public void onPlayerMediaEnded(Player aPlayer) {
            Log.i(TAG, "Audio player media ended.");
            audioPlayerState = State.TORN_DOWN;
            dispatchIfStateChanged();
        }

        public void onPlayerError(Player aPlayer, String between, Throwable e) {
            Log.i(TAG, "Audio player error.");
            audioPlayerState = State.ERROR;
            dispatchError(between, e);
        }

        public void onPlayerTearDown(Player aPlayer) {
            Log.i(TAG, "Audio player is torn down");
            audioPlayerState = State.TORN_DOWN;
            dispatchIfStateChanged();
        }
    }

    private class PlayerListener implements Player.Listener {
        @Override
        public void onPlayerBuffered(Player aPlayer) {
            Log.i(TAG, "Player buffered.");
            playerState = State.READY;
            dispatchIfStateChanged();
        }

        public void onPlayerMediaEnded(Player aPlayer) {
            Log.i(TAG, "Player media ended.");
            playerState = State.TORN_DOWN;
            dispatchIfStateChanged();
        }

        public void onPlayerError(Player aPlayer, String between, Throwable e) {
            Log.i(TAG, "Player error.");
            playerState = State.ERROR;
            dispatchError(between, e);
        }

        public void onPlayerTearDown(Player aPlayer) {
            Log.i(TAG, "Player torn down.");
            playerState = State.TORN_DOWN;
            dispatchIfStateChanged();
        }
    }

    /**
     * Returns early while any tracked component differs from the transmitter. Trace with no audio
     * URI: mic READY and player STOPPED gives a mismatch, so nothing happens. Once the player
     * buffers, both are READY, intercomState moves from STOPPED to READY and dispatchReady fires
     * once.
     */
    private void dispatchIfStateChanged() {
        // MicTransmitter is the 'primary' component, all other mediators should
        // ensure that they are in the same state before our app is allowed to continue,
        boolean didStateChange = (micTxState != playerState);

        // If an audio track wasn't provided then we are only managing one player.
        if(audioSrcURI != null) {
            // |= keeps any mismatch already found with the video player.
            didStateChange |= (micTxState != audioPlayerState);
        }

        if(didStateChange) {
            return;
        }

        // If the new state didn't get posted yet.
        if(micTxState != intercomState) {
            intercomState = micTxState;

            // Only READY and TORN_DOWN are announced here. Any other agreed state is only logged.
            switch (intercomState) {
                case READY:
                    dispatchReady();
                    break;
                case TORN_DOWN:
                    dispatchTornDown();
                    break;
                default:
                    Log.e(TAG, "Unhandled state change: " + intercomState);
            }
        }
    }

    public void setup() throws IOException {
        // Silently drops any earlier components, so their listeners cannot push stale callbacks
        // into the new run's state fields.
        tearDown(true);

        audioEngine = new AudioEngine();
        micTransmitter = new MicTransmitter(micDstURI, CodecID.kCodec_MuLaw);
        micTransmitter.setAudioEngine(audioEngine);
        micTransmitter.setListener(new TxListener());

        if(videoSrcURI != null) {
            player = new Player();

            if(surfaceHolder != null) {
                player.setSurfaceHolder(surfaceHolder);
            }

            // Route this player's audio to the audioEngine only if there is no separate audio track.
            if(audioSrcURI == null) {
                player.setAudioEngine(audioEngine);
            }

            player.setListener(new PlayerListener());
            player.load(videoSrcURI);

        }

        if(audioSrcURI != null) {
            audioPlayer = new Player();
            audioPlayer.setAudioEngine(audioEngine);
            audioPlayer.setListener(new AudioPlayerListener());
            audioPlayer.load(audioSrcURI);
        }

        // The transmitter is set up after both players have started loading. Its ready callback is
        // still matched against their states before anything is dispatched.
        micTransmitter.setupTransmitter();
    }

    /**
     * Starts playback only. The transmitter is set up in setup(), and this method does not touch
     * it.
     */
    public void start() {
        if(player != null) {
            player.play();
        }

        if(audioPlayer != null) {
            audioPlayer.play();
        }
    }

    public void setPlaybackVolume(float newVolume) {
        if(player != null) {
            player.setVolume(newVolume);
        }

        if(audioPlayer != null) {
            audioPlayer.setVolume(newVolume);
        }
    }

    /**
     * micTransmitter exists only between setup() and a teardown, so this must not be called
     * outside that window.
     */
    public void pauseMicrophone() {
        micTransmitter.pauseTransmitter();
    }

    public void resumeMicrophone() {
        micTransmitter.resumeTransmitter();
    }

    /**
     * A non-silent teardown keeps the listeners attached, so any teardown callbacks the components
     * emit still drive dispatchIfStateChanged and the client's stopped notification.
     */
    public void stop() {
        tearDown(false);
    }

    public void setSurfaceHolder(SurfaceHolder newHolder) {
        if(player != null) {
            player.setSurfaceHolder(newHolder);
        }

        // Stored even with no player yet, so a player created by a later setup() picks it up.
        surfaceHolder = newHolder;
    }

    /**
     * Releases the video player, then the audio player, then the transmitter. Each reference is
     * nulled, so a second call does nothing.
     */
    private void tearDown(boolean isSilent) {
        // A silent teardown detaches the listeners first, so setup() can start from a clean slate.
        if(player != null) {
            if(isSilent) {
                player.setListener(null);
            }

            player.stop();
            player = null;
        }

        if(audioPlayer != null) {
            if(isSilent) {
                audioPlayer.setListener(null);
            }

            audioPlayer.stop();
            audioPlayer = null;
        }

        if(micTransmitter != null) {
            if(isSilent) {
                micTransmitter.setListener(null);
            }

            micTransmitter.stopTransmitter();
            micTransmitter = null;
        }
    }

    private void dispatchError(String errorMsg, Throwable e) {
        // Reads the field once, so the null check and the call both use the same listener even if
        // setListener runs in between.
        Listener currListener = this.listener;
        if(currListener != null) {
            currListener.onIntercomError(this, errorMsg, e);
        }
    }

    private void dispatchReady() {
        Listener currListener = this.listener;
        if(currListener != null) {
            currListener.onIntercomReady(this);
        }
    }

    private void dispatchTornDown() {
        Listener currListener = this.listener;
        if(currListener != null) {
            currListener.onIntercomStopped(this);
        }
    }
}
