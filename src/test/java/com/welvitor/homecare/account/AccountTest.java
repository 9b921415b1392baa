/*
 * Drives three ways a session ends: cancelling the account with an SMS code, signing out, and
 * being pushed offline. Each test goes through real activities against the local cloud server the
 * base class starts. Each registers an account on the server, logs in through the login screen,
 * and follows the screens by turning each intent that awaitStarted returns into a built activity.
 * It then waits for both the server's state and the static session fields in AppApplication to
 * change. Every check on the UI runs on the main looper, which await drives.
 */
package com.welvitor.homecare.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.welvitor.homecare.device.CameraPagesRowsTest.row;

import android.view.View;
import android.widget.EditText;

import com.welvitor.homecare.AppApplication;
import com.welvitor.homecare.R;
import com.welvitor.homecare.TirenDialog;
import com.welvitor.homecare.activity.AccountCancelActivity;
import com.welvitor.homecare.activity.Login;
import com.welvitor.homecare.activity.PrivacyActivity;
import com.welvitor.homecare.activity.SystemSettingActivity;
import com.welvitor.homecare.utils.LoginUtils.LoginDataManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import lib.zte.homecare.ZTEHomecareSDK;
import lib.zte.homecare.volley.ZResponse;

import com.httpRequestAdapter.HttpAdapterManger;

public class AccountTest extends AccountTestBase {

    @Test
    public void cancelAccountWithSmsCode() throws Exception {
        // The account is stored under USER, the 0086-prefixed form, while the login screen is
        // given the bare MOBILE; LoginTest shows the signed-in name coming back as USER.
        cloud.addAccount(USER, PASSWORD);
        logIn(MOBILE, PASSWORD);
        SystemSettingActivity settings = Robolectric.buildActivity(SystemSettingActivity.class).setup().get();
        settings.findViewById(R.id.privacy).performClick();               // settings, privacy, cancel account, confirmed
        // Robolectric only records startActivity, so the intent awaitStarted returns is used to
        // build the activity, and any extras the privacy screen added reach it.
        PrivacyActivity privacy = Robolectric.buildActivity(PrivacyActivity.class, awaitStarted(PrivacyActivity.class)).setup().get();
        privacy.findViewById(R.id.privacy_log_off).performClick();
        // The latest dialog is the cancel-account confirmation; clicking its ensure button is what
        // starts AccountCancelActivity.
        ShadowDialog.getLatestDialog().findViewById(R.id.ensure).performClick();
        final AccountCancelActivity cancel = Robolectric.buildActivity(AccountCancelActivity.class, awaitStarted(AccountCancelActivity.class)).setup().get();
        // The phone field is prefilled with the bare MOBILE as typed at login, not the prefixed
        // USER the server holds.
        assertEquals(MOBILE, ((EditText) cancel.findViewById(R.id.cancel_tel)).getText().toString());
        row(cancel, R.id.cancel_config_layout, "Phone number");           // the phone step with its words, the rest hidden
        row(cancel, R.id.cancel_code_layout, "Get verify");
        for (int hidden : new int[] {R.id.cancel_mobile_code_layout, R.id.unreceived_textview, R.id.cancelresult_layout, R.id.cancelmail_layout, R.id.emailresult_layout}) {
            assertFalse(cancel.findViewById(hidden).isShown());
        }
        cancel.findViewById(R.id.cancel_get_verify).performClick();
        // The SMS code is sent over the network and answered on another thread, so the test polls
        // the server until it has a code for USER.
        await(new Callable<Boolean>() {
            public Boolean call() {
                return cloud.verifyCode(USER) != null;
            }
        });
        ((EditText) cancel.findViewById(R.id.cancel_verify_code)).setText(cloud.verifyCode(USER));
        cancel.findViewById(R.id.btn_next).performClick();
        // The server answer lands off the main thread, and the result layout only turns visible
        // once that answer is handled on the main looper.
        await(new Callable<Boolean>() {
            public Boolean call() {
                return cancel.findViewById(R.id.cancelresult_layout).getVisibility() == View.VISIBLE;
            }
        });
        // Cancellation must have removed the account on the server, not just changed the screen.
        assertFalse(cloud.hasAccount(USER));
        row(cancel, R.id.cancelresult_layout, "Your account has been cancelled");
        assertFalse(cancel.findViewById(R.id.cancel_config_layout).isShown());
        // Pressing return clears the user name in the session and the password saved in the local
        // account store.
        cancel.findViewById(R.id.btn_return).performClick();
        assertEquals("", AppApplication.UserName);
        assertEquals("", new LoginDataManager(cancel, null).getLastAccount().getPassword());
    }

    @Test
    public void signOutEndsTheSession() throws Exception {
        // This is the same setup as in the cancel test, so the token checked below is one the
        // server actually issued.
        cloud.addAccount(USER, PASSWORD);
        logIn(MOBILE, PASSWORD);
        // The token is read now because sign-out empties access_token, and the server check below
        // needs the old value.
        final String token = AppApplication.access_token;
        assertTrue(cloud.hasToken(token));
        SystemSettingActivity settings = Robolectric.buildActivity(SystemSettingActivity.class).setup().get();
        settings.findViewById(R.id.signout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ensure).performClick();
        // The login screen may be started before the server has dropped the token, so the server
        // is polled separately afterwards.
        awaitStarted(Login.class);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return !cloud.hasToken(token);
            }
        });
        assertEquals("", AppApplication.access_token);
        assertEquals("", new LoginDataManager(settings, null).getLastAccount().getPassword());
    }

    @Test
    public void kickedOfflineDialogLeadsToLogin() throws Exception {
        cloud.addAccount(USER, PASSWORD);
        logIn(MOBILE, PASSWORD);
        // The SDK's token is replaced with one the server never issued before the request below
        // goes out, and the test then expects TirenDialog to be started.
        ZTEHomecareSDK.setAccessToken("token-of-another-session");
        HttpAdapterManger.getOssxRequest().login(new ZResponse("/api/signin", null));
        TirenDialog dialog = Robolectric.buildActivity(TirenDialog.class, awaitStarted(TirenDialog.class)).setup().get();
        assertTrue(((android.widget.ImageView) dialog.findViewById(R.id.image_close)).getDrawable() != null);   // its close mark
        // okButton is a public field on the dialog activity; clicking it must start Login and
        // clear the session token.
        dialog.okButton.performClick();
        awaitStarted(Login.class);
        assertEquals("", AppApplication.access_token);
    }
}
