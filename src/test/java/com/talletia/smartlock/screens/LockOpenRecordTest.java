/*
 * Robolectric tests of the open-record history and the record query screen, run against
 * LockTestBase's `server`. The history tests seed records, wait for the adapter to fill, and check
 * the first request, the order and how more records join the list. The query test passes the
 * family to the screen through the "data" extra. It checks that an empty search sends nothing and
 * that tapping a member sends that member's nickname. The last two tests reuse one row view for a
 * second position, which shows whether the adapter resets the editor's visibility and the nickname
 * click.
 */
package com.talletia.smartlock.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;

import com.talletia.smartlock.activity.LockOpenRecordActivity;
import com.talletia.smartlock.activity.LockQueryOpenDoorRecordActivity;
import com.welvitor.homecare.R;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import lib.zte.homecare.entity.DevData.Lock.LockCommonEvent;
import lib.zte.homecare.entity.DevData.Lock.LockEventType;
import lib.zte.homecare.entity.DevData.Lock.LockFamilyMember;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Open records: the history pages in from the lock; a query by member asks for that member's records. */
@RunWith(RobolectricTestRunner.class)
public class LockOpenRecordTest extends LockTestBase {

    @Test
    public void historyIsListed() throws Exception {
        long now = System.currentTimeMillis();
        // Bob's record is a minute older than Ann's.
        server.addRecord(now - 60000, 1, "Bob");
        server.addRecord(now, 1, "Ann");
        final LockOpenRecordActivity a = Robolectric.buildActivity(LockOpenRecordActivity.class).setup().get();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return a.adapter.getMlist().size() == 2;
            }
        });
        // The first page request carries `ctime` "0".
        assertEquals("0", server.calls("/api/commonlog").get(0).get("ctime").getAsString());
        // Position 0 is Ann's newer record, so the history lists the newest record first.
        assertEquals("Ann", a.adapter.getMlist().get(0).getParams().getNickName());
    }

    @Test
    public void moreRecordsJoinTheShownListOnTheMainThread() throws Exception {
        server.addRecord(System.currentTimeMillis(), 1, "Ann");
        final LockOpenRecordActivity a = Robolectric.buildActivity(LockOpenRecordActivity.class).setup().get();
        waitFor(() -> a.adapter.getCount() == 1);
        // The adapter's count supplies the current size. A copy of the shown records is added as
        // the next page, so the list being added is a separate object from the adapter's own.
        nextPageJoinsOnTheMainThread(() -> a.adapter.getCount(), () -> a.adapter.addMlist(new ArrayList<>(a.adapter.getMlist())));
    }

    @Test
    public void queryByMember() throws Exception {
        ArrayList<LockFamilyMember> members = new ArrayList<LockFamilyMember>();
        LockFamilyMember ann = new LockFamilyMember();
        ann.setNickName("Ann");
        members.add(ann);
        // The family reaches the query screen through the "data" extra, which is the list shown in
        // its grid.
        LockQueryOpenDoorRecordActivity a = Robolectric.buildActivity(LockQueryOpenDoorRecordActivity.class,
                new Intent().putExtra("data", members)).setup().get();

        // searching with nothing typed is refused
        EditText query = (EditText) a.findViewById(R.id.query_open_door_et);
        // Sends the keyboard's search action from the empty field.
        query.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals(a.getString(R.string.smartlock_query_open_door_record_query_empty), ShadowToast.getTextOfLatestToast());
        assertTrue(server.calls("/api/commonlog").isEmpty());

        GridView family = (GridView) a.findViewById(R.id.query_open_door_gridview);
        // Tapping Ann's cell starts a query without anything typed.
        family.performItemClick(family.getAdapter().getView(0, null, family), 0, 0);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !server.calls("/api/commonlog").isEmpty();
            }
        });
        // The query request names the member through its `nickname` field.
        assertEquals("Ann", server.calls("/api/commonlog").get(0).get("nickname").getAsString());
    }

    /** A row that showed the editor for a record without a nickname shows none once it holds the placeholder. */
    @Test
    public void aPlaceholderRowShowsNoEditor() throws Exception {
        // A record with an empty nickname gets a row that shows the editor.
        server.addRecord(System.currentTimeMillis(), 1, "");
        final LockOpenRecordActivity a = Robolectric.buildActivity(LockOpenRecordActivity.class).setup().get();
        waitFor(() -> a.adapter.getCount() == 1);
        LockCommonEvent placeholder = new LockCommonEvent();
        placeholder.setFakeData(true);
        placeholder.setParams(new LockEventType());
        // The placeholder is added straight to the adapter's list at position 1, and the server
        // never sees it.
        a.adapter.getMlist().add(placeholder);
        View row = a.adapter.getView(0, null, null);
        assertEquals(View.VISIBLE, row.findViewById(R.id.lock_open_log_editor).getVisibility());
        // Passing `row` as `convertView` makes the adapter reuse the view that showed the editor,
        // so the editor must be hidden again for the placeholder.
        assertEquals(View.GONE, a.adapter.getView(1, row, null).findViewById(R.id.lock_open_log_editor).getVisibility());
    }

    /** A row whose nickname opened the member editor loses that click once it holds a key-type-4 record. */
    @Test
    public void aKeyType4RowOpensNoMemberEditor() throws Exception {
        long now = System.currentTimeMillis();
        server.addRecord(now - 60000, 1, "");
        // An open made with the key of type 4 and index 1, which is newer than the record above.
        server.addOpen(now, 4, 1);
        final LockOpenRecordActivity a = Robolectric.buildActivity(LockOpenRecordActivity.class).setup().get();
        waitFor(() -> a.adapter.getCount() == 2);
        // The newest record comes first, so position 1 is the older record with the empty
        // nickname, whose nickname can be clicked.
        View row = a.adapter.getView(1, null, null);
        assertTrue(row.findViewById(R.id.lock_open_log_nickname).hasOnClickListeners());
        // Reusing that row for position 0, the open with key type 4, must remove the click
        // listener.
        assertFalse(a.adapter.getView(0, row, null).findViewById(R.id.lock_open_log_nickname).hasOnClickListeners());
    }
}
