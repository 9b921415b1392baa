/*
 * Sizes the play area at 4:3 from its given width, but never taller than
 * AppApplication.screenWidth.
 */
package com.welvitor.homecare.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.welvitor.homecare.AppApplication;

public class VideoPlayArea4To3 extends FrameLayout
{
  public VideoPlayArea4To3(Context context)
  {
    super(context);
  }

  public VideoPlayArea4To3(Context context, AttributeSet attrs)
  {
    super(context, attrs);
  }

  public VideoPlayArea4To3(Context context, AttributeSet attrs, int defStyleAttr)
  {
    super(context, attrs, defStyleAttr);
  }

  @Override
  public void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
  {
    // A width of 1080 gives 810, and a width of 1600 gives 1200. The height spec is EXACTLY
    // (1073741824), so the parent's height limit is ignored.
    int height = 3 * View.MeasureSpec.getSize(widthMeasureSpec) / 4;
    int screenWidth = AppApplication.screenWidth;
    // Height is capped at the screen width.
    super.onMeasure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(height > screenWidth ? screenWidth : height, 1073741824));
  }
}
