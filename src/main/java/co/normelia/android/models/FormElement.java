package co.normelia.android.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * One entry of the gate edit form: a label, the selectable options and the currently chosen
 * value, which is compared against OptionsItem.getValue().
 */
public class FormElement {

    @SerializedName("label")
    String label;

    @SerializedName("options")
    ArrayList<OptionsItem> options;

    /**
     * Kept as a string, like OptionsItem.value, so the two compare with equals.
     */
    @SerializedName("value")
    String value;

    public String getLabel() {
        return label;
    }

    public ArrayList<OptionsItem> getOptions() {
        return options;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
