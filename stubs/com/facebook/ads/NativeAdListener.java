// Stand-in for the Facebook Audience Network SDK's NativeAdListener: an AdListener that also hears media downloads.
package com.facebook.ads;

public interface NativeAdListener extends AdListener {
    void onMediaDownloaded(Ad ad);
}
