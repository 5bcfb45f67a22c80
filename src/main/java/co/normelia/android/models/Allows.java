/*
 * Gson-mapped permission flags for a gate: whether storage and an emergency button are allowed,
 * and whether the account is restricted, with a reason text. The constructor or Gson sets the
 * values once, and no setters exist.
 */
package co.normelia.android.models;

import com.google.gson.annotations.SerializedName;

/**
 * {
 * "storage": true,
 * "emergency_button": true
 * }
 */

public class Allows {

    @SerializedName("storage")
    private boolean storage;

    @SerializedName("emergency_button")
    private boolean emergencyBtn;

    /**
     * The sample JSON above leaves out this key and the reason key. When a response omits them,
     * Gson leaves the flag false and the reason null.
     */
    @SerializedName("account_restricted")
    private boolean isAccountRestricted;

    @SerializedName("account_restricted_reason")
    private String restrictedReason;

    public Allows(boolean storage, boolean emergencyBtn, boolean isAccountRestricted, String restrictedReason) {
        this.storage = storage;
        this.emergencyBtn = emergencyBtn;
        this.isAccountRestricted = isAccountRestricted;
        this.restrictedReason = restrictedReason;
    }

    public boolean isAccountRestricted() {
        return isAccountRestricted;
    }

    public boolean hasEmergencyBtn() {
        return emergencyBtn;
    }

    public boolean getStorage() {
        return storage;
    }

    public String getRestrictedReason() {
        return restrictedReason;
    }

}
