/*
 * Robolectric tests that drive the member editor and the open-record binding screens against the
 * `server` from LockTestBase, then read the result back from /api/listperson. In the first test, a
 * seeded person who holds a key is reached through the settings hub and the member list, renamed
 * in the editor and saved. In the second test, a key with no owner produces one open record, and
 * that record's row leads to the member picker, where Ann is linked to the key. Each navigation
 * step must follow the click that starts it, because `open` takes that started intent off the
 * queue.
 */
package com.talletia.smartlock.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.talletia.smartlock.activity.EditorKeyMemberActivity;
import com.talletia.smartlock.activity.KeyManageActivity;
import com.talletia.smartlock.activity.LockOpenRecordActivity;
import com.talletia.smartlock.activity.LockRelevanceMemberActivity;
import com.talletia.smartlock.activity.LockSettingActivity;
import com.welvitor.homecare.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

/** A member renamed on the lock server; an open record's unknown key bound to a member from the record list. */
@RunWith(RobolectricTestRunner.class)
public class LockMemberRecordTest extends LockTestBase {
    /**
     * Takes the intent the `from` screen started last and asserts that it targets `cls`. It then
     * builds and sets up that activity with the intent so the new screen sees its extras.
     * `getNextStartedActivity` removes the intent from the queue, so each call consumes one
     * navigation.
     */
    static <T extends Activity> T open(Activity from, Class<T> cls) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(cls, next).setup().get();
    }

    /**
     * Reads the person list from the server and returns the first entry of its `data` array. It
     * throws if the list is empty, which happens if the person was not stored.
     */
    JsonObject firstPerson() {
        return server.seed("/api/listperson", "{}").getAsJsonObject().getAsJsonArray("data").get(0).getAsJsonObject();
    }

    @Test
    public void memberIsRenamedOnTheLock() throws Exception {
        // The `uuid` in the add reply identifies Ann, and `addKey` uses it to make her the owner
        // of the key with type 1 and index 2.
        String ann = server.seed("/api/addperson", "{\"nickname\":\"Ann\",\"picture\":\"1\"}").getAsJsonObject().get("uuid").getAsString();
        server.addKey(1, 2, ann);
        LockSettingActivity hub = Robolectric.buildActivity(LockSettingActivity.class).setup().get();
        hub.findViewById(R.id.lock_setting_member).performClick();
        final KeyManageActivity members = open(hub, KeyManageActivity.class);
        // Member rows are added only after the server replies, so the test polls until the first
        // row exists.
        waitFor(() -> members.keyLayout.getChildCount() > 0);
        members.keyLayout.getChildAt(0).findViewById(R.id.item_key_manage_modify_layout).performClick();
        EditorKeyMemberActivity edit = open(members, EditorKeyMemberActivity.class);
        assertTrue(((ImageView) edit.avatarGrid.getAdapter().getView(0, null, edit.avatarGrid).findViewById(R.id.avatar_select_img)).getDrawable() != null);   // the chosen avatar's mark
        ((EditText) edit.findViewById(R.id.edit_key_member_et)).setText("Annie");
        assertTrue(edit.cleanButton.isShown() && edit.cleanButton.getDrawable() != null);   // the clearing mark beside the name
        // A `RoboMenuItem` with the save id acts like a tap on the toolbar action.
        edit.onOptionsItemSelected(new RoboMenuItem(R.id.name_menu_save));
        // Waiting for both the rename request and the closing screen makes sure the new name is
        // stored before it is read back.
        waitFor(() -> !server.calls("/api/changeperson").isEmpty() && edit.isFinishing());
        // The list reply uses `nickName`, while the add request used `nickname`.
        assertEquals("Annie", firstPerson().get("nickName").getAsString());
    }

    @Test
    public void recordsKeyIsBoundToAMember() throws Exception {
        server.seed("/api/addperson", "{\"nickname\":\"Ann\",\"picture\":\"1\"}");
        // The key with type 2 and index 3 has no owner, so its record has no member to show.
        server.addKey(2, 3, null);
        // Adds one open event, made with that key and stamped with the current time.
        server.addOpen(System.currentTimeMillis(), 2, 3);
        final LockOpenRecordActivity records = Robolectric.buildActivity(LockOpenRecordActivity.class).setup().get();
        waitFor(() -> records.adapter.getMlist().size() == 1);
        assertEquals("Ann", records.adapter.getPersons().get(0).getNickName());   // the reply's allperson
        // A `FrameLayout` parent lets the row inflate with layout parameters, and a null
        // `convertView` gives a fresh row.
        View row = records.adapter.getView(0, null, new FrameLayout(records));
        assertTrue(((ImageView) row.findViewById(R.id.lock_open_log_editor)).getDrawable() != null);   // its link-a-member button shows
        row.findViewById(R.id.lock_open_log_nickname).performClick();
        LockRelevanceMemberActivity bind = open(records, LockRelevanceMemberActivity.class);
        ListView list = (ListView) bind.findViewById(R.id.add_key_member_listview);
        // The only seeded person is Ann, so item 0 is the member being chosen.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        assertTrue(((ImageView) list.getAdapter().getView(0, null, list).findViewById(R.id.choose_img)).getDrawable() != null);   // the chosen member's mark
        bind.onOptionsItemSelected(new RoboMenuItem(R.id.save));
        waitFor(() -> bind.isFinishing());
        JsonObject key = firstPerson().getAsJsonArray("lockList").get(0).getAsJsonObject();
        // After saving, the first person's `lockList` holds the recorded key, so type 2 and index
        // 3 show that the binding reached the server.
        assertTrue(key.get("type").getAsInt() == 2 && key.get("index").getAsInt() == 3);
    }
}
