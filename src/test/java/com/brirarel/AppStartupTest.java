/*
 * Startup tests. One reads the identifiers and flags that app startup writes. The other follows
 * when a push token reaches the server, which happens only on a screen start while the token is
 * marked unsent.
 */
package com.brirarel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import com.brirarel.util.AppPrefs;
import com.brirarel.util.UserPrefs;
import com.root.bloglinkmaster.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class AppStartupTest {

    @Test
    public void deviceIdHashKeyAndTopicSubscriptionAreStored() {
        // Both values are 64 lowercase hex digits, the shape of Hasher's SHA-256 output.
        assertTrue(AppPrefs.getDeviceId().matches("[0-9a-f]{64}"));
        assertTrue(AppPrefs.getHashKey().matches("[0-9a-f]{64}"));
        assertEquals("2.0", AppPrefs.getAppVersion());
        // The subscription flag is read only after pending main-looper work has run.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(AppPrefs.getIsSubscribeToken());
    }

    private static String serverToken(Backend backend) {
        return backend.profiles.get(AppPrefs.getDeviceId()).optString("fcm_token");
    }

    /**
     * get_profile, sent beside update_fcm_token, may answer with the token the server held
     * before, so the mark is checked once the server holds the new one. A token that the push
     * host delivers later is sent on the next start.
     */
    @Test
    public void aStoredPushTokenIsSentOnceAndMarkedSent() throws Exception {
        // This test starts its own backend instead of extending BackendTest. It stops it in
        // finally so the port is freed even when an assertion fails.
        Backend backend = Backend.startLocal();
        try {
            Jobs.login("Asha", "female");
            AppPrefs.setFcmToken("push-1");
            Jobs.open(MainActivity.class, new Intent());
            Jobs.waitFor(() -> serverToken(backend).equals("push-1"));
            Jobs.open(MainActivity.class, new Intent());
            Jobs.waitFor(UserPrefs::isFcmUpdated);

            // Writing the preference directly leaves the sent flag set, so the next start does not
            // send push-2. The list load and the extra wait give it time to, yet the server still
            // holds push-1.
            AppPrefs.setFcmToken("push-2");
            MainActivity again = Jobs.open(MainActivity.class, new Intent());
            RecyclerView list = again.findViewById(R.id.storyListView);
            Jobs.waitFor(() -> list.getChildCount() > 1); // a story beside the footer row
            Thread.sleep(300);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("push-1", serverToken(backend));

            // onNewToken clears the flag, so the following start sends the new token.
            Robolectric.setupService(PushMessagingService.class).onNewToken("push-3");
            Jobs.open(MainActivity.class, new Intent());
            Jobs.waitFor(() -> serverToken(backend).equals("push-3"));
        } finally {
            backend.stop();
        }
    }
}
