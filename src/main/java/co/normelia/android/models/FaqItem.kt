/*
 * A Parcelable FAQ entry that can nest child entries in contents; every field defaults to empty or
 * false.
 */
package co.normelia.android.models

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class FaqItem(val title: String = "",
                   val author: String = "",
                   val avatar: String = "",
                   val publishedAt: String = "",
                   val body: String = "",
                   val isEmbeddableUrl: Boolean = false,
                   val contents: List<FaqItem> = emptyList(),
                   val isWifiElement: Boolean = false) : Parcelable {

    /**
     * Builds an entry from only a title and the wifi flag; every other field keeps its default.
     */
    constructor(title: String = "", isWifiElement: Boolean = false) : this(title = title, author = "", isWifiElement = isWifiElement)
}
