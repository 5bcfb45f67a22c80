package co.normelia.android.activities;

import static co.normelia.android.StandIns.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import co.normelia.android.NormeLiaApplication;
import co.normelia.android.R;
import co.normelia.android.StandIns;
import co.normelia.android.adapters.StoryAdapter;
import co.normelia.android.models.Story;
import co.normelia.standin.Gate;
import co.normelia.standin.User;

import java.time.Duration;
import java.time.Instant;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The main screen: the user's gates in the picker, the selected gate's status and its paged
 * stories feed, swipe-to-delete, live stories through Pusher, the banners and the error routes.
 */
@RunWith(RobolectricTestRunner.class)
public class GateStoriesActivityTest {
    private static int phone = 15550300;

    private ActivityController<GateStoriesActivity> controller;

    @Before
    public void freshApp() {
        // initialized is process-wide; a new Application has no Pusher until the constants load
        NormeLiaApplication.setInitialized(false);
        NormeLiaApplication.setRefreshGateListNeeded(false);
    }

    @After
    public void drainMainLooper() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static User newUser() {
        phone++;
        return StandIns.API.addUser("+" + phone, "main" + phone + "@example.com", "password123");
    }

    /** The screen as openMainActivity starts it. */
    private GateStoriesActivity start() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GateStoriesActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        controller = Robolectric.buildActivity(GateStoriesActivity.class, intent).setup();
        return controller.get();
    }

    /**
     * The screen as the sign-in screens open it, once they loaded the constants: otherwise their
     * arrival reloads the screen while its first load is still being answered.
     */
    private GateStoriesActivity startConfigured() {
        ActivityController<GateSettingsActivity> host = Robolectric.buildActivity(GateSettingsActivity.class).create();
        boolean[] configured = {false};
        host.get().initConfigurations(() -> configured[0] = true);
        waitFor("the constants", () -> configured[0]);
        host.destroy();
        return start();
    }

    private static List<Long> storyIds(RecyclerView recycler) {
        return ((StoryAdapter) recycler.getAdapter()).getAdapterData().stream()
                .filter(o -> o instanceof Story).map(o -> ((Story) o).getId()).collect(Collectors.toList());
    }

    private static void layout(RecyclerView recycler) {
        recycler.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        recycler.layout(0, 0, 1080, 600);
    }

    private static void touch(View view, int action, float x, float y, long downTime) {
        MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void showsGatesAndPagedStoriesDeletesBySwipeAndReceivesLiveStories() {
        User owner = newUser();
        Gate front = StandIns.API.addGate(owner.id, "Front Gate");
        StandIns.API.addGate(owner.id, "Back Gate");
        Instant now = Instant.now();
        List<Long> newestFirst = new java.util.ArrayList<>();
        for (int i = 25; i >= 1; i--) {
            newestFirst.add(0, StandIns.API.addStory(front.id, "knock", now.minus(Duration.ofMinutes(i)), "knock", "Knock " + i).id);
        }
        StandIns.signIn(owner.v1Token);

        GateStoriesActivity activity = startConfigured();
        RecyclerView recycler = activity.findViewById(R.id.stories);
        StandIns.waitFor("the first page", () -> storyIds(recycler).size() >= 10
                && activity.findViewById(R.id.infiniteProgressBar).getVisibility() == View.GONE);

        // GET gates filled the picker and selected the first gate; GET gates/{id} its status
        Spinner spinner = activity.findViewById(R.id.gatesSpinner);
        assertEquals(2, spinner.getAdapter().getCount());
        assertEquals(front.id, activity.getPersistService().getSelectedGateId());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.gateStatusLinearLayout).getVisibility());
        assertEquals("Locked", ((TextView) activity.findViewById(R.id.lockStatusTextView)).getText().toString());
        assertEquals("Today", ((StoryAdapter.StoryHeaderItem) ((StoryAdapter) recycler.getAdapter()).getAdapterData().get(0)).getDate());

        // scrolling to the end loads the next pages (the stand-in pages by 10) until the last one
        while (storyIds(recycler).size() < 25) {
            int shown = storyIds(recycler).size();
            layout(recycler);
            recycler.scrollBy(0, 100_000);
            StandIns.waitFor("the next page", () -> storyIds(recycler).size() > shown);
        }
        assertEquals(newestFirst, storyIds(recycler));

        // a left swipe on a row shows its delete button; tapping it sends DELETE stories/{id}
        recycler.scrollToPosition(0);
        layout(recycler);
        RecyclerView.ViewHolder row = recycler.findViewHolderForAdapterPosition(1);
        long swiped = storyIds(recycler).get(0);
        float y = row.itemView.getTop() + row.itemView.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        touch(recycler, MotionEvent.ACTION_DOWN, 1000, y, down);
        for (int x = 950; x >= 100; x -= 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            touch(recycler, MotionEvent.ACTION_MOVE, x, y, down);
        }
        touch(recycler, MotionEvent.ACTION_UP, 100, y, down);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        layout(recycler);
        View delete = recycler.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tv_delete);
        assertEquals(View.VISIBLE, delete.getVisibility());
        delete.performClick();
        StandIns.waitFor("the DELETE", () -> StandIns.API.getStories(front.id).size() == 24);
        assertFalse(storyIds(recycler).contains(swiped));

        // a story added on the server arrives through Pusher, without a reload
        StandIns.waitFor("the Pusher subscription", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            com.pusher.client.Pusher pusher = ((NormeLiaApplication) activity.getApplication()).getPusher();
            return pusher != null && pusher.getChannel(front.pusherChannel) != null && pusher.getChannel(front.pusherChannel).isSubscribed();
        });
        long live = StandIns.API.addStory(front.id, "motion", Instant.now(), "motion", "Motion").id;
        StandIns.waitFor("the live story", () -> storyIds(recycler).contains(live));
        assertEquals(live, (long) storyIds(recycler).get(0));
    }

    @Test
    public void gateListRoutesNoGateToCreationAndUnknownTokenToSignOut() {
        StandIns.signIn(newUser().v1Token);
        GateStoriesActivity noGate = start();
        waitFor("the no-gate route", () -> shadowOf(noGate).peekNextStartedActivity() != null);
        assertEquals(AddressActivity.class.getName(), shadowOf(noGate).getNextStartedActivity().getComponent().getClassName());
        controller.pause().stop().destroy();

        StandIns.signIn("not-a-token");
        GateStoriesActivity signedOut = start();
        waitFor("the sign-out", () -> shadowOf(signedOut).peekNextStartedActivity() != null);
        assertEquals(SplashActivity.class.getName(), shadowOf(signedOut).getNextStartedActivity().getComponent().getClassName());
        assertNull(StandIns.prefs().getString("accessToken", null));
        assertTrue(signedOut.isFinishing());
    }

    @Test
    public void emptyFeedsAndBanners() {
        User owner = newUser();
        Gate quiet = StandIns.API.addGate(owner.id, "Quiet Gate");
        StandIns.API.updateGate(quiet.id, g -> {
            g.accountRestricted = true;
            g.restrictedReason = "Your card was declined.";
        });
        StandIns.signIn(owner.v1Token);
        StandIns.prefs().edit().putInt("selectedGateId", quiet.id).commit();

        GateStoriesActivity activity = startConfigured();
        waitFor("the empty feed", () -> activity.findViewById(R.id.emptyStoriesRelativeLayout).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layoutSubscriptionUnpaid).getVisibility());
        assertEquals("Your card was declined.", ((TextView) activity.findViewById(R.id.subscriptionUnpaidTvReason)).getText().toString());
        assertEquals("Your card was declined.", ((TextView) activity.findViewById(R.id.actionableTextView)).getText().toString());

        // offline: BaseActivity's connectivity check shows the no-connection banner
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.no_connection_text), ((TextView) activity.findViewById(R.id.actionableTextView)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.actionableRelativeLayout).getVisibility());
    }

    @Test
    public void bannerWithoutActionAndFirstLiveStoryOfAnEmptyFeed() {
        User owner = newUser();
        Gate quiet = StandIns.API.addGate(owner.id, "Updating Gate");
        StandIns.API.updateGate(quiet.id, g -> {
            g.actionContext = "info";
            g.actionText = "Your gate is updating.";
        });
        StandIns.signIn(owner.v1Token);

        GateStoriesActivity activity = startConfigured();
        waitFor("the empty feed", () -> activity.findViewById(R.id.emptyStoriesRelativeLayout).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.actionableRelativeLayout).getVisibility());

        // the first story of an empty feed arrives through Pusher under a "Today" header
        StandIns.waitFor("the Pusher subscription", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            com.pusher.client.Pusher pusher = ((NormeLiaApplication) activity.getApplication()).getPusher();
            return pusher != null && pusher.getChannel(quiet.pusherChannel) != null && pusher.getChannel(quiet.pusherChannel).isSubscribed();
        });
        RecyclerView recycler = activity.findViewById(R.id.stories);
        long live = StandIns.API.addStory(quiet.id, "motion", Instant.now(), "motion", "Motion").id;
        StandIns.waitFor("the live story", () -> storyIds(recycler).contains(live));
    }

    @Test
    public void pairAndInstallBannersOpenTheirScreensAndThePickerSwitchesGates() {
        User owner = newUser();
        Gate unpaired = StandIns.API.addGate(owner.id, "Unpaired Gate");
        StandIns.API.updateGate(unpaired.id, g -> g.provisioned = false);
        Gate uninstalled = StandIns.API.addGate(owner.id, "New Gate");
        StandIns.API.updateGate(uninstalled.id, g -> g.installed = false);
        StandIns.signIn(owner.v1Token);
        StandIns.prefs().edit().putInt("selectedGateId", unpaired.id).commit();

        GateStoriesActivity activity = startConfigured();
        waitFor("the pairing backdrop", () -> activity.findViewById(R.id.unpairedbackdropRelativeLayout).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, activity.findViewById(R.id.gateStatusLinearLayout).getVisibility());
        activity.findViewById(R.id.actionableRelativeLayout).performClick();
        assertEquals(ProvisionActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // picking the other gate selects it and reloads the screen for it
        ((Spinner) activity.findViewById(R.id.gatesSpinner)).setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(uninstalled.id, activity.getPersistService().getSelectedGateId());
        GateStoriesActivity second = controller.get();
        waitFor("the install banner", () -> "Finish installing your gate.".equals(((TextView) second.findViewById(R.id.actionableTextView)).getText().toString()));
        assertEquals(View.VISIBLE, second.findViewById(R.id.gateStatusLinearLayout).getVisibility());
        second.findViewById(R.id.actionableRelativeLayout).performClick();
        assertEquals(GateInstallationActivity.class.getName(), shadowOf(second).getNextStartedActivity().getComponent().getClassName());
    }
}
