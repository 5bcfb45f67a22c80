package co.normelia.rtp_intercom_android;

import android.content.Context;
import android.util.Log;
import android.view.SurfaceView;

import java.net.URI;

/**
 * One RTSP playback session for RTSPHandler: a Player that loads serverUrl onto the SurfaceView
 * and plays once buffered. getState names the Player.State the session is in.
 */
public class RTSPControl implements Player.Listener {

    private static final String TAG = "RTSPControl";

    private Player player;
    private AudioEngine audioEngine;
    private volatile Player.State state = Player.State.STOPPED;

    public RTSPControl(String serverUrl, Context context, SurfaceView surfaceView) {
        try {
            audioEngine = new AudioEngine(context);
            player = new Player();
            player.setListener(this);
            if (surfaceView != null) {
                player.setSurfaceHolder(surfaceView.getHolder());
            }
            player.setAudioEngine(audioEngine);
            state = Player.State.LOADING;
            player.load(new URI(serverUrl));
        } catch (Exception e) {
            Log.e(TAG, "Cannot start RTSP session for " + serverUrl, e);
            RTSPTeardown();
        }
    }

    /**
     * Stops and releases the player; the session cannot be restarted.
     */
    public void RTSPTeardown() {
        state = Player.State.TEARING_DOWN;
        if (player != null) {
            player.stop();
            player.release();
            player = null;
        }
        if (audioEngine != null) {
            audioEngine.release();
            audioEngine = null;
        }
        state = Player.State.STOPPED;
    }

    public String getState() {
        return state.name();
    }

    @Override
    public void onPlayerBuffered(Player p) {
        state = Player.State.LOADED;
        p.play();
        state = Player.State.PLAYING;
    }

    @Override
    public void onPlayerError(Player p, String error, Throwable ex) {
        Log.e(TAG, "Player error: " + error, ex);
        state = Player.State.STOPPED;
    }

    @Override
    public void onPlayerTearDown(Player p) {
        state = Player.State.STOPPED;
    }

    @Override
    public void onPlayerMediaEnded(Player p) {
        state = Player.State.STOPPED;
    }
}
