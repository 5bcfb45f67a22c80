/*
 * A callback that supplies a possibly null Context and is notified through onSuccess.
 */
package co.normelia.android.fragments

import android.content.Context

interface RequestPermissionsListener {
    val context: Context?
    fun onSuccess()
}
