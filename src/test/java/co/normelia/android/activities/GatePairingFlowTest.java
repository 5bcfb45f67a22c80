package co.normelia.android.activities;

import static co.normelia.android.StandIns.API;
import static co.normelia.android.StandIns.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import co.normelia.android.R;
import co.normelia.android.StandIns;
import co.normelia.android.activities.v2.ScanQrCodeActivity;
import co.normelia.android.models.GateAddress;
import co.normelia.standin.Gate;
import co.normelia.standin.User;

import com.garvonia.wificonnect.WifiConnectionManager;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.BarcodeView;

import java.time.Duration;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * Pairing a gate over Wi-Fi from the gate selection (or a scanned QR code) through the gate
 * device's network list, sending the home network to the device and confirming the pairing;
 * the setup guide; creating the first gate. Against the API and gate device stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
public class GatePairingFlowTest {

    private static final GateAddress ADDRESS = new GateAddress("40.75,-73.99", "1 Main Street", null, null, null, null, null, null, "US", null, "10001");

    private User user;
    private Gate gate;
    private WifiInfo wifiInfo;

    @Before
    public void pairingState() {
        StandIns.prefs().edit().clear().commit();
        user = API.addUser("+1555" + (System.nanoTime() % 10_000_000), null, null);
        gate = API.addGate(user.id, "Front");
        API.updateGate(gate.id, g -> g.provisioned = false);
        Map<String, String> seen = new LinkedHashMap<>();
        seen.put("Home WiFi", "wpa2-personal");
        seen.put("Cafe", "none");
        API.setAccessPoints(seen);
        StandIns.signIn(user.v1Token);
        StandIns.prefs().edit().putInt("selectedGateId", gate.id).commit();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CAMERA);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wifiInfo = wifi.getConnectionInfo();
        shadowOf(wifi).setScanResults(List.of(scanResult("Gate-1234", "[ESS]"), scanResult("Home WiFi", "[WPA2-PSK]")));
        joinWifi("Home WiFi");
    }

    @After
    public void drainMainLooper() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static ScanResult scanResult(String ssid, String capabilities) {
        ScanResult r = new ScanResult();
        r.SSID = ssid;
        r.BSSID = "aa:bb:cc:" + Math.abs(ssid.hashCode() % 100);
        r.capabilities = capabilities;
        return r;
    }

    private void joinWifi(String ssid) {
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifiInfo).setSSID(ssid);
        shadowOf(wifi).setConnectionInfo(wifiInfo);
    }

    private static void layOut(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
    }

    /** Gate selection with the address FindLocationActivity answers, up to the QR code offer. */
    private ActivityController<ProvisioningSelectGateActivity> selectGateWithAddress() {
        shadowOf(Looper.getMainLooper()).idle();
        ActivityController<ProvisioningSelectGateActivity> c = Robolectric.buildActivity(ProvisioningSelectGateActivity.class).setup();
        ProvisioningSelectGateActivity select = c.get();
        Intent find = shadowOf(select).getNextStartedActivity();
        assertEquals(FindLocationActivity.class.getName(), find.getComponent().getClassName());
        shadowOf(select).receiveResult(find, Activity.RESULT_OK, new Intent().putExtra("address", ADDRESS));
        waitFor("the QR code scan", () -> shadowOf(select).peekNextStartedActivity() != null);
        Intent qr = shadowOf(select).getNextStartedActivity();
        assertEquals(ScanQrCodeActivity.class.getName(), qr.getComponent().getClassName());
        return c;
    }

    /** The gate device's network list, on the gate's Wi-Fi; returns the row of the network. */
    private static View networkRow(ProvisioningSelectWifiActivity selectWifi, int position) {
        RecyclerView list = selectWifi.findViewById(R.id.wifi_recycler_view);
        waitFor("the device's networks", () -> list.getAdapter().getItemCount() == 2);
        layOut(list);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void pairingFromGateSelectionSendsTheChosenNetworkAndOpensOrientation() {
        ActivityController<ProvisioningSelectGateActivity> c = selectGateWithAddress();
        ProvisioningSelectGateActivity select = c.get();
        assertEquals("1 Main Street", API.getGate(gate.id).address.get("full").getAsString());
        assertNotNull(StandIns.prefs().getString("provisioningXml", null));

        // back from the QR code scan: the gate networks the phone sees
        c.pause().resume();
        RecyclerView gates = select.findViewById(R.id.gatesWifiRecyclerView);
        waitFor("the gate networks", () -> gates.getAdapter().getItemCount() == 1);
        layOut(gates);
        gates.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.wifi_layout).performClick();
        Intent toWifi = shadowOf(select).getNextStartedActivity();
        assertEquals(ProvisioningSelectWifiActivity.class.getName(), toWifi.getComponent().getClassName());
        assertEquals("Gate-1234", toWifi.getStringExtra("scan_result_device"));

        joinWifi("Gate-1234");
        ActivityController<ProvisioningSelectWifiActivity> wc = Robolectric.buildActivity(ProvisioningSelectWifiActivity.class, toWifi).setup();
        View home = networkRow(wc.get(), 1);
        assertEquals("Home WiFi", ((TextView) home.findViewById(R.id.wifi_name)).getText().toString());
        home.findViewById(R.id.wifi_layout).performClick();
        Intent toSend = shadowOf(wc.get()).getNextStartedActivity();
        assertEquals(ProvisioningSendToDeviceActivity.class.getName(), toSend.getComponent().getClassName());
        wc.pause();

        API.setAccessPointPassword("Home WiFi", "secret");
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        WifiConfiguration gateNetwork = new WifiConfiguration();
        gateNetwork.SSID = "\"Gate-1234\"";
        wifi.addNetwork(gateNetwork);
        ActivityController<ProvisioningSendToDeviceActivity> sc = Robolectric.buildActivity(ProvisioningSendToDeviceActivity.class, toSend).setup();
        ((EditText) sc.get().findViewById(R.id.passwordEditText)).setText("secret");
        sc.get().findViewById(R.id.confirmButton).performClick();
        waitFor("the device's config", () -> API.lastDeviceConfig() != null && API.getGate(gate.id).provisioned);
        String config = API.lastDeviceConfig();
        assertTrue(config, config.contains("<ssid>Home WiFi</ssid><security>wpa2-personal</security><password>secret</password>"));

        // while the phone is still on the gate's Wi-Fi, the app removes that network and waits
        waitFor("the gate's network removed", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return wifi.getConfiguredNetworks().isEmpty();
        });
        assertNull(shadowOf(sc.get()).peekNextStartedActivity());

        // the phone goes back to the home network
        joinWifi("Home WiFi");
        waitFor("the confirm screen", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return shadowOf(sc.get()).peekNextStartedActivity() != null;
        });
        Intent toConfirm = shadowOf(sc.get()).getNextStartedActivity();
        assertEquals(ProvisioningConfirmPairedActivity.class.getName(), toConfirm.getComponent().getClassName());
        sc.pause().stop();

        ActivityController<ProvisioningConfirmPairedActivity> cc = Robolectric.buildActivity(ProvisioningConfirmPairedActivity.class, toConfirm).setup();
        waitFor("the paired dialog", () -> cc.get().getSupportFragmentManager().findFragmentByTag("dialog_confirm_paired") != null);
        DialogFragment paired = (DialogFragment) cc.get().getSupportFragmentManager().findFragmentByTag("dialog_confirm_paired");
        paired.getDialog().findViewById(R.id.confirmButton).performClick();
        Intent next = shadowOf(cc.get()).getNextStartedActivity();
        assertEquals(GateOrientationSettingsActivity.class.getName(), next.getComponent().getClassName());
        cc.pause();
    }

    @Test
    public void scannedQrCodeOfAGen2GateOpensThatGatesWifi() throws Exception {
        StandIns.prefs().edit().putString("provisioningXml", "<network/>").commit();
        Intent i = new Intent(RuntimeEnvironment.getApplication(), ScanQrCodeActivity.class).putExtra("address", ADDRESS);
        ActivityController<ScanQrCodeActivity> c = Robolectric.buildActivity(ScanQrCodeActivity.class, i).setup();
        BarcodeView view = c.get().findViewById(R.id.activityScanQrCodeBarcodeView);
        java.lang.reflect.Field f = BarcodeView.class.getDeclaredField("callback");
        f.setAccessible(true);
        BarcodeCallback callback = (BarcodeCallback) f.get(view);

        callback.barcodeResult(new BarcodeResult(new Result("hello", null, null, BarcodeFormat.QR_CODE), null));
        assertNull(shadowOf(c.get()).getNextStartedActivity());

        callback.barcodeResult(new BarcodeResult(new Result("SSID:Gate-1234;MAC:AA:BB:CC;", null, null, BarcodeFormat.QR_CODE), null));
        Intent next = shadowOf(c.get()).getNextStartedActivity();
        assertEquals(ProvisioningSelectWifiActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("Gate-1234", next.getStringExtra("scan_result_device"));
        c.pause().stop().destroy();
    }

    @Test
    public void wrongHomePasswordTimesOutTheConfirmationAndGoesBackToSend() throws Exception {
        selectGateWithAddress().pause();
        API.setAccessPointPassword("Home WiFi", "right");
        joinWifi("Gate-1234");
        Intent toWifi = new Intent(RuntimeEnvironment.getApplication(), ProvisioningSelectWifiActivity.class).putExtra("scan_result_device", "Gate-1234");
        ActivityController<ProvisioningSelectWifiActivity> wc = Robolectric.buildActivity(ProvisioningSelectWifiActivity.class, toWifi).setup();
        networkRow(wc.get(), 1).findViewById(R.id.wifi_layout).performClick();
        Intent toSend = shadowOf(wc.get()).getNextStartedActivity();
        wc.pause();
        ActivityController<ProvisioningSendToDeviceActivity> sc = Robolectric.buildActivity(ProvisioningSendToDeviceActivity.class, toSend).setup();
        ((EditText) sc.get().findViewById(R.id.passwordEditText)).setText("wrong");
        sc.get().findViewById(R.id.confirmButton).performClick();
        waitFor("the device's config", () -> API.lastDeviceConfig() != null && API.lastDeviceConfig().contains("<password>wrong</password>"));
        joinWifi("Home WiFi");
        waitFor("the confirm screen", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return shadowOf(sc.get()).peekNextStartedActivity() != null;
        });
        Intent toConfirm = shadowOf(sc.get()).getNextStartedActivity();
        sc.pause().stop();

        // cancelled, the confirmation goes back to send and polls no more
        ActivityController<ProvisioningConfirmPairedActivity> cancelled = Robolectric.buildActivity(ProvisioningConfirmPairedActivity.class, toConfirm).setup();
        View cancel = cancelled.get().findViewById(R.id.cancel_text_view);
        waitFor("the cancel option", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            return cancel.getVisibility() == View.VISIBLE;
        });
        cancel.performClick();
        assertEquals(ProvisioningSendToDeviceActivity.class.getName(), shadowOf(cancelled.get()).getNextStartedActivity().getComponent().getClassName());
        // a poll already sent is answered by the API first
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        try (StandIns.FailingServer polls = new StandIns.FailingServer(500)) {
            for (int i = 0; i < 3; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
                Thread.sleep(200);
            }
            assertEquals(0, polls.requests.get());
        }
        cancelled.pause().stop().destroy();

        // the gate never reports in; after the last poll the app rejoins the gate's Wi-Fi, still in range
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        Set<ConnectivityManager.NetworkCallback> earlier = new HashSet<>(shadowOf(cm).getNetworkCallbacks());
        ActivityController<ProvisioningConfirmPairedActivity> cc = Robolectric.buildActivity(ProvisioningConfirmPairedActivity.class, toConfirm).setup();
        waitFor("the way back", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            for (ConnectivityManager.NetworkCallback join : shadowOf(cm).getNetworkCallbacks()) {
                if (!earlier.contains(join) && join.getClass().getName().startsWith(WifiConnectionManager.class.getName())) {
                    joinWifi("Gate-1234");
                    join.onAvailable(cm.getActiveNetwork());
                }
            }
            return shadowOf(cc.get()).peekNextStartedActivity() != null;
        });
        Intent back = shadowOf(cc.get()).getNextStartedActivity();
        assertEquals(ProvisioningSendToDeviceActivity.class.getName(), back.getComponent().getClassName());
        assertEquals("Provisioning Failed.  Remove the battery, replace it, and try again.", ShadowToast.getTextOfLatestToast());
        assertTrue(!API.getGate(gate.id).provisioned);
    }

    @Test
    public void deniedLocationShowsThePermissionsScreenUntilGranted() {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        ActivityController<ProvisioningSelectGateActivity> c = selectGateWithAddress();
        ProvisioningSelectGateActivity select = c.get();
        c.pause().resume();
        org.robolectric.shadows.ShadowActivity.PermissionsRequest request = shadowOf(select).getLastRequestedPermission();
        assertNotNull(request);
        select.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{-1, -1});
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(select.getSupportFragmentManager().findFragmentByTag("LocationPermissionsFragment"));

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        select.onSuccess();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(select.getSupportFragmentManager().findFragmentByTag("LocationPermissionsFragment"));
        RecyclerView gates = select.findViewById(R.id.gatesWifiRecyclerView);
        assertEquals(1, gates.getAdapter().getItemCount());
        c.pause();
    }

    @Test
    public void setupGuideStepsLeadToPairing() {
        SetupActivity first = Robolectric.buildActivity(SetupActivity.class).setup().get();
        TextView body = first.findViewById(R.id.setupBodyTextView);
        waitFor("the first step", () -> body.getText().length() > 0);
        assertEquals("Unbox your gate.", body.getText().toString());
        first.findViewById(R.id.setupToolTipTextView).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(first.getFragmentManager().findFragmentByTag("installation_fragment"));
        first.findViewById(R.id.setupConfirmButton).performClick();
        Intent toSecond = shadowOf(first).getNextStartedActivity();
        assertEquals(SetupActivity.class.getName(), toSecond.getComponent().getClassName());

        SetupActivity second = Robolectric.buildActivity(SetupActivity.class, toSecond).setup().get();
        TextView body2 = second.findViewById(R.id.setupBodyTextView);
        waitFor("the second step", () -> body2.getText().length() > 0);
        assertEquals("Pair the gate with your Wi-Fi.", body2.getText().toString());
        shadowOf(Looper.getMainLooper()).idle();
        second.findViewById(R.id.setupConfirmButton).performClick();
        Intent toProvision = shadowOf(second).getNextStartedActivity();
        assertEquals(ProvisionActivity.class.getName(), toProvision.getComponent().getClassName());

        ProvisionActivity provision = Robolectric.buildActivity(ProvisionActivity.class, toProvision).setup().get();
        waitFor("the pairing step", () -> ((TextView) provision.findViewById(R.id.resetBodyTextView)).getText().length() > 0);
        provision.findViewById(R.id.resetToolTipTextView).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(provision.getFragmentManager().findFragmentByTag("compatibility_fragment"));
        provision.findViewById(R.id.resetConfirmButton).performClick();
        assertEquals(ProvisioningSelectGateActivity.class.getName(), shadowOf(provision).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void firstGateIsCreatedFromAddressAndZip() {
        Intent named = new Intent(RuntimeEnvironment.getApplication(), AddressActivity.class).putExtra("gate_name", "Side Gate");
        ActivityController<AddressActivity> c = Robolectric.buildActivity(AddressActivity.class, named).setup();
        // turning the phone keeps the name
        c.recreate();
        AddressActivity screen = c.get();
        EditText address = screen.findViewById(R.id.gateAddress);
        screen.findViewById(R.id.confirmButton).performClick();
        assertEquals("Please set the gate's address", ShadowToast.getTextOfLatestToast());

        address.requestFocus();
        shadowOf(screen).setCurrentFocus(address);
        address.setText("2 Side Street");
        ((EditText) screen.findViewById(R.id.gateZip)).setText("10002");
        shadowOf(Looper.getMainLooper()).idle();
        screen.findViewById(R.id.confirmButton).performClick();
        waitFor("the new gate", () -> StandIns.prefs().getInt("selectedGateId", 0) != gate.id);
        Gate created = API.getGate(StandIns.prefs().getInt("selectedGateId", 0));
        assertEquals("2 Side Street", created.address.get("address").getAsString());
        assertEquals("10002", created.zipcode);
        assertEquals("Side Gate", created.displayName);
        assertEquals("Your gate has been created", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
    }
}
