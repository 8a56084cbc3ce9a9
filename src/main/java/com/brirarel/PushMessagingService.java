/*
 * Handles push token changes and incoming data messages. A new token is saved and flagged as not
 * yet sent, so a later app start can send it on. A message posts a notification unless
 * notifications are switched off. Its sound, vibration and light follow the user's preferences,
 * and tapping it starts the splash screen with the full data map attached as JSON.
 */
package com.brirarel;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.brirarel.util.AppPrefs;
import com.brirarel.util.UserPrefs;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.root.bloglinkmaster.R;

import org.json.JSONObject;

import java.util.Map;

/**
 * Keeps the push token and shows a notification for each new story; tapping it opens the app on
 * that story.
 */
public class PushMessagingService extends FirebaseMessagingService {

    /**
     * The builder and the channel created on Android 8.0 and later use this same id, so the
     * notification is posted to that channel.
     */
    private static final String CHANNEL_ID = "stories";

    @Override
    public void onNewToken(String token) {
        AppPrefs.setFcmToken(token);
        UserPrefs.setFcmUpdated(false);
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        if (!AppPrefs.getNotificationIsShow()) {
            return;
        }
        Map<String, String> data = message.getData();
        // cm_id must be a decimal integer, because a missing or non-numeric value makes parseInt
        // throw. It serves as both the pending intent's request code and the notification id. A
        // second message for the same story therefore replaces the first notification and, through
        // FLAG_UPDATE_CURRENT, its extras.
        int id = Integer.parseInt(data.get("cm_id"));
        String title = data.get("title") != null ? data.get("title") : getString(R.string.app_name);

        Intent intent = new Intent(this, SplashActivity.class);
        intent.putExtra("is_notification", true);
        intent.putExtra("notification_data", new JSONObject(data).toString());
        PendingIntent pendingIntent = PendingIntent.getActivity(this, id, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // Sound and vibration bits are OR-ed in one at a time; with both turned off, 0 leaves the
        // notification silent.
        int defaults = 0;
        if (AppPrefs.getNotificationIsSound()) {
            defaults |= Notification.DEFAULT_SOUND;
        }
        if (AppPrefs.getNotificationIsVibrate()) {
            defaults |= Notification.DEFAULT_VIBRATE;
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(title)
                .setContentText(data.get("message"))
                .setDefaults(defaults)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);
        if (AppPrefs.getNotificationIsLight()) {
            // The light colour comes from preferences, and the LED blinks one second on and one
            // second off.
            builder.setLights(AppPrefs.getNotificationLight(), 1000, 1000);
        }

        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
        }
        manager.notify(id, builder.build());
    }
}
