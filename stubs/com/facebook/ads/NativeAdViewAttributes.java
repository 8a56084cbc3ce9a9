// Stand-in for the Facebook Audience Network SDK's NativeAdViewAttributes: colours for a rendered native ad view.
package com.facebook.ads;

import android.content.Context;
import android.graphics.Color;

/**
 * Each setter stores its colour and returns this object for chaining, but only the background and
 * title colours can be read back here.
 */
public class NativeAdViewAttributes {
    private int backgroundColor = Color.WHITE;
    private int titleTextColor = Color.BLACK;
    private int descriptionTextColor = Color.DKGRAY;
    private int buttonColor = Color.BLUE;
    private int buttonBorderColor = Color.BLUE;
    private int buttonTextColor = Color.WHITE;

    public NativeAdViewAttributes(Context context) {
    }

    public NativeAdViewAttributes setBackgroundColor(int color) {
        backgroundColor = color;
        return this;
    }

    public NativeAdViewAttributes setTitleTextColor(int color) {
        titleTextColor = color;
        return this;
    }

    public NativeAdViewAttributes setDescriptionTextColor(int color) {
        descriptionTextColor = color;
        return this;
    }

    public NativeAdViewAttributes setButtonColor(int color) {
        buttonColor = color;
        return this;
    }

    public NativeAdViewAttributes setButtonBorderColor(int color) {
        buttonBorderColor = color;
        return this;
    }

    public NativeAdViewAttributes setButtonTextColor(int color) {
        buttonTextColor = color;
        return this;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public int getTitleTextColor() {
        return titleTextColor;
    }
}
