/*
 * Password-grant login body whose private fields are written by Gson but cannot be read from
 * Kotlin code.
 */
package co.normelia.android.pojos.v2

import com.google.gson.annotations.SerializedName

data class PostSessionRequest (
        @SerializedName("grant_type")
        private val grantType: String,
        @SerializedName("password")
        private val password: String,
        @SerializedName("username")
        private val phoneNumber: String,
        @SerializedName("client_id")
        private val clientId: String
)
