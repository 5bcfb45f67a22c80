package co.normelia.android.pojos;

import com.google.gson.annotations.SerializedName;

/**
 * Request body for creating or updating a gate. The fields are nested under the "gate" key, as in
 * the other PUT gates/{id} bodies. Unset fields stay null and the API Gson leaves them out, so
 * each caller sends only what it set.
 */
public class RequestGate {

    @SerializedName("gate")
    private GateBody gate = new GateBody();

    public void setAddress1(String address1) {
        gate.address1 = address1;
    }

    public void setDisplayName(String displayName) {
        gate.displayName = displayName;
    }

    public void setZipcode(String zipcode) {
        gate.zipcode = zipcode;
    }

    public void setAutoLockSeconds(Integer autoLockSeconds) {
        gate.autoLockSeconds = autoLockSeconds;
    }

    private static class GateBody {

        @SerializedName("address1")
        String address1;

        @SerializedName("display_name")
        String displayName;

        @SerializedName("zipcode")
        String zipcode;

        /**
         * Boxed so that an unset value is left out rather than sent as 0.
         */
        @SerializedName("auto_lock_seconds")
        Integer autoLockSeconds;
    }
}
