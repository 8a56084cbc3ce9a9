/*
 * Shows the page named by the "url" extra in the layout's WebView, with JavaScript off and the
 * "title" extra as the action bar title. loadPage hides the WebView behind a loading state and
 * installs a fresh client; its onPageFinished reveals the page. onReceivedError and the offline
 * path both go to showError, whose retry calls loadPage again with the stored url.
 */
package com.brirarel;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.brirarel.util.AppUtils2;
import com.brirarel.util.NetworkUtils;
import com.brirarel.util.StateViewHelper;
import com.root.bloglinkmaster.R;

@SuppressLint("SetJavaScriptEnabled")
public class WebViewActivity extends BaseActivity {

    private static String TAG = WebViewActivity.class.getSimpleName();
    private Context context;

    private WebView webView;
    private String title = "";
    private String url = "";
    private LinearLayout optionalLayout;

    /**
     * The WebView stays hidden behind the loading state until onPageFinished, and after a load
     * error until a retry loads it again. When offline, the error state shows straight away.
     */
    private void loadPage(String url) {
        if (NetworkUtils.checkConnectivity(context)) {
            StateViewHelper.showState(context, optionalLayout, StateViewHelper.stateLoading);
            webView.setVisibility(View.GONE);
            WebViewClient webViewClient = new WebViewClient() {
                // Lives in the client, and each load builds a new client, so a retry starts with
                // the flag cleared. It stops onPageFinished, which still fires after an error,
                // from revealing a failed page.
                private boolean failed = false;

                @Override
                public void onPageFinished(WebView view, String url) {
                    AppUtils2.logDebug(TAG, "onPageFinished");
                    if (failed) return;
                    webView.setVisibility(View.VISIBLE);
                    optionalLayout.setVisibility(View.GONE);
                }

                @Override
                public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                    AppUtils2.logDebug(TAG, "onReceivedError");
                    failed = true;
                    showError();
                }
            };

            // The same WebView is reused, so its settings are applied again on every attempt, and
            // history and cache are cleared before each load.
            webView.getSettings().setBuiltInZoomControls(true);
            webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
            webView.getSettings().setDomStorageEnabled(true);
            webView.getSettings().setDisplayZoomControls(false);
            webView.getSettings().setJavaScriptEnabled(false);
            webView.getSettings().setSupportZoom(false);
            webView.getSettings().setUseWideViewPort(false);
            webView.getSettings().setLoadWithOverviewMode(false);
            webView.clearHistory();
            webView.clearCache(true);
            webView.setLongClickable(false);
            webView.setHapticFeedbackEnabled(false);
            webView.setWebViewClient(webViewClient);
            // Consuming long clicks keeps text selection and the context menu from appearing.
            webView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    return true;
                }
            });

            webView.loadUrl(url);
        } else {
            showError();
        }
    }

    private void finishActivity() {
        finish();
    }

    private void bindViews() {
        webView = findViewById(R.id.webView);
        optionalLayout = findViewById(R.id.linearOptional);
    }

    /**
     * The retry reads the url field rather than a parameter, so it always reloads the page from
     * the intent.
     */
    private void showError() {
        webView.setVisibility(View.GONE);
        StateViewHelper.showState(context, optionalLayout, StateViewHelper.stateLoadingFailed, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadPage(url);
            }
        });
    }

    @Override
    public void onBackPressed() {
        finishActivity();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        context = this;
        bindViews();

        // Missing extras leave title and url as empty strings.
        if (getIntent().hasExtra("title")) {
            title = getIntent().getStringExtra("title");
        }

        if (getIntent().hasExtra("url")) {
            url = getIntent().getStringExtra("url");
        }

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(title);
        }

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        loadPage(url);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finishActivity();
        }
        return super.onOptionsItemSelected(item);
    }
}
