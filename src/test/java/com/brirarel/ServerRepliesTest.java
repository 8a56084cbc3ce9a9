/*
 * Checks how the app handles any backend reply, using the comment list of story 7 as the caller: a
 * maintenance reply, an unauthorized reply and the settings block. logIn runs before each test.
 * Each test changes the backend's config or replaces the backend, then opens the screen and checks
 * where the app goes and what it stores.
 */
package com.brirarel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.brirarel.util.AppPrefs;
import com.brirarel.util.UserPrefs;
import com.root.bloglinkmaster.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

/** What every reply can carry: a 503, a 401, and the settings. */
@RunWith(RobolectricTestRunner.class)
public class ServerRepliesTest extends BackendTest {

    @Before
    public void logIn() throws Exception {
        Jobs.login("Asha", "female");
    }

    private static CommentListActivity openComments() {
        return Jobs.open(CommentListActivity.class, new Intent().putExtra("cm_id", "7"));
    }

    @Test
    public void maintenanceReplyOpensWorkInProgressAndEndsTheCaller() throws Exception {
        // With maintenance on, the comment screen must finish and hand over to
        // WorkInProgressActivity with the configured message and image.
        backend.config.put("maintenance", true);
        CommentListActivity comments = openComments();
        Jobs.waitFor(comments::isFinishing);
        WorkInProgressActivity notice = (WorkInProgressActivity) Jobs.follow(comments);
        assertEquals(backend.config.getString("maintenance_message"),
                ((TextView) notice.findViewById(R.id.txt_message)).getText().toString());
        assertEquals(backend.config.getString("maintenance_image"), notice.getIntent().getStringExtra("image"));
    }

    @Test
    public void unauthorizedReplyLogsOutAndOpensTheLoginForm() throws Exception {
        // The backend used by logIn is stopped and a new one started, and the app's reply to it
        // must follow the unauthorized path below.
        backend.stop();
        backend = Backend.startLocal();
        CommentListActivity comments = openComments();
        Jobs.waitFor(comments::isFinishing);
        Intent login = shadowOf(comments).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // CLEAR_TASK must be set so the login form replaces the whole back stack.
        assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertFalse(UserPrefs.isLoggedIn());
        assertEquals("", UserPrefs.getUserToken());
        assertEquals(comments.getString(R.string.unauthorized), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void settingsAreAppliedAndANewerVersionAsksForTheUpdate() throws Exception {
        JSONObject settings = backend.config.getJSONObject("settings");
        // Each setting given here is checked below in AppPrefs or through the update dialog.
        settings.getJSONObject("facebook_ads").put("AdBanner", true).put("AdInterstitialCount", 5);
        settings.getJSONObject("airpush_ads").put("AdInterstitial", true);
        settings.put("rating_count", 4).put("package_name", "com.example.rewards").put("claim_now", true)
                .getJSONObject("version_info").put("latest_version", "2.0.1").put("message", "Please update");
        CommentListActivity comments = openComments();
        // claim_now is awaited as the sign that the settings were applied; the other values are
        // asserted only after it.
        Jobs.waitFor(AppPrefs::getClaimNow);
        assertTrue(AppPrefs.getFbDisplayBanner());
        assertEquals(5, (int) AppPrefs.getFbInterstitialCount());
        assertTrue(AppPrefs.getApDisplayInterstitial());
        assertEquals(4, (int) AppPrefs.getRatingCount());

        // With latest_version 2.0.1 an update dialog with the given message must show, and its
        // positive button opens the store page of package_name from the settings, not the app's
        // own package.
        AlertDialog update = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Please update", ((TextView) update.findViewById(android.R.id.message)).getText().toString());
        update.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("market://details?id=com.example.rewards", shadowOf(comments).getNextStartedActivity().getDataString());
    }
}
