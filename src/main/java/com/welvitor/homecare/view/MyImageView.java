/*
 * ImageView that reports its size to an optional listener after every measure pass.
 */
package com.welvitor.homecare.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class MyImageView extends ImageView {
	public OnMeasureListener measureListener;

	public MyImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		if (measureListener != null) {
			// Runs after the normal measure so the size is final; the measured width is passed for
			// both arguments.
			measureListener.onMeasureSize(getMeasuredWidth(),
					getMeasuredWidth());
		}
	}

	public void setOnMeasureListener(OnMeasureListener measureListener) {
		this.measureListener = measureListener;
	}

	public interface OnMeasureListener {
		public abstract void onMeasureSize(int width, int height);
	}
}
