/*
 * Supplies shared, lazily created view animations: eight ScaleAnimation variants and one endlessly
 * repeating RotateAnimation. Each is cached in a public static field and returned again on later
 * calls with only its duration updated. Every getter is static synchronized, so each animation is
 * built once, but all callers share the same object. A duration set by one caller therefore
 * changes it for every holder. setClickAnimation is separate: it builds a fresh 200 ms press
 * effect on each call and reports its end through AnimationEndResponse.
 */
package com.welvitor.homecare.utils;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;

public class AnimUtils {
    public static ScaleAnimation zoomCenterAnim;
    public static ScaleAnimation zoomHAnim;
    public static ScaleAnimation zoomVAnim;
    public static ScaleAnimation popRAnim;
    public static ScaleAnimation popLAnim;
    public static ScaleAnimation popUpAnim;
    public static ScaleAnimation popDownAnim;
    public static ScaleAnimation zoomCenterOvershootAnim;
    public static RotateAnimation rotateAnim;

    public static synchronized RotateAnimation rotateAnimCenter(long duration) {
        // One turn about the view's center, from 0 to 359 degrees, at linear speed and repeated
        // forever.
        if (rotateAnim == null) {
            rotateAnim = new RotateAnimation(0.0F, 359.0F, Animation.RELATIVE_TO_SELF, 0.5F, Animation
                    .RELATIVE_TO_SELF, 0.5F);
            rotateAnim.setInterpolator(new LinearInterpolator());
            rotateAnim.setRepeatCount(Animation.INFINITE);
        }
        // Because the animation repeats, the duration is the time for one turn; 1000 gives one
        // turn per second.
        rotateAnim.setDuration(duration);
        return rotateAnim;
    }

    public static synchronized ScaleAnimation scaleAnimPopDown() {
        // The no-argument getters all use a 500 ms default.
        return scaleAnimPopDown(500);
    }

    public static synchronized ScaleAnimation scaleAnimPopL() {
        return scaleAnimPopL(500);
    }

    public static synchronized ScaleAnimation scaleAnimPopR() {
        return scaleAnimPopR(500);
    }

    public static synchronized ScaleAnimation scaleAnimPopUp() {
        return scaleAnimPopUp(500);
    }

    public static synchronized ScaleAnimation scaleAnimZoomCenter() {
        return scaleAnimZoomCenter(500);
    }

    public static synchronized ScaleAnimation scaleAnimZoomCenterOvershoot() {
        return scaleAnimZoomCenterOvershoot(500);
    }

    public static synchronized ScaleAnimation scaleAnimZoomH() {
        return scaleAnimZoomH(500);
    }

    public static synchronized ScaleAnimation scaleAnimZoomV() {
        return scaleAnimZoomV(500);
    }

    public static void setClickAnimation(final View view, final AnimationEndResponse listener) {
        // Alpha and both scales go 1.0 to 0.8 to 1.0 over 200 ms; at 100 ms the view is at 80%
        // size and opacity.
        ObjectAnimator anim = ObjectAnimator.ofPropertyValuesHolder(view,
                PropertyValuesHolder.ofFloat("alpha", 1.0F, 0.8F, 1.0F),
                PropertyValuesHolder.ofFloat("scaleX", 1.0F, 0.8F, 1.0F),
                PropertyValuesHolder.ofFloat("scaleY", 1.0F, 0.8F, 1.0F));
        anim.setDuration(200);
        anim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Also runs after a cancel, since Animator calls onAnimationEnd after
                // onAnimationCancel.
                if (listener != null) {
                    listener.animationEndAfterClick();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        anim.start();
    }

    public static synchronized ScaleAnimation scaleAnimPopDown(long duration) {
        if (popDownAnim == null) {
            // Width stays fixed while height grows from 0 to full, pivoting on the top edge
            // (pivotY 0), so the view unrolls downward. Each scale getter uses an
            // OvershootInterpolator, which goes briefly past full size before settling.
            popDownAnim = new ScaleAnimation(1.0F, 1.0F, 0.0F, 1.0F, Animation.RELATIVE_TO_SELF, 1.0F, Animation
                    .RELATIVE_TO_SELF, 0.0F);
            popDownAnim.setInterpolator(new OvershootInterpolator());
        }
        popDownAnim.setDuration(duration);
        return popDownAnim;
    }

    public static synchronized ScaleAnimation scaleAnimPopL(long duration) {
        if (popLAnim == null) {
            // Width grows from 0 with its pivot on the right edge (pivotX 1.0), so the view opens
            // leftward.
            popLAnim = new ScaleAnimation(0.0F, 1.0F, 1.0F, 1.0F, Animation.RELATIVE_TO_SELF, 1.0F, Animation
                    .RELATIVE_TO_SELF, 1.0F);
            popLAnim.setInterpolator(new OvershootInterpolator());
        }
        popLAnim.setDuration(duration);
        return popLAnim;
    }

    public static synchronized ScaleAnimation scaleAnimPopR(long duration) {
        if (popRAnim == null) {
            // Same as popL but pivoting on the left edge (pivotX 0), so the view opens rightward.
            popRAnim = new ScaleAnimation(0.0F, 1.0F, 1.0F, 1.0F, Animation.RELATIVE_TO_SELF, 0.0F, Animation
                    .RELATIVE_TO_SELF, 1.0F);
            popRAnim.setInterpolator(new OvershootInterpolator());
        }
        popRAnim.setDuration(duration);
        return popRAnim;
    }

    public static synchronized ScaleAnimation scaleAnimPopUp(long duration) {
        if (popUpAnim == null) {
            // Height grows from 0 with its pivot on the bottom edge (pivotY 1.0), so the view
            // rises upward.
            popUpAnim = new ScaleAnimation(1.0F, 1.0F, 0.0F, 1.0F, Animation.RELATIVE_TO_SELF, 1.0F, Animation
                    .RELATIVE_TO_SELF, 1.0F);
            popUpAnim.setInterpolator(new OvershootInterpolator());
        }
        popUpAnim.setDuration(duration);
        return popUpAnim;
    }

    public static synchronized ScaleAnimation scaleAnimZoomCenter(long duration) {
        if (zoomCenterAnim == null) {
            // Both axes grow from 0 about the center, so the view expands from a point.
            zoomCenterAnim = new ScaleAnimation(0.0F, 1.0F, 0.0F, 1.0F, Animation.RELATIVE_TO_SELF, 0.5F, Animation
                    .RELATIVE_TO_SELF, 0.5F);
            zoomCenterAnim.setInterpolator(new OvershootInterpolator());
        }
        zoomCenterAnim.setDuration(duration);
        return zoomCenterAnim;
    }

    public static synchronized ScaleAnimation scaleAnimZoomCenterOvershoot(long duration) {
        if (zoomCenterOvershootAnim == null) {
            // Starts at 80% in both axes about the center, a softer pop than the full zoom from 0.
            zoomCenterOvershootAnim = new ScaleAnimation(0.8F, 1.0F, 0.8F, 1.0F, Animation.RELATIVE_TO_SELF, 0.5F,
                    Animation.RELATIVE_TO_SELF, 0.5F);
            zoomCenterOvershootAnim.setInterpolator(new OvershootInterpolator());
        }
        zoomCenterOvershootAnim.setDuration(duration);
        return zoomCenterOvershootAnim;
    }

    public static synchronized ScaleAnimation scaleAnimZoomH(long duration) {
        if (zoomHAnim == null) {
            // Width grows from 0 about the horizontal middle (pivotX 0.5), so the view spreads
            // left and right at once.
            zoomHAnim = new ScaleAnimation(0.0F, 1.0F, 1.0F, 1.0F, Animation.RELATIVE_TO_SELF, 0.5F, Animation
                    .RELATIVE_TO_SELF, 1.0F);
            zoomHAnim.setInterpolator(new OvershootInterpolator());
        }
        zoomHAnim.setDuration(duration);
        return zoomHAnim;
    }

    public static synchronized ScaleAnimation scaleAnimZoomV(long duration) {
        if (zoomVAnim == null) {
            // Height grows from 0 about the vertical middle (pivotY 0.5), so the view spreads up
            // and down at once.
            zoomVAnim = new ScaleAnimation(1.0F, 1.0F, 0.0F, 1.0F, Animation.RELATIVE_TO_SELF, 1.0F, Animation
                    .RELATIVE_TO_SELF, 0.5F);
            zoomVAnim.setInterpolator(new OvershootInterpolator());
        }
        zoomVAnim.setDuration(duration);
        return zoomVAnim;
    }

    public interface AnimationEndResponse {
        void animationEndAfterClick();
    }

}
