/*
 * Clicks each side link on a freshly set up main screen while signed out, and checks the single
 * intent each click records. Robolectric records started activities in a queue instead of running
 * them. last pops one intent from it, so the queue is drained first and then read once after each
 * click.
 */
package com.welvitor.homecare.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.ValbeTec.camera.activity.ExperiencingCenterActivity;
import com.welvitor.homecare.AppApplication;
import com.welvitor.homecare.R;
import com.welvitor.homecare.activity.FAQActivity;
import com.welvitor.homecare.activity.Login;
import com.welvitor.homecare.activity.MainActivity;
import com.welvitor.homecare.activity.PrizeDrawActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The main screen's side links call their handlers through the layout's android:onClick. */
public class MainSideLinksTest extends AccountTestBase {

    /**
     * getNextStartedActivity removes the intent it returns, so each call sees the next one in
     * order, or null once the queue is empty.
     */
    private static Intent last() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void sideLinksOpenTheirPages() throws Exception {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = c.get();
        // Whatever the main screen started during setup is discarded, so the first click's intent
        // is the next one read.
        while (last() != null) {
            // what the main screen started on its own
        }
        // The hot activity link opens FAQActivity on a url ending in /mall.
        main.findViewById(R.id.main_side_hot_activity).performClick();
        Intent hot = last();
        assertEquals(FAQActivity.class.getName(), hot.getComponent().getClassName());
        assertTrue(hot.getStringExtra("url").endsWith("/mall"));

        main.findViewById(R.id.main_side_video_square).performClick();
        // The video square link leads to the prize draw, which is flagged to need a login.
        Intent lottery = last();
        assertEquals(PrizeDrawActivity.class.getName(), lottery.getComponent().getClassName());
        assertTrue(lottery.getBooleanExtra("needLogin", false));

        main.findViewById(R.id.main_side_insurance).performClick();   // signed out: log in first
        Intent login = last();
        assertEquals(Login.class.getName(), login.getComponent().getClassName());
        // Once signed in, the insurance page to open is carried in the param bundle and must begin
        // with the server's insurance url.
        assertTrue(login.getBundleExtra("param").getString("insuranceurl").startsWith(AppApplication.getServerInfo().getInsuranceurl()));

        main.findViewById(R.id.main_side_experience).performClick();
        Intent experience = last();
        // The intent is resolved through the package manager rather than read from getComponent,
        // so the check holds whether or not the intent names its class directly.
        assertEquals(ExperiencingCenterActivity.class.getName(),
                main.getPackageManager().resolveActivity(experience, 0).activityInfo.name);

        main.findViewById(R.id.main_side_selected).performClick();
        Intent selected = last();
        assertEquals(FAQActivity.class.getName(), selected.getComponent().getClassName());
        assertTrue(selected.getStringExtra("url").endsWith("/activity"));
        // Destroying the controller ends the main activity after the last click.
        c.destroy();
    }
}
