/*
 * Checks that a like added on the story list and removed on the details screen changes both the
 * count shown at once and the like_count the backend keeps for the first story. The test logs in
 * and opens MainActivity. It likes the first row (44 to 45), opens that story's details and
 * unlikes it there (45 to 44). It then presses back and hands the details result to the main
 * screen, whose first row must show 44 again. serverLikes and likes read the two sides, so each
 * step is checked on the screen and on the backend.
 */
package com.brirarel;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.root.bloglinkmaster.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LikeTest extends BackendTest {

    /**
     * Reads like_count of the backend's first story, the one the list shows in its first row; a
     * JSON error is rethrown as an AssertionError so it fails the test and needs no throws clause.
     */
    private int serverLikes() {
        try {
            return backend.stories.get(0).getInt("like_count");
        } catch (org.json.JSONException e) {
            throw new AssertionError(e);
        }
    }

    private static String likes(View screen) {
        return ((TextView) screen.findViewById(R.id.txt_like_count)).getText().toString();
    }

    @Test
    public void likeInTheListAndUnlikeInTheDetailsReachTheServerAndTheListShowsIt() throws Exception {
        Jobs.login("Asha", "female");
        MainActivity main = Jobs.open(MainActivity.class, new Intent());
        RecyclerView list = main.findViewById(R.id.storyListView);
        Jobs.waitFor(() -> list.getChildCount() > 1); // a story beside the footer row
        View row = list.getChildAt(0);
        assertEquals("44", likes(row));

        row.findViewById(R.id.btn_like).performClick();
        // The row is checked right after the click and the backend is awaited separately, so the
        // shown count and the stored count are tested apart.
        assertEquals("45", likes(row));
        Jobs.waitFor(() -> serverLikes() == 45);

        row.findViewById(R.id.linear_main).performClick();
        // peek leaves the started intent in place for follow and keeps it for receiveResult below,
        // which must match the request the main screen made.
        Intent opened = shadowOf(main).peekNextStartedActivity();
        StoryDetailsActivity details = (StoryDetailsActivity) Jobs.follow(main);
        View detailsView = details.getWindow().getDecorView();
        Jobs.waitFor(() -> likes(detailsView).equals("45"));
        details.findViewById(R.id.btn_like).performClick();
        assertEquals("44", likes(detailsView));
        Jobs.waitFor(() -> serverLikes() == 44);

        details.onBackPressed();
        // Robolectric does not deliver results by itself: the details screen's result code and
        // intent are fed back to the main screen, whose first row must then show 44.
        shadowOf(main).receiveResult(opened, shadowOf(details).getResultCode(), shadowOf(details).getResultIntent());
        Jobs.waitFor(() -> likes(list.getChildAt(0)).equals("44"));
        assertEquals(Activity.RESULT_OK, shadowOf(details).getResultCode());
    }
}
