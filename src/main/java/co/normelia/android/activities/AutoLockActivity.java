/*
 * Shows and changes the auto-lock setting of the selected gate. load() fetches the gate's edit
 * form, buildView() draws the locked or unlocked state from the cached gate and the form's first
 * entry, and buildOptionsList() fills the list whose clicks send a new seconds value with putGate.
 * While the screen is resumed it listens for "state" events on the gate's Pusher channel, stores
 * each new state in the persist service and redraws. The form field is shared by loading, drawing
 * and clicks, so drawing needs a loaded form, and refreshed allows only one 403-triggered cache
 * refresh per screen instance.
 */
package co.normelia.android.activities;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import co.normelia.android.NormeLiaApplication;
import co.normelia.android.R;
import co.normelia.android.adapters.AutoLockAdapter;
import co.normelia.android.decorations.DividerItemDecoration;
import co.normelia.android.models.Form;
import co.normelia.android.models.Gate;
import co.normelia.android.models.OptionsItem;
import co.normelia.android.models.State;
import co.normelia.android.pojos.OnAutoLockClickListener;
import co.normelia.android.pojos.RefreshListener;
import co.normelia.android.pojos.RequestGate;

import com.pusher.client.Pusher;
import com.pusher.client.channel.Channel;
import com.pusher.client.channel.SubscriptionEventListener;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AutoLockActivity extends BaseActivity implements RefreshListener {

    @BindView(R.id.autoLockRecyclerView)
    RecyclerView autoLockRecyclerView;
    @BindView(R.id.headerTextView)
    TextView headerTextView;
    @BindView(R.id.autoLockImageView)
    ImageView autoLockImageView;
    @BindView(R.id.lockStatusTextView)
    TextView lockStatusTextView;
    @BindView(R.id.lockStatusDescriptionTextView)
    TextView lockStatusDescriptionTextView;
    @BindView(R.id.lockStatusDirectionTextView)
    TextView lockStatusDirectionTextView;

    /**
     * Edit form from the last 200 response of getEditForm; null until then, and buildView and the
     * click handler read its first entry.
     */
    private Form form;
    private AutoLockAdapter adapter;
    /**
     * Channel name copied from the gate in initPusher, then reused by setupPusherChannel and
     * unsubscribePusher.
     */
    private String pusherChannel;
    private Channel channel;
    /**
     * Kept so unsubscribePusher can unbind the same listener object that setupPusherChannel bound.
     */
    private SubscriptionEventListener stateEventListener;
    /**
     * Becomes true after the first 403 asks for a cache refresh, so later 403s do not refresh
     * again.
     */
    private boolean refreshed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        refreshed = false;
        setContentView(R.layout.activity_auto_lock);
        headerTextView.setText(R.string.lock_status);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Subscribes on every resume, as onPause unsubscribes and disconnects.
        initPusher();
    }

    @Override
    protected void onPause() {
        super.onPause();
        unsubscribePusher();
    }

    @Override
    protected void load() {
        super.load();
        Gate gate = getPersistService().getGateById(getPersistService().getSelectedGateId());
        if (gate == null) {
            refreshGatesCache(this);
            return;
        }
        NormeLiaApplication.getInstance().changeApiBaselink(false);
        getApiCalls().getEditForm(gate.getId(), getPersistService().getAccessTokenAsHeader()).enqueue(new Callback<Form>() {
            @Override
            public void onResponse(Call<Form> call, Response<Form> response) {
                // 200 keeps the form and draws it. 403 refreshes the cache only if checkGate()
                // fails and no refresh was made yet. 401 goes to the shared handler, and any other
                // code is ignored.
                switch (response.code()) {
                    case 200:
                        form = response.body();
                        buildView();
                        break;
                    case 403:
                        if (!checkGate() && !refreshed) {
                            refreshed = true;
                            refreshGatesCache(AutoLockActivity.this);
                        }
                        break;
                    case 401:
                        handleUnauthorizedError();
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onFailure(Call<Form> call, Throwable t) {
                if (ssidIsDevice()) return;
                // Retries every 2 seconds with no limit, unless ssidIsDevice() reports true or the
                // screen is gone.
                new Handler().postDelayed(() -> { if (!isDestroyed()) load(); }, 2000);
            }
        });
    }

    @Override
    public void response(ArrayList<Gate> gates) {
        if (!checkGate()) {
            startActivity(new Intent(this, GateStoriesActivity.class));
        } else {
            load();
        }

    }

    /**
     * Shows locked when the reported lock is true or the desired lock is set. reported is a
     * Boolean and null counts as not locked, so reported null with desired false draws the
     * unlocked state.
     */
    private void buildView() {
        Gate gate = getPersistService().getGateById(getPersistService().getSelectedGateId());
        Resources resources = getResources();

        Boolean reportedLocked = gate.getState().getReported().getLocked();
        Log.d(TAG, "buildView: reported locked = " + reportedLocked);
        boolean desiredLocked = gate.getState().getDesired().isLocked();
        Log.d(TAG, "buildView: desired locked = " + desiredLocked);
        if ((reportedLocked != null && reportedLocked) || desiredLocked) {
            autoLockImageView.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.status_locked));
            lockStatusTextView.setText(resources.getString(R.string.status_title_locked, gate.getDisplayName()));
            lockStatusDescriptionTextView.setText(R.string.autolock_description_locked);
            // In the locked state the direction line is the label of the form's first entry.
            lockStatusDirectionTextView.setText(form.getForms().get(0).getLabel());
            autoLockRecyclerView.setBackgroundColor(ContextCompat.getColor(this, R.color.white));
        } else {
            // Stays empty if no option value equals the form's current value; if several match,
            // the last one wins.
            String description = "";

            for (OptionsItem optionsItem : form.getForms().get(0).getOptions()) {
                if (optionsItem.getValue().equals(form.getForms().get(0).getValue()))
                    description = optionsItem.getDescription();
            }

            autoLockImageView.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.status_unlocked));
            lockStatusTextView.setText(resources.getString(R.string.status_title_unlocked, gate.getDisplayName()));
            lockStatusDescriptionTextView.setText(description);
            lockStatusDirectionTextView.setText(R.string.autolock_direction_unlocked);
            autoLockRecyclerView.setBackgroundColor(ContextCompat.getColor(this, R.color.newGrayVeryLightAlternate));
        }

        // The option list is rebuilt on every draw, including each redraw from a Pusher state
        // event.
        buildOptionsList();
    }

    private void buildOptionsList() {
        autoLockRecyclerView.addItemDecoration(new DividerItemDecoration(this, R.drawable.line_divider_very_light));
        autoLockRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        // The adapter gets the current cached gate and the shared form, so a changed form value
        // shows at once after notifyDataSetChanged.
        adapter = new AutoLockAdapter(this, getPersistService().getGateById(getPersistService().getSelectedGateId()), form);
        adapter.setOnAutoLockClickListener(new OnAutoLockClickListener() {

            @Override
            public void onClick(final OptionsItem optionsItem) {
                // The local form is updated before the request, so the list shows the new choice
                // without waiting for the server.
                form.getForms().get(0).setValue(optionsItem.getValue());
                runOnUiThread(() -> adapter.notifyDataSetChanged());
                RequestGate requestGate = new RequestGate();
                // Option values must be integer strings, because parseInt throws
                // NumberFormatException for anything else.
                requestGate.setAutoLockSeconds(Integer.parseInt(optionsItem.getValue()));
                NormeLiaApplication.getInstance().changeApiBaselink(false);
                getApiCalls().putGate(persistService.getSelectedGateId(), persistService.getAccessTokenAsHeader(), requestGate).enqueue(new Callback<Gate>() {
                    @Override
                    public void onResponse(Call<Gate> call, Response<Gate> response) {
                        // 403 and 404 both refresh the gates cache and 401 goes to the shared
                        // handler; other codes are only ignored.
                        switch (response.code()) {
                            case 200:
                                Log.d(TAG, "Autolock settings saved.");
                                break;
                            case 403:
                            case 404:
                                refreshGatesCache(AutoLockActivity.this);
                                break;
                            case 401:
                                handleUnauthorizedError();
                                break;
                        }
                    }

                    @Override
                    public void onFailure(Call<Gate> call, Throwable t) {
                        if (ssidIsDevice()) return;
                        // On failure the whole click is repeated after 2 seconds, re-sending the
                        // same value with no retry limit while the screen lasts.
                        new Handler().postDelayed(() -> { if (!isDestroyed()) onClick(optionsItem); }, 2000);
                    }
                });
            }
        });

        autoLockRecyclerView.setAdapter(adapter);
    }

    /**
     * The payload is parsed as a State JSON and replaces the whole state of the cached gate before
     * the screen is redrawn.
     */
    private void reflowUI(String payload) {
        Log.d("PUSHER", "State Data: " + payload);
        State state = gson.fromJson(payload, State.class);
        Gate updatedGate = getPersistService().getGateById(getPersistService().getSelectedGateId());
        updatedGate.setState(state);
        getPersistService().putGate(updatedGate);
        // Before the edit form has loaded there is nothing to redraw; its load draws the new state.
        runOnUiThread(() -> { if (form != null) buildView(); });
    }

    /**
     * If the application is not initialized yet, it loads configurations first and calls itself
     * again from the callback.
     */
    private void initPusher() {
        Log.d(TAG, "Init Pusher.");
        Gate gate = getPersistService().getGateById(getPersistService().getSelectedGateId());
        if (!NormeLiaApplication.isInitialized()) {
            initConfigurations(() -> initPusher());
            return;
        }

        // A gate missing from the cache has no channel; load() refreshes the cache.
        if (gate == null) return;
        pusherChannel = gate.getPusherChannel();
        Pusher pusher = ((NormeLiaApplication) getApplication()).getPusher();
        pusher.connect();
        // When the connection is not in CONNECTING, for example already connected or disconnected,
        // it waits 2 seconds, fetches the Pusher again, connects it and then binds; while
        // connecting it binds at once.
        if (!pusher.getConnection().getState().name().equals("CONNECTING")) {
            new Handler().postDelayed(() -> {
                Pusher pusher2 = ((NormeLiaApplication) getApplication()).getPusher();
                pusher2.connect();
                setupPusherChannel(pusher2);
            }, 2000);
        } else {
            setupPusherChannel(pusher);
        }
    }


    /**
     * Reuses the channel object Pusher already holds under this name and subscribes only when
     * there is none. Each call makes a new listener and overwrites the stored one.
     */
    private void setupPusherChannel(Pusher pusher) {
        Gate gate = getPersistService().getGateById(getPersistService().getSelectedGateId());
        channel = pusher.getChannel(pusherChannel);
        if (channel == null)
            channel = pusher.subscribe(pusherChannel);

        stateEventListener = (channelName, eventName, data) -> reflowUI(data);

        channel.bind("state", stateEventListener);
        Log.d(TAG, "Pusher Key: " + getPersistService().getApiConstants().getConfigurations().getPusherKey());
        Log.d(TAG, "Pusher Channel: " + gate.getPusherChannel());
    }


    /**
     * Unbinds the stored listener, unsubscribes the channel and always disconnects, even when no
     * channel was ever set up.
     */
    private void unsubscribePusher() {
        Log.d(TAG, "Unsubscribing pusher.");
        Pusher pusher = ((NormeLiaApplication) getApplication()).getPusher();
        if (pusher == null) return;
        if (pusherChannel != null) {
            channel = pusher.getChannel(pusherChannel);
            if (channel != null) {
                if (stateEventListener != null) {
                    channel.unbind("state", stateEventListener);
                }
            }
            pusher.unsubscribe(pusherChannel);
        }
        pusher.disconnect();
    }
}
