/*
 * Robolectric tests of the duress-alarm pages against LockTestBase's server, seeded per endpoint
 * with server.seed. openKeyPage loads LockDuressAlarmActivity, waits for its duressHelp, and
 * builds the key page from the intent that its row click started. pickContact drives
 * ActivityLockAlarmPhone and hands its result back to the key page, and numbersShown reads the
 * numbers in contactsLayout row by row. The second test saves, then opens the key page anew, to
 * check that the picked numbers come back from the saved state.
 */
package com.talletia.smartlock.screens;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.talletia.smartlock.activity.AlarmContacts.ActivityLockAlarmPhone;
import com.talletia.smartlock.activity.LockDuressAlarmActivity;
import com.talletia.smartlock.activity.LockDuressKeyActivity;
import com.welvitor.homecare.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

/** Duress alarm: the duress key and fingerprint settings with their help contacts are loaded. */
@RunWith(RobolectricTestRunner.class)
public class LockDuressAlarmTest extends LockTestBase {
    @Test
    public void duressSettingsAreLoaded() throws Exception {
        server.seed("/api/setKeyHelpEnable", "{\"enable\":\"1\"}");
        server.seed("/api/setKeyHelpInfo", "{\"startPassword\":\"12\",\"endPassword\":\"34\",\"mailContent\":\"help\","
                + "\"helpFriends\":[{\"name\":\"Mum\",\"number\":\"13800000001\"}]}");
        final LockDuressAlarmActivity a = Robolectric.buildActivity(LockDuressAlarmActivity.class).setup().get();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // duressHelp stays null until the settings have loaded, so its presence marks the
                // load done.
                return a.duressHelp != null;
            }
        });
        assertEquals("13800000001", a.duressHelp.getKeyHelpInfo().getHelpFriends().get(0).getNumber());
    }

    /** Two help contacts picked (11 and 3 digits) show their whole numbers, and again when the saved page opens anew. */
    @Test
    public void pickedContactsShowTheirWholeNumbers() throws Exception {
        server.seed("/api/setKeyHelpEnable", "{\"enable\":\"1\"}");
        LockDuressKeyActivity page = openKeyPage();
        pickContact(page, "13800000002");
        pickContact(page, "110");
        assertEquals(Arrays.asList("13800000002", "110"), numbersShown(page));
        page.prefixEditText.setText("123");
        page.suffixEditText.setText("456");
        // Save is invoked through onOptionsItemSelected; the page finishing is taken as the save
        // having completed.
        page.onOptionsItemSelected(new RoboMenuItem(R.id.save));
        waitFor(() -> page.isFinishing());
        // openKeyPage builds fresh activities, so these numbers come from the saved settings, not
        // from the first page's views.
        assertEquals(Arrays.asList("13800000002", "110"), numbersShown(openKeyPage()));
    }

    LockDuressKeyActivity openKeyPage() throws Exception {
        LockDuressAlarmActivity a = Robolectric.buildActivity(LockDuressAlarmActivity.class).setup().get();
        waitFor(() -> a.duressHelp != null);
        a.findViewById(R.id.key_duress_alarm_content_layout).performClick();
        return Robolectric.buildActivity(LockDuressKeyActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
    }

    /** A help contact picked from the key page: its number typed and saved on the picker, whose result (none if it refused) comes back. */
    static void pickContact(LockDuressKeyActivity page, String number) {
        page.findViewById(R.id.duress_alarm_add_associate_friend_layout).performClick();
        // The same intent is handed back to receiveResult, which matches the result to the request
        // that started the picker.
        Intent pick = shadowOf(page).getNextStartedActivityForResult().intent;
        ActivityLockAlarmPhone picker = Robolectric.buildActivity(ActivityLockAlarmPhone.class, pick).setup().get();
        ((EditText) picker.findViewById(R.id.alarm_phone_number)).setText(number);
        picker.findViewById(R.id.alarm_phone_save).performClick();
        shadowOf(page).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
    }

    static List<String> numbersShown(LockDuressKeyActivity page) {
        List<String> numbers = new ArrayList<String>();
        // Children are read in layout order, so the list order is the order the contacts are
        // shown.
        for (int i = 0; i < page.contactsLayout.getChildCount(); i++) {
            numbers.add(((TextView) page.contactsLayout.getChildAt(i).findViewById(R.id.contact_number)).getText().toString());
        }
        return numbers;
    }
}
