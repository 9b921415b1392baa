/*
 * Centres a 40 dp ProgressBar in a frame and scales it by the pull progress PtrFrameLayout
 * reports, clamped to 0..1. Refresh start forces full size and completion shrinks it to zero.
 */
package com.welvitor.homecare.widget.reflash.custom;

import android.content.Context;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.welvitor.homecare.widget.reflash.PtrFrameLayout;
import com.welvitor.homecare.widget.reflash.PtrUIHandler;

/** Header of PtrlMeiTuanFrameLayout: a spinner that grows with the pull and turns while refreshing. */
public class PtrMeiTuanHeader extends FrameLayout implements PtrUIHandler {
    private final ProgressBar progress;

    public PtrMeiTuanHeader(Context context) {
        super(context);
        int size = (int) (40 * getResources().getDisplayMetrics().density);
        progress = new ProgressBar(context);
        LayoutParams lp = new LayoutParams(size, size, Gravity.CENTER);
        // Quarter-size margins above and below make the header 1.5 times the bar: 60 dp in all,
        // 120 px at density 2.
        lp.topMargin = lp.bottomMargin = size / 4;
        addView(progress, lp);
    }

    @Override
    public void onUIPositionChange(PtrFrameLayout frame, float ratio) {
        // Clamped so overpulling (ratio 1.5) stays at full size and negative ratios at zero.
        float scale = Math.min(1f, Math.max(0f, ratio));
        progress.setScaleX(scale);
        progress.setScaleY(scale);
    }

    @Override
    public void onUIRefreshBegin(PtrFrameLayout frame) {
        onUIPositionChange(frame, 1f);
    }

    @Override
    public void onUIRefreshComplete(PtrFrameLayout frame) {
        onUIPositionChange(frame, 0f);
    }
}
