/*
 * Carries a sign-up reply's user profile, access keys and errors, which Gson reads through the
 * serialized names.
 */
package co.normelia.android.pojos.v2

import com.google.gson.annotations.SerializedName

/**
 * Every field has a default, so missing keys leave empty strings, a zero id, or a null avatar and
 * errors.
 */
data class SignUpResponse(
        @SerializedName("first_name") val firstName: String = "",
        @SerializedName("last_name") val lastName: String = "",
        @SerializedName("email") val email: String = "",
        @SerializedName("avatar_url") val avatar: String? = null,
        @SerializedName("number") val phone: String = "",
        @SerializedName("single_access_key") val accessToken: String = "",
        @SerializedName("v1_access_token") val v1AccessToken: String = "",
        @SerializedName("id") val id: Int = 0,
        @SerializedName("errors") override val errors: List<String>? = null
): HasErrors
