// Stand-in for the Facebook Audience Network SDK's NativeBannerAd: a placeholder whose load always succeeds.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class NativeBannerAd implements Ad {
    private NativeAdListener listener;

    public NativeBannerAd(Context context, String placementId) {
    }

    public String getAdvertiserName() {
        return "Advertiser";
    }

    public void setAdListener(NativeAdListener listener) {
        this.listener = listener;
    }

    /** Reports onAdLoaded on the main thread, to the listener set by then. */
    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onAdLoaded(NativeBannerAd.this);
            }
        });
    }
}
