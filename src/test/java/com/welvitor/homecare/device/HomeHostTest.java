/*
 * Tests the native bridge methods by calling them directly on a React context, without going
 * through the main screen. Before each test the SDK is pointed at the server, CloudRpcBuilder's
 * cache is cleared, a React context is created in the background, and its CatalystInstance is kept
 * in js. Bridge calls share one promise, which appends each outcome to resolved, and settled(n)
 * waits for the count. Scenes and hosts are put straight into the app's presenters, and the
 * results are read from the server's recorded calls and data and from the started activities.
 */
package com.welvitor.homecare.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;

import com.facebook.react.ReactApplication;
import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.CatalystInstance;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.PromiseImpl;
import com.facebook.react.bridge.ReactContext;
import com.google.gson.Gson;
import com.welvitor.homecare.AppApplication;
import com.welvitor.homecare.R;
import com.welvitor.homecare.entity.DevHost.HomeHost;
import com.welvitor.homecare.ui.homehost.HomeHostMessageActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import lib.zte.homecare.ZTEHomecareSDK;
import lib.zte.homecare.entity.ServerInfo;
import lib.zte.homecare.entity.scene.SceneSet;
import lib.zte.homecare.net.cloud.CloudRpcBuilder;
import react.ui.RCTSceneListActivity;
import react.ui.automation.RCTAutomationActivity;
import react.ui.sensor.RCTSensorActivity;

/** Jobs against the cloud stand-in: scenes, linkage, sensor page, host Wi-Fi, rename, host messages. */
public class HomeHostTest extends DeviceTestBase {
    static final String HOST = "HN6H00000000001";
    /**
     * Set in startReact from the context read right after creation was requested, and used by
     * every test in place of a per-call lookup.
     */
    CatalystInstance js;
    final List<Object> resolved = new ArrayList<Object>();
    /**
     * A resolve and a reject both add one entry; a refusal is marked only by its "rejected "
     * prefix.
     */
    final PromiseImpl promise = new PromiseImpl(new Callback() {
        @Override public void invoke(Object... args) { resolved.add(args[0]); }
    }, new Callback() {
        @Override public void invoke(Object... args) { resolved.add("rejected " + args[0]); }
    });

    @Before
    public void startReact() throws Exception {
        ZTEHomecareSDK.setServerInfo(new Gson().fromJson(call("/api/server-info"), ServerInfo.class));
        // Cleared after the server info is set, so the next create() builds from it.
        CloudRpcBuilder.instance = null;                 // built once per process, from this server's info
        ((ReactApplication) RuntimeEnvironment.getApplication()).getReactNativeHost().getReactInstanceManager()
                .createReactContextInBackground();
        js = AppApplication.getInstance().getReactContext().getCatalystInstance();
    }

    Callable<Boolean> settled(final int n) {
        return new Callable<Boolean>() {
            public Boolean call() {
                return resolved.size() >= n;
            }
        };
    }

    @Test
    public void scenesAreListedRunAndEdited() throws Exception {
        // s1 has one member and an execute link, while s2 is a Custom scene with neither. That
        // difference picks run versus edit below.
        AppApplication.scenePresenter.updateItems(new Gson().fromJson("{scenes:["
                + "{id:'s1',name:'Away',type:'Away',embedded:{sceneMembers:[{}]},links:{excute:{href:'api/scene/v1/scenes/s1/execute'}}},"
                + "{id:'s2',name:'Mine',type:'Custom'}]}", SceneSet.class));
        RCTSceneListActivity list = Robolectric.buildActivity(RCTSceneListActivity.class).setup().get();
        ReactRootView root = (ReactRootView) list.findViewById(R.id.react_root_view);
        assertEquals("AutomationMainApp", root.getJSModuleName());
        // The scene set reaches the React root as one JSON string property.
        assertTrue(root.getAppProperties().getString("sceneSet").contains("\"s2\""));

        // The adapter is made with the list activity as its context, so an editor it starts is
        // recorded on list.
        AppApplication.scenePresenter.createSceneListAdapter(list);
        AppApplication.scenePresenter.onClickSceneIcon(0, 0);          // a scene with members runs
        // Exactly one recorded call, so the click triggered a single request.
        await(new Callable<Boolean>() {
            public Boolean call() {
                return cloud.iftttCalls.size() == 1;
            }
        });
        assertTrue(cloud.iftttCalls.get(0).startsWith("POST /api/scene/v1/scenes/s1/execute"));
        AppApplication.scenePresenter.onClickSceneIcon(1, 0);          // an empty one opens the editor
        Intent edit = shadowOf(list).getNextStartedActivity();
        assertEquals(RCTAutomationActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals("s2", edit.getStringExtra(RCTAutomationActivity.INPUT_ID));
    }

    @Test
    public void linkageRulesAreKeptInTheCloud() throws Exception {
        // The rule's JSON is posted unchanged as the request body, as the check below shows.
        js.callNativeMethod("Network", "addLinkage", "{\"name\":\"Door opens\"}", promise);
        await(settled(1));
        String id = com.google.gson.JsonParser.parseString(resolved.get(0).toString()).getAsJsonObject().get("id").getAsString();
        js.callNativeMethod("Network", "delLinkage", id, promise);
        await(settled(2));
        assertTrue(cloud.iftttCalls.toString(), cloud.iftttCalls.contains("POST /api/linkage/v1/linkages {\"name\":\"Door opens\"}"));
        // A DELETE is recorded with the empty body "{}".
        assertTrue(cloud.iftttCalls.contains("DELETE /api/linkage/v1/linkages/" + id + " {}"));
        assertTrue(resolved.get(0).toString().startsWith("{"));
    }

    @Test
    public void sensorPageOpensFromTheHostPageWithItsDevice() {
        // A plain activity resumed on the React context becomes the one that startScreen starts
        // from.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        AppApplication.getInstance().getReactContext().onHostResume(host);
        js.callNativeMethod("Nativework", "startScreen", RCTSensorActivity.class.getName(), JavaOnlyMap.of("di", "door1"));
        Intent next = shadowOf(host).getNextStartedActivity();
        // The sensor screen is built from the started intent, so its root's properties show what
        // was passed.
        ReactRootView root = (ReactRootView) Robolectric.buildActivity(RCTSensorActivity.class, next).setup().get()
                .findViewById(R.id.react_root_view);
        assertEquals("SensorMainApp", root.getJSModuleName());
        assertEquals("door1", root.getAppProperties().getString("di"));
    }

    @Test
    public void hostIsToldToJoinTheHomeWifi() throws Exception {
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.gateway = 0x0100007F;                                      // 127.0.0.1, the host's own AP gateway here
        shadowOf((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE)).setDhcpInfo(dhcp);
        // Bound before the call so the first datagram is kept; port 8001 must be free.
        DatagramSocket hostSide = new DatagramSocket(8001, InetAddress.getByName("127.0.0.1"));
        try {
            hostSide.setSoTimeout(60000);
            js.callNativeMethod("Network", "connectToHomeRouter", "Home", "secret12", promise);
            DatagramPacket got = new DatagramPacket(new byte[2048], 2048);
            // A single receive is enough, since only this call sends to the port in this test.
            hostSide.receive(got);
            String rpc = new String(got.getData(), 0, got.getLength(), "UTF-8");
            assertTrue(rpc, rpc.contains("\"method\":\"setregister\"") && rpc.contains("\"ssid\":\"Home\"")
                    && rpc.contains("\"password\":\"secret12\""));
        } finally {
            hostSide.close();
        }
    }

    @Test
    public void hostAndSensorAreRenamedInTheCloud() throws Exception {
        // The host is added to the presenter by hand, so renameHost also has a local host whose
        // name it can update.
        cloud.addDevice(USER, HOST, "homehost", "Host");
        HomeHost host = new HomeHost();
        host.setOid(HOST);
        AppApplication.devHostPresenter.getDevHosts().add(host);
        js.callNativeMethod("Network", "renameHost", HOST, "Living room", promise);
        await(settled(1));
        assertEquals(true, resolved.get(0));
        assertEquals("Living room", cloud.deviceName(HOST));
        assertEquals("Living room", host.getName());
        js.callNativeMethod("Network", "renameSensor", HOST, "door1", "Front door", promise);   // a sensor behind the host
        await(settled(2));
        // A sensor's name is kept in the host's settings under "bridged." plus the sensor's di.
        assertEquals("Front door", cloud.settings(HOST).get("bridged.door1").getAsString());
    }

    @Test
    public void hostEventMessagesAreShown() throws Exception {
        cloud.addDevice(USER, HOST, "homehost", "Host");
        cloud.addMessage(USER, HOST, 0x33, 1, "Door opened");       // the host events category the page asks for
        final HomeHostMessageActivity page = Robolectric.buildActivity(HomeHostMessageActivity.class,
                new Intent().putExtra(HomeHostMessageActivity.INPUT_OID, HOST)).setup().get();
        await(new Callable<Boolean>() {
            public Boolean call() {
                return !page.messages.isEmpty();
            }
        });
        assertEquals("Door opened", page.messages.get(0).getTitle());
        android.view.ViewGroup grid = page.refreshView.getRefreshableView();   // its day's row, then the message's
        // Child 0 is the day header row and child 1 is the message row, each checked against the
        // message's own formatted date and time.
        assertEquals(page.messages.get(0).getHeadDate(), ((android.widget.TextView) grid.getChildAt(0).findViewById(R.id.homehost_message_day)).getText().toString());
        assertEquals(page.messages.get(0).getHourAndMinTime(), ((android.widget.TextView) grid.getChildAt(1).findViewById(R.id.homehost_message_time)).getText().toString());
    }
}
