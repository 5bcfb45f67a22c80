/*
 * Lets the user edit one profile value, chosen by the "field" intent extra, in a single text
 * input. init() sets the header, the current value, the hint and the confirm handler for that
 * field. Each save method reads the input, rejects an empty string with a toast, and sends either
 * a Mobile update or an EditProfileV2Request; V2 users get the second for first name, last name
 * and email. Both request paths show the progress overlay and enqueue the same
 * EditProfileCallback, which hides it again, so showProgress and hideProgress bracket every
 * request.
 */
package co.normelia.android.activities.v2

import android.os.Bundle
import android.text.InputType
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView

import co.normelia.android.NormeLiaApplication
import co.normelia.android.R
import co.normelia.android.activities.BaseActivity
import co.normelia.android.common.listener.OnTextChangedListener
import co.normelia.android.models.Mobile
import co.normelia.android.pojos.MobileBody
import co.normelia.android.pojos.v2.EditProfileUser
import co.normelia.android.pojos.v2.EditProfileV2Request
import co.normelia.android.utils.isValidEmail
import co.normelia.android.utils.setGone
import co.normelia.android.utils.setVisible
import co.normelia.android.utils.showShortToast

class EditActivity : BaseActivity() {
    /**
     * One callback instance serves both request paths; it holds this activity so it can hide
     * progress, store the returned Mobile and finish.
     */
    private val editProfileCallback = EditProfileCallback(this)
    private var editableField: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit)

        init()
    }

    private fun init() {
        // The extra may be missing or hold a value not handled below; then no branch runs, the
        // header and input keep their layout defaults and the confirm button gets no click
        // listener.
        editableField = intent?.extras?.getString("field")
        editableField?.let {
            when (it) {
                "full_name" -> {
                    // Full name is prefilled from the stored Mobile and, unlike the other fields,
                    // is always saved through updateMobile whatever the user version.
                    findViewById<TextView>(R.id.headerView).setText(R.string.full_name)
                    findViewById<EditText>(R.id.inputView).setText(getPersistService()?.mobile?.name)
                    findViewById<EditText>(R.id.inputView).setHint(R.string.hint_full_name)
                    findViewById<Button>(R.id.confirm).setOnClickListener { saveFullName() }
                }

                "first_name" -> {
                    findViewById<TextView>(R.id.headerView).setText(R.string.first_name_edit)
                    findViewById<EditText>(R.id.inputView).setText(getPersistService()?.mobile?.firstName)
                    findViewById<EditText>(R.id.inputView).setHint(R.string.hint_first_name)
                    findViewById<Button>(R.id.confirm).setOnClickListener { saveFirstName() }
                }

                "last_name" -> {
                    findViewById<TextView>(R.id.headerView).setText(R.string.last_name_edit)
                    findViewById<EditText>(R.id.inputView).setText(getPersistService()?.mobile?.lastName)
                    findViewById<EditText>(R.id.inputView).setHint(R.string.hint_last_name)
                    findViewById<Button>(R.id.confirm).setOnClickListener { saveLastName() }
                }

                "email" -> {
                    findViewById<TextView>(R.id.headerView).setText(R.string.email_edit)
                    findViewById<EditText>(R.id.inputView).inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
                    findViewById<EditText>(R.id.inputView).setText(getPersistService()?.mobile?.email)
                    findViewById<EditText>(R.id.inputView).setHint(R.string.hint_email)
                    // The confirm button's enabled state follows isValidEmail on each edit; the
                    // prefilled text does not trigger it, because this listener is added after
                    // setText.
                    findViewById<EditText>(R.id.inputView).addTextChangedListener(object : OnTextChangedListener() {
                        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                            findViewById<Button>(R.id.confirm).isEnabled = findViewById<EditText>(R.id.inputView).text.toString().isValidEmail()
                        }
                    })
                    findViewById<Button>(R.id.confirm).setOnClickListener { saveEmail() }
                }
            }
        }
    }

    private fun saveFullName() {
        val fullName = findViewById<EditText>(R.id.inputView).text.toString()
        // Only the empty string is rejected; whitespace-only input such as " " passes and is sent.
        if (fullName.isEmpty()) {
            showShortToast("Full name can't be empty")
            return
        }
        updateMobile(Mobile().apply {
            name = fullName
        })
    }

    private fun saveFirstName() {
        val firstName = findViewById<EditText>(R.id.inputView).text.toString()
        if (firstName.isEmpty()) {
            showShortToast("First name can't be empty")
            return
        }
        // V2 users go through the user-profile endpoint with only firstName set on
        // EditProfileUser; others get a Mobile with only firstName set.
        if (getPersistService().isV2User()) {
            updateUser(EditProfileV2Request(EditProfileUser().apply { this.firstName = firstName }))
        } else {
            updateMobile(Mobile().apply { this.firstName = firstName })
        }
    }

    private fun saveLastName() {
        val lastName = findViewById<EditText>(R.id.inputView).text.toString()
        if (lastName.isEmpty()) {
            showShortToast("Last name can't be empty")
            return
        }
        if (getPersistService().isV2User()) {
            updateUser(EditProfileV2Request(EditProfileUser().apply { this.lastName = lastName }))
        } else {
            updateMobile(Mobile().apply { this.lastName = lastName })
        }
    }

    private fun saveEmail() {
        val email = findViewById<EditText>(R.id.inputView).text.toString()
        if (email.isEmpty()) {
            showShortToast("Email can't be empty")
            return
        }
        // Same V2 split as the name fields, sending only the email.
        if (getPersistService().isV2User()) {
            updateUser(EditProfileV2Request(EditProfileUser().apply { this.email = email }))
        } else {
            updateMobile(Mobile().apply { this.email = email })
        }
    }

    private fun updateMobile(mobile: Mobile) {
        showProgress()
        // The base link flag is false for this Mobile request and true in updateUser, and it is
        // set before getApiCalls() builds the call.
        NormeLiaApplication.getInstance().changeApiBaselink(false)
        // This path authenticates with the access-token header, while updateUser uses the
        // access-key header.
        val call = getApiCalls().putMobileInformation(getPersistService().getAccessTokenAsHeader(), MobileBody(mobile))
        call.enqueue(editProfileCallback)
    }

    private fun updateUser(editProfileV2Request: EditProfileV2Request) {
        showProgress()
        NormeLiaApplication.getInstance().changeApiBaselink(true)
        val call = getApiCalls().editProfileV2(getPersistService().getAccessKeyAsHeader(),
                getPersistService().getMobile().id ?: 0, editProfileV2Request)
        call.enqueue(editProfileCallback)
    }

    private fun showProgress() {
        findViewById<FrameLayout>(R.id.progressBar).setVisible()
    }

    /**
     * Internal so EditProfileCallback can hide the overlay when a request ends in onResponse or
     * onFailure.
     */
    internal fun hideProgress() {
        findViewById<FrameLayout>(R.id.progressBar).setGone()
    }
}
