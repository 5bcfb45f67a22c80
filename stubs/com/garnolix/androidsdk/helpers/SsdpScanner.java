/*
 * Stand-in for the garnolix SDK's SsdpScanner (a part of the SDK that is missing from its files):
 * only what its callers use, the SsdpDevice found by an SSDP search (SsdpSearch extends this class,
 * so SsdpSearch.SsdpDevice is the same type).
 */
package com.garnolix.androidsdk.helpers;

import org.json.JSONException;
import org.json.JSONObject;

public class SsdpScanner {
    public static class SsdpDevice {
        /** The whole M-SEARCH answer, as received. */
        public final String responseText;
        /** Its LOCATION header: the device description URL. */
        public final String location;
        /** Its ST header: the search target that matched. */
        public final String searchTarget;
        /** The description document fetched from location, or null. */
        public String description;
        /** The deviceType of that description, or null. */
        public String deviceType;

        public SsdpDevice(String responseText, String location, String searchTarget) {
            this.responseText = responseText;
            this.location = location;
            this.searchTarget = searchTarget;
        }

        public JSONObject toJson() {
            JSONObject json = new JSONObject();
            try {
                json.put("query", responseText);
                json.put("location", location);
                json.put("searchTarget", searchTarget);
                json.put("deviceType", deviceType);
                json.put("description", description);
            } catch (JSONException e) {
                Logger.error("SsdpDevice", String.valueOf(e));
            }
            return json;
        }
    }
}
