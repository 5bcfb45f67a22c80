/*
 * String keys that name the action types passed between action creators and stores.
 * BaseRxActionCreator implements this interface, so subclasses use these constants without a
 * prefix.
 */
package co.normelia.android.actions;

public interface Actions {

    String GET_SETTINGS = "get_settings";

    // Tenant
    String GET_TENANT = "get_tenant";
    String PUT_TENANT = "put_tenant";
    String GET_TENANTS = "get_tenants";
    String DELETE_TENANT = "delete_tenant";

    // Stories
    String GET_STORIES = "get_stories";

    // Delivery
    String GET_DELIVERY = "get_delivery";

    // Token
    String GET_ACCESS_TOKEN = "get_access_token";
    String PUT_ACCESS_TOKEN = "put_access_token";

    // Events history
    String GET_EVENTS_HISTORY = "get_events_history";

    // Gate Selected ID
    String GET_SELECTED_GATE_ID = "get_selected_gate_id";
    String PUT_SELECTED_GATE_ID = "put_selected_gate_id";

    // Gate Knock
    String PUSHER_KNOCK = "pusher_knock";

    // Gate Lock
    String PUSHER_GATE_LOCK = "pusher_gate_lock";
    String PUT_LOCK = "put_lock";
    String PUT_UNLOCK = "put_unlock";

    // Gate Battery
    String PUSHER_LOW_BATTERY = "pusher_low_batter";
}
