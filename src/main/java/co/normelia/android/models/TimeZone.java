package co.normelia.android.models;

import com.google.gson.annotations.SerializedName;

/**
 * Answer of the Google Time Zone API. Its keys are camelCase, unlike the app's own API.
 */
public class TimeZone {

    /**
     * An IANA id such as "America/New_York"; null when the lookup failed.
     */
    @SerializedName("timeZoneId")
    private String timeZoneId;

    public String getTimeZoneId() {
        return timeZoneId;
    }
}
