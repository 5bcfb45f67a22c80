/*
 * Gson model of a repetition rule held as three strings: frequency, by-day and until. Every field
 * has @Expose, so a Gson that skips unannotated fields still reads and writes all three.
 */
package co.normelia.android.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Recurrence {
    @Expose
    @SerializedName("frequency")
    String frequency;

    @Expose
    @SerializedName("by_day")
    String byDay;

    @Expose
    @SerializedName("until")
    String until;

    public String getFrequency() {
        return frequency;
    }

    public void setFrequency(String frequency) {
        this.frequency = frequency;
    }

    public String getByDay() {
        return byDay;
    }

    public void setByDay(String byDay) {
        this.byDay = byDay;
    }

    public String getUntil() {
        return until;
    }

    public void setUntil(String until) {
        this.until = until;
    }

    /**
     * Each value is quoted, so with frequency "f", byDay null and until "u" this prints
     * Recurrence{frequency='f', byDay='null', until='u'}. A null therefore looks the same as the
     * text "null".
     */
    @Override
    public String toString() {
        return "Recurrence{" +
                "frequency='" + frequency + '\'' +
                ", byDay='" + byDay + '\'' +
                ", until='" + until + '\'' +
                '}';
    }
}
