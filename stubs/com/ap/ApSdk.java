// Stand-in for the AirPush SDK's ApSdk: initialization only records the app id and key.
package com.ap;

import android.content.Context;

public class ApSdk {
    private static String appId;
    private static String apiKey;

    public static void init(Context context, String id, String key) {
        appId = id;
        apiKey = key;
    }
}
