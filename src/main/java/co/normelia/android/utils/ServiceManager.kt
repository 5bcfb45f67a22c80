package co.normelia.android.utils

import com.garvonia.wificonnect.WifiConnectionManager

/**
 * Stops the helpers that work in the background for a screen.
 */
class ServiceManager {
    companion object {
        /**
         * Gives up the manager's pending Wi-Fi join and releases the network it holds. A null
         * manager, or one already stopped, is left alone, so screens may call this repeatedly.
         */
        fun stopNetworkManager(manager: WifiConnectionManager?) {
            manager?.abort()
        }
    }
}
