/*
 * Makes sure GPS is on for the given activity. turnGPSOn reports onGpsEnabled at once if the GPS
 * provider is enabled. Otherwise it asks the Play services SettingsClient to check settings for a
 * balanced-power location request, and when the failure is resolvable it opens the system dialog.
 * That dialog's answer reaches the host activity, which must pass it to onActivityResult so the
 * listener gets onGpsEnabled or onError. All services are looked up lazily on first use.
 */
package co.normelia.android.utils

import android.app.Activity
import android.content.IntentSender
import android.location.LocationManager
import android.util.Log
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.location.LocationSettingsStatusCodes
import com.google.android.gms.location.SettingsClient

/**
 * Checks whether GPS is on and, if not, asks the user to enable it through the
 * [com.google.android.gms.location.SettingsClient] resolution dialog.
 */
class GpsLocationManager(private val activity: Activity, private val gpsManagerListener: GpsManagerListener) {

    private val settingsClient: SettingsClient by lazy { LocationServices.getSettingsClient(activity) }
    private val locationManager by lazy { activity.getSystemService(Activity.LOCATION_SERVICE) as LocationManager }
    /**
     * locationRequest is declared below but, being lazy as well, is built on first access here, so
     * declaration order does not matter.
     */
    private val locationSettingsRequest: LocationSettingsRequest by lazy { LocationSettingsRequest.Builder().addLocationRequest(locationRequest).build() }
    private val locationRequest: LocationRequest by lazy {
        LocationRequest.create().apply {
            interval = 10000
            priority = LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY
        }
    }

    fun turnGPSOn() {
        if (isGpsEnabled()) {
            gpsManagerListener.onGpsEnabled()
        } else {
            // Listeners registered with the activity are removed when it stops, so callbacks do
            // not arrive on a stopped activity.
            settingsClient.checkLocationSettings(locationSettingsRequest)
                    .addOnSuccessListener(activity) { response ->
                        Log.d(TAG, "turnGPSOn: location enabled")
                        gpsManagerListener.onGpsEnabled()
                    }
                    .addOnFailureListener(activity) { e ->
                        Log.d(TAG, "turnGPSOn: location disabled")
                        // Status codes other than the two handled here call neither listener
                        // method.
                        when ((e as ApiException).statusCode) {
                            LocationSettingsStatusCodes.RESOLUTION_REQUIRED -> try {
                                val resolvableApiException = e as ResolvableApiException
                                // The user's choice comes back to the activity's onActivityResult
                                // with RQ_ENABLE_GPS as the request code.
                                resolvableApiException.startResolutionForResult(activity, RQ_ENABLE_GPS)
                            } catch (sie: IntentSender.SendIntentException) {
                                Log.e(TAG, "PendingIntent unable to execute request.", sie)
                            }
                            LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE -> {
                                val errorMessage = "Location settings are inadequate, and cannot be fixed here. Fix in Settings."
                                Log.e(TAG, errorMessage)
                                gpsManagerListener.onError()
                            }
                        }
                    }
        }
    }

    fun isGpsEnabled() = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)

    /**
     * Results with any other request code are ignored, so the activity can forward every result
     * here.
     */
    fun onActivityResult(requestCode: Int, resultCode: Int) {
        Log.d(TAG, "onActivityResult: ${resultCode}")
        if (requestCode == RQ_ENABLE_GPS) {
            if (resultCode == Activity.RESULT_OK) {
                gpsManagerListener.onGpsEnabled()
            } else {
                gpsManagerListener.onError()
            }
        }
    }

    companion object {
        private const val RQ_ENABLE_GPS = 10011
        private val TAG = GpsLocationManager::class.java.simpleName
    }
}
