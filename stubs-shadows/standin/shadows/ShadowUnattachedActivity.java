/*
 * Shadow of android.app.Activity whose getWindow() answers null before the activity is attached, as
 * the framework does. Robolectric's default makes a window on first call and fails without a base
 * context, so a screen reading getWindow() in a field initialiser (ImageViewer) could not be built.
 */
package standin.shadows;

import android.app.Activity;
import android.view.Window;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;

@Implements(Activity.class)
public class ShadowUnattachedActivity extends ShadowActivity {
    @RealObject
    Activity activity;

    @Implementation
    @Override
    protected Window getWindow() {
        return activity.getBaseContext() == null ? null : super.getWindow();
    }
}
