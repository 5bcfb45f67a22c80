package co.normelia.android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import co.normelia.android.NormeLiaApplication;
import co.normelia.android.R;
import co.normelia.android.StandIns;
import co.normelia.android.actions.Actions;
import co.normelia.android.models.Delivery;
import co.normelia.android.stores.DeliveryStore;
import co.normelia.standin.Gate;
import co.normelia.standin.GateDeviceServer;
import co.normelia.standin.User;

import com.google.gson.JsonObject;
import com.jalsato.rxflux.action.RxError;
import com.jalsato.rxflux.dispatcher.RxViewDispatch;
import com.jalsato.rxflux.store.RxStore;
import com.jalsato.rxflux.store.RxStoreChange;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.time.Instant;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import ng.max.slideview.SlideView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The live view of a gate, opened by a "knock" push: plays the gate device's RTSP stream, sends
 * the intercom's microphone audio, locks and unlocks by sliding, fetches a delivery and sends an
 * emergency alarm.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveViewActivityTest {
    private static final GateDeviceServer DEVICE = startDevice();

    private ActivityController<LiveViewActivity> controller;

    private static GateDeviceServer startDevice() {
        try {
            return new GateDeviceServer().start();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A signed-in owner of a paired gate whose device is the stand-in. */
    private Gate seedGate(String phone, boolean withEndpoints) {
        User owner = StandIns.API.addUser(phone, phone.substring(1) + "@example.com", "password123");
        Gate gate = StandIns.API.addGate(owner.id, "Front Gate");
        if (withEndpoints) {
            StandIns.API.setConsumerEndpoints(gate.id, DEVICE.endpoint(), DEVICE.audioEndpoint());
        }
        StandIns.signIn(owner.v1Token);
        StandIns.prefs().edit().putString("username", phone).commit();
        NormeLiaApplication.setInitialized(false);
        return gate;
    }

    /** The intent of a "knock" push (service.MyFirebaseMessagingService). */
    private static Intent knock(int gateId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LiveViewActivity.class);
        intent.putExtra("event_name", "knock");
        intent.putExtra("from_push", true);
        intent.putExtra("gate_id", gateId);
        return intent;
    }

    /**
     * Starts the screen and lets GET gates/{id} render the gate before it resumes, so that load()
     * and Pusher find the gate cached as they do after the feed.
     */
    private LiveViewActivity open(Intent intent) {
        controller = Robolectric.buildActivity(LiveViewActivity.class, intent).create().start();
        LiveViewActivity activity = controller.get();
        TextView name = activity.findViewById(R.id.gateNameView);
        StandIns.waitFor("the gate", () -> "Front Gate".contentEquals(name.getText()));
        controller.postCreate(null).resume().visible();
        // the constants that the screen asks for on resume arrive within the test
        StandIns.waitFor("the constants", NormeLiaApplication::isInitialized);
        return activity;
    }

    @Test
    public void playsTheGateDevicesLiveStream() {
        Gate gate = seedGate("+15550400", true);
        int sentBefore = DEVICE.rtpPacketsSent();

        LiveViewActivity activity = open(knock(gate.id));
        assertEquals("knock", ((TextView) activity.findViewById(R.id.eventNameView)).getText().toString());
        View loading = activity.findViewById(R.id.loadingRelativeLayout);
        StandIns.waitFor("the player buffered", () -> loading.getVisibility() == View.GONE);
        assertTrue(DEVICE.requests().toString(), DEVICE.requests().stream().anyMatch(r -> r.startsWith("PLAY /live")));
        StandIns.waitFor("RTP from the device", () -> DEVICE.rtpPacketsSent() > sentBefore);
    }

    @Test
    public void talkSendsMicrophoneAudioToTheGate() {
        Gate gate = seedGate("+15550401", true);
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        int receivedBefore = DEVICE.audioPacketsReceived();

        LiveViewActivity activity = open(knock(gate.id));
        activity.findViewById(R.id.voiceLinearLayout).performClick();
        StandIns.waitFor("the intercom's audio", () -> DEVICE.audioPacketsReceived() > receivedBefore);
        List<String> requests = DEVICE.requests();
        assertTrue(requests.toString(), requests.stream().anyMatch(r -> r.startsWith("ANNOUNCE /audio")));
        assertTrue(requests.toString(), requests.stream().anyMatch(r -> r.startsWith("RECORD /audio")));
        assertNotNull(DEVICE.announcedSdp());
        assertEquals(activity.getString(R.string.mute), ((TextView) activity.findViewById(R.id.voiceTextView)).getText().toString());
    }

    @Test
    public void slideUnlocksAndTheNewStateArrivesOverPusher() {
        Gate gate = seedGate("+15550402", true);
        StandIns.API.setAutoReport(false);

        LiveViewActivity activity = open(knock(gate.id));
        SlideView slide = activity.findViewById(R.id.slideView);
        SlideView cancel = activity.findViewById(R.id.slideViewCancel);
        TextView slideText = textOf(slide);
        StandIns.waitFor("the unlock slider", () -> activity.getString(R.string.slide_unlock).contentEquals(slideText.getText()));
        waitForPusher(activity);

        slideToEnd(activity, slide);
        StandIns.waitFor("the unlock on the API", () -> !StandIns.API.getGate(gate.id).desiredLocked);
        // the slide pends until the gate reports
        assertEquals(View.VISIBLE, cancel.getVisibility());

        // the device reports the gate unlocked: the state comes over Pusher
        StandIns.API.updateGate(gate.id, g -> g.reportedLocked = false);
        StandIns.waitFor("the unlocked state over Pusher", () -> slide.getVisibility() == View.VISIBLE
                && activity.getString(R.string.slide_lock).contentEquals(slideText.getText()));
        assertEquals(View.GONE, cancel.getVisibility());
        assertFalse(activity.getPersistService().getGateById(gate.id).getState().getReported().getLocked());
    }

    @Test
    public void lockRequestThatFailsSaysSo() {
        Gate gate = seedGate("+15550403", true);
        StandIns.API.updateGate(gate.id, g -> {
            g.reportedLocked = false;
            g.desiredLocked = false;
        });

        LiveViewActivity activity = open(knock(gate.id));
        SlideView slide = activity.findViewById(R.id.slideView);
        StandIns.waitFor("the lock slider", () -> activity.getString(R.string.slide_lock).contentEquals(textOf(slide).getText()));
        // the session ran out: PUT gates/{id}/lock answers 401
        StandIns.signIn("expired-token");
        slideToEnd(activity, slide);
        StandIns.waitFor("the failure toast", () -> "Unable to lock gate.".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void gateWithoutConsumerEndpointOrWithAFailingOneKeepsLoading() {
        // no consumer endpoint: nothing is played
        Gate bare = seedGate("+15550404", false);
        LiveViewActivity activity = open(knock(bare.id));
        int requests = DEVICE.requests().size();
        View loading = activity.findViewById(R.id.loadingRelativeLayout);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
        assertEquals(View.VISIBLE, loading.getVisibility());
        assertEquals(requests, DEVICE.requests().size());
        tearDown();

        // the device answers DESCRIBE with 404: onPlayerError, the overlay stays
        Gate broken = seedGate("+15550405", false);
        StandIns.API.setConsumerEndpoints(broken.id, "127.0.0.1:" + DEVICE.port() + "/nothing", DEVICE.audioEndpoint());
        activity = open(knock(broken.id));
        StandIns.waitFor("the DESCRIBE", () -> DEVICE.requests().stream().anyMatch(r -> r.startsWith("DESCRIBE /nothing")));
        StandIns.waitFor("the player error", () -> org.robolectric.shadows.ShadowLog.getLogsForTag("LiveViewActivity").stream()
                .anyMatch(l -> l.msg.startsWith("Player error")));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.loadingRelativeLayout).getVisibility());
    }

    @Test
    public void deliveryIdFetchesThatDeliveryIntoTheStore() {
        Gate gate = seedGate("+15550406", true);
        int deliveryId = StandIns.API.addDelivery(gate.id, "Parcel Co", Instant.now(), Instant.now().plusSeconds(3600)).id;
        String token = StandIns.prefs().getString("accessToken", null);
        Intent intent = knock(gate.id).putExtra("deliveryId", deliveryId);

        controller = Robolectric.buildActivity(LiveViewActivity.class, intent).create();
        LiveViewActivity activity = controller.get();
        List<RxStoreChange> changes = new CopyOnWriteArrayList<>();
        List<RxError> errors = new CopyOnWriteArrayList<>();
        ((NormeLiaApplication) activity.getApplication()).getRxFlux().getDispatcher().subscribeRxView(recorder(changes, errors));
        // the session's token, as SessionActionCreator (not built) puts it in SessionStore
        activity.getDeliveriesActionCreator().postRxAction(activity.getDeliveriesActionCreator()
                .newRxAction(Actions.PUT_ACCESS_TOKEN, "access_token", token));
        controller.start();
        TextView name = activity.findViewById(R.id.gateNameView);
        StandIns.waitFor("the gate", () -> "Front Gate".contentEquals(name.getText()));
        controller.postCreate(null).resume().visible();
        StandIns.waitFor("the constants", NormeLiaApplication::isInitialized);

        StandIns.waitFor("the delivery", () -> changes.stream().anyMatch(c -> DeliveryStore.ID.equals(c.getStoreId())
                && Actions.GET_DELIVERY.equals(c.getRxAction().getType())));
        Delivery delivery = changes.stream().filter(c -> Actions.GET_DELIVERY.equals(c.getRxAction().getType()))
                .findFirst().get().getRxAction().get("delivery");
        assertEquals(deliveryId, delivery.getId());
        assertEquals("Parcel Co", delivery.getDistributor().getName());
        assertTrue(errors.isEmpty());
    }

    @Test
    public void emergencyButtonSendsTheAlarmOrOffersTheUpgrade() {
        Gate gate = seedGate("+15550407", true);
        int deliveryId = StandIns.API.addDelivery(gate.id, "Parcel Co", Instant.now(), Instant.now().plusSeconds(3600)).id;

        LiveViewActivity activity = open(knock(gate.id).putExtra("deliveryId", deliveryId));
        activity.findViewById(R.id.btn_emergency).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StandIns.waitFor("the alarm", () -> {
            JsonObject alarm = StandIns.API.lastEmergencyAlarm();
            return alarm != null && alarm.get("gate_id").getAsInt() == gate.id;
        });
        assertEquals("+15550407", StandIns.API.lastEmergencyAlarm().get("phone").getAsString());
        tearDown();

        // a plan without emergency calls offers the upgrade instead
        Gate basic = seedGate("+15550408", true);
        StandIns.API.updateGate(basic.id, g -> g.emergencyButton = false);
        int otherDelivery = StandIns.API.addDelivery(basic.id, "Parcel Co", Instant.now(), Instant.now().plusSeconds(3600)).id;
        activity = open(knock(basic.id).putExtra("deliveryId", otherDelivery));
        activity.findViewById(R.id.btn_emergency).performClick();
        AlertDialog upgrade = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.upgrade_button), upgrade.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
    }

    private static TextView textOf(SlideView slide) {
        for (int i = 0; i < slide.getChildCount(); i++) {
            if (slide.getChildAt(i) instanceof TextView && !(slide.getChildAt(i) == slide.getSlider())) {
                return (TextView) slide.getChildAt(i);
            }
        }
        throw new AssertionError("no text in the slider");
    }

    private static void waitForPusher(LiveViewActivity activity) {
        StandIns.waitFor("the Pusher subscription", () -> {
            com.pusher.client.Pusher pusher = ((NormeLiaApplication) activity.getApplication()).getPusher();
            return pusher != null && pusher.getChannel(activity.getPersistService().getGateById(activity.getPersistService().getSelectedGateId()).getPusherChannel()) != null
                    && pusher.getChannel(activity.getPersistService().getGateById(activity.getPersistService().getSelectedGateId()).getPusherChannel()).isSubscribed();
        });
    }

    /** Drags the slider from its start to the far end, as a finger would. */
    private static void slideToEnd(LiveViewActivity activity, SlideView slide) {
        View decor = activity.getWindow().getDecorView();
        decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 1080, 1920);
        View slider = slide.getSlider();
        boolean reverse = slider.getScaleY() < 0;
        float y = (slider.getTop() + slider.getBottom()) / 2f;
        float start = (slider.getLeft() + slider.getRight()) / 2f;
        float end = reverse ? start - slide.getWidth() : start + slide.getWidth();
        long t = SystemClock.uptimeMillis();
        slide.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, start, y, 0));
        slide.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, (start + end) / 2, y, 0));
        slide.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, end, y, 0));
        slide.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, end, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static RxViewDispatch recorder(List<RxStoreChange> changes, List<RxError> errors) {
        return new RxViewDispatch() {
            public List<RxStore> getRxStoreListToRegister() { return null; }
            public List<RxStore> getRxStoreListToUnRegister() { return null; }
            public void onRxViewRegistered() { }
            public void onRxViewUnRegistered() { }
            public void onRxStoreChanged(RxStoreChange change) { changes.add(change); }
            public void onRxError(RxError error) { errors.add(error); }
        };
    }
}
