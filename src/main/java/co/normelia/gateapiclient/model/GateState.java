/*
 * Groups the nested sections of a gate's state object as Gson reads them: actionable, desired,
 * reported, metadata and the story. Each section is its own class and starts null, so any section
 * absent from the JSON stays null.
 */
package co.normelia.gateapiclient.model;

import com.google.gson.annotations.SerializedName;

public class GateState  {
  @SerializedName("actionable")
  private GateStateActionable actionable = null;
  @SerializedName("desired")
  private GateStateDesired desired = null;
  @SerializedName("reported")
  private GateStateReported reported = null;
  @SerializedName("metadata")
  private GateStateMetadata metadata = null;
  /**
   * Read from the story_v2 key, not story; a plain story key in the JSON is ignored.
   */
  @SerializedName("story_v2")
  private GateStateStory story = null;

  public GateStateActionable getActionable() {
    return actionable;
  }

  public void setActionable(GateStateActionable actionable) {
    this.actionable = actionable;
  }

  public GateStateDesired getDesired() {
    return desired;
  }

  public void setDesired(GateStateDesired desired) {
    this.desired = desired;
  }

  public GateStateReported getReported() {
    return reported;
  }

  public void setReported(GateStateReported reported) {
    this.reported = reported;
  }

  public GateStateMetadata getMetadata() {
    return metadata;
  }

  public void setMetadata(GateStateMetadata metadata) {
    this.metadata = metadata;
  }

  public GateStateStory getStory() {
    return story;
  }

  public void setStory(GateStateStory story) {
    this.story = story;
  }
}
