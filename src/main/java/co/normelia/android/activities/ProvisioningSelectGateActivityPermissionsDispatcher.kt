/*
 * Guards the activity's network scan behind the fine and coarse location permissions.
 * scanNetworksWithPermissionCheck runs scanNetworks at once when both are held; otherwise it shows
 * the rationale or asks the system. onRequestPermissionsResult then completes the flow for request
 * code 5.
 */
@file:JvmName("ProvisioningSelectGateActivityPermissionsDispatcher")

package co.normelia.android.activities

import android.Manifest
import androidx.core.app.ActivityCompat
import permissions.dispatcher.PermissionUtils

private const val REQUEST_SCANNETWORKS = 5

internal val PERMISSION_SCANNETWORKS = arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)

fun ProvisioningSelectGateActivity.scanNetworksWithPermissionCheck() {
    if (PermissionUtils.hasSelfPermissions(this, *PERMISSION_SCANNETWORKS)) {
        scanNetworks()
    } else {
        if (PermissionUtils.shouldShowRequestPermissionRationale(this, *PERMISSION_SCANNETWORKS)) {
            showRationaleForWifiState(ProvisioningSelectGateActivityScanNetworksPermissionRequest(this))
        } else {
            ActivityCompat.requestPermissions(this, PERMISSION_SCANNETWORKS, REQUEST_SCANNETWORKS)
        }
    }
}

fun ProvisioningSelectGateActivity.onRequestPermissionsResult(requestCode: Int, grantResults: IntArray) {
    when (requestCode) {
        REQUEST_SCANNETWORKS -> {
            if (PermissionUtils.verifyPermissions(*grantResults)) {
                scanNetworks()
            } else {
                // After a denial, if the rationale is no longer offered, the user chose not to be
                // asked again, so the never-ask state is shown instead of the denied one.
                if (!PermissionUtils.shouldShowRequestPermissionRationale(this, *PERMISSION_SCANNETWORKS)) {
                    showNeverAskForWifiState()
                } else {
                    showDeniedForWifiState()
                }
            }
            return
        }
    }
}
