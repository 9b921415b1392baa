/*
 * Checks, with real fonts, that the camera time-zone picker and the Wi-Fi network picker lay out a
 * toolbar holding the title above a RecyclerView. The list's first two rows must be fully visible
 * and show the expected words. Each test reaches its picker by the app's own path: the time-zone
 * row of the settings menu, or the Smart Config hint and then the Wi-Fi page. Each next activity
 * is taken from the shadow's started intents and opened with the inherited `open`.
 * `twoRowsUnderToolbar` holds the shared geometry checks and returns the two row views for checks
 * specific to each test.
 */
package com.welvitor.homecare.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.talletia.smartrouter.screens.RouterAndQrLayoutsTest.top;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.welvitor.homecare.R;
import com.welvitor.homecare.activity.CameraSettingsActivity;
import com.welvitor.homecare.activity.CameraTimezoneSetting;
import com.welvitor.homecare.activity.SelectWiFiActivity;
import com.welvitor.homecare.activity.SettingActivity;
import com.welvitor.homecare.activity.SmartConfig.SmartConfig_hint;
import com.welvitor.homecare.activity.SmartConfig.SmartConfig_wifi;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowScanResult;

/** The time-zone and Wi-Fi pickers list their items under their toolbar, no row view on the page. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)   // text measured with real fonts
public class PickerPagesTest extends CameraFlowBase {

    /** The toolbar, holding the title, comes first; the list's first two rows show whole below it with these words. */
    static View[] twoRowsUnderToolbar(Activity page, RecyclerView list, int text, String... words) {
        // Idling 100 ms lets the RecyclerView lay out its children before any position or height
        // is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));   // a frame
        View toolbar = page.findViewById(R.id.toolbar_actionbar_portrait), title = page.findViewById(R.id.myTitle);
        // `top` compares positions on the screen. The title must be a direct child of the toolbar,
        // visible and with height.
        assertTrue(top(toolbar) < top(list) && title.getParent() == toolbar && title.isShown() && title.getHeight() > 0);
        View[] rows = {list.getChildAt(0), list.getChildAt(1)};
        for (int i = 0; i < 2; i++) {
            TextView word = (TextView) rows[i].findViewById(text);
            // A row bottom within the list's height means the list does not clip the row at its
            // lower edge.
            assertTrue(word.isShown() && word.getHeight() > 0 && rows[i].getBottom() <= list.getHeight());
            // Each row starts at or below the toolbar's bottom edge and ends within the window's
            // decor view.
            assertTrue(top(toolbar) + toolbar.getHeight() <= top(rows[i]) && top(rows[i]) + rows[i].getHeight() <= page.getWindow().getDecorView().getHeight());
            assertEquals(words[i], word.getText().toString());
        }
        // A lookup across the whole page returns the first view with that id. Finding row 0's view
        // shows that no view before the list uses the id.
        assertEquals(rows[0].findViewById(text), page.findViewById(text));   // none on the page
        return rows;
    }

    @Test
    public void timeZonePageListsZonesUnderItsToolbar() throws Exception {
        CameraSettingsActivity menu = settingsMenu(main(), CAMERA);
        SettingActivity base = CameraSettingsShownAgainTest.page(menu, R.id.settings_base_layout);
        base.findViewById(R.id.settings_timezone_layout).performClick();
        Intent zones = shadowOf(base).getNextStartedActivity();
        // A copy of the zone names the settings page sends in the Intent under `timezoneList`.
        ArrayList<String> names = new ArrayList<>(zones.getStringArrayListExtra("timezoneList"));
        CameraTimezoneSetting page = open(CameraTimezoneSetting.class, zones);
        // The picker puts the current zone, as the settings page shows it, in row 0. The first
        // name from the Intent therefore appears in row 1.
        View[] rows = twoRowsUnderToolbar(page, (RecyclerView) page.findViewById(R.id.timezone_recyclerview), R.id.timezone_title,
                CameraSettingsShownAgainTest.text(base, R.id.setting_timezone_current_tv), names.get(0));   // the current zone first
        // Each zone row also has a GMT offset label, whose text starts with "GMT".
        assertTrue(((TextView) rows[1].findViewById(R.id.timezone_gmt)).getText().toString().startsWith("GMT"));
    }

    @Test
    public void wifiPickerListsNetworksUnderItsToolbar() throws Exception {
        CameraNetworkTest.onWifi();
        // The coarse location permission is granted so the app can read the WifiManager's scan
        // results.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_COARSE_LOCATION);
        // Two scans: "Neighbour" at -80 dBm and "HomeNet" at -40 dBm. The picker must reverse this
        // order and list HomeNet first.
        shadowOf((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE)).setScanResults(new ArrayList<>(Arrays.asList(
                ShadowScanResult.newInstance("Neighbour", "aa:bb:cc:00:00:09", "[ESS]", -80, 2412),
                ShadowScanResult.newInstance("HomeNet", "aa:bb:cc:00:00:08", "[WPA2-PSK-CCMP][ESS]", -40, 2437))));
        SmartConfig_hint hint = open(SmartConfig_hint.class, new Intent().putExtra("oid", CAMERA)
                .putExtra("capability", CameraNetworkTest.model("{\"type\":\"C320\"}")));
        hint.gotoWifiButton.performClick();
        SmartConfig_wifi wifi = open(SmartConfig_wifi.class, shadowOf(hint).getNextStartedActivity());
        ((TextView) wifi.findViewById(R.id.ssid_name)).setText("HomeNet");
        wifi.findViewById(R.id.go_systemWifi).performClick();
        shadowOf(Looper.getMainLooper()).idle();   // the permission's answer
        SelectWiFiActivity page = open(SelectWiFiActivity.class, shadowOf(wifi).getNextStartedActivity());
        View[] rows = twoRowsUnderToolbar(page, page.wifiList, R.id.ssid_name, "HomeNet", "Neighbour");   // strongest first
        View chosen = rows[0].findViewById(R.id.selected), mode = rows[0].findViewById(R.id.mode);
        // Only the row for HomeNet shows the selection mark, and that row's security mode view has
        // width.
        assertTrue(chosen.isShown() && chosen.getHeight() > 0 && mode.isShown() && mode.getWidth() > 0 && !rows[1].findViewById(R.id.selected).isShown());
    }
}
