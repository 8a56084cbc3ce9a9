// Stand-in for the Facebook Audience Network SDK's NativeAd: a placeholder ad with fixed texts.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

import java.util.List;

/**
 * Gives fixed texts, not the loaded ad's as in the SDK, and registering views does nothing.
 */
public class NativeAd implements Ad {

    public NativeAd(Context context, String placementId) {
    }

    public String getAdvertiserName() {
        return "Advertiser";
    }

    public String getSponsoredTranslation() {
        return "Sponsored";
    }

    public String getAdSocialContext() {
        return "";
    }

    public String getAdBodyText() {
        return "";
    }

    public String getAdCallToAction() {
        return "Open";
    }

    public boolean hasCallToAction() {
        return true;
    }

    public void registerViewForInteraction(View view, MediaView mediaView, MediaView adIconView,
                                           List<View> clickableViews) {
    }
}
