package co.normelia.android.activities.v2

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout

import co.normelia.android.NormeLiaApplication
import co.normelia.android.R
import co.normelia.android.activities.BaseActivity
import co.normelia.android.common.listener.OnTextChangedListener
import co.normelia.android.pojos.v2.ConfirmRequest
import co.normelia.android.pojos.v2.ConfirmResponse
import co.normelia.android.utils.parseErrorDetails
import co.normelia.android.utils.setGone
import co.normelia.android.utils.setVisible
import co.normelia.android.utils.showErrorPopup

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Confirms the phone of a v2 account with the code sent by SMS. The account's keys are stored only
 * once the phone is confirmed; then the main screen opens.
 */
class VerificationActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_verification)

        // Reads the field at click time rather than capturing it earlier.
        findViewById<Button>(R.id.confirm).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                onConfirm(findViewById<EditText>(R.id.codeView).text.toString().trim())
            }
        })

        findViewById<EditText>(R.id.codeView).addTextChangedListener(object : OnTextChangedListener() {
            override fun onTextChanged(sequence: CharSequence?, start: Int, before: Int, count: Int) {
                findViewById<Button>(R.id.confirm).isEnabled = findViewById<EditText>(R.id.codeView).text.isNotBlank()
            }
        })
    }

    private fun onConfirm(code: String) {
        // The key is not stored yet, so the header is built from the one this screen was given.
        val accessKey = intent.getStringExtra(KEY_ACCESS_KEY)
        NormeLiaApplication.getInstance().changeApiBaselink(true)

        showProgressBar()
        apiCalls.confirmPhone("Token token=$accessKey", ConfirmRequest(code)).enqueue(object : Callback<ConfirmResponse> {
            override fun onResponse(call: Call<ConfirmResponse>, response: Response<ConfirmResponse>) {
                hideProgressBar()
                val body = response.body()
                if (response.isSuccessful && body != null && body.error == null) {
                    // Stored as LoginActivity stores a confirmed account, plus the confirmation
                    // time SplashActivity checks.
                    persistService.putAccessKey(accessKey)
                    persistService.putAccessToken(intent.getStringExtra(KEY_ACCESS_TOKEN) ?: body.accessToken)
                    persistService.putConfirmedAt(body.confirmedAt)
                    openMainActivity()
                    finish()
                } else {
                    this@VerificationActivity.showErrorPopup(
                            body?.error ?: getString(R.string.confirmation_invalid),
                            response.parseErrorDetails())
                }
            }

            override fun onFailure(call: Call<ConfirmResponse>, t: Throwable) {
                hideProgressBar()
                Log.e(TAG, "confirm phone onFailure: ", t)
                this@VerificationActivity.showErrorPopup(R.string.error_no_internet, t)
            }
        })
    }

    private fun showProgressBar() {
        findViewById<FrameLayout>(R.id.progressBar).setVisible()
    }

    private fun hideProgressBar() {
        findViewById<FrameLayout>(R.id.progressBar).setGone()
    }

    companion object {
        private const val KEY_ACCESS_KEY = "access_key"
        private const val KEY_ACCESS_TOKEN = "access_token"

        /**
         * accessKey is the v2 single access key, accessToken the v1 token (LoginActivity may have
         * none). The callers also hand over the account's email and password; confirming the phone
         * needs neither, so they are not passed on to the screen.
         */
        @Suppress("UNUSED_PARAMETER")
        fun start(activity: Activity, email: String, password: String, accessKey: String, accessToken: String?) {
            val intent = Intent(activity, VerificationActivity::class.java)
            intent.putExtra(KEY_ACCESS_KEY, accessKey)
            intent.putExtra(KEY_ACCESS_TOKEN, accessToken)
            activity.startActivity(intent)
        }
    }
}
