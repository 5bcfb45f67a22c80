/*
 * Shows one story received through the intent: a GIF preview with play, share and download
 * controls, the story's date, time and gate name, its event list, and a delete action. load()
 * first resolves the selected gate from the persisted cache; if it is missing it asks for a gate
 * refresh, and response() stores the returned gates and runs load() again. Video controls appear
 * only when the gate allows storage or the story is still inside the availability window;
 * otherwise a subscription banner links to the gate's conversion URL. Downloads go through
 * DownloadManager after the write-storage permission, and a receiver registered in onCreate and
 * unregistered in onDestroy matches completion broadcasts against the stored download id. Deletion
 * is confirmed through GenericDialog, then the delete request runs and the activity finishes with
 * a result flag.
 */
package co.normelia.android.activities

import android.Manifest
import android.app.Activity
import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.util.Log
import android.view.View
import android.webkit.URLUtil
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.AppCompatButton
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import co.normelia.android.NormeLiaApplication
import co.normelia.android.R
import co.normelia.android.adapters.StoryEventsAdapter
import co.normelia.android.constants.Keys
import co.normelia.android.dialogs.GenericDialog
import co.normelia.android.models.Gate
import co.normelia.android.models.Story
import co.normelia.android.pojos.RefreshListener
import co.normelia.android.utils.TimeUtils
import co.normelia.android.utils.parseErrorDetails
import co.normelia.android.utils.setGone
import co.normelia.android.utils.setVisible
import co.normelia.android.utils.showErrorPopup

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions

import java.io.File
import java.util.TimeZone

import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Implements RefreshListener so refreshed gates arrive in response(), and
 * GenericDialog.ConfirmListener so the delete confirmation arrives in onConfirmed().
 */
class StoryDetailActivity : BaseActivity(), RefreshListener, GenericDialog.ConfirmListener {

    /**
     * Set only from the "story" extra; while it is null, load() logs and returns before any story
     * view is filled.
     */
    private var story: Story? = null
    private var gate: Gate? = null
    private var eventsAdapter: StoryEventsAdapter? = null
    /**
     * Id returned by the latest enqueue, 0 until a download starts; only a completion broadcast
     * carrying this id shows the toast, so earlier downloads stay silent.
     */
    private var downloadID: Long = 0
    /**
     * Taken unchanged from the incoming extra (default 0) and handed back in onBackPressed so the
     * caller can restore its position.
     */
    private var storyOffset: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_story_detail)

        if (intent.hasExtra("story")) {
            story = intent.getSerializableExtra("story") as Story
        }
        if (intent.hasExtra("story_offset")) {
            storyOffset = intent.getIntExtra("story_offset", 0)
        }

        findViewById<RelativeLayout>(R.id.deleteButton).setOnClickListener { showConfirmation() }
        // Tapping the date label behaves like the back button, so it also returns story_offset.
        findViewById<TextView>(R.id.date).setOnClickListener { onBackPressed() }
        findViewById<RelativeLayout>(R.id.subscriptionRelativeLayout).setOnClickListener { onSubscriptionClicked() }

        // Must stay paired with unregisterReceiver in onDestroy; the receiver lives for the whole
        // activity, not just one download.
        registerReceiver(downloadCompleteReceiver, IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE))

    }

    override fun onBackPressed() {
        val result = Intent()
        result.putExtra("story_offset", storyOffset)
        // The result is RESULT_OK even when nothing changed; the caller reads story_offset from
        // it.
        setResult(Activity.RESULT_OK, result)
        finish()
    }

    override fun load() {
        // Uses the currently selected gate, not the story's own gate; the gate name shown below is
        // looked up separately by story.gateId.
        gate = getPersistService().getGateById(getPersistService().getSelectedGateId())
        if (gate == null) {
            // Stops here; once refreshed gates come back, response() persists them and calls
            // load() again.
            refreshGatesCache(this)
            return
        }

        if (story == null) {
            Log.e(TAG, "Story missing here")
            return
        }

        gate?.let { setupEmergencyButton(it) }

        // Setup video preview
        if (canShowVideo(story)) {
            findViewById<FrameLayout>(R.id.videoFrame).setVisibility(View.VISIBLE)
            // 16:9 frame from the screen width, e.g. a 1080 px wide screen gives 1080 * 9 / 16 =
            // 607.5, truncated to 607 px.
            findViewById<FrameLayout>(R.id.videoFrame).layoutParams.height = ((resources.displayMetrics.widthPixels * 9).toDouble() / 16.0).toInt()

            // Same rule that showGif uses for the subscription banner: the controls are shown
            // exactly when the banner is hidden.
            if (gate?.allows?.storage == true || storyNotExpired(story)) {
                findViewById<ImageButton>(R.id.playButton).setVisible()
                findViewById<ImageButton>(R.id.playButton).setOnClickListener { onPlayClicked() }
                findViewById<RelativeLayout>(R.id.shareButton).setVisible()
                findViewById<RelativeLayout>(R.id.shareButton).setOnClickListener { shareVideo() }
                findViewById<RelativeLayout>(R.id.downloadButton).setVisible()
                findViewById<RelativeLayout>(R.id.downloadButton).setOnClickListener { downloadVideo() }
            } else {
                findViewById<ImageButton>(R.id.playButton).setGone()
                findViewById<RelativeLayout>(R.id.shareButton).setGone()
                findViewById<RelativeLayout>(R.id.downloadButton).setGone()
            }
        } else {
            findViewById<FrameLayout>(R.id.videoFrame).setGone()
            findViewById<ImageButton>(R.id.playButton).setGone()
            findViewById<RelativeLayout>(R.id.shareButton).setGone()
            findViewById<RelativeLayout>(R.id.downloadButton).setGone()
        }
        // Runs in both branches: it loads the preview, decides whether the subscription banner
        // shows, and hides the play button again when there is no GIF URL.
        showGif()

        // Setup story info
        val storyTime = story!!.getStoryTime()
        // Falls back to the device time zone when the gate has no address or time zone, so date,
        // time and events all use one zone.
        val timezone = gate?.address?.timezoneId ?: TimeZone.getDefault().id
        findViewById<TextView>(R.id.date).text = TimeUtils.getDay(storyTime, timezone)
        findViewById<TextView>(R.id.time).text = TimeUtils.getTimeWithZone(storyTime, timezone)
        findViewById<TextView>(R.id.gateName).text = getPersistService().getGateById(story!!.gateId).displayName

        // With no events, the list is hidden and the "no info" label takes its place.
        if (story!!.events.isNotEmpty()) {
            eventsAdapter = StoryEventsAdapter(story!!.events, timezone)
            findViewById<RecyclerView>(R.id.eventsRecyclerView).apply {
                isNestedScrollingEnabled = false
                layoutManager = LinearLayoutManager(this@StoryDetailActivity)
                adapter = eventsAdapter
                visibility = View.VISIBLE
            }
            findViewById<TextView>(R.id.noInfoLabel).visibility = View.GONE
        } else {
            findViewById<RecyclerView>(R.id.eventsRecyclerView).visibility = View.GONE
            findViewById<TextView>(R.id.noInfoLabel).visibility = View.VISIBLE
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        unregisterReceiver(downloadCompleteReceiver)
    }

    /**
     * Refresh callback: a non-empty list is saved and load() is retried; a null or empty list
     * sends the user to gate creation instead.
     */
    override fun response(gates: ArrayList<Gate>?) {
        gates?.let {
            if (it.isNotEmpty()) {
                persistService.putGates(it)
                load()
                return
            }
        }
        openCreateGate()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        // Other request codes are ignored; an empty result array means the permission dialog was
        // cancelled and counts as a denial.
        if (requestCode == REQUEST_DOWNLOAD_VIDEO) {
            // If request is cancelled, the result arrays are empty.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                beginDownload()
            } else {
                Log.e(TAG, "Permission denied, can't download")
                Toast.makeText(this, R.string.download_permission_warning, Toast.LENGTH_SHORT).show()
            }
        }
    }

    override fun onConfirmed(fragmentId: Int) {
        when (fragmentId) {
            // Only the remove-story dialog is handled. The progress overlay is shown before the
            // request, and both network callbacks hide it.
            Keys.FRAGMENT_ID_REMOVE_STORY -> {
                showProgress()
                removeStory()
            }
        }
    }

    private fun setupEmergencyButton(gate: Gate) {
        // The button stays clickable either way: when enabled it opens the emergency dialog,
        // otherwise it shows a dialog with the gate's conversion URL.
        val isEnabled = gate.allows.hasEmergencyBtn()
        findViewById<AppCompatButton>(R.id.btnEmergency).apply {
            setBackgroundResource(if (isEnabled) R.drawable.bg_emergency_btn_enabled else R.drawable.bg_emergency_btn_disabled)
            setOnClickListener { if (isEnabled) showEmergencyDialog() else showEmergencyNotAvailableDialog(gate.conversionUrl) }
        }
    }

    /**
     * Returns false when the gate or story is null. Story time is parsed in the gate's time zone;
     * with the window of 14,460,000 ms, a story 4 h 0 min old (14,400,000 ms) is still available,
     * while one 4 h 2 min old is not.
     */
    private fun storyNotExpired(story: Story?): Boolean {
        gate?.let {
            if (story != null) {
                val timezoneId = it.address?.timezoneId ?: TimeZone.getDefault().id
                timezoneId?.let {
                    val storyTime = TimeUtils.parseDate(story.time, timezoneId)
                    return System.currentTimeMillis() - storyTime.time <= TIME_VIDEO_AVAILABLE
                }
            }
        }
        return false
    }

    /**
     * Both the video URL and the GIF URL must be non-empty; either one missing hides the whole
     * video frame.
     */
    private fun canShowVideo(story: Story?): Boolean =
            story?.video?.videoUrl.isNullOrEmpty() == false &&
                    story?.video?.gifUrl.isNullOrEmpty() == false

    private fun showGif() {
        // Runs only when a GIF URL exists; the image is cached on disk as the decoded resource.
        story?.video?.gifUrl?.let {
            Glide.with(this)
                    .load(story?.video?.gifUrl)
                    .apply(RequestOptions().diskCacheStrategy(DiskCacheStrategy.RESOURCE))
                    .into(findViewById<ImageView>(R.id.videoPreview))

            findViewById<ImageView>(R.id.videoPreview).visibility = View.VISIBLE
            if (gate?.allows?.storage == true || storyNotExpired(story)) {
                findViewById<RelativeLayout>(R.id.subscriptionRelativeLayout).visibility = View.GONE
            } else {
                findViewById<RelativeLayout>(R.id.subscriptionRelativeLayout).visibility = View.VISIBLE
            }
        } ?: apply {
            findViewById<ImageView>(R.id.videoPreview).visibility = View.GONE
            findViewById<ImageButton>(R.id.playButton).visibility = View.GONE
            findViewById<RelativeLayout>(R.id.subscriptionRelativeLayout).visibility = View.GONE
        }
    }

    private fun onPlayClicked() {
        story?.video?.videoUrl?.let {
            Intent(this, VideoActivity::class.java).apply {
                // VideoActivity receives only the URL string under the "video_url" key.
                putExtra("video_url", story!!.video!!.videoUrl)
            }.run {
                startActivity(this)
            }
        }
    }

    /**
     * Shares the video URL as plain text through a chooser; no file is attached.
     */
    private fun shareVideo() {
        val shareIntent: Intent = Intent().apply {
            action = Intent.ACTION_SEND
            putExtra(Intent.EXTRA_TEXT, story!!.video!!.videoUrl)
            type = "text/plain"
        }
        startActivity(Intent.createChooser(shareIntent, resources.getString(R.string.share_video)))
    }

    private fun showConfirmation() {
        supportFragmentManager.beginTransaction().apply {
            // Drops any earlier confirmation dialog with the same tag, so repeated taps leave only
            // one dialog.
            supportFragmentManager.findFragmentByTag("warning_remove_story")?.let { remove(it) }

            val title = getString(R.string.confirm_remove_story_title)
            val description = getString(R.string.confirm_remove_story_description)
            val doneLabel = getString(R.string.delete)
            val cancelLabel = getString(android.R.string.cancel)

            add(GenericDialog.newInstance(Keys.FRAGMENT_ID_REMOVE_STORY, title, description, doneLabel, cancelLabel, true), "warning_remove_story")
            // Commits even after state has been saved, so a tap during a lifecycle change still
            // shows the dialog.
            commitAllowingStateLoss()
        }
    }

    private fun downloadVideo() {
        // Requests the permission first; beginDownload then runs from onRequestPermissionsResult
        // once it is granted.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), REQUEST_DOWNLOAD_VIDEO)
        } else {
            beginDownload()
        }
    }

    // Use DownloadManager
    private fun beginDownload() {
        // The file name is guessed from the URL alone, and the file goes into the public Downloads
        // directory.
        val videoUrl = story!!.video!!.videoUrl
        val file = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                URLUtil.guessFileName(videoUrl, null, null))
        file.parentFile?.mkdirs()

        val request = DownloadManager.Request(Uri.parse(videoUrl))
                .setTitle(getString(R.string.download_notification_title))
                .setDescription(getString(R.string.download_notification_description))
                .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE)
                .setDestinationUri(Uri.fromFile(file))

        val manager = getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        // Keeps the enqueue id so downloadCompleteReceiver can recognise this download's
        // completion broadcast.
        downloadID = manager.enqueue(request)
    }

    private fun onSubscriptionClicked() {
        Intent(Intent.ACTION_VIEW).apply {
            data = Uri.parse(getPersistService().getGateById(getPersistService().getSelectedGateId())?.conversionUrl)
            // The view intent is started only when some installed app can handle it; otherwise the
            // tap does nothing.
            if (resolveActivity(packageManager) != null) {
                startActivity(this)
            }
        }
    }

    private fun removeStory() {
        // The application's changeApiBaselink(false) is called before the delete request is built.
        NormeLiaApplication.getInstance().changeApiBaselink(false)
        // The story id is narrowed to Int for the request, and the access token is sent as a
        // header.
        apiCalls.deleteStory(story!!.id.toInt(), persistService.getAccessTokenAsHeader())
                .enqueue(object : Callback<ResponseBody> {

                    override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                        hideProgress()
                        if (response.isSuccessful) {
                            Log.d(TAG, "Successfully removed story ${story?.id}")
                            // The caller receives is_story_removed = true; unlike the back path,
                            // this result carries no story_offset.
                            Intent().apply {
                                putExtra("is_story_removed", true)
                                setResult(RESULT_OK, this)
                            }
                            finish()
                        } else {
                            Log.e(TAG, "Error on removing a story ${story?.id}: code ${response.code()}")
                            // On a non-2xx reply the activity stays open and shows the parsed
                            // server error details.
                            showErrorPopup(R.string.error_delete_story, response.parseErrorDetails())
                        }
                    }

                    override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                        hideProgress()
                        Log.e(TAG, "Error on removing a story ${story?.id}: ", t)
                        // Network or parsing failures also keep the activity open, with the
                        // throwable passed to the popup.
                        showErrorPopup(R.string.error_delete_story, t)
                    }
                })

    }

    private fun showProgress() {
        findViewById<FrameLayout>(R.id.progressBar).setVisible()
    }

    private fun hideProgress() {
        findViewById<FrameLayout>(R.id.progressBar).setGone()
    }

    private val downloadCompleteReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // A missing extra yields -1, which never equals downloadID, since downloadID is 0 or
            // an enqueue id.
            val id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1)
            if (downloadID == id) {
                Toast.makeText(this@StoryDetailActivity, R.string.download_finished, Toast.LENGTH_SHORT).show()
            }
        }
    }

    companion object {
        // Arbitrary value
        const val REQUEST_DOWNLOAD_VIDEO: Int = 100
        /**
         * Four hours plus one minute in milliseconds: 4 * 3,600,000 + 60,000 = 14,460,000.
         */
        private const val TIME_VIDEO_AVAILABLE: Long = 4 * 60 * 60 * 1000L + 60 * 1000L
    }
}
