package com.welvitor.homecare.utils.LoginUtils;

import android.support.v7.app.AppCompatActivity;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ClickableSpan;

import com.welvitor.homecare.common.LoginClickableTextcolor;

public class LoginUtil {
    public static SpannableStringBuilder getLoginBuilder(AppCompatActivity activity,String str1,String str2){
        SpannableStringBuilder builder = new SpannableStringBuilder(str1+str2);
        ClickableSpan clickableSpan = new LoginClickableTextcolor(activity);
        builder.setSpan(clickableSpan,str1.length(),(str1+str2).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return builder;
    }
}
