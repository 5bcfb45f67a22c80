/*
 * Feeds a RecyclerView from one mixed list of day headers, stories and a trailing progress row,
 * and keeps an id-to-Story index so that an incoming story replaces its existing row instead of
 * adding a second copy. Stories come in through append, with setDay adding headers in order, or
 * through prependOrUpdate, which places new ones under a "Today" header at the top. A swipe marks
 * one row, and only that row shows its delete view. Tapping it removes the story locally, and also
 * its header if it was that day's only story, then asks the server to delete it and puts the rows
 * back if the request fails.
 */
package co.normelia.android.adapters

import android.content.Intent
import android.util.Log
import android.util.LongSparseArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import co.normelia.android.NormeLiaApplication
import co.normelia.android.R
import co.normelia.android.activities.GateStoriesActivity
import co.normelia.android.activities.StoryDetailActivity
import co.normelia.android.common.callback.SwipeToDeleteAdapter
import co.normelia.android.constants.Keys
import co.normelia.android.models.RvProgressItem
import co.normelia.android.models.Story
import co.normelia.android.models.StoryEventType
import co.normelia.android.utils.TimeUtils
import co.normelia.android.utils.parseErrorDetails
import co.normelia.android.utils.showErrorPopup

import com.brandongogetap.stickyheaders.exposed.StickyHeader
import com.brandongogetap.stickyheaders.exposed.StickyHeaderHandler
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions

import java.util.TimeZone

import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The caller's list is used directly, not copied, so changes made here are seen by anyone else
 * holding it, and getAdapterData hands out the same list.
 */
class StoryAdapter(private val dataset: ArrayList<Any>, private val activity: GateStoriesActivity) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), StickyHeaderHandler, SwipeToDeleteAdapter {

    companion object {
        private val TAG = StoryAdapter::class.java.simpleName
        /**
         * View-type codes that getItemViewType returns and onCreateViewHolder and onBindViewHolder
         * switch on.
         */
        const val HEADER = 1
        const val STORY = 2
        const val LOADING = 3
    }

    /**
     * These three fields hold only the most recent local deletion, so that undoDelete can rebuild
     * it at the same place.
     */
    private var mDeletedPosition: Int = 0
    private lateinit var mDeletedItem: Story
    private var mDeletedHeader:StoryHeaderItem?=null
    /**
     * Zone used to format event times; already bound rows keep their old text until they are bound
     * again.
     */
    private var timezoneId: String = TimeZone.getDefault().id
    /**
     * Holds the same Story instances that sit in dataset, so update can locate a row through
     * dataset.indexOf on the stored instance.
     */
    private val storyIndex = LongSparseArray<Story>()
    /**
     * Adapter position whose delete view is visible, or -1 when no row is marked.
     */
    private var positionToRemove = -1
    inner class StoryHeaderItem(val date:String): StickyHeader

    /**
     * Unknown view types fall back to the progress layout; the holder is a bare wrapper, so
     * binding looks its views up by id every time.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view =
                when (viewType) {
                    HEADER -> {
                        LayoutInflater.from(parent.context).inflate(R.layout.item_story_header, parent, false)
                    }
                    STORY -> {
                        LayoutInflater.from(parent.context).inflate(R.layout.item_story, parent, false)
                    }
                    LOADING -> {
                        LayoutInflater.from(parent.context).inflate(R.layout.item_progress, parent, false)
                    }
                    else -> {
                        LayoutInflater.from(parent.context).inflate(R.layout.item_progress, parent, false)
                    }
                }

        return object : RecyclerView.ViewHolder(view) {}
    }

    /**
     * Neither branch notifies the adapter, so the caller must refresh the view after this.
     */
    fun prependOrUpdate(story: Story) {
        synchronized(this) {
            if (hasStory(story)) {
                update(story)
            } else {
                prepend(story)
            }
        }
    }

    /**
     * Adds the header at the end without notifying; calling it before the append calls for that
     * day builds the day groups in order.
     */
    fun setDay(day:String) {
        dataset.add(StoryHeaderItem(day))
    }

    fun append(story: Story) {
        synchronized(this) {
            index(story)
            dataset.add(story)
        }
    }

    /**
     * Leaves storyIndex untouched, so the id still counts as present and a later prependOrUpdate
     * for it goes through update's not-found branch.
     */
    fun remove(item: Int) {
        dataset.removeAt(item)
        notifyItemRemoved(item)
    }

    fun clearData() {
        dataset.clear()
        storyIndex.clear()
        notifyDataSetChanged()
    }

    fun setTimeZone(timezone: String?) {
        this.timezoneId = timezone ?: TimeZone.getDefault().id
    }

    /**
     * Any item that is neither a progress item nor a header is bound as a Story.
     */
    override fun getItemViewType(position: Int): Int {
        var type = STORY
        if (dataset[position] is RvProgressItem) {
            type = LOADING
        } else if (dataset[position] is StoryHeaderItem) {
            type = HEADER
        }
        return type
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder.itemViewType) {
            HEADER -> {
                (holder.itemView as TextView).text =
                    (dataset[position] as StoryHeaderItem).date
            }
            STORY -> {
                val story = dataset[position] as Story
                holder.itemView.setOnClickListener {
                    val intent = Intent(activity, StoryDetailActivity::class.java)
                    // The offset sent to the detail screen is the position captured when this row
                    // was bound.
                    intent.putExtra("story_offset", position)
                    intent.putExtra("story", story)
                    activity.startActivityForResult(intent, Keys.STORY_DETAILS_REQUEST_CODE)
                }

                if (story.video != null) {
                    val videoButton = holder.itemView.findViewById<ImageView>(R.id.eventPlayButton)
                    videoButton.visibility = View.VISIBLE
                    // Shows the video as an animated GIF cropped to a circle, with the play
                    // drawable as placeholder, caching the transformed result on disk.
                    Glide.with(holder.itemView.context).asGif().load(story.video?.gifUrl).apply(
                        RequestOptions().diskCacheStrategy(
                            DiskCacheStrategy.RESOURCE)
                    ).apply(RequestOptions.circleCropTransform()).placeholder(R.drawable.play)
                            .into(holder.itemView.findViewById(R.id.eventPlayButton))
                } else {
                    holder.itemView.findViewById<ImageView>(R.id.eventPlayButton).visibility = View.GONE
                }

                // Rows are recycled, so every branch below sets the second-event row's visibility
                // explicitly.
                val events = story.events
                if (events.isEmpty()) {
                    holder.itemView.findViewById<TextView>(R.id.eventTitle).text =
                            holder.itemView.resources.getString(R.string.empty_story_label)
                    holder.itemView.findViewById<TextView>(R.id.eventTime).text =
                            TimeUtils.getTime(story.time, timezoneId)
                    // This exits early, so the second-event row and delete button from an earlier
                    // binding are hidden first.
                    holder.itemView.findViewById<RelativeLayout>(R.id.secondEvent).visibility = View.GONE
                    holder.itemView.findViewById<View>(R.id.tv_delete).visibility = View.GONE
                    return
                } else {
                    // importantIndexes holds event ids resolved through findEventById; only its
                    // first two entries are used, and the `!!` throws if an id matches no event.
                    val importantEvents = story.importantIndexes

                    if (importantEvents != null) {
                        // Important events are displayed
                        val event = story.findEventById(importantEvents[0])
                        holder.itemView.findViewById<TextView>(R.id.eventTitle).text = event!!.title
                        holder.itemView.findViewById<ImageView>(R.id.eventIcon)
                                .setImageResource(StoryEventType.getIconForType(event.type))
                        holder.itemView.findViewById<TextView>(R.id.eventTime).text =
                                TimeUtils.getTime(event.time, timezoneId)

                        if (importantEvents.size == 2) {
                            holder.itemView.findViewById<RelativeLayout>(R.id.secondEvent).visibility = View.VISIBLE
                            val event2 = story.findEventById(importantEvents[1])
                            holder.itemView.findViewById<TextView>(R.id.eventTitle2).text = event2!!.title
                            holder.itemView.findViewById<ImageView>(R.id.eventIcon2)
                                    .setImageResource(StoryEventType.getIconForType(event2.type))
                            holder.itemView.findViewById<TextView>(R.id.eventTime2).text =
                                    TimeUtils.getTime(event2.time, timezoneId)
                        } else {
                            holder.itemView.findViewById<RelativeLayout>(R.id.secondEvent).visibility = View.GONE
                        }
                    } else {
                        // Without important ids, the first two events in list order are shown.
                        val mainEvent = events[0]
                        holder.itemView.findViewById<TextView>(R.id.eventTitle).text = mainEvent.title
                        holder.itemView.findViewById<ImageView>(R.id.eventIcon)
                                .setImageResource(StoryEventType.getIconForType(mainEvent.type))
                        holder.itemView.findViewById<TextView>(R.id.eventTime).text =
                                TimeUtils.getTime(mainEvent.time, timezoneId)

                        if (events.size > 1) {
                            holder.itemView.findViewById<RelativeLayout>(R.id.secondEvent).visibility = View.VISIBLE

                            val secondEvent = story.events[1]
                            holder.itemView.findViewById<TextView>(R.id.eventTitle2).text = secondEvent.title
                            holder.itemView.findViewById<ImageView>(R.id.eventIcon2)
                                    .setImageResource(StoryEventType.getIconForType(secondEvent.type))
                            holder.itemView.findViewById<TextView>(R.id.eventTime2).text =
                                    TimeUtils.getTime(secondEvent.time, timezoneId)
                        } else {
                            holder.itemView.findViewById<RelativeLayout>(R.id.secondEvent).visibility = View.GONE
                        }
                    }
                }

                val delete = holder.itemView.findViewById<View>(R.id.tv_delete)
                delete.setOnClickListener {
                    // Removes the row at its current position, then onSwiped(-1) clears the mark
                    // so no row keeps showing a delete view.
                    removeItem(holder.adapterPosition)
                    onSwiped(-1)
                }
                // Only the marked row shows the delete view; every other bound row hides it.
                if (holder.adapterPosition == positionToRemove) {
                    delete.visibility = View.VISIBLE
                } else {
                    delete.visibility = View.GONE
                }
            }
        }
    }

    override fun getAdapterData(): List<Any> {
        return dataset
    }

    override fun getItemCount(): Int {
        return dataset.size
    }

    /**
     * Example: [Header "Today", s1] plus s2 gives [Today, s2, s1]; [Header "Mon", s1] plus s2
     * gives [Today, s2, Mon, s1].
     */
    private fun prepend(story: Story) {
        synchronized(this) {
            index(story)
            // An empty `dataset` has no first item, so it gets a "Today" header like any list
            // that does not start with one.
            val date = dataset.getOrNull(0)
            if (date is StoryHeaderItem
                && date.date == "Today") {
                dataset.add(1, story)
            } else {
                dataset.add(0, StoryHeaderItem("Today"))
                dataset.add(1, story)
            }
        }
    }

    private fun update(story: Story) {
        synchronized(this) {
            // If the indexed instance is still in the list, the new story takes its exact index;
            // otherwise the stale index entry is dropped and the story is prepended.
            val index = dataset.indexOf(storyIndex.get(story.id))
            if (index != -1) {
                dataset.remove(storyIndex.get(story.id))
                storyIndex.remove(story.id)
                index(story)
                dataset.add(index, story)
            } else {
                storyIndex.remove(story.id)
                prepend(story)
            }
        }
    }

    private fun hasStory(story: Story): Boolean = synchronized(this) {
        storyIndex.indexOfKey(story.id) >= 0
    }

    private fun index(story: Story) = synchronized(this) {
        storyIndex.put(story.id, story)
    }

    /**
     * Toggles the mark: with 3 marked, swiping 5 marks 5 and rebinds rows 3 and 5; swiping 5 again
     * sets -1 and rebinds row 5.
     */
    override fun onSwiped(position: Int) {
        if (position != positionToRemove) {
            val positionToDiscard = positionToRemove
            positionToRemove = position
            notifyItemChanged(positionToDiscard)
            notifyItemChanged(positionToRemove)
        } else {
            positionToRemove = -1
            notifyItemChanged(position)
        }
    }

    /**
     * Swipe-to-refresh is switched off here and switched back on only when the server replies or
     * undoDelete finishes.
     */
    private fun removeItem(position: Int) {
        activity.allowSwipeToRefresh(false)
        mDeletedItem = dataset.removeAt(position) as Story
        storyIndex.remove(mDeletedItem.id)
        checkForEmptyHeader(position)
        removeStoryRemotely()
    }

    /**
     * Runs after the story is removed, so position now points at the item that followed it.
     */
    private fun checkForEmptyHeader(position:Int) {
        val itemBefore = position-1
        // The removed story was the only one of its day when headers now sit on both sides of its slot
        val nextIsHeader = if (position < dataset.size) dataset[position] is StoryHeaderItem else false
        val previousIsHeader = dataset[itemBefore] is StoryHeaderItem

        if (nextIsHeader && previousIsHeader) {
            mDeletedPosition = itemBefore
            mDeletedHeader = dataset.removeAt(itemBefore) as StoryHeaderItem
            notifyItemRangeRemoved(itemBefore, 2)
        } else {
            mDeletedPosition = position
            mDeletedHeader = null
            notifyItemRemoved(position)
        }

    }

    /**
     * Only the id is sent, converted to Int. A non-successful response or a network failure shows
     * a popup and reverses the local delete.
     */
    private fun removeStoryRemotely() {
        NormeLiaApplication.getInstance().changeApiBaselink(false)
        activity.apiCalls.deleteStory(mDeletedItem.id.toInt(), activity.persistService.accessTokenAsHeader).enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                if (response.isSuccessful) {
                    Log.d(TAG, "Successfully removed a story")
                    activity.allowSwipeToRefresh(true)
                } else {
                    Log.e(TAG, "Error on removing a story: code " + response.code())
                    activity.showErrorPopup(R.string.error_remove_story, response.parseErrorDetails())
                    undoDelete()
                }
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                activity.showErrorPopup(R.string.error_no_internet, t, null)
                undoDelete()
            }
        })
    }

    /**
     * Example: mDeletedPosition 0 with a saved header puts the header back at 0 and the story at
     * 1, then re-indexes the story.
     */
    private fun undoDelete() {

        if (mDeletedHeader != null) {
            dataset.add(mDeletedPosition, mDeletedHeader!!)
            dataset.add(mDeletedPosition + 1, mDeletedItem)
            notifyItemRangeInserted(mDeletedPosition, 2)
        } else {
            dataset.add(mDeletedPosition, mDeletedItem)
            notifyItemInserted(mDeletedPosition)
        }
        index(mDeletedItem)
        activity.allowSwipeToRefresh(true)
    }

    /**
     * A progress row is added only when the list holds at least two items and does not already end
     * with one.
     */
    fun showLoading(status:Boolean) {
        when (status) {
            true -> {
                val position = dataset.size - 1
                if (position > 0 && dataset[position] !is RvProgressItem) {
                    dataset.add(RvProgressItem())
                    notifyItemInserted(dataset.size - 1)
                }
            }
            // After removal, dataset.size equals the removed row's old index: size 5 with progress
            // at 4 becomes size 4, and position 4 is reported.
            false -> if (dataset.size - 1 > 0 &&
                dataset[dataset.size - 1] is RvProgressItem) {
                dataset.remove(dataset[dataset.size - 1])
                notifyItemRemoved(dataset.size)
            }
        }
    }

}
