/*
 * Story categories, each with its lowercase name in title.
 */
package co.normelia.android.models

enum class StoryCategory(val title: String) {
    APP("app"),
    GATE("gate"),
    ALERT("alert")

}
