/*
 * Runs the app's router business classes against a RouterStandin that each test seeds with
 * parameter values and starts. Each request reports through a listener that fills got, and
 * RouterStandin's waitFor polls answered until got[0] is set. The tests then check the status, the
 * parsed fields or, for a write, the parameter stored on the router object. Two tests stop the
 * router first to check the error path and the failed login.
 */
package com.talletia.smartrouter;

import static com.talletia.smartrouter.RouterStandin.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.concurrent.Callable;

import lib.zte.router.business.CPEAccessDevice;
import lib.zte.router.business.CPEWANManage;
import lib.zte.router.business.CPEWLANManage;
import lib.zte.router.business.RouterManage;
import lib.zte.router.util.RouterToolStatus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The router jobs' requests against the router stand-in, through the app's router classes once the phone
 * has logged in on the LAN: the toolbox reads and writes the router's parameter tree over TCP.
 */
@RunWith(RobolectricTestRunner.class)
public class RouterBusinessTest {
    RouterStandin lan;
    /**
     * got[0] is the signal that answered polls, and got[1] is the payload. Every listener that
     * fills got[1] writes it before got[0], so once got[0] is set the payload is there too.
     */
    final Object[] got = new Object[2];

    @Before
    public void setUp() throws Exception {
        lan = new RouterStandin();
        lan.router.set("Device.Auth.1", "Password", "old-pass");
        lan.router.set("Device.Auth.1", "EnableGetPassword", "1");
        lan.router.set("Device.SpeedDiag", "level", "2");
        lan.start();
    }

    @After
    public void tearDown() {
        lan.stop();
    }

    Callable<Boolean> answered() {
        return new Callable<Boolean>() {
            public Boolean call() {
                return got[0] != null;
            }
        };
    }

    @Test
    public void adminPasswordIsReadFromTheRouterAndChanged() throws Exception {
        final RouterManage manage = new RouterManage(lan.cpe);
        manage.getAdministrator(new RouterManage.GetAdministratorListener() {
            public void onGetAdministrator(RouterManage rt, int status) {
                got[1] = rt.pd;
                got[0] = status;
            }
        });
        waitFor(answered());
        assertEquals(RouterToolStatus.SUPPORT, got[0]);
        assertEquals("old-pass", got[1]);

        // Cleared so the second waitFor waits for the set reply instead of passing at once on the
        // read's status.
        got[0] = null;
        manage.setAdministrator("new-pass-1", new RouterManage.SetAdministratorListener() {
            public void onSetAdministrator(boolean ok) {
                got[0] = ok;
            }
        });
        waitFor(answered());
        assertEquals(true, got[0]);
        // Reads the value straight from the router's tree, showing that the write reached it.
        assertEquals("new-pass-1", lan.router.get("Device.Auth.1", "Password"));
    }

    @Test
    public void checkUpShowsTheWanSpeedLevel() throws Exception {
        new CPEWANManage(lan.cpe).getWanSpeed(new CPEWANManage.GetWanSpeedListener() {
            public void onGetWanSpeed(int level, int status) {
                got[1] = status;
                got[0] = level;
            }
        });
        waitFor(answered());
        assertEquals(2, got[0]);
        assertEquals(RouterToolStatus.SUPPORT, got[1]);
    }

    @Test
    public void wifiSettingsReadTheRoutersNetworkNameAndPassword() throws Exception {
        // Seeds the 2.4G network values that the WLAN read parses into m_2GSSID.
        lan.router.set("Device.Wlan", "WiFi2G", "Device.WiFi.SSID.1");
        lan.router.set("Device.Wlan", "WiFi2GSSID", "home-2.4G");
        lan.router.set("Device.Wlan", "WiFi2GPassword", "wifi-pass");
        lan.router.set("Device.Wlan", "WiFi2GEnable", "1");
        final CPEWLANManage wlan = new CPEWLANManage(lan.cpe);
        wlan.tryGetWLANInfo(new CPEWLANManage.GetWLANInfoListener() {
            public void onGetWLANInfo(CPEWLANManage manage, int status) {
                got[0] = status;
            }
        });
        waitFor(answered());
        assertEquals(RouterToolStatus.SUPPORT, got[0]);
        assertEquals("home-2.4G", wlan.m_2GSSID.Name);
        assertEquals("wifi-pass", wlan.m_2GSSID.pd);
    }

    @Test
    public void phoneBackupFindsTheUsbPartitions() throws Exception {
        lan.router.set("Device.AppBackup.1", "DiskIndex", "1");
        lan.router.set("Device.AppBackup.1", "DiskPath", "/mnt/usb1_1");
        lan.router.set("Device.AppBackup.1", "Capacity", "8589934592");
        lan.router.set("Device.AppBackup.1", "Available", "1073741824");
        final CPEAccessDevice access = new CPEAccessDevice(lan.cpe);
        access.listUsbDevices(new CPEAccessDevice.ListUsbDevicesListener() {
            public void onGetUsbDevice(int status) {
                got[0] = status;
            }
        });
        waitFor(answered());
        assertEquals(RouterToolStatus.SUPPORT, got[0]);
        // One USB device is expected, from the single disk index seeded in this test.
        assertEquals(1, access.m_UsbDeviceList.size);
        assertEquals("/mnt/usb1_1", access.m_UsbDeviceList.list.get(0).partitionList.get(0).DiskPath);
    }

    @Test
    public void aRouterThatStopsAnsweringIsReportedAsAnError() throws Exception {
        // Stopped before the request is sent, so the listener must still be called, with ERROR, or
        // waitFor times out.
        lan.stop();
        new CPEWANManage(lan.cpe).getWanSpeed(new CPEWANManage.GetWanSpeedListener() {
            public void onGetWanSpeed(int level, int status) {
                got[1] = status;
                got[0] = level;
            }
        });
        waitFor(answered());
        assertEquals(RouterToolStatus.ERROR, got[1]);
    }

    @Test
    public void aWrongWebPasswordIsNotLoggedIn() throws Exception {
        lan.stop();
        // A router started with another web password, so login must return false.
        lan = new RouterStandin("changed-on-the-router");
        lan.open();
        assertFalse(lan.login());
    }
}
