/*
 * A Volley NetworkImageView that reports its size to an optional OnMeasureListener after each
 * measurement pass; setImageBitmap only delegates to the parent.
 */
package com.welvitor.homecare.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;

import com.android.volley.toolbox.NetworkImageView;

public class MyNetworImageView extends NetworkImageView {

    public MyNetworImageView(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    public MyNetworImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

    }

    // 测量完成后把测得的宽度通知给监听者
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The listener is called after super.onMeasure, so getMeasuredWidth holds this pass's
        // result. Both arguments carry the measured width.
        if (measureListener != null) {
            measureListener.onMeasureSize(getMeasuredWidth(), getMeasuredWidth());
        }
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        super.setImageBitmap(bitmap);

    }

    // 测量完成后的回调
    public interface OnMeasureListener {

        public void onMeasureSize(int width, int height);
    }

    public OnMeasureListener measureListener;

    /**
     * Passing null removes the listener, and the next onMeasure then skips the callback.
     */
    public void setOnMeasureListener(OnMeasureListener measureListener) {
        this.measureListener = measureListener;
    }
}
