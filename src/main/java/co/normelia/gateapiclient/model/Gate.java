/*
 * Maps one gate record from the API's JSON, as returned by gatesGateIdGet and gatesGet, onto a
 * plain bean. Gson fills the private fields by the snake_case keys in each @SerializedName, so
 * renaming a Java field is harmless but changing a key string changes what is parsed. Every field
 * is a boxed type starting at null, so a key missing from the response leaves its getter returning
 * null rather than false or 0, and callers must check before unboxing. The nested state object
 * carries the desired and reported device state.
 */
package co.normelia.gateapiclient.model;

import com.google.gson.annotations.SerializedName;

public class Gate  {
  @SerializedName("address1")
  private String address1 = null;
  @SerializedName("display_name")
  private String displayName = null;
  @SerializedName("id")
  private Integer id = null;
  /**
   * Top-level battery flag, parsed independently of the battery_low value inside state.reported.
   */
  @SerializedName("is_battery_low")
  private Boolean isBatteryLow = null;
  @SerializedName("is_left_hinged_exterior_desired")
  private Boolean isLeftHingedExteriorDesired = null;
  @SerializedName("mobile_audio_url")
  private String mobileAudioUrl = null;
  @SerializedName("motion_sensitivity")
  private String motionSensitivity = null;
  @SerializedName("peephole_video_url")
  private String peepholeVideoUrl = null;
  @SerializedName("pusher_channel")
  private String pusherChannel = null;
  /**
   * Nested object parsed into GateState; null when the response has no state key.
   */
  @SerializedName("state")
  private GateState state = null;
  @SerializedName("uuid")
  private Integer uuid = null;
  /**
   * Kept as a String, so leading zeros in a zipcode survive parsing.
   */
  @SerializedName("zipcode")
  private String zipcode = null;

  public String getAddress1() {
    return address1;
  }
  public void setAddress1(String address1) {
    this.address1 = address1;
  }

  public String getDisplayName() {
    return displayName;
  }
  public void setDisplayName(String displayName) {
    this.displayName = displayName;
  }

  public Integer getId() {
    return id;
  }
  public void setId(Integer id) {
    this.id = id;
  }

  public Boolean getIsBatteryLow() {
    return isBatteryLow;
  }
  public void setIsBatteryLow(Boolean isBatteryLow) {
    this.isBatteryLow = isBatteryLow;
  }

  public Boolean getIsLeftHingedExteriorDesired() {
    return isLeftHingedExteriorDesired;
  }
  public void setIsLeftHingedExteriorDesired(Boolean isLeftHingedExteriorDesired) {
    this.isLeftHingedExteriorDesired = isLeftHingedExteriorDesired;
  }

  public String getMobileAudioUrl() {
    return mobileAudioUrl;
  }
  public void setMobileAudioUrl(String mobileAudioUrl) {
    this.mobileAudioUrl = mobileAudioUrl;
  }

  public String getMotionSensitivity() {
    return motionSensitivity;
  }
  public void setMotionSensitivity(String motionSensitivity) {
    this.motionSensitivity = motionSensitivity;
  }

  public String getPeepholeVideoUrl() {
    return peepholeVideoUrl;
  }
  public void setPeepholeVideoUrl(String peepholeVideoUrl) {
    this.peepholeVideoUrl = peepholeVideoUrl;
  }

  public String getPusherChannel() {
    return pusherChannel;
  }
  public void setPusherChannel(String pusherChannel) {
    this.pusherChannel = pusherChannel;
  }

  public GateState getState() {
    return state;
  }
  public void setState(GateState state) {
    this.state = state;
  }

  public Integer getUuid() {
    return uuid;
  }
  public void setUuid(Integer uuid) {
    this.uuid = uuid;
  }

  public String getZipcode() {
    return zipcode;
  }
  public void setZipcode(String zipcode) {
    this.zipcode = zipcode;
  }
}
