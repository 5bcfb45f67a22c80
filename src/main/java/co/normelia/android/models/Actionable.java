package co.normelia.android.models;

import com.google.gson.annotations.SerializedName;

/**
 * The banner a gate's state asks the app to show: a context (colour), an optional custom action
 * the banner opens, an icon and a text.
 */
public class Actionable {

    @SerializedName("context")
    private String context;

    @SerializedName("custom_action")
    private String customAction;

    @SerializedName("icon")
    private String icon;

    @SerializedName("text")
    private String text;

    public String getContext() {
        return context;
    }

    public void setContext(String context) {
        this.context = context;
    }

    public String getCustomAction() {
        return customAction;
    }

    public void setCustomAction(String customAction) {
        this.customAction = customAction;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    @Override
    public String toString() {
        return "Actionable{" +
                "context='" + context + '\'' +
                ", customAction='" + customAction + '\'' +
                ", icon='" + icon + '\'' +
                ", text='" + text + '\'' +
                '}';
    }
}
