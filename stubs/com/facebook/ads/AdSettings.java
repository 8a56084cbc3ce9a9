// Stand-in for the Facebook Audience Network SDK's AdSettings: no ad server is asked here, so test devices change nothing.
package com.facebook.ads;

import java.util.List;

public class AdSettings {

    public static void addTestDevices(List<String> deviceHashes) {
    }
}
