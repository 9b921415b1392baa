/*
 * Exercises several diagnosis screens under Robolectric: the network diagnosis radar, the log
 * screen of recorded requests, UPnP device discovery, the server diagnosis list and the entry of
 * the LAN camera diagnosis. Wifi is faked through the shadow ConnectivityManager by onWifi. Shared
 * static state, such as GlobalLog, AppApplication's presenter, the ServerAPI host and library
 * settings, is set directly inside each test. Longer flows advance the main looper by fixed
 * amounts of virtual time and poll with SignedIn.await.
 */
package com.welvitor.homecare.diagnosis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ComponentName;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;
import android.widget.ListView;
import android.widget.TextView;

import com.welvitor.homecare.AppApplication;
import com.welvitor.homecare.R;
import com.welvitor.homecare.activity.CameraDiagnosisServerActivity;
import com.welvitor.homecare.activity.CameraDlagnoslsLogActivity;
import com.welvitor.homecare.activity.DiagnoseActivity;
import com.welvitor.homecare.entity.GlobalLog;
import com.welvitor.homecare.entity.NetworkDiagnResultItem;
import com.welvitor.homecare.cloud.SignedIn;
import com.google.gson.Gson;
import com.google.gson.JsonParser;
import lib.zte.homecare.entity.DevData.Camera.Camera;
import lib.zte.homecare.volley.ServerAPI;
import com.welvitor.homecare.ui.networkdiagn.NetworkDiagnActivity;

import com.welvitor.homecare.utils.upnp.BrowserUpnpService;
import com.welvitor.homecare.ui.discovery.DeviceDiscoveryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.teleal.cling.android.AndroidUpnpService;
import org.teleal.cling.model.meta.DeviceDetails;
import org.teleal.cling.model.meta.ModelDetails;
import org.teleal.cling.model.meta.RemoteDevice;
import org.teleal.cling.model.meta.RemoteDeviceIdentity;
import org.teleal.cling.model.types.UDADeviceType;
import org.teleal.cling.model.types.UDN;

import static org.robolectric.Shadows.shadowOf;

/** The network diagnosis radar and the app/network/player log screen. */
@RunWith(RobolectricTestRunner.class)
public class DiagnosisScreensTest {

    @Test
    public void radarIsReadyAndOffWifiATapOnlyAsksFirst() {
        // Opens the radar for the app's built-in experience camera.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NetworkDiagnActivity.class)
                .putExtra(NetworkDiagnActivity.INPUT_CAMERA, AppApplication.experience_camera);
        NetworkDiagnActivity screen = Robolectric.buildActivity(NetworkDiagnActivity.class, intent).setup().get();
        assertEquals(View.VISIBLE, screen.radarStartView.getVisibility());
        assertTrue(screen.radarTopView.isClickable());
        // A mobile network type makes a tap ask for confirmation first instead of starting.
        screen.networkType = "4G";
        screen.radarTopView.performClick();
        assertTrue(screen.confirmDialog.alertDialog.isShowing());
        assertTrue(screen.radarTopView.isClickable());   // still ready: nothing started
    }

    @Test
    public void logScreenCopiesARowAndHeadersFoldTheLists() {
        // Seeds one recorded network response, so the network list has a row 0 to long-press.
        GlobalLog.networkResponse.put("/api/server-info", "{\"status\":\"ok\"}");
        DiagnoseActivity screen = Robolectric.buildActivity(DiagnoseActivity.class).setup().get();
        ListView network = (ListView) screen.findViewById(R.id.network_list);
        // Calls the long-click listener directly with a null view; the row's text has to end up on
        // the clipboard.
        network.getOnItemLongClickListener().onItemLongClick(network, null, 0, 0);
        ClipboardManager clip = (ClipboardManager) screen.getSystemService(Context.CLIPBOARD_SERVICE);
        assertTrue(clip.getText().toString().contains("{\"status\":\"ok\"}"));
        // Tapping the app header folds the app list and hides it.
        screen.findViewById(R.id.app).performClick();
        assertFalse(screen.findViewById(R.id.app_list).isShown());
    }

    static RemoteDevice upnp(String udn, String type) {
        // The friendly name is the UDN, the model C320, and the serial the UDN without its
        // five-character "uuid:" prefix, e.g. "cam-1".
        return new RemoteDevice(new RemoteDeviceIdentity(new UDN(udn), 1800, null), new UDADeviceType(type),
                new DeviceDetails(udn, null, new ModelDetails("C320"), udn.substring(5), null, null));
    }

    @Test
    public void discoveryOnWifiListsTheCamerasTheScanFinds() {
        // Fakes a connected wifi network before anything is built.
        onWifi();
        // Registering this service's binder for bindService makes the activity bind to this same
        // instance and see its registry.
        BrowserUpnpService service = Robolectric.setupService(BrowserUpnpService.class);
        IBinder binder = service.onBind(null);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), BrowserUpnpService.class), binder);
        ((AndroidUpnpService) binder).getRegistry().addDevice(upnp("uuid:cam-1", "DigitalSecurityCamera"));
        ((AndroidUpnpService) binder).getRegistry().addDevice(upnp("uuid:tv-1", "MediaRenderer"));
        // The registry already holds one camera and one media renderer, and only the camera type
        // should be listed.
        DeviceDiscoveryActivity screen = Robolectric.buildActivity(DeviceDiscoveryActivity.class).setup().get();
        screen.radarTopView.performClick();
        assertFalse(screen.radarTopView.isClickable());   // working
        // Ten seconds of virtual time on the main looper let the scan run to its end.
        ShadowLooper.idleMainLooper(10, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals(1, screen.resultListView.getAdapter().getItemCount());
        // The title reports the count with a space on each side.
        assertTrue(screen.resultTitleView.getText().toString().contains(" 1 "));
    }

    @Test
    public void serverDiagnosisListsTheServersAndStartsOnTheButton() {
        CameraDiagnosisServerActivity screen = Robolectric.buildActivity(CameraDiagnosisServerActivity.class).setup().get();
        // One list row per configured server host.
        assertEquals(screen.hosts.length, screen.listView.getAdapter().getCount());
        assertEquals(screen.getString(R.string.zhc_cfg_server_diagn_tip_ready), screen.diagnoseTip.getText().toString());
        screen.buttonImage.performClick();
        assertEquals(screen.getString(R.string.zhc_cfg_server_diagn_tip_working), screen.diagnoseTip.getText().toString());
        assertEquals(View.VISIBLE, screen.diagnosisInfoLayout.getVisibility());
    }

    @Test
    public void serverDiagnosisProbesEachServerAndShowsTheResult() throws Exception {
        // Port 0 picks a free port, bound to loopback only with a backlog of 50.
        java.net.ServerSocket server = new java.net.ServerSocket(0, 50, java.net.InetAddress.getLoopbackAddress());
        CameraDiagnosisServerActivity screen = Robolectric.buildActivity(CameraDiagnosisServerActivity.class).setup().get();
        // the library's command for the first server probes a server on this machine; the others stay unreachable
        lib.zte.homecare.znative.ShadowCylaRo.setSetting("homecare.cmd." + screen.hosts[0],
                "bash -c echo>/dev/tcp/127.0.0.1/" + server.getLocalPort());
        // try/finally clears the library setting and closes the socket even when an assertion
        // fails, so neither carries over into later tests.
        try {
            screen.buttonImage.performClick();
            // Each poll advances one virtual second, so the screen's timers run while the probes
            // go on in real time.
            SignedIn.await(() -> { ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
                    return screen.diagnoseResult.getVisibility() == View.VISIBLE; });
            // With only the first server reachable, the result is rated medium.
            assertEquals(screen.getString(R.string.zhc_cfg_server_diagn_result_medium), screen.diagnoseResult.getText().toString());
            assertEquals(screen.getString(R.string.zhc_cfg_server_diagn_tip_finish), screen.diagnoseTip.getText().toString());
        } finally {
            // Setting null removes the override.
            lib.zte.homecare.znative.ShadowCylaRo.setSetting("homecare.cmd." + screen.hosts[0], null);
            server.close();
        }
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-xhdpi")   // a phone's screen
    public void lanCameraDiagnosisOffWifiOnlyAsksForWifi() {
        // Uses the experience camera with no faked wifi, so the start tap has to stop at the wifi
        // check.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CameraDlagnoslsLogActivity.class)
                .putExtra("Camera", AppApplication.experience_camera);
        CameraDlagnoslsLogActivity screen = Robolectric.buildActivity(CameraDlagnoslsLogActivity.class, intent).setup().get();
        screen.textStart.performClick();
        assertEquals(screen.getString(R.string.zhc_connect_wifi_error_tip), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, screen.trigger1.getVisibility());   // no step started
        // Checks the blue title bar with the connect title, using a helper from another test
        // class.
        com.talletia.smartrouter.screens.RouterToolboxScreensTest.blueBar(screen, screen.getString(R.string.zhc_connect_title));
    }

    static void onWifi() {
        // Makes a connected wifi NetworkInfo, with subtype 0 and marked available, the active
        // network.
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    @Test
    public void networkDiagnosisOnWifiShowsTheCamerasResult() throws Exception {
        // A session of its own, stopped in finally because this class has no tearDown.
        SignedIn s = new SignedIn();
        try {
            s.addCamera("cam1");
            AppApplication.devHostPresenter.updateUnbindRouterPos();
            ServerAPI.setHOSTNAME(s.cloud.url());   // the camera's server, as the device list leaves it
            // A camera reported online with status 1 and phylink 'ETH'; the same object becomes
            // the device's data and the screen's input.
            Camera camera = new Gson().fromJson("{oid:'cam1',type:'C320',cameraState:{oid:'cam1',status:1,phylink:'ETH',fwversion:'1.0.0'}}", Camera.class);
            AppApplication.devHostPresenter.getDevHost("cam1").setResideUserData(camera);   // as the device list leaves it
            // Stored in cam1's settings on the test cloud.
            s.cloud.settings("cam1").add("diagnoseResult", JsonParser.parseString("{edstatus:2,wantype:1,speed:1000,rssi:-50,falsecca:10,"
                    + "edtime:" + System.currentTimeMillis() * 1000 + "}"));   // what the camera reports (edtime in µs)
            onWifi();
            NetworkDiagnActivity screen = Robolectric.buildActivity(NetworkDiagnActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                    NetworkDiagnActivity.class).putExtra(NetworkDiagnActivity.INPUT_CAMERA, camera)).setup().get();
            screen.radarTopView.performClick();
            assertFalse(screen.radarTopView.isClickable());   // working
            // Exactly one command sent to cam1 marks the point where the app asks the camera.
            SignedIn.await(() -> s.cloud.commands("cam1").size() == 1);   // the speed test is done, the camera is asked
            // Each round advances 10 s of virtual time until row 1 turns normal; row 2 is then
            // checked too.
            SignedIn.await(() -> { ShadowLooper.idleMainLooper(10, java.util.concurrent.TimeUnit.SECONDS); return
                    screen.resultAdapter.items.get(1).getStatus() == NetworkDiagnResultItem.STATUS_NORMAL; });
            assertEquals(NetworkDiagnResultItem.STATUS_NORMAL, screen.resultAdapter.items.get(2).getStatus());
        } finally {
            s.cloud.stop();
        }
    }
}
