/*
 * Wraps the list of form elements under the JSON "form" key. The getter returns that list itself,
 * which is null when the key is absent.
 */
package co.normelia.android.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class Form {

    @SerializedName("form")
    ArrayList<FormElement> forms;

    public ArrayList<FormElement> getForms() {
        return forms;
    }
}
