/*
 * Collects an email address and enables confirm only while it looks like a valid email, then sends
 * a password reset request in the background behind a progress overlay. A successful reply shows a
 * popup, and dismissing that popup closes this screen. A server rejection or a network failure
 * shows an error popup and leaves the screen open so the user can retry.
 */
package co.normelia.android.activities.v2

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
import co.normelia.android.dialogs.ErrorDialog
import co.normelia.android.pojos.v2.ResetPasswordRequest
import co.normelia.android.pojos.v2.ResetPasswordResponse
import co.normelia.android.pojos.v2.isSuccess
import co.normelia.android.utils.isValidEmail
import co.normelia.android.utils.setGone
import co.normelia.android.utils.setVisible
import co.normelia.android.utils.showErrorPopup

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class PasswordResetActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_password_reset)

        // The email is read when the button is clicked, so the request always uses the current
        // text.
        findViewById<Button>(R.id.confirm).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                onConfirm(findViewById<EditText>(R.id.emailView).text.toString())
            }
        })

        // Validity is recomputed on every text change, so clearing or breaking the address
        // disables the button straight away.
        findViewById<EditText>(R.id.emailView).addTextChangedListener(object : OnTextChangedListener() {
            override fun onTextChanged(sequence: CharSequence?, start: Int, before: Int, count: Int) {
                findViewById<Button>(R.id.confirm).isEnabled = findViewById<EditText>(R.id.emailView).text.toString().isValidEmail()
            }
        })
    }

    private fun onConfirm(email: String) {
        NormeLiaApplication.getInstance().changeApiBaselink(true)

        showProgressBar()
        apiCalls.resetPassword(ResetPasswordRequest(email)).enqueue(object : Callback<ResetPasswordResponse> {
            override fun onResponse(call: Call<ResetPasswordResponse>, response: Response<ResetPasswordResponse>) {
                hideProgressBar()
                val body = response.body()
                // Unlike login, any 2xx status counts as success here. The body must also be
                // present and pass isSuccess.
                if (response.isSuccessful && body != null && body.isSuccess()) {
                    // The error popup helper is reused to show success: the server's message is
                    // used when present, and a local success string is used when it is null.
                    this@PasswordResetActivity.showErrorPopup(
                            getString(R.string.success),
                            body.message ?: getString(R.string.text_reset_password_success),
                            "",
                            object : ErrorDialog.OnDismissListener {
                                // Finishing only after dismissal keeps the confirmation visible
                                // until the user closes it.
                                override fun onDismiss() {
                                    finish()
                                }
                            }
                    )
                } else {
                    this@PasswordResetActivity.showErrorPopup(R.string.error_reset_password, response)
                }
            }

            // A transport failure is logged with its stack trace and reported as a
            // missing-connection error.
            override fun onFailure(call: Call<ResetPasswordResponse>, t: Throwable) {
                hideProgressBar()
                Log.e(TAG, "reset password onFailure: ", t)

                this@PasswordResetActivity.showErrorPopup(R.string.error_no_internet, t)
            }
        })
    }

    private fun showProgressBar() {
        findViewById<FrameLayout>(R.id.progressBar).setVisible()
    }

    private fun hideProgressBar() {
        findViewById<FrameLayout>(R.id.progressBar).setGone()
    }
}
