package com.welvitor.homecare.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.support.v7.app.AppCompatActivity;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.welvitor.homecare.AppApplication;
import com.welvitor.homecare.R;
import com.welvitor.homecare.activity.Historicalimage;
import com.welvitor.homecare.camera.CameraTestBase;
import com.welvitor.homecare.fragment.MainCameraFragment;
import com.welvitor.homecare.fragment.RsyncImageVideoFragment;

import java.io.File;
import java.io.FileOutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermission;
import java.util.ArrayList;
import java.util.Calendar;

import lib.zte.homecare.entity.DevData.Camera.StorageSetting;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** LAN sync of the camera's storage to the phone: the sync page fetches the camera's day index with rsync. */
@RunWith(RobolectricTestRunner.class)
public class LanSyncTest extends CameraTestBase {
    static final File RSYNC = new File("/usr/bin/rsync");
    Process daemon;

    @After
    public void stopDaemon() {
        if (daemon != null) {
            daemon.destroy();
        }
    }

    /** The camera's storage as an rsync daemon on loopback: module "nas", the camera's folder with its day index (and the day's videos). */
    int startCameraStorage(Calendar day, int videos) throws Exception {
        File root = Files.createTempDirectory("nas").toFile();
        File dir = new File(root, "nas/" + OID);
        dir.mkdirs();
        // index version 1.1, one year; month bitmasks of 4 bytes, day d at byte 3 - (d-1)/8, bit (d-1)%8
        byte[] index = new byte[16 + 64];
        index[0] = 1; index[1] = 1; index[3] = 1;
        int year = day.get(Calendar.YEAR), d = day.get(Calendar.DAY_OF_MONTH) - 1;
        index[16] = (byte) (year >> 24); index[17] = (byte) (year >> 16); index[18] = (byte) (year >> 8); index[19] = (byte) year;
        index[16 + 4 + day.get(Calendar.MONTH) * 4 + 3 - d / 8] |= (byte) (1 << (d % 8));
        try (FileOutputStream out = new FileOutputStream(new File(dir, ".dir_index"))) {
            out.write(index);
        }
        // the day's file index, version 1.1: a 16-byte record per video, 10:00:00, 10:01:00 ..., 30 s long
        byte[] files = new byte[16 + 16 * videos];
        files[0] = 1; files[1] = 1; files[3] = (byte) videos;
        for (int i = 0; i < videos; i++) {
            files[16 + 16 * i] = 10; files[17 + 16 * i] = (byte) i; files[23 + 16 * i] = 30;
        }
        File days = new File(dir, String.format("%tY%<tm%<td", day));
        days.mkdirs();
        Files.write(new File(days, ".file_index").toPath(), files);
        File conf = new File(root, "rsyncd.conf");
        Files.write(conf.toPath(), ("use chroot = false\n[nas]\npath = " + root + "/nas\nread only = true\n").getBytes("UTF-8"));
        int port;
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        daemon = new ProcessBuilder(RSYNC.getPath(), "--daemon", "--no-detach", "--address=127.0.0.1", "--port=" + port, "--config=" + conf).start();
        for (int i = 0; i < 1200; i++) {
            try (Socket probe = new Socket("127.0.0.1", port)) {
                break;
            } catch (Exception notYet) {
                Thread.sleep(50);
            }
        }
        return port;
    }

    static final String RECORDING = "{id:0,enabled:true,daypart:'00:00:00-23:59:59',weekdays:'1,2,3,4,5,6,7'}";

    /** From the camera page's album button: a camera that syncs its NAS storage (these triggers) over the channel on this port. */
    Historicalimage openAlbum(int port, String triggers) throws Exception {
        // the cloud hands out the camera's sync channel; the page runs the rsync the app ships in its assets
        cloud.settings(OID).add("localStorSyncChannel", JsonParser.parseString("{relayserver:'127.0.0.1',port:'" + port + "'}"));
        // a camera that syncs its NAS storage to the phone
        camera.getCapAbility().getFeatures().localstorageenable = 1;
        camera.setStorageSetting(new Gson().fromJson("{type:'1',triggers:[" + triggers + "]}", StorageSetting.class));
        AppCompatActivity home = Robolectric.buildActivity(AppCompatActivity.class, new Intent()).setup().get();
        MainCameraFragment f = (MainCameraFragment) host.getBaseFragment().newInstance();
        f.setUserData(camera);
        home.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commitNow();
        f.albumButton.performClick();
        return Robolectric.buildActivity(Historicalimage.class, shadowOf(home).getNextStartedActivity()).setup().get();
    }

    /** The album of a camera whose storage holds two videos of yesterday, once the sync page has the day's index. */
    Historicalimage openAlbumOfYesterdaysTwoVideos() throws Exception {
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        final Historicalimage album = openAlbum(startCameraStorage(yesterday, 2), RECORDING);
        waitFor(() -> !album.rsyncFragment.mhasRecord.isEmpty());
        return album;
    }

    /** The same album turned to its sync page, which lists the two videos. */
    Historicalimage openSyncPageOfYesterdaysTwoVideos() throws Exception {
        final Historicalimage album = openAlbumOfYesterdaysTwoVideos();
        album.mainPager.setCurrentItem(2);
        TfCardTest.waitWithClock(() -> album.rsyncFragment.mAdapter.getMlist().size() == 2);
        return album;
    }

    @Test
    public void syncPageFetchesTheCamerasDayIndexOverRsync() throws Exception {
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        Historicalimage album = openAlbum(startCameraStorage(yesterday, 0), RECORDING);
        final RsyncImageVideoFragment sync = album.rsyncFragment;
        final String key = String.format("%04d%02d%02d", yesterday.get(Calendar.YEAR), yesterday.get(Calendar.MONTH) + 1, yesterday.get(Calendar.DAY_OF_MONTH));
        waitFor(() -> sync.mhasRecord.containsKey(key));
        // the rsync it ran is the app's own: no other app may write it
        assertFalse(Files.getPosixFilePermissions(new File(sync.rsyncBinaryPath).toPath()).contains(PosixFilePermission.OTHERS_WRITE));
        assertTrue(new File(AppApplication.fileIO.getRsyncDownloadpath(OID), ".dir_index").length() == 80);
        // the sync page without pictures: its state panel, with its word, fills the page
        album.mainPager.setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        View page = sync.getView(), state = page.findViewById(R.id.tfcard_ly_info);
        TextView word = (TextView) page.findViewById(R.id.notInLan);
        assertTrue(state.isShown() && state.getHeight() == page.getHeight() && word.isShown() && word.getText().length() > 0);
    }

    @Test
    public void pullingTheSyncPageWhoseDayIndexDidNotComeEndsTheRefresh() throws Exception {
        // no camera answers on the channel, and the camera records nothing: the page shows its empty grid
        Historicalimage album = openAlbum(1, "{},{},{}");
        final RsyncImageVideoFragment sync = album.rsyncFragment;
        album.mainPager.setCurrentItem(2);
        TfCardTest.waitWithClock(() -> sync.contentGrid.isShown());
        sync.contentGrid.pullAndRelease(PullToRefreshBase.Mode.PULL_FROM_START);
        assertFalse(sync.contentGrid.isRefreshing());
    }

    @Test
    public void deletingBothOfTheDaysVideosInFullScreenEmptiesTheSyncPage() throws Exception {
        Historicalimage album = openSyncPageOfYesterdaysTwoVideos();
        final RsyncImageVideoFragment sync = album.rsyncFragment;
        sync.contentGrid.getRefreshableView().findViewById(R.id.contentLayout).performClick();
        // the viewer answers that both videos were deleted there
        shadowOf(album).receiveResult(shadowOf(album).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("data", new ArrayList<>(sync.mAdapter.getMlist())));
        assertTrue(sync.mAdapter.getMlist().isEmpty() && !sync.hasResourse());
    }

    @Test
    public void theDaysVideosOfOneHourShareOneSection() throws Exception {
        Historicalimage album = openSyncPageOfYesterdaysTwoVideos();
        final RsyncImageVideoFragment sync = album.rsyncFragment;
        // 10:00:00 and 10:01:00: both under the 10:00 heading
        assertEquals(sync.mAdapter.getMlist().get(0).getSection(), sync.mAdapter.getMlist().get(1).getSection());
    }

    @Test
    public void deletingTheWholeDayOnTheSyncPageEmptiesIt() throws Exception {
        Historicalimage album = openSyncPageOfYesterdaysTwoVideos();
        final RsyncImageVideoFragment sync = album.rsyncFragment;
        // select all, then delete: the whole day, nothing checked
        album.selectAllView.performClick();
        album.bottomDialog.getContentView().findViewById(R.id.history_pop_delete).performClick();
        TfCardTest.waitWithClock(() -> sync.mAdapter.getMlist().isEmpty());
    }

    @Test
    public void theSyncPageWhoseChannelRequestFailsStopsLoading() throws Exception {
        Historicalimage album = openAlbumOfYesterdaysTwoVideos();
        final RsyncImageVideoFragment sync = album.rsyncFragment;
        // the phone loses the cloud before the page asks for the day's channel
        cloud.stop();
        album.mainPager.setCurrentItem(2);
        TfCardTest.waitWithClock(() -> !sync.processingImage.isShown() && sync.notInLanText.isShown());
    }
}
