/*
 * Gson model of lock state text with state, desired, reported and gate name strings. Only
 * locked_state has a public getter, so other packages cannot read the rest.
 */
package co.normelia.android.models;

import com.google.gson.annotations.SerializedName;

public class LockState {

    @SerializedName("locked_state")
    String locked_state;

    @SerializedName("locked_desired")
    String locked_desired;

    @SerializedName("locked_reported")
    String locked_reported;

    @SerializedName("gate_name")
    String gate_name;

    public String getLockedState() {
        return locked_state;
    }

}
