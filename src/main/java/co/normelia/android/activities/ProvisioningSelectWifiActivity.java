/*
 * Lets the user pick a Wi-Fi network for a gate device by joining the device's own access point,
 * fetching its list of visible networks as XML and showing them sorted in a list. onStart, or
 * onSuccess after location permission is granted, calls startScan, which resets the run flags,
 * routes traffic over the device's Wi-Fi on API levels above 26 and calls setupNetwork.
 * setupNetwork fetches the list directly when already on the device's SSID, or asks
 * WifiConnectionManager to connect and fetches once that succeeds. Each fetch result schedules
 * another setupNetwork three seconds later while keepRunning is true, so the list is polled until
 * onPause clears that flag. isRunning allows one connect or fetch at a time, pollingDevice does
 * the same for a second polling path used above API 27, and connectionToDeviceAttempts limits
 * consecutive connect failures before an error popup closes the screen.
 */
package co.normelia.android.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.util.Xml;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import co.normelia.android.R;
import co.normelia.android.adapters.WifiListAdapter;
import co.normelia.android.constants.Config;
import co.normelia.android.decorations.DividerItemDecoration;
import co.normelia.android.fragments.LocationPermissionsFragment;
import co.normelia.android.fragments.RequestPermissionsListener;
import co.normelia.android.models.WifiNetwork;
import co.normelia.android.utils.ExtensionsKt;
import co.normelia.android.utils.ServiceManager;
import co.normelia.android.utils.ViewUtilsKt;
import co.normelia.android.xmlHelper.XmlHelper;

import com.garvonia.wificonnect.WifiConnectionManager;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.ResponseBody;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ProvisioningSelectWifiActivity extends ProvisioningActivity implements RequestPermissionsListener {

    /**
     * Connect failures allowed in a row; the counter is reset to this after any successful bind or
     * device response.
     */
    private static final int DEFAULT_CONNECTING_TO_DEVICE_ATTEMPTS = 5;

    @BindView(R.id.selectWifiRelativeLayout)
    RelativeLayout selectWifiRelativeLayout;

    @BindView(R.id.description_container)  View descriptionContainer;

    @BindView(R.id.waitingLinearLayout)
    LinearLayout waitingLinearLayout;

    @BindView(R.id.select_wifi_loading_icon) ProgressBar loadingIcon;

    @BindView(R.id.wifi_recycler_view) RecyclerView wifiRecyclerView;

    private WifiListAdapter wifiListAdapter;
    /**
     * True while a connect or fetch started by setupNetwork is outstanding; the connect and fetch
     * callbacks set it back to false on their failure and completion paths.
     */
    private boolean isRunning;
    /**
     * Gates all rescheduling: startScan sets it and onPause clears it, so no new setupNetwork or
     * poll is posted once paused, though one already posted still runs.
     */
    private boolean keepRunning;
    /**
     * True while a getWifiListOreoPlus call is scheduled or in flight, so oreoPlusRetryWifiList
     * never stacks a second poll.
     */
    private boolean pollingDevice;
    /**
     * Text of the most recent response that had a body; updateWifiNetworks parses this field
     * rather than taking an argument.
     */
    private String xmlString;
    /**
     * SSID of the gate device's access point, used both to join it and to decide which network to
     * bind to.
     */
    private String gateLockWifiSSID;

    private int connectionToDeviceAttempts = DEFAULT_CONNECTING_TO_DEVICE_ATTEMPTS;

    /**
     * Kept so it can be unregistered before a replacement is registered, and in onStop.
     */
    private ConnectivityManager.NetworkCallback networkCallback;
    private ConnectivityManager connectivityManager;

    /**
     * Passes the device SSID under the scan_result_device extra, which onCreate reads.
     */
    public static void start(Context context, String scanResultDevice) {
        Intent intent = new Intent(context, ProvisioningSelectWifiActivity.class);
        intent.putExtra("scan_result_device", scanResultDevice);
        context.startActivity(intent);
    }

    @Override
    public Context getContext() {
        return this;
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_provisioning_select_wifi);
        Intent intent = getIntent();

        // The inherited manager must exist before the adapter below, which receives it.
        manager = new WifiConnectionManager(this);

        if (intent.hasExtra("scan_result_device")) {
            gateLockWifiSSID = intent.getStringExtra("scan_result_device");
        } else {
            Toast.makeText(this, "Gate device was lost.", Toast.LENGTH_SHORT).show();
            startActivity(new Intent(this, ProvisioningSelectGateActivity.class));
            finish();
        }

        // Starts empty; updateWifiNetworks fills it, and its item count decides whether startScan
        // shows the waiting layout.
        wifiListAdapter = new WifiListAdapter(this, null, new ArrayList<>(), gateLockWifiSSID, manager, null);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        wifiRecyclerView.setLayoutManager(layoutManager);
        wifiRecyclerView.addItemDecoration(new DividerItemDecoration(this, R.drawable.line_divider_very_light));
        wifiRecyclerView.setAdapter(wifiListAdapter);
    }

    @Override
    protected void onPause() {
        // Clearing keepRunning makes reRunSetupNetwork and oreoPlusRetryWifiList stop posting
        // further work.
        ServiceManager.Companion.stopNetworkManager(manager);
        keepRunning = false;
        super.onPause();
    }

    @Override
    protected void onStart() {
        super.onStart();
        startScan();
    }

    @Override
    protected void onStop() {
        // Drops the Wi-Fi request and unbinds the process, so the app goes back to the default
        // network while the screen is hidden.
        unregisterNetworkCallback(networkCallback);
        networkCallback = null;
        releaseNetworkRoute();
        super.onStop();
    }

    @Override
    public void onSuccess() {
        // The earlier startScan stopped at the permission check, so the scan is started again now
        // that permission exists.
        LocationPermissionsFragment.Companion.remove(this);
        startScan();
    }

    /**
     * Stops the manager and, only while keepRunning holds, posts setupNetwork on the main thread
     * after 3000 ms; failures and successful fetches both loop through here.
     */
    private void reRunSetupNetwork() {
        ServiceManager.Companion.stopNetworkManager(manager);
        Log.d(TAG, "ReRunSetupNetwork called.");
        if (keepRunning) new Handler(Looper.getMainLooper()).postDelayed(this::setupNetwork, 3000);
    }

    private void endWaiting() {
        // Posted to the UI thread because it is called from a network callback; the spinner is
        // hidden only if the list panel was already showing.
        this.runOnUiThread(() -> {
            if(selectWifiRelativeLayout.getVisibility() == View.VISIBLE){
                loadingIcon.setVisibility(View.INVISIBLE);
            }
            selectWifiRelativeLayout.setVisibility(View.VISIBLE);
            waitingLinearLayout.setVisibility(View.GONE);
        });
    }

    @SuppressLint("ObsoleteSdkInt")
    private void setupNetwork() {
        // A call made while a run is outstanding reschedules itself 3 s later instead of starting
        // a parallel connect or fetch.
        if (isRunning) {
            reRunSetupNetwork();
            return;
        }

        isRunning = true;
        loadingIcon.setVisibility(View.VISIBLE);

        // Already on the device's SSID, so the list is fetched without reconnecting.
        if (isConnectedToGates()) {
            getWifiList();
        } else {
            WifiConnectionManager.setBindingEnabled(true);
            Log.d(TAG, "Setting up network...");

            WifiConnectionManager.ConnectionStateChangedListener listener = new WifiConnectionManager.ConnectionStateChangedListener() {
                @Override
                public void onConnectionEstablished() {
                    Log.d(TAG, "Bound to device.");
                    connectionToDeviceAttempts = DEFAULT_CONNECTING_TO_DEVICE_ATTEMPTS;
                    getWifiList();
                }

                @Override
                public void onConnectionError(String error) {
                    Log.d(TAG, "Bind to network failure: " + error);
                    // The counter is decremented before the test, so from 5 the connect is tried
                    // five times in a row: failures one to four leave 4, 3, 2, 1 and retry, the
                    // fifth leaves 0 and shows the popup, whose action finishes the activity.
                    isRunning = false;
                    if (--connectionToDeviceAttempts > 0) {
                        reRunSetupNetwork();
                    } else {
                        ExtensionsKt.showErrorPopup(
                            ProvisioningSelectWifiActivity.this,
                            R.string.error_connecting_to_gate_wifi,
                            error == null ? "" : error,
                            () -> ProvisioningSelectWifiActivity.this.finish()
                        );
                    }
                }
            };
            manager.connectToAvailableSSID(gateLockWifiSSID, listener);
            // Starts the separate poll at once, so above API 27 the list can arrive while the
            // connect is still pending.
            oreoPlusRetryWifiList();
        }
    }

    private boolean isConnectedToGates() {
        return manager.isConnectedToSSID(gateLockWifiSSID);
    }

    /**
     * Posts one getWifiListOreoPlus after 3000 ms on API levels above 27 only; that call's
     * callback clears pollingDevice, and only empty, unreadable or failed responses post again, so
     * polling stops after a parsed list or a parse error.
     */
    private void oreoPlusRetryWifiList() {
        if (!keepRunning) return;
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O_MR1) {
            if (pollingDevice) return;
            pollingDevice = true;
            new Handler(Looper.getMainLooper()).postDelayed(this::getWifiListOreoPlus, 3000);
        }
    }

    /**
     * Each outcome here, success included, clears isRunning and calls reRunSetupNetwork, so while
     * keepRunning holds the list is refreshed about every 3 s.
     */
    private void getWifiList() {
        getApiCalls()
           .getWifiList(Config.GATE_DEVICE_AP_LIST)
           .enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    connectionToDeviceAttempts = DEFAULT_CONNECTING_TO_DEVICE_ATTEMPTS;
                    ResponseBody body = response.body();
                    // With no body, xmlString keeps the text of the previous response, which is
                    // then parsed again.
                    if (body != null) {
                        try {
                            xmlString = body.string();
                        } catch (IOException e) {
                            Log.e(TAG, e.getMessage());
                            isRunning = false;
                            reRunSetupNetwork();
                            return;
                        }
                    }

                    Log.d(TAG, "[" + xmlString + "]");

                    // Empty text counts as a failed fetch and is retried without touching the
                    // list.
                    if (TextUtils.isEmpty(xmlString)) {
                        isRunning = false;
                        reRunSetupNetwork();
                        return;
                    }

                    try {
                        updateWifiNetworks();
                    } catch (XmlPullParserException | IOException e) {
                        Log.e(TAG, e.getMessage());
                        isRunning = false;
                        reRunSetupNetwork();
                        return;
                    }

                    isRunning = false;
                    reRunSetupNetwork();
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    Log.d(TAG, String.valueOf(t.getMessage()));
                    // Even on failure the waiting layout gives way to the list panel, so the
                    // current list stays visible while retries continue.
                    endWaiting();
                    isRunning = false;
                    reRunSetupNetwork();
                }
            });
    }

    private void getWifiListOreoPlus() {
        getApiCalls()
           .getWifiList(Config.GATE_DEVICE_AP_LIST)
           .enqueue(new Callback<ResponseBody>() {
               @Override
               public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                   connectionToDeviceAttempts = DEFAULT_CONNECTING_TO_DEVICE_ATTEMPTS;
                   pollingDevice = false;
                   ResponseBody body = response.body();
                   if (body != null) {
                       try {
                           xmlString = body.string();
                       } catch (IOException e) {
                           Log.e(TAG, e.getMessage());
                           oreoPlusRetryWifiList();
                           return;
                       }
                   }

                   Log.d(TAG, "[" + xmlString + "]");

                   if (TextUtils.isEmpty(xmlString)) {
                       oreoPlusRetryWifiList();
                       return;
                   }
                   try {
                       updateWifiNetworks();
                   } catch (XmlPullParserException e) {
                       Log.e(TAG, e.getLocalizedMessage());
                   } catch (IOException e) {
                       Log.e(TAG, e.getMessage());
                       oreoPlusRetryWifiList();
                   }
               }

               @Override
               public void onFailure(Call<ResponseBody> call, Throwable t) {
                   Log.d(TAG, t.getMessage(), t);
                   pollingDevice = false;
                   oreoPlusRetryWifiList();
               }
           });
    }

    /**
     * Parses xmlString, drops entries whose SSID is null or empty, sorts the rest by SSID ignoring
     * case and hands them to the adapter; for example "beta", "" and "Alpha" become "Alpha",
     * "beta".
     */
    private void updateWifiNetworks() throws XmlPullParserException, IOException {
        List<WifiNetwork> wifiNetworks = parse(
            new ByteArrayInputStream(xmlString.getBytes(StandardCharsets.UTF_8))
        );

        List<WifiNetwork> filteredWifi = new ArrayList<>();
        for (int i = 0; i < wifiNetworks.size(); i++) {
            WifiNetwork ap = wifiNetworks.get(i);
            if (!TextUtils.isEmpty(ap.getSsid())) {
                filteredWifi.add(ap);
            }
        }

        Collections.sort(
            filteredWifi,
            (o1, o2) -> o1.getSsid().compareToIgnoreCase(o2.getSsid())
        );

        wifiListAdapter.updateWifiNetworks(filteredWifi);

        // The waiting layout stays up while the device reports no named networks.
        if (wifiListAdapter.getItemCount() > 0) hideWaitingLayout();
    }

    /**
     * nextTag moves to the root element, which readApList requires to be ap_list or it throws
     * XmlPullParserException; with namespaces off, tag names are matched as plain text, and the
     * stream is closed whether or not parsing succeeds.
     */
    public List<WifiNetwork> parse(InputStream in) throws XmlPullParserException, IOException {
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            parser.setInput(in, null);
            parser.nextTag();
            return readApList(parser);
        } finally {
            in.close();
        }
    }

    /**
     * Loops until the end tag of ap_list, skipping text events; each ap child becomes a
     * WifiNetwork, whose constructor must consume the element through its own end tag or this loop
     * would stop early, and any other child is skipped whole.
     */
    private List<WifiNetwork> readApList(XmlPullParser parser) throws XmlPullParserException, IOException {
        List<WifiNetwork> entries = new ArrayList<>();

        parser.require(XmlPullParser.START_TAG, null, "ap_list");
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) continue;
            String name = parser.getName();
            if (name.equals("ap")) {
                entries.add(new WifiNetwork(parser));
            } else {
                XmlHelper.skip(parser);
            }
        }
        return entries;
    }

    /**
     * Requests a Wi-Fi network and binds the process to it while its SSID matches the given one,
     * otherwise releases the binding.
     */
    @SuppressLint("ObsoleteSdkInt")
    private void routeNetworkRequestsThroughWifi(String ssid) {
        connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        // Drops an earlier callback first, so repeated startScan calls do not leave several
        // requests registered.
        unregisterNetworkCallback(networkCallback);
        NetworkRequest networkRequest =
            new NetworkRequest.Builder()
                .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                .build();

        networkCallback = new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network) {
                super.onAvailable(network);
                // Binds only when the currently connected Wi-Fi matches; the old binding is
                // cleared first, and on a mismatch the process just falls back to the default
                // network.
                if (getNetworkSSID().equals(ssid)) {
                    releaseNetworkRoute();
                    createNetworkRoute(network);
                    Log.d(TAG, "SSID(equals): " + ssid);
                    Log.d(TAG, "Current SSID: " + getNetworkSSID());
                } else {
                    Log.d(TAG, "SSID(not equal): " + ssid);
                    Log.d(TAG, "Current SSID: " + getNetworkSSID());
                    releaseNetworkRoute();
                }
            }
        };

        connectivityManager.requestNetwork(networkRequest, networkCallback);
    }

    /**
     * Nothing is loaded here; the data arrives through startScan and the fetch loop.
     */
    @Override
    protected void load() {

    }

    /**
     * The callback is null until routeNetworkRequestsThroughWifi runs, which is also where
     * connectivityManager is set; any exception from unregistering is logged and ignored, so
     * onStop and repeated starts can call this freely.
     */
    private void unregisterNetworkCallback(ConnectivityManager.NetworkCallback networkCallback) {
        try {
            if (networkCallback != null) {
                connectivityManager.unregisterNetworkCallback(networkCallback);
            }
        } catch (Exception e) {
            Log.d(TAG, "Failed to unregister callback: " + e.getLocalizedMessage());
        }
    }

    /**
     * Sends all of this process's sockets over the given network: bindProcessToNetwork from API
     * 23, setProcessDefaultNetwork on 21 and 22, and nothing below 21.
     */
    private void createNetworkRoute(Network network) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (connectivityManager != null) {
                connectivityManager.bindProcessToNetwork(network);
            }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                ConnectivityManager.setProcessDefaultNetwork(network);
            }
        }
    }

    /**
     * Binding to null undoes createNetworkRoute; before connectivityManager has been set, API 23
     * and up do nothing.
     */
    private void releaseNetworkRoute() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (connectivityManager != null) {
                connectivityManager.bindProcessToNetwork(null);
            }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                ConnectivityManager.setProcessDefaultNetwork(null);
            }
        }
    }

    @SuppressWarnings("ConstantConditions")
    private String getNetworkSSID() {
        WifiManager wifiManager =
           (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifiManager.getConnectionInfo();
        if (info.getSupplicantState() == SupplicantState.COMPLETED) {
            String ssid = info.getSSID();
            if (ssid.startsWith("\"") && ssid.endsWith("\"")) {
                ssid = ssid.substring(1, ssid.length() - 1);
            }
            return ssid;
        }
        return "";
    }

    private boolean hasLocationPermissions() {
        // Coarse location is the only permission checked; startScan touches no Wi-Fi without it.
        return ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    @SuppressLint("ObsoleteSdkInt")
    private void startScan() {
        if (hasLocationPermissions()) {
            Log.d(TAG, "location permission granted");
            hideGrantPermissionsText();
            keepRunning = true;
            isRunning = false;
            pollingDevice = false;
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O) {
                routeNetworkRequestsThroughWifi(gateLockWifiSSID);
            }
            if (wifiListAdapter.getItemCount() == 0) {
                showWaitingLayout();
            } else {
                hideWaitingLayout();
            }
            setupNetwork();
        } else {
            Log.e(TAG, "location permission denied");
            waitingLinearLayout.setVisibility(View.GONE);
            showGrantPermissionsText();
        }
    }

    private void showGrantPermissionsText() {
        // The panel stays visible because the permission fragment is placed inside it, while the
        // list and description are hidden.
        ViewUtilsKt.setVisible(selectWifiRelativeLayout);
        ViewUtilsKt.setGone(wifiRecyclerView);
        ViewUtilsKt.setGone(descriptionContainer);
        LocationPermissionsFragment.Companion.show(this, R.id.selectWifiRelativeLayout);
    }

    private void hideGrantPermissionsText() {
        LocationPermissionsFragment.Companion.remove(this);
        ViewUtilsKt.setVisible(wifiRecyclerView);
        ViewUtilsKt.setVisible(selectWifiRelativeLayout);
        ViewUtilsKt.setVisible(descriptionContainer);
    }

    private void showWaitingLayout() {
        // Shows only the waiting layout, used while no networks are known yet.
        ViewUtilsKt.setVisible(waitingLinearLayout);
        ViewUtilsKt.setGone(wifiRecyclerView);
        ViewUtilsKt.setGone(selectWifiRelativeLayout);
    }

    private void hideWaitingLayout() {
        ViewUtilsKt.setGone(waitingLinearLayout);
        ViewUtilsKt.setVisible(wifiRecyclerView);
        ViewUtilsKt.setVisible(selectWifiRelativeLayout);
    }
}
