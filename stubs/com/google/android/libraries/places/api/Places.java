/*
 * Stand-in for the Places SDK for Android (com.google.android.libraries.places:places), which is
 * not served: Places, the entry point. Only the members the app calls. The places come from a
 * stand-in of Google's Maps web services whose base URL the system property normelia.google.url
 * names (the app's API stand-in serves them).
 */
package com.google.android.libraries.places.api;

import android.content.Context;

import com.google.android.libraries.places.api.net.PlacesClient;
import com.google.android.libraries.places.internal.PlaceSource;

public final class Places {
    private Places() {
    }

    /** Keeps the API key that every request sends. */
    public static void initialize(Context context, String apiKey) {
        if (apiKey == null || apiKey.isEmpty()) {
            throw new IllegalArgumentException("API key must not be empty.");
        }
        PlaceSource.setApiKey(apiKey);
    }

    /** A client for the current place; initialize must have run first. */
    public static PlacesClient createClient(Context context) {
        if (PlaceSource.getApiKey() == null) {
            throw new IllegalStateException("Places must be initialized first.");
        }
        return new PlaceSource.Client(context.getApplicationContext());
    }
}
