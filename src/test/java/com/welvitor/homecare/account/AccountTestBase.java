package com.welvitor.homecare.account;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.welvitor.homecare.AppApplication;
import com.welvitor.homecare.activity.Login;
import com.welvitor.homecare.activity.MainActivity;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.welvitor.homecare.Login.LoginErrorManager;
import com.welvitor.homecare.R;
import com.welvitor.homecare.data.MyPreferenceManager;
import com.welvitor.homecare.utils.LoginUtils.FreeLoginHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import lib.zte.homecare.ZTEHomecareSDK;
import lib.zte.homecare.znative.ShadowCylaRo;
import standin.CloudServer;

/** The cloud stand-in, the app pointed at it, and the steps the account tests share. */
@RunWith(RobolectricTestRunner.class)
public abstract class AccountTestBase {
    static final String MOBILE = "13812345678", USER = "0086" + MOBILE, PASSWORD = "Abc12345";
    CloudServer cloud;

    @Before
    public void startCloud() throws Exception {
        com.talletia.smartrouter.RouterStandin.resumeEventBus(); // a delivery an earlier test left queued
        com.talletia.smartrouter.RouterStandin.forgetEarlierScreens(); // and the screens it left open
        AppApplication.devHostPresenter.clear(); // and the devices it listed (a new account has none)
        cloud = new CloudServer();
        cloud.start(0);
        ZTEHomecareSDK.changeServerHost(cloud.url());
        ShadowCylaRo.setSetting("homecare.phoneNumber", "0086");
        // singletons and session fields outlive the previous test's application
        AppApplication.signinfo = null;
        AppApplication.access_token = AppApplication.UserName = AppApplication.LastLoginTs = "";
        ZTEHomecareSDK.setAccessToken("");
        MyPreferenceManager._instance = null;
        LoginErrorManager.instance = null;
        OpenHelperManager.setHelper(null);
        FreeLoginHelper.init();
    }

    @After
    public void stopCloud() {
        cloud.stop();
        ShadowCylaRo.resetSettings();
    }

    /** Runs the main looper until cond holds (the app's requests answer on their own threads). */
    static void await(Callable<Boolean> cond) throws Exception {
        for (int i = 0; i < 6000 && !cond.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out", cond.call());
    }

    /** The next activity started from anywhere in the app, waiting for it. */
    static Intent awaitStarted(final Class<?> cls) throws Exception {
        final Intent[] found = new Intent[1];
        await(new Callable<Boolean>() {
            public Boolean call() {
                for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                    if (i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName())) {
                        found[0] = i;
                    }
                }
                return found[0] != null;
            }
        });
        return found[0];
    }

    /** Logs in on the login screen, as the user does; returns when the main screen is started. */
    Login logIn(String account, String password) throws Exception {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        login.accountInput.setText(account);
        login.passwordInput.setText(password);
        login.loginButton.performClick();
        awaitStarted(MainActivity.class);
        return login;
    }

    /** Slides the captcha popup's piece (its puzzle loads from the stand-in) onto the gap its picture shows, so that
     *  the SMS code is sent; or to the slider's start, far from the gap. */
    static void slideCaptcha(boolean ontoGap) throws Exception {
        final View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        final ImageView picture = (ImageView) popup.findViewById(R.id.originalImage);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return popup.findViewById(R.id.wait_layout).getVisibility() != View.VISIBLE && picture.getDrawable() != null;
            }
        });
        SeekBar bar = (SeekBar) popup.findViewById(R.id.dragBar);
        // the header with its word over the puzzle, the slider under it
        java.util.ArrayList<View> title = new java.util.ArrayList<>();
        popup.findViewsWithText(title, popup.getContext().getString(R.string.login_captcha_title), View.FIND_VIEWS_WITH_TEXT);
        assertTrue(title.get(0).isShown() && title.get(0).getHeight() > 0 && bar.isShown() && bar.getWidth() > 200);
        Bitmap shown = Bitmap.createBitmap(picture.getWidth(), picture.getHeight(), Bitmap.Config.ARGB_8888);
        picture.draw(new Canvas(shown));
        int gap = 0;                                     // the gap's left edge: the first dark pixel across the middle
        while (ontoGap && Color.red(shown.getPixel(gap, shown.getHeight() / 2)) > 0x60) {
            gap++;
        }
        bar.setProgress(Math.round(gap * 100f / (picture.getWidth() - popup.findViewById(R.id.jigsawImage).getWidth())));
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
    }

    static boolean signedIn() {
        return AppApplication.signinfo != null && !AppApplication.access_token.isEmpty();
    }
}
