/*
 * Gates the current-place guess behind two permissions, fine location and Wi‑Fi state. If both are
 * already held, the check calls guessCurrentPlace directly; otherwise it requests them under code
 * 0. The activity forwards the system's answer to the two-argument handler here, which runs the
 * guess only when every requested permission was granted and does nothing on denial.
 */
package co.normelia.android.activities

import androidx.core.app.ActivityCompat
import permissions.dispatcher.PermissionUtils

private const val REQUEST_GUESSCURRENTPLACE = 0

private val PERMISSION_GUESSCURRENTPLACE = arrayOf("android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_WIFI_STATE")

fun FindLocationActivity.guessCurrentPlaceWithPermissionCheck() {
                if (PermissionUtils.hasSelfPermissions(this, *PERMISSION_GUESSCURRENTPLACE)) {
                                guessCurrentPlace()
                } else {
                                ActivityCompat.requestPermissions(this,
                                                PERMISSION_GUESSCURRENTPLACE,
                                                REQUEST_GUESSCURRENTPLACE)
                }
}

fun FindLocationActivity.onRequestPermissionsResult(requestCode: Int, grantResults: IntArray) {
                when (requestCode) {
                                REQUEST_GUESSCURRENTPLACE -> {
                                                if (PermissionUtils.verifyPermissions(*grantResults)) {
                                                                guessCurrentPlace()
                                                }
                                }
                }
}
