package co.normelia.android.pojos;

import co.normelia.android.models.Tenant;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One page of a gate's tenants.
 */
public class ResponseTenants {

    @SerializedName("tenants")
    private List<Tenant> tenants;

    public List<Tenant> getTenants() {
        return tenants;
    }
}
