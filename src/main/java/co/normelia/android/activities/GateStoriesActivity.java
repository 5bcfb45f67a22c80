/*
 * Shows the selected gate's lock, battery, motion and account status above a paged, day-grouped
 * list of its stories, and keeps both current through REST calls and a Pusher channel. Entry
 * points are load, onResume, pull-to-refresh and the configuration callback; each reaches
 * runActivity, which resets paging and then either fetches the one selected gate (displayUI) or
 * the whole gate list (resetGateCache). Both paths, on success, render the gate status, subscribe
 * to Pusher, build the gate list and request the first story page, in that order. Scrolling to the
 * end requests further pages, and Pusher events go through updateUI, which either prepends a story
 * or swaps in a new gate state. The flags isDisplayUIProgress and isGetGatesInProgress keep at
 * most one gate request and one gate-list request pending at a time.
 */
package co.normelia.android.activities;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.OnClick;

import co.normelia.android.NormeLiaApplication;
import co.normelia.android.PersistService;
import co.normelia.android.R;
import co.normelia.android.adapters.StoryAdapter;
import co.normelia.android.common.callback.SwipeToDeleteCallback;
import co.normelia.android.constants.Keys;
import co.normelia.android.models.Actionable;
import co.normelia.android.models.Allows;
import co.normelia.android.models.Gate;
import co.normelia.android.models.Mobile;
import co.normelia.android.models.State;
import co.normelia.android.models.Story;
import co.normelia.android.pojos.InitConfigurationsCallback;
import co.normelia.android.pojos.ResponseGates;
import co.normelia.android.pojos.ResponseStories;
import co.normelia.android.utils.ExtensionsKt;
import co.normelia.android.utils.HostSelectionInterceptor;
import co.normelia.android.utils.NetworkUtilsKt;
import co.normelia.android.utils.StringUtilsKt;
import co.normelia.android.utils.TimeUtils;

import com.brandongogetap.stickyheaders.StickyLayoutManager;
import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;
import com.pusher.client.Pusher;
import com.pusher.client.channel.Channel;
import com.pusher.client.channel.SubscriptionEventListener;

import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Relies on members it does not declare here, such as gate, recyclerView, storyList,
 * persistService, isGetGatesInProgress, the actionable views and helpers like checkGate, expand
 * and collapse.
 */
public class GateStoriesActivity extends GateActivity {

    /**
     * Matched against Actionable.getIcon() in renderActionable to choose the banner drawable; any
     * other icon value clears the image.
     */
    private static final String ICON_BATTERY = "battery-empty";
    private static final String ICON_WIFI = "wifi";

    /**
     * Matched against Actionable.getCustomAction() in renderActionable to pick what a tap on the
     * banner opens; ACTION_PAIR also hides the status row.
     */
    private static final String ACTION_CONVERT = "convert";
    private static final String ACTION_INSTALL = "install";
    private static final String ACTION_PAIR = "pair";
    @BindView(R.id.batteryHaloImageView)
    ImageView batteryHaloImageView;
    @BindView(R.id.unpairedbackdropRelativeLayout)
    RelativeLayout unpairedBackdropRelativeLayout;
    @BindView(R.id.lockStatusImageView)
    ImageView lockStatusImageView;
    @BindView(R.id.lockStatusTextView)
    TextView lockStatusTextView;
    @BindView(R.id.batteryStatusImageView)
    ImageView batteryStatusImageView;
    @BindView(R.id.batteryStatusTextView)
    TextView batteryStatusTextView;
    @BindView(R.id.motionStatusRelativeLayout)
    RelativeLayout motionStatusRelativeLayout;
    @BindView(R.id.motionStatusImageView)
    ImageView motionStatusImageView;
    @BindView(R.id.motionStatusTextView)
    TextView motionStatusTextView;
    @BindView(R.id.layoutSubscriptionUnpaid)
    View layoutUnpaidSubscription;
    /**
     * Not bound with the other views; initObjects looks it up, so it stays null until the first
     * runActivity has built the list.
     */
    private SwipeRefreshLayout swipeRefreshLayout;
    @BindView(R.id.loadingIcon)
    ProgressBar loadingIcon;
    @BindView(R.id.emptyStoriesRelativeLayout)
    RelativeLayout noStoriesView;
    @BindView(R.id.infiniteProgressBar)
    ProgressBar progressBar;
    private boolean fromInstallation; // set when opened from the gate installation
    /**
     * The gate state seen before the latest change, or a locally built mock state.
     * renderActionable compares the current actionable against it and skips redrawing when nothing
     * differs.
     */
    private State staleState;
    private SubscriptionEventListener stateEventListener;
    private SubscriptionEventListener storyEventListener;
    private Channel channel;
    private String pusherChannel;
    private StoryAdapter adapter;
    /**
     * Number of mock banners still on screen. buildMockState raises it and each resetActionable
     * timer lowers it. Only the timer that brings it to zero restores the real banner. Example:
     * taps at 0 s and 1 s give 2; the first timer, at 3 s, leaves 1 and returns; the second, at 4
     * s, leaves 0 and re-renders.
     */
    private int openActions;
    /**
     * Kept so renderGateStatus can stop the pulsing halo once the battery is no longer low.
     */
    private AnimationDrawable animationBattery;
    private int storyOffset;
    /**
     * previousTime holds the time of the story that last opened a day header. Because it survives
     * between pages, a day split across two pages gets only one header. prepareStories resets it
     * to null.
     */
    private String storyTime, previousTime;
    /**
     * Set while a getGate request is pending, so a second runActivity cannot start a duplicate
     * request.
     */
    private boolean isDisplayUIProgress;
    /**
     * End time in epoch seconds, fixed by prepareStories and sent with every page of one listing,
     * so later pages are cut at the same moment as the first.
     */
    private long ending;
    /**
     * Next page to request, starting at 1. It becomes -1 once the server reports the last page,
     * which makes renderStories stop.
     */
    private int page;
    private int visibleItemCount;
    private int totalItemCount;
    private int pastVisibleItems;
    /**
     * True while another page may be requested. The scroll listener clears it before fetching and
     * renderStories sets it again after a response or failure, so one scroll gesture cannot start
     * several fetches.
     */
    private boolean loading = true;

    /**
     * Handles intent extras first and builds the screen only when the list is still empty; it also
     * forgets any pending mock banners.
     */
    @Override
    protected void load() {
        super.load();
        overridePendingTransition(R.anim.do_nothing, R.anim.do_nothing);
        // checkIntent itself calls load() again when the gate changes. It returns true in that
        // case, so the outer call stops here instead of running runActivity a second time.
        if (checkIntent(getIntent())) {
            return;
        }
        if (adapter == null || adapter.getItemCount() == 0) {
            runActivity();
        }
        openActions = 0;
    }

    /**
     * Drops the Pusher subscription while paused. onResume reaches initPusher again through
     * runActivity and displayUI, which subscribes anew.
     */
    @Override
    protected void onPause() {
        super.onPause();
        unsubscribePusher();
    }

    /**
     * Conveys the information that comes from Pusher to Views.
     *
     * @param raw Pusher raw object that is received.
     */
    protected void updateUI(final String raw) {
        // Pusher delivers events through listener callbacks, so every view change is posted to the
        // main thread.
        runOnUiThread(() -> {
            Log.d(TAG, "Pusher raw data: " + raw);
            // Both the "state" and "story_v2" events arrive here, so the payload's kind is decided
            // from its content. It is parsed as a Story first; a positive id means a story, and
            // anything else is reparsed as a State.
            Story story = new Gson().fromJson(raw, Story.class);
            if (story.getId() > 0) {
                Log.d(TAG, "Pusher event: STORY " + story);
                adapter.prependOrUpdate(story);
                adapter.notifyDataSetChanged();
            } else {
                State state = new Gson().fromJson(raw, State.class);
                Log.d(TAG, "Pusher event: STATE " + state);
                // The gate is reread from persistence on each event; if none is selected or
                // stored, the state event is dropped.
                gate = getPersistService().getGateById(getPersistService().getSelectedGateId());
                if (gate == null) {
                    return;
                }
                // Saves the previous state before replacing it, so renderActionable can tell
                // whether the banner content actually changed.
                staleState = gate.getState();
                // A payload with neither reported nor desired values leaves the stored state
                // untouched.
                if (state.getReported() != null || state.getDesired() != null) {
                    gate.setState(state);
                    renderGateStatus();
                }
            }
        });
    }

    /**
     * Rebuilds on every resume. If a gate request from another entry point is still pending, the
     * guard in displayUI stops a second one.
     */
    @Override
    protected void onResume() {
        super.onResume();
        progressBar.setVisibility(View.VISIBLE);
        runActivity();
    }

    /**
     * Runs when an intent is delivered to this existing instance; checkIntent applies a new gate
     * id, an environment switch or a post-delete refresh.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        Log.d(TAG, "On New Intent Fired.");
        super.onNewIntent(intent);
        checkIntent(intent);
    }

    @Override
    public void onBackPressed() {
        // After installation, the task is cleared and this screen is started as its only activity,
        // so Back leaves the app from here rather than walking back through earlier screens.
        if (fromInstallation) {
            Intent intent = new Intent(GateStoriesActivity.this, GateStoriesActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Sets up the list once per adapter: a sticky-header layout manager, swipe-to-delete,
     * pull-to-refresh and end-of-list paging. It must run before renderStories or
     * allowSwipeToRefresh touch the adapter or the refresh layout.
     */
    private void initObjects() {
        if (adapter == null) {
            adapter = new StoryAdapter(storyList, this);
        }
        // Story times and day labels use the gate's time zone when the gate has one.
        if (gate != null && gate.getAddress() != null && !TextUtils.isEmpty(gate.getAddress().getTimezoneId())) {
            adapter.setTimeZone(gate.getAddress().getTimezoneId());
        }
        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setVisibility(View.VISIBLE);
        recyclerView = findViewById(R.id.stories);
        recyclerView.setAdapter(adapter);
        LinearLayoutManager mLayoutManager = new StickyLayoutManager(this, adapter);

        recyclerView.setLayoutManager(mLayoutManager);

        SwipeToDeleteCallback callback = new SwipeToDeleteCallback(this, adapter, swipeRefreshLayout);
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(callback);
        itemTouchHelper.attachToRecyclerView(recyclerView);
        // A pull reruns runActivity, which clears the list and restarts from page 1.
        swipeRefreshLayout.setOnRefreshListener(this::runActivity);
        swipeRefreshLayout.setColorSchemeColors(ContextCompat.getColor(this, R.color.mangoTwo));

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // Only downward scrolls are considered, so scrolling back up never requests
                // another page.
                if (dy > 0) {
                    recyclerView.post(() -> adapter.onSwiped(-1));
                    visibleItemCount = mLayoutManager.getChildCount();
                    totalItemCount = mLayoutManager.getItemCount();
                    pastVisibleItems = mLayoutManager.findFirstVisibleItemPosition();

                    // Fetches when the last visible row reaches the end of the data. Example:
                    // first visible 40, 10 visible, total 50 gives 50 >= 50, so a fetch starts.
                    // loading is cleared first, so further scroll events wait for the response.
                    if (loading && ((visibleItemCount + pastVisibleItems) >= totalItemCount)) {
                        loading = false;
                        // The loading row and the request are posted rather than run inside
                        // onScrolled, because RecyclerView rejects adapter changes made during a
                        // scroll callback.
                        recyclerView.post(() -> {
                            adapter.showLoading(true);
                            renderStories();
                        });
                    }
                }
            }
        });
        // Attaches the signed-in user's name and email to crash reports.
        Mobile mobile = getPersistService().getMobile();
        if (mobile != null) {
            Crashlytics.setString("user_name", mobile.getName());
            Crashlytics.setString("user_email", mobile.getEmail());
        }
    }

    /**
     * Checks the intent extras for a gate ID or a requested environment and reloads accordingly.
     *
     * @param intent intent to load
     * @return <code>true</code> if the intent caused a reload or a server switch
     */
    private boolean checkIntent(Intent intent) {
        // Applies a gate_id extra once per intent. The "checked" extra marks the intent as
        // handled, so the nested load() that follows a gate change sees gateId 0 and does not
        // loop. Example: gate_id 7 while 3 is selected stores 7, calls load(), and the inner
        // checkIntent returns false, letting load reach runActivity.
        PersistService persistService = getPersistService();
        int gateId = 0;
        int previousSelectedGateId = persistService.getSelectedGateId();
        if (intent.getExtras() != null && !intent.getBooleanExtra("checked", false)) {
            intent.putExtra("checked", true);
            gateId = intent.getExtras().getInt("gate_id");
            if (gateId > 0) {
                persistService.putSelectedGateId(gateId);
            }
        }
        // Read on every call, even when the intent is already marked as checked.
        fromInstallation = intent.getExtras() != null && intent.getBooleanExtra("from_installation", false);
        if (intent.getExtras() != null) {
            String env = intent.getExtras().getString("environment");
            // Only developer accounts may switch servers. "integration" and "staging" pick their
            // hosts, and any other value, including "production", picks production. The method
            // returns true without reloading, so load stops here.
            if (persistService.isDeveloper() && env != null && !env.isEmpty()) {
                persistService.setRequestedServer(env);

                HostSelectionInterceptor interceptor = NormeLiaApplication.getHostSelectionInterceptor(GateStoriesActivity.this);
                switch (persistService.getRequestedServer()) {
                    case "integration":
                        interceptor.setHost(persistService.getIntegrationApi());
                        break;
                    case "staging":
                        interceptor.setHost(persistService.getStagingApi());
                        break;
                    case "production":
                    default:
                        interceptor.setHost(persistService.getProductionApi());
                        break;
                }
                return true;
            }
        }
        // Reloads only for a newly supplied id that differs from the previous selection; the same
        // id falls through to the refresh checks.
        if (gateId > 0 && gateId != previousSelectedGateId) {
            Log.d(TAG, "SelectedGateId: " + persistService.getSelectedGateId());
            load();
            return true;
        } else if (intent.getBooleanExtra("after_delete_gate", false)) {
            // After a gate is deleted, the full gate list is refetched. resetGateCache picks
            // another gate when the stored selection no longer passes checkGate.
            NormeLiaApplication.setRefreshGateListNeeded(false);
            resetGateCache();
        } else {
            if (NormeLiaApplication.isRefreshGateListNeeded()) {
                refreshGatesList();
            }
        }
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Remembers the offset reported back by the story details screen, but only when it
        // finished with RESULT_OK.
        if (requestCode == Keys.STORY_DETAILS_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                storyOffset = data.getIntExtra("story_offset", 0);
            }
        }
    }

    /**
     * Replaces the halo background with the pulsing animation and starts it after the current
     * layout pass; the null check covers a stop that ran in between.
     */
    private void runBatteryAnimation() {
        batteryHaloImageView.setBackgroundResource(R.drawable.battery_pulsing);
        animationBattery = (AnimationDrawable) batteryHaloImageView.getBackground();
        batteryHaloImageView.post(() -> {
            if (animationBattery != null) animationBattery.start();
        });
    }

    /**
     * Resets paging to the first page and clears the adapter. ending is now in whole seconds, for
     * example 5,250 ms gives 5.
     */
    private void prepareStories() {
        page = 1;
        ending = new GregorianCalendar().getTime().getTime() / 1000;
        previousTime = null;
        adapter.clearData();
    }

    /**
     * Common entry point for showing the screen. The list is built on first use and always
     * cleared, then the selected gate is fetched when it is valid and known; otherwise the whole
     * gate list is fetched again.
     */
    private void runActivity() {
        activityNavImageView.setImageResource(R.drawable.gate_icon_selected);
        if (adapter == null) {
            initObjects();
        }

        prepareStories();

        int selectedGateId = getPersistService().getSelectedGateId();
        if (selectedGateId < 1 || getPersistService().getGates().isEmpty() || !checkGate()) {
            resetGateCache();
        } else {
            displayUI();
        }
    }

    /**
     * Fetches the selected gate and, on success, runs the full render sequence. Gate and gate-list
     * calls switch the base link with false and story calls with true, each just before it is
     * enqueued.
     */
    private void displayUI() {
        if (isDisplayUIProgress) {
            return;
        }
        isDisplayUIProgress = true;
        NormeLiaApplication.getInstance().changeApiBaselink(false);
        getApiCalls().getGate(persistService.getSelectedGateId(), getPersistService().getAccessTokenAsHeader()).enqueue(new Callback<Gate>() {
            @Override
            public void onResponse(@NonNull Call<Gate> call, @NonNull Response<Gate> gateResponse) {
                isDisplayUIProgress = false;
                switch (gateResponse.code()) {
                    case 200:
                        // The response is stored and then read back, so the gate field holds the
                        // persisted copy that later handlers also read.
                        getPersistService().putGate(gateResponse.body());
                        gate = getPersistService().getGateById(getPersistService().getSelectedGateId());

                        // Status comes first, then Pusher, which needs the gate's channel name,
                        // then the gate list, and finally the first story page.
                        renderGateStatus();
                        initPusher();
                        if (NormeLiaApplication.isRefreshGateListNeeded()) {
                            refreshGatesList();
                        } else {
                            buildGatesList();
                        }
                        renderStories();
                        break;
                    case 401:
                        handleUnauthorizedError();
                        break;
                    // When the selected gate is not found, the whole gate list is refetched.
                    case 404:
                        resetGateCache();
                        break;
                    default:
                        progressBar.setVisibility(View.GONE);
                        ExtensionsKt.showErrorPopup(GateStoriesActivity.this,
                                R.string.error_get_gate,
                                NetworkUtilsKt.parseErrorDetails(gateResponse),
                                null);
                        break;
                }
            }

            @Override
            public void onFailure(@NonNull Call<Gate> call, @NonNull Throwable t) {
                Log.e(TAG, String.valueOf(t.getLocalizedMessage()));
                ssidIsDevice();
                progressBar.setVisibility(View.GONE);
                ExtensionsKt.showErrorPopup(GateStoriesActivity.this,
                        R.string.error_no_internet,
                        t,
                        null);

                isDisplayUIProgress = false;
            }
        });
    }

    /**
     * Requests the current page and appends its stories with day headers. It requires gate to be
     * non-null and the adapter to be built. With page -1 it only hides the spinners.
     */
    private void renderStories() {
        if (gate.getAddress() != null && !TextUtils.isEmpty(gate.getAddress().getTimezoneId())) {
            adapter.setTimeZone(gate.getAddress().getTimezoneId());
        }

        if (page == -1) {
            progressBar.setVisibility(View.GONE);
            adapter.showLoading(false);
            return;
        }

        NormeLiaApplication.getInstance().changeApiBaselink(true);
        getApiCalls().getStories(getPersistService().getSelectedGateId(), page, ending, getPersistService().getAccessTokenAsHeader()).enqueue(new Callback<ResponseStories>() {
            @Override
            public void onResponse(@NonNull Call<ResponseStories> call, @NonNull Response<ResponseStories> storyResponse) {
                // Any response ends the pull-to-refresh animation.
                swipeRefreshLayout.setRefreshing(false);
                switch (storyResponse.code()) {
                    case 401:
                        handleUnauthorizedError();
                        break;
                    // 403 drops back to refetching the gate list.
                    case 403:
                        resetGateCache();
                        break;
                    // Every other code lands here; a response without a body adds nothing but
                    // still runs the empty-list handling below.
                    default:
                        if (storyResponse.body() != null) {
                            // After the last page, page becomes -1 so later scroll triggers return
                            // early.
                            if (storyResponse.body().getMeta().isLastPage()) {
                                Log.d(TAG, "Last Page of stories reached.");
                                page = -1;
                            } else {
                                page++;
                            }
                            List<Story> stories = storyResponse.body().getStories();
                            Log.d(TAG, stories.toString());

                            adapter.showLoading(false);
                            // A header is set before the first story of each new day. Example:
                            // stories today at 10:00, today at 08:00, then yesterday: "Today"
                            // before the first, nothing before the second, and yesterday's
                            // full-day label before the third.
                            for (Story story : stories) {
                                String timeZoneId;
                                // The gate's time zone is preferred, and the device default is
                                // used when the gate has none.
                                if (gate.getAddress() != null && !TextUtils.isEmpty(gate.getAddress().getTimezoneId())) {
                                    timeZoneId = gate.getAddress().getTimezoneId();
                                } else {
                                    timeZoneId = TimeZone.getDefault().getID();
                                }

                                storyTime = story.getStoryTime();

                                if (previousTime == null && TimeUtils.isToday(storyTime, timeZoneId)) {
                                    adapter.setDay("Today");
                                    previousTime = storyTime;
                                } else if (previousTime == null ||
                                        !TimeUtils.isSameDay(storyTime, previousTime, timeZoneId)) {
                                    adapter.setDay(TimeUtils.getFullDay(story.getStoryTime(), timeZoneId));
                                    previousTime = storyTime;
                                }

                                adapter.append(story);
                            }
                            adapter.notifyDataSetChanged();
                        }

                        // An empty list hides the recycler and disables the pull gesture. It then
                        // shows the no-stories view for a provisioned gate or the unpaired
                        // backdrop otherwise, which opens pairing when tapped. If the gate cannot
                        // be found, the gate list is refetched.
                        if (adapter.getItemCount() == 0) {
                            recyclerView.setVisibility(View.GONE);
                            allowSwipeToRefresh(false);
                            Gate gate = getPersistService().getGateById(getPersistService().getSelectedGateId());
                            if (gate != null) {
                                if (gate.getProvisioned()) {
                                    noStoriesView.setVisibility((View.VISIBLE));
                                    noStoriesView.bringToFront();
                                } else {
                                    unpairedBackdropRelativeLayout.setVisibility((View.VISIBLE));
                                    unpairedBackdropRelativeLayout.bringToFront();
                                }
                            } else {
                                resetGateCache();
                            }
                        } else {
                            allowSwipeToRefresh(true);
                            recyclerView.setVisibility(View.VISIBLE);
                            noStoriesView.setVisibility(View.GONE);
                        }
                        // Re-arms paging so the next scroll to the end can fetch again.
                        loading = true;
                        progressBar.setVisibility(View.GONE);
                        adapter.showLoading(false);
                        break;
                }
            }

            @Override
            public void onFailure(@NonNull Call<ResponseStories> call, @NonNull Throwable t) {
                // When ssidIsDevice() is true, no retry is scheduled. Otherwise the same page is
                // requested again every 2 seconds until it succeeds or the screen is gone.
                if (ssidIsDevice()) {
                    return;
                }
                // Paging is re-armed before the retry, so a scroll to the end can also request the
                // page again.
                loading = true;
                Log.e(TAG, String.valueOf(t.getMessage()));
                Handler handler = new Handler();
                handler.postDelayed(() -> { if (!isDestroyed()) renderStories(); }, 2000);
            }
        });
    }

    /**
     * Renders Gate Status, or reloads when no actionable text is known.
     */
    @Override
    protected void internetConnected() {
        // Without known actionable text, the banner is collapsed and the whole screen reloads;
        // otherwise only the status is redrawn.
        if (gate == null || gate.getState() == null || gate.getState().getActionable() == null || gate.getState().getActionable().getText() == null) {
            collapse(actionableRelativeLayout);
            load();
        } else {
            renderGateStatus();
        }
    }

    /**
     * Redraws the banner, status row and unpaid-account panel from the persisted copy of the
     * selected gate. When the row is shown, state, reported, desired and the metadata labels must
     * all be non-null, because they are dereferenced without checks.
     */
    private void renderGateStatus() {
        Log.d(TAG, "Render gate status fired.");
        gate = getPersistService().getGateById(getPersistService().getSelectedGateId());

        if (gate == null) {
            resetGateCache();
            return;
        }

        // renderActionable returns false only when it draws a pair banner, and then the status row
        // stays hidden.
        if (renderActionable(gate)) {
            gateStatusLinearLayout.setVisibility(View.VISIBLE);

            // reported may be null and desired may not. The spinner shows while the two differ,
            // meaning a lock change is still pending. Example: desired true, reported false gives
            // a spinner and the unlocked icon.
            Boolean reported = gate.getState().getReported().getLocked();
            Log.d(TAG, "renderGateStatus: reported locked = " + reported);
            boolean desired = gate.getState().getDesired().isLocked();
            Log.d(TAG, "renderGateStatus: desired locked = " + desired);
            // Determine if the loadingIcon should be shown based on locked states
            if (reported != null && reported != desired) {
                loadingIcon.setVisibility(View.VISIBLE);
            } else {
                loadingIcon.setVisibility(View.GONE);
            }
            // Render the door locked status in apps
            if (reported != null) {
                if (reported) {
                    lockStatusImageView.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.door_locked_icon));
                    lockStatusTextView.setTextColor(ContextCompat.getColor(this, R.color.newGrayIcons));
                } else {
                    lockStatusImageView.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.door_unlocked_icon));
                    lockStatusTextView.setTextColor(ContextCompat.getColor(this, R.color.white));
                }
            } else {
                // reported state is unknown, fall back to the desired state
                if (desired) {
                    lockStatusImageView.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.door_locked_icon));
                    lockStatusTextView.setTextColor(ContextCompat.getColor(this, R.color.newGrayIcons));
                } else {
                    lockStatusImageView.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.door_unlocked_icon));
                    lockStatusTextView.setTextColor(ContextCompat.getColor(this, R.color.white));
                }
            }

            lockStatusTextView.setText(gate.getState().getMetaData().getLabel().getLocked());
            Log.d(TAG, "Batttery Status int: " + gate.getState().getReported().getBatteryStatus());
            Log.d(TAG, "Battery Status: " + gate.getState().getMetaData().getLabel().getBatteryStatus());
            Log.d(TAG, "Battery Low: " + gate.getState().getMetaData().getLabel().getBatteryLow());
            batteryStatusTextView.setText(gate.getState().getMetaData().getLabel().getBatteryStatus());
            // show the not-reported image when no battery status exists, otherwise the image for the level
            if (gate.getState().getReported().getBatteryStatus() == null) {
                batteryStatusImageView.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.battery_not_reported));
            } else {
                switch (gate.getState().getReported().getBatteryStatus()) {
                    case 4:
                        batteryStatusImageView.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.battery_100));
                        break;
                    case 3:
                        batteryStatusImageView.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.battery_75));
                        break;
                    case 2:
                        batteryStatusImageView.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.battery_50));
                        break;
                    case 1:
                        batteryStatusImageView.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.battery_25));
                        break;
                    case 0:
                        batteryStatusImageView.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.battery_low));
                        break;
                }
            }

            // A low-battery flag overrides both the level image and the text and starts the
            // pulsing halo. Otherwise any running pulse is stopped and released.
            if (gate.getState().getReported().getBatteryLow()) {
                batteryStatusImageView.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.low_battery_icon));
                batteryStatusTextView.setText(gate.getState().getMetaData().getLabel().getBatteryLow());
                batteryHaloImageView.setVisibility(View.VISIBLE);
                batteryHaloImageView.bringToFront();
                runBatteryAnimation();
            } else {
                if (animationBattery != null) {
                    animationBattery.stop();
                    animationBattery = null;
                }
                batteryHaloImageView.setVisibility(View.GONE);
            }

            // When streaming, a tap on the motion area opens live view; otherwise it shows a
            // temporary "no activity" banner.
            if (gate.getState().getReported().getStream()) {
                motionStatusImageView.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.see_gate_icon));
                setMotionActiveClickListener();
            } else {
                motionStatusImageView.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.no_motion_icon));
                setMotionInactiveClickListener();
            }

            motionStatusTextView.setText(gate.getState().getMetaData().getLabel().getStreaming());
        }

        Crashlytics.setInt("gate_id", getPersistService().getSelectedGateId());

        // The unpaid-account panel shows only for a restricted account. The reason line appears
        // only for non-empty text, and the button listeners are bound again on each render,
        // capturing the current conversion URL.
        Allows allows = gate.getAllows();
        boolean shouldShowUnpaidSubscription = (allows != null && allows.isAccountRestricted());
        if (shouldShowUnpaidSubscription) {
            layoutUnpaidSubscription.setVisibility(View.VISIBLE);
            View btnReviewAccount = layoutUnpaidSubscription.findViewById(R.id.subscriptionUnpaidBtnReviewAccount);
            View btnContactSupport = layoutUnpaidSubscription.findViewById(R.id.subscriptionUnpaidBtnContactSupport);
            TextView tvReason = layoutUnpaidSubscription.findViewById(R.id.subscriptionUnpaidTvReason);

            String reason = allows.getRestrictedReason();
            if (reason != null && !reason.isEmpty()) {
                tvReason.setVisibility(View.VISIBLE);
                tvReason.setText(reason);
            } else {
                tvReason.setVisibility(View.GONE);
            }

            String conversionUrl = gate.getConversionUrl();
            btnReviewAccount.setOnClickListener(v -> StringUtilsKt.openWebPage(this, conversionUrl));
            btnContactSupport.setOnClickListener(v -> ContactUsActivity.start(this, false));
        } else {
            layoutUnpaidSubscription.setVisibility(View.GONE);
        }
    }

    /**
     * Draws the banner from the gate's actionable and returns whether the status row may be shown.
     * It returns true without touching any view when neither the gate nor staleState has an
     * actionable, or when both have one and it is unchanged.
     */
    private boolean renderActionable(Gate gate) {
        if ((gate.getState() == null || gate.getState().getActionable() == null) &&
                (staleState == null || staleState.getActionable() == null)
                ) {
            return true;
        }
        boolean visible;

        if (gate.getState() != null && gate.getState().getActionable() != null &&
                staleState != null && staleState.getActionable() != null) {
            // The two actionables are compared field by field (custom action, text, context,
            // icon), null-safely. Example: text "A" against "B" counts as changed, and null
            // against null as unchanged.
            boolean wasChanged = (gate.getState().getActionable().getCustomAction() != null ?
                    !gate.getState().getActionable().getCustomAction().equals(staleState.getActionable().getCustomAction()) :
                    staleState.getActionable().getCustomAction() != null);
            if (gate.getState().getActionable().getText() != null) {
                wasChanged = wasChanged || !gate.getState().getActionable().getText().equals(staleState.getActionable().getText());
            } else {
                wasChanged = wasChanged || staleState.getActionable().getText() != null;
            }
            if (gate.getState().getActionable().getContext() != null) {
                wasChanged = wasChanged || !gate.getState().getActionable().getContext().equals(staleState.getActionable().getContext());
            } else {
                wasChanged = wasChanged || staleState.getActionable().getContext() != null;
            }
            if (gate.getState().getActionable().getIcon() != null) {
                wasChanged = wasChanged || !gate.getState().getActionable().getIcon().equals(staleState.getActionable().getIcon());
            } else {
                wasChanged = wasChanged || staleState.getActionable().getIcon() != null;
            }
            if (!wasChanged) return true;
        }
        if (gate.getState().getActionable() != null) {
            // Hidden status for the pair action. A present actionable may carry no custom
            // action.
            visible = !ACTION_PAIR.equals(gate.getState().getActionable().getCustomAction());
            if (gate.getState().getActionable().getContext() != null) {
                // A known context sets the background, any other value uses primary, and a null
                // context leaves the colour as it was.
                switch (gate.getState().getActionable().getContext()) {
                    case "danger":
                        actionableRelativeLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.danger));
                        break;
                    case "info":
                        actionableRelativeLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.gateGreen));
                        break;
                    case "primary":
                    default:
                        actionableRelativeLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.primary));
                        break;
                }
            }

            // The custom action decides what a tap opens and whether the chevron shows. An unknown
            // action gets no click target and no chevron. Icon and text are updated only inside
            // this branch.
            if (gate.getState().getActionable().getCustomAction() != null) {
                actionableChevronTextView.setVisibility(View.VISIBLE);
                switch (gate.getState().getActionable().getCustomAction()) {
                    case ACTION_PAIR:
                        gateStatusLinearLayout.setVisibility(View.GONE);
                        actionableRelativeLayout.setOnClickListener(v -> openPairGate());
                        break;
                    case ACTION_INSTALL:
                        actionableRelativeLayout.setOnClickListener(v -> openInstallation());
                        break;
                    case ACTION_CONVERT:
                        actionableRelativeLayout.setOnClickListener(v -> {
                            // The gate is reread when tapped, and the URL opens only if some
                            // installed app can handle the view intent.
                            if (getPersistService().getGateById(getPersistService().getSelectedGateId()).getConversionUrl() != null) {
                                final Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setData(Uri.parse(getPersistService().getGateById(getPersistService().getSelectedGateId()).getConversionUrl()));
                                if (intent.resolveActivity(getPackageManager()) != null) {
                                    startActivity(intent);
                                }
                            }
                        });
                        break;
                    default:
                        actionableRelativeLayout.setOnClickListener(null);
                        actionableChevronTextView.setVisibility(View.GONE);
                        break;
                }
                if (gate.getState().getActionable().getIcon() != null) {
                    switch (gate.getState().getActionable().getIcon()) {
                        case ICON_BATTERY:
                            actionableImageView.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.notification_low_battery));
                            break;
                        case ICON_WIFI:
                            actionableImageView.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.wifi_icon));
                            break;
                        default:
                            actionableImageView.setImageDrawable(null);
                            break;
                    }
                } else {
                    actionableImageView.setImageDrawable(null);
                }
                if (gate.getState().getActionable().getText() != null) {
                    actionableTextView.setText(gate.getState().getActionable().getText());
                } else {
                    actionableTextView.setText("");
                }
            } else {
                actionableChevronTextView.setVisibility(View.GONE);
            }
            // Expands only when not already visible; a missing actionable collapses the banner and
            // allows the status row.
            if (actionableRelativeLayout.getVisibility() != View.VISIBLE) {
                expand(actionableRelativeLayout);
            }
        } else {
            if (actionableRelativeLayout.getVisibility() == View.VISIBLE) {
                collapse(actionableRelativeLayout);
            }
            visible = true;
        }

        return visible;
    }

    private void setMotionInactiveClickListener() {
        // Shows the temporary "no activity" banner instead of opening live view.
        motionStatusRelativeLayout.setOnClickListener(v -> renderNoMotionActionable());
    }

    private void setMotionActiveClickListener() {
        // Reads the live event title from the gate at the moment of the tap.
        motionStatusRelativeLayout.setOnClickListener(v -> {
            Intent intent = new Intent(GateStoriesActivity.this, LiveViewActivity.class);
            intent.putExtra("event_name", gate.getState().getLiveEventTitle());
            startActivity(intent);
        });
    }

    @OnClick(R.id.lockStatusImageView)
    void lockClick() {
        // Opens live view while streaming, otherwise the auto-lock screen. It requires gate, state
        // and reported to be non-null.
        if (gate.getState().getReported().getStream()) {
            Intent intent = new Intent(GateStoriesActivity.this, LiveViewActivity.class);
            intent.putExtra("event_name", gate.getState().getLiveEventTitle());
            startActivity(intent);
        } else {
            startActivity(new Intent(GateStoriesActivity.this, AutoLockActivity.class));
        }
    }

    @OnClick(R.id.batteryStatusImageView)
    void batteryClick() {
        // With a low battery the tap does nothing; otherwise a temporary "charged" banner is
        // shown.
        if (gate.getState().getReported().getBatteryLow()) {
            return;
        } else
            renderBatteryCharged();
    }

    @OnClick(R.id.unpairedbackdropRelativeLayout)
    void backdropClick() {
        openPairGate();
    }

    /**
     * Builds a state whose only content is an actionable. It also raises openActions, which the
     * matching resetActionable timer lowers again.
     */
    private State buildMockState(String context, String action, String icon, String text) {
        openActions++;
        State mock = new State();
        mock.setActionable(new Actionable());
        mock.getActionable().setContext(context);
        mock.getActionable().setCustomAction(action);
        mock.getActionable().setIcon(icon);
        mock.getActionable().setText(text);
        return mock;
    }

    private void renderMockState(State state) {
        // "success" turns the banner green, and every other context, "danger" included, falls
        // through to pastel red. Only "charged-icon" has an image; all other icons clear it.
        switch (state.getActionable().getContext()) {
            case "success":
                actionableRelativeLayout.setBackgroundColor(ContextCompat.getColor(GateStoriesActivity.this, R.color.gateGreen));
                break;
            default:
            case "danger":
                actionableRelativeLayout.setBackgroundColor(ContextCompat.getColor(GateStoriesActivity.this, R.color.pastelRed));
                break;
        }
        switch (state.getActionable().getIcon()) {
            case "sleep-lock":
                actionableImageView.setImageDrawable(null);
                break;
            case "charged-icon":
                actionableImageView.setImageDrawable(ContextCompat.getDrawable(GateStoriesActivity.this, R.drawable.notification_battery_charged));
                break;
            default:
                actionableImageView.setImageDrawable(null);
        }
        actionableTextView.setText(state.getActionable().getText());
        actionableChevronTextView.setVisibility(View.GONE);
        if (actionableRelativeLayout.getVisibility() == View.GONE) {
            expand(actionableRelativeLayout);
        }
        // Schedules the real banner to come back after the delay.
        resetActionable();
    }

    private void renderBatteryCharged() {
        // The mock becomes staleState, so when resetActionable re-renders, the real actionable
        // differs from it and is redrawn; if the gate has no actionable, the banner collapses.
        staleState = buildMockState("success", "battery-charged", "charged-icon", getString(R.string.charged_text));
        renderMockState(staleState);
    }

    private void renderNoMotionActionable() {
        staleState = buildMockState("success", "motion-actionable", "motion-actionable-icon", getString(R.string.no_activity_text));
        renderMockState(staleState);
    }

    private void resetActionable() {
        // Waits 3 seconds, lowers openActions, and only when no mock remains redraws the real
        // banner for the currently selected gate.
        Handler handler = new Handler();
        handler.postDelayed(() -> runOnUiThread(() -> {
            openActions--;
            if (openActions > 0) return;
            renderActionable(getPersistService().getGateById(getPersistService().getSelectedGateId()));
        }), 3000);
    }

    @Override
    protected InitConfigurationsCallback getConfigCallback() {
        // Runs the parent's configured callback and then rebuilds the screen; initPusher passes
        // this callback when the application is not yet initialized.
        return () -> {
            super.getConfigCallback().onConfigured();
            runActivity();
        };
    }

    /**
     * Connects the application's shared Pusher client and subscribes to the gate's channel. Before
     * initialization it defers to configuration, and without a gate it refetches the list. If the
     * connection is not in CONNECTING right after connect, it waits 3 seconds, connects again and
     * then subscribes.
     */
    private void initPusher() {
        Log.d(TAG, "Init Pusher.");
        if (!NormeLiaApplication.isInitialized()) {
            initConfigurations(getConfigCallback());
            return;
        }
        if (gate == null) {
            resetGateCache();
            return;
        }
        pusherChannel = gate.getPusherChannel();
        Pusher pusher = ((NormeLiaApplication) getApplication()).getPusher();
        pusher.connect();
        if (pusher.getConnection().getState().name().equals("CONNECTING")) {
            setupPusherChannel(pusher);
        } else {
            final Handler handler = new Handler();
            handler.postDelayed(() -> {
                Pusher pusher1 = ((NormeLiaApplication) getApplication()).getPusher();
                pusher1.connect();
                setupPusherChannel(pusher1);
            }, 3000);
        }
    }

    /**
     * Reuses an existing subscription for the channel or creates one. Both events are routed to
     * updateUI, and the listener fields are replaced, so unsubscribePusher unbinds the latest
     * pair.
     */
    private void setupPusherChannel(Pusher pusher) {
        channel = pusher.getChannel(pusherChannel);
        if (channel == null) {
            channel = pusher.subscribe(pusherChannel);
        }
        stateEventListener = (channelName, eventName, data) -> updateUI(data);

        storyEventListener = (channelName, eventName, data) -> updateUI(data);
        channel.bind("state", stateEventListener);
        channel.bind("story_v2", storyEventListener);
        Log.d(TAG, "Pusher Key: " + getPersistService().getApiConstants().getConfigurations().getPusherKey());
        Log.d(TAG, "Pusher Channel: " + gate.getPusherChannel());
    }


    /**
     * Unbinds both listeners, leaves the channel and disconnects the shared client; without a
     * known channel name it only disconnects.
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
                if (storyEventListener != null) {
                    channel.unbind("story_v2", storyEventListener);
                }
            }
            pusher.unsubscribe(pusherChannel);
        }
        pusher.disconnect();
    }

    /**
     * Replaces the cached gate list from the server. At most one such request is pending, because
     * the inherited flag is checked and set first.
     */
    private void resetGateCache() {

        if (isGetGatesInProgress) {
            return;
        }
        isGetGatesInProgress = true;

        NormeLiaApplication.getInstance().changeApiBaselink(false);
        getApiCalls().getGates(persistService.getAccessTokenAsHeader()).enqueue(new Callback<ResponseGates>() {
            @Override
            public void onResponse(@NonNull Call<ResponseGates> call, @NonNull Response<ResponseGates> gatesResponse) {
                isGetGatesInProgress = false;
                switch (gatesResponse.code()) {
                    case 200:
                        ResponseGates gates = gatesResponse.body();
                        // No gates, or any code other than 200 or 401, leads to the create-gate
                        // screen.
                        if (gates.getGates() == null || gates.getGates().isEmpty()) {
                            openCreateGate();
                        } else {
                            getPersistService().clearGates();
                            getPersistService().putGates(gates.getGates());
                            // Keeps the current selection when it still passes checkGate and picks
                            // one automatically otherwise; then it runs the same render sequence
                            // as displayUI, always rebuilding the gate list.
                            if (!checkGate()) {
                                persistService.autoSelectGateId();
                            }

                            gate = getPersistService().getGateById(getPersistService().getSelectedGateId());
                            renderGateStatus();
                            initPusher();
                            buildGatesList();
                            renderStories();
                        }
                        break;
                    case 401:
                        handleUnauthorizedError();
                        break;
                    default:
                        openCreateGate();
                        break;
                }
            }

            @Override
            public void onFailure(@NonNull Call<ResponseGates> call, @NonNull Throwable t) {
                isGetGatesInProgress = false;
                // Unless ssidIsDevice() is true, the flag is cleared and the whole request is
                // retried every 2 seconds until it succeeds.
                if (ssidIsDevice()) {
                    return;
                }
                Log.e(TAG, String.valueOf(t.getMessage()));
                Handler handler = new Handler();
                handler.postDelayed(GateStoriesActivity.this::resetGateCache, 2000);
            }
        });
    }

    /**
     * Turns the pull-to-refresh gesture on or off; initObjects must have run first, because it
     * sets swipeRefreshLayout.
     */
    public void allowSwipeToRefresh(boolean allow) {
        swipeRefreshLayout.setEnabled(allow);
    }
}
