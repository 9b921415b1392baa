/*
 * A TextView subclass that adds no behaviour: each of its three constructors passes its arguments
 * straight to the matching TextView constructor, so inflating it from layout XML works as it does
 * for TextView.
 */
package com.welvitor.homecare.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/** The camera list row's text buttons (a plain TextView). */
public class AutoResizeTextView extends TextView {
    public AutoResizeTextView(Context context) {
        super(context);
    }

    public AutoResizeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AutoResizeTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
