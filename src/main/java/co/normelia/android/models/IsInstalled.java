/*
 * Holds the "is_installed" flag. It has a setter but no getter, so only serialization reads it.
 */
package co.normelia.android.models;

import com.google.gson.annotations.SerializedName;

public class IsInstalled {

    @SerializedName("is_installed")
    private boolean isInstalled;

    public void setInstalled(boolean installed) {
        isInstalled = installed;
    }
}
