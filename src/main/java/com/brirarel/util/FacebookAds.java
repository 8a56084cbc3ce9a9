/*
 * Shows three kinds of Facebook Audience Network ads, each using a placement id from AppPrefs: a
 * 50-dp banner, native ads handed to a StoryListAdapter, and a rendered native banner. Every entry
 * point first registers the test device, then attaches a listener and loads. The banner containers
 * become VISIBLE when an ad loads and GONE on error, so a failed ad takes no space.
 */
package com.brirarel.util;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.RelativeLayout;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSettings;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeAdViewAttributes;
import com.facebook.ads.NativeAdsManager;
import com.facebook.ads.NativeBannerAd;
import com.facebook.ads.NativeBannerAdView;
import com.brirarel.adapter.StoryListAdapter;
import com.root.bloglinkmaster.R;

import java.util.ArrayList;
import java.util.List;

public class FacebookAds {

    /**
     * Runs on every entry point and registers the same single test device id with AdSettings each
     * time.
     */
    private static void registerTestDevices() {
        List<String> testDevices = new ArrayList<>();
        testDevices.add("d7ad8213-ef87-4f23-bbf4-db1e033badee");
        AdSettings.addTestDevices(testDevices);
    }

    /* BANNER ADS */

    public static void showBannerAd(Context context, final RelativeLayout bannerContainer) {
        //Register Test Devices
        registerTestDevices();
        //Init Ads
        final AdView adView = new AdView(context, AppPrefs.getFbBannerId(), AdSize.BANNER_HEIGHT_50);
        // The view is added before any ad exists, and the container keeps its current visibility
        // until a listener callback changes it.
        bannerContainer.addView(adView);
        //Load Ads
        adView.setAdListener(new AdListener() {

            @Override
            public void onError(Ad ad, AdError error) {
                bannerContainer.setVisibility(View.GONE);
            }

            @Override
            public void onAdLoaded(Ad ad) {
                bannerContainer.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdClicked(Ad ad) {}

            @Override
            public void onLoggingImpression(Ad ad) {}
        });
        adView.loadAd();
    }

    /* END BANNER ADS */

    /*NATIVE ADS*/

    public static void loadNativeAds(final Context context, final StoryListAdapter adapter) {
        //Register Test Devices
        registerTestDevices();
        //Refresh Ads Counter
        adapter.setAdInterval(AppPrefs.getFbNativeCount() + 1);
        //Init ads
        final NativeAdsManager adsManager = new NativeAdsManager
                (context, AppPrefs.getFbNativeId(), 3);
        // Requests 3 native ads. The adapter's interval has already been set to the AppPrefs
        // native count plus one, so a count of 4 gives 5.
        adsManager.loadAds();
        adsManager.setListener(new NativeAdsManager.Listener() {
            @Override
            public void onAdsLoaded() {
                try {
                    // The adapter receives the whole manager and redraws every row. Any exception
                    // thrown here is caught and printed.
                    adapter.setAdsManager(adsManager);
                    adapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onAdError(AdError adError) {
                // A failed request is only logged, and the adapter is left untouched.
                AppUtils2.logDebug("NativeAds", "Error : " + adError.getErrorMessage());
            }
        });
    }

    /* END NATIVE ADS */

    /* NATIVE BANNERS */

    public static void showNativeBannerAd(final Context context, final RelativeLayout bannerContainer) {
        //Register Test Devices
        registerTestDevices();
        //Init Ads
        final NativeBannerAd nativeBannerAd = new NativeBannerAd(context, AppPrefs.getFbNativeBannerId());
        nativeBannerAd.setAdListener(new NativeAdListener() {
            @Override
            public void onError(Ad ad, AdError error) {
                bannerContainer.setVisibility(View.GONE);
            }

            @Override
            public void onAdLoaded(com.facebook.ads.Ad ad) {
                // Styles the template from app colour resources: a white background, black title,
                // dark grey description and a btn_primary button with white text.
                NativeAdViewAttributes attribs = new NativeAdViewAttributes(context)
                        .setBackgroundColor(ContextCompat.getColor(context, R.color.color_white))
                        .setTitleTextColor(ContextCompat.getColor(context, R.color.color_black))
                        .setDescriptionTextColor(ContextCompat.getColor(context, R.color.color_dark_gray))
                        .setButtonColor(ContextCompat.getColor(context, R.color.btn_primary))
                        .setButtonBorderColor(ContextCompat.getColor(context, R.color.btn_primary))
                        .setButtonTextColor(ContextCompat.getColor(context, R.color.color_white));
                // Renders the loaded ad with the 100-dp template. The view is added and shown only
                // at this point, so the container shows nothing before a load succeeds.
                View adView = NativeBannerAdView.render(context, nativeBannerAd,
                        NativeBannerAdView.Type.HEIGHT_100, attribs);
                bannerContainer.addView(adView);
                bannerContainer.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdClicked(com.facebook.ads.Ad ad) {}

            @Override
            public void onMediaDownloaded(Ad ad) {}

            @Override
            public void onLoggingImpression(Ad ad) {}
        });
        // Load Ads
        nativeBannerAd.loadAd();
    }

    /* END NATIVE BANNERS */
}
