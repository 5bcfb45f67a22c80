/*
 * Receives Firebase data messages and reads title, type, alert, environment, gate_id, tag and
 * notification_id from the payload, each with its own default. It then either opens
 * LiveViewActivity directly, drops the message, or posts a system notification. The choice depends
 * on which view NormeLiaApplication reports and on whether gate_id matches the gate saved in
 * SharedPreferences. That gate is stored under a key derived from the requestedServer setting.
 * sharedPreferences is loaded at the start of each message and is also used by setRequestedServer,
 * so that method relies on onMessageReceived having run first.
 */
package co.normelia.android;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import co.normelia.android.activities.GateStoriesActivity;
import co.normelia.android.activities.LiveViewActivity;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMsgService";
    SharedPreferences sharedPreferences;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(TAG, remoteMessage.getData().toString());

        // Reloaded for every message, which also sets the field that setRequestedServer writes
        // through.
        sharedPreferences = getApplication().getSharedPreferences("co.normelia.android_preferences", MODE_PRIVATE);

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Log.d(TAG, "Push notification data: " + remoteMessage.getData());
            String title = "";
            String type = "";
            String alert = "";
            String environment = "";
            int gate_id = -1;
            // The default id is a random 0 to 99 plus the current time in milliseconds truncated
            // to int, so it can be negative. It stays in effect only when the payload carries
            // neither tag nor notification_id.
            int notification_id = new Random().nextInt(100) + (int) System.currentTimeMillis();
            String tag = "";

            // getInt accepts numeric strings. A missing or unparseable key throws JSONException,
            // which leaves the default set above.
            JSONObject message = new JSONObject(remoteMessage.getData());

            try {
                title = message.getString("title");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            try {
                type = message.getString("type");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            try {
                alert = message.getString("alert");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            try {
                environment = message.getString("environment");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            try {
                gate_id = message.getInt("gate_id");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                tag = message.getString("tag");
                // With a tag but no notification_id, the id becomes 0, so notifications with the
                // same tag replace one another. A notification_id, read next, overrides this.
                notification_id = 0;
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                notification_id = message.getInt("notification_id");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            String server = sharedPreferences.getString("requestedServer", "");

            // Example: "production" gives "selectedGateId", "staging" gives
            // "stagingSelectedGateId", and an unset server ("") gives "SelectedGateId".
            String selectedGateId = "SelectedGateId";
            if (server.equals("production")) {
                selectedGateId = "selectedGateId";
            }else{
                selectedGateId = server + selectedGateId;
            }

            // A knock or motion for the gate currently shown in the gate view is handled in place (a knock opens the
            // live view, motion is ignored). Otherwise a knock during installation opens the live view, and anything
            // else is posted as a notification.
            if ((type.equals("knock") || type.equals("motion")) && (NormeLiaApplication.isInGateView() && gate_id != -1 && gate_id == sharedPreferences.getInt(selectedGateId, -1))) {
                if(!type.equals("motion")) {
                    // Stores the push's environment as requestedServer before opening the live
                    // view. Any other value leaves the setting unchanged.
                    if(environment != null) {
                        switch (environment) {
                            case "production":
                                setRequestedServer("production");
                                break;
                            case "staging":
                                setRequestedServer("staging");
                                break;
                            case "integration":
                                setRequestedServer("integration");
                                break;
                        }
                    }
                    Intent intent = new Intent(MyFirebaseMessagingService.this, LiveViewActivity.class);
                    intent.putExtra("fromPush", true);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
            }else if (NormeLiaApplication.isInInstallationView() && type.equals("knock") ) {
                Intent intent = new Intent(MyFirebaseMessagingService.this, LiveViewActivity.class);
                intent.putExtra("fromPush", true);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            } else {
                sendNotification(title, type, alert, gate_id, tag, notification_id, environment);
            }
        }
    }

    /**
     * Knocks open LiveViewActivity and every other type opens GateStoriesActivity, both carrying
     * the gate id and environment as extras. The sound is chosen by type, and the notification is
     * posted under the given tag and id.
     */
    private void sendNotification(String title, String type, String alert, int gate_id, String tag, int notification_id, String env) {
        PendingIntent pendingIntent;
        Intent intent;
        int messageId;
        Uri defaultSoundUri;

        if (type.equals("knock")) {
            intent = new Intent(this, LiveViewActivity.class);
        } else {
            intent = new Intent(this, GateStoriesActivity.class);
        }
        intent.putExtra("fromPush", true);
        intent.putExtra("gateid", gate_id);
        intent.putExtra("environment", env);
        // NEW_TASK lets the activity start from outside an activity context. CLEAR_TOP brings an
        // existing instance forward and removes the activities above it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // A random request code per message keeps each ONE_SHOT pending intent, with its own
        // extras, separate from the others.
        messageId = new Random().nextInt();
        pendingIntent = PendingIntent.getActivity(this, messageId, intent, PendingIntent.FLAG_ONE_SHOT);
        // Types other than knock and motion keep the system default notification sound.
        defaultSoundUri = Settings.System.DEFAULT_NOTIFICATION_URI;
        if (type.equals("knock")) {
            defaultSoundUri = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + getPackageName() + "/" + R.raw.door_buzz);
        } else if (type.equals("motion")) {
            defaultSoundUri = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + getPackageName() + "/" + R.raw.motion_ping);
        }
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.gate_logo)
                .setContentTitle(title)
                .setContentText(alert)
                .setSound(defaultSoundUri)
                .setPriority(1)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);

        Log.d(TAG, title + ": " + alert);
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // A notification with the same tag and id as one already shown replaces it.
        notificationManager.notify(tag, notification_id, notificationBuilder.build());
    }

    public void setRequestedServer(String requestedServer) {
        SharedPreferences.Editor sharedPreferencesEdit = sharedPreferences.edit();
        sharedPreferencesEdit.putString("requestedServer", requestedServer);
        // commit writes synchronously, so the value is stored before the caller goes on to start
        // LiveViewActivity.
        sharedPreferencesEdit.commit();
    }
}
