package co.normelia.android.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A tenant's access schedule. The times are kept as raw UTC strings; TenantAccess parses and
 * formats them.
 */
public class TenantEvent {

    @Expose
    @SerializedName("starts_at")
    private String startsAt;

    @Expose
    @SerializedName("ends_at")
    private String endsAt;

    @Expose
    @SerializedName("recurrence")
    private Recurrence recurrence;

    public String getStartsAt() {
        return startsAt;
    }

    public void setStartsAt(String startsAt) {
        this.startsAt = startsAt;
    }

    public String getEndsAt() {
        return endsAt;
    }

    public void setEndsAt(String endsAt) {
        this.endsAt = endsAt;
    }

    public Recurrence getRecurrence() {
        return recurrence;
    }

    public void setRecurrence(Recurrence recurrence) {
        this.recurrence = recurrence;
    }

    @Override
    public String toString() {
        return "TenantEvent{" +
                "startsAt='" + startsAt + '\'' +
                ", endsAt='" + endsAt + '\'' +
                ", recurrence=" + recurrence +
                '}';
    }
}
