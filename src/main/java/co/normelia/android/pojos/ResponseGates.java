package co.normelia.android.pojos;

import co.normelia.android.models.Gate;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * The account's gates; the list is null when the key is absent.
 */
public class ResponseGates {

    @SerializedName("gates")
    private ArrayList<Gate> gates;

    public ArrayList<Gate> getGates() {
        return gates;
    }
}
