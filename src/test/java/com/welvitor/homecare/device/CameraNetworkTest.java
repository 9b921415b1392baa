/*
 * Walks a new camera's network setup screens, building each screen from the intent the one before
 * it started. It covers the Wi-Fi form turned into a QR code, smart connect finished by a datagram
 * to the mDNS port, the wired branch, LED guidance and the UPnP wizard. It also covers the two
 * naming pages, which must write the new name to the cloud. Three tests set the shared
 * CNetConfigManger instance's add-device flag before opening a page; the two that finish their
 * flow reset it at their end, since the singleton outlives a test. model parses a capability JSON,
 * and onWifi reports a connected Wi-Fi network.
 */
package com.welvitor.homecare.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.TextView;

import com.welvitor.homecare.R;
import com.welvitor.homecare.activity.DeviceNameModifyActivity;
import com.welvitor.homecare.activity.RenameCameraActivity;
import com.welvitor.homecare.activity.SmartConfig.CNetConfigManger;
import com.welvitor.homecare.activity.SmartConfig.CamerStatusLedInNetConfigActivity;
import com.welvitor.homecare.activity.SmartConfig.CameraNetLedTipDlg;
import com.welvitor.homecare.activity.SmartConfig.SmartConfigWireActivity;
import com.welvitor.homecare.activity.SmartConfig.SmartConfig_hint;
import com.welvitor.homecare.fragment.wificonfig.CameraLedRedShiningFragment;
import com.welvitor.homecare.fragment.wificonfig.WifiConfigStep2;
import com.ValbeTec.camera.activity.WifiConfigWithUPNP;
import com.welvitor.homecare.utils.upnp.BrowserUpnpService;

import org.teleal.cling.android.AndroidUpnpService;
import org.teleal.cling.model.meta.DeviceDetails;
import org.teleal.cling.model.meta.RemoteDevice;
import org.teleal.cling.model.meta.RemoteDeviceIdentity;
import org.teleal.cling.model.types.UDADeviceType;
import org.teleal.cling.model.types.UDN;
import com.welvitor.homecare.activity.SmartConfig.SmartConfig_orcode_result;
import com.welvitor.homecare.activity.SmartConfig.SmartConfig_result;
import com.welvitor.homecare.activity.SmartConfig.SmartConfig_wifi;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/** Putting a new camera on Wi-Fi, and naming it. */
public class CameraNetworkTest extends DeviceTestBase {

    @Test
    public void wifiDetailsGoToTheCameraAsAQrCode() throws Exception {
        // The capability extra is a model parsed from JSON with type C320.
        SmartConfig_hint hint = Robolectric.buildActivity(SmartConfig_hint.class,
                new Intent().putExtra("oid", CAMERA).putExtra("capability",
                        new com.google.gson.Gson().fromJson("{\"type\":\"C320\"}", lib.zte.homecare.entity.DevData.Camera.CameraModel.class))).setup().get();
        hint.gotoWifiButton.performClick();
        Intent next = shadowOf(hint).getNextStartedActivity();
        assertEquals(SmartConfig_wifi.class.getName(), next.getComponent().getClassName());

        SmartConfig_wifi wifi = Robolectric.buildActivity(SmartConfig_wifi.class, next).setup().get();
        // The SSID field's parent is its row; it must be at least 40 px high while the network
        // check stays hidden.
        View name = (View) wifi.findViewById(R.id.ssid_name).getParent();    // the name and password rows, not the network check
        assertTrue(name.isShown() && name.getHeight() >= 40 && !wifi.findViewById(R.id.wifi_check).isShown());
        // Next with no SSID must show the invalid-SSID toast and start nothing.
        CameraPagesRowsTest.row(wifi, R.id.button_goto_result, "Next").performClick();           // no network name
        assertEquals(wifi.getString(R.string.C320_wifi_ssid_invild), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(wifi).getNextStartedActivity());

        ((TextView) wifi.findViewById(R.id.ssid_name)).setText("HomeNet");
        ((TextView) wifi.findViewById(R.id.ssid_password)).setText("secret99");
        wifi.findViewById(R.id.button_goto_result).performClick();
        next = shadowOf(wifi).getNextStartedActivity();
        // Name and password travel to the result page as extras.
        assertEquals("HomeNet", next.getStringExtra("ssid_name"));
        assertEquals("secret99", next.getStringExtra("ssid_password"));
        assertEquals(SmartConfig_result.class.getName(), next.getComponent().getClassName());

        // The same intent is pointed at the QR page, so it receives the same SSID and password
        // extras.
        next.setClass(wifi, SmartConfig_orcode_result.class);
        SmartConfig_orcode_result qr = Robolectric.buildActivity(SmartConfig_orcode_result.class, next).setup().get();
        // The QR bitmap must decode to the SSID and password joined by a newline.
        assertEquals("HomeNet\nsecret99", ShareTest.decode(((BitmapDrawable) qr.orImage.getDrawable()).getBitmap()));
    }

    @Test
    public void namesTheNewCamera() throws Exception {
        // The camera starts out with its CID as its name, so the later name check passes only
        // after the rename.
        cloud.addDevice(USER, CAMERA, "camera", CAMERA);
        RenameCameraActivity page = Robolectric.buildActivity(RenameCameraActivity.class,
                new Intent().putExtra("oid", CAMERA)).setup().get();
        page.saveButton.performClick();                            // empty name: nothing sent
        page.renameInput.setText("Hall");
        page.saveButton.performClick();
        // The new name is polled on the cloud, as the save answer may arrive later.
        await(new Callable<Boolean>() {
            public Boolean call() {
                return "Hall".equals(cloud.deviceName(CAMERA));
            }
        });
    }

    @Test
    public void renamesADevice() throws Exception {
        cloud.addDevice(USER, CAMERA, "camera", "Hall");
        DeviceNameModifyActivity page = Robolectric.buildActivity(DeviceNameModifyActivity.class,
                new Intent().putExtra("hostname", "Hall").putExtra("cid", CAMERA)).setup().get();
        page.nameEdit.setText("Porch");
        // Save is a toolbar menu item, clicked through the shadow.
        shadowOf(page).clickMenuItem(R.id.name_menu_save);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return "Porch".equals(cloud.deviceName(CAMERA));
            }
        });
    }

    /**
     * Parses capability JSON, with or without features, into the model the pages take from the
     * "capability" extra.
     */
    static lib.zte.homecare.entity.DevData.Camera.CameraModel model(String json) {
        return new com.google.gson.Gson().fromJson(json, lib.zte.homecare.entity.DevData.Camera.CameraModel.class);
    }

    @Test
    public void smartConnectSendsTheWifiAndNamesTheCameraOnceItAnnouncesItself() throws Exception {
        // The shared config manager is told a device is being added, and its CID, before the page
        // opens.
        CNetConfigManger.getInstance().setAddDeviceToConfigNet(true);
        CNetConfigManger.getInstance().setOid(CAMERA);
        final SmartConfig_result page = Robolectric.buildActivity(SmartConfig_result.class, new Intent().putExtra("oid", CAMERA)
                .putExtra("ssid_name", "HomeNet").putExtra("ssid_password", "secret99").putExtra("capability", model("{\"type\":\"C320\"}"))).setup().get();
        // The page's smart-config sender must hold the SSID from the extras.
        assertEquals("HomeNet", page.elianNative.getSsid());
        View countdown = page.findViewById(R.id.text_minutes_left);            // the processing panel alone, with its countdown
        // At first only the processing panel shows, with its countdown; the error and
        // going-to-Wi-Fi panels stay hidden.
        assertTrue(countdown.isShown() && countdown.getHeight() > 0 && !page.findViewById(R.id.Layout_error).isShown() && !page.findViewById(R.id.ly_going_wifi).isShown());
        final java.net.DatagramSocket camera = new java.net.DatagramSocket();
        // The datagram is the HTTP service name followed by the CID, as UTF-8 text, sent to port
        // 5353 on loopback.
        final byte[] mdns = ("_http._tcp.local " + CAMERA).getBytes("UTF-8");
        await(new Callable<Boolean>() {
            public Boolean call() throws Exception {              // the camera on the Wi-Fi answers on mDNS
                // Sent again on every poll, so a packet that arrives before the page listens is
                // simply repeated.
                camera.send(new java.net.DatagramPacket(mdns, mdns.length, java.net.InetAddress.getLoopbackAddress(), 5353));
                // peek leaves the intent queued, so it can still be taken after the wait.
                Intent next = shadowOf(page).peekNextStartedActivity();
                return next != null && RenameCameraActivity.class.getName().equals(next.getComponent().getClassName());
            }
        });
        camera.close();
        assertEquals(CAMERA, shadowOf(page).getNextStartedActivity().getStringExtra("oid"));
        CNetConfigManger.getInstance().setAddDeviceToConfigNet(false);
    }

    @Test
    public void smartConnectSuccessStaysShownWhenTheCountdownRunsOut() throws Exception {
        // The controller is kept so the page can be destroyed at the end.
        org.robolectric.android.controller.ActivityController<SmartConfig_result> opened = Robolectric.buildActivity(SmartConfig_result.class,
                new Intent().putExtra("oid", CAMERA).putExtra("ssid_name", "HomeNet").putExtra("ssid_password", "secret99")
                        .putExtra("capability", model("{\"type\":\"C320\"}"))).setup();
        final SmartConfig_result page = opened.get();
        final java.net.DatagramSocket camera = new java.net.DatagramSocket();
        final byte[] mdns = ("_http._tcp.local " + CAMERA).getBytes("UTF-8");
        await(new Callable<Boolean>() {
            public Boolean call() throws Exception {              // the camera joins the Wi-Fi and answers on mDNS
                camera.send(new java.net.DatagramPacket(mdns, mdns.length, java.net.InetAddress.getLoopbackAddress(), 5353));
                // Polls until the success panel shows.
                return page.findViewById(R.id.Layout_succ).getVisibility() == View.VISIBLE;
            }
        });
        camera.close();
        // The main looper's clock runs 100 s ahead, past the 90 s countdown; success must stay
        // shown and the error panel gone.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(100));   // past the 90 s countdown
        assertEquals(View.VISIBLE, page.findViewById(R.id.Layout_succ).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.Layout_error).getVisibility());
        opened.destroy();
    }

    @Test
    public void wiredSetupEndsInNamingTheNewCamera() {
        CNetConfigManger.getInstance().setAddDeviceToConfigNet(true);
        // With ethassist among the features, the form must offer setup by cable.
        SmartConfig_wifi wifi = Robolectric.buildActivity(SmartConfig_wifi.class, new Intent().putExtra("oid", CAMERA)
                .putExtra("capability", model("{\"type\":\"C320\",\"features\":{\"ethassist\":1}}"))).setup().get();
        CameraPagesRowsTest.row(wifi, R.id.use_wire, "Set up by network cable instead").performClick();
        Intent next = shadowOf(wifi).getNextStartedActivity();
        assertEquals(SmartConfigWireActivity.class.getName(), next.getComponent().getClassName());
        SmartConfigWireActivity wire = Robolectric.buildActivity(SmartConfigWireActivity.class, next).setup().get();
        // Finishing the wired page must lead to naming the camera with the same CID.
        CameraPagesRowsTest.row(wire, R.id.finish_net_settting, "Done").performClick();
        next = shadowOf(wire).getNextStartedActivity();
        assertEquals(RenameCameraActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(CAMERA, next.getStringExtra("oid"));
        CNetConfigManger.getInstance().setAddDeviceToConfigNet(false);
    }

    @Test
    public void ledGuidanceShowsThePageOfTheLedStateChosen() {
        SmartConfig_hint hint = Robolectric.buildActivity(SmartConfig_hint.class, new Intent().putExtra("oid", CAMERA)
                .putExtra("capability", model("{\"type\":\"C320\"}"))).setup().get();
        // Opens the LED tip dialog; choosing red flashing starts the LED page with that status as
        // "led_status".
        hint.lookAllLedText.performClick();
        hint.tipDialog.findViewById(R.id.red_flashing).performClick();
        Intent next = shadowOf(hint).getNextStartedActivity();
        assertEquals(CameraNetLedTipDlg.STATUS_LED_RED_SHINING, next.getIntExtra("led_status", -1));
        CamerStatusLedInNetConfigActivity page = Robolectric.buildActivity(CamerStatusLedInNetConfigActivity.class, next).setup().get();
        // The page must show the fragment for the chosen status under the tag "fragment".
        assertTrue(page.getSupportFragmentManager().findFragmentByTag("fragment") instanceof CameraLedRedShiningFragment);
        page.findViewById(R.id.button_iknow).performClick();
        // The acknowledge button must finish the page.
        assertTrue(page.isFinishing());
    }

    /**
     * Reports a connected Wi-Fi network as the active one, for the wizard tests.
     */
    static void onWifi() {
        android.net.ConnectivityManager cm = (android.net.ConnectivityManager) org.robolectric.RuntimeEnvironment.getApplication()
                .getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(org.robolectric.shadows.ShadowNetworkInfo.newInstance(android.net.NetworkInfo.DetailedState.CONNECTED,
                android.net.ConnectivityManager.TYPE_WIFI, 0, true, android.net.NetworkInfo.State.CONNECTED));
    }

    @Test
    public void upnpWizardGoesOnOnceTheCameraIsFoundOnTheLan() throws Exception {
        onWifi();
        android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_COARSE_LOCATION);
        // The browse service is built and bound by hand, and its binder is registered so the
        // wizard's bind receives it.
        AndroidUpnpService upnp = (AndroidUpnpService) Robolectric.buildService(BrowserUpnpService.class).create().get().onBind(new Intent());
        shadowOf(app).setComponentNameAndServiceForBindService(new android.content.ComponentName(app, BrowserUpnpService.class), (android.os.IBinder) upnp);
        // The camera is put in the registry directly, with the CID as serial and a presentation
        // URI, without any network search.
        upnp.getRegistry().addDevice(new RemoteDevice(new RemoteDeviceIdentity(new UDN("uuid:hall-camera"), 1800, null),
                new UDADeviceType("IPCamera"), new DeviceDetails("Hall", null, null, CAMERA, null, java.net.URI.create("http://127.0.1.20/"))));
        final WifiConfigWithUPNP wizard = Robolectric.buildActivity(WifiConfigWithUPNP.class, new Intent().putExtra("oid", CAMERA)
                .putExtra("capability", model("{\"type\":\"C320\"}"))).setup().get();
        wizard.findViewById(R.id.wifi_button).performClick();
        // Idling runs the fragment transaction so step 2 is in the container.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(wizard.getSupportFragmentManager().findFragmentById(R.id.container) instanceof WifiConfigStep2);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return wizard.nextButton.isEnabled();                  // found by the UPnP search
            }
        });
        // The found camera's presentation URI must be kept in the wizard's static field.
        assertEquals("http://127.0.1.20/", WifiConfigWithUPNP.ipCameraConfigured);
    }

    @Test
    public void upnpWizardTakesTheWiredBranchToTheEnd() {
        onWifi();
        WifiConfigWithUPNP wizard = Robolectric.buildActivity(WifiConfigWithUPNP.class, new Intent().putExtra("oid", CAMERA)
                .putExtra("capability", model("{\"type\":\"C320\"}"))).setup().get();
        // Next is hidden on step 1, where wired or Wi-Fi is chosen.
        assertEquals(android.view.View.INVISIBLE, wizard.nextButton.getVisibility());      // step 1: wired or Wi-Fi
        wizard.findViewById(R.id.eth_button).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(wizard.getSupportFragmentManager().findFragmentById(R.id.container) instanceof WifiConfigStep2);
        // On the wired branch, step 2's next button reads done and finishes the wizard.
        assertEquals(wizard.getString(R.string.done), wizard.nextButton.getText().toString());
        wizard.nextButton.performClick();
        assertTrue(wizard.isFinishing());
    }
}
