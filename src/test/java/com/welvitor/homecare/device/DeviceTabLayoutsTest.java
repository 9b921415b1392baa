/*
 * Robolectric tests that start the main screen against the local cloud server prepared by the base
 * class and check where views sit in the device tab's rows, the messages tab, the first-run guide
 * and the scene strip. Each test first adds its devices, messages or scenes to the server, and
 * then calls deviceTab, which builds the activity and waits until the list has laid out. The
 * checks compare window coordinates and sizes, mostly through inside. The activity is kept in c so
 * that closeScreen can destroy it after each test.
 */
package com.welvitor.homecare.device;

import static com.welvitor.homecare.device.LayoutJobsTest.row;
import static com.welvitor.homecare.device.LayoutJobsTest.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.welvitor.homecare.AppApplication;
import com.welvitor.homecare.R;
import com.welvitor.homecare.activity.MainActivity;
import com.welvitor.homecare.view.guideview.GuideView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import lib.zte.homecare.ZTEHomecareSDK;
import lib.zte.homecare.entity.ServerInfo;
import lib.zte.homecare.net.cloud.CloudRpcBuilder;

/** The device tab's rows (folded and unfolded), the messages tab and the scene add cell, as the app's start shows them. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)   // text measured with the real fonts, as a phone shows it
public class DeviceTabLayoutsTest extends DeviceTestBase {
    static final String PORCH = "HN1A00000000002", HOST = "HN6H00000000001";
    /**
     * Set by deviceTab; it stays null when a test fails before the screen is built, which
     * closeScreen allows for.
     */
    ActivityController<MainActivity> c;

    @After
    public void closeScreen() {
        if (c != null) {
            c.destroy();   // its laid-out list must not hear the next test's events
        }
    }

    /** The main screen once its device tab lists n devices, laid out. */
    RecyclerView deviceTab(final int n) throws Exception {
        // Server info is set before the activity is built so that the RPC builder, reset on the
        // next line, is created again from this test's server.
        ZTEHomecareSDK.setServerInfo(new Gson().fromJson(call("/api/server-info"), ServerInfo.class));   // as the app's start fetches it
        CloudRpcBuilder.instance = null;                 // built once per process, from this server's info
        c = Robolectric.buildActivity(MainActivity.class).setup();
        final RecyclerView list = c.get().deviceFragment.recyclerView;
        // The adapter holds the n devices plus one more item, which is child 0, the header the
        // later tests read. More than min(n, 1) children means that with n = 0 the header is laid
        // out, and that with n = 4 (5 items) at least one device row is laid out beside it.
        await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == n + 1 && list.getChildCount() > Math.min(n, 1));
        return list;
    }

    /** v is shown with a height and lies inside row. */
    static boolean inside(View row, int id) {
        // Window coordinates let nested views be compared with row directly. The view must fit
        // vertically, but horizontally only its right edge is checked.
        View v = row.findViewById(id);
        int[] a = new int[2], b = new int[2];
        row.getLocationInWindow(a);
        v.getLocationInWindow(b);
        return v.isShown() && v.getHeight() > 0 && b[1] >= a[1] && b[1] + v.getHeight() <= a[1] + row.getHeight()
                && b[0] + v.getWidth() <= a[0] + row.getWidth();
    }

    @Test
    public void deviceRowsFoldedAndUnfolded() throws Exception {
        cloud.addDevice(USER, CAMERA, "camera", "Hall");
        cloud.addDevice(USER, PORCH, "camera", "Porch");
        cloud.setCameraOnline(PORCH, false);
        cloud.addDevice(USER, LOCK, "lock", "Door");
        cloud.addDevice(USER, HOST, "homehost", "Home");
        final RecyclerView list = deviceTab(4);
        // A camera's online state arrives after the list shows, so the test waits for Porch's
        // state to read as offline before measuring.
        await(() -> row(list, "Porch") != null && ((TextView) row(list, "Porch").findViewById(R.id.device_state)).getText()
                .toString().equals(c.get().getString(R.string.offline)));
        for (String name : new String[] {"Hall", "Porch", "Door"}) {   // folded: image, title over state, info icon at the end
            View row = row(list, name);
            assertTrue(name, inside(row, R.id.device_title) && inside(row, R.id.device_state) && inside(row, R.id.device_img));
            // The state line must be at least as tall as the title above it.
            assertTrue(name, row.findViewById(R.id.device_state).getHeight() >= row.findViewById(R.id.device_title).getHeight());
        }
        assertTrue(inside(row(list, "Door"), R.id.device_info_img));   // the lock's warning icon, in its row
        // Unfolding is confirmed by the camera name becoming visible in Hall's row.
        c.get().imageExpand.performClick();
        await(() -> row(list, "Hall") != null && shown(row(list, "Hall"), R.id.camera_name));
        View hall = row(list, "Hall"), picture = hall.findViewById(R.id.cameraPicLayout), play = hall.findViewById(R.id.cameraPlay);
        // An unfolded row must stay shorter than the list, and its picture area must be taller
        // than half its width.
        assertTrue(hall.getHeight() < list.getHeight() && picture.getHeight() > picture.getWidth() / 2);
        assertEquals(picture.getHeight(), hall.findViewById(R.id.cameraPic).getHeight());   // the picture fills its area
        // The play button is centred vertically when top + bottom equals the picture's height. For
        // example, a 200 px area with an 80 px button at top 60 gives 60 + 140 = 200, and 1 px of
        // rounding is allowed.
        assertTrue(inside(picture, R.id.cameraPlay) && Math.abs(play.getTop() + play.getBottom() - picture.getHeight()) <= 1);
        for (int id : new int[] {R.id.cameraPlay, R.id.camera_share, R.id.camera_cloud, R.id.camera_motion}) {
            assertTrue(inside(hall, id) && ((ImageView) hall.findViewById(id)).getDrawable() != null);
        }
        assertTrue(!shown(hall, R.id.offline_layout) && !shown(hall, R.id.sleep_layout));
        // Unfolded rows are tall, so the list scrolls to its end before Porch's row can be found.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        await(() -> row(list, "Porch") != null && shown(row(list, "Porch"), R.id.offline_layout));
        View porch = row(list, "Porch");
        // The offline cover's first child is its text.
        TextView word = (TextView) ((android.view.ViewGroup) porch.findViewById(R.id.offline_layout)).getChildAt(0);
        assertTrue(word.isShown() && word.getHeight() > 0 && word.getText().length() > 0 && !shown(porch, R.id.cameraPlay));
        // The offline cover replaces the whole picture area, so the two heights must match.
        assertEquals(porch.findViewById(R.id.cameraPicLayout).getHeight(), porch.findViewById(R.id.offline_layout).getHeight());
    }

    @Test
    public void messagesTabShowsItsGroupsAndNoLoginWord() throws Exception {
        // These messages are added without a device (null), and the first group is expected to
        // carry the system group's name.
        cloud.addMessage(USER, null, 90, 9010, "Maintenance tonight");
        cloud.addMessage(USER, null, 95, 9510, "Spring sale");
        deviceTab(0);
        MainActivity main = c.get();
        main.findViewById(R.id.message).performClick();
        final ExpandableListView list = (ExpandableListView) main.findViewById(R.id.expand_list);
        // Moving the clock on by a second passes the 500 ms delay. Otherwise the summary request
        // is never made and the wait below times out.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);   // the summary is asked 500 ms after the tab shows
        await(() -> list.getExpandableListAdapter().getGroupCount() == 2 && list.getChildCount() >= 2);
        View box = main.messageFragment.messageLayout;
        // The list must fill the message box exactly, and the box must take more than half of it.
        assertTrue(list.isShown() && box.getHeight() > list.getHeight() / 2 && list.getHeight() == box.getHeight());
        // The account is signed in, so neither the login button nor the not-logged-in panel may
        // show.
        assertTrue(!main.findViewById(R.id.login).isShown() && !main.messageFragment.notLoginLayout.isShown());
        for (int i = 0; i < list.getChildCount(); i++) {
            assertTrue(list.getChildAt(i).getHeight() > 0 && list.getChildAt(i).getBottom() <= list.getHeight());
        }
        assertEquals(main.messageFragment.systemGroupName,
                ((TextView) list.getChildAt(0).findViewById(R.id.message_center_title)).getText().toString());
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-xhdpi")   // a phone's screen
    public void newUsersAddDeviceGuideLeavesTheTabVisible() throws Exception {
        // With no devices the account counts as new, so the add-device guide appears.
        RecyclerView list = deviceTab(0);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);   // the guide comes 200 ms after the list's first layout
        android.view.ViewGroup decor = (android.view.ViewGroup) c.get().getWindow().getDecorView();
        // The guide is expected as the last child of the decor view, drawn over the tab.
        View guide = decor.getChildAt(decor.getChildCount() - 1);
        assertTrue(guide instanceof GuideView && guide.isShown() && guide.getHeight() == decor.getHeight());
        int shade = ((ColorDrawable) guide.getBackground()).getAlpha();
        // An alpha of 0 would hide the shade, and 255 would hide the tab beneath it.
        assertTrue(shade + "", shade > 0 && shade < 255);   // the tab shows through its shade
        View tip = ((android.view.ViewGroup) guide).getChildAt(0), word = ((android.view.ViewGroup) tip).getChildAt(1);
        assertTrue(tip.getLeft() + " " + word.getLeft(), tip.getLeft() >= 0 && word.getLeft() >= 0 && tip.getRight() <= decor.getWidth());   // the tip stands whole
        View empty = CameraPagesRowsTest.row(list.getChildAt(0), R.id.empty_layout, c.get().getString(R.string.devpage_empty_add_device));
        ImageView picture = (ImageView) empty.findViewById(R.id.empty_image);   // the empty panel fills the tab: picture and word
        // With no devices the header alone fills the whole list height.
        assertTrue(list.getChildAt(0).getHeight() == list.getHeight() && picture.isShown() && picture.getDrawable() != null
                && ((ImageView) list.getChildAt(0).findViewById(R.id.bill_close)).getDrawable() != null);   // and the billboard's close
        // Tapping the empty panel's picture must start the add-product screen.
        picture.performClick();
        assertEquals(com.welvitor.homecare.activity.AddProductActivity.class.getName(),
                org.robolectric.Shadows.shadowOf(c.get()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void sceneAddCellShowsNoTip() throws Exception {
        cloud.addDevice(USER, HOST, "homehost", "Home");
        cloud.addScene(USER, "Away", "Away", new JsonArray());
        cloud.addScene(USER, "Home", "Home", new JsonArray());
        // The home host is the only device, so the adapter holds two items.
        final RecyclerView list = deviceTab(1);
        // The scene strip shows the two scenes and then the add cell, three children in all. The
        // scenes load separately from the device list.
        await(() -> AppApplication.scenePresenter.getSceneSet().getScenes().size() == 2
                && ((RecyclerView) list.getChildAt(0).findViewById(R.id.scene_list)).getChildCount() == 3);
        RecyclerView scenes = (RecyclerView) list.getChildAt(0).findViewById(R.id.scene_list);
        // Index 2 is the add cell, after the two scenes.
        View add = scenes.getChildAt(2);
        assertEquals(c.get().getString(R.string.zhc_auto_scene_add), ((TextView) add.findViewById(R.id.item_scene_title)).getText().toString());
        assertTrue(inside(add, R.id.item_scene_title) && add.getBottom() <= scenes.getHeight());
        // The add cell's tip must be empty text.
        assertEquals("", ((TextView) add.findViewById(R.id.item_scene_icon_custom_tip)).getText().toString());
    }

    /** The list's header warns, with its word, once the phone loses its network (hidden while it has one). */
    @Test
    public void headerWarnsWhenThePhoneLosesItsNetwork() throws Exception {
        cloud.addDevice(USER, CAMERA, "camera", "Hall");
        final RecyclerView list = deviceTab(1);
        assertTrue(!shown(list.getChildAt(0), R.id.net_error_warn_layout));
        android.net.ConnectivityManager cm = (android.net.ConnectivityManager) c.get().getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        // Removing the active network is not enough on its own. The app sees the loss only through
        // the broadcast that follows.
        org.robolectric.Shadows.shadowOf(cm).setActiveNetworkInfo(null);
        c.get().sendBroadcast(new android.content.Intent(android.net.ConnectivityManager.CONNECTIVITY_ACTION));
        await(() -> shown(list.getChildAt(0), R.id.net_error_warn_layout));
        // The header's warning row must carry the "No network" word.
        CameraPagesRowsTest.row(list.getChildAt(0), R.id.net_error_warn_layout, "No network");
    }
}
