/*
 * Robolectric tests of the device list that `AppApplication.devHostPresenter` holds and
 * `DeviceFragment` shows. Most of the tests share and change that presenter's state. The first
 * test fills the `cloud` with five owned devices and one accepted share. It waits for the list to
 * load and opens a device home from a bound row. Other tests cover a device home that waits for
 * its host's data and swaps pages on an EventBus message, and where unbound routers found on the
 * LAN go in the combined list. The last one covers the expand button, which flips a stored
 * preference and the camera rows' large layout.
 */
package com.welvitor.homecare.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;

import com.welvitor.homecare.AppApplication;
import com.welvitor.homecare.R;
import com.welvitor.homecare.activity.DeviceHomeActivity;
import com.welvitor.homecare.entity.DevHost.CameraHost;
import com.welvitor.homecare.entity.DevHost.DevHost;
import com.welvitor.homecare.entity.DevHost.DevHostsNew;
import com.welvitor.homecare.entity.DevHost.GroupCameraHost;
import com.welvitor.homecare.entity.DevHost.HomeHost;
import com.welvitor.homecare.entity.DevHost.LockHost;
import com.welvitor.homecare.entity.DevHost.RouterHost;
import com.welvitor.homecare.entity.DevHost.ShareCameraHost;
import com.welvitor.homecare.entity.DevHost.UnbindRouterHost;
import com.welvitor.homecare.fragment.DeviceFragment;
import com.welvitor.homecare.fragment.ReflashFragment;
import com.welvitor.homecare.utils.eventbus.RefreshDeviceRecycleViewMessage;

import de.greenrobot.event.EventBus;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import lib.zte.homecare.entity.homehost.Host;
import react.ui.homehost.RCTHostMainFragment;

/** The device tab's list, and a device's home opened from it. */
public class DeviceListTest extends DeviceTestBase {
    static final String FRIENDS_CAMERA = "HN1B98765432109", GROUP_CAMERA = "HN1C11111111111", HOST = "HN6H00000000001";

    @Test
    public void listsTheAccountsDevicesAndOpensOne() throws Exception {
        cloud.addDevice(USER, CAMERA, "camera", "Hall");
        cloud.addDevice(USER, LOCK, "lock", "Door");
        cloud.addDevice(USER, ROUTER, "router", "Home router");
        cloud.addDevice(USER, HOST, "homehost", "Home");
        cloud.addDevice(USER, GROUP_CAMERA, "groupcamera", "Shop");
        // `OTHER`'s camera is shared to `USER` and accepted, so it reaches `USER`'s list as a
        // share rather than an owned camera.
        cloud.addDevice(OTHER, FRIENDS_CAMERA, "camera", "Garden");
        String other = token(OTHER);
        call("/api/share-camera-username?access_token=" + other + "&oid=" + FRIENDS_CAMERA + "&slaveUsername=" + USER);
        call("/api/accept-invite-camera?access_token=" + token(USER) + "&oid=" + FRIENDS_CAMERA);

        org.robolectric.android.controller.ActivityController<AppCompatActivity> screen = Robolectric.buildActivity(AppCompatActivity.class).setup();
        AppCompatActivity main = screen.get();
        final DeviceFragment tab = DeviceFragment.newInstance();
        main.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
        tab.refreshListAndStatus();
        // Six hosts in all: the five devices `USER` owns plus the accepted share.
        await(new Callable<Boolean>() {
            public Boolean call() {
                return AppApplication.devHostPresenter.getDevHosts().size() == 6;
            }
        });
        List<Class<?>> kinds = new ArrayList<Class<?>>();
        for (DevHost host : AppApplication.devHostPresenter.getDevHosts()) {
            kinds.add(host.getClass());
        }
        assertTrue(kinds.contains(CameraHost.class) && kinds.contains(GroupCameraHost.class) && kinds.contains(ShareCameraHost.class)
                && kinds.contains(LockHost.class) && kinds.contains(RouterHost.class) && kinds.contains(HomeHost.class));
        RecyclerView list = tab.recyclerView;
        assertEquals(7, list.getAdapter().getItemCount());                 // header + 6 devices

        // One is added for the header row at adapter position 0.
        int lockRow = AppApplication.devHostPresenter.getAllDeviceList().indexOf(
                AppApplication.devHostPresenter.getDevHost(LOCK)) + 1;
        RecyclerView.Adapter adapter = list.getAdapter();
        RecyclerView.ViewHolder row = adapter.createViewHolder(list, adapter.getItemViewType(lockRow));
        adapter.bindViewHolder(row, lockRow);
        row.itemView.findViewById(R.id.item_content_layout).performClick();
        Intent home = awaitStarted(DeviceHomeActivity.class);
        assertEquals(LOCK, home.getStringExtra(DeviceHomeActivity.EXTRA_OID));
        screen.destroy();   // its list, now laid out with rows, must not hear the next test's events
    }

    @Test
    public void deviceHomeWaitsForTheDevicesData() throws Exception {
        // The host is placed in the presenter directly, with no cloud, and `updateUnbindRouterPos`
        // rebuilds the combined list that lookups read.
        HomeHost host = new HomeHost();
        host.setOid(HOST);
        host.setName("Home");
        DevHostsNew list = new DevHostsNew();
        list.getHomehosts().add(host);
        AppApplication.devHostPresenter.updataMenuItemView(list, false);
        AppApplication.devHostPresenter.updateUnbindRouterPos();
        host.cancel();

        DeviceHomeActivity page = Robolectric.buildActivity(DeviceHomeActivity.class,
                new Intent().putExtra(DeviceHomeActivity.EXTRA_OID, HOST)
                        .putExtra(DeviceHomeActivity.EXTRA_FRAGMENT, RCTHostMainFragment.class)).setup().get();
        assertTrue(page.currentFragment instanceof ReflashFragment);   // no data yet: the waiting page
        // The waiting page holds the same host object that is in the presenter.
        assertSame(host, page.currentFragment.getUserData());
        // the waiting panel with its word, not the error one
        shadowOf(android.os.Looper.getMainLooper()).idle();
        CameraPagesRowsTest.row(page, R.id.empty_view, page.getString(R.string.login_device_loading));
        assertTrue(!page.findViewById(R.id.error_data_view).isShown());
        android.view.ViewGroup bar = (android.view.ViewGroup) CameraPagesRowsTest.row(page, R.id.myToolBar, "Home");   // its toolbar, the host's name
        assertSame(bar, ((android.view.ViewGroup) page.currentFragment.getView()).getChildAt(1));   // coloured, under the status strip's spacer
        // The toolbar has a background and starts no higher than the status bar's height.
        assertTrue(bar.getBackground() != null && bar.getTop() >= com.welvitor.homecare.utils.Utils.getStatusBarHeight(page));
        // The back control is the toolbar's `ImageButton` child, and clicking it must finish the
        // page.
        for (int i = 0; i < bar.getChildCount(); i++) {
            if (bar.getChildAt(i) instanceof android.widget.ImageButton) {
                bar.getChildAt(i).performClick();   // back
            }
        }
        assertTrue(page.isFinishing());

        // The host gets its data with the OK state. The assertion comes straight after `post`, so
        // the page must already have swapped to `RCTHostMainFragment` holding that same `Host`
        // while the post ran on this thread.
        Host data = new Host();
        data.setOid(HOST);
        host.updata(data, com.welvitor.homecare.resideMenu.ResideMenuState.RESIDE_MENU_STATE_OK);
        EventBus.getDefault().post(new RefreshDeviceRecycleViewMessage(HOST));
        assertTrue(page.currentFragment instanceof RCTHostMainFragment);
        assertSame(data, page.currentFragment.getUserData());
    }

    @Test
    public void unboundRoutersFoundOnTheLanComeAfterTheOnlineDevices() {
        // The presenter's list is changed in place. The anonymous subclasses fix one camera online
        // and one offline.
        List<DevHost> hosts = AppApplication.devHostPresenter.getDevHosts();
        hosts.add(host(new CameraHost() { public int getDevState() { return ONLINE; } }, "A"));
        hosts.add(host(new CameraHost() { public int getDevState() { return OFFLINE; } }, "B"));
        DevHost found = host(new UnbindRouterHost(), "R");
        AppApplication.devHostPresenter.getFoundRouterList().add(found);
        // This found router shares the oid "A" with a listed camera, so it counts as bound and is
        // left out of the combined list.
        AppApplication.devHostPresenter.getFoundRouterList().add(host(new UnbindRouterHost(), "A"));   // bound already
        AppApplication.devHostPresenter.updateUnbindRouterPos();
        // The combined list is A, R, B: one online camera, then the found router, then the offline
        // camera, which makes 3 entries with R at index 1.
        assertEquals(3, AppApplication.devHostPresenter.getAllDeviceList().size());
        assertSame(found, AppApplication.devHostPresenter.getAllDeviceList().get(1));
        assertNull(AppApplication.devHostPresenter.getRouterHost("A"));
    }

    @Test
    public void expandButtonSwitchesCameraRowsBetweenLargeAndSmall() throws Exception {
        cloud.addDevice(USER, CAMERA, "camera", "Hall");
        final com.welvitor.homecare.activity.MainActivity main = Robolectric.buildActivity(com.welvitor.homecare.activity.MainActivity.class).setup().get();
        // Waits until the main screen shows the expand button, which happens once the camera is
        // loaded.
        await(new Callable<Boolean>() {
            public Boolean call() {
                return main.imageExpand.getVisibility() == android.view.View.VISIBLE;
            }
        });
        // The preference is read before the click, so the checks below can expect its opposite.
        // For example, true before the click leaves it false afterwards, with the camera row's
        // large layout `GONE`.
        boolean expanded = com.welvitor.homecare.data.MyPreferenceManager.getInstance().getDevListExpand();
        main.imageExpand.performClick();
        RecyclerView list = main.deviceFragment.recyclerView;
        // Row 1 is the first device, right after the header.
        RecyclerView.ViewHolder row = list.getAdapter().createViewHolder(list, list.getAdapter().getItemViewType(1));
        list.getAdapter().bindViewHolder(row, 1);
        assertEquals(expanded ? android.view.View.GONE : android.view.View.VISIBLE,
                ((DeviceFragment.DeviceListViewHolder) row).cameraNewLayout.getVisibility());
        assertEquals(!expanded, com.welvitor.homecare.data.MyPreferenceManager.getInstance().getDevListExpand());
    }

    /**
     * Sets the oid and returns the same host, so it can be built and added in one expression.
     */
    static DevHost host(DevHost host, String oid) {
        host.setOid(oid);
        return host;
    }
}
