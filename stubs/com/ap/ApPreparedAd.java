// Stand-in for the AirPush SDK's ApPreparedAd: a loaded placeholder ad; show() reports opened then closed.
package com.ap;

import android.os.Handler;
import android.os.Looper;

public class ApPreparedAd {
    private final ApEventsListener listener;

    /** @param listener hears show()'s callbacks; may be null */
    public ApPreparedAd(ApEventsListener listener) {
        this.listener = listener;
    }

    /** Reports onOpened then onClosed on the main thread. */
    public void show() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) return;
                listener.onOpened();
                listener.onClosed();
            }
        });
    }
}
