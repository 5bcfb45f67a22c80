/*
 * Wraps an error reply that may carry one message, a list, or both.
 */
package co.normelia.android.pojos.v2

import co.normelia.android.utils.concatElements
import com.google.gson.annotations.SerializedName

data class SimpleError(
    @SerializedName("error") val singleError: String?,
    val errors: List<String>?
) {
    /**
     * Prefers the joined list, then the single message, then fixed fallback text.
     */
    val error: String
        get() = errors?.concatElements() ?: singleError ?: "Can not get error details"

}
