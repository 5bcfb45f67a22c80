/*
 * Pairs a title with a list of Step items under the JSON keys title and steps. Either getter
 * returns null when its key is absent.
 */
package co.normelia.android.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class Setup {
    @SerializedName("title")
    String title;

    @SerializedName("steps")
    ArrayList<Step> steps;

    public ArrayList<Step> getSteps() {
        return steps;
    }

    public String getTitle() {
        return title;
    }
}
