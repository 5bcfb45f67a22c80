package co.normelia.android.pojos;

import co.normelia.android.models.Tenant;

/**
 * Interface used to listen for clicks on a tenant's access entry.
 */
public interface OnAccessClickListener {
    /**
     * Receives the tenant whose access entry was clicked.
     */
    void onAccessClick(Tenant tenant);
}
