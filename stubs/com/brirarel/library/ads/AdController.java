// Stand-in for the app's ad library (com.brirarel.library.ads) AdController: show() reports start, shown then closed with no real ad.
package com.brirarel.library.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class AdController {
    private static AdController instance;

    private AdCallback callback;

    private AdController() {
    }

    /** The one shared controller. */
    public static synchronized AdController getInstance(Activity activity) {
        if (instance == null) instance = new AdController();
        return instance;
    }

    public void setMode(AdMode mode) {
    }

    public void setDebug(boolean debug) {
    }

    public void setCallback(AdCallback callback) {
        this.callback = callback;
    }

    /** Reports onStart, onShown then onClosed on the main thread. */
    public void show(Activity activity, ShowMode showMode, String id) {
        final AdCallback current = callback;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (current == null) return;
                current.onStart();
                current.onShown();
                current.onClosed();
            }
        });
    }
}
