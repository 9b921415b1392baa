/*
 * Checks that the package manager resolves VIEW intents for two custom-scheme links to the
 * experience-centre activity named in the manifest, running on a plain Application.
 */
package com.ValbeTec.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The links the main screen and the discovery tab open reach the experience centre. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class) // until AppApplication is in the build
public class ExperienceLinkTest {
    @Test
    public void appLinksOpenTheExperienceCentre() {
        for (String link : new String[]{"ztehomecare://local.valbetec", "homecare://local.valbetec"}) {
            ResolveInfo ri = RuntimeEnvironment.getApplication().getPackageManager()
                    .resolveActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)), 0);
            // Passing the link as the message names which of the two failed to resolve.
            assertNotNull(link, ri);
            // Compares the fully qualified class name, so a rename or move of the activity fails
            // here.
            assertEquals("com.ValbeTec.camera.activity.ExperiencingCenterActivity", ri.activityInfo.name);
        }
    }
}
