/*
 * Lets the rationale screen resume or drop the location request. proceed asks the system again and
 * cancel shows the denied state. Both do nothing once the weakly held activity is gone.
 */
package co.normelia.android.activities

import androidx.core.app.ActivityCompat
import java.lang.ref.WeakReference
import permissions.dispatcher.PermissionRequest

internal class ProvisioningSelectGateActivityScanNetworksPermissionRequest(target: ProvisioningSelectGateActivity) : PermissionRequest {
    private val weakTarget: WeakReference<ProvisioningSelectGateActivity> = WeakReference(target)

    override fun proceed() {
        val target = weakTarget.get() ?: return
        // Same request code the dispatcher uses for the network scan permissions
        ActivityCompat.requestPermissions(target, PERMISSION_SCANNETWORKS, 5)
    }

    override fun cancel() {
        val target = weakTarget.get() ?: return
        target.showDeniedForWifiState()
    }
}
