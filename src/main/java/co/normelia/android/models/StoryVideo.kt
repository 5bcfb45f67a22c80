/*
 * Gson-mapped, Serializable pair of optional GIF and video URLs.
 */
package co.normelia.android.models

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class StoryVideo(@SerializedName("gif_url") val gifUrl: String?,
                 @SerializedName("video_url") val videoUrl: String?): Serializable
