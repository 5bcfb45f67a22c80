/*
 * Gives DiffUtil item comparisons between two WifiNetwork lists, using equals for both identity
 * and contents, so an item that differs by equals is handled as a removal plus an insertion.
 */
package co.normelia.android.adapters.difUtilsCallback

import androidx.recyclerview.widget.DiffUtil
import co.normelia.android.models.WifiNetwork

class WifiNetworkCallback(private val oldList: List<WifiNetwork>,
                         private val newList: List<WifiNetwork>
) : DiffUtil.Callback() {

    override fun getOldListSize() = oldList.size

    override fun getNewListSize() = newList.size

    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        return oldList[oldItemPosition] == newList[newItemPosition]
    }

    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        return oldList[oldItemPosition] == newList[newItemPosition]
    }
}
