package co.normelia.android.activities.v2

import android.Manifest
import android.os.Bundle
import android.view.View

import androidx.appcompat.app.AppCompatActivity

import butterknife.ButterKnife
import butterknife.OnClick

import co.normelia.android.R

import permissions.dispatcher.NeedsPermission

/**
 * Asks for the location and microphone permissions, one row each; confirm closes the screen.
 */
class PermissionsActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_permissions)
        ButterKnife.bind(this)

        findViewById<View>(R.id.location).setOnClickListener(LocationClickListener(this))
        findViewById<View>(R.id.microphone).setOnClickListener(MicrophoneClickListener(this))
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        onRequestPermissionsResult(requestCode, grantResults)
    }

    /**
     * The grant is the whole action; nothing else runs once it is held.
     */
    @NeedsPermission(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
    fun onLocationClick() {
    }

    @NeedsPermission(Manifest.permission.RECORD_AUDIO)
    fun onMicrophoneClick() {
    }

    @OnClick(R.id.confirm)
    fun onConfirmClick() {
        finish()
    }
}
