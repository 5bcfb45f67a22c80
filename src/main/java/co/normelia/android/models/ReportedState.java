/*
 * Carries one reported-state snapshot: a lock flag, a streaming flag, battery fields and two
 * consumer endpoint strings. Gson fills it from the JSON keys named in each SerializedName. It has
 * no setters, so its values come only from deserialization.
 */
package co.normelia.android.models;

import com.google.gson.annotations.SerializedName;

public class ReportedState {

    /**
     * Boxed, so a missing or null "locked" key reads as null, while the primitive flags below read
     * as false in that case.
     */
    @SerializedName("locked")
    private Boolean locked;

    @SerializedName("streaming")
    private boolean stream;

    @SerializedName("battery_low")
    private boolean battery_low;

    @SerializedName("consumer_endpoint")
    private String consumer_endpoint;

    @SerializedName("consumer_audio_endpoint")
    private String consumer_audio_endpoint;

    /**
     * Boxed, so it is null when "battery_status" is absent.
     */
    @SerializedName("battery_status")
    private Integer battery_status;

    public Boolean getLocked() {
        return locked;
    }

    public boolean getStream() {
        return stream;
    }

    public boolean getBatteryLow() {
        return battery_low;
    }

    public String getConsumerEndpoint() {
        return consumer_endpoint;
    }

    public String getConsumerAudioEndpoint() {
        return consumer_audio_endpoint;
    }

    public Integer getBatteryStatus() {
        return battery_status;
    }

    @Override
    public String toString() {
        // Prints battery_status before the endpoints, so the order here differs from the
        // declaration order.
        return "ReportedState{" +
                "locked=" + locked +
                ", stream=" + stream +
                ", battery_low=" + battery_low +
                ", battery_status=" + battery_status +
                ", consumer_endpoint='" + consumer_endpoint + '\'' +
                ", consumer_audio_endpoint='" + consumer_audio_endpoint + '\'' +
                '}';
    }
}
