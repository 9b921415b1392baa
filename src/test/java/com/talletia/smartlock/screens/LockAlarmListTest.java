/*
 * Robolectric tests of LockAlarmMessageActivity against LockTestBase's server: alarms are seeded
 * with server.addAlarm, the activity is built, and each test waits until the adapter holds the
 * expected count before checking the request or the rows. Two tests pass one row's view as the
 * convertView of another to check that a recycled row ends up showing the safe-home drawable. In
 * one of them a local HTTP server supplies the picture for the other row while that happens.
 */
package com.talletia.smartlock.screens;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.talletia.smartlock.activity.LockAlarmMessageActivity;
import com.welvitor.homecare.R;
import com.welvitor.homecare.entity.emc.EMAction;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Alarm list: the lock's alarms are loaded (/api/warninglog/v2) and listed. */
@RunWith(RobolectricTestRunner.class)
public class LockAlarmListTest extends LockTestBase {
    @Test
    public void alarmsAreListed() throws Exception {
        server.addAlarm(System.currentTimeMillis(), 3);
        final LockAlarmMessageActivity a = Robolectric.buildActivity(LockAlarmMessageActivity.class).setup().get();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return a.adapter.getMlist().size() == 1;
            }
        });
        // The first list request must carry proxyid gw1.
        assertEquals("gw1", server.calls("/api/warninglog/v2").get(0).get("proxyid").getAsString());
    }

    @Test
    public void moreAlarmsJoinTheShownListOnTheMainThread() throws Exception {
        server.addAlarm(System.currentTimeMillis(), 3);
        final LockAlarmMessageActivity a = Robolectric.buildActivity(LockAlarmMessageActivity.class).setup().get();
        waitFor(() -> a.adapter.getCount() == 1);
        // The helper from LockTestBase gets a count reader and an action that appends a copy of
        // the current list as the next page.
        nextPageJoinsOnTheMainThread(() -> a.adapter.getCount(), () -> a.adapter.addMlist(new ArrayList<>(a.adapter.getMlist())));
    }

    /** The alarm list showing a safe-home alarm above an earlier alarm of this action. */
    LockAlarmMessageActivity showSafeHomeAfter(int earlierAction) throws Exception {
        long now = System.currentTimeMillis();
        // The earlier alarm is 60000 ms older, so the safe-home alarm stamped now is row 0 and the
        // earlier one is row 1.
        server.addAlarm(now - 60000, earlierAction);
        server.addAlarm(now, EMAction.LOCK_GO_HOME);
        final LockAlarmMessageActivity a = Robolectric.buildActivity(LockAlarmMessageActivity.class).setup().get();
        waitFor(() -> a.adapter.getCount() == 2);
        return a;
    }

    /** A row that showed an attack's image shows the safe-home image once it holds a safe-home alarm. */
    @Test
    public void aSafeHomeRowShowsItsOwnImage() throws Exception {
        final LockAlarmMessageActivity a = showSafeHomeAfter(EMAction.WARN_LOCK_ATTACK);
        // Row 1's view is built first and passed as convertView for position 0, so row 0 reuses a
        // view that showed the attack alarm's image.
        View row = a.adapter.getView(0, a.adapter.getView(1, null, null), null);
        ImageView img = (ImageView) row.findViewById(R.id.lock_warn_message_img);
        assertEquals(R.drawable.news_safe_home, shadowOf(img.getDrawable()).getCreatedFromResId());
    }

    /** A row whose member picture was still loading keeps the safe-home image once it holds a safe-home alarm. */
    @Test
    public void aRecycledRowKeepsItsImageWhenTheEarlierPictureArrives() throws Exception {
        final LockAlarmMessageActivity a = showSafeHomeAfter(EMAction.WARN_LOCK_NOT_HOME);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();   // the member's picture, served over http
        // An 8x8 bitmap compressed to JPEG gives a small, valid body for Glide to decode.
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        // Port 0 lets the system choose a free port, read back below through
        // getAddress().getPort().
        HttpServer pictures = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        pictures.createContext("/", ex -> {
            ex.sendResponseHeaders(200, jpeg.size());
            ex.getResponseBody().write(jpeg.toByteArray());
            ex.close();
        });
        pictures.start();
        // Index 1 is the earlier not-home alarm; its picture URL now points at the local server.
        a.adapter.getMlist().get(1).getParams().setPictureUrl("http://127.0.0.1:" + pictures.getAddress().getPort() + "/member.jpg");
        View row = a.adapter.getView(0, a.adapter.getView(1, null, null), null);
        // A fresh view for row 1 starts its own load; once that drawable is a GlideBitmapDrawable
        // the picture has arrived, so any late delivery to the recycled row has had its chance to
        // land.
        ImageView other = (ImageView) a.adapter.getView(1, null, null).findViewById(R.id.lock_warn_message_img);
        waitFor(() -> other.getDrawable() instanceof GlideBitmapDrawable);   // the member's picture has arrived
        ImageView img = (ImageView) row.findViewById(R.id.lock_warn_message_img);
        pictures.stop(0);
        assertEquals(R.drawable.news_safe_home, shadowOf(img.getDrawable()).getCreatedFromResId());
    }
}
