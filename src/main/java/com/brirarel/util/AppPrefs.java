/*
 * Reads and writes the app's saved settings (ad display flags and unit ids, ad counters, the
 * rating counter, push token and device values, notification options and the store package name)
 * through the SharedPreferences held in MyApplication.preferences. Each getter reads that object
 * with a fixed key and a default. Each setter writes through one editor created when the class
 * loads and applies it at once. Because that editor is built in the static initializer,
 * MyApplication.preferences must already be set before any member of this class is first used, or
 * class initialization fails.
 */
package com.brirarel.util;

import android.content.SharedPreferences;
import android.graphics.Color;

import com.brirarel.MyApplication;

public class AppPrefs {

	/**
	 * All setters share this one editor, and each apply() updates the in-memory preferences at
	 * once and writes to disk in the background. The editor stays bound to the preferences
	 * instance seen at class load, even if MyApplication.preferences is later replaced.
	 */
	private static SharedPreferences.Editor editor = getPrefs().edit();


	/**
	 * Keys never written give false for flags, an empty string for text and 0 for counters, so
	 * callers can't tell an unset value from a stored default.
	 */
	public static Boolean getClaimNow(){ return getPrefs().getBoolean( "ClaimNow", false ); }

	public static String getFcmToken(){ return getPrefs().getString( "FcmToken", "" ); }

	public static String getHashKey(){ return getPrefs().getString( "HashKey", "" ); }

	public static String getAppVersion(){ return getPrefs().getString( "AppVersion", "" ); }

	public static String getDeviceId(){ return getPrefs().getString( "DeviceID", "" ); }

	public static Boolean getIsSubscribeToken(){ return getPrefs().getBoolean( "IsSubscribeToken", false ); }


	public static Boolean getAdOpen(){ return getPrefs().getBoolean( "AdOpen", false ); }

	public static Boolean getFbDisplayBanner(){ return getPrefs().getBoolean( "FB_DisplayBanner", false ); }

	public static Boolean getFbDisplayInterstitial(){ return getPrefs().getBoolean( "FB_DisplayInterstitial", false ); }

	public static Boolean getFbDisplayNative(){ return getPrefs().getBoolean( "FB_DisplayNative", false ); }

	public static Boolean getFbDisplayNativeBanner(){ return getPrefs().getBoolean( "FB_DisplayNativeBanner", false ); }

	public static String getFbBannerId(){ return getPrefs().getString( "FB_BannerId", "" ); }

	public static String getFbInterstitialId(){ return getPrefs().getString( "FB_InterstitialId", "" ); }

	public static String getFbNativeId(){ return getPrefs().getString( "FB_NativeId", "" ); }

	public static String getFbNativeBannerId(){ return getPrefs().getString( "FB_NativeBannerId", "" ); }

	/**
	 * Counters are stored as plain ints, and nothing here increments them; callers read, change
	 * and write back through the matching setter.
	 */
	public static Integer getFbInterstitialCount(){ return getPrefs().getInt( "FB_InterstitialCount", 0 ); }

	public static Integer getFbNativeCount(){ return getPrefs().getInt( "FB_NativeCount", 0 ); }

	public static Boolean getApDisplayBanner(){ return getPrefs().getBoolean( "AP_DisplayBanner", false ); }

	public static Boolean getApDisplayInterstitial(){ return getPrefs().getBoolean( "AP_DisplayInterstitial", false ); }

	public static Integer getApInterstitialCount(){ return getPrefs().getInt( "AP_InterstitialCount", 0 ); }

	public static Integer getRatingCount(){ return getPrefs().getInt( "RATING_COUNT", 0 ); }



	/**
	 * Boolean and Integer setters take boxed values, so passing null throws NullPointerException
	 * on unboxing. A null String is passed to putString, which the platform treats as removing the
	 * key, so the getter then returns its default.
	 */
	public static void setClaimNow( Boolean value ){ editor.putBoolean( "ClaimNow", value ).apply(); }

	public static void setIsSubscribeToken( Boolean value ){ editor.putBoolean( "IsSubscribeToken", value ).apply(); }

	public static void setFcmToken( String value ){ editor.putString( "FcmToken", value ).apply(); }

	public static void setHashKey( String value ){ editor.putString( "HashKey", value ).apply(); }

	public static void setAppVersion( String value ){ editor.putString( "AppVersion", value ).apply(); }

	public static void setDeviceId( String value ){ editor.putString( "DeviceID", value ).apply(); }


	public static void setAdOpen( Boolean value ){ editor.putBoolean( "AdOpen", value ).apply(); }

	public static void setFbDisplayBanner( Boolean value ){ editor.putBoolean( "FB_DisplayBanner", value ).apply(); }

	public static void setFbDisplayInterstitial( Boolean value ){ editor.putBoolean( "FB_DisplayInterstitial", value ).apply(); }

	public static void setFbDisplayNative( Boolean value ){ editor.putBoolean( "FB_DisplayNative", value ).apply(); }

	public static void setFbDisplayNativeBanner( Boolean value ){ editor.putBoolean( "FB_DisplayNativeBanner", value ).apply(); }

	public static void setFbBannerId( String value ){ editor.putString( "FB_BannerId", value ).apply(); }

	public static void setFbInterstitialId( String value ){ editor.putString( "FB_InterstitialId", value ).apply(); }

	public static void setFbNativeId( String value ){ editor.putString( "FB_NativeId", value ).apply(); }

	public static void setFbNativeBannerId( String value ){ editor.putString( "FB_NativeBannerId", value ).apply(); }

	public static void setFbInterstitialCount( Integer value ){ editor.putInt( "FB_InterstitialCount", value ).apply(); }

	public static void setFbNativeCount( Integer value ){ editor.putInt( "FB_NativeCount", value ).apply(); }

	public static void setApDisplayBanner( Boolean value ){ editor.putBoolean( "AP_DisplayBanner", value ).apply(); }

	public static void setApDisplayInterstitial( Boolean value ){ editor.putBoolean( "AP_DisplayInterstitial", value ).apply(); }

	public static void setApInterstitialCount( Integer value ){ editor.putInt( "AP_InterstitialCount", value ).apply(); }

	public static void setRatingCount( Integer value ){ editor.putInt( "RATING_COUNT", value ).apply(); }




	// Notification Preferences Start
	public static Boolean getNotificationIsShow() {
		// Unlike the other flags, notification options default to true, so notifications show,
		// sound, vibrate and light until false is stored.
		return getPrefs().getBoolean( "NotificationIsShow", true );
	}
	
	public static Boolean getNotificationIsSound() {
		return getPrefs().getBoolean( "NotificationIsSound", true );
	}
	
	public static Boolean getNotificationIsVibrate() {
		return getPrefs().getBoolean( "NotificationIsVibrate", true );
	}
	
	public static Boolean getNotificationIsLight() {
		return getPrefs().getBoolean( "NotificationIsLight", true );
	}
	
	public static int getNotificationLight() {
		// Read as an ARGB color int, and red until another value is stored under this key.
		return getPrefs().getInt( "NotificationLight", Color.RED );
	}
	// Notification Preferences End





	public static void setPackageName( String value ){ editor.putString( "PackageName", value ).apply(); }

	/**
	 * Falls back to the installed app's own package name, so the store links built in AppUtils2
	 * point at this app unless setPackageName stored another id. MyApplication.appContext must be
	 * set for the fallback.
	 */
	public static String getPackageName(){ return getPrefs().getString( "PackageName", MyApplication.appContext.getPackageName() ); }




	private static SharedPreferences getPrefs() {
		// Every getter reads through this, so reads use whatever instance MyApplication holds at
		// call time.
		return MyApplication.preferences;
	}

}
