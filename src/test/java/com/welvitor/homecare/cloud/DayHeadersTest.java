/*
 * Checks that the first day header drawn over the camera's alarm list and over the album's cloud
 * timeline grid ends with the date part of the first row's detail time. Before each test, the
 * server info is loaded from the fake cloud as the login would leave it. drawnHeader lays the list
 * out and draws it off screen so that its item decoration builds its header views, then reads the
 * first header's title. Each test seeds the cloud, opens the screen, waits for the rows to load
 * and then compares.
 */
package com.welvitor.homecare.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.welvitor.homecare.AppApplication;
import lib.zte.homecare.entity.ServerInfo;
import com.welvitor.homecare.R;
import com.welvitor.homecare.activity.CautionActivity;
import com.welvitor.homecare.activity.Historicalimage;
import com.welvitor.homecare.camera.CameraTestBase;
import com.welvitor.homecare.fragment.CloudFragment;
import com.welvitor.homecare.fragment.MainCameraFragment;
import com.welvitor.homecare.widget.RecyclerViewItemDecoration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Day headers (item_head_no_editor) of the camera's alarm screen and of the album's cloud timeline draw. */
@RunWith(RobolectricTestRunner.class)
public class DayHeadersTest extends CameraTestBase {

    /** Draws the list as the screen would and answers the text of its first day header. */
    static String drawnHeader(RecyclerView list) {
        // Unspecified measure specs followed by a fixed 720x1200 layout give the list real bounds,
        // so that its rows are bound before drawing.
        list.measure(0, 0);
        list.layout(0, 0, 720, 1200);
        // Drawing runs the item decoration, which is what creates the header views read below.
        list.draw(new Canvas(Bitmap.createBitmap(720, 1200, Bitmap.Config.ARGB_8888)));
        // Assumes the day decoration is the first one added, or the cast fails.
        RecyclerViewItemDecoration days = (RecyclerViewItemDecoration) list.getItemDecorationAt(0);
        return ((TextView) days.callback.groupView(0).findViewById(R.id.head_title)).getText().toString();
    }

    /** Server info as the login leaves it. */
    @Before
    public void serverInfo() throws Exception {
        // The body is read whole with the "\A" delimiter, and only its "result" object is mapped
        // to ServerInfo.
        java.io.InputStream in = new java.net.URL(cloud.url() + "/api/server-info").openStream();
        AppApplication.setServerInfo(new Gson().fromJson(JsonParser.parseString(new java.util.Scanner(in, "UTF-8").useDelimiter("\\A").next())
                .getAsJsonObject().get("result"), ServerInfo.class));
        in.close();
    }

    @Test
    public void alarmScreenOpensWithItsDayHeader() throws Exception {
        cloud.addMessage(user, OID, 50, 5010, "Motion");
        final CautionActivity a = Robolectric.buildActivity(CautionActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CautionActivity.class).putExtra("cid", OID)).setup().get();
        // Wait for both the fetched page and the grouped rows, because the header is built from
        // items.
        waitFor(() -> a.eventMessages.size() == 1 && !a.items.isEmpty());   // rows are grouped on a worker after the page
        // split(" ")[0] keeps the part before the first space, the day, which the header text must
        // end with.
        assertTrue(drawnHeader(a.pullRefreshGrid.getRefreshableView()).endsWith(a.items.get(0).getDetailTime().split(" ")[0]));
    }

    @Test
    public void cloudTimelineDrawsItsDayHeader() throws Exception {
        // In seconds, which is the unit the tsgroups timestamps below use.
        long now = System.currentTimeMillis() / 1000;
        // The expiry is in milliseconds; 30 * 86400000L is 2,592,000,000, which would overflow an
        // int without the L.
        camera.getCloudStorageSetting().setExpire(now * 1000 + 30 * 86400000L);
        camera.getCloudStorageSetting().setEnabled(true);
        // One 60-second segment, from now-300 to now-240, gives the timeline exactly one cell.
        cloud.settings(OID).add("tsgroups", JsonParser.parseString("[{stream:'s1',streamts:" + (now - 300) + ",streamte:" + (now - 240)
                + ",vframeurl:'http://127.0.0.1/t1.jpg',cloud_mediakey:'k1'}]"));
        AppCompatActivity home = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        MainCameraFragment f = (MainCameraFragment) host.getBaseFragment().newInstance();
        f.setUserData(camera);
        home.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commitNow();
        // The album is started as a new activity, so it is rebuilt from the intent the click
        // recorded.
        f.albumButton.performClick();
        Historicalimage album = Robolectric.buildActivity(Historicalimage.class, shadowOf(home).getNextStartedActivity()).setup().get();
        // Page 1 of the album's pager is the cloud timeline.
        album.mainPager.setCurrentItem(1);
        final CloudFragment page = album.cloudFragment;
        waitFor(() -> page.imageList.size() == 1);
        assertTrue(drawnHeader(page.gridRefresh.getRefreshableView()).endsWith(page.imageList.get(0).getDetailTime().split(" ")[0]));
        assertTrue(((android.widget.ImageView) page.gridRefresh.getRefreshableView().findViewById(R.id.myVeidoView)).getDrawable() != null);   // the cell's video mark
        assertEquals(1, page.imageList.size());
    }
}
