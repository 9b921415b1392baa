/*
 * Checks login, its failures and what it leaves behind, through the login screen and the login
 * helpers against the local cloud server. Most tests type into the Login activity's public fields
 * and wait for an activity start or a server answer. Others call helpers directly, such as
 * FreeLoginHelper, LoginController, LoginErrorManager and the older HomecareRequest layer, to
 * reach cases the screen alone can't. The base class resets session fields and singletons before
 * each test, so error counts, saved tokens and preferences start empty.
 */
package com.welvitor.homecare.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.welvitor.homecare.device.CameraPagesRowsTest.row;

import android.content.Intent;
import android.view.View;

import com.haibison.android.lockpattern.LockPatternActivity;
import com.welvitor.homecare.AppApplication;
import com.welvitor.homecare.Login.LoginErrorManager;
import com.welvitor.homecare.R;
import com.welvitor.homecare.activity.Login;
import com.welvitor.homecare.activity.LoginInfoActivity;
import com.welvitor.homecare.activity.MainActivity;
import com.welvitor.homecare.activity.SecurityActivity;
import com.welvitor.homecare.data.MyPreferenceManager;
import com.welvitor.homecare.utils.LoginUtils.FreeLoginHelper;
import com.welvitor.homecare.utils.LoginUtils.LoginController;
import com.welvitor.homecare.utils.LoginUtils.LoginDataManager;
import com.welvitor.homecare.utils.volley.HomecareRequest;
import com.welvitor.homecare.utils.volley.ResponseHandler;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import android.widget.TextView;
import android.widget.ToggleButton;

public class LoginTest extends AccountTestBase {

    @Test
    public void logInByChallengeAndSignin() throws Exception {
        cloud.addAccount(USER, PASSWORD);
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        // no error shows before anything is typed; the login button and the bottom links show with their words
        assertEquals(View.GONE, login.unameLayout.getVisibility());
        assertEquals(View.GONE, login.pwdLayout.getVisibility());
        row(login, R.id.login_btn_login, "Login");
        row(login, R.id.bottom_rela, "Sign up");
        row(login, R.id.bottom_rela, "Find password");
        // The account is rejected locally before any request is made.
        login.accountInput.setText("12345");            // not a mobile number nor an e-mail
        login.passwordInput.setText(PASSWORD);
        login.loginButton.performClick();
        // A single idle of the main looper is enough because the check makes no server round trip;
        // a real request would need await.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // A height above zero shows the error was laid out, not only marked visible.
        assertTrue(login.unameErrorMessage.isShown() && login.unameErrorMessage.getHeight() > 0);
        assertEquals(login.getString(R.string.username_not_valid), login.unameErrorMessage.getText().toString());

        // The password is still in its field, so only the account text changes before the second
        // click.
        login.accountInput.setText(MOBILE);
        login.loginButton.performClick();
        awaitStarted(MainActivity.class);
        // Typed as MOBILE, the name comes back from the server as the prefixed USER.
        assertEquals(USER, AppApplication.signinfo.getUsername());
        assertFalse(AppApplication.access_token.isEmpty());
        // the account is kept in the ORMLite store for the next start
        assertEquals(MOBILE, new LoginDataManager(login, null).getLastAccount().getName());
    }

    @Test
    public void wrongPasswordIsRefused() throws Exception {
        cloud.addAccount(USER, PASSWORD);
        final Login login = Robolectric.buildActivity(Login.class).setup().get();
        login.accountInput.setText(MOBILE);
        login.passwordInput.setText("Wrong1234");
        login.loginButton.performClick();
        // The button is disabled as soon as the request goes out; it is enabled again only once
        // the failure answer has been handled, which the await below waits for.
        assertFalse(login.loginButton.isEnabled());
        await(new Callable<Boolean>() {
            public Boolean call() {
                return login.loginButton.isEnabled();
            }
        });
        // The failure is counted under the prefixed USER, once for this single attempt.
        assertEquals(1, LoginErrorManager.getInstance().errorData.getErrorTimes(USER));
        // No activity may have been started, so the app did not move on to the main screen.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertNull(AppApplication.signinfo);
    }

    @Test
    public void freeLoginFromTheSavedToken() throws Exception {
        cloud.addAccount(USER, PASSWORD);
        logIn(MOBILE, PASSWORD);
        // The token is kept so that the free login can be checked for handing back this same
        // value.
        String token = AppApplication.access_token;
        // Clearing the fields and re-running init makes FreeLoginHelper start from what was saved
        // at login, not from the live session.
        AppApplication.access_token = "";                // as after a restart
        AppApplication.signinfo = null;
        FreeLoginHelper.init();

        Login caller = Robolectric.buildActivity(Login.class).setup().get();
        // Passing the login activity as caller lets the helper start MainActivity from it with the
        // saved token.
        FreeLoginHelper.getInstance().startActivity(caller);
        awaitStarted(MainActivity.class);
        assertEquals(token, AppApplication.access_token);
        assertEquals(USER, AppApplication.signinfo.getUsername());
    }

    @Test
    public void lastLoginIsShown() throws Exception {
        cloud.addAccount(USER, PASSWORD);
        logIn(MOBILE, PASSWORD);
        // With a second login, the server has an earlier login to report.
        logIn(MOBILE, PASSWORD);                         // the server now reports the first one
        SecurityActivity security = Robolectric.buildActivity(SecurityActivity.class).setup().get();
        security.systemLoginInfoLayout.performClick();
        // The info screen is opened by the security screen, so its intent and any extras are taken
        // from that start.
        Intent info = awaitStarted(LoginInfoActivity.class);
        LoginInfoActivity activity = Robolectric.buildActivity(LoginInfoActivity.class, info).setup().get();
        assertEquals(AppApplication.LastLoginTs, ((TextView) activity.findViewById(R.id.login_time)).getText().toString());
        // This guards against the equality above passing with two empty strings.
        assertFalse(AppApplication.LastLoginTs.isEmpty());
    }

    @Test
    public void switchingBackToASavedAccountKeepsTheOther() throws Exception {
        // A second number differing only in its last digit is registered in the same prefixed
        // form.
        String other = "13812345679";
        cloud.addAccount(USER, PASSWORD);
        cloud.addAccount("0086" + other, PASSWORD);
        logIn(MOBILE, PASSWORD);
        logIn(other, PASSWORD);
        Login login = logIn(MOBILE, PASSWORD);           // saved, but not the latest
        // getUserNames reads the locally saved accounts, not the server.
        List<String> saved = Arrays.asList(new LoginDataManager(login, null).getUserNames());
        // The list itself is the failure message, so a failing run shows what was saved.
        assertTrue(saved.toString(), saved.contains(MOBILE) && saved.contains(other));
    }

    @Test
    public void lockPatternOnFingerprintOff() throws Exception {
        // No login is needed; the security screen works on local preferences only.
        SecurityActivity security = Robolectric.buildActivity(SecurityActivity.class).setup().get();
        // The fingerprint row is GONE in this test environment, so only the pattern path can be
        // tested.
        assertEquals(View.GONE, security.fingerLayout.getVisibility());
        ((ToggleButton) security.findViewById(R.id.use_lock_pattern)).setChecked(true);
        assertTrue(MyPreferenceManager.getInstance().useLockPattern());
        // This simulates LockPatternActivity returning a drawn pattern, since Robolectric never
        // runs that activity on its own.
        Intent drawn = new Intent().putExtra(LockPatternActivity.EXTRA_PATTERN, "0124".toCharArray());
        // The result is fed straight into onActivityResult with the request code the screen uses
        // to create a pattern.
        security.onActivityResult(SecurityActivity.REQ_CREATE_PATTERN, android.app.Activity.RESULT_OK, drawn);

        // the next start asks for the pattern, never for the fingerprint
        LoginController.autoController(RuntimeEnvironment.getApplication());
        // autoController must start the pattern screen in compare mode, handing it the saved
        // pattern as a char array.
        Intent compare = awaitStarted(LockPatternActivity.class);
        assertEquals(LockPatternActivity.ACTION_COMPARE_PATTERN, compare.getAction());
        assertEquals("0124", new String(compare.getCharArrayExtra(LockPatternActivity.EXTRA_PATTERN)));
    }

    /** The older request layer (utils.volley.HomecareRequest) is answered by the same cloud as the app's own. */
    @Test
    public void legacyChallengeIsAnswered() throws Exception {
        cloud.addAccount(USER, PASSWORD);
        // An array holds the answer because the anonymous listener can only write through a final
        // reference.
        final JSONObject[] answer = new JSONObject[1];
        HomecareRequest.challenge(USER, "login", new ResponseHandler("/api/challenge", RuntimeEnvironment.getApplication(),
                new ResponseHandler.ResponseListener() {
                    public void onSuccess(String url, JSONObject response) {
                        answer[0] = response;
                    }

                    // An error leaves answer[0] null, so the await below ends in its timed out
                    // assertion rather than passing.
                    public void onError(String url) {
                    }
                }));
        await(new Callable<Boolean>() {
            public Boolean call() {
                return answer[0] != null;
            }
        });
        // A challenge answer must carry a salt under result.
        assertTrue(answer[0].getJSONObject("result").has("salt"));
    }

    @Test
    public void tenWrongPasswordsLockTheAccountForAWhile() throws Exception {
        // No account is registered; the failures are fed straight to LoginErrorManager instead of
        // going through the server.
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        // Ten recorded failures are enough to block the account; the base class resets the
        // manager's instance so no earlier count adds to this one.
        for (int i = 0; i < 10; i++) {
            LoginErrorManager.getInstance().handleLoginError(login, USER, 1007, "");
            Thread.sleep(2);                             // attempts apart: each failure is kept under its time
        }
        assertFalse(LoginErrorManager.getInstance().isCanLogin(login, USER));
        // Clearing the records for USER lifts the block at once, without waiting.
        LoginErrorManager.getInstance().clearErrorRecords(USER);
        assertTrue(LoginErrorManager.getInstance().isCanLogin(login, USER));
    }
}
