/*
 * Linear layout used as the content pane beside a DragLayout side menu. While the menu is not
 * closed, it intercepts every touch so its children get none, and it closes the menu when the
 * finger lifts. With no DragLayout set, or with the menu closed, touches pass through normally.
 */
package com.welvitor.homecare.resideMenu;

import com.ValbeTec.camera.resideMenu.DragLayout;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

/**
 * 侧滑菜单未关闭时拦截触摸事件，抬起时关闭菜单
 */
public class MyRelativeLayout extends LinearLayout {
    public DragLayout dragLayout;

    public MyRelativeLayout(Context context) {
        super(context);
    }

    public MyRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (dragLayout != null && dragLayout.getStatus() != DragLayout.Status.Close)
            return true;
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (dragLayout == null || dragLayout.getStatus() == DragLayout.Status.Close) {
            return super.onTouchEvent(event);
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            dragLayout.close();
        }
        // Consumes the whole gesture so DOWN and MOVE events are kept here until UP arrives.
        return true;
    }

    public void setDragLayout(DragLayout dragLayout) {
        this.dragLayout = dragLayout;
    }
}
