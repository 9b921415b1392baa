/*
 * Dims whatever lies beneath it except a centered 240 dp square window. onDraw paints four
 * semi-transparent black rectangles, one above, one below and one on each side of the square, and
 * leaves the square unpainted so the content underneath shows through. Each constructor creates
 * the paint through intiPaint, and each draw recolors it.
 */
package com.welvitor.homecare.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * This class is a view which covers in others and shows a window in the cover
 */
public class ViewCover extends View {
	public Paint paint;

	public ViewCover(Context context) {
		super(context);
		intiPaint();
	}

	public ViewCover(Context context, AttributeSet attrs) {
		super(context, attrs);
		intiPaint();
	}

	public ViewCover(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		intiPaint();
	}

	/**
	 * Convert dp value to pixels
	 */
	public float dipToPixels(float dip) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip,
				getResources().getDisplayMetrics());
	}

	/**
	 * The white set here is replaced in onDraw before anything is drawn.
	 */
	public void intiPaint() {
		paint = new Paint();
		paint.setColor(Color.WHITE);
		paint.setAntiAlias(true);
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// With the default source-over blending, drawing a fully transparent color leaves the
		// canvas unchanged.
		canvas.drawColor(Color.TRANSPARENT);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(0xa0000000);// semi-transparent black
		int specialSizeX = (int) dipToPixels(240);
		int specialSizeY =(int) dipToPixels(240);
		
		// For a 1080x1920 px view at density 3, the square is 720 px, so the bands are y 0..600 on
		// top, y 1320..1920 at the bottom, and x 0..180 and 900..1080 on the sides between y 600
		// and 1320.
		canvas.drawRect(0, 0, getWidth(), (getHeight() - specialSizeY) / 2, paint);
		canvas.drawRect(0, (getHeight() + specialSizeY) / 2, getWidth(), getHeight(), paint);
		canvas.drawRect(0, (getHeight() - specialSizeY) / 2, (getWidth() - specialSizeX) / 2, (getHeight() + specialSizeY) / 2, paint);
		canvas.drawRect((getWidth() + specialSizeX) / 2,
				(getHeight() - specialSizeY) / 2, getWidth(),
				(getHeight() + specialSizeY) / 2, paint);
	}
}
