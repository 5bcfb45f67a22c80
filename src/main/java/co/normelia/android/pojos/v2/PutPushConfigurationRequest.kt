/*
 * Push registration body in which only appVersion lacks a default, and the last two fields stay
 * mutable after construction.
 */
package co.normelia.android.pojos.v2

import com.google.gson.annotations.SerializedName

/**
 * registrationId goes out as "provider_id" and userAgent as "app_uuid".
 */
data class PutPushConfigurationRequest (
        @SerializedName("push_notification_token")
        val pushNotificationToken: String? = null,
        @SerializedName("app_version")
        val appVersion: String,
        @SerializedName("provider_id")
        var registrationId: String? = null,
        @SerializedName("app_uuid")
        var userAgent: String? = null
)
