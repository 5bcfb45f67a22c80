/*
 * Compares two lists of Wi-Fi scan results for DiffUtil, which reads both sizes and then calls the
 * comparison methods with index pairs into the old and new lists. Both checks use the same key of
 * network name, access point address and capabilities string, so a matched item is never reported
 * as having changed contents.
 */
package co.normelia.android.adapters.difUtilsCallback

import android.net.wifi.ScanResult
import androidx.recyclerview.widget.DiffUtil

class ScanResultCallback(private val oldList: List<ScanResult>,
                         private val newList: List<ScanResult>
) : DiffUtil.Callback() {

    override fun getOldListSize() = oldList.size

    override fun getNewListSize() = newList.size

    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        return oldList[oldItemPosition].SSID == newList[newItemPosition].SSID &&
                oldList[oldItemPosition].BSSID == newList[newItemPosition].BSSID &&
                oldList[oldItemPosition].capabilities == newList[newItemPosition].capabilities
    }

    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        return oldList[oldItemPosition].SSID == newList[newItemPosition].SSID &&
                oldList[oldItemPosition].BSSID == newList[newItemPosition].BSSID &&
                oldList[oldItemPosition].capabilities == newList[newItemPosition].capabilities
    }
}
