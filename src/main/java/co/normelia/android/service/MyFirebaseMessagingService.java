/*
 * Receives Firebase Cloud Messaging callbacks and turns them into stored preferences and system
 * notifications. A new registration token is saved to shared preferences under PUSH_TOKEN. Each
 * data message is read field by field from its data map, may store a requested server name, and is
 * handed to sendNotification. sendNotification first makes sure the three notification channels
 * exist, then picks the target activity, sound and channel from the event type, and posts the
 * notification under the tag and id taken from the payload. No state is kept in fields; values
 * pass only through method arguments and preferences.
 */
package co.normelia.android.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import co.normelia.android.R;
import co.normelia.android.activities.GateStoriesActivity;
import co.normelia.android.activities.LiveViewActivity;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = MyFirebaseMessagingService.class.getSimpleName();
    /** Where the token waits in the app's preferences until BaseActivity sends it to the session. */
    public static final String PUSH_TOKEN = "pushToken";

    /**
     * Called by Firebase when the device token is issued or rotated. apply() updates the in-memory
     * preferences at once and writes to disk in the background, so this callback is not blocked.
     */
    @Override
    public void onNewToken(String s) {
        super.onNewToken(s);
        Log.d(TAG, "onNewToken: " + s);
        getSharedPreferences(getPackageName() + "_preferences", Context.MODE_PRIVATE).edit().putString(PUSH_TOKEN, s).apply();
    }

    /**
     * Only data messages with at least one key are handled; an empty data map posts nothing. Each
     * field is read in its own try block, so a missing key leaves just that field at its default
     * (empty string, or -1 for gate_id) and the notification is still built.
     */
    @Override
    public void onMessageReceived(RemoteMessage message) {

        Log.d(TAG, message.getData().toString());

        if (message.getData().size() > 0) {
            Log.d(TAG, "Push notification data: " + message.getData());
            // Default id for when the payload names none: a random 0 to 99 plus the current time
            // cast to int. The cast keeps only the low 32 bits, so the value can be negative. It
            // only needs to differ between pushes so that they don't replace each other.
            int notification_id = new Random().nextInt(100) + (int) System.currentTimeMillis();
            // The JSONObject is built from the string map, so every value is a string; getInt
            // still accepts a numeric string such as "12".
            JSONObject remoteMessage = new JSONObject(message.getData());
            String title = "";
            String event_name = "";
            String alert = "";
            String environment = "";
            int gate_id = -1;
            String tag = "";

            try {title = remoteMessage.getString("title");} catch (JSONException e) {e.printStackTrace();}
            try {event_name = remoteMessage.getString("type");} catch (JSONException e) {e.printStackTrace();}
            try {alert = remoteMessage.getString("alert");} catch (JSONException e) {e.printStackTrace();}
            try {environment = remoteMessage.getString("environment");} catch (JSONException e) {e.printStackTrace();}
            try {gate_id = remoteMessage.getInt("gate_id");} catch (JSONException e) {e.printStackTrace();}
            // A tagged notification without a server id uses id 0
            try {tag = remoteMessage.getString("tag"); notification_id = 0;} catch (JSONException e) {e.printStackTrace();}
            // This read runs after the tag line, so an explicit notification_id always wins. For
            // example, {tag:"a"} gives id 0, {tag:"a", notification_id:"5"} gives id 5, and a
            // payload with neither key keeps the random default.
            try {notification_id = remoteMessage.getInt("notification_id");} catch (JSONException e) {e.printStackTrace();}

            // Only the three known names are written to preferences. Any other value, or a missing
            // one, leaves the stored server choice unchanged.
            if (environment != null && !environment.isEmpty()) {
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

            sendNotification(title, event_name, alert, gate_id, tag, notification_id, environment);

        }
    }

    /**
     * Builds and posts one notification. Channels are created first because on Android 8+ a
     * notification posted to a channel id that does not exist is not shown.
     */
    private void sendNotification(String title, String event_name, String alert, int gate_id, String tag, int id, String environment) {

        // 网络 Android 8+ 设备上运行的应用程序，必须将所有通知发布到 NotificationChannel

        // 增加不同通道的消息，不同通道消息声音不一样
        createNotificationChannels();

        Intent intent;

        // event_name defaults to an empty string, so this comparison and the switch below never
        // see null. A knock opens the live view and also receives the event name; every other type
        // opens the gate stories screen.
        if (event_name.equalsIgnoreCase("knock")) {
            intent = new Intent(this, LiveViewActivity.class);
            intent.putExtra("event_name", event_name);
        } else {
            intent = new Intent(this, GateStoriesActivity.class);
        }
        intent.putExtra("from_push", true);
        intent.putExtra("gate_id", gate_id);
        intent.putExtra("environment", environment);
        // NEW_TASK is needed to start an activity from a service context. CLEAR_TOP brings an
        // existing instance of the target activity to the front and removes the activities above
        // it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The request code is random, so each push gets its own PendingIntent with its own
        // extras; FLAG_ONE_SHOT lets it fire only once.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, new Random().nextInt(), intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
        // This is the sound for unknown event types; knock and motion replace it with their
        // bundled raw sounds. On Android 8+ the channel's own sound is what plays, so the sound
        // set on the builder matters only on older releases.
        Uri defaultSoundUri = Settings.System.DEFAULT_NOTIFICATION_URI;

        NotificationCompat.Builder notificationBuilder = null;

        // The lowercased type selects the channel, so "Motion" and "motion" go to the same
        // channel. These channel ids must match the ones created in createNotificationChannels.
        switch (event_name.toLowerCase()){
            case "knock":
                defaultSoundUri = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.doorknock);
                notificationBuilder = new NotificationCompat.Builder(this, getString(R.string.notification_channel_id_knock));
                break;
            case "motion":
                defaultSoundUri = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.motiondetected);
                notificationBuilder = new NotificationCompat.Builder(this, getString(R.string.notification_channel_id_motion));
                break;
            default:
                notificationBuilder = new NotificationCompat.Builder(this, getString(R.string.notification_channel_id));
                break;
        }

        // Auto-cancel dismisses the notification when it is tapped, which is also when the
        // one-shot PendingIntent fires.
        notificationBuilder.setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(title)
                .setContentText(alert)
                .setSound(defaultSoundUri)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);

        Log.d(TAG, title + ": " + alert);

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Tag and id together identify the notification, so a later push with the same pair
        // replaces this one instead of adding a new entry.
        notificationManager.notify(tag, id, notificationBuilder.build());
    }

    /**
     * Stores the server name chosen by a push under the requestedServer key. apply() changes the
     * in-memory copy immediately and saves it to disk asynchronously.
     */
    public void setRequestedServer(String requestedServer) {
        SharedPreferences.Editor editor = getApplication().getSharedPreferences("co.normelia.android_preferences", Context.MODE_PRIVATE).edit();
        editor.putString("requestedServer", requestedServer);
        editor.apply();
    }

    // 创建消息 Channels
    private void createNotificationChannels() {

        // 网络 Android 8+ 设备上运行的应用程序，必须将所有通知发布到 NotificationChannel
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return;

        // Below Android 8 the method has already returned, since channels don't exist there.
        // Creating a channel whose id already exists changes only its name and description, never
        // its sound or importance. Calling this on every push is therefore repeatable, and a new
        // sound needs a new channel id.
        NotificationManager notificationManager = getSystemService(NotificationManager.class);
        // These attributes are shared by the motion and knock channels, so their sounds play with
        // notification usage.
        AudioAttributes attributes = new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                .setContentType(AudioAttributes.CONTENT_TYPE_UNKNOWN)
                .build();

        // The default channel keeps the system notification sound. All three channels use default
        // importance.
        NotificationChannel Default = new NotificationChannel(
                getString(R.string.notification_channel_id),
                getString(R.string.notification_channel_name),
                NotificationManager.IMPORTANCE_DEFAULT
        );
        Default.setDescription(getString(R.string.notification_channel_description));
        notificationManager.createNotificationChannel(Default);


        // Used for motion events. Its raw sound is the same one that sendNotification sets on the
        // builder for older releases.
        NotificationChannel motion_Detected = new NotificationChannel(
                getString(R.string.notification_channel_id_motion),
                getString(R.string.notification_channel_name_motion),
                NotificationManager.IMPORTANCE_DEFAULT
        );
        motion_Detected.setDescription(getString(R.string.notification_channel_description_motion));
        motion_Detected.setSound(Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.motiondetected),attributes);
        getSystemService(NotificationManager.class).createNotificationChannel(motion_Detected);

        // Used for knock events, with the door knock sound fixed when the channel is first
        // created.
        NotificationChannel knock = new NotificationChannel(
                getString(R.string.notification_channel_id_knock),
                getString(R.string.notification_channel_name_knock),
                NotificationManager.IMPORTANCE_DEFAULT
        );
        knock.setDescription(getString(R.string.notification_channel_description_knock));
        knock.setSound(Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.doorknock),attributes);
        getSystemService(NotificationManager.class).createNotificationChannel(knock);
    }
}
