/*
 * Watches its own height during measurement to tell when the soft keyboard opens or closes. Each
 * onMeasure compares the height offered by the parent with the height kept from the previous pass,
 * before super.onMeasure replaces it. When the change exceeds keyboardThreshold it calls onShown
 * or onHidden on the listener set through setOnSoftKeyboardListener.
 */
package com.welvitor.homecare.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.welvitor.homecare.utils.Log.NewLog;

/**
 * [描述]：根据布局高度的变化判断软键盘的弹出和收起，并通知OnSoftKeyboardListener
 */
public class MyLayout extends LinearLayout {
    /**
     * Pixels; a height change must be strictly greater than this to count. It is read and written
     * through getmSetp and setmSetp.
     */
    public int keyboardThreshold = 100;// 判断键盘显隐的高度变化阈值
    public OnSoftKeyboardListener softKeyboardListener;
    public int lastMeasuredHeight = 0;// 上一次测量得到的高度

    public int getmSetp() {
        return keyboardThreshold;
    }

    public void setmSetp(int setp) {
        this.keyboardThreshold = setp;
    }

    public MyLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyLayout(Context context) {
        super(context);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (softKeyboardListener != null) {
            int newSpec = MeasureSpec.getSize(heightMeasureSpec);// 本次测量的高度
            // Read before super.onMeasure runs, so it still holds the last pass. On the first pass
            // it is 0, so any offered height above the threshold reports onHidden.
            int oldSpec = getMeasuredHeight();// 上次测量的高度
            // Example with threshold 100: a height going from 1800 to 1100 drops by 700, so
            // onShown fires; growing back to 1800 gives onHidden.
            if (oldSpec - newSpec > keyboardThreshold) {// 这里表示键盘打开了
                softKeyboardListener.onShown();
            } else if (newSpec - oldSpec > keyboardThreshold) {// 这里表示键盘关闭了
                softKeyboardListener.onHidden();
            } else if (newSpec == oldSpec && lastMeasuredHeight != 0 && lastMeasuredHeight < newSpec) {
                softKeyboardListener.onHidden();
            }
            // Updated only while a listener is set, because this whole block is skipped otherwise.
            lastMeasuredHeight = newSpec;
            NewLog.info("gpr", "newSpec:" + newSpec + "-----" + "oldSpec:" + oldSpec);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public final void setOnSoftKeyboardListener(OnSoftKeyboardListener l) {
        softKeyboardListener = l;
    }

    public interface OnSoftKeyboardListener {
        public abstract void onShown();

        public abstract void onHidden();
    }
}
