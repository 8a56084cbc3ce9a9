package com.brirarel;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.StringRequestListener;
import com.brirarel.util.AppPrefs;

import org.json.JSONObject;
import org.robolectric.Robolectric;

import java.time.Duration;
import java.time.Instant;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

/** Test helpers: wait for replies of the backend stand-in, log the device in, open screens. */
final class Jobs {

    private Jobs() {
    }

    /**
     * Lets the main looper and its frames run until the condition holds, for at most 10 s of real
     * time (Robolectric's clock is not real in the app's classes and these).
     */
    static void waitFor(BooleanSupplier condition) {
        Instant end = Instant.now().plusSeconds(10);
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) return;
            assertTrue("timed out", Instant.now().isBefore(end));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Logs this device in at the backend and saves the profile as LoginActivity does. */
    static JSONObject login(String firstName, String gender) throws Exception {
        AtomicReference<String> reply = new AtomicReference<>();
        AndroidNetworking.post("https://backend.example/ws/login").addHeaders("User-Authorization", AppPrefs.getHashKey())
                .addBodyParameter("device_id", AppPrefs.getDeviceId()).addBodyParameter("first_name", firstName).addBodyParameter("last_name", "Tester")
                .addBodyParameter("email", "tester@example.com").addBodyParameter("country_name", "India").addBodyParameter("country_name_code", "IN").addBodyParameter("gender", gender)
                .addBodyParameter("fcm_token", AppPrefs.getFcmToken())
                .build().getAsString(new StringRequestListener() {
                    @Override
                    public void onResponse(String response) {
                        reply.set(response);
                    }

                    @Override
                    public void onError(ANError anError) {
                        reply.set(anError.getErrorDetail());
                    }
                });
        waitFor(() -> reply.get() != null);
        JSONObject data = new JSONObject(reply.get()).getJSONObject("data");
        MyApplication.saveProfile(data, true);
        return data;
    }

    static <T extends Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Opens the screen the intent names, as the system would. */
    static Activity open(Intent intent) throws ClassNotFoundException {
        return open(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
    }

    /** The next screen the activity started. */
    static Activity follow(Activity from) throws ClassNotFoundException {
        return open(shadowOf(from).getNextStartedActivity());
    }
}
