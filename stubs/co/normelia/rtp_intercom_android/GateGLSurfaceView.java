package co.normelia.rtp_intercom_android;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * STAND-IN for the library's GL video view: a plain SurfaceView that renders nothing itself.
 * It only hands its Surface to a Listener (Player implements it), and the decoder then puts the
 * decoded frames on that Surface. No GL renderer, scaling or drawing of its own is done here.
 */
public class GateGLSurfaceView extends SurfaceView implements SurfaceHolder.Callback {

    /**
     * Told when the view's Surface can take frames.
     */
    public interface Listener {
        void onSurfaceReady(Surface surface);
    }

    private Listener listener;

    public GateGLSurfaceView(Context context) {
        super(context);
        getHolder().addCallback(this);
    }

    public GateGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
    }

    /**
     * A listener set after the Surface exists is told at once.
     */
    public void setListener(Listener listener) {
        this.listener = listener;
        Surface surface = getHolder().getSurface();
        if (listener != null && surface != null && surface.isValid()) {
            listener.onSurfaceReady(surface);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Listener l = listener;
        if (l != null) {
            l.onSurfaceReady(holder.getSurface());
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }
}
