/*
 * Runs the local-storage NAS choice and the UPnP Wi-Fi wizard against a camera LAN server on
 * loopback. menuOnTheCamerasLan sets up the phone on Wi-Fi with the camera's gateway as its BSSID
 * and maps the page's bind to a UPnP browse service. It then starts the LAN server with one NAS
 * host, records the server's address and gateway for the camera with the cloud, and opens the
 * camera's settings menu. The NAS tests go from local storage to store type to the NAS list and
 * sign in through login. The wizard test sets up its own network and places the camera in the UPnP
 * registry. stopLan clears the spinner property and stops the server after each test.
 */
package com.welvitor.homecare.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.KeyEvent;
import android.widget.ListView;

import com.welvitor.homecare.R;
import com.welvitor.homecare.activity.CameraSettingsActivity;
import com.welvitor.homecare.activity.NasListActivity;
import com.welvitor.homecare.activity.SettingActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import standin.CameraLan;

/** The camera's own LAN page (a stand-in on loopback) as the local storage's NAS choice reads it. */
public class CameraLanPageTest extends CameraFlowBase {
    /**
     * Set as both the phone's Wi-Fi BSSID and the camera's gateway on the cloud, so the two match.
     */
    static final String GATEWAY = "02:00:00:00:00:01";
    /**
     * Started by a test and stopped after it; still null if a test failed before creating it.
     */
    CameraLan lan;

    @After
    public void stopLan() {
        // The spinner property is a JVM-wide system property, so it is cleared here to keep it out
        // of later tests in the same run.
        System.clearProperty("robolectric.useRealSpinnerSelection");
        if (lan != null) {
            lan.stop();
        }
    }

    /** The phone on the camera's Wi-Fi (same gateway); the camera on loopback with a NAS host next to it. */
    CameraSettingsActivity menuOnTheCamerasLan() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Reports a connected Wi-Fi network as the active one.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setBSSID(GATEWAY);
        shadowOf(app.getSystemService(WifiManager.class)).setConnectionInfo(wifi);
        // the UPnP browse service the page's LAN scan binds (its registry holds no device here)
        com.welvitor.homecare.utils.upnp.BrowserUpnpService upnp = Robolectric.buildService(com.welvitor.homecare.utils.upnp.BrowserUpnpService.class).create().get();
        // Maps a bind to the browse service onto this service's binder; without the mapping
        // Robolectric has no binder to hand the page's LAN scan.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, com.welvitor.homecare.utils.upnp.BrowserUpnpService.class),
                new android.content.ComponentName(app, com.welvitor.homecare.utils.upnp.BrowserUpnpService.class), upnp.onBind(null));
        // Cameras are added first, so main() finds CAMERA named and does not add them again.
        addCameras();
        lan = new CameraLan(cloud, CAMERA);
        lan.start();
        // One NAS host with one account and two shares; the tests expect exactly one host row and,
        // after sign-in, two share rows.
        lan.addNas("192.0.2.20", "diskstation", "admin", "pw1234", "video", "backup");
        // The cloud is given the LAN server's address as the camera's LAN address, plus a second
        // address, so the app can reach the camera's LAN page.
        cloud.setCameraLan(CAMERA, lan.address(), "198.51.100.7");
        cloud.setCameraGateway(CAMERA, GATEWAY);
        return settingsMenu(main(), CAMERA);
    }

    @Test
    public void choosingNasListsTheNasHostsAndTheSharesOfOneSignedInTo() throws Exception {
        CameraSettingsActivity menu = menuOnTheCamerasLan();
        // Opening local storage starts SettingActivity, which is then built from that exact
        // intent.
        menu.findViewById(R.id.settings_localstore_layout).performClick();
        SettingActivity local = open(SettingActivity.class, shadowOf(menu).getNextStartedActivity());
        // Both row arrows must carry a drawable, so their icons resolved.
        for (int id : new int[]{R.id.set_type, R.id.set_path}) {   // the store-type and NAS-folder rows' arrows
            assertTrue(((android.widget.ImageView) local.findViewById(id)).getDrawable() != null);
        }
        local.findViewById(R.id.chose_store_type).performClick();
        // The store-type dialog is the latest one shown; choosing NAS in it starts the NAS list.
        ShadowDialog.getLatestDialog().findViewById(R.id.nas).performClick();
        // The NAS list must receive the camera's LAN address as its "localip" extra.
        Intent open = awaitStarted(NasListActivity.class);
        assertEquals(lan.address(), open.getStringExtra("localip"));
        final NasListActivity nas = open(NasListActivity.class, open);
        final ListView hosts = (ListView) nas.findViewById(R.id.naslist);
        // Hosts come from the LAN page after the screen opens, so the adapter count is polled
        // until the one host is there.
        await(() -> hosts.getAdapter().getCount() == 1);
        CameraPagesRowsTest.row(nas, R.id.tip, "Choose the NAS that the camera records to");
        assertEquals(nas.findViewById(R.id.toolbar_actionbar_portrait), nas.findViewById(R.id.myTitle).getParent());
        assertTrue(((android.widget.ImageView) nas.findViewById(R.id.back)).getDrawable() != null);   // the layout's level-up arrow (the demo's list shows it)
        // getChildCount counts the rows the ListView has laid out, which can trail the adapter
        // count, so the row's geometry is checked only once it reaches 1.
        await(() -> hosts.getChildCount() == 1);   // the host's row: the whole row is tapped, holding its name and arrow
        android.view.View item = hosts.getChildAt(0);
        // The row must be tappable as a whole: at least 40 px high and wider than 200 px, with
        // name and chosen arrow shown, the folder icon hidden, and the share list not yet visible.
        assertTrue(item.getId() == R.id.item && item.getHeight() >= 40 && item.getWidth() > 200 && item.findViewById(R.id.name).isShown()
                && item.findViewById(R.id.chosed).isShown() && !item.findViewById(R.id.folder).isShown() && !nas.findViewById(R.id.contentslist).isShown());
        // A fresh row view from the adapter is used for the taps; its label is protocol, host
        // address and host name joined by dashes.
        android.view.View row = hosts.getAdapter().getView(0, null, hosts);
        assertEquals("SMB-192.0.2.20-diskstation", ((android.widget.TextView) row.findViewById(R.id.name)).getText().toString());
        // A wrong password must end in the login-error toast; the same row is then used again with
        // the right password.
        login(row, "admin", "wrong");
        await(() -> nas.getString(R.string.nas_login_error).equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
        login(row, "admin", "pw1234");
        final ListView shares = (ListView) nas.findViewById(R.id.contentslist);
        // Shares load after the login answer, so the adapter's presence and its count of two are
        // polled.
        await(() -> shares.getAdapter() != null && shares.getAdapter().getCount() == 2);
        assertTrue(shares.isShown() && !nas.findViewById(R.id.button_retry).isShown());   // over the two paths: no retry
        // Signing in must also set the camera's storage setting on the cloud to type "1".
        assertEquals("1", cloud.settings(CAMERA).getAsJsonObject("storageSetting").get("type").getAsString());
    }

    @Test
    public void backFromTheSharesToTheHostsHidesSaveAgain() throws Exception {
        CameraSettingsActivity menu = menuOnTheCamerasLan();
        menu.findViewById(R.id.settings_localstore_layout).performClick();
        SettingActivity local = open(SettingActivity.class, shadowOf(menu).getNextStartedActivity());
        local.findViewById(R.id.chose_store_type).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.nas).performClick();
        final NasListActivity nas = open(NasListActivity.class, awaitStarted(NasListActivity.class));
        final ListView hosts = (ListView) nas.findViewById(R.id.naslist);
        await(() -> hosts.getAdapter().getCount() == 1);
        login(hosts.getAdapter().getView(0, null, hosts), "admin", "pw1234");
        final ListView shares = (ListView) nas.findViewById(R.id.contentslist);
        await(() -> shares.getAdapter() != null && shares.getAdapter().getCount() == 2);
        // The toolbar menu is kept so the save item can be read both before and after going back.
        android.view.Menu bar = ((android.support.v7.widget.Toolbar) nas.findViewById(R.id.toolbar_actionbar_portrait)).getMenu();
        // Picking a share makes save visible; the main looper is idled so posted menu updates run
        // before the check.
        shares.getAdapter().getView(0, null, shares).findViewById(R.id.item).performClick();   // a share picked: it can be saved
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(bar.findItem(R.id.name_menu_save).isVisible());
        // Back goes straight to onKeyDown and must return from the shares to the host list, where
        // no share is chosen and save is hidden again.
        nas.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));   // back to the hosts: no share chosen
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(hosts.isShown() && !bar.findItem(R.id.name_menu_save).isVisible());
    }

    @Test
    public void upnpWizardOffersTheNetworkThePhoneIsOnFromTheCamerasScan() throws Exception {
        // Set before the wizard opens and cleared by stopLan.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");   // a spinner's selection reports its item view, as on a phone
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        // The phone's SSID is lower case while the camera's scan lists "HomeNet"; the SSID field
        // must end up with the scan's spelling.
        shadowOf(wifi).setSSID("homenet");
        shadowOf(app.getSystemService(WifiManager.class)).setConnectionInfo(wifi);
        // Coarse location is granted before the wizard opens.
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_COARSE_LOCATION);
        lan = new CameraLan(cloud, CAMERA);
        lan.start();
        // Two networks in the camera's scan, each given a name, BSSID, channel, the same auth
        // value 3 and a password; only the first matches the phone's network.
        lan.addWifi("HomeNet", "02:00:00:00:00:02", 6, 3, "secret123");
        lan.addWifi("Neighbour", "02:00:00:00:00:03", 11, 3, "other");
        // the camera answers the UPnP search; its presentation page is its LAN page on loopback
        org.teleal.cling.android.AndroidUpnpService upnp = (org.teleal.cling.android.AndroidUpnpService) Robolectric.buildService(
                com.welvitor.homecare.utils.upnp.BrowserUpnpService.class).create().get().onBind(new Intent());
        shadowOf(app).setComponentNameAndServiceForBindService(new android.content.ComponentName(app, com.welvitor.homecare.utils.upnp.BrowserUpnpService.class), (android.os.IBinder) upnp);
        // The camera is put straight into the UPnP registry with an 1800-second max age, the CID
        // as serial number, and a presentation URI at the LAN server.
        upnp.getRegistry().addDevice(new org.teleal.cling.model.meta.RemoteDevice(new org.teleal.cling.model.meta.RemoteDeviceIdentity(
                new org.teleal.cling.model.types.UDN("uuid:hall-camera"), 1800, null), new org.teleal.cling.model.types.UDADeviceType("IPCamera"),
                new org.teleal.cling.model.meta.DeviceDetails("Hall", null, null, CAMERA, null, java.net.URI.create("http://" + lan.address() + "/"))));
        // The wizard gets the CID and a C320 model parsed from JSON as its capability extra.
        final com.ValbeTec.camera.activity.WifiConfigWithUPNP wizard = open(com.ValbeTec.camera.activity.WifiConfigWithUPNP.class, new Intent().putExtra("oid", CAMERA).putExtra("capability", new com.google.gson.Gson().fromJson("{type:'C320'}", lib.zte.homecare.entity.DevData.Camera.CameraModel.class)));
        wizard.findViewById(R.id.wifi_button).performClick();
        // Polls until the container holds step 2 and next is enabled, which marks the camera as
        // found.
        await(() -> (wizard.getSupportFragmentManager().findFragmentById(R.id.container) instanceof com.welvitor.homecare.fragment.wificonfig.WifiConfigStep2 && wizard.nextButton.isEnabled()));                   // step 2: the camera found on the LAN
        wizard.nextButton.performClick();                              // step 3: the camera's scan, the phone's network picked
        // The SSID field exists only once step 3 is shown; the poll waits for it to hold the
        // scanned network that matches the phone's.
        await(() -> wizard.findViewById(R.id.wifi_config_wifi_ssid) != null
                && "HomeNet".equals(((android.widget.EditText) wizard.findViewById(R.id.wifi_config_wifi_ssid)).getText().toString()));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        CameraPagesRowsTest.row(wizard, R.id.wifi_config_password, "Password");   // WPA2: a password is asked in its row
        // The SSID row must be at least 40 px high, the auth-mode row hidden, and the
        // choose-network control shown.
        assertTrue(((android.view.View) wizard.findViewById(R.id.wifi_config_wifi_ssid).getParent()).getHeight() >= 40
                && !wizard.findViewById(R.id.wifi_config_auth_mode_layout).isShown() && wizard.findViewById(R.id.wifi_config_choose_wifi).isShown());
        ((android.widget.EditText) wizard.findViewById(R.id.wifi_config_wifi_password)).setText("secret123");
        wizard.nextButton.performClick();                              // step 4: animates while the camera joins
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The step-4 image's background must be a running AnimationDrawable; the cast fails if it
        // is any other drawable.
        assertTrue(((android.graphics.drawable.AnimationDrawable) wizard.findViewById(R.id.gif).getBackground()).isRunning());
    }

    /** Taps a NAS host and signs in to it in the login dialog. */
    static void login(android.view.View hostRow, String user, String password) {
        // Tapping the host row opens the login dialog, taken as the latest dialog shown.
        hostRow.findViewById(R.id.item).performClick();
        android.app.Dialog login = ShadowDialog.getLatestDialog();
        ((android.widget.TextView) login.findViewById(R.id.user)).setText(user);
        ((android.widget.TextView) login.findViewById(R.id.password)).setText(password);
        // Idling lets the dialog finish layout, so the visibility and button height checked below
        // are final.
        shadowOf(android.os.Looper.getMainLooper()).idle();   // this host asks for an account: no guest choice
        assertTrue(!login.findViewById(R.id.nologin_layout).isShown() && login.findViewById(R.id.okBtn).getHeight() >= 40);
        // The dialog must name the same host the row showed.
        assertEquals("SMB-192.0.2.20-diskstation", ((android.widget.TextView) login.findViewById(R.id.connect_nas_host)).getText().toString());
        login.findViewById(R.id.okBtn).performClick();
    }
}
