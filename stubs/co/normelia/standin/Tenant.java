/*
 * Stand-in for the app's REST API server (outside code that can't be had): one person's access to
 * a gate (owner, admin or guest) as the stand-in ApiServer keeps it, served as the app's Tenant JSON.
 */
package co.normelia.standin;

import com.google.gson.JsonElement;

/** A tenant of a gate; its mute flags are also that person's notification settings for the gate. */
public final class Tenant {
    public final int id, gateId;
    public String name, mobileNumber, createdAt;
    /** "owner", "admin" or "guest". */
    public String role = "guest";
    /** Four-digit keypad pin or null. */
    public String pin;
    public boolean pinAcknowledged, primaryGate, muteMotion, muteKnock;
    /** The TenantEvent object (starts_at, ends_at, recurrence) as the app sent it, or null. */
    public JsonElement event;
    /** The account this tenant is tied to; when null, the account is found by mobile number. */
    public Integer userId;

    Tenant(int id, int gateId) { this.id = id; this.gateId = gateId; }
}
