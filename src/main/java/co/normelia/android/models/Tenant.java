/*
 * Represents a tenant both as parsed from JSON and as written to it, governed by Gson's Expose
 * rules. name, mobile number, role, event and pin are written and read. Fields marked serialize =
 * false are read but left out of outgoing JSON. Expose only takes effect when the Gson instance is
 * built with excludeFieldsWithoutExposeAnnotation. getErrors folds the two error shapes the JSON
 * may carry into one list.
 */
package co.normelia.android.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Tenant {

    @Expose
    @SerializedName("name")
    private String name;

    @Expose
    @SerializedName("mobile_number")
    private String mobileNumber;

    @Expose(serialize = false)
    @SerializedName("is_pin_acknowledged")
    private boolean isPinAcknowledged;

    /**
     * Parsing of created_at into a Date follows the date format configured on the Gson instance.
     */
    @Expose(serialize = false)
    @SerializedName("created_at")
    private Date createdAt;

    @Expose(serialize = false)
    @SerializedName("is_primary_gate")
    private boolean isPrimaryGate;

    @Expose
    @SerializedName("role")
    private String role;

    @Expose(serialize = false)
    @SerializedName("id")
    private Integer id;

    @Expose(serialize = false)
    @SerializedName("mobile")
    private Mobile mobile;

    @Expose(serialize = false)
    @SerializedName("error")
    private String error;

    /**
     * Package-private, unlike the other fields, and filled from the plural "errors" key.
     */
    @Expose(serialize = false)
    @SerializedName("errors")
    List<String> errors;

    @Expose(serialize = false)
    @SerializedName("mute_motion")
    private boolean muteMotion;

    @Expose(serialize = false)
    @SerializedName("mute_knock")
    private boolean muteKnock;

    @Expose
    @SerializedName("event")
    private TenantEvent event;

    @Expose
    @SerializedName("pin")
    private String pin;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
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

    /**
     * The getter for isPrimaryGate is named getPrimaryGate, while the pin flag uses the is-prefix
     * form.
     */
    public boolean getPrimaryGate(){
        return isPrimaryGate;
    }

    public void setPrimaryGate (boolean isPrimaryGate){
        this.isPrimaryGate = isPrimaryGate;
    }

    public boolean isPinAcknowledged() {
        return isPinAcknowledged;
    }

    public void setIsPinAcknowledged(boolean isPinAcknowledged) {
        this.isPinAcknowledged = isPinAcknowledged;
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

    /**
     * Returns errors when it has entries. Otherwise, if the single error string is set, it stores
     * a one-element list in errors and returns it, so later calls hand back that same list. For
     * example, an empty errors list with error "x" gives ["x"]. An empty list with a null error
     * returns null, not the empty list.
     */
    public List<String> getErrors() {
        if(errors!=null && errors.size()>0){
            return errors;
        }else {
            if(error!=null){
                errors = new ArrayList<>();
                errors.add(error);
                return errors;
            }
            return null;
        }
    }

    public TenantEvent getEvent(){
        return event;
    }

    public void setEvent(TenantEvent event){
        this.event = event;
    }

    public String getPin() {
        return pin;
    }

    public void setPin(String pin) {
        this.pin = pin;
    }
}
