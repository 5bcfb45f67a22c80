/*
 * Guards PermissionsActivity's location and microphone actions with runtime permission checks.
 * Each entry point runs its action immediately when every listed permission is already held, and
 * otherwise requests those permissions under its own request code. onRequestPermissionsResult maps
 * that code back to its action and runs the action only when all results are granted. The activity
 * has to pass its permission result callback on to onRequestPermissionsResult, or a deferred
 * action never runs.
 */
@file:JvmName("PermissionsActivityPermissionsDispatcher")

package co.normelia.android.activities.v2

import androidx.core.app.ActivityCompat

import permissions.dispatcher.PermissionUtils

/**
 * Each action has its own request code so a result reaches the right action; the two codes must
 * stay distinct.
 */
private const val REQUEST_ONLOCATIONCLICK = 1

private val PERMISSION_ONLOCATIONCLICK = arrayOf("android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION")

fun PermissionsActivity.onLocationClickWithPermissionCheck() {
    if (PermissionUtils.hasSelfPermissions(this, *PERMISSION_ONLOCATIONCLICK)) {
        onLocationClick()
    } else {
        ActivityCompat.requestPermissions(this, PERMISSION_ONLOCATIONCLICK, REQUEST_ONLOCATIONCLICK)
    }
}

private const val REQUEST_ONMICROPHONECLICK = 2

private val PERMISSION_ONMICROPHONECLICK = arrayOf("android.permission.RECORD_AUDIO")

fun PermissionsActivity.onMicrophoneClickWithPermissionCheck() {
    if (PermissionUtils.hasSelfPermissions(this, *PERMISSION_ONMICROPHONECLICK)) {
        onMicrophoneClick()
    } else {
        ActivityCompat.requestPermissions(this, PERMISSION_ONMICROPHONECLICK, REQUEST_ONMICROPHONECLICK)
    }
}

fun PermissionsActivity.onRequestPermissionsResult(requestCode: Int, grantResults: IntArray) {
    when (requestCode) {
        // If either location permission is denied, the action is skipped without any message.
        // Request codes not listed here are ignored.
        REQUEST_ONLOCATIONCLICK -> if (PermissionUtils.verifyPermissions(*grantResults)) {
            onLocationClick()
        }
        REQUEST_ONMICROPHONECLICK -> if (PermissionUtils.verifyPermissions(*grantResults)) {
            onMicrophoneClick()
        }
    }
}
