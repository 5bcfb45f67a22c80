/*
 * Stand-in for Firebase Cloud Messaging (outside code that is not served): the push message that
 * FirebaseMessagingService.onMessageReceived gets. The app's service.MyFirebaseMessagingService
 * (and the older co.normelia.android.MyFirebaseMessagingService) read only getData(). The public
 * constructor lets a test build a push and hand it to onMessageReceived.
 */
package com.google.firebase.messaging;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class RemoteMessage {
    private final Map<String, String> data;

    public RemoteMessage(Map<String, String> data) {
        this.data = data == null
                ? Collections.<String, String>emptyMap()
                : Collections.unmodifiableMap(new LinkedHashMap<>(data));
    }

    /** The push's data payload (never null). */
    public Map<String, String> getData() {
        return data;
    }
}
