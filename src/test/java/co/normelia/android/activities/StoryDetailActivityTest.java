package co.normelia.android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import co.normelia.android.R;
import co.normelia.android.StandIns;
import co.normelia.android.dialogs.ErrorDialog;
import co.normelia.android.models.Story;
import co.normelia.android.pojos.ResponseStories;
import co.normelia.standin.Gate;
import co.normelia.standin.User;

import com.google.gson.Gson;

import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Instant;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * A story opened from the feed shows its events and video; Play, Share and Download act on the
 * video, and Delete asks first, deletes on the API and returns the result to the feed.
 */
@RunWith(RobolectricTestRunner.class)
public class StoryDetailActivityTest {

    @After
    public void drainMainLooper() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A signed-in owner with a gate and one story of two events; the feed's copy of the story. */
    private static Story seedStory(String phone) throws Exception {
        User owner = StandIns.API.addUser(phone, phone.substring(1) + "@example.com", "password123");
        Gate gate = StandIns.API.addGate(owner.id, "Front Gate");
        co.normelia.standin.Story s = StandIns.API.addStory(gate.id, "gate", Instant.now().minusSeconds(600), "knock", "Someone knocked");
        StandIns.API.addStoryEvent(s.id, "motion", "Motion detected");
        StandIns.signIn(owner.v1Token);
        StandIns.prefs().edit().putInt("selectedGateId", gate.id).commit();
        // the page of stories that the feed reads (GET gates/{id}/stories), parsed as the feed does
        HttpURLConnection c = (HttpURLConnection) new URL(StandIns.API.baseUrl() + "/api/v1/gates/" + gate.id + "/stories?page=1").openConnection();
        c.setRequestProperty("Authorization", "Token token=" + owner.v1Token);
        try (InputStreamReader in = new InputStreamReader(c.getInputStream())) {
            return new Gson().fromJson(in, ResponseStories.class).getStories().get(0);
        }
    }

    /** The detail screen started with the Intent that StoryAdapter builds for a tapped row. */
    private static StoryDetailActivity open(Story story) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StoryDetailActivity.class);
        intent.putExtra("story_offset", 1);
        intent.putExtra("story", story);
        StoryDetailActivity detail = Robolectric.buildActivity(StoryDetailActivity.class, intent).setup().get();
        RecyclerView events = detail.findViewById(R.id.eventsRecyclerView);
        StandIns.waitFor("the story's events", () -> events.getAdapter() != null);
        return detail;
    }

    private static <T extends Fragment> T dialog(StoryDetailActivity detail, Class<T> type) {
        shadowOf(Looper.getMainLooper()).idle();
        return detail.getSupportFragmentManager().getFragments().stream().filter(type::isInstance).map(type::cast).findFirst().orElse(null);
    }

    @Test
    public void showsEventsAndPlaysSharesAndDownloadsTheVideo() throws Exception {
        Story story = seedStory("+15550700");
        String videoUrl = StandIns.API.getStories(story.getGateId()).get(0).videoUrl;
        assertTrue(videoUrl.startsWith("http://127.0.0.1:"));
        StoryDetailActivity detail = open(story);

        RecyclerView events = detail.findViewById(R.id.eventsRecyclerView);
        assertEquals(View.VISIBLE, events.getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.noInfoLabel).getVisibility());
        events.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        events.layout(0, 0, 1080, 1920);
        assertEquals(2, events.getAdapter().getItemCount());
        assertEquals("Someone knocked", ((TextView) events.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.eventTitle)).getText().toString());
        assertEquals("Motion detected", ((TextView) events.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.eventTitle)).getText().toString());
        assertEquals("Front Gate", ((TextView) detail.findViewById(R.id.gateName)).getText().toString());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.videoPreview).getVisibility());

        // Play opens VideoActivity on the story's video
        detail.findViewById(R.id.playButton).performClick();
        Intent play = shadowOf(detail).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(videoUrl, play.getStringExtra("video_url"));
        VideoActivity video = Robolectric.buildActivity(VideoActivity.class, play).setup().get();
        assertEquals(videoUrl, shadowOf((android.widget.VideoView) video.findViewById(R.id.videoView)).getVideoURIString());

        // Share sends the video's link through a chooser
        detail.findViewById(R.id.shareButton).performClick();
        Intent chooser = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(videoUrl, send.getStringExtra(Intent.EXTRA_TEXT));

        // Download queues the video once storage is granted; only its own completion is toasted
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        detail.findViewById(R.id.downloadButton).performClick();
        DownloadManager manager = (DownloadManager) detail.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(manager).getRequestCount());
        // Robolectric's DownloadManager numbers downloads from 0
        assertEquals(videoUrl, shadowOf(shadowOf(manager).getRequest(0)).getUri().toString());
        detail.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 99L));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowToast.getTextOfLatestToast());
        detail.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0L));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Video downloaded", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deleteKeepsTheStoryOnCancelRemovesItOnConfirmAndShowsTheErrorWhenItFails() throws Exception {
        Story story = seedStory("+15550701");
        StoryDetailActivity detail = open(story);
        StoryDetailActivity stale = open(story);

        // cancelling the confirmation keeps the story and the screen
        detail.findViewById(R.id.deleteButton).performClick();
        View confirmation = dialog(detail, co.normelia.android.dialogs.GenericDialog.class).getView();
        confirmation.findViewById(R.id.cancelTextView).performClick();
        assertNull(dialog(detail, co.normelia.android.dialogs.GenericDialog.class));
        assertFalse(detail.isFinishing());
        assertEquals(1, StandIns.API.getStories(story.getGateId()).size());

        // confirming deletes it on the API and returns the result to the feed
        detail.findViewById(R.id.deleteButton).performClick();
        dialog(detail, co.normelia.android.dialogs.GenericDialog.class).getView().findViewById(R.id.confirmButton).performClick();
        StandIns.waitFor("the delete", detail::isFinishing);
        assertTrue(StandIns.API.getStories(story.getGateId()).isEmpty());
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
        assertTrue(shadowOf(detail).getResultIntent().getBooleanExtra("is_story_removed", false));

        // a delete the API refuses (the story is gone) shows the code's error and keeps the screen
        stale.findViewById(R.id.deleteButton).performClick();
        dialog(stale, co.normelia.android.dialogs.GenericDialog.class).getView().findViewById(R.id.confirmButton).performClick();
        StandIns.waitFor("the error popup", () -> dialog(stale, ErrorDialog.class) != null);
        ErrorDialog error = dialog(stale, ErrorDialog.class);
        assertEquals("Could not delete the story. Please try again.", ((TextView) error.getView().findViewById(R.id.messageTextView)).getText().toString());
        assertEquals("Error 404: Story not found", ((TextView) error.getView().findViewById(R.id.detailsTextView)).getText().toString());
        assertFalse(stale.isFinishing());
        assertEquals(View.GONE, stale.findViewById(R.id.progressBar).getVisibility());
    }
}
