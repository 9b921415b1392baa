/*
 * Shows a full-width camera navigation panel of a given pixel height. It has buttons for vertical
 * cruise, horizontal cruise, stop and close, plus an auto-tracking toggle. The constructors store
 * their settings, then initView inflates the layout, routes every control's clicks to this object
 * and builds the PopupWindow. In onClick, each cruise button marks itself as the only one
 * selected, unchecks the toggle, passes a code to the listener and reports an event. The window
 * closes whenever the listener returns false.
 */
package com.welvitor.homecare.PopupWindow;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.welvitor.homecare.R;
import com.welvitor.homecare.utils.EventReporter.CAEventReporter;

/**
 * @description	摄像机方向导航pop
 */
public class NavigationPopupWindow implements View.OnClickListener {
	public final Context context;
	public PopupWindow popupWindow;
	/** 上下导航 */
	public TextView upDownButton;
	/** 左右导航 */
	public TextView leftRightButton;
	/** 停止 */
	public TextView stopButton;
	/** 关闭 */
	public ImageView dismissImage;
	/** 自动追踪布局 */
	public LinearLayout autoTrackLayout;
	/** 开关:自动追踪 */
	public ToggleButton trackerToggle;
	public final NavigationListener listener;
	public View contentView;
	public final int popupHeight;
	public final boolean mobileTrackerOn;
	public boolean trackLayoutVisible;

	/**
	 * @param trackerOn
	 *            自动追踪开关的初始状态
	 */
	public NavigationPopupWindow(Context context, int popHeight,
			boolean trackerOn, NavigationListener navigationListener) {
		// This shorter constructor always shows the auto-track row.
		this(context, popHeight, trackerOn, true, navigationListener);
	}

	public NavigationPopupWindow(Context context, int popHeight,
			boolean trackerOn, boolean trackLayoutVisible,
			NavigationListener navigationListener) {
		this.context = context;
		this.listener = navigationListener;
		this.popupHeight = popHeight;
		this.mobileTrackerOn = trackerOn;
		this.trackLayoutVisible = trackLayoutVisible;
		// initView reads the fields assigned above, so it must run after them.
		initView();
	}

	public void initView() {
		contentView = View.inflate(context,
				R.layout.popup_window_navigation, null);
		trackerToggle = (ToggleButton) contentView
				.findViewById(R.id.mobile_tracker);
		// setChecked does not fire the click listener, so the listener is not called during
		// construction.
		trackerToggle.setChecked(mobileTrackerOn);
		trackerToggle.setOnClickListener(this);
		upDownButton = (TextView) contentView
				.findViewById(R.id.up_down_navigation);
		leftRightButton = (TextView) contentView
				.findViewById(R.id.left_right_navigation);
		stopButton = (TextView) contentView.findViewById(R.id.stop_navigation);
		dismissImage = (ImageView) contentView.findViewById(R.id.dismiss_img);
		autoTrackLayout = (LinearLayout) this.contentView
				.findViewById(R.id.autoTrackLayout);

		upDownButton.setOnClickListener(this);
		leftRightButton.setOnClickListener(this);
		stopButton.setOnClickListener(this);
		dismissImage.setOnClickListener(this);

		// The width matches the parent, and the height is the pixel value passed in.
		popupWindow = new PopupWindow(contentView, LayoutParams.MATCH_PARENT,
				popupHeight);
		// A fully transparent background still gives the popup a drawable, which outside-touch
		// dismissal relies on.
		popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
		popupWindow.setFocusable(true);
		// 点击区域消失
		popupWindow.setTouchable(true);
		popupWindow.setOutsideTouchable(true);

		if (!trackLayoutVisible) {
			autoTrackLayout.setVisibility(View.GONE);
		} else {
			autoTrackLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * With NO_GRAVITY and x 0, y is an offset from the top-left of the parent's window.
	 */
	public void show(View parent, int y) {
		if (null != popupWindow) {
			popupWindow.showAtLocation(parent, Gravity.NO_GRAVITY, 0, y);
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.dismiss_img:
			popupWindow.dismiss();
			break;
		case R.id.up_down_navigation:
			upDownButton.setSelected(true);
			leftRightButton.setSelected(false);
			stopButton.setSelected(false);
			// Unchecking here does not call mobileTrackerSwitch, because setChecked fires no
			// click.
			if (trackerToggle.isChecked()) {
				trackerToggle.setChecked(false);
			}

			// The listener receives 7 here, 6 for left-right and 0 for stop, passed through
			// unchanged.
			boolean changed = listener.navigation(7);
			// False from the listener closes the panel; true keeps it open for further choices.
			if (!changed) {
				popupWindow.dismiss();
			}
			// The event is reported whether or not the listener succeeded.
			CAEventReporter.setCameraEvent("CAVerCruise");
			break;
		case R.id.left_right_navigation:
			upDownButton.setSelected(false);
			leftRightButton.setSelected(true);
			stopButton.setSelected(false);
			if (trackerToggle.isChecked()) {
				trackerToggle.setChecked(false);
			}

			boolean changed2 = listener.navigation(6);
			if (!changed2) {
				popupWindow.dismiss();
			}
			CAEventReporter.setCameraEvent("CAHorCruise");
			break;
		case R.id.stop_navigation:
			upDownButton.setSelected(false);
			leftRightButton.setSelected(false);
			stopButton.setSelected(true);
			if (trackerToggle.isChecked()) {
				trackerToggle.setChecked(false);
			}
			boolean changed3 = listener.navigation(0);
			if (!changed3) {
				popupWindow.dismiss();
			}
			CAEventReporter.setCameraEvent("CAStopCruise");
			break;
		case R.id.mobile_tracker:
			// By the time onClick runs, the click has already flipped the toggle, so isChecked
			// gives the requested state.
			boolean toggled = listener.mobileTrackerSwitch(trackerToggle
					.isChecked());
			// On failure the panel closes, but the toggle keeps its flipped state.
			if (!toggled) {
				popupWindow.dismiss();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * @description	摄像机移动监听
	 */
	public interface NavigationListener {
		/**
		 * 摄像机导航状态切换
		 * @param type 方向
		 * @return true:成功
		 */
		public boolean navigation(int type);
		
		/**
		 * 自动追踪开关切换
		 * @param isOpen 是否打开
		 * @return true:成功
		 */
		public boolean mobileTrackerSwitch(boolean isOpen);
	}
}
