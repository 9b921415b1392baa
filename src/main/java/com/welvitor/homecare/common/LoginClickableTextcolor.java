/*
 * A clickable text span that starts the login flow through LoginController when tapped, and draws
 * its text in one fixed resource color with no underline.
 */
package com.welvitor.homecare.common;

import android.support.v7.app.AppCompatActivity;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.welvitor.homecare.R;
import com.welvitor.homecare.utils.LoginUtils.LoginController;
import com.welvitor.homecare.utils.Utils;

/**
 * the text of login.
 */
public class LoginClickableTextcolor extends ClickableSpan
{

    public final AppCompatActivity activity;

    public LoginClickableTextcolor(AppCompatActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(View v)
    {
        LoginController.autoController(this.activity, null, false);
    }

    @Override
    public void updateDrawState(TextPaint ds) {

        // The paint is set directly without calling super, so ClickableSpan's default link color
        // and underline are replaced.
        ds.setColor(Utils.resToColor(R.color.direction_inner_circle));

        ds.setUnderlineText(false);
    }

}
