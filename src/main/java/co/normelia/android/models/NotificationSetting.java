package co.normelia.android.models;

/**
 * One row of the notification settings list. Built locally, never parsed from JSON.
 */
public class NotificationSetting {

    private String title;

    private String description;

    /**
     * True when the notification is muted; the row's switch shows the opposite.
     */
    private boolean mute;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public boolean getMute() {
        return mute;
    }

    public void setMute(boolean mute) {
        this.mute = mute;
    }
}
