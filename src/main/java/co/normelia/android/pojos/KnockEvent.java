/*
 * Carries a knock event payload: a delivery id, description, sound and gate name. Each is mapped
 * from its JSON key and can be changed through a setter. It has the same fields as
 * PushNotificationEvent plus event_delivery_id.
 */
package co.normelia.android.pojos;

import com.google.gson.annotations.SerializedName;

public class KnockEvent {

    /**
     * Typed as a String, and Gson also accepts a JSON number here and stores its text.
     */
    @SerializedName("event_delivery_id")
    String eventDeliveryId;

    @SerializedName("event_description")
    String eventDescription;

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

    public String getEventDeliveryId() {
        return eventDeliveryId;
    }

    public void setEventDeliveryId(String eventDeliveryId) {
        this.eventDeliveryId = eventDeliveryId;
    }
}
