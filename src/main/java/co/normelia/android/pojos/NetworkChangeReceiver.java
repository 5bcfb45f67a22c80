/*
 * Broadcast receiver that reads the no-connectivity flag from each delivered intent and only
 * writes a debug log line when connectivity is lost; nothing else is done.
 */
package co.normelia.android.pojos;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.util.Log;

public class NetworkChangeReceiver extends BroadcastReceiver {

    private static final String TAG = "NETWORK_CHANGE_RECEIVER";

        @Override
        public void onReceive(final Context context, final Intent intent) {

                // A missing extra defaults to false, so intents without it count as connected.
                boolean noConnectivity = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
                if (noConnectivity) {
                    Log.d(TAG, "LOST CONNECTIVITY");
                }
        }
}
