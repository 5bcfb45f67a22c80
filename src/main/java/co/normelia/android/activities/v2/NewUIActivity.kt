package co.normelia.android.activities.v2

import android.content.Intent
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import butterknife.ButterKnife
import butterknife.OnClick

import co.normelia.android.R

/**
 * Entry to the new-UI screens: grant permissions, enter a mobile number, the gates carousel.
 */
class NewUIActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_new_ui)
        ButterKnife.bind(this)
    }

    @OnClick(R.id.grantPermissions)
    fun openGrantPermissions() {
        startActivity(Intent(this, PermissionsActivity::class.java))
    }

    @OnClick(R.id.enterMobile)
    fun openEnterMobile() {
        startActivity(Intent(this, EnterMobileActivity::class.java))
    }

    @OnClick(R.id.gates)
    fun openGates() {
        startActivity(Intent(this, GatesActivity::class.java))
    }
}
