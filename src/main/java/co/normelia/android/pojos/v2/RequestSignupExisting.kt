package co.normelia.android.pojos.v2

import com.google.gson.annotations.SerializedName

/**
 * Like RequestSignupNew, plus the v1 access token of the account being moved to v2.
 */
class RequestSignupExisting {
    @SerializedName("token")
    var token: String? = null

    @SerializedName("user")
    var user: User? = null

    @SerializedName("user_device")
    var userDevice: UserDevice? = null
}
