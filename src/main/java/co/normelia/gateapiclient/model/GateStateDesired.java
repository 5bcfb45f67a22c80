/*
 * Holds the locked and streaming flags under a gate state's desired key; both are boxed, so null
 * means the key was absent rather than false.
 */
package co.normelia.gateapiclient.model;

import com.google.gson.annotations.SerializedName;

public class GateStateDesired  {
  @SerializedName("locked")
  private Boolean locked = null;
  @SerializedName("streaming")
  private Boolean streaming = null;

  public Boolean getLocked() {
    return locked;
  }

  public void setLocked(Boolean locked) {
    this.locked = locked;
  }

  public Boolean getStreaming() {
    return streaming;
  }

  public void setStreaming(Boolean streaming) {
    this.streaming = streaming;
  }
}
