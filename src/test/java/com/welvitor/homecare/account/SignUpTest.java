package com.welvitor.homecare.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.welvitor.homecare.R;
import com.welvitor.homecare.activity.Login;
import com.welvitor.homecare.activity.SignUpAndFindPwdEmail;
import com.welvitor.homecare.activity.SignUpAndFindPwdMobile;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.concurrent.Callable;

public class SignUpTest extends AccountTestBase {

    @Test
    public void signUpByMobileWithSmsCode() throws Exception {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        login.findViewById(R.id.login_btn_signup).performClick();
        Intent intent = awaitStarted(SignUpAndFindPwdMobile.class);
        SignUpAndFindPwdMobile signUp = Robolectric.buildActivity(SignUpAndFindPwdMobile.class, intent).setup().get();
        ((EditText) signUp.findViewById(R.id.signup_mobile_tel)).setText(MOBILE);
        ((EditText) signUp.findViewById(R.id.signup_mobile_password)).setText(PASSWORD);
        signUp.findViewById(R.id.signup_mobile_get_verify).performClick();
        slideCaptcha();
        await(new Callable<Boolean>() {
            public Boolean call() {
                return cloud.verifyCode(USER) != null;
            }
        });
        ((EditText) signUp.findViewById(R.id.signup_mobile_verify_code)).setText(cloud.verifyCode(USER));
        ((CheckBox) signUp.findViewById(R.id.checkAgree)).setChecked(true);
        signUp.findViewById(R.id.signup_mobile_btn_signup).performClick();
        awaitStarted(Login.class);
        assertTrue(cloud.hasAccount(USER));
        logIn(MOBILE, PASSWORD);                         // the new password works
    }

    @Test
    public void signUpByEmail() throws Exception {
        final String email = "someone@example.org";
        Intent intent = new Intent().putExtra("method", SignUpAndFindPwdMobile.ACTION_SIGNUP);
        SignUpAndFindPwdMobile mobile = Robolectric.buildActivity(SignUpAndFindPwdMobile.class, intent).setup().get();
        mobile.findViewById(R.id.OverseasSignup).performClick();
        final SignUpAndFindPwdEmail signUp = Robolectric.buildActivity(SignUpAndFindPwdEmail.class,
                awaitStarted(SignUpAndFindPwdEmail.class)).setup().get();
        ((EditText) signUp.findViewById(R.id.input_email)).setText(email);
        ((CheckBox) signUp.findViewById(R.id.checkAgree)).setChecked(true);
        signUp.findViewById(R.id.signup_btn_email).performClick();
        await(new Callable<Boolean>() {
            public Boolean call() {
                return signUp.findViewById(R.id.signResultLayout).getVisibility() == View.VISIBLE;
            }
        });
        assertNotNull(cloud.mail(email));
        assertEquals(email, ((android.widget.TextView) signUp.findViewById(R.id.mailResult3)).getText().toString());
        signUp.findViewById(R.id.signup_btn_result).performClick();
        awaitStarted(Login.class);
        logIn(email, cloud.mail(email));                // the mailed password works
    }
}
