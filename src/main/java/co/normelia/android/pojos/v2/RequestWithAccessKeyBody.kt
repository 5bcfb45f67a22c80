/*
 * Single-field body sending a nullable access key as "access_key".
 */
package co.normelia.android.pojos.v2

import com.google.gson.annotations.SerializedName

data class RequestWithAccessKeyBody (
        @SerializedName("access_key")
        val accessKey: String?
)
