/*
 * Gson model of the requested gate state, with locked and streaming flags. Only locked can be
 * changed after parsing.
 */
package co.normelia.android.models;

import com.google.gson.annotations.SerializedName;

public class DesiredState {
    @SerializedName("locked")
    private boolean locked;
    @SerializedName("streaming")
    private boolean streaming;

    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public boolean isStreaming() {
        return streaming;
    }

    /**
     * Prints both flags, e.g. DesiredState{locked=true, streaming=false}.
     */
    @Override
    public String toString() {
        return "DesiredState{" +
                "locked=" + locked +
                ", streaming=" + streaming +
                '}';
    }
}
