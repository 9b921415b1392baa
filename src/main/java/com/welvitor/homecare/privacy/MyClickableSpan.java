/*
 * A clickable text span that forwards taps to an optional listener and draws its text in a fixed
 * color with no underline.
 */
package com.welvitor.homecare.privacy;

import android.graphics.Color;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

public class MyClickableSpan extends ClickableSpan {

    public View.OnClickListener listener;

    @Override
    public void onClick(View widget) {
        // With no listener set, a tap on the span does nothing.
        if (listener != null) {
            listener.onClick(widget);
        }
    }

    public void setOnClickListener(View.OnClickListener listener){
        this.listener = listener;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        ds.setColor(Color.parseColor("#0071ff"));

        ds.setUnderlineText(false);
    }
}
