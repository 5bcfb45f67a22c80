/*
 * Carries a lock state, as text, plus a gate name. Only lockedState has a setter, so gateName
 * comes only from JSON.
 */
package co.normelia.android.pojos;

import com.google.gson.annotations.SerializedName;

public class LockStateEvent {
    @SerializedName("locked_state")
    String lockedState;

    @SerializedName("gate_name")
    String gateName;

    public String getLockedState() {
        return lockedState;
    }

    public void setLockedState(String lockedState) {
        this.lockedState = lockedState;
    }

    public String getGateName() {
        return gateName;
    }
}
