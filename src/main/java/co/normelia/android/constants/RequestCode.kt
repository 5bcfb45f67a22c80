/*
 * Holds the integer request code for location permission requests.
 */
package co.normelia.android.constants

object RequestCode {

    const val RQ_LOCATION_PERMISSIONS = 1001

}
