/*
 * Loads one ApBanner and reveals it only when an ad arrives. The listener is attached before
 * load() so it receives the result. onLoaded makes the view visible and shows the prepared ad, and
 * onFailed only logs the error message under the "AirPushAds" tag.
 */
package com.brirarel.util;

import android.util.Log;
import android.view.View;

import com.ap.ApBanner;
import com.ap.ApEventsListener;
import com.ap.ApPreparedAd;

public class BannerLoader {

    public static void loadBanner(final ApBanner banner) {
        banner.setEventsListener(new ApEventsListener() {
            @Override
            public void onLoaded(ApPreparedAd preparedAd) {
                if (banner != null) {
                    banner.setVisibility(View.VISIBLE);
                    preparedAd.show();
                }
            }

            @Override
            public void onFailed(String errorMsg) {
                Log.e("AirPushAds", "Error Banner = " + errorMsg);
            }

            @Override
            public void onClicked() {
            }

            @Override
            public void onOpened() {
            }

            @Override
            public void onClosed() {
            }

            @Override
            public void onLeaveApplication() {
            }
        });
        banner.load();
    }
}
