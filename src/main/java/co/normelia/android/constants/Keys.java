/*
 * Holds the app's shared constants as public static final fields with no methods: endpoint names,
 * stored-value and Intent-extra keys, API field names, event names, fragment tags and dialog ids.
 * Other classes read them directly; FaqAdapter, for one, puts a tapped FAQ item into an Intent
 * under FAQ_ITEM. Several groups come in staging, integration and production variants. The staging
 * and integration strings carry that word as a prefix, and the production string has none.
 */
package co.normelia.android.constants;

/**
 * Constants used by the app
 */
public class Keys {

    // end point
    public static final String MOBILE_STAGING = "stagingMobile";
    /**
     * The endpoint names form the first staging, integration and production trio. The same
     * three-way split recurs for selected gate ids, session tokens, access keys and both kinds of
     * confirmation keys.
     */
    public static final String MOBILE_INTEGRATION = "integrationMobile";
    public static final String MOBILE = "mobile";

    // generic gate info
    public static final String GATE_ID = "gate_id";
    /**
     * The selected-gate group lists production first, unlike the endpoint group, so pick a variant
     * by constant name rather than by position.
     */
    public static final String SELECTED_GATE_ID = "selectedGateId";
    public static final String SELECTED_GATE_ID_STAGING = "stagingSelectedGateId";
    public static final String SELECTED_GATE_ID_INTEGRATION = "integrationSelectedGateId";
    public static final String FROM_ACTIVITY = "from_activity";

    // user information.
    public static final String USER = "user";
    /**
     * Some keys here differ by a single word, such as TENANT and TENANTS or EMAIL and USER_EMAIL,
     * so check the exact constant before reusing one.
     */
    public static final String TENANT = "tenant";
    public static final String EMAIL = "email";
    public static final String TENANT_ID = "tenant_id";
    public static final String USER_NAME = "user_name";
    public static final String FULL_NAME = "full_name";
    public static final String FIRST_NAME = "first_name";
    public static final String LAST_NAME = "last_name";
    public static final String ROLE_ADMIN = "admin";
    public static final String ROLE_GUEST = "guest";
    public static final String ROLE_OWNER = "owner";
    public static final String PIN = "pin";
    public static final String USER_EMAIL = "user_email";
    public static final String SESSION_TOKEN_STAGING = "stagingAccessToken";
    public static final String SESSION_TOKEN_INTEGRATION = "integrationAccessToken";
    public static final String SESSION_TOKEN_PRODUCTION = "accessToken";

    // Headers
    public static final int ACCESS_HEADER = 0;
    /**
     * ACCESS_HEADER and ACCESS_TENANT are the int selectors 0 and 1, not string keys.
     */
    public static final int ACCESS_TENANT = 1;

    /**
     * This is a prefix with no space after the equals sign, so appending a token value abc gives
     * Token token=abc.
     */
    public static final String AUTHORIZATION_HEADER_PREFIX = "Token token=";

    // access keys per environment.
    public static final String ACCESS_KEY_STAGING = "stagingAccessKey";
    public static final String ACCESS_KEY_INTEGRATION = "integrationAccessKey";
    public static final String ACCESS_KEY_PRODUCTION = "accessKey";

    /**
     * The *_KEY_* confirmation strings contain KeyConfirmedAt while the *_TOKEN_* ones contain
     * only ConfirmedAt, so the two families never produce the same string.
     */
    public static final String CONFIRMED_KEY_STAGING = "stagingKeyConfirmedAt";
    public static final String CONFIRMED_KEY_INTEGRATION = "integrationKeyConfirmedAt";
    public static final String CONFIRMED_KEY_PRODUCTION = "keyConfirmedAt";

    public static final String CONFIRMED_TOKEN_STAGING = "stagingConfirmedAt";
    public static final String CONFIRMED_TOKEN_INTEGRATION = "integrationConfirmedAt";
    public static final String CONFIRMED_TOKEN_PRODUCTION = "confirmedAt";

    // api fields and related values.
    public static final String ACCESS_TOKEN = "access_token";
    public static final String EVENT_NAME = "event_name";
    public static final String GATE_NAME = "gate_name";
    public static final String STORY = "story";
    public static final String ENVIRONMENT = "environment";
    public static final String FIELD = "field";
    public static final String OFF = "off";
    public static final String LOW = "low";
    public static final String MEDIUM = "medium";
    public static final String HIGH = "high";
    public static final String TENANTS = "tenants";
    /**
     * DELIVERY_ID is camelCase while its neighbours are snake_case or single words; keep the exact
     * spelling when matching it.
     */
    public static final String DELIVERY_ID = "deliveryId";
    public static final String GATE = "gate";
    public static final String DEVICE = "device";
    public static final String DELIVERY = "delivery";
    public static final String ADDRESS = "address";
    public static final String SETTINGS = "settings";
    public static final String MOTION = "motion";
    public static final String KNOCK = "knock";
    public static final String CHECKED = "checked";

    // database.
    public static final String SESSION = "session";

    // pusher
    public static final String PUSHER_EVENT_STATE = "state";
    /**
     * The story event name carries a _v2 suffix; the state event name has none.
     */
    public static final String PUSHER_EVENT_STORY = "story_v2";

    // sign up and session screen.
    public static final String CONTINUE_INSTALLATION = "continue_installation";
    public static final String SCAN_RESULT_WIFI = "scan_result_wifi";
    public static final String SCAN_RESULT_DEVICE = "scan_result_device";

    // provisioning
    public static final String PROVISIONING_XML = "provisioningXml";
    public static final String REQUESTED_SERVER = "requestedServer";
    public static final String FROM_INSTALLATION = "from_installation";
    public static final String FRAGMENT_TAG_INSTALLATION = "installation_fragment";

    // map
    public static final String TIMEZONE_ID = "timezone_id";
    public static final String SAVED_ADDRESS = "saved_address";

    // wifi passwords.
    public static final String WIFI_PASSWORDS = "wifiPasswords";

    //FAQ
    //Support tool vars
    public static final String FAQ_ITEM = "faq_item"; // Extra key for passing a FAQ item.
    public static final String SUPPORT_ROUTE_THIS = "technical.wifi.diagnostic"; // Wifi diagnostics support tool path
    public static final String SUPPORT_CONTACT_US = "contact_us"; // Contact path

    // Dev
    public static final String DEV_MAIL = "@vendor.example";

    // Stories and videos
    public static final int STORY_DETAILS_REQUEST_CODE = 1;
    public static final String VIDEO_URL = "video_url";
    public static final String STORY_REMOVED = "is_story_removed";

    public static final String STORIES = "stories";
    public static final String FROM_PROFILE = "from_profile";
    public static final String STORY_OFFSET = "story_offset";

    // Stepper labels
    public static final String STEP_INDEX = "step_index";

    //Gate provisioning
    public static final String FROM_PUSH = "from_push";


    // Gate settings
    public static final String GATE_NETWORK_PREFIX = "Gate-";
    public static final String AFTER_DELETE_GATE = "after_delete_gate";

    //reference to dialog fragments
    public static final String FRAGMENT_TAG_TELL_PIN = "dialog_tell_pin";
    /**
     * Each fragment tag string in this block differs from every other tag in the class, so a
     * FragmentManager lookup by tag can tell the dialogs apart.
     */
    public static final String FRAGMENT_TAG_CONFIRM_PAIRED = "dialog_confirm_paired";

    public static final String FRAGMENT_TAG_COMPATIBILITY = "compatibility_fragment";
    public static final String FRAGMENT_TAG_RESET = "reset_fragment";
    public static final String FRAGMENT_TAG_UPDATE = "update_fragment";
    public static final String FRAGMENT_TAG_PRIVACY = "privacy_fragment";
    public static final String FRAGMENT_TAG_SEND_FAILED = "failed_sent_fragment";
    public static final String FRAGMENT_TAG_SENT_SUCCESS = "sent_fragment";
    public static final String FRAGMENT_TAG_WARNING_DISCONNECTING = "warning_disconnecting_gate";
    public static final String FRAGMENT_TAG_WARNING_RECONNECTING = "warning_reconnecting_gate";
    public static final String FRAGMENT_TAG_REMOVE_STORY = "warning_remove_story";
    public static final String FRAGMENT_TAG_MISSING_DAYS = "warning_missing_days";
    public static final String FRAGMENT_TAG_DISCONNECT_WIFI = "disconnect_wifi";
    public static final String FRAGMENT_TAG_DUPLICATED_GATE_NAME = "duplicated_gate_name";

    //id of dialog fragments
    public static final int FRAGMENT_ID_DUPLICATED_GATE_NAME = 0;
    /**
     * Each dialog id in this block is a distinct int between 0 and 11, so dialogs can be told
     * apart by id.
     */
    public static final int FRAGMENT_ID_TENANT_CONFIRMED = 1;
    public static final int FRAGMENT_ID_REVOKE_TENANT = 2;
    public static final int FRAGMENT_ID_PRIVACY_FRAGMENT = 3;
    public static final int FRAGMENT_ID_SEND_SUCCESS = 4;
    public static final int FRAGMENT_ID_SEND_FAILED = 5;
    public static final int FRAGMENT_ID_WARNING_DISCONNECTING = 6;
    public static final int FRAGMENT_ID_WARNING_RECONNECTING = 7;
    public static final int FRAGMENT_ID_REMOVE_STORY = 8;
    public static final int FRAGMENT_ID_MISSING_DAYS = 9;
    /**
     * No id in this block uses 10, so a new id can take 10 or any value above 11 and stay unique.
     */
    public static final int FRAGMENT_ID_DISCONNECT_WIFI = 11;
}
