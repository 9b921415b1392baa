/*
 * Opens the first camera's home through its row's play button, with a LAN server on loopback whose
 * address the cloud holds for the camera. The tests then check the stream URL and its cloud token,
 * the relay host and the snapshot size. They also check a recording's first frame, that holding
 * talk sends audio bytes, and that a snapshot shows up in the album. playing() is the shared
 * setup. The last test skips the server, so the cloud has no LAN address for the camera and the
 * view stops with a cannot-play tip. stopLan stops the server after each test.
 */
package com.welvitor.homecare.device;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.welvitor.homecare.R;
import com.welvitor.homecare.activity.Historicalimage;
import com.welvitor.homecare.fragment.MainCameraFragment;

import ijk.widget.media.IjkVideoView;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;

import standin.CameraLan;

/** The live view of a camera opened playing from its row's play button (stream token, tip, snapshot, record, talk). */
public class CameraLiveViewTest extends CameraFlowBase {
    /**
     * Null in the test that never starts a server.
     */
    CameraLan lan;

    @After
    public void stopLan() {
        if (lan != null) {
            lan.stop();
        }
    }

    /** The camera's own side on loopback, reporting its LAN address to the cloud; away from the phone's network. */
    MainCameraFragment playing() throws Exception {
        com.welvitor.homecare.activity.MainActivity main = main();
        lan = new CameraLan(cloud, CAMERA);
        lan.start();
        cloud.setCameraLan(CAMERA, lan.address(), "198.51.100.7");
        // Clicking the row's play view opens the home straight into the camera's live view.
        final MainCameraFragment f = (MainCameraFragment) home(main, CAMERA, R.id.cameraPlay).currentFragment;
        // Playback starts after the home opens, so the player state is polled until playing.
        await(() -> f.videoView.getPlayerState() == IjkVideoView.STATE_PLAYING);
        return f;
    }

    @Test
    public void liveViewPlaysTheCamerasStreamThroughTheRelayAndDropsTheWaitingTip() throws Exception {
        MainCameraFragment f = playing();
        String url = f.videoView.getVideoURI().toString();
        // The URL must point at the LAN server's main live path with a lowercase hex token; the
        // URL itself is the failure message.
        assertTrue(url, url.matches("http://" + lan.address() + "/live/main\\?token=[0-9a-f]+"));
        // The token is everything after "token=" (6 characters) and must be valid for this camera
        // on the cloud.
        assertTrue(cloud.streamTokenValid(CAMERA, url.substring(url.indexOf("token=") + 6)));
        assertEquals("127.0.0.1", f.httpRelay.getHost());
        // The waiting tip must be cleared once playing; trimming makes whitespace alone count as
        // empty.
        assertEquals("", f.tipsView.getText().toString().trim());
    }

    @Test
    public void snapshotRecordingAndTalkReachTheirPlaces() throws Exception {
        final MainCameraFragment f = playing();
        String picture = f.snapshot();
        Bitmap b = BitmapFactory.decodeFile(picture);
        // The snapshot file must decode to a 1280x720 image.
        assertEquals(1280, b.getWidth());
        assertEquals(720, b.getHeight());

        f.recordButton.performClick();
        File videos = new File(com.welvitor.homecare.AppApplication.fileIO.getVideoFileDirectory(CAMERA));
        // Polls until exactly one recording file exists with more than 40 bytes; the second click
        // then stops recording.
        await(() -> videos.listFiles() != null && videos.listFiles().length == 1 && videos.listFiles()[0].length() > 40);
        f.recordButton.performClick();
        String recorded = new String(Files.readAllBytes(videos.listFiles()[0].toPath()), "UTF-8");
        // The recording must begin with a frame line naming the camera and frame 0.
        assertTrue(recorded, recorded.startsWith("FRAME " + CAMERA + " 0\n"));

        long t = SystemClock.uptimeMillis();
        // Talk is held: a down event starts sending, the server's received byte count is polled,
        // and an up event ends it.
        f.speakButton.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        await(() -> lan.talkBytes() > 0);
        f.speakButton.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
        // The audio thread is taken before stop so the test can wait up to 5 s for it to end.
        Thread audio = f.realTimeSender.playThread;
        f.stopButton.performClick();
        audio.join(5000);
    }

    /** The camera home names a snapshot the way the phone album reads it. */
    @Test
    public void snapshotFromTheCameraHomeIsInThePhoneAlbum() throws Exception {
        MainCameraFragment f = playing();
        f.snapshotButton.performClick();
        f.albumButton.performClick();
        Historicalimage album = Robolectric.buildActivity(Historicalimage.class, shadowOf(f.getActivity()).getNextStartedActivity()).setup().get();
        // The snapshot from the home must be the only image in the album's phone tab.
        assertEquals(1, album.phoneImageFragment.adapter.getCount());
    }

    @Test
    public void cameraThatReportedNoLanAddressIsNotPlayed() throws Exception {
        // No LAN address is set on the cloud here, so the camera cannot be reached.
        final MainCameraFragment f = (MainCameraFragment) home(main(), CAMERA, R.id.cameraPlay).currentFragment;
        // Polls until the view has stopped and shows its play button again.
        await(() -> f.playButton.getVisibility() == android.view.View.VISIBLE && f.stopped);
        assertEquals(f.getString(R.string.videoplayer_cannot_play), f.tipsView.getText().toString());
    }
}
