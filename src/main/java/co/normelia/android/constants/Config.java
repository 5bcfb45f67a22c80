package co.normelia.android.constants;

public class Config {
    /**
     * These URLs are built once from DOMAIN when the class initialises, so changing DOMAIN later
     * does not update them. The system property normelia.device.host (a host, or host:port, such
     * as 127.0.0.1:8080) points them at a stand-in of the gate device instead.
     */
    public static String DOMAIN = System.getProperty("normelia.device.host", "192.168.240.1");

    // Provisioning endpoints served by the gate device itself.
    public static String GATE_DEVICE_ROOT_URL = "http://"+ Config.DOMAIN +"/gainspan/system/";
    public static String GATE_DEVICE_AP_LIST = GATE_DEVICE_ROOT_URL + "prov/ap_list";

    public static String GATE_DEVICE_PROVISIONING = GATE_DEVICE_ROOT_URL + "config/network";

    /**
     * This field is public, static and mutable.
     */
    public static String tempDevUuid = "";

    // Google
    public static final String GOOGLE_API_KEY = "YOUR_GOOGLE_API_KEY";

    public static final String PRIVACY_URL = "https://vendor.example/pages/privacy";
    public static final String TERMS_OF_SERVICE_URL = "https://vendor.example/pages/tos";
}
