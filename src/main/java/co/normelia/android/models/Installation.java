/*
 * Gson model of installation instructions: a title and its list of Step entries in JSON order,
 * read only through getters.
 */
package co.normelia.android.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class Installation{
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
