/*
 * Shows a gate's live RTSP video, lets the user talk through the gate's audio endpoint, and drives
 * a slider that locks or unlocks the gate. Intent extras are read first and the layout is
 * inflated; onStart then renders the cached gate or fetches it from the API. Rendering starts the
 * video Player, and Pusher events on the gate's channel feed updateState, which replaces the gate
 * state and stops playback when the video endpoint moves. The lock slider writes the desired state
 * locally, persists it, redraws, then calls the API. The gate field, the persisted gate and the
 * audioEngine shared by the player and mic transmitter are the main shared state, and onStop tears
 * down playback, Wi-Fi locks and any pending gate request.
 */
package co.normelia.android.activities;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.OnClick;

import co.normelia.android.NormeLiaApplication;
import co.normelia.android.R;
import co.normelia.android.models.Gate;
import co.normelia.android.models.State;
import co.normelia.android.pojos.RefreshListener;
import co.normelia.rtp_intercom_android.AudioEngine;
import co.normelia.rtp_intercom_android.CodecID;
import co.normelia.rtp_intercom_android.MicTransmitter;
import co.normelia.rtp_intercom_android.Player;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.newrelic.agent.android.instrumentation.BitmapFactoryInstrumentation;
import com.pusher.client.Pusher;
import com.pusher.client.channel.Channel;
import com.pusher.client.channel.SubscriptionEventListener;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;

import ng.max.slideview.SlideView;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class LiveViewActivity extends BaseActivity implements MicTransmitter.Listener, Player.Listener, SurfaceHolder.Callback, RefreshListener {
    /**
     * Passed to MicTransmitter.setFixedRTPPayloadSize when startStreaming builds the transmitter.
     */
    private static final int FIXED_RTP_PAYLOAD_SIZE = 128;
    /**
     * Intent extra key under which onResume keeps the chronometer base, so the elapsed time
     * carries on across resumes instead of restarting at zero.
     */
    private static final String START_TIME = "start_time";
    /**
     * Created in onStart and handed to both the video player and the mic transmitter; stopPlayback
     * and onDestroy release it and set it to null.
     */
    private AudioEngine audioEngine;
    /**
     * Replaced by startVideo and cleared by stopPlayback; onResume reads it under the activity's
     * monitor.
     */
    private Player player;
    /**
     * Built lazily on the first talk tap; set back to null only in micTransmitterStopped.
     */
    private MicTransmitter micTransmitter;
    /**
     * Current gate: loaded from persistence in load, replaced by a successful requestGate, given
     * new state by updateState, and its desired lock state is changed by callLock and callUnlock.
     */
    private Gate gate;
    /**
     * Both locks are created once in load, acquired there and released in onStop.
     */
    private WifiManager.MulticastLock multicastLock;
    private WifiManager.WifiLock wifiLock;

    /**
     * Channel and listeners are kept so initPusher can unbind the previous listeners before
     * binding fresh ones, which stops each event from reaching updateState more than once.
     */
    private Channel channel;
    private SubscriptionEventListener storyEventListener;
    private SubscriptionEventListener stateEventListener;

    /**
     * Set by startVideoPlayback and read by surfaceCreated.
     */
    private String playbackURL;
    /**
     * Channel name taken from the gate in initPusher and reused by unsubscribePusher.
     */
    private String pusherChannel;

    @BindView(R.id.surfaceView)
    SurfaceView surfaceView;
    @BindView(R.id.videoViewLayout)
    ViewGroup videoViewLayout;
    @BindView(R.id.voiceLinearLayout)
    LinearLayout voiceLinearLayout;
    @BindView(R.id.voiceImageView)
    ImageView voiceImageView;
    @BindView(R.id.voiceTextView)
    TextView voiceTextView;
    @BindView(R.id.endLinearLayout)
    LinearLayout endLinearLayout;
    @BindView(R.id.playTimeChronometer)
    Chronometer playTimeChronometer;
    @BindView(R.id.eventNameView)
    TextView eventNameView;
    @BindView(R.id.gateNameView)
    TextView gateNameView;
    @BindView(R.id.slideView)
    SlideView slideView;
    @BindView(R.id.slideViewCancel)
    SlideView slideViewCancel;
    @BindView(R.id.slideViewRelativeLayout)
    RelativeLayout slideViewRelativeLayout;
    @BindView(R.id.loadingImageView)
    ImageView loadingImageView;
    @BindView(R.id.loadingRelativeLayout)
    RelativeLayout loadingRelativeLayout;

    @BindView(R.id.btn_emergency)
    Button btnEmergency;

    /**
     * Taken from the intent extras; renderGate shows it only when it is non-empty.
     */
    private String eventName;

    private MediaPlayer androidPlayer;
    /**
     * In-flight gate request, read and written under the activity's monitor; onStop cancels it and
     * callbacks clear it only while it is still the current call.
     */
    private Call<Gate> getGateCall;
    /**
     * When true, onStart fetches the gate from the API even if one is already loaded.
     */
    private boolean fromPush;

    /**
     * True while mic audio is being sent; startStreaming toggles it, and stopPlayback and
     * micTransmitterStopped reset it.
     */
    private boolean transmitting;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With setupView false this always calls setup, which inflates the layout; that must
        // happen before videoViewLayout is read a few lines below.
        checkIntentForExtras(getIntent(), false);
        transmitting = false;

        IjkMediaPlayer ijkMediaPlayer = new IjkMediaPlayer();
        // Buffering options for the IjkMediaPlayer built here: a 1 MiB buffer cap, packet
        // buffering off, at least 5 frames, and 100 ms for the first and later high-water marks.
        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "max-buffer-size", 1 * 1024 * 1024);
        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "packet-buffering", 0);
        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "min-frames", 5);
        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "first-high-water-mark-ms", 100);
        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "next-high-water-mark-ms", 100);


        // On a 1080-pixel-wide display the video area becomes 1080 × 9 / 16 = 607.5, truncated to
        // 607 by the int cast.
        int displayWidth = getResources().getDisplayMetrics().widthPixels;
        ViewGroup.LayoutParams videoLayoutParams = videoViewLayout.getLayoutParams();
        // 16:9 video area across the full display width
        videoLayoutParams.height = (int) (displayWidth * 9.0 / 16.0);
        videoViewLayout.setLayoutParams(videoLayoutParams);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // A new engine is made on every start because stopPlayback, run from onStop, released and
        // nulled the previous one.
        audioEngine = new AudioEngine(getApplicationContext());
        // A gate already in memory is rendered at once, unless the screen was opened from a push,
        // in which case the gate is requested again.
        if (gate != null && !fromPush) {
            renderGate();
        } else {
            requestGate();
        }
    }

    /**
     * Pusher listeners call this with raw JSON; parsing, the state swap and every view change run
     * on the UI thread. Updates with no parsed state or no reported section are dropped.
     */
    protected void updateState(final String stateJson) {
        runOnUiThread(() -> {
            State state = gson.fromJson(stateJson, State.class);

            // Need to be sure reported is not null
            if (state != null && state.getReported()  != null) {

                if (gate == null || gate.getState() == null || gate.getState().getReported() == null
                        || gate.getState().getReported().getConsumerEndpoint() != null
                        || state.getReported() == null || gate.getState().getReported().getConsumerEndpoint() == null) {
                    // The state is only stored when a comparison is impossible or the endpoints
                    // match. When the old and new consumer endpoints are both present and differ,
                    // for example "cam-a" against "cam-b", the state is stored and playback is
                    // stopped.
                    if (gate == null || gate.getState() == null || gate.getState().getReported() == null
                            || gate.getState().getReported().getConsumerEndpoint() == null
                            || state.getReported().getConsumerEndpoint() == null
                            || gate.getState().getReported().getConsumerEndpoint().equals(state.getReported().getConsumerEndpoint())) {
                        // there wasn't a gate yet, or the consumer endpoint is unchanged
                        if (gate != null)
                            gate.setState(state);
                    } else {
                        // there was a change in the consumer endpoints
                        gate.setState(state);
                        stopPlayback();
                    }

                } else {
                    gate.setState(state);
                    stopPlayback();
                }

                // A live event title from the update replaces the event name from the intent, but
                // an empty title leaves the current text in place.
                if (!TextUtils.isEmpty(state.getLiveEventTitle())) {
                    eventNameView.setText(state.getLiveEventTitle());
                }

                // Must come before renderLockButton, which reads the gate back from persistence
                // rather than from the field.
                getPersistService().putGate(gate);

                renderLockButton();
            }
        });
    }

    @Override
    public void response(ArrayList<Gate> gates) {
        if (gates != null) {
            getPersistService().putGates(gates);
        }

        startVideoPlayback();
    }

    /**
     * Inflates the layout and prepares the screen once per selected gate. In landscape the system
     * bars are hidden in sticky immersive mode, the loading GIF is loaded without disk caching,
     * the lock and cancel sliders are wired to handleLock and handleCancel, and the call timer
     * starts.
     */
    private void setup() {
        setContentView(R.layout.activity_live_view);
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            getWindow().getDecorView()
                    .setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                            View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                            View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN |
                            View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }

        overridePendingTransition(R.anim.do_nothing, R.anim.do_nothing);

        Glide.with(this).load(R.drawable.video_gif).apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE)).into(loadingImageView);

        slideView.setOnSlideCompleteListener(view -> handleLock());

        slideViewCancel.setOnClickListener(view -> handleCancel());
        slideViewCancel.setButtonImage(ContextCompat.getDrawable(this, R.drawable.gate_logo_waiting));

        Chronometer chronometer = findViewById(R.id.playTimeChronometer);
        // The timer counts from now; onResume may move the base back to a stored start time.
        chronometer.setBase(SystemClock.elapsedRealtime());
        chronometer.start();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Passing true re-inflates the layout only when the new intent selects a different gate.
        checkIntentForExtras(intent, true);
    }

    private void checkIntentForExtras(Intent intent, boolean setupView) {
        // Read before any new id is stored, so the check at the end compares the previous
        // selection with the requested one.
        int lastSelectedGateId = getPersistService().getSelectedGateId();
        Bundle bundle = intent.getExtras();
        int gateId = 0;
        if (bundle != null) {
            // Bundle.getInt returns 0 when gate_id is absent, and 0 or negative ids are not
            // persisted.
            gateId = bundle.getInt("gate_id");
            if (gateId > 0) {
                getPersistService().putSelectedGateId(gateId);
            }
            String requestedServer = bundle.getString("environment");
            if (requestedServer != null && !requestedServer.isEmpty()) {
                getPersistService().setRequestedServer(requestedServer);
            }
            // Defaults to false when the extra is missing, but keeps its old value when the intent
            // has no extras at all.
            fromPush = bundle.getBoolean("from_push");
            eventName = bundle.getString("event_name");
        }
        // Example: previous id 7 and extra gate_id 9 stores 9 and re-runs setup; extra 7 or no
        // extra on a new intent keeps the current layout.
        if ((gateId != 0 && lastSelectedGateId != gateId) || !setupView) {
            setup();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        Chronometer chronometer = findViewById(R.id.playTimeChronometer);
        // -1 marks that no start time has been stored yet.
        long startTime = getIntent().getLongExtra(START_TIME, -1);
        if (startTime != -1) {
            chronometer.setBase(startTime);
        }
        chronometer.start();
        // Stores the base so later resumes continue the same count.
        getIntent().putExtra(START_TIME, chronometer.getBase());
        // The subscription is made again on every resume, paired with the unsubscribe in onPause
        // when finishing.
        initPusher();
        synchronized (this) {
            // Only a player that has finished loading is resumed; one still loading starts itself
            // in onPlayerBuffered.
            if (player != null && player.isLoaded()) {
                player.play();
            }
        }
    }

    private void requestGate() {
        // changeApiBaselink(false) is called before every API request this activity makes.
        NormeLiaApplication.getInstance().changeApiBaselink(false);
        final Call<Gate> currGateCall = getApiCalls().getGate(persistService.getSelectedGateId(), getPersistService().getAccessTokenAsHeader());
        // The assignment and enqueue are guarded so onStop's cancel always sees the call it must
        // cancel.
        synchronized (this) {
            getGateCall = currGateCall;
            getGateCall.enqueue(new retrofit2.Callback<Gate>() {
                @Override
                public void onResponse(Call<Gate> call, Response<Gate> response) {
                    // A call cancelled in onStop returns here without touching state or views.
                    if (currGateCall.isCanceled()) {
                        return;
                    }

                    synchronized (LiveViewActivity.this) {
                        // Cleared only if no newer request has replaced this one in the meantime.
                        if (currGateCall == getGateCall)
                            getGateCall = null;
                    }

                    // On 403, 401 or 404 another gate is auto-selected in persistence and nothing
                    // is rendered.
                    if (response.code() == HttpURLConnection.HTTP_FORBIDDEN
                            || response.code() == HttpURLConnection.HTTP_UNAUTHORIZED
                            || response.code() == HttpURLConnection.HTTP_NOT_FOUND) {
                        Log.e(TAG, response.message());
                        getPersistService().autoSelectGateId();
                        return;
                    }

                    if (response.body() == null) {
                        getPersistService().autoSelectGateId();
                        return;
                    }

                    // The fresh gate is persisted before renderGate, because renderLockButton
                    // reads the persisted copy.
                    gate = response.body();
                    getPersistService().putGate(gate);
                    renderGate();
                }

                @Override
                public void onFailure(Call<Gate> call, Throwable t) {
                    synchronized (LiveViewActivity.this) {
                        if (currGateCall == getGateCall)
                            getGateCall = null;
                    }
                    Log.e(TAG, String.valueOf(t.getMessage()));
                    // Network failures only log; the result of ssidIsDevice is not used here.
                    ssidIsDevice();
                }
            });
        }
    }

    private boolean isRecordPermissionDenied() {
        // True when RECORD_AUDIO has not been granted.
        return checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED;
    }

    @Override
    protected void load() {
        // Ids below 1 show a toast and stop before any permission, lock or network work.
        int selectedGateId = getPersistService().getSelectedGateId();
        if (selectedGateId < 1) {
            Toast.makeText(LiveViewActivity.this, "selectedGateId is invalid", Toast.LENGTH_SHORT).show();
            return;
        }

        // get permissions
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (isRecordPermissionDenied()) {
                // The request does not wait for an answer; startStreaming checks the permission
                // again before using the mic.
                requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, 0);
            }
        }

        // setup multicast
        gate = getPersistService().getGateById(selectedGateId);
        WifiManager wm = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // Locks are created once per activity and acquired only when not held, so repeated calls
        // do not stack acquisitions of the reference-counted locks.
        if (wifiLock == null) {
            wifiLock = wm.createWifiLock(WifiManager.WIFI_MODE_FULL_HIGH_PERF, "Intercom");
        }
        if (multicastLock == null) {
            multicastLock = wm.createMulticastLock("Intercom");
        }
        if (!wifiLock.isHeld()) {
            wifiLock.acquire();
        }
        if (!multicastLock.isHeld()) {
            multicastLock.acquire();
        }

        int deliveryId = getIntent().getIntExtra("deliveryId", 0);
        // Without a deliveryId extra the emergency button is never given a click listener and no
        // delivery is fetched.
        if (deliveryId == 0)
            return;

        btnEmergency.setOnClickListener(v -> {

            // The choice is made at click time from the gate field, so it follows any gate change
            // since load.
            if (gate.getAllows().hasEmergencyBtn()) {
                showEmergencyDialog();
            } else {
                showEmergencyNotAvailableDialog(gate.getConversionUrl());
            }
        });

        NormeLiaApplication.getInstance().changeApiBaselink(false);
        getDeliveriesActionCreator().getDelivery(deliveryId);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Only a finishing activity unsubscribes and pauses media; an ordinary pause keeps the
        // stream and the subscription.
        if (this.isFinishing()) {
            unsubscribePusher();
            if (this.player != null) {
                this.player.pause();
            }
            if (micTransmitter != null) {
                micTransmitter.pauseTransmitter();
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Playback is stopped on every stop, and the talk control is reset to its idle icon, label
        // and layout.
        stopPlayback();
        voiceImageView.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.talk_icon));
        if (voiceTextView != null) {
            voiceTextView.setText(R.string.talk);
        }
        setDefaultTalkingViewParams();
        // Locks are released only while held, because releasing a lock that is not held throws.
        if (wifiLock != null && wifiLock.isHeld()) {
            wifiLock.release();
        }
        if (multicastLock != null && multicastLock.isHeld()) {
            multicastLock.release();
        }
        synchronized (this) {
            // Guarded like requestGate, so a pending request is cancelled and its callback returns
            // early.
            if (getGateCall != null) {
                getGateCall.cancel();
            }
            getGateCall = null;
        }
    }

    /**
     * Stops the mic before the player and releases the shared audio engine last, since both were
     * handed that engine. Afterwards player and audioEngine are null, and a new engine appears
     * only in the next onStart.
     */
    protected void stopPlayback() {
        // Stop sending mic audio, if needed
        if (micTransmitter != null) {
            micTransmitter.stopTransmitter();
            transmitting = false;
        }

        // Stop video
        if (player != null) {
            player.stop();
            player.release();
            player = null;
        }
        if (audioEngine != null) {
            audioEngine.release();
            audioEngine = null;
        }
        Chronometer chronometer = findViewById(R.id.playTimeChronometer);
        // Pauses the timer; onResume starts it again.
        chronometer.stop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the engine if stopPlayback has not already done so.
        if (audioEngine != null) {
            audioEngine.release();
            audioEngine = null;
        }
    }

    @OnClick(R.id.endLinearLayout)
    void onEnd() {
        // Playback is stopped first so nothing keeps running while the back navigation happens.
        stopPlayback();
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // During installation, back advances the persisted step by one, opens
        // GateInstallationActivity and finishes this screen instead of going back.
        if (NormeLiaApplication.isInInstallationView()) {
            getPersistService().setInstallationStep(getPersistService().getInstallationStep() + 1);
            startActivity(new Intent(this, GateInstallationActivity.class));
            finish();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Needs a non-null gate with allows and a reported state; it fills the names, colours the
     * emergency button by whether the gate allows it, draws the lock slider and starts video.
     */
    void renderGate() {
        gateNameView.setText(gate.getDisplayName());
        if (!TextUtils.isEmpty(eventName)) {
            eventNameView.setText(eventName);
        }

        if (gate.getAllows().hasEmergencyBtn()) {
            btnEmergency.setBackgroundResource(R.drawable.bg_emergency_btn_enabled);
        } else {
            btnEmergency.setBackgroundResource(R.drawable.bg_emergency_btn_disabled);
        }

        renderLockButton();

        startVideoPlayback();
    }

    private void startVideoPlayback() {
        String consumerEndpoint = gate.getState().getReported().getConsumerEndpoint();
        surfaceView.setVisibility(View.VISIBLE);
        if (consumerEndpoint != null) {
            playbackURL = "rtsp://" + consumerEndpoint;
            startVideo(playbackURL);
        }
    }

    void renderLockButton() {
        // Runs on the UI thread and reads the persisted gate, so callers persist changes first.
        // The whole slider area is hidden while one of the two sliders is chosen and styled, then
        // shown again.
        runOnUiThread(() -> {
            //First thing to do is hide the entire relative layout with both buttons
            //This will allow us to show the appropriate button at the correct time
            slideViewRelativeLayout.setVisibility(View.GONE);

            Gate gate = getPersistService().getGateById(getPersistService().getSelectedGateId());
            // lock is a nullable Boolean for the reported state; the null check comes first
            // because comparing it with lockWishes unboxes it.
            Boolean lock = gate.getState().getReported().getLocked(); //actual state
            boolean lockWishes = gate.getState().getDesired().isLocked(); //our intention
            //Reported and desired state differ, so the pending action can be cancelled
            if (lock != null && lock != lockWishes) {
                //we need to show only the cancel button here and hide the top Lock or Unlock button
                slideView.setVisibility(View.GONE);
                // Example: reported locked true and desired false means an unlock is pending, so
                // only the cancel slider shows, reversed and mirrored, with the cancel-unlock
                // text.
                slideViewCancel.setVisibility(View.VISIBLE);
                //An unlock is pending, so offer to cancel the unlock
                if (!lockWishes) {
                    slideViewCancel.setReverseSlide(true);
                    // Reverse slide and a Y scale of -1 are set together here and undone together
                    // in the other branch, because the same view is reused for both directions.
                    slideViewCancel.getSlider().setScaleY(-1f);
                    // set the cancel button's icon to a flipped version of the lock image
                    Bitmap bi = BitmapFactoryInstrumentation.decodeResource(getResources(), R.drawable.gate_logo_waiting);
                    Matrix matrix = new Matrix();
                    // preScale(-1, 1) flips the icon horizontally; createBitmap with filtering
                    // builds the mirrored copy at full size.
                    matrix.preScale(-1.0f, 1.0f);
                    Bitmap mirroredBitmap = Bitmap.createBitmap(bi, 0, 0, bi.getWidth(), bi.getHeight(), matrix, true);
                    slideViewCancel.setButtonImage(new BitmapDrawable(getResources(), mirroredBitmap));

                    //Flip the gradient with a new drawable
                    slideViewRelativeLayout.setBackground(ContextCompat.getDrawable(this, R.drawable.gradient_slider_flipped));

                    slideViewCancel.setText(getString(R.string.tap_cancel_unlock));
                } else {
                    //And the opposite scenario
                    slideViewCancel.setReverseSlide(false);
                    slideViewCancel.getSlider().setScaleY(1f);
                    slideViewCancel.setButtonImage(ContextCompat.getDrawable(this, R.drawable.gate_logo_waiting));
                    slideViewRelativeLayout.setBackground(ContextCompat.getDrawable(this, R.drawable.gradient_slider));
                    //Set text for the cancel view below the swipe button
                    slideViewCancel.setText(getString(R.string.tap_cancel_lock));
                }
            }
            //Otherwise the user doesn't have anything to cancel, it's just a normal lock/unlock
            else {
                //set top button to visible and cancel button to gone
                slideView.setVisibility(View.VISIBLE);
                slideViewCancel.setVisibility(View.GONE);
                // With no reported state the slider offers the opposite of the desired one, so a
                // desired lock offers unlock.
                if (lock == null) {
                    //No reported state yet, so set the button based on the desired state
                    if (lockWishes) {
                        setupSlideViewForUnlockAction();
                    }
                    else {
                        setupSlideViewForLockAction();
                    }
                } else if (!lock) {
                    //Unlocked, so offer to lock
                    setupSlideViewForLockAction();
                } else {
                    //and vice versa
                    setupSlideViewForUnlockAction();
                }
            }
            slideViewRelativeLayout.setVisibility(View.VISIBLE);
        });
    }

    private void setupSlideViewForUnlockAction() {
        // Each setup method sets the background, icon, direction, scale and text, so nothing from
        // the other mode is carried over.
        slideViewRelativeLayout.setBackground(ContextCompat.getDrawable(this, R.drawable.gradient_slider));
        slideView.setButtonImage(ContextCompat.getDrawable(this, R.drawable.lock_pill));
        slideView.setReverseSlide(false);
        slideView.getSlider().setScaleY(1f);
        slideView.setText(getString(R.string.slide_unlock));
    }

    private void setupSlideViewForLockAction() {
        slideViewRelativeLayout.setBackground(ContextCompat.getDrawable(this, R.drawable.gradient_slider_flipped));
        slideView.setReverseSlide(true);
        slideView.getSlider().setScaleY(-1f);
        slideView.setButtonImage(ContextCompat.getDrawable(this, R.drawable.unlock_pill));
        slideView.setText(getString(R.string.slide_lock));
    }

    /**
     * Handle the cancel button press
     * If the desired state doesn't match the reported state we give the user a chance to undo their action or "cancel"
     */
    @OnClick(R.id.slideViewCancel)
    void handleCancel() {
        // Uses the gate field, unlike renderLockButton. A desired lock means a lock is pending, so
        // cancelling sends an unlock, and a desired unlock sends a lock.
        if (gate == null || gate.getState() == null || gate.getState().getDesired() == null) {
            Log.e(TAG, "Can't cancel, some part of gate state is missing.");
            return;
        }
        if (gate.getState().getDesired().isLocked()) {
            callUnlock();
        } else {
            callLock();
        }
        // The redraw reads the desired state that callLock or callUnlock has just persisted, so
        // the button changes before the server answers.
        renderLockButton();
    }

    /**
     * This method triggers the call to be made to either lock or unlock the door
     * The reported state, or the desired state when none is reported, decides the action
     */
    private void handleLock() {
        // Reads the persisted gate, while callLock and callUnlock change the gate field. With no
        // reported state it acts against the desired state; a reported unlocked gate gets a lock;
        // every other case, including a missing gate or state, goes to callUnlock.
        Gate gate = getPersistService().getGateById(getPersistService().getSelectedGateId());
        if (gate != null && gate.getState() != null
                && gate.getState().getReported() != null && gate.getState().getReported().getLocked() == null) {
            if (!gate.getState().getDesired().isLocked()) {
                callLock();
            } else {
                callUnlock();
            }
        } else if (gate != null && gate.getState() != null && gate.getState().getReported() != null && !gate.getState().getReported().getLocked()) {
            callLock();
        } else {
            callUnlock();
        }
        renderLockButton();
    }

    private void callLock() {
        // The desired state is set and persisted before the request, so the screen shows the
        // pending lock at once; the response only logs or shows a toast and does not undo the
        // change.
        gate.getState().getDesired().setLocked(true);
        getPersistService().putGate(gate);
        NormeLiaApplication.getInstance().changeApiBaselink(false);
        getApiCalls().lockGate(getPersistService().getSelectedGateId(), getPersistService().getAccessTokenAsHeader()).enqueue(new retrofit2.Callback<Gate>() {
            @Override
            public void onResponse(Call<Gate> call, Response<Gate> response) {
                // Codes other than 200, 401 and 404 are ignored without a message.
                switch (response.code()) {
                    case HttpURLConnection.HTTP_OK:
                        Log.d(TAG, "Lock message sent.");
                        break;
                    case HttpURLConnection.HTTP_UNAUTHORIZED:
                    case HttpURLConnection.HTTP_NOT_FOUND:
                        Toast.makeText(LiveViewActivity.this, "Unable to lock gate.", Toast.LENGTH_SHORT).show();
                        break;
                }
            }

            @Override
            public void onFailure(Call<Gate> call, Throwable t) {
                Log.e(TAG, String.valueOf(t.getMessage()));
                // When ssidIsDevice returns true the failure toast is skipped.
                if (ssidIsDevice()) {
                    return;
                }
                Toast.makeText(LiveViewActivity.this, "Unable to lock gate.", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void callUnlock() {
        // Same as callLock with the desired state set to unlocked and the unlock endpoint called.
        gate.getState().getDesired().setLocked(false);
        getPersistService().putGate(gate);
        NormeLiaApplication.getInstance().changeApiBaselink(false);
        getApiCalls().unlockGate(getPersistService().getSelectedGateId(), getPersistService().getAccessTokenAsHeader()).enqueue(new retrofit2.Callback<Gate>() {
            @Override
            public void onResponse(Call<Gate> call, Response<Gate> response) {
                switch (response.code()) {
                    case HttpURLConnection.HTTP_OK:
                        Log.d(TAG, "Unlock message sent.");
                        break;
                    case HttpURLConnection.HTTP_UNAUTHORIZED:
                    case HttpURLConnection.HTTP_NOT_FOUND:
                        Toast.makeText(LiveViewActivity.this, "Unable to unlock gate.", Toast.LENGTH_SHORT).show();
                        break;
                }
            }

            @Override
            public void onFailure(Call<Gate> call, Throwable t) {
                Log.e(TAG, String.valueOf(t.getMessage()));
                if (ssidIsDevice()) {
                    return;
                }
                Toast.makeText(LiveViewActivity.this, "Unable to unlock gate.", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @OnClick(R.id.voiceLinearLayout)
    void startStreaming() {
        // Each tap toggles sending. Pausing keeps the transmitter so the next tap can resume it
        // rather than rebuild it.
        if (transmitting) {
            micTransmitter.pauseTransmitter();
            transmitting = false;
            setNotTalking();
        } else {
            if (micTransmitter == null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (isRecordPermissionDenied()) {
                        requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, 0);
                        // Returns after requesting permission, so the user has to tap again once
                        // it is granted.
                        return;
                    }
                }
                Gate gate = getPersistService().getGateById(getPersistService().getSelectedGateId());
                // With no persisted gate the gate is fetched again and this tap does nothing more.
                if (gate == null) {
                    Log.e(TAG, "Talk pressed, but gate is null");
                    requestGate();
                    return;
                }
                Log.d(TAG, "audio url " + gate.getState().getReported().getConsumerAudioEndpoint());
                try {
                    micTransmitter = new MicTransmitter(new URI("rtsp://" + gate.getState().getReported().getConsumerAudioEndpoint()), CodecID.kCodec_MuLaw);
                    micTransmitter.setAudioEngine(audioEngine);
                    micTransmitter.setFixedRTPPayloadSize(FIXED_RTP_PAYLOAD_SIZE);
                    micTransmitter.setListener(this);
                    micTransmitter.setupTransmitter();
                    // Set as soon as setup is requested; the sending itself resumes in
                    // micTransmitterReady.
                    transmitting = true;
                    setTalking();
                } catch (URISyntaxException | IOException ex) {
                    Log.d("Transmitter", "Mic transmitter creation/setup failed: " + ex.getMessage());
                }
            } else {
                try {
                    micTransmitter.resumeTransmitter();
                    transmitting = true;
                    setTalking();
                } catch (final RuntimeException rE) {
                    Log.e(TAG, rE.getMessage());
                }
            }
        }
    }

    private void setTalking() {
        // The label switches to the mute string, and the talking layout is applied only in
        // portrait.
        if (voiceTextView != null) {
            voiceTextView.setText(R.string.mute);
            voiceTextView.setTypeface(Typeface.create(voiceTextView.getTypeface(), Typeface.NORMAL));
        }
        voiceImageView.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.mute_icon));
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            setTalkingViewParams();
        }
    }

    private void setTalkingViewParams() {
        // Returns if any of the three views is missing; otherwise the rule changes are made on
        // their existing layout params.
        if (voiceLinearLayout == null || endLinearLayout == null || playTimeChronometer == null) {
            return;
        }

        //Talk
        RelativeLayout.LayoutParams talkLayoutParams = (RelativeLayout.LayoutParams) voiceLinearLayout.getLayoutParams();
        // Talking layout: talk control to the start edge, end button centred horizontally, timer
        // at the end edge, all vertically centred.
        talkLayoutParams.removeRule(RelativeLayout.ALIGN_PARENT_END);
        talkLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_START, RelativeLayout.TRUE);
        talkLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        //End
        RelativeLayout.LayoutParams endLayoutParams = (RelativeLayout.LayoutParams) endLinearLayout.getLayoutParams();
        endLayoutParams.removeRule(RelativeLayout.ALIGN_PARENT_START);
        endLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        //Timer
        RelativeLayout.LayoutParams playTimeLayoutParams = (RelativeLayout.LayoutParams) playTimeChronometer.getLayoutParams();
        playTimeLayoutParams.removeRule(RelativeLayout.CENTER_IN_PARENT);
        playTimeLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        playTimeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_END, RelativeLayout.TRUE);
    }

    private void setDefaultTalkingViewParams() {
        // Reverses setTalkingViewParams: talk at the end edge, end button at the start edge and
        // the timer centred. onStop is its only caller.
        if (voiceLinearLayout == null || endLinearLayout == null || playTimeChronometer == null) {
            return;
        }

        //Talk
        RelativeLayout.LayoutParams talkLayoutParams = (RelativeLayout.LayoutParams) voiceLinearLayout.getLayoutParams();
        talkLayoutParams.removeRule(RelativeLayout.ALIGN_PARENT_START);
        talkLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_END, RelativeLayout.TRUE);
        talkLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        //End
        RelativeLayout.LayoutParams endLayoutParams = (RelativeLayout.LayoutParams) endLinearLayout.getLayoutParams();
        endLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_START, RelativeLayout.TRUE);
        endLayoutParams.removeRule(RelativeLayout.CENTER_HORIZONTAL);
        //Timer
        RelativeLayout.LayoutParams playTimeLayoutParams = (RelativeLayout.LayoutParams) playTimeChronometer.getLayoutParams();
        playTimeLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        playTimeLayoutParams.removeRule(RelativeLayout.CENTER_VERTICAL);
        playTimeLayoutParams.removeRule(RelativeLayout.ALIGN_PARENT_END);
    }

    private void setNotTalking() {
        // Only the label and icon change here; the portrait layout stays in its talking
        // arrangement until onStop resets it.
        if (voiceTextView != null) {
            voiceTextView.setText(R.string.unmute);
            voiceTextView.setTypeface(Typeface.create(voiceTextView.getTypeface(), Typeface.NORMAL));
        }
        voiceImageView.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.unmute_icon));
    }

    private void initPusher() {
        Log.d(TAG, "Subscribe pusher.");

        // When the application is not ready yet, this method is passed as the callback to run
        // after initialisation, and returns.
        if (!NormeLiaApplication.isInitialized()) {
            initConfigurations(this::initPusher);
            return;
        }
        // With no gate there is no channel to join, so the main screen is opened instead.
        if (gate == null) {
            openMainActivity();
            return;
        }

        pusherChannel = gate.getPusherChannel();

        com.pusher.client.Pusher pusher = ((NormeLiaApplication) getApplication()).getPusher();
        pusher.connect();
        // Listeners from an earlier resume are unbound first, so repeated resumes do not bind the
        // same events twice.
        if (channel != null && stateEventListener != null)
            channel.unbind("state", stateEventListener);
        if (channel != null && storyEventListener != null)
            channel.unbind("story_v2", storyEventListener);
        // Both the state and story_v2 events carry state JSON and go to updateState.
        stateEventListener = (channelName, eventName, data) -> updateState(data);

        storyEventListener = (channelName, eventName, data) -> updateState(data);
        // An existing subscription to the channel is reused; a new one is made only when none
        // exists.
        channel = pusher.getChannel(pusherChannel);
        if (channel == null)
            channel = pusher.subscribe(pusherChannel);
        if (channel != null) {
            channel.bind("state", stateEventListener);
            channel.bind("story_v2", storyEventListener);
        }
    }

    private void unsubscribePusher() {
        Log.d(TAG, "Unsubscribing pusher.");

        Pusher pusher = ((NormeLiaApplication) getApplication()).getPusher();
        if (pusher != null) {
            // Acts only while the connection is not disconnecting or disconnected, comparing the
            // enum constant names as strings.
            if (!pusher.getConnection().getState().name().equals("DISCONNECTING") && !pusher.getConnection().getState().name().equals("DISCONNECTED")) {
                // Looks the channel up again by name, then unbinds both listeners, unsubscribes
                // and disconnects the shared client.
                channel = pusher.getChannel(pusherChannel);
                if (channel != null && stateEventListener != null)
                    channel.unbind("state", stateEventListener);
                if (channel != null && storyEventListener != null)
                    channel.unbind("story_v2", storyEventListener);

                pusher.unsubscribe(pusherChannel);
                pusher.disconnect();
            }
        }
    }

    // MicTransmitter.Listener
    @Override
    public void micTransmitterReady() {
        // Sending resumes once setup completes; transmitting was already set to true in
        // startStreaming.
        micTransmitter.resumeTransmitter();
    }

    @Override
    public void micTransmitterStopped() {
        // Clearing the field makes the next talk tap build and set up a new transmitter.
        transmitting = false;
        micTransmitter = null;
        Log.d("Transmitter", "Transmitter torn down successfully");
    }

    @Override
    public void micTransmitterAsyncError(String tag, String message) {
        Log.e(tag, message);
    }

    private void startVideo(String route) {
        // Any earlier player is stopped and released before a new one is wired to this listener,
        // the surface and the shared engine; playback begins in onPlayerBuffered. Any failure is
        // logged and the player field is cleared.
        surfaceView.setVisibility(View.VISIBLE);
        try {
            if (this.player != null) {
                this.player.stop();
                this.player.release();
            }
            this.player = new Player();
            this.player.setListener(this);
            this.player.setSurfaceHolder(surfaceView.getHolder());
            this.player.setAudioEngine(audioEngine);
            this.player.load(new URI(route));
        } catch (Exception e) {
            Log.e(TAG, "Player init failed.", e);
            player.setListener(null);
            player = null;
        }
    }

    /**
     * Fits the video to the display while keeping its aspect ratio. For a 1920×1080 display
     * (1.778) and 640×480 video (1.333) the window is wider, so the height is 1080 and the width
     * is round(1080 × 1.333) = 1440. On a 1080×1920 display (0.5625) the width is 1080 and the
     * height is round(1080 / 1.333) = 810.
     */
    private void resizeSurfaceView(SurfaceView surfaceView, Player player, Display display) {
        ViewGroup.LayoutParams lp = surfaceView.getLayoutParams();
        // Constrain by width or height as needed to preserve aspect ratio.
        Point size = new Point();
        display.getSize(size);

        float windowRatio = (float) size.x / (float) size.y;
        float pictureRatio = (float) player.getWidth() / (float) player.getHeight();
        // If window is "wider" than picture, constrain height, otherwise constrain width.
        if (windowRatio > pictureRatio) {
            lp.width = Math.round((float) size.y * pictureRatio);
            lp.height = size.y;
        } else {
            lp.width = size.x;
            lp.height = Math.round((float) size.x / pictureRatio);
        }
        surfaceView.setLayoutParams(lp);
    }

    // Player.Listener
    @Override
    public void onPlayerBuffered(Player player) {
        // Sizing waits until buffering, because only then do the player's width and height give
        // the picture ratio; the loading overlay is hidden before play starts.
        resizeSurfaceView(surfaceView, player, getWindowManager().getDefaultDisplay());
        loadingRelativeLayout.setVisibility(View.GONE);
        player.play();
    }

    @Override
    public void onPlayerMediaEnded(Player player) {
        Log.i(TAG, "Playback ended normally.");
    }

    @Override
    public void onPlayerError(Player player, String reason, Throwable throwable) {
        Log.e(TAG, "Player error: " + reason, throwable);
    }

    @Override
    public void onPlayerTearDown(Player player) {
        Log.e(TAG, "Player tear-down completed.");
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // A previous MediaPlayer is stopped before being replaced. MediaPlayer.create returns null
        // when it cannot prepare the stream, which is logged below.
        if (this.androidPlayer != null) {
            this.androidPlayer.stop();
        }
        this.androidPlayer = MediaPlayer.create(this, Uri.parse(playbackURL) ,surfaceView.getHolder());

        if (this.androidPlayer != null) {
            this.androidPlayer.start();
        } else {
            Log.e(TAG, "Error creating player");
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

    }
}
