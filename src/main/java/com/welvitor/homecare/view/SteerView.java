/*
 * Draws a round direction pad: an outer disc, four arrow bitmaps midway across the ring, and an
 * inner disc, with the ring quarter under the finger shaded while pressed. A touch is mapped to
 * one of four start angles, 45, 135, 225 or 315, used both as the listener key and as the start of
 * the 90-degree arc; Android measures arcs clockwise from the positive X axis with Y growing
 * downward, so 45 is the bottom quarter and 315 the right. A direction callback fires only on the
 * press, later moves change only the shading, and lifting or cancelling calls onStop.
 */
package com.welvitor.homecare.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.welvitor.homecare.R;

public class SteerView extends View {
	public final static String TAG = SteerView.class.getSimpleName();

	public OnSteerListener listener;

	public Paint circlePaint, activePaint, innerPaint;

	public Bitmap upBitmap, downBitmap, rightBitmap, leftBitmap;

	/**
	 * -1 when the touch was outside the ring, otherwise one of the four arc start angles.
	 */
	public int activeAngle = -1;// 表示触摸的区域
	public boolean pressed;

	public int centerX;// 中心圆的坐标位置
	public int centerY;

	public int height;// 整个图像的宽高
	public int width;

	public int outerRadius;// 外部圆的半径
	public int innerRadius;// 中心圆的半径

	public SteerView(Context context) {
		super(context);
		initPaints();
	}

	public SteerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaints();
	}

	public SteerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initPaints();
	}

	private void loadBitmaps() {
		upBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.up);
		downBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.down);
		rightBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.right);
		leftBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.left);
	}

	/**
	 * 初始化画笔
	 */
	private void initPaints() {
		circlePaint = new Paint();
		circlePaint.setColor(getResources().getColor(
				R.color.style_actionbar_actionbar_background_color));
		circlePaint.setStyle(Paint.Style.FILL);
		circlePaint.setAntiAlias(true);// 设置是否使用抗锯齿功能

		// 触摸激活区域的画笔
		activePaint = new Paint();
		activePaint.setColor(getResources().getColor(R.color.steerview_active));
		activePaint.setStyle(Paint.Style.FILL);
		activePaint.setAntiAlias(true);// 设置是否使用抗锯齿功能

		// 圆的内部的区域的画笔
		innerPaint = new Paint();
		innerPaint.setColor(getResources().getColor(
				R.color.steerview_inner_circle));
		innerPaint.setStyle(Paint.Style.FILL);
		innerPaint.setAntiAlias(true);// 设置是否使用抗锯齿功能

		this.loadBitmaps();// 加载bitmap
	}

	private int calculateAngle(float x, float y) {
		// 以中心位置作为零点计算x方向距离的平方
		double xx = Math.pow(x - centerX, 2);
		// 以中心位置作为零点计算y方向距离的平方
		double yy = Math.pow(y - centerY, 2);
		double squart = Math.sqrt(xx + yy);

		if (squart > outerRadius || squart < innerRadius) {
			// 点击的区域不在圆环之内
			return -1;
		}

		int angel = -1;// 触摸的区域

		// The slope from the centre splits the ring along its diagonals: within -1 to 1 is nearer
		// horizontal, beyond that nearer vertical. A touch straight above or below the centre
		// divides by zero in float, giving an infinite slope that takes the vertical branch. A
		// slope of exactly 1 matches neither branch and leaves -1.
		double diff = (double) ((y - centerY) / (x - centerX));
		if (diff >= -1 && diff < 1) {
			if ((x - centerX > 0)) {
				// X轴右边
				angel = 45 * 7;
			} else {
				// X轴左边
				angel = 45 * 3;
			}
		} else if (diff > 1 || diff < -1) {
			if ((y - centerY) > 0) {
				// Y轴下边
				angel = 45;
			} else {
				// Y轴上边
				angel = 45 * 5;
			}
		}
		return angel;
	}

	public OnSteerListener getListener() {
		return listener;
	}

	@Override
	public void onDraw(Canvas canvas) {
		// Geometry is recomputed on each draw from the size saved in onSizeChanged, and both radii
		// use height only: height 160 gives outerRadius 160/8*3 = 60 and innerRadius 160/16*3 =
		// 30.
		this.centerX = width / 2;// 中心圆的坐标位置
		this.centerY = height / 2;

		this.outerRadius = height / 8 * 3;// 外部圆的半径
		this.innerRadius = height / 16 * 3;// 中心圆的半径

		canvas.drawColor(Color.TRANSPARENT);// 透明背景

		// 画实心圆圈
		circlePaint.setStrokeWidth(0);
		canvas.drawCircle(centerX, centerY, outerRadius, circlePaint);// 画出外部圆
		if (pressed) {
			// 活动的区域
			RectF rectf = new RectF(centerX - outerRadius, centerY
					- outerRadius, centerX + outerRadius, centerY + outerRadius);
			// A 90-degree sweep from activeAngle with useCenter true fills a pie slice of the
			// outer disc; the inner disc drawn last covers its middle, leaving only the ring
			// quarter shaded.
			canvas.drawArc(rectf, activeAngle, 90f, true, activePaint);
		}


		// Each arrow is centred in the ring's width, (outerRadius - innerRadius) / 2 in from the
		// outer edge; with radii 60 and 30 that is 15 pixels in, 45 from the centre, at the
		// bitmap's own size.
		Rect rect = new Rect(centerX - upBitmap.getWidth() / 2, centerY
				- outerRadius + (outerRadius - innerRadius) / 2
				- upBitmap.getHeight() / 2, centerX + upBitmap.getWidth() / 2,
				centerY - outerRadius + (outerRadius - innerRadius) / 2
						+ upBitmap.getHeight() / 2);
		canvas.drawBitmap(upBitmap, null, rect, circlePaint);
		rect = new Rect(centerX - downBitmap.getWidth() / 2, centerY
				+ outerRadius - (outerRadius - innerRadius) / 2
				- downBitmap.getHeight() / 2, centerX + downBitmap.getWidth()
				/ 2, centerY + outerRadius - (outerRadius - innerRadius) / 2
				+ downBitmap.getHeight() / 2);
		canvas.drawBitmap(downBitmap, null, rect, circlePaint);
		rect = new Rect(centerX - outerRadius + (outerRadius - innerRadius) / 2
				- leftBitmap.getWidth() / 2, centerY - leftBitmap.getHeight()
				/ 2, centerX - outerRadius + (outerRadius - innerRadius) / 2
				+ leftBitmap.getWidth() / 2, centerY + leftBitmap.getHeight()
				/ 2);
		canvas.drawBitmap(leftBitmap, null, rect, circlePaint);
		rect = new Rect(centerX + outerRadius - (outerRadius - innerRadius) / 2
				- rightBitmap.getWidth() / 2, centerY
				- rightBitmap.getHeight() / 2, centerX + outerRadius
				- (outerRadius - innerRadius) / 2 + rightBitmap.getWidth() / 2,
				centerY + rightBitmap.getHeight() / 2);
		canvas.drawBitmap(rightBitmap, null, rect, circlePaint);

		// 中心圆的画笔
		innerPaint.setStrokeWidth(0);
		// Drawn after the arc and arrows so it covers the centre of the shaded slice.
		canvas.drawCircle(centerX, centerY, innerRadius, innerPaint);
	}

	/**
	 * 获得元件(宽高值,初始化大小)大小值
	 */
	@Override
	public void onSizeChanged(int w, int h, int oldw, int oldh) {
		height = h;
		width = w;
		super.onSizeChanged(w, h, oldw, oldh);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();
		int action = event.getAction();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			activeAngle = calculateAngle(x, y);
			// The -1 from outside the ring fails this check, leaving the pad unshaded, and matches
			// no case in the listener switch below.
			if (activeAngle > 0) {
				pressed = true;
				invalidate();
			}

			if (listener != null) {
				switch (activeAngle) {
				case 45:
					listener.onBottomTouch();
					break;
				case 135:
					listener.onLeftTouch();
					break;
				case 225:
					listener.onTopTouch();
					break;
				case 315:
					listener.onRightTouch();
					break;
				}
			}
			break;
		case MotionEvent.ACTION_MOVE:
			int moveAngle = calculateAngle(x, y);
			// A move outside the ring keeps the last shaded quarter instead of clearing it.
			if (moveAngle > 0) {
				activeAngle = moveAngle;
				pressed = true;
				invalidate();
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			pressed = false;
			if (listener != null) {
				listener.onStop();
			}
			invalidate();
			break;
		}
		// Returning true for every event keeps the rest of the gesture coming here, including the
		// up that triggers onStop.
		return true;
	}

	public void setListener(OnSteerListener listener) {
		this.listener = listener;
	}

	public interface OnSteerListener {
		void onBottomTouch();

		void onRightTouch();

		void onTopTouch();

		void onLeftTouch();

		void onStop();
	}
}
