/*
 * Content container that stops its children from reacting while the linked DragLayout's menu is
 * open or moving: it takes every touch and asks the menu to close when the finger lifts.
 */
package com.ValbeTec.camera.resideMenu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

public class MyRelativeLayout extends LinearLayout {
	private DragLayout dragLayout;

	public MyRelativeLayout(Context context) {
		super(context);
	}

	public MyRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Intercepts until getStatus reports Close; without a linked DragLayout it behaves as a
		// plain LinearLayout.
		if (dragLayout != null && dragLayout.getStatus() != DragLayout.Status.Close) {
			return true;
		} else
			return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		if (dragLayout != null && dragLayout.getStatus() != DragLayout.Status.Close) {
			// close is requested only on ACTION_UP, so a tap on this content dismisses the menu.
			if (event.getAction() == MotionEvent.ACTION_UP) {
				dragLayout.close();
			}
			return true;
		} else
			return super.onTouchEvent(event);
	}

    public void setDragLayout(DragLayout dragLayout)
	{
		this.dragLayout = dragLayout;
	}
}
