/*
 * Adds nothing to the circle image view library widget; each constructor passes its arguments to
 * the matching super constructor, so the view works from code or from layout XML.
 */
package com.brirarel.library;

import android.content.Context;
import android.util.AttributeSet;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * An ImageView that shows its picture cropped to a circle.
 */
public class MyCircleImageView extends CircleImageView {

    public MyCircleImageView(Context context) {
        super(context);
    }

    public MyCircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyCircleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
