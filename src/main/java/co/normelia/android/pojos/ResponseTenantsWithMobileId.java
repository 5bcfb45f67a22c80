/*
 * Wraps the tenants list, and without SerializedName the JSON key is the field name tenants.
 */
package co.normelia.android.pojos;

import co.normelia.android.models.TenantWithMobileId;

import java.util.List;

public class ResponseTenantsWithMobileId {
    private List<TenantWithMobileId> tenants;

    public List<TenantWithMobileId> getTenants() {
        return tenants;
    }
}
