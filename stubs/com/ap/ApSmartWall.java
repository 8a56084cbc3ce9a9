// Stand-in for the AirPush SDK's ApSmartWall: a full-screen ad whose load always succeeds.
package com.ap;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class ApSmartWall {
    private ApEventsListener listener;

    public ApSmartWall(Context context) {
    }

    /** listener may be null. */
    public void setEventsListener(ApEventsListener listener) {
        this.listener = listener;
    }

    /** Reports onLoaded with a prepared ad on the main thread, to the listener set by then. */
    public void load() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                ApEventsListener current = listener;
                if (current != null) current.onLoaded(new ApPreparedAd(current));
            }
        });
    }
}
