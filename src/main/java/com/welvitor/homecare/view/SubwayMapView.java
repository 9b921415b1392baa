/*
 * Draws one blue circle that can be dragged and pinch-zoomed. Touches reaching onTouch are handled
 * in two layers: two-finger moves change scale directly, then every event goes to the
 * GestureDetector, whose onScroll changes the translation. Drawing applies scale before
 * translation, so the translation is kept in the circle's unscaled coordinates.
 */
package com.welvitor.homecare.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class SubwayMapView extends View implements View.OnTouchListener,
		GestureDetector.OnGestureListener
{

	public float scale = 1f;// 放大的倍数
	/**
	 * The view is its own gesture listener, so onScroll and the other callbacks here are called by
	 * this detector.
	 */
	public final GestureDetector gestureDetector = new GestureDetector(this);
	public final Paint paint = new Paint();

	public float lastX;
	public float lastY;

	public float secondX;
	public float secondY;

	public int lastPointerCount;

	private double distance(float x1, float y1, float x2, float y2)
	{
		return Math.sqrt(Math.pow(x1 - x2, 2) + Math.pow(y1 - y2, 2));
	}

	public float translateX, translateY;

	public SubwayMapView(Context context)
	{
		super(context);
	}

	@Override
	public void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);

		canvas.save();
		canvas.scale(scale, scale);

		canvas.translate(translateX, translateY);
		paint.setColor(Color.BLUE);
		canvas.drawCircle(200f, 200f, 100f, paint);
		canvas.restore();

	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY)
	{
		// The offset takes the drag since the previous callback, divided by scale because the
		// offset is in scaled units, so the map follows the finger.
		translateX -= distanceX / scale;
		translateY -= distanceY / scale;
		invalidate();
		return true;
	}

	@Override
	public boolean onDown(MotionEvent e)
	{
		// Returning true from onDown lets the detector go on to report scrolls for the rest of the
		// gesture.
		return true;
	}

	@Override
	public void onShowPress(MotionEvent e)
	{

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e)
	{
		return true;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY)
	{
		return true;
	}

	@Override
	public void onLongPress(MotionEvent e)
	{

	}

	public SubwayMapView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	@Override
	public boolean onTouch(View view, MotionEvent event)
	{
		switch (event.getAction())
		{
			case MotionEvent.ACTION_MOVE:
				float x = event.getX();
				float y = event.getY();
				int pointerCount = event.getPointerCount();
				if (1 == pointerCount)
				{
					// 1个手指 平移
					lastPointerCount = 1;
				}
				else
				{// 多个手指 2个子指
					// The first move with a second finger only records that finger as the
					// baseline; zooming starts on the next move.
					if (1 == lastPointerCount)
					{
						// 本次的时候是2个
						int index = pointerCount - 1;
						secondX = event.getX(index);
						secondY = event.getY(index);

						lastPointerCount = pointerCount;
					}
					else
					{

						int index = pointerCount - 1;
						float x2 = event.getX(index);
						float y2 = event.getY(index);
						// Scale changes by the change in finger spacing divided by view width: on
						// a 1000-pixel view, spacing going from 200 to 300 adds 0.1; the result is
						// then held between 0.5 and 3.
						double preDistence = distance(lastX, lastY, secondX,
								secondY);
						double nextDistence = distance(x, y, x2, y2);
						// 两个手指缩放
						scale += (float) ((nextDistence - preDistence)
								/ view.getWidth());
						if (scale > 3)
						{
							scale = 3f;
						}
						if (scale < 0.5)
						{
							scale = 0.5f;
						}// [0.5, 3]

						secondX = x2;
						secondY = y2;
					}
				}
				// Recorded on every move, with one finger or more, so the next pinch step measures
				// from this event.
				lastX = x;
				lastY = y;
				break;
			case MotionEvent.ACTION_DOWN:
				lastPointerCount = 1;
				lastX = event.getX();
				lastY = event.getY();
				break;
		}
		return gestureDetector.onTouchEvent(event);
	}

}
