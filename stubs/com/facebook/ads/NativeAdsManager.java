// Stand-in for the Facebook Audience Network SDK's NativeAdsManager: loads at once and hands out placeholder NativeAds.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class NativeAdsManager {
    public interface Listener {
        void onAdsLoaded();

        void onAdError(AdError adError);
    }

    private final Context context;
    private final String placementId;
    private final int count;
    private Listener listener;

    public NativeAdsManager(Context context, String placementId, int count) {
        this.context = context;
        this.placementId = placementId;
        this.count = count;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /** Reports onAdsLoaded on the main thread, to the listener set by then. */
    public void loadAds() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onAdsLoaded();
            }
        });
    }

    /** A new placeholder ad. */
    public NativeAd nextNativeAd() {
        return new NativeAd(context, placementId);
    }
}
