/*
 * Opens the settings hub with one family member in its "data" extra and clicks each of its seven
 * rows. Through Robolectric's record of started activities, it checks that each row starts its own
 * page and passes the same members on.
 */
package com.talletia.smartlock.screens;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.talletia.smartlock.activity.KeyManageActivity;
import com.talletia.smartlock.activity.LockDuressAlarmActivity;
import com.talletia.smartlock.activity.LockHostSettingActivity;
import com.talletia.smartlock.activity.LockKeyActivity;
import com.talletia.smartlock.activity.LockSafeGoHomeActivity;
import com.talletia.smartlock.activity.LockSafeHomeActivity;
import com.talletia.smartlock.activity.LockSettingActivity;
import com.talletia.smartlock.activity.LockSettingCommonActivity;
import com.welvitor.homecare.R;

import java.util.ArrayList;

import lib.zte.homecare.entity.DevData.Lock.LockFamilyMember;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The lock's settings hub opens each settings page and hands the family members on. */
@RunWith(RobolectricTestRunner.class)
public class LockSettingHubTest {
    @Test
    public void eachRowOpensItsPage() {
        ArrayList<LockFamilyMember> members = new ArrayList<LockFamilyMember>();
        LockFamilyMember m = new LockFamilyMember();
        m.setNickName("Ann");
        members.add(m);
        LockSettingActivity hub = Robolectric.buildActivity(LockSettingActivity.class,
                new Intent().putExtra("data", members)).setup().get();
        // rows and pages are parallel arrays: a click on rows[i] must start pages[i], so both
        // arrays must keep the same order and length.
        int[] rows = {R.id.lock_setting_common, R.id.lock_setting_member, R.id.lock_setting_key,
                R.id.lock_setting_safe_go_home, R.id.lock_setting_safe_home, R.id.lock_setting_duress,
                R.id.lock_setting_host};
        Class<?>[] pages = {LockSettingCommonActivity.class, KeyManageActivity.class, LockKeyActivity.class,
                LockSafeGoHomeActivity.class, LockSafeHomeActivity.class, LockDuressAlarmActivity.class,
                LockHostSettingActivity.class};
        for (int i = 0; i < rows.length; i++) {
            hub.findViewById(rows[i]).performClick();
            // getNextStartedActivity takes the intent off Robolectric's queue, so each pass reads
            // only the start made by its own click.
            Intent next = shadowOf(hub).getNextStartedActivity();
            assertEquals(pages[i].getName(), next.getComponent().getClassName());
            // The members arrive as a serialized list extra; the first entry's nickname shows the
            // hub passed the list on.
            assertEquals("Ann", ((ArrayList<LockFamilyMember>) next.getSerializableExtra("data")).get(0).getNickName());
        }
    }
}
