/*
 * Opens the camera album the way a user does, from the album button on MainCameraFragment, then
 * checks its tabs, layout, edit mode, cloud timeline, full-screen viewer, download and sync tab.
 * Every test builds on CameraTestBase's signed-in account. signedIn() also copies server and
 * sign-in info from the cloud server's own endpoints, as the login would. Phone content is created
 * by writing small JPEG or empty MP4 files named day-hhmmss into the camera's app directories
 * before the album opens, because the album lists whatever files it finds there. Replies arrive on
 * volley's threads, so the tests wait with waitFor or by idling the main looper.
 */
package com.welvitor.homecare.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.util.ArrayList;
import java.io.FileOutputStream;
import android.support.v7.app.AppCompatActivity;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.welvitor.homecare.AppApplication;
import com.welvitor.homecare.R;
import com.welvitor.homecare.activity.ImageViewer;
import com.welvitor.homecare.activity.ListHelloVideoActivity;
import com.welvitor.homecare.umeng.UMShareAgent;
import com.welvitor.homecare.utils.CameraUtils;
import com.welvitor.homecare.entity.PhoneImageListData;
import com.welvitor.homecare.fragment.CloudFragment;
import com.welvitor.homecare.imageView.CloudLocalVideoBase;
import com.welvitor.homecare.download.VideoDownloadManager;

import lib.zte.homecare.ZTEHomecareSDK;
import lib.zte.homecare.entity.Login.SigninInfo;
import lib.zte.homecare.entity.ServerInfo;
import com.welvitor.homecare.activity.Historicalimage;
import com.welvitor.homecare.camera.CameraTestBase;
import com.welvitor.homecare.fragment.MainCameraFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

/** A camera's album, opened from the camera home. */
@RunWith(RobolectricTestRunner.class)
public class AlbumTest extends CameraTestBase {

    /** Clicks the album button of the camera home and starts the screen it asks for. */
    Historicalimage openAlbum() throws Exception {
        // A bare AppCompatActivity hosts the fragment, so the album's start intent can be read
        // from the activity's shadow instead of being launched.
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class, new Intent()).setup().get();
        // The fragment comes from the CameraHost registered in CameraTestBase and receives the
        // same Camera parsed from CAMERA_JSON, so any change a test makes to camera before this
        // call is what the album sees.
        MainCameraFragment f = (MainCameraFragment) host.getBaseFragment().newInstance();
        f.setUserData(camera);
        // commitNow attaches the fragment synchronously, so albumButton exists before it is
        // clicked.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commitNow();
        f.albumButton.performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(Historicalimage.class.getName(), next.getComponent().getClassName());
        // The controller is kept in a field so that a test can drive the album's lifecycle later.
        albumController = Robolectric.buildActivity(Historicalimage.class, next).setup();
        return albumController.get();
    }

    /**
     * Set by each openAlbum call, null until the first call and replaced by the next one.
     */
    org.robolectric.android.controller.ActivityController<Historicalimage> albumController;

    /** Server info and sign-in info as the login leaves them. */
    @Before
    public void signedIn() throws Exception {
        AppApplication.setServerInfo(new Gson().fromJson(get("/api/server-info"), ServerInfo.class));
        ZTEHomecareSDK.setSigninfo(new Gson().fromJson(get("/api/signin?access_token=" + ZTEHomecareSDK.getAccessToken()), SigninInfo.class));
        // An expire of -1 is the default for these tests; cloudAlbum replaces it with a time 30
        // days ahead.
        camera.getCloudStorageSetting().setExpire(-1L);
    }

    /**
     * Reads the whole response body as one token (the \A delimiter matches only the input's
     * start), parses it as a JSON object and returns its "result" member when there is one,
     * otherwise the whole object. An empty body makes Scanner.next throw NoSuchElementException.
     */
    JsonElement get(String path) throws Exception {
        java.io.InputStream in = new java.net.URL(cloud.url() + path).openStream();
        JsonObject o = JsonParser.parseString(new java.util.Scanner(in, "UTF-8").useDelimiter("\\A").next()).getAsJsonObject();
        in.close();
        return o.has("result") ? o.get("result") : o;
    }

    @Test
    public void albumHasPhoneCloudAndTfCardTabs() throws Exception {
        Historicalimage album = openAlbum();
        // CAMERA_JSON has empty features, so the third tab is the TF card and not the sync page;
        // syncCameraGetsTheLanSyncPageNamedByItsStorage covers the other case.
        assertEquals(3, album.fragments.size());
        assertEquals(album.getString(R.string.history_phone), album.tabTitles.get(0));
        assertEquals(album.getString(R.string.history_cloud), album.tabTitles.get(1));
        assertEquals(album.getString(R.string.history_tfcard), album.tabTitles.get(2));
        assertNotNull(album.tfCardFragment);
        assertNull(album.rsyncFragment);
        // Moving to page 1 changes the album title to the cloud storage words.
        album.mainPager.setCurrentItem(1);
        assertEquals(album.getString(R.string.cloud_storage), album.titleView.getText().toString());
    }

    /** The day (yyyy-MM-dd) daysAgo days before today, at the camera. */
    static String day(int daysAgo) {
        // The long literal keeps the product in long arithmetic; daysAgo 1 subtracts 86,400,000
        // ms, and CameraUtils formats the result for this camera's OID, so file names use the same
        // day the album groups by.
        return CameraUtils.getAssignTimezoneDate(OID, System.currentTimeMillis() - daysAgo * 86400000L, "yyyy-MM-dd");
    }

    /** The snapshots of a day on the phone, one per time (hhmmss). */
    static void snapshots(int daysAgo, String... times) throws Exception {
        String day = day(daysAgo);
        File dir = new File(AppApplication.fileIO.getImageFileDirectory(OID));
        // The directory may not exist yet in a fresh test; the result of mkdirs is ignored.
        dir.mkdirs();
        for (String t : times) {
            // Each time t becomes a file named yyyy-MM-dd-t.jpg holding an 8 by 8 JPEG at quality
            // 80.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, new FileOutputStream(new File(dir, day + "-" + t + ".jpg")));
        }
    }

    static int top(View v) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        return at[1];
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")   // a phone's screen
    public void albumFillsThePageUnderItsToolbarAndTabsAndEditsInItsBottomBar() throws Exception {
        // Two days with two snapshots each give the grid layout whose child positions are traced
        // below.
        snapshots(0, "101500", "101600");
        snapshots(1, "101700", "101800");
        Historicalimage album = openAlbum();
        shadowOf(Looper.getMainLooper()).idle();
        View toolbar = album.findViewById(R.id.toolbar_actionbar_portrait), tabs = album.findViewById(R.id.tabs), pager = album.mainPager;
        int screen = album.getWindow().getDecorView().getHeight();
        // the title in the toolbar, the tabs under it, the pager filling the rest; no edit bar yet
        assertTrue(album.phoneTitleView.isShown() && toolbar.findViewById(R.id.myPhoneTitle) == album.phoneTitleView);
        assertTrue(top(tabs) >= top(toolbar) + toolbar.getHeight() && top(pager) >= top(tabs) + tabs.getHeight());
        assertTrue(pager.getHeight() > screen / 2 && top(pager) + pager.getHeight() <= screen);
        assertFalse(album.findViewById(R.id.ly_bottom).isShown() || album.deleteView.isShown() || album.selectAllView.isShown());
        // the phone page's grid shows each day's row, as wide as the grid, above that day's snapshots, all whole, without the empty-day word
        android.widget.GridView grid = album.phoneImageFragment.gridView;
        // With rows of 3 and two days, day d's header sits at child 6*d and its two snapshots at
        // 6*d+3 and 6*d+4. For example, d=1 gives the header at 6 and snapshots at 9 and 10, so 11
        // children in total.
        assertEquals(11, grid.getChildCount());   // in rows of 3: a day row, its 2 snapshots, the other day's row, its 2
        for (int d = 0; d < 2; d++) {
            View head = grid.getChildAt(6 * d);
            assertEquals(day(d), ((android.widget.TextView) head.findViewById(R.id.header)).getText().toString());
            // A header as wide as the grid minus its side padding spans the whole row.
            assertTrue(head.isShown() && head.getWidth() == grid.getWidth() - grid.getPaddingLeft() - grid.getPaddingRight() && head.getHeight() >= 40);
            for (int i = 3; i < 5; i++) {
                View cell = grid.getChildAt(6 * d + i);
                assertTrue(cell.isShown() && cell.getTop() >= head.getBottom() && cell.findViewById(R.id.grid_item).getHeight() > 100 && cell.getBottom() <= grid.getHeight());
            }
        }
        assertFalse(album.findViewById(R.id.phoneimgae_text).isShown());
        grid.getChildAt(10).findViewById(R.id.grid_item).performClick();   // yesterday's first snapshot opens full screen
        // The viewer receives an index into the adapter's list, not a grid position, so the check
        // below resolves the index through adapter.getList().
        int shown = shadowOf(album).getNextStartedActivity().getIntExtra("index", -1);
        assertTrue(album.phoneImageFragment.adapter.getList().get(shown).getImagePath().endsWith(day(1) + "-101700.jpg"));
        shadowOf(album).clickMenuItem(R.id.history_menu_edit);
        // Idling lets the changes that edit mode posts run before the bottom rows are measured.
        shadowOf(Looper.getMainLooper()).idle();
        com.welvitor.homecare.device.CameraPagesRowsTest.row(album, R.id.tv_select_all, album.getString(R.string.select_all));
        com.welvitor.homecare.device.CameraPagesRowsTest.row(album, R.id.tv_delete, album.getString(R.string.delete));
        // In edit mode the tabs hide and child 3, today's first snapshot cell, shows its check
        // box.
        assertTrue(!tabs.isShown() && grid.getChildAt(3).findViewById(R.id.checkBox).isShown());
    }

    @Test
    public void snapshotsCheckedInEditModeStayWhenTheAlbumIsLeftAndReopened() throws Exception {
        snapshots(0, "101500", "101600");
        Historicalimage album = openAlbum();
        shadowOf(album).clickMenuItem(R.id.history_menu_edit);
        album.selectAllView.performClick();
        // The lifecycle round trip keeps the same activity instance, so the album reference
        // remains valid for the checks below.
        albumController.pause().stop().restart().start().resume();   // the user switches to another app and back
        // Selecting everything deletes nothing: both JPEG files are still on disk.
        assertEquals(2, new File(AppApplication.fileIO.getImageFileDirectory(OID)).list().length);
        // isDeleting still true shows that edit mode survived the round trip.
        assertTrue(album.phoneImageFragment.isDeleting);
    }

    /** The album's cloud page on a camera with a paid plan and two recordings on the stand-in. */
    Historicalimage cloudAlbum() throws Exception {
        // Recording times on the server are in seconds and expire is in milliseconds, hence
        // now*1000 plus 30 days' worth of ms.
        long now = System.currentTimeMillis() / 1000;
        camera.getCloudStorageSetting().setExpire(now * 1000 + 30 * 86400000L);
        camera.getCloudStorageSetting().setEnabled(true);
        // Two recordings of 60 s each: s1 from 300 s to 240 s ago carries encryption fields, and
        // s2 from 120 s to 60 s ago carries only a media key.
        cloud.settings(OID).add("tsgroups", JsonParser.parseString("[{stream:'s1',streamts:" + (now - 300) + ",streamte:" + (now - 240)
                + ",vframeurl:'http://127.0.0.1/t1.jpg',vframe_encryptmethod:1,cloud_encryptmethod:1,cloud_mediakey:'k1'},"
                + "{stream:'s2',streamts:" + (now - 120) + ",streamte:" + (now - 60) + ",vframeurl:'http://127.0.0.1/t2.jpg',cloud_mediakey:'k2'}]"));
        Historicalimage album = openAlbum();
        // false switches the page without scrolling, so the cloud page begins loading at once.
        album.mainPager.setCurrentItem(1, false);
        final CloudFragment cloudPage = album.cloudFragment;
        // The list arrives over volley, so the test waits until both recordings are present.
        waitFor(() -> cloudPage.imageList.size() == 2);
        return album;
    }

    @Test
    public void cloudTimelineShowsEncryptedThumbnailsAndDeletes() throws Exception {
        Historicalimage album = cloudAlbum();
        final CloudFragment cloudPage = album.cloudFragment;
        // Index 0 is s2, the later recording, so the list shows the newest first.
        PhoneImageListData newest = cloudPage.imageList.get(0);
        assertEquals("s2", newest.getStream());
        assertEquals("k2", newest.getEmcThumbEncrypt().getImage_mediakey());
        // s2 lasts 60 s (streamte - streamts), shown as "01:00".
        assertEquals("01:00", newest.getVedioPlayTime());
        // delete with nothing selected: the page says so and asks the cloud nothing
        album.deleteView.performClick();
        album.bottomDialog.getContentView().findViewById(R.id.history_pop_delete).performClick();
        assertEquals(album.getString(R.string.nothing_chosed), ShadowToast.getTextOfLatestToast());
        // The server still holds both recordings, so the empty delete sent nothing.
        assertEquals(2, cloud.settings(OID).getAsJsonArray("tsgroups").size());
        // select the older recording and delete it through the album's delete button and dialog
        cloudPage.imageList.get(1).setIsCheck(true);
        album.deleteView.performClick();
        album.bottomDialog.getContentView().findViewById(R.id.history_pop_delete).performClick();
        // Wait until the page drops the deleted entry, then confirm that the server kept only s2.
        waitFor(() -> cloudPage.imageList.size() == 1);
        assertEquals(1, cloud.settings(OID).getAsJsonArray("tsgroups").size());
        assertEquals("s2", cloud.settings(OID).getAsJsonArray("tsgroups").get(0).getAsJsonObject().get("stream").getAsString());
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")   // a phone's screen
    public void phoneSnapshotOpensFullScreenSharesAndDeletes() throws Exception {
        String day = CameraUtils.getAssignTimezoneDate(OID, System.currentTimeMillis(), "yyyy-MM-dd");
        File dir = new File(AppApplication.fileIO.getImageFileDirectory(OID));
        dir.mkdirs();
        File snap = new File(dir, day + "-101500.jpg");
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, new FileOutputStream(snap));
        Historicalimage album = openAlbum();
        assertEquals(1, album.phoneImageFragment.adapter.getCount());
        // getView builds the cell directly, which is enough to click the grid item without laying
        // out the grid.
        View item = album.phoneImageFragment.adapter.getView(0, null, album.phoneImageFragment.gridView);
        item.findViewById(R.id.grid_item).performClick();
        Intent full = shadowOf(album).getNextStartedActivity();
        assertEquals(ImageViewer.class.getName(), full.getComponent().getClassName());
        ImageViewer viewer = Robolectric.buildActivity(ImageViewer.class, full).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The viewer's first source is the exact path of the file written above.
        assertEquals(snap.getPath(), viewer.sources.get(0).getImagePath());
        // the title in the toolbar, the share and delete buttons with their words under it, the pager filling the page
        assertTrue(viewer.findViewById(R.id.toolbar_actionbar_portrait).findViewById(R.id.myTitle).isShown());
        com.welvitor.homecare.device.CameraPagesRowsTest.row(viewer, R.id.ly_share, viewer.getString(R.string.share));
        com.welvitor.homecare.device.CameraPagesRowsTest.row(viewer, R.id.ly_delete, viewer.getString(R.string.delete));
        assertTrue(viewer.viewPager.getHeight() > viewer.getWindow().getDecorView().getHeight() / 2);
        viewer.shareLayout.performClick();
        assertTrue(UMShareAgent.getInstance(viewer).isShowing());
        // Idling lets the share panel lay out before its sizes are read.
        shadowOf(Looper.getMainLooper()).idle();
        View board = UMShareAgent.getInstance(viewer).getContentView();   // the channels and cancel, whole, with their words
        // The two arrays are parallel: ids[i] is a row of the panel and words[i] is the text it
        // must show, the last being cancel.
        int[] ids = {R.id.wechat, R.id.wechat_circle, R.id.sina, R.id.share_other_open};
        int[] words = {R.string.login_share_wechat, R.string.login_share_moments, R.string.login_share_weibo, R.string.cancel};
        for (int i = 0; i < ids.length; i++) {
            View channel = board.findViewById(ids[i]);
            java.util.ArrayList<View> word = new java.util.ArrayList<>();
            channel.findViewsWithText(word, viewer.getString(words[i]), View.FIND_VIEWS_WITH_TEXT);
            // If a word is not found, word.get(0) throws and the test fails.
            assertTrue(channel.isShown() && channel.getHeight() >= 40 && word.get(0).getWidth() > 0);
        }
        viewer.deleteLayout.performClick();
        viewer.bottomDialog.getContentView().findViewById(R.id.history_pop_delete).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Confirming in the bottom dialog removes the file from disk.
        assertFalse(snap.exists());
    }

    /** A phone snapshot removed (by another app) after the album listed it: its page shows the placeholder picture. */
    @Test
    public void phoneSnapshotGoneMeanwhileShowsThePlaceholder() throws Exception {
        File dir = new File(AppApplication.fileIO.getImageFileDirectory(OID));
        dir.mkdirs();
        File snap = new File(dir, CameraUtils.getAssignTimezoneDate(OID, System.currentTimeMillis(), "yyyy-MM-dd") + "-101500.jpg");
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, new FileOutputStream(snap));
        Historicalimage album = openAlbum();
        // The cell is built before the file is deleted, so the album still lists the snapshot when
        // it is clicked.
        View item = album.phoneImageFragment.adapter.getView(0, null, album.phoneImageFragment.gridView);
        assertTrue(snap.delete());
        item.findViewById(R.id.grid_item).performClick();
        ImageViewer viewer = Robolectric.buildActivity(ImageViewer.class, shadowOf(album).getNextStartedActivity()).setup().get();
        final android.widget.ImageView picture = viewer.pagerAdapter.getFragment(0).imageBase.imageView;
        // Loading runs asynchronously, so the test waits until the image view holds the figure_big
        // resource instead of the missing file.
        waitFor(() -> picture.getDrawable() != null
                && shadowOf(picture.getDrawable()).getCreatedFromResId() == R.drawable.figure_big);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)   // pixels drawn as on a device
    public void phoneRecordingOpensFullScreenOnItsFirstFrame() throws Exception {
        File dir = new File(AppApplication.fileIO.getVideoFileDirectory(OID));
        dir.mkdirs();
        File video = new File(dir, day(0) + "-101500.mp4");
        // The empty MP4 only has to exist on disk; its picture comes from the frame registered
        // with ShadowMediaMetadataRetriever for that path at time 0.
        new FileOutputStream(video).close();
        Bitmap frame = Bitmap.createBitmap(16, 9, Bitmap.Config.ARGB_8888);
        frame.eraseColor(android.graphics.Color.RED);
        ShadowMediaMetadataRetriever.addFrame(video.getPath(), 0, frame);   // the recording's first frame, as the decoder gives it
        Historicalimage album = openAlbum();
        album.phoneImageFragment.adapter.getView(0, null, album.phoneImageFragment.gridView).findViewById(R.id.grid_item).performClick();
        ImageViewer viewer = Robolectric.buildActivity(ImageViewer.class, shadowOf(album).getNextStartedActivity()).setup().get();
        final android.widget.ImageView picture = viewer.pagerAdapter.getFragment(0).imageBase.imageView;
        // getPixel(400, 225) requires a bitmap at least 401 by 226, larger than the 16 by 9 frame,
        // so a drawable holding the frame at its original size would throw instead of passing.
        waitFor(() -> picture.getDrawable() instanceof android.graphics.drawable.BitmapDrawable
                && ((android.graphics.drawable.BitmapDrawable) picture.getDrawable()).getBitmap().getPixel(400, 225) == android.graphics.Color.RED);
    }

    @Test
    public void deletingASnapshotInFullScreenLeavesItsNeighboursOnTheirPages() throws Exception {
        String day = CameraUtils.getAssignTimezoneDate(OID, System.currentTimeMillis(), "yyyy-MM-dd");
        File dir = new File(AppApplication.fileIO.getImageFileDirectory(OID));
        dir.mkdirs();
        // Three snapshots on the same day give the viewer three pages, at indices 0, 1 and 2.
        for (String time : new String[]{"101500", "111500", "121500"}) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, new FileOutputStream(new File(dir, day + "-" + time + ".jpg")));
        }
        Historicalimage album = openAlbum();
        album.phoneImageFragment.adapter.getView(0, null, album.phoneImageFragment.gridView).findViewById(R.id.grid_item).performClick();
        ImageViewer viewer = Robolectric.buildActivity(ImageViewer.class, shadowOf(album).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        viewer.viewPager.setCurrentItem(1, false);   // the middle snapshot is deleted
        shadowOf(Looper.getMainLooper()).idle();
        // The path on page 2 is recorded before the delete, because deleting page 1 should shift
        // it down to page 1.
        String next = viewer.sources.get(2).getImagePath();
        viewer.deleteLayout.performClick();
        viewer.bottomDialog.getContentView().findViewById(R.id.history_pop_delete).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, viewer.sources.size());
        // Two sources remain, and page 1 now shows the former third snapshot instead of a stale
        // fragment.
        assertEquals(next, viewer.pagerAdapter.getFragment(1).phoneImageListData.getImagePath());
    }

    @Test
    public void cloudRecordingPlaysFullScreenAndDownloads() throws Exception {
        Historicalimage album = cloudAlbum();
        shadowOf(Looper.getMainLooper()).idle();
        // The first grid_item inside the refreshable grid is the newest recording's picture.
        View picture = album.cloudFragment.gridRefresh.getRefreshableView().findViewById(R.id.grid_item);
        com.talletia.smartrouter.screens.RouterHomeScreensTest.tap(picture);   // a finger on a recording's picture
        Intent full = shadowOf(album).getNextStartedActivity();
        // The viewer is started with type "network" for a cloud recording.
        assertEquals("network", full.getStringExtra("type"));
        org.robolectric.android.controller.ActivityController<ImageViewer> turned = Robolectric.buildActivity(ImageViewer.class, full).setup();
        ImageViewer viewer = turned.get();
        shadowOf(Looper.getMainLooper()).idle();
        // The current page's imageBase is cast to CloudLocalVideoBase, which fails the test if the
        // page is not the video kind.
        CloudLocalVideoBase page = (CloudLocalVideoBase) viewer.pagerAdapter.getFragment(viewer.viewPager.getCurrentItem()).imageBase;
        assertTrue(page.videoPlayView.isShown() && page.videoPlayView.getHeight() > 40);
        page.videoPlayView.performClick();
        // the loading row, with its word, until the video plays
        ArrayList<View> words = new ArrayList<>();
        page.rlLoading.findViewsWithText(words, viewer.getString(R.string.album_loading_video), View.FIND_VIEWS_WITH_TEXT);
        // After the play click, the loading row and its words show and the play button hides.
        assertTrue(page.rlLoading.isShown() && words.get(0).isShown() && !page.videoPlayView.isShown());
        assertTrue(page.videoPlay.url.startsWith(cloud.url() + "/api/v3/cloud/get-camera-tsinfos?"));
        // The play URL is the cloud's get-camera-tsinfos endpoint with this recording's stream as
        // a parameter.
        assertTrue(page.videoPlay.url.contains("stream=" + page.phoneImageListData.getVideoStream()));
        org.robolectric.RuntimeEnvironment.setQualifiers("+land");   // the phone turned: the page stays and plays full screen
        turned.configurationChange();
        // The same instance after configurationChange, with extraLayout hidden, means the activity
        // handled the turn itself without being recreated.
        assertTrue(turned.get() == viewer && !viewer.isFinishing() && !viewer.extraLayout.isShown());
        // the user has allowed storage
        shadowOf(viewer.getApplication()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        viewer.downLayout.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The download manager now records the recording's stream.
        assertTrue(VideoDownloadManager.getInstance().isExist(page.phoneImageListData.getVideoStream()));
    }

    @Test
    public void helloVideoListShowsTheCamerasInteractiveVideos() throws Exception {
        // One message is for this camera and one for "other"; the list must show only the first.
        cloud.addMessage(user, OID, 60, 6010, "hello");
        cloud.addMessage(user, "other", 60, 6010, "not this camera");
        // the framework's clock (Time.setToNow gives the list's end of today) at the real date
        android.os.SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        // a hello-video message without a video opens the list (MessageCenterController, action 6010)
        Intent open = new Intent(RuntimeEnvironment.getApplication(), ListHelloVideoActivity.class).putExtra("oid", OID);
        final ListHelloVideoActivity list = Robolectric.buildActivity(ListHelloVideoActivity.class, open).setup().get();
        waitFor(() -> !list.fragment.adapter.getVideoList().isEmpty());
        // Exactly one entry shows that the other camera's message was filtered out.
        assertEquals(1, list.fragment.adapter.getVideoList().size());
        assertEquals("hello", list.fragment.adapter.getVideoList().get(0).getTitle());
    }

    @Test
    public void syncCameraGetsTheLanSyncPageNamedByItsStorage() throws Exception {
        // a camera that syncs its storage to the phone, storing on a NAS (type other than "0"), files removable
        camera.getCapAbility().getFeatures().localstorageenable = 1;
        camera.getCapAbility().getFeatures().localfilerm = 0;
        camera.setStorageSetting(new Gson().fromJson("{type:'1',triggers:[{id:0,enabled:true,daypart:'00:00:00-23:59:59',weekdays:'1,2,3,4,5,6,7'}]}",
                lib.zte.homecare.entity.DevData.Camera.StorageSetting.class));
        Historicalimage album = openAlbum();
        assertNull(album.tfCardFragment);
        assertNotNull(album.rsyncFragment);
        // With localfilerm 0 the sync page does not allow deleting.
        assertFalse(album.rsyncFragment.canDelete);
        // A storage type other than "0" names the third tab after the NAS.
        assertEquals(album.getString(R.string.history_nas), album.tabTitles.get(2));
    }
}
