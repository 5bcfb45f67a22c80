/*
 * Turns a Gson JSON object into a FaqItem tree. Each element of its contents array is parsed
 * recursively first, then the scalar fields are read with the safeGetAs helpers.
 */
@file:JvmName("FaqItemKt")

package co.normelia.android.models

import co.normelia.android.utils.safeGetAsBoolean
import co.normelia.android.utils.safeGetAsJsonArray
import co.normelia.android.utils.safeGetAsString
import com.google.gson.JsonElement

fun parse(data: JsonElement): FaqItem {
    val dataJson = data.asJsonObject
    val contentsJson = dataJson.safeGetAsJsonArray("contents")

    val contents = ArrayList<FaqItem>()
    // Each child must itself be a JSON object, or asJsonObject throws; recursion depth follows the
    // JSON nesting.
    for (contentJson in contentsJson) {
        contents.add(parse(contentJson))
    }

    // isWifiElement is not read, so it stays false.
    return FaqItem(
        title = dataJson.safeGetAsString("title"),
        author = dataJson.safeGetAsString("author"),
        avatar = dataJson.safeGetAsString("avatar"),
        publishedAt = dataJson.safeGetAsString("published_at"),
        body = dataJson.safeGetAsString("body"),
        isEmbeddableUrl = dataJson.safeGetAsBoolean("is_embeddable_url"),
        contents = contents
    )
}
