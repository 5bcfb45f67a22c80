/*
 * Gson-mapped, Serializable record of one story event, with a derived time string.
 */
package co.normelia.android.models

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class StoryEvent(@SerializedName("id") val id: Long,
                      @SerializedName("happened_at") val happenedAt: String?,
                      @SerializedName("at") val at: String?,
                      @SerializedName("title") val title: String = "",
                      @SerializedName("story_event_type_name") val type: String?): Serializable {
    /**
     * Prefers happened_at, falls back to at, and gives an empty string when both are null.
     */
    val time: String
        get() = happenedAt ?: (at ?: "")
}
