package co.normelia.android.common.listener

import android.text.Editable
import android.text.TextWatcher

/**
 * A TextWatcher for callers that only need onTextChanged.
 */
abstract class OnTextChangedListener : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun afterTextChanged(s: Editable?) {
    }
}
