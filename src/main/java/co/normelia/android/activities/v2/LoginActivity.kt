/*
 * Runs an email and password login screen. Both fields re-validate on every edit, and the confirm
 * button is enabled only while both pass. Confirm sends a login request in the background and
 * shows a progress overlay until a callback arrives. A successful reply for a phone-confirmed
 * account stores the access key and token and opens the stories gate. Other successful replies
 * hand the credentials and keys to the verification screen, and any failure shows an error popup.
 * Two more buttons open the password reset screen and the older signup screen.
 */
package co.normelia.android.activities.v2

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Log
import android.util.Patterns
import android.widget.Button
import android.widget.FrameLayout

import androidx.appcompat.widget.AppCompatEditText

import butterknife.OnClick

import co.normelia.android.NormeLiaApplication
import co.normelia.android.R
import co.normelia.android.activities.BaseActivity
import co.normelia.android.activities.GateStoriesActivity
import co.normelia.android.activities.SignupActivity
import co.normelia.android.pojos.v2.RequestLogin
import co.normelia.android.pojos.v2.ResponseLogin
import co.normelia.android.pojos.v2.UserSession
import co.normelia.android.pojos.v2.isSuccess
import co.normelia.android.utils.setGone
import co.normelia.android.utils.setVisible
import co.normelia.android.utils.showErrorPopup

import com.google.android.material.textfield.TextInputEditText

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class LoginActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.setContentView(R.layout.activity_login)
        // validationWatcher is a property, so it is set up when the activity is constructed and is
        // ready here even though it is declared further down. Adding it to both fields means an
        // edit in either one recomputes the button state.
        this.findViewById<AppCompatEditText>(R.id.emailView).addTextChangedListener(validationWatcher)
        this.findViewById<TextInputEditText>(R.id.passwordView).addTextChangedListener(validationWatcher)
    }

    @OnClick(R.id.btnForgotPassword)
    fun onReset() {
        this.startActivity(Intent(this, PasswordResetActivity::class.java))
    }

    @OnClick(R.id.txtGotoOldLogin)
    fun openOldLogin() {
        this.startActivity(Intent(this, SignupActivity::class.java))
    }

    @OnClick(R.id.confirm)
    fun onConfirm() {
        val requestLogin = RequestLogin()
        val session = UserSession()
        // The credentials are read from the fields at the moment of the click.
        session.email = findViewById<AppCompatEditText>(R.id.emailView).text.toString()
        session.password = findViewById<TextInputEditText>(R.id.passwordView).text.toString()

        requestLogin.session = session
        requestLogin.userDevice = buildDevice()

        NormeLiaApplication.getInstance().changeApiBaselink(true)

        showProgress()

        // The request runs asynchronously, and both callbacks hide the overlay first so it never
        // stays up after a reply or an error.
        apiCalls.login(requestLogin).enqueue(object : Callback<ResponseLogin> {
            override fun onResponse(call: Call<ResponseLogin>, response: Response<ResponseLogin>) {
                hideProgress()
                val body = response.body()
                // Only exactly 200 counts as success, so another 2xx such as 201 still shows the
                // login error. A null body or a body that fails isSuccess is treated the same way.
                if (response.code() != 200 || body == null || !body.isSuccess()) {
                    Log.e(TAG, "Error on login: " + response.code())
                    this@LoginActivity.showErrorPopup(R.string.error_login, response)
                    return
                }

                // Only confirmed accounts get their key and token persisted here; unconfirmed ones
                // pass them on without storing them.
                if (body.isPhoneConfirmed) {
                    persistService.putAccessKey(body.accessKey)
                    persistService.putAccessToken(body.accessToken)
                    this@LoginActivity.startActivity(Intent(this@LoginActivity, GateStoriesActivity::class.java))
                } else {
                    // The fields are read again when the reply arrives, so any edits made while
                    // the request was running are what gets passed on. The !! throws if the reply
                    // carries no accessKey.
                    VerificationActivity.start(this@LoginActivity,
                            findViewById<AppCompatEditText>(R.id.emailView).text.toString(),
                            findViewById<TextInputEditText>(R.id.passwordView).text.toString(),
                            body.accessKey!!,
                            body.accessToken)
                }
            }

            override fun onFailure(call: Call<ResponseLogin>, t: Throwable) {
                hideProgress()
                Log.d("Test", "login error: " + t.message)
                this@LoginActivity.showErrorPopup(R.string.error_no_internet, t)
            }
        })
    }

    private fun isValid(): Boolean {
        val email = findViewById<AppCompatEditText>(R.id.emailView).text.toString()
        val password = findViewById<TextInputEditText>(R.id.passwordView).text.toString()
        val isEmailValid = !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches()
        if (isEmailValid) {
            findViewById<AppCompatEditText>(R.id.emailView).setAlpha(1f)
        } else {
            findViewById<AppCompatEditText>(R.id.emailView).setAlpha(0.5f)
        }
        val isPasswordValid = !TextUtils.isEmpty(password) && password.length > 7
        if (isPasswordValid) {
            findViewById<TextInputEditText>(R.id.passwordView).setAlpha(1f)
        } else {
            findViewById<TextInputEditText>(R.id.passwordView).setAlpha(0.5f)
        }

        return isEmailValid && isPasswordValid
    }

    private fun showProgress() {
        this.findViewById<FrameLayout>(R.id.progressBar).setVisible()
    }

    private fun hideProgress() {
        this.findViewById<FrameLayout>(co.normelia.android.R.id.progressBar).setGone()
    }

    /**
     * Only afterTextChanged does any work; the other two callbacks are left empty because the
     * interface requires them.
     */
    private val validationWatcher = object : TextWatcher {

        override fun beforeTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {

        }

        override fun onTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {

        }

        override fun afterTextChanged(editable: Editable?) {
            findViewById<Button>(R.id.confirm).isEnabled = isValid()
        }
    }
}
