// Stand-in for the Fast Android Networking library's ConnectionQuality: the measured network quality levels.
package com.androidnetworking.common;

public enum ConnectionQuality {
    UNKNOWN, POOR, MODERATE, GOOD, EXCELLENT
}
