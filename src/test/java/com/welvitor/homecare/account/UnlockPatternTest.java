/*
 * Tests the unlock pattern in three flows. It creates the pattern from the security settings after
 * a password check, refuses a wrong password, and uses the pattern to sign back in after another
 * session's sign-in kicks this one off. passwordCheck walks settings to the password screen and
 * fills one-element arrays with the security screen and its result request. createPattern enters
 * the password, draws the pattern on the screen that starts, and hands that screen's result to the
 * security screen by hand, the way a forwarded result reaches it. Each test first adds an account
 * on cloud and signs in.
 */
package com.welvitor.homecare.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.welvitor.homecare.device.CameraPagesRowsTest.row;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;

import com.haibison.android.lockpattern.LockPatternActivity;
import com.httpRequestAdapter.HttpAdapterManger;
import com.welvitor.homecare.AppApplication;
import com.welvitor.homecare.R;
import com.welvitor.homecare.TirenDialog;
import com.welvitor.homecare.activity.MainActivity;
import com.welvitor.homecare.activity.PasswordVerificationActivity;
import com.welvitor.homecare.activity.SecurityActivity;
import com.welvitor.homecare.activity.SystemSettingActivity;
import com.welvitor.homecare.data.MyPreferenceManager;
import com.welvitor.homecare.utils.LoginUtils.FreeLoginHelper;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import lib.zte.homecare.ZTEHomecareSDK;
import lib.zte.homecare.volley.ZResponse;

/** Creating an unlock pattern from the security settings, and signing in with it after a kick-off. */
public class UnlockPatternTest extends AccountTestBase {

    /**
     * Each character's offset from '0' is the cell index, so "0124" taps cells 0, 1, 2 and 4 and
     * then confirms; only cells 0 to 9 can be named this way.
     */
    private static void draw(LockPatternActivity screen, String pattern) {
        for (char c : pattern.toCharArray()) {
            screen.onCellTapped(c - '0');
        }
        screen.onConfirm();
    }

    /** Settings, security, the lock pattern switch and its row, the password check; returns that screen. */
    private static PasswordVerificationActivity passwordCheck(SecurityActivity[] security, ShadowActivity.IntentForResult[] asked) {
        // The two arrays act as out parameters: the caller reads security[0] and asked[0]
        // afterwards.
        SystemSettingActivity settings = Robolectric.buildActivity(SystemSettingActivity.class).setup().get();
        settings.findViewById(R.id.change_pwd).performClick();
        security[0] = Robolectric.buildActivity(SecurityActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();
        // The toggle is switched on before the row is tapped; the row then asks for a result with
        // REQ_CREATE_PATTERN, and that request's intent opens the password check.
        security[0].useLockPatternToggle.setChecked(true);
        security[0].changeLockPatternLayout.performClick();
        asked[0] = shadowOf(security[0]).getNextStartedActivityForResult();
        assertEquals(SecurityActivity.REQ_CREATE_PATTERN, asked[0].requestCode);
        return Robolectric.buildActivity(PasswordVerificationActivity.class, asked[0].intent).setup().get();
    }

    /** Creates the pattern as the user does; the pattern screen's result goes on to the security screen. */
    private static void createPattern(String pattern) throws Exception {
        SecurityActivity[] security = new SecurityActivity[1];
        ShadowActivity.IntentForResult[] asked = new ShadowActivity.IntentForResult[1];
        PasswordVerificationActivity check = passwordCheck(security, asked);
        check.passwordInput.setText(PASSWORD);
        check.loginButton.performClick();
        // 600 ms of main-looper time passes, enough here for the check to finish and start the
        // pattern screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        Intent create = awaitStarted(LockPatternActivity.class);
        assertEquals(LockPatternActivity.ACTION_CREATE_PATTERN, create.getAction());
        assertTrue((create.getFlags() & Intent.FLAG_ACTIVITY_FORWARD_RESULT) != 0);   // the result goes to the security screen
        assertTrue(check.isFinishing());
        LockPatternActivity screen = Robolectric.buildActivity(LockPatternActivity.class, create).setup().get();
        // In create mode the same pattern is drawn twice before the screen sets its result.
        draw(screen, pattern);
        draw(screen, pattern);
        // the system hands the forwarded result to the screen that asked for it
        shadowOf(security[0]).receiveResult(asked[0].intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    @Test
    public void patternCreatedAfterThePasswordCheckIsStored() throws Exception {
        cloud.addAccount(USER, PASSWORD);
        logIn(MOBILE, PASSWORD);
        createPattern("0124");
        // The pattern is stored as the digit string that was drawn.
        assertEquals("0124", MyPreferenceManager.getInstance().getLockPattern());
        assertTrue(MyPreferenceManager.getInstance().hasLockPattern());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.lock_pattern_created), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void wrongPasswordOpensNoPatternScreen() throws Exception {
        cloud.addAccount(USER, PASSWORD);
        logIn(MOBILE, PASSWORD);
        SecurityActivity[] security = new SecurityActivity[1];
        // Only the security screen is needed here; the request array is discarded.
        PasswordVerificationActivity check = passwordCheck(security, new ShadowActivity.IntentForResult[1]);
        // the security rows and the password check hold their words, the title sits in the toolbar
        assertEquals(security[0].findViewById(R.id.toolbar_actionbar_portrait), security[0].findViewById(R.id.myTitle).getParent());
        row(security[0], R.id.change_psw, "Change password");
        row(security[0], R.id.change_lock_pattern, "Change unlock pattern");
        assertEquals(row(security[0], R.id.mine_lock_pattern_row, "Unlock pattern"), security[0].useLockPatternToggle.getParent());
        row(security[0], R.id.system_login_info, "Recent sign-ins");
        assertFalse(security[0].findViewById(R.id.finger_layout).isShown());    // the phone has no fingerprint reader
        row(check, R.id.mine_password_row, "Password");
        // The error row is hidden until a submit fails.
        assertFalse(check.findViewById(R.id.login_pwd_layout).isShown());
        check.loginButton.performClick();                                       // nothing typed
        // An empty submit shows the empty-password text in that row.
        row(check, R.id.login_pwd_layout, check.getString(R.string.password_cannot_empty));
        check.passwordInput.setText("Wrong1234");
        check.loginButton.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        // Every started intent is drained, and none may target the pattern screen.
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            assertFalse(LockPatternActivity.class.getName().equals(i.getComponent().getClassName()));
        }
        // The check stays open and usable for another try, and the error arrives as a toast.
        assertFalse(check.isFinishing());
        assertTrue(check.loginButton.isEnabled());
        assertEquals(check.getString(R.string.check_password_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void afterAKickOffTheNextStartSignsInWithTheRightPattern() throws Exception {
        cloud.addAccount(USER, PASSWORD);
        logIn(MOBILE, PASSWORD);
        createPattern("0124");

        // another session signs in: this one is kicked offline
        ZTEHomecareSDK.setAccessToken("token-of-another-session");
        // A new access token and a sign-in response are what bring up TirenDialog; its OK button
        // leaves access_token as an empty string.
        HttpAdapterManger.getOssxRequest().login(new ZResponse("/api/signin", null));
        Robolectric.buildActivity(TirenDialog.class, awaitStarted(TirenDialog.class)).setup().get().okButton.performClick();
        assertEquals("", AppApplication.access_token);
        awaitStarted(LockPatternActivity.class);                     // the kick-off leads to the pattern too

        // next start: the splash hands over to the free login helper, which asks for the pattern
        AppApplication.signinfo = null;
        // Clearing signinfo and the preference singleton makes the helper read state afresh, as a
        // cold start would; the stored pattern must still be found.
        MyPreferenceManager._instance = null;
        FreeLoginHelper.init();
        // A bare AppCompatActivity takes the splash's place.
        FreeLoginHelper.getInstance().startActivity(Robolectric.buildActivity(AppCompatActivity.class).setup().get());
        Intent compare = awaitStarted(LockPatternActivity.class);
        assertEquals(LockPatternActivity.ACTION_COMPARE_PATTERN, compare.getAction());
        LockPatternActivity screen = Robolectric.buildActivity(LockPatternActivity.class, compare).setup().get();

        draw(screen, "8765");                                        // wrong: refused, still signed out
        // The looper is idled so isFinishing reflects the refusal.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(screen.isFinishing());
        assertFalse(signedIn());

        draw(screen, "0124");
        // The right pattern signs in again: MainActivity starts, cloud accepts the new token, and
        // the pattern screen's result is RESULT_OK.
        awaitStarted(MainActivity.class);
        assertTrue(signedIn());
        assertEquals(USER, AppApplication.UserName);
        assertTrue(cloud.hasToken(AppApplication.access_token));
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    }
}
