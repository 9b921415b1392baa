/*
 * A NumberPicker whose setInput recolours both the wheel paint and the inner EditText, and stops
 * that EditText from taking focus. The wheel paint is a private field of NumberPicker, so it is
 * reached through reflection.
 */
package com.welvitor.homecare.view;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.NumberPicker;

import com.peltelin.LogSwitch;

import java.lang.reflect.Field;

/**
 * [描述]：设置内容的颜色，并使输入框不可聚焦
 */
public class MyNumberPicker extends NumberPicker {

    public MyNumberPicker(Context context) {
        super(context);
    }

    public MyNumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyNumberPicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    public void setInput(int color) {
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            try {
                if (child instanceof EditText) {
                    // getSuperclass() reaches NumberPicker only when the runtime class is exactly
                    // MyNumberPicker. Any failure here, such as the field being absent, jumps to
                    // the catch and skips the remaining steps for this child.
                    Field selectorWheelPaintField = getClass().getSuperclass().getDeclaredField("mSelectorWheelPaint");
                    selectorWheelPaintField.setAccessible(true);
                    ((Paint) selectorWheelPaintField.get(this)).setColor(color);
                    ((EditText) child).setTextColor(color);
                    child.setFocusable(false);
                    child.setFocusableInTouchMode(false);
                    this.performClick();
                }
            } catch (Exception e) {
                // Errors are swallowed; the stack trace is printed only when LogSwitch.isLogOn is
                // set.
                if (LogSwitch.isLogOn)
                    e.printStackTrace();
            }
        }
    }
}
