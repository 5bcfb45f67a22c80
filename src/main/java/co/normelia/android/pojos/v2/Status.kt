/*
 * Gson maps the reply strings "success" and "error" onto these constants.
 */
package co.normelia.android.pojos.v2

import com.google.gson.annotations.SerializedName

enum class Status {
    @SerializedName("success") SUCCESS,
    @SerializedName("error") ERROR
}
