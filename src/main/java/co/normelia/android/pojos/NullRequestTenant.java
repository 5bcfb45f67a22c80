package co.normelia.android.pojos;

import co.normelia.android.models.NullPinTenant;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Request body carrying a tenant whose pin is null.
 */
public class NullRequestTenant {

    /**
     * The tenant is written under the "tenant" key.
     */
    @Expose
    @SerializedName("tenant")
    NullPinTenant tenant;

    public void setTenant(NullPinTenant tenant) {
        this.tenant = tenant;
    }
}
