/*
 * Robolectric tests of the family-member list screen and the add-member screen, run against
 * LockTestBase's `server`. The list test seeds two people and keys, then checks the parsed data
 * behind the screen. The offline test stops the server before the screen loads and checks that the
 * add action does nothing. The add test passes the known members to the add screen in an intent.
 * It expects a case-insensitive duplicate to be refused locally, with no request, and a new name
 * to be stored before key selection opens.
 */
package com.talletia.smartlock.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.talletia.smartlock.activity.AddKeyMemberActivity;
import com.talletia.smartlock.activity.ChooseLockKeysActivity;
import com.talletia.smartlock.activity.KeyManageActivity;
import com.welvitor.homecare.R;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import lib.zte.homecare.entity.DevData.Lock.LockFamilyMember;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

/** Family members: each member is shown with the keys bound to it (/api/listperson). */
@RunWith(RobolectricTestRunner.class)
public class LockMembersTest extends LockTestBase {
    @Test
    public void membersWithKeysAreShown() throws Exception {
        String ann = server.seed("/api/addperson", "{\"nickname\":\"Ann\",\"picture\":\"1\"}").getAsJsonObject().get("uuid").getAsString();
        server.seed("/api/addperson", "{\"nickname\":\"Bob\",\"picture\":\"2\"}");
        // Ann gets the key with type 1 and index 2. The key with type 2 and index 1 stays unowned,
        // and Bob gets no key.
        server.addKey(1, 2, ann);
        server.addKey(2, 1, null);
        final KeyManageActivity a = Robolectric.buildActivity(KeyManageActivity.class).setup().get();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Both conditions must hold, because the parsed reply is stored apart from the
                // rows built from it.
                return a.familyMemberKeys != null && a.keyLayout.getChildCount() > 0;
            }
        });
        assertEquals("Ann", a.familyMemberKeys.getData().get(0).getNickName());
        // Index 2 comes from the key bound to Ann above.
        assertEquals(2, a.familyMemberKeys.getData().get(0).getLockList().get(0).getIndex());
    }

    /** The lock's member list cannot be read (its server is down): tapping add leaves the screen open, not crashed. */
    @Test
    public void addWithoutTheMemberListDoesNotCrash() throws Exception {
        // With the server stopped, the list request fails and `familyMemberKeys` never arrives.
        server.stop();
        KeyManageActivity a = Robolectric.buildActivity(KeyManageActivity.class).setup().get();
        // On this screen the save menu id is the add action.
        a.onOptionsItemSelected(new RoboMenuItem(R.id.save));
        assertTrue(!a.isFinishing() && shadowOf(a).getNextStartedActivity() == null);
    }

    /**
     * A new member with a built-in avatar is added on the lock (a later list has it) and key
     * selection opens next; a nickname already taken is refused.
     */
    @Test
    public void memberIsAddedAndDuplicateRefused() throws Exception {
        ArrayList<LockFamilyMember> members = new ArrayList<LockFamilyMember>();
        LockFamilyMember ann = new LockFamilyMember();
        ann.setNickName("Ann");
        members.add(ann);
        // An `ArrayList` goes through `putExtra(String, Serializable)`, so the screen receives the
        // members as a serialized list.
        AddKeyMemberActivity a = Robolectric.buildActivity(AddKeyMemberActivity.class,
                new Intent().putExtra("members", members)).setup().get();
        EditText name = (EditText) a.findViewById(R.id.add_key_member_et);
        // The lowercase "ann" differs from "Ann" only in case, yet the test expects a refusal.
        name.setText("ann");
        a.onOptionsItemSelected(new RoboMenuItem(R.id.save));
        assertEquals(a.getString(R.string.smartlock_add_key_member_nickname_duplicate), ShadowToast.getTextOfLatestToast());
        // The refusal happens before any request, so the server sees no add call.
        assertTrue(server.calls("/api/addperson").isEmpty());

        name.setText("Carl");
        a.onOptionsItemSelected(new RoboMenuItem(R.id.save));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !server.calls("/api/addperson").isEmpty();
            }
        });
        // Ann existed only in the intent and was never stored, so the first listed person is Carl.
        assertEquals("Carl", server.seed("/api/listperson", "{}").getAsJsonObject().getAsJsonArray("data")
                .get(0).getAsJsonObject().get("nickName").getAsString());
        final AddKeyMemberActivity screen = a;
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // `peekNextStartedActivity` leaves the intent queued, so the assertion below can
                // still take it.
                return shadowOf(screen).peekNextStartedActivity() != null;
            }
        });
        assertEquals(ChooseLockKeysActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }
}
