package co.normelia.android.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import co.normelia.android.NormeLiaApplication;
import co.normelia.android.StandIns;
import co.normelia.android.activities.GateStoriesActivity;
import co.normelia.android.activities.LiveViewActivity;
import co.normelia.standin.User;

import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Pushes reach the service the manifest declares and become notifications that open the gate's
 * live view (a knock) or its stories; the device's push token reaches the signed-in session.
 */
@RunWith(RobolectricTestRunner.class)
public class MyFirebaseMessagingServiceTest {

    @After
    public void drainMainLooper() {
        shadowOf(Looper.getMainLooper()).idle();
        StandIns.prefs().edit().remove("requestedServer").commit();
    }

    private static Map<String, String> push(String type, String gateId, String environment) {
        Map<String, String> data = new HashMap<>();
        data.put("title", "Front Gate");
        data.put("type", type);
        data.put("alert", "Someone is at the gate");
        data.put("environment", environment);
        if (gateId != null) data.put("gate_id", gateId);
        data.put("tag", "gate-" + gateId);
        data.put("notification_id", "7");
        return data;
    }

    /** Delivers the push to the service the manifest names for MESSAGING_EVENT; the posted notification. */
    private static Notification deliver(Map<String, String> data) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent event = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(context.getPackageName());
        String name = context.getPackageManager().resolveService(event, 0).serviceInfo.name;
        @SuppressWarnings("unchecked")
        Class<? extends MyFirebaseMessagingService> serviceClass = (Class<? extends MyFirebaseMessagingService>) Class.forName(name);
        Robolectric.buildService(serviceClass).create().get().onMessageReceived(new RemoteMessage(data));
        NotificationManager manager = context.getSystemService(NotificationManager.class);
        return shadowOf(manager).getNotification(data.get("tag"), 7);
    }

    private static Intent opened(Notification notification) {
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    @Test
    public void knockAndMotionPushesOpenLiveViewAndStories() throws Exception {
        StandIns.prefs().edit().putString("requestedServer", "production").commit();
        Notification knock = deliver(push("knock", "12", "production"));
        assertEquals("normelia_knock", knock.getChannelId());
        Intent live = opened(knock);
        assertEquals(LiveViewActivity.class.getName(), live.getComponent().getClassName());
        assertEquals(12, live.getIntExtra("gate_id", 0));
        assertTrue(live.getBooleanExtra("from_push", false));
        assertEquals("production", live.getStringExtra("environment"));

        Notification motion = deliver(push("motion", "13", "production"));
        assertEquals("normelia_motion", motion.getChannelId());
        Intent stories = opened(motion);
        assertEquals(GateStoriesActivity.class.getName(), stories.getComponent().getClassName());
        assertEquals(13, stories.getIntExtra("gate_id", 0));

        NotificationManager manager = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        assertTrue(manager.getNotificationChannel("normelia_knock").getSound().toString().endsWith("/" + co.normelia.android.R.raw.doorknock));
        assertTrue(manager.getNotificationChannel("normelia_motion").getSound().toString().endsWith("/" + co.normelia.android.R.raw.motiondetected));
    }

    @Test
    public void otherEnvironmentAndMissingGateId() throws Exception {
        StandIns.prefs().edit().putString("requestedServer", "production").commit();
        // a push from a known other environment switches the server the app asks for
        Intent staging = opened(deliver(push("motion", "14", "staging")));
        assertEquals("staging", StandIns.prefs().getString("requestedServer", null));
        assertEquals("staging", staging.getStringExtra("environment"));
        // an unknown environment leaves it; a knock without gate_id still opens the live view, with -1
        Intent noGate = opened(deliver(push("knock", null, "moon")));
        assertEquals("staging", StandIns.prefs().getString("requestedServer", null));
        assertEquals(LiveViewActivity.class.getName(), noGate.getComponent().getClassName());
        assertEquals(-1, noGate.getIntExtra("gate_id", 0));
    }

    @Test
    public void newTokenReachesTheSignedInSession() throws Exception {
        User owner = StandIns.API.addUser("+15550910", "push@example.com", "password123");
        StandIns.API.addGate(owner.id, "Push Gate");
        StandIns.signIn(owner.v1Token);
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onNewToken("fcm-token-1");

        NormeLiaApplication.setInitialized(false);
        Robolectric.buildActivity(GateStoriesActivity.class).setup();
        StandIns.waitFor("the push config", () -> StandIns.API.lastPushConfig() != null
                && "\"fcm-token-1\"".equals(StandIns.API.lastPushConfig().get("push_notification_token").toString()));
        JsonObject config = StandIns.API.lastPushConfig();
        assertEquals(owner.id, config.get("user_id").getAsInt());
        assertEquals(owner.v1Token, config.get("session_token").getAsString());
    }
}
