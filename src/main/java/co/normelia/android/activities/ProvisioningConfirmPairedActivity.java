/*
 * Polls the backend until the selected gate reports itself provisioned, then hands the user on to
 * the next setup screen. checkPaired runs every three seconds through reRunCheckPaired. If the
 * phone is still on the gate's own network, it leaves that network first; otherwise it fetches the
 * gate and spends one attempt from the budget set in load. The flags running and paired and the
 * count attempts are shared with the Retrofit callbacks. Success shows GatePairedDialogFragment,
 * while an empty budget reconnects to the gate's SSID and returns to
 * ProvisioningSendToDeviceActivity.
 */
package co.normelia.android.activities;

import android.util.Log;
import android.widget.Toast;

import androidx.fragment.app.FragmentTransaction;

public class ProvisioningConfirmPairedActivity extends co.normelia.android.activities.ProvisioningActivity implements co.normelia.android.dialogs.GatePairedDialogFragment.GatePairedDialogListener {

    @butterknife.BindView(co.normelia.android.R.id.cancel_text_view)
    android.widget.TextView cancelTextView;

    @butterknife.BindView(co.normelia.android.R.id.confirm_button)
    android.widget.Button confirmButton;

    @butterknife.BindView(co.normelia.android.R.id.confirmedLinearLayout)
    android.widget.LinearLayout confirmedLinearLayout;

    /**
     * SSID of the gate's own network, taken from the intent. It is used to spot and leave that
     * network while polling, to reconnect to it on retry, and is handed back when returning to the
     * send screen.
     */
    private java.lang.String deviceScanResultSSID;

    /**
     * Becomes true only when the backend reports the gate provisioned; from then on the back key
     * confirms pairing instead of leaving.
     */
    private boolean paired;

    /**
     * True while a getGate request is in flight, so a poll arriving meanwhile only reschedules
     * itself instead of sending a second request.
     */
    private boolean running;

    @butterknife.BindView(co.normelia.android.R.id.waitingRelativeLayout)
    android.widget.RelativeLayout waitingRelativeLayout;

    /**
     * Carried through unchanged so ProvisioningSendToDeviceActivity gets it back on cancel or
     * retry.
     */
    private co.normelia.android.models.WifiNetwork wifiScanResult;

    public ProvisioningConfirmPairedActivity() {
        super();

    }

    protected void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(co.normelia.android.R.layout.activity_provisioning_confirm_paired);
        this.manager = new com.garvonia.wificonnect.WifiConnectionManager(((android.content.Context) this));
        this.paired = false;
        android.content.Intent i = this.getIntent();
        // Both extras are required; without either there is nothing to poll for, so the screen
        // goes back to gate selection.
        if ((i.hasExtra("scan_result_device")) && (i.hasExtra("scan_result_wifi"))) {
            this.deviceScanResultSSID = i.getStringExtra("scan_result_device");
            this.wifiScanResult = ((co.normelia.android.models.WifiNetwork) i.getSerializableExtra("scan_result_wifi"));
            Log.d(this.TAG, this.deviceScanResultSSID);
            Log.d(this.TAG, this.wifiScanResult.getSsid());
        }else {
            Toast.makeText(this, "Gate device was lost.", Toast.LENGTH_SHORT).show();
            this.startActivity(new android.content.Intent(this, co.normelia.android.activities.ProvisioningSelectGateActivity.class));
            this.finish();
        }
    }

    protected void load() {
        // Each load restarts the budget at 20 and starts polling at once.
        this.attempts = 20;
        this.checkPaired();
    }

    private void reRunCheckPaired() {
        final co.normelia.android.activities.ProvisioningConfirmPairedActivity self = this;
        // Posting to the main looper runs the next check on the UI thread after 3000 ms.
        new android.os.Handler(android.os.Looper.getMainLooper()).postDelayed(new Runnable() {
            public void run() {
                // A cancelled or closed screen polls no more.
                if (!self.isFinishing()) self.checkPaired();
            }
        }, 3000);
    }

    public void onBackPressed() {
        // Once paired, back acts as confirming the dialog rather than returning to an earlier
        // step.
        if (this.paired) {
            this.gatePaired();
            return;
        }
        super.onBackPressed();
    }

    private void checkPaired() {
        android.net.ConnectivityManager connManager = ((android.net.ConnectivityManager) this.getSystemService(android.content.Context.CONNECTIVITY_SERVICE));
        android.net.NetworkInfo networkInfo = connManager.getActiveNetworkInfo();
        boolean isConnected;
        // No active network, or one that is neither connected nor connecting, counts as offline.
        if ((networkInfo != null) && (networkInfo.isConnectedOrConnecting())) {
            isConnected = true;
        }else {
            isConnected = false;
        }
        // A pending request or an offline phone only reschedules the check, and no attempt is
        // spent.
        if (!(this.running) && isConnected) {
            // While the phone is still joined to the gate's network it stops the network manager,
            // leaves that network and checks again later; these rounds cost no attempt either.
            if (co.normelia.android.utils.NetworkUtilsKt.isConnectedToGateWifi(this, this.deviceScanResultSSID)) {
                co.normelia.android.utils.ServiceManager.Companion.stopNetworkManager(this.manager);
                co.normelia.android.utils.NetworkUtilsKt.disconnectFromGateWifi(this, this.deviceScanResultSSID);
                this.reRunCheckPaired();
                Log.d(this.TAG, "checkPaired: connected to gate wifi");
                return;
            }
            this.running = true;
            co.normelia.android.NormeLiaApplication.getInstance().changeApiBaselink(false);
            this.getApiCalls().getGate(this.persistService.getSelectedGateId(), this.getPersistService().getAccessTokenAsHeader()).enqueue(new retrofit2.Callback<co.normelia.android.models.Gate>() {
                public void onResponse(retrofit2.Call<co.normelia.android.models.Gate> call, retrofit2.Response<co.normelia.android.models.Gate> response) {
                    co.normelia.android.activities.ProvisioningConfirmPairedActivity.this.running = false;
                    // Exhaustion is tested before the decrement: with only responses, the 20th
                    // leaves attempts at 0 and the 21st calls retryProvisioning.
                    if ((co.normelia.android.activities.ProvisioningConfirmPairedActivity.this.attempts) < 1) {
                        co.normelia.android.activities.ProvisioningConfirmPairedActivity.this.retryProvisioning();
                        return;
                    }
                    // With only responses, the first three see 20, 19 and 18, so the cancel link
                    // first appears on the fourth, which sees 17; failures lower the count too but
                    // never show it.
                    if ((co.normelia.android.activities.ProvisioningConfirmPairedActivity.this.attempts) < 18) {
                        co.normelia.android.activities.ProvisioningConfirmPairedActivity.this.cancelTextView.setVisibility(android.view.View.VISIBLE);
                    }
                    co.normelia.android.activities.ProvisioningConfirmPairedActivity.this.attempts -= 1;
                    // Any status other than 200, or a missing or not-yet-provisioned gate, just
                    // waits for the next round.
                    if ((response.code()) != 200) {
                        co.normelia.android.activities.ProvisioningConfirmPairedActivity.this.reRunCheckPaired();
                        return;
                    }
                    co.normelia.android.models.Gate gate = response.body();
                    if ((gate == null) || (!(gate.getProvisioned()))) {
                        co.normelia.android.activities.ProvisioningConfirmPairedActivity.this.reRunCheckPaired();
                        return;
                    }
                    // The gate is stored before the dialog opens, because gatePaired later reads
                    // its state back from the persist service.
                    co.normelia.android.activities.ProvisioningConfirmPairedActivity.this.paired = true;
                    co.normelia.android.activities.ProvisioningConfirmPairedActivity.this.getPersistService().putGate(gate);
                    co.normelia.android.activities.ProvisioningConfirmPairedActivity.this.launchPairedFragment();
                    co.normelia.android.activities.ProvisioningConfirmPairedActivity.this.waitingRelativeLayout.setVisibility(android.view.View.GONE);
                }

                public void onFailure(retrofit2.Call<co.normelia.android.models.Gate> call, java.lang.Throwable t) {
                    co.normelia.android.activities.ProvisioningConfirmPairedActivity.this.running = false;
                    co.normelia.android.activities.ProvisioningConfirmPairedActivity.this.attempts -= 1;
                    Log.e(co.normelia.android.activities.ProvisioningConfirmPairedActivity.this.TAG, (("Attempts: " + (co.normelia.android.activities.ProvisioningConfirmPairedActivity.this.attempts)) + " Message: ") + (t.getMessage()));
                    // Here the count drops before the test, so 20 straight failures reach 0 and
                    // retry on the 20th.
                    if ((co.normelia.android.activities.ProvisioningConfirmPairedActivity.this.attempts) < 1) {
                        co.normelia.android.activities.ProvisioningConfirmPairedActivity.this.retryProvisioning();
                        return;
                    }
                    co.normelia.android.activities.ProvisioningConfirmPairedActivity.this.reRunCheckPaired();
                }
            });
            return;
        }
        this.reRunCheckPaired();
    }

    private void retryProvisioning() {
        // A fresh manager joins the gate's network, and either outcome ends on the send screen;
        // the message tells whether the device answered.
        new com.garvonia.wificonnect.WifiConnectionManager(this).connectToAvailableSSID(this.deviceScanResultSSID, new com.garvonia.wificonnect.WifiConnectionManager.ConnectionStateChangedListener() {
            public void onConnectionEstablished() {
                Toast.makeText(co.normelia.android.activities.ProvisioningConfirmPairedActivity.this, "Provisioning Failed.  Remove the battery, replace it, and try again.", Toast.LENGTH_LONG).show();
                co.normelia.android.activities.ProvisioningConfirmPairedActivity.this.backToSendToDevice();
            }

            public void onConnectionError(java.lang.String error) {
                Toast.makeText(co.normelia.android.activities.ProvisioningConfirmPairedActivity.this, "Device cannot be reached.", Toast.LENGTH_SHORT).show();
                co.normelia.android.activities.ProvisioningConfirmPairedActivity.this.backToSendToDevice();
            }
        });
    }

    /**
     * Returns to the send step with both original extras and closes this screen; cancel and both
     * retry outcomes use it.
     */
    private void backToSendToDevice() {
        android.content.Intent i = new android.content.Intent(this, co.normelia.android.activities.ProvisioningSendToDeviceActivity.class);
        i.putExtra("scan_result_wifi", this.wifiScanResult);
        i.putExtra("scan_result_device", this.deviceScanResultSSID);
        this.startActivity(i);
        this.finish();
    }

    private void launchPairedFragment() {
        FragmentTransaction ft = this.getSupportFragmentManager().beginTransaction();
        // An existing dialog with this tag means success was already handled, so a later poll does
        // not stack a second one; the transaction begun above is then left uncommitted.
        androidx.fragment.app.Fragment prev = this.getSupportFragmentManager().findFragmentByTag("dialog_confirm_paired");
        if (prev != null) {
            return;
        }
        ft.addToBackStack(((java.lang.String) null));
        co.normelia.android.dialogs.GatePairedDialogFragment newFragment = co.normelia.android.dialogs.GatePairedDialogFragment.newInstance();
        ft.add(newFragment, "dialog_confirm_paired");
        // commitAllowingStateLoss lets the dialog be added even if the callback lands after the
        // activity state was saved, though that transaction may then be lost on restore.
        ft.commitAllowingStateLoss();
    }

    public void gatePaired() {
        // Looks up the stored gate for the selected id, which putGate stored before the dialog
        // appeared. A custom action of "install" sends the user to GateStoriesActivity, and
        // anything else goes to orientation settings.
        if ((this.getPersistService().getGateById(this.getPersistService().getSelectedGateId()).getState().getActionable() != null) && ("install".equals(this.getPersistService().getGateById(this.getPersistService().getSelectedGateId()).getState().getActionable().getCustomAction()))) {
            android.content.Intent i = new android.content.Intent(this, co.normelia.android.activities.GateStoriesActivity.class);
            // FLAG_ACTIVITY_NEW_TASK | FLAG_ACTIVITY_CLEAR_TASK
            i.addFlags(268468224);
            this.startActivity(i);
            this.finish();
            return;
        }
        android.content.Intent i = new android.content.Intent(this, co.normelia.android.activities.GateOrientationSettingsActivity.class);
        // from_activity tells the next screen which activity opened it.
        i.putExtra("from_activity", this.getClass().getSimpleName());
        // These are the same new-task and clear-task flags as above, which also remove this
        // activity, so no finish call follows.
        i.addFlags(268468224);
        this.startActivity(i);
    }

    @butterknife.OnClick(co.normelia.android.R.id.cancel_text_view)
    void onCancelClick() {
        this.backToSendToDevice();
    }

    protected void onStop() {
        co.normelia.android.utils.ServiceManager.Companion.stopNetworkManager(this.manager);
        super.onStop();
    }

    /**
     * Stops the network manager already on pause; it is stopped again in onStop(), so
     * stopNetworkManager must tolerate that.
     */
    protected void onPause() {
        co.normelia.android.utils.ServiceManager.Companion.stopNetworkManager(this.manager);
        super.onPause();
    }

}
