/*
 * Forwards a view click to the activity's microphone action, which first checks and requests audio
 * permission.
 */
package co.normelia.android.activities.v2

import android.view.View

internal class MicrophoneClickListener(
        private val target: PermissionsActivity
) : View.OnClickListener {

    override fun onClick(v: View?) {
        target.onMicrophoneClickWithPermissionCheck()
    }
}
