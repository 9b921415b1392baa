/*
 * A ViewPager whose swipe paging can be switched off; paging starts enabled in both constructors.
 */
package com.welvitor.homecare.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class CustomViewPager extends ViewPager {

    private boolean pagingEnabled;

    public CustomViewPager(Context context) {
        super(context);
        this.pagingEnabled = true;
    }


    public CustomViewPager(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        this.pagingEnabled = true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event)
    {
        // When disabled, the pager neither intercepts nor consumes touches, so children still
        // receive them but swipes never change pages.
        if(this.pagingEnabled)
        {
            return super.onInterceptTouchEvent(event);
        }

        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        if(this.pagingEnabled)
        {
            return super.onTouchEvent(event);
        }

        return false;
    }

    /**
     * Only touch handling is affected; page changes made from code still work.
     */
    public void setPagingEnabled(boolean enabled)
    {
        this.pagingEnabled = enabled;
    }
}
