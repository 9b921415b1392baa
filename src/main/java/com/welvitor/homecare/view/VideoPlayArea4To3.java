package com.welvitor.homecare.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.welvitor.homecare.AppApplication;

public class VideoPlayArea4To3 extends FrameLayout
{
  public VideoPlayArea4To3(Context paramContext)
  {
    super(paramContext);
  }

  public VideoPlayArea4To3(Context paramContext, AttributeSet paramAttributeSet)
  {
    super(paramContext, paramAttributeSet);
  }

  public VideoPlayArea4To3(Context paramContext, AttributeSet paramAttributeSet, int paramInt)
  {
    super(paramContext, paramAttributeSet, paramInt);
  }

  @Override
  public void onMeasure(int paramInt1, int paramInt2)
  {
    // A 1080 width gives 810. The child height spec from the parent is ignored.
    int height = 3 * View.MeasureSpec.getSize(paramInt1) / 4;
    int screenWidth = AppApplication.screenWidth;
    // Height is capped at the screen width.
    super.onMeasure(paramInt1, View.MeasureSpec.makeMeasureSpec(height > screenWidth ? screenWidth : height, 1073741824));
  }
}
