/*
 * Same shape as Setup: a title and a list of Step items, parsed from the title and steps keys.
 */
package co.normelia.android.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class WifiDiagnostics {
    @SerializedName("title")
    String title;

    @SerializedName("steps")
    ArrayList<Step> steps;

    public String getTitle() {
        return title;
    }

    public ArrayList<Step> getSteps() {
        return steps;
    }
}
