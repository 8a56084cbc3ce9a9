/*
 * Shows a paged, pull-to-refresh list of stories posted back from a web service, plus optional
 * banner and native ads. onCreateView binds the views and gives the adapter the stories and
 * nativeAds lists. When offline it may fill the list from a cached first page, and it then calls
 * fetchStories. Each response either replaces the list (at offset 0) or extends it through
 * appendStories. It advances offset by the page limit and marks the end once the story count
 * equals the server total. updateEmptyState redraws the list and picks the placeholder shown while
 * it is empty.
 */
package com.brirarel;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidnetworking.common.Priority;
import com.androidnetworking.interfaces.StringRequestListener;
import com.ap.ApBanner;
import com.facebook.ads.NativeAd;
import com.brirarel.adapter.StoryListAdapter;
import com.brirarel.model.ItemEntry;
import com.brirarel.model.Story;
import com.brirarel.storage.ItemStore;
import com.brirarel.util.AppPrefs;
import com.brirarel.util.AppUtils;
import com.brirarel.util.AppUtils2;
import com.brirarel.util.BannerLoader;
import com.brirarel.util.FacebookAds;
import com.brirarel.util.NetworkUtils;
import com.brirarel.util.StateViewHelper;
import com.brirarel.util.UserPrefs;
import com.root.bloglinkmaster.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeFragment extends Fragment {

    private Context context;
    private View rootView;

    private static String logTag = "HomeFragment";

    private SwipeRefreshLayout swipeRefresh;
    private LinearLayout optionalLayout;
    private RecyclerView storyList;

    private LinearLayoutManager layoutManager;
    private StoryListAdapter storyAdapter;

    /**
     * Both lists are passed to StoryListAdapter. This class changes them in place and then
     * notifies the adapter.
     */
    private List<Story> stories = new ArrayList<Story>();
    private ArrayList<NativeAd> nativeAds = new ArrayList<NativeAd>();

    /**
     * loading is true while a request is pending, and it stays true after the last page, which
     * blocks scroll-triggered fetches. refreshing is true only during a swipe refresh call, which
     * lets fetchStories pass that block and restart from offset 0.
     */
    private boolean loading = false, refreshing = false;
    /**
     * The cm_id of the first story on the first page. It is sent with every later page request and
     * reset to "0" whenever paging restarts.
     */
    private String firstId = "0";
    /**
     * The running page position, advanced by the server's limit after each page. Zero means the
     * next response replaces the list.
     */
    private long offset = 0;

    /**
     * Set by a swipe refresh or after cached stories are shown. The next appendStories consumes it
     * to scroll to the top and redraw once.
     */
    private boolean reloadPending = false;

    private RelativeLayout adViewLayout;
    private ApBanner adBanner;

    private CardView newAppCard;
    private LinearLayout newAppLayout;
    private ImageView newAppImage;
    private TextView newAppTitle, newAppDescription;
    private Button newAppButton;

    /**
     * Every value arrives as a string. Numeric fields go through Integer.parseInt, so a
     * non-numeric value throws NumberFormatException rather than JSONException. The callers catch
     * both through Exception. Only "1" counts as liked or viewed.
     */
    private void appendStories(JSONArray lists) throws JSONException {
        for (int j = 0; j < lists.length(); j++) {
            JSONObject object = lists.getJSONObject(j);
            // Only the first item of a page at offset 0 sets firstId. For example, a first object
            // with cm_id "512" makes later page requests send first_id "512".
            if (offset == 0 && j == 0) {
                firstId = object.getString("cm_id");
            }
            Story story = new Story(
                    object.getString("cm_id"),
                    object.getString("cm_type_id"),
                    object.getString("name"),
                    object.getString("link"),
                    object.getString("slug"),
                    object.getString("created_at"),
                    object.getString("updated_at"),
                    object.getString("description"),
                    object.getString("image"),
                    Integer.parseInt(object.getString("width")),
                    Integer.parseInt(object.getString("height")),
                    Integer.parseInt(object.getString("like_count")),
                    Integer.parseInt(object.getString("comment_count")),
                    Integer.parseInt(object.getString("view_count")),
                    object.getString("is_like").equals("1"),
                    object.getString("is_view").equals("1"));
            stories.add(story);
            // Saves each story's counters under its cm_id, and onActivityResult later reads them
            // back.
            ItemStore.saveItem(story.getCmId(), story.getLikeCount(), story.getCommentCount(), story.getViewCount(), story.isLiked(), story.isViewed());
        }

        // After a refresh, the list jumps back to the top and redraws.
        if (reloadPending) {
            reloadPending = false;
            storyList.scrollToPosition(0);
            storyAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Looks up this app's own package name in settings.app_list. If that entry's is_alive is
     * false, it fills the card from the entry and points both click targets at the entry's
     * package_name in the store. It then shows the card and returns true. A missing key or a wrong
     * type is caught and gives false, so the normal list is shown.
     */
    private boolean showNewAppCard(JSONObject jsonObject) {
        try {
            JSONObject app_list = jsonObject.getJSONObject("settings").getJSONObject("app_list");
            if (app_list.has(context.getPackageName())) {
                JSONObject obj = app_list.getJSONObject(context.getPackageName());
                if (!obj.getBoolean("is_alive")) {
                    final String packageName = obj.getString("package_name");

                    String imageUrl = obj.getString("image");
                    com.bumptech.glide.Glide.with(context).load(imageUrl).into(newAppImage);//load image into the card

                    newAppTitle.setText(obj.getString("title"));
                    newAppDescription.setText(obj.getString("description"));

                    newAppButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            openMarket(packageName);
                        }
                    });
                    newAppLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            openMarket(packageName);
                        }
                    });

                    newAppCard.setVisibility(View.VISIBLE);
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    private void fetchStories() {
        // The card is hidden on every call, even when the guard below skips the request.
        newAppCard.setVisibility(View.GONE);
        // The request is skipped while one is pending or after the end was reached, unless a swipe
        // refresh is running.
        if (!loading || refreshing) {
            if (NetworkUtils.isConnected(context)) {
                loading = true;

                // A refresh restarts at the first page, and any first-page request clears firstId
                // so none from an older list is sent.
                if (refreshing) offset = 0;
                if (offset == 0) firstId = "0";

                // Object overload, keyed by the request tag
                com.androidnetworking.AndroidNetworking.cancel("https://app.example/ws/get_cm");
                // The tag matches the one cancelled just above, so a newer fetch drops an older
                // pending one. That older request's onError then sees requestCancelledError and
                // shows no toast.
                com.androidnetworking.AndroidNetworking.post("https://app.example/ws/get_cm")
                        .addHeaders("User-Authorization", UserPrefs.getUserToken())
                        .addBodyParameter("app_version", AppPrefs.getAppVersion())
                        .addBodyParameter("user_id", UserPrefs.getUserId())
                        .addBodyParameter("offset", String.valueOf(offset))
                        .addBodyParameter("first_id", firstId)
                        .setTag("https://app.example/ws/get_cm")
                        .setPriority(Priority.HIGH)
                        .build().getAsString(new StringRequestListener() {
                    @Override
                    public void onError(com.androidnetworking.error.ANError anError) {
                        // The state reset below runs only when AppUtils.checkUnauthorized returns
                        // true for this error code.
                        if (AppUtils.checkUnauthorized(context, anError.getErrorCode())) {
                            loading = false;
                            if (!anError.getErrorDetail().equals("requestCancelledError")) {
                                AppUtils2.showToast(context.getString(R.string.server_error));
                            }
                            storyAdapter.setLoading(false);
                            swipeRefresh.setRefreshing(false);
                            updateEmptyState();
                        }
                    }

                    @Override
                    public void onResponse(String data) {
                        loading = false;
                        try {
                            // The old list is cleared only once the first page has arrived, so it
                            // stays visible while that request is pending.
                            if (offset == 0) {
                                clearStories();
                            }
                            AppUtils2.logDebug(logTag, data);
                            JSONObject object = new JSONObject(data);
                            AppUtils.checkUnauthorized(context, object.get("code"));
                            MyApplication.applySettings(context, object, false);
                            if (object.getBoolean("success")) {
                                // With the card shown, the list and placeholder are hidden and the
                                // method returns early. This leaves offset unchanged and skips
                                // updateEmptyState.
                                if (showNewAppCard(object)) {
                                    optionalLayout.setVisibility(View.GONE);
                                    storyList.setVisibility(View.GONE);
                                    swipeRefresh.setRefreshing(false);
                                    return;
                                }
                                JSONObject dataObj = object.getJSONObject("data");
                                JSONObject meta = dataObj.getJSONObject("meta");
                                JSONArray lists = dataObj.getJSONArray("list");

                                appendStories(lists);
                                if (offset == 0) {
                                    // The raw first page is kept so onCreateView can show it the
                                    // next time the app starts offline.
                                    UserPrefs.setDefaultStoryList(String.valueOf(lists));
                                }

                                // For example, with limit 20 and total 45, pages of 20, 20 and 5
                                // items move offset to 20, 40 and then 60. At the third page the
                                // story count reaches 45, which equals total, so loading stays
                                // true and the adapter shows the end.
                                offset += Integer.valueOf(meta.getString("limit"));
                                if (Integer.valueOf(meta.getString("total")) == stories.size()) {
                                    loading = true;
                                    storyAdapter.setEndReached(true);
                                } else {
                                    storyAdapter.setEndReached(false);
                                }
                            } else {
                                // A failed response stops paging and shows the end, unless
                                // handleServiceUnavailable returns true for it.
                                if (!MyApplication.handleServiceUnavailable(context, object)) {
                                    loading = true;
                                    storyAdapter.setEndReached(true);
                                }
                            }
                        } catch (Exception e1) {
                            e1.printStackTrace();
                            // loading was already cleared above, so a parse failure still lets the
                            // next scroll fetch retry.
                            storyAdapter.setLoading(false);
                        }
                        swipeRefresh.setRefreshing(false);
                        updateEmptyState();
                    }
                });
                // Marking the adapter as loading lets updateEmptyState below show the loading view
                // while the list is empty.
                storyAdapter.setLoading(true);
            } else {
                // When there is no connection, nothing is sent and loading is left as it was.
                storyAdapter.setLoading(false);
                swipeRefresh.setRefreshing(false);
            }
            updateEmptyState();
        }
    }

    private void clearStories() {
        stories.clear();
        nativeAds.clear();
    }

    private void bindViews() {
        swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayout);
        optionalLayout = (LinearLayout) rootView.findViewById(R.id.linearOptional);
        storyList = (RecyclerView) rootView.findViewById(R.id.storyListView);
        adViewLayout = (RelativeLayout) rootView.findViewById(R.id.adView);
        adBanner = (ApBanner) rootView.findViewById(R.id.adAirPushView);
        newAppCard = (CardView) rootView.findViewById(R.id.new_app_card_view);
        newAppLayout = (LinearLayout) rootView.findViewById(R.id.new_app_linear_layout);
        newAppImage = (ImageView) rootView.findViewById(R.id.new_app_img_view);
        newAppTitle = (TextView) rootView.findViewById(R.id.new_app_title);
        newAppDescription = (TextView) rootView.findViewById(R.id.new_app_description);
        newAppButton = (Button) rootView.findViewById(R.id.new_app_btn);
    }

    private void openMarket(String packageName) {
        Uri uri = Uri.parse("market://details?id=" + packageName);
        Intent openPlayStore = new Intent(Intent.ACTION_VIEW, uri);
        openPlayStore.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        try {
            startActivity(openPlayStore);
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + packageName)));
        }
    }

    /**
     * Decides what an empty list shows: loading until the end is reached, else a retry view unless
     * the end was reached, then the no-data view.
     */
    public void updateEmptyState() {
        // The adapter is notified on every call, so any in-place change to stories is drawn here.
        storyAdapter.notifyDataSetChanged();
        if (stories.size() > 0) {
            this.storyList.setVisibility(View.VISIBLE);
            this.optionalLayout.setVisibility(View.GONE);
        } else {
            this.storyList.setVisibility(View.GONE);
            if (storyAdapter.isLoading() && !storyAdapter.isEndReached()) {
                StateViewHelper.showState(context, this.optionalLayout, StateViewHelper.stateLoading);
            } else if (!storyAdapter.isEndReached()) {
                // The retry view calls reloadStories, which clears the end flag before fetching.
                StateViewHelper.showState(context, this.optionalLayout, StateViewHelper.stateLoadingFailed, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        reloadStories();
                    }
                });
            } else {
                StateViewHelper.showState(context, this.optionalLayout, StateViewHelper.stateNoData);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.content_home, container, false);
        context = rootView.getContext();

        bindViews();

        swipeRefresh.setColorSchemeResources(R.color.swipe_refresh_color);
        swipeRefresh.setProgressBackgroundColorSchemeResource(R.color.swipe_refresh_bg_color);
        // refreshing needs to be true only during this synchronous call, because fetchStories
        // checks it before sending. reloadPending stays set until the response reaches
        // appendStories.
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                reloadPending = true;
                refreshing = true;
                reloadStories();
                refreshing = false;
            }
        });

        layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        storyList.setLayoutManager(layoutManager);
        storyAdapter = new StoryListAdapter(context, stories, nativeAds);
        storyList.setAdapter(storyAdapter);
        storyList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int scrollState) {
                if (scrollState == RecyclerView.SCROLL_STATE_IDLE) {
                    // Prefetching starts when scrolling stops and the last visible position is
                    // within 10 of the adapter's item count. For example, with 30 items, last
                    // visible position 19 gives 20 >= 20, so the next page is fetched.
                    if (stories.size() > 0 && layoutManager.findLastVisibleItemPosition() + 1 >= storyAdapter.getItemCount() - 10) {
                        fetchStories();
                    }
                }
            }
        });

        //Load cached stories on 1st time
        if (!NetworkUtils.checkConnectivity(context)) {
            try {
                // This runs only when there is no connectivity. A parse failure here just leaves
                // the list empty, and reloadPending makes the first network page scroll to the
                // top.
                String prevCache = UserPrefs.getDefaultStoryList();
                if (!prevCache.equals("")) {
                    appendStories(new JSONArray(prevCache));
                    reloadPending = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Runs in both cases. When offline, fetchStories takes its no-connection branch and only
        // clears the loading state.
        fetchStories();

        if (AppPrefs.getAdOpen()) {
            // The Facebook banner takes precedence over the other banner. Native ads load only
            // when their configured count is non-zero.
            if (AppPrefs.getFbDisplayBanner()) {
                FacebookAds.showBannerAd(context, adViewLayout);
            } else if (AppPrefs.getApDisplayBanner()) {
                BannerLoader.loadBanner(adBanner);
            }
            if (AppPrefs.getFbDisplayNative() && AppPrefs.getFbNativeCount() != 0) {
                FacebookAds.loadNativeAds(context, storyAdapter);
            }
        }
        return rootView;
    }

    public void reloadStories() {
        // Clearing the end flag lets an ended list load again. The fetch is still skipped while
        // loading is true, unless a swipe refresh is running.
        if (NetworkUtils.checkConnectivity(context)) {
            storyAdapter.setEndReached(false);
            fetchStories();
        } else {
            swipeRefresh.setRefreshing(false);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            // For this request code with RESULT_OK, the latest ItemStore counters are copied into
            // each story that has a stored entry, and then the list is redrawn.
            if (requestCode == 777) {
                if (stories != null) {
                    for (int i = 0; i < stories.size(); i++) {
                        ItemEntry item = ItemStore.findItem(stories.get(i).getCmId());
                        if (item != null) {
                            stories.get(i).setLikeCount(item.getLikeCount());
                            stories.get(i).setCommentCount(item.getCommentCount());
                            stories.get(i).setViewCount(item.getViewCount());
                            stories.get(i).setLiked(item.isLiked());
                            stories.get(i).setViewed(item.isViewed());
                        }
                    }
                    updateEmptyState();
                }
            }
        }
    }
}
