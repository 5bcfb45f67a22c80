/*
 * Stand-in for the garnolix SDK's Logger (a part of the SDK that is missing from its files): the
 * SDK logs a tag and any number of message parts; they go to android.util.Log, joined by spaces.
 */
package com.garnolix.androidsdk.helpers;

import android.util.Log;

public final class Logger {
    private Logger() {
    }

    private static String join(String[] parts) {
        StringBuilder text = new StringBuilder();
        for (String part : parts) {
            if (text.length() > 0) {
                text.append(' ');
            }
            text.append(part);
        }
        return text.toString();
    }

    public static void verbose(String tag, String... parts) {
        Log.v(tag, join(parts));
    }

    public static void debug(String tag, String... parts) {
        Log.d(tag, join(parts));
    }

    public static void info(String tag, String... parts) {
        Log.i(tag, join(parts));
    }

    public static void error(String tag, String... parts) {
        Log.e(tag, join(parts));
    }
}
