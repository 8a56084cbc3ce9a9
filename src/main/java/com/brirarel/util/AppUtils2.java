/*
 * Static helpers used by screens: a hash of the app's signing certificate, soft-keyboard hiding, a
 * repeating rating prompt and an update prompt that both open the store page, a one-time
 * interstitial ad, toasts, debug logs, screen width, an image picker and string and date parsing.
 * Several helpers cast the Context they get to Activity, so they must be passed an Activity. The
 * store prompts build their links from AppPrefs.getPackageName(). The update check compares
 * against AppPrefs.getAppVersion(), so that value must be stored first for the prompt ever to
 * appear.
 */
package com.brirarel.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.brirarel.MyApplication;
import com.brirarel.library.ads.AdCallback;
import com.brirarel.library.ads.AdController;
import com.brirarel.library.ads.AdMode;
import com.brirarel.library.ads.ShowMode;
import com.root.bloglinkmaster.R;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONObject;

public class AppUtils2 {


	/**
	 * Digests each signing certificate with SHA (SHA-1), Base64-encodes it and passes it through
	 * Hasher. The loop overwrites the result, so only the last signature's value is returned. If
	 * the package lookup or digest fails, the literal "DEFAULT_HASH_KEY" is returned instead.
	 */
	public static String getAppSignatureHash(Context context) {
		String packageName = context.getApplicationContext().getPackageName();
		String APP_HASH_KEY = "DEFAULT_HASH_KEY";
		try {
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
			Signature[] signatures = packageInfo.signatures;
			for (Signature signature : signatures) {
				MessageDigest md = MessageDigest.getInstance("SHA");
				md.update(signature.toByteArray());
				// Base64.DEFAULT ends the text with a line break, and Hasher receives that text
				// with the line break included.
				final String APP_HASH_KEY_ORIG = Base64.encodeToString(md.digest(), Base64.DEFAULT);
				APP_HASH_KEY = Hasher.getInstance().hash(APP_HASH_KEY_ORIG);
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}

		return APP_HASH_KEY;
	}


	public static void hideKeyboard(Activity activity) {
		// Check if no view has focus:
		InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
		// The focused view supplies the window token; with nothing focused the call is skipped.
		if (inputManager != null && activity.getCurrentFocus() != null)
			inputManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
	}


	/**
	 * Shows a non-cancelable rating prompt, repeating every `days` days, until the user taps rate
	 * now. If days is 0 or less, the prompt is turned off.
	 */
	public static void showRatingDialog(final Activity activity, final int days) {
		if ( days <= 0 ) {
			return;
		}

		try {

		Calendar dateCal = Calendar.getInstance();
		// Threshold is midnight of the day days-1 days ago: with days = 3 on a Monday, it is
		// Saturday 00:00.
		dateCal.add( Calendar.DATE, -(days-1) );
		dateCal.set( Calendar.HOUR_OF_DAY, 0 );
		dateCal.set( Calendar.MINUTE, 0 );
		dateCal.set( Calendar.SECOND, 0 );
		dateCal.set( Calendar.MILLISECOND, 0 );

		long nextTime = dateCal.getTime().getTime();
		long lastTime = PreferenceManager.getDefaultSharedPreferences( activity ).getLong("MY_RATING_DATE_2",0);
		boolean isShow = PreferenceManager.getDefaultSharedPreferences( activity ).getBoolean("MY_RATING_STATUS_2",true);

		// The first call stores that same threshold, so lastTime == nextTime and nothing shows
		// that day. With days = 3 first seen on Monday, Saturday is stored; on Tuesday the
		// threshold is Sunday, so the prompt appears.
		if ( lastTime == 0 ) {
			lastTime = nextTime;
			PreferenceManager.getDefaultSharedPreferences( activity ).edit().putLong("MY_RATING_DATE_2",lastTime).apply();
		}

		Log.e("CheckRating","Rating Status = "+isShow);

		Log.e("CheckRating","Current Date = "+ new Date());
		Log.e("CheckRating","Last Date = "+ new Date(lastTime));
		Log.e("CheckRating","Next Date = "+ new Date(nextTime));

		// Shown while not yet rated and the stored day is older than the threshold. Later stores
		// today's midnight: with days = 3, Later on Tuesday hides it on Wednesday and Thursday
		// (threshold no earlier than Tuesday) and it returns on Friday.
		if (isShow && lastTime < nextTime) {

			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			builder.setTitle(activity.getString(R.string.rating_title));
			builder.setMessage(activity.getString(R.string.rating_message));
			builder.setCancelable(false);
			builder.setPositiveButton(activity.getString(R.string.rate_now), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialogInterface, int i) {

					Log.e("CheckRating","Rate Now");

					// Tries the market: link first; if no activity handles it, falls back to the
					// web store page.
					Uri uri = Uri.parse("market://details?id="+ AppPrefs.getPackageName());
					Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
					// The store opens as its own document task and is left out of history, so
					// returning does not land back in it.
					goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
							Intent.FLAG_ACTIVITY_MULTIPLE_TASK |
							Intent.FLAG_ACTIVITY_NEW_DOCUMENT );
					// This handler runs after showRatingDialog has returned, so the method's outer
					// try/catch does not cover it. The rated flag below is cleared only once a
					// launch call returns.
					try {
						activity.startActivity(goToMarket);
					} catch (ActivityNotFoundException e) {

						activity.startActivity(new Intent(Intent.ACTION_VIEW,
								Uri.parse("http://play.google.com/store/apps/details?id="+AppPrefs.getPackageName())));
					}

					// Rating Finish
					PreferenceManager.getDefaultSharedPreferences( activity ).edit().putBoolean("MY_RATING_STATUS_2",false).apply();
				}
			});
			builder.setNegativeButton(activity.getString(R.string.rate_later), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialogInterface, int i) {

					Log.e("CheckRating","Later");

					// Stores today's midnight, so the full `days` wait restarts from today.
					Calendar today = Calendar.getInstance();
					today.set(Calendar.HOUR_OF_DAY, 0);
					today.set(Calendar.MINUTE, 0);
					today.set(Calendar.SECOND, 0);
					today.set(Calendar.MILLISECOND, 0);
					PreferenceManager.getDefaultSharedPreferences( activity ).edit().putLong("MY_RATING_DATE_2",today.getTimeInMillis()).apply();
				}
			});
			builder.show();

		}

		} catch (Exception e) {
			// Any failure while reading prefs or building the dialog is only logged, and no prompt
			// appears.
			e.printStackTrace();
		}
	}



	/**
	 * versionInfo is the settings' version_info: latest_version and message. When latest_version
	 * is newer than the app's, a dialog offers the store page. Unreadable versions show nothing.
	 */
	public static void checkAppVersion(final Activity activity, String versionInfo) {
		try {
			// Invalid JSON or a missing key throws JSONException, which the catch below handles,
			// so nothing shows.
			JSONObject info = new JSONObject(versionInfo);
			String[] latest = info.getString("latest_version").split("\\.");
			String[] current = AppPrefs.getAppVersion().split("\\.");
			int compare = 0;
			// Compares dotted versions part by part as integers, padding the shorter one with
			// zeros and stopping at the first difference. Latest 1.10 against current 1.9 gives 10
			// > 9, so compare is positive; 2.0 against 2 is equal. A never-set app version splits
			// into one empty part, and parseInt fails on it.
			for (int i = 0; compare == 0 && i < Math.max(latest.length, current.length); i++) {
				compare = Integer.compare(i < latest.length ? Integer.parseInt(latest[i]) : 0,
						i < current.length ? Integer.parseInt(current[i]) : 0);
			}
			// Only a strictly newer latest_version opens the dialog; cancel just dismisses it.
			if (compare > 0) {
				new AlertDialog.Builder(activity)
						.setTitle(activity.getString(R.string.update_available))
						.setMessage(info.getString("message"))
						.setPositiveButton(activity.getString(R.string.update_c), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialogInterface, int i) {
								// Same market-link-then-web fallback as the rating prompt.
								try {
									activity.startActivity(new Intent(Intent.ACTION_VIEW,
											Uri.parse("market://details?id=" + AppPrefs.getPackageName())));
								} catch (ActivityNotFoundException e) {
									activity.startActivity(new Intent(Intent.ACTION_VIEW,
											Uri.parse("http://play.google.com/store/apps/details?id=" + AppPrefs.getPackageName())));
								}
							}
						})
						.setNegativeButton(activity.getString(R.string.cancel_c), null)
						.show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shows one interstitial through AdController while MyApplication.initialized is false. The
	 * flag turns true only when the ad is closed or fails, so calls after that do nothing. Calls
	 * made before then start another show.
	 */
	public static void showInterstitialAd(Activity activity, String interstitialId) {

		try {

			if (!MyApplication.initialized) {

				AdController ad = AdController.getInstance(activity);
				ad.setMode(AdMode.OPTION);
				ad.setDebug(false);
				// Only close and failure change state; start, error, shown and the received hash
				// are ignored.
				ad.setCallback(new AdCallback() {
					@Override
					public void onStart() {}

					@Override
					public void onError(Exception e) {}

					@Override
					public void onHashReceived(String md5) {}

					@Override
					public void onShown() {}

					@Override
					public void onClosed() {
						MyApplication.initialized = true;
					}

					@Override
					public void onFailed() {
						MyApplication.initialized = true;
					}
				});
				ad.show(activity, ShowMode.IMMEDIATELY, interstitialId);

			}

		} catch (Exception e) {
			// Setup or show failures are only logged, and initialized stays false, so the next
			// call tries again.
			e.printStackTrace();
		}

	}





	/**
	 * Walks the view tree depth-first. Each view that is not an EditText gets a touch listener
	 * that hides the keyboard on press, and each ViewGroup's children are visited, so call it on
	 * the root after the layout is set. The listener replaces any OnTouchListener the view already
	 * had.
	 */
	public static void setupHideKeyboardOnTouch(final Context context, View view) {
		// Set up touch listener for non-text box views to hide keyboard.
		if (!(view instanceof EditText)) {
			view.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						hideSoftKeyboard(context);
					}
					// Returning false leaves the event unconsumed, so the view's own click and
					// scroll handling still runs.
					return false;
				}
			});
		}

		// If a layout container, iterate over children and seed recursion.
		if (view instanceof ViewGroup) {

			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {

				View innerView = ((ViewGroup) view).getChildAt(i);
				setupHideKeyboardOnTouch(context, innerView);
			}
		}
	}

	private static void hideSoftKeyboard(Context context) {
		// The context must be an Activity; any other Context throws ClassCastException when a view
		// is pressed.
		View view = ((Activity) context).getCurrentFocus();
		if (view != null) {

			// Hide keyboard
			InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
			if (inputMethodManager != null) {
				inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
			}
		}
	}


	public static void showToast(String message) {
		// Defaults to the long duration.
		showToast( message, Toast.LENGTH_LONG );
	}
	public static void showToast(String message, Integer length) {
		// Uses the application context, so it needs no Activity but does need
		// MyApplication.appContext to be set. A null length throws on unboxing.
		Toast.makeText( MyApplication.appContext, message, length ).show();
	}

    public static void logDebug(String key, String value) {
        // Logs at error level, and only when MyApplication.isDebug is set.
        if ( MyApplication.isDebug ) {
            Log.e( key, " = " + value );
        }
    }

    public static int getScreenWidth(Context activity) {
        // Width in pixels of the Activity's default display; the context must be an Activity.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((Activity) activity).getWindowManager().getDefaultDisplay().getMetrics( displayMetrics );
        return displayMetrics.widthPixels;
    }

	public static void openImagePicker(Context activity, int requestCode) {

		// Opens a chooser for any openable image. The result returns to the Activity's
		// onActivityResult under requestCode.
		Intent intent = new Intent();
		intent.setType( "image/*" );
		intent.setAction( Intent.ACTION_GET_CONTENT );
		intent.addCategory( Intent.CATEGORY_OPENABLE );
		((Activity) activity).startActivityForResult( Intent.createChooser( intent, activity.getString( R.string.select_picture ) ), requestCode );
	}

    public static boolean isAlphabetic(String str) {
        // True only for a non-empty run of ASCII letters: "Abc" passes, while "Ab c", "abc1" and
        // "é" fail. Null throws NullPointerException.
        return !str.trim().equals("") && str.matches("^[A-Za-z]+$");
    }

	public static Long dateToMillis(String dateTime){
		// Returned unchanged when parsing fails, so bad or null input yields the time captured
		// here.
		Long millisecond = System.currentTimeMillis();
		try {

			// Input must be in yyyy-MM-dd HH:mm:ss form and is read as UTC.
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
			dateFormat.setTimeZone( TimeZone.getTimeZone("UTC") );

			Date date = dateFormat.parse(dateTime);

			dateFormat.setTimeZone(TimeZone.getDefault());

			// Formatting in the device zone and parsing back in that same zone normally gives the
			// same instant, so the result is the epoch millis of the UTC time read above.
			date = dateFormat.parse( dateFormat.format( date ) );

			millisecond = date.getTime();

		} catch (Exception e) {
			e.printStackTrace();
		}

		return millisecond;
    }
}
