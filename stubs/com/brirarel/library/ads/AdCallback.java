// Stand-in for the brirarel ad library's AdCallback: hears an ad's start, error, hash, shown, closed and failure.
package com.brirarel.library.ads;

public interface AdCallback {
    void onStart();

    void onError(Exception e);

    void onHashReceived(String md5);

    void onShown();

    void onClosed();

    void onFailed();
}
