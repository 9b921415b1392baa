/*
 * A URL span that draws link text without an underline while keeping URLSpan's click behaviour and
 * its other styling.
 */
package com.welvitor.homecare.utils;

import android.text.TextPaint;
import android.text.style.URLSpan;

/**
 * @file URLSpanNoUnderline
 * @brief 
 * 去除URL的下划线
 */
public class URLSpanNoUnderline extends URLSpan {
 
	public URLSpanNoUnderline(String url) {
        super(url);
    }
	
	@Override
	public void updateDrawState(TextPaint ds) {
		super.updateDrawState(ds);
		ds.setUnderlineText(false);
	}
}
