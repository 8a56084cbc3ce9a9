/*
 * Sets up the process and holds static helpers shared by the screens. onCreate opens the two
 * SharedPreferences stores, initializes networking and device identifiers, starts the ad SDKs
 * outside debug, and subscribes to a messaging topic until a subscription succeeds. The static
 * helpers turn server JSON into stored values: applySettings copies ad and app settings,
 * saveProfile copies the user record, and handleServiceUnavailable replaces the current screen
 * with a maintenance screen on code 503. The static fields stay null until onCreate has run.
 */
package com.brirarel;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.support.multidex.MultiDex;
import android.support.v7.app.AppCompatDelegate;
import android.util.Log;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.ConnectionQuality;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interceptors.HttpLoggingInterceptor;
import com.androidnetworking.interfaces.ConnectionQualityChangeListener;
import com.androidnetworking.interfaces.StringRequestListener;
import com.ap.ApSdk;
import com.facebook.ads.AudienceNetworkAds;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.messaging.FirebaseMessaging;
import com.brirarel.model.ItemEntry;
import com.brirarel.util.AppPrefs;
import com.brirarel.util.AppUtils;
import com.brirarel.util.AppUtils2;
import com.brirarel.util.DeviceUtils;
import com.brirarel.util.UserPrefs;
import com.root.bloglinkmaster.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MyApplication extends Application {
	@SuppressLint("StaticFieldLeak")
	public static Context appContext;
	public static SharedPreferences preferences;
	public static SharedPreferences otherPreferences;
	public static AlertDialog dialog;
	private static final String TAG = MyApplication.class.getSimpleName();
	public static List<ItemEntry> items = new ArrayList<>();
	/**
	 * Ad type codes 0, 1 and 2 that MainActivity.launchWithAd compares with equals against
	 * AppUtils.nextAdType.
	 */
	public static Integer
			adTypeNone = 0,
			adTypeInterstitial = 1,
			adTypeSmartWall = 2,
			currentAdType = adTypeNone,
			lastAdType = adTypeNone,
			defaultAdType = 0;
	public static boolean initialized = false;
	public static boolean isDebug = false;

	static {
		AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
	}


	/**
	 * Does nothing when the response has no settings key. A missing nested key throws
	 * JSONException to the caller and leaves values stored before it, such as ad ids before the
	 * rating count. When showDialog is false, context must be an Activity for the version check.
	 */
	public static void applySettings(Context context, JSONObject response, boolean showDialog) throws JSONException {
		if(response.has("settings")){
			JSONObject settings = response.getJSONObject("settings");
			if (!showDialog)
				AppUtils2.checkAppVersion((Activity) context, settings.getJSONObject("version_info").toString());
			//Facebook
			applyAdSettings(settings.getJSONObject("facebook_ads"));
			//Airpush
			applyAirpushSettings(settings.getJSONObject("airpush_ads"));
			//RATINGS
			AppPrefs.setRatingCount(settings.getInt("rating_count"));
			//PACKAGE NAME
			AppPrefs.setPackageName(settings.getString("package_name"));
			//CLAIM NOW
			AppPrefs.setClaimNow(settings.getBoolean("claim_now"));

		}
	}

	/**
	 * The tag includes cmId, so a second tap on the same comment cancels the first request, while
	 * requests for different comments run side by side. Example: like then unlike on comment 42 in
	 * quick succession leaves only the unlike request, and the cancelled like reaches onError
	 * silently.
	 */
	public static void likeUnlikeComment(String cmId, String isLike){
		AndroidNetworking.cancel("https://server.example/ws/like_unlike_cm#" + cmId);
		AndroidNetworking.post("https://server.example/ws/like_unlike_cm")
				.addHeaders("User-Authorization", UserPrefs.getUserToken())
				.addBodyParameter("app_version", AppPrefs.getAppVersion())
				.addBodyParameter("user_id", UserPrefs.getUserId())
				.addBodyParameter("cm_id", cmId)
				.addBodyParameter("is_like", isLike)
				.setTag("https://server.example/ws/like_unlike_cm#" + cmId)
				.setPriority(Priority.HIGH)
				.build()
				.getAsString(new StringRequestListener() {
					@Override
					public void onError(ANError error) {
						try {
							// Cancellations caused by the tag above arrive here too; only other
							// failures show the server error toast.
							if (!error.getErrorDetail().equals("requestCancelledError"))
								AppUtils2.showToast(appContext.getString(R.string.server_error));
						}
						catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onResponse(String s) {
						try {
							AppUtils2.logDebug(TAG, s);
							JSONObject jsonObject = new JSONObject(s);
							// Only the unauthorized check is applied; the success field isn't
							// read.
							AppUtils.checkUnauthorized(appContext, jsonObject.get("code"));
						}
						catch (Exception e) {
							e.printStackTrace();
						}
					}
				});


	}

	/**
	 * All ten keys are required; the first missing one throws and stops the rest from being
	 * stored.
	 */
	private static void applyAdSettings(JSONObject obj) throws JSONException {
		AppPrefs.setFbBannerId(obj.getString("AdBannerID"));
		AppPrefs.setFbInterstitialId(obj.getString("AdInterstitialID"));
		AppPrefs.setFbNativeId(obj.getString("AdNativeID"));
		AppPrefs.setFbNativeBannerId(obj.getString("AdNativeBannerID"));

		AppPrefs.setFbDisplayBanner(obj.getBoolean("AdBanner"));
		AppPrefs.setFbDisplayInterstitial(obj.getBoolean("AdInterstitial"));
		AppPrefs.setFbDisplayNative(obj.getBoolean("AdNative"));
		AppPrefs.setFbDisplayNativeBanner(obj.getBoolean("AdNativeBanner"));

		AppPrefs.setFbInterstitialCount(obj.getInt("AdInterstitialCount"));
		AppPrefs.setFbNativeCount(obj.getInt("AdNativeCount"));
	}

	/**
	 * The token is replaced only on login, so profile refreshes keep it. FcmUpdated becomes true
	 * when the server already holds a non-empty token, which makes MainActivity.updateFcmToken
	 * skip sending it.
	 */
	public static void saveProfile(JSONObject response, boolean isLogin) throws JSONException {
		if (isLogin)
			UserPrefs.setUserToken(response.getString("token"));

		UserPrefs.setUserId(response.getString("user_id"));

		/* Profile Info */
		UserPrefs.setProfilePic(response.getString("profile_pic"));
		UserPrefs.setFirstName(response.getString("first_name"));
		UserPrefs.setLastName(response.getString("last_name"));
		UserPrefs.setEmail(response.getString("email"));
		UserPrefs.setCountryName(response.getString("country_name"));
		UserPrefs.setCountryNameCode(response.getString("country_name_code"));
		UserPrefs.setGender(response.getString("gender"));

		UserPrefs.setLoggedIn(true);
		UserPrefs.setFcmUpdated(!response.getString("fcm_token").equals(""));
	}

	/**
	 * Returns true only for code 503, after cancelling every pending request so no other callback
	 * acts on the closed screen. The clear-task flags make the maintenance screen the only
	 * activity, and context must be an Activity for the transition and finish calls.
	 */
	public static boolean handleServiceUnavailable(Context context, JSONObject response) throws JSONException {
		if (response.getString("code").equals("503")) {
			AndroidNetworking.cancelAll();

			context.startActivity(new Intent(context, WorkInProgressActivity.class)
					.putExtra("message", response.getString("message"))
					.putExtra("image", response.getString("image"))
					.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK));

			((Activity) context).overridePendingTransition(0, 0);
			((Activity) context).finish();

			return true;
		}
		return false;
	}

	/**
	 * All three keys are required; the banner and interstitial flags and count are read from the
	 * same key names as the Facebook block.
	 */
	private static void applyAirpushSettings(JSONObject setting) throws JSONException {
		AppPrefs.setApDisplayBanner(setting.getBoolean("AdBanner"));
		AppPrefs.setApDisplayInterstitial(setting.getBoolean("AdInterstitial"));
		AppPrefs.setApInterstitialCount( setting.getInt( "AdInterstitialCount" ) );
	}




	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		// Installed here, before onCreate, so classes in secondary dex files can load for the rest
		// of startup.
		MultiDex.install(this);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		appContext = getApplicationContext();

		// Mode 0 is MODE_PRIVATE, so both stores are readable only by this app.
		preferences = getApplicationContext().getSharedPreferences("my_app_preference", 0);
		otherPreferences = getApplicationContext().getSharedPreferences("my_other_preference",0);
		AndroidNetworking.initialize(getApplicationContext());

		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPurgeable = true;
		AndroidNetworking.setBitmapDecodeOptions(options);
		AndroidNetworking.setConnectionQualityChangeListener(new ConnectionQualityChangeListener() {
			@Override
			public void onChange(ConnectionQuality currentConnectionQuality, int currentBandwidth) {
				AppUtils2.logDebug(TAG, "onChange: currentConnectionQuality : " + currentConnectionQuality + " currentBandwidth : " + currentBandwidth);
			}
		});

		// Stored on every launch; fetchProfile and updateFcmToken send these values with each
		// request.
		AppPrefs.setDeviceId(DeviceUtils.getDeviceId());
		AppPrefs.setHashKey(AppUtils2.getAppSignatureHash(getApplicationContext()));
		AppPrefs.setAppVersion(DeviceUtils.getAppVersion());

		// isDebug is false in this build. Debug logs full request bodies and turns ads off, which
		// makes MainActivity.loadAds return at once; otherwise logging is off and both ad SDKs are
		// initialized.
		if (MyApplication.isDebug) {
			AndroidNetworking.enableLogging(HttpLoggingInterceptor.Level.BODY);

			AppPrefs.setAdOpen(false);
		} else {
			AppUtils2.logDebug("app_version", AppPrefs.getAppVersion());
			AppUtils2.logDebug("device_id", AppPrefs.getDeviceId());

			AndroidNetworking.enableLogging(HttpLoggingInterceptor.Level.NONE);

			AppPrefs.setAdOpen(true);
			AudienceNetworkAds.initialize(this);

			ApSdk.init(this, "YOUR_AIRPUSH_ID", "YOUR_AIRPUSH_KEY");
		}

		// Subscribe to firebase topic
		if (!AppPrefs.getIsSubscribeToken()) {
			FirebaseMessaging.getInstance().subscribeToTopic("link_master").addOnSuccessListener(
					new OnSuccessListener<Void>(){
						@Override
						public void onSuccess(Void aVoid) {
							AppPrefs.setIsSubscribeToken(true);

							Log.e(TAG, "Subscribed successfully");
						}
					}
			);

			// Logged as soon as the request is made, before its outcome is known.
			Log.e(TAG, "Subscribed to topic");
		}
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
	}

}
