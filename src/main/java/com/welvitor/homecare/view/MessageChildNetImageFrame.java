/*
 * Frame whose height is forced on every measure to five ninths of the width it is offered, so its
 * contents keep a 9:5 shape.
 */
package com.welvitor.homecare.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MessageChildNetImageFrame extends FrameLayout {


    public MessageChildNetImageFrame(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // Integer arithmetic, so a 1000 px width gives an exact 555 px height.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec) * 5 / 9, MeasureSpec.EXACTLY));

    }

    public MessageChildNetImageFrame(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public MessageChildNetImageFrame(Context context) {
        super(context);
    }
}
