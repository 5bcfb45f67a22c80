/*
 * Gson model of a gate: ids, address, display name, Pusher channel name, nested state, battery and
 * provisioning flags, permissions, tenants and motion settings, plus a runtime Pusher Channel. The
 * field initializers and the no-argument constructor supply empty strings and pre-built address
 * and state objects, so code reading a fresh gate finds no nulls along those paths. Gson runs that
 * constructor before filling fields, so parsed values replace the defaults only for keys that are
 * present.
 */
package co.normelia.android.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.pusher.client.channel.Channel;

import java.util.List;
import java.util.Map;

public class Gate {

    // common shared variables
    @SerializedName("id")
    int id;

    /**
     * Example: a response without "zipcode" leaves it "", but "zipcode": null overwrites the
     * default with null, because Gson sets null on object fields.
     */
    @SerializedName("uuid")
    String uuid = "";

    @SerializedName("address")
    GateAddress address = new GateAddress();

    @SerializedName("zipcode")
    String zipcode = "";

    @SerializedName("display_name")
    String displayName = "";

    @SerializedName("pusher_channel")
    String pusherChannel;

    /**
     * A parsed "state" replaces this whole object and discards the reported, desired, metadata and
     * label objects that the constructor attached.
     */
    @SerializedName("state")
    State state = new State();

    @SerializedName("is_battery_low")
    boolean batteryLow;

    @SerializedName("provisioned")
    boolean provisioned;

    /**
     * The getter and setter for this map use the raw Map type, so callers get untyped entries
     * back.
     */
    @SerializedName("provisioning_data")
    private Map<String, String> provisioningData;

    @SerializedName("allows")
    Allows allows;

    @SerializedName("conversion_url")
    String conversionUrl;

    @SerializedName("support_enabled_at")
    String supportEnabledAt;

    public Allows getAllows() {
        return allows;
    }

    public String getConversionUrl() {
        return conversionUrl;
    }

    public List<Tenant> getTenants() {
        return tenants;
    }

    public void setTenants(List<Tenant> tenants) {
        this.tenants = tenants;
    }

    List<Tenant> tenants;

    @SerializedName("is_motion_reported")
    boolean isMotionReported;

    @Expose
    @SerializedName("is_left_hinged_exterior_desired")
    boolean isLeftHingedExteriorDesired;

    @SerializedName("motion_sensitivity")
    String motionSensitivity;

    // for pusher
    private Channel channel;

    public Channel getChannel() {
        return channel;
    }

    public void setChannel(Channel channel) {
        this.channel = channel;
    }

    public boolean getProvisioned() {
        return provisioned;
    }

    public void setProvisioned(boolean provisioned) {
        this.provisioned = provisioned;
    }

    public Map getProvisioningData() {
        return provisioningData;
    }

    public void setProvisioningData(Map provisioningData) {
        this.provisioningData = provisioningData;
    }

    /**
     * Builds the path state.metaData.label, so each level must exist before the next is assigned;
     * swapping the last two lines would dereference a null metaData.
     */
    public Gate() {
        state.reported = new ReportedState();
        state.desired = new DesiredState();
        state.metaData = new MetaData();
        state.metaData.label = new Label();
    }

    public State getState() {
        return state;
    }

    public void setState(State state) {
        this.state = state;
    }

    public String getPusherChannel() {
        return pusherChannel;
    }

    public boolean getBatteryLow() {
        return batteryLow;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public GateAddress getAddress() {
        return address;
    }

    public void setAddress(GateAddress address) {
        this.address = address;
    }

    public String getZipcode() {
        return zipcode;
    }

    public void setZipcode(String zipcode) {
        this.zipcode = zipcode;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public boolean getIsMotionReported() {
        return isMotionReported;
    }

    public void setIsMotionReported(boolean isMotionReported) {
        this.isMotionReported = isMotionReported;
    }

    public void setIsLeftHingedExteriorDesired(boolean isLeftHingedExteriorDesired) {
        this.isLeftHingedExteriorDesired = isLeftHingedExteriorDesired;
    }

    public boolean getIsLeftHingedExteriorDesired() {
        return isLeftHingedExteriorDesired;
    }

    public String getSupportEnabledAt() {
        return supportEnabledAt;
    }

    public void setSupportEnabledAt(String supportEnabledAt) {
        this.supportEnabledAt = supportEnabledAt;
    }

    public void setMotionSensitivity(String motionSensitivity) {
        this.motionSensitivity = motionSensitivity;
    }

    public String getMotionSensitivity() {
        return motionSensitivity;
    }
}
