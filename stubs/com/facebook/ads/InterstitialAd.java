// Stand-in for the Facebook Audience Network SDK's InterstitialAd: loads at once; show() reports displayed then dismissed.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd implements Ad {
    private AbstractAdListener listener;
    private boolean loaded;
    private boolean invalidated;

    public InterstitialAd(Context context, String placementId) {
    }

    public void setAdListener(AbstractAdListener listener) {
        this.listener = listener;
    }

    /** Marks the ad loaded and reports onAdLoaded on the main thread. */
    public void loadAd() {
        post(new Runnable() {
            @Override
            public void run() {
                if (invalidated) return;
                loaded = true;
                if (listener != null) listener.onAdLoaded(InterstitialAd.this);
            }
        });
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    /** True after show() or destroy(). */
    public boolean isAdInvalidated() {
        return invalidated;
    }

    /** Reports onInterstitialDisplayed then onInterstitialDismissed on the main thread. */
    public boolean show() {
        if (!loaded || invalidated) return false;
        invalidated = true;
        post(new Runnable() {
            @Override
            public void run() {
                AbstractAdListener current = listener;
                if (current == null) return;
                current.onInterstitialDisplayed(InterstitialAd.this);
                current.onLoggingImpression(InterstitialAd.this);
                current.onInterstitialDismissed(InterstitialAd.this);
            }
        });
        return true;
    }

    /** Invalidates the ad; its listener hears nothing more. */
    public void destroy() {
        invalidated = true;
        loaded = false;
        listener = null;
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
