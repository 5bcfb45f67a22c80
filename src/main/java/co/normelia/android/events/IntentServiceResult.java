/*
 * Holds a gate id and an event code, both set once in the constructor.
 */
package co.normelia.android.events;

public class IntentServiceResult {

    private int gateId;
    private int event;

    /**
     * Unboxing the Integer gateId throws NullPointerException if it is null.
     */
    public IntentServiceResult(Integer gateId, int event) {
        this.gateId = gateId;
        this.event = event;
    }

    public int getGateId() {
        return gateId;
    }


    public int getEvent() {
        return event;
    }
}
