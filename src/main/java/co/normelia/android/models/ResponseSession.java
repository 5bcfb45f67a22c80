/*
 * Holds a session reply that Gson maps from access_token, expires_in, confirmed_at,
 * is_upgrade_necessary and app_name. The constructor also lets callers build one directly.
 */
package co.normelia.android.models;

import com.google.gson.annotations.SerializedName;

public class ResponseSession{

    @SerializedName("access_token")
    private String accessToken;

    /**
     * Typed as a String, so callers must parse it before any numeric use.
     */
    @SerializedName("expires_in")
    private String expiresIn;

    @SerializedName("confirmed_at")
    private String confirmedAt;

    /**
     * Primitive, so an absent key yields false.
     */
    @SerializedName("is_upgrade_necessary")
    private boolean isUpgradeNecessary;

    @SerializedName("app_name")
    private String appName;

    public ResponseSession(String accessToken, String expiresIn, String confirmedAt, boolean isUpgradeNecessary, String appName) {

        this.accessToken = accessToken;
        this.expiresIn = expiresIn;
        this.confirmedAt = confirmedAt;
        this.isUpgradeNecessary = isUpgradeNecessary;
        this.appName = appName;
    }

    public boolean isUpgradeNecessary() {
        return isUpgradeNecessary;
    }

    public String getAppName() {
        return appName;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getExpiresIn() {
        return expiresIn;
    }

    public String getConfirmedAt() {
        return confirmedAt;
    }
}
