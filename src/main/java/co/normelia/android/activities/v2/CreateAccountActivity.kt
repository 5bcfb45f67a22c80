/*
 * Drives a sign-up form. Every edit to the name, email, phone or password field reruns validation,
 * which dims invalid fields and enables the confirm button only when all checks pass. Confirming
 * collects the field values into a user and a device, switches the application's API base link,
 * and enqueues an asynchronous sign-up request. A successful reply sends the returned email and
 * tokens, plus the typed password, to the verification screen. Any other reply, or a network
 * failure, is logged with a password-free copy of the user and shown in an error popup, and the
 * loading overlay is hidden on both paths.
 */
package co.normelia.android.activities.v2

import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Log
import android.util.Patterns
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatEditText

import co.normelia.android.NormeLiaApplication
import co.normelia.android.R
import co.normelia.android.activities.BaseActivity
import co.normelia.android.pojos.v2.RequestSignupNew
import co.normelia.android.pojos.v2.SignUpResponse
import co.normelia.android.pojos.v2.User
import co.normelia.android.pojos.v2.UserDevice
import co.normelia.android.pojos.v2.isSuccess
import co.normelia.android.utils.showErrorPopup
import co.normelia.android.utils.makeLinks
import co.normelia.android.utils.openWebPage
import co.normelia.android.utils.addPhoneNumberInputFilter
import co.normelia.android.utils.setVisible
import co.normelia.android.utils.setGone

import com.crashlytics.android.Crashlytics
import com.google.android.material.textfield.TextInputEditText
import com.hbb20.CountryCodePicker

import java.util.Locale

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

@Suppress("SameParameterValue")
class CreateAccountActivity : BaseActivity() {

    /**
     * One watcher is shared by all five text fields. Each edit re-evaluates the whole form rather
     * than only the edited field, so a change in any field can toggle the button.
     */
    private val validationWatcher = object : TextWatcher {

        override fun afterTextChanged(s: Editable?) {
            val confirm = findViewById<Button>(R.id.confirm)
            confirm.isEnabled = isAllValid()
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_v2_create_account)
        findViewById<TextView>(R.id.rules).makeLinks(
                Pair(getString(R.string.terms_of_service), object : View.OnClickListener {
                    override fun onClick(view: View) {
                        openWebPage(this@CreateAccountActivity, "https://signup-portal.example/pages/tos")
                    }
                }),
                Pair(getString(R.string.privacy_policy), object : View.OnClickListener {
                    override fun onClick(view: View) {
                        openWebPage(this@CreateAccountActivity, "https://signup-portal.example/pages/privacy")
                    }
                })

        )
        // The picker is preset from the default locale's country code, falling back to the US code
        // only when that value is null.
        val countryCode = Locale.getDefault().country ?: Locale.US.country
        findViewById<CountryCodePicker>(R.id.ccp).setCountryForNameCode(countryCode)
        findViewById<AppCompatEditText>(R.id.firstName).addTextChangedListener(validationWatcher)
        findViewById<AppCompatEditText>(R.id.lastName).addTextChangedListener(validationWatcher)
        findViewById<AppCompatEditText>(R.id.email).addTextChangedListener(validationWatcher)
        findViewById<AppCompatEditText>(R.id.phone).addTextChangedListener(validationWatcher)
        findViewById<TextInputEditText>(R.id.password).addTextChangedListener(validationWatcher)
        findViewById<AppCompatEditText>(R.id.phone).addPhoneNumberInputFilter(findViewById<CountryCodePicker>(R.id.ccp))

        findViewById<Button>(R.id.confirm).setOnClickListener(object: View.OnClickListener {
            override fun onClick(view: View?) {
                onConfirm()
            }
        })
    }

    /**
     * Besides returning the result, this sets the email, password and phone fields to half opacity
     * while invalid and full opacity once valid. The names are only checked for being non-empty
     * and get no visual cue.
     */
    private fun isAllValid(): Boolean {
        val isEmailValid = !TextUtils.isEmpty(findViewById<AppCompatEditText>(R.id.email).text)
                && Patterns.EMAIL_ADDRESS.matcher(findViewById<AppCompatEditText>(R.id.email).text!!).matches()
        if (isEmailValid) findViewById<AppCompatEditText>(R.id.email).alpha = 1f else findViewById<AppCompatEditText>(R.id.email).alpha = 0.5f
        // The password needs at least 8 characters: "abcdefg" (7) fails and "abcdefgh" passes.
        val isPasswordValid = !TextUtils.isEmpty(findViewById<TextInputEditText>(R.id.password).text)
                && findViewById<TextInputEditText>(R.id.password).text!!.length > 7
        if (isPasswordValid) findViewById<TextInputEditText>(R.id.password).alpha = 1f else findViewById<TextInputEditText>(R.id.password).alpha = 0.5f
        // The length counts the country code without its plus sign plus the typed digits. For
        // example, "33" + "612345" gives 8 characters, which is inside the 7 to 15 range.
        val phone = findViewById<CountryCodePicker>(R.id.ccp).selectedCountryCode + findViewById<AppCompatEditText>(R.id.phone).text
        val isPhoneValid = !TextUtils.isEmpty(phone)
                && phone.length >= 7 && phone.length <= 15
        if (isPhoneValid) findViewById<AppCompatEditText>(R.id.phone).alpha = 1f else findViewById<AppCompatEditText>(R.id.phone).alpha = 0.5f
        return !TextUtils.isEmpty(findViewById<AppCompatEditText>(R.id.firstName).text) &&
                !TextUtils.isEmpty(findViewById<AppCompatEditText>(R.id.lastName).text) &&
                isEmailValid &&
                isPasswordValid &&
                isPhoneValid
    }

    /**
     * The user and device are built before the request and captured by the callback, so error
     * logging describes the exact data that was sent.
     */
    private fun onConfirm() {
        val user = buildUser()
        val device = buildDevice()
        // The overlay stays visible until one of the two callbacks hides it.
        showLoading()
        val callback = object: Callback<SignUpResponse> {
            override fun onResponse(call: Call<SignUpResponse>, response: Response<SignUpResponse>) {
                hideLoading()
                val result = response.body()
                // Success needs HTTP 200, a parsed body and isSuccess. A 200 whose body does not
                // pass isSuccess falls into the error branch.
                if (response.code() == 200 && result != null && result.isSuccess()) {
                    // The password is read again from the field when the response arrives, not
                    // taken from the built user.
                    VerificationActivity.start(
                            this@CreateAccountActivity,
                            result.email,
                            findViewById<TextInputEditText>(R.id.password).text.toString(),
                            result.accessToken,
                            result.v1AccessToken
                    )
                } else {
                    logError(Exception("SignUp error: ${response.code()} with message: ${response.message()}"), user, device)
                    showErrorPopup(R.string.error_sign_up, response)
                }

            }

            // Every transport failure shows the no-internet message, whatever the throwable's
            // type.
            override fun onFailure(call: Call<SignUpResponse>, t: Throwable) {
                hideLoading()
                logError(t, user, device)
                showErrorPopup(R.string.error_no_internet, t)
            }

        }
        // This is called before the request is enqueued, and neither callback switches the link
        // back.
        NormeLiaApplication.getInstance().changeApiBaselink(true)
        val rsn = RequestSignupNew()
        rsn.user = user
        rsn.userDevice = device
        apiCalls.signupNew(rsn).enqueue(callback)
    }

    private fun buildUser(): User {
        val user = User()
        user.firstName = findViewById<AppCompatEditText>(R.id.firstName).text.toString()
        user.lastName = findViewById<AppCompatEditText>(R.id.lastName).text.toString()
        // This code carries a leading plus, so the stored phone is for example "+33" + "612345" =
        // "+33612345". Validation counts the code without the plus.
        val countryCode = findViewById<CountryCodePicker>(R.id.ccp).selectedCountryCodeWithPlus
        user.phone = countryCode + findViewById<AppCompatEditText>(R.id.phone).text.toString()
        user.email = findViewById<AppCompatEditText>(R.id.email).text.toString()
        user.password = findViewById<TextInputEditText>(R.id.password).text.toString()
        return user
    }

    /**
     * Only the throwable's string goes to the log. Crashlytics receives the user and device as
     * custom keys set before the exception is logged, so they accompany that report.
     */
    private fun logError(t: Throwable, user: User, device: UserDevice) {
        Log.e(TAG, "Error on new user signup: $t")
        Crashlytics.setString("user", withoutPassword(user).toString())
        Crashlytics.setString("device", device.toString())
        Crashlytics.logException(t)
    }

    /**
     * Copies only the names, phone and email into a fresh User, so the password never reaches the
     * crash report string. The original user is left unchanged.
     */
    private fun withoutPassword(user: User): User {
        val copy = User()
        copy.firstName = user.firstName
        copy.lastName = user.lastName
        copy.phone = user.phone
        copy.email = user.email
        return copy
    }

    private fun showLoading() {
        findViewById<FrameLayout>(R.id.progressBar).setVisible()
    }

    private fun hideLoading() {
        findViewById<FrameLayout>(R.id.progressBar).setGone()
    }
}
