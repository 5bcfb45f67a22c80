/*
 * Root of a Gson-parsed constants response. It groups environments, workflows, gate constants,
 * translations and configurations into one object that is read only through getters.
 */
package co.normelia.android.models;

import com.google.gson.annotations.SerializedName;

//{
//        "environments": <array>,
//        "workflows": <object>,
//        "translations": <object>,
//        "configurations": <object>
//}

public class ApiConstants {

    @SerializedName("environments")
    Environment environments[];

    @SerializedName("workflows")
    Workflows workflows;

    /**
     * The sketch above leaves out the "gates" key. That key carries the GateConstants, such as the
     * motion sensitivity choices.
     */
    @SerializedName("gates")
    GateConstants gateConstants;

    @SerializedName("translations")
    Translations translations;

    @SerializedName("configurations")
    Configurations configurations;

    public Configurations getConfigurations() {
        return configurations;
    }

    /**
     * Returns the parsed array itself, so element changes by a caller show here; null when the key
     * was absent.
     */
    public Environment[] getEnvironments() {
        return environments;
    }

    public GateConstants getGateConstants() {
        return gateConstants;
    }

    public Translations getTranslations() {
        return translations;
    }

    public Workflows getWorkflows() {
        return workflows;
    }

}
