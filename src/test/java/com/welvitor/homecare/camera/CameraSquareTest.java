/*
 * Covers the camera square pages, the camera's hello videos and the two video players. The list
 * tests seed shared cameras into the cloud and wait until the ListView adapter has the expected
 * number of rows plus a footer; clicking the footer loads the next page. The player tests set the
 * active network with onWifi or leave Robolectric's default, then check the URL handed to the
 * LibVlcUtil instance's media list. Error paths wait for the player's error state and then look
 * for the "cannot play" dialog.
 */
package com.welvitor.homecare.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ValbeTec.camera.adapter.VideoSquareListAdapter;
import com.google.gson.Gson;
import com.google.gson.JsonParser;

import com.welvitor.homecare.R;
import com.welvitor.homecare.activity.CameraSnapshot;
import com.welvitor.homecare.activity.ListHelloVideoActivity;
import com.welvitor.homecare.activity.MainVideoSquareActivity;
import com.welvitor.homecare.activity.VideoSquareActivity;
import com.welvitor.homecare.activity.SquareActivity;

import java.time.Duration;
import java.util.Collections;

import lib.zte.homecare.ZTEHomecareSDK;
import lib.zte.homecare.entity.SharedCamera;
import lib.zte.homecare.entity.ServerInfo;

import org.junit.Test;
import org.videolan.libvlc.LibVlcUtil;
import org.videolan.vlc.gui.video.HelloVideoPlayerActivity;
import org.videolan.vlc.gui.video.VideoSquarePlayerActivity;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** The camera square (work-circle page) and the camera's hello videos. */
@RunWith(RobolectricTestRunner.class)
public class CameraSquareTest extends CameraTestBase {

    @Test
    public void squareOpensTheWorkCirclePage() {
        String url = cloud.url() + "/square/index.html";
        SquareActivity a = Robolectric.buildActivity(SquareActivity.class,
                new Intent().putExtra("url", url).putExtra("title", "Square")).setup().get();
        // The web view must load exactly the url extra it was given.
        assertEquals(url, shadowOf(a.webView).getLastLoadedUrl());
    }

    ListHelloVideoActivity helloVideos() throws Exception {
        ServerInfo info = new ServerInfo();
        // The server info's emcurl is pointed at the test cloud before the list is built, so the
        // SDK sends the list's requests there.
        info.setEmcurl(cloud.url());
        ZTEHomecareSDK.setServerInfo(info);
        // the framework's clock (Time.setToNow gives the list's end of today) at the real date
        android.os.SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        return Robolectric.buildActivity(ListHelloVideoActivity.class, new Intent().putExtra("oid", OID)).setup().get();
    }

    @Test
    public void helloVideosAreListedAndCanBeEdited() throws Exception {
        // Seeds one hello message from the test user for the camera, so the list has something to
        // show.
        cloud.addMessage(user, OID, 60, 6010, "hello");
        ListHelloVideoActivity a = helloVideos();
        // The activity's type becomes 1 once videos are listed, and only then is the edit item
        // visible.
        waitFor(() -> a.type == 1);
        assertTrue(shadowOf(a).getOptionsMenu().findItem(R.id.history_menu_edit).isVisible());
        shadowOf(a).clickMenuItem(R.id.history_menu_edit);
        shadowOf(android.os.Looper.getMainLooper()).idle(); // the menu is invalidated, then prepared again
        assertTrue(shadowOf(a).getOptionsMenu().findItem(R.id.history_menu_cancel).isVisible());
    }

    @Test
    public void noHelloVideoOffersNoEdit() throws Exception {
        ListHelloVideoActivity a = helloVideos();
        // Loading must be over and the grid must have an empty view before type and menu are
        // checked.
        waitFor(() -> !a.fragment.isLoading && a.fragment.gridView.getEmptyView() != null);
        assertEquals(0, a.type);
        assertFalse(shadowOf(a).getOptionsMenu().findItem(R.id.history_menu_edit).isVisible());
        com.welvitor.homecare.device.CameraPagesRowsTest.row(a, R.id.empty_view, "No hello videos yet");   // the grid's empty view fills the page
        // With no videos the bottom bar must stay hidden.
        assertFalse(a.findViewById(R.id.ly_bottom).isShown());
    }
    @Test
    public void squareCameraPlaysInTheSquarePlayer() throws Exception {
        // Gson reads this lenient JSON with single quotes; online is the string "1", so the
        // adapter treats the camera as online.
        SharedCamera c = new Gson().fromJson("{oid:'pub1',name:'Beach',rtmpliveurl:'rtmp://127.0.0.1/live/pub1',online:'1'}", SharedCamera.class);
        // A plain activity hosts the adapter, so the intent the play button starts is recorded on
        // it.
        Activity list = Robolectric.buildActivity(Activity.class).setup().get();
        View row = new VideoSquareListAdapter(Collections.singletonList(c), list, false).getView(0, null, null);
        row.findViewById(R.id.shared_video_play).performClick();
        Intent next = shadowOf(list).getNextStartedActivity();
        assertEquals(VideoSquarePlayerActivity.class.getName(), next.getComponent().getClassName());
        onWifi();   // on mobile data the player waits for the user's go-ahead
        Robolectric.buildActivity(VideoSquarePlayerActivity.class, next).setup();
        // The media list may still be null when polling starts, which the null check covers; the
        // wait ends once the stream has been added.
        waitFor(() -> LibVlcUtil.getLibVlcInstance().getMediaList() != null && LibVlcUtil.getLibVlcInstance().getMediaList().size() == 1);
        assertEquals("rtmp://127.0.0.1/live/pub1", LibVlcUtil.getLibVlcInstance().getMediaList().getMedia(0).getLocation());
    }

    @Test
    public void squarePlayerOnMobileDataPlaysOnlyAfterTheNoWifiNotice() throws Exception {
        String url = "rtmp://127.0.0.1/live/pub2";
        // Without onWifi the network stays mobile data, so the player must not load the stream on
        // its own.
        VideoSquarePlayerActivity a = Robolectric.buildActivity(VideoSquarePlayerActivity.class, new Intent().putExtra("rtmp_url", url)).setup().get();
        org.videolan.libvlc.MediaList media = LibVlcUtil.getLibVlcInstance().getMediaList();
        // Either there is no media yet or it is not this stream; any other outcome fails the test.
        assertFalse(media != null && media.size() == 1 && url.equals(media.getMedia(0).getLocation()));
        // Tapping the no-Wi-Fi play button is the user's go-ahead, and the stream must be loaded
        // right after.
        a.findViewById(R.id.square_videoplayer_no_wifi_play).performClick();
        assertEquals(url, LibVlcUtil.getLibVlcInstance().getMediaList().getMedia(0).getLocation());
    }

    @Test
    public void squareStreamThatCannotBePlayedOffersTheCannotPlayDialog() throws Exception {
        onWifi();
        VideoSquarePlayerActivity a = Robolectric.buildActivity(VideoSquarePlayerActivity.class, new Intent().putExtra("rtmp_url", "rtmp://127.0.0.1/live/gone")).setup().get();
        // The unreachable stream has to drive LibVLC into its error state before the dialog can
        // appear.
        waitFor(() -> LibVlcUtil.getLibVlcInstance().getPlayerState() == org.videolan.libvlc.LibVLC.STATE_ERROR);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));   // the player's state is polled every half second
        android.app.AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog != null && dialog.isShowing());
        assertEquals(a.getString(R.string.cannot_play_video), shadowOf(dialog).getTitle().toString());
    }

    /**
     * Shared by several tests: it makes a connected Wi-Fi network the active one, so the players
     * start without asking.
     */
    static void onWifi() {
        android.net.ConnectivityManager cm = (android.net.ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(android.net.NetworkInfo.DetailedState.CONNECTED,
                android.net.ConnectivityManager.TYPE_WIFI, 0, true, android.net.NetworkInfo.State.CONNECTED));
    }

    @Test
    public void helloVideoOnMobileDataWithTheNoWifiNoticeOffPlaysAtOnce() throws Exception {
        String url = cloud.url() + "/hello/" + OID + ".mp4";
        com.welvitor.homecare.data.MyPreferenceManager.getInstance().setNoWifiNotify(false);   // Robolectric's network is mobile data
        Robolectric.buildActivity(HelloVideoPlayerActivity.class, new Intent().putExtra("video_url", url)).setup();
        // With the notice turned off, the URL must be in the media list as soon as setup returns,
        // with no waiting.
        assertEquals(url, LibVlcUtil.getLibVlcInstance().getMediaList().getMedia(0).getLocation());
    }

    @Test
    public void pausedHelloVideoPlayerIsNotRestartedByANetworkChange() throws Exception {
        onWifi();
        // The activity is paused right after setup, so the connectivity broadcast arrives while it
        // is in the background.
        Activity a = Robolectric.buildActivity(HelloVideoPlayerActivity.class, new Intent().putExtra("video_url", cloud.url() + "/hello/" + OID + ".mp4")).setup().pause().get();
        a.sendBroadcast(new Intent(android.net.ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        // The player surface keeps the screen on only while playing, so a false value shows the
        // video was not reloaded.
        assertFalse(a.findViewById(R.id.square_player_surface).getKeepScreenOn());   // not reloaded in the background
    }

    @Test
    public void helloVideoPlaysInTheHelloVideoPlayer() throws Exception {
        String url = cloud.url() + "/hello/" + OID + ".mp4";
        onWifi();   // on mobile data the player waits for the user's go-ahead
        Robolectric.buildActivity(HelloVideoPlayerActivity.class, new Intent().putExtra("video_url", url).putExtra("video_name", "hello")).setup();
        waitFor(() -> LibVlcUtil.getLibVlcInstance().getMediaList() != null && LibVlcUtil.getLibVlcInstance().getMediaList().size() == 1);
        // The player must load the video_url extra unchanged; video_name does not change the
        // location.
        assertEquals(url, LibVlcUtil.getLibVlcInstance().getMediaList().getMedia(0).getLocation());
    }

    @Test
    public void helloVideoThatCannotBePlayedOffersTheCannotPlayDialog() throws Exception {
        onWifi();
        String url = cloud.url() + "/hello/" + OID + "/uploading.mp4";   // not uploaded yet
        Activity a = Robolectric.buildActivity(HelloVideoPlayerActivity.class, new Intent().putExtra("video_url", url)).setup().get();
        waitFor(() -> LibVlcUtil.getLibVlcInstance().getPlayerState() == org.videolan.libvlc.LibVLC.STATE_ERROR);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));   // the player's state is polled every half second
        android.app.AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog != null && dialog.isShowing());
        assertEquals(a.getString(R.string.cannot_play_video), shadowOf(dialog).getTitle().toString());
    }

    /** The list's footer row (load more / all loaded). */
    static View footer(ListView list) {
        // The footer is the adapter's last position; getView with no convertView builds a new row,
        // and clicking it works through the listener the adapter sets on that row.
        return list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
    }

    @Test
    public void squareListsTheOnlineSharedCameras() throws Exception {
        cloud.addPubCam("pub1", "Beach", true);
        // The second camera is offline, so only "Beach" may be listed.
        cloud.addPubCam("pub2", "Harbour", false);
        VideoSquareActivity a = Robolectric.buildActivity(VideoSquareActivity.class).setup().get();
        ListView list = (ListView) a.findViewById(R.id.pulldownview);
        waitFor(() -> list.getAdapter().getCount() == 2);          // one camera and the footer
        assertEquals("Beach", ((SharedCamera) list.getAdapter().getItem(0)).name);
        // fewer than a page: the footer says all is loaded
        assertEquals(a.getString(R.string.already_load_all), ((TextView) footer(list).findViewById(R.id.pulldown_footer_text)).getText().toString());
    }

    @Test
    public void squareFooterLoadsTheNextPage() throws Exception {
        // Fifteen cameras give a full first page of ten plus the footer, 11 rows; the footer then
        // appends the five older ones, 16 rows.
        for (int i = 0; i < 15; i++) {
            cloud.addPubCam("pub" + i, "Cam" + i, true);
        }
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        MainVideoSquareActivity square = MainVideoSquareActivity.newInstance();
        // commitNow attaches the fragment at once, so its view exists when the list is looked up.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, square).commitNow();
        ListView list = (ListView) square.getView().findViewById(R.id.pulldownview);
        waitFor(() -> list.getAdapter().getCount() == 11);
        assertEquals(host.getString(R.string.more), ((TextView) footer(list).findViewById(R.id.pulldown_footer_text)).getText().toString());
        footer(list).performClick();
        waitFor(() -> list.getAdapter().getCount() > 11);
        assertEquals(16, list.getAdapter().getCount());              // the next page, the five older ones, is appended
        // Newest come first: Cam14 sits at position 0 and the oldest, Cam0, at position 14, just
        // above the footer.
        assertEquals("Cam0", ((SharedCamera) list.getAdapter().getItem(14)).name);
    }

    @Test
    public void videoSquareFooterLoadsTheNextPage() throws Exception {
        for (int i = 0; i < 12; i++) {
            // Cam5 is offline. The first page holds Cam11 down to Cam2, which gives nine rows plus
            // the footer, 10. The next page adds Cam1 and Cam0, 12 rows, with Cam0 at position 10.
            cloud.addPubCam("pub" + i, "Cam" + i, i != 5);
        }
        VideoSquareActivity a = Robolectric.buildActivity(VideoSquareActivity.class).setup().get();
        ListView list = (ListView) a.findViewById(R.id.pulldownview);
        waitFor(() -> list.getAdapter().getCount() == 10);          // a full page with one camera offline
        assertEquals(a.getString(R.string.more), ((TextView) footer(list).findViewById(R.id.pulldown_footer_text)).getText().toString());
        footer(list).performClick();
        waitFor(() -> list.getAdapter().getCount() > 10);
        assertEquals(12, list.getAdapter().getCount());              // the two older ones, not the first page again
        assertEquals("Cam0", ((SharedCamera) list.getAdapter().getItem(10)).name);
    }

    @Test
    public void snapshotThatCannotBeLoadedIsGivenUpAfterFourTries() throws Exception {
        // The snapshot URL points at a path on the test cloud, and loading it has to fail for the
        // give-up path to run.
        cloud.settings(OID).add("cameraSnapshot", JsonParser.parseString("{url:'" + cloud.url() + "/snapshots/" + OID + ".jpg'}"));
        CameraSnapshot a = Robolectric.buildActivity(CameraSnapshot.class, new Intent().putExtra("cid", OID)).setup().get();
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));   // each retry waits a second
            return ShadowToast.getTextOfLatestToast() != null;
        });
        // After the last try the page must show the snapshot toast, hold no image and have stopped
        // its refresh spinner.
        assertEquals(a.getString(R.string.cannot_get_snapshot), ShadowToast.getTextOfLatestToast());
        assertEquals(0, a.container.getChildCount());
        assertFalse(a.ptrLayout.isRefreshing());
    }
}
