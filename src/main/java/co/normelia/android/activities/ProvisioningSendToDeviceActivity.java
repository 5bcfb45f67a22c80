/*
 * Sends the user's Wi-Fi credentials to a gate device. The user enters the password for the chosen
 * network, and the activity joins the device's own access point. It then posts a provisioning XML
 * built from a stored template, and waits until the phone has left the device network before
 * opening the pairing confirmation screen. One shared counter, attempts, limits connection, send
 * and disconnect retries; load and each received send response reset it to 10. On API levels above
 * O_MR1 the process is bound to the device's Wi-Fi network, and a second, polling send path
 * guarded by pollingDevice runs beside the connection listener; the steps are chained through
 * asynchronous callbacks and three-second main-thread delays.
 */
package co.normelia.android.activities;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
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
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import co.normelia.android.NormeLiaApplication;
import co.normelia.android.R;
import co.normelia.android.constants.Config;
import co.normelia.android.models.WifiNetwork;
import co.normelia.android.utils.NetworkUtilsKt;
import co.normelia.android.utils.ServiceManager;

import com.garvonia.wificonnect.WifiConnectionManager;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ProvisioningSendToDeviceActivity extends ProvisioningActivity {

    /**
     * The password form and the progress view swap visibility through beginWaiting and endWaiting.
     */
    private LinearLayout waitingLinearLayout;
    private LinearLayout sendToDeviceLinearLayout;
    private String wifiSsid;
    private String wifiSecurity;
    /**
     * SSID of the gate device's access point, taken from the launching intent; every connection,
     * routing and disconnect check targets it.
     */
    private String deviceScanResultSSID;
    private TextView sendToDeviceText;
    private EditText passwordEditText;
    private WifiNetwork wifiScanResult;
    private Button confirmButton;

    private TextView cancelTextView;

    /**
     * Set while a delayed polling send is pending or in flight, so oreoPlusRetryWifiList schedules
     * only one at a time; onStop sets it to block new polls.
     */
    private boolean pollingDevice;
    /**
     * Latched once the confirm screen has been started, so later delayed sendToConfirmActivity
     * calls, which both send paths can schedule, return at once.
     */
    private boolean sent;

    /**
     * Only one is kept; routeNetworkRequestsThroughWifi unregisters the previous callback before
     * replacing it.
     */
    private ConnectivityManager.NetworkCallback networkCallback;
    private ConnectivityManager connectivityManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_provisioning_send_to_device);
        // initUI must run before setupUI and before the prompt text below is set, since both use
        // the views it looks up.
        initUI();
        setupUI();
        Log.d(TAG, "Provisioning Data: " + getPersistService().getProvisioningXml());
        manager = new WifiConnectionManager(this);

        Intent sendToDeviceActivityIntent = getIntent();
        // Both scan results are required; without them the flow goes back to gate selection, and
        // the return keeps the rest of onCreate from dereferencing a null wifiScanResult.
        if (sendToDeviceActivityIntent.hasExtra("scan_result_device") && sendToDeviceActivityIntent.hasExtra("scan_result_wifi")) {
            deviceScanResultSSID = sendToDeviceActivityIntent.getStringExtra("scan_result_device");
            wifiScanResult = (WifiNetwork) sendToDeviceActivityIntent.getSerializableExtra("scan_result_wifi");
            Log.d(TAG,deviceScanResultSSID);
            Log.d(TAG,wifiScanResult.getSsid());
        } else {
            Toast.makeText(this, "Gate device was lost.", Toast.LENGTH_SHORT).show();
            sendToDeviceActivityIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(new Intent(ProvisioningSendToDeviceActivity.this, ProvisioningSelectGateActivity.class));
            finish();
            return;
        }

        wifiSsid = wifiScanResult.getSsid();
        String sendToDeviceTextString = "Enter the password for \"" + wifiSsid + ".\"";
        sendToDeviceText.setText(sendToDeviceTextString);
        // Prefills a password that CreateXMLString remembered for this SSID and places the cursor
        // after its last character.
        if (getPersistService().getWifiPassword(wifiSsid) != null) {
            passwordEditText.setText(getPersistService().getWifiPassword(wifiSsid));
            passwordEditText.setSelection(getPersistService().getWifiPassword(wifiSsid).length());
        }
        wifiSecurity = wifiScanResult.getSecurity();
    }

    @Override
    protected void load() {
        // Refills the shared retry budget and clears both flags so a new run can poll and open the
        // confirm screen again.
        attempts = 10;
        sent = false;
        pollingDevice = false;
    }

    @Override
    protected void onStop() {
        // Keeps oreoPlusRetryWifiList from scheduling further polls once the activity stops; a
        // poll already posted still runs.
        pollingDevice = true;
        ServiceManager.Companion.stopNetworkManager(manager);
        super.onStop();
    }

    protected void failedToProvision() {
        Toast.makeText(this, "Device failed to pair.", Toast.LENGTH_SHORT).show();
        endWaiting();
    }

    private void sendToDevice() {
        beginWaiting();
        setupNetwork();
    }

    private void reRunSendToConfirmActivity() {
        // Every recheck of sendToConfirmActivity passes through here, so the leave-network checks
        // are three seconds apart.
        new Handler(Looper.getMainLooper()).postDelayed(this::sendToConfirmActivity, 3000);
    }

    private void setupNetwork() {

        // On API levels above O_MR1 the process is bound to the device network once it appears, so
        // the HTTP post reaches the device over that network.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O_MR1) {
            routeNetworkRequestsThroughWifi(deviceScanResultSSID);
        }

        // The cancel link appears after three attempts are spent: 10 drops to 7 on the third
        // decrement.
        if (attempts < 8) {
            cancelTextView.setVisibility(View.VISIBLE);
        }

        // If already joined, the data is posted at once; otherwise each connection error spends
        // one attempt and re-enters setupNetwork, stopping with a toast once attempts is below 1.
        if (manager.isConnectedToSSID(deviceScanResultSSID)) {
            sendToGate();
        } else {
            ServiceManager.Companion.stopNetworkManager(manager);
            WifiConnectionManager.setBindingEnabled(true);
            manager.connectToAvailableSSID(deviceScanResultSSID, new WifiConnectionManager.ConnectionStateChangedListener() {
                @Override
                public void onConnectionEstablished() {
                    Log.d(TAG, "Bound to device.");
                    sendToGate();
                }

                @Override
                public void onConnectionError(String s) {
                    if (attempts < 1) {
                        Toast.makeText(ProvisioningSendToDeviceActivity.this, "Unable to send Data.", Toast.LENGTH_SHORT).show();
                        endWaiting();
                        return;
                    }
                    attempts--;
                    Log.d(TAG, "Failed to connect to device.");
                    setupNetwork();
                }
            });
            // Runs beside the listener on newer API levels, so the polling path may post before
            // the connection callback fires.
            oreoPlusRetryWifiList();
        }
    }

    private void oreoPlusRetryWifiList() {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O_MR1) {
            if (pollingDevice) {
                return;
            }

            pollingDevice = true;

            new Handler(Looper.getMainLooper()).postDelayed(ProvisioningSendToDeviceActivity.this::sendToGateOreoPlus, 3000);
        }
    }

    /**
     * Polling variant of sendToGate. Any response refills attempts and starts the leave-network
     * checks. A failure spends an attempt and schedules another poll three seconds later, without
     * reconnecting, for as long as pollingDevice is clear when oreoPlusRetryWifiList runs.
     */
    private void sendToGateOreoPlus() {
        String postData = CreateXMLString();
        Log.d(TAG, "Sending provisioning data to device.");
        String endpoint = Config.GATE_DEVICE_PROVISIONING;
        if (attempts < 8) {
            cancelTextView.setVisibility(View.VISIBLE);
        }
        NormeLiaApplication.getInstance().changeApiBaselink(false);
        Call<ResponseBody> call = getApiCalls().postXmlCall(endpoint, postData);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // Retrofit calls onResponse for any HTTP status, so an error status reply also
                // counts as sent.
                attempts = 10;
                pollingDevice = false;
                reRunSendToConfirmActivity();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.e(TAG, t.getMessage(), t);
                attempts--;
                pollingDevice = false;
                oreoPlusRetryWifiList();
            }
        });
    }

    /**
     * Posts the provisioning XML over the current connection. Success refills the budget and
     * starts the leave-network checks. On failure it stops with a toast when attempts is below 1;
     * otherwise it spends one attempt and goes back through setupNetwork to reconnect.
     */
    private void sendToGate() {
        String postData = CreateXMLString();
        Log.d(TAG, "Sending provisioning data to device.");
        String endpoint = Config.GATE_DEVICE_PROVISIONING;
        if (attempts < 8) {
            cancelTextView.setVisibility(View.VISIBLE);
        }
        NormeLiaApplication.getInstance().changeApiBaselink(false);
        Call<ResponseBody> call = getApiCalls().postXmlCall(endpoint, postData);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                attempts = 10;
                reRunSendToConfirmActivity();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.e(TAG, String.valueOf(t.getMessage()));
                if (attempts < 1) {
                    Toast.makeText(ProvisioningSendToDeviceActivity.this, "Unable to send Data.", Toast.LENGTH_SHORT).show();
                    endWaiting();
                    return;
                }
                attempts--;
                setupNetwork();
            }
        });
    }

    /**
     * Confirmation waits until the phone has left the device network. Example: after a send,
     * attempts is 10, so while the phone stays joined it disconnects and rechecks ten times, and
     * the eleventh check, with attempts at 0, reports failure.
     */
    private void sendToConfirmActivity() {
        if (sent) {
            return;
        }

        boolean connectedToGateWifi = NetworkUtilsKt.isConnectedToGateWifi(this, deviceScanResultSSID);
        Log.d(TAG, "sendToConfirmActivity: connected to gate wifi: " + connectedToGateWifi);

        if (connectedToGateWifi) {
            if (attempts < 1) {
                failedToProvision();
                return;
            }
            NetworkUtilsKt.disconnectFromGateWifi(this, deviceScanResultSSID);
            attempts--;
            reRunSendToConfirmActivity();
            return;
        }

        // Set before the activity starts, so a check already queued by the other send path returns
        // at once.
        sent = true;
        ServiceManager.Companion.stopNetworkManager(manager);
        // The confirm screen receives the same two scan results this activity was given.
        Intent confirmIntent = new Intent(this, ProvisioningConfirmPairedActivity.class);
        confirmIntent.putExtra("scan_result_wifi", wifiScanResult);
        confirmIntent.putExtra("scan_result_device", deviceScanResultSSID);
        startActivity(confirmIntent);
    }

    private void beginWaiting() {
        runOnUiThread(() -> {
            sendToDeviceLinearLayout.setVisibility(View.GONE);
            waitingLinearLayout.setVisibility(View.VISIBLE);
            ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
        });
    }

    private void endWaiting() {
        runOnUiThread(() -> {
            sendToDeviceLinearLayout.setVisibility(View.VISIBLE);
            waitingLinearLayout.setVisibility(View.GONE);
        });
    }

    /**
     * Returns null with a toast when no template is cached. String.replace swaps every occurrence
     * of each placeholder. The typed password is also saved under the SSID, and onCreate prefills
     * it later.
     */
    public String CreateXMLString() {

        String provisioningXmlTemplate = getPersistService().getProvisioningXml();
        if (provisioningXmlTemplate == null) {
            Toast.makeText(this, "Unable to reach gate servers.", Toast.LENGTH_SHORT).show();
            return null;
        }
        // Plain text substitution; XML special characters in the SSID and password are escaped
        // first.
        String result = provisioningXmlTemplate.replace("{{ssid}}", TextUtils.htmlEncode(wifiSsid)).replace("{{security}}", wifiSecurity).replace("{{password}}", TextUtils.htmlEncode(passwordEditText.getText().toString()));
        getPersistService().putWifiPassword(wifiSsid, passwordEditText.getEditableText().toString());
        return result;
    }

    private void routeNetworkRequestsThroughWifi(String ssid) {

        // Kept in a field because the route helpers below use it.
        connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        // setupNetwork calls this on every retry, so the earlier callback is dropped first.
        unregisterNetworkCallback(networkCallback);

        NetworkRequest request = new NetworkRequest.Builder().addTransportType(NetworkCapabilities.TRANSPORT_WIFI).build();

        networkCallback = new ConnectivityManager.NetworkCallback() {
            @TargetApi(Build.VERSION_CODES.M)
            @Override
            public void onAvailable(Network network) {
                super.onAvailable(network);

                // Binds only when the phone's current Wi-Fi is the device SSID; any other
                // available Wi-Fi network releases the binding so that default routing returns.
                if (getNetworkSsid().equals(ssid)) {
                    releaseNetworkRoute();
                    // Set this process' routing to follow our desired network
                    createNetworkRoute(network);
                } else {
                    releaseNetworkRoute();
                }
            }
        };

        connectivityManager.requestNetwork(request, networkCallback);
    }

    /**
     * Unregistering can throw, for example for a callback that is no longer registered; the error
     * is logged and ignored.
     */
    private void unregisterNetworkCallback(ConnectivityManager.NetworkCallback networkCallback) {
        if (null != networkCallback) {
            try {
                connectivityManager.unregisterNetworkCallback(networkCallback);
            } catch (Exception e) {
                Log.d(TAG, "Failed to unregister callback: " + e.getLocalizedMessage());
            }
        }
    }

    /**
     * Uses bindProcessToNetwork from API 23, setProcessDefaultNetwork on 21 and 22, and does no
     * binding below 21.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private void createNetworkRoute(Network network) {
        // Set this process' routing to follow our desired network
        if (Build.VERSION.SDK_INT >= 23) {
            if (null != connectivityManager) {
                connectivityManager.bindProcessToNetwork(network);
            }
        } else if (Build.VERSION.SDK_INT >= 21) {
            ConnectivityManager.setProcessDefaultNetwork(network);
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void releaseNetworkRoute() {
        // Unbind current process from the specific network.
        // Return process network routing back to default.
        if (Build.VERSION.SDK_INT >= 23) {
            // On API 23 and later this needs the manager set by routeNetworkRequestsThroughWifi;
            // before that it does nothing.
            if (null != connectivityManager) {
                connectivityManager.bindProcessToNetwork(null);
            }
        } else if (Build.VERSION.SDK_INT >= 21) {
            ConnectivityManager.setProcessDefaultNetwork(null);
        }
    }

    /**
     * Reads the SSID of the current association and strips the double quotes Android puts around
     * UTF-8 names, so a quoted Gate becomes Gate; it returns an empty string unless the supplicant
     * state is COMPLETED.
     */
    private String getNetworkSsid() {
        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifiManager.getConnectionInfo();
        if (info.getSupplicantState() == SupplicantState.COMPLETED) {
            if (info.getSSID().startsWith("\"") && info.getSSID().endsWith("\"")) {
                return info.getSSID().substring(1, info.getSSID().length() - 1);
            }

            return info.getSSID();
        }

        return "";
    }

    private void setupUI() {
        // Confirm starts the connect-and-send chain, and cancel acts as a back press.
        confirmButton.setOnClickListener(view -> sendToDevice());
        cancelTextView.setOnClickListener(view -> onBackPressed());
    }

    private void initUI() {
        waitingLinearLayout = findViewById(R.id.waitingLinearLayout);
        sendToDeviceLinearLayout = findViewById(R.id.sendToDeviceLinearLayout);
        sendToDeviceText = findViewById(R.id.send_to_device_text);
        passwordEditText = findViewById(R.id.passwordEditText);
        confirmButton = findViewById(R.id.confirmButton);


        cancelTextView = findViewById(R.id.cancelTextView);
    }
}
