/*
 * Stores the signed-in user's flags and profile fields in MyApplication.otherPreferences under
 * fixed string keys. Each getter pairs with the setter that uses the same key. Reads query the
 * preferences directly, while writes go through one editor created at class load, so
 * otherPreferences must be set before this class is first used. Each setter calls apply(), which
 * updates memory at once and writes to disk in the background.
 */
package com.brirarel.util;

import android.content.SharedPreferences;

import com.brirarel.MyApplication;

public class UserPrefs {

    /**
     * Shared by every setter and by clearPrefs, so each apply() commits whatever edits are pending
     * on it.
     */
    private static SharedPreferences.Editor editor = getPrefs().edit();

    /* USER PREFERENCES */

    public static Boolean isLoggedIn() {
        // Missing keys fall back to defaults: false for flags and "" for text fields.
        return getPrefs().getBoolean("IsLogin", false);
    }

    public static void setLoggedIn(Boolean isLoggedIn) {
        editor.putBoolean("IsLogin", isLoggedIn).apply();
    }

    public static String getUserToken() {
        return getPrefs().getString("UserToken", "");
    }

    public static void setUserToken(String token) {
        editor.putString("UserToken", token).apply();
    }

    public static Boolean isFcmUpdated() {
        return getPrefs().getBoolean("IsFcmUpdated", false);
    }

    public static void setFcmUpdated(Boolean isFcmUpdated) {
        editor.putBoolean("IsFcmUpdated", isFcmUpdated).apply();
    }

    public static String getUserId() {
        // Defaults to "0" rather than "" when no user id has been stored.
        return getPrefs().getString("UserID", "0");
    }

    public static void setUserId(String userID) {
        editor.putString("UserID", userID).apply();
    }

    public static String getFirstName() {
        return getPrefs().getString("FirstName", "");
    }

    public static void setFirstName(String firstName) {
        editor.putString("FirstName", firstName).apply();
    }

    public static String getLastName() {
        return getPrefs().getString("LastName", "");
    }

    public static void setLastName(String lastName) {
        editor.putString("LastName", lastName).apply();
    }

    public static String getGender() {
        return getPrefs().getString("Gender", "");
    }

    public static void setGender(String gender) {
        editor.putString("Gender", gender).apply();
    }

    public static String getEmail() {
        return getPrefs().getString("Email", "");
    }

    public static void setEmail(String email) {
        editor.putString("Email", email).apply();
    }

    public static void setCountryName(String countryName) {
        editor.putString("CountryName", countryName).apply();
    }

    public static String getCountryNameCode() {
        return getPrefs().getString("CountryNameCode", "");
    }

    public static void setCountryNameCode(String CountryNameCode) {
        editor.putString("CountryNameCode", CountryNameCode).apply();
    }

    public static String getProfilePic() {
        return getPrefs().getString("ProfilePic", "");
    }

    public static void setProfilePic(String profilePic) {
        editor.putString("ProfilePic", profilePic).apply();
    }

    public static String getDefaultStoryList() {
        return getPrefs().getString("DefaultStoryList", "");
    }

    public static void setDefaultStoryList(String defaultStoryList) {
        editor.putString("DefaultStoryList", defaultStoryList).apply();
    }

    /* END USER PREFERENCES */

    /* CLEAR PREFERENCES */

    public static void clearPrefs() {
        // Removes every key in that preferences file, not only the keys used in this class.
        editor.clear().apply();
    }

    /* END CLEAR PREFERENCES */

    private static SharedPreferences getPrefs() {
        return MyApplication.otherPreferences;
    }
}
