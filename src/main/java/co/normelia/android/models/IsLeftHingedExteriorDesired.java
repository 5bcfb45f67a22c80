/*
 * Carries one hinge flag. The field has no @SerializedName, so its own name is the key Gson uses,
 * "is_left_hinged_exterior_desired".
 */
package co.normelia.android.models;

public class IsLeftHingedExteriorDesired {

    private boolean is_left_hinged_exterior_desired;

    public void setLeftHingedExteriorDesired(boolean isLeftHingedExteriorDesired) {
        this.is_left_hinged_exterior_desired = isLeftHingedExteriorDesired;
    }

    public boolean getLeftHingedExteriorDesired(){
        return is_left_hinged_exterior_desired;
    }

}
