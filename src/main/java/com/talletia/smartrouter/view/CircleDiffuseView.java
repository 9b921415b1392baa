/*
 * Draws three translucent rings growing outward from a solid core, with an optional bitmap centred
 * on top. start begins a loop in which each draw advances phase and schedules the next frame 30 ms
 * later; stop ends the loop.
 */
package com.talletia.smartrouter.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/** Rings spreading out from a coloured core with an icon in its middle (the Wi-Fi strength result). */
public class CircleDiffuseView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int coreColor = 0xff33b5e5;
    private Bitmap coreImage;
    /**
     * phase runs from 0 up to but not including 1; it is how far the first ring has travelled from
     * the core to the edge.
     */
    private float phase;
    private boolean running;

    public CircleDiffuseView(Context context) {
        super(context);
    }

    public CircleDiffuseView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCoreColor(int color) {
        coreColor = color;
        invalidate();
    }

    public void setCoreImage(int resId) {
        coreImage = BitmapFactory.decodeResource(getResources(), resId);
        invalidate();
    }

    public void start() {
        running = true;
        invalidate();
    }

    public void stop() {
        // stop does not invalidate; the loop ends at the next onDraw, which no longer reschedules,
        // and that frame stays on screen.
        running = false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // max is half the smaller side, and the core radius is a third of that; the rings grow
        // from the core radius out to max.
        float cx = getWidth() / 2f, cy = getHeight() / 2f, max = Math.min(cx, cy), core = max / 3;
        paint.setColor(coreColor);
        for (int i = 0; i < 3; i++) {
            // The rings are a third apart. At phase 0.5, f is 0.5, 0.833 and 0.167, and alpha
            // 120*(1-f) gives 60, 20 and 100, so each ring fades out as it reaches the edge.
            float f = (phase + i / 3f) % 1f;
            paint.setAlpha((int) (120 * (1 - f)));
            canvas.drawCircle(cx, cy, core + (max - core) * f, paint);
        }
        // Alpha goes back to full so the core is opaque over the rings.
        paint.setAlpha(255);
        canvas.drawCircle(cx, cy, core, paint);
        if (coreImage != null) {
            canvas.drawBitmap(coreImage, cx - coreImage.getWidth() / 2f, cy - coreImage.getHeight() / 2f, null);
        }
        if (running) {
            // A step of 0.01 every 30 ms moves a ring from core to edge in about 100 frames,
            // roughly 3 seconds.
            phase = (phase + 0.01f) % 1f;
            postInvalidateDelayed(30);
        }
    }
}
