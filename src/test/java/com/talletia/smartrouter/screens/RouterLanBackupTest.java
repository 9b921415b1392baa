/*
 * Robolectric tests of router features that depend on the phone's network: Wi-Fi dropping and
 * returning on the LAN, photo backup to the router's USB disk through a local rsync daemon,
 * reaching the router through an MQTT broker when off the LAN, and a parental rule set from a
 * device's detail. setUp binds the RouterStandin's router to every address, enables parental
 * control and starts it. tearDown stops the router and resets the static flags these tests change,
 * so the next test starts without them. The helpers drag, pickTime and wifi produce the touch
 * events and system broadcasts a phone would send, and Album answers the media store queries the
 * backup makes. Router replies arrive asynchronously, so every check on them runs inside waitFor
 * or waitForReply.
 */
package com.talletia.smartrouter.screens;

import static com.talletia.smartrouter.RouterStandin.waitFor;
import static com.talletia.smartrouter.RouterStandin.waitForReply;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.content.Intent;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import com.talletia.smartrouter.ConnectDeviceDetailActivity;
import com.talletia.smartrouter.RouterStandin;
import com.talletia.smartrouter.activity.ParentControl.ParentControlSettingActivity;
import com.talletia.smartrouter.activity.RouterPhoneBackupActivity;
import com.talletia.smartrouter.activity.BrowsePhoneBackupActivity;
import com.talletia.smartrouter.activity.PhonebackUpDownloadActivity;
import com.talletia.smartrouter.fragment.RouterEntranceFragment;
import com.welvitor.homecare.activity.DeviceHomeActivity;
import com.welvitor.homecare.entity.DevHost.RouterHost;
import com.talletia.smartrouter.util.PhoneBackupToRouterByRsyncManager;
import com.welvitor.homecare.utils.DeviceUtils;
import com.welvitor.homecare.data.MyPreferenceManager;
import com.welvitor.homecare.cloud.SignedIn;
import com.welvitor.homecare.AppApplication;
import com.welvitor.homecare.ConnectWifiDialogActivity;
import com.welvitor.homecare.R;
import com.welvitor.homecare.device.CameraPagesRowsTest;
import com.welvitor.homecare.utils.eventbus.LocalDeviceMonitoringSucc;
import com.welvitor.homecare.widget.WheelView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.Callable;

import de.greenrobot.event.EventBus;
import io.moquette.broker.Server;
import lib.zte.homecare.entity.DevData.Router.Router;
import lib.zte.router.logic.SmartAPI;
import lib.zte.router.ZTERouterSDK;
import lib.zte.router.business.CPEManage;
import lib.zte.router.business.WiFiManage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The phone's LAN link to the router, photo backup to its USB disk, parental rules from a device, remote MQTT. */
@RunWith(RobolectricTestRunner.class)
public class RouterLanBackupTest {
    /**
     * Built fresh in every setUp and stopped in tearDown.
     */
    RouterStandin lan;

    @Before
    public void setUp() throws Exception {
        lan = new RouterStandin();
        lan.router.bind("0.0.0.0"); // heard on the phone's LAN address too, as the search answer gives it
        // Parental control is enabled before start, so a device's detail can offer its rule row;
        // the version string is stored as given.
        lan.router.set("Device.PCEnableMode", "Enable", "1");
        lan.router.set("Device.PCEnableMode", "ParentCtrlVersion", "Version_Add_Alias_20170117");
        lan.start();
    }

    @After
    public void tearDown() {
        lan.stop();
        // Both statics survive the test, so they are reset here rather than in each test that sets
        // them.
        AppApplication.isOperatorRouter = false;
        WiFiManage.instance = null;
    }

    /** Drags a picker wheel up by the given rows, as a finger would. */
    static void drag(WheelView wheel, int rows) {
        // The finger goes down at rows*rowHeight and moves and lifts at y 0, so the wheel is
        // dragged up by that many rows. For example, 20 rows of 40 px start at y 800. All three
        // events share time t.
        long t = SystemClock.uptimeMillis();
        float y = rows * wheel.rowHeight();
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, y, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 0, 0, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    /**
     * Opens the time dialog for layout, drags its hours wheel by hour rows and confirms. The
     * parental test's hours 20 and 22 come back unchanged from the router, so it depends on the
     * wheel starting at zero.
     */
    static void pickTime(android.app.Activity a, int layout, int hour) {
        a.findViewById(layout).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        drag((WheelView) d.findViewById(R.id.hours), hour);
        d.findViewById(R.id.ok).performClick();
    }

    /** The phone's Wi-Fi comes up or drops, as the system reports it. */
    static void wifi(boolean up) {
        // Records the Wi-Fi state in the shadow ConnectivityManager and also broadcasts it with
        // the same NetworkInfo, so code that asks the manager and code that reads the broadcast
        // extra see the same state.
        Application app = RuntimeEnvironment.getApplication();
        NetworkInfo.State state = up ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED;
        NetworkInfo info = ShadowNetworkInfo.newInstance(up ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, state);
        ReflectionHelpers.setField(info, "mState", state); // what the broadcast's parcel carries
        shadowOf((ConnectivityManager) app.getSystemService(Application.CONNECTIVITY_SERVICE)).setNetworkInfo(ConnectivityManager.TYPE_WIFI, info);
        app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO, info));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // a frame, then the delivery
    }

    @Test
    public void aWifiDropShowsTheMonitorAndThePhoneLogsInAgainWhenTheRouterIsBackOnTheLan() throws Exception {
        lan.router.start(-1, 8887); // its search answer on the LAN
        WiFiManage.instance = null; // an earlier app's
        // A plain activity in the foreground; the monitor screen that the Wi-Fi watcher starts is
        // read from its shadow.
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        CPEManage.getInstance().startWatchWiFiStatus(); // as the router pages watch Wi-Fi
        // Wi-Fi is reported up before the flag is set and dropped after it, so the drop is seen
        // with isOperatorRouter true; it must then start ConnectWifiDialogActivity with the
        // set-Wi-Fi message.
        wifi(true);
        AppApplication.isOperatorRouter = true; // as leaving the router setup sets it
        wifi(false);
        Intent monitor = shadowOf(page).getNextStartedActivity();
        assertEquals(ConnectWifiDialogActivity.class.getName(), monitor.getComponent().getClassName());
        final ConnectWifiDialogActivity dialog = Robolectric.buildActivity(ConnectWifiDialogActivity.class, monitor).setup().get();
        assertEquals(dialog.getString(R.string.router_local_motion_set_wifi), dialog.resultText.getText().toString());
        // After the drop, the CPE session must report that it has left the LAN.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !lan.cpe.IsInLAN();
            }
        });

        wifi(true); // back: the router is searched for and found on the LAN again
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return lan.cpe.IsInLAN();
            }
        });
        // The oid found by the search must be this router's own oid.
        assertEquals(lan.router.oid, CPEManage.getInstance().getLANCPEDevice().getOid()); // by its search answer
        ZTERouterSDK.setWebPwd(lan.router.oid, "stale"); // a password the router no longer takes: the login form
        // Tells the open dialog that the router was found again locally; with the stale password
        // its login attempt fails, so the dialog shows its login layout.
        EventBus.getDefault().post(new LocalDeviceMonitoringSucc(lan.router.oid));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return dialog.loginLayout.getVisibility() == View.VISIBLE;
            }
        });
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));   // a frame (the router screens pause them)
        CameraPagesRowsTest.row(dialog, R.id.loginLy, "User name");   // the login panel with its words, then the buttons
        // The login button is visible and the working layout is hidden while the form waits for
        // input.
        assertTrue(dialog.settingBtn.isShown() && !dialog.workingLayout.isShown());
        dialog.usernameEt.setText("admin");
        dialog.pwdEt.setText("admin");
        // Logging in with admin/admin must close the dialog and leave the CPE session logged in.
        dialog.settingBtn.performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return dialog.isFinishing();
            }
        });
        assertEquals(true, lan.cpe.getLogin());
    }

    /**
     * Holds the usb module folder, rsyncd.conf and the album's DCIM folder; JUnit deletes it after
     * each test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** The phone's album as the system's media store lists it: two photos and one video. */
    public static class Album extends ContentProvider {
        static File photo, photo2, video;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor c = new MatrixCursor(new String[]{"_id", "_display_name", "_data", "bucket_display_name", "_size", "datetaken"});
            if (uri.equals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI)) {
                c.addRow(new Object[]{"1", photo.getName(), photo.getPath(), "Camera", String.valueOf(photo.length()), String.valueOf(photo.lastModified())});
                c.addRow(new Object[]{"3", photo2.getName(), photo2.getPath(), "Camera", String.valueOf(photo2.length()), String.valueOf(photo.lastModified())});
            } else if (uri.equals(MediaStore.Video.Media.EXTERNAL_CONTENT_URI)) {
                c.addRow(new Object[]{"2", video.getName(), video.getPath(), "Camera", String.valueOf(video.length()), String.valueOf(photo.lastModified())});
            }
            return c;
        }

        /**
         * The backup code only queries, so these operations return null or 0.
         */
        public String getType(Uri uri) { return null; }
        public Uri insert(Uri uri, ContentValues values) { return null; }
        public int delete(Uri uri, String selection, String[] args) { return 0; }
        public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp")   // a phone's screen
    public void aPhotoIsBackedUpToTheRoutersUsbDiskByRsync() throws Exception {
        // the router's USB disk: Debian's rsync as the router's daemon on loopback, module "usb", on its standard port
        File usb = tmp.newFolder("usb");
        File conf = tmp.newFile("rsyncd.conf");
        Files.write(conf.toPath(), ("use chroot = false\nuid = root\ngid = root\n[usb]\npath = " + usb + "\nread only = false\n").getBytes("UTF-8"));
        // Runs in the foreground with --no-detach, so destroy in the finally block ends it even
        // when the test fails.
        Process daemon = new ProcessBuilder("/usr/bin/rsync", "--daemon", "--no-detach", "--address=127.0.0.1", "--port=873", "--config=" + conf).start();
        SignedIn account = new SignedIn(); // the keep-alive with the router goes through the cloud
        try {
            // DiskIndex 1 is what the page shows as its USB label. Capacity 8589934592 is 8 * 2^30
            // bytes and Available 1073741824 is 2^30 bytes.
            lan.router.set("Device.AppBackup.1", "DiskIndex", "1");
            lan.router.set("Device.AppBackup.1", "DiskPath", "/mnt/usb1_1");
            lan.router.set("Device.AppBackup.1", "Capacity", "8589934592");
            lan.router.set("Device.AppBackup.1", "Available", "1073741824");
            account.cloud.addDevice(account.user, lan.router.oid, "router", "home");
            // Feeds the cloud's host list to the presenter, so the router appears in the device
            // list as the account lists it.
            AppApplication.devHostPresenter.updataMenuItemView(new com.google.gson.Gson().fromJson(account.get("/api/list-hosts"),
                    com.welvitor.homecare.entity.DevHost.DevHostsNew.class), false);
            AppApplication.devHostPresenter.updateUnbindRouterPos(); // the device list as the device tab leaves it
            // the app's rsync as installed, one photo in the album, its folder chosen for backup
            File files = RuntimeEnvironment.getApplication().getDir("FILES", Context.MODE_PRIVATE);
            Files.copy(new File("/usr/bin/rsync").toPath(), new File(files, "rsync").toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
            File camera = tmp.newFolder("DCIM", "Camera");
            Album.photo = new File(camera, "IMG_0001.jpg");
            // A 64x48 blank JPEG; the second photo is a byte copy of it, so both photos have the
            // same length.
            javax.imageio.ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", Album.photo);
            Album.photo2 = new File(camera, "IMG_0003.jpg");
            Files.copy(Album.photo.toPath(), Album.photo2.toPath());
            Album.video = new File(camera, "VID_0002.mp4");
            Files.write(Album.video.toPath(), new byte[64]);
            // Registers Album under the media authority, so the app's MediaStore queries reach it.
            Robolectric.buildContentProvider(Album.class).create("media");
            // The backup folder is stored per phone, keyed by its unique id, and points at the
            // album's Camera folder.
            MyPreferenceManager.getInstance().setRouterBackupFolder(DeviceUtils.getUniqueId(), camera.getPath());
            PhoneBackupToRouterByRsyncManager.instance = null; // an earlier app's

            final RouterPhoneBackupActivity backup = Robolectric.buildActivity(RouterPhoneBackupActivity.class).setup().get();
            waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    // Polls until the label shows its prefix followed by the router's DiskIndex,
                    // which means the disk list has arrived.
                    return (backup.getString(R.string.router_backup_usb_index) + "1").equals(backup.usbText.getText().toString());
                }
            });
            backup.findViewById(R.id.upload).performClick();
            waitFor(new Callable<Boolean>() { // in the phone's folder on the disk, under the photo's month
                public Boolean call() throws Exception {
                    return Files.walk(usb.toPath()).anyMatch(f -> f.endsWith("IMG_0001.jpg") && f.toFile().length() == Album.photo.length()
                            && !f.getParent().endsWith(".thumbnail"));
                }
            });
            // Starting the backup must write the disk's DiskPath back to the router as RsyncPath.
            assertEquals("/mnt/usb1_1", lan.router.get("Device.AppBackup", "RsyncPath"));
            // the rsync it ran is the app's own: no other app may write it
            assertTrue(!Files.getPosixFilePermissions(new File(PhoneBackupToRouterByRsyncManager.instance.rsyncPath).toPath())
                    .contains(java.nio.file.attribute.PosixFilePermission.OTHERS_WRITE));

            // A run counts as ended only when the upload button is shown again and the manager is
            // idle, so the second run cannot overlap the first.
            Callable<Boolean> ended = () -> backup.uploadButton.isShown() && PhoneBackupToRouterByRsyncManager.instance.getCurrentOp() == PhoneBackupToRouterByRsyncManager.OP_IDEL;
            waitFor(ended);
            backup.findViewById(R.id.upload).performClick();   // the same files again: each stays indexed once
            waitFor(ended);
            // The index file must still hold three lines, one for each of the album's three files,
            // after both runs.
            assertEquals(3, Files.readAllLines(Files.walk(usb.toPath()).filter(f -> f.endsWith("data.txt")).findFirst().get()).size());
            // downloaded back: the phone's folder picked in the browsed backup, its row and the downloads list until it ends
            RouterToolboxScreensTest.frame();
            RouterHomeScreensTest.tap(backup.findViewById(R.id.show_backup));
            final BrowsePhoneBackupActivity browse = Robolectric.buildActivity(BrowsePhoneBackupActivity.class, shadowOf(backup).getNextStartedActivity()).setup().get();
            // One phone has backed up, so the browse list has exactly one row.
            waitFor(() -> browse.phoneListView.getChildCount() == 1);
            RouterHomeScreensTest.tap(browse.phoneListView.getChildAt(0));   // the phone's month, then its grid: the photo and the video even, the mark on the video
            RouterToolboxScreensTest.frame();
            RouterHomeScreensTest.tap(browse.folderListView.getChildAt(0));
            // Two photos and one video give three grid cells.
            waitFor(() -> browse.imageGridView.getChildCount() == 3);
            RouterToolboxScreensTest.frame();
            View photo = browse.imageGridView.getChildAt(0), video = browse.imageGridView.getChildAt(2);
            // The first photo (cell 0) and the video (cell 2) must have the same height.
            assertEquals(photo.getHeight(), video.getHeight());
            // Takes whichever cell shows the video mark and requires the mark to lie inside that
            // cell's image at its top, bottom and right edges.
            View cell = video.findViewById(R.id.video_tag).isShown() ? video : photo, mark = cell.findViewById(R.id.video_tag), image = cell.findViewById(R.id.image);
            assertTrue(mark.isShown() && mark.getTop() >= image.getTop() && mark.getBottom() <= image.getBottom() && mark.getRight() <= image.getRight());
            // Two back presses leave the grid and then the month, returning to the phone list
            // where the edit menu applies.
            for (int up = 0; up < 2; up++) {   // back to the phone list
                browse.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            }
            // Edit mode, select all and download, then the dialog's confirm starts the download;
            // after that the bottom download row opens the downloads list.
            browse.onOptionsItemSelected(new RoboMenuItem(R.id.history_menu_edit));
            RouterToolboxScreensTest.frame();
            RouterHomeScreensTest.tap(browse.selectAllText);
            RouterHomeScreensTest.tap(browse.downloadText);
            ShadowDialog.getLatestDialog().findViewById(R.id.history_pop_delete).performClick();
            RouterToolboxScreensTest.frame();
            RouterHomeScreensTest.tap(browse.downloadLayout);
            PhonebackUpDownloadActivity downloads = Robolectric.buildActivity(PhonebackUpDownloadActivity.class, shadowOf(browse).getNextStartedActivity()).setup().get();
            // The list must hold one download while it runs.
            assertEquals(1, ((ListView) downloads.findViewById(R.id.download_list)).getAdapter().getCount());
            waitFor(() -> !browse.downloadLayout.isShown() && String.valueOf(ShadowToast.getTextOfLatestToast())   // ended: the row goes, the toast tells where
                    .startsWith(downloads.getString(R.string.router_backup_downlaod_path_tip)));
            // The downloaded photo must land under the app's smartRouter image folder.
            assertTrue(Files.walk(new File(AppApplication.fileIO.getImageFileDirectory("smartRouter")).toPath()).anyMatch(f -> f.endsWith("IMG_0001.jpg")));
        } finally {
            // Runs even when a check fails: closes the account, empties the device list and stops
            // the daemon.
            account.close();
            AppApplication.devHostPresenter.clear();
            AppApplication.devHostPresenter.updateUnbindRouterPos();
            daemon.destroy();
        }
    }

    @Test
    public void withoutAUsbDiskOnTheRouterTheBackupDoesNotStart() throws Exception {
        // Reset so the backup page creates its own manager.
        PhoneBackupToRouterByRsyncManager.instance = null;
        final RouterPhoneBackupActivity backup = Robolectric.buildActivity(RouterPhoneBackupActivity.class).setup().get();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // A dialog was shown and has closed while the USB label stayed empty.
                return backup.usbText.getText().length() == 0 && !ShadowDialog.getShownDialogs().isEmpty()
                        && !ShadowDialog.getLatestDialog().isShowing(); // the disk list came back empty
            }
        });
        backup.findViewById(R.id.upload).performClick();
        // Upload must be refused with the no-partition toast and must write no RsyncPath to the
        // router.
        assertEquals(backup.getString(R.string.router_backup_usb_partition_none_tip), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertNull(lan.router.get("Device.AppBackup", "RsyncPath"));
    }

    @Test
    public void awayFromTheLanTheRouterHomeReachesTheRouterThroughTheMqttBroker() throws Exception {
        // the broker on loopback: TLS for the app (its raw ca/client keystores trust it), plain TCP for the router
        int port = RouterStandin.freePort(), sslPort = RouterStandin.freePort();
        Server broker = RouterStandin.startBroker(port, sslPort);
        // Created before try so the finally block can remove it from the device list.
        RouterHost host = new RouterHost();
        try {
            // The router connects to the broker over plain TCP using its oid.
            lan.router.mqtt("tcp://127.0.0.1:" + port, lan.router.oid);
            lan.lineAndOneDevice();
            // the account's router as the cloud lists it: its connector names the broker; not found on this LAN
            AppApplication.isExperience = false;
            host.setOid(lan.router.oid);
            // The connector's acckey is the CPE session's cookie, and its url is the broker's TLS
            // port; the app uses this to reach the router through the broker.
            host.setResideUserData(new com.google.gson.Gson().fromJson("{\"oid\":\"" + lan.router.oid + "\",\"type\":\"R100\",\"hostname\":\"home\","
                    + "\"status\":1,\"connector\":{\"acckey\":\"" + lan.cpe.getCookie() + "\",\"url\":\"127.0.0.1:" + sslPort + "\"}}", Router.class));
            // The host is added and its position updated, as the device list would list it, so the
            // home opens this router.
            AppApplication.devHostPresenter.getDevHosts().add(host);
            AppApplication.devHostPresenter.updateUnbindRouterPos();
            DeviceHomeActivity.startCamerHomeActivity(RuntimeEnvironment.getApplication(), lan.router.oid, RouterEntranceFragment.class);
            final DeviceHomeActivity home = Robolectric.buildActivity(DeviceHomeActivity.class,
                    shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
            waitForReply(new Callable<Boolean>() { // the MQTT client's request timeout (its looper's clock) must not overtake the broker's replies
                public Boolean call() {
                    RecyclerView list = (RecyclerView) home.findViewById(R.id.view_user_list);
                    return list != null && list.getAdapter() != null && list.getAdapter().getItemCount() == 1;
                }
            });
            // The current CPE session must talk over MQTT and hold a live broker connection.
            assertEquals(SmartAPI.SEND_TYPE.SEND_MQTT, CPEManage.getInstance().getCurrentCPEDeivce().getCommunChannel());
            assertEquals(true, CPEManage.getInstance().getCurrentCPEDeivce().isMqttConnect());
        } finally {
            // Stops MQTT first, then removes the host, then stops the router and the broker, even
            // when a check fails.
            CPEManage.getInstance().getCurrentCPEDeivce().stopMqttBusiness(); // as leaving the router does
            AppApplication.devHostPresenter.getDevHosts().remove(host);
            AppApplication.devHostPresenter.updateUnbindRouterPos();
            lan.router.stop();
            broker.stopServer();
        }
    }

    @Test
    public void aDevicesDetailSetsAParentalRuleForItOnTheRouter() throws Exception {
        // Built directly with the device's MAC and display name as extras.
        final ConnectDeviceDetailActivity detail = Robolectric.buildActivity(ConnectDeviceDetailActivity.class, new Intent()
                .putExtra("detailMacAddrValue", "aa:bb:cc:00:00:07").putExtra("accessDeviceName", "kid-phone")).setup().get();
        // The parental row only appears after the router's reply.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return detail.parent_control_status_layout.getVisibility() == View.VISIBLE;
            }
        });
        detail.parent_control_status_layout.performClick(); // no rule yet for this device: a new one
        Intent next = shadowOf(detail).getNextStartedActivityForResult().intent;
        // The new rule is keyed by the device's MAC as ChildId.
        assertEquals("aa:bb:cc:00:00:07", next.getStringExtra("ChildId"));
        ParentControlSettingActivity setting = Robolectric.buildActivity(ParentControlSettingActivity.class, next).setup().get();
        setting.onOptionsItemSelected(new RoboMenuItem(R.id.smart_menu_save)); // no times chosen yet: nothing sent
        assertNull(lan.router.get("Device.PCUser.1", "ChildId"));

        // Picks 20 to 22, then checks the week dialog's checkBox before the second save.
        pickTime(setting, R.id.start_time_layout, 20);
        pickTime(setting, R.id.end_time_layout, 22);
        setting.findViewById(R.id.week_layout).performClick();
        Dialog week = ShadowDialog.getLatestDialog();
        ((CheckBox) week.findViewById(R.id.checkBox)).setChecked(true);
        week.findViewById(R.id.ok).performClick();
        setting.onOptionsItemSelected(new RoboMenuItem(R.id.smart_menu_save));
        // The rule is saved asynchronously; it becomes the router's first PCUser entry.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "aa:bb:cc:00:00:07".equals(lan.router.get("Device.PCUser.1", "ChildId"));
            }
        });
        // The rule's Alias comes from the accessDeviceName extra.
        assertEquals("kid-phone", lan.router.get("Device.PCUser.1", "Alias"));
        assertEquals("20", lan.router.get("Device.PCUser.1", "StartHour"));
        assertEquals("22", lan.router.get("Device.PCUser.1", "EndHour"));
    }
}
