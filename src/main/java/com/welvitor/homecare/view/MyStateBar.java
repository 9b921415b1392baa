/*
 * A plain View whose height is always forced to the status bar height returned by
 * Utils.getStatusBarHeight, while its width follows the parent's spec as usual.
 */
package com.welvitor.homecare.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.welvitor.homecare.utils.Utils;

public class MyStateBar extends View {
    /**
     * Kept so onMeasure can pass it to Utils.getStatusBarHeight; every constructor sets it.
     */
    public final Context context;

    public MyStateBar(Context context) {
        super(context);
        this.context = context;
    }

    public MyStateBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public MyStateBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    @TargetApi(21)
    public MyStateBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.context = context;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // EXACTLY replaces whatever height the parent or the layout XML asked for, so wrap_content
        // or a fixed height in XML has no effect.
        int heightSpec = MeasureSpec.makeMeasureSpec(Utils.getStatusBarHeight(context), MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec, heightSpec);
    }
}
