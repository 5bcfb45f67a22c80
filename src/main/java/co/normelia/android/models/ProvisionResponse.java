/*
 * Wraps the text under the "xml" key, which stays unparsed here.
 */
package co.normelia.android.models;

import com.google.gson.annotations.SerializedName;

public class ProvisionResponse {

    @SerializedName("xml")
    String xml;

    public String getXml() {
        return xml;
    }

}
