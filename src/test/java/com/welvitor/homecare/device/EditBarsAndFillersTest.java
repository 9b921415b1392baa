package com.welvitor.homecare.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.daimajia.swipe.SwipeLayout;
import com.google.gson.Gson;
import com.welvitor.homecare.R;
import com.welvitor.homecare.activity.CautionActivity;
import com.welvitor.homecare.activity.ImageViewer;
import com.welvitor.homecare.activity.ListHelloVideoActivity;
import com.welvitor.homecare.activity.MainActivity;
import com.welvitor.homecare.adapter.CautionNewAdapter;
import com.welvitor.homecare.AppApplication;
import com.welvitor.homecare.imageView.ImageBase;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.util.concurrent.TimeUnit;

import lib.zte.homecare.ZTEHomecareSDK;
import lib.zte.homecare.entity.ServerInfo;
import lib.zte.homecare.net.cloud.CloudRpcBuilder;

/** The alarm and hello pages' edit bars and the alarm grid's filler cells, opened from the messages tab; the fold button; the alarm page's toolbar. */
@Config(qualifiers = "w360dp-h640dp-xhdpi")   // a phone's screen
public class EditBarsAndFillersTest extends DeviceTestBase {
    ActivityController<MainActivity> c;

    @After
    public void closeScreen() {
        if (c != null) {
            c.destroy();
        }
    }

    MainActivity start() throws Exception {
        cloud.addDevice(USER, CAMERA, "camera", "Hall");
        ZTEHomecareSDK.setServerInfo(new Gson().fromJson(call("/api/server-info"), ServerInfo.class));   // as the app's start fetches it
        CloudRpcBuilder.instance = null;
        c = Robolectric.buildActivity(MainActivity.class).setup();
        await(() -> c.get().deviceFragment.recyclerView.getChildCount() > 1);
        return c.get();
    }

    /** The activity the camera's first message row in the messages tab opens, shown. */
    <T extends Activity> T openFromMessages(Class<T> cls) throws Exception {
        MainActivity main = start();
        main.findViewById(R.id.message).performClick();
        ExpandableListView list = (ExpandableListView) main.findViewById(R.id.expand_list);
        ExpandableListAdapter groups = list.getExpandableListAdapter();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);   // the summary is asked 500 ms after the tab shows
        await(() -> groups.getGroupCount() == 1);
        ((SwipeLayout) groups.getChildView(0, 0, true, null, list).findViewById(R.id.swipeLy)).getSurfaceView().performClick();
        return Robolectric.buildActivity(cls, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    /** Each child of grid is shown at its full height inside it, and the page shows no edit bar or dialog button. */
    static void listedWithoutEditBar(Activity a, ViewGroup grid, int n) {
        for (int i = 0; i < n; i++) {
            View v = grid.getChildAt(i);
            assertTrue(v.isShown() && v.getHeight() > 0 && v.getBottom() <= grid.getHeight());
        }
        assertTrue(grid.getHeight() > a.getWindow().getDecorView().getHeight() / 2);
        assertTrue(!a.findViewById(R.id.ly_bottom).isShown() && !a.findViewById(R.id.tv_delete).isShown());
        assertTrue(!a.findViewById(R.id.tv_select_all).isShown());
        assertNull(a.findViewById(R.id.history_pop_delete));
        assertNull(a.findViewById(R.id.history_pop_cancel));
    }

    static void shows(Activity a, int id, int word) {
        TextView t = (TextView) a.findViewById(id);
        assertTrue(t.isShown() && t.getHeight() > 0 && t.getWidth() > 0);
        assertEquals(a.getString(word), t.getText().toString());
    }

    /** The camera's messages at the cloud stand-in. */
    int atCloud() throws Exception {
        return call("/api/v3/emc/list-emc-detail?access_token=" + AppApplication.access_token + "&oid=" + CAMERA).getAsJsonArray("messages").size();
    }

    /** Taps the dialog's delete and waits until the cloud and the grid keep only one of the two. */
    void deleteKeepsTheOther(ViewGroup grid) throws Exception {
        ShadowDialog.getLatestDialog().findViewById(R.id.history_pop_delete).performClick();
        await(() -> atCloud() == 1 && grid.getChildCount() == (grid instanceof RecyclerView ? 3 : 2));   // an alarm row keeps its fillers, a hello clip its day's row
    }

    /** Red at the middle of b. */
    static boolean red(Bitmap b) {
        int p = b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
        return Color.red(p) > 200 && Color.green(p) < 60 && Color.blue(p) < 60;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)   // pictures decoded as a phone does: only a real picture shows
    public void alarmPageShowsBothAlarmsBlankFillerAndDeleteWhileEditing() throws Exception {
        Bitmap picture = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);   // the camera's picture: a red JPEG
        picture.eraseColor(Color.RED);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        cloud.addAlarm(USER, CAMERA, "Motion", jpeg.toByteArray());
        cloud.addAlarm(USER, CAMERA, "Motion again", jpeg.toByteArray());
        CautionActivity a = openFromMessages(CautionActivity.class);
        RecyclerView grid = a.pullRefreshGrid.getRefreshableView();
        await(() -> grid.getChildCount() == 3);   // two alarms and a filler in the row of 3
        listedWithoutEditBar(a, grid, 2);
        ImageView cell = (ImageView) grid.getChildAt(0).findViewById(R.id.grid_item);
        await(() -> cell.getDrawable() instanceof TransitionDrawable);   // the placeholder fades into the camera's picture
        assertTrue(red(((GlideBitmapDrawable) ((TransitionDrawable) cell.getDrawable()).getDrawable(1)).getBitmap()));
        cell.performClick();   // the viewer shows it too
        ImageViewer viewer = Robolectric.buildActivity(ImageViewer.class, shadowOf(a).getNextStartedActivity()).setup().get();
        ImageBase page = viewer.pagerAdapter.getFragment(viewer.viewPager.getCurrentItem()).imageBase;
        await(() -> page.localPicBM != null);
        assertTrue(red(page.localPicBM));
        View bar = a.findViewById(R.id.toolbar_actionbar);   // the title and the day button, with its picture, in the toolbar
        ImageView day = (ImageView) bar.findViewById(R.id.calendar);
        assertTrue(bar.findViewById(R.id.myTitle).isShown() && day.isShown() && day.getDrawable() != null && day.getHeight() >= 40);
        assertTrue(a.noImageView.getDrawable() != null);   // the empty-day picture, for when it shows
        ViewGroup filler = (ViewGroup) grid.getChildAt(2);
        assertEquals(CautionNewAdapter.TYPE_EMPTY, grid.getChildViewHolder(filler).getItemViewType());
        assertEquals(0, filler.getChildCount());
        float x = grid.getWidth() - 10, y = 10;   // the day's header, at its edit end
        long t = SystemClock.uptimeMillis();
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper();
        shows(a, R.id.tv_delete, R.string.delete);   // select-all sits in the day's header
        assertTrue(a.findViewById(R.id.ly_bottom).getBottom() <= ((View) a.findViewById(R.id.ly_bottom).getParent()).getHeight());
        grid.getChildAt(1).findViewById(R.id.grid_item).performClick();   // chooses one
        a.findViewById(R.id.tv_delete).performClick();
        deleteKeepsTheOther(grid);
    }

    /** A day with nothing left shows its picture and words centred in the list's place, as the cloud page does. */
    @Test
    public void alarmPageShowsAnEmptyDayCentredInTheListsPlace() throws Exception {
        cloud.addAlarm(USER, CAMERA, "Motion", "picture".getBytes());
        CautionActivity a = openFromMessages(CautionActivity.class);
        await(() -> a.calendarButton.isShown());
        call("/api/v3/emc/remove-emc?access_token=" + AppApplication.access_token + "&oid=" + CAMERA);   // another phone deletes the alarm
        a.calendarButton.performClick();   // the user picks its day again
        ShadowLooper.idleMainLooper();
        RecyclerView days = (RecyclerView) shadowOf(a.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.listview);
        days.getChildAt(0).findViewById(R.id.list_name).performClick();
        await(() -> a.noImageTip.isShown());
        ShadowLooper.idleMainLooper();
        int[] list = new int[2], picture = new int[2], words = new int[2];
        a.scrollRefresh.getLocationInWindow(list);
        a.noImageView.getLocationInWindow(picture);
        a.noImageTip.getLocationInWindow(words);
        float middle = list[0] + a.scrollRefresh.getWidth() / 2f;
        assertEquals(middle, picture[0] + a.noImageView.getWidth() / 2f, 1);
        assertEquals(middle, words[0] + a.noImageTip.getLayout().getLineLeft(0) + a.noImageTip.getLayout().getLineWidth(0) / 2, 2);
        assertTrue(picture[1] >= list[1] && words[1] + a.noImageTip.getHeight() <= list[1] + a.scrollRefresh.getHeight());
    }

    @Test
    public void helloPageShowsBothClipsAndSelectAllAndDeleteWhileEditing() throws Exception {
        cloud.addHelloClip(USER, CAMERA, "Hello", "picture".getBytes(), "a hello clip, more than 32 bytes long".getBytes());
        cloud.addHelloClip(USER, CAMERA, "Hi", "picture".getBytes(), "another hello clip, more than 32 bytes".getBytes());
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());   // the list ends at the real today
        ListHelloVideoActivity a = openFromMessages(ListHelloVideoActivity.class);
        await(() -> a.fragment.gridView.getChildCount() == 3);   // the day's row, then both clips
        listedWithoutEditBar(a, a.fragment.gridView, 3);
        shadowOf(a).clickMenuItem(R.id.history_menu_edit);
        ShadowLooper.idleMainLooper();
        shows(a, R.id.tv_select_all, R.string.select_all);
        shows(a, R.id.tv_delete, R.string.delete);
        a.fragment.gridView.getChildAt(1).findViewById(R.id.item_interactive_video_img).performClick();   // chooses one
        a.findViewById(R.id.tv_delete).performClick();
        deleteKeepsTheOther(a.fragment.gridView);
    }

    @Test
    public void foldButtonShowsAndChangesWithTheRows() throws Exception {
        MainActivity main = start();
        View button = main.imageExpand;
        Drawable d = main.imageExpand.getDrawable();
        assertTrue(button.isShown() && button.getWidth() > 0 && button.getHeight() > 0 && d.getIntrinsicWidth() > 0);
        RecyclerView rows = main.deviceFragment.recyclerView;
        for (int i = 0; i < 2; i++) {   // unfolds, then folds again
            Drawable before = d.getCurrent();
            boolean unfold = !button.isSelected();
            button.performClick();
            await(() -> LayoutJobsTest.row(rows, "Hall") != null && LayoutJobsTest.shown(LayoutJobsTest.row(rows, "Hall"), R.id.camera_name) == unfold);
            assertEquals(unfold, button.isSelected());
            assertNotSame(before, d.getCurrent());
        }
    }
}
