/*
 * Drives the lock's home screen under Robolectric. Each test first sets the lock's main data,
 * parsed from JSON with Gson, on the inherited lock object. It then starts the device home with
 * the lock fragment and reads back both app-wide state and the intents that the screens fire. The
 * first test turns the intent that startCamerHomeActivity queues on the application into a built
 * activity, taps the fragment's settings item and checks the next intent from that activity. The
 * second test walks the first-run tip overlays and checks that each one fits within the window's
 * width. It then leaves while a tip is still up and builds the main screen to see its own tip
 * overlay appear.
 */
package com.talletia.smartlock.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.talletia.smartlock.activity.LockSettingActivity;
import com.talletia.smartlock.fragment.MainLockFragment;
import com.welvitor.homecare.AppApplication;
import com.welvitor.homecare.R;
import com.welvitor.homecare.activity.DeviceHomeActivity;
import com.welvitor.homecare.activity.MainActivity;
import com.welvitor.homecare.view.guideview.GuideView;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import lib.zte.homecare.entity.DevData.Lock.LockFamilyMember;
import lib.zte.homecare.entity.DevData.Lock.LockMainSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLooper;

/** Lock home: the lock's state opens in the device home; its menu leads to the lock's settings. */
@RunWith(RobolectricTestRunner.class)
public class LockHomeTest extends LockTestBase {
    @Test
    public void homeShowsTheLockAndOpensSettings() {
        // The JSON carries the gateway id gw1, the power string "80" and one member, Ann, and the
        // asserts below expect exactly these three values back.
        lock.setResideUserData(new Gson().fromJson("{\"data\":{\"deviceId\":\"lock1\",\"proxyId\":\"gw1\",\"power\":\"80\",\"status\":1},"
                + "\"allperson\":[{\"uuid\":\"p1\",\"nickName\":\"Ann\"}],\"common\":[],\"warning\":[]}", LockMainSet.class));
        // proxyId is emptied first, so the gw1 asserted below can only have been written while the
        // home screen loaded the lock's data.
        AppApplication.proxyId = "";
        DeviceHomeActivity.startCamerHomeActivity(RuntimeEnvironment.getApplication(), "lock1", MainLockFragment.class);
        // Under Robolectric a started activity is only recorded on the application's shadow. The
        // recorded intent is taken here and passed to buildActivity, so the home is built with the
        // same extras.
        Intent home = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        DeviceHomeActivity a = Robolectric.buildActivity(DeviceHomeActivity.class, home).setup().get();
        // The fragment is found by the tag "fragment", and the cast fails the test if the home
        // hosts another fragment type.
        MainLockFragment f = (MainLockFragment) a.getSupportFragmentManager().findFragmentByTag("fragment");
        assertEquals("gw1", AppApplication.proxyId);
        // Power arrives as the string "80" and is parsed so it compares as a number. A non-numeric
        // value would throw NumberFormatException and fail the test.
        assertEquals(80, Integer.parseInt(AppApplication.lockCommonSet.getPower()));

        f.myOnOptionsItemSelected(new RoboMenuItem(R.id.camer_setting));
        Intent settings = shadowOf(a).getNextStartedActivity();
        assertEquals(LockSettingActivity.class.getName(), settings.getComponent().getClassName());
        // The "data" extra is a serializable list of family members, and its first entry must be
        // the single member from the seeded allperson array.
        assertEquals("Ann", ((ArrayList<LockFamilyMember>) settings.getSerializableExtra("data")).get(0).getNickName());
    }

    /** The first-run tips of the lock page each stand whole; leaving it by the back key with a tip up lets a later page's tip show. */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")   // a phone's screen
    public void tipsStandWholeAndOneLeftUpLetsALaterPagesTipShow() {
        lock.setResideUserData(new Gson().fromJson("{\"data\":{\"deviceId\":\"lock1\",\"proxyId\":\"gw1\",\"power\":\"80\",\"status\":1,"
                + "\"linkQuality\":80},\"allperson\":[],\"common\":[],\"warning\":[]}", LockMainSet.class));
        DeviceHomeActivity.startCamerHomeActivity(RuntimeEnvironment.getApplication(), "lock1", MainLockFragment.class);
        ActivityController<DeviceHomeActivity> home = Robolectric.buildActivity(DeviceHomeActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
        // Tip overlays are looked for as the last child of the window's decor view, which is where
        // they are expected to sit on top of the page.
        ViewGroup decor = (ViewGroup) home.get().getWindow().getDecorView();
        for (int i = 0; i < 3; i++) {   // settings, then signal and battery, then more records (a tap on one brings the next)
            // Each round advances the main looper by a second, so a tip shown after a delay has
            // appeared before it is checked.
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            View guide = decor.getChildAt(decor.getChildCount() - 1);
            assertTrue(i + "", guide instanceof GuideView);
            View tip = ((ViewGroup) guide).getChildAt(0);
            // The message carries the round and both edges, so a failing round shows how far the
            // tip spills past 0 or past the 360dp decor width.
            assertTrue(i + ": " + tip.getLeft() + " " + tip.getRight(), tip.getLeft() >= 0 && tip.getRight() <= decor.getWidth());
            // Only the first two tips are tapped, which leaves the third up for the back press
            // below.
            if (i < 2) {
                guide.performClick();
            }
        }
        home.get().onBackPressed();   // the back key, the last tip still up
        // The home is taken through pause, stop and destroy, so its teardown has run before the
        // main screen is built.
        home.pause().stop().destroy();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();   // later, a user's first main screen
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        decor = (ViewGroup) main.get().getWindow().getDecorView();
        assertTrue(decor.getChildAt(decor.getChildCount() - 1) instanceof GuideView);
        main.destroy();
    }
}
