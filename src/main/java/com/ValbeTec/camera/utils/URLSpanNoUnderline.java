/*
 * Link span that keeps URLSpan's behaviour and link colour but draws the text without an
 * underline.
 */
package com.ValbeTec.camera.utils;

import android.text.TextPaint;
import android.text.style.URLSpan;

public class URLSpanNoUnderline  extends URLSpan {

    public URLSpanNoUnderline(String url) {
        super(url);
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        ds.setUnderlineText(false);
    }

}
