/*
 * Holds the flags under a gate state's reported key: battery_low, locked, motion and streaming.
 * The locked and streaming fields share their JSON names with GateStateDesired, so the same key
 * parses into whichever class its parent section selects. Each stays null when its key is absent.
 */
package co.normelia.gateapiclient.model;

import com.google.gson.annotations.SerializedName;

public class GateStateReported  {
  @SerializedName("battery_low")
  private Boolean batteryLow = null;
  @SerializedName("locked")
  private Boolean locked = null;
  @SerializedName("motion")
  private Boolean motion = null;
  @SerializedName("streaming")
  private Boolean streaming = null;

  public Boolean getBatteryLow() {
    return batteryLow;
  }

  public void setBatteryLow(Boolean batteryLow) {
    this.batteryLow = batteryLow;
  }

  public Boolean getLocked() {
    return locked;
  }

  public void setLocked(Boolean locked) {
    this.locked = locked;
  }

  public Boolean getMotion() {
    return motion;
  }

  public void setMotion(Boolean motion) {
    this.motion = motion;
  }

  public Boolean getStreaming() {
    return streaming;
  }

  public void setStreaming(Boolean streaming) {
    this.streaming = streaming;
  }
}
