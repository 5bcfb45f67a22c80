/*
 * Gson request body that sends the auth code under the "auth_code" key.
 */
package co.normelia.android.pojos.v2

import com.google.gson.annotations.SerializedName

data class ConfirmRequest (
        @SerializedName("auth_code")
        val authCode: String
)
