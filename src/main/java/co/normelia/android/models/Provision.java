/*
 * Same shape as Installation: a title and a list of Step entries parsed from "title" and "steps",
 * read through getters.
 */
package co.normelia.android.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class Provision {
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
