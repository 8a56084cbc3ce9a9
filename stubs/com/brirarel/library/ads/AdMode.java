// Stand-in for the brirarel ad library's AdMode: how the ad controller picks its ads.
package com.brirarel.library.ads;

public enum AdMode {
    OPTION
}
