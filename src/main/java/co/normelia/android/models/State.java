/*
 * Aggregates one state record from its JSON keys: actionable, desired, reported and metadata
 * sections, a latest story event title and a story. Only actionable has a setter, so it is the one
 * section callers can replace after parsing.
 */
package co.normelia.android.models;

import com.google.gson.annotations.SerializedName;

public class State{

    @SerializedName("actionable")
    Actionable actionable;

    @SerializedName("desired")
    DesiredState desired;

    @SerializedName("reported")
    ReportedState reported;

    @SerializedName("metadata")
    MetaData metaData;

    @SerializedName("latest_story_event_title")
    String liveEventTitle;

    @SerializedName("story_v2")
    Story story;

    public Actionable getActionable() { return actionable; }

    public void setActionable(Actionable actionable) {
        this.actionable = actionable;
    }

    public DesiredState getDesired() {
        return desired;
    }

    public ReportedState getReported() {
        return reported;
    }

    public MetaData getMetaData() {
        return metaData;
    }

    public Story getStory() { return story; }

    public String getLiveEventTitle() {
        return liveEventTitle;
    }

    /**
     * liveEventTitle is left out of this string form.
     */
    @Override
    public String toString() {
        return "State{" +
                "actionable=" + actionable +
                ", desired=" + desired +
                ", reported=" + reported +
                ", metaData=" + metaData +
                ", story=" + story +
                '}';
    }
}
