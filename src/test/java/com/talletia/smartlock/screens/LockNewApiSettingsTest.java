/*
 * Robolectric tests of a new-api lock's settings pages. They reuse a LockAccountTest instance to
 * seed the lock, sign in and open the settings hub, instead of extending LockTestBase. Before each
 * test, two codes are added to the "ocf1" lock state before the lock is listed. Each page is then
 * reached by clicking a hub row, which consumes the hub's next started intent, so each page must
 * be opened right after its click. The tests cover members added and renamed, keys listed, a
 * safe-go-home rule with a watched member, and duress contacts. Each result is read back by
 * opening its page again. After each test, the account signs out and the server stops.
 */
package com.talletia.smartlock.screens;

import static com.talletia.smartlock.screens.LockTestBase.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonParser;
import com.talletia.smartlock.activity.AddKeyMemberActivity;
import com.talletia.smartlock.activity.ChooseListActivity;
import com.talletia.smartlock.activity.EditorKeyMemberActivity;
import com.talletia.smartlock.activity.KeyManageActivity;
import com.talletia.smartlock.activity.LockDuressAlarmActivity;
import com.talletia.smartlock.activity.LockDuressKeyActivity;
import com.talletia.smartlock.activity.LockKeyActivity;
import com.talletia.smartlock.activity.LockSafeGoHomeActivity;
import com.talletia.smartlock.activity.LockSafeGoHomeRuleActivity;
import com.talletia.smartlock.activity.LockSettingActivity;
import com.welvitor.homecare.R;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * A new-api (odm 62) lock's settings pages, from its row's home (LockAccountTest), on the cloud stand-in's lock
 * links. Their pages show the cloud's answers as they come, so these come on the main thread, as on a device.
 */
@RunWith(RobolectricTestRunner.class)
public class LockNewApiSettingsTest {
    /**
     * JUnit creates a new test-class instance for each test, so this helper and its seeded state
     * are never shared between tests.
     */
    final LockAccountTest lock = new LockAccountTest();
    LockSettingActivity hub;

    @Before
    public void openItsSettings() throws Exception {
        lock.seedLock();
        lock.signIn();
        for (int index : new int[]{1, 2}) {   // the lock reports two password keys
            // The codes go into the lock's state before `listNewApiLock`, so the listed lock
            // already reports them.
            lock.account.cloud.ocfLockState("ocf1").getAsJsonArray("codes").add(JsonParser.parseString("{\"type\":1,\"index\":" + index + "}"));
        }
        lock.listNewApiLock();
        hub = LockAccountTest.settingsFromItsHome(lock.openFromItsRow("ocf1"));
    }

    @After
    public void close() {
        lock.signOut();
        lock.stopServer();
    }

    /** The page the settings row opens. */
    <T extends Activity> T open(int row, Class<T> page) {
        hub.findViewById(row).performClick();
        // Takes the intent the click started, so two clicks on the hub need two `open` calls.
        return Robolectric.buildActivity(page, shadowOf(hub).getNextStartedActivity()).setup().get();
    }

    /** The members page once it shows its members' rows. */
    KeyManageActivity members(int rows) throws Exception {
        KeyManageActivity page = open(R.id.lock_setting_member, KeyManageActivity.class);
        // The wait ends only when the row count equals `rows` exactly. Callers pass the number of
        // members they expect at that point.
        waitFor(() -> page.familyMemberKeys != null && page.keyLayout.getChildCount() == rows);
        return page;
    }

    void addMember(KeyManageActivity page, String name) throws Exception {
        // On the members page, the save id opens the add-member screen.
        page.onOptionsItemSelected(new RoboMenuItem(R.id.save));
        AddKeyMemberActivity add = Robolectric.buildActivity(AddKeyMemberActivity.class, shadowOf(page).getNextStartedActivity()).setup().get();
        ((EditText) add.findViewById(R.id.add_key_member_et)).setText("");
        add.onOptionsItemSelected(new RoboMenuItem(R.id.save));   // no name: refused
        assertEquals(add.getString(R.string.smartlock_add_key_member_nickname_empty), ShadowToast.getTextOfLatestToast());
        ((EditText) add.findViewById(R.id.add_key_member_et)).setText(name);
        add.onOptionsItemSelected(new RoboMenuItem(R.id.save));
        // The add screen closes only after a successful save, which marks the member as stored.
        waitFor(() -> add.isFinishing());
    }

    @Test
    public void membersAddedAndOneRenamed() throws Exception {
        // Each `members` call opens a new members page from the hub. The expected row count
        // therefore grows from 0 to 1 to 2 as members are added.
        addMember(members(0), "Ann");
        addMember(members(1), "Bob");
        KeyManageActivity page = members(2);
        // Row 0 is Ann, the first member added.
        page.keyLayout.getChildAt(0).findViewById(R.id.item_key_manage_modify_layout).performClick();
        EditorKeyMemberActivity edit = Robolectric.buildActivity(EditorKeyMemberActivity.class, shadowOf(page).getNextStartedActivity()).setup().get();
        edit.nickNameEdit.setText("Anna");
        edit.onOptionsItemSelected(new RoboMenuItem(R.id.name_menu_save));
        waitFor(() -> edit.isFinishing());
        // A new members page reloads from the server, so the rename shows only if it was stored.
        page = members(2);
        for (int i = 0; i < 2; i++) {
            TextView name = (TextView) page.keyLayout.getChildAt(i).findViewById(R.id.item_key_manage_title);
            assertTrue(name.isShown());
            // The rows keep the order in which members were added, with the renamed Anna first.
            assertEquals(Arrays.asList("Anna", "Bob").get(i), name.getText().toString());
        }
    }

    @Test
    public void keysListed() throws Exception {
        LockKeyActivity page = open(R.id.lock_setting_key, LockKeyActivity.class);
        waitFor(() -> page.familyMemberKeys != null);   // the answer, shown in the same step
        // The two codes seeded before each test fill the list, so the empty view stays hidden.
        assertFalse(page.emptyLayout.isShown());
        // The count 2 matches the two codes seeded for "ocf1".
        assertEquals(2, LockScreensTextTest.count(page.keyList, R.id.item_key_manage_key_title));
    }

    @Test
    public void safeGoHomeRuleSavedAndReadBack() throws Exception {
        lock.account.cloud.ocfLockState("ocf1").getAsJsonArray("persons").add(JsonParser.parseString(
                "{\"personId\":\"p1\",\"nickName\":\"Ann\",\"keys\":[{\"type\":1,\"index\":1}]}"));   // a member holding a key
        LockSafeGoHomeActivity rules = open(R.id.lock_setting_safe_go_home, LockSafeGoHomeActivity.class);
        // No rules exist yet, so the page settles on its empty view once the config arrives.
        waitFor(() -> rules.goHomeConfig != null && rules.emptyLayout.isShown());
        // The save id on the rules page opens a new rule.
        rules.onOptionsItemSelected(new RoboMenuItem(R.id.save));
        LockSafeGoHomeRuleActivity rule = Robolectric.buildActivity(LockSafeGoHomeRuleActivity.class, shadowOf(rules).getNextStartedActivity()).setup().get();
        assertFalse(rule.cleanImage.isShown());   // a new rule's empty name has no clear mark until typed
        rule.ruleNameEdit.setText("School");
        assertTrue(rule.cleanImage.isShown());
        rule.onOptionsItemSelected(new RoboMenuItem(R.id.save));   // no one watched: asked first, and "go on" keeps editing
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertFalse(rule.isFinishing());

        rule.monitorPersonLayout.performClick();
        // The member chooser is started for a result, and its intent is kept so the result can be
        // delivered against it.
        Intent pick = shadowOf(rule).getNextStartedActivityForResult().intent;
        ChooseListActivity chooser = Robolectric.buildActivity(ChooseListActivity.class, pick).setup().get();
        // Item 0 is Ann, the only seeded person.
        chooser.adapter.getView(0, null, chooser.listView).findViewById(R.id.monitor_object_layout).performClick();
        // Pressing home closes the chooser with its result intent, and the next line hands that
        // result to the rule screen.
        chooser.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        shadowOf(rule).receiveResult(pick, Activity.RESULT_OK, shadowOf(chooser).getResultIntent());
        // With a watched member set, saving goes through without the prompt.
        rule.onOptionsItemSelected(new RoboMenuItem(R.id.save));
        waitFor(() -> rule.isFinishing());

        LockSafeGoHomeActivity again = open(R.id.lock_setting_safe_go_home, LockSafeGoHomeActivity.class);
        // A reopened rules page reads the saved rule back, so one item means the rule was stored.
        waitFor(() -> again.itemContainer.getChildCount() == 1);
        assertTrue(again.itemContainer.isShown());
        assertEquals("School", ((TextView) again.itemContainer.findViewById(R.id.safe_home_rule_title)).getText().toString());
        assertEquals("Ann", ((TextView) again.itemContainer.findViewById(R.id.safe_home_rule_member)).getText().toString());
    }

    /** The duress key page, from the duress page once its switch is on. */
    LockDuressKeyActivity duressKeyPage() throws Exception {
        LockDuressAlarmActivity alarm = open(R.id.lock_setting_duress, LockDuressAlarmActivity.class);
        // `duressHelp` is filled once the page's data arrives, so the toggle state is read only
        // after that.
        waitFor(() -> alarm.duressHelp != null);
        // The toggle is clicked only when it is off, because a click on an already-on switch would
        // turn it off.
        if (!alarm.keyToggle.isChecked()) {
            alarm.keyToggle.performClick();
        }
        // The key row appears only while the switch is on.
        waitFor(() -> alarm.keyContentLayout.isShown());
        alarm.keyContentLayout.performClick();
        return Robolectric.buildActivity(LockDuressKeyActivity.class, shadowOf(alarm).getNextStartedActivity()).setup().get();
    }

    @Test
    public void duressContactsSavedAndReadBack() throws Exception {
        LockDuressKeyActivity page = duressKeyPage();
        // Contacts are added through the picker helper from LockDuressAlarmTest.
        LockDuressAlarmTest.pickContact(page, "13800000002");
        LockDuressAlarmTest.pickContact(page, "110");
        // The repeated number gets the toast checked below and does not join the list.
        LockDuressAlarmTest.pickContact(page, "13800000002");   // already a contact: the picker refuses it
        assertEquals(page.getString(R.string.smartlock_alarm_phone_exist), ShadowToast.getTextOfLatestToast());
        // The prefix and suffix fields are filled so that saving carries values in them.
        page.prefixEditText.setText("123");
        page.suffixEditText.setText("456");
        page.onOptionsItemSelected(new RoboMenuItem(R.id.save));
        waitFor(() -> page.isFinishing());
        // The page is opened again to read back what was stored. The repeat was dropped, and the
        // first two numbers keep their order.
        assertEquals(Arrays.asList("13800000002", "110"), LockDuressAlarmTest.numbersShown(duressKeyPage()));
    }
}
