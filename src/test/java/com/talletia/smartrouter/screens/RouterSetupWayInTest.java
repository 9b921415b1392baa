package com.talletia.smartrouter.screens;

import static com.talletia.smartrouter.RouterStandin.waitFor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ToggleButton;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.zxing.client.android.CaptureActivity;
import com.talletia.smartlock.WifiOperator;
import com.talletia.smartrouter.RouterStandin;
import com.talletia.smartrouter.activity.ConfigRouterCommonActivity;
import com.talletia.smartrouter.fragment.AddSubRouterFragment;
import com.talletia.smartrouter.fragment.ConfigRouterAPFragment;
import com.talletia.smartrouter.fragment.ConfigRouterAPSelectFragment;
import com.talletia.smartrouter.fragment.ConfigRouterModeFragment;
import com.talletia.smartrouter.fragment.ConfigRouterWaitFragment;
import com.talletia.smartrouter.fragment.ConfigRouterWifiFragment;
import com.talletia.smartrouter.fragment.ConfigRouterWifiResultFragment;
import com.talletia.smartrouter.fragment.MainRouterFragmentTop;
import com.talletia.smartrouter.fragment.MainRouterFragmentV3;
import com.talletia.smartrouter.fragment.RouterEntranceFragment;
import com.welvitor.homecare.AppApplication;
import com.welvitor.homecare.R;
import com.welvitor.homecare.device.CameraPagesRowsTest;
import com.welvitor.homecare.activity.AddWiFi10ConfigActivity;
import com.welvitor.homecare.activity.AddWiFiConfigActivity;
import com.welvitor.homecare.activity.DeviceHomeActivity;
import com.welvitor.homecare.entity.DevHost.RouterHost;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import lib.zte.homecare.entity.DevData.Router.Router;
import lib.zte.router.business.CPEManage;
import lib.zte.router.entity.RouterAbility;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import standin.RouterDevice;

/** The way into the router setup wizard (join the router's Wi-Fi, find it by UDP search), the wizard's branches and adding a mesh sub-router. */
@RunWith(RobolectricTestRunner.class)
public class RouterSetupWayInTest {
    RouterStandin lan;

    /** A router on this machine's LAN: the app's TCP port 7777 and UDP search 8887 (broadcast), on every address. */
    RouterStandin onTheLan() throws Exception {
        // bind, tcpPort and searchPort are all set before open(), so they are in place when it
        // opens the sockets.
        lan = new RouterStandin();
        lan.router.bind("0.0.0.0");
        lan.tcpPort = 7777;
        lan.searchPort = 8887;
        lan.open();
        return lan;
    }

    @Before
    public void freshWifiOperator() throws Exception {
        // WifiOperator keeps a static singleton across tests. Nulling it by reflection makes each
        // test build one against its own application; this step throws NoSuchFieldException if the
        // field is renamed.
        Field instance = WifiOperator.class.getDeclaredField("instance"); // holds an earlier test's application Wi-Fi
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @After
    public void stopRouter() {
        // searchRouterList is static on AppApplication. Routers found by UDP search in one test
        // would otherwise still be listed in the next.
        AppApplication.searchRouterList.clear();
        if (lan != null) {
            lan.stop();
        }
    }

    /**
     * This condition for waitFor becomes true once the activity has queued a start intent.
     * peekNextStartedActivity does not consume it, so the test can still take it afterwards with
     * getNextStartedActivity.
     */
    static Callable<Boolean> started(final Activity a) {
        return new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(a).peekNextStartedActivity() != null;
            }
        };
    }

    @Test
    public void theWayInJoinsTheRouterWifiFindsTheRouterAndOpensTheWizard() throws Exception {
        onTheLan();
        Application app = RuntimeEnvironment.getApplication();
        // The location permissions are granted before the activity is built, so its Wi-Fi scan is
        // not refused.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        ScanResult scanned = new ScanResult();
        scanned.SSID = "Router-Setup";
        scanned.capabilities = "[WPA2-PSK-CCMP][ESS]";
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        // The shadow WifiManager returns this single scan result, so "Router-Setup" is a network
        // the phone can see when it joins.
        shadowOf(wifi).setScanResults(Collections.singletonList(scanned));
        AddWiFiConfigActivity way = Robolectric.buildActivity(AddWiFiConfigActivity.class).setup().get();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));   // a frame (the router screens pause them)
        CameraPagesRowsTest.row(way, R.id.ll_wifiname, "Wi-Fi name");   // the config panel's rows, not the search or result panel
        CameraPagesRowsTest.row(way, R.id.ll_wifipassword, "Password");
        // Neither the search panel nor the result panel is shown until Join is clicked.
        assertFalse(way.findViewById(R.id.search_lt).isShown() || way.findViewById(R.id.result_layout).isShown());
        android.widget.ImageView mark = (android.widget.ImageView) View.inflate(way, R.layout.item_search_router_list, null).findViewById(R.id.select);
        // getCurrent returns the drawable for the view's current state. Comparing the drawable
        // before and after setSelected(true) shows that the selected state switches the row's
        // mark.
        Object unchosen = mark.getDrawable().getCurrent();   // a found router's row (more than one found): its mark shows when chosen
        mark.setSelected(true);
        assertTrue(unchosen != mark.getDrawable().getCurrent());
        // With the name field still empty, the click must stop at validation and show the error
        // text rather than start a join.
        CameraPagesRowsTest.row(way, R.id.bind_wifi, "Join this Wi-Fi").performClick();
        assertTrue(way.findViewById(R.id.sn_error_errmsg).isShown()); // no Wi-Fi name: its error under the field
        ((EditText) way.findViewById(R.id.wifi_name)).setText("Router-Setup");
        ((EditText) way.findViewById(R.id.wifi_password)).setText("factory-pass");
        way.findViewById(R.id.bind_wifi).performClick();
        // The wizard is started only after the join succeeds and the search has found the router,
        // so this polls rather than checking once.
        waitFor(started(way));
        assertEquals(ConfigRouterCommonActivity.class.getName(), shadowOf(way).getNextStartedActivity().getComponent().getClassName());
        // WifiConfiguration stores an SSID wrapped in double quotes, so the joined network
        // "Router-Setup" reads back as "\"Router-Setup\"".
        assertEquals("\"Router-Setup\"", wifi.getConfiguredNetworks().get(0).SSID);
        assertTrue(CPEManage.getInstance().getLANCPEDevice().getLogin()); // found by search, logged in
    }

    @Test
    public void onAndroid10ThePhoneJoinsInTheSystemPanelAndTheRouterIsFoundAfter() throws Exception {
        onTheLan();
        // On the Android 10 screen the name and password come in as the "ssid" and "pass" extras,
        // so only the password row is checked below.
        AddWiFi10ConfigActivity way = Robolectric.buildActivity(AddWiFi10ConfigActivity.class,
                new Intent().putExtra("ssid", "Router-Setup").putExtra("pass", "factory-pass")).setup().get();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));   // a frame (the router screens pause them)
        CameraPagesRowsTest.row(way, R.id.ll_wifipassword, "Password");
        assertFalse(way.findViewById(R.id.search_lt).isShown() || way.findViewById(R.id.result_layout).isShown());
        CameraPagesRowsTest.row(way, R.id.bind_wifi, "Join this Wi-Fi").performClick();
        Intent panel = shadowOf(way).getNextStartedActivity();
        // The join opens the system Wi-Fi panel instead of configuring the network itself.
        assertEquals("android.settings.panel.action.WIFI", panel.getAction());
        // Returning RESULT_OK stands for the user having joined in the panel; the search and the
        // wizard launch start only after this result.
        shadowOf(way).receiveResult(panel, Activity.RESULT_OK, null);
        waitFor(started(way));
        assertEquals(ConfigRouterCommonActivity.class.getName(), shadowOf(way).getNextStartedActivity().getComponent().getClassName());
    }

    /** The router's own Wi-Fi, as the Wi-Fi page shows it first. */
    static void factoryWifi(RouterStandin lan) {
        // Device.Wlan points each band at its SSID object: WiFi2G at Radio.1.SSID.1 and WiFi5G at
        // Radio.2.SSID.1. The name and password are stored under those paths.
        lan.router.set("Device.Wlan", "WiFi2G", "Device.WiFi.Radio.1.SSID.1");
        lan.router.set("Device.WiFi.Radio.1.SSID.1", "Name", "Router-2.4G");
        lan.router.set("Device.WiFi.Radio.1.SSID.1", "Password", "factory-pass");
        lan.router.set("Device.Wlan", "WiFi5G", "Device.WiFi.Radio.2.SSID.1");
        lan.router.set("Device.WiFi.Radio.2.SSID.1", "Name", "Router-5G");
        lan.router.set("Device.WiFi.Radio.2.SSID.1", "Password", "factory-pass");
    }

    static Fragment page(ConfigRouterCommonActivity wizard) {
        // The wizard shows each page as the fragment tagged "fragment", so this returns the
        // current page, or null before the first page is added.
        return wizard.getSupportFragmentManager().findFragmentByTag("fragment");
    }

    static Callable<Boolean> on(final ConfigRouterCommonActivity wizard, final Class<?> page) {
        return new Callable<Boolean>() {
            public Boolean call() {
                // isInstance is false for null, so the condition stays false until a page of the
                // given class is current.
                return page.isInstance(page(wizard));
            }
        };
    }

    @Test
    public void theDhcpAndBridgeModesGiveTheRouterTheirLineAndTheNewWifiButNotAShortPassword() throws Exception {
        lan = new RouterStandin();
        factoryWifi(lan);
        lan.start();
        for (int mode : new int[]{R.id.dhcp, R.id.bridge}) {
            final ConfigRouterCommonActivity wizard = Robolectric.buildActivity(ConfigRouterCommonActivity.class).setup().get();
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);   // the first page laid out
            RouterToolboxScreensTest.rowsShow(new View[]{wizard.findViewById(R.id.pppoe), wizard.findViewById(R.id.dhcp), wizard.findViewById(R.id.bridge),
                    wizard.findViewById(R.id.ap), wizard.findViewById(R.id.auto)},
                    new String[]{"Dial-up (PPPoE)", "Automatic IP (DHCP)", "Bridge", "Wireless relay (AP)", "Detect automatically"});
            wizard.findViewById(mode).performClick();
            // A click on DHCP or Bridge goes straight to the Wi-Fi page; for these two modes there
            // is no page asking for line details in between.
            waitFor(on(wizard, ConfigRouterWifiFragment.class));
            final ConfigRouterWifiFragment wifi = (ConfigRouterWifiFragment) page(wizard);
            waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    // The page loads the router's Wi-Fi asynchronously. The 2.4G field holding the
                    // factory name "Router-2.4G" marks that the load has finished.
                    return "Router-2.4G".equals(wifi.ssid24Edit.getText().toString());
                }
            });
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            RouterToolboxScreensTest.rowsShow(new View[]{(View) wifi.ssid24Edit.getParent(), (View) wifi.pwd24Edit.getParent(), wifi.power24Layout},
                    new String[]{"Wi-Fi name", "Password", "Signal strength"});
            // The 5G layout is visible and filled, because factoryWifi also set Radio.2.
            assertTrue(wifi.ssidLayout5.getVisibility() == View.VISIBLE && wifi.ssid5Edit.getText().length() > 0);   // the router's 5G band
            wifi.ssid24Edit.setText("Home");
            // "short" is five characters. Save must reject it with the router_wifi_psw_error toast
            // and leave the router's 2.4G name unchanged, as the next two asserts check.
            wifi.pwd24Edit.setText("short");
            wifi.saveButton.performClick();
            assertEquals(wizard.getString(R.string.router_wifi_psw_error), ShadowToast.getTextOfLatestToast());
            assertEquals("Router-2.4G", lan.router.get("Device.WiFi.Radio.1.SSID.1", "Name"));
            // "home-pass-1" is eleven characters and is accepted, so the save goes through once
            // the signal-power tip is dismissed.
            wifi.pwd24Edit.setText("home-pass-1");
            wifi.saveButton.performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.cancel).performClick(); // signal power tip: "no need"
            waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    return "Home".equals(lan.router.get("Device.WiFi.Radio.1.SSID.1", "Name"));
                }
            });
            // The factory name is restored so that, on the next pass, the wait for "Router-2.4G"
            // in ssid24Edit can succeed again.
            lan.router.set("Device.WiFi.Radio.1.SSID.1", "Name", "Router-2.4G");
        }
        // Both writes survive the loop: the DHCP pass set Connect.1 Type to "2", and the bridge
        // pass set EnableBr to "1".
        assertEquals("2", lan.router.get("Device.Connect.1", "Type")); // DHCP
        assertEquals("1", lan.router.get("Device.Bridge", "EnableBr")); // bridge
        // The static flag on AppApplication is returned to false so that later tests start from
        // that value.
        AppApplication.isConnectWifiDialogActivityRunning = false;
    }

    /** The AP relay mode on 2.4 GHz taking the upstream Wi-Fi's name and password: "Upstream-Net" picked from the router's list, its password typed. */
    ActivityController<ConfigRouterCommonActivity> upstreamPicked() throws Exception {
        // This builds the wizard up to the upstream password dialog and leaves it open; join()
        // then submits it. The controller is returned so callers can also drive the wizard's
        // lifecycle.
        onTheLan();
        // The LAN device must be logged in before the wizard is built, or the AP pages cannot
        // reach the router.
        assertTrue(lan.login());
        // ListAp.1 is the one entry in the router's scan list, so it becomes adapter position 0 on
        // the select page.
        lan.router.set("Device.ListAp.1", "ESSID", "Upstream-Net");
        lan.router.set("Device.ListAp.1", "MacAddr", "AA:BB:CC:DD:EE:01");
        lan.router.set("Device.ListAp.1", "Signal", "-60");
        ActivityController<ConfigRouterCommonActivity> controller = Robolectric.buildActivity(ConfigRouterCommonActivity.class).setup();
        final ConfigRouterCommonActivity wizard = controller.get();
        wizard.findViewById(R.id.ap).performClick();
        waitFor(on(wizard, ConfigRouterAPFragment.class));
        View ap = page(wizard).getView();
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        RouterToolboxScreensTest.rowsShow(new View[]{ap.findViewById(R.id.channel_all_layout), ap.findViewById(R.id.channel5_layout), ap.findViewById(R.id.channel24_layout)},
                new String[]{"2.4G and 5G", "5G only", "2.4G only"});
        // Choosing "2.4G only" is what later makes the router's FreqSupport read "1".
        page(wizard).getView().findViewById(R.id.channel24_layout).performClick();
        ((ToggleButton) page(wizard).getView().findViewById(R.id.config_sync)).setChecked(true); // take the upstream Wi-Fi's name and password
        page(wizard).getView().findViewById(R.id.next).performClick();
        waitFor(on(wizard, ConfigRouterAPSelectFragment.class));
        final ConfigRouterAPSelectFragment select = (ConfigRouterAPSelectFragment) page(wizard);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // RecyclerView binds rows after layout, so row 0 has no view holder until the
                // router's list has arrived and been drawn.
                return select.recyclerView.findViewHolderForAdapterPosition(0) != null;
            }
        });
        RouterToolboxScreensTest.rowsShow(new View[]{select.recyclerView.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.wifi_layout)}, new String[]{"Upstream-Net"});
        select.recyclerView.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.wifi_layout).performClick();
        Dialog pwd = ShadowDialog.getLatestDialog();
        // wifi_layout being null confirms that findViewById is searching the dialog and not a list
        // row.
        assertTrue(pwd.findViewById(R.id.select_ssid_join).isShown() && pwd.findViewById(R.id.wifi_layout) == null);   // the dialog holds no list row
        ((EditText) pwd.findViewById(R.id.select_ssid_pwd)).setText("up-pass-1");
        return controller;
    }

    static void join() {
        // Must follow upstreamPicked, since it clicks the latest dialog, which is the password
        // dialog that method left open.
        ShadowDialog.getLatestDialog().findViewById(R.id.select_ssid_join).performClick();
    }

    static WifiManager upstreamScanned() {
        // The phone now sees only "Upstream-Net", so the router can be rejoined under its new name
        // and found again by search.
        ScanResult upstream = new ScanResult(); // the router now sends the upstream Wi-Fi's name
        upstream.SSID = "Upstream-Net";
        upstream.capabilities = "[WPA2-PSK-CCMP][ESS]";
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifi).setScanResults(Collections.singletonList(upstream));
        // The manager is returned so a caller can check which network was configured.
        return wifi;
    }

    @Test
    public void theApRelayModeJoinsTheChosenUpstreamWifiWaitsForTheRouterAndShowsTheResult() throws Exception {
        final ConfigRouterCommonActivity wizard = upstreamPicked().get();
        join();
        waitFor(on(wizard, ConfigRouterWaitFragment.class));
        // These four values are the router side of the choices made in upstreamPicked: the
        // 2.4G-only band, the picked ESSID, the typed password and the sync toggle.
        assertEquals("1", lan.router.get("Device.ScanFrequence", "FreqSupport")); // 2.4 GHz only
        assertEquals("Upstream-Net", lan.router.get("Device.STAProfile", "ESSID"));
        assertEquals("up-pass-1", lan.router.get("Device.STAProfile", "WPAPSK"));
        assertEquals("true", lan.router.get("Device.Synchroniz", "EnableSynchroniz"));
        WifiManager wifi = upstreamScanned();
        // The result page appears only after the phone has rejoined and the search has found the
        // router again, so this wait covers both.
        waitFor(on(wizard, ConfigRouterWifiResultFragment.class)); // rejoined and found again by search
        ConfigRouterWifiResultFragment result = (ConfigRouterWifiResultFragment) page(wizard);
        assertTrue(result.result.isSuccess());
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        RouterToolboxScreensTest.rowsShow(new View[]{result.getView().findViewById(R.id.bind_router_layout)}, new String[]{"Bind the router to your account"});
        assertEquals("\"Upstream-Net\"", wifi.getConfiguredNetworks().get(0).SSID);
    }

    @Test
    public void theWizardClosedWhileTheRouterComesUpLeavesNoWaitBehindToCrash() throws Exception {
        // Nothing is asserted after this point. The wizard is destroyed while it waits for the
        // router, and the test then stays alive for 20 seconds of wall time, so the destroyed
        // page's pending join and search run out while the test is still running.
        ActivityController<ConfigRouterCommonActivity> wizard = upstreamPicked();
        join();
        waitFor(on(wizard.get(), ConfigRouterWaitFragment.class));
        upstreamScanned();
        wizard.pause().stop().destroy(); // left in the background and reclaimed by the system
        // 20000 ms is 20 seconds from now.
        final long settled = System.currentTimeMillis() + 20000; // the closed page's join and search would be done
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return System.currentTimeMillis() > settled;
            }
        });
    }

    @Test
    public void backFromTheUpstreamListBeforeTheRouterAnswersStaysOnTheApRelayPage() throws Exception {
        ConfigRouterCommonActivity wizard = upstreamPicked().get();
        // While this thread holds lan.router's monitor, per the comment here the router does not
        // answer. Both the join click and the back press therefore happen before any reply can
        // arrive.
        synchronized (lan.router) { // the router answers only once the user has gone back
            join();
            wizard.onBackPressed();
        }
        final long settled = System.currentTimeMillis() + 500;
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // EnableSynchroniz reading "true" shows that the router handled the join. The
                // extra 500 ms gives its late answer time to reach the wizard before the page is
                // checked.
                return "true".equals(lan.router.get("Device.Synchroniz", "EnableSynchroniz")) && System.currentTimeMillis() > settled;
            }
        });
        // The late answer must not move the wizard past the AP page, which is where back left it.
        assertTrue(page(wizard) instanceof ConfigRouterAPFragment);
    }

    @Test
    public void backFromTheApRelayPageBeforeTheRouterAnswersNextStaysOnTheModes() throws Exception {
        onTheLan();
        // Unlike upstreamPicked, this test does not seed a ListAp entry; it only needs Next to
        // reach the router.
        assertTrue(lan.login());
        final ConfigRouterCommonActivity wizard = Robolectric.buildActivity(ConfigRouterCommonActivity.class).setup().get();
        wizard.findViewById(R.id.ap).performClick();
        waitFor(on(wizard, ConfigRouterAPFragment.class));
        synchronized (lan.router) { // the router answers only once the user has gone back
            // Next asks the router to scan, and the back press is already queued before the router
            // can reply.
            page(wizard).getView().findViewById(R.id.next).performClick();
            wizard.onBackPressed();
        }
        final long settled = System.currentTimeMillis() + 500;
        waitFor(new Callable<Boolean>() { // the router took it, and its answer comes back meanwhile
            public Boolean call() {
                // ScanStart reading "true" shows the scan request reached the router. The 500 ms
                // margin lets the reply come back before the checks run.
                return "true".equals(lan.router.get("Device.ScanTrigger", "ScanStart")) && System.currentTimeMillis() > settled;
            }
        });
        assertTrue(page(wizard) instanceof ConfigRouterModeFragment);
        // An empty back stack means the late reply pushed no page onto the modes page.
        assertEquals(0, wizard.getSupportFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void aSubRouterScannedFromTheMeshTopologyIsAddedToTheMainRoutersMesh() throws Exception {
        lan = new RouterStandin();
        factoryWifi(lan);
        // The 2.4G band is enabled and the WAN counters below are set, so the main router reads as
        // online on the home page.
        lan.router.set("Device.WiFi.Radio.1.SSID.1", "Enable", "1");
        for (String[] wan : new String[][]{{"V4Status", "1"}, {"Upstream", "0"}, {"Downstream", "0"}, {"UpRate", "0KB/s"}, {"DownRate", "0KB/s"}}) {
            lan.router.set("Device.Connect.1", wan[0], wan[1]); // on line
        }
        // The main router is put into the mesh controller mode described in this test's comment,
        // and its mesh backhaul Wi-Fi is given a name and password.
        lan.router.set("Device.MultiAP", "Mode", "2"); // the mesh controller
        lan.router.set("Device.WifiNetWorkCfg", "ESSID", "Mesh-backhaul");
        lan.router.set("Device.WifiNetWorkCfg", "WPAPSK", "backhaul-pass");
        JsonObject mesh = new JsonObject();
        mesh.addProperty("mesh", 1);
        // The ability flag mesh=1 is what the home page reads to offer the mesh topology and its
        // add button.
        lan.router.setAbility(mesh);
        lan.start();
        RouterDevice sub = new RouterDevice("S00001", "R100", "V1.0", "admin", "admin").bind("0.0.0.0").meshOf(lan.router);
        sub.set("Device.DeviceInfo", "MAC", "00:11:22:33:44:66");
        // The sub-router uses the same 7777 and 8887 ports that onTheLan uses. It must be stopped
        // in finally, because @After stops only lan.
        sub.start(7777, 8887); // the new router, on the LAN the phone joins by its Wi-Fi
        RouterHost host = new RouterHost();
        try {
            Application app = RuntimeEnvironment.getApplication();
            shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
            host.setOid(lan.router.oid);
            host.setResideUserData(new Gson().fromJson("{\"oid\":\"" + lan.router.oid + "\",\"type\":\"R100\",\"hostname\":\"home\","
                    + "\"status\":1,\"connector\":{\"acckey\":\"" + lan.cpe.getCookie() + "\",\"url\":\"\"}}", Router.class));
            // Three static app lists are changed here: the host list, the search list and the
            // unbind position. The finally block undoes the first and the last, and @After clears
            // the search list.
            AppApplication.devHostPresenter.getDevHosts().add(host);
            AppApplication.searchRouterList.put(lan.router.oid, lan.cpe);
            AppApplication.devHostPresenter.updateUnbindRouterPos(); // the device list as the device tab leaves it
            // This only queues the intent; the next line takes it from the application shadow to
            // build the home activity.
            DeviceHomeActivity.startCamerHomeActivity(app, lan.router.oid, RouterEntranceFragment.class);
            final DeviceHomeActivity home = Robolectric.buildActivity(DeviceHomeActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
            final MainRouterFragmentTop[] top = {null};
            waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    for (Fragment f : home.getSupportFragmentManager().getFragments()) {
                        if (f instanceof MainRouterFragmentV3 && ((MainRouterFragmentV3) f).isHasGetAbility()) {
                            // Both conditions must hold: the main fragment has fetched the
                            // router's abilities, and the LAN device reports itself online.
                            return lan.cpe.isOnline();
                        }
                    }
                    return false;
                }
            });
            waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    for (Fragment f : home.getSupportFragmentManager().getFragments()) {
                        top[0] = f instanceof MainRouterFragmentTop ? (MainRouterFragmentTop) f : top[0];
                    }
                    if (top[0] == null && home.findViewById(R.id.tab_top_layout) != null) {
                        // The top tab is clicked again on each poll until a MainRouterFragmentTop
                        // exists, because clicks made while the home is still refreshing are
                        // refused.
                        home.findViewById(R.id.tab_top_layout).performClick(); // refused (toast) while the home refreshes its status
                    }
                    return top[0] != null;
                }
            });
            // performIdentifierAction returns true only if the menu handled the item.
            assertTrue(top[0].myToolBar.getMenu().performIdentifierAction(R.id.camer_setting, 0)); // the add button: "scan the new router's code"
            waitFor(started(home));
            Intent scan = shadowOf(home).getNextStartedActivity();
            assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());
            // The "add" extra set to "subrouter" tells the scanner's caller that this scan is for
            // a mesh node.
            assertEquals("subrouter", scan.getStringExtra("add"));
            ScanResult scanned = new ScanResult();
            scanned.SSID = "Sub-Setup";
            scanned.capabilities = "[WPA2-PSK-CCMP][ESS]";
            shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setScanResults(Collections.singletonList(scanned));
            // the scanner answers with the new router's Wi-Fi code; the topology page hands it on to the way-in as a sub-router
            shadowOf(home).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra(CaptureActivity.EXTRA_RESULT, "WIFI:S:Sub-Setup;T:WPA;P:sub-pass-1;;"));
            Intent wayIn = shadowOf(home).getNextStartedActivity();
            assertEquals(AddWiFiConfigActivity.class.getName(), wayIn.getComponent().getClassName());
            assertTrue(wayIn.getBooleanExtra("subrouter", false));
            // The wifiInfo and wifiAPInfo extras are passed through unchanged from the scan intent
            // to the way-in.
            assertEquals(scan.getStringExtra("wifiInfo"), wayIn.getStringExtra("wifiInfo"));
            assertEquals(scan.getStringExtra("wifiAPInfo"), wayIn.getStringExtra("wifiAPInfo"));
            AddWiFiConfigActivity way = Robolectric.buildActivity(AddWiFiConfigActivity.class, wayIn).setup().get();
            // With the subrouter extra set, this way-in starts the wizard with no click on Join.
            waitFor(started(way));
            final ConfigRouterCommonActivity wizard = Robolectric.buildActivity(ConfigRouterCommonActivity.class, shadowOf(way).getNextStartedActivity()).setup().get();
            // For a sub-router the wizard opens on AddSubRouterFragment rather than the mode list.
            assertTrue(page(wizard) instanceof AddSubRouterFragment);
            waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    // The wizard finishes once the sub-router appears in the main router's mesh.
                    return wizard.isFinishing(); // the new router showed up in the mesh
                }
            });
            assertEquals("S00001", lan.router.get("Device.MeshNode.1", "Oid"));
            assertEquals(lan.router.oid, wizard.getIntent().getStringExtra("mainOid"));
        } finally {
            // This runs even if an assert above fails, so the static host list and the
            // sub-router's sockets never leak into later tests.
            AppApplication.devHostPresenter.getDevHosts().remove(host);
            AppApplication.devHostPresenter.updateUnbindRouterPos();
            sub.stop();
        }
    }

    @Test
    public void aSubRouterCannotBeTheMainRoutersOwnWifiAndTheWizardOffersOnlyTheModesTheRouterHas() throws Exception {
        lan = new RouterStandin();
        lan.open();
        // wifiInfo holds the main router's own names: "Home" for 2.4G and "Home-5G" for 5G.
        AddWiFiConfigActivity way = Robolectric.buildActivity(AddWiFiConfigActivity.class, new Intent().putExtra("subrouter", true)
                .putExtra("wifiInfo", "{\"ssid\":\"Home\",\"ssid5g\":\"Home-5G\"}")).setup().get();
        ((EditText) way.findViewById(R.id.wifi_name)).setText("Home-5G");
        way.findViewById(R.id.bind_wifi).performClick();
        // Typing "Home-5G" matches the main router's 5G name, so the click is refused with the
        // router_add_sub_router_error_self toast.
        assertEquals(way.getString(R.string.router_add_sub_router_error_self), ShadowToast.getTextOfLatestToast());
        // The button staying enabled shows that no join or search was started.
        assertTrue(way.findViewById(R.id.bind_wifi).isEnabled()); // no search started

        // With bridge=1, repeater=0 and autoDetect=0, the wizard shows the bridge row and hides
        // the AP and auto rows, while PPPoE and DHCP stay visible either way.
        lan.cpe.setRouterAbility(new Gson().fromJson("{\"bridge\":1,\"repeater\":0,\"autoDetect\":0}", RouterAbility.class));
        ConfigRouterCommonActivity wizard = Robolectric.buildActivity(ConfigRouterCommonActivity.class).setup().get();
        assertEquals(View.VISIBLE, wizard.findViewById(R.id.bridge).getVisibility());
        assertEquals(View.GONE, wizard.findViewById(R.id.ap).getVisibility());
        assertEquals(View.GONE, wizard.findViewById(R.id.auto).getVisibility());
        assertEquals(View.VISIBLE, wizard.findViewById(R.id.pppoe).getVisibility());
        assertEquals(View.VISIBLE, wizard.findViewById(R.id.dhcp).getVisibility());
    }
}
