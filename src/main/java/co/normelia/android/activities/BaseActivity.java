package co.normelia.android.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import butterknife.ButterKnife;

import co.normelia.android.BuildConfig;
import co.normelia.android.NormeLiaApplication;
import co.normelia.android.PersistService;
import co.normelia.android.R;
import co.normelia.android.actions.DeliveriesActionCreator;
import co.normelia.android.models.ApiConstants;
import co.normelia.android.models.Gate;
import co.normelia.android.models.Session;
import co.normelia.android.pojos.InitConfigurationsCallback;
import co.normelia.android.pojos.RefreshListener;
import co.normelia.android.pojos.ResponseGates;
import co.normelia.android.models.ResponseSession;
import co.normelia.android.pojos.SessionBody;
import co.normelia.android.pojos.v2.EmergencyRequest;
import co.normelia.android.pojos.v2.EmergencyResponse;
import co.normelia.android.pojos.v2.PutPushConfigurationRequest;
import co.normelia.android.pojos.v2.UserDevice;
import co.normelia.android.service.MyFirebaseMessagingService;
import co.normelia.android.stores.DeliveryStore;
import co.normelia.android.stores.TenantsStore;
import co.normelia.android.utils.ApiCalls;
import co.normelia.android.utils.DataManager;
import co.normelia.android.utils.ExtensionsKt;
import co.normelia.android.utils.NetworkUtilsKt;
import co.normelia.android.utils.NullApiCalls;
import co.normelia.android.utils.StringUtilsKt;
import co.normelia.android.utils.UuidUtils;
import co.normelia.android.widgets.FontIconTextView;

import com.google.gson.Gson;

import javax.inject.Inject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Parent of every live screen: gets the app's graph injected, binds the views of the layout it
 * is given, and shows the connectivity banner. load() runs whenever the screen is (again) online.
 */
public class BaseActivity extends AppCompatActivity {
    public final String TAG = getClass().getSimpleName();

    @Inject
    protected PersistService persistService;
    @Inject
    protected SharedPreferences sharedPreferences;
    @Inject
    protected ApiCalls apiCalls;
    @Inject
    protected NullApiCalls nullApiCalls;
    @Inject
    protected DataManager dataManager;
    @Inject
    protected Gson gson;
    @Inject
    protected DeliveriesActionCreator deliveriesActionCreator;
    @Inject
    protected TenantsStore tenantsStore;
    @Inject
    protected DeliveryStore deliveryStore;

    protected RelativeLayout actionableRelativeLayout;
    protected ImageView actionableImageView;
    protected TextView actionableTextView;
    protected FontIconTextView actionableChevronTextView;

    private Boolean online;

    private final BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            checkConnection();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        NormeLiaApplication.getNetComponent(this).inject(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        ButterKnife.bind(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        online = null;
        registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        checkConnection();
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(connectivityReceiver);
    }

    /**
     * Calls internetConnected() or noInternet() when the connection state differs from the last
     * one seen on this screen.
     */
    private void checkConnection() {
        ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        boolean connected = info != null && info.isConnected();
        if (online != null && online == connected) {
            return;
        }
        online = connected;
        if (connected) {
            internetConnected();
        } else {
            noInternet();
        }
    }

    /**
     * Loads what the screen shows; screens override it.
     */
    protected void load() {
    }

    protected void noInternet() {
        if (actionableRelativeLayout == null) {
            return;
        }
        actionableTextView.setText(R.string.no_connection_text);
        actionableImageView.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.wifi_icon));
        actionableRelativeLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.pastelRed));
        actionableRelativeLayout.bringToFront();
        actionableChevronTextView.setVisibility(View.INVISIBLE);
        if (!actionableRelativeLayout.isShown()) {
            expand(actionableRelativeLayout);
        }
    }

    protected void internetConnected() {
        if (actionableRelativeLayout != null) {
            collapse(actionableRelativeLayout);
        }
        load();
    }

    /**
     * Grows the view from no height to its measured height.
     */
    protected void expand(final View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(((View) view.getParent()).getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        final int targetHeight = view.getMeasuredHeight();
        view.getLayoutParams().height = 0;
        view.setVisibility(View.VISIBLE);
        animateHeight(view, 0, targetHeight, true);
    }

    /**
     * Shrinks the view to no height, then hides it.
     */
    protected void collapse(final View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        animateHeight(view, view.getMeasuredHeight(), 0, false);
    }

    private void animateHeight(final View view, final int from, final int to, final boolean expanding) {
        Animation animation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                if (interpolatedTime == 1) {
                    view.getLayoutParams().height = expanding ? ViewGroup.LayoutParams.WRAP_CONTENT : from;
                    if (!expanding) {
                        view.setVisibility(View.GONE);
                    }
                } else {
                    view.getLayoutParams().height = from + (int) ((to - from) * interpolatedTime);
                }
                view.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };
        animation.setDuration(300);
        view.startAnimation(animation);
    }

    /**
     * Opens the main screen, GateStoriesActivity, on top of a new task.
     */
    public void openMainActivity() {
        Intent intent = new Intent(this, GateStoriesActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    /**
     * Loads the API constants, starts Pusher with their key and marks the app initialized, then
     * calls back.
     */
    public void initConfigurations(final InitConfigurationsCallback callback) {
        NormeLiaApplication.getInstance().changeApiBaselink(false);
        getApiCalls().getApiConstants(getPersistService().getAccessTokenAsHeader()).enqueue(new Callback<ApiConstants>() {
            @Override
            public void onResponse(@NonNull Call<ApiConstants> call, @NonNull Response<ApiConstants> response) {
                if (response.code() == 401) {
                    handleUnauthorizedError();
                    return;
                }
                ApiConstants constants = response.body();
                if (constants == null) {
                    ExtensionsKt.showErrorPopup(BaseActivity.this, R.string.error_get_constants, NetworkUtilsKt.parseErrorDetails(response), null);
                    return;
                }
                getPersistService().setApiConstants(constants);
                NormeLiaApplication.getInstance().initPusher(constants.getConfigurations().getPusherKey());
                NormeLiaApplication.setInitialized(true);
                sendPushConfiguration();
                callback.onConfigured();
            }

            @Override
            public void onFailure(@NonNull Call<ApiConstants> call, @NonNull Throwable t) {
                Log.e(TAG, "Loading the constants failed", t);
                if (ssidIsDevice()) return;
                ExtensionsKt.showErrorPopup(BaseActivity.this, R.string.error_no_internet, t, null);
            }
        });
    }

    /**
     * Hands the push token that MyFirebaseMessagingService stored to the signed-in session.
     */
    public void sendPushConfiguration() {
        String pushToken = sharedPreferences.getString(MyFirebaseMessagingService.PUSH_TOKEN, null);
        if (pushToken == null || getPersistService().getToken() == null) return;
        Callback<ResponseSession> logged = new Callback<ResponseSession>() {
            @Override
            public void onResponse(@NonNull Call<ResponseSession> call, @NonNull Response<ResponseSession> response) {
                Log.d(TAG, "Push configuration: " + response.code());
            }

            @Override
            public void onFailure(@NonNull Call<ResponseSession> call, @NonNull Throwable t) {
                Log.e(TAG, "Sending the push configuration failed", t);
            }
        };
        if (getPersistService().isV2User()) {
            NormeLiaApplication.getInstance().changeApiBaselink(true);
            getApiCalls().putPushConfigurationV2(getPersistService().getAccessKeyAsHeader(), new PutPushConfigurationRequest(pushToken,
                    BuildConfig.VERSION_NAME, pushToken, UuidUtils.getDeviceUuid(this))).enqueue(logged);
        } else {
            NormeLiaApplication.getInstance().changeApiBaselink(false);
            getApiCalls().putPushConfiguration(getPersistService().getAccessToken(),
                    new SessionBody(new Session(getPersistService().getAccessToken(), pushToken, BuildConfig.VERSION_NAME))).enqueue(logged);
        }
    }

    /**
     * What runs once the configuration is loaded; screens extend it.
     */
    protected InitConfigurationsCallback getConfigCallback() {
        return () -> Log.d(TAG, "Configured.");
    }

    /**
     * Replaces the cached gates with the server's list and hands it on.
     */
    public void refreshGatesCache(final RefreshListener listener) {
        NormeLiaApplication.getInstance().changeApiBaselink(false);
        getApiCalls().getGates(getPersistService().getAccessTokenAsHeader()).enqueue(new Callback<ResponseGates>() {
            @Override
            public void onResponse(@NonNull Call<ResponseGates> call, @NonNull Response<ResponseGates> response) {
                if (response.code() == 401) {
                    handleUnauthorizedError();
                    return;
                }
                ResponseGates body = response.body();
                if (body == null || body.getGates() == null) {
                    return;
                }
                getPersistService().clearGates();
                getPersistService().putGates(body.getGates());
                listener.response(body.getGates());
            }

            @Override
            public void onFailure(@NonNull Call<ResponseGates> call, @NonNull Throwable t) {
                Log.e(TAG, "Refreshing the gates failed", t);
                ssidIsDevice();
            }
        });
    }

    /**
     * Whether the selected gate is among the cached gates.
     */
    public boolean checkGate() {
        Gate gate = getPersistService().getGateById(getPersistService().getSelectedGateId());
        return gate != null;
    }

    /**
     * Whether the phone has a connected network.
     */
    public boolean checkInternet(Context context) {
        return NetworkUtilsKt.isInternetConnected(context);
    }

    /**
     * Whether the phone is on a gate's own Wi-Fi, which has no internet; says so when it is.
     */
    public boolean ssidIsDevice() {
        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifiManager == null ? null : wifiManager.getConnectionInfo();
        String ssid = info == null || info.getSSID() == null ? "" : info.getSSID().replace("\"", "");
        if (ssid.startsWith("Gate-")) {
            ExtensionsKt.showShortToast(this, R.string.error_connected_to_gate_wifi);
            return true;
        }
        return false;
    }

    /**
     * The session is no longer valid: forgets it and goes back to the launcher.
     */
    public void handleUnauthorizedError() {
        getPersistService().removeAll();
        Intent intent = new Intent(this, SplashActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    /**
     * This device as the v2 API registers it.
     */
    public UserDevice buildDevice() {
        UserDevice device = new UserDevice();
        device.setUserAgent(UuidUtils.getDeviceUuid(this));
        device.setAppVersion(BuildConfig.VERSION_NAME);
        device.setRegistrationId(sharedPreferences.getString(MyFirebaseMessagingService.PUSH_TOKEN, null));
        return device;
    }

    /**
     * The account has no gate yet: opens the screen that creates one.
     */
    protected void openCreateGate() {
        startActivity(new Intent(this, AddressActivity.class));
    }

    /**
     * Asks to send emergency services to the selected gate, then sends the alarm.
     */
    public void showEmergencyDialog() {
        final String phone = getPersistService().getUsername();
        new AlertDialog.Builder(this)
                .setTitle(R.string.emergency_dialog_title)
                .setMessage(getString(R.string.emergency_dialog_message, phone))
                .setPositiveButton(R.string.emergency_dialog_confirm, (dialog, which) -> callEmergency(phone))
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    private void callEmergency(String phone) {
        NormeLiaApplication.getInstance().changeApiBaselink(true);
        EmergencyRequest request = new EmergencyRequest(phone, getPersistService().getSelectedGateId());
        getApiCalls().callEmergency(getPersistService().getHeader(), request).enqueue(new Callback<EmergencyResponse>() {
            @Override
            public void onResponse(@NonNull Call<EmergencyResponse> call, @NonNull Response<EmergencyResponse> response) {
                if (response.code() == 401) {
                    handleUnauthorizedError();
                } else if (response.isSuccessful()) {
                    ExtensionsKt.showShortToast(BaseActivity.this, R.string.emergency_sent);
                } else {
                    ExtensionsKt.showErrorPopup(BaseActivity.this, R.string.error_emergency, NetworkUtilsKt.parseErrorDetails(response), null);
                }
            }

            @Override
            public void onFailure(@NonNull Call<EmergencyResponse> call, @NonNull Throwable t) {
                ExtensionsKt.showErrorPopup(BaseActivity.this, R.string.error_no_internet, t, null);
            }
        });
    }

    /**
     * The gate's plan has no emergency calls: offers the page where it can be upgraded.
     */
    public void showEmergencyNotAvailableDialog(final String conversionUrl) {
        new AlertDialog.Builder(this)
                .setTitle(R.string.emergency_not_available_title)
                .setMessage(R.string.emergency_not_available_message)
                .setPositiveButton(R.string.upgrade_button, (dialog, which) -> StringUtilsKt.openWebPage(this, conversionUrl))
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    public PersistService getPersistService() {
        return persistService;
    }

    public ApiCalls getApiCalls() {
        return apiCalls;
    }

    public NullApiCalls getNullApiCalls() {
        return nullApiCalls;
    }

    public TenantsStore getTenantsStore() {
        return tenantsStore;
    }

    public DeliveriesActionCreator getDeliveriesActionCreator() {
        return deliveriesActionCreator;
    }
}
