/*
 * A FrameLayout whose height is always set from its width in a 19:17 ratio, making it taller than
 * wide, whatever height the parent offers.
 */
package com.welvitor.homecare.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class ViewLayout17To19 extends FrameLayout {

	public ViewLayout17To19(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ViewLayout17To19(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ViewLayout17To19(Context context) {
		super(context);
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Integer math truncates: a 340 px width gives a height of exactly 380 px, a 100 px width
		// gives 111, and a width of 0 gives 0.
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(
				MeasureSpec.getSize(widthMeasureSpec) * 19 / 17, MeasureSpec.EXACTLY));
	}
}
