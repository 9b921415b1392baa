package com.talletia.smartrouter;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;

import com.google.gson.Gson;
import com.welvitor.homecare.AppApplication;
import com.welvitor.homecare.R;
import com.welvitor.homecare.entity.DevHost.RouterHost;
import com.welvitor.homecare.entity.DevHost.UnbindRouterHost;
import com.welvitor.homecare.fragment.DeviceFragment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

import de.greenrobot.event.EventBus;
import lib.zte.homecare.entity.DevData.Router.Router;
import lib.zte.router.ZTERouterSDK;
import lib.zte.router.business.CPEDevice;
import lib.zte.router.business.CPEManage;
import lib.zte.router.logic.RouterWorkThread;
import lib.zte.router.net.NetUtils;
import lib.zte.router.net.mqtt.MQTTMgrService;
import standin.RouterDevice;

/**
 * Test support: a router stand-in on loopback, and the app's state once the phone has found it on the
 * LAN (CPEManage's current device, the router work thread) as the router home leaves it.
 */
public class RouterStandin {
    public final RouterDevice router;
    public CPEDevice cpe;
    /** Ports open() starts the router on: a free TCP port and no UDP search unless set. */
    public int tcpPort, searchPort = -1;

    public RouterStandin() {
        this("admin"); // the web login the app's native default gives
    }

    public RouterStandin(String webPwd) {
        router = new RouterDevice("R00001", "R100", "V1.0", "admin", webPwd);
    }

    /** Starts the router, makes it the current device and logs in (CPEDevice.inLogin). */
    public RouterStandin start() throws Exception {
        open();
        assertTrue("login to the router stand-in", login());
        return this;
    }

    public void open() throws Exception {
        ShadowChoreographer.setPaused(true); // router screens run endless loading animations: frames only when time is advanced
        router.start(tcpPort, searchPort);
        ZTERouterSDK.init(RuntimeEnvironment.getApplication(), null);
        if (RouterWorkThread.instance != null && !RouterWorkThread.instance.isAlive()) {
            RouterWorkThread.instance = null; // quit with an earlier test's loopers
        }
        RouterWorkThread.getInstance().start();
        while (RouterWorkThread.getInstance().getLooper() == null) {
            Thread.sleep(5);
        }
        if (NetUtils.mqttService == null) { // the router service, as the first resumed screen binds it
            Application app = RuntimeEnvironment.getApplication();
            Intent i = new Intent().setClassName(app, MQTTMgrService.SERVICE_NAME);
            IBinder binder = Robolectric.buildService(MQTTMgrService.class, i).create().get().onBind(i);
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(i, new ComponentName(app, MQTTMgrService.class), binder);
            ZTERouterSDK.startMqttServer();
            shadowOf(Looper.getMainLooper()).idle();
        }
        resumeEventBus();
        forgetEarlierScreens();
        CPEManage.clearInstance();
        cpe = new CPEDevice(router.oid, router.model, router.model, "127.0.0.1", "", router.version, "", "1");
        cpe.setPort(router.tcpPort());
        cpe.setInLAN(true);
        CPEManage.getInstance().setCurrentCPEDevice(cpe);
    }

    /**
     * EventBus's default bus outlives Robolectric's reset of the main looper after each test: a main-thread delivery
     * an earlier test left queued is dropped with that looper's messages, and the bus's main-thread poster then stays
     * "active" and never delivers again (lost: every onEventMainThread event posted from another thread, as the
     * screens post the router's answers). Hands the poster its message again when it waits for one that is gone.
     */
    public static void resumeEventBus() throws Exception {
        Field f = EventBus.class.getDeclaredField("mainThreadPoster");
        f.setAccessible(true);
        Handler poster = (Handler) f.get(EventBus.getDefault());
        Field active = poster.getClass().getDeclaredField("handlerActive");
        active.setAccessible(true);
        if (active.getBoolean(poster) && !poster.hasMessages(0)) {
            poster.sendMessage(poster.obtainMessage());
        }
    }

    /**
     * The screens an earlier test opened and did not destroy stay subscribed to EventBus's default bus: they would
     * take this test's events and lay out their lists over the shared device list. Drops their subscriptions.
     */
    public static void forgetEarlierScreens() throws Exception {
        Field f = EventBus.class.getDeclaredField("typesBySubscriber");
        f.setAccessible(true);
        for (Object subscriber : new java.util.ArrayList<Object>(((java.util.Map<Object, ?>) f.get(EventBus.getDefault())).keySet())) {
            if (subscriber instanceof android.app.Activity || subscriber instanceof android.support.v4.app.Fragment) {
                EventBus.getDefault().unregister(subscriber);
            }
        }
    }

    /** The router home's data: its line and rates, its 2.4G Wi-Fi, one attached device (kid-tablet). */
    public RouterStandin homeWithOneDevice() {
        router.set("Device.Connect.1", "V4Status", "1");
        router.set("Device.Connect.1", "Upstream", "1000");
        router.set("Device.Connect.1", "Downstream", "5000");
        router.set("Device.Connect.1", "UpRate", "12KB/s");
        router.set("Device.Connect.1", "DownRate", "2.5MB/s");
        router.set("Device.Wlan", "WiFi2G", "Device.WiFi.SSID.1");
        router.set("Device.WiFi.SSID.1", "Name", "home-2.4G");
        router.set("Device.Host.1", "Alias", "kid-tablet");
        router.set("Device.Host.1", "HostName", "tablet");
        router.set("Device.Host.1", "MAC", "aa:bb:cc:00:00:01");
        router.set("Device.Host.1", "IPAddress", "127.0.5.20");
        router.set("Device.Host.1", "IfType", "1");
        router.set("Device.Host.1", "OnlineDuration", "600");
        router.set("Device.Host.1", "LastLoginTime", "2026-12-16 05:00:00");
        router.set("Device.Host.1", "Upstream", "100");
        router.set("Device.Host.1", "Downstream", "200");
        router.set("Device.Host.1", "UpRate", "1KB/s");
        router.set("Device.Host.1", "DownRate", "3KB/s");
        return this;
    }

    public static int freePort() throws Exception {
        try (java.net.ServerSocket s = new java.net.ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    /** An MQTT broker on loopback: plain TCP on port (the router's), TLS on sslPort with the test key the app's raw keystores trust. */
    public static io.moquette.broker.Server startBroker(int port, int sslPort) throws Exception {
        if (java.security.Security.getProvider("BC") == null) {
            java.security.Security.addProvider(new org.bouncycastle.jce.provider.BouncyCastleProvider()); // a phone's provider of BKS keystores
        }
        java.util.Properties p = new java.util.Properties();
        String[][] conf = {{"host", "127.0.0.1"}, {"port", "" + port}, {"ssl_port", "" + sslPort}, {"websocket_port", "disabled"},
                {"jks_path", RouterStandin.class.getResource("/mqtt/broker.jks").getPath()}, {"key_store_password", "changeit"},
                {"key_manager_password", "changeit"}, {"allow_anonymous", "true"}, {"persistence_enabled", "false"},
                {"telemetry_enabled", "false"}, {"use_metrics", "false"}, {"use_bugsnag", "false"}, {"immediate_buffer_flush", "true"}};
        for (String[] kv : conf) {
            p.setProperty(kv[0], kv[1]);
        }
        io.moquette.broker.Server broker = new io.moquette.broker.Server();
        broker.startServer(new io.moquette.broker.config.MemoryConfig(p));
        return broker;
    }

    /** The unbound router found on the LAN, as the device tab's row shows it; binds it after the web login. */
    public UnbindRouterHost bindFromItsRow() throws Exception {
        AppApplication.searchRouterList.put(router.oid, cpe);
        UnbindRouterHost found = new UnbindRouterHost();
        found.setOid(router.oid);
        AppCompatActivity main = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        DeviceFragment.DeviceListViewHolder row = new DeviceFragment().new DeviceListViewHolder(
                LayoutInflater.from(main).inflate(R.layout.item_device_list, null));
        found.updateItemView(row);
        row.deviceNum.performClick(); // "bind"
        found.dialog.usernameInput.setText("admin");
        found.dialog.passwordInput.setText("admin");
        found.dialog.okButton.performClick();
        return found;
    }

    /** Started, and listed in the device tab as the account's router found on this LAN (as the tab leaves it). */
    public RouterHost listedHost() throws Exception {
        start();
        AppApplication.isExperience = false;
        AppApplication.searchRouterList.put(router.oid, cpe);
        RouterHost host = new RouterHost();
        host.setOid(router.oid);
        host.setResideUserData(new Gson().fromJson("{\"oid\":\"" + router.oid + "\",\"type\":\"R100\",\"hostname\":\"home\","
                + "\"status\":1,\"connector\":{\"acckey\":\"" + cpe.getCookie() + "\",\"url\":\"\"}}", Router.class));
        AppApplication.devHostPresenter.getDevHosts().add(host);
        AppApplication.devHostPresenter.updateUnbindRouterPos();
        return host;
    }

    /** Takes the listed host off the device list again and stops the router. */
    public void unlist(RouterHost host) {
        AppApplication.devHostPresenter.getDevHosts().remove(host);
        AppApplication.devHostPresenter.updateUnbindRouterPos();
        AppApplication.searchRouterList.clear();
        stop();
    }

    /** The router's line up and one attached device (kid-tablet), each of their figures 1. */
    public RouterStandin lineAndOneDevice() {
        for (String v : new String[]{"V4Status", "Upstream", "Downstream", "UpRate", "DownRate"}) {
            router.set("Device.Connect.1", v, "1"); // its line is up
        }
        router.set("Device.Wlan", "WiFi2G", "Device.WiFi.SSID.1");
        router.set("Device.WiFi.SSID.1", "Name", "home-2.4G");
        router.set("Device.Host.1", "Alias", "kid-tablet");
        router.set("Device.Host.1", "MAC", "aa:bb:cc:00:00:01");
        router.set("Device.Host.1", "IPAddress", "127.0.5.20");
        router.set("Device.Host.1", "IfType", "1");
        for (String v : new String[]{"HostName", "OnlineDuration", "LastLoginTime", "Upstream", "Downstream", "UpRate", "DownRate"}) {
            router.set("Device.Host.1", v, "1");
        }
        return this;
    }

    public boolean login() throws Exception {
        final int[] result = {-1};
        cpe.inLogin(new CPEManage.LanLoginListener() {
            @Override
            public void onLanLoginListener(int errorId) {
                result[0] = errorId;
            }
        });
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return result[0] != -1;
            }
        });
        return cpe.getLogin();
    }

    public void stop() {
        router.stop();
        ShadowChoreographer.setPaused(false);
    }

    /** Runs the main looper, time passing, until the condition holds (router replies come back on other threads). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        waitFor(condition, 100); // the screens' own delays and polls, ten times as fast as real time
    }

    /**
     * As waitFor, but the looper clock runs no faster than real time: for an answer the router gives at once, which
     * the app's own timeouts on that clock (a screen's postDelayed, the MQTT client's request check) must not
     * overtake when the replies are slow.
     */
    public static void waitForReply(Callable<Boolean> condition) throws Exception {
        waitFor(condition, 10);
    }

    static void waitFor(Callable<Boolean> condition, long stepMillis) throws Exception {
        long end = System.currentTimeMillis() + 60000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(stepMillis));
            Thread.sleep(10);
        }
    }
}
