/*
 * Checks, with native graphics on a 360dp phone screen, that lock pages lay out their rows whole
 * and stacked. Each page is reached as a user would: from the lock's row in a signed-in device
 * tab, through its home, then its settings hub, using LockLayoutsTest.follow for each hop. A
 * LockAccountTest instance supplies the account, the seedable front server, the cloud state and
 * the lock rows. Data is seeded before the first page opens. The layout helpers idle the main
 * looper for a frame before measuring, then compare each view's size with its visible rect in the
 * window. Sign-in runs before each test and sign-out after it.
 */
package com.talletia.smartlock.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonParser;
import lib.zte.homecare.entity.DevData.Lock.LockSafeGoHomeSet;
import com.talletia.smartlock.activity.AddKeyMemberActivity;
import com.talletia.smartlock.activity.ChooseLockFingerprintActivity;
import com.talletia.smartlock.activity.ChooseLockKeysActivity;
import com.talletia.smartlock.activity.EditorKeyMemberActivity;
import com.talletia.smartlock.activity.KeyManageActivity;
import com.talletia.smartlock.activity.LockAddFingerprintTipActivity;
import com.talletia.smartlock.activity.LockDuressAlarmActivity;
import com.talletia.smartlock.activity.LockDuressFingerprintActivity;
import com.talletia.smartlock.activity.LockDuressKeyActivity;
import com.talletia.smartlock.activity.LockHostSettingActivity;
import com.talletia.smartlock.activity.LockRelevanceMemberActivity;
import com.talletia.smartlock.activity.LockSafeGoHomeActivity;
import com.talletia.smartlock.activity.LockSafeGoHomeRuleActivity;
import com.talletia.smartlock.activity.LockSettingActivity;
import com.talletia.smartlock.activity.LockSettingCommonActivity;
import com.welvitor.homecare.AppApplication;
import com.welvitor.homecare.R;
import com.welvitor.homecare.entity.DevHost.DevHost;
import com.talletia.smartlock.fragment.MainLockFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** Lists on lock pages, reached from the lock's row in the device tab, show every item whole, one under another. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")   // the phone of the start command (ScreenTest), real text sizes
public class LockListsShowEveryItemTest extends LockTestBase {
    /**
     * LockAccountTest is used here as a helper, not run as a test. Its session, servers and rows
     * reach every test in this class through this field.
     */
    final LockAccountTest rows = new LockAccountTest();   // its signed-in device tab and lock rows

    @Before
    public void signIn() throws Exception {
        // Gives each test an account with a device tab that locks can be added to.
        rows.signIn();
    }

    @After
    public void signOut() {
        // Ends the session that signIn opened, before the next test signs in again.
        rows.signOut();
    }

    /** The settings hub of old-api lock "lockA" on line, from its row's home. */
    LockSettingActivity oldLockSettings() throws Exception {
        // The hub is opened through the lock's home, so every settings test also passes through
        // that home screen.
        return LockAccountTest.settingsFromItsHome(oldLockHome());
    }

    /** The home of old-api lock "lockA" on line, opened from its row. */
    com.welvitor.homecare.activity.DeviceHomeActivity oldLockHome() throws Exception {
        // The lock is added with the name Front door, which the general settings test later
        // expects on its name row. The refresh that follows brings the lock into the tab's list.
        rows.addLock(rows.front, "lockA", "Front door", "90", "gwA");
        rows.tab.refreshListAndStatus();
        // The row is opened only once the device presenter knows lockA and reports it ONLINE.
        waitFor(() -> AppApplication.devHostPresenter.getDevHost("lockA") != null
                && AppApplication.devHostPresenter.getDevHost("lockA").getDevState() == DevHost.ONLINE);
        return rows.openFromItsRow("lockA");
    }

    /** v shown whole inside the window: its visible part is its full size. */
    public static void whole(View v) {
        // getGlobalVisibleRect returns false when no part of the view is on screen, and otherwise
        // fills seen with the visible part. For example, a 300-pixel-wide row cut to 260 at the
        // window's edge fails the width check.
        Rect seen = new Rect();
        assertTrue(v.isShown() && v.getWidth() > 0 && v.getHeight() > 0 && v.getGlobalVisibleRect(seen)
                && seen.width() == v.getWidth() && seen.height() == v.getHeight());
    }

    /** list's n items each whole, each below the one before. */
    public static void stacked(ViewGroup list, int n) {
        // Idling 100 ms of main-looper time lets pending layout run before the children are
        // counted and measured.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));   // a frame lays the list out
        assertEquals(n, list.getChildCount());
        for (int i = 0; i < n; i++) {
            whole(list.getChildAt(i));
            // Child 0 has no child before it. Each later child's top must not lie above the
            // previous child's bottom, so touching edges pass and any overlap fails.
            assertTrue(i == 0 || list.getChildAt(i).getTop() >= list.getChildAt(i - 1).getBottom());
        }
    }

    @Test
    public void safeGoHomeRulesOnBothLockTypes() throws Exception {
        // A member is seeded first, so the rules seeded next can name Ann among their persons.
        rows.front.seed("/api/addperson", "{\"nickname\":\"Ann\"}");
        for (String name : new String[]{"School", "Work"}) {
            rows.front.seed("/api/v2/setsafegohome", "{\"shortId\":\"\",\"insname\":\"" + name + "\",\"time\":\"16:00-18:00\","
                    + "\"repeat\":\"23456\",\"enable\":\"1\",\"persons\":[{\"nickName\":\"Ann\"}]}");
            // The same two rules go into the safeGohomeCfg array of ocf1's cloud state, so the
            // new-api lock holds School and Work too.
            rows.account.cloud.ocfLockState("ocf1").getAsJsonArray("safeGohomeCfg").add(JsonParser.parseString("{\"shortId\":\"" + name
                    + "\",\"insname\":\"" + name + "\",\"time\":\"16:00-18:00\",\"repeat\":\"23456\",\"enable\":\"1\",\"personIds\":[]}"));
        }
        LockSettingActivity old = oldLockSettings();
        rows.listNewApiLock();
        // The same checks run on the old lock's hub and on the hub reached from ocf1's row, which
        // listNewApiLock has just put in the tab.
        for (LockSettingActivity hub : new LockSettingActivity[]{old, LockAccountTest.settingsFromItsHome(rows.openFromItsRow("ocf1"))}) {
            hub.findViewById(R.id.lock_setting_safe_go_home).performClick();
            LockSafeGoHomeActivity page = LockLayoutsTest.follow(hub, LockSafeGoHomeActivity.class);
            waitFor(() -> page.itemContainer.getChildCount() == 2);
            stacked(page.itemContainer, 2);
            // The second row must be Work, the rule seeded second.
            assertEquals("Work", LockLayoutsTest.text((ViewGroup) page.itemContainer.getChildAt(1), R.id.safe_home_rule_title));
            View content = page.itemContainer.getChildAt(1).findViewById(R.id.safe_home_rule_content);   // the rule's member and times, tapped for its details
            whole(content);
            // The start time shown is the part of 16:00-18:00 before the dash.
            assertEquals("16:00", LockLayoutsTest.text((ViewGroup) content, R.id.safe_home_rule_start_time));
            content.performClick();
            // Tapping the content opens the rule page with that rule as its "data" extra, which is
            // read back by its insname.
            assertEquals("Work", ((LockSafeGoHomeSet) LockLayoutsTest.follow(page, LockSafeGoHomeRuleActivity.class).getIntent().getSerializableExtra("data")).getInsname());
        }
    }

    @Test
    public void fingerprintDuressContactsAndTheirAddRow() throws Exception {
        rows.front.seed("/api/setFingerHelpEnable", "{\"enable\":\"1\"}");
        // The info names fingerprint 3 and two friends, so the alarm page should show one rule and
        // that rule's page two contacts.
        rows.front.seed("/api/setFingerHelpInfo", "{\"fingerIndex\":[\"3\"],\"mailContent\":\"help\",\"helpFriends\":"
                + "[{\"name\":\"Grandma\",\"number\":\"13800000001\"},{\"name\":\"Uncle\",\"number\":\"13800000002\"}]}");
        LockSettingActivity hub = oldLockSettings();
        hub.findViewById(R.id.lock_setting_duress).performClick();
        LockDuressAlarmActivity alarm = LockLayoutsTest.follow(hub, LockDuressAlarmActivity.class);
        waitFor(() -> alarm.fingerprintContentLayout.getChildCount() == 1);
        alarm.fingerprintContentLayout.getChildAt(0).performClick();
        LockDuressFingerprintActivity page = LockLayoutsTest.follow(alarm, LockDuressFingerprintActivity.class);
        stacked(page.contactsLayout, 2);
        assertEquals("Uncle", LockLayoutsTest.text((ViewGroup) page.contactsLayout.getChildAt(1), R.id.contact_name));
        // The add row's first child must be the TextView carrying the add-friend word.
        TextView add = (TextView) page.addAssociateFriendLayout.getChildAt(0);
        assertEquals(page.getString(R.string.smartlock_duress_alarm_add_associate_friend), add.getText().toString());
        whole(add);
        // The add row must start no higher than the bottom of the contact list, so it is not drawn
        // over the contacts.
        assertTrue(page.addAssociateFriendLayout.getTop() >= page.contactsLayout.getBottom());
    }

    /** A duress fingerprint rule's 50dp row shows one whole line per fingerprint (the first three), no other. */
    @Test
    public void fingerprintRuleRowsShowTheirFingerprintsOnly() throws Exception {
        rows.front.seed("/api/setFingerHelpEnable", "{\"enable\":\"1\"}");
        rows.front.seed("/api/setFingerHelpInfo", "{\"fingerIndex\":[\"3\"],\"mailContent\":\"help\",\"helpFriends\":[]}");
        // The info is seeded a second time, and the two rule rows awaited below expect the two
        // seedings to stand as two rules.
        rows.front.seed("/api/setFingerHelpInfo", "{\"fingerIndex\":[\"5\",\"7\",\"8\"],\"mailContent\":\"help\",\"helpFriends\":[]}");
        rows.front.addKey(2, 3, null);   // fingerprint 3, named by a rule; fingerprint 4 and password 3, by none
        rows.front.addKey(2, 4, null);
        rows.front.addKey(1, 3, null);
        LockSettingActivity hub = oldLockSettings();
        hub.findViewById(R.id.lock_setting_duress).performClick();
        LockDuressAlarmActivity alarm = LockLayoutsTest.follow(hub, LockDuressAlarmActivity.class);
        waitFor(() -> alarm.fingerprintContentLayout.getChildCount() == 2);
        stacked(alarm.fingerprintContentLayout, 2);
        // Each line is the fingerprint word plus the number padded to two digits, so 3 gives word
        // + "03".
        String word = alarm.getString(R.string.smartlock_lock_key_fingerprint);
        ViewGroup one = (ViewGroup) alarm.fingerprintContentLayout.getChildAt(0), three = (ViewGroup) alarm.fingerprintContentLayout.getChildAt(1);
        assertEquals(word + "03", LockLayoutsTest.text(one, R.id.key_one));
        whole(one.findViewById(R.id.key_one));
        // With one fingerprint in the rule, the second and third lines are GONE and take no space.
        assertTrue(one.findViewById(R.id.key_two).getVisibility() == View.GONE && one.findViewById(R.id.key_three).getVisibility() == View.GONE);
        int[] keys = {R.id.key_one, R.id.key_two, R.id.key_three};
        // For the second rule, i picks 5, 7 and 8 in turn from "578". Each line must read word +
        // "0" + that digit, show whole and end within the row's height.
        for (int i = 0; i < 3; i++) {
            assertEquals(word + "0" + "578".charAt(i), LockLayoutsTest.text(three, keys[i]));
            whole(three.findViewById(keys[i]));
            assertTrue(three.findViewById(keys[i]).getBottom() <= three.getHeight());
        }
        hub.findViewById(R.id.lock_setting_key).performClick();   // the key list marks fingerprint 3 only
        com.talletia.smartlock.activity.LockKeyActivity list = LockLayoutsTest.follow(hub, com.talletia.smartlock.activity.LockKeyActivity.class);
        // The key list is awaited until it has an adapter, then a frame is idled so its rows are
        // laid out.
        waitFor(() -> list.keyList.getAdapter() != null);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        // keyTitle and duressMarked come from LockDemoTest. The marked titles must equal a
        // one-item list, so fingerprint 4 and password 3, named by no rule, stay unmarked.
        assertEquals(java.util.Arrays.asList(LockDemoTest.keyTitle(list, 2, "03")), LockDemoTest.duressMarked(list));
    }

    @Test
    public void memberShowsBothKeys() throws Exception {
        // Ann is tied to two keys by the two addKey calls below, so her row's grid should hold two
        // entries.
        String ann = rows.front.seed("/api/addperson", "{\"nickname\":\"Ann\",\"picture\":\"1\"}").getAsJsonObject().get("uuid").getAsString();
        rows.front.addKey(1, 1, ann);
        rows.front.addKey(2, 1, ann);
        LockSettingActivity hub = oldLockSettings();
        hub.findViewById(R.id.lock_setting_member).performClick();
        KeyManageActivity members = LockLayoutsTest.follow(hub, KeyManageActivity.class);
        waitFor(() -> members.keyLayout.getChildCount() == 1);
        shadowOf(Looper.getMainLooper()).idle();
        // The grid is looked up inside the member's row, not across the whole page.
        ViewGroup grid = (ViewGroup) members.keyLayout.getChildAt(0).findViewById(R.id.item_key_manage_gridlist);
        assertEquals(2, grid.getChildCount());
        whole(grid.getChildAt(0));
        whole(grid.getChildAt(1));
    }

    /** row (a tap target) whole on screen, its first view shows the word: tapping the word reaches the row. */
    static void rowSays(View row, String word) {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        // The row is cast to a ViewGroup and its first child to a TextView, so a row laid out
        // another way fails with a ClassCastException before any assert.
        TextView t = (TextView) ((ViewGroup) row).getChildAt(0);
        whole(t);
        assertEquals(word, t.getText().toString());
        // The row must be at least as tall as its text, so the word lies within the area that
        // takes the tap.
        assertTrue(row.getHeight() >= t.getHeight());
    }

    @Test
    public void duressPageRowsCarryTheirWords() throws Exception {
        // Key help is seeded with enable "1" before the alarm page opens, and the page's
        // duressHelp is awaited below.
        rows.front.seed("/api/setKeyHelpEnable", "{\"enable\":\"1\"}");
        LockSettingActivity hub = oldLockSettings();
        hub.findViewById(R.id.lock_setting_duress).performClick();
        LockDuressAlarmActivity alarm = LockLayoutsTest.follow(hub, LockDuressAlarmActivity.class);
        waitFor(() -> alarm.duressHelp != null);
        rowSays(alarm.keyContentLayout, alarm.getString(R.string.smartlock_duress_key_content_row));
        alarm.keyContentLayout.performClick();
        LockDuressKeyActivity key = LockLayoutsTest.follow(alarm, LockDuressKeyActivity.class);   // its form in its content section
        rowSays(key.addFriendLayout, key.getString(R.string.smartlock_duress_alarm_add_associate_friend));
        whole(key.msgContent);
        // The prefix field's grandparent and the message field's parent must both be the content
        // layout, which puts the form in the content section.
        assertTrue(key.prefixEditText.getParent().getParent() == key.contentLayout && key.msgContent.getParent() == key.contentLayout);
        alarm.fingerprintToggle.performClick();   // fingerprint duress on: its add row shows with its word
        // isShown is true only while the layout and each of its ancestors are visible.
        waitFor(() -> alarm.fingerprintAlarmLayout.isShown());
        rowSays(alarm.fingerprintAddLayout, alarm.getString(R.string.smartlock_duress_add_fingerprint_row));
    }

    @Test
    public void gatewayRowsCarryTheirWords() throws Exception {
        LockSettingActivity hub = oldLockSettings();
        hub.findViewById(R.id.lock_setting_host).performClick();
        LockHostSettingActivity gateway = LockLayoutsTest.follow(hub, LockHostSettingActivity.class);
        rowSays(gateway.rebootLayout, gateway.getString(R.string.smartlock_host_reboot_row));
        rowSays(gateway.resetLayout, gateway.getString(R.string.smartlock_host_reset_row));
        gateway.rebootLayout.performClick();
        // A tap on the reboot row must bring up a dialog that is showing.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void generalSettingsRowsShowTheirValues() throws Exception {
        LockSettingActivity hub = oldLockSettings();
        hub.findViewById(R.id.lock_setting_common).performClick();
        LockSettingCommonActivity common = LockLayoutsTest.follow(hub, LockSettingCommonActivity.class);
        // The name row's word is the lock's name as added in oldLockHome.
        rowSays(common.nameLayout, "Front door");
        common.nameLayout.performClick();   // its name page: the clearing mark beside the name
        assertTrue(LockLayoutsTest.follow(common, com.talletia.smartlock.activity.LockModifyNameActivity.class).clearImage.getDrawable() != null);
        rowSays(common.securityLayout, common.getString(R.string.smartlock_common_normal_security_mode));
        common.securityLayout.performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        View choice = ShadowDialog.getLatestDialog().findViewById(R.id.choose2_layout);   // each choice row holds its word and the current one its check
        rowSays(choice, common.getString(R.string.smartlock_common_security_mode));
        // The two check images must differ in isShown, so exactly one of the two choices is
        // marked.
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.choose1_img).isShown() != ShadowDialog.getLatestDialog().findViewById(R.id.choose2_img).isShown());
    }

    @Test
    public void fingerprintRulePageRowsCarryTheirWords() throws Exception {
        rows.front.seed("/api/setFingerHelpEnable", "{\"enable\":\"1\"}");
        rows.front.seed("/api/setFingerHelpInfo", "{\"fingerIndex\":[\"3\",\"5\"],\"mailContent\":\"help\",\"helpFriends\":[]}");
        rows.front.addKey(2, 7, null);   // a fingerprint on the lock, to choose
        LockSettingActivity hub = oldLockSettings();
        hub.findViewById(R.id.lock_setting_duress).performClick();
        LockDuressAlarmActivity alarm = LockLayoutsTest.follow(hub, LockDuressAlarmActivity.class);
        waitFor(() -> alarm.fingerprintContentLayout.getChildCount() == 1);
        alarm.fingerprintAddLayout.performClick();   // a new rule: the tip page (first time), then the page's add row
        LockAddFingerprintTipActivity tip = LockLayoutsTest.follow(alarm, LockAddFingerprintTipActivity.class);
        // The tip page's add button leads on to a fresh rule page.
        tip.findViewById(R.id.add).performClick();
        LockDuressFingerprintActivity fresh = LockLayoutsTest.follow(tip, LockDuressFingerprintActivity.class);
        rowSays(fresh.noAddLayout, fresh.getString(R.string.smartlock_duress_add_fingerprint_row));
        fresh.noAddLayout.performClick();
        LockLayoutsTest.follow(fresh, ChooseLockFingerprintActivity.class);
        alarm.fingerprintContentLayout.getChildAt(0).performClick();   // the saved rule's card: its second key row and add row
        LockDuressFingerprintActivity page = LockLayoutsTest.follow(alarm, LockDuressFingerprintActivity.class);
        View card = page.addContentLayout.getChildAt(0);
        // 05 is expected on the second key row because the seeded rule lists 3 and then 5.
        rowSays(card.findViewById(R.id.fingerprint_key1_layout), page.getString(R.string.smartlock_lock_key_fingerprint) + "05");
        rowSays(card.findViewById(R.id.fingerprint_add_layout), page.getString(R.string.smartlock_duress_rule_add_fingerprint_row));
        card.findViewById(R.id.fingerprint_add_layout).performClick();
        ChooseLockFingerprintActivity choose = LockLayoutsTest.follow(page, ChooseLockFingerprintActivity.class);
        TextView title = (TextView) choose.findViewById(R.id.connectWifiText);
        // The title view must be a direct child of the page's toolbar and read the choose-keys
        // title.
        assertTrue(title.getParent() == choose.toolbar && choose.getString(R.string.smartlock_choose_lock_keys_title).equals(title.getText().toString()));
        choiceRow(choose.keyGrid);
        // The empty panel must stay hidden while the lock has fingerprint 7 to list.
        assertTrue(!choose.emptyLayout.isShown());
    }

    /** panel shown, holding its word whole (an empty-list panel, or a row that is not a tap target). */
    static void panelSays(View panel, String word) {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        TextView t = (TextView) ((ViewGroup) panel).getChildAt(0);
        // Unlike rowSays, this also asserts that the panel itself is shown and that the text is
        // its direct child, and it compares no heights.
        assertTrue(panel.isShown() && t.getParent() == panel);
        whole(t);
        assertEquals(word, t.getText().toString());
    }

    /** The first key row of a choice list: whole, with its name and its check inside the row. */
    static void choiceRow(android.widget.AbsListView list) {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        // findViewById on the list returns the first matching view in child order, which is the
        // first key row.
        View row = list.findViewById(R.id.monitor_object_layout);
        TextView name = (TextView) row.findViewById(R.id.monitor_object_name);
        whole(row);
        whole(name);
        // The name must not be empty, and the checkbox must be a direct child of the row.
        assertTrue(name.getText().length() > 0 && row.findViewById(R.id.monitor_object_cb).getParent() == row);
    }

    /** A lock with no members, keys, rules or records: each list page shows its word in the panel the code shows, the record search its choices. */
    @Test
    public void emptyListPagesShowTheirWord() throws Exception {
        com.welvitor.homecare.activity.DeviceHomeActivity home = oldLockHome();
        // Load more on the home opens the open-records page. After the warning tab is tapped
        // further down, the same button opens the alarm messages.
        home.findViewById(R.id.main_lock_load_more).performClick();
        com.talletia.smartlock.activity.LockOpenRecordActivity records = LockLayoutsTest.follow(home, com.talletia.smartlock.activity.LockOpenRecordActivity.class);
        waitFor(() -> records.emptyLayout.isShown());
        panelSays(records.emptyLayout, records.getString(R.string.lkpage_no_open_records));
        // The search item opens the record query page. Its three ranges and cancel must each show
        // whole, and neither the empty panel nor the result list may show.
        records.onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem(R.id.search));
        android.app.Activity query = LockLayoutsTest.follow(records, com.talletia.smartlock.activity.LockQueryOpenDoorRecordActivity.class);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        for (int id : new int[]{R.id.query_open_door_3_days_tv, R.id.query_open_door_7_days_tv, R.id.query_open_door_1_month_tv, R.id.query_open_door_cancel_tv}) {
            whole(query.findViewById(id));
        }
        assertEquals(query.getString(R.string.lkpage_query_last_7_days), LockLayoutsTest.text((ViewGroup) query.findViewById(R.id.query_open_door_layout), R.id.query_open_door_7_days_tv));
        assertTrue(!query.findViewById(R.id.empty_layout).isShown() && !query.findViewById(R.id.query_lock_open_result_layout).isShown());

        home.findViewById(R.id.main_lock_warn_msg_layout).performClick();
        home.findViewById(R.id.main_lock_load_more).performClick();
        com.talletia.smartlock.activity.LockAlarmMessageActivity alarms = LockLayoutsTest.follow(home, com.talletia.smartlock.activity.LockAlarmMessageActivity.class);
        waitFor(() -> alarms.emptyLayout.isShown());
        panelSays(alarms.emptyLayout, alarms.getString(R.string.lkpage_no_alarm_messages));

        // The hub comes from the same home, so every page checked below sees the same empty lock.
        LockSettingActivity hub = LockAccountTest.settingsFromItsHome(home);
        hub.findViewById(R.id.lock_setting_member).performClick();
        KeyManageActivity members = LockLayoutsTest.follow(hub, KeyManageActivity.class);
        waitFor(() -> members.emptyLayout.isShown());
        panelSays(members.emptyLayout, members.getString(R.string.lkpage_no_members));
        // With no members, the member list's scroll view is hidden and the empty panel is shown.
        assertTrue(!members.scrollView.isShown());
        hub.findViewById(R.id.lock_setting_key).performClick();
        com.talletia.smartlock.activity.LockKeyActivity keys = LockLayoutsTest.follow(hub, com.talletia.smartlock.activity.LockKeyActivity.class);
        waitFor(() -> keys.emptyLayout.isShown());
        panelSays(keys.emptyLayout, keys.getString(R.string.lkpage_no_keys));
        hub.findViewById(R.id.lock_setting_safe_go_home).performClick();
        LockSafeGoHomeActivity rules = LockLayoutsTest.follow(hub, LockSafeGoHomeActivity.class);
        waitFor(() -> rules.emptyLayout.isShown());
        panelSays(rules.emptyLayout, rules.getString(R.string.lkpage_no_safe_go_home_rules));
        rules.onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem(R.id.save));
        LockSafeGoHomeRuleActivity rule = LockLayoutsTest.follow(rules, LockSafeGoHomeRuleActivity.class);
        rule.findViewById(R.id.lock_safe_set_rule_1_monitor_person_layout).performClick();
        com.talletia.smartlock.activity.ChooseListActivity choose = LockLayoutsTest.follow(rule, com.talletia.smartlock.activity.ChooseListActivity.class);
        // A choice list opened from a new rule has no members to offer, so it shows its empty word
        // together with an add-member button.
        panelSays(choose.emptyLayout, choose.getString(R.string.lkpage_no_members));
        whole(choose.findViewById(R.id.add));
        assertEquals(choose.getString(R.string.lkpage_add_member), ((TextView) choose.findViewById(R.id.add)).getText().toString());
    }

    /** Members to watch on a safe-home rule: a member with a key shows its check, one without its tip word. */
    @Test
    public void membersToChooseShowTheirRows() throws Exception {
        // Ann gets a key and Bob none, so Ann's row shows the checkbox and Bob's shows the no-keys
        // tip.
        rows.front.addKey(1, 1, rows.front.seed("/api/addperson", "{\"nickname\":\"Ann\",\"picture\":\"1\"}").getAsJsonObject().get("uuid").getAsString());
        rows.front.seed("/api/addperson", "{\"nickname\":\"Bob\",\"picture\":\"2\"}");
        LockSettingActivity hub = oldLockSettings();
        hub.findViewById(R.id.lock_setting_safe_go_home).performClick();
        LockSafeGoHomeActivity rules = LockLayoutsTest.follow(hub, LockSafeGoHomeActivity.class);
        waitFor(() -> rules.goHomeConfig != null);
        rules.onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem(R.id.save));
        LockSafeGoHomeRuleActivity rule = LockLayoutsTest.follow(rules, LockSafeGoHomeRuleActivity.class);
        // The rule page's member list is awaited before the choice opens, so both members are
        // there to choose.
        waitFor(() -> !rule.familyMembers.isEmpty());
        rule.findViewById(R.id.lock_safe_set_rule_1_monitor_person_layout).performClick();
        com.talletia.smartlock.activity.ChooseListActivity choose = LockLayoutsTest.follow(rule, com.talletia.smartlock.activity.ChooseListActivity.class);
        stacked(choose.listView, 2);
        assertTrue(!choose.emptyLayout.isShown());
        for (int i = 0; i < 2; i++) {
            // Child 0 is Ann and child 1 is Bob, so which of the checkbox and the tip must show
            // flips with i.
            View row = choose.listView.getChildAt(i).findViewById(R.id.monitor_object_layout);
            whole(row.findViewById(R.id.monitor_object_name));
            whole(row.findViewById(i == 0 ? R.id.monitor_object_cb : R.id.monitor_object_tip));
            assertTrue(!row.findViewById(i == 0 ? R.id.monitor_object_tip : R.id.monitor_object_cb).isShown());
        }
        assertEquals(choose.getString(R.string.lkpage_member_has_no_keys), LockLayoutsTest.text((ViewGroup) choose.listView.getChildAt(1), R.id.monitor_object_tip));
    }

    @Test
    public void memberRowsEditLinkAndDelete() throws Exception {
        rows.front.addKey(1, 1, rows.front.seed("/api/addperson", "{\"nickname\":\"Ann\",\"picture\":\"1\"}").getAsJsonObject().get("uuid").getAsString());
        LockSettingActivity hub = oldLockSettings();
        hub.findViewById(R.id.lock_setting_member).performClick();
        KeyManageActivity members = LockLayoutsTest.follow(hub, KeyManageActivity.class);
        waitFor(() -> members.keyLayout.getChildCount() == 1);
        // edit is the row's modify layout, and the name must be its direct child.
        View row = members.keyLayout.getChildAt(0), edit = row.findViewById(R.id.item_key_manage_modify_layout);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        TextView name = (TextView) row.findViewById(R.id.item_key_manage_title);
        whole(name);
        assertTrue(name.getParent() == edit && "Ann".equals(name.getText().toString()));
        rowSays(row.findViewById(R.id.item_key_manage_relevance_key_layout), members.getString(R.string.smartlock_key_manage_link_keys_row));
        android.widget.ImageView delete = (android.widget.ImageView) row.findViewById(R.id.item_key_manage_cancel);
        whole(delete);
        assertTrue(delete.getDrawable() != null);
        // The modify layout opens the member editor, and the link-keys row then opens the key
        // choice list from the same member page.
        edit.performClick();
        LockLayoutsTest.follow(members, EditorKeyMemberActivity.class);
        row.findViewById(R.id.item_key_manage_relevance_key_layout).performClick();
        ChooseLockKeysActivity keys = LockLayoutsTest.follow(members, ChooseLockKeysActivity.class);
        choiceRow(keys.keyGrid);
    }

    @Test
    public void openLogsUnknownKeyOffersANewMember() throws Exception {
        rows.front.addOpen(System.currentTimeMillis(), 2, 3);   // a key no member holds
        // The home's currentFragment is cast to the lock fragment so its open-log fields can be
        // read.
        MainLockFragment home = (MainLockFragment) oldLockHome().currentFragment;
        // The adapter is awaited until it exists and its list holds at least one entry.
        waitFor(() -> home.openLogAdapter != null && !home.openLogAdapter.getMlist().isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
        ((ViewGroup) home.openLogView.findViewById(R.id.content_grid)).getChildAt(1).findViewById(R.id.lock_open_log_nickname).performClick();
        // The next intent is taken from the fragment's hosting activity, whose shadow records the
        // start.
        LockRelevanceMemberActivity bind = LockLayoutsTest.follow(home.getActivity(), LockRelevanceMemberActivity.class);
        rowSays(bind.addNewKeyMemberLayout, bind.getString(R.string.smartlock_relevance_add_new_member_row));
        bind.addNewKeyMemberLayout.performClick();
        LockLayoutsTest.follow(bind, AddKeyMemberActivity.class);
    }
}
