/*
 * Holds support_enabled_at text; Gson uses the field name as the key, and only a setter exists.
 */
package co.normelia.android.models;

public class IsSupportEnabled {

    private String support_enabled_at;

    public void setSupportEnabledAt(String isSupportEnabled) {
        this.support_enabled_at = isSupportEnabled;
    }
}
