/*
 * Draws a square diagnosis dial whose picture depends on state: 0 shows the dark idle image, 1
 * runs the rotating server and outer ring animation, and any other value shows the completion
 * image. startAction sets state 1 and stopAction sets 2. While state is 1, each onDraw advances
 * the angles and posts another redraw 50 ms later, so the animation runs until stopAction ends
 * that loop. All bitmaps are decoded once in init and drawn centred through translate matrices.
 */
package com.welvitor.homecare.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import com.welvitor.homecare.R;

public class MyDialView extends View {
	public final int textSize = 30;
	public final int thinStrokeWidth = 2;
	public final int thickStrokeWidth = 8;

    public int serverAngle;
    public int outerRingAngle;
    public int state;
    /**
     * Step added to serverAngle each frame in accelerate mode; it grows or shrinks by 2 per frame
     * as increasing says.
     */
    public int speed;
    public boolean increasing = true;
    public boolean accelerate = true;

    // Paint objects used to draw
    public Paint linePaint, textPaint, bitmapPaint;

    public Bitmap serverSource, outerRingSource, diagnosisDarkSource, diagnosisCompletionSource;
    public Bitmap serverBitmap, outerRingBitmap, diagnosisDarkBitmap, diagnosisCompletionBitmap;
    public Matrix serverMatrix, outerRingMatrix, diagnosisDarkMatrix, diagnosisCompletionMatrix;
    public int ringColor;

    /**
     * Created on the constructing thread and bound to that thread's Looper; redraws are posted
     * through it.
     */
    public Handler handler;
    public final Runnable invalidateRunnable = new Runnable() {
		@Override
		public void run() {
			invalidate();
		}
	};

    public MyDialView(Context context) {
        super(context);
        init(null, 0);
    }

    public MyDialView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }
    
    @SuppressWarnings("UnusedDeclaration")
    public MyDialView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    private void init(AttributeSet attrs, int defStyle) {
        // Load attributes
        final TypedArray array = getContext().obtainStyledAttributes(attrs, R.styleable.ShowPercentView, defStyle, 0);
        // Index 0 of the ShowPercentView attributes gives the ring colour, grey when unset; the
        // array is recycled right after, as TypedArray requires.
        ringColor = array.getColor(0, Color.GRAY);

        array.recycle();

        // Set up the paints
        linePaint = new Paint();
        linePaint.setAntiAlias(true);

        textPaint = new Paint();
        textPaint.setTextSize(textSize);
        textPaint.setAntiAlias(true);

        handler = new Handler();
        //diagnostic animation
        serverSource = BitmapFactory.decodeResource(getResources(),R.drawable.serverdiagnostics);
        outerRingSource = BitmapFactory.decodeResource(getResources(),R.drawable.theouterring);
        diagnosisDarkSource = BitmapFactory.decodeResource(getResources(),R.drawable.diagnosisdark);
        diagnosisCompletionSource = BitmapFactory.decodeResource(getResources(),R.drawable.diagnosticcompletion);

        serverMatrix = new Matrix();
        outerRingMatrix = new Matrix();
        diagnosisDarkMatrix = new Matrix();
        diagnosisCompletionMatrix = new Matrix();

        // The matrices are fresh identity matrices, so each copy matches its source in size.
        serverBitmap = Bitmap.createBitmap(serverSource,0,0,
                serverSource.getWidth(),serverSource.getHeight(),serverMatrix,true);
        outerRingBitmap = Bitmap.createBitmap(outerRingSource,0,0,
                outerRingSource.getWidth(),outerRingSource.getHeight(),outerRingMatrix,true);
        diagnosisDarkBitmap = Bitmap.createBitmap(diagnosisDarkSource,0,0,
                diagnosisDarkSource.getWidth(),diagnosisDarkSource.getHeight(),diagnosisDarkMatrix,true);
        diagnosisCompletionBitmap = Bitmap.createBitmap(diagnosisCompletionSource,0,0,
                diagnosisCompletionSource.getWidth(),diagnosisCompletionSource.getHeight(),diagnosisCompletionMatrix,true);

        bitmapPaint = new Paint();
        bitmapPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
    }

    @SuppressWarnings("SuspiciousNameCombination")
	@Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        // Centre point, half the width across and half the height down; onMeasure makes the two
        // equal.
        int radius = width / 2;
        int paddingTop = height / 2;

		linePaint.setColor(ringColor);
		linePaint.setStrokeWidth(thinStrokeWidth);
		linePaint.setStrokeWidth(thickStrokeWidth);
        canvas.save();
        canvas.translate(0, paddingTop);
        canvas.rotate(90, radius, 0);
        canvas.restore();

        if (state == 1) { //startAction diagnostics
            canvas.save();
            canvas.translate(radius, paddingTop);
            // Speed climbs by 2 per frame, so from rest the angle after n frames is n(n+1). Frame
            // 33 reaches 1122, which wraps to 42 and starts slowing; once speed falls below zero
            // it resets to 0 and climbs again.
            if (accelerate) {
                if (increasing) {
                    speed += 2;
                } else {
                    speed -= 2;
                }
                serverAngle += speed;
                if (serverAngle >= 1080) {
                    serverAngle -= 1080;
                    increasing = false;
                }
                if (speed < 0) {
                    speed = 0;
                    increasing = true;
                }
            } else {
                // Constant mode turns 36 degrees a frame, ten frames per turn, wrapping when the
                // angle equals 360.
                serverAngle += 36;
                if (serverAngle == 360) {
                    serverAngle = 0;
                }
            }
            Matrix mServerMatrix = new Matrix();
            // Shifting the bitmap so its centre sits on the translated origin makes the rotation
            // spin it about the view centre.
            mServerMatrix.postTranslate(-(serverBitmap.getWidth() / 2), -(serverBitmap.getHeight() / 2));
            mServerMatrix.postRotate(serverAngle);
            canvas.drawBitmap(serverSource, mServerMatrix, bitmapPaint);

            Matrix mOuterRingMatrix = new Matrix();
            mOuterRingMatrix.postTranslate(-(outerRingBitmap.getWidth() / 2), -(outerRingBitmap.getHeight() / 2));
            mOuterRingMatrix.postRotate(outerRingAngle);
            canvas.drawBitmap(outerRingBitmap, mOuterRingMatrix, bitmapPaint);
            // The ring advances 10 degrees per frame after drawing, in either mode.
            outerRingAngle += 10;

            canvas.restore();
            // Each frame schedules the next invalidate; once state is no longer 1 nothing is
            // posted and the loop stops.
            handler.postDelayed(invalidateRunnable, 50);
        } else if (state == 0) { //idle, before any action

            canvas.translate(radius, paddingTop);
            Matrix m = new Matrix();
            m.postTranslate(-(diagnosisDarkBitmap.getWidth() / 2), -(diagnosisDarkBitmap.getHeight() / 2));
            canvas.drawBitmap(diagnosisDarkBitmap, m, bitmapPaint);

        } else {
            canvas.translate(radius, paddingTop);
            Matrix m = new Matrix();
            m.postTranslate(-(diagnosisCompletionBitmap.getWidth() / 2), -(diagnosisCompletionBitmap.getHeight() / 2));
            canvas.drawBitmap(diagnosisCompletionBitmap, m, bitmapPaint);
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        //make the view square, using the smaller side
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        if (width >= height) {
            width = height;
        }
        // A 600 by 400 offer gives 400 by 400, and 300 by 500 gives 300 by 300; the spec modes are
        // ignored.
        setMeasuredDimension(width, width);
    }

    public void setAccelerate(boolean accelarate) {
        this.accelerate = accelarate;
    }

    public void startAction() {
        this.state = 1;
        // One redraw is enough; the first onDraw in state 1 starts the 50 ms loop.
        invalidate();

    }

    public void stopAction() {
        // The next onDraw draws the completion image and posts no further redraw.
        this.state = 2;
        invalidate();
    }
}
