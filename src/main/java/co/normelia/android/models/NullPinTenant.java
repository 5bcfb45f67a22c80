/*
 * Gson model of a tenant record: id, name, mobile number, role, creation time, mute flags,
 * primary-gate and pin-acknowledged flags, a Mobile and a TenantEvent. The @Expose marks split the
 * fields into those written on output and those only read. The split applies only when the Gson
 * instance is built to exclude fields without @Expose; otherwise every field is read and written.
 */
package co.normelia.android.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class NullPinTenant {

    /**
     * With serialize = false, such a Gson reads id from JSON but leaves it out when writing. The
     * mute flags, createdAt, the primary-gate and pin flags and mobile behave the same way.
     */
    @SerializedName("id")
    @Expose(serialize = false)
    private int id;

    @Expose
    @SerializedName("name")
    private String name;

    @Expose
    @SerializedName("mobile_number")
    private String mobileNumber;

    @Expose(serialize = false)
    @SerializedName("mute_motion")
    private boolean muteMotion;

    @Expose(serialize = false)
    @SerializedName("mute_knock")
    private boolean muteKnock;

    @Expose(serialize = false)
    @SerializedName("created_at")
    private Date createdAt;

    @Expose
    @SerializedName("role")
    private String role;

    @Expose(serialize = false)
    @SerializedName("is_primary_gate")
    private boolean isPrimaryGate;

    @Expose(serialize = false)
    @SerializedName("is_pin_acknowledged")
    private boolean isPinAcknowledged;

    @Expose(serialize = false)
    @SerializedName("mobile")
    private Mobile mobile;

    /**
     * The event is part of the output, so a TenantEvent set here is written together with the
     * name, number and role.
     */
    @Expose
    @SerializedName("event")
    private TenantEvent event;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMobileNumber() {
        return mobileNumber;
    }

    public void setMobileNumber(String mobileNumber) {
        this.mobileNumber = mobileNumber;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public boolean getPrimaryGate() {
        return isPrimaryGate;
    }

    public void setPrimaryGate(boolean primaryGate) {
        isPrimaryGate = primaryGate;
    }

    public boolean isPinAcknowledged() {
        return isPinAcknowledged;
    }

    /**
     * This setter's name differs from the getter isPinAcknowledged, but both work on the same
     * field.
     */
    public void setIsPinAcknowledged(boolean pinAcknowledged) {
        isPinAcknowledged = pinAcknowledged;
    }

    public Mobile getMobile() {
        return mobile;
    }

    public void setMobile(Mobile mobile) {
        this.mobile = mobile;
    }

    public boolean getMuteMotion() {
        return muteMotion;
    }

    public void setMuteMotion(boolean muteMotion) {
        this.muteMotion = muteMotion;
    }

    public boolean getMuteKnock() {
        return muteKnock;
    }

    public void setMuteKnock(boolean muteKnock) {
        this.muteKnock = muteKnock;
    }

    public TenantEvent getEvent() {
        return event;
    }

    public void setEvent(TenantEvent event) {
        this.event = event;
    }

}
