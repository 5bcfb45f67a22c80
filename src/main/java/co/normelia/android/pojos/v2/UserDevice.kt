/*
 * Holds one device record of three nullable strings, sent under the provider_id, app_uuid and
 * app_version keys.
 */
package co.normelia.android.pojos.v2

import com.google.gson.annotations.SerializedName

class UserDevice {
    @SerializedName("provider_id") var registrationId: String? = null
    @SerializedName("app_uuid") var userAgent: String? = null
    @SerializedName("app_version") var appVersion: String? = null

    /**
     * Prints the Kotlin property names rather than the JSON keys.
     */
    override fun toString(): String {
        return "UserDevice(registrationId=$registrationId, userAgent=$userAgent, appVersion=$appVersion)"
    }
}
