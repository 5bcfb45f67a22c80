/*
 * Stand-in for the app's REST API server (outside code that can't be had): one expected delivery
 * at a gate as the stand-in ApiServer keeps it, served as the app's Delivery JSON.
 */
package co.normelia.standin;

import java.time.Instant;

/** A delivery window at a gate; enteredAt is set when the gate is unlocked inside the window. */
public final class Delivery {
    public final int id, gateId;
    public String distributorName, courierName, courierNumber;
    public Instant arrivesAt, leavesAt, enteredAt, preauthorizedAt;
    public boolean preauthorized;

    Delivery(int id, int gateId) { this.id = id; this.gateId = gateId; }
}
