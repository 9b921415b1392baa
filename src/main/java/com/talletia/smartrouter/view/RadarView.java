/*
 * Draws a radar dial and, while scanning, a rotating sweep over it. The constructors read colors
 * and sizes from XML attributes into the paints, and onMeasure records the size whose center
 * onDraw uses for every circle. startRadar sets scanning and posts rotateTask, which raises angle
 * by one degree per tick, rotates gradientMatrix, reports the angle to the optional callback,
 * redraws, and reposts itself while scanning is true. stopRadar clears the flag, cancels the
 * pending tick and redraws without the sweep.
 */
package com.talletia.smartrouter.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.welvitor.homecare.R;

/**
 * Radar-style view with a rotating sweep.
 */
public class RadarView extends RelativeLayout {

    /**
     * -1 marks the screen origin as not yet captured; onDraw fills originX and originY on its
     * first pass only.
     */
    public int originX = -1;
    public int originY = -1;
    public int radius;

    public final Paint circlePaint = new Paint();
    public int lineColor = 0xcca1a1a1;
    public final Paint sweepPaint = new Paint();
    public int gradientColor = 0x33FFFFFF;
    public final Paint fillPaint = new Paint();
    public int fillColor = 0xff00aaee;            // Blue
    public final int defaultColor = 0x99FFFFFF;  // Translucent

    public final Paint ringPaint = new Paint();
    public final Paint pointPaint = new Paint();

    public int pointColor = 0xFFFFFFFF;  // White
    public int pointRadius = 2;

    public int strokeWidth = 1;

    public int viewWidth;
    public int viewHeight;

    public int angle = 90;
    public Matrix gradientMatrix;
    public Shader sweepShader;

    /**
     * Created on the constructing thread's looper, normally the UI thread, so rotateTask can call
     * invalidate directly.
     */
    public final Handler handler = new Handler();

    public boolean scanning;
    public OnRadarViewCallback callback;

    /**
     * With null attributes initAttributes throws IllegalArgumentException outside the layout
     * editor, so this constructor only succeeds in edit mode.
     */
    public RadarView(Context c) {
        this(c, null);
    }

    public RadarView(Context c, AttributeSet attrs) {
        this(c, attrs, 0);
        initAttributes(c, attrs);
    }

    public RadarView(Context c, AttributeSet attrs, int defStyle) {
        super(c, attrs, defStyle);
        // A RelativeLayout, like any ViewGroup, skips onDraw by default; giving it a background
        // makes the framework call onDraw.
        setBackgroundResource(R.color.transparent);
        initAttributes(c, attrs);
    }

    /**
     * Initialize the attributes of this view.
     *
     * @param context the Context
     * @param attrs   the attributes of the XML tag that is inflating the view.
     */
    private void initAttributes(Context context, AttributeSet attrs) {
        if (isInEditMode()) return;
        if (attrs == null) {
            throw new IllegalArgumentException("Attributes should be provided to this view");
        }
        final TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.RadarView);
        gradientColor = attributes.getColor(1, getResources().getColor(R.color.gradientcolor));
        fillColor = attributes.getColor(2, getResources().getColor(R.color.bluecolor));
        // The dimensions are cast to int, which drops fractional pixels.
        radius = (int) attributes.getDimension(8, getResources().getDimension(R.dimen.radar_radius));
        pointRadius = (int) attributes.getDimension(7, getResources().getDimension(R.dimen.radar_point_radius));
        pointColor = attributes.getColor(6, getResources().getColor(com.lzy.okserver.R.color.white));
        strokeWidth = attributes.getInt(5, 1);
        lineColor = attributes.getColor(4, getResources().getColor(R.color.linecolor));
        attributes.recycle();

        circlePaint.setColor(lineColor);
        circlePaint.setStrokeWidth(strokeWidth);
        circlePaint.setAntiAlias(true);
        circlePaint.setStyle(Paint.Style.STROKE);

        sweepPaint.setAntiAlias(true);
        sweepPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(fillColor);
        fillPaint.setAntiAlias(true);
        fillPaint.setStyle(Paint.Style.FILL);

        pointPaint.setColor(pointColor);
        pointPaint.setAntiAlias(true);
        pointPaint.setStyle(Paint.Style.FILL);

        ringPaint.setColor(defaultColor);
        ringPaint.setStrokeWidth(2);
        ringPaint.setAntiAlias(true);
        ringPaint.setStyle(Paint.Style.STROKE);

        gradientMatrix = new Matrix();
    }

    public OnRadarViewCallback getRadarViewCallback() {
        return callback;
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (originX < 0) {
            int[] getLocation = new int[2];
            this.getLocationOnScreen(getLocation);
            originX = getLocation[0];
            originY = getLocation[1];
        }
        canvas.drawCircle(viewWidth / 2, viewHeight / 2, radius, circlePaint);

        canvas.drawCircle(viewWidth / 2, viewHeight / 2, radius * 3 / 4, circlePaint);
        // Draws rings at radius and 3/4 radius, a filled disc at 7/12 radius and a translucent
        // ring 2 px beyond it; with radius 120 these come to 120, 90, 70 and 72.
        canvas.drawCircle(viewWidth / 2, viewHeight / 2, radius * 7 / 12, fillPaint);
        canvas.drawCircle(viewWidth / 2, viewHeight / 2, radius * 7 / 12 + 2, ringPaint);
        // Five fixed dots follow: two on the outer ring at lower-left and upper-left (offset by
        // radius/sqrt 2 on each axis), one 20 px inside the bottom, one on the 3/4 ring, and one
        // right of center and slightly below it.
        canvas.drawCircle((int) (viewWidth / 2 - radius / Math.sqrt(2)), (int) (viewHeight / 2 + radius / Math.sqrt(2)), pointRadius, pointPaint);

        canvas.drawCircle((int) (viewWidth / 2 - radius / Math.sqrt(2)), (int) (viewHeight / 2 - radius / Math.sqrt(2)), pointRadius, pointPaint);

        canvas.drawCircle(viewWidth / 2, viewHeight / 2 + radius - 20, pointRadius, pointPaint);
        canvas.drawCircle(viewWidth / 2 + 3 * radius / 4 / 2, (int) (viewHeight / 2 - (radius * 3 / 4) * Math.sqrt(3) / 2), pointRadius, pointPaint);

        canvas.drawCircle((int) (viewWidth / 2 + Math.sqrt(3) * radius / 2), (int) (viewHeight / 2 + radius / 2.0 - 10), pointRadius, pointPaint);

        if (scanning) {
            // Null positions spread the three colors evenly, so the first two thirds of the turn
            // are transparent and the last third fades into gradientColor.
            sweepShader = new SweepGradient(viewWidth / 2, viewHeight / 2,
                    new int[]{0, 0, gradientColor}, null);
            //缺少这一句。获取不到角度
            sweepShader.setLocalMatrix(gradientMatrix);
            sweepPaint.setShader(sweepShader);
            canvas.drawCircle(viewWidth / 2, viewHeight / 2, radius, sweepPaint);
            // Resetting after each draw means the next tick's postRotate sets the whole rotation
            // from angle instead of adding to the previous rotation.
            gradientMatrix.reset();
        }
        super.onDraw(canvas);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        viewWidth = getMeasuredWidth();
        viewHeight = getMeasuredHeight();
    }


    public void setRadarViewCallback(OnRadarViewCallback callback) {
        this.callback = callback;
    }

    public interface OnRadarViewCallback {
        public void onProcess(int angle);
    }

    public void startRadar() {
        // The first tick raises this to 271 after 500 ms, and later ticks come every 55 ms, so
        // angle reaches 360 on the 90th tick, about 5.4 s after start. angle is never wrapped.
        angle = 270;
        scanning = true;
        handler.postDelayed(rotateTask, 500);
    }

    public void stopRadar() {
        scanning = false;
        // Removing the pending tick, together with the scanning check inside rotateTask, stops the
        // loop from reposting.
        handler.removeCallbacks(rotateTask);
        invalidate();
    }

    public final Runnable rotateTask = new Runnable() {
        @Override
        public void run() {
            angle++;
            gradientMatrix.postRotate(angle, viewWidth / 2, viewHeight / 2);
            if (callback != null)
                callback.onProcess(angle);
            invalidate();
            // The repost check comes after the callback, so a stopRadar call made from onProcess
            // ends the loop at once.
            if (scanning)
                handler.postDelayed(rotateTask, 55);
        }
    };
}
