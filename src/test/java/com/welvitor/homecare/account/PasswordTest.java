/*
 * Checks the two password flows end to end against the local cloud server: resetting a forgotten
 * password with an SMS code, and changing it while signed in. Each flow walks its screens, checks
 * which rows show and what they say, then submits and waits for the screen to finish. The final
 * logIn with the new password proves the server now holds it, since logIn only returns once
 * MainActivity is started.
 */
package com.welvitor.homecare.account;

import static com.welvitor.homecare.device.CameraPagesRowsTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertFalse;
import static com.welvitor.homecare.device.CameraPagesRowsTest.row;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.welvitor.homecare.R;
import com.welvitor.homecare.activity.FindbackPWD;
import com.welvitor.homecare.activity.Login;
import com.welvitor.homecare.activity.ResetPassword;
import com.welvitor.homecare.activity.SecurityActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

public class PasswordTest extends AccountTestBase {

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)          // the captcha's picture is drawn to find its gap
    public void resetForgottenPasswordBySms() throws Exception {
        cloud.addAccount(USER, PASSWORD);
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        // The find-password link on the login screen starts FindbackPWD, which is built from the
        // recorded intent.
        login.findViewById(R.id.login_btn_findpwd).performClick();
        final FindbackPWD find = Robolectric.buildActivity(FindbackPWD.class, awaitStarted(FindbackPWD.class)).setup().get();
        row(find, R.id.findback_next, "Next");                      // step 1 only, no error yet
        assertEquals(View.GONE, find.findViewById(R.id.signup_mobile_uname_layout).getVisibility());
        assertEquals(View.GONE, find.findViewById(R.id.findback_mobile).getVisibility());
        ((EditText) find.findViewById(R.id.findback_username)).setText(MOBILE);
        // Moving from step 1 to step 2 happens on the main looper, so a single idle is enough
        // before checking step 2.
        find.findViewById(R.id.findback_next_btn).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        row(find, R.id.findback_mobile, "Reset password");         // step 2 in its place
        assertEquals(View.GONE, find.findViewById(R.id.findback_next).getVisibility());
        // Asking for the code opens the captcha popup; the code is sent only after the piece is
        // slid onto the gap.
        find.findViewById(R.id.signup_mobile_get_verify).performClick();
        slideCaptcha(true);
        // The code reaches the server asynchronously, so the test polls for it before typing it
        // in.
        await(new Callable<Boolean>() {
            public Boolean call() {
                return cloud.verifyCode(USER) != null;
            }
        });
        ((EditText) find.findViewById(R.id.signup_mobile_verify_code)).setText(cloud.verifyCode(USER));
        ((EditText) find.findViewById(R.id.signup_mobile_password)).setText("Xyz98765");
        // The screen finishes once the server accepts the reset; finishing is the only signal the
        // test waits for.
        find.findViewById(R.id.signup_mobile_btn_signup).performClick();
        await(new Callable<Boolean>() {
            public Boolean call() {
                return find.isFinishing();
            }
        });
        // This logIn waits for MainActivity, so it times out unless the server took the new
        // password.
        logIn(MOBILE, "Xyz98765");
    }

    @Test
    public void changePassword() throws Exception {
        cloud.addAccount(USER, PASSWORD);
        logIn(MOBILE, PASSWORD);
        SecurityActivity security = Robolectric.buildActivity(SecurityActivity.class).setup().get();
        security.changePswLayout.performClick();
        // The change screen is started for a result, so its intent sits in the for-result queue
        // rather than the plain started-activity queue.
        Intent intent = shadowOf(security).getNextStartedActivityForResult().intent;
        assertEquals(ResetPassword.class.getName(), intent.getComponent().getClassName());
        final ResetPassword reset = Robolectric.buildActivity(ResetPassword.class, intent).setup().get();
        row(reset, R.id.mine_old_password_row, "Current password");      // each row holds its word, no error shows yet
        row(reset, R.id.mine_new_password_row, "New password");
        row(reset, R.id.mine_confirm_password_row, "New password again");
        // None of the error layouts may show before the first submit.
        assertFalse(reset.oldPasswordLayout.isShown() || reset.newPasswordLayout.isShown() || reset.confirmPasswordLayout.isShown());
        reset.oldPasswordInput.setText(PASSWORD);
        reset.newPasswordInput.setText("New12345x");
        reset.confirmPasswordInput.setText("New12345y");   // a typing slip the screen catches
        reset.findViewById(R.id.change_password_submit).performClick();
        // The mismatch is caught on the screen itself, so its message is checked right away with
        // no await.
        row(reset, R.id.change_pwd_confirm_new_layout, reset.getString(R.string.inconsistent_pwd));
        reset.confirmPasswordInput.setText("New12345x");
        // A second submit with matching fields goes to the server; the screen finishes only once
        // the server answers.
        reset.findViewById(R.id.change_password_submit).performClick();
        await(new Callable<Boolean>() {
            public Boolean call() {
                return reset.isFinishing();
            }
        });
        // RESULT_OK tells the security screen the change succeeded.
        assertEquals(Activity.RESULT_OK, shadowOf(reset).getResultCode());
        // Logging in with the new password shows that the server stored the change.
        logIn(MOBILE, "New12345x");
    }
}
