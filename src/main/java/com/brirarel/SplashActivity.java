/*
 * Shows a splash screen once per creation, then opens MainActivity if the user is logged in or
 * LoginActivity if not, forwarding notification extras. Logged-out users wait longer, and while
 * connected a profile request is prefetched during that wait.
 */
package com.brirarel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.androidnetworking.common.Priority;
import com.brirarel.util.AppPrefs;
import com.brirarel.util.NetworkUtils;
import com.brirarel.util.UserPrefs;

public class SplashActivity extends Activity {
    private static final String logTag = "SplashActivity";
    private Context context;
    private Handler handler = new Handler();
    private Runnable navigateTask;

    /**
     * Set in onCreate and cleared in the first onResume, so navigation is scheduled once per
     * creation rather than on every resume.
     */
    private Boolean pendingLaunch = false;

    @Override
    public void onBackPressed() {
        // Removes the pending navigation so no next screen opens after the user backs out.
        if (handler != null && navigateTask != null)
            handler.removeCallbacks(navigateTask);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = this;
        pendingLaunch = true;
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (pendingLaunch) {
            pendingLaunch = false;

            // 1000 ms for logged-in users; the logged-out branch raises it to 3000 ms.
            int delayMillis = 1000;

            if (!UserPrefs.isLoggedIn()) {
                delayMillis = 3000;

                // prefetch sends the request without a listener, authorised with the stored hash
                // key rather than a user token.
                if (NetworkUtils.isConnected(context))
                    com.androidnetworking.AndroidNetworking.post("https://api.example/ws/get_profile")
                            .addHeaders("User-Authorization", AppPrefs.getHashKey())
                            .addBodyParameter("app_version", AppPrefs.getAppVersion())
                            .addBodyParameter("device_id", AppPrefs.getDeviceId())
                            .setTag("https://api.example/ws/get_profile")
                            .setPriority(Priority.HIGH)
                            .build()
                            .prefetch();
            }

            navigateTask = new Runnable() {
                @Override
                public void run() {

                    Intent nextIntent;

                    // Login state is read again when the task runs, not when it was scheduled, so
                    // a change during the delay picks the target.
                    if (UserPrefs.isLoggedIn()) {
                        nextIntent = new Intent(getApplicationContext(), MainActivity.class);
                    } else
                        nextIntent = new Intent(getApplicationContext(), LoginActivity.class);

                    // Notification extras are copied only when is_notification is true; otherwise
                    // the next screen gets none.
                    if (getIntent().getBooleanExtra("is_notification", false)) {

                        nextIntent.putExtra("is_notification", getIntent().getBooleanExtra("is_notification", false));
                        nextIntent.putExtra("notification_data", getIntent().getStringExtra("notification_data"));
                    }

                    startActivity(nextIntent);
                    finish();
                }
            };
            handler.postDelayed(navigateTask, delayMillis);
        }
    }
}
