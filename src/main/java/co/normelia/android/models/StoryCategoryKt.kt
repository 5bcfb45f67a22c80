/*
 * Looks up a category by exact, case-sensitive title, returning null when none matches.
 */
@file:JvmName("StoryCategoryKt")

package co.normelia.android.models

fun getByName(name: String): StoryCategory? {
    for (storyCategory in StoryCategory.values()) {
        if (storyCategory.title == name) {
            return storyCategory
        }
    }

    return null
}
