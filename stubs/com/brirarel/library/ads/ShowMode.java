// Stand-in for the brirarel ad library's ShowMode: when the ad controller shows an ad.
package com.brirarel.library.ads;

public enum ShowMode {
    IMMEDIATELY
}
