/*
 * A Tenant plus a mobile_id integer, which is null when the key is absent from the JSON.
 */
package co.normelia.android.models;

import com.google.gson.annotations.SerializedName;

public class TenantWithMobileId extends Tenant {
    @SerializedName("mobile_id")
    Integer mobileId;

    public Integer getMobileId() {
        return mobileId;
    }
}
