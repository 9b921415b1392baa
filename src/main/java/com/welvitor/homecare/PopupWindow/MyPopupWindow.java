/*
 * Wraps a full-width popup built from an inflated layout and shown at the bottom of the anchor's
 * window. One flag controls whether taps away from the content close it, and two touch paths read
 * that flag. The window's touch interceptor swallows outside touches when dismissing is off. The
 * content view's listener closes the window when a release lands above the view with id
 * pop_layout.
 */
package com.welvitor.homecare.PopupWindow;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.peltelin.LogSwitch;
import com.welvitor.homecare.R;

public class MyPopupWindow {
	public final View anchorView;
	public final PopupWindow popupWindow;
	/**
	 * 当用户点击屏幕四周区域时是否允许消失
	 */
	public boolean dismissable;
	
	public View contentView;

	/**
	 * 初始化弹窗
	 * @param activity
	 * @param anchorView 作为锚点的view
	 * @param layoutId 布局的id
	 * @param dismissable 当用户点击屏幕四周区域时是否允许消失
	 */
	public MyPopupWindow(final Activity activity, final View anchorView, int layoutId, boolean dismissable) {
		this.dismissable = dismissable;
		this.anchorView = anchorView;
		// The content view must be set before the PopupWindow is built, because construction reads
		// getContentView.
		setContentView(activity.getLayoutInflater().inflate(layoutId, null));
		this.popupWindow = new PopupWindow(getContentView(), LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// ARGB 0x80000000 is half-transparent black behind the content.
		this.popupWindow.setBackgroundDrawable(new ColorDrawable(0x80000000));
		this.popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
		this.popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		this.popupWindow.setFocusable(true);
		this.popupWindow.setTouchable(true);
		// Touches outside the window itself dismiss it only when dismissable is set.
		// dismissable also covers the strip above pop_layout.
		this.popupWindow.setOutsideTouchable(true);
		this.popupWindow.setTouchInterceptor(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int x = (int) event.getX();
				int y = (int) event.getY();
				// A touch counts as outside when it is ACTION_OUTSIDE, or an ACTION_DOWN beyond
				// the view bounds, such as y = -10.
				boolean outside = event.getAction() == MotionEvent.ACTION_OUTSIDE
						|| (event.getAction() == MotionEvent.ACTION_DOWN
								&& (x < 0 || x >= v.getWidth() || y < 0 || y >= v.getHeight()));
				// Returning true consumes the touch so the popup's own outside handling never
				// dismisses it. Returning false lets setOutsideTouchable close the window.
				return outside && !isDismissable();
			}
		});
		getContentView().setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				try {
					// The top of pop_layout marks the strip that can close the window. With a top
					// of 300, a release at y 120 dismisses when dismissable is set.
					int paddingTop = getContentView().findViewById(R.id.pop_layout).getTop();
					int y = (int) event.getY();
					if (event.getAction() == MotionEvent.ACTION_UP) {
						if (y < paddingTop && isDismissable()) {
							getPopupWindow().dismiss();
						}
					}
				} catch (Exception e) {
					if (LogSwitch.isLogOn) {
						e.printStackTrace();
					}
				}
				
				// Every touch on the content is consumed, including those inside pop_layout that
				// no child took.
				return true;
			}
		});
	}
	
	private boolean isDismissable() {
		return dismissable;
	}
	
	private PopupWindow getPopupWindow() {
		return popupWindow;
	}
	
	/**
	 * 隐藏pop
	 */
	public void dismiss() {
		if (null != popupWindow && popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
	}
	
	/**
	 * @param contentView the contentView to set
	 */
	public void setContentView(View contentView) {
		this.contentView = contentView;
	}
	

	/**
	 * @return the contentView
	 */
	public View getContentView() {
		return contentView;
	}

	/**
	 * 显示pop
	 */
	public void show() {
		if (null != popupWindow) {
			this.popupWindow.showAtLocation(anchorView, Gravity.BOTTOM, 0, 0);
		}
	}
}
