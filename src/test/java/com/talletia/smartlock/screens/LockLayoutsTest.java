/*
 * Exercises lock setting screens against the inherited server, whose responses are seeded per API
 * path before a screen loads. Activities are built with Robolectric, and each hop to the next
 * screen is taken from the intent the current one started. The helpers follow and text are static
 * and are reused by other test classes. drag and pickTime feed raw touch events to the time wheels
 * of the go-home rule page. Loads are awaited with the base class's waitFor until a field turns
 * non-null or a child count is reached. Positions are checked only after the main looper idles,
 * once the views have been laid out.
 */
package com.talletia.smartlock.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.talletia.smartlock.activity.AlarmContacts.ActivityLockAlarmPhone;
import com.talletia.smartlock.activity.KeyManageActivity;
import com.talletia.smartlock.activity.LockDuressAlarmActivity;
import com.talletia.smartlock.activity.LockDuressKeyActivity;
import com.talletia.smartlock.activity.LockSafeGoHomeActivity;
import com.talletia.smartlock.activity.LockSafeGoHomeRuleActivity;
import com.talletia.smartlock.activity.LockSettingActivity;
import com.welvitor.homecare.R;
import com.welvitor.homecare.widget.WheelView;

import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

/** Lock screens on their layouts: a duress help contact added and shown, a go-home rule with picked times saved, key members stacked. */
@RunWith(RobolectricTestRunner.class)
public class LockLayoutsTest extends LockTestBase {

    /**
     * Asserts that the next started intent targets cls, then builds and fully sets up that
     * activity from it, so the extras arrive as the app sent them. Each call consumes one recorded
     * intent, so consecutive calls follow starts in order, and a start must be pending when it is
     * called.
     */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T follow(Activity from, Class<T> cls) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(cls, next).setup().get();
    }

    /**
     * Reads the text of the view with the given id inside the row. It throws if that view is
     * missing or is not a TextView.
     */
    static String text(ViewGroup row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void duressContactIsAddedAndShown() throws Exception {
        // The seeded help info lists one friend, so the key page is expected to show exactly one
        // contact before the add.
        server.seed("/api/setKeyHelpEnable", "{\"enable\":\"1\"}");
        server.seed("/api/setKeyHelpInfo", "{\"startPassword\":\"123\",\"endPassword\":\"456\",\"mailContent\":\"help\","
                + "\"helpFriends\":[{\"name\":\"Mum\",\"number\":\"008613800000001\"}]}");
        final LockDuressAlarmActivity alarm = Robolectric.buildActivity(LockDuressAlarmActivity.class).setup().get();
        // duressHelp becomes non-null once the alarm page has taken in the seeded data, and
        // waiting for it means the key page opens with that data.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return alarm.duressHelp != null;
            }
        });
        alarm.findViewById(R.id.key_duress_alarm_content_layout).performClick();
        LockDuressKeyActivity key = follow(alarm, LockDuressKeyActivity.class);
        ViewGroup contacts = (ViewGroup) key.findViewById(R.id.duress_alarm_contacts_layout);
        assertEquals(1, contacts.getChildCount());
        assertEquals("Mum", text((ViewGroup) contacts.getChildAt(0), R.id.contact_name));

        key.findViewById(R.id.duress_alarm_add_associate_friend_layout).performClick();
        // Peeking leaves the for-result request queued, so follow below can still consume it. The
        // request intent is kept so the result can be matched back to it.
        Intent ask = shadowOf(key).peekNextStartedActivityForResult().intent;
        ActivityLockAlarmPhone phone = follow(key, ActivityLockAlarmPhone.class);
        ((EditText) phone.findViewById(R.id.alarm_phone_name)).setText("Dad");
        ((EditText) phone.findViewById(R.id.alarm_phone_number)).setText("13800000002");
        phone.findViewById(R.id.alarm_phone_save).performClick();
        // The phone page's result code and intent are handed to the key page by hand, as the
        // system would on return. Its result handling is what adds the second contact row.
        shadowOf(key).receiveResult(ask, shadowOf(phone).getResultCode(), shadowOf(phone).getResultIntent());

        assertEquals(2, contacts.getChildCount());
        ViewGroup added = (ViewGroup) contacts.getChildAt(1);
        assertEquals("Dad", text(added, R.id.contact_name));
        assertEquals("13800000002", text(added, R.id.contact_number));
        // The delete control must sit directly inside the added row's contact layout.
        assertTrue(added.findViewById(R.id.contact_delete_layout).getParent() == added.findViewById(R.id.contact_layout));
        shadowOf(Looper.getMainLooper()).idle();   // laid out: the second contact below the first, on screen
        // A left of 0 and a top at or below the first row's bottom show that the rows stack
        // vertically rather than sit side by side.
        assertTrue(added.getLeft() == 0 && added.getTop() >= contacts.getChildAt(0).getBottom() && added.getTop() > 0);
    }

    @Test
    public void keyManageStacksItsMembers() throws Exception {
        // Each person is seeded through addperson, and the returned uuid is tied to a key with
        // addKey, so both members hold a key.
        server.addKey(1, 1, server.seed("/api/addperson", "{\"nickname\":\"Ann\",\"picture\":\"1\"}").getAsJsonObject().get("uuid").getAsString());
        server.addKey(1, 2, server.seed("/api/addperson", "{\"nickname\":\"Bob\",\"picture\":\"2\"}").getAsJsonObject().get("uuid").getAsString());
        LockSettingActivity hub = Robolectric.buildActivity(LockSettingActivity.class).setup().get();
        hub.findViewById(R.id.lock_setting_member).performClick();
        final KeyManageActivity members = follow(hub, KeyManageActivity.class);
        waitFor(() -> members.keyLayout.getChildCount() == 2);
        shadowOf(Looper.getMainLooper()).idle();
        View second = members.keyLayout.getChildAt(1);   // below the first member, not beside it off screen
        // A left inside the container's width and a top below the first child together rule out
        // the second member being laid out beside the first, past the right edge.
        assertTrue(second.getLeft() < members.keyLayout.getWidth() && second.getTop() >= members.keyLayout.getChildAt(0).getBottom());
    }

    /** Drags the wheel by steps rows, as a finger would. */
    static void drag(WheelView wheel, int steps) {
        // All three events share one timestamp, and only their y positions carry the drag.
        long t = SystemClock.uptimeMillis();
        // The finger moves up by steps rows plus one pixel. For example, 7 steps with a 40-pixel
        // row go from 500 to 500 - 280 - 1 = 219.
        float y = 500, to = y - steps * wheel.rowHeight() - 1;
        wheel.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, y, 0));
        wheel.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 0, to, 0));
        wheel.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 0, to, 0));
    }

    /**
     * The wheels are dragged by a count of rows, not set to a value. The asserted texts such as
     * 07:30 therefore only hold if each wheel starts at zero.
     */
    static void pickTime(LockSafeGoHomeRuleActivity rule, int row, int hour, int minute) {
        rule.findViewById(row).performClick();
        drag(rule.hours, hour);
        drag(rule.mins, minute);
        // The ok button is looked up in the dialog's content view, not in the activity's own
        // layout.
        rule.alignDialog.getContentView().findViewById(R.id.ok).performClick();
    }

    @Test
    public void goHomeRuleWithPickedTimesIsSaved() throws Exception {
        final LockSafeGoHomeActivity list = Robolectric.buildActivity(LockSafeGoHomeActivity.class).setup().get();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.goHomeConfig != null;
            }
        });
        // On the list page the save menu item opens a new rule page, as the follow below expects.
        list.onOptionsItemSelected(new RoboMenuItem(R.id.save));
        final LockSafeGoHomeRuleActivity rule = follow(list, LockSafeGoHomeRuleActivity.class);
        pickTime(rule, R.id.lock_safe_set_rule_1_start_time_layout, 7, 30);
        pickTime(rule, R.id.lock_safe_set_rule_1_end_time_layout, 18, 45);
        // Picked values come back zero-padded, so hour 7 and minute 30 read 07:30.
        assertEquals("07:30", rule.startTimeView.getText().toString());
        assertEquals("18:45", rule.endTimeView.getText().toString());
        ((EditText) rule.findViewById(R.id.lock_safe_set_rule_name)).setText("School");
        assertTrue(rule.cleanImage.isShown() && rule.cleanImage.getDrawable() != null);   // the clearing mark beside the name

        rule.onOptionsItemSelected(new RoboMenuItem(R.id.save));
        // With no member chosen, saving first asks through a support AlertDialog. Its negative
        // button lets the save go ahead and the page finish.
        android.support.v7.app.AlertDialog noMember = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();   // nobody to watch: asked first
        assertNotNull(noMember);
        noMember.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return rule.isFinishing();
            }
        });
        // Only the last recorded call is checked. A call's payload may sit under "body" or at the
        // top level, so both shapes are read.
        List<JsonObject> saved = server.calls("/api/v2/setsafegohome");
        JsonObject last = saved.get(saved.size() - 1);
        JsonObject sent = last.has("body") ? last.getAsJsonObject("body") : last;
        // The two picked times are sent joined by a dash, start then end.
        assertEquals("07:30-18:45", sent.get("time").getAsString());
        assertEquals("School", sent.get("insname").getAsString());
    }
}
