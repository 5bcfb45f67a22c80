/*
 * A Gson-mapped, Serializable story whose events and video may arrive in either of two JSON
 * shapes. The events and video properties resolve those alternatives. The lookup and the story
 * time work on the resolved list.
 */
package co.normelia.android.models

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class Story(@field:SerializedName("id") val id: Long,
            @field:SerializedName("gate_id") val gateId: Int,
            @field:SerializedName("category") val category: String,
            @field:SerializedName("story_video") val storyVideo: StoryVideo?,
            @field:SerializedName("started_at") val time: String,
            @field:SerializedName("story_events") val story_events: List<StoryEvent>?,
            @field:SerializedName("events") val storyEvents: List<StoryEvent>?,
            @field:SerializedName("event_display_indices") val importantIndexes: ArrayList<Long>?,
            @field:SerializedName("gif_url") val gifUrl: String?,
            @field:SerializedName("video_url") val videoUrl: String?) : Serializable {

    /**
     * story_events takes priority over events; if both are missing the result is an empty list.
     */
    val events: List<StoryEvent>
        get() = story_events ?: storyEvents ?: emptyList()

    val video: StoryVideo
        get() = storyVideo ?: StoryVideo(gifUrl, videoUrl)

    fun findEventById(id: Long): StoryEvent? {
        for (storyEvent in events) {
            if (storyEvent.id == id)
                return storyEvent
        }

        return null
    }

    override fun toString(): String {
        return "Story(id=$id, gateId=$gateId, category='$category', video=$video, time='$time', events=$events, importantIndexes=$importantIndexes)"
    }

    /**
     * Sorting descending and taking the last element gives the smallest time string, compared as
     * text. With no events, started_at is used.
     */
    fun getStoryTime(): String {
        return if (events.isEmpty()) {
            time
        } else events.sortedByDescending { storyEvent -> storyEvent.time }[events.size - 1].time
    }
}
