package com.brirarel;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.SharedPreferences;
import android.content.pm.Signature;
import android.provider.Settings;

import java.util.HashMap;
import java.util.Map;

/**
 * The test host: gives Robolectric's device what a phone has (an ANDROID_ID, the app's signature,
 * the granted permissions) before MyApplication.onCreate runs. AppPrefs and UserPrefs bind their
 * editor once per process, so every test gets the same preference files, emptied at its start.
 */
public class TestApp extends MyApplication {

    private static final Map<String, SharedPreferences> PREFERENCES = new HashMap<>();

    @Override
    public SharedPreferences getSharedPreferences(String name, int mode) {
        if (!PREFERENCES.containsKey(name)) {
            PREFERENCES.put(name, super.getSharedPreferences(name, mode));
        }
        return PREFERENCES.get(name);
    }

    @Override
    public void onCreate() {
        for (SharedPreferences preferences : PREFERENCES.values()) {
            preferences.edit().clear().commit();
        }
        items.clear();
        Settings.Secure.putString(getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        shadowOf(getPackageManager()).getInternalMutablePackageInfo(getPackageName()).signatures =
                new Signature[]{new Signature("30820122300d06092a864886f70d01010105000382010f00")};
        shadowOf(this).grantPermissions(Manifest.permission.INTERNET,
                Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.ACCESS_WIFI_STATE);
        super.onCreate();
    }
}
