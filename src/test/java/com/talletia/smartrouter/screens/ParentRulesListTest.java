package com.talletia.smartrouter.screens;

import static com.talletia.smartrouter.RouterStandin.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.talletia.smartlock.screens.LockListsShowEveryItemTest;
import com.talletia.smartrouter.activity.ParentControl.NewParentControlActivity;
import com.talletia.smartrouter.activity.ParentControl.ParentControlDeviceListActivity;
import com.talletia.smartrouter.activity.ParentControl.ParentControlSettingActivity;
import com.talletia.smartrouter.fragment.MainRouterFragmentV3;
import com.welvitor.homecare.R;
import com.welvitor.homecare.activity.DeviceHomeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** Parental control, from the router home's toolbox, lists each device's rules whole, one under another;
 * a rule's row is tapped and held on its words, and the add-device list shows its rows. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")   // the phone of the start command (ScreenTest), real text sizes
public class ParentRulesListTest {
    final RouterHomeScreensTest router = new RouterHomeScreensTest();   // its router on the LAN, listed, and its home

    @Before
    public void setUp() throws Exception {
        router.setUp();
    }

    @After
    public void tearDown() {
        router.tearDown();
    }

    @Test
    public void twoDevicesRulesAreListed() throws Exception {
        router.lan.router.set("Device.Auth.1", "Password", "old-pass");   // the router answers the admin tool's probe
        router.lan.router.set("Device.Auth.1", "EnableGetPassword", "1");
        router.lan.router.set("Device.PCEnableMode", "Enable", "1");
        for (String f : new String[] {"HostName", "IfType", "OnlineDuration", "LastLoginTime", "Upstream", "Downstream", "UpRate", "DownRate"}) {
            router.lan.router.set("Device.Host.2", f, router.lan.router.get("Device.Host.1", f));   // a second device, with no rule yet
        }
        router.lan.router.set("Device.Host.2", "Alias", "guest-phone");
        router.lan.router.set("Device.Host.2", "MAC", "aa:bb:cc:00:00:09");
        router.lan.router.set("Device.Host.2", "IPAddress", "127.0.5.21");
        router.lan.router.set("Device.PCEnableMode", "ParentCtrlVersion", "Version_Add_Alias_20170117");
        // One rule per pass. With i = 1 the ChildId is aa:bb:cc:00:00:01 and the name is
        // homework1; with i = 2 they are aa:bb:cc:00:00:02 and homework2. Neither ChildId equals
        // guest-phone's aa:bb:cc:00:00:09, which is why that device is the one expected later in
        // the add-device list.
        for (int i = 1; i <= 2; i++) {
            String[][] rule = {{"ChildId", "aa:bb:cc:00:00:0" + i}, {"Name", "homework" + i}, {"Alias", "kid-tablet" + i}, {"Enable", "1"},
                    {"FilterMode", "0"}, {"Week", "31"}, {"StartHour", "20"}, {"StartMin", "0"}, {"EndHour", "22"}, {"EndMin", "0"}};
            for (String[] v : rule) {
                router.lan.router.set("Device.PCUser." + i, v[0], v[1]);
            }
        }
        DeviceHomeActivity home = router.openHome();
        // The toolbox is opened only after the device is online and the home fragment reports it
        // has fetched its abilities.
        waitFor(() -> router.lan.cpe.isOnline() && RouterHomeScreensTest.fragment(home, MainRouterFragmentV3.class).isHasGetAbility());
        // waitFor calls this condition on every poll, so the toolbox tab is tapped again each time
        // until the tool grid exists. A single tap made before the page was ready would not be
        // retried.
        waitFor(() -> {
            if (home.findViewById(R.id.system_tool) == null) {
                RouterHomeScreensTest.tap(home.findViewById(R.id.tab_toolbox_text));
            }
            return home.findViewById(R.id.system_tool) != null;
        });
        RecyclerView tools = (RecyclerView) home.findViewById(R.id.system_tool);
        // Every adapter position is bound into a new holder instead of reading laid-out children,
        // so a tile that lies off screen is still found. If no tile's name matches, nothing is
        // clicked, no intent is recorded and the assertion below fails.
        for (int i = 0; i < tools.getAdapter().getItemCount(); i++) {   // the parental control tile, by its word
            RecyclerView.ViewHolder tool = tools.getAdapter().createViewHolder(tools, tools.getAdapter().getItemViewType(i));
            tools.getAdapter().bindViewHolder(tool, i);
            if (home.getString(R.string.sudoku_parent_mgr).equals(((TextView) tool.itemView.findViewById(R.id.name)).getText().toString())) {
                tool.itemView.performClick();
            }
        }
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(NewParentControlActivity.class.getName(), next.getComponent().getClassName());
        NewParentControlActivity parental = Robolectric.buildActivity(NewParentControlActivity.class, next).setup().get();
        // Two children means one card for each of the two rules set above.
        waitFor(() -> {
            ViewGroup list = (ViewGroup) parental.findViewById(R.id.parent_control_layout);
            return list != null && list.getChildCount() == 2;
        });
        ViewGroup cards = (ViewGroup) parental.findViewById(R.id.parent_control_layout);
        LockListsShowEveryItemTest.stacked(cards, 2);
        for (int i = 0; i < 2; i++) {   // each card shows its rule and an add-rule row with its word
            assertTrue(((ViewGroup) cards.getChildAt(i).findViewById(R.id.device_rules_layout)).getChildAt(0).getHeight() > 0);
            TextView addRule = (TextView) ((ViewGroup) cards.getChildAt(i).findViewById(R.id.add_new_rule_layout)).getChildAt(0);
            assertEquals(parental.getString(R.string.parent_control_add_rule), addRule.getText().toString());
        }
        assertTrue(((android.widget.ImageView) parental.findViewById(R.id.add_device)).getDrawable() != null);   // the add-device image shows
        // The first card's rule row. It was set with StartHour 20, StartMin 0, EndHour 22 and
        // EndMin 0, so it is expected to read "20:00 - 22:00".
        View rule = ((ViewGroup) cards.getChildAt(0).findViewById(R.id.device_rules_layout)).getChildAt(0).findViewById(R.id.parentEdit);
        RouterToolboxScreensTest.rowsShow(new View[] {rule}, new String[] {"20:00 - 22:00"});   // the rule's row holds its words
        RouterHomeScreensTest.tap(rule.findViewById(R.id.week_rule));   // a tap on the rule edits it
        assertEquals(ParentControlSettingActivity.class.getName(), shadowOf(parental).getNextStartedActivity().getComponent().getClassName());
        RouterHomeScreensTest.longPress(rule.findViewById(R.id.day_rule));   // holding it asks to delete it
        assertEquals(parental.getString(R.string.parent_sure_del), ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.blackDialogMessage)).getText().toString());
        // Dismissed without confirming, so both rules stay on the router.
        ShadowDialog.getLatestDialog().dismiss();

        // getNextStartedActivity removes the intent it returns. The tap's editor intent was
        // already taken by the assertion above, so null here means the hold started nothing.
        assertNull(shadowOf(parental).getNextStartedActivity());   // the hold opened no editor after it
        RouterHomeScreensTest.tap(parental.findViewById(R.id.add_device));   // the devices with no rule yet: the guest's phone
        // Built from the intent that the add-device tap recorded.
        ParentControlDeviceListActivity devices = Robolectric.buildActivity(ParentControlDeviceListActivity.class, shadowOf(parental).getNextStartedActivity()).setup().get();
        ListView list = (ListView) devices.findViewById(R.id.deviceList);
        // Exactly one row: only guest-phone has no rule.
        waitFor(() -> list.getChildCount() == 1);
        RouterToolboxScreensTest.frame();
        RouterToolboxScreensTest.rowsShow(new View[] {devices.findViewById(R.id.device_num_layout), list.getChildAt(0).findViewById(R.id.device_layout)},
                new String[] {"1", "guest-phone"});
        assertTrue(!devices.findViewById(R.id.no_device_layout).isShown());
        // The dialog's buttons must not be found among the page's own views.
        assertTrue(parental.findViewById(R.id.blackDialogYes) == null && parental.findViewById(R.id.blackDialogNo) == null);   // the delete dialog's, not the page's
        RouterToolboxScreensTest.blueBar(parental, parental.getString(R.string.sudoku_parent_mgr));
    }
}
