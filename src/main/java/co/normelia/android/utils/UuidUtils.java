package co.normelia.android.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * A random device UUID made on first use and kept for the life of the install.
 */
public final class UuidUtils {
    private static final String PREFS_NAME = "device_uuid";
    private static final String KEY_DEVICE_UUID = "device_uuid";

    private UuidUtils() {
    }

    /**
     * Stays the same until the app data is cleared or the app is reinstalled. The old login sends
     * it (plus "x") as the session password, so it must not change between launches. Kept in its
     * own preferences file, apart from PersistService's data.
     */
    public static synchronized String getDeviceUuid(Context context) {
        SharedPreferences preferences = context.getApplicationContext()
                .getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String uuid = preferences.getString(KEY_DEVICE_UUID, null);
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            preferences.edit().putString(KEY_DEVICE_UUID, uuid).apply();
        }
        return uuid;
    }
}
