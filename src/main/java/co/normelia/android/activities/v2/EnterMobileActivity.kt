/*
 * Screen for entering a mobile number: a text watcher enables the confirm button whenever the
 * number field is non-empty. The two @OnClick handlers, for the hotel-admin sign-in and confirm
 * buttons, each show a short toast.
 */
package co.normelia.android.activities.v2

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.widget.Button
import android.widget.EditText
import android.widget.Toast

import butterknife.OnClick

import co.normelia.android.R
import co.normelia.android.activities.BaseActivity

class EnterMobileActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_enter_mobile)

        findViewById<EditText>(R.id.number).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(input: Editable?) {
                // Checked after every change, so clearing the field disables confirm again.
                findViewById<Button>(R.id.confirm).isEnabled = isNumberValid(input.toString())
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })
    }

    /**
     * Any non-empty text counts as valid, with no format or length check.
     */
    private fun isNumberValid(number: String) = number.isNotEmpty()

    @OnClick(R.id.signinAsHotelAdmin)
    fun openPasswordSignin() {
        Toast.makeText(this, "Sign in with password clicked", Toast.LENGTH_SHORT).show()
    }

    @OnClick(R.id.confirm)
    fun onConfirmed() {
        Toast.makeText(this, "Continue clicked", Toast.LENGTH_SHORT).show()
    }
}
