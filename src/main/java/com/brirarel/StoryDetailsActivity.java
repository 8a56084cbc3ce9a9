/*
 * Shows one reward story fetched by id from the backend and lets the user like, comment on, share
 * and claim it, plus a rotating banner ad. onCreate reads the required "cm_id" extra, then
 * fetchStory posts it; a successful response fills successHosts, and parseStory fills the story
 * field and ItemStore before showStory binds text, image and click handlers. The loaded, failed
 * and loading flags are the shared state that updateViewState turns into either the scroll view or
 * a placeholder. Claiming either opens the story link in a fresh WebView, whose client passes
 * successHosts URLs to an installed app, or hands the slug straight to openCoinMaster. Counters
 * changed in the comment screen come back through ItemStore in onActivityResult.
 */
package com.brirarel;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.NestedScrollView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.androidnetworking.common.Priority;
import com.androidnetworking.interfaces.StringRequestListener;
import com.ap.ApBanner;
import com.bumptech.glide.Glide;
import com.brirarel.storage.ItemStore;
import com.brirarel.model.ItemEntry;
import com.brirarel.model.Story;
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

@SuppressLint("SetJavaScriptEnabled")
public class StoryDetailsActivity extends BaseActivity {

    private static String TAG = StoryDetailsActivity.class.getSimpleName();
    private Context context;

    private String cmId;
    private Story story;
    /**
     * Read together by updateViewState, where loaded takes precedence: failed marks a bad or
     * unsuccessful response, and loading marks a request in flight.
     */
    private boolean loaded = false, failed = false, loading = false;

    private SwipeRefreshLayout swipeRefresh;
    private NestedScrollView scrollView;
    private LinearLayout optionalLayout;
    private TextView titleView, postedOnView, storyView;
    private ImageView storyImage;
    private Button claimButton;
    private ImageButton likeButton, commentButton, shareButton;
    private TextView likeCountView, commentCountView, viewCountView;

    private ActionBar actionBar;
    private WebView webView;
    /**
     * Filled from the response's settings.success_host array on each successful fetch. A WebView
     * navigation whose host is in this list is taken out of the WebView by handleUri.
     */
    private List<String> successHosts = new ArrayList<>();

    private RelativeLayout adView;
    private ApBanner adBanner;

    /**
     * The launch intent for the fixed package is only used as a test for whether that app is
     * installed. If it is, the slug is parsed as a URI and viewed; if not, a download hint is
     * toasted and a fixed store page opens in the browser instead.
     */
    private void openCoinMaster(String slug) {
        PackageManager packageManager = getPackageManager();
        Intent appIntent = packageManager.getLaunchIntentForPackage("com.moonactive.coinmaster");
        if (appIntent != null) {
            Intent intent2 = new Intent(Intent.ACTION_VIEW, Uri.parse(slug));
            startActivity(intent2);
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (getApplicationContext() != null) {
                        Toast.makeText(getApplicationContext(), getString(R.string.download_coin_master_app), Toast.LENGTH_LONG).show();
                    }
                }
            });

            Intent browse = new Intent(Intent.ACTION_VIEW, Uri.parse("https://GetCoinMaster.com/DowN"));
            startActivity(browse);
        }
    }

    /**
     * Every field is read with getString, so a missing key throws JSONException, and the numeric
     * fields go through Integer.parseInt, so a non-numeric value throws NumberFormatException.
     * Both exceptions propagate to onResponse, whose catch marks the load as failed. The liked and
     * viewed flags are true only for the exact string "1".
     */
    private void parseStory(JSONObject dataObject) throws JSONException {
        story = new Story(dataObject.getString("cm_id"),
                dataObject.getString("cm_type_id"),
                dataObject.getString("name"),
                dataObject.getString("link"),
                dataObject.getString("slug"),
                dataObject.getString("created_at"),
                dataObject.getString("updated_at"),
                dataObject.getString("description"),
                dataObject.getString("image"),
                Integer.parseInt(dataObject.getString("width")),
                Integer.parseInt(dataObject.getString("height")),
                Integer.parseInt(dataObject.getString("like_count")),
                Integer.parseInt(dataObject.getString("comment_count")),
                Integer.parseInt(dataObject.getString("view_count")),
                dataObject.getString("is_like").equals("1"),
                dataObject.getString("is_view").equals("1"));
        // Caches the counters and flags under the story id, so onActivityResult can read back
        // values another screen changed.
        ItemStore.saveItem(story.getCmId(), story.getLikeCount(), story.getCommentCount(), story.getViewCount(), story.isLiked(), story.isViewed());

        showStory();
    }

    /**
     * Opens the claim link in a new WebView behind a progress dialog that the user can cancel to
     * stop the load. Nothing loads unless checkConnectivity passes. In every case the claim
     * button, which its click handler disabled, is enabled again at the end. The button is
     * therefore unlocked as soon as loading starts, not when the page finishes.
     */
    private void loadPage(final String url) {
        AppUtils2.logDebug("url", url);
        try {

            if (NetworkUtils.checkConnectivity(context)) {
                showProgressWithCancel(getString(R.string.please_wait), true,
                        new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                webView.stopLoading();
                                dismissProgressDialog();
                            }
                        });

                WebViewClient webViewClient = new WebViewClient() {

                    @Override
                    public void onPageFinished(WebView view, String url) {
                        super.onPageFinished(view, url);
                        dismissProgressDialog();
                        AppUtils2.logDebug(TAG, "onPageFinished : " + url);
                    }

                    // This overload is also called for failed subresources, not only the main
                    // page, so one broken resource is enough to show the server error toast.
                    @Override
                    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                        super.onReceivedError(view, request, error);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(getApplicationContext(), getString(R.string.server_error), Toast.LENGTH_LONG).show();
                            }
                        });
                        dismissProgressDialog();
                        AppUtils2.logDebug("onReceivedError", "Oh no! : " + error);
                    }

                    @Override
                    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                        super.onReceivedHttpError(view, request, errorResponse);
                        dismissProgressDialog();
                    }

                    // Both overloads are kept because the request-based one is only called on API
                    // 24 and later, while older versions call the string one; both delegate to
                    // handleUri.
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                        return handleUri(request.getUrl());
                    }

                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        return handleUri(Uri.parse(url));
                    }

                    // Returns true, so the WebView does not load the URL, only when the host is in
                    // successHosts and no exception is thrown. In that case the installed app's
                    // launch intent is turned into an ACTION_VIEW carrying the URI. Without the
                    // app, a toast is shown and a store page opens instead. A null host, any other
                    // host, or an exception returns false, and the WebView loads the URL itself.
                    private boolean handleUri(final Uri uri) {
                        AppUtils2.logDebug("shouldOverrideUrlLoading", "URL : " + uri);
                        final String host = uri.getHost();

                        if (host != null) {
                            AppUtils2.logDebug("handleUri", "Host : " + host);
                            if (successHosts.contains(host)) {
                                //Here, urls are checked based on specific hosts.
                                try {

                                    Intent appIntent = getPackageManager().getLaunchIntentForPackage("com.moonactive.coinmaster");
                                    if (appIntent != null) {
                                        appIntent.setAction(Intent.ACTION_VIEW);
                                        appIntent.setData(uri);
                                        startActivity(appIntent);
                                        AppUtils2.logDebug("Finished", "Start App : " + uri);

                                    } else {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (getApplicationContext() != null) {
                                                    Toast.makeText(getApplicationContext(), getString(R.string.download_coin_master_app), Toast.LENGTH_LONG).show();
                                                }
                                            }
                                        });

                                        Intent browse = new Intent(Intent.ACTION_VIEW);
                                        browse.setData(Uri.parse("https://GetCoinMaster.com/DowN"));
                                        startActivity(browse);
                                        AppUtils2.logDebug("Finished", "Package Not Found");
                                    }

                                    dismissProgressDialog();
                                    return true;

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        return false;
                    }
                };

                // Each call replaces the previous WebView, destroying it first so its native
                // resources are released before the field is reassigned.
                if (webView != null) webView.destroy();
                webView = new WebView(this);
                webView.getSettings().setBuiltInZoomControls(false);
                webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
                webView.getSettings().setDomStorageEnabled(true);
                webView.getSettings().setDisplayZoomControls(false);
                // History and cache are cleared so every claim starts from a fresh network load
                // rather than a cached page.
                webView.clearHistory();
                webView.clearCache(true);
                webView.getSettings().setJavaScriptEnabled(true);
                webView.getSettings().setSupportZoom(true);
                webView.setWebViewClient(webViewClient);
                // Consuming long clicks, together with disabling long-click and haptic feedback,
                // keeps the text selection and context menu from appearing.
                webView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        return true;
                    }
                });

                webView.setLongClickable(false);
                webView.setHapticFeedbackEnabled(false);
                webView.getSettings().setUseWideViewPort(false);
                webView.getSettings().setLoadWithOverviewMode(false);

                webView.loadUrl(url);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        claimButton.setEnabled(true);
    }

    /**
     * Uses cmId parsed as an int as the notification id to cancel. A non-numeric id throws
     * NumberFormatException, which is caught and only printed.
     */
    private void cancelNotification() {
        try {
            NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                notificationManager.cancel(Integer.parseInt(cmId));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Any earlier request with the same tag is cancelled before posting, so only the latest
     * response updates the screen; the cancelled one reaches onError, which skips the toast. When
     * offline, no request is sent and loading is false. updateViewState then shows the retry
     * placeholder, unless loaded or failed is already set.
     */
    private void fetchStory() {
        if (NetworkUtils.isConnected(context)) {
            com.androidnetworking.AndroidNetworking.cancel("https://backend.example/ws/get_cm_by_id");
            com.androidnetworking.AndroidNetworking.post("https://backend.example/ws/get_cm_by_id")
                    .addHeaders("User-Authorization", UserPrefs.getUserToken())
                    .addBodyParameter("app_version", AppPrefs.getAppVersion())
                    .addBodyParameter("user_id", UserPrefs.getUserId())
                    .addBodyParameter("cm_id", cmId)
                    .setTag("https://backend.example/ws/get_cm_by_id")
                    .setPriority(Priority.HIGH)
                    .build()
                    .getAsString(new StringRequestListener() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                AppUtils2.logDebug(TAG, response);

                                JSONObject jsonObject = new JSONObject(response);
                                AppUtils.checkUnauthorized(context, jsonObject.get("code"));
                                // Settings are applied before the success check, so they take
                                // effect even when the response reports failure.
                                MyApplication.applySettings(context, jsonObject, false);

                                if (jsonObject.getBoolean("success")) {
                                    JSONObject settingsObject = jsonObject.getJSONObject("settings");

                                    // Cleared before refilling, so a refresh replaces the host
                                    // list instead of appending duplicates.
                                    successHosts.clear();
                                    JSONArray successHostsArray = settingsObject.getJSONArray("success_host");
                                    for (int i = 0; i < successHostsArray.length(); i++) {
                                        successHosts.add(successHostsArray.getString(i));
                                    }

                                    JSONObject dataObject = jsonObject.getJSONObject("data");
                                    parseStory(dataObject);
                                    // Set only after parseStory returns, so a parse exception
                                    // leaves loaded false and lands in the catch below.
                                    loaded = true;
                                } else {
                                    // When handleServiceUnavailable returns true, the failure
                                    // counts as handled and failed stays false, so the retry state
                                    // is shown instead of no-data.
                                    if (!MyApplication.handleServiceUnavailable(context, jsonObject)) {
                                        failed = true;
                                    }
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                                failed = true;
                            }
                            swipeRefresh.setRefreshing(false);
                            updateViewState();
                        }

                        @Override
                        public void onError(com.androidnetworking.error.ANError anError) {
                            // Cancellation, either by the tag in fetchStory or by
                            // finishWithResult, is expected and gets no toast. failed is not set
                            // here, so without a loaded story the placeholder becomes the retry
                            // state.
                            if (!anError.getErrorDetail().equals("requestCancelledError")) {
                                AppUtils2.showToast(context.getString(R.string.server_error));
                            }
                            loading = false;
                            swipeRefresh.setRefreshing(false);
                            updateViewState();
                        }
                    });

            // Set after the request is queued, so the updateViewState below shows the loading
            // state while the response is pending.
            loading = true;
        } else {
            loading = false;
            swipeRefresh.setRefreshing(false);
        }

        updateViewState();
    }

    /**
     * Binds the story to the views and installs every click handler; nothing happens while story
     * is null. It runs on each successful fetch, so a refresh replaces the handlers instead of
     * stacking them.
     */
    private void showStory() {
        if (story != null) {
            titleView.setText(story.getTitle());
            postedOnView.setText(AppUtils.formatDate(story.getPostedAt()));
            storyView.setText(story.getDescription());

            if (!story.getImage().equals("")) {
                storyImage.setImageDrawable(null);
                storyImage.setVisibility(View.VISIBLE);
                // Fit the image to the card width and keep its aspect ratio.
                int lMargin = context.getResources().getDimensionPixelSize(R.dimen._4_dp);
                int rMargin = context.getResources().getDimensionPixelSize(R.dimen._4_dp);
                int lPadding = context.getResources().getDimensionPixelSize(R.dimen._10_dp);
                int rPadding = context.getResources().getDimensionPixelSize(R.dimen._10_dp);
                int screenWidth = AppUtils2.getScreenWidth(context) - lMargin - rMargin;
                screenWidth = screenWidth - lPadding - rPadding;
                ViewGroup.LayoutParams layoutParams = storyImage.getLayoutParams();
                // The height keeps the image's aspect ratio at the available width. Example: a
                // 1080 px screen at 3x density loses 2 × 12 px margins and 2 × 30 px paddings,
                // leaving 996 px. An 800 × 600 image then gets 996 * 600 / 800 = 747 px, rounded
                // down by integer division.
                layoutParams.height = screenWidth * story.getHeight() / story.getWidth();
                storyImage.requestLayout();

                // Only the file name comes from the story; the path prefix is fixed.
                Glide.with(context)
                        .load("http://backend.example/upload/type_image/" + story.getImage())
                        .into(storyImage);
            } else {
                storyImage.setVisibility(View.GONE);
            }

            // AppPrefs.getClaimNow chooses between loading the link in the in-app WebView and
            // handing the slug to openCoinMaster. The button is disabled before loadPage runs, so
            // a second tap cannot start a parallel load; loadPage re-enables it.
            claimButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (AppPrefs.getClaimNow()) {
                        claimButton.setEnabled(false);
                        loadPage(story.getLink());
                    } else {
                        openCoinMaster(story.getSlug());
                    }
                }
            });

            likeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (NetworkUtils.checkConnectivity(context)) {
                        // The server gets the inverse of the flag as it was before the toggle: "1"
                        // to like, "0" to unlike. The count then changes locally right away.
                        // Example: not liked with 5 likes sends "1", after which the button shows
                        // liked with 6.
                        MyApplication.likeUnlikeComment(story.getCmId(), String.valueOf(story.isLiked() ? 0 : 1));
                        if (!story.isLiked()) {
                            story.setLiked(true);
                            story.setLikeCount(story.getLikeCount() + 1);
                        } else {
                            story.setLiked(false);
                            story.setLikeCount(story.getLikeCount() - 1);
                        }
                        AppUtils.zoomImage(context, likeButton);
                        // Writes the new count and flag to the cache, so onActivityResult and any
                        // other reader of ItemStore see the same values.
                        ItemStore.setValueAndFlag(story.getCmId(), story.getLikeCount(), story.isLiked());
                        refreshLikes();
                    }
                }
            });

            // Request code 777 is the one onActivityResult handles. This button passes
            // is_commenting as false, while the count view below sends no such extra.
            commentButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((Activity) context).startActivityForResult(new Intent(context, CommentListActivity.class)
                                    .putExtra("cm_id", story.getCmId())
                                    .putExtra("is_commenting", false),
                            777);
                }
            });

            shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The slug is shared as plain text, with the app name as the subject, through
                    // a chooser.
                    String shareBody = story.getSlug();
                    Intent sharingIntent = new Intent();
                    sharingIntent.setAction(Intent.ACTION_SEND);
                    sharingIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
                    sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                    sharingIntent.setType("text/plain");
                    startActivity(Intent.createChooser(sharingIntent, getString(R.string.share_via)));
                }
            });

            commentCountView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((Activity) context).startActivityForResult(new Intent(context, CommentListActivity.class)
                                    .putExtra("cm_id", story.getCmId()),
                            777);
                }
            });

            refreshLikes();
            refreshComments();
            refreshViews();
        }
    }

    /**
     * Picks the filled or outline icon from the liked flag and shows the formatted count; it needs
     * a non-null story.
     */
    private void refreshLikes() {
        likeButton.setImageDrawable(ContextCompat.getDrawable(context, story.isLiked() ? R.drawable.ic_like_filled : R.drawable.ic_like));
        likeCountView.setText(AppUtils.formatNumber(story.getLikeCount()));
    }

    private void refreshComments() {
        commentCountView.setText(AppUtils.formatNumber(story.getCommentCount()));
    }

    private void refreshViews() {
        viewCountView.setText(AppUtils.formatNumber(story.getViewCount()));
    }

    /**
     * Cancels a pending fetch so its callbacks do not update a finishing activity, and reports
     * RESULT_OK on every exit path.
     */
    private void finishWithResult() {
        com.androidnetworking.AndroidNetworking.cancel("https://backend.example/ws/get_cm_by_id");
        Intent returnIntent = new Intent();
        setResult(Activity.RESULT_OK, returnIntent);
        finish();
    }

    /**
     * Offline, only the swipe spinner is stopped and the current state is left as it is.
     */
    public void refresh() {
        if (NetworkUtils.checkConnectivity(context)) {
            fetchStory();
        } else {
            swipeRefresh.setRefreshing(false);
        }
    }

    /**
     * Order of precedence: a loaded story shows the content. Otherwise failed shows the no-data
     * state, loading shows the loading state, and anything else shows the load-failed state, whose
     * retry calls refresh.
     */
    public void updateViewState() {
        if (loaded) {
            scrollView.setVisibility(View.VISIBLE);
            optionalLayout.setVisibility(View.GONE);
        } else {
            scrollView.setVisibility(View.GONE);
            if (failed) {
                StateViewHelper.showState(context, optionalLayout, StateViewHelper.stateNoData);
            } else if (loading) {
                StateViewHelper.showState(context, optionalLayout, StateViewHelper.stateLoading);
            } else {
                StateViewHelper.showState(context, optionalLayout, StateViewHelper.stateLoadingFailed, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        refresh();
                    }
                });
            }
        }
    }

    private void bindViews() {
        swipeRefresh = findViewById(R.id.swipeRefreshLayout);
        optionalLayout = findViewById(R.id.linearOptional);
        scrollView = findViewById(R.id.nestedScrollView);
        titleView = findViewById(R.id.txt_title);
        postedOnView = findViewById(R.id.txt_posted_on);
        storyView = findViewById(R.id.txt_story);
        storyImage = findViewById(R.id.img_story);
        claimButton = findViewById(R.id.btn_claim_now);
        likeButton = findViewById(R.id.btn_like);
        commentButton = findViewById(R.id.btn_comment);
        shareButton = findViewById(R.id.btn_share);
        likeCountView = findViewById(R.id.txt_like_count);
        commentCountView = findViewById(R.id.txt_comment_count);
        viewCountView = findViewById(R.id.txt_view_count);
        adView = findViewById(R.id.adView);
        adBanner = findViewById(R.id.adAirPushView);
    }

    /**
     * Only RESULT_OK for request 777 is handled. Values are copied from ItemStore only when it has
     * an entry for the story, but the counters are redrawn either way.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 777:
                    if (story != null) {
                        ItemEntry item = ItemStore.findItem(story.getCmId());
                        if (item != null) {
                            story.setLikeCount(item.getLikeCount());
                            story.setCommentCount(item.getCommentCount());
                            story.setViewCount(item.getViewCount());
                            story.setLiked(item.isLiked());
                            story.setViewed(item.isViewed());
                        }
                        refreshLikes();
                        refreshComments();
                        refreshViews();
                    }
                    break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        finishWithResult();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_story_details);
        context = this;
        bindViews();

        // Without "cm_id" there is nothing to fetch, so the activity finishes and returns before
        // the action bar, swipe listener or request are set up.
        if (getIntent().hasExtra("cm_id")) {
            cmId = getIntent().getStringExtra("cm_id");
        } else {
            finishWithResult();
            return;
        }

        actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(getString(R.string.reward));
        }

        swipeRefresh.setColorSchemeResources(R.color.swipe_refresh_color);
        swipeRefresh.setProgressBackgroundColorSchemeResource(R.color.swipe_refresh_bg_color);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        });

        fetchStory();

        // Show the banner of the current ad type, then switch the type for the next screen.
        if (AppPrefs.getAdOpen()) {
            if (MyApplication.currentAdType.equals(MyApplication.adTypeNone)) {
                if (AppPrefs.getFbDisplayNativeBanner()) {
                    MyApplication.currentAdType = MyApplication.adTypeInterstitial;
                } else if (AppPrefs.getApDisplayBanner()) {
                    MyApplication.currentAdType = MyApplication.adTypeSmartWall;
                }
            } else {
                if (!AppPrefs.getFbDisplayNativeBanner() && !AppPrefs.getApDisplayBanner()) {
                    MyApplication.currentAdType = MyApplication.adTypeNone;
                }
            }

            // The block above picks a starting type when none is set, and resets it to none when
            // both banner flags are off. This block shows one banner and flips the shared type, so
            // with both flags on, successive screens alternate. An interstitial-type screen shows
            // the native banner and moves the type to smart-wall; the next screen loads the banner
            // view and moves it back.
            if (MyApplication.currentAdType.equals(MyApplication.adTypeInterstitial)) {
                if (AppPrefs.getFbDisplayNativeBanner()) {
                    FacebookAds.showNativeBannerAd(context, adView);
                }
                if (AppPrefs.getApDisplayBanner()) {
                    MyApplication.currentAdType = MyApplication.adTypeSmartWall;
                }
            } else if (MyApplication.currentAdType.equals(MyApplication.adTypeSmartWall)) {
                if (AppPrefs.getApDisplayBanner()) {
                    BannerLoader.loadBanner(adBanner);
                }
                if (AppPrefs.getFbDisplayNativeBanner()) {
                    MyApplication.currentAdType = MyApplication.adTypeInterstitial;
                }
            }
        }
    }

    /**
     * The WebView made by loadPage is destroyed before the activity is torn down.
     */
    @Override
    protected void onDestroy() {
        if (webView != null) webView.destroy();
        super.onDestroy();
    }

    /**
     * Runs on every resume, so this story's notification is removed whenever the screen comes to
     * the front.
     */
    @Override
    protected void onResume() {
        super.onResume();
        cancelNotification();
    }

    /**
     * The Up arrow goes through finishWithResult, the same as back, so the same result is set.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finishWithResult();
        }
        return super.onOptionsItemSelected(item);
    }
}
