package com.welvitor.homecare.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class VideoPlayArea16To9 extends FrameLayout
{
  public VideoPlayArea16To9(Context paramContext)
  {
    super(paramContext);
  }

  public VideoPlayArea16To9(Context paramContext, AttributeSet paramAttributeSet)
  {
    super(paramContext, paramAttributeSet);
  }

  public VideoPlayArea16To9(Context paramContext, AttributeSet paramAttributeSet, int paramInt)
  {
    super(paramContext, paramAttributeSet, paramInt);
  }

  @Override
  public void onMeasure(int paramInt1, int paramInt2)
  {
    // Height is forced to exactly 9/16 of the width with EXACTLY mode, so a 1080 width gives 607
    // after integer division.
    super.onMeasure(paramInt1, View.MeasureSpec.makeMeasureSpec(9 * View.MeasureSpec.getSize(paramInt1) / 16, 1073741824));
  }
}
