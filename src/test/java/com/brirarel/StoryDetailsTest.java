/*
 * Drives the story detail screen for story 7 against the backend the base class provides, whose
 * stories and config the tests edit directly, with a user logged in before each test. One test
 * checks the fetched counts, that the pending notification with the story's number is cancelled,
 * the share text and the result on leaving. One checks how the image height is scaled to the card
 * width. One checks the claim button both with claim_now off, where it opens the story's slug, and
 * with it on, where it loads the story's link in the screen's own WebView and passes the finishing
 * URL to this package.
 */
package com.brirarel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.brirarel.util.AppPrefs;
import com.root.bloglinkmaster.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class StoryDetailsTest extends BackendTest {

    /**
     * Package that the claim flow with claim_now on hands its final URL to.
     */
    private static final String GAME = "com.moonactive.coinmaster";
    @Before
    public void logIn() throws Exception {
        Jobs.login("Asha", "female");
    }

    private static StoryDetailsActivity open() {
        // The screen takes the story id from the cm_id extra; 7 must be a story the backend holds,
        // because the title the tests wait for comes from it.
        return Jobs.open(StoryDetailsActivity.class, new Intent().putExtra("cm_id", "7"));
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void storyIsFetchedShownSharedAndItsNotificationCancelled() {
        NotificationManager notifications = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        // Posts a notification under id 7, the same number as the story, so the last assert can
        // show that opening the story cancels it.
        notifications.notify(7, new Notification());
        StoryDetailsActivity details = open();
        // The counts are read only after the fetched title shows, so they are the backend's values
        // and not what the layout starts with.
        Jobs.waitFor(() -> text(details, R.id.txt_title).equals("Night spins"));
        assertEquals("91", text(details, R.id.txt_view_count));
        assertEquals("2", text(details, R.id.txt_comment_count));
        assertNull(shadowOf(notifications).getNotification(7));

        details.findViewById(R.id.btn_share).performClick();
        // The click starts a chooser, and the share intent itself is wrapped in its EXTRA_INTENT;
        // its text is the story's slug.
        Intent share = shadowOf(details).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("https://rewards.example/r/7", share.getStringExtra(Intent.EXTRA_TEXT));

        // Pressing the action bar's home item must set RESULT_OK and finish the screen.
        shadowOf(details).clickMenuItem(android.R.id.home);
        assertEquals(Activity.RESULT_OK, shadowOf(details).getResultCode());
        assertTrue(details.isFinishing());
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void storyImageFitsTheCardWidthInPixels() throws Exception {
        for (JSONObject story : backend.stories) {
            // Only story 7 gets an image of 200 by 100, a 2 to 1 ratio, and this is done before
            // the screen opens so its first fetch already carries the size.
            if (story.getString("cm_id").equals("7")) story.put("image", "7.jpg").put("width", 200).put("height", 100);
        }
        StoryDetailsActivity details = open();
        View image = details.findViewById(R.id.img_story);
        Jobs.waitFor(() -> image.getVisibility() == View.VISIBLE);
        int screenWidth = details.getResources().getDisplayMetrics().widthPixels;
        // The height keeps the 200:100 ratio over the screen width less 8 plus 20 on each side;
        // for example a 720-pixel screen gives (720 - 56) * 100 / 200 = 332, and multiplying
        // before dividing keeps integer division from losing the fraction early.
        assertEquals((screenWidth - 2 * (8 + 20)) * 100 / 200, image.getLayoutParams().height);
    }

    @Test
    public void claimOpensTheSlugOrWithClaimNowLoadsTheLinkAndHandsOnASuccessUrl() throws Exception {
        ResolveInfo game = new ResolveInfo();
        game.activityInfo = new ActivityInfo();
        game.activityInfo.packageName = GAME;
        game.activityInfo.name = "Launcher";
        // Registers a launcher activity for the package, so the package manager can resolve it and
        // the handed-on intent below gets a component in that package.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(GAME), game);
        StoryDetailsActivity details = open();
        Jobs.waitFor(() -> text(details, R.id.txt_title).equals("Night spins"));
        details.findViewById(R.id.btn_claim_now).performClick();
        // With claim_now still off, the claim starts an activity whose data is the story's slug.
        assertEquals("https://rewards.example/r/7", shadowOf(details).getNextStartedActivity().getDataString());

        // The new claim_now setting reaches the screen only after a refresh stores it in AppPrefs,
        // which is why the click waits for getClaimNow.
        backend.config.getJSONObject("settings").put("claim_now", true);
        details.refresh();
        Jobs.waitFor(AppPrefs::getClaimNow);
        details.findViewById(R.id.btn_claim_now).performClick();
        WebView page = ReflectionHelpers.getField(details, "webView");
        // With claim_now on, the story's link is loaded in the activity's own WebView instead of
        // being opened elsewhere.
        assertEquals("http://rewards.example/claim/7", shadowOf(page).getLastLoadedUrl());
        // The page client claims the success URL (shouldOverrideUrlLoading returns true) and
        // starts the package's activity with that URL as data.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "https://rewards.example/done"));
        Intent handedOn = shadowOf(details).getNextStartedActivity();
        assertEquals(GAME, handedOn.getComponent().getPackageName());
        assertEquals("https://rewards.example/done", handedOn.getDataString());

        // Leaving with back also reports RESULT_OK.
        details.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(details).getResultCode());
    }
}
