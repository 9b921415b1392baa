/*
 * Tests that the main screen's device tab lists the account's home hosts and scenes, and that
 * tapping a host's row opens its page, where native bridge methods are called as the React side
 * would call them. Before each test, the SDK is pointed at the server info fetched through call(),
 * and CloudRpcBuilder's cached instance is cleared so it is rebuilt from that info. After each
 * test, every main screen that was opened is destroyed. Bridge calls share one promise, which
 * appends each outcome to settled. Tests then wait with settled(n) and read the outcomes by index,
 * in the order the calls were made. The helpers chain: deviceTab waits for the presenter's host
 * count, onLine waits for host state 3, and hostPage binds and clicks the host's row and then
 * builds the page from the started intent.
 */
package com.welvitor.homecare.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.CatalystInstance;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.PromiseImpl;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.welvitor.homecare.AppApplication;
import com.welvitor.homecare.R;
import com.welvitor.homecare.activity.DeviceHomeActivity;
import com.welvitor.homecare.activity.MainActivity;
import com.welvitor.homecare.entity.DevHost.DevHost;
import com.welvitor.homecare.entity.automation.SceneListAdapter;
import com.welvitor.homecare.fragment.DeviceFragment;
import com.welvitor.homecare.ui.homehost.HomeHostMessageActivity;
import com.welvitor.homecare.utils.MessageCenterController;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import lib.zte.homecare.ZTEHomecareSDK;
import lib.zte.homecare.entity.ServerInfo;
import lib.zte.homecare.net.cloud.CloudRpcBuilder;
import react.ui.homehost.RCTHostMainFragment;
import react.ui.sensor.RCTSensorActivity;

/** Home hosts, their page and sensors, scenes, linkage rules, host Wi-Fi and host messages, from the device tab. */
public class HomeHostPageTest extends DeviceTestBase {
    /**
     * HOST2 is used only where two hosts are listed; every other test has the single host HOST.
     */
    static final String HOST = "HN6H00000000001", HOST2 = "HN6H00000000002";
    /**
     * JUnit makes a fresh instance for each test, so the indexes of this list count only the
     * current test's outcomes, in the order they arrived.
     */
    final List<Object> settled = new ArrayList<Object>();
    /**
     * Both callbacks append to settled, so a resolve and a reject each raise its size by one; a
     * refusal is told apart only by its "rejected " prefix.
     */
    final PromiseImpl promise = new PromiseImpl(new Callback() {
        @Override public void invoke(Object... args) { settled.add(args[0]); }
    }, new Callback() {
        @Override public void invoke(Object... args) { settled.add("rejected " + args[0]); }
    });

    /** The main screens a test opened: destroyed after it, so that their lists, laid out with rows, hear no later test's events. */
    final List<org.robolectric.android.controller.ActivityController<MainActivity>> screens = new ArrayList<org.robolectric.android.controller.ActivityController<MainActivity>>();

    /**
     * Runs after each test, including one whose assertion failed, because the screens are
     * registered as soon as they are built.
     */
    @org.junit.After
    public void closeScreens() {
        for (org.robolectric.android.controller.ActivityController<MainActivity> screen : screens) {
            screen.destroy();
        }
    }

    @Before
    public void pointTheSdkAtTheCloud() throws Exception {
        // The server info must be in place before the builder is cleared, so that the next
        // create() builds from this server's address.
        ZTEHomecareSDK.setServerInfo(new Gson().fromJson(call("/api/server-info"), ServerInfo.class));
        CloudRpcBuilder.instance = null;                 // built once per process, from this server's info
    }

    /**
     * Uses at least rather than exactly n, so an extra outcome cannot stall a wait that is already
     * satisfied.
     */
    Callable<Boolean> settled(final int n) {
        return new Callable<Boolean>() {
            public Boolean call() {
                return settled.size() >= n;
            }
        };
    }

    /** The main screen's device tab, once its list holds the account's n devices. */
    MainActivity deviceTab(final int n) throws Exception {
        // setup() takes the activity through create, start and resume, which starts the device
        // list loading.
        org.robolectric.android.controller.ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        screens.add(screen);
        final MainActivity main = screen.get();
        // Waits on the shared presenter's host list rather than on the view, and needs the exact
        // count; one host too many or too few keeps the condition false.
        await(new Callable<Boolean>() {
            public Boolean call() {
                return AppApplication.devHostPresenter.getDevHosts().size() == n;
            }
        });
        return main;
    }

    /**
     * Creates and binds a holder straight from the adapter, without layout or attaching it to the
     * list, so any position can be read even if it is off screen.
     */
    static RecyclerView.ViewHolder row(RecyclerView list, int position) {
        RecyclerView.ViewHolder row = list.getAdapter().createViewHolder(list, list.getAdapter().getItemViewType(position));
        list.getAdapter().bindViewHolder(row, position);
        return row;
    }

    /** The host's row of the device tab, tapped: its page (DeviceHomeActivity), after the row showed its sensor count. */
    DeviceHomeActivity hostPage(MainActivity main, String oid, int sensors) throws Exception {
        // Position 0 of the tab's list is the scene header, hence the +1; for example, the host at
        // index 0 of getAllDeviceList is row 1. An unknown oid gives indexOf -1, so position 0,
        // and the cast then fails.
        int position = AppApplication.devHostPresenter.getAllDeviceList().indexOf(AppApplication.devHostPresenter.getDevHost(oid)) + 1;
        DeviceFragment.DeviceListViewHolder row = (DeviceFragment.DeviceListViewHolder) row(main.deviceFragment.recyclerView, position);
        // The expected text is the string resource with the sensor count formatted in, so the
        // check does not depend on the locale.
        assertEquals(String.format(main.getString(R.string.zhc_host_devicetip), sensors), row.deviceState.getText().toString());
        row.contentLayout.performClick();
        // awaitStarted hands back the intent that the row's click started, and the page is built
        // from it. Idling the main looper then runs its posted work before the page is returned.
        DeviceHomeActivity page = Robolectric.buildActivity(DeviceHomeActivity.class, awaitStarted(DeviceHomeActivity.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return page;
    }

    /** The account's home host HOST, its page opened from the device tab (the React side runs in it). */
    DeviceHomeActivity hostPage() throws Exception {
        // One host with no bridged sensors, so the row is expected to show a count of 0.
        cloud.addDevice(USER, HOST, "homehost", "Living room");
        MainActivity main = deviceTab(1);
        await(onLine());
        return hostPage(main, HOST, 0);
    }

    /**
     * Reports true only when every listed host's state is 3. An empty list also gives true at
     * once, so callers first let deviceTab wait for the hosts to load.
     */
    static Callable<Boolean> onLine() {
        return new Callable<Boolean>() {
            public Boolean call() {
                for (DevHost h : AppApplication.devHostPresenter.getDevHosts()) {
                    if (h.getDevState() != 3) {
                        return false;
                    }
                }
                return true;
            }
        };
    }

    /**
     * Looked up afresh on each call from the application's React context, so it follows whatever
     * context is current.
     */
    CatalystInstance js() {
        return AppApplication.getInstance().getReactContext().getCatalystInstance();
    }

    @Test
    public void hostPageOpensFromTheDeviceTabAndOpensASensorScreen() throws Exception {
        cloud.addDevice(USER, HOST, "homehost", "Living room");
        cloud.addDevice(USER, HOST2, "homehost", "Garage");
        cloud.bridgeSensor(HOST, "door1", "oic.d.motionsensor", "Door");
        cloud.bridgeSensor(HOST, "light1", "oic.d.switch", "Light");
        cloud.bridgeSensor(HOST, "blind1", "oic.d.blind", "Blind");   // a curtain motor: not counted
        MainActivity main = deviceTab(2);
        await(onLine());
        // Three sensors are bridged but two are expected, as the blind is left out of the count.
        DeviceHomeActivity page = hostPage(main, HOST, 2);
        assertTrue(page.currentFragment instanceof RCTHostMainFragment);
        ReactRootView root = (ReactRootView) page.currentFragment.getView();
        assertEquals("HostMainApp", root.getJSModuleName());
        // The host's data reaches the React root as one JSON string property, so a sensor's quoted
        // name shows in its text.
        assertTrue(root.getAppProperties().getString("host").contains("\"Door\""));

        // Invokes the native module's method by name, with the arguments JS would pass. The
        // resulting start is read from the page because the page is the activity in front.
        js().callNativeMethod("Nativework", "startScreen", RCTSensorActivity.class.getName(), JavaOnlyMap.of("di", "door1"));
        Intent sensor = shadowOf(page).getNextStartedActivity();
        assertEquals(RCTSensorActivity.class.getName(), sensor.getComponent().getClassName());
        assertEquals("door1", sensor.getStringExtra("di"));
    }

    @Test
    public void hostOffLineShowsOffline() throws Exception {
        cloud.addDevice(USER, HOST, "homehost", "Living room");
        // The host is marked off line before the tab loads, so its first state is already off
        // line.
        cloud.setHostOnline(HOST, false);
        MainActivity main = deviceTab(1);
        final DevHost host = AppApplication.devHostPresenter.getDevHost(HOST);
        // Waits until the host's reside user data is set and only then reads its state, so the
        // check follows the host's data load.
        await(new Callable<Boolean>() {
            public Boolean call() {
                return host.getResideUserData() != null;
            }
        });
        // Row 1 is the single host, just below the header.
        DeviceFragment.DeviceListViewHolder row = (DeviceFragment.DeviceListViewHolder) row(main.deviceFragment.recyclerView, 1);
        assertEquals(0, host.getDevState());
        assertEquals(main.getString(R.string.offline), row.deviceState.getText().toString());
    }

    @Test
    public void scenesAreListedOnTheDeviceTabAndOneRuns() throws Exception {
        cloud.addDevice(USER, HOST, "homehost", "Living room");
        // The Gson parser is lenient here, so unquoted keys and single-quoted strings are
        // accepted.
        JsonArray members = JsonParser.parseString("[{di:'light1',action:{value:false}}]").getAsJsonArray();
        // addScene returns the new scene's id, which the later wait matches in the execute path.
        final String away = cloud.addScene(USER, "Away", "Away", members);
        cloud.addScene(USER, "Home", "Home", new JsonArray());
        final MainActivity main = deviceTab(1);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return AppApplication.scenePresenter.getSceneSet().getScenes().size() == 2;
            }
        });
        DeviceFragment.DeviceListHeaderViewHolder header = (DeviceFragment.DeviceListHeaderViewHolder) row(main.deviceFragment.recyclerView, 0);
        RecyclerView scenes = header.sceneList;
        assertEquals(View.VISIBLE, scenes.getVisibility());
        assertEquals(3, scenes.getAdapter().getItemCount());            // two scenes and the "add" cell
        // Until the list is measured and laid out it has no child holders, and
        // findViewHolderForAdapterPosition would return null.
        scenes.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        scenes.layout(0, 0, 400, 400);
        SceneListAdapter.ViewHolder first = (SceneListAdapter.ViewHolder) scenes.findViewHolderForAdapterPosition(0);
        // The first cell shows the string resource for its type, not the cloud name "Away".
        assertEquals(main.getString(R.string.zhc_auto_scene_outhome), first.title.getText().toString());
        assertTrue(scenes.getLayoutParams().height >= first.itemView.getHeight());   // the list holds its row of scenes
        assertTrue(first.icon.isClickable());                            // the account has a home host
        first.icon.performClick();
        // The server records each call as "METHOD path body", so an execute with an empty body
        // ends in " {}".
        await(new Callable<Boolean>() {
            public Boolean call() {
                return cloud.iftttCalls.contains("POST /api/scene/v1/scenes/" + away + "/execute {}");
            }
        });
    }

    @Test
    public void linkageRuleAddedIsFoundAgainAndDeleted() throws Exception {
        hostPage();
        // The rule goes over as a JSON string, and the resolved value is a JSON string carrying
        // the new id.
        js().callNativeMethod("Network", "addLinkage", "{\"name\":\"Door opens\",\"if\":{\"di\":\"door1\"}}", promise);
        await(settled(1));
        // If the add were refused, entry 0 would be a "rejected ..." text and parsing it as JSON
        // would fail here.
        String id = JsonParser.parseString((String) settled.get(0)).getAsJsonObject().get("id").getAsString();
        js().callNativeMethod("Network", "queryLinkage", promise);
        await(settled(2));
        assertEquals("Door opens", JsonParser.parseString((String) settled.get(1)).getAsJsonObject().getAsJsonArray("linkages")
                .get(0).getAsJsonObject().get("name").getAsString());
        // The query result must name the same id that the add returned.
        assertTrue(settled.get(1).toString().contains("\"id\":\"" + id + "\""));
        js().callNativeMethod("Network", "delLinkage", id, promise);
        await(settled(3));
        js().callNativeMethod("Network", "delLinkage", id, promise);     // gone: the cloud refuses
        await(settled(4));
        // A reject's first argument prints as a map, so the text begins "rejected {code=" followed
        // by the server's not-found code; the full text is the assertion message.
        assertTrue(settled.get(3).toString(), settled.get(3).toString().startsWith("rejected {code=" + standin.CloudServer.ERR_NOT_FOUND));
        // Afterwards the server holds no linkage for the account.
        assertTrue(cloud.linkages(USER).isEmpty());
    }

    /** The host on its own AP (the phone's gateway, 127.0.0.1 here) answers setregister with code; the promise gets the outcome. */
    Object hostJoinsHomeWifi(int code) throws Exception {
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.gateway = 0x0100007F;
        shadowOf((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE)).setDhcpInfo(dhcp);
        // Bound before the bridge call, so the first datagram the app sends is not lost; port 8001
        // must be free.
        DatagramSocket hostSide = new DatagramSocket(8001, InetAddress.getByName("127.0.0.1"));
        try {
            // After 60 seconds with no datagram, receive throws SocketTimeoutException rather than
            // blocking the test forever.
            hostSide.setSoTimeout(60000);
            js().callNativeMethod("Network", "connectToHomeRouter", "Home-" + code, "secret12", promise);
            DatagramPacket got = new DatagramPacket(new byte[2048], 2048);
            do {                                                        // this call's setregister (not an earlier one's retry)
                hostSide.receive(got);
            } while (!new String(got.getData(), 0, got.getLength(), "UTF-8").contains("\"ssid\":\"Home-" + code + "\""));
            assertTrue(new String(got.getData(), 0, got.getLength(), "UTF-8").contains("\"method\":\"setregister\""));
            byte[] reply = ("{\"jsonrpc\":\"2.0\",\"id\":\"0\",\"result\":{\"code\":" + code + "}}").getBytes("UTF-8");
            // Sent back to the datagram's source address, so it reaches the socket that asked.
            hostSide.send(new DatagramPacket(reply, reply.length, got.getSocketAddress()));
            // Waits for one outcome beyond those already held, then returns the newest one.
            await(settled(settled.size() + 1));
            return settled.get(settled.size() - 1);
        } finally {
            // Closing frees port 8001, so a second call in the same test can bind it again.
            hostSide.close();
        }
    }

    @Test
    public void hostsAnswerToJoinTheHomeWifiSettlesThePromise() throws Exception {
        hostPage();
        // A reply code of 0 resolves true, and code 1 resolves false.
        assertEquals(true, hostJoinsHomeWifi(0));
        assertEquals(false, hostJoinsHomeWifi(1));                      // the host refused (wrong password)
    }

    @Test
    public void hostMessagesAreShownOnce() throws Exception {
        cloud.addDevice(USER, HOST, "homehost", "Living room");
        cloud.addMessage(USER, HOST, 51, 5111, "Motion in the hall");
        Bundle bundle = new Bundle();
        bundle.putString("oid", HOST);
        // The intent comes from the message center's detail routing for type 5111, with the host's
        // oid in the bundle, as a tapped notification would open it.
        Intent open = MessageCenterController.getJumpIntentForDetail(RuntimeEnvironment.getApplication(), 5111, bundle);
        final HomeHostMessageActivity page = Robolectric.buildActivity(HomeHostMessageActivity.class, open).setup().get();
        await(new Callable<Boolean>() {
            public Boolean call() {
                return !page.messages.isEmpty();
            }
        });
        // Fifty rounds of idling plus a 10 ms sleep give a later answer about half a second to
        // arrive.
        for (int i = 0; i < 50; i++) {                                   // a second answer would come within this
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // Exactly one message, and the pull-to-refresh has stopped.
        assertEquals(1, page.messages.size());
        assertFalse(page.refreshView.isRefreshing());
    }

    /** Two scenes run from their icons each toast their result and close the progress dialog; a run of one deleted meanwhile toasts its refusal. */
    @Test
    public void sceneRunsShowTheirResult() throws Exception {
        // Both scenes get members here, so clicking either icon runs it instead of opening an
        // editor.
        cloud.addDevice(USER, HOST, "homehost", "Living room");
        JsonArray members = JsonParser.parseString("[{di:'light1',action:{value:false}}]").getAsJsonArray();
        String away = cloud.addScene(USER, "Away", "Away", members);
        cloud.addScene(USER, "Home", "Home", members);
        MainActivity main = deviceTab(1);
        await(() -> AppApplication.scenePresenter.getSceneSet().getScenes().size() == 2);
        RecyclerView scenes = ((DeviceFragment.DeviceListHeaderViewHolder) row(main.deviceFragment.recyclerView, 0)).sceneList;
        scenes.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        scenes.layout(0, 0, 400, 400);
        String done = main.getString(R.string.zhc_auto_scene_exe_succ);
        // Each run pairs an icon position with its expected toast. The third run clicks "Away"
        // again after deleting it and expects the server's message naming its id.
        for (String[] run : new String[][] {{"0", done}, {"1", done}, {"0", "no such scene: " + away}}) {
            if (!run[1].equals(done)) {
                // The delete goes synchronously through the SDK and must succeed before the icon
                // is clicked.
                assertTrue(CloudRpcBuilder.create().sceneAPI.del(away).onSync().isSucc());   // deleted meanwhile (e.g. on another phone)
            }
            // Counting before the click lets the wait below tell this run's toast from an earlier
            // one.
            int shown = ShadowToast.shownToastCount();
            ((SceneListAdapter.ViewHolder) scenes.findViewHolderForAdapterPosition(Integer.parseInt(run[0]))).icon.performClick();
            // The dialog is already open right after the click, before any answer has come.
            assertTrue(AppApplication.scenePresenter.mDialog.dialog.isShowing());   // the TipDialog shows its inner dialog
            // Waits for both a new toast and the dialog closing, so each run ends fully before the
            // next one starts.
            await(() -> ShadowToast.shownToastCount() > shown && !AppApplication.scenePresenter.mDialog.dialog.isShowing());
            assertEquals(run[1], ShadowToast.getTextOfLatestToast());
        }
    }
}
