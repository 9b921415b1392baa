package com.ValbeTec.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.ValbeTec.camera.activity.ExperiencingCenterActivity;
import com.ValbeTec.camera.activity.ValbeTecCameraActivity;
import com.ValbeTec.camera.fragment.MainCameraFragment;
import com.talletia.smartrouter.screens.RouterHomeScreensTest;
import com.welvitor.homecare.AppApplication;
import com.welvitor.homecare.Directionkey.CloudDirectionLayout;
import com.welvitor.homecare.R;
import com.welvitor.homecare.mine.SettingsAndDiscoveryTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.Duration;

import standin.CloudServer;

/** The demo camera's full-screen button, placed over the video in its frame; its view choices;
 * its pan/tilt pad in portrait and full screen, and the turn keeping the page; pause beside the pad. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class DemoFullScreenTest {

    private final CloudServer cloud = new CloudServer();

    @Before
    public void serverInfo() throws Exception {
        cloud.start(18080);   // the demo's stream address comes in the server info the app fetches
        SettingsAndDiscoveryTest.serverInfoFrom(cloud);
    }

    @After
    public void left() {
        AppApplication.isExperience = false;
        cloud.stop();
    }

    @Test
    public void demoCameraGoesFullScreenAndBack() {
        ExperiencingCenterActivity centre = Robolectric.buildActivity(ExperiencingCenterActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("ztehomecare://local.valbetec"))).setup().get();   // MainActivity.valbeTec's link
        centre.findViewById(R.id.enter).performClick();
        ActivityController<ValbeTecCameraActivity> controller = Robolectric.buildActivity(ValbeTecCameraActivity.class,
                shadowOf(centre).getNextStartedActivity()).setup();
        ValbeTecCameraActivity home = controller.get();
        MainCameraFragment camera = (MainCameraFragment) home.getSupportFragmentManager().findFragmentById(R.id.experience_camera_fragment);
        View root = home.getWindow().getDecorView();
        camera.dynamicButton.performClick();   // the panel open, on a 360x640dp phone the pan/tilt pad stands whole in its frame
        root.measure(View.MeasureSpec.makeMeasureSpec(360, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(640, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 360, 640);
        CloudDirectionLayout pad = camera.directionLayout;
        View frame = (View) pad.getParent();
        assertTrue(pad.isShown() && pad.getLeft() >= 0 && pad.getTop() >= 0 && pad.getRight() <= frame.getWidth() && pad.getBottom() <= frame.getHeight());
        int[] at = new int[2];
        pad.getLocationInWindow(at);   // and takes a touch on its top side
        root.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, at[0] + pad.getWidth() / 2f, at[1] + 4, 0));
        assertEquals(0, pad.lastSide);
        root.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, at[0] + pad.getWidth() / 2f, at[1] + 4, 0));
        tap(camera.playButton, 0.5f);   // playing, the pad moves the demo camera, and is still there past its 3 s hide
        assertEquals("ptz:3", press(camera, 0.5f, 0.05f));
        idle(3100);
        assertTrue(pad.isShown());
        assertEquals("ptz:1", press(camera, 0.05f, 0.5f));

        tap(camera.full_screen, 0.5f);
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange();   // the phone turns (640x360dp): the page stays open
        assertSame(home, controller.get());
        assertFalse(home.isFinishing());
        idle(100);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, home.getRequestedOrientation());
        assertTrue((home.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertEquals(View.VISIBLE, camera.getView().findViewById(R.id.full_screen_layout).getVisibility());
        assertTrue(camera.full_screen.getWidth() > 0);
        assertEquals(View.GONE, camera.functionBar.getVisibility());
        // a tap on the video's right, then its left, shows the pad whole over the video on that side, and it moves the camera
        View video = camera.getView().findViewById(R.id.Video_Area_FrameLayout);
        for (float side : new float[]{0.75f, 0.25f}) {
            idle(3100);
            assertFalse(pad.isShown());
            tap(camera.videoView, side);
            int[] v = new int[2];
            video.getLocationInWindow(v);
            pad.getLocationInWindow(at);
            assertTrue(pad.isShown() && at[0] >= v[0] && at[1] >= v[1] && at[0] + pad.getWidth() <= v[0] + video.getWidth() && at[1] + pad.getHeight() <= v[1] + video.getHeight());
            assertEquals(side < 0.5f, at[0] + pad.getWidth() / 2 < v[0] + video.getWidth() / 2);
            assertEquals("ptz:4", press(camera, 0.5f, 0.95f));
        }
        tap(camera.stopButton, 0.5f);   // with the pad on the left, a finger on pause pauses the video
        assertFalse(camera.videoView.isPlaying());
        tap(camera.playButton, 0.5f);

        tap(camera.full_screen, 0.5f);
        RuntimeEnvironment.setQualifiers("+port");
        controller.configurationChange();
        idle(100);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, home.getRequestedOrientation());
        assertTrue(pad.isShown() && pad.getX() >= 0 && pad.getX() + pad.getWidth() <= frame.getWidth());   // the portrait pad back in its place
        tap(camera.videoView, 0.5f);   // a tap stops the video; the pad stays
        assertTrue(!camera.videoView.isPlaying() && pad.isShown());
        assertEquals(View.GONE, camera.getView().findViewById(R.id.full_screen_layout).getVisibility());
        // back: the view choices show; dynamic shows its panel, angle and pan/tilt put it away
        for (TextView choice : new TextView[]{camera.dynamicButton, camera.angleButton, camera.dynamicButton, camera.ptzButton}) {
            assertTrue(choice.isShown() && choice.getWidth() > 0 && choice.getText().length() > 0);
            choice.performClick();
            assertEquals(choice == camera.dynamicButton ? 1 : 0, camera.viewSelectLayout.getChildCount());
        }
        assertTrue(camera.offlineHelpView.isShown() && camera.offlineHelpView.getText().length() > 0);
    }

    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** A finger's tap on v (at x, a fraction of its width; mid-height). */
    static void tap(View v, float x) {
        RouterHomeScreensTest.touch(v, v.getWidth() * x, v.getHeight() / 2f);
    }

    /** Presses the pan/tilt pad at (x, y), fractions of its size, and lifts the finger: what the demo camera got while it was held. */
    static String press(MainCameraFragment camera, float x, float y) {
        View pad = camera.directionLayout, root = pad.getRootView();
        int[] at = new int[2];
        pad.getLocationInWindow(at);
        root.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, at[0] + pad.getWidth() * x, at[1] + pad.getHeight() * y, 0));
        String got = camera.virtualCamera.getLastCommand();
        root.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, at[0] + pad.getWidth() * x, at[1] + pad.getHeight() * y, 0));
        return got;
    }
}
