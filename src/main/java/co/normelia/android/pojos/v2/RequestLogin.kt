/*
 * Login wrapper nesting session and device objects, both null until assigned.
 */
package co.normelia.android.pojos.v2

import com.google.gson.annotations.SerializedName

class RequestLogin {
    @SerializedName("user_session")
    var session: UserSession? = null

    @SerializedName("user_device")
    var userDevice: UserDevice? = null
}
