/*
 * Holds a single motion sensitivity string, written by setMotionSensitivity and read back by
 * getSensitivity.
 */
package co.normelia.android.models;

public class SensitivityDesired {
    private String motion_sensitivity;

    public void setMotionSensitivity(String motionSensitivity){
        motion_sensitivity = motionSensitivity;
    }

    public String getSensitivity(){
        return motion_sensitivity;
    }

}
