package co.normelia.android.pojos.v2

import com.google.gson.annotations.SerializedName

/**
 * The credentials sent nested under the user_session key of RequestLogin.
 */
class UserSession {
    @SerializedName("email") var email: String? = null
    @SerializedName("password") var password: String? = null
}
