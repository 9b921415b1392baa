package com.welvitor.homecare.cloud;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;

import com.android.volley.toolbox.ImageLoader;
import com.welvitor.homecare.AppApplication;
import com.welvitor.homecare.activity.Historicalimage;
import com.welvitor.homecare.camera.CameraTestBase;
import com.welvitor.homecare.fragment.MainCameraFragment;
import com.welvitor.homecare.fragment.TfCardFragment;
import com.welvitor.homecare.utils.CameraUtils;
import com.welvitor.homecare.utils.upnp.BrowserUpnpService;

import java.time.Duration;

import lib.zte.homecare.utils.LruBitmapCache;
import lib.zte.homecare.volley.MyVolley;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;
import org.teleal.cling.model.meta.Action;
import org.teleal.cling.model.meta.ActionArgument;
import org.teleal.cling.model.meta.DeviceDetails;
import org.teleal.cling.model.meta.DeviceIdentity;
import org.teleal.cling.model.meta.LocalDevice;
import org.teleal.cling.model.meta.LocalService;
import org.teleal.cling.model.types.UDADeviceType;
import org.teleal.cling.model.types.UDAServiceId;
import org.teleal.cling.model.types.UDAServiceType;
import org.teleal.cling.model.types.UDN;
import org.teleal.cling.support.model.DIDLContent;
import org.teleal.cling.support.model.Res;
import org.teleal.cling.support.model.container.Container;
import org.teleal.cling.support.model.item.Item;

/** The album's TF card page browses the camera's media server (UPnP ContentDirectory) on the LAN. */
@RunWith(RobolectricTestRunner.class)
public class TfCardTest extends CameraTestBase {
    static final String GATEWAY = "aa:bb:cc:00:11:22";
    String[] otherDays = {};

    /** The camera's media server: Image / one day folder / one snapshot (and the other files given). */
    LocalDevice mediaServer(String serial, String day, String... otherFiles) {
        final Map<String, DIDLContent> tree = new HashMap<>();
        tree.put("0", new DIDLContent().addContainer(new Container("I", "0", "Image", null, 1)));
        tree.put("I", new DIDLContent().addContainer(new Container("I/" + day, "I", day, null, 1 + otherFiles.length)));
        for (String other : otherDays) {
            tree.get("I").addContainer(new Container("I/" + other, "I", other, null, 0));
        }
        tree.put("I/" + day, new DIDLContent().addItem(new Item("s1", "I/" + day, "image" + day + "101500.jpg", null,
                new Res(new org.teleal.cling.support.model.MimeType("image", "jpeg"), 100L, "http://127.0.1.9:8200/s1.jpg"))));
        for (String name : otherFiles) {
            tree.get("I/" + day).addItem(new Item(name, "I/" + day, name, null, new Res(new org.teleal.cling.support.model.MimeType("text", "plain"), 1L, "http://127.0.1.9:8200/" + name)));
        }
        LocalService cds = new LocalService(new UDAServiceType("ContentDirectory"), new UDAServiceId("ContentDirectory"),
                new Action[]{new Action("Browse", in("ObjectID"), in("BrowseFlag"), in("Filter"), in("StartingIndex"),
                        in("RequestedCount"), in("SortCriteria"), new ActionArgument("Result", ActionArgument.Direction.OUT))}, inv -> inv.setOutput("Result", tree.get(String.valueOf(inv.getInput("ObjectID")))));
        return new LocalDevice(new DeviceIdentity(new UDN("uuid:" + serial)), new UDADeviceType("MediaServer"),
                new DeviceDetails("camera media", null, null, serial, null, null), cds);
    }

    static ActionArgument in(String name) {
        return new ActionArgument(name, ActionArgument.Direction.IN);
    }

    public static void waitWithClock(Callable<Boolean> cond) throws Exception {
        for (int i = 0; i < 3000 && !cond.call(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        org.junit.Assert.assertTrue("timed out", cond.call());
    }

    /** From the camera page's album button to its TF card tab, on the camera's Wi-Fi with its media server up. */
    Historicalimage openTfCardTab(String... otherFiles) throws Exception {
        // the phone on the camera's Wi-Fi (same gateway), the card present (2), a camera without LAN sync
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setBSSID(GATEWAY);
        shadowOf(app.getSystemService(WifiManager.class)).setConnectionInfo(wifi);
        BrowserUpnpService upnp = Robolectric.buildService(BrowserUpnpService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, BrowserUpnpService.class),
                new ComponentName(app, BrowserUpnpService.class), upnp.onBind(null));
        // the default image cache is an eighth of the heap as an int of KB: with this JVM's 3 GB heap
        // the int overflows, on a phone's heap it does not; the loader gets a phone-sized cache
        MyVolley volley = MyVolley.getInstance();
        volley.imageLoader = new ImageLoader(volley.getRequestQueue(), new LruBitmapCache(32 * 1024));
        String oid = OID.toUpperCase();
        camera.setOid(oid);
        host.setOid(oid);
        camera.getCameraState().setSdstatus(2);
        camera.getCameraState().setGwmac(GATEWAY);
        String day = CameraUtils.getAssignTimezoneDate(oid, System.currentTimeMillis(), "yyyyMMdd");

        AppCompatActivity home = Robolectric.buildActivity(AppCompatActivity.class, new Intent()).setup().get();
        MainCameraFragment f = (MainCameraFragment) host.getBaseFragment().newInstance();
        f.setUserData(camera);
        home.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commitNow();
        f.albumButton.performClick();
        Historicalimage album = Robolectric.buildActivity(Historicalimage.class, shadowOf(home).getNextStartedActivity()).setup().get();
        // the scan by the camera's IP binds the UPnP service; the camera's media server answers it
        waitWithClock(() -> AppApplication.getInstance().upnpScanner != null && AppApplication.getInstance().upnpScanner.getUpnpService() != null);
        AppApplication.getInstance().upnpScanner.getUpnpService().getRegistry().addDevice(mediaServer(oid, day, otherFiles));
        album.mainPager.setCurrentItem(2);
        return album;
    }

    @Test
    public void tfCardPageListsTheSelectedDaysSnapshotsFromTheCamerasMediaServer() throws Exception {
        Historicalimage album = openTfCardTab();
        final TfCardFragment card = album.tfCardFragment;
        org.junit.Assert.assertEquals(android.view.View.VISIBLE, card.loadingImage.getVisibility());   // it shows its loading picture while it searches
        waitWithClock(() -> card.dayImageList.size() == 1);
        assertEquals("http://127.0.1.9:8200/s1.jpg", card.dayImageList.get(0).getImagePath());
        // the grid fills the page in the state panel's place
        android.view.View page = card.getView(), grid = page.findViewById(com.welvitor.homecare.R.id.content_grid);
        org.junit.Assert.assertTrue(grid.isShown() && grid.getHeight() == page.getHeight() && !page.findViewById(com.welvitor.homecare.R.id.tfcard_ly_info).isShown());
        // the grid's first row is the day's header: its day row as wide as the grid, without the local storage row the TF page never shows
        android.view.View head = card.gridView.getChildAt(0), row = head.findViewById(com.welvitor.homecare.R.id.content_LinearLayout);
        org.junit.Assert.assertTrue(row.isShown() && row.getHeight() >= 40 && head.getWidth() == grid.getWidth()
                && !head.findViewById(com.welvitor.homecare.R.id.switch_LinearLayout).isShown());
        assertEquals(card.dayImageList.get(0).getHeadTime(), ((android.widget.TextView) head.findViewById(com.welvitor.homecare.R.id.header)).getText().toString());
        card.gridView.getChildAt(3).findViewById(com.welvitor.homecare.R.id.grid_item).performClick();   // the snapshot under it opens full screen
        assertEquals(0, shadowOf(album).getNextStartedActivity().getIntExtra("index", -1));
    }

    @Test
    public void aDayFolderHoldingAnotherFileStillListsItsSnapshotOnce() throws Exception {
        // the day folder also holds a file the camera writes beside its snapshots
        final TfCardFragment card = openTfCardTab("index.txt").tfCardFragment;
        waitWithClock(() -> !card.dayImageList.isEmpty());
        assertEquals(1, card.dayImageList.size());
        assertEquals("http://127.0.1.9:8200/s1.jpg", card.dayImageList.get(0).getImagePath());
    }

    @Test
    public void theCalendarGetsEachDayFolderUnderItsOwnDate() throws Exception {
        otherDays = new String[]{"20111101"};   // 1 November, which must not read as 11 January
        Historicalimage album = openTfCardTab();
        final TfCardFragment card = album.tfCardFragment;
        waitWithClock(() -> !card.dayImageList.isEmpty());
        album.titleLayout.performClick();
        Map<?, ?> days = (Map<?, ?>) shadowOf(album).getNextStartedActivity().getSerializableExtra("serializable");
        org.junit.Assert.assertTrue(days.containsKey("20111101"));
    }
}
