/*
 * Robolectric tests of the add-lock flow in BindLockActivity, driven by clicks against a
 * LockGateway started on port 8002, with the main looper idled after each click so the work it
 * posted runs before the next view is looked up. The wired test waits for the static hostList to
 * fill from the LAN search, then checks the result fragment and its list. The wireless test
 * answers the label scan by hand and makes the app see a Wi-Fi connection to the gateway's hot
 * spot. It then walks the network choice and the password dialog until the gateway reports the
 * network and password it received. The gateway is a field so the @After method can stop whichever
 * one a test started, even when an assertion fails midway.
 */
package com.talletia.smartlock.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListView;

import com.talletia.smartlock.activity.BindLockActivity;
import com.talletia.smartlock.fragment.LockSearchHostResultFragment;
import com.welvitor.homecare.R;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.LockGateway;

/**
 * Add a lock: choose a wired gateway, search the LAN (UDP 8002, answers on 8008) and find the
 * gateway stand-in in the result list.
 */
@RunWith(RobolectricTestRunner.class)
public class LockAddLockSearchTest extends LockTestBase {
    /**
     * Null until a test creates it; a test that fails before that point leaves it null.
     */
    LockGateway gateway;

    @After
    public void stopGateway() {
        // Guards tests that end before any gateway was created.
        if (gateway != null) {
            gateway.stop();
        }
    }

    @Test
    public void gatewayIsFoundOnTheLan() throws Exception {
        gateway = new LockGateway("GW0001", "HN100", "AA:BB:CC:00:00:01").bind("0.0.0.0");
        gateway.start(8002);
        BindLockActivity a = Robolectric.buildActivity(BindLockActivity.class).setup().get();
        a.findViewById(R.id.connect_new_host).performClick();
        // Each click posts work to the main looper; idling runs it so the next page's views exist
        // before findViewById.
        shadowOf(Looper.getMainLooper()).idle();
        a.findViewById(R.id.wire_host).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        a.findViewById(R.id.ready).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // hostList is filled by the search after the click returns, so it is polled through
        // LockTestBase.waitFor instead of being checked at once.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !BindLockActivity.hostList.isEmpty();
            }
        });
        assertEquals("GW0001", BindLockActivity.hostList.get(0).optString("proxyId"));
        // A positive searches() count shows the list entry came from the gateway being queried.
        assertTrue(gateway.searches() > 0);
        // Advancing the main looper's clock four seconds lets delayed work run, so the result
        // fragment is showing; its adapter must then hold exactly one row, the single gateway.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertTrue(a.getSupportFragmentManager().findFragmentByTag("fragment") instanceof LockSearchHostResultFragment);
        assertEquals(1, ((ListView) a.findViewById(R.id.gateway_list_view)).getAdapter().getCount());
    }

    /**
     * A wireless gateway's label scanned: its hot-spot tip page shows its rows with their words, then, on the hot spot, the Wi-Fi choice its list and button.
     * The list holds the networks the gateway sees; the one chosen, with its password, goes to the gateway from the joining page.
     */
    @Test
    public void wirelessGatewayStepsShowTheirWords() throws Exception {
        BindLockActivity a = Robolectric.buildActivity(BindLockActivity.class).setup().get();
        a.findViewById(R.id.connect_new_host).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        LockListsShowEveryItemTest.rowSays(a.findViewById(R.id.wireless_host), a.getString(R.string.lkpage_wireless_host));
        // Camera permission is granted first so that the wireless row's click starts the label
        // scanner for a result.
        shadowOf(a.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
        a.findViewById(R.id.wireless_host).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The scan is answered by hand with RESULT_OK and a "data" extra holding the label text,
        // as the scanner returns it.
        org.robolectric.shadows.ShadowActivity.IntentForResult scan = shadowOf(a).getNextStartedActivityForResult();
        shadowOf(a).receiveResult(scan.intent, android.app.Activity.RESULT_OK, new android.content.Intent().putExtra("data", "label"));
        shadowOf(Looper.getMainLooper()).idle();
        LockListsShowEveryItemTest.rowSays(a.findViewById(R.id.reset_wireless_tip), a.getString(R.string.lkpage_reset_wireless_tip));
        for (int id : new int[]{R.id.connect_wifi_tip, R.id.ensure_done, R.id.not_connect_wifi}) {
            LockListsShowEveryItemTest.whole(a.findViewById(id));
        }
        assertEquals(a.getString(R.string.lkpage_wireless_connected), ((android.widget.TextView) a.findViewById(R.id.ensure_done)).getText().toString());
        assertTrue(!((android.widget.TextView) a.findViewById(R.id.connect_wifi_tip)).getText().toString().contains("%1$s"));   // no raw placeholder

        android.app.Application app = a.getApplication();   // the phone on the gateway's hot spot
        // The connectivity, SSID and DHCP shadows together make the app see the phone on the
        // gateway's hot spot; they are set before ensure_done is clicked because the page that
        // follows reads them.
        shadowOf(app.getSystemService(android.net.ConnectivityManager.class)).setActiveNetworkInfo(org.robolectric.shadows.ShadowNetworkInfo.newInstance(
                android.net.NetworkInfo.DetailedState.CONNECTED, android.net.ConnectivityManager.TYPE_WIFI, 0, true, android.net.NetworkInfo.State.CONNECTED));
        android.net.wifi.WifiInfo wifi = org.robolectric.shadows.ShadowWifiInfo.newInstance();
        shadowOf(wifi).setSSID("HNA200_01");
        shadowOf(app.getSystemService(android.net.wifi.WifiManager.class)).setConnectionInfo(wifi);
        android.net.DhcpInfo dhcp = new android.net.DhcpInfo();
        dhcp.gateway = 0x0300007f;   // 127.0.0.3: the hot spot's address, where the scan asks
        shadowOf(app.getSystemService(android.net.wifi.WifiManager.class)).setDhcpInfo(dhcp);
        // sees() gives the gateway two networks, Home and Guest, in the order the row checks below
        // expect.
        gateway = new LockGateway("GW0002", "HNA200", "AA:BB:CC:00:00:02").bind("127.0.0.3").sees("Home", true).sees("Guest", false);
        gateway.start(8002);
        System.setProperty("homecare.lock.broadcastHost", "127.0.0.3");   // the app's OK to the list reaches the gateway
        a.findViewById(R.id.ensure_done).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(a.getSupportFragmentManager().findFragmentByTag("fragment") instanceof com.talletia.smartlock.fragment.LockScanWiFiHotFragment);
        LockListsShowEveryItemTest.whole(a.findViewById(R.id.connect_wifi));
        assertTrue(a.findViewById(R.id.wifi_list).isShown() && !a.findViewById(R.id.scan_wifi_error_tip).isShown());
        ListView list = a.findViewById(R.id.wifi_list);
        // The Wi-Fi list fills only after the gateway answers, so a count of 2 is awaited.
        waitFor(() -> list.getAdapter().getCount() == 2);
        for (int i = 0; i < 2; i++) {
            assertEquals(new String[]{"Home", "Guest"}[i], ((android.widget.TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.wifi_ssid)).getText().toString());
        }
        // Selecting row 0 picks Home; the next line builds row 0 anew, with no convertView, to
        // check that its selected mark is drawn.
        shadowOf(list).performItemClick(0);
        assertTrue(((android.widget.ImageView) list.getAdapter().getView(0, null, list).findViewById(R.id.wifi_selected)).getDrawable() != null);   // its mark
        a.findViewById(R.id.connect_wifi).performClick();   // Home asks its password
        // The dialog is taken right after the click, since getLatestDialog returns the most
        // recently created dialog.
        android.app.Dialog ask = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        shadowOf(Looper.getMainLooper()).idle();
        android.widget.TextView name = ask.findViewById(R.id.wifi_ssid);
        android.widget.EditText pass = ask.findViewById(R.id.wifi_password);
        int wide = a.getResources().getDisplayMetrics().widthPixels * 6 / 7;   // as the code sets the window
        // One pixel of slack allows for rounding; with a width of 1080 pixels, 1080 * 6 / 7 is 925
        // in integer division, so a decor width of 925 or 926 passes.
        assertTrue(Math.abs(ask.getWindow().getDecorView().getWidth() - wide) <= 1 && name.getLineCount() == 1 && "Home".equals(name.getText().toString()));
        assertTrue(pass.getWidth() > wide / 2 && a.getString(R.string.lkpage_wifi_password_hint).equals(pass.getHint().toString()));
        assertTrue(((android.widget.ImageView) ask.findViewById(R.id.btn_see)).getDrawable() != null);   // view_on beside the field
        pass.setText("home-pass");
        ask.findViewById(R.id.join).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(a.getSupportFragmentManager().findFragmentByTag("fragment") instanceof com.talletia.smartlock.fragment.LockWirelessHostConnectWiFiFragment);
        // wifi() holds what the joining page sent; it is polled until it equals the chosen SSID
        // and the typed password.
        waitFor(() -> java.util.Arrays.asList("Home", "home-pass").equals(gateway.wifi()));
    }
}
