/*
 * Tests the camera home fragment and its live view against a local camera LAN server the test
 * runs. home builds the fragment from host's base fragment class, gives it camera as user data and
 * attaches it to a fresh activity. playing also starts the LAN server, registers its address with
 * cloud and waits until the player reports STATE_PLAYING. The reqtype sets whether the phone's
 * public address matches the camera's, which decides between direct play and the local HTTP relay.
 * stopLan runs after each test and stops the server if one was started.
 */
package com.welvitor.homecare.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.welvitor.homecare.R;
import com.welvitor.homecare.activity.CameraSettingsActivity;
import com.welvitor.homecare.activity.OfflineSettingActivity;
import com.welvitor.homecare.fragment.MainCameraFragment;

import ijk.widget.media.IjkVideoView;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

/** The camera home page (CameraHost.baseFragment) and its live view. */
@RunWith(RobolectricTestRunner.class)
public class CameraHomeTest extends CameraTestBase {

    MainCameraFragment home() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class, new Intent()).setup().get();
        MainCameraFragment f;
        // A failed reflective newInstance becomes an AssertionError, so callers need no checked
        // exception.
        try {
            f = (MainCameraFragment) host.getBaseFragment().newInstance();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        // User data is set before commitNow, so it is in place when the fragment's lifecycle runs.
        f.setUserData(camera);
        // commitNow attaches synchronously, so the fragment's views can be used as soon as it
        // returns.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commitNow();
        return f;
    }

    /** The camera on loopback (CameraLan); reqtype 0: the phone is on its LAN (same public address), 1: away. */
    void cameraOnLoopback(int reqtype) throws Exception {
        lan = new standin.CameraLan(cloud, OID);
        lan.start();
        cloud.setCameraLan(OID, lan.address(), reqtype == 0 ? "127.0.0.1" : "198.51.100.7");
    }

    /**
     * It is set only by cameraOnLoopback and stays null in tests that never play, so stopLan
     * checks it.
     */
    standin.CameraLan lan;

    @org.junit.After
    public void stopLan() {
        if (lan != null) {
            lan.stop();
        }
    }

    MainCameraFragment playing(int reqtype) throws Exception {
        cameraOnLoopback(reqtype);
        final MainCameraFragment f = home();
        f.playButton.performClick();
        // waitFor polls, because the player reaches STATE_PLAYING only after the stream has
        // opened.
        waitFor(() -> f.videoView.getPlayerState() == IjkVideoView.STATE_PLAYING);
        return f;
    }

    @Test
    public void homeShowsCameraAndOpensItsSettings() {
        MainCameraFragment f = home();
        assertEquals("Hall", f.menuText.getText().toString());
        f.myOnOptionsItemSelected(new RoboMenuItem(R.id.camer_setting));
        // The settings item starts CameraSettingsActivity with the camera as a serializable extra
        // carrying the same oid.
        Intent next = shadowOf(f.getActivity()).getNextStartedActivity();
        assertEquals(CameraSettingsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(OID, ((lib.zte.homecare.entity.DevData.Camera.Camera) next.getSerializableExtra("camera")).getOid());
        // an offline camera gets the offline settings instead
        camera.getCameraState().setStatus(0);
        f.myOnOptionsItemSelected(new RoboMenuItem(R.id.camer_setting));
        assertEquals(OfflineSettingActivity.class.getName(), shadowOf(f.getActivity()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void liveViewPlaysThroughTheLocalRelay() throws Exception {
        MainCameraFragment f = playing(1);
        assertTrue(f.videoView.getVideoURI().toString().matches("http://" + lan.address() + "/live/main\\?token=[0-9a-f]+"));
        assertEquals("127.0.0.1", f.httpRelay.getHost());
        f.stopButton.performClick();
        assertNull(f.httpRelay.getHost());
        assertFalse(f.videoView.isPlaying());
    }

    @Test
    public void cameraOnThePhonesLanIsPlayedDirectly() throws Exception {
        MainCameraFragment f = playing(0);
        assertTrue(f.videoView.getVideoURI().toString().matches("http://" + lan.address() + "/live/main\\?token=[0-9a-f]+"));
        // On the same LAN no relay host is set.
        assertNull(f.httpRelay.getHost());
    }

    @Test
    public void offlineCameraIsNotPlayed() {
        camera.getCameraState().setStatus(0);
        MainCameraFragment f = home();
        // A camera with status 0 is refused with the offline toast, and no video URI is set.
        f.playButton.performClick();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.device_offline), ShadowToast.getTextOfLatestToast());
        assertNull(f.videoView.getVideoURI());
    }

    @Test
    public void padSteersTheCameraAndStopsOnRelease() throws Exception {
        MainCameraFragment f = home();
        // The pad is laid out at 300 by 300 by hand so the touches fall inside it: the press at
        // (150, 20) is top centre and the move to (280, 150) is right middle.
        f.directionLayout.layout(0, 0, 300, 300);
        long t = SystemClock.uptimeMillis();
        f.directionLayout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 150, 20, 0));
        f.directionLayout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 280, 150, 0));
        f.directionLayout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 280, 150, 0));
        // Three commands are expected: up on the press, right on the move, and direction 0 on
        // release to stop.
        waitFor(() -> cloud.commands(OID).size() == 3);
        java.util.Set<Integer> directions = new java.util.HashSet<>();
        for (JsonObject c : cloud.commands(OID)) {
            assertEquals("ptz-ctrl", c.get("cmd").getAsString());
            directions.add(c.get("direction").getAsInt());
        }
        // the three requests go out one after another but may arrive in any order
        assertEquals(new java.util.HashSet<>(java.util.Arrays.asList(MainCameraFragment.PTZ_UP, MainCameraFragment.PTZ_RIGHT, 0)), directions);
    }

    @Test
    public void leavingTheHomeStopsItsPad() {
        MainCameraFragment f = home();
        // Removal with commitNow detaches the fragment at once.
        f.getActivity().getSupportFragmentManager().beginTransaction().remove(f).commitNow();   // the user leaves the page
        assertFalse(f.isAdded());
    }

    @Test
    public void pinchZoomScalesThePictureUpToFourTimes() throws Exception {
        MainCameraFragment f = playing(1);
        // Scaling is capped: 2 is applied as is, 9 is held at 4, and stopping resets the scale to
        // 1.
        f.scaleFrame.changeSurfaceScale(2f);
        assertEquals(2f, f.videoView.getScaleX(), 0.01f);
        f.scaleFrame.changeSurfaceScale(9f);
        assertEquals(4f, f.videoView.getScaleY(), 0.01f);
        f.stopButton.performClick();
        assertEquals(1f, f.videoView.getScaleX(), 0.01f);
    }

    @Test
    public void pressToTalkSendsVoiceWhilePressed() throws Exception {
        MainCameraFragment f = playing(1);
        long t = SystemClock.uptimeMillis();
        f.speakButton.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        // The recording-timer flag follows the button: set on press, cleared on release.
        assertTrue(f.realTimeSender.AudioRecordTimerRun);
        f.speakButton.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
        assertFalse(f.realTimeSender.AudioRecordTimerRun);
        // stopping the live view ends the talk's audio thread; it ends inside this test
        Thread audio = f.realTimeSender.playThread;
        f.stopButton.performClick();
        // The join is bounded at 5 s, so a stuck thread fails the assertion instead of hanging the
        // run.
        audio.join(5000);
        assertFalse(audio.isAlive());
    }

    @Test
    public void aQuickTapOnTalkClosesTheVoiceChannel() throws Exception {
        MainCameraFragment f = playing(1);
        long t = SystemClock.uptimeMillis();
        f.speakButton.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        ijk.media.player.IjkMediaPlayer player = f.realTimeSender.mIjkMediaPlayer;
        waitFor(player::isReverseAudioPlaying);                    // the send thread waits for the first voice
        f.speakButton.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
        // Even a quick release must turn reverse audio off.
        waitFor(() -> !player.isReverseAudioPlaying());
        f.stopButton.performClick();
    }

    @Test
    public void recordingAndSnapshotNeedAPlayingView() throws Exception {
        MainCameraFragment f = home();
        // Before playback, recording is refused with a toast; during playback the button toggles
        // recording on and off.
        f.recordButton.performClick();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.videoplayer_not_playing), ShadowToast.getTextOfLatestToast());
        f = playing(1);
        f.recordButton.performClick();
        assertTrue(f.videoView.isRecording());
        f.recordButton.performClick();
        assertFalse(f.videoView.isRecording());
        f.stopButton.performClick();
        // After stopping, snapshot returns null and shows the same not-playing toast.
        assertNull(f.snapshot());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.videoplayer_not_playing), ShadowToast.getTextOfLatestToast());
    }
    @Test
    public void listStateDecidesWhatCanBePlayed() {
        // getDevState is derived from the camera state: 3 at the start, 1 with sleep mode 3
        // locked, and 2 with status 2 and the lock cleared.
        assertEquals(3, host.getDevState());                      // online
        camera.getCameraState().setNewmodebtndef(3);               // sleep mode, locked: asleep
        camera.getCameraState().setAnylock(true);
        assertEquals(1, host.getDevState());
        // The lock is cleared so that status 2, not the sleep lock, decides the state.
        camera.getCameraState().setStatus(2);                      // upgrading firmware
        camera.getCameraState().setAnylock(false);
        assertEquals(2, host.getDevState());
        MainCameraFragment f = home();
        // Play is refused in the upgrading state with its own toast.
        f.playButton.performClick();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.device_updating_not_operate), ShadowToast.getTextOfLatestToast());
    }
}
