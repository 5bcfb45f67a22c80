/*
 * Lists Wi-Fi networks from one of two sources: raw ScanResult entries or WifiNetwork models. A
 * non-null wifiList takes precedence for counting and binding, and networksList is used only when
 * wifiList is null. Tapping a scan result is handed to the optional listener. Tapping a
 * WifiNetwork stops the connection manager through ServiceManager and opens
 * ProvisioningSendToDeviceActivity with the network and the device SSID as extras. The update
 * methods diff the old and new lists so only changed rows are redrawn.
 */
package co.normelia.android.adapters

import android.content.Context
import android.content.Intent
import android.net.wifi.ScanResult
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView

import co.normelia.android.R
import co.normelia.android.activities.ProvisioningSendToDeviceActivity
import co.normelia.android.adapters.difUtilsCallback.ScanResultCallback
import co.normelia.android.adapters.difUtilsCallback.WifiNetworkCallback
import co.normelia.android.common.listener.OnItemClickListener
import co.normelia.android.models.WifiNetwork
import co.normelia.android.utils.ServiceManager

import com.garvonia.wificonnect.WifiConnectionManager

import java.io.Serializable

class WifiListAdapter(
    private val context: Context,
    var wifiList: List<ScanResult>? = null,
    private var networksList: List<WifiNetwork>? = null,
    private val deviceScanResultSSID: String? = null,
    private val manager: WifiConnectionManager? = null,
    private val onScanResultClickListener: OnItemClickListener<ScanResult>? = null
) : RecyclerView.Adapter<WifiListAdapter.DeviceViewHolder>() {
    
    /**
     * Created once from the constructor context and reused for every row.
     */
    private val mInflater: LayoutInflater = LayoutInflater.from(context)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DeviceViewHolder {
        val view = mInflater.inflate(R.layout.item_wifi_list, parent, false)
        return DeviceViewHolder(view)
    }

    override fun getItemCount(): Int {
        // For example, a null wifiList with a three-item networksList gives 3, and two null lists
        // give 0.
        return (wifiList ?: networksList)?.size ?: 0
    }

    override fun onBindViewHolder(holder: DeviceViewHolder, position: Int) {
        this.wifiList?.let {
            it[position]?.let(holder::bindScanResult)
            // This return leaves the whole method, so when wifiList is set, networksList is never
            // bound over the same row.
            return
        }
        this.networksList?.let {
            it[position]?.let(holder::bindWifiNetwork)
        }
    }

    inner class DeviceViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private var wifiName: TextView = itemView.findViewById(R.id.wifi_name)
        private val securityTypeIcon: ImageView = itemView.findViewById(R.id.security_type_icon)
        private val wifiLayout: RelativeLayout = itemView.findViewById(R.id.wifi_layout)

        fun bindWifiNetwork(selectedWifi: WifiNetwork) {
            val security = selectedWifi.security
            val ssid = selectedWifi.ssid
            wifiLayout.setOnClickListener {
                ServiceManager.stopNetworkManager(manager)
                val gotoDevicePass = Intent(context, ProvisioningSendToDeviceActivity::class.java)
                // The network travels as a Serializable extra under the key scan_result_wifi, next
                // to the device SSID under scan_result_device.
                gotoDevicePass.putExtra("scan_result_wifi", selectedWifi as Serializable)
                gotoDevicePass.putExtra("scan_result_device", deviceScanResultSSID)
                context.startActivity(gotoDevicePass)
            }

            setupNameAndIcon(security, ssid)
        }

        fun bindScanResult(selectedGate: ScanResult) {
            val ssid = selectedGate.SSID
            val security = selectedGate.capabilities
            wifiLayout.setOnClickListener {
                onScanResultClickListener?.onItemClick(selectedGate)
            }

            setupNameAndIcon(security, ssid)
        }

        private fun setupNameAndIcon(security: String?, ssid: String?) {

            if (security != null) {
                // Any of these markers selects the lock icon. For example, "[WPA2-PSK-CCMP][ESS]"
                // contains PSK and is locked, while "[ESS]" or a null security string gets the
                // plain icon.
                if ((security.contains("WEP")) || (security.contains("PSK")) || (security.contains("EAP"))
                    || (security.contains("wep")) || (security.contains("psk")) || (security.contains("eap")) || (security.contains(
                        "wpa"
                    ))
                )
                    securityTypeIcon.setImageResource(
                        R.drawable.ic_signal_wifi_4_bar_lock_black_24dp
                    )
                else securityTypeIcon.setImageResource(
                    R.drawable.ic_signal_wifi_4_bar_black_24dp
                )
            } else securityTypeIcon.setImageResource(
                R.drawable.ic_signal_wifi_4_bar_black_24dp
            )

            wifiName.text = ssid

        }
    }

    fun updateWifiNetworks(newList: List<WifiNetwork>) {
        this.networksList?.let {
            // Runs only if networksList was already set, so an adapter built without it ignores
            // these updates. The diff is computed against the old list before the field is
            // swapped, and dispatching after the swap lets the rebinding read the new entries.
            val diffResult = DiffUtil.calculateDiff(WifiNetworkCallback(it, newList))
            this.networksList = newList
            diffResult.dispatchUpdatesTo(this)
        }
    }

    fun updateScanResults(newList: List<ScanResult>) {
        this.wifiList?.let {
            // Follows the same order as updateWifiNetworks; if wifiList is null, nothing changes.
            val diffResult = DiffUtil.calculateDiff(ScanResultCallback(it, newList))
            this.wifiList = newList
            diffResult.dispatchUpdatesTo(this)
        }
    }

}
