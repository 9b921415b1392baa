/*
 * Supplies a lazily created, shared gesture listener that doubles as a touch listener. Its onTouch
 * returns false, so attached views still handle every touch themselves.
 */
package com.welvitor.homecare.utils;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

//屏幕触摸点添加Touch事件
public class TouchListenerService extends GestureDetector.SimpleOnGestureListener implements View.OnTouchListener{

	public View view;

	public interface TouchHandler{
		void onSingleTap(int x,int y);
	}

	public static final float SWIPE_MIN_DISTANCE = 120;
	public static final float SWIPE_THRESHOLD_VELOCITY = 200;

	public static TouchListenerService instance = null;

	public GestureDetector gestureDetector;

	public static TouchListenerService getInstance(){
		// Creation happens under the class lock, so concurrent first calls get the same instance.
		synchronized (TouchListenerService.class){
			if (instance == null){
				instance = new TouchListenerService();
			}
			return instance;
		}
	}

	@Override
	public boolean onTouch(View view, MotionEvent motionEvent) {
		return false;
	}
}
