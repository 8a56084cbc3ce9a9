// Stand-in for the AirPush SDK's ApBanner: an empty banner view whose load always succeeds.
package com.ap;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class ApBanner extends FrameLayout {
    private ApEventsListener listener;

    public ApBanner(Context context) {
        super(context);
    }

    public ApBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ApBanner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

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
