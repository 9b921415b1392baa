/*
 * Shows a one-time guide overlay. The GuideView is a full-window layer added to the activity's
 * decor view, and an optional custom view sits inside it at margins taken from the target's window
 * position. Builder fills the public fields; show() or showOnce(key) attaches the layer, and
 * hide() or a detach removes it. One static flag keeps to one guide on screen at a time, and
 * shown-state lives in the private "guide_view" preferences.
 */
package com.welvitor.homecare.view.guideview;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * One-time guide: a dimmed layer over the activity with a custom view placed beside the target
 * view (left of or above it, moved by the offset). A tap closes it (when set to) and calls back.
 * What was shown is kept in preferences, per key, and per user for the first-add guides.
 */
public class GuideView extends FrameLayout {

    public enum Direction { LEFT, TOP, RIGHT, BOTTOM }

    public enum MyShape { CIRCULAR, ELLIPSE, RECTANGULAR, DOUBLELLIPSE }

    public interface OnClickCallback {
        void onClickedGuideView();
    }

    private static final String PREFS = "guide_view";
    /**
     * Static, so it is shared by every GuideView: show() refuses to attach while it is true, and
     * hide() or onDetachedFromWindow() clears it.
     */
    private static boolean showing;

    public View targetView;
    public View customGuideView;
    /**
     * Only TOP changes placement in show(); LEFT and every other value put the custom view to the
     * left of the target.
     */
    public Direction direction = Direction.LEFT;
    public MyShape shape;
    public int model;
    public int offsetX, offsetY;
    public boolean onclickExit;
    public OnClickCallback onClickCallback;

    public GuideView(Context context) {
        super(context);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static boolean isShowing() {
        return showing;
    }

    public static boolean hasShown(Context context, String key) {
        return prefs(context).getBoolean(key, false);
    }

    /**
     * The stored flag means "shown", so this returns true until the matching setter runs for that
     * user; for user "abc" the key is "addDeviceabc".
     */
    public static boolean isFirstShowAddDevice(Context context, String user) {
        return !prefs(context).getBoolean("addDevice" + user, false);
    }

    public static void setFirstShowAddDevice(Context context, String user) {
        prefs(context).edit().putBoolean("addDevice" + user, true).apply();
    }

    public static boolean isFirstAddLock(Context context, String user) {
        return !prefs(context).getBoolean("addLock" + user, false);
    }

    public static void setAddLockState(Context context, String user) {
        prefs(context).edit().putBoolean("addLock" + user, true).apply();
    }

    public static boolean isFirstAddRouter(Context context, String user) {
        return !prefs(context).getBoolean("addRouter" + user, false);
    }

    public static void setAddRouterState(Context context, String user) {
        prefs(context).edit().putBoolean("addRouter" + user, true).apply();
    }

    /** Shows the guide unless the key was shown before; the key is kept once shown. */
    public void showOnce(String key) {
        if (hasShown(getContext(), key)) {
            return;
        }
        show();
        // show() returns without attaching when the context is not an Activity or another guide is
        // already showing. Only an attached guide marks the key, so a skipped one can still be
        // shown later.
        if (getParent() != null) {
            prefs(getContext()).edit().putBoolean(key, true).apply();
        }
    }

    public void show() {
        if (!(getContext() instanceof Activity) || showing) {
            return;
        }
        // The decor view spans the whole window, so margins taken from getLocationInWindow line up
        // with its coordinates.
        ViewGroup decor = (ViewGroup) ((Activity) getContext()).getWindow().getDecorView();
        if (customGuideView != null) {
            // Without a target view the custom view keeps zero margins and sits in the top-left
            // corner.
            LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            if (targetView != null) {
                int[] location = new int[2];
                targetView.getLocationInWindow(location);
                if (direction == Direction.TOP) {
                    params.leftMargin = Math.max(0, location[0] + offsetX);   // on the screen, whole
                    // measure(0, 0) passes UNSPECIFIED for both sides, which gives the view's
                    // natural size before it has been laid out.
                    customGuideView.measure(0, 0);
                    params.topMargin = Math.max(0, location[1] - customGuideView.getMeasuredHeight() + offsetY);
                } else {
                    customGuideView.measure(0, 0);   // the tip stands left of its target, whole
                    // For example, a target at x 300, a guide 200 wide and offsetX 10 give a
                    // margin of 300 - 200 + 10 = 110; with a width of 400 the result of -90 is
                    // clamped to 0.
                    params.leftMargin = Math.max(0, location[0] - customGuideView.getMeasuredWidth() + offsetX);
                    params.topMargin = location[1] + offsetY;
                }
            }
            addView(customGuideView, params);
        }
        // The listener is on the whole dimmed layer, so a tap anywhere fires it, not only a tap on
        // the target; when onclickExit is set, hide runs before the callback.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onclickExit) {
                    hide();
                }
                if (onClickCallback != null) {
                    onClickCallback.onClickedGuideView();
                }
            }
        });
        decor.addView(this, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        showing = true;
    }

    public void hide() {
        removeAllViews();
        // Removing the layer from the decor also fires onDetachedFromWindow. Because the custom
        // view was taken out just above, a later show() can add it again.
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
        showing = false;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        showing = false;   // also when its page goes (the back key) with the tip up
    }

    /**
     * Builder writes straight into the one GuideView made in its constructor, and build() returns
     * that same instance every time.
     */
    public static class Builder {
        private final GuideView guideView;

        public Builder(Context context) {
            guideView = new GuideView(context);
        }

        public Builder setTargetView(View target) {
            guideView.targetView = target;
            return this;
        }

        public Builder setCustomGuideView(View view) {
            guideView.customGuideView = view;
            return this;
        }

        public Builder setDirction(Direction direction) {
            guideView.direction = direction;
            return this;
        }

        public Builder setShape(MyShape shape) {
            guideView.shape = shape;
            return this;
        }

        public Builder setBgColor(int color) {
            guideView.setBackgroundColor(color);
            return this;
        }

        public Builder setModel(int model) {
            guideView.model = model;
            return this;
        }

        public Builder setOffset(int x, int y) {
            guideView.offsetX = x;
            guideView.offsetY = y;
            return this;
        }

        public Builder setOnclickExit(boolean exit) {
            guideView.onclickExit = exit;
            return this;
        }

        public Builder setOnclickListener(OnClickCallback callback) {
            guideView.onClickCallback = callback;
            return this;
        }

        public GuideView build() {
            return guideView;
        }
    }
}
