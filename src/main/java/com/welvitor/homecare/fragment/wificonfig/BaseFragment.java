/*
 * Provides a shared fragment base that sets up a toolbar header and keeps a process-wide list of
 * views where touches should not start the side-drag gesture. A subclass sets view to its inflated
 * root and then calls initHeadView. That call finds the status bar, toolbar and title views,
 * optionally inflates a menu routed to myOnOptionsItemSelected, and adds a back icon that forwards
 * to the activity's back handling. The static addIgnoredView and isInDisableDirection share
 * ignoredViews across every instance.
 */
package com.welvitor.homecare.fragment.wificonfig;

import android.graphics.Rect;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ValbeTec.camera.resideMenu.DragLayout;
import com.peltelin.LogSwitch;
import com.welvitor.homecare.R;
import com.welvitor.homecare.view.MyStateBar;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class BaseFragment extends Fragment {
	/**
	 * Holds weak references so registered views can be garbage collected without being removed
	 * here; cleared entries are skipped during the check, not pruned.
	 */
	public static final List<WeakReference<View>> ignoredViews = new ArrayList<WeakReference<View>>();
	public View view;
	public Toolbar myToolBar;
	public DragLayout dl;
	public MyStateBar status_bar;
	public ImageButton carmeraSetting;
	public ImageButton homeButton;
	/**
	 * Static, so one value is shared by every instance of every subclass.
	 */
	public static boolean isAddDevice;
	public TextView menuText;

	// 跳转页面标记位
	public boolean toFinish = false;

	public Object userData;

	public static void addIgnoredView(View v) {
		ignoredViews.add(new WeakReference<>(v));
	}

	/**
	 * 判断是否需要触发侧滑事件
	 */
	public static boolean isInDisableDirection(MotionEvent ev) {
		try {
			// One Rect is reused, since getGlobalVisibleRect overwrites it for each view. Any
			// exception in this block makes the method return false, so the gesture stays allowed.
			Rect r = new Rect();
			for (WeakReference<View> view : ignoredViews) {
				if (view.get() != null) {
					view.get().getGlobalVisibleRect(r);
					if (r.contains((int) ev.getX(), (int) ev.getY()))
						return true;
				}
			}
		} catch (Exception e) {
			if (LogSwitch.isLogOn) {
				e.printStackTrace();
			}
		}
		return false;
	}

	public Object getUserData() {
		return userData;
	}

	// 设置HeadView
	public void initHeadView(String title, int OptionsMenu) {
		try {
			// Expects view to already hold the inflated root; if it is null, the
			// NullPointerException is caught below and the header stays unset.
			status_bar = (MyStateBar) view.findViewById(R.id.status_bar);
			myToolBar = (Toolbar) view.findViewById(R.id.myToolBar);
			// Clearing first keeps repeated calls from stacking the same menu items.
			myToolBar.getMenu().clear();

			//////////////////////////////////////////
			// SET MY MENU
			if (OptionsMenu != -1) {
				// Passing -1 skips this block, so the toolbar keeps an empty menu and this call
				// sets no item listener.
				myToolBar
						.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
							@Override
							public boolean onMenuItemClick(MenuItem item) {
								return myOnOptionsItemSelected(item);
							}
						});

				myToolBar.inflateMenu(OptionsMenu);
			}
			//////////////////////////////////////////

			//////////////////////////////////////////
			// SET MY BackIcon
			myToolBar.setNavigationIcon(R.drawable.back_white);
			myToolBar.setNavigationOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						getActivity().onBackPressed();
					} catch (Exception e1) {
						if (LogSwitch.isLogOn) {
							e1.printStackTrace();
						}
					}
				}
			});
			//////////////////////////////////////////

			menuText = (TextView) view.findViewById(R.id.myTitle);
			// menuText is assigned just above because setFragmentTitle does nothing while it is
			// null.
			setFragmentTitle(title);
		} catch (Exception e) {
			if (LogSwitch.isLogOn) {
				e.printStackTrace();
			}
		}
	}

	public boolean isToFinish() {
		return toFinish;
	}

	// 设置标题
	public void setFragmentTitle(String title) {
		if (menuText != null && title != null)
			menuText.setText(title);
	}

	public void setToFinish(boolean toFinish) {
		this.toFinish = toFinish;
	}

	public void setUserData(Object userData) {
		this.userData = userData;
	}

	public String getTitle() {
		return "";
	}

	/**
	 * By default every menu click is consumed by returning true; subclasses override this to act
	 * on items.
	 */
	public boolean myOnOptionsItemSelected(MenuItem item) {
		return true;
	}

	public void reflashFragment() {

	}

	public void setRequestedOrientation() {

	}
}
