package co.normelia.android.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The signed-in user's profile, and the mobile nested in a Tenant. Every field is a reference type
 * so a Mobile built for an update request carries only the values that were set.
 */
public class Mobile {

    @Expose
    @SerializedName("id")
    private Integer id;

    @Expose
    @SerializedName("name")
    private String name;

    @Expose
    @SerializedName("first_name")
    private String firstName;

    @Expose
    @SerializedName("last_name")
    private String lastName;

    /** The phone number; "phone" is another name for it. */
    @Expose
    @SerializedName(value = "number", alternate = {"phone"})
    private String number;

    @Expose
    @SerializedName("email")
    private String email;

    @Expose
    @SerializedName("avatar_url")
    private String avatarUrl;

    /**
     * The avatar upload, sent as a "data:image/jpeg;base64,..." string; the server answers with
     * avatar_url.
     */
    @Expose
    @SerializedName("avatar")
    private String avatar;

    @Expose
    @SerializedName("device_uuid")
    private String deviceUuid;

    @Expose
    @SerializedName("errors")
    private List<String> errors;

    public Mobile() {
    }

    public Mobile(String name, String number) {
        this.name = name;
        this.number = number;
    }

    public Integer getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getPhone() {
        return number;
    }

    public void setPhone(String phone) {
        this.number = phone;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getDeviceUuid() {
        return deviceUuid;
    }

    public void setDeviceUuid(String deviceUuid) {
        this.deviceUuid = deviceUuid;
    }

    public List<String> getErrors() {
        return errors;
    }
}
