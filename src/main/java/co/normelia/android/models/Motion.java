/*
 * Gson model of a motion report for one gate: whether motion was reported, and the gate's name.
 * Both are read-only.
 */
package co.normelia.android.models;

import com.google.gson.annotations.SerializedName;

public class Motion {

    @SerializedName("motion_reported")
    boolean motion_reported;

    @SerializedName("gate_name")
    String gate_name;

    public boolean getMotionReported() {
        return motion_reported;
    }

    public String getGateName() {
        return gate_name;
    }

}
