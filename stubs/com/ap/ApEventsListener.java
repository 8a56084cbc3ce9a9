// Stand-in for the AirPush SDK's ApEventsListener: hears an ad's load, failure, click, open, close and leave.
package com.ap;

public interface ApEventsListener {
    void onLoaded(ApPreparedAd preparedAd);

    void onFailed(String message);

    void onClicked();

    void onOpened();

    void onClosed();

    void onLeaveApplication();
}
