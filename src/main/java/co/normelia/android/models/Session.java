/*
 * Serializable payload holding an access token, a push notification token and an app version. The
 * constructor sets them once and getters expose them, and Gson takes the keys from the
 * SerializedName annotations.
 */
package co.normelia.android.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Session implements Serializable{

    @SerializedName("access_token")
    private String accessKey;

    @SerializedName("push_notification_token")
    private String pushNotificationToken;

    @SerializedName("app_version")
    private String appVersion;

    /**
     * app_name, confirmed_at and expires_in have no setter or constructor parameter, so they stay
     * null unless deserialization fills them.
     */
    private String app_name;

    private String confirmed_at;

    private String expires_in;

    public Session(String accessKey, String pushNotificationToken, String appVersion){
        this.accessKey= accessKey;
        this.pushNotificationToken = pushNotificationToken;
        this.appVersion = appVersion;
    }

    public String getAccessKey() {
        return accessKey;
    }
    public String getAppVersion(){
        return appVersion;
    }
    public String getPushNotificationToken(){
        return pushNotificationToken;
    }
}
