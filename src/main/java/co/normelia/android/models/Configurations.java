/*
 * Gson model of the configurations block that holds the Pusher key string; the setter lets code
 * replace the key after parsing.
 */
package co.normelia.android.models;

import com.google.gson.annotations.SerializedName;

public class Configurations {

    @SerializedName("pusher_key")
    String pusherKey;

    public String getPusherKey() {
        return pusherKey;
    }

    public void setPusherKey(String pusherKey) {
        this.pusherKey = pusherKey;
    }
}
