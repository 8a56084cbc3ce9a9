/*
 * Exercises view-level rules one at a time: StateViewHelper swapping a single state view into a
 * container, the item types and footer states of the story and comment list adapters, the
 * permission and network checks of NetworkUtils.checkConnectivity with their toasts, and the error
 * messages of the login and profile forms. The adapters are driven straight through
 * onCreateViewHolder and onBindViewHolder against a RecyclerView that is never laid out. A holder
 * is reused across positions to check that a bind overwrites what an earlier bind set. Footer
 * visibility is compared as a "loading/reload" pair, so one string asserts both images.
 */
package com.brirarel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brirarel.adapter.CommentListAdapter;
import com.brirarel.adapter.StoryListAdapter;
import com.brirarel.model.Comment;
import com.brirarel.model.Story;
import com.brirarel.util.NetworkUtils;
import com.brirarel.util.StateViewHelper;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdsManager;
import com.root.bloglinkmaster.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ViewRulesTest {

    /**
     * A fully set-up activity serves as a themed context for inflating rows and state views; the
     * tests read nothing else from WorkInProgressActivity.
     */
    private static Activity activity() {
        return Robolectric.buildActivity(WorkInProgressActivity.class).setup().get();
    }

    private static RecyclerView parent(Context context) {
        RecyclerView parent = new RecyclerView(context);
        // The adapters only get this as the parent to inflate into; it is never attached to a
        // window or laid out.
        parent.setLayoutManager(new LinearLayoutManager(context));
        return parent;
    }

    private static RecyclerView.ViewHolder bind(RecyclerView.Adapter<RecyclerView.ViewHolder> adapter,
                                                RecyclerView parent, RecyclerView.ViewHolder holder, int position) {
        // A null holder creates a new one for the position's view type, while passing an existing
        // holder rebinds it; reuse only works between positions of the same type.
        if (holder == null) holder = adapter.onCreateViewHolder(parent, adapter.getItemViewType(position));
        adapter.onBindViewHolder(holder, position);
        return holder;
    }

    /**
     * Joins the two footer images' visibilities as "spinner/reload" using the View constants, for
     * example "0/8" when the spinner shows and the reload image is gone.
     */
    private static String shown(View footer) {
        return footer.findViewById(R.id.img_loading).getVisibility() + "/"
                + footer.findViewById(R.id.img_reload).getVisibility();
    }

    private static final String LOADING = View.VISIBLE + "/" + View.GONE;
    private static final String RELOAD = View.GONE + "/" + View.VISIBLE;
    private static final String NEITHER = View.GONE + "/" + View.GONE;

    /**
     * Story n has id cm<n> and title "Story n"; the tests read back only the title.
     */
    private static Story story(int n) {
        return new Story("cm" + n, "1", "Story " + n, "", "", "2024-01-02 03:04:05", "",
                "text", "", 100, 50, 1, 2, 3, false, false);
    }

    @Test
    public void showStateLeavesOnlyTheRequestedStateView() {
        Activity activity = activity();
        LinearLayout box = new LinearLayout(activity);
        box.addView(new View(activity));
        box.setVisibility(View.GONE);

        // showState replaces whatever the box held with the one state view and makes the hidden
        // box visible.
        StateViewHelper.showState(activity, box, StateViewHelper.stateLoading);
        assertEquals(1, box.getChildCount());
        assertNotNull(box.findViewById(R.id.img_loading));
        assertEquals(View.VISIBLE, box.getVisibility());

        final boolean[] clicked = {false};
        // The failed state has a retry button wired to the listener passed in.
        StateViewHelper.showState(activity, box, StateViewHelper.stateLoadingFailed, v -> clicked[0] = true);
        assertEquals(1, box.getChildCount());
        box.findViewById(R.id.btn_retry).performClick();
        assertTrue(clicked[0]);

        StateViewHelper.showState(activity, box, StateViewHelper.stateNoData);
        assertEquals(1, box.getChildCount());
        assertEquals(activity.getString(R.string.no_data_found),
                ((TextView) box.findViewById(R.id.txt_no_data_message)).getText().toString());
        // A fifth argument replaces the default no-data message.
        StateViewHelper.showState(activity, box, StateViewHelper.stateNoData, null, "Nothing here");
        assertEquals("Nothing here", ((TextView) box.findViewById(R.id.txt_no_data_message)).getText().toString());

        box.setVisibility(View.GONE);
        // A state number that matches none of the helper's states leaves the box empty but still
        // makes it visible.
        StateViewHelper.showState(activity, box, 7);
        assertEquals(0, box.getChildCount());
        assertEquals(View.VISIBLE, box.getVisibility());
    }

    @Test
    public void storyListEndsWithFooterAndInsertsAdRows() {
        Activity activity = activity();
        RecyclerView parent = parent(activity);
        // With no stories the adapter still has one row, the footer, of type 0.
        StoryListAdapter empty = new StoryListAdapter(activity, new ArrayList<>(), new ArrayList<>());
        assertEquals(1, empty.getItemCount());
        assertEquals(0, empty.getItemViewType(0));

        List<Story> stories = new ArrayList<>(Arrays.asList(story(0), story(1), story(2), story(3)));
        List<NativeAd> ads = new ArrayList<>();
        StoryListAdapter adapter = new StoryListAdapter(activity, stories, ads);
        // Four stories plus the footer give 5 rows; with no ads manager no ad rows are counted, so
        // position 2 is a story row of type 2.
        assertEquals(5, adapter.getItemCount());
        assertEquals(0, adapter.getItemViewType(4));
        assertEquals(2, adapter.getItemViewType(2));

        // After an ads manager and an interval of 3 are set, position 2 becomes an ad row (type 1)
        // and the count grows to 6: four stories, one ad and the footer.
        adapter.setAdsManager(new NativeAdsManager(activity, "id", 3));
        adapter.setAdInterval(3);
        assertEquals(1, adapter.getItemViewType(2));
        assertEquals(6, adapter.getItemCount());
        // Binding the ad row puts one ad into the list passed to the constructor, and the row
        // count stays at 6.
        bind(adapter, parent, null, 2);
        assertEquals(1, ads.size());
        assertEquals(6, adapter.getItemCount());
        int[] types = new int[6];
        for (int i = 0; i < 6; i++) types[i] = adapter.getItemViewType(i);
        // Stories sit at 0, 1, 3 and 4, the ad at 2 and the footer last.
        assertEquals("[2, 2, 1, 2, 2, 0]", Arrays.toString(types));
        RecyclerView.ViewHolder row = bind(adapter, parent, null, 3);
        // Rows after the ad are shifted by one, so position 3 shows the third story, "Story 2".
        assertEquals("Story 2", ((TextView) row.itemView.findViewById(R.id.txt_title)).getText().toString());
        // Rebinding the same holder to position 4 must replace the title with "Story 3".
        bind(adapter, parent, row, 4);
        assertEquals("Story 3", ((TextView) row.itemView.findViewById(R.id.txt_title)).getText().toString());

        // Footer rules: not loading shows the reload image; end reached hides both images even
        // though loading is off; loading with the end not reached shows only the spinner.
        adapter.setLoading(false);
        RecyclerView.ViewHolder footer = bind(adapter, parent, null, 5);
        assertEquals(RELOAD, shown(footer.itemView));
        adapter.setEndReached(true);
        bind(adapter, parent, footer, 5);
        assertEquals(NEITHER, shown(footer.itemView));
        adapter.setEndReached(false);
        adapter.setLoading(true);
        bind(adapter, parent, footer, 5);
        assertEquals(LOADING, shown(footer.itemView));
    }

    @Test
    public void commentListFooterStatesAndGenderImage() {
        Activity activity = activity();
        RecyclerView parent = parent(activity);
        List<Comment> comments = Arrays.asList(
                new Comment("1", "u1", "Ann", "hi", "2024-01-02 03:04:05", "", "male"),
                new Comment("2", "u2", "Bea", "yo", "2024-01-02 03:04:05", "", "other"));
        // Two comments plus the footer; here comments are type 0 and the footer type 1, the
        // opposite of the story list's footer type.
        CommentListAdapter adapter = new CommentListAdapter(activity, comments);
        assertEquals(3, adapter.getItemCount());
        assertEquals("0,0,1", adapter.getItemViewType(0) + "," + adapter.getItemViewType(1) + ","
                + adapter.getItemViewType(2));

        RecyclerView.ViewHolder row = bind(adapter, parent, null, 0);
        ImageView image = row.itemView.findViewById(R.id.img_user);
        // The "male" gender gets the male picture.
        assertEquals(R.drawable.user_male, shadowOf(image.getDrawable()).getCreatedFromResId());
        // Rebinding the holder to a comment with gender "other" must switch both the name and the
        // picture, and that gender gets the female picture.
        bind(adapter, parent, row, 1);
        assertEquals("Bea", ((TextView) row.itemView.findViewById(R.id.txt_user_name)).getText().toString());
        assertEquals(R.drawable.user_female, shadowOf(image.getDrawable()).getCreatedFromResId());

        // The footer follows the same rules as the story list's, with setAllLoaded as the end
        // flag.
        adapter.setLoading(false);
        RecyclerView.ViewHolder footer = bind(adapter, parent, null, 2);
        assertEquals(RELOAD, shown(footer.itemView));
        adapter.setAllLoaded(true);
        bind(adapter, parent, footer, 2);
        assertEquals(NEITHER, shown(footer.itemView));
        adapter.setAllLoaded(false);
        adapter.setLoading(true);
        bind(adapter, parent, footer, 2);
        assertEquals(LOADING, shown(footer.itemView));
    }

    /**
     * An active Wi-Fi network info that is connected or disconnected in both its detailed and its
     * coarse state.
     */
    private static NetworkInfo network(boolean connected) {
        return ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED
                : NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
    }

    @Test
    public void checkConnectivityNeedsPermissionsAndConnectedNetwork() {
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected network, with the three permissions TestApp grants, passes without a toast.
        shadowOf(cm).setActiveNetworkInfo(network(true));
        assertTrue(NetworkUtils.checkConnectivity(app));
        assertEquals(0, ShadowToast.shownToastCount());

        // A disconnected network, and after it no active network at all, both fail with the
        // no-internet toast, so two toasts are shown in total.
        shadowOf(cm).setActiveNetworkInfo(network(false));
        assertFalse(NetworkUtils.checkConnectivity(app));
        assertEquals(app.getString(R.string.no_internet_connection), ShadowToast.getTextOfLatestToast());
        shadowOf(cm).setActiveNetworkInfo(null);
        assertFalse(NetworkUtils.checkConnectivity(app));
        assertEquals(2, ShadowToast.shownToastCount());

        shadowOf(cm).setActiveNetworkInfo(network(true));
        String[] needed = {Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.ACCESS_WIFI_STATE,
                Manifest.permission.INTERNET};
        // Each of the three permissions is denied on its own, after all three are granted again,
        // and each denial fails with the permission-denied toast even on a connected network; the
        // toast log is reset each round so the latest toast belongs to that round.
        for (String denied : needed) {
            ShadowToast.reset();
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(needed);
            shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(denied);
            assertFalse(denied, NetworkUtils.checkConnectivity(app));
            assertEquals(app.getString(R.string.permission_denied), ShadowToast.getTextOfLatestToast());
        }
    }

    /**
     * A hidden error label counts as an empty string, so joined results show only the errors
     * actually visible.
     */
    private static String error(Activity a, int id) {
        TextView view = a.findViewById(id);
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : "";
    }

    /**
     * setText notifies the field's text watchers just as typing would, which is how the forms see
     * these edits.
     */
    private static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    @Test
    public void loginFormShowsErrorsOnlyAfterFirstSubmitThenFollowsTyping() {
        Activity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Before the first submit, neither an invalid first name nor an empty last name shows an
        // error.
        type(a, R.id.edit_first_name, "Al");
        type(a, R.id.edit_last_name, "");
        assertEquals("", error(a, R.id.text_first_name_error) + error(a, R.id.text_last_name_error));

        type(a, R.id.edit_first_name, "");
        // The first submit shows the empty-field message for all three fields.
        a.findViewById(R.id.btn_submit).performClick();
        assertEquals(a.getString(R.string.enter_first_name), error(a, R.id.text_first_name_error));
        assertEquals(a.getString(R.string.enter_last_name), error(a, R.id.text_last_name_error));
        assertEquals(a.getString(R.string.enter_email), error(a, R.id.text_email_error));
        // From now on the email error is updated on each edit, without another submit.
        type(a, R.id.edit_email, "al@example");
        assertEquals(a.getString(R.string.enter_valid_email), error(a, R.id.text_email_error));
        type(a, R.id.edit_email, "al@example.com");
        assertEquals("", error(a, R.id.text_email_error));

        // " Al " is four characters yet counts as too short, so surrounding spaces are not
        // counted; the length is checked before the letters-only rule that "Jo1" then fails.
        type(a, R.id.edit_first_name, " Al ");
        assertEquals(a.getString(R.string.enter_at_least_3_characters), error(a, R.id.text_first_name_error));
        type(a, R.id.edit_first_name, "Jo1");
        assertEquals(a.getString(R.string.enter_valid_first_name), error(a, R.id.text_first_name_error));
        type(a, R.id.edit_first_name, "John");
        assertEquals("", error(a, R.id.text_first_name_error));
        type(a, R.id.edit_last_name, "Sm1th");
        assertEquals(a.getString(R.string.enter_valid_last_name), error(a, R.id.text_last_name_error));
    }

    @Test
    public void profileFormUsesSameMessageOrder() {
        Activity a = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        View submit = a.findViewById(R.id.btn_submit);
        // A submit with every field empty gives the same three empty-field messages as the login
        // form.
        submit.performClick();
        assertEquals(a.getString(R.string.enter_first_name), error(a, R.id.text_first_name_error));
        assertEquals(a.getString(R.string.enter_last_name), error(a, R.id.text_last_name_error));
        assertEquals(a.getString(R.string.enter_email), error(a, R.id.text_email_error));
        type(a, R.id.edit_first_name, "Al");
        type(a, R.id.edit_last_name, "Sm1th");
        type(a, R.id.edit_email, "al@example");
        // A second submit with all three fields invalid shows each field's own message: too short
        // for "Al", invalid for "Sm1th" and for the email.
        submit.performClick();
        assertEquals(a.getString(R.string.enter_valid_email), error(a, R.id.text_email_error));
        assertEquals(a.getString(R.string.enter_at_least_3_characters), error(a, R.id.text_first_name_error));
        assertEquals(a.getString(R.string.enter_valid_last_name), error(a, R.id.text_last_name_error));
        // After a submit, the first-name error here also follows each edit.
        type(a, R.id.edit_first_name, "Jo1");
        assertEquals(a.getString(R.string.enter_valid_first_name), error(a, R.id.text_first_name_error));
        type(a, R.id.edit_first_name, "John");
        assertEquals("", error(a, R.id.text_first_name_error));
    }
}
