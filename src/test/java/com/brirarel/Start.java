/*
 * Starts the local backend and launches the app's launcher activity, optionally with a saved
 * login. It advances the main looper three seconds so the splash hands over, then follows the next
 * screen. Once no dialog shows and any story list has rows, it prints the visible text of that
 * screen's view tree.
 */
package com.brirarel;

import android.app.Activity;
import android.app.Application;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.root.bloglinkmaster.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import backend.Backend;

/**
 * The README's start command: starts the backend stand-in, then the app from its launcher entry
 * under Robolectric; lets the splash delay pass, follows the screen it opens and prints its texts.
 * With -Dsaved.profile=true the device has logged in before.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        Backend.startLocal();
        // Boolean.getBoolean reads the system property, so the saved profile is used only when
        // saved.profile is set to true.
        if (Boolean.getBoolean("saved.profile")) {
            Jobs.login("Asha", "female");
        }
        Application app = RuntimeEnvironment.getApplication();
        Activity splash = Jobs.open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        Activity screen = Jobs.follow(splash);
        RecyclerView stories = screen.findViewById(R.id.storyListView);
        // stories is null when the screen reached has no story list, such as the login form; then
        // only the dialog condition counts.
        Jobs.waitFor(() -> (ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing())
                && (stories == null || stories.getChildCount() > 0));
        System.out.println("Screen: " + screen.getClass().getSimpleName());
        print(screen.getWindow().getDecorView());
    }

    private static void print(View view) {
        // Views that are not visible are skipped together with all their children.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // An empty text falls back to its hint, so empty form fields still print their prompt.
            CharSequence shown = text.getText().length() > 0 ? text.getText() : text.getHint();
            if (shown != null && shown.length() > 0) System.out.println("  " + shown);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
