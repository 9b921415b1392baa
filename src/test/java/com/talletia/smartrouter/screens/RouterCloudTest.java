/*
 * Tests adding, binding, listing and opening routers with a cloud account from SignedIn, routers
 * served through RouterStandin and, in one test, a local MQTT broker. Each test fills the fields
 * lan and signedIn and registers extra teardown work in cleanups; tearDown runs those cleanups,
 * restores the account statics, empties the shared device and search lists, then stops the router
 * and closes the cloud. Helpers form the usual path: deviceTab hosts the device tab,
 * boundFromItsRow or meshRouterHome puts a router in the account's list, started picks the next
 * launched activity, and fragment, tab and texts find pages and labels inside the router home.
 */
package com.talletia.smartrouter.screens;

import static com.talletia.smartrouter.RouterStandin.waitFor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.zxing.client.android.CaptureActivity;
import com.talletia.smartrouter.BindRouterActivity;
import com.talletia.smartrouter.RouterSettingsActivity;
import com.talletia.smartrouter.RouterStandin;
import com.talletia.smartrouter.activity.RouterNetGameAcceleActivity;
import com.talletia.smartrouter.activity.SubRouteFrameActivity;
import com.talletia.smartrouter.fragment.MainRouterFragmentTop;
import com.talletia.smartrouter.fragment.MainRouterFragmentV3;
import com.talletia.smartrouter.fragment.RouterEntranceFragment;
import com.talletia.smartrouter.fragment.RouterToolBoxFragment;
import com.talletia.smartrouter.fragment.SearchRouterFragment;
import com.welvitor.homecare.AppApplication;
import com.welvitor.homecare.R;
import com.welvitor.homecare.activity.AddProductActivity;
import com.welvitor.homecare.activity.AddWiFiConfigActivity;
import com.welvitor.homecare.activity.DeviceHomeActivity;
import com.welvitor.homecare.dialog.FindUnBindRouterDlg;
import com.welvitor.homecare.entity.DevHost.RouterHost;
import com.welvitor.homecare.fragment.DeviceFragment;
import com.welvitor.homecare.cloud.SignedIn;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import io.moquette.broker.Server;
import lib.zte.homecare.entity.DevData.Router.Router;
import lib.zte.router.business.CPEManage;
import lib.zte.router.logic.SmartAPI;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** A router from "Add device", bound, listed and reached through the cloud, and its home's topology names and toolbox. */
@RunWith(RobolectricTestRunner.class)
public class RouterCloudTest {
    /**
     * Set only by tests that need a router or a cloud; tearDown skips whichever is still null.
     */
    RouterStandin lan;
    SignedIn signedIn;
    /**
     * Run in the order added, at the start of tearDown.
     */
    final List<Runnable> cleanups = new ArrayList<Runnable>();

    /**
     * JUnit creates a new instance for each test, so these hold the account statics as they were
     * before that test, and tearDown puts them back.
     */
    final String userName = AppApplication.UserName, accessToken = AppApplication.access_token;

    @After
    public void tearDown() {
        // Cleanups run before the router and cloud are closed below, so destroying an activity or
        // stopping MQTT still finds its endpoints up.
        for (Runnable r : cleanups) {
            r.run();
        }
        AppApplication.UserName = userName;
        AppApplication.access_token = accessToken;
        AppApplication.devHostPresenter.clear(); // the routers listed here (same oid in each test)
        AppApplication.devHostPresenter.getAllDeviceList().clear();
        AppApplication.searchRouterList.clear();
        if (lan != null) {
            lan.stop();
        }
        if (signedIn != null) {
            signedIn.close();
        }
    }

    /**
     * Polls until an activity of class cls has been started from the application, and returns that
     * intent.
     */
    static Intent started(final Class<?> cls) throws Exception {
        final Intent[] found = new Intent[1];
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Each poll drains the whole started-activity queue, so intents for other classes
                // are consumed and are not seen by later checks.
                for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                    // A later match replaces an earlier one, so the last start of cls in the queue
                    // is returned.
                    found[0] = i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName()) ? i : found[0];
                }
                return found[0] != null;
            }
        });
        return found[0];
    }

    @Test
    public void aRouterCodeScannedFromAddDeviceOpensTheWayInWithItsWifiNameAndPassword() throws Exception {
        // The router entry opens the camera scanner, which needs this permission granted first.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        AddProductActivity page = Robolectric.buildActivity(AddProductActivity.class).setup().get();
        final ShadowActivity shadow = shadowOf(page);
        // The RecyclerView creates view holders only during layout, so it is measured and laid out
        // by hand before position 1 is looked up.
        page.recyclerView.measure(0, 0);
        page.recyclerView.layout(0, 0, 480, 800);
        page.recyclerView.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.addcenter_layout).performClick();
        final ShadowActivity.IntentForResult[] scan = {null};
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // getNextStartedActivityForResult removes the request, so the first one found is
                // kept across polls.
                scan[0] = scan[0] == null ? shadow.getNextStartedActivityForResult() : scan[0];
                return scan[0] != null;
            }
        });
        assertEquals("router", scan[0].intent.getStringExtra("add"));
        // The scan's Wi-Fi code is parsed into extras: S gives ssid Router-Setup and P gives pass
        // factory-pass, as the assertions below check.
        shadow.receiveResult(scan[0].intent, Activity.RESULT_OK,
                new Intent().putExtra(CaptureActivity.EXTRA_RESULT, "WIFI:S:Router-Setup;T:WPA;P:factory-pass;;"));
        Intent way = shadow.getNextStartedActivity();
        assertEquals(AddWiFiConfigActivity.class.getName(), way.getComponent().getClassName());
        assertEquals("Router-Setup", way.getStringExtra("ssid"));
        assertEquals("factory-pass", way.getStringExtra("pass"));
        // The extra defaults to true here, so this passes only if the page put subrouter with the
        // value false.
        assertTrue(!way.getBooleanExtra("subrouter", true));

        // The same scan request is answered again, this time with the scanner's no-scan result.
        shadow.receiveResult(scan[0].intent, Activity.RESULT_OK, new Intent().putExtra(CaptureActivity.EXTRA_RESULT, CaptureActivity.RESULT_NO_SCAN));
        way = shadow.getNextStartedActivity();                    // manual entry: the way-in, its name and password typed there
        assertEquals(AddWiFiConfigActivity.class.getName(), way.getComponent().getClassName());
        // No scanned name is passed, so the Wi-Fi page starts without an ssid.
        assertEquals(null, way.getStringExtra("ssid"));
    }

    @Test
    public void aRouterBoundToAnotherAccountIsRefusedWithItsReason() throws Exception {
        lan = new RouterStandin();
        lan.open();
        // The router is already bound to another account's token before the signed-in account
        // tries to bind it.
        lan.router.bindTo("token-bob");
        AppApplication.UserName = "ann@example.com";
        AppApplication.access_token = "token-ann";
        lan.bindFromItsRow();
        Intent refused = started(BindRouterActivity.class);
        assertTrue(refused.getBooleanExtra("isBindError", false));
        // The refusal carries the description from the string resource for that bind error.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.bind_err_32018), refused.getStringExtra("bindErrorDesc"));
        // The refused bind leaves the router bound to the other account.
        assertEquals("token-bob", lan.router.boundUser());
    }

    /** The found router's dialog opens the search (as FindUnBindRouterDlg starts it): with no router on this LAN, the not-found title and tip, the supported-models row and the buttons, no checks. */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-xhdpi")   // a phone's screen
    public void theSearchPageTellsWhatToDoWhenNoRouterIsFound() throws Exception {
        BindRouterActivity a = Robolectric.buildActivity(BindRouterActivity.class, new Intent().putExtra("isAutoSearch", true)).setup().get();
        // Runs main-looper work due in the next 100 ms, which lets the search settle on the
        // not-found state.
        org.robolectric.shadows.ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertEquals(a.getString(R.string.search_router_not_find_title), ((TextView) a.findViewById(R.id.searchTipTitle)).getText().toString());
        RouterToolboxScreensTest.rowsShow(new View[]{a.findViewById(R.id.searchSupportModel), a.findViewById(R.id.searchTopBtn)},
                new String[]{"Which routers can I add?", a.getString(R.string.search_router_btn_connect_ok)});
        // While nothing is found, the progress area, the animated image and the exit button are
        // all hidden.
        assertTrue(!a.findViewById(R.id.searchRouterProgressingLayout).isShown() && !a.findViewById(R.id.searchRouterImgDynLayout).isShown()
                && !a.findViewById(R.id.btn_exit).isShown());
        assertTrue(((android.widget.ImageView) a.findViewById(R.id.searchCheckRouterImg)).getDrawable() != null);   // the found router's mark, when shown
        RouterToolboxScreensTest.blueBar(a, null);   // its title is the row under the toolbar
    }

    /**
     * From the app's start, the device tab's LAN search finds an unbound router: it asks once to bind it, its bind button opens
     * the search, which asks for the WAN cable while it is out and, once it is in, logs in and binds the router to the account.
     */
    @Test
    public void anUnboundRouterOnThePhonesWifiAsksOnceToBeBoundAndIsBoundFromTheSearch() throws Exception {
        signedIn = new SignedIn();
        lan = new RouterStandin();
        lan.router.bind("0.0.0.0");   // it answers the search's broadcast
        lan.router.cloud(signedIn.cloud, "").detects("2");   // its WAN cable out
        lan.tcpPort = 7777;           // the app logs in on the found router's port 7777
        lan.searchPort = 8887;
        // Opened after the ports are set, so the router answers on those ports.
        lan.open();
        // Reports the phone as connected over Wi-Fi, which the device tab's LAN search waits for.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(android.net.ConnectivityManager.class)).setActiveNetworkInfo(
                org.robolectric.shadows.ShadowNetworkInfo.newInstance(android.net.NetworkInfo.DetailedState.CONNECTED,
                        android.net.ConnectivityManager.TYPE_WIFI, 0, true, android.net.NetworkInfo.State.CONNECTED));
        final org.robolectric.android.controller.ActivityController<?> start = Robolectric.buildActivity(com.welvitor.homecare.activity.MainActivity.class).setup();
        cleanups.add(new Runnable() {
            public void run() {
                start.destroy();   // its tab's searches end
            }
        });
        // The dialog is held in a static field of FindUnBindRouterDlg, so the test reads it from
        // there.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return FindUnBindRouterDlg.dlg != null && FindUnBindRouterDlg.dlg.dialog.isShowing();
            }
        });
        // Kept to show below that no second dialog replaced it.
        android.app.Dialog asked = FindUnBindRouterDlg.dlg.dialog;
        FindUnBindRouterDlg.dlg.toBindButton.performClick();
        Intent bind = started(BindRouterActivity.class);
        // The found entry's current object is recorded; when a later search replaces it, one more
        // search cycle has run.
        final Object found = AppApplication.searchRouterList.get(lan.router.oid);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return AppApplication.searchRouterList.get(lan.router.oid) != found;   // found again by the next search
            }
        });
        // After that further search the static dialog is gone and the latest dialog is still the
        // first one, so the router was offered only once.
        assertTrue(FindUnBindRouterDlg.dlg == null && ShadowDialog.getLatestDialog() == asked);   // and not asked again
        start.pause().stop();                                      // under the search page: its tab's searches stop
        // The search page is built from the intent the bind button started.
        BindRouterActivity search = Robolectric.buildActivity(BindRouterActivity.class, bind).setup().get();
        SearchRouterFragment page = (SearchRouterFragment) search.getSupportFragmentManager().findFragmentByTag("fragment");
        // With the cable out, the search page's top button asks for the WAN cable.
        waitFor(() -> search.getString(R.string.search_router_insert_wan_btn).equals(page.topButton.getText().toString()));
        lan.router.detects("3");                                   // plugged in
        page.topButton.performClick();
        // Once the router reports a line, the same button turns to the search-done text and leads
        // to the login.
        waitFor(() -> search.getString(R.string.search_router_btn_search_ok).equals(page.topButton.getText().toString()));
        page.topButton.performClick();                             // login
        page.loginDialog.usernameInput.setText("admin");
        page.loginDialog.passwordInput.setText("admin");
        page.loginDialog.okButton.performClick();
        waitFor(listedAsBound(lan.router.oid));                    // the bind's refresh lists it from the cloud
        // The cloud records the signed-in user as the router's owner.
        assertEquals(signedIn.user, signedIn.cloud.owner(lan.router.oid));
    }

    /** The device tab, as the main screen holds it. */
    static DeviceFragment deviceTab() {
        // A plain activity hosts the tab; commitNow attaches it at once, so the tab's views exist
        // when it is returned.
        AppCompatActivity main = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        DeviceFragment tab = DeviceFragment.newInstance();
        main.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
        return tab;
    }

    /**
     * True once the presenter holds a RouterHost for the oid; a missing host is null and fails the
     * instanceof check.
     */
    static Callable<Boolean> listedAsBound(final String oid) {
        return new Callable<Boolean>() {
            public Boolean call() {
                return AppApplication.devHostPresenter.getDevHost(oid) instanceof RouterHost;
            }
        };
    }

    /** A signed-in account's device tab with a router that reports to the cloud, bound from its row. */
    void boundFromItsRow() throws Exception {
        signedIn = new SignedIn();
        lan = new RouterStandin();
        // The cloud is set before open(), so the router reports to it from the start.
        lan.router.cloud(signedIn.cloud, "");
        lan.open();
        deviceTab();
        lan.bindFromItsRow();
        waitFor(listedAsBound(lan.router.oid));                    // the bind's refresh lists it from the cloud
    }

    @Test
    public void aRouterJustBoundShowsInTheAccountsDeviceList() throws Exception {
        boundFromItsRow();
        // The router stores the account's token as its bound user, while the cloud stores the user
        // as owner.
        assertEquals(signedIn.token, lan.router.boundUser());
        assertEquals(signedIn.user, signedIn.cloud.owner(lan.router.oid));
    }

    @Test
    public void aRouterUnboundInItsSettingsIsBoundByAnotherAccountFromTheDeviceTab() throws Exception {
        boundFromItsRow();
        RouterSettingsActivity settings = Robolectric.buildActivity(RouterSettingsActivity.class,
                new Intent().putExtra("oid", lan.router.oid)).setup().get();
        settings.findViewById(R.id.settings_router_unbind).performClick();
        // Confirms the unbind in the dialog it opens.
        ShadowDialog.getLatestDialog().findViewById(R.id.history_pop_delete).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return lan.router.boundUser() == null;             // the cloud told the router
            }
        });
        // signInAs returns the new account's token, which the router later records as its bound
        // user.
        String bob = signedIn.signInAs("bob@example.com", "Secret123");
        lan.bindFromItsRow();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "bob@example.com".equals(signedIn.cloud.owner(lan.router.oid));
            }
        });
        assertEquals(bob, lan.router.boundUser());
    }

    @Test
    public void aRouterAwayFromTheLanIsReachedThroughTheBrokerFromItsDeviceTabRow() throws Exception {
        // Two free ports, one for the broker's plain listener and one for its SSL listener.
        int port = RouterStandin.freePort(), sslPort = RouterStandin.freePort();
        final Server broker = RouterStandin.startBroker(port, sslPort);
        cleanups.add(new Runnable() {
            public void run() {
                broker.stopServer();
            }
        });
        signedIn = new SignedIn();
        lan = new RouterStandin();
        lan.router.set("Device.DeviceInfo", "Hostname", "Home-Router");
        lan.lineAndOneDevice();
        // The router's connector URL points at the SSL port, which the app's Router entry is
        // checked to carry; the MQTT link below uses the plain port.
        lan.router.cloud(signedIn.cloud, "127.0.0.1:" + sslPort).bindTo(signedIn.token);
        lan.start();
        lan.router.mqtt("tcp://127.0.0.1:" + port, lan.router.oid);
        // The flag is static and other tests set it, so it is cleared here for the device list to
        // come from the cloud.
        AppApplication.isExperience = false;

        DeviceFragment tab = deviceTab();
        // The refresh lists the router from the cloud; the poll waits until its entry carries a
        // Router with a connector.
        tab.refreshListAndStatus();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                RouterHost h = (RouterHost) AppApplication.devHostPresenter.getDevHost(lan.router.oid);
                return h != null && h.getResideUserData() != null && ((Router) h.getResideUserData()).getConnector() != null;
            }
        });
        final RouterHost host = (RouterHost) AppApplication.devHostPresenter.getDevHost(lan.router.oid);
        cleanups.add(new Runnable() {
            public void run() {
                // Stops the current device's MQTT work and takes the host out of the shared list,
                // so later tests start without it.
                CPEManage.getInstance().getCurrentCPEDeivce().stopMqttBusiness(); // as leaving the router does
                AppApplication.devHostPresenter.getDevHosts().remove(host);
                AppApplication.devHostPresenter.updateUnbindRouterPos();
            }
        });
        Router router = (Router) host.getResideUserData();
        assertEquals("Home-Router", router.getHostname());
        assertEquals("127.0.0.1:" + sslPort, router.getConnector().getUrl());

        RecyclerView list = tab.recyclerView;
        // Adapter positions run one ahead of the device list, so the row is the list index plus
        // one.
        int row = AppApplication.devHostPresenter.getAllDeviceList().indexOf(host) + 1;
        // The holder is created and bound directly for that position, without laying out the list.
        RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, list.getAdapter().getItemViewType(row));
        list.getAdapter().bindViewHolder(holder, row);
        holder.itemView.findViewById(R.id.item_content_layout).performClick();
        // The row click starts the router home; started returns that intent and the home is built
        // from it.
        final DeviceHomeActivity home = Robolectric.buildActivity(DeviceHomeActivity.class, started(DeviceHomeActivity.class)).setup().get();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                RecyclerView devices = (RecyclerView) home.findViewById(R.id.view_user_list);
                // lineAndOneDevice gave the router one attached device, so the home's list should
                // show exactly one row.
                return devices != null && devices.getAdapter() != null && devices.getAdapter().getItemCount() == 1;
            }
        });
        // This test never puts the router in the LAN search list, and the current device talks
        // over MQTT.
        assertEquals(SmartAPI.SEND_TYPE.SEND_MQTT, CPEManage.getInstance().getCurrentCPEDeivce().getCommunChannel());
    }

    /** The home of a mesh router on the LAN (named Home-Router, with a sub-router Study-Node), opened as the device tab opens it. */
    DeviceHomeActivity meshRouterHome(JsonObject ability) throws Exception {
        lan = new RouterStandin();
        lan.router.set("Device.DeviceInfo", "Hostname", "Home-Router");
        lan.router.set("Device.DeviceInfo", "MAC", "00:11:22:33:44:55");
        lan.router.set("Device.Auth.1", "Password", "admin");      // its admin login, as the toolbox reads it
        lan.router.set("Device.Auth.1", "EnableGetPassword", "1");
        lan.router.set("Device.Wlan", "WiFi2G", "Device.WiFi.Radio.1.SSID.1");
        lan.router.set("Device.WiFi.Radio.1.SSID.1", "Name", "Home-2.4G");
        lan.router.set("Device.WiFi.Radio.1.SSID.1", "Enable", "1");
        for (String[] wan : new String[][]{{"V4Status", "1"}, {"Upstream", "0"}, {"Downstream", "0"}, {"UpRate", "0KB/s"}, {"DownRate", "0KB/s"}}) {
            lan.router.set("Device.Connect.1", wan[0], wan[1]); // on line
        }
        lan.router.set("Device.MultiAP", "Mode", "2");
        lan.router.set("Device.MeshNode.1", "Oid", "S00001");
        lan.router.set("Device.MeshNode.1", "MAC", "00:11:22:33:44:66");
        lan.router.set("Device.MeshNode.1", "IPAddress", "127.0.5.2");
        lan.router.set("Device.MeshNode.1", "HostName", "Study-Node");
        // The ability object passed in decides which features the home shows, such as the mesh
        // topology or the game tile.
        lan.router.setAbility(ability);
        lan.start();
        final RouterHost host = new RouterHost();
        host.setOid(lan.router.oid);
        // The host's Router entry is parsed from JSON; its connector key is the cookie of the LAN
        // session and its URL is empty.
        host.setResideUserData(new Gson().fromJson("{\"oid\":\"" + lan.router.oid + "\",\"type\":\"R100\",\"hostname\":\"Home-Router\","
                + "\"status\":1,\"connector\":{\"acckey\":\"" + lan.cpe.getCookie() + "\",\"url\":\"\"}}", Router.class));
        AppApplication.devHostPresenter.getDevHosts().add(host);
        // Putting the LAN session in the search list lets the home reach the router over the LAN.
        AppApplication.searchRouterList.put(lan.router.oid, lan.cpe);
        // Called after each change to the host list, here and in the cleanup.
        AppApplication.devHostPresenter.updateUnbindRouterPos();
        cleanups.add(new Runnable() {
            public void run() {
                AppApplication.devHostPresenter.getDevHosts().remove(host);
                AppApplication.devHostPresenter.updateUnbindRouterPos();
            }
        });
        Application app = RuntimeEnvironment.getApplication();
        // Starts the home as the device tab does; the started intent is then used to build the
        // activity.
        DeviceHomeActivity.startCamerHomeActivity(app, lan.router.oid, RouterEntranceFragment.class);
        final DeviceHomeActivity home = Robolectric.buildActivity(DeviceHomeActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                MainRouterFragmentV3 v3 = fragment(home, MainRouterFragmentV3.class);
                // The home is returned only after the main page has read the abilities and the LAN
                // session is online.
                return v3 != null && v3.isHasGetAbility() && lan.cpe.isOnline();
            }
        });
        return home;
    }

    /**
     * Returns the first attached fragment of class cls, or null when none is attached.
     */
    static <T> T fragment(DeviceHomeActivity home, Class<T> cls) {
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (cls.isInstance(f)) {
                return cls.cast(f);
            }
        }
        return null;
    }

    /** Opens a tab of the router home (refused with a toast while the home refreshes its status) until its page is there. */
    static <T> T tab(final DeviceHomeActivity home, final int tabId, final Class<T> page) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                if (fragment(home, page) == null) {
                    // Clicks only while the page is absent, so the tab is retried after a refused
                    // click but not clicked again once its page is shown.
                    home.findViewById(tabId).performClick();
                }
                return fragment(home, page) != null;
            }
        });
        return fragment(home, page);
    }

    /**
     * Collects every TextView in the tree depth-first, subclasses such as buttons included, into
     * out and returns out.
     */
    static List<TextView> texts(View v, List<TextView> out) {
        if (v instanceof TextView) {
            out.add((TextView) v);
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                texts(((ViewGroup) v).getChildAt(i), out);
            }
        }
        return out;
    }

    @Test
    public void topologyNodesAndTheSubRouterPageShowTheRoutersNames() throws Exception {
        JsonObject mesh = new JsonObject();
        // Reporting the mesh ability makes the home show the mesh topology with the sub-router
        // node.
        mesh.addProperty("mesh", 1);
        DeviceHomeActivity home = meshRouterHome(mesh);
        final MainRouterFragmentTop top = tab(home, R.id.tab_top_layout, MainRouterFragmentTop.class);
        final TextView[] node = {null};
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                for (TextView t : texts(top.getView().findViewById(R.id.edit_map_tree_view), new ArrayList<TextView>())) {
                    // A node's label starts with its host name and a newline, so the sub-router's
                    // node is found by that prefix.
                    node[0] = t.getText().toString().startsWith("Study-Node\n") ? t : node[0];
                }
                return node[0] != null;
            }
        });
        boolean mainNamed = false;
        for (TextView t : texts(top.getView().findViewById(R.id.edit_map_tree_view), new ArrayList<TextView>())) {
            mainNamed |= t.getText().toString().startsWith("Home-Router\n");
            // A label built from a missing name would start with the text null, so no node may
            // show one.
            assertTrue(t.getText().toString(), !t.getText().toString().startsWith("null"));
        }
        assertTrue(mainNamed);
        node[0].performClick();                                    // the sub-router's own page
        // Clicking the node starts the sub-router's page, which is built from that intent.
        Intent page = shadowOf(home).getNextStartedActivity();
        SubRouteFrameActivity sub = Robolectric.buildActivity(SubRouteFrameActivity.class, page).setup().get();
        assertEquals("Study-Node", ((TextView) sub.findViewById(R.id.myTitle)).getText().toString());
    }

    @Test
    public void theGameAccelerationTileShowsForARouterThatHasTheAbility() throws Exception {
        JsonObject ability = new JsonObject();
        // Reporting this ability makes the toolbox list the game-acceleration plug-in.
        ability.addProperty("Device@UU@Acceleration", 1);
        DeviceHomeActivity home = meshRouterHome(ability);
        final RouterToolBoxFragment toolbox = tab(home, R.id.tab_tool_layout, RouterToolBoxFragment.class);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                RecyclerView plugIns = (RecyclerView) toolbox.view.findViewById(R.id.plug_in_tool);
                // Waits until the plug-in list holds exactly one tile and is visible.
                return plugIns.getAdapter().getItemCount() == 1 && plugIns.isShown();
            }
        });
        RecyclerView plugIns = (RecyclerView) toolbox.view.findViewById(R.id.plug_in_tool);
        // The tile's holder is created with view type 0 and bound to position 0 without laying out
        // the list.
        RecyclerView.ViewHolder tile = plugIns.getAdapter().createViewHolder(plugIns, 0);
        plugIns.getAdapter().bindViewHolder(tile, 0);
        tile.itemView.performClick();
        assertEquals(RouterNetGameAcceleActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }
}
