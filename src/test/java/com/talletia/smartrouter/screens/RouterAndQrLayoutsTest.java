package com.talletia.smartrouter.screens;

import static com.talletia.smartrouter.RouterStandin.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import java.time.Duration;

import com.google.gson.Gson;
import com.talletia.smartrouter.ConnectDeviceDetailActivity;
import com.talletia.smartrouter.RouterSettingsActivity;
import com.talletia.smartrouter.activity.ParentControl.ParentControlSettingActivity;
import com.talletia.smartrouter.RouterStandin;
import com.talletia.smartrouter.fragment.MainRouterFragmentV3;
import com.talletia.smartrouter.fragment.RouterEntranceFragment;
import com.welvitor.homecare.R;
import com.welvitor.homecare.activity.DeviceHomeActivity;
import com.welvitor.homecare.activity.SmartConfig.SmartConfig_hint;
import com.welvitor.homecare.activity.SmartConfig.SmartConfig_orcode_result;
import com.welvitor.homecare.activity.SmartConfig.SmartConfig_wifi;
import com.welvitor.homecare.entity.DevHost.RouterHost;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import lib.zte.homecare.entity.DevData.Camera.CameraModel;

/** The Wi-Fi QR page, the router's settings and its home show their views at full size, with
 *  their words, and hide what their code hides. */
@RunWith(RobolectricTestRunner.class)
public class RouterAndQrLayoutsTest {
    /**
     * Only openHome sets these fields. tearDown unlists and stops the router only when host is
     * set, so the QR tests, which never call openHome, skip it.
     */
    RouterStandin lan;
    RouterHost host;

    @After
    public void tearDown() {
        if (host != null) {
            lan.unlist(host);
        }
    }

    /** The router's home from its row, the router with two attached devices, once on line. */
    DeviceHomeActivity openHome() throws Exception {
        // homeWithOneDevice gives Host.1, kid-tablet with IfType 1. The loop adds Host.2, phone
        // with IfType 2, so the home's list should hold kid-tablet first and phone second.
        lan = new RouterStandin().homeWithOneDevice();
        for (String[] kv : new String[][] {{"Alias", "phone"}, {"MAC", "aa:bb:cc:00:00:02"}, {"IPAddress", "127.0.5.21"}, {"IfType", "2"},
                {"HostName", "phone"}, {"OnlineDuration", "60"}, {"LastLoginTime", "2026-12-16 05:10:00"}, {"Upstream", "1"},
                {"Downstream", "1"}, {"UpRate", "1KB/s"}, {"DownRate", "1KB/s"}}) {
            lan.router.set("Device.Host.2", kv[0], kv[1]);   // a second attached device
        }
        // listedHost starts the router, logs in and adds the host to the device list. The host is
        // kept so that tearDown can take it off again.
        host = lan.listedHost();
        // The home activity is started through the application. Its recorded intent is then read
        // from the application's shadow and built into an activity.
        DeviceHomeActivity.startCamerHomeActivity(RuntimeEnvironment.getApplication(), lan.router.oid, RouterEntranceFragment.class);
        final DeviceHomeActivity home = Robolectric.buildActivity(DeviceHomeActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        waitFor(() -> lan.cpe.isOnline());
        return home;
    }

    /**
     * getLocationInWindow fills an array with x then y, so index 1 is the view's top within the
     * window. Comparing it across views gives their vertical order.
     */
    public static int top(View v) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        return at[1];
    }

    /**
     * A view counts as shown only if it and every ancestor are visible and it has been laid out
     * with a nonzero height. The id must exist in the layout, otherwise v is null and the call
     * throws.
     */
    static boolean shown(Activity a, int id) {
        View v = a.findViewById(id);
        return v.isShown() && v.getHeight() > 0;
    }

    /** The Wi-Fi QR page from the setup hint, for a C320 and the network HomeNet. */
    static SmartConfig_orcode_result qrPage() {
        System.setProperty("homecare.mdns.interface", "127.0.0.1");
        // The capability passed on to the hint screen is parsed from JSON: model C320 with the
        // qrcodeconfig feature set to 1.
        CameraModel qr = new Gson().fromJson("{\"type\":\"C320\",\"features\":{\"qrcodeconfig\":1}}", CameraModel.class);
        SmartConfig_hint hint = Robolectric.buildActivity(SmartConfig_hint.class,
                new Intent().putExtra("oid", "HN1A12345678901").putExtra("capability", qr)).setup().get();
        hint.gotoWifiButton.performClick();
        SmartConfig_wifi wifi = Robolectric.buildActivity(SmartConfig_wifi.class, shadowOf(hint).getNextStartedActivity()).setup().get();
        ((TextView) wifi.findViewById(R.id.ssid_name)).setText("HomeNet");
        ((TextView) wifi.findViewById(R.id.ssid_password)).setText("secret99");
        wifi.findViewById(R.id.button_goto_result).performClick();
        SmartConfig_orcode_result page = Robolectric.buildActivity(SmartConfig_orcode_result.class,
                shadowOf(wifi).getNextStartedActivity()).setup().get();
        // The posted work of the newly built page runs before any assertion reads its views.
        shadowOf(Looper.getMainLooper()).idle();
        return page;
    }

    @Test
    public void wifiQrPageShowsOnlyItsSearchWhileSearching() throws Exception {
        SmartConfig_orcode_result page = qrPage();
        // Before any search, the QR image must be more than 100 pixels tall, with the next and
        // Wi-Fi error views shown. None of the success, finish or retry buttons may show.
        assertTrue(shown(page, R.id.OrImage) && page.orImage.getHeight() > 100 && shown(page, R.id.next) && shown(page, R.id.wifi_error));
        assertFalse(shown(page, R.id.button_succ) || shown(page, R.id.button_finish_OK) || shown(page, R.id.button_finish_retry));
        page.nextButton.performClick();   // the search runs
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(page, R.id.background_img) && shown(page, R.id.device_img));
        for (int id : new int[] {R.id.OrImage, R.id.next, R.id.wifi_error, R.id.auto_connect, R.id.button_succ, R.id.button_finish_OK,
                R.id.button_finish_retry}) {
            assertFalse(shown(page, id));
        }
        // Ends the search that the next button started so it does not keep running after the test.
        page.stopJmdns();
    }

    @Test
    public void wifiQrPageOffersFinishAndRetryWhenNoCameraAnswers() throws Exception {
        SmartConfig_orcode_result page = qrPage();
        page.nextButton.performClick();
        // Advances the main looper's clock by 121 seconds without waiting in real time, so the
        // page's delayed timeout work runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(121));   // the search times out
        int[] buttons = {R.id.button_finish_OK, R.id.button_finish_retry};
        String[] words = {"Finish", "Try again"};
        for (int i = 0; i < 2; i++) {
            assertTrue(shown(page, buttons[i]));
            assertEquals(words[i], ((TextView) page.findViewById(buttons[i])).getText().toString());
        }
        // Retry must lead back to the setup hint screen.
        RouterHomeScreensTest.tap(page.finishRetryButton);
        assertEquals(SmartConfig_hint.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")   // a phone's screen
    public void routerSettingsRowsCarryTheirWords() throws Exception {
        final DeviceHomeActivity home = openHome();
        lan.cpe.setBind(true);
        // Calls the home fragment's menu handler directly with a menu item that carries the
        // settings id, instead of going through the toolbar's menu.
        RouterHomeScreensTest.fragment(home, MainRouterFragmentV3.class).myOnOptionsItemSelected(new RoboMenuItem(R.id.camer_setting));
        RouterSettingsActivity settings = Robolectric.buildActivity(RouterSettingsActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));   // a frame (the router screens pause them)
        int[] rows = {R.id.settings_router_network, R.id.common_layout, R.id.settings_router_restart, R.id.settings_router_unbind};
        int[] words = {R.string.router_settings_network, R.string.router_settings_common, R.string.router_settings_restart,
                R.string.router_settings_unbind};
        View toolbar = settings.findViewById(R.id.toolbar_actionbar_portrait);
        for (int i = 0; i < rows.length; i++) {
            View row = settings.findViewById(rows[i]);
            // Four checks per row: it is shown, it is at least 40 pixels tall, its top is at or
            // below the toolbar's bottom, and its bottom is within the root view, so it is fully
            // on screen.
            assertTrue(row.isShown() && row.getHeight() >= 40 && top(toolbar) + toolbar.getHeight() <= top(row)
                    && top(row) + row.getHeight() <= row.getRootView().getHeight());   // below the toolbar, on screen
            assertTrue(RouterHomeScreensTest.shows(row, settings.getString(words[i])));
        }
        View toggle = settings.findViewById(R.id.settings_router_lamp_toggle);
        // The lamp toggle must sit directly inside the lamp switch row.
        assertEquals(settings.findViewById(R.id.settings_router_lamp_switch), toggle.getParent());
        assertTrue(toggle.isShown() && toggle.getHeight() > 0);
    }

    @Test
    public void routerHomeListsBothDevicesAtFullSize() throws Exception {
        final DeviceHomeActivity home = openHome();
        final RecyclerView list = (RecyclerView) home.findViewById(R.id.view_user_list);
        // Both conditions are needed: the adapter must hold the two hosts, and the list must have
        // laid out both as child views.
        waitFor(() -> list.getAdapter().getItemCount() == 2 && list.getChildCount() == 2);
        View page = RouterHomeScreensTest.fragment(home, MainRouterFragmentV3.class).getView();
        for (int i = 0; i < 2; i++) {
            View row = list.getChildAt(i);
            TextView name = (TextView) row.findViewById(R.id.accessDeviceName);
            // getBottom is measured from the list's own top, so the row must end inside the list.
            // The next check adds the list's window top to place the row's bottom on the screen.
            assertTrue(name.isShown() && name.getHeight() > 0 && row.getBottom() <= list.getHeight());
            assertTrue(top(list) + row.getBottom() <= page.getRootView().getHeight());   // on screen
            assertEquals(i == 0 ? "kid-tablet" : "phone", name.getText().toString());
        }
        // findViewById returns the first match in tree order. Equality with the first row's name
        // view therefore means no view with that id comes before the list on the page.
        assertEquals(list.getChildAt(0).findViewById(R.id.accessDeviceName), home.findViewById(R.id.accessDeviceName));   // none on the page
        assertFalse(page.findViewById(R.id.loading_tip).isShown() || page.findViewById(R.id.update_layout).isShown());
        assertTrue(((android.widget.ImageView) page.findViewById(R.id.rotate_img)).getDrawable() != null);   // the update banner's ring
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")   // a phone's screen
    public void aDevicesDetailRowsCarryTheirWordsAndItsParentalRuleItsTimes() throws Exception {
        final DeviceHomeActivity home = openHome();
        // These are set on the router after the home is open but before the detail screen is
        // opened, which is what reads the parental control state.
        lan.router.set("Device.PCEnableMode", "Enable", "1");
        lan.router.set("Device.PCEnableMode", "ParentCtrlVersion", "Version_Add_Alias_20170117");
        final RecyclerView list = (RecyclerView) home.findViewById(R.id.view_user_list);
        waitFor(() -> list.getChildCount() == 2);
        list.getChildAt(1).performClick();   // the phone, on Wi-Fi: it can be blocked
        final ConnectDeviceDetailActivity d = Robolectric.buildActivity(ConnectDeviceDetailActivity.class,
                shadowOf(home).getNextStartedActivityForResult().intent).setup().get();
        // The detail screen fills the parental control status only after the router answers, so
        // the wait also requires that text to be non-empty.
        waitFor(() -> shown(d, R.id.parent_control_status_layout) && ((TextView) d.findViewById(R.id.parent_control_status)).length() > 0);
        int[] rows = {R.id.connectDevBlackLayout, R.id.parent_control_status_layout, R.id.start_time_layout, R.id.end_time_layout,
                R.id.week_layout};
        String[] words = {"Block this device", "Parental control", "Start time", "End time", "Repeat"};
        int[] values = {R.id.connectDevBlacklist, R.id.parent_control_status, R.id.start_time, R.id.end_time, R.id.week};
        // For i = 0 and 1 the rows are checked on the detail screen. At i = 2 page switches to the
        // rule's settings screen, which holds the start time, end time and repeat rows.
        Activity page = d;
        for (int i = 0; i < rows.length; i++) {
            if (i == 2) {   // the rule's page, from the parental control row
                RouterHomeScreensTest.tap(d.findViewById(R.id.parent_control_status_layout));
                page = Robolectric.buildActivity(ParentControlSettingActivity.class, shadowOf(d).getNextStartedActivityForResult().intent).setup().get();
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));   // a frame
            }
            View row = page.findViewById(rows[i]);
            assertTrue(row.isShown() && row.getHeight() >= 40 && top(row) + row.getHeight() <= row.getRootView().getHeight());
            // The row must contain its word, and the value view must be a direct child of that
            // row.
            assertTrue(RouterHomeScreensTest.shows(row, words[i]) && page.findViewById(values[i]).getParent() == row);
        }
        RouterHomeScreensTest.tap(page.findViewById(R.id.edit));   // the name's edit mark, tapped, gives way to its clearing mark
        assertTrue(page.findViewById(R.id.clear).isShown() && ((android.widget.ImageView) page.findViewById(R.id.clear)).getDrawable() != null);
        RouterHomeScreensTest.tap(page.findViewById(R.id.start_time_layout));
        // Tapping the start time row must open a dialog that contains an hours picker.
        assertTrue(ShadowDialog.getLatestDialog().isShowing() && ShadowDialog.getLatestDialog().findViewById(R.id.hours) != null);
    }
}
