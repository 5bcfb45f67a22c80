package co.normelia.android.pojos.v2

import com.google.gson.annotations.SerializedName

/**
 * Body of a signup with no earlier account, nested like RequestLogin.
 */
class RequestSignupNew {
    @SerializedName("user")
    var user: User? = null

    @SerializedName("user_device")
    var userDevice: UserDevice? = null
}
