/*
 * Checks the main screen's navigation drawer and back-button handling for a logged-in user. Before
 * each test, openMainScreen logs in as Asha and opens MainActivity, which the tests share through
 * main. select passes a drawer menu item to onNavigationItemSelected and returns the next intent
 * the activity started. Each select therefore consumes one started intent. Native graphics mode is
 * set so the header and placeholder bitmaps are real images that sameAs can compare pixel by
 * pixel.
 */
package com.brirarel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.TextView;

import com.root.bloglinkmaster.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainScreenTest extends BackendTest {

    private MainActivity main;

    @Before
    public void openMainScreen() throws Exception {
        Jobs.login("Asha", "female");
        main = Jobs.open(MainActivity.class, new Intent());
    }

    /**
     * getNextStartedActivity removes the intent it returns, so successive selects each see their
     * own intent; an item that starts nothing yields null.
     */
    private Intent select(int item) {
        main.onNavigationItemSelected(((NavigationView) main.findViewById(R.id.nav_view_navigation)).getMenu().findItem(item));
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void drawerHeaderAndItemsOpenTheirScreens() {
        NavigationView navigation = main.findViewById(R.id.nav_view_navigation);
        assertEquals("Asha Tester", ((TextView) navigation.getHeaderView(0).findViewById(R.id.txt_user_name)).getText().toString());
        // For a female user the header photo must be the user_female drawable, compared by pixels
        // rather than by object.
        assertTrue(((BitmapDrawable) ((ImageView) navigation.getHeaderView(0).findViewById(R.id.img_user)).getDrawable())
                .getBitmap().sameAs(((BitmapDrawable) main.getDrawable(R.drawable.user_female)).getBitmap()));

        assertEquals(ProfileActivity.class.getName(), select(R.id.nav_profile).getComponent().getClassName());
        Intent privacy = select(R.id.nav_privacy_policy);
        assertEquals(WebViewActivity.class.getName(), privacy.getComponent().getClassName());
        assertEquals(main.getString(R.string.privacy_policy), privacy.getStringExtra("title"));
        assertEquals("http://server.example/privacy_policy", privacy.getStringExtra("url"));
        Intent share = select(R.id.nav_share);
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        assertTrue(share.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT)
                .endsWith("play.google.com/store/apps/details?id=com.root.bloglinkmaster"));
        assertEquals("market://details?id=com.root.bloglinkmaster", select(R.id.nav_rate_us).getDataString());
        // Registers a browser only for the web store link, then makes Robolectric refuse intents
        // nothing resolves. The market link now fails, so the rate item must fall back to the http
        // link, unlike the first select above.
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW,
                Uri.parse("http://play.google.com/store/apps/details?id=com.root.bloglinkmaster")), browser);
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertEquals("http://play.google.com/store/apps/details?id=com.root.bloglinkmaster", select(R.id.nav_rate_us).getDataString());
    }

    @Test
    public void backClosesTheDrawerThenExitsOnlyOnASecondPressWithinTwoSeconds() {
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        // Opened without animation, so the drawer is open at once.
        drawer.openDrawer(Gravity.START, false);
        main.onBackPressed();
        // computeScroll is called on each check to step the drawer's closing scroll, which nothing
        // else advances here.
        Jobs.waitFor(() -> {
            drawer.computeScroll();
            return !drawer.isDrawerOpen(Gravity.START);
        });
        assertFalse(main.isFinishing());
        main.onBackPressed();
        // With the drawer already closed, the first back only shows the toast and keeps the
        // activity running.
        assertEquals(main.getString(R.string.press_back_again_to_exit), ShadowToast.getTextOfLatestToast());
        // Advancing the looper two seconds lets the press window run out. The next back is then a
        // first press again, and only the one right after it, inside the window, finishes the
        // activity.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        main.onBackPressed();
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }
}
