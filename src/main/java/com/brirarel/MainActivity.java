/*
 * Hosts the signed-in home screen: a navigation drawer around a fragment container holding
 * HomeFragment, plus background calls that refresh the profile and register the push token.
 * onCreate must run first, because it sets context, toolbar, drawerLayout, navHeaderView and menu,
 * which the drawer, menu and back handlers use. If no user is logged in, it redirects to login and
 * returns before those fields are set. launchWithAd may first show a loaded interstitial or smart
 * wall ad, holding the intent in pendingIntent and pendingRequestCode until that ad closes; the
 * close callback then launches it and calls loadAds to prepare the next ad.
 */
package com.brirarel;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.StringRequestListener;
import com.ap.ApEventsListener;
import com.ap.ApPreparedAd;
import com.ap.ApSmartWall;
import com.facebook.ads.AbstractAdListener;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.brirarel.util.AppPrefs;
import com.brirarel.util.AppUtils;
import com.brirarel.util.AppUtils2;
import com.brirarel.util.UserPrefs;
import com.brirarel.library.MyCircleImageView;
import com.root.bloglinkmaster.R;

import org.json.JSONObject;

public class MainActivity extends BaseActivity implements NavigationView.OnNavigationItemSelectedListener {
	private static String TAG = MainActivity.class.getSimpleName();
	private Context context;
	private Toolbar toolbar;
	private DrawerLayout drawerLayout;
	private NavigationView navigationView;
	private View navHeaderView;
	private Fragment fragment;
	private Menu menu;
	/**
	 * True only during the 2000 ms after a first back press on the home fragment; a second press
	 * inside that window exits.
	 */
	private Boolean backPressedOnce = false;

	private InterstitialAd interstitialAd;
	private ApSmartWall smartWall;
	private ApPreparedAd preparedAd;
	/**
	 * Set by launchWithAd just before an ad is shown, and read by the ad close callbacks to start
	 * the deferred activity.
	 */
	private Integer pendingRequestCode;
	private Intent pendingIntent;

	/**
	 * Sends the stored push token to the server; a success response sets the FcmUpdated flag so
	 * later launches skip the call.
	 */
	private void updateFcmToken() {
		// Runs only when the flag is false and a non-empty token is stored; saveProfile also sets
		// the flag when the server already holds a token.
		if (!(UserPrefs.isFcmUpdated() || AppPrefs.getFcmToken().equals(""))) {
			AndroidNetworking.post("https://server.example/ws/update_fcm_token")
					.addHeaders("User-Authorization", UserPrefs.getUserToken())
					.addBodyParameter("app_version", AppPrefs.getAppVersion())
					.addBodyParameter("user_id", UserPrefs.getUserId())
					.addBodyParameter("fcm_token", AppPrefs.getFcmToken())
					.setTag("https://server.example/ws/update_fcm_token")
					.setPriority(Priority.HIGH)
					.build()
					.getAsString(new StringRequestListener() {
						@Override
						public void onError(ANError error) {
							error.printStackTrace();
						}

						@Override
						public void onResponse(String response) {
							try {
								AppUtils2.logDebug(TAG, response);
								JSONObject jsonObject = new JSONObject(response);
								// The unauthorized check runs on the raw code before success is
								// read, so it applies to failed responses as well.
								AppUtils.checkUnauthorized(context, jsonObject.get("code"));
								if (jsonObject.getBoolean("success")) {
									UserPrefs.setFcmUpdated(true);
								}
								else {
									// On failure the flag stays false, so the next onCreate sends
									// the token again; only a 503 code leads to a screen change.
									MyApplication.handleServiceUnavailable(context, jsonObject);
								}
							}
							catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
		}
	}

	/**
	 * Opens the story named by a tapped push notification, but only for the new_cm_post type;
	 * missing or malformed notification_data is caught and logged. Request code 777 routes a
	 * successful result back to HomeFragment in onActivityResult.
	 */
	private void handleNotificationIntent() {
		if (getIntent().getBooleanExtra("is_notification", false)) {
			try {
				JSONObject jsonObject = new JSONObject(getIntent().getStringExtra("notification_data"));
				if (jsonObject.getString("notification_type").equals("new_cm_post")) {
					String cm_id = jsonObject.getString("cm_id");
					((Activity) context).startActivityForResult(new Intent(context, StoryDetailsActivity.class)
							.putExtra("cm_id", cm_id), 777);
				}
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Fills the drawer header from UserPrefs; any gender value other than male shows the female
	 * avatar. It runs in onCreate and again each time the navigation drawer opens, so name changes
	 * saved by fetchProfile appear without restarting.
	 */
	private void setupUserHeader() {
		if (UserPrefs.getGender().equals("male"))
			((MyCircleImageView) navHeaderView.findViewById(R.id.img_user)).setImageResource(R.drawable.user_male);
		else
			((MyCircleImageView) navHeaderView.findViewById(R.id.img_user)).setImageResource(R.drawable.user_female);

		((TextView) navHeaderView.findViewById(R.id.txt_user_name)).setText(String.format("%s %s", UserPrefs.getFirstName(), UserPrefs.getLastName()));

		navHeaderView.findViewById(R.id.img_user).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				drawerLayout.closeDrawer(Gravity.START);
				openProfile();
			}
		});

		navHeaderView.findViewById(R.id.txt_user_name).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				drawerLayout.closeDrawer(Gravity.START);
				openProfile();
			}
		});
	}

	/**
	 * replace removes whatever fragment was shown; the kept reference lets onBackPressed,
	 * refreshFragment and onActivityResult test for HomeFragment.
	 */
	private void showHomeFragment() {
		fragment = new HomeFragment();

		getSupportFragmentManager()
				.beginTransaction()
				.replace(R.id.fragment_view, fragment, null)
				.commit();
	}

	private void goHome() {
		toolbar.setTitle(getString(R.string.app_name));

		menu.findItem(R.id.nav_home).setChecked(true);

		showHomeFragment();
	}

	/**
	 * The profile opens as a separate activity, so the drawer selection is moved back to home,
	 * which stays on screen underneath.
	 */
	private void openProfile() {
		menu.findItem(R.id.nav_home).setChecked(true);

		startActivity(new Intent(context, ProfileActivity.class));
	}

	/**
	 * Tries the store app's market scheme first; when no activity handles it,
	 * ActivityNotFoundException falls back to the store web page. The flags keep the store screen
	 * out of this app's history and in its own task.
	 */
	private void rateApp() {
		Uri uri = Uri.parse("market://details?id=" + AppPrefs.getPackageName());
		Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);

		goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);

		try {
			startActivity(goToMarket);
		}
		catch (ActivityNotFoundException e) {
			startActivity(new Intent(Intent.ACTION_VIEW,
					Uri.parse("http://play.google.com/store/apps/details?id=" + AppPrefs.getPackageName())));
		}
	}

	private void openPrivacyPolicy() {
		menu.findItem(R.id.nav_home).setChecked(true);

		startActivity(new Intent(context, WebViewActivity.class)
				.putExtra("title", getString(R.string.privacy_policy))
				.putExtra("url", "http://server.example/privacy_policy"));
	}

	/**
	 * Prepares at most one interstitial and one smart wall. Each is rebuilt only when absent (or,
	 * for the interstitial, invalidated), so repeated calls from launchWithAd and the close
	 * callbacks don't reload an ad that is already pending. Returns early before onCreate has set
	 * context, or when ads are turned off, as MyApplication does in debug.
	 */
	private void loadAds() {
		if (context == null)
			return;

		if (!AppPrefs.getAdOpen())
			return;

		/* Facebook interstitial ad */
		if (AppPrefs.getFbDisplayInterstitial() && (interstitialAd == null || interstitialAd.isAdInvalidated())) {
			interstitialAd = new InterstitialAd(context, AppPrefs.getFbInterstitialId());
			interstitialAd.setAdListener(new AbstractAdListener() {
				@Override
				public void onError(Ad ad, AdError adError) {
					super.onError(ad, adError);

					// Nulling the ad makes the next loadAds build a fresh one instead of keeping a
					// failed instance.
					interstitialAd = null;
				}

				@Override
				public void onInterstitialDismissed(Ad ad) {
					super.onInterstitialDismissed(ad);

					// Starts the activity deferred by launchWithAd now that the ad is off screen.
					if (pendingIntent != null && pendingRequestCode != null)
						startActivityForResult(pendingIntent, pendingRequestCode);

					if (interstitialAd != null)
						interstitialAd.destroy();

					// Prepares the next interstitial; the dismissed one was destroyed above and
					// reports itself invalidated, so loadAds replaces it.
					loadAds();
				}
			});
			interstitialAd.loadAd();
		}

		/* AirPush smart wall ad */
		if (AppPrefs.getApDisplayInterstitial() && smartWall == null) {
			// Cleared so launchWithAd can't show a prepared ad left over from an earlier wall;
			// onLoaded supplies the new one.
			preparedAd = null;

			smartWall = new ApSmartWall(context);
			smartWall.setEventsListener(new ApEventsListener() {
				@Override
				public void onLoaded(ApPreparedAd ad) {
					preparedAd = ad;
				}

				@Override
				public void onFailed(String message) {
					Log.e("AirPushAds", "Error SmartWall = " + message);

					// Nulling the wall lets the next loadAds retry the load.
					smartWall = null;
					preparedAd = null;
				}

				@Override
				public void onOpened() {

				}

				@Override
				public void onClicked() {

				}

				@Override
				public void onClosed() {
					// Same deferred launch as the interstitial dismissal; smartWall stays set, so
					// the following loadAds does not rebuild the wall.
					if (pendingIntent != null && pendingRequestCode != null)
						startActivityForResult(pendingIntent, pendingRequestCode);

					loadAds();
				}

				@Override
				public void onLeaveApplication() {
					// Dropped once the user leaves the app through the ad, so launchWithAd won't
					// show it again.
					preparedAd = null;
				}
			});
			smartWall.load();
		}
	}

	/**
	 * Cancels any in-flight call under the same tag, so only the latest response is applied. It
	 * authenticates with the app signature hash rather than the user token. applySettings runs
	 * before the success check, so settings in a failed response still apply; passing true skips
	 * the version check.
	 */
	public void fetchProfile(){
		AndroidNetworking.cancel("https://server.example/ws/get_profile");
		AndroidNetworking.post("https://server.example/ws/get_profile")
				.addHeaders("User-Authorization", AppPrefs.getHashKey())
				.addBodyParameter("app_version", AppPrefs.getAppVersion())
				.addBodyParameter("device_id", AppPrefs.getDeviceId())
				.setTag("https://server.example/ws/get_profile")
				.setPriority(Priority.HIGH)
				.build()
				.getAsString(new StringRequestListener() {

					@Override
					public void onError(ANError error) {
						AppUtils2.logDebug(TAG, error.getErrorDetail());
					}

					@Override
					public void onResponse(String s) {
						try {
							AppUtils2.logDebug(TAG, s);
							JSONObject jsonObject = new JSONObject(s);
							MyApplication.applySettings(context, jsonObject, true);
							if (jsonObject.getBoolean("success")) {
								// false keeps the stored user token, because only a login response
								// carries a new one.
								MyApplication.saveProfile(jsonObject.getJSONObject("data"),false);
							}
							else {
								MyApplication.handleServiceUnavailable(context, jsonObject);
							}
						}
						catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
	}

	/**
	 * Shows the ad type chosen by AppUtils.nextAdType and defers the launch to that ad's close
	 * callback, or launches at once when that ad isn't ready. Example: nextAdType returns 2
	 * (adTypeSmartWall) but onLoaded hasn't delivered preparedAd yet, so the else branch runs, the
	 * activity starts immediately and loadAds prepares ads for the next call.
	 */
	public void launchWithAd( Intent intent, int requestCode ) {
		Integer nextAdType = AppUtils.nextAdType();

		Log.e(TAG, "adType = " + nextAdType);

		if ( nextAdType.equals( MyApplication.adTypeInterstitial ) &&
				interstitialAd != null &&
				interstitialAd.isAdLoaded() &&
				!interstitialAd.isAdInvalidated() ) {
			pendingIntent = intent;
			pendingRequestCode = requestCode;

			interstitialAd.show();
		} else if ( nextAdType.equals( MyApplication.adTypeSmartWall ) &&
				smartWall != null &&
				preparedAd != null ) {
			pendingIntent = intent;
			pendingRequestCode = requestCode;

			preparedAd.show();
		} else {
			loadAds();

			startActivityForResult(intent, requestCode);
		}
	}
	/**
	 * Returns false, so NavigationView doesn't check the tapped item itself; goHome, openProfile
	 * and openPrivacyPolicy check the home item instead.
	 */
	@Override
	public boolean onNavigationItemSelected(MenuItem item) {
		drawerLayout.closeDrawer(Gravity.START);

		switch (item.getItemId()) {
			case R.id.nav_home:
				goHome();
				break;

			case R.id.nav_profile:
				openProfile();
				break;

			case R.id.nav_rate_us:
				rateApp();
				break;

			case R.id.nav_privacy_policy:
				openPrivacyPolicy();
				break;

			case R.id.nav_share:
				AppUtils.shareText(context, null, null);
				break;
		}
		return false;
	}

	/**
	 * Public hook that does nothing unless the home fragment is the one shown.
	 */
	public void refreshFragment() {
		if (fragment instanceof HomeFragment)
			((HomeFragment) fragment).reloadStories();
	}

	/**
	 * Forwards only successful results for 777, the story opened from a notification, to
	 * HomeFragment; every other result is dropped here.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			if (requestCode == 777) {
				if (fragment instanceof HomeFragment)
					((HomeFragment) fragment).onActivityResult(requestCode, resultCode, data);
			}
		}
	}

	/**
	 * Order matters: an open drawer is closed first; from any other fragment, back returns home;
	 * on home, exit needs two presses within 2000 ms.
	 */
	@Override
	public void onBackPressed() {
		if (drawerLayout.isDrawerOpen(Gravity.START))
			drawerLayout.closeDrawer(Gravity.START);
		else {
			if (fragment instanceof HomeFragment) {
				if (backPressedOnce)
					super.onBackPressed();
				else {
					backPressedOnce = true;

					AppUtils2.showToast(getString(R.string.press_back_again_to_exit), Toast.LENGTH_SHORT);

					// The delayed reset makes a single earlier press expire, so a press 3 seconds
					// later shows the toast again instead of exiting.
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							backPressedOnce = false;
						}
					}, 2000);
				}
			}
			else
				goHome();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		context = MainActivity.this;

		toolbar = findViewById(R.id.toolbar);
		toolbar.setTitle(getString(R.string.app_name));
		setSupportActionBar(toolbar);
		// Checked after the toolbar is set but before the drawer is built; the early return leaves
		// the drawer fields null, so nothing below may run for a logged-out user.
		if (! UserPrefs.isLoggedIn()) {
			startActivity(new Intent(context, LoginActivity.class));
			finish();
			return;
		}
		drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		ActionBarDrawerToggle drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {

			@Override
			public void onDrawerOpened(View drawerView) {
				super.onDrawerOpened(drawerView);

				// Only the navigation drawer refreshes the header; other drawers just hide the
				// keyboard.
				if (drawerView.getId() == R.id.nav_view_navigation)
					setupUserHeader();

				AppUtils2.hideKeyboard((Activity) context);
			}

			@Override
			public void onDrawerClosed(View drawerView) {
				super.onDrawerClosed(drawerView);
			}
		};
		drawerLayout.addDrawerListener(drawerToggle);
		drawerToggle.syncState();

		navigationView = (NavigationView) findViewById(R.id.nav_view_navigation);
		// Drawer takes 80% of the screen width
		double screenWidth = AppUtils2.getScreenWidth(context);
		((DrawerLayout.LayoutParams) navigationView.getLayoutParams()).width = (int) (screenWidth * 0.8);
		// Setting the modified params back is what requests a new layout with the new width.
		navigationView.setLayoutParams(navigationView.getLayoutParams());

		navigationView.setNavigationItemSelectedListener(this);
		navHeaderView = navigationView.getHeaderView(0);
		menu = navigationView.getMenu();

		// The home fragment is created before handleNotificationIntent, so it exists when the 777
		// result comes back.
		showHomeFragment();
		setupUserHeader();

		// Only on a fresh start, so recreating the activity after rotation doesn't open the
		// notification's story again.
		if (savedInstanceState == null)
			handleNotificationIntent();

		fetchProfile();
		updateFcmToken();
		AppUtils2.showRatingDialog(this, AppPrefs.getRatingCount());
		// Runs last, after context is set, because loadAds returns early while context is null.
		loadAds();
	}

	/**
	 * Destroys the interstitial and detaches the smart wall listener so their callbacks can't
	 * start activities from this finished screen.
	 */
	@Override
	protected void onDestroy() {
		if (interstitialAd != null)
			interstitialAd.destroy();

		if (smartWall != null)
			smartWall.setEventsListener(null);

		super.onDestroy();
	}

}
