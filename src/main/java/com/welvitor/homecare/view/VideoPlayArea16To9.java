/*
 * Keeps the play area's height at 9/16 of the width it is given, whatever height the parent
 * offers.
 */
package com.welvitor.homecare.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class VideoPlayArea16To9 extends FrameLayout
{
  public VideoPlayArea16To9(Context context)
  {
    super(context);
  }

  public VideoPlayArea16To9(Context context, AttributeSet attrs)
  {
    super(context, attrs);
  }

  public VideoPlayArea16To9(Context context, AttributeSet attrs, int defStyleAttr)
  {
    super(context, attrs, defStyleAttr);
  }

  @Override
  public void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
  {
    // 1073741824 is MeasureSpec.EXACTLY. A width of 1080 gives 9720 / 16 = 607 after integer
    // division.
    super.onMeasure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(9 * View.MeasureSpec.getSize(widthMeasureSpec) / 16, 1073741824));
  }
}
