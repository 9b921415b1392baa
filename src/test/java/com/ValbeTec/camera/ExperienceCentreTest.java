package com.ValbeTec.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;

import com.ValbeTec.camera.activity.ExperiencingCenterActivity;
import com.ValbeTec.camera.activity.ValbeTecCameraActivity;
import com.ValbeTec.camera.fragment.MainCameraFragment;
import com.ValbeTec.smartrouter.ExperienceRouterActivity;
import com.welvitor.homecare.AppApplication;
import com.welvitor.homecare.R;
import com.welvitor.homecare.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** P15: the experience centre carousel and the demo camera home on the shipped demo data. */
@RunWith(RobolectricTestRunner.class)
public class ExperienceCentreTest {

    private ExperiencingCenterActivity openFromMainScreen() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.valbeTec(null);
        Intent link = shadowOf(main).getNextStartedActivity();
        assertEquals(Uri.parse("ztehomecare://local.valbetec"), link.getData());
        return Robolectric.buildActivity(ExperiencingCenterActivity.class, link).setup().get();
    }

    @Test
    public void enterOnFirstPageStartsTheDemoCamera() {
        ExperiencingCenterActivity centre = openFromMainScreen();
        assertFalse(AppApplication.isExperience);
        centre.findViewById(R.id.enter).performClick();
        assertTrue(AppApplication.isExperience);
        assertEquals(ValbeTecCameraActivity.class.getName(),
                shadowOf(centre).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void nextPageEntersTheDemoRouter() {
        ExperiencingCenterActivity centre = openFromMainScreen();
        centre.findViewById(R.id.next).performClick();
        assertEquals(1, ((ViewPager) centre.findViewById(R.id.viewpager)).getCurrentItem());
        centre.findViewById(R.id.enter).performClick();
        assertEquals(ExperienceRouterActivity.class.getName(),
                shadowOf(centre).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void demoCameraHomeShowsTheDemoCamera() {
        assertEquals("Demo camera", AppApplication.experience_camera.getName());
        assertEquals(1, AppApplication.experience_camera.getCameraState().getSdstatus());
        ValbeTecCameraActivity home = Robolectric.buildActivity(ValbeTecCameraActivity.class).setup().get();
        MainCameraFragment camera = (MainCameraFragment) home.getSupportFragmentManager()
                .findFragmentById(R.id.experience_camera_fragment);
        assertNotNull(camera);
        assertSame(AppApplication.experience_camera, camera.getCamera());
    }
}
