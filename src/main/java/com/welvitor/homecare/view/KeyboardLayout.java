/*
 * Infers soft keyboard visibility from layout passes by tracking the largest bottom edge seen so
 * far and comparing each new bottom against it. It reports INIT once on the first layout, SHOW
 * while the bottom sits below that maximum, and HIDE when it climbs back after a SHOW.
 */
package com.welvitor.homecare.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class KeyboardLayout extends LinearLayout {
    public boolean initialized;
    public onKybdsChangeListener listener;
    public boolean keyboardShown;
    public int maxHeight;

    public static final byte KEYBOARD_STATE_INIT = -1;
    public static final byte KEYBOARD_STATE_SHOW = -3;
    public static final byte KEYBOARD_STATE_HIDE = -2;

    public KeyboardLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public KeyboardLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public KeyboardLayout(Context context) {
        super(context);
    }

    public interface onKybdsChangeListener {
        void onKeyBoardStateChange(int state);
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (!initialized) {
            initialized = true;
            // The first layout's bottom becomes the keyboard-hidden baseline, and INIT reaches the
            // listener only if it was set before this first pass.
            maxHeight = b;
            if (null != listener)
                listener.onKeyBoardStateChange(KEYBOARD_STATE_INIT);
        } else {
            // Running maximum: bottoms 1800, 1000, 1800 keep maxHeight at 1800, so the 1000 pass
            // sends SHOW and the second 1800 pass sends HIDE.
            maxHeight = maxHeight < b ? b : maxHeight;
        }
        // 布局底部小于记录的最大值时视为软键盘弹出，恢复到最大值时视为隐藏
        if (initialized && maxHeight > b) {
            // SHOW is sent on every shrunken layout pass, not only on the change.
            keyboardShown = true;
            if (null != listener)
                listener.onKeyBoardStateChange(KEYBOARD_STATE_SHOW);
        }
        // HIDE needs a prior SHOW, so passes at full height before any shrink send nothing.
        if (initialized && keyboardShown && maxHeight == b) {
            keyboardShown = false;
            if (null != listener)
                listener.onKeyBoardStateChange(KEYBOARD_STATE_HIDE);
        }
    }

    public void setOnkbdStateListener(onKybdsChangeListener listener) {
        this.listener = listener;
    }
}
