package com.talletia.smartrouter.screens;

import static com.talletia.smartrouter.RouterStandin.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.talletia.smartrouter.BlackActivity;
import com.talletia.smartrouter.GuestWifiiActivity;
import com.talletia.smartrouter.RouterFWUpgradeActivity;
import com.talletia.smartrouter.RouterOptimizteActivity;
import com.talletia.smartrouter.OneKeyOptimizeWlan;
import com.talletia.smartrouter.RouterWiFiStrengthActivity;
import com.talletia.smartrouter.activity.ParentControl.NewParentControlActivity;
import com.talletia.smartrouter.activity.FamilyConcernActivity;
import com.talletia.smartrouter.activity.RouterPhoneBackupActivity;
import com.talletia.smartrouter.activity.BrowsePhoneBackupActivity;
import com.talletia.smartrouter.activity.RouterNetGameAcceleActivity;
import com.talletia.smartrouter.RouterAdministratorActivity;
import com.talletia.smartrouter.RouterExtendLampActivity;
import com.talletia.smartrouter.RouterSecurityActivity;
import com.talletia.smartrouter.RouterStandin;
import com.talletia.smartrouter.RouterTimerRebootActivity;
import com.talletia.smartrouter.StealNetActivity;
import com.talletia.smartrouter.activity.AddFamilyConcernActivity;
import com.talletia.smartrouter.entity.RouterToolBoxItem;
import com.talletia.smartrouter.util.SaveListBySharedPre;
import com.talletia.smartrouter.WlanSettingMoreActivity;
import com.talletia.smartrouter.WlanSleepModeActivity;
import com.welvitor.homecare.R;
import com.welvitor.homecare.widget.WheelView;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

/** Toolbox screens, opened as the toolbox grid opens them (no extras), against the router stand-in on loopback. */
@RunWith(RobolectricTestRunner.class)
public class RouterToolboxScreensTest {
    RouterStandin lan;

    /**
     * Seeds the parameters that several screens read, all before start(), so they are already
     * stored when a screen first asks for them.
     */
    @Before
    public void setUp() throws Exception {
        lan = new RouterStandin();
        lan.router.set("Device.Auth.1", "Password", "old-pass");
        lan.router.set("Device.Auth.1", "EnableGetPassword", "1");
        // Device.Wlan's WiFi2G and WiFi2GGuest hold instance names rather than values: the main
        // and guest SSIDs are the instances whose Name, Password and Enable entries are set below,
        // and the Wi-Fi tests expect exactly those names and passwords on screen.
        lan.router.set("Device.Wlan", "WiFi2G", "Device.WiFi.Radio.1.SSID.1");
        lan.router.set("Device.Wlan", "WiFi2GGuest", "Device.WiFi.Radio.1.SSID.2");
        lan.router.set("Device.WiFi.Radio.1.SSID.1", "Name", "home-2.4G");
        lan.router.set("Device.WiFi.Radio.1.SSID.1", "Password", "wifi-pass-1");
        lan.router.set("Device.WiFi.Radio.1.SSID.1", "Enable", "1");
        lan.router.set("Device.WiFi.Radio.1.SSID.2", "Name", "guest-2.4G");
        lan.router.set("Device.WiFi.Radio.1.SSID.2", "Password", "guest-pass");
        lan.router.set("Device.WiFi.Radio.1.SSID.2", "Enable", "1");
        // Of the two guest rates, only MaxDownRate "200" is asserted later, as the guest page's
        // download limit and as the value a refused save must leave in place.
        lan.router.set("Device.WiFi.Radio.1.SSID.2", "MaxUpRate", "100");
        lan.router.set("Device.WiFi.Radio.1.SSID.2", "MaxDownRate", "200");
        lan.start();
    }

    @After
    public void tearDown() {
        lan.stop();
    }

    /**
     * Hands waitFor a condition that holds once the TextView with the given id in the activity
     * shows exactly the given text; the id must name a TextView, or the cast throws inside the
     * condition.
     */
    static void until(final Activity a, final int id, final String text) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return text.equals(((TextView) a.findViewById(id)).getText().toString());
            }
        });
    }

    void until(final String inst, final String name, final String value) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return value.equals(lan.router.get(inst, name));
            }
        });
    }

    /**
     * The save is tried twice: first with a wrong current password, then with the right one, and
     * only the second may change Device.Auth.1's Password.
     */
    @Test
    public void adminPasswordScreenChangesThePasswordOnTheRouter() throws Exception {
        final RouterAdministratorActivity a = Robolectric.buildActivity(RouterAdministratorActivity.class).setup().get();
        // currentPassword is filled by the page's asynchronous read of the router; entering text
        // before then could race the load.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return a.currentPassword != null;
            }
        });
        frame();
        rowsShow(new View[] {a.findViewById(R.id.admin_password_setting_tips), (View) a.oldPasswordEdit.getParent(), (View) a.newPasswordEdit.getParent(),
                (View) a.confirmPasswordEdit.getParent()}, new String[] {"administrator password", "Current password", "New password", "Confirm password"});
        a.oldPasswordEdit.setText("wrong");
        a.newPasswordEdit.setText("new-pass-1");
        frame();
        // The strength row is checked only after a new password is typed and a frame has run,
        // since it appears as the password is entered.
        rowsShow(new View[] {a.findViewById(R.id.password_strength_layout)}, new String[] {"Strength"});   // shown as the new password is typed
        a.confirmPasswordEdit.setText("new-pass-1");
        a.onOptionsItemSelected(new RoboMenuItem(R.id.smart_menu_save));
        // Checked straight after the save, so this shows the router still holds the seeded
        // password at that point after the wrong-password attempt.
        assertEquals("old-pass", lan.router.get("Device.Auth.1", "Password"));
        a.oldPasswordEdit.setText("old-pass");
        a.onOptionsItemSelected(new RoboMenuItem(R.id.smart_menu_save));
        until("Device.Auth.1", "Password", "new-pass-1");
    }

    /**
     * The activity is opened with a title extra this time; the save is made after the router stops
     * answering.
     */
    @Test
    public void adminPasswordScreenReportsNoChangeWhenTheSetFails() throws Exception {
        Intent it = new Intent().putExtra("title", RuntimeEnvironment.getApplication().getString(R.string.modify_password));
        final RouterAdministratorActivity a = Robolectric.buildActivity(RouterAdministratorActivity.class, it).setup().get();
        waitFor(() -> a.currentPassword != null);
        a.oldPasswordEdit.setText("old-pass");
        a.newPasswordEdit.setText("new-pass-1");
        a.confirmPasswordEdit.setText("new-pass-1");
        lan.router.stop();   // the set gets no answer
        a.onOptionsItemSelected(new RoboMenuItem(R.id.smart_menu_save));
        // The loading dialog closing marks that the failed set has been handled; finishing before
        // that could read a result not yet set.
        waitFor(() -> !a.loadingDialog.dialog.isShowing());
        a.finish();
        // getBooleanExtra defaults to true here, so the test passes only if the page put isSuccess
        // false into its result explicitly; a missing extra would read as true and fail.
        assertFalse(shadowOf(a).getResultIntent().getBooleanExtra("isSuccess", true));
    }

    /**
     * The stored list is written with one tool, then written again empty; reading it back must
     * give an empty list, not the earlier one-item list, and not null, on which isEmpty would
     * throw.
     */
    @Test
    public void recentToolsStoreKeepsAListEmptiedByTheUser() {
        SaveListBySharedPre store = new SaveListBySharedPre(RuntimeEnvironment.getApplication(), "R00001_recent_tools");
        ArrayList<RouterToolBoxItem> tools = new ArrayList<RouterToolBoxItem>();
        tools.add(new RouterToolBoxItem(6, RouterAdministratorActivity.class.getName(), 0, 0, 0, false, null));
        store.setDataList("tools", tools);
        tools.clear();   // the last tool removed
        store.setDataList("tools", tools);
        assertTrue(store.getDataList("tools").isEmpty());
    }

    /**
     * Covers the lamp toggle, then the timed reboot page. RealTime1 is minutes after midnight as
     * the rows show it: 450 is 7 × 60 + 30, read as 07:30; 585 is 9 × 60 + 45, 09:45; 120 is
     * 02:00. Day pairs with the weekday text the test expects: "1" with Saturday, "16" with
     * Tuesday, "127" with Everyday, "0" with the schedule off.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")   // a phone's screen
    public void lampAndTimedRebootShowAndSetTheRoutersState() throws Exception {
        lan.router.set("Device.Led", "EnableLEDCfg", "true");
        lan.router.set("Device.Management.SmartReboot", "Day", "1");
        lan.router.set("Device.Management.SmartReboot", "RealTime1", "450");
        final Activity lamp = Robolectric.buildActivity(RouterExtendLampActivity.class).setup().get();
        final ToggleButton toggle = (ToggleButton) lamp.findViewById(R.id.settings_router_lamp_toggle);
        // EnableLEDCfg "true" must reach the toggle as checked before it is tapped; tapping an
        // unloaded toggle would not test the router's state.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return toggle.isChecked();
            }
        });
        frame();
        rowsShow(new View[] {lamp.findViewById(R.id.settings_router_lamp_layout)}, new String[] {"Indicator lamp"});
        RouterHomeScreensTest.tap(toggle);
        // One tap turns the lamp off, and the page must write "false" back.
        until("Device.Led", "EnableLEDCfg", "false");

        // reboot is not declared final but is used inside the anonymous class; it is effectively
        // final, which Java accepts.
        RouterTimerRebootActivity reboot = Robolectric.buildActivity(RouterTimerRebootActivity.class).setup().get();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return reboot.timeText.getText().toString().endsWith("07:30");
            }
        });
        assertTrue(reboot.scheduleSwitch.isChecked());
        frame();
        rowsShow(new View[] {(View) reboot.scheduleSwitch.getParent(), reboot.findViewById(R.id.trigger1)}, new String[] {"Restart on a schedule", "Saturday 07:30"});
        lan.router.set("Device.Management.SmartReboot", "RealTime1", "1");   // the untouched page saves what its row shows
        reboot.onOptionsItemSelected(new RoboMenuItem(R.id.smart_menu_save));
        until("Device.Management.SmartReboot", "RealTime1", "450");
        // The untouched save must also leave Day at its seeded "1", matching the Saturday row.
        assertEquals("1", lan.router.get("Device.Management.SmartReboot", "Day"));
        RouterHomeScreensTest.tap(reboot.findViewById(R.id.trigger1));   // its wheels: Saturday +4 is Tuesday, 07 +2, 30 +3 steps of 5
        // The wheels open in a dialog, so the latest dialog is where the weekday, hours and
        // minutes wheels are found.
        Dialog wheels = ShadowDialog.getLatestDialog();
        RouterLanBackupTest.drag((WheelView) wheels.findViewById(R.id.weekday), 4);
        RouterLanBackupTest.drag((WheelView) wheels.findViewById(R.id.hours), 2);
        RouterLanBackupTest.drag((WheelView) wheels.findViewById(R.id.mins), 3);
        wheels.findViewById(R.id.ok).performClick();
        // 07 + 2 hours is 09 and 30 + 3 steps of 5 minutes is 45, so the row reads 09:45 before
        // anything is saved.
        assertEquals("Tuesday 09:45", reboot.timeText.getText().toString());
        reboot.onOptionsItemSelected(new RoboMenuItem(R.id.smart_menu_save));
        // Saving the picked time writes 585, that is 9 × 60 + 45, with Day "16" for Tuesday.
        until("Device.Management.SmartReboot", "RealTime1", "585");
        assertEquals("16", lan.router.get("Device.Management.SmartReboot", "Day"));
        // With the schedule switched off, the save must write Day "0".
        reboot.scheduleSwitch.setChecked(false);
        reboot.onOptionsItemSelected(new RoboMenuItem(R.id.smart_menu_save));
        until("Device.Management.SmartReboot", "Day", "0");
        // A new page on a router whose Day is "0" opens with the row reading Everyday 02:00.
        RouterTimerRebootActivity off = Robolectric.buildActivity(RouterTimerRebootActivity.class).setup().get();
        until(off, R.id.time_text1, "Everyday 02:00");
        RouterHomeScreensTest.tap(off.scheduleSwitch);   // switched on, then the wheels dragged and Cancelled: the row's time is saved
        RouterHomeScreensTest.tap(off.findViewById(R.id.trigger1));
        RouterLanBackupTest.drag((WheelView) ShadowDialog.getLatestDialog().findViewById(R.id.hours), 2);
        ShadowDialog.getLatestDialog().findViewById(com.lzy.okserver.R.id.cancel).performClick();
        // RealTime1 is overwritten after the page loaded, so the 120 awaited next can only come
        // from this save, and only if the cancelled drag left the row's 02:00 alone.
        lan.router.set("Device.Management.SmartReboot", "RealTime1", "1");
        off.onOptionsItemSelected(new RoboMenuItem(R.id.smart_menu_save));
        until("Device.Management.SmartReboot", "RealTime1", "120");
        // Day "127" is what goes with the row's Everyday.
        assertEquals("127", lan.router.get("Device.Management.SmartReboot", "Day"));
        // blueBar taps the back arrow and expects the page to finish, so it comes last for this
        // page.
        blueBar(off, off.getString(R.string.router_extend_reboot));
    }

    /**
     * Reads both Wi-Fi pages from the SSIDs seeded in setUp: the main page from SSID.1, the guest
     * page from SSID.2.
     */
    @Test
    public void wifiAndGuestWifiScreensShowTheRoutersNetworks() throws Exception {
        final WlanSettingMoreActivity wifi = Robolectric.buildActivity(WlanSettingMoreActivity.class).setup().get();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "home-2.4G".equals(wifi.name2GInput.getText().toString());
            }
        });
        assertEquals("wifi-pass-1", wifi.password2GInput.getText().toString());

        final GuestWifiiActivity guest = Robolectric.buildActivity(GuestWifiiActivity.class).setup().get();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "guest-2.4G".equals(guest.wifiNameEdit.getText().toString());
            }
        });
        // The guest download limit shows MaxDownRate "200" as seeded, and the guest switch
        // reflects Enable "1".
        assertEquals("200", guest.downstreamLimitEdit.getText().toString());
        assertTrue(guest.guestSwitch.isChecked());
    }

    /**
     * StartTime and EndTime are minutes after midnight: 1380 is 23 × 60, shown as 23:00, and 420
     * is 7 × 60, shown as 07:00.
     */
    @Test
    public void sleepScheduleAndSecuritySwitchesShowTheRoutersSettings() throws Exception {
        lan.router.set("Device.WiFi", "TimerEnable", "1");
        lan.router.set("Device.WiFi", "StartTime", "1380");
        lan.router.set("Device.WiFi", "EndTime", "420");
        Activity sleep = Robolectric.buildActivity(WlanSleepModeActivity.class).setup().get();
        until(sleep, R.id.time_text1, "23:00");
        assertEquals("07:00", ((TextView) sleep.findViewById(R.id.time_text2)).getText().toString());

        lan.router.set("Device.Security.1", "EnableSecurity", "true");
        lan.router.set("Device.Security.1", "EnablePortScan", "false");
        lan.router.set("Device.Security.1", "EnableAdminPassword", "true");
        lan.router.set("Device.Security.1", "EnableWiFiPassword", "true");
        lan.router.set("Device.Security.1", "WiFi2GPassword", "wifi-pass-1");
        lan.router.set("Device.Security.1", "UserNamePassword", "old-pass");
        final RouterSecurityActivity security = Robolectric.buildActivity(RouterSecurityActivity.class).setup().get();
        // The firewall toggle turning checked signals that the seeded Device.Security.1 values
        // have arrived.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return security.fireWallToggle.isChecked();
            }
        });
        assertEquals(false, security.scanToggle.isChecked());
        frame();
        android.view.animation.Animation ring = security.imageForward.getAnimation();   // the scan ring keeps turning
        android.view.animation.Transformation turn = new android.view.animation.Transformation();
        // Starting the animation at time 0 makes the 250 and 5000 below milliseconds from its
        // start; getTransformation returns true while the animation is still running, and the
        // matrix must no longer be identity at 250 ms.
        ring.setStartTime(0);   // turned a quarter after 250 ms, still going after 5 s
        assertTrue(ring.getTransformation(250, turn) && !turn.getMatrix().isIdentity() && ring.getTransformation(5000, turn));
        rowsShow(new View[] {(View) security.fireWallToggle.getParent(), security.findViewById(R.id.fire_rub_result), (View) security.scanToggle.getParent(),
                security.findViewById(R.id.scan_tip)}, new String[] {"Firewall", "guarding", "Port scan protection", "Turn on to block scans"});
        // With port scan off, its result row and the firewall tip stay hidden.
        assertTrue(!security.findViewById(R.id.rub_port_scan).isShown() && !security.findViewById(R.id.fire_wall_tip).isShown());
        RouterHomeScreensTest.tap(security.fireWallToggle);
        until("Device.Security.1", "EnableSecurity", "false");
        View steal = security.findViewById(R.id.setting_steal_wifi_layout);
        ((View) steal.getParent().getParent()).scrollTo(0, steal.getTop());
        frame();
        rowsShow(new View[] {steal}, new String[] {"Wi-Fi freeloader protection"});
        RouterHomeScreensTest.tap(steal);
        // The StealNetActivity is built from the intent the security page started, so it gets
        // whatever extras that tap supplied.
        Activity net = Robolectric.buildActivity(StealNetActivity.class, shadowOf(security).getNextStartedActivity()).setup().get();
        frame();
        View blocked = net.findViewById(R.id.setting_rub_network_layout);
        rowsShow(new View[] {(View) net.findViewById(R.id.wrong_password_notice).getParent(), (View) net.findViewById(R.id.crack_wifi_password).getParent(), blocked},
                new String[] {"wrong Wi-Fi passwords", "cracking", "Blocked devices"});
        RouterHomeScreensTest.tap(blocked);
        // Tapping the blocked-devices row must start BlackActivity.
        assertEquals(BlackActivity.class.getName(), shadowOf(net).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Reads one blocked device from Device.Acl.1, then the family care page from
     * Device.AccessNotify and Device.Family.1.
     */
    @Test
    public void blacklistAndFamilyConcernListTheRoutersDevices() throws Exception {
        lan.router.set("Device.Acl.1", "Alias", "kid-tablet");
        lan.router.set("Device.Acl.1", "MAC", "aa:bb:cc:00:00:01");
        final BlackActivity black = Robolectric.buildActivity(BlackActivity.class).setup().get();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return black.listView.getAdapter().getCount() == 1;
            }
        });
        // getView with a null convert view builds the row directly from the adapter, without
        // waiting for the list to lay out.
        View row = black.listView.getAdapter().getView(0, null, black.listView);
        assertEquals("kid-tablet", ((TextView) row.findViewById(R.id.blackDeviceName)).getText().toString());

        lan.router.set("Device.AccessNotify", "EnableAccessFamilyNotify", "true");
        lan.router.set("Device.AccessNotify", "NotifyInterval", "21600");
        lan.router.set("Device.Family.1", "MACAddress", "aa:bb:cc:00:00:02");
        lan.router.set("Device.Family.1", "Alias", "grandma-phone");
        final FamilyConcernActivity family = Robolectric.buildActivity(FamilyConcernActivity.class).setup().get();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The count text must contain "1" for the one seeded family device, and the switch
                // must reflect EnableAccessFamilyNotify "true".
                return family.deviceNumView.getText().toString().contains("1") && family.switchToggle.isChecked();
            }
        });
    }

    /**
     * A drag on the interval wheel is cancelled before family care is switched off; the switch
     * change must then leave NotifyInterval at its seeded value rather than send the cancelled
     * choice.
     */
    @Test
    public void aCancelledIntervalIsNotSentWhenFamilyCareIsSwitchedOff() throws Exception {
        lan.router.set("Device.AccessNotify", "EnableAccessFamilyNotify", "true");
        lan.router.set("Device.AccessNotify", "NotifyInterval", "21600");
        final FamilyConcernActivity family = Robolectric.buildActivity(FamilyConcernActivity.class).setup().get();
        // The rate row shows only once the switch is on, so both are awaited before the row is
        // tapped.
        waitFor(() -> family.switchToggle.isChecked() && family.findViewById(R.id.set_family_concern_rate_layout).isShown());
        frame();
        RouterHomeScreensTest.tap(family.findViewById(R.id.set_family_concern_rate_layout));
        RouterLanBackupTest.drag((WheelView) ShadowDialog.getLatestDialog().findViewById(R.id.notify_interval), 1);   // 12 h, then Cancel
        frame();
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel).performClick();
        RouterHomeScreensTest.tap(family.switchToggle);
        until("Device.AccessNotify", "EnableAccessFamilyNotify", "false");
        // The interval is read after EnableAccessFamilyNotify has reached "false", so the switch's
        // write has already landed.
        assertEquals("21600", lan.router.get("Device.AccessNotify", "NotifyInterval"));
    }

    /**
     * Opens the page that the admin result row starts, then delivers RESULT_CANCELED with null
     * data, as a back press does; the security page must handle the missing data and stay open.
     */
    @Test
    public void backFromThePasswordPageLeavesTheSecurityCheckOpen() throws Exception {
        final RouterSecurityActivity security = Robolectric.buildActivity(RouterSecurityActivity.class).setup().get();
        security.findViewById(R.id.admin_result).performClick();
        shadowOf(security).receiveResult(shadowOf(security).getNextStartedActivity(), Activity.RESULT_CANCELED, null);   // back: no result
        assertTrue(!security.isFinishing());
    }

    /** Each row of a page on screen at a row's height (within the window) and carrying its word. */
    public static void rowsShow(View[] rows, String[] words) {
        // words must have at least as many entries as rows; each word is also the failure message,
        // so a failing row is named by its expected text.
        for (int i = 0; i < rows.length; i++) {
            // A row must be shown, at least 40 pixels tall, and its bottom, from
            // RouterAndQrLayoutsTest.top plus its height, must fit in the root view's height; a
            // row scrolled below the window fails here.
            assertTrue(words[i], rows[i].isShown() && rows[i].getHeight() >= 40
                    && RouterAndQrLayoutsTest.top(rows[i]) + rows[i].getHeight() <= rows[i].getRootView().getHeight());
            assertTrue(words[i], RouterHomeScreensTest.shows(rows[i], words[i]));
        }
    }

    /** A blue-theme page's toolbar: blue, its back arrow and its white title (when it has one) on it below the status
     * strip; a touch on the arrow closes the page. */
    public static void blueBar(Activity a, String title) {
        // Runs a frame first, so the toolbar and its children have been laid out before their
        // positions are read.
        frame();
        // first searches the whole decor view, so the page's first Toolbar in child order is the
        // one checked.
        android.support.v7.widget.Toolbar bar = (android.support.v7.widget.Toolbar) first(a.getWindow().getDecorView(), android.support.v7.widget.Toolbar.class);
        // The background must be a ColorDrawable; any other drawable makes the cast throw rather
        // than the assertion fail.
        assertEquals(a.getResources().getColor(R.color.main_lock_blue), ((android.graphics.drawable.ColorDrawable) bar.getBackground()).getColor());
        // The back arrow is taken as the first ImageButton inside the toolbar.
        View back = first(bar, android.widget.ImageButton.class);
        // With a null title only the arrow is checked for placement; otherwise the toolbar's first
        // TextView is checked too, and each must sit between the status bar's height and the
        // toolbar's bottom.
        for (View v : title == null ? new View[] {back} : new View[] {back, first(bar, TextView.class)}) {
            assertTrue(v.isShown() && RouterAndQrLayoutsTest.top(v) >= com.welvitor.homecare.utils.Utils.getStatusBarHeight(a)
                    && RouterAndQrLayoutsTest.top(v) + v.getHeight() <= RouterAndQrLayoutsTest.top(bar) + bar.getHeight());
        }
        assertTrue(((android.widget.ImageButton) back).getDrawable() != null);
        if (title != null) {
            TextView words = (TextView) first(bar, TextView.class);
            assertEquals(title, words.getText().toString());
            assertEquals(android.graphics.Color.WHITE, words.getCurrentTextColor());
        }
        // Tapping the arrow finishes the activity, so callers use blueBar as the last check on a
        // page.
        RouterHomeScreensTest.tap(back);
        assertTrue(a.isFinishing());
    }

    /** A laid-out page (e.g. a fragment's, whose toolbar it brings): its own title (myTitle) shows white inside its blue toolbar. */
    public static void whiteTitle(View page) {
        // The title's direct parent is taken as the bar, so the page must put myTitle straight
        // inside its Toolbar for the instanceof check to pass.
        TextView title = (TextView) page.findViewById(R.id.myTitle);
        View bar = (View) title.getParent();
        assertEquals(page.getResources().getColor(R.color.main_lock_blue), ((android.graphics.drawable.ColorDrawable) bar.getBackground()).getColor());
        assertTrue(bar instanceof android.support.v7.widget.Toolbar && title.isShown() && RouterAndQrLayoutsTest.top(title) >= RouterAndQrLayoutsTest.top(bar)
                && RouterAndQrLayoutsTest.top(title) + title.getHeight() <= RouterAndQrLayoutsTest.top(bar) + bar.getHeight());
        assertEquals(android.graphics.Color.WHITE, title.getCurrentTextColor());
    }

    /**
     * Depth-first search in child order: a matching view returns itself without looking at its
     * children, otherwise each child is searched in turn and the first match wins; null means no
     * match. For a bar holding a TextView then an ImageButton, a search for ImageButton finds
     * nothing under the TextView and returns the ImageButton.
     */
    static View first(View v, Class<?> kind) {
        for (int i = 0; !kind.isInstance(v) && v instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) v).getChildCount(); i++) {
            View found = first(((android.view.ViewGroup) v).getChildAt(i), kind);
            if (found != null) {
                return found;
            }
        }
        // Reached when v matched, when v is not a ViewGroup, or when no child matched; only the
        // first case returns v.
        return kind.isInstance(v) ? v : null;
    }

    /**
     * Checks the family care rows, deletes the one device by a long press, then opens the add page
     * with a device on the LAN.
     */
    @Test
    public void familyCareRowsCarryTheirWordsAndALongPressOnADeviceDeletesIt() throws Exception {
        lan.router.set("Device.AccessNotify", "EnableAccessFamilyNotify", "true");
        lan.router.set("Device.AccessNotify", "NotifyInterval", "21600");
        lan.router.set("Device.Family.1", "MACAddress", "aa:bb:cc:00:00:02");
        lan.router.set("Device.Family.1", "Alias", "grandma-phone");
        final FamilyConcernActivity family = Robolectric.buildActivity(FamilyConcernActivity.class).setup().get();
        final ListView list = (ListView) family.findViewById(R.id.list);
        // The device row must be laid out with a height before rowsShow can check it.
        waitFor(() -> list.getChildCount() == 1 && list.getChildAt(0).getHeight() > 0);
        View device = list.getChildAt(0).findViewById(R.id.item_layout);
        rowsShow(new View[] {family.findViewById(R.id.set_family_concern_rate_layout), family.findViewById(R.id.add_device_layout), device},
                new String[] {"Remind me again after", "Add a family device", "grandma-phone"});
        RouterHomeScreensTest.tap(family.findViewById(R.id.set_family_concern_rate_layout));
        assertTrue(ShadowDialog.getLatestDialog().isShowing() && ShadowDialog.getLatestDialog().findViewById(R.id.notify_interval).isShown());
        // The interval dialog is only checked to open and show its wheel, then dismissed so the
        // next latest dialog is the delete confirmation.
        ShadowDialog.getLatestDialog().dismiss();
        device.performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.blackDialogYes).performClick();
        waitFor(() -> lan.router.get("Device.Family.1", "Alias") == null);

        lan.homeWithOneDevice();   // a device on the LAN that is not cared for yet
        RouterHomeScreensTest.tap(family.findViewById(R.id.add_device_layout));
        Activity add = Robolectric.buildActivity(AddFamilyConcernActivity.class, shadowOf(family).getNextStartedActivity()).setup().get();
        final ListView devices = (ListView) add.findViewById(R.id.list_device);
        waitFor(() -> devices.getChildCount() == 1);
        frame();
        rowsShow(new View[] {add.findViewById(R.id.device_num), devices.getChildAt(0)}, new String[] {"1", "kid-tablet"});
        assertTrue(!add.findViewById(R.id.no_device_layout).isShown());
    }

    @Test
    public void wifiScheduleTimeRowsCarryTheirWordsAndOpenTheTimePicker() throws Exception {
        lan.router.set("Device.WiFi", "TimerEnable", "1");
        lan.router.set("Device.WiFi", "StartTime", "1380");
        lan.router.set("Device.WiFi", "EndTime", "420");
        final Activity sleep = Robolectric.buildActivity(WlanSleepModeActivity.class).setup().get();
        until(sleep, R.id.time_text1, "23:00");
        // The same 100 ms main-looper step as frame(), letting the rows lay out.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));   // a frame
        View start = sleep.findViewById(R.id.trigger1), end = sleep.findViewById(R.id.trigger2);
        // end is passed twice so that both its label and its 07:00 time are checked within the
        // same row.
        rowsShow(new View[] {start, end, end}, new String[] {"Wi-Fi off at", "Wi-Fi on at", "07:00"});
        // The start time text must sit directly inside the start row, and the next-day hint must
        // show, since 23:00 to 07:00 crosses midnight.
        assertTrue(sleep.findViewById(R.id.time_text1).getParent() == start && sleep.findViewById(R.id.time_text_next_data).isShown());
        RouterHomeScreensTest.tap(start);
        assertTrue(ShadowDialog.getLatestDialog().isShowing() && ShadowDialog.getLatestDialog().findViewById(R.id.hours) != null);
        RouterLanBackupTest.drag((WheelView) ShadowDialog.getLatestDialog().findViewById(R.id.mins), 3);   // 3 steps of 5 minutes
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        // 00 + 3 steps of 5 minutes is 15, so 23:00 becomes 23:15 once OK is pressed.
        assertEquals("23:15", ((TextView) sleep.findViewById(R.id.time_text1)).getText().toString());
    }

    /**
     * Runs everything queued on the main looper over 100 ms of Robolectric's clock, which lets
     * posted callbacks, animations and layout passes run.
     */
    public static void frame() {
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
    }

    @Test
    public void wifiSettingsRowsCarryTheirWordsAndARouterWithNo5GShowsNo5GFields() throws Exception {
        final WlanSettingMoreActivity wifi = Robolectric.buildActivity(WlanSettingMoreActivity.class).setup().get();
        waitFor(() -> "home-2.4G".equals(wifi.name2GInput.getText().toString()));
        frame();
        rowsShow(new View[] {wifi.block2G, (View) wifi.name2GInput.getParent(), (View) wifi.password2GInput.getParent()},
                new String[] {"2.4G Wi-Fi", "Wi-Fi name", "Password"});
        assertTrue(!wifi.name5GInput.isShown() && !wifi.password5GInput.isShown());
        RouterHomeScreensTest.tap(wifi.seePassword2GButton);
        // Tapping the eye button must switch the 2.4G password to HideReturnsTransformationMethod,
        // which shows the password's characters.
        assertTrue(wifi.password2GInput.getTransformationMethod() instanceof android.text.method.HideReturnsTransformationMethod);
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")   // a phone's screen
    public void guestWifiRowsCarryTheirWordsAndTurningItOffHidesTheSettings() throws Exception {
        final GuestWifiiActivity guest = Robolectric.buildActivity(GuestWifiiActivity.class).setup().get();
        waitFor(() -> "guest-2.4G".equals(guest.wifiNameEdit.getText().toString()));
        frame();
        // The header picture must be shown and have a drawable set.
        assertTrue(guest.titleImage.isShown() && guest.titleImage.getDrawable() != null);   // the header's picture
        rowsShow(new View[] {(View) guest.guestSwitch.getParent(), (View) guest.wifiNameEdit.getParent(), (View) guest.downstreamLimitEdit.getParent()},
                new String[] {"Guest Wi-Fi", "Wi-Fi name", "Download limit"});
        RouterHomeScreensTest.tap(guest.guestSwitch);
        // One tap on the guest switch turns it off and hides the name and download-limit fields
        // with it.
        assertTrue(!guest.guestSwitch.isChecked() && !guest.wifiNameEdit.isShown() && !guest.downstreamLimitEdit.isShown());
        blueBar(guest, guest.getString(R.string.sudoku_visitor));
    }

    /** A download limit too long to read as a number is refused at its field, and the page stays. */
    @Test
    public void guestWifiRefusesADownloadLimitTooLongToRead() throws Exception {
        final GuestWifiiActivity guest = Robolectric.buildActivity(GuestWifiiActivity.class).setup().get();
        waitFor(() -> "guest-2.4G".equals(guest.wifiNameEdit.getText().toString()));
        // Eleven digits, more than the 2147483647 an int can hold.
        guest.downstreamLimitEdit.setText("99999999999");
        guest.onOptionsItemSelected(new RoboMenuItem(R.id.smart_menu_save));
        assertTrue(!guest.isFinishing() && guest.downstreamLimitEdit.isFocused());   // refused at its field
        // The router's MaxDownRate must still be the seeded "200", so nothing was sent.
        assertEquals("200", lan.router.get("Device.WiFi.Radio.1.SSID.2", "MaxDownRate"));
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")   // a phone's screen
    public void blacklistRowsRemoveButtonUnblocksAndTheEmptyListShowsItsTipAlone() throws Exception {
        lan.router.set("Device.Acl.1", "Alias", "kid-tablet");
        lan.router.set("Device.Acl.1", "MAC", "aa:bb:cc:00:00:01");
        final BlackActivity black = Robolectric.buildActivity(BlackActivity.class).setup().get();
        // Waiting on getChildCount rather than the adapter's count means the row has been laid out
        // and can be measured.
        waitFor(() -> black.listView.getChildCount() == 1);
        frame();
        View remove = black.listView.getChildAt(0).findViewById(R.id.blackRecovery);
        // The title shows the blocked count, "1".
        rowsShow(new View[] {black.findViewById(R.id.blackTitle), remove}, new String[] {"1", "Remove"});
        RouterHomeScreensTest.tap(remove);
        ShadowDialog.getLatestDialog().findViewById(R.id.history_pop_delete).performClick();
        waitFor(() -> lan.router.get("Device.Acl.1", "Alias") == null);
        final View tip = black.findViewById(R.id.blackTips);
        // The empty tip appears once the list reloads without the device; it must then be the only
        // one of title and tip on screen.
        waitFor(() -> tip.isShown());
        frame();
        rowsShow(new View[] {tip}, new String[] {"No devices are blocked"});
        assertTrue(!black.findViewById(R.id.blackTitle).isShown());
        blueBar(black, black.getString(R.string.function_remote_management_black));   // a security page (Wi-Fi freeloader protection's blocked devices)
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")   // a phone's screen
    public void firmwareUpgradeInstallsTheOfferedVersion() throws Exception {
        lan.router.offer("V2.0", "");
        final Activity a = Robolectric.buildActivity(RouterFWUpgradeActivity.class).setup().get();
        // The result row reads the latest-version string, a newline, then the offered version.
        until(a, R.id.routerFWUpgradeResult, a.getString(R.string.router_fw_latest_version) + "\nV2.0");
        org.robolectric.shadows.ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
        rowsShow(new View[]{a.findViewById(R.id.routerFWUpgradeBtn)}, new String[]{"Upgrade now"});   // in the newer version's panel
        a.findViewById(R.id.routerFWUpgradeBtn).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.blackDialogYes).performClick();
        until("Device.DeviceInfo", "SoftwareVersion", "V2.0");
    }

    @Test
    public void firmwareCheckRefusedAfterARestartShowsTheError() throws Exception {
        new lib.zte.router.business.RouterManage(lan.cpe).reboot(null);   // a restart ends the phone's session
        waitFor(() -> lan.router.reboots() == 1);
        Robolectric.buildActivity(RouterFWUpgradeActivity.class).setup();
        // Only a dialog that has a message_2 view counts, which tells the error dialog apart from
        // a loading one.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.message_2) != null);   // the error dialog, not endless loading
    }

    @Test
    public void aBlacklistLongerThanOneReadIsListedWhole() throws Exception {
        // Seeds 80 blocked devices, each with a distinct MAC whose last byte is i as two hex
        // digits: 10 becomes "0a" and 80 becomes "50".
        for (int i = 1; i <= 80; i++) {
            lan.router.set("Device.Acl." + i, "Alias", "blocked-device-" + i);
            lan.router.set("Device.Acl." + i, "MAC", String.format("aa:bb:cc:00:00:%02x", i));
        }
        final BlackActivity black = Robolectric.buildActivity(BlackActivity.class).setup().get();
        // All 80 must reach the adapter.
        waitFor(() -> black.listView.getAdapter().getCount() == 80);
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")   // a phone's screen
    public void gameAccelerationOpensItsPageForThisRouter() {
        Activity a = Robolectric.buildActivity(RouterNetGameAcceleActivity.class).setup().get();
        WebView web = (WebView) a.findViewById(R.id.webview);
        assertTrue(shadowOf(web).getLastLoadedUrl().contains("gwSn=" + lan.router.oid + "&"));
        blueBar(a, a.getString(R.string.router_yy_title));
    }

    @Test
    public void diagnosisOpensWifiStrengthWhichShowsTheRadiosPower() throws Exception {
        // Both radios report PowerUpEnable "true" with TxPower "1", the state the strength page is
        // expected to show as its high mode.
        for (String radio : new String[]{"Device.WiFi.Radio.1", "Device.WiFi.Radio.2"}) {
            lan.router.set(radio, "PowerUpEnable", "true");
            lan.router.set(radio, "TxPower", "1");
        }
        final Activity diagnosis = Robolectric.buildActivity(RouterOptimizteActivity.class).setup().get();
        // The strength row appears only after the router's answer, so it is awaited before the
        // page is measured.
        waitFor(() -> diagnosis.findViewById(R.id.wifi_strength_setting_layout).isShown());   // shown once the router tells it can
        frame();
        rowsShow(new View[] {diagnosis.findViewById(R.id.onekey_optimizte_layout), diagnosis.findViewById(R.id.wifi_strength_setting_layout)},
                new String[] {"Optimise Wi-Fi in one tap", "Wi-Fi signal strength"});
        RouterHomeScreensTest.tap(diagnosis.findViewById(R.id.wifi_strength_setting_layout));
        // The strength page is built from the intent the diagnosis row started.
        final RouterWiFiStrengthActivity strength = Robolectric.buildActivity(RouterWiFiStrengthActivity.class,
                shadowOf(diagnosis).getNextStartedActivity()).setup().get();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return strength.getString(R.string.router_wifi_strength_mode_high).equals(strength.modeText.getText().toString());
            }
        });
        frame();
        rowsShow(new View[] {strength.findViewById(R.id.ly_total)}, new String[] {strength.getString(R.string.router_wifi_strength_mode_high_tip)});
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")   // a phone's screen
    public void oneKeyOptimiseSetsItOnTheRadioAndShowsTheResult() throws Exception {
        // The diagnosis page here is only used to start the one-tap optimise page through its row.
        Activity diagnosis = Robolectric.buildActivity(RouterOptimizteActivity.class).setup().get();
        diagnosis.findViewById(R.id.onekey_optimizte_layout).performClick();
        final OneKeyOptimizeWlan o = Robolectric.buildActivity(OneKeyOptimizeWlan.class,
                shadowOf(diagnosis).getNextStartedActivity()).setup().get();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // m_2GRadio being set means the radio state has been read, so the optimise button
                // is ready to act.
                return o.wlanManage.m_2GRadio != null;
            }
        });
        frame();
        rowsShow(new View[] {o.topTipText, o.optimizeLayout}, new String[] {"Tap Optimise", "Optimise"});
        // The steps advance by looper time rather than frames, so waitFor's condition is what lets
        // them run to the end.
        RouterHomeScreensTest.tap(o.optimizeLayout); // the radar's ticks (looper time, no frames) drive the steps
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return o.resultText.getVisibility() == View.VISIBLE;
            }
        });
        // The optimise must have been written to Device.WiFi.Radio.1 as OneKeyOptimize "true".
        assertEquals("true", lan.router.get("Device.WiFi.Radio.1", "OneKeyOptimize"));
        assertEquals("100", o.percentText.getText().toString());
        frame();
        rowsShow(new View[] {o.percentLayout, o.findViewById(R.id.trigger1), o.findViewById(R.id.trigger4)},
                new String[] {"100", o.getString(R.string.onekey_over_step1), o.getString(R.string.onekey_over_step4)});
        assertTrue(!o.optimizeLayout.isShown() && !o.topTipText.isShown());
    }

    /**
     * Writes one parental control rule to Device.PCUser.1 as name and value pairs: ChildId is a
     * MAC, Week "31", and 20:00 to 22:00 from the hour and minute pairs.
     */
    void seedRule() {
        String[][] rule = {{"ChildId", "aa:bb:cc:00:00:01"}, {"Name", "homework"}, {"Alias", "kid-tablet"}, {"Enable", "1"},
                {"FilterMode", "0"}, {"Week", "31"}, {"StartHour", "20"}, {"StartMin", "0"}, {"EndHour", "22"}, {"EndMin", "0"}};
        for (String[] v : rule) {
            lan.router.set("Device.PCUser.1", v[0], v[1]);
        }
    }

    /**
     * Setting a ParentCtrlVersion selects the newer parental control page, where the device count
     * must come to contain "1" for the seeded rule.
     */
    @Test
    public void parentalControlListsTheRoutersRules() throws Exception {
        lan.router.set("Device.PCEnableMode", "Enable", "1");
        lan.router.set("Device.PCEnableMode", "ParentCtrlVersion", "Version_Add_Alias_20170117");
        seedRule();
        final Activity parental = Robolectric.buildActivity(NewParentControlActivity.class).setup().get();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                TextView num = (TextView) parental.findViewById(R.id.parent_control_device_num);
                // findViewById is checked for null because the count view may not exist until that
                // layout is in place.
                return num != null && num.getText().toString().contains("1");
            }
        });
    }

    /** The parental control page of a router with the older rules, once it lists the one seeded rule. */
    Activity olderParentalRulesWithOneRule() throws Exception {
        // Callers set Device.PCEnableMode's Enable before calling; this helper seeds only the
        // rule, and with no ParentCtrlVersion the page takes the older rule list.
        seedRule();
        final Activity parental = Robolectric.buildActivity(NewParentControlActivity.class).setup().get();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                ListView rules = (ListView) parental.findViewById(R.id.id_listview);
                // The list view and its adapter may be missing until the older layout and data are
                // in place, hence each null check.
                return rules != null && rules.getAdapter() != null && rules.getAdapter().getCount() == 1;
            }
        });
        return parental;
    }

    @Test
    public void aRouterWithTheOlderParentalControlGetsTheOldRuleList() throws Exception {
        lan.router.set("Device.PCEnableMode", "Enable", "1"); // no ParentCtrlVersion: the older rules
        final Activity parental = olderParentalRulesWithOneRule();
        ListView rules = (ListView) parental.findViewById(R.id.id_listview);
        View row = rules.getAdapter().getView(0, null, rules);
        // In the older list the row's name shows the rule's ChildId MAC, not its Alias.
        assertEquals("aa:bb:cc:00:00:01", ((TextView) row.findViewById(R.id.parentName)).getText().toString());
        assertEquals("Tuesday, Wednesday, Thursday, Friday, Saturday", ((TextView) row.findViewById(R.id.parentWeek)).getText().toString());   // Week 31
    }

    @Test
    public void theOlderParentalRuleEditorKeepsThePickedTime() throws Exception {
        lan.router.set("Device.PCEnableMode", "Enable", "1"); // the older rules: their wheels run 08-24 and 00-50 in steps of 10
        final Activity parental = olderParentalRulesWithOneRule();
        // Add opens the editor for a new rule, whose start time begins at 08 : 00.
        parental.findViewById(R.id.add).performClick();   // a new rule: it starts at 08 : 00
        // The editor is built from the intent the list page started, so it gets the same extras a
        // real tap gives it.
        Activity editor = Robolectric.buildActivity(com.talletia.smartrouter.activity.ParentEditActivity.class, shadowOf(parental).getNextStartedActivity()).setup().get();
        editor.findViewById(R.id.startTime).performClick();
        Dialog wheels = ShadowDialog.getLatestDialog();
        RouterLanBackupTest.drag((WheelView) wheels.findViewById(R.id.hours), 2);   // 08 +2 hours, 00 +3 steps of 10 minutes
        RouterLanBackupTest.drag((WheelView) wheels.findViewById(R.id.mins), 3);
        wheels.findViewById(R.id.ok).performClick();
        // 08 + 2 is 10 and 00 + 3 steps of 10 is 30, shown with spaces around the colon.
        assertEquals("10 : 30", ((TextView) editor.findViewById(R.id.startTime)).getText().toString());
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")   // a phone's screen
    public void phoneBackupPicksTheRoutersUsbDisk() throws Exception {
        // DiskIndex "1" is what the USB row shows after the router_backup_usb_index text.
        lan.router.set("Device.AppBackup.1", "DiskIndex", "1");
        lan.router.set("Device.AppBackup.1", "DiskPath", "/mnt/usb1_1");
        lan.router.set("Device.AppBackup.1", "Capacity", "8589934592");
        lan.router.set("Device.AppBackup.1", "Available", "1073741824");
        final RouterPhoneBackupActivity backup = Robolectric.buildActivity(RouterPhoneBackupActivity.class).setup().get();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return (backup.getString(R.string.router_backup_usb_index) + "1").equals(backup.usbText.getText().toString());
            }
        });
        rowsShow(new View[]{backup.findViewById(R.id.selected_directory), backup.findViewById(R.id.chose_usb), backup.findViewById(R.id.show_backup),
                backup.findViewById(R.id.upload)}, new String[]{"Folders to back up", "Back up to", "Browse the backup", "Back up now"});
        // The cancel and directory-picker rows stay hidden while no backup runs and no folder is
        // being picked.
        assertTrue(!backup.findViewById(R.id.cancel_upload).isShown() && !backup.findViewById(R.id.select_directory).isShown());
        // browsing the backup, as its row opens it: the screen's own toolbar is the action bar
        BrowsePhoneBackupActivity browse = Robolectric.buildActivity(BrowsePhoneBackupActivity.class,
                new android.content.Intent().putExtra("rsync_path", "/mnt/usb1_1")).setup().get();
        // The browse page must have a support action bar, set from its own toolbar.
        org.junit.Assert.assertNotNull(browse.getSupportActionBar());
        // The grid cell layout is inflated on its own, and its video mark must carry a drawable.
        org.junit.Assert.assertNotNull(((android.widget.ImageView) View.inflate(browse, R.layout.item_router_backup_image_grid, null).findViewById(R.id.video_tag)).getDrawable());   // a video cell's mark
    }
}
