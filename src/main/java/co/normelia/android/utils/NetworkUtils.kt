/*
 * Answers connectivity questions and turns Retrofit responses into a SimpleError or a one-line
 * message. parseErrorDetails builds its text from parseToSimpleError. Both Wi-Fi functions share
 * getGateWifiConfiguration, which looks up a saved network by the SSID from a scan result;
 * disconnectFromGateWifi disables and then forgets that network.
 */
package co.normelia.android.utils

import android.content.Context
import android.net.ConnectivityManager
import android.net.wifi.WifiConfiguration
import android.net.wifi.WifiManager
import co.normelia.android.pojos.v2.HasErrors
import co.normelia.android.pojos.v2.SimpleError
import com.google.gson.Gson
import retrofit2.Response

fun Context.isInternetConnected(): Boolean {
    val connMgr = this.getSystemService(Context.CONNECTIVITY_SERVICE)
            as? ConnectivityManager
    return connMgr?.activeNetworkInfo?.isConnected ?: false
}

fun Response<*>.parseErrorDetails(): String {
    val errorMessage = this.parseToSimpleError().error
    // For a 500 response whose error is "boom", this yields "Error 500: boom".
    return "Error ${this.code()}: $errorMessage"
}

fun Response<*>.parseToSimpleError(): SimpleError {
    val message = this.body()
    return if (this.isSuccessful) {
        // A successful body that implements HasErrors gives an empty SimpleError; any other
        // successful body is reported with its status code and message.
        if (message is HasErrors) {
            SimpleError(null, null)
        } else {
            SimpleError("Error ${this.code()}: ${this.message()}", null)
        }
    } else {
        // Reading the error body consumes it, so it can be read only once per response.
        val errorString = this.errorBody()?.string()
        try {
            Gson().fromJson(errorString, SimpleError::class.java)
        } catch (e: Throwable) {
            SimpleError(errorString, null)
        }
    }
}

fun isConnectedToGateWifi(
    context: Context,
    deviceScanResultSSID: String
): Boolean {
    val wifimanager = context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
    val info = wifimanager.connectionInfo
    return if (info?.ssid != null) {
        // The connected SSID is stripped of its quotes before the "Gate-" check; when no SSID is
        // reported, a saved network matching the scan result decides instead.
        info.ssid.removeSurrounding("\"").startsWith("Gate-")
    } else {
        getGateWifiConfiguration(context, deviceScanResultSSID) != null
    }
}

fun disconnectFromGateWifi(
    context: Context,
    deviceScanResultSSID: String
) {
    val wifimanager = context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
    val gateWifiConfiguration = getGateWifiConfiguration(context, deviceScanResultSSID)
    gateWifiConfiguration?.let {
        // Nothing happens when no saved network matches.
        wifimanager.disableNetwork(gateWifiConfiguration.networkId)
        wifimanager.removeNetwork(gateWifiConfiguration.networkId)
    }
}

private fun getGateWifiConfiguration(
    context: Context,
    deviceScanResultSSID: String
): WifiConfiguration? {
    var wifiConfiguration: WifiConfiguration? = null
    val wifimanager = context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
    // configuredNetworks is null while Wi-Fi is turned off
    for (configuration in wifimanager.configuredNetworks.orEmpty()) {
        // The first configured network whose SSID equals the argument wins.
        if (deviceScanResultSSID == configuration.SSID?.removeSurrounding("\"")) {
            // Saved SSIDs carry quotes, so they are unquoted before being compared with the bare
            // scan-result SSID.
            wifiConfiguration = configuration
            break
        }
    }
    return wifiConfiguration
}
