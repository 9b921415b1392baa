/*
 * Builds text in which only the linkText after prompt is clickable, using LoginClickableTextcolor.
 */
package com.welvitor.homecare.utils.LoginUtils;

import android.support.v7.app.AppCompatActivity;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ClickableSpan;

import com.welvitor.homecare.common.LoginClickableTextcolor;

public class LoginUtil {
    public static SpannableStringBuilder getLoginBuilder(AppCompatActivity activity,String prompt,String linkText){
        SpannableStringBuilder builder = new SpannableStringBuilder(prompt+linkText);
        ClickableSpan clickableSpan = new LoginClickableTextcolor(activity);
        // The span runs from the end of prompt to the end of the text. For example, a 12-character
        // prompt and a 7-character link give a span from 12 to 19. The EXCLUSIVE_EXCLUSIVE flag
        // keeps text inserted at either edge out of the span.
        builder.setSpan(clickableSpan,prompt.length(),(prompt+linkText).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return builder;
    }
}
