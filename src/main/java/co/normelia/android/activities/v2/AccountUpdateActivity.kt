/*
 * Collects name, email and password to move an existing user onto the v2 account. On creation the
 * form is prefilled from the stored Mobile, or that profile is fetched and stored first. Every
 * edit re-runs validation, which enables confirm only when all four fields pass. Confirm sends the
 * form, device details and stored token to signupExisting. Success stores the returned tokens and
 * profile and opens GateStoriesActivity; failure is logged to Crashlytics and shown in a popup.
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
import android.widget.EditText
import android.widget.FrameLayout
import butterknife.OnClick
import co.normelia.android.NormeLiaApplication
import co.normelia.android.R
import co.normelia.android.activities.BaseActivity
import co.normelia.android.activities.GateStoriesActivity
import co.normelia.android.models.Mobile
import co.normelia.android.pojos.v2.RequestSignupExisting
import co.normelia.android.pojos.v2.SignUpResponse
import co.normelia.android.pojos.v2.User
import co.normelia.android.pojos.v2.UserDevice
import co.normelia.android.utils.concatElements
import co.normelia.android.utils.parseErrorDetails
import co.normelia.android.utils.setGone
import co.normelia.android.utils.setVisible
import co.normelia.android.utils.showErrorPopup
import co.normelia.android.utils.splitName
import co.normelia.android.pojos.v2.isSuccess
import com.crashlytics.android.Crashlytics
import com.google.android.material.textfield.TextInputEditText
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class AccountUpdateActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_account_update)
        // One watcher serves all four fields, so any edit re-checks the whole form; the setText
        // calls in prefillData fire it too.
        findViewById<EditText>(R.id.firstName).addTextChangedListener(validationWatcher)
        findViewById<EditText>(R.id.lastName).addTextChangedListener(validationWatcher)
        findViewById<EditText>(R.id.email).addTextChangedListener(validationWatcher)
        findViewById<TextInputEditText>(R.id.password).addTextChangedListener(validationWatcher)

        // A cached profile avoids the network call; only a missing one triggers fetchUserInfo.
        val mobile = persistService.mobile
        if (mobile != null) {
            prefillData(mobile)
        } else {
            fetchUserInfo()
        }
    }

    private fun fetchUserInfo() {
        showLoading()
        // Each callback hides the loading overlay before anything else, so it never stays up after
        // the call ends.
        apiCalls.getMobileInformation(persistService.header).enqueue(object : Callback<Mobile> {
            override fun onResponse(call: Call<Mobile>, response: Response<Mobile>) {
                hideLoading()
                val mobile = response.body()
                // A successful status with an empty body is treated as an error; a good profile is
                // stored before prefilling so later opens use the cache.
                if (response.isSuccessful && mobile != null) {
                    persistService.putMobile(mobile)
                    prefillData(mobile)
                } else {
                    showErrorPopup(R.string.error_get_user_info, response.parseErrorDetails())
                }
            }

            override fun onFailure(call: Call<Mobile>, t: Throwable) {
                hideLoading()
                Log.e(TAG, "can not get user info: ", t)
                showErrorPopup(R.string.error_no_internet, t)
            }

        })
    }

    private fun prefillData(mobile: Mobile) {
        val name = mobile.name
        if (name != null) {
            // If splitName gives null, both name fields are set from a null value.
            val names = splitName(name)
            findViewById<EditText>(R.id.firstName).setText(names?.get(0))
            findViewById<EditText>(R.id.lastName).setText(names?.get(1))
        }
        val email = mobile.email
        // A null or empty email leaves the field as it is.
        if (!TextUtils.isEmpty(email)) {
            findViewById<EditText>(R.id.email).setText(email)
        }
    }

    /**
     * As a property, it is created with the activity, so it already exists when onCreate registers
     * it; its findViewById calls run only after the layout is set.
     */
    private val validationWatcher = object : TextWatcher {
        override fun afterTextChanged(s: Editable?) {
            val button = findViewById<Button>(R.id.confirm)
            button.isEnabled = isAllValid()
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        }
    }

    /**
     * Emails must match Patterns.EMAIL_ADDRESS, passwords need more than 7 characters, and both
     * names must be non-empty. A field that is non-empty but invalid is dimmed to half alpha and
     * returns false at once, so later fields keep their old alpha. For example, "abc" as email
     * dims email and skips the password check. An empty email is not dimmed and falls through, but
     * the final result is still false.
     */
    private fun isAllValid(): Boolean {
        var emailValid = false
        var passwordValid = false
        if (!TextUtils.isEmpty(findViewById<EditText>(R.id.email).text)) {
            emailValid = Patterns.EMAIL_ADDRESS.matcher(findViewById<EditText>(R.id.email).text).matches()
        }
        if (emailValid) {
            findViewById<EditText>(R.id.email).alpha = 1f
        } else if (!TextUtils.isEmpty(findViewById<EditText>(R.id.email).text)) {
            findViewById<EditText>(R.id.email).alpha = 0.5f
            return false
        }

        val passwordEntity = findViewById<TextInputEditText>(R.id.password).text
        // "secret12" (8 characters) passes; "secret1" (7) fails.
        if (passwordEntity != null && !TextUtils.isEmpty(passwordEntity) && passwordEntity.length > 7) {
            passwordValid = true;
        }

        if (passwordValid) {
            findViewById<TextInputEditText>(R.id.password).alpha = 1f
        } else if (!TextUtils.isEmpty(passwordEntity)) {
            findViewById<TextInputEditText>(R.id.password).alpha = 0.5f
            return false
        }

        return !TextUtils.isEmpty(findViewById<EditText>(R.id.firstName).text) &&
                !TextUtils.isEmpty(findViewById<EditText>(R.id.lastName).text) &&
                emailValid &&
                passwordValid
    }


    @OnClick(R.id.confirm)
    fun onConfirm() {
        showLoading()
        // Built once before the callback so the exact objects sent are the ones logged on failure.
        val user = buildUser()
        val userDevice = buildDevice()
        val callback = object : Callback<SignUpResponse> {
            override fun onResponse(call: Call<SignUpResponse>, response: Response<SignUpResponse>) {
                hideLoading()
                Log.d(TAG, "response code: " + response.code())
                val signUp = response.body()
                // Only an exact 200 with isSuccess counts; any other status, even another 2xx,
                // goes to the error branch.
                if (response.code() == 200 && signUp != null && signUp.isSuccess()) {
                    // accessToken is stored as the access key and v1AccessToken as the access
                    // token.
                    persistService.putAccessKey(signUp.accessToken)
                    persistService.putAccessToken(signUp.v1AccessToken)
                    // The cached profile is rebuilt from the response, not the form, and replaces
                    // the stored Mobile.
                    val mobile = Mobile()
                    mobile.firstName = signUp.firstName
                    mobile.lastName = signUp.lastName
                    mobile.email = signUp.email
                    mobile.avatarUrl = signUp.avatar
                    mobile.phone = signUp.phone
                    persistService.putMobile(mobile)
                    startActivity(Intent(this@AccountUpdateActivity, GateStoriesActivity::class.java))
                    // Finishing removes the form, so back from the next screen does not return
                    // here.
                    finish()
                } else {
                    // Prefers the server's error list joined by concatElements; without it the
                    // HTTP status message is logged.
                    if (signUp != null && !signUp.isSuccess()
                            && signUp.errors != null && !signUp.errors.isNullOrEmpty()) {
                        val error = signUp.errors.concatElements()
                        logFailure(Exception("Account update error: " +
                                response.code() + " with message: " + error), user, userDevice)
                    } else {
                        logFailure(Exception("Account update error: " +
                                response.code() + " with message: "
                                + response.message()), user, userDevice)
                    }
                    showErrorPopup(R.string.error_account_update, response)
                }
            }

            override fun onFailure(call: Call<SignUpResponse>, t: Throwable) {
                hideLoading()
                logFailure(t, user, userDevice)
                showErrorPopup(R.string.error_no_internet, t)
            }
        }
        NormeLiaApplication.getInstance().changeApiBaselink(true)
        apiCalls.signupExisting(RequestSignupExisting().apply {
            // Read when the button is pressed, so it is whatever token is stored at that moment.
            token = persistService.accessToken
            this.user = user
            this.userDevice = userDevice
        }).enqueue(callback)
    }

    private fun buildUser(): User {
        return User().apply {
            firstName = findViewById<EditText>(R.id.firstName).text.toString()
            lastName = findViewById<EditText>(R.id.lastName).text.toString()
            // The phone comes from the stored username, not from any field on the form.
            phone = persistService.username
            email = findViewById<EditText>(R.id.email).text.toString()
            password = findViewById<TextInputEditText>(R.id.password).text.toString()
        }
    }

    /**
     * Back always leaves for GateStoriesActivity and closes the form, whether or not the update
     * was sent.
     */
    override fun onBackPressed() {
        startActivity(Intent(this@AccountUpdateActivity, GateStoriesActivity::class.java))
        finish()
    }

    private fun logFailure(t: Throwable, user: User, userDevice: UserDevice) {
        Log.e(TAG, "Error on new user update to v2: " + t);
        // Keys are set before logging so the exception report carries the user and device strings.
        Crashlytics.setString("user", user.toString())
        Crashlytics.setString("device", userDevice.toString())
        Crashlytics.logException(t);
    }

    private fun showLoading() {
        findViewById<FrameLayout>(R.id.progressBar).setVisible()
    }

    private fun hideLoading() {
        findViewById<FrameLayout>(R.id.progressBar).setGone()
    }
}
