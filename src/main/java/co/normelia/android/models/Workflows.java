/*
 * Bundles four workflow sections (installation, provision, setup and wifi diagnostics) parsed from
 * their JSON keys. Each getter returns null when its section is missing, so callers must check
 * before using it.
 */
package co.normelia.android.models;

import com.google.gson.annotations.SerializedName;

public class Workflows {

    @SerializedName("installation")
    Installation installation;

    @SerializedName("provision")
    Provision provision;

    @SerializedName("setup")
    Setup setup;

    @SerializedName("wifi_diagnostics")
    WifiDiagnostics wifiDiagnostics;

    public Installation getInstallation() {
        return installation;
    }

    public Provision getProvision() {
        return provision;
    }

    public Setup getSetup() {
        return setup;
    }

    public WifiDiagnostics getWifiDiagnostics() {
        return wifiDiagnostics;
    }
}
