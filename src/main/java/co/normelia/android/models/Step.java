/*
 * Describes one entry of a Setup or WifiDiagnostics steps list. It holds body, subtitle, action
 * and custom action strings, an asset URL and an optional Tooltip, all read from JSON and exposed
 * read-only.
 */
package co.normelia.android.models;

import com.google.gson.annotations.SerializedName;

public class Step {
    @SerializedName("body")
    String body;

    @SerializedName("action")
    String action;

    @SerializedName("asset_url")
    String assetUrl;

    /**
     * Null when the step carries no tooltip key.
     */
    @SerializedName("tooltip")
    Tooltip tooltip;

    @SerializedName("subtitle")
    String subtitle;

    @SerializedName("custom_action")
    String customAction;

    public String getAssetUrl() {
        return assetUrl;
    }

    public String getBody() {
        return body;
    }

    public String getAction() {
        return action;
    }

    public String getCustomAction() {
        return customAction;
    }

    public Tooltip getTooltip() {
        return tooltip;
    }

    public String getSubtitle() {
        return subtitle;
    }
}
