package co.normelia.android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import co.normelia.android.R;
import co.normelia.android.StandIns;
import co.normelia.standin.GarnoLixBackend;
import co.normelia.standin.User;

import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * The Wi-Fi diagnostics job: consent on the main screen, the steps of the wifi_diagnostics
 * workflow, and the SDK's analysis against its backend stand-in with probes on loopback.
 */
@RunWith(RobolectricTestRunner.class)
public class WifiDiagnosticsTest {
    /** Started once per JVM: the SDK reads its settings when the app first asks for it. */
    private static GarnoLixBackend backend;

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        if (backend == null) {
            backend = new GarnoLixBackend("YOUR_GARNOLIX_KEY").start();
            for (Map.Entry<String, String> setting : backend.settings().entrySet()) {
                System.setProperty(setting.getKey(), setting.getValue());
            }
        }
        User user = StandIns.API.addUser("+15550930", "wifi@example.com", "password123");
        StandIns.signIn(user.v1Token);
        // the account as the app stored it at sign-up
        StandIns.prefs().edit().putString("mobile", "{\"name\": \"Wendy Fi\", \"email\": \"wifi@example.com\"}").commit();
        wifi(true);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager location = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(location).setLocationEnabled(true);
    }

    @After
    public void drainMainLooper() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void wifi(boolean connected) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = ShadowNetworkInfo.newInstance(
                connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true,
                connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, info);
        shadowOf(cm).setActiveNetworkInfo(info);
        // What DHCP gave the phone: 127.0.0.2 behind the gateway 127.0.0.1 (little-endian ints).
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.ipAddress = 0x0200007f;
        dhcp.gateway = 0x0100007f;
        dhcp.netmask = 0x00ffffff;
        dhcp.dns1 = 0x0100007f;
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setDhcpInfo(dhcp);
    }

    /** The main screen after the constants loaded, as the app has them before it gets there. */
    private WifiDiagnosticsMainActivity openMain() {
        WifiDiagnosticsMainActivity main = Robolectric.buildActivity(WifiDiagnosticsMainActivity.class).setup().get();
        boolean[] configured = {false};
        main.initConfigurations(() -> configured[0] = true);
        StandIns.waitFor("the constants", () -> configured[0]);
        return main;
    }

    private static Intent next(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertNotNull(intent);
        return intent;
    }

    private static WifiDiagnosticsStepActivity step(Intent intent) {
        assertEquals(WifiDiagnosticsStepActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(WifiDiagnosticsStepActivity.class, intent).setup().get();
    }

    private static String body(Activity activity) {
        return ((TextView) activity.findViewById(R.id.wifiDiagnosticsStepBodyTextView)).getText().toString();
    }

    @Test
    public void consentStepsAndAnalysisLeadToSupport() {
        WifiDiagnosticsMainActivity main = openMain();
        main.findViewById(R.id.wifiDiagnosticsMainYesButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment privacy = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("privacy_fragment");
        privacy.getDialog().findViewById(R.id.confirmButton).performClick();

        WifiDiagnosticsStepActivity intro = step(next(main));
        assertEquals("Let's check your Wi-Fi.", body(intro));
        intro.findViewById(R.id.wifiDiagnosticsStepButton).performClick();

        int commandsBefore = backend.getCommands().size();
        WifiDiagnosticsStepActivity scan = step(next(intro));
        assertEquals("Checking your Wi-Fi", ((TextView) scan.findViewById(R.id.wifiDiagnosticsStepTitleTextView)).getText().toString());
        // a second run while this one is going is refused, and the screen offers to try again
        scan.onRequestPermissionsResult(WifiDiagnosticsStepActivity.REQUEST_LOCATION_PERMISSION,
                new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(3, next(scan).getIntExtra("step_index", -1));

        ProgressBar progress = scan.findViewById(R.id.wifiDiagnosticsStepProgressBar);
        StandIns.waitFor("the analysis", () -> shadowOf(scan).peekNextStartedActivity() != null);
        Intent support = next(scan);
        assertEquals(ContactUsActivity.class.getName(), support.getComponent().getClassName());
        assertEquals("technical.wifi.diagnostic", support.getStringExtra("technical.wifi.diagnostic"));
        assertTrue(progress.getProgress() > 0);
        // the SDK's probes ran on loopback and their results reached the backend stand-in
        assertTrue(backend.getCommandNames().toString(), backend.getCommands().size() > commandsBefore);
        assertTrue(backend.getCommandNames().contains("connectivity-check-result"));
        assertTrue(backend.getUserProperties().toString().contains("wifi@example.com"));
    }

    @Test
    public void withoutWifiOrLocationPermissionTheCheckOffersToTryAgain() {
        openMain();
        wifi(false);
        WifiDiagnosticsStepActivity scan = step(new Intent(app, WifiDiagnosticsStepActivity.class).putExtra("step_index", 1));
        WifiDiagnosticsStepActivity failed = step(next(scan));
        assertEquals("The check could not finish.", body(failed));
        failed.findViewById(R.id.wifiDiagnosticsStepButton).performClick();
        assertEquals(1, next(failed).getIntExtra("step_index", -1));

        // the permission asked for is refused
        wifi(true);
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        WifiDiagnosticsStepActivity asking = step(new Intent(app, WifiDiagnosticsStepActivity.class).putExtra("step_index", 1));
        assertEquals(Manifest.permission.ACCESS_COARSE_LOCATION, shadowOf(asking).getLastRequestedPermission().requestedPermissions[0]);
        asking.onRequestPermissionsResult(WifiDiagnosticsStepActivity.REQUEST_LOCATION_PERMISSION,
                new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(3, next(asking).getIntExtra("step_index", -1));
    }
}
