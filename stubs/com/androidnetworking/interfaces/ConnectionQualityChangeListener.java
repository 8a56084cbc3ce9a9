// Stand-in for the Fast Android Networking library's ConnectionQualityChangeListener: told when the network quality changes.
package com.androidnetworking.interfaces;

import com.androidnetworking.common.ConnectionQuality;

public interface ConnectionQualityChangeListener {
    void onChange(ConnectionQuality currentConnectionQuality, int currentBandwidth);
}
