/*
 * Gson model of text labels for a gate's lock, streaming, battery-low and battery status values,
 * all kept as strings.
 */
package co.normelia.android.models;

import com.google.gson.annotations.SerializedName;

public class Label {

    @SerializedName("locked")
    String locked;

    @SerializedName("streaming")
    String streaming;

    @SerializedName("battery_low")
    String battery_low;

    @SerializedName("battery_status")
    String batteryStatus;

    public String getLocked() {
        return locked;
    }

    /**
     * The lock label is the only one that can be changed after parsing.
     */
    public void setLocked(String locked) {
        this.locked = locked;
    }

    public String getStreaming() {
        return streaming;
    }

    public String getBatteryLow() {
        return battery_low;
    }

    public String getBatteryStatus() {
        return batteryStatus;
    }

}
