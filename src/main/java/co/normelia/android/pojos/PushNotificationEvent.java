/*
 * Holds a push notification payload with a description, sound and gate name, read from JSON and
 * changeable through setters. Unlike KnockEvent, it has no delivery id.
 */
package co.normelia.android.pojos;

import com.google.gson.annotations.SerializedName;

public class PushNotificationEvent {
    @SerializedName("event_description")
    String eventDescription;

    /**
     * Null when the payload has no event_sound key.
     */
    @SerializedName("event_sound")
    String eventSound;

    @SerializedName("gate_name")
    String gateName;


    public String getEventDescription() {
        return eventDescription;
    }

    public void setEventDescription(String eventDescription) {
        this.eventDescription = eventDescription;
    }

    public String getEventSound() {
        return eventSound;
    }

    public void setEventSound(String eventSound) {
        this.eventSound = eventSound;
    }

    public String getGateName() {
        return gateName;
    }

    public void setGateName(String gateName) {
        this.gateName = gateName;
    }
}
