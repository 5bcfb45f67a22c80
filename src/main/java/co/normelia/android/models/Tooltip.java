/*
 * A named tooltip text attached to a Step, read from the JSON keys name and text.
 */
package co.normelia.android.models;

import com.google.gson.annotations.SerializedName;

public class Tooltip {

    @SerializedName("name")
    String name;

    @SerializedName("text")
    String text;

    public String getName() {
        return name;
    }

    public String getText() {
        return text;
    }

}
