/*
 * Animates two translucent sine waves moving sideways at different speeds. onSizeChanged computes
 * one sine period across the width and bakes it once, rotated by the current offset1, into a
 * bitmap twice the view width. onDraw draws that bitmap twice, shifted left by offset1 and
 * offset2. It advances both offsets at most every 50 ms and always schedules another redraw, so
 * the animation runs as long as the view is drawn. The bitmap is released on detach and rebuilt on
 * each size change.
 */
package com.talletia.smartrouter.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.DrawFilter;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.util.AttributeSet;
import android.view.View;

import com.peltelin.LogSwitch;

import lib.zte.router.util.ZUtil;

public class DynamicWave extends View {
	
	public static final int waveColor = 0x33ffffff;
	/**
	 * Pixels the first layer moves per 50 ms step, converted from 7 dp; speedB does the same for
	 * the second layer from 5 dp.
	 */
	public final int speedA;
	public final int speedB;
	public static final float waveAmplitude = 20f; 
	public static final int initialOffset = 0;
	public float angleStep;
	
	public int offset1;
	public int offset2;

	public int width;
	public int height;

	/**
	 * One sine sample per pixel column, with amplitude 20 pixels.
	 */
	public float[] waveHeights;
	public float[] shiftedHeights;

	public final Paint paint;
	/**
	 * Twice the view width, so shifting by up to one width still fills the view with a continuous
	 * wave.
	 */
	public Bitmap waveBitmap;
	public final DrawFilter drawFilter;
	public long lastDrawTime;
	public static final int speedDipA = 7;
	public static final int speedDipB = 5;

	public DynamicWave(Context context, AttributeSet attrs) {
		super(context, attrs);

		lastDrawTime = System.currentTimeMillis();
		speedA = ZUtil.dip2px(context, speedDipA);
		speedB = ZUtil.dip2px(context, speedDipB);
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(waveColor);
		drawFilter = new PaintFlagsDrawFilter(0, Paint.FILTER_BITMAP_FLAG
				| Paint.ANTI_ALIAS_FLAG);
	}

	private void recycleBitmap() {
		try {
			if (waveBitmap != null) {
				waveBitmap.recycle();
				waveBitmap = null;
			}
		} catch (Exception e) {
			if (LogSwitch.isLogOn) {
				e.printStackTrace();
			}
		}
	}

	// 将波形高度按offset1循环左移
	private void shiftHeights() {
		int heightLen = waveHeights.length;
		int firstPart = heightLen - offset1;
		System.arraycopy(waveHeights, offset1, shiftedHeights, 0, firstPart);
		System.arraycopy(waveHeights, 0, shiftedHeights, firstPart, offset1);
	}

	@Override
	public void onDetachedFromWindow() {
		recycleBitmap();
		super.onDetachedFromWindow();
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		long nowTime = System.currentTimeMillis();
		canvas.setDrawFilter(drawFilter);

		// Guards against a draw before onSizeChanged has built the bitmap.
		if (waveBitmap != null) {
			canvas.drawBitmap(waveBitmap, -offset1, 0, null);
			canvas.drawBitmap(waveBitmap, -offset2, 0, null);
		}

		// 每50ms刷新一次
		if (nowTime - lastDrawTime < 50) {
			postInvalidateDelayed(50);
			return;
		}
		lastDrawTime = nowTime;

		offset1 += speedA;
		offset2 += speedB;
		// offset1 wraps at the width and offset2 only once it exceeds it; either value still fits
		// within the double-width bitmap.
		if (offset1 >= this.width) {
			offset1 = 0;
		}
		if (offset2 > this.width) {
			offset2 = 0;
		}
		postInvalidateDelayed(50);
	}

	@Override
	public void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		this.width = w;
		this.height = h;
		// Only offset1 is reset, because shiftHeights needs it within the new array length;
		// offset2 wraps on the next step.
		if (offset1 > w) {
			offset1 = 0;
		}
		waveHeights = new float[w];
		shiftedHeights = new float[w];

		// Fits one full period across the width. For example, a width of 360 gives a step of about
		// 0.01745 radians per pixel.
		angleStep = (float) (Math.PI * 2f / this.width);
		for (int i = 0; i < this.width; i++) {
			waveHeights[i] = (float) (waveAmplitude * Math
					.sin(angleStep * i) + initialOffset);
		}
		recycleBitmap();
		waveBitmap = Bitmap.createBitmap(this.width * 2, this.height,
				Bitmap.Config.ARGB_8888);
		Canvas waveCanvas = new Canvas(waveBitmap);
		shiftHeights();
		for (int i = 0; i < this.width * 2; i++) {
			// Columns past the width reuse the first width samples, so the two halves of the
			// bitmap match and the wave repeats seamlessly.
			int y = i >= this.width ? i - this.width : i;
			// Each column is filled from 100 pixels above the bottom, plus or minus the wave
			// height, down to the bottom edge.
			waveCanvas.drawLine(i, height - shiftedHeights[y]
					- 100f, i, this.height, paint);
		}

	}

}
