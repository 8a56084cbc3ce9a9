/*
 * Checks the push messaging service. A new token must be saved in AppPrefs. A data message must
 * post a notification whose id is its cm_id and whose tap starts SplashActivity with the message's
 * data. The notification is read back from Robolectric's NotificationManager shadow, and the
 * intent saved in its content PendingIntent is inspected.
 */
package com.brirarel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import com.brirarel.util.AppPrefs;
import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    @Test
    public void aPushPostsItsNotificationWhoseTapOpensThatStory() throws Exception {
        PushMessagingService service = Robolectric.setupService(PushMessagingService.class);
        service.onNewToken("push-token");
        assertEquals("push-token", AppPrefs.getFcmToken());

        Map<String, String> data = new HashMap<>();
        data.put("cm_id", "7");
        data.put("notification_type", "new_cm_post");
        data.put("title", "New reward");
        data.put("message", "Night spins");
        // The message has only a data map and no notification block, so the title and text checked
        // below must come from the title and message keys.
        service.onMessageReceived(new RemoteMessage(data));

        // Looked up by id 7, the cm_id of the message.
        Notification notification = shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class))
                .getNotification(7);
        assertEquals("New reward", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Night spins", notification.extras.getString(Notification.EXTRA_TEXT));
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(SplashActivity.class.getName(), tap.getComponent().getClassName());
        assertTrue(tap.getBooleanExtra("is_notification", false));
        // notification_data must carry the message fields back as JSON; StartTest shows the same
        // JSON leading to story 7 from the splash screen.
        JSONObject story = new JSONObject(tap.getStringExtra("notification_data"));
        assertEquals("new_cm_post", story.getString("notification_type"));
        assertEquals("7", story.getString("cm_id"));
    }
}
