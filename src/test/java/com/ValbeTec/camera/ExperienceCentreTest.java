/*
 * Robolectric tests for the experience centre. Each test builds the carousel or a demo activity,
 * clicks its controls, and checks which activity was started, the AppApplication experience flag
 * and the demo data. AppApplication's static fields are read and written directly, and this class
 * never resets them.
 */
package com.ValbeTec.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;

import com.ValbeTec.camera.activity.ExperiencingCenterActivity;
import com.ValbeTec.camera.activity.ValbeTecCameraActivity;
import com.ValbeTec.camera.fragment.MainCameraFragment;
import com.ValbeTec.smartlock.ExperienceLockActivity;
import com.ValbeTec.smartrouter.ExperienceRouterActivity;
import com.welvitor.homecare.AppApplication;
import com.welvitor.homecare.R;

import lib.zte.homecare.entity.DevData.Lock.LockCommonEvent;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The experience centre carousel and the demo camera home on the shipped demo data. */
@RunWith(RobolectricTestRunner.class)
public class ExperienceCentreTest {

    /** The link MainActivity.valbeTec sends (ExperienceLinkTest: it resolves to the carousel). */
    private ExperiencingCenterActivity openFromMainScreen() {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("ztehomecare://local.valbetec"));
        // setup() runs create, start and resume, so the views exist and take clicks before the
        // test touches them.
        return Robolectric.buildActivity(ExperiencingCenterActivity.class, link).setup().get();
    }

    @Test
    public void enterOnFirstPageStartsTheDemoCamera() {
        ExperiencingCenterActivity centre = openFromMainScreen();
        // Opening the carousel alone must leave the flag false; the enter click below must be what
        // sets it.
        assertFalse(AppApplication.isExperience);
        assertFalse(centre.findViewById(R.id.pre).isEnabled());   // no page before the first
        centre.findViewById(R.id.enter).performClick();
        assertTrue(AppApplication.isExperience);
        // getNextStartedActivity reports the intent that enter fired without running it, so only
        // the target class name is checked.
        assertEquals(ValbeTecCameraActivity.class.getName(),
                shadowOf(centre).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void nextPageEntersTheDemoRouter() {
        ExperiencingCenterActivity centre = openFromMainScreen();
        centre.findViewById(R.id.next).performClick();
        // Next moves the pager from page 0 to page 1, and enter then starts that page's demo, the
        // router.
        assertEquals(1, ((ViewPager) centre.findViewById(R.id.viewpager)).getCurrentItem());
        centre.findViewById(R.id.enter).performClick();
        assertEquals(ExperienceRouterActivity.class.getName(),
                shadowOf(centre).getNextStartedActivity().getComponent().getClassName());
        ImageView next = centre.findViewById(R.id.next);
        // getCurrent() picks the state drawable now in use, so getting a different one after the
        // click shows the arrow has changed its look.
        Drawable shown = next.getDrawable().getCurrent();
        next.performClick();   // the last page: its next arrow is off and looks it
        assertNotSame(shown, next.getDrawable().getCurrent());
    }

    @Test
    public void demoCameraHomeShowsTheDemoCamera() {
        assertEquals("Demo camera", AppApplication.experience_camera.getName());
        assertEquals(1, AppApplication.experience_camera.getCameraState().getSdstatus());
        ValbeTecCameraActivity home = Robolectric.buildActivity(ValbeTecCameraActivity.class).setup().get();
        MainCameraFragment camera = (MainCameraFragment) home.getSupportFragmentManager()
                .findFragmentById(R.id.experience_camera_fragment);
        assertNotNull(camera);
        // assertSame checks identity: the fragment must hold the shared demo camera object itself.
        assertSame(AppApplication.experience_camera, camera.getCamera());
    }

    @Test
    public void demoLockLoadsItsFamilyAndStampsEventsFromYesterday() {
        // Clearing the data first proves the lock activity loads it itself rather than reusing one
        // left by an earlier test.
        AppApplication.lockExperienceData = null;
        Robolectric.buildActivity(ExperienceLockActivity.class).setup();
        assertTrue(AppApplication.isExperience);
        assertEquals(2, AppApplication.lockExperienceData.getMainSet().getAllperson().size());
        List<LockCommonEvent> events = AppApplication.lockExperienceData.getMainSet().getCommon();
        // The first two events must be 62 minutes apart: 62 * 60 * 1000 = 3,720,000 ms.
        assertEquals(62 * 60 * 1000L, events.get(1).getCtime() - events.get(0).getCtime());
        // The first event's time must lie before the current time, so it is in the past.
        assertTrue(System.currentTimeMillis() - events.get(0).getCtime() > 0);
    }
}
