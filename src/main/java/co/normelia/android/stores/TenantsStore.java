/*
 * Keeps a tenant list per gate id and updates it from dispatched actions. get_tenants replaces a
 * gate's whole list, put_tenant and get_tenant insert or replace one tenant by id, and
 * delete_tenant removes one tenant by id. mutate runs before a change tagged with ID is posted, so
 * subscribers see the new lists. putTenants and the public add and delete methods change the map
 * directly, without posting any change.
 */
package co.normelia.android.stores;

import co.normelia.android.models.Tenant;

import com.jalsato.rxflux.action.RxAction;
import com.jalsato.rxflux.dispatcher.Dispatcher;
import com.jalsato.rxflux.store.RxStore;
import com.jalsato.rxflux.store.RxStoreChange;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class TenantsStore extends RxStore {

    public static final String ID = TenantsStore.class.getSimpleName();
    private Map<Integer, List<Tenant>> tenantsByGateId;


    @Inject
    public TenantsStore(Dispatcher dispatcher) {
        super(dispatcher);
        tenantsByGateId = new HashMap<>();
    }

    @Override
    public void onRxAction(RxAction action) {
        mutate(action);
        postChange(new RxStoreChange(ID, action));
    }

    public void putTenants(int gateId, List<Tenant> tenants) {
        this.tenantsByGateId.put(gateId, tenants);
    }

    void mutate(RxAction action) {
        final String actionType = action.getType();
        switch (actionType) {
            case "get_tenants": {
                final int gateId = action.get("gate_id");
                final List<Tenant> tenants = action.get("tenants");
                this.tenantsByGateId.put(gateId, tenants);
                break;
            }
            case "put_tenant": {
                final int gateId = action.get("gate_id");
                final Tenant tenant = action.get("tenant");
                addTenant(tenant, gateId);
                break;
            }
            case "get_tenant": {
                final int gateId = action.get("gate_id");
                final Tenant tenant  = action.get("tenant");
                addTenant(tenant, gateId);
                break;
            }
            case "delete_tenant": {
                final int gateId = action.get("gate_id");
                final int tenantId = action.get("tenant_id");
                this.deleteTenant(tenantId, gateId);
                break;
            }
        }
    }

    /**
     * Looks for a tenant with the same id in the gate's list and replaces it in place, keeping its
     * position; otherwise the tenant is appended. For example, with ids [3, 7], a tenant with id 7
     * replaces index 1, and one with id 9 gives [3, 7, 9].
     */
    public void addTenant(Tenant tenant, int gateId) {
        List<Tenant> tenants = getTenants(gateId);
        for (int i = 0; i<tenants.size(); i++) {
            if (Objects.equals(tenants.get(i).getId(), tenant.getId())) {
                tenants.set(i, tenant);
                return;
            }
        }
        tenants.add(tenant);
    }

    /**
     * Removes only the first tenant whose id equals tenantId and then stops; when none matches,
     * the list is left as is. Here remove(i) takes the int index, not the element.
     */
    public void deleteTenant(int tenantId, int gateId) {
        List<Tenant> tenants = getTenants(gateId);
        for (int i = 0; i<tenants.size(); i++) {
            if (tenants.get(i).getId() == tenantId) {
                tenants.remove(i);
                return;
            }
        }
    }

    /**
     * Returns the stored list itself, so addTenant and deleteTenant change the store's list in
     * place. For a gate with no entry it returns a new empty list that is not kept in the map.
     */
    public List<Tenant> getTenants(int gateId) {
        List<Tenant> result = tenantsByGateId.get(gateId);
        if (result == null) {
            result = new ArrayList<>();
        }
        return result;
    }
}
