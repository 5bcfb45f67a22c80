/*
 * Stand-in for Firebase Cloud Messaging (outside code that is not served): the service that the
 * app's service.MyFirebaseMessagingService (and the older co.normelia.android.MyFirebaseMessagingService)
 * extend, overriding onNewToken (calling super) and onMessageReceived. No push service is behind
 * it: nothing calls these methods except a test that delivers a RemoteMessage itself.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    /** A new registration token was issued. */
    public void onNewToken(String token) {
    }

    /** A push arrived. */
    public void onMessageReceived(RemoteMessage message) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
