/*
 * Sets up process-wide services when the app starts and gives the rest of the app static access to
 * them. onCreate builds the NetComponent dependency graph, with both network modules sharing one
 * HostSelectionInterceptor, then sets the StrictMode VM policy and starts RxFlux. getNetComponent
 * and getHostSelectionInterceptor reach these objects through the application context, so they
 * return them only after onCreate has run. Static flags and the FAQ JSON hold UI state that any
 * screen can read or set. The Pusher client exists only after initPusher is called; until then
 * getPusher returns null.
 */
package co.normelia.android;

import android.content.Context;
import android.net.Uri;
import android.os.StrictMode;

import androidx.multidex.MultiDexApplication;

import co.normelia.android.di.AppModule;
import co.normelia.android.di.DaggerNetComponent;
import co.normelia.android.di.NetComponent;
import co.normelia.android.di.NetModule;
import co.normelia.android.di.NullNetModule;
import co.normelia.android.utils.HostSelectionInterceptor;

import com.google.gson.JsonObject;
import com.jalsato.rxflux.RxFlux;
import com.jalsato.rxflux.util.LogLevel;
import com.pusher.client.Pusher;
import com.pusher.client.PusherOptions;

public class NormeLiaApplication extends MultiDexApplication {

    /**
     * Appended to the base host so that both modules get a base URL ending in "/api/v1/".
     */
    private static final String API_VERSION = "/api/v1/";
    /**
     * A setting: a ws:// URL (such as ws://127.0.0.1:8080) that points Pusher at a server of this
     * machine instead of Pusher's service.
     */
    public static final String PUSHER_URL_PROPERTY = "normelia.pusher.url";
    /**
     * Assigned once in onCreate and read through getNetComponent.
     */
    private NetComponent mNetComponent;
    private Pusher pusher;

    /**
     * Null until onCreate runs; getInstance returns whatever is stored here.
     */
    private static NormeLiaApplication instance;
    /**
     * These statics live only in memory, so they go back to false or null whenever the process is
     * restarted.
     */
    private static boolean initialized;
    private static boolean inInstallationView;
    private static boolean refreshGateListNeeded;
    private static JsonObject faqData;

    private RxFlux rxFlux;

    /**
     * The same object is passed to both network modules, so one setVersion call through
     * changeApiBaselink reaches both.
     */
    private HostSelectionInterceptor hostSelectionInterceptor;
    public static boolean isInitialized() {
        return initialized;
    }

    public static void setInitialized(boolean initialized) {
        NormeLiaApplication.initialized = initialized;
    }

    public static boolean isInInstallationView() {
        return inInstallationView;
    }

    public static void setInInstallationView(boolean inInstallationView) {
        NormeLiaApplication.inInstallationView = inInstallationView;
    }

    public static boolean isRefreshGateListNeeded() {
        return refreshGateListNeeded;
    }

    public static void setRefreshGateListNeeded(boolean refreshGateListNeeded) {
        NormeLiaApplication.refreshGateListNeeded = refreshGateListNeeded;
    }

    public static void setFaqData(JsonObject faqData) {
        NormeLiaApplication.faqData = faqData;
    }

    public static JsonObject getFaqData() {
        return NormeLiaApplication.faqData;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Must be created before the component is built, because both modules take it as a
        // constructor argument.
        hostSelectionInterceptor = new HostSelectionInterceptor();

        mNetComponent = DaggerNetComponent.builder()
                .appModule(new AppModule(this))
                .netModule(new NetModule("https://api.doorapp.example" + API_VERSION, hostSelectionInterceptor))
                .nullNetModule(new NullNetModule("https://api.doorapp.example" + API_VERSION, hostSelectionInterceptor))
                .build();
        // The builder has no detect or penalty options set, so the policy it builds detects
        // nothing and replaces any VM policy set earlier.
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
                .build());

        // Set before RxFlux.init so the level is already in place when RxFlux starts.
        RxFlux.LOG_LEVEL = LogLevel.NONE;
        rxFlux = RxFlux.init(this);

    }

    /**
     * true sets version 2 and false sets version 1 on the shared interceptor; the base URLs built
     * in onCreate are not rebuilt.
     */
    public void changeApiBaselink(boolean isV2) {
        hostSelectionInterceptor.setVersion(isV2 ? 2 : 1);
    }

    /**
     * Expects the application context to be a NormeLiaApplication; any other Application subclass
     * makes this cast throw ClassCastException.
     */
    public static NetComponent getNetComponent(Context context) {
        return ((NormeLiaApplication) context.getApplicationContext()).mNetComponent;
    }

    public static NormeLiaApplication getInstance() {
        return instance;
    }

    public static HostSelectionInterceptor getHostSelectionInterceptor(Context context) {
        // Uses the same cast as getNetComponent and returns the one interceptor that both network
        // modules share.
        return ((NormeLiaApplication) context.getApplicationContext()).hostSelectionInterceptor;
    }

    public RxFlux getRxFlux() {
        return rxFlux;
    }

    public Pusher getPusher() {
        return pusher;
    }

    /**
     * Each call builds a new client and overwrites the stored one; the previous client is not
     * touched here.
     */
    public void initPusher(String key) {
        PusherOptions options = new PusherOptions();
        // PusherOptions takes milliseconds, so these are 3 s of inactivity before a ping and 1 s
        // to wait for the pong.
        options.setActivityTimeout(3000L);
        options.setPongTimeout(1000L);
        // When the property is unset, the options keep Pusher's default host, port and encryption.
        String pusherUrl = System.getProperty(PUSHER_URL_PROPERTY);
        if (pusherUrl != null) {
            Uri uri = Uri.parse(pusherUrl);
            options.setHost(uri.getHost());
            options.setWsPort(uri.getPort());
            options.setEncrypted(false);
        }
        pusher = new Pusher(key, options);
    }
}
