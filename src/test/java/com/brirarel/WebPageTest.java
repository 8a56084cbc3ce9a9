/*
 * Checks the order of views in WebViewActivity for one URL: the title and URL come from the
 * intent, a loading state shows while the page is hidden, a finished page replaces the state, and
 * an error before the page finishes keeps the page hidden behind a failed state whose retry loads
 * the same URL again.
 */
package com.brirarel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.root.bloglinkmaster.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WebPageTest {

    @Test
    public void loadingThenThePageThenTheErrorWithRetry() {
        String url = "http://server.example/privacy_policy";
        WebViewActivity screen = Jobs.open(WebViewActivity.class,
                new Intent().putExtra("title", "Privacy policy").putExtra("url", url));
        WebView page = screen.findViewById(R.id.webView);
        LinearLayout state = screen.findViewById(R.id.linearOptional);
        assertEquals("Privacy policy", screen.getSupportActionBar().getTitle().toString());
        assertNotNull(state.findViewById(R.id.img_loading));
        assertEquals(View.GONE, page.getVisibility());
        assertEquals(url, shadowOf(page).getLastLoadedUrl());

        WebViewClient client = shadowOf(page).getWebViewClient();
        client.onPageFinished(page, url);
        assertEquals(View.VISIBLE, page.getVisibility());
        assertEquals(View.GONE, state.getVisibility());

        client.onReceivedError(page, null, null);
        client.onPageFinished(page, url);
        assertEquals(View.GONE, page.getVisibility());
        assertEquals(View.VISIBLE, state.getVisibility());
        // Loading another URL first shows that the retry loads the intent's URL again rather than
        // the last one loaded.
        page.loadUrl("about:blank");
        state.findViewById(R.id.btn_retry).performClick();
        assertNotNull(state.findViewById(R.id.img_loading));
        assertEquals(url, shadowOf(page).getLastLoadedUrl());
    }
}
