package co.normelia.android.pojos;

/**
 *
 *  Interface to detect when the application has finished
 *  initially fetching Gate configuration information.
 *
 */
public interface InitConfigurationsCallback {
    /**
     * Called after the initial Gate configuration fetch has finished.
     */
    void onConfigured();
}
