// Stand-in for the Facebook Audience Network SDK's AdSettings: keeps the registered test devices.
package com.facebook.ads;

import java.util.ArrayList;
import java.util.List;

public class AdSettings {
    private static final List<String> TEST_DEVICES = new ArrayList<String>();

    public static void addTestDevices(List<String> deviceHashes) {
        if (deviceHashes != null) TEST_DEVICES.addAll(deviceHashes);
    }
}
