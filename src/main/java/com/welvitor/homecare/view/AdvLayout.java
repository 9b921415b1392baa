/*
 * Frame layout whose height is forced from its own width at a fixed 435:1125 ratio, ignoring the
 * height the parent offers.
 */
package com.welvitor.homecare.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdvLayout extends FrameLayout {

    public AdvLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public AdvLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdvLayout(Context context) {
        super(context);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Integer division truncates the height: a 1080 px width gives 1080*435/1125 = 417 px.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(width * 435 / 1125, MeasureSpec.EXACTLY));
    }
}
