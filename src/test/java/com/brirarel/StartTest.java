/*
 * Checks how the splash screen routes a launch that carries notification data. A new device
 * reaches the login form after the delay. A logged-in device reaches the main screen, which opens
 * the notified story. Back during the splash stops it. launch opens the launcher intent with the
 * same extras a notification tap carries, naming story 7.
 */
package com.brirarel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;

import com.root.bloglinkmaster.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends BackendTest {

    private static Activity launch() throws Exception {
        String app = RuntimeEnvironment.getApplication().getPackageName();
        return Jobs.open(RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(app)
                .putExtra("is_notification", true)
                .putExtra("notification_data", "{\"notification_type\":\"new_cm_post\",\"cm_id\":\"7\"}"));
    }

    @Test
    public void newDeviceReachesLoginForm() throws Exception {
        Activity splash = launch();
        // Nothing has started after two seconds and the login form has after one more, so on this
        // path the handover comes between two and three seconds.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertNull(shadowOf(splash).getNextStartedActivity());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Activity login = Jobs.follow(splash);
        assertTrue(login instanceof LoginActivity);
        assertTrue(splash.isFinishing());
        assertEquals("Submit", ((Button) login.findViewById(R.id.btn_submit)).getText().toString());
    }

    @Test
    public void loggedInDeviceReachesMainScreenAndOpensTheNotifiedStory() throws Exception {
        Jobs.login("Asha", "female");
        Activity splash = launch();
        // For a logged-in device one second is enough for the splash to hand over to MainActivity.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Activity main = Jobs.follow(splash);
        assertTrue(main instanceof MainActivity);
        // The main screen must pass the notification's cm_id 7 on to StoryDetailsActivity, using
        // request code 777.
        ShadowActivity.IntentForResult details = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(StoryDetailsActivity.class.getName(), details.intent.getComponent().getClassName());
        assertEquals("7", details.intent.getStringExtra("cm_id"));
        assertEquals(777, details.requestCode);
    }

    @Test
    public void backDuringSplashCancelsIt() throws Exception {
        Activity splash = launch();
        splash.onBackPressed();
        // Five seconds is past the delay seen above, so a start that back did not cancel would
        // show up here.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertTrue(splash.isFinishing());
    }
}
