package com.ValbeTec.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.ValbeTec.camera.activity.ValbeTecCameraActivity;
import com.ValbeTec.camera.fragment.MainCameraFragment;
import com.welvitor.homecare.AppApplication;
import com.welvitor.homecare.Directionkey.CloudDirectionLayout;
import com.welvitor.homecare.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Issue 34 item 6: the demo camera's full-screen button, placed over the video in its frame; issue 65: its view choices. */
@RunWith(RobolectricTestRunner.class)
public class DemoFullScreenTest {

    @Before
    public void entered() {
        AppApplication.isExperience = true;   // as the experience centre's enter button leaves it
    }

    @After
    public void left() {
        AppApplication.isExperience = false;
    }

    @Test
    public void demoCameraGoesFullScreenAndBack() {
        ValbeTecCameraActivity home = Robolectric.buildActivity(ValbeTecCameraActivity.class).setup().get();
        MainCameraFragment camera = (MainCameraFragment) home.getSupportFragmentManager().findFragmentById(R.id.experience_camera_fragment);
        View root = home.getWindow().getDecorView();
        camera.dynamicButton.performClick();   // issue 69: the panel open, on a 360x640dp phone the pan/tilt pad stands whole in its frame
        root.measure(View.MeasureSpec.makeMeasureSpec(360, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(640, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 360, 640);
        CloudDirectionLayout pad = camera.directionLayout;
        View frame = (View) pad.getParent();
        assertTrue(pad.isShown() && pad.getLeft() >= 0 && pad.getTop() >= 0 && pad.getRight() <= frame.getWidth() && pad.getBottom() <= frame.getHeight());
        int[] at = new int[2];
        pad.getLocationInWindow(at);   // and takes a touch on its top side
        root.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, at[0] + pad.getWidth() / 2f, at[1] + 4, 0));
        assertEquals(0, pad.lastSide);

        camera.full_screen.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        root.measure(View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1280, 720);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, home.getRequestedOrientation());
        assertTrue((home.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertEquals(View.VISIBLE, camera.getView().findViewById(R.id.full_screen_layout).getVisibility());
        assertTrue(camera.full_screen.getWidth() > 0);
        assertEquals(View.GONE, camera.functionBar.getVisibility());

        camera.full_screen.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, home.getRequestedOrientation());
        assertEquals(View.GONE, camera.getView().findViewById(R.id.full_screen_layout).getVisibility());
        // back: the view choices show; dynamic shows its panel, angle and pan/tilt put it away
        for (TextView choice : new TextView[]{camera.dynamicButton, camera.angleButton, camera.dynamicButton, camera.ptzButton}) {
            assertTrue(choice.isShown() && choice.getWidth() > 0 && choice.getText().length() > 0);
            choice.performClick();
            assertEquals(choice == camera.dynamicButton ? 1 : 0, camera.viewSelectLayout.getChildCount());
        }
        assertTrue(camera.offlineHelpView.isShown() && camera.offlineHelpView.getText().length() > 0);
    }
}
