/*
 * Tests the home story list against the local backend: paging and pull-to-refresh, the cached
 * first page when offline, the failed and empty states with retry, and the card that replaces the
 * list. Each test logs in first. The helpers read the list's rows and the state view placed in the
 * optional layout.
 */
package com.brirarel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.root.bloglinkmaster.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HomeListTest extends BackendTest {

    /**
     * Set by open; each call replaces both with the new screen's views.
     */
    private MainActivity main;
    private RecyclerView list;

    @Before
    public void logIn() throws Exception {
        Jobs.login("Asha", "female");
    }

    private void open() {
        main = Jobs.open(MainActivity.class, new Intent());
        list = main.findViewById(R.id.storyListView);
    }

    /** The stories in the list, the footer row left out. */
    private int stories() {
        return list.getAdapter().getItemCount() - 1;
    }

    private String firstTitle() {
        return ((TextView) list.getChildAt(0).findViewById(R.id.txt_title)).getText().toString();
    }

    private void scrollEnds() {
        List<RecyclerView.OnScrollListener> listeners = ReflectionHelpers.getField(list, "mScrollListeners");
        // Calling the first listener's idle callback acts as the list coming to rest at its end,
        // which asks for the next page.
        listeners.get(0).onScrollStateChanged(list, RecyclerView.SCROLL_STATE_IDLE);
    }

    private View state(int id) {
        // A state view is found only while it is shown, so callers wait for a non-null result.
        return ((LinearLayout) main.findViewById(R.id.linearOptional)).findViewById(id);
    }

    @Test
    public void pagesUntilTheTotalAndRefreshStartsAgain() throws Exception {
        synchronized (backend) { // holds the first page until the loading state is seen
            open();
            // The loading image is asserted while the lock is held, before the first page can
            // arrive.
            assertNotNull(state(R.id.img_loading));
        }
        Jobs.waitFor(() -> list.getChildCount() > 1); // a story beside the footer row
        // The first page holds 5 stories and the total is 7, so one more page adds 2. Refreshing
        // drops back to the first page of 5.
        assertEquals(5, stories());
        assertEquals("Night spins", firstTitle());
        scrollEnds();
        Jobs.waitFor(() -> stories() == 7);

        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(main.findViewById(R.id.swipeRefreshLayout), "mListener").onRefresh();
        Jobs.waitFor(() -> stories() == 5);
    }

    @Test
    public void offlineStartShowsTheCachedFirstPage() {
        open();
        Jobs.waitFor(() -> stories() == 5);
        // With no active network the second screen cannot fetch, so the 5 stories and the first
        // title come from what the first screen stored.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class))
                .setActiveNetworkInfo(null);
        open();
        Jobs.waitFor(() -> list.getChildCount() > 1); // a story beside the footer row
        assertEquals(5, stories());
        assertEquals("Night spins", firstTitle());
    }

    @Test
    public void failedAndNoDataStates() {
        // Port 1 on loopback has no listener, so the load fails and the retry button appears. The
        // property is then pointed at the real port and the stories are emptied, so retry gets an
        // empty list and shows the no-data message.
        System.setProperty("backend.url", "http://127.0.0.1:1");
        open();
        Jobs.waitFor(() -> state(R.id.btn_retry) != null);
        System.setProperty("backend.url", "http://127.0.0.1:" + backend.getListeningPort());
        backend.stories.clear();
        state(R.id.btn_retry).performClick();
        Jobs.waitFor(() -> state(R.id.txt_no_data_message) != null);
        assertEquals(main.getString(R.string.no_data_found), ((TextView) state(R.id.txt_no_data_message)).getText().toString());
    }

    @Test
    public void newAppCardReplacesTheListWhenTheAppIsNotAlive() throws Exception {
        // Marking this app as not alive in the settings makes the screen show the new app card
        // with the given title and hide the list.
        backend.config.getJSONObject("settings").getJSONObject("app_list").getJSONObject("com.root.bloglinkmaster")
                .put("is_alive", false).put("title", "Our new app");
        open();
        View card = main.findViewById(R.id.new_app_card_view);
        Jobs.waitFor(() -> card.getVisibility() == View.VISIBLE);
        assertEquals("Our new app", ((TextView) main.findViewById(R.id.new_app_title)).getText().toString());
        assertEquals(View.GONE, list.getVisibility());
    }
}
