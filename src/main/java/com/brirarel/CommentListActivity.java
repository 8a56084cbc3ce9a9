/*
 * Shows the comments on one content item, identified by the cm_id intent extra, as a paged list
 * with pull-to-refresh, and lets the user post a new comment. Pages come from a POST request keyed
 * by offset and by the id of the first comment seen at offset 0. Each response is appended to the
 * shared comments list that the adapter displays, and updateEmptyState then picks between the
 * list, a no-data view, a loading view and a retry view. The allLoaded, refreshing and firstLoad
 * flags coordinate scroll-triggered paging, swipe refresh and the reload after a successful post.
 * Leaving by back or by the home button always returns RESULT_OK.
 */
package com.brirarel;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.androidnetworking.common.Priority;
import com.androidnetworking.interfaces.StringRequestListener;
import com.brirarel.adapter.CommentListAdapter;
import com.brirarel.decoration.DividerItemDecoration;
import com.brirarel.model.Comment;
import com.brirarel.storage.ItemStore;
import com.brirarel.util.AppPrefs;
import com.brirarel.util.AppUtils;
import com.brirarel.util.AppUtils2;
import com.brirarel.util.NetworkUtils;
import com.brirarel.util.StateViewHelper;
import com.brirarel.util.UserPrefs;
import com.brirarel.library.MyCircleImageView;
import com.root.bloglinkmaster.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every view and adapter field is set in onCreate, and loadComments, updateEmptyState and
 * reloadComments all use them, so none of those may run before onCreate has bound the views and
 * built the adapter.
 */
public class CommentListActivity extends BaseActivity {

    private static String logTag = "CommentListActivity";

    /**
     * Holds the activity itself, assigned in onCreate, so the anonymous listeners can pass it to
     * helpers.
     */
    private Context context;
    private SwipeRefreshLayout refreshLayout;
    private LinearLayout optionalLayout;
    private RecyclerView commentList;
    private MyCircleImageView userImage;
    private EditText commentInput;
    private ImageButton addCommentButton;

    private CommentListAdapter adapter;
    private LinearLayoutManager layoutManager;

    private String contentId;
    /**
     * The same list instance is handed to the adapter, so it is changed in place (cleared,
     * appended) and never replaced; each change must be followed by notifyDataSetChanged, which
     * updateEmptyState does.
     */
    private List<Comment> comments = new ArrayList<>();

    /**
     * firstLoad makes the next parsed page scroll to the top; allLoaded doubles as an in-flight
     * lock, set true when a request starts and reset in both callbacks; refreshing is true only
     * during a synchronous reload call and forces paging back to offset 0.
     */
    private boolean firstLoad = true, allLoaded = false, refreshing = false;
    /**
     * Id of the first comment on the first page, sent as first_id with later pages; "0" means no
     * first page has been read yet.
     */
    private String firstCommentId = "0";
    /**
     * Number of comments requested so far; it grows by the server's page limit after each
     * successful page, e.g. a limit of 20 takes it 0, 20, 40.
     */
    private long offset = 0;


    /**
     * Turns each JSON entry into a Comment and appends it; a missing key throws JSONException,
     * which stops the loop with the earlier entries already added. Only the first entry of the
     * page fetched at offset 0 sets firstCommentId, because offset is advanced only after this
     * method returns.
     */
    private void addComments(JSONArray list) throws JSONException {
        for (int i = 0; i < list.length(); i++) {
            JSONObject object = list.getJSONObject(i);
            if (offset == 0 && i == 0) {
                firstCommentId = object.getString("cm_comment_id");
            }
            comments.add(new Comment(
                    object.getString("cm_comment_id"),
                    object.getString("user_id"),
                    String.format("%s %s", object.getString("first_name"), object.getString("last_name")),
                    object.getString("comment"),
                    object.getString("created_at"),
                    object.getString("profile_pic"),
                    object.getString("gender")));
        }
        // After the first page, a refresh or a post, jump back to the top so the newest content
        // shows; later pages keep the scroll position.
        if (firstLoad) {
            firstLoad = false;
            commentList.scrollToPosition(0);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Requests the next page, or the first page when refreshing. It does nothing while a request
     * is pending or everything is loaded, unless refreshing overrides that.
     */
    private void loadComments() {
        if (!allLoaded || refreshing) {
            if (NetworkUtils.isConnected(context)) {
                // Set before sending so scroll events arriving while the request is pending are
                // ignored; both callbacks set it back to false and then decide the real value.
                allLoaded = true;
                if (refreshing) {
                    offset = 0;
                }
                // Starting from offset 0 also forgets the previous first comment id, so the server
                // gets "0" and the new first page sets it again.
                if (offset == 0) {
                    firstCommentId = "0";
                }

                // drop any pending request tagged with this URL
                com.androidnetworking.AndroidNetworking.cancel("https://api.example/ws/get_cm_comments");

                com.androidnetworking.AndroidNetworking.post("https://api.example/ws/get_cm_comments")
                        .addHeaders("User-Authorization", UserPrefs.getUserToken())
                        .addBodyParameter("app_version", AppPrefs.getAppVersion())
                        .addBodyParameter("user_id", UserPrefs.getUserId())
                        .addBodyParameter("cm_id", contentId)
                        .addBodyParameter("offset", String.valueOf(offset))
                        .addBodyParameter("first_id", firstCommentId)
                        .setTag("https://api.example/ws/get_cm_comments")
                        .setPriority(Priority.HIGH)
                        .build()
                        .getAsString(new StringRequestListener() {
                            @Override
                            public void onError(com.androidnetworking.error.ANError anError) {
                                allLoaded = false;
                                // A cancel from the call above reaches this callback with
                                // requestCancelledError and is not shown as a server error.
                                if (!anError.getErrorDetail().equals("requestCancelledError")) {
                                    AppUtils2.showToast(context.getString(R.string.server_error));
                                }
                                adapter.setLoading(false);
                                refreshLayout.setRefreshing(false);
                                // With an empty list and allLoaded false, this leads to the retry
                                // view.
                                updateEmptyState();
                            }

                            @Override
                            public void onResponse(String response) {
                                allLoaded = false;
                                try {
                                    // The list is cleared only when the response arrives, so
                                    // during a refresh the old comments stay visible; the clear
                                    // also happens when the parsing that follows fails.
                                    if (offset == 0) {
                                        comments.clear();
                                    }
                                    AppUtils2.logDebug(logTag, response);
                                    JSONObject data = new JSONObject(response);
                                    // checkUnauthorized and applySettings run on every parsed
                                    // response, successful or not, before success is checked.
                                    AppUtils.checkUnauthorized(context, data.get("code"));
                                    MyApplication.applySettings(context, data, false);
                                    if (data.getBoolean("success")) {
                                        JSONObject object = data.getJSONObject("data");
                                        JSONObject meta = object.getJSONObject("meta");
                                        JSONArray list = object.getJSONArray("list");
                                        addComments(list);
                                        // Advances by the page size the server reports, not by the
                                        // number of entries received.
                                        offset += Integer.valueOf(meta.getString("limit"));
                                        Integer total = Integer.valueOf(meta.getString("total"));
                                        // Paging stops once the local count equals the server
                                        // total, e.g. total 45 after pages of 20, 20 and 5.
                                        if (total == comments.size()) {
                                            allLoaded = true;
                                            adapter.setAllLoaded(true);
                                        } else {
                                            adapter.setAllLoaded(false);
                                        }
                                        // Keeps the server's total for this content in ItemStore,
                                        // keyed by contentId.
                                        ItemStore.setValue(contentId, total);
                                    } else {
                                        // Unless handleServiceUnavailable takes care of the
                                        // response, a failed result is treated as the end of the
                                        // list, which shows the no-comments view when nothing is
                                        // loaded.
                                        if (!MyApplication.handleServiceUnavailable(context, data)) {
                                            allLoaded = true;
                                            adapter.setAllLoaded(true);
                                        }
                                    }
                                } catch (Exception ex) {
                                    // A parse error leaves allLoaded false, so scrolling or the
                                    // retry view can request the page again.
                                    ex.printStackTrace();
                                    adapter.setLoading(false);
                                }
                                refreshLayout.setRefreshing(false);
                                updateEmptyState();
                            }
                        });

                // Runs right after queuing and before any callback, so the updateEmptyState below
                // shows the loading view on an empty list.
                adapter.setLoading(true);

            } else {
                // Offline: only the indicators are cleared; no flag, offset or list changes.
                adapter.setLoading(false);
                refreshLayout.setRefreshing(false);
            }
            updateEmptyState();
        }
    }

    /**
     * Both back and home end here, so the caller always gets RESULT_OK with an empty intent.
     */
    private void finishWithResult() {
        Intent returnIntent = new Intent();
        setResult(RESULT_OK, returnIntent);
        finish();
    }

    private void bindViews() {
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        optionalLayout = (LinearLayout) findViewById(R.id.linearOptional);
        commentList = (RecyclerView) findViewById(R.id.commentListView);
        userImage = (MyCircleImageView) findViewById(R.id.img_user);
        commentInput = (EditText) findViewById(R.id.edit_comment);
        addCommentButton = (ImageButton) findViewById(R.id.img_add_comment);
    }

    /**
     * Entry point for retry, swipe refresh and the post reload; clearing the adapter's all-loaded
     * flag stops updateEmptyState from showing no-data while reloading. Without connectivity it
     * only stops the refresh spinner.
     */
    public void reloadComments() {
        if (NetworkUtils.checkConnectivity(context)) {
            adapter.setAllLoaded(false);
            loadComments();
        } else {
            refreshLayout.setRefreshing(false);
        }
    }

    /**
     * Also refreshes the adapter. The order of checks matters: any comments win; an empty list
     * shows no-data when everything is loaded, the loading view while a request runs, and
     * otherwise a retry view that calls reloadComments.
     */
    public void updateEmptyState() {
        adapter.notifyDataSetChanged();
        if (comments.size() > 0) {
            commentList.setVisibility(View.VISIBLE);
            optionalLayout.setVisibility(View.GONE);
        } else {
            commentList.setVisibility(View.GONE);
            if (adapter.isAllLoaded()) {
                StateViewHelper.showState(context, optionalLayout, StateViewHelper.stateNoData, null, context.getString(R.string.no_comments_found));
            } else if (adapter.isLoading()) {
                StateViewHelper.showState(context, optionalLayout, StateViewHelper.stateLoading);
            } else {
                StateViewHelper.showState(context, optionalLayout, StateViewHelper.stateLoadingFailed, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        reloadComments();
                    }
                });
            }
        }
    }

    @Override
    public void onBackPressed() {
        finishWithResult();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order of steps matters: views are bound before use, and contentId is read and the
        // adapter built before the first loadComments at the end.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment_list);

        context = this;

        bindViews();

        android.support.v7.app.ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(getString(R.string.comments));
        }

        contentId = getIntent().getStringExtra("cm_id");

        // When opened to write a comment, focus the input; otherwise keep the soft keyboard
        // hidden.
        if (getIntent().getBooleanExtra("is_commenting", false)) {
            commentInput.requestFocus();
        } else {
            getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
            );
        }

        refreshLayout.setColorSchemeResources(R.color.swipe_refresh_color);
        refreshLayout.setProgressBackgroundColorSchemeResource(R.color.swipe_refresh_bg_color);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // refreshing is read synchronously inside loadComments to reset offset, so
                // clearing it right after the call is enough; the flag never reaches the
                // callbacks.
                firstLoad = true;
                refreshing = true;
                reloadComments();
                refreshing = false;
            }
        });

        layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        commentList.setLayoutManager(layoutManager);
        commentList.addItemDecoration(new DividerItemDecoration(android.support.v4.content.ContextCompat.getDrawable(context, R.drawable.style_divider)));
        adapter = new CommentListAdapter(context, comments);
        commentList.setAdapter(adapter);

        commentList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView view, int state) {
                if (state == RecyclerView.SCROLL_STATE_IDLE) {
                    int totalItemCount = comments.size();
                    if (totalItemCount > 0) {
                        // Loading starts once lastVisibleItem comes within 6 of adapter.getItemCount(). With
                        // 20, it fires at 14 or more.
                        int lastVisibleItem = layoutManager.findLastVisibleItemPosition() + 1;
                        int visibleThreshold = 6;
                        if (lastVisibleItem >= adapter.getItemCount() - visibleThreshold) {
                            loadComments();
                        }
                    }
                }
            }
        });

        // Any gender value other than "male" gets the female placeholder image.
        if (UserPrefs.getGender().equals("male")) {
            userImage.setImageResource(R.drawable.user_male);
        } else {
            userImage.setImageResource(R.drawable.user_female);
        }

        commentInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
        commentInput.setRawInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        commentInput.setHorizontallyScrolling(false);

        commentInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Whitespace-only text counts as empty, keeping the button disabled and dimmed.
                if (commentInput.getText().toString().trim().equals("")) {
                    addCommentButton.setClickable(false);
                    addCommentButton.setAlpha(0.5f);
                } else {
                    addCommentButton.setClickable(true);
                    addCommentButton.setAlpha(1f);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }

        });

        addCommentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hides the keyboard before sending; skipped when nothing has focus.
                InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (inputManager != null) {
                    if (getCurrentFocus() != null) {
                        inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                    }
                }

                if (NetworkUtils.checkConnectivity(context)) {
                    // Disabled while the request runs to avoid a second submission; both callbacks
                    // enable it again.
                    addCommentButton.setClickable(false);

                    // Cancelling the dialog cancels the request through its tag.
                    showProgressWithCancel(getString(R.string.please_wait), true, new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            com.androidnetworking.AndroidNetworking.cancel("https://api.example/ws/add_cm_comment");
                        }
                    });

                    com.androidnetworking.AndroidNetworking.post("https://api.example/ws/add_cm_comment")
                            .addHeaders("User-Authorization", UserPrefs.getUserToken())
                            .addBodyParameter("app_version", AppPrefs.getAppVersion())
                            .addBodyParameter("user_id", UserPrefs.getUserId())
                            .addBodyParameter("cm_id", contentId)
                            .addBodyParameter("comment", commentInput.getText().toString().trim())
                            .setTag("https://api.example/ws/add_cm_comment")
                            .setPriority(Priority.HIGH)
                            .build()
                            .getAsString(new StringRequestListener() {
                                @Override
                                public void onError(com.androidnetworking.error.ANError anError) {
                                    // Only errors with a non-zero error code show a toast; errors
                                    // with code 0 stay silent.
                                    if (anError.getErrorCode() != 0) {
                                        AppUtils2.showToast(getString(R.string.server_error));
                                    }
                                    addCommentButton.setClickable(true);
                                    dismissProgressDialog();
                                }

                                @Override
                                public void onResponse(String response) {
                                    addCommentButton.setClickable(true);
                                    dismissProgressDialog();
                                    try {
                                        AppUtils2.logDebug(logTag, response);
                                        JSONObject data = new JSONObject(response);
                                        AppUtils.checkUnauthorized(context, data.get("code"));
                                        MyApplication.applySettings(context, data, false);
                                        if (data.getBoolean("success")) {
                                            // Clearing the input fires the text watcher, which
                                            // disables the button again right after it was enabled
                                            // above.
                                            commentInput.setText("");
                                            AppUtils2.showToast(getString(R.string.comment_submitted_successfully));
                                            // Same sequence as swipe refresh: reload from offset 0
                                            // and scroll to the top so the new comment can be
                                            // seen.
                                            firstLoad = true;
                                            refreshing = true;
                                            reloadComments();
                                            refreshing = false;
                                        } else {
                                            if (!MyApplication.handleServiceUnavailable(context, data)) {
                                                AppUtils2.showToast(getString(R.string.something_went_wrong));
                                            }
                                        }
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                        AppUtils2.showToast(getString(R.string.server_error));
                                    }
                                }
                            });
                }
            }
        });

        // The input starts empty and the watcher has not fired yet, so the button starts disabled.
        addCommentButton.setClickable(false);
        addCommentButton.setAlpha(0.5f);

        // First page load; the empty list shows the loading view until it returns.
        loadComments();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finishWithResult();
        }
        // super still runs after finishing for the home item.
        return super.onOptionsItemSelected(item);
    }
}
