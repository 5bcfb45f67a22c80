/*
 * Callbacks from GpsLocationManager: GPS is on, or it could not be enabled.
 */
package co.normelia.android.utils

interface GpsManagerListener {
    fun onGpsEnabled()
    fun onError()
}
