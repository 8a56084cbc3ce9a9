// Stand-in for the Facebook Audience Network SDK's NativeBannerAdView: renders a plain coloured placeholder view.
package com.facebook.ads;

import android.content.Context;
import android.view.ViewGroup;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class NativeBannerAdView {
    public enum Type {
        HEIGHT_50(50), HEIGHT_100(100), HEIGHT_120(120);

        private final int heightDp;

        Type(int heightDp) {
            this.heightDp = heightDp;
        }

        public int getHeight() {
            return heightDp;
        }
    }

    private NativeBannerAdView() {
    }

    /** A LinearLayout of the type's height with the background colour and the advertiser name. */
    public static View render(Context context, NativeBannerAd ad, Type type, NativeAdViewAttributes attributes) {
        LinearLayout view = new LinearLayout(context);
        int height = (int) (type.getHeight() * context.getResources().getDisplayMetrics().density + 0.5f);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        TextView title = new TextView(context);
        title.setText(ad != null ? ad.getAdvertiserName() : "");
        view.addView(title);
        if (attributes != null) {
            view.setBackgroundColor(attributes.getBackgroundColor());
            title.setTextColor(attributes.getTitleTextColor());
        }
        return view;
    }
}
