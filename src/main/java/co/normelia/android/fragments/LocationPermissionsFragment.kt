package co.normelia.android.fragments

import android.Manifest
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.annotation.IdRes
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import co.normelia.android.R
import co.normelia.android.utils.startAppSettings

/**
 * Shown in a screen's container while the location permission is missing: its button asks for the
 * permission, and once it is granted the host, a [RequestPermissionsListener], hears onSuccess().
 * When the system no longer asks (the user chose "don't ask again"), the button opens the app's
 * settings instead.
 */
class LocationPermissionsFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = inflater.inflate(R.layout.fragment_location_permissions, container, false)
        rootView.findViewById<Button>(R.id.locationPermissionsButton).setOnClickListener {
            requestPermissions(LOCATION_PERMISSIONS, RQ_LOCATION_PERMISSIONS)
        }
        return rootView
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode != RQ_LOCATION_PERMISSIONS) return
        if (grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED }) {
            (activity as? RequestPermissionsListener)?.onSuccess()
        } else if (!shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_COARSE_LOCATION)) {
            // Denied without a dialog: only the settings can grant it now.
            startAppSettings(requireContext())
        }
    }

    companion object {
        private const val TAG = "LocationPermissionsFragment"
        private const val RQ_LOCATION_PERMISSIONS = 7
        private val LOCATION_PERMISSIONS = arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)

        /**
         * Puts the fragment into the container of the listener's screen, once.
         */
        fun show(listener: RequestPermissionsListener, @IdRes containerId: Int) {
            val fragmentManager = (listener.context as? FragmentActivity)?.supportFragmentManager ?: return
            if (fragmentManager.findFragmentByTag(TAG) != null) return
            fragmentManager.beginTransaction()
                .replace(containerId, LocationPermissionsFragment(), TAG)
                .commitAllowingStateLoss()
        }

        /**
         * Takes the fragment off the listener's screen, if it is there.
         */
        fun remove(listener: RequestPermissionsListener) {
            val fragmentManager = (listener.context as? FragmentActivity)?.supportFragmentManager ?: return
            val fragment = fragmentManager.findFragmentByTag(TAG) ?: return
            fragmentManager.beginTransaction().remove(fragment).commitAllowingStateLoss()
        }
    }
}
