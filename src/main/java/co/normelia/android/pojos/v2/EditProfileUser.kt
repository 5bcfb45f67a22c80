package co.normelia.android.pojos.v2

import com.google.gson.annotations.SerializedName

/**
 * Callers set only the field they change; the others stay null and Gson leaves them out, so the
 * server keeps their values. The avatar is a base64 data URI.
 */
class EditProfileUser {
    @SerializedName("first_name") var firstName: String? = null
    @SerializedName("last_name") var lastName: String? = null
    @SerializedName("email") var email: String? = null
    @SerializedName("avatar") var avatar: String? = null
}
