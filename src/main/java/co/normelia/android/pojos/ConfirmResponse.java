/*
 * Gson maps the JSON keys named in each annotation onto these fields; only the confirmation time
 * has a getter, the others stay package-visible.
 */
package co.normelia.android.pojos;

import com.google.gson.annotations.SerializedName;

public class ConfirmResponse {
    @SerializedName("access_token")
    String access_token;

    @SerializedName("app_name")
    String app_name;

    @SerializedName("confirmed_at")
    String confirmed_at;

    @SerializedName("expires_in")
    String expires_in;


    public String getConfirmAt() {
        return confirmed_at;
    }
}
