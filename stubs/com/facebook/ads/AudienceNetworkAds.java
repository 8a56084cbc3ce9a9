// Stand-in for the Facebook Audience Network SDK's AudienceNetworkAds: initialization only records that it happened.
package com.facebook.ads;

import android.content.Context;

public class AudienceNetworkAds {
    private static boolean initialized;

    public static void initialize(Context context) {
        initialized = true;
    }
}
