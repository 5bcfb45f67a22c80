package co.normelia.android.pojos;

import co.normelia.android.models.Tenant;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Request body carrying a tenant. Sent both through ApiCalls and through NullApiCalls, whose Gson
 * only writes @Expose fields.
 */
public class RequestTenant {

    /**
     * The tenant is written under the "tenant" key.
     */
    @Expose
    @SerializedName("tenant")
    Tenant tenant;

    public void setTenant(Tenant tenant) {
        this.tenant = tenant;
    }
}
