/*
 * Draws a circular progress indicator: a full ring, a progress arc starting at the top, the
 * percentage number in the middle and a small "%" beside it. setPercent stores the text and turns
 * the percent into a sweep angle, then triggers onDraw, which recomputes the radius from the view
 * width on every pass. The three-argument constructor reads colors and stroke width from XML
 * attributes and scales the number's text size to the screen; the four-argument constructor
 * creates only the paint.
 */
package com.talletia.smartrouter.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import com.welvitor.homecare.R;

public class CircleProgressBarView extends View {
	public int canvasColor;
	public int ringColor;
	public int progressColor;
	/**
	 * Replaced by the styled attribute or the radar_radius dimension in the three-argument
	 * constructor.
	 */
	public int strokeWidth = 2;
	public int radius = 40;
	public String percentText = "0";
	/**
	 * Sweep in degrees, clockwise from the top, kept between 0 and 360 by setPercent for percents
	 * from 0 upward.
	 */
	public float progressAngle;
	public final Paint paint;
	public int  textSize;

	public CircleProgressBarView(Context context) {
		this(context, null);
	}

	public CircleProgressBarView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CircleProgressBarView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		// Load attributes

		final TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.CircleProgressBarView);
		// All three colors fall back to the same gradientcolor resource.
		ringColor = a.getColor(R.styleable.CircleProgressBarView_ringColor2,
				getResources().getColor(R.color.gradientcolor));
		progressColor = a.getColor(
				R.styleable.CircleProgressBarView_progressColor2, getResources()
						.getColor(R.color.gradientcolor));
		canvasColor = a.getColor(
				R.styleable.CircleProgressBarView_canvasColor2, getResources()
						.getColor(R.color.gradientcolor));
		// The dimension is truncated to whole pixels.
		strokeWidth = (int) a.getDimension(
				R.styleable.CircleProgressBarView_strokeWidth2, getResources()
						.getDimension(R.dimen.radar_radius));
		a.recycle();

		paint = new Paint();
		 DisplayMetrics metrics = context.getResources().getDisplayMetrics();

		 // Scales against a 1080x1920 reference using the smaller ratio. For a 720x1280 screen
		 // both ratios are about 0.667, so textSize = round(180 * 0.667) = 120.
		 float pxScale = Math.min(metrics.widthPixels/1080f, metrics.heightPixels/1920f);
		 textSize = Math.round(180 * pxScale);
	}

	/**
	 * Only the paint is created here, so the colors stay 0, strokeWidth stays 2 and textSize stays
	 * 0.
	 */
	@TargetApi(21)
	public CircleProgressBarView(Context context, AttributeSet attrs,
			int defStyle, int i) {
		super(context, attrs, defStyle, i);
		this.paint = new Paint();
	}

	@Override
	public void onDraw(Canvas canvas) {
		// 画布背景色
		canvas.drawColor(canvasColor);
		paint.setColor(ringColor);
		// Fits the ring's stroke inside the width. For example, a width of 200 and a stroke of 10
		// give a radius of 90.
		radius = (getWidth() - strokeWidth * 2) / 2;
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(strokeWidth);
		// 画圆
		canvas.drawCircle(getWidth() / 2, getHeight() / 2, radius, paint);
		paint.setColor(progressColor);
		paint.setStrokeWidth(strokeWidth);
		paint.setAntiAlias(true);

		// The arc's box is offset by the left and top padding, so it lines up with the centered
		// ring only when the padding is 0 and the view is square; with width 200, stroke 10 and
		// radius 90, the box spans 10 to 190.
		RectF oval = new RectF(getPaddingLeft() + strokeWidth, getPaddingTop()
				+ strokeWidth, getPaddingLeft() + radius * 2 + strokeWidth,
				getPaddingTop() + radius * 2 + strokeWidth);

		// 画弧
		canvas.drawArc(oval, -90, progressAngle, false, paint);
		// 画字
		paint.setStrokeWidth(3);
		paint.setTextSize(textSize);
		paint.setColor(0xffffffff);
		paint.setTypeface(Typeface.DEFAULT_BOLD);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setStyle(Paint.Style.FILL);
		Rect rect = new Rect();
		paint.getTextBounds(percentText, 0, percentText.length(), rect);
		// Adding half the text height to the center moves the baseline down so the digits sit
		// roughly centered vertically.
		canvas.drawText(percentText, getMeasuredWidth() / 2,
				getMeasuredHeight() / 2 + rect.height() / 2, paint);

		paint.setTextSize(40);
		paint.setTextAlign(Paint.Align.RIGHT);

		Rect rect2 = new Rect();

		paint.getTextBounds("%", 0, 1, rect2);
		// Uses integer math evaluated as ((h/2)*h)/2. With radius 90 and a text height of 100,
		// that is 2500, and sqrt(8100 - 2500) is about 74.8 pixels to the right of center.
		float offsetX = (float) Math.sqrt(radius * radius - rect.height() / 2
				* rect.height() / 2);

		// The "%" is right-aligned two glyph widths inside that point, with its baseline at the
		// top of the number.
		canvas.drawText("%", getMeasuredWidth() / 2 + offsetX - rect2.width()
				* 2, getMeasuredHeight() / 2 - rect.height() / 2, paint);
	}

	@Override
	public synchronized void onMeasure(int widthMeasureSpec,
			int heightMeasureSpec) {
		setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);
	}

	/**
	 * For example, 25 gives a 90-degree sweep, and anything at or above 100 clamps to 360;
	 * negative values are not clamped.
	 */
	public void setPercent(int percent) {
		this.percentText = String.valueOf(percent);
		if (percent >= 100)
			progressAngle = 360f;
		else
			progressAngle = percent * 3.6f;
		invalidate();
	}

}
