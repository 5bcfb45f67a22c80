/*
 * Gson-mapped confirmation reply holding the access token, its expiry, the confirmation time, the
 * app name and an upgrade flag.
 */
package co.normelia.android.pojos.v2

import com.google.gson.annotations.SerializedName

data class ConfirmResponse (
        @SerializedName("access_token")
        val accessToken: String? = "",
        @SerializedName("expires_in")
        val expiresIn: String = "",
        @SerializedName("confirmed_at")
        val confirmedAt: String = "",
        @SerializedName("app_name")
        val appName: String = "",
        @SerializedName("is_upgrade_necessary")
        val isUpgradeNecessary: Boolean = false,
        val error: String?
)
