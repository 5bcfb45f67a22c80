/*
 * Holds the session's access token and selected gate id. Each dispatched action first goes through
 * mutate, which updates a field only for the token and gate-id action types. A change tagged with
 * ID is posted afterwards, so subscribers read the new values when they react.
 */
package co.normelia.android.stores;

import com.jalsato.rxflux.action.RxAction;
import com.jalsato.rxflux.dispatcher.Dispatcher;
import com.jalsato.rxflux.store.RxStore;
import com.jalsato.rxflux.store.RxStoreChange;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class SessionStore extends RxStore {

    public static final String ID = SessionStore.class.getSimpleName();

    private String accessToken;
    /**
     * Stays 0 until set by an action or by the setter; accessToken stays null until the first
     * token action arrives.
     */
    private int selectedGateId;

    public int getSelectedGateId() {
        return selectedGateId;
    }

    /**
     * Sets the gate id directly without going through the dispatcher, so no change is posted to
     * subscribers.
     */
    public void setSelectedGateId(int selectedGateId) {
        this.selectedGateId = selectedGateId;
    }

    @Inject
    public SessionStore(Dispatcher dispatcher) {
        super(dispatcher);
    }

    @Override
    public void onRxAction(RxAction action) {
        mutate(action);
        postChange(new RxStoreChange(ID, action));
    }

    void mutate(RxAction action) {
        final String actionType = action.getType();
        switch (actionType) {
            case "get_access_token":
            case "put_access_token":
                accessToken = action.get("access_token");
                break;
            case "get_selected_gate_id":
            case "put_selected_gate_id":
                selectedGateId = action.get("selectedGateId");
                break;
        }
    }

    public String getAccessToken() {
        return accessToken;
    }
}
