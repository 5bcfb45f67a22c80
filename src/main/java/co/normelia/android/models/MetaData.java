/*
 * Holds battery status text and a Label. The Gate constructor pre-fills the label for gates built
 * in code.
 */
package co.normelia.android.models;

import com.google.gson.annotations.SerializedName;

public class MetaData {
    @SerializedName("battery_status")
    String batteryStatus;

    @SerializedName("label")
    Label label;

    public Label getLabel() {
        return label;
    }

}
