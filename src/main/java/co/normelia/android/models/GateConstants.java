/*
 * Gson model of gate constants: the list of motion sensitivity values under "motion_sensitivity",
 * which is null if absent.
 */
package co.normelia.android.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class GateConstants {

    @SerializedName("motion_sensitivity")
    ArrayList<String> motionSensitivity;

    public ArrayList<String> getMotionSensitivity(){
        return motionSensitivity;
    }

}
