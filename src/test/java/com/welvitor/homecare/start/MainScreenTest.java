/*
 * Drives MainActivity under Robolectric while a local CloudServer listens on port 18080 for each
 * test, and checks tab switching, the new-message dot after a sign-out event, the mine tab's rows
 * opening the settings and FAQ screens, the exit on a second back press, and the hand-off to
 * SplashActivity after a recreate. Each test starts from the activity that the @Before method
 * builds and resumes, and the @After method stops the server and destroys that activity. Started
 * screens are found with LooperSupport.started, which consumes Robolectric's queue of started
 * activities.
 */
package com.welvitor.homecare.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static com.welvitor.homecare.start.LooperSupport.started;

import android.view.KeyEvent;
import android.view.View;

import com.welvitor.homecare.AppApplication;
import com.welvitor.homecare.R;
import com.welvitor.homecare.activity.FAQActivity;
import com.welvitor.homecare.activity.MainActivity;
import com.welvitor.homecare.activity.SplashActivity;
import com.welvitor.homecare.activity.SystemSettingActivity;
import com.welvitor.homecare.utils.eventbus.SignoutMessage;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import standin.CloudServer;

/** The five-tab main screen: tabs, message dot, the mine tab's rows, exit on a second back press. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    private final CloudServer cloud = new CloudServer();
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @Before
    public void start() throws Exception {
        // The port is the same as the default "homecare.cloud" setting in ShadowCylaRo. The server
        // is started before setup(), so it is already listening while the activity goes through
        // its lifecycle.
        cloud.start(18080);
        // setup() takes the activity through create, start and resume, so its views and fragments
        // exist before any test touches them.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
    }

    @After
    public void stop() {
        cloud.stop();
        // controller stays null when cloud.start or setup threw in the @Before method, and then
        // there is nothing to destroy.
        if (controller != null) {
            controller.destroy();
        }
    }

    @Test
    public void bottomTabsSwitchTheFivePages() {
        // The adapter has one page per bottom tab, and the test then clicks three of those tabs.
        assertEquals(5, main.pagerAdapter.getCount());
        main.findViewById(R.id.mine).performClick();
        assertEquals(MainActivity.TAB_MINE, main.getPage());
        main.findViewById(R.id.discovery).performClick();
        assertEquals(MainActivity.TAB_DISCOVERY, main.getPage());
        assertTrue(main.findViewById(R.id.discovery).isSelected());
        android.graphics.drawable.Drawable unchosen = main.messageImg.getDrawable().getCurrent();
        main.findViewById(R.id.message).performClick();
        assertEquals(MainActivity.TAB_MESSAGE, main.getPage());
        assertTrue(main.messageImg.isSelected() && main.messageImg.getDrawable().getCurrent() != unchosen);   // its icon shows it chosen
    }

    @Test
    public void signOutHidesTheMessageDotAndReturnsToMine() {
        // The dot is made visible first, so the GONE check below proves that the sign-out hid it
        // and not that it was never shown.
        main.visibleNewmessageIcon();
        // The assertions follow the post with no looper idle, so they pass only if the activity
        // handles the event during the post call.
        EventBus.getDefault().post(new SignoutMessage(1));
        assertEquals(View.GONE, main.findViewById(R.id.message_new).getVisibility());
        assertEquals(MainActivity.TAB_MINE, main.getPage());
    }

    @Test
    public void mineTabOpensSettingsAndHelp() {
        main.findViewById(R.id.mine).performClick();
        // The rows belong to the mine fragment's own view, which exists once the mine tab has been
        // shown.
        main.mineFragment.view.findViewById(R.id.more_about_us).performClick();
        assertNotNull(started(SystemSettingActivity.class));
        main.mineFragment.view.findViewById(R.id.help_center).performClick();
        // The FAQ screen must receive the help URL from the app's server info as its "url" extra.
        assertEquals(AppApplication.getServerInfo().getHelpurl(), started(FAQActivity.class).getStringExtra("url"));
    }

    @Test
    public void secondBackPressWithinTwoSecondsExits() {
        // isExit is static and outlives a test, so it is reset here to make the first back press
        // start from "not exiting".
        AppApplication.isExit = false;
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The first press only shows the "click again" toast and leaves the flag false. The second
        // press, sent at once with the same event, sets it.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals(main.getString(R.string.more_click_to_exit), ShadowToast.getTextOfLatestToast());
        assertFalse(AppApplication.isExit);
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(AppApplication.isExit);
    }

    @Test
    public void screenRestoredAfterTheProcessWasKilledHandsOverToTheStart() {
        // After recreate(), controller.get() returns the new instance, and that is the one that
        // must finish itself and start SplashActivity.
        controller.recreate();   // the system brings the screen back with its saved state
        assertTrue(controller.get().isFinishing());
        assertNotNull(started(SplashActivity.class));
    }
}
