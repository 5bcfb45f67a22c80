package co.normelia.android.pojos.v2

import com.google.gson.annotations.SerializedName

/**
 * The phone is sent under the number key, the same key SignUpResponse reads it from. Null fields
 * are left out of the JSON body by default.
 */
class User {
    @SerializedName("first_name") var firstName: String? = null
    @SerializedName("last_name") var lastName: String? = null
    @SerializedName("number") var phone: String? = null
    @SerializedName("email") var email: String? = null
    @SerializedName("password") var password: String? = null

    /**
     * Goes to Crashlytics, so the password is never part of it.
     */
    override fun toString(): String {
        return "User(firstName=$firstName, lastName=$lastName, phone=$phone, email=$email)"
    }
}
