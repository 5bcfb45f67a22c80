/*
 * Visibility shortcuts for views, plus an input filter that keeps a pasted country code out of a
 * phone field tied to a CountryCodePicker.
 */
package co.normelia.android.utils

import android.text.InputFilter
import android.text.Spanned
import android.view.View
import android.widget.EditText
import com.hbb20.CountryCodePicker

fun View.setVisible() {
    this.visibility = View.VISIBLE
}

fun View.setGone() {
    this.visibility = View.GONE
}

fun View.setInvisible() {
    this.visibility = View.INVISIBLE
}

fun EditText.addPhoneNumberInputFilter(ccp: CountryCodePicker) {
    // The filter is appended to the existing filters rather than replacing them.
    this.filters = this.filters.plus(object : InputFilter {
        override fun filter(
            source: CharSequence?,
            start: Int,
            end: Int,
            dest: Spanned?,
            dstart: Int,
            dend: Int
        ): CharSequence? {
            var output = source
            // The code is read on every edit, so a newly picked country is followed; with "+44"
            // selected, "+441234" inserted at the start becomes "1234".
            val ccpCountryCode = ccp.selectedCountryCodeWithPlus
            // Strip the country code prefix when it is pasted at the start of the field
            if (dstart == 0 && source != null && source.startsWith(ccpCountryCode)) {
                output = source.subSequence(ccpCountryCode.length, source.length)
            }
            return output
        }
    })
}
