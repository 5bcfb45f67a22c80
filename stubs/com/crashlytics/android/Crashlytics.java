/*
 * Stand-in for the Crashlytics crash-reporting service (outside code that is not served): the
 * static calls of activities/GateStoriesActivity (setString, setInt), activities/v2/
 * AccountUpdateActivity.kt and CreateAccountActivity.kt (setString, logException). Nothing is sent
 * anywhere: keys are kept in memory and everything is written to the Android log.
 */
package com.crashlytics.android;

import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;

public final class Crashlytics {
    private static final String TAG = "Crashlytics";
    private static final Map<String, Object> KEYS = new LinkedHashMap<>();

    private Crashlytics() {
    }

    public static void setString(String key, String value) {
        synchronized (KEYS) {
            KEYS.put(key, value);
        }
        Log.d(TAG, "key " + key + " = " + value);
    }

    public static void setInt(String key, int value) {
        synchronized (KEYS) {
            KEYS.put(key, value);
        }
        Log.d(TAG, "key " + key + " = " + value);
    }

    /** Logs the exception together with the keys set so far. */
    public static void logException(Throwable throwable) {
        String keys;
        synchronized (KEYS) {
            keys = KEYS.toString();
        }
        Log.e(TAG, "non-fatal exception, keys " + keys, throwable);
    }
}
