/*
 * Holds a server URL, a Context and a SurfaceView, and start builds an RTSPControl from them.
 * teardown and getState both go to that control, so calling either before start throws
 * NullPointerException.
 */
package co.normelia.rtp_intercom_android;

import android.content.Context;
import android.util.Log;
import android.view.SurfaceView;

public class RTSPHandler {

    private String serverUrl;
    private Context context;
    private SurfaceView surfaceView;
    private RTSPControl rtspControl;

    public RTSPHandler(String serverUrl, Context context, SurfaceView surfaceView) {
        this.serverUrl = serverUrl;
        this.context = context;
        this.surfaceView = surfaceView;

    }

    public void teardown(){
        this.rtspControl.RTSPTeardown();
    }

    public String getState(){ return this.rtspControl.getState(); }

    public void start () {

        this.rtspControl = new RTSPControl(this.serverUrl, this.context, this.surfaceView);
        Log.d("SERVER_URL",this.serverUrl);

    }



}
