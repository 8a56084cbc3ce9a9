/*
 * Checks ad placement on the home list under settings turned on at runtime: a banner, rows of
 * other view types mixed in among the stories, and a story's details screen delayed on every third
 * open.
 */
package com.brirarel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.root.bloglinkmaster.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdsTest extends BackendTest {

    @Test
    public void bannerNativeRowsAndAnInterstitialOnEveryThirdDetailsOpen() throws Exception {
        JSONObject settings = backend.config.getJSONObject("settings");
        settings.getJSONObject("facebook_ads").put("AdBanner", true).put("AdNative", true).put("AdNativeCount", 2)
                .put("AdInterstitial", true).put("AdInterstitialCount", 3);
        // The changed settings go through the app's own settings path. The static ad fields are
        // then reset so no ad state from an earlier test carries over.
        MyApplication.applySettings(RuntimeEnvironment.getApplication(), new JSONObject().put("settings", settings), true);
        MyApplication.lastAdType = MyApplication.adTypeNone;
        MyApplication.defaultAdType = 0;
        Jobs.login("Asha", "female");
        MainActivity main = Jobs.open(MainActivity.class, new Intent());
        RecyclerView list = main.findViewById(R.id.storyListView);
        Jobs.waitFor(() -> main.findViewById(R.id.adView).getVisibility() == View.VISIBLE);
        Jobs.waitFor(() -> list.getAdapter().getItemCount() > 3 && list.getAdapter().getItemViewType(2) == 1);
        assertEquals(2, list.getAdapter().getItemViewType(1));

        View story = list.getChildAt(0).findViewById(R.id.linear_main);
        // getNextStartedActivity consumes the intent it returns, so each check sees only the start
        // caused by its own click.
        for (int open = 1; open <= 2; open++) {
            story.performClick();
            assertNotNull(shadowOf(main).getNextStartedActivity());
        }
        story.performClick();
        // The third click starts nothing at once. The details screen starts only after the main
        // looper runs further, and peek waits for it without consuming it.
        assertNull(shadowOf(main).getNextStartedActivity());
        Jobs.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        assertEquals(StoryDetailsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
