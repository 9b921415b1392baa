/*
 * Starts or stops the view's background animation as the view enters or leaves a window;
 * backgrounds that are not frame animations are left alone.
 */
package unnamed;

import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.welvitor.homecare.view.CameraListItemView;

/** Runs the camera row's "updating" frame animation only while the play button is on screen. */
public class AttachStateListener implements View.OnAttachStateChangeListener {
    private final CameraListItemView item;

    public AttachStateListener(CameraListItemView item) {
        this.item = item;
    }

    @Override
    public void onViewAttachedToWindow(View v) {
        Drawable d = v.getBackground();
        // The isRunning check keeps a re-attach from restarting an animation that is still
        // playing.
        if (d instanceof AnimationDrawable && !((AnimationDrawable) d).isRunning()) {
            ((AnimationDrawable) d).start();
        }
    }

    @Override
    public void onViewDetachedFromWindow(View v) {
        Drawable d = v.getBackground();
        // Stopping on detach keeps the animation from running while the view is off screen.
        if (d instanceof AnimationDrawable) {
            ((AnimationDrawable) d).stop();
        }
    }
}
