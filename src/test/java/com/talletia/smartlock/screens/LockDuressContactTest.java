/*
 * Robolectric test of ActivityLockAlarmPhone on its own, started with an intent whose "data" extra
 * lists the existing help friends. Three saves are made in a set order: no number, a number Mum
 * already holds, then a new contact. The first two must leave the page open with the matching
 * toast. The last must finish it with RESULT_OK and a result intent carrying the name and the
 * number.
 */
package com.talletia.smartlock.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.talletia.smartlock.activity.AlarmContacts.ActivityLockAlarmPhone;
import com.welvitor.homecare.R;

import java.util.ArrayList;

import lib.zte.homecare.entity.DevData.Lock.LockHelpFriend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static org.robolectric.Shadows.shadowOf;

/** Duress alarm: a help contact is added (an empty or repeated number is refused). */
@RunWith(RobolectricTestRunner.class)
public class LockDuressContactTest {

    /**
     * The friends list goes under the "data" extra, and setup runs the activity through create,
     * start and resume.
     */
    ActivityLockAlarmPhone start(ArrayList<LockHelpFriend> friends) {
        Intent intent = new Intent();
        intent.putExtra("data", friends);
        ActivityController<ActivityLockAlarmPhone> c = Robolectric.buildActivity(ActivityLockAlarmPhone.class, intent);
        return c.setup().get();
    }

    @Test
    public void contactIsReturnedAndMistakesRefused() {
        LockHelpFriend mum = new LockHelpFriend();
        mum.setName("Mum");
        // Mum is stored with the 0086 prefix, yet the unprefixed 13800000001 typed later is
        // expected to be refused as a repeat.
        mum.setNumber("008613800000001");
        ArrayList<LockHelpFriend> friends = new ArrayList<LockHelpFriend>();
        friends.add(mum);
        ActivityLockAlarmPhone a = start(friends);

        // Nothing has been typed yet, so this save must be refused as empty.
        a.findViewById(R.id.alarm_phone_save).performClick();
        assertEquals(a.getString(R.string.smartlock_alarm_phone_empty), ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());

        ((EditText) a.findViewById(R.id.alarm_phone_number)).setText("13800000001");
        a.findViewById(R.id.alarm_phone_save).performClick();
        assertEquals(a.getString(R.string.smartlock_alarm_phone_exist), ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());

        ((EditText) a.findViewById(R.id.alarm_phone_name)).setText("Dad");
        ((EditText) a.findViewById(R.id.alarm_phone_number)).setText("13800000002");
        a.findViewById(R.id.alarm_phone_save).performClick();
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        Intent result = shadowOf(a).getResultIntent();
        assertEquals("Dad", result.getStringExtra("name"));
        assertEquals("008613800000002", result.getStringExtra("number"));   // with the country prefix the contacts row drops
    }
}
