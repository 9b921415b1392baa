/*
 * Extends ListView so that touch moves are first offered to an OnScrollOverListener, which is told
 * when the list already shows its top and the finger keeps pulling down, or shows its bottom and
 * the finger keeps pushing up. Every event stores the raw screen Y in lastTouchY, so the space
 * passed on a move is the distance since the previous event, not since the press.
 * onInterceptTouchEvent records the press even when a child takes it, and onTouchEvent routes
 * down, move, up and cancel to the listener. When the listener returns true, ListView's own
 * handling is skipped for that event.
 */
package com.welvitor.homecare.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

/**
 * <p>重新定义的ListView，在滑动到顶部继续下拉、或滑动到底部继续上滑时通知OnScrollOverListener，以便实现下拉刷新、上拉加载等功能<br/>
 */
public class ScrollOverListView extends ListView
{
    public static final String TAG = "ScrollOverListView";
    
    public static final boolean DEBUG = false;
    
    /** 检测下拉到顶部的位置，默认为0；第一个可见行不超过topPosition且第一项顶部未超出列表顶部内边距时认为在最上面 */
    public int topPosition;
    
    /** 检测上滑超过到底部的位置，默认是0 */
    public int bottomPosition;
    
    /** 注意这里是ListView绝对的getRawY() */
    public int lastTouchY;
    
    /**
     * The default listener returns false from every callback, so until setOnScrollOverListener
     * replaces it, every event falls through to normal ListView handling.
     */
    public OnScrollOverListener scrollOverListener = new OnScrollOverListener()
    {
        @Override
        public boolean onMotionDown(MotionEvent event)
        {
            return false;
        }
        
        @Override
        public boolean onMotionUp(MotionEvent event)
        {
            return false;
        }
        
        @Override
        public boolean onMotionMove(MotionEvent event, int space)
        {
            return false;
        }
        
        @Override
        public boolean onListViewTopAndPullDown(MotionEvent event, int space)
        {
            return false;
        }

        @Override
        public boolean onListViewBottomAndPullUp(MotionEvent event, int space)
        {
            return false;
        }
    };
    
    public ScrollOverListView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        this.resetPositions();
    }
    
    public ScrollOverListView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        this.resetPositions();
    }
    
    public ScrollOverListView(Context context)
    {
        super(context);
        this.resetPositions();
    }
    
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev)
    {
        if (ev.getAction() == MotionEvent.ACTION_DOWN)
        {
            // The press is recorded here because a child view may consume the down event, and then
            // onTouchEvent never sees it; the first move would otherwise measure from a stale Y.
            this.lastTouchY = (int)(ev.getRawY());
        }
        else
        {
        }
        
        return super.onInterceptTouchEvent(ev);
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        boolean isConsumed = false;
        
        int action = event.getAction();
        // Raw screen Y matches what onInterceptTouchEvent stores, so both writers of lastTouchY
        // use the same coordinate space.
        int currentRawY = (int)(event.getRawY());
        
        switch (action)
        {
            case MotionEvent.ACTION_DOWN:
                this.lastTouchY = currentRawY;
                
                isConsumed = this.scrollOverListener.onMotionDown(event);
                
                break;
                
            case MotionEvent.ACTION_MOVE:
                
                int childCount = this.getChildCount();
                
                // With no child views there is no first or last row to test, and getChildAt(0)
                // below would return null.
                if (childCount == 0)
                {
                    break;
                }
                else
                {
                }
                ;
                
                // The last bottomPosition adapter items count as already past the end: 20 items
                // with bottomPosition 2 gives 18, so the bottom is reached once index 17 is
                // visible.
                int itemCount = this.getAdapter().getCount() - this.bottomPosition;
                
                // Positive means the finger moved down since the previous event: rawY 540 after
                // 520 gives 20.
                int space = currentRawY - this.lastTouchY; // 注意这里是相对点
                
                View topView = this.getChildAt(0);
                // 获取列表的顶部内边距
                int paddingTop = this.getListPaddingTop();
                // 获取ListView的第一个位置
                int firstVisiblePosition = this.getFirstVisiblePosition();
                // 获取第一项的top值
                int top = topView.getTop();
                
                // lastVisiblePosition below is one past the last visible row: first visible 15
                // with 5 children gives 20, which meets the bottom test for 20 items with
                // bottomPosition 0.
                View bottomView = this.getChildAt(childCount - 1);
                // Holds the Y within the view where the bottom padding begins, height minus bottom
                // padding, e.g. 800 - 10 = 790; the last row's bottom is compared against it.
                int paddingBottom = this.getHeight() - this.getPaddingBottom();
                // 获取ListView的最后一个位置
                int lastVisiblePosition = firstVisiblePosition + childCount;
                // 获取最后一项的bottom值
                int bottom = bottomView.getBottom();
                
                // onMotionMove gets the first say on every move; only when it declines are the
                // edge checks made, and at most one fires since they need opposite signs of space.
                isConsumed = this.scrollOverListener.onMotionMove(event, space);
                
                if (!isConsumed)
                {
                    // 如果在顶部区域，并且向下滑动
                    if ((firstVisiblePosition <= this.topPosition && top >= paddingTop) && (space > 0))
                    {
                        // Requires the first row's top to be at or below the top padding, so a
                        // partly scrolled-off first row does not count as the top.
                        isConsumed = this.scrollOverListener.onListViewTopAndPullDown(event, space);
                    }
                    
                    // 如果最后一行在最下方，并且向上滑动
                    else if ((lastVisiblePosition >= itemCount && bottom <= paddingBottom) && (space < 0))
                    {
                        // Requires the last row's bottom to be at or above the padded bottom edge,
                        // so the last row is fully shown.
                        isConsumed = this.scrollOverListener.onListViewBottomAndPullUp(event, space);
                    }
                }
                
                break;
                
            case MotionEvent.ACTION_CANCEL:
                
                // Cancel is reported as onMotionUp too, so the listener ends a pull the same way
                // whether the gesture finishes or is taken away.
                isConsumed = this.scrollOverListener.onMotionUp(event);
                
                break;
            
            case MotionEvent.ACTION_UP:
                
                isConsumed = this.scrollOverListener.onMotionUp(event);
                
                break;
                
            default:
                break;
        }
        
        // Updated after every event, whichever branch ran, so the next move's space is measured
        // from this one.
        this.lastTouchY = currentRawY;
        
        // A consumed event never reaches ListView, so the list neither scrolls nor flings for it.
        if (isConsumed)
        {
            return true;
        }
        else
        {
            boolean superTouchEventRet = super.onTouchEvent(event);
            
            return superTouchEventRet;
        }
        
    }
    
    private void resetPositions()
    {
        this.topPosition = 0;
        this.bottomPosition = 0;
    }
    
    public void setBottomPosition(int bottomPosition)
    {
        // Negative values are rejected; 0 is accepted and means the real last adapter item.
        if (bottomPosition < 0)
        {
            throw new IllegalArgumentException("Bottom position must > 0");
        }
        else
        {
        }
        ;
        
        this.bottomPosition = bottomPosition;
    }
    
    public void setOnScrollOverListener(OnScrollOverListener listener)
    {
        this.scrollOverListener = listener;
    }
    
    public void setTopPosition(int topPosition)
    {
        // Negative values are rejected; 0 is accepted and means the list's first row.
        if (topPosition < 0)
        {
            throw new IllegalArgumentException("Top position must > 0");
        }
        else
        {
        }
        ;
        
        this.topPosition = topPosition;
    }
    
    /**
     * Each callback returns true to consume the event and keep ListView from handling it.
     */
    public interface OnScrollOverListener
    {
        public boolean onMotionDown(MotionEvent event);
        
        public boolean onMotionUp(MotionEvent event);
        
        public boolean onMotionMove(MotionEvent event, int space);
        
        /** 滑动到第一个元素，并且还在向下滑动 */
        public boolean onListViewTopAndPullDown(MotionEvent event, int space);

        /**
         * space is negative here, the upward distance since the previous event.
         */
        public boolean onListViewBottomAndPullUp(MotionEvent event, int space);
    }
    
}
