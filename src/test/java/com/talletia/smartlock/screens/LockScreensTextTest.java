/*
 * Drives lock screens the way a user reaches them, starting from a lock's row in the signed-in
 * device tab that LockAccountTest builds, and checks layout sizes and shown words. listLock seeds
 * each lock with two openings a minute apart and waits until the presenter lists the lock as
 * online. The tests then open the lock home, members page or duress page, drain the main looper so
 * layout settles, and measure views. count and brief read the view tree and the tab's adapter
 * directly.
 */
package com.talletia.smartlock.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talletia.smartlock.activity.KeyManageActivity;
import com.talletia.smartlock.activity.LockDuressAlarmActivity;
import com.talletia.smartlock.activity.LockDuressKeyActivity;
import com.talletia.smartlock.activity.LockSettingActivity;
import com.talletia.smartlock.fragment.MainLockFragment;
import com.welvitor.homecare.AppApplication;
import com.welvitor.homecare.R;
import com.welvitor.homecare.entity.DevHost.DevHost;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.LockServer;

/** Each lock screen, reached from the lock's row in the device tab, shows two items at full size with their words. */
@RunWith(RobolectricTestRunner.class)
public class LockScreensTextTest extends LockTestBase {
    final LockAccountTest rows = new LockAccountTest();   // its signed-in device tab and lock rows
    /**
     * Taken once, so the seeded openings and the expected HH:mm text in
     * lockRowsBriefTheirLastOpening come from the same instant.
     */
    final long now = System.currentTimeMillis();

    /**
     * JUnit runs LockTestBase's seedLock before this method, so the server and lock already exist
     * when the account signs in.
     */
    @Before
    public void signIn() throws Exception {
        rows.signIn();
    }

    @After
    public void signOut() {
        rows.signOut();
    }

    /** Lock oid on server, opened twice (by the first name, then by the second, a minute later), listed on line in the tab. */
    void listLock(LockServer at, String oid, String first, String second) throws Exception {
        rows.addLock(at, oid, oid + " door", "90", "gw" + oid);
        // The second record, stamped now, is the latest opening; lockRowsBriefTheirLastOpening
        // depends on this order.
        at.addRecord(now - 60000, 1, first);
        at.addRecord(now, 1, second);
        rows.tab.refreshListAndStatus();
        // Polls, because the refresh's result arrives later, until the presenter holds the host
        // and reports it ONLINE.
        waitFor(() -> AppApplication.devHostPresenter.getDevHost(oid) != null && AppApplication.devHostPresenter.getDevHost(oid).getDevState() == DevHost.ONLINE);
    }

    /**
     * Counts v and every descendant whose id equals id, recursing through ViewGroups; a leaf view
     * yields 1 or 0.
     */
    static int count(View v, int id) {
        int n = v.getId() == id ? 1 : 0;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            n += count(((ViewGroup) v).getChildAt(i), id);
        }
        return n;
    }

    @Test
    public void lockHomeShowsItsOpenLog() throws Exception {
        listLock(rows.front, "lockA", "Bob", "Ann");
        MainLockFragment home = (MainLockFragment) rows.openFromItsRow("lockA").currentFragment;
        // Waits for both seeded openings to reach the adapter before layout is measured.
        waitFor(() -> home.openLogAdapter != null && home.openLogAdapter.getMlist().size() == 2);
        // Drains queued main-looper work, such as layout passes, so the heights read below are
        // final.
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup grid = (ViewGroup) home.openLogView.findViewById(R.id.content_grid);
        assertTrue(home.viewPager.getHeight() > 100 && home.lockView.getBottom() <= home.view.getHeight() && grid.isShown());
        assertEquals(3, grid.getChildCount());   // the day's row and both events in the page, each a full row
        // Child 2 holds the older opening, Bob's, so the newer one, Ann's, sits at child 1 after
        // the day's row.
        assertEquals("Bob", LockLayoutsTest.text((ViewGroup) grid.getChildAt(2), R.id.lock_open_log_nickname));
        assertTrue(grid.getChildAt(1).getHeight() > 30 && grid.getChildAt(2).getBottom() <= grid.getHeight());
        assertEquals(1, count(home.view, R.id.myToolBar));   // the lock's name once, in the toolbar
        assertEquals(1, count(home.view, R.id.myTitle));
    }

    @Test
    public void membersListHoldsBothMembersRows() throws Exception {
        listLock(rows.front, "lockA", "Bob", "Ann");
        // Each key links to a person created through /api/addperson, using the uuid that call
        // returns.
        rows.front.addKey(1, 1, rows.front.seed("/api/addperson", "{\"nickname\":\"Ann\",\"picture\":\"1\"}").getAsJsonObject().get("uuid").getAsString());
        rows.front.addKey(2, 1, rows.front.seed("/api/addperson", "{\"nickname\":\"Bob\",\"picture\":\"2\"}").getAsJsonObject().get("uuid").getAsString());
        LockSettingActivity hub = LockAccountTest.settingsFromItsHome(rows.openFromItsRow("lockA"));
        hub.findViewById(R.id.lock_setting_member).performClick();
        KeyManageActivity members = LockLayoutsTest.follow(hub, KeyManageActivity.class);
        waitFor(() -> members.keyLayout.getChildCount() == 2);
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup first = (ViewGroup) members.keyLayout.getChildAt(0), second = (ViewGroup) members.keyLayout.getChildAt(1);
        assertEquals("Bob", LockLayoutsTest.text(second, R.id.item_key_manage_title));
        // Equal heights check that the second row is laid out like the first rather than clipped.
        assertTrue(second.getHeight() == first.getHeight() && second.getHeight() > 200 && second.findViewById(R.id.item_key_manage_gridlist).getHeight() > 0);
        assertTrue(members.keyLayout.getParent() == members.scrollView && members.scrollView.isShown());
    }

    @Test
    public void lockRowsBriefTheirLastOpening() throws Exception {
        listLock(rows.front, "lockA", "Bob", "Ann");
        listLock(rows.back, "lockB", "Ann", "Carl");
        // lockA was opened by Bob and then Ann, and lockB by Ann and then Carl, both latest at
        // now. Each brief must therefore name only its own lock's latest opener, with now's
        // minute.
        String time = new SimpleDateFormat("HH:mm").format(new Date(now)), a = brief("lockA"), b = brief("lockB");
        assertTrue(a, a.contains(time) && a.contains("Ann") && !a.contains("Bob"));
        assertTrue(b, b.contains(time) && b.contains("Carl") && !b.contains("Ann"));
    }

    /** The brief line shown in the device tab's row of lock oid. */
    String brief(String oid) throws Exception {
        RecyclerView list = rows.tab.recyclerView;
        // Adapter rows run one ahead of the presenter's device list, so the host at list index 0
        // binds at row 1; a host missing from the list gives index -1 and row 0.
        int row = AppApplication.devHostPresenter.getAllDeviceList().indexOf(AppApplication.devHostPresenter.getDevHost(oid)) + 1;
        // Builds and binds a fresh holder for that row instead of reading an on-screen child, so
        // the row need not be scrolled into view.
        RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, list.getAdapter().getItemViewType(row));
        list.getAdapter().bindViewHolder(holder, row);
        TextView state = (TextView) holder.itemView.findViewById(R.id.device_state);
        assertEquals(View.VISIBLE, state.getVisibility());
        return state.getText().toString();
    }

    @Test
    public void duressPageOffersToAddAContact() throws Exception {
        listLock(rows.front, "lockA", "Bob", "Ann");
        // Enables duress help and seeds two contacts, so the contact list has a second child to
        // read and to place the add button below.
        rows.front.seed("/api/setKeyHelpEnable", "{\"enable\":\"1\"}");
        rows.front.seed("/api/setKeyHelpInfo", "{\"startPassword\":\"123\",\"endPassword\":\"456\",\"mailContent\":\"help\",\"helpFriends\":"
                + "[{\"name\":\"Mum\",\"number\":\"008613800000001\"},{\"name\":\"Dad\",\"number\":\"008613800000002\"}]}");
        LockSettingActivity hub = LockAccountTest.settingsFromItsHome(rows.openFromItsRow("lockA"));
        hub.findViewById(R.id.lock_setting_duress).performClick();
        LockDuressAlarmActivity alarm = LockLayoutsTest.follow(hub, LockDuressAlarmActivity.class);
        waitFor(() -> alarm.duressHelp != null);
        alarm.findViewById(R.id.key_duress_alarm_content_layout).performClick();
        LockDuressKeyActivity key = LockLayoutsTest.follow(alarm, LockDuressKeyActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup contacts = (ViewGroup) key.findViewById(R.id.duress_alarm_contacts_layout);
        assertEquals("Dad", LockLayoutsTest.text((ViewGroup) contacts.getChildAt(1), R.id.contact_name));
        TextView add = (TextView) ((ViewGroup) key.addFriendLayout).getChildAt(0);
        assertEquals(key.getString(R.string.smartlock_duress_alarm_add_associate_friend), add.getText().toString());
        // The add button must sit below the contacts list, and the last contact must fit inside
        // the list.
        assertTrue(add.isShown() && add.getHeight() > 0 && key.addFriendLayout.getTop() >= contacts.getBottom()
                && contacts.getChildAt(1).getBottom() <= contacts.getHeight());
    }
}
