/*
 * Robolectric tests of the experience centre's demo lock, run without LockTestBase's server; both
 * tests clear AppApplication.lockExperienceData first so the demo data is loaded again. The first
 * walks from the centre into ExperienceLockActivity and on through the settings pages. It uses
 * open, which takes the intent each click started, checks its class and builds that activity, and
 * asserts the demo values each page shows. The second sends the loaded data through toJsonString
 * and Gson and reads two sections back.
 */
package com.talletia.smartlock.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.ValbeTec.camera.activity.ExperiencingCenterActivity;
import com.ValbeTec.smartlock.ExperienceLockActivity;
import com.talletia.smartlock.activity.LockDuressAlarmActivity;
import com.talletia.smartlock.activity.LockDuressFingerprintActivity;
import com.talletia.smartlock.activity.LockDuressKeyActivity;
import com.talletia.smartlock.activity.LockKeyActivity;
import com.talletia.smartlock.activity.LockSafeHomeActivity;
import com.talletia.smartlock.activity.LockSettingActivity;
import com.talletia.smartlock.fragment.MainLockFragment;
import com.welvitor.homecare.AppApplication;
import com.welvitor.homecare.R;

import lib.zte.homecare.entity.DevData.Lock.LockExperienceData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

/** The experience centre's demo lock (res/raw/experience_lock): on line with battery, and its settings pages show the demo data. */
@RunWith(RobolectricTestRunner.class)
public class LockDemoTest {
    /**
     * getNextStartedActivity returns null when nothing was started, so a click that opened no page
     * fails here rather than later.
     */
    static <T extends Activity> T open(Activity from, Class<T> cls) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(cls, next).setup().get();
    }

    /** A key row's title: its type's name, the word for a key, its two-digit index. */
    static String keyTitle(LockKeyActivity keys, int type, String index) {
        // For type 2 and index "03", the title is the third entry of lock_key_type, then the key
        // word, then "03".
        return keys.getResources().getStringArray(R.array.lock_key_type)[type] + keys.getString(R.string.smartlock_key_manage_key) + index;
    }

    /** Titles of the key rows whose duress mark shows. */
    static java.util.List<String> duressMarked(LockKeyActivity keys) {
        java.util.List<String> r = new java.util.ArrayList<String>();
        for (int i = 0; i < keys.keyList.getChildCount(); i++) {
            // The mark is looked up per row and may be absent, hence the null check below.
            View row = keys.keyList.getChildAt(i), mark = row.findViewById(R.id.item_key_duress);
            if (mark != null && mark.getVisibility() == View.VISIBLE) {
                r.add(((android.widget.TextView) row.findViewById(R.id.item_key_manage_key_title)).getText().toString());
            }
        }
        return r;
    }

    @Test
    public void demoLockIsOnLineAndItsDuressKeysAndSafeHomePagesShowTheirData() {
        // The static demo data is cleared so that it is loaded afresh rather than reused from an
        // earlier test.
        AppApplication.lockExperienceData = null;
        ExperiencingCenterActivity centre = Robolectric.buildActivity(ExperiencingCenterActivity.class).setup().get();
        centre.findViewById(R.id.next).performClick();
        centre.findViewById(R.id.next).performClick();
        centre.findViewById(R.id.enter).performClick();
        ExperienceLockActivity demo = open(centre, ExperienceLockActivity.class);
        MainLockFragment home = (MainLockFragment) demo.getSupportFragmentManager().findFragmentById(R.id.experience_lock_fragment);
        assertEquals(View.VISIBLE, home.onlineLayout.getVisibility());
        assertEquals("85", AppApplication.lockCommonSet.getPower());
        // The demo lock must have no entry in either the low-power map or the weak-signal map.
        assertFalse(AppApplication.lockLowPower.containsKey("demo_lock") || AppApplication.lockWeakSignal.containsKey("demo_lock"));

        // The menu action is invoked directly with a RoboMenuItem, so no inflated options menu is
        // needed.
        home.myOnOptionsItemSelected(new RoboMenuItem(R.id.camer_setting));
        LockSettingActivity hub = open(demo, LockSettingActivity.class);
        hub.findViewById(R.id.lock_setting_duress).performClick();
        LockDuressAlarmActivity duress = open(hub, LockDuressAlarmActivity.class);
        assertTrue(duress.keyToggle.isChecked() && duress.fingerprintToggle.isChecked());
        assertEquals(1, duress.fingerprintContentLayout.getChildCount());
        duress.findViewById(R.id.key_duress_alarm_content_layout).performClick();
        LockDuressKeyActivity key = open(duress, LockDuressKeyActivity.class);
        assertEquals("110", key.prefixEditText.getText().toString());
        assertEquals("119", key.suffixEditText.getText().toString());
        duress.fingerprintContentLayout.getChildAt(0).performClick();   // its contact's whole number
        assertEquals("13800000001", open(duress, LockDuressFingerprintActivity.class).contactViews.get(0).numberView.getText().toString());

        hub.findViewById(R.id.lock_setting_key).performClick();
        LockKeyActivity keys = open(hub, LockKeyActivity.class);
        assertEquals(2, LockScreensTextTest.count(keys.keyList, R.id.item_key_manage_key_title));
        assertTrue(((android.widget.ImageView) keys.keyList.findViewById(R.id.item_key_duress)).getDrawable() != null);   // a duress key's mark
        assertEquals(java.util.Arrays.asList(keyTitle(keys, 2, "03")), duressMarked(keys));   // on the fingerprint its duress rule names only

        hub.findViewById(R.id.lock_setting_safe_home).performClick();
        LockSafeHomeActivity safe = open(hub, LockSafeHomeActivity.class);
        assertEquals("16:00", safe.rule1StartTime.getText().toString());
        assertEquals("Dad", safe.rule1Monitor.getText().toString());
    }

    /** The demo data's JSON keeps its sections: read back as the demo is read, its duress and members are there. */
    @Test
    public void demoDataJsonKeepsItsSections() {
        AppApplication.lockExperienceData = null;
        // The activity is only built, without setup; the test reads lockExperienceData right
        // after, expecting it filled by then.
        Robolectric.buildActivity(ExperienceLockActivity.class);
        // Serialising and parsing back checks that the duress section and the family member
        // section both survive JSON.
        LockExperienceData back = new com.google.gson.Gson().fromJson(AppApplication.lockExperienceData.toJsonString(), LockExperienceData.class);
        assertEquals("110", back.getDuressAlarm().getKeyHelpInfo().getStartPassword());
        assertEquals("Mum", back.getFamilyMemberKeys().getData().get(1).getNickName());
    }
}
