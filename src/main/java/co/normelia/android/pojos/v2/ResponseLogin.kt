/*
 * Gson fills this login reply from its JSON keys, and any missing key keeps its default.
 */
package co.normelia.android.pojos.v2

import com.google.gson.annotations.SerializedName

data class ResponseLogin(
    @SerializedName("single_access_key") var accessKey: String? = null,
    @SerializedName("v1_access_token") var accessToken: String? = null,
    @SerializedName("phone_confirmed") val isPhoneConfirmed: Boolean = true,
    @SerializedName("errors") override var errors: List<String>? = null
    ) : HasErrors
