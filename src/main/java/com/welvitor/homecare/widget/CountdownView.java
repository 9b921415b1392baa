/*
 * Draws a circular countdown: a full ring plus an arc that grows clockwise from twelve o'clock
 * while a Handler re-posts a refresh task every 200 ms. setEndTime starts the ticking. Each tick
 * redraws and adds sweepStep degrees. The task stops re-posting once the arc passes 360, or when
 * skip removes it. setShowLeft swaps the two colours between the ring and the arc.
 */
package com.welvitor.homecare.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import com.welvitor.homecare.R;

public class CountdownView extends View {
	
	public int strokeWidth = 2;
	public int radius = 40;
	public float sweepAngle;
	public float sweepStep;
	public boolean showLeft;
	
	public final int refreshInterval = 200;
	public final Runnable refresh = new Runnable() {
		public void run() {
			// Not re-posting here ends the animation, and the arc stays at its last angle.
			if (sweepAngle > 360) {
				return;
			}
			invalidate();
			sweepAngle += sweepStep;
			handler.postDelayed(this, refreshInterval);
		}
	};
	
	public final Paint paint = new Paint();
	public final Handler handler = new Handler();

	public CountdownView(Context context) {
		super(context);
	}

	public CountdownView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CountdownView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@TargetApi(21)
	public CountdownView(Context context, AttributeSet attrs, int defStyleAttr,
			int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}
	
	@Override
	public void onDraw(Canvas canvas) {
		if (showLeft){
			canvas.drawColor(getResources().getColor(R.color.transparent));
			strokeWidth = 6;
			paint.setColor(getResources().getColor(R.color.smartconfig_blue));
		}else{
			canvas.drawColor(getResources().getColor(R.color.transparent));
			strokeWidth = 2;
			paint.setColor(getResources().getColor(R.color.countdown_bg));
		}
		
		// With a 100 px width and a stroke of 2 the radius is 48, so the ring and its stroke fit
		// the width.
		radius = (getWidth() - strokeWidth * 2) / 2;
		paint.setAntiAlias(true);
		
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(strokeWidth);
		canvas.drawCircle(getWidth() / 2, getHeight() / 2, radius, paint);
		
		if (showLeft){
			paint.setColor(getResources().getColor(R.color.countdown_bg));
		}else{
			paint.setColor(getResources().getColor(R.color.smartconfig_blue));
		}
		paint.setStrokeWidth(strokeWidth);
		paint.setAntiAlias(true);
		canvas.drawArc(new RectF(getPaddingLeft() + strokeWidth,
					getPaddingTop() + strokeWidth, getPaddingLeft() + radius * 2 + strokeWidth,
					getPaddingTop() + radius * 2 + strokeWidth),
				-90, sweepAngle, false, paint);
	}

	@Override
	public synchronized void onMeasure(int widthMeasureSpec,
			int heightMeasureSpec) {
		setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);
	}

	// endTime : seconds
	public void setEndTime(int endTime) {
		if (endTime <= 0) {
			endTime = 1;
		}
		// Degrees per 200 ms tick: for 10 s, 360 * 200 / 10000 = 7.2, which reaches 360 after 50
		// ticks; values below 1 s are clamped to 1, giving 72.
		sweepStep = 360 * 200f / (endTime * 1000);
		
		handler.postDelayed(refresh, refreshInterval);
	}
	
	// 默认外圈灰色，调用后外圈改为蓝色
	public void setShowLeft(){
		showLeft = true;
	}
	
	/**
	 * Stops further ticks but leaves the arc as last drawn.
	 */
	public void skip() {
		handler.removeCallbacks(refresh);
	}
}
