/*
 * Gson model of one selectable option: a title, a description and the value string it carries. All
 * three are read-only after parsing.
 */
package co.normelia.android.models;

import com.google.gson.annotations.SerializedName;

public class OptionsItem {

    @SerializedName("title")
    String title;

    @SerializedName("description")
    String description;

    @SerializedName("value")
    String value;

    public String getDescription() {
        return description;
    }

    public String getValue() {
        return value;
    }

    public String getTitle() {
        return title;
    }

}
