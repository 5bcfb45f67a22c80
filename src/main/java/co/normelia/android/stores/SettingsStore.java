/*
 * Keeps one Tenant settings object per gate id, filled by get_settings actions. A new action for
 * the same gate replaces the earlier entry. Every action, whether or not it changed the map, is
 * re-posted as a change tagged with ID after mutate has run.
 */
package co.normelia.android.stores;

import co.normelia.android.models.Tenant;

import com.jalsato.rxflux.action.RxAction;
import com.jalsato.rxflux.dispatcher.Dispatcher;
import com.jalsato.rxflux.store.RxStore;
import com.jalsato.rxflux.store.RxStoreChange;

import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class SettingsStore extends RxStore {

    public static final String ID = SettingsStore.class.getSimpleName();
    private Map<Integer, Tenant> settingsByGateId;


    @Inject
    public SettingsStore(Dispatcher dispatcher) {
        super(dispatcher);
        settingsByGateId = new HashMap<>();
    }

    @Override
    public void onRxAction(RxAction action) {
        mutate(action);
        postChange(new RxStoreChange(ID, action));
    }

    /**
     * Any action type other than get_settings leaves the map untouched.
     */
    void mutate(RxAction action) {
        switch (action.getType()) {
            case "get_settings":
                final int gateId = action.get("gate_id");
                final Tenant settings = action.get("settings");
                settingsByGateId.put(gateId, settings);
                break;
        }
    }
}
