/*
 * Caps a ScrollView's height relative to the screen. Every measure pass swaps the incoming height
 * spec for an AT_MOST bound taken from the hosting activity's display metrics, then measures as
 * usual.
 */
package com.welvitor.homecare.privacy;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;
import android.widget.ScrollView;

import com.peltelin.LogSwitch;

public class MaxHeightScrollView extends ScrollView {

	public Context context;

	public MaxHeightScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setContext(context);
	}

	public MaxHeightScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setContext(context);
	}

	private void setContext(Context context) {
		this.context = context;
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		try {
			// The stored context must be an Activity; if the cast or lookup throws, the caller's
			// height spec passes through unchanged. With heightPixels 1920 the bound is 4*1920/7 =
			// 1097 in integer math.
			WindowManager wm = ((Activity) context).getWindowManager();

			Display d = wm.getDefaultDisplay();
			DisplayMetrics dm = new DisplayMetrics();
			d.getMetrics(dm);
			// Limit the height to at most 4/7 of the screen height
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(4 * dm.heightPixels / 7, MeasureSpec.AT_MOST);
		} catch (Exception e) {
			if (LogSwitch.isLogOn)
				e.printStackTrace();
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
