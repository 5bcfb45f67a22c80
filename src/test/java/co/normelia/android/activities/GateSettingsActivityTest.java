package co.normelia.android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import co.normelia.android.NormeLiaApplication;
import co.normelia.android.R;
import co.normelia.android.StandIns;
import co.normelia.android.adapters.AboutAdapter;
import co.normelia.android.constants.Keys;
import co.normelia.android.dialogs.ErrorDialog;
import co.normelia.standin.Gate;
import co.normelia.standin.User;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * The Settings tab (GateSettingsActivity) and the screens it opens, run against the API stand-in:
 * notifications, sensitivity, orientation, auto-lock, the about page, delete gate and help.
 */
@RunWith(RobolectricTestRunner.class)
public class GateSettingsActivityTest {

    @After
    public void drainMainLooper() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lays the list out and answers the text of each row's view with that id. */
    private static List<String> texts(RecyclerView rv, int id) {
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 5000);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) {
            TextView t = rv.getChildAt(i).findViewById(id);
            out.add(t == null ? null : t.getText().toString());
        }
        return out;
    }

    private static Intent next(android.app.Activity from, Class<?> expected) {
        final Intent[] next = new Intent[1];
        StandIns.waitFor(expected.getSimpleName(), () -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        assertEquals(expected.getName(), next[0].getComponent().getClassName());
        return next[0];
    }

    /** Signs the user in with the gate selected and opens the hub from another tab's Settings button. */
    private static GateSettingsActivity openHub(User user, Gate gate) {
        StandIns.signIn(user.v1Token);
        StandIns.prefs().edit().putInt("selectedGateId", gate.id).commit();
        AccessSettingsActivity access = Robolectric.buildActivity(AccessSettingsActivity.class).setup().get();
        access.findViewById(R.id.settingsNavLinearLayout).performClick();
        return Robolectric.buildActivity(GateSettingsActivity.class, next(access, GateSettingsActivity.class)).setup().get();
    }

    /** Opens the about page in the hub's list and answers that list. */
    private static RecyclerView openAbout(GateSettingsActivity hub) {
        RecyclerView rv = hub.findViewById(R.id.settingsRecyclerView);
        assertEquals(List.of("Notifications", "Sensitivity", "About"), texts(rv, R.id.settingsTitle));
        rv.getChildAt(2).performClick();
        StandIns.waitFor("the about page", () -> rv.getAdapter() instanceof AboutAdapter);
        texts(rv, R.id.key_text_view);
        return rv;
    }

    private static ErrorDialog errorDialog(androidx.fragment.app.FragmentActivity activity) {
        final ErrorDialog[] found = new ErrorDialog[1];
        StandIns.waitFor("an error dialog", () -> {
            for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
                if (f instanceof ErrorDialog) found[0] = (ErrorDialog) f;
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** With the API unreachable the screen retries its load, and stops once it is closed. */
    private static void retriesStopOnceClosed(ActivityController<?> screen, StandIns.FailingServer down) throws InterruptedException {
        StandIns.waitFor("a retry", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return down.requests.get() >= 2;
        });
        screen.pause().stop().destroy();
        Thread.sleep(500);
        int seen = down.requests.get();
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            Thread.sleep(100);
        }
        assertEquals(seen, down.requests.get());
    }

    @Test
    public void hubShowsTheAboutPageAndNotificationsReadAndWriteTheSettings() {
        User owner = StandIns.API.addUser("+15553100001", null, null);
        Gate gate = StandIns.API.addGate(owner.id, "Garden");
        StandIns.API.updateGate(gate.id, g -> g.motionSensitivity = "low");
        GateSettingsActivity hub = openHub(owner, gate);
        assertEquals(gate.id, hub.getPersistService().getSelectedGateId());

        RecyclerView rv = openAbout(hub);
        List<String> keys = texts(rv, R.id.key_text_view);
        assertEquals(List.of("Orientation", "Auto-lock", "Delete gate"), keys.subList(0, 3));
        int row = keys.indexOf("Motion sensitivity");
        assertEquals("low", ((TextView) rv.getChildAt(row).findViewById(R.id.value_text_view)).getText().toString());
        // back leaves the about page for the settings list
        hub.onBackPressed();
        assertEquals(List.of("Notifications", "Sensitivity", "About"), texts(rv, R.id.settingsTitle));

        StandIns.API.getTenants(gate.id).get(0).muteMotion = true;
        rv.getChildAt(0).performClick();
        NotificationsSettingsActivity notifications = Robolectric.buildActivity(NotificationsSettingsActivity.class,
                next(hub, NotificationsSettingsActivity.class)).setup().get();
        RecyclerView nrv = notifications.findViewById(R.id.mRecyclerView);
        StandIns.waitFor("the notification settings", () -> nrv.getAdapter().getItemCount() == 2);
        assertEquals(List.of("Knock", "Motion"), texts(nrv, R.id.settingsTitle));
        // the switches show "notify", so a muted setting is off
        assertTrue(((android.widget.CompoundButton) nrv.getChildAt(0).findViewById(R.id.settingsSwitch)).isChecked());
        assertFalse(((android.widget.CompoundButton) nrv.getChildAt(1).findViewById(R.id.settingsSwitch)).isChecked());
        nrv.getChildAt(0).findViewById(R.id.settingsSwitch).performClick();
        StandIns.waitFor("knock muted", () -> StandIns.API.getTenants(gate.id).get(0).muteKnock);
        assertTrue(StandIns.API.getTenants(gate.id).get(0).muteMotion);
    }

    @Test
    public void notificationSettingsShowServerErrorsAndStopRetryingOnceClosed() throws Exception {
        User owner = StandIns.API.addUser("+15553100008", null, null);
        Gate gate = StandIns.API.addGate(owner.id, "Garage");
        GateSettingsActivity hub = openHub(owner, gate);
        RecyclerView rv = hub.findViewById(R.id.settingsRecyclerView);
        texts(rv, R.id.settingsTitle);
        rv.getChildAt(0).performClick();
        Intent intent = next(hub, NotificationsSettingsActivity.class);
        NotificationsSettingsActivity notifications = Robolectric.buildActivity(NotificationsSettingsActivity.class, intent).setup().get();
        RecyclerView nrv = notifications.findViewById(R.id.mRecyclerView);
        StandIns.waitFor("the notification settings", () -> nrv.getAdapter().getItemCount() == 2);
        texts(nrv, R.id.settingsTitle);

        // a save, the settings and the gate list that the server fails each show that error
        try (StandIns.FailingServer broken = new StandIns.FailingServer(500)) {
            nrv.getChildAt(0).findViewById(R.id.settingsSwitch).performClick();
            assertEquals(hub.getString(R.string.error_save_settings), errorDialog(notifications).requireArguments().getString("message"));
            assertNotEquals("Settings saved.", ShadowToast.getTextOfLatestToast());
            NotificationsSettingsActivity reloaded = Robolectric.buildActivity(NotificationsSettingsActivity.class, intent).setup().get();
            assertEquals(hub.getString(R.string.error_get_settings), errorDialog(reloaded).requireArguments().getString("message"));
            StandIns.prefs().edit().putInt("selectedGateId", -1).commit();
            NotificationsSettingsActivity unknownGate = Robolectric.buildActivity(NotificationsSettingsActivity.class, intent).setup().get();
            assertEquals(hub.getString(R.string.error_load_gates), errorDialog(unknownGate).requireArguments().getString("message"));
        }
        StandIns.prefs().edit().putInt("selectedGateId", gate.id).commit();
        try (StandIns.FailingServer down = new StandIns.FailingServer(0)) {
            retriesStopOnceClosed(Robolectric.buildActivity(NotificationsSettingsActivity.class, intent).setup(), down);
        }
    }

    @Test
    public void sensitivityAndOrientationReadAndWriteTheGate() throws Exception {
        User owner = StandIns.API.addUser("+15553100002", null, null);
        Gate gate = StandIns.API.addGate(owner.id, "Porch");
        StandIns.API.updateGate(gate.id, g -> { g.motionSensitivity = "low"; g.autoLockSeconds = 60; });
        GateSettingsActivity hub = openHub(owner, gate);
        RecyclerView rv = hub.findViewById(R.id.settingsRecyclerView);
        texts(rv, R.id.settingsTitle);
        rv.getChildAt(1).performClick();
        Intent toSensitivity = next(hub, GateSensitivitySettingsActivity.class);
        GateSensitivitySettingsActivity sensitivity = Robolectric.buildActivity(GateSensitivitySettingsActivity.class, toSensitivity).setup().get();
        TextView autoLock = sensitivity.findViewById(R.id.autoLockValue);
        StandIns.waitFor("the auto-lock label", () -> autoLock.getText().length() > 0);
        assertEquals("1 minute", autoLock.getText().toString());
        assertEquals("Porch Sensitivity", ((TextView) sensitivity.findViewById(R.id.sensitivityHeaderText)).getText().toString());
        assertEquals(sensitivity.getResources().getStringArray(R.array.sensitivity_label_array)[1],
                ((TextView) sensitivity.findViewById(R.id.sensitivityLabel)).getText().toString());
        assertEquals("low", StandIns.API.getGate(gate.id).motionSensitivity);
        ViewGroup toggle = sensitivity.findViewById(R.id.sensitivityMagnitudeToggle);
        toggle.getChildAt(3).performClick();
        StandIns.waitFor("sensitivity saved", () -> "high".equals(StandIns.API.getGate(gate.id).motionSensitivity));

        // orientation, from the sensitivity screen, saves and comes back to it
        assertEquals("Left", ((TextView) sensitivity.findViewById(R.id.orientationValue)).getText().toString());
        sensitivity.findViewById(R.id.orientationRelativeLayout).performClick();
        GateOrientationSettingsActivity orientation = Robolectric.buildActivity(GateOrientationSettingsActivity.class,
                next(sensitivity, GateOrientationSettingsActivity.class)).setup().get();
        orientation.findViewById(R.id.leftHandedLinearLayout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        orientation.findViewById(R.id.confirmButton).performClick();
        StandIns.waitFor("orientation saved", () -> StandIns.API.getGate(gate.id).leftHingedExterior);
        next(orientation, GateSensitivitySettingsActivity.class);
        assertTrue(orientation.getPersistService().getGateById(gate.id).getIsLeftHingedExteriorDesired());

        try (StandIns.FailingServer down = new StandIns.FailingServer(0)) {
            retriesStopOnceClosed(Robolectric.buildActivity(GateSensitivitySettingsActivity.class, toSensitivity).setup(), down);
        }
    }

    @Test
    public void aFailedPutShowsTheServersError() {
        User owner = StandIns.API.addUser("+15553100003", null, null);
        User guest = StandIns.API.addUser("+15553100004", null, null);
        Gate gate = StandIns.API.addGate(owner.id, "Shed");
        StandIns.API.addTenant(gate.id, "Gus Guest", guest.phone, "guest");
        GateSettingsActivity hub = openHub(guest, gate);
        openAbout(hub);
        RecyclerView rv = hub.findViewById(R.id.settingsRecyclerView);
        rv.getChildAt(0).performClick();
        Intent intent = next(hub, GateOrientationSettingsActivity.class);
        assertEquals(GateSensitivitySettingsActivity.class.getSimpleName(), intent.getStringExtra(Keys.FROM_ACTIVITY));
        GateOrientationSettingsActivity orientation = Robolectric.buildActivity(GateOrientationSettingsActivity.class, intent).setup().get();
        orientation.findViewById(R.id.leftHandedLinearLayout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        orientation.findViewById(R.id.confirmButton).performClick();
        ErrorDialog error = errorDialog(orientation);
        assertEquals("Could not save the gate settings. Please try again.", error.requireArguments().getString("message"));
        String details = error.requireArguments().getString("details");
        assertTrue(details, details.startsWith("Error 403:") && details.contains("Only the gate's owner or an admin can do this"));
        assertFalse(StandIns.API.getGate(gate.id).leftHingedExterior);
        assertTrue(orientation.findViewById(R.id.confirmButton).isEnabled());
        assertNull(shadowOf(orientation).getNextStartedActivity());
    }

    @Test
    public void autoLockReadsTheFormAndSavesTheChoice() {
        User owner = StandIns.API.addUser("+15553100005", null, null);
        Gate gate = StandIns.API.addGate(owner.id, "Yard");
        StandIns.API.updateGate(gate.id, g -> g.autoLockSeconds = 30);
        GateSettingsActivity hub = openHub(owner, gate);
        RecyclerView about = openAbout(hub);
        about.getChildAt(1).performClick();
        AutoLockActivity autoLock = Robolectric.buildActivity(AutoLockActivity.class, next(hub, AutoLockActivity.class)).setup().get();
        RecyclerView rv = autoLock.findViewById(R.id.autoLockRecyclerView);
        StandIns.waitFor("the auto-lock options", () -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == 4);
        List<String> titles = texts(rv, R.id.autoLockTextView);
        assertEquals(List.of("Off", "30 seconds", "1 minute"), titles.subList(0, 3));
        assertEquals(View.VISIBLE, rv.getChildAt(1).findViewById(R.id.autoLockImageView).getVisibility());
        assertEquals(View.INVISIBLE, rv.getChildAt(2).findViewById(R.id.autoLockImageView).getVisibility());

        rv.getChildAt(2).performClick();
        StandIns.waitFor("auto-lock saved", () -> StandIns.API.getGate(gate.id).autoLockSeconds == 60);
        // the constants that the screen asked for on resume arrive within this test
        StandIns.waitFor("the constants", NormeLiaApplication::isInitialized);
    }

    /** Lets a screen's delayed Pusher connect run until the gate's channel has a subscriber. */
    private static void awaitStateSubscription(Gate gate) {
        StandIns.waitFor("the state subscription", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return StandIns.PUSHER.subscriberCount(gate.pusherChannel) > 0;
        });
    }

    @Test
    public void autoLockOpenedBeforeItsGateIsCachedFollowsItsStateAfterAPause() throws Exception {
        User owner = StandIns.API.addUser("+15553100009", null, null);
        Gate gate = StandIns.API.addGate(owner.id, "Drive");
        GateSettingsActivity hub = openHub(owner, gate);
        openAbout(hub).getChildAt(1).performClick();
        Intent intent = next(hub, AutoLockActivity.class);
        ActivityController<AutoLockActivity> first = Robolectric.buildActivity(AutoLockActivity.class, intent).setup();
        awaitStateSubscription(gate);
        first.pause().stop().destroy();
        StandIns.waitFor("the first screen's unsubscription", () -> StandIns.PUSHER.subscriberCount(gate.pusherChannel) == 0);

        hub.getPersistService().clearGates();
        ActivityController<AutoLockActivity> c = Robolectric.buildActivity(AutoLockActivity.class, intent).setup();
        TextView status = c.get().findViewById(R.id.lockStatusTextView);
        StandIns.waitFor("the lock status", () -> "Drive is locked".equals(status.getText().toString()));

        c.pause().resume();
        awaitStateSubscription(gate);
        StandIns.API.updateGate(gate.id, g -> { g.desiredLocked = false; g.reportedLocked = false; });
        StandIns.waitFor("the unlocked status", () -> "Drive is unlocked".equals(status.getText().toString()));
        c.pause().stop().destroy();

        try (StandIns.FailingServer down = new StandIns.FailingServer(0)) {
            retriesStopOnceClosed(Robolectric.buildActivity(AutoLockActivity.class, intent).setup(), down);
        }
    }

    @Test
    public void deleteGateAsksForItsNameAndCancelKeepsIt() {
        User owner = StandIns.API.addUser("+15553100006", null, null);
        Gate gate = StandIns.API.addGate(owner.id, "Front");
        GateSettingsActivity hub = openHub(owner, gate);
        RecyclerView rv = openAbout(hub);

        rv.getChildAt(2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) hub.getSupportFragmentManager().findFragmentByTag(Keys.FRAGMENT_TAG_RESET);
        View root = dialog.getView();
        assertEquals("Delete Front?", ((TextView) root.findViewById(R.id.title)).getText().toString());
        // cancel closes the dialog and keeps the gate
        root.findViewById(R.id.cancelButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(hub.getSupportFragmentManager().findFragmentByTag(Keys.FRAGMENT_TAG_RESET));

        rv.getChildAt(2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        root = ((DialogFragment) hub.getSupportFragmentManager().findFragmentByTag(Keys.FRAGMENT_TAG_RESET)).getView();
        // a wrong name (case counts) keeps the dialog open and the gate
        ((EditText) root.findViewById(R.id.confirmResetEditText)).setText("front");
        root.findViewById(R.id.deleteButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("You must enter the gate name exactly.", ShadowToast.getTextOfLatestToast());
        assertNotNull(hub.getSupportFragmentManager().findFragmentByTag(Keys.FRAGMENT_TAG_RESET));
        assertNull(shadowOf(hub).getNextStartedActivity());
        assertNotNull(StandIns.API.getGate(gate.id));

        ((EditText) root.findViewById(R.id.confirmResetEditText)).setText("Front");
        root.findViewById(R.id.deleteButton).performClick();
        Intent stories = next(hub, GateStoriesActivity.class);
        assertNull(StandIns.API.getGate(gate.id));
        assertTrue(stories.getBooleanExtra(Keys.AFTER_DELETE_GATE, false));
        assertNull(hub.getPersistService().getGateById(gate.id));
        assertTrue(hub.isFinishing());
    }

    @Test
    public void helpListsTheFaqFeedAndAnEntryOpensItsAnswer() {
        User user = StandIns.API.addUser("+15553100007", null, null);
        StandIns.signIn(user.v1Token);
        JsonObject answer = new JsonObject();
        answer.addProperty("title", "Why is my gate offline?");
        answer.addProperty("body", "Check that the <b>router</b> is on.");
        answer.addProperty("is_embeddable_url", false);
        answer.add("contents", new JsonArray());
        JsonArray contents = new JsonArray();
        contents.add(answer);
        JsonObject feed = new JsonObject();
        feed.addProperty("title", "FAQ");
        feed.add("contents", contents);
        StandIns.API.setFeed("faq", feed);
        NormeLiaApplication.setFaqData(null);

        GateSettingsActivity host = Robolectric.buildActivity(GateSettingsActivity.class).setup().get();
        ContactUsActivity.start(host, false);
        ContactUsActivity help = Robolectric.buildActivity(ContactUsActivity.class, next(host, ContactUsActivity.class)).setup().get();
        RecyclerView rv = help.findViewById(R.id.faqRecyclerView);
        StandIns.waitFor("the FAQ", () -> rv.getAdapter() != null);
        assertEquals(List.of("Why is my gate offline?", "Wi-Fi diagnostics", "Contact us"), texts(rv, R.id.faq_title));

        rv.getChildAt(0).performClick();
        AnswerActivity shown = Robolectric.buildActivity(AnswerActivity.class, next(help, AnswerActivity.class)).setup().get();
        assertEquals("Why is my gate offline?", ((TextView) shown.findViewById(R.id.answerTitleTextView)).getText().toString());
        assertEquals("Check that the router is on.", ((TextView) shown.findViewById(R.id.answerBodyTextView)).getText().toString());

        // the contact entry opens the contact screen
        rv.getChildAt(2).performClick();
        ContactUsActivity contact = Robolectric.buildActivity(ContactUsActivity.class, next(help, ContactUsActivity.class)).setup().get();
        assertEquals("Contact us", ((TextView) contact.findViewById(R.id.contactTitleTextView)).getText().toString());
        assertNull(contact.findViewById(R.id.faqRecyclerView));
    }
}
