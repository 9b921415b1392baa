/*
 * Shows the home screen of one smart lock: whether it is online, its battery and signal levels,
 * and two swipeable pages of recent open records and warning messages, with pull-to-refresh to
 * reload them. Data arrives as a LockMainSet. onResume takes it from the fragment's user data or
 * from the experience-mode sample, and later requests replace it through onSuccess or the
 * requestLockBrief callback. refreshView then publishes the device identity to AppApplication
 * statics and runs refreshAll, which updates status, tab markers and both lists in that order.
 * currentTab, pageViews and the shared pagerAdapter keep the tab row and the ViewPager in step.
 * The overlayShowing flag keeps the low-power or weak-signal overlay and the first-run guide chain
 * from showing together.
 */
package com.talletia.smartlock.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.BounceInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.peltelin.LogSwitch;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.httpRequestAdapter.HttpAdapterManger;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView;
import com.talletia.smartlock.LockUtil;
import com.talletia.smartlock.activity.LockAlarmMessageActivity;
import com.talletia.smartlock.activity.LockOpenRecordActivity;
import com.talletia.smartlock.activity.LockSettingActivity;
import com.talletia.smartlock.adapter.OpenLogAdapter;
import com.talletia.smartlock.adapter.RefrshLockLogListViewMsg;
import com.talletia.smartlock.adapter.WarnMessageAdapter;
import com.talletia.smartlock.request.LockRequestLinks;
import com.talletia.smartrouter.TipDialog;
import com.welvitor.homecare.AppApplication;
import com.welvitor.homecare.R;
import com.welvitor.homecare.activity.FAQActivity;
import com.welvitor.homecare.activity.HomecareActivity;
import com.welvitor.homecare.common.NoticeType;
import com.welvitor.homecare.data.MyPreferenceManager;
import com.welvitor.homecare.dialogManager.DialogManager;
import com.welvitor.homecare.dialogManager.dialogType.SystemNoticeOperator;
import com.welvitor.homecare.entity.DevHost.DevHost;
import com.welvitor.homecare.fragment.wificonfig.BaseFragment;
import com.welvitor.homecare.resideMenu.MyRelativeLayout;
import com.welvitor.homecare.resideMenu.ResideMenuState;
import com.welvitor.homecare.utils.EventReporter.LockEventReporter;
import com.welvitor.homecare.utils.EventReporter.LockHomeEventReporter;
import com.welvitor.homecare.utils.OfficialNoticeUtil;
import com.welvitor.homecare.utils.Utils;
import com.welvitor.homecare.view.guideview.GuideView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import lib.zte.homecare.entity.DevData.Lock.LockCommonEvent;
import lib.zte.homecare.entity.DevData.Lock.LockEventType;
import lib.zte.homecare.entity.DevData.Lock.LockMainSet;
import lib.zte.homecare.entity.DevData.LockOCF.LockMainOCFData;
import lib.zte.homecare.entity.DevHost.ZDevHost;
import lib.zte.homecare.entity.cloud.CloudError;
import lib.zte.homecare.volley.ResponseListener;
import lib.zte.homecare.volley.ZResponse;

/**
 * Implements ResponseListener so the older-API request issued in requestLockInfo reports back
 * through onSuccess and onError.
 */
public class MainLockFragment extends BaseFragment implements ResponseListener {
	public RelativeLayout onlineLayout, offlineLayout;
	public TextView lockStateText, doorLockText, keyLockText, reverseLockText, batteryLevelText, titleText, offlineHelpText;
	public ImageView lockStateImage, batteryLevelImage, batteryImage, signalImage;
	public RelativeLayout openLogLayout, warnMsgLayout;
	public TextView openLogText, warnMsgText, loadMoreText;
	public ImageView openLogSelectedImage, warnSelectedImage;
	/**
	 * After onCreateView this holds the two pager pages, open records at index 0 and warnings at
	 * index 1. These indexes equal TAB_OPEN_LOG and TAB_WARN_MSG, which is why currentTab can be
	 * passed straight to viewPager.setCurrentItem.
	 */
	public final ArrayList<View> pageViews = new ArrayList<View>();
	public View openLogView, warnMessageView;
	/**
	 * Index of the selected tab. Tab clicks and pager swipes both write it, and updateTabState
	 * reads it to decide which marker and text to show.
	 */
	public int currentTab;
	public final static int TAB_OPEN_LOG = 0, TAB_WARN_MSG = 1;
    public TipDialog tipDialog;
	public final static int ITEM_LIMIT=12;
	/** 刷新控件 */
	public PullToRefreshScrollView refreshScrollView;

	/**
	 * Latest lock snapshot, replaced whole by each successful request. It is null from
	 * onCreateView until onResume fills it, and most methods here dereference it without a check.
	 */
	public LockMainSet lockMainSet;

	public OpenLogAdapter openLogAdapter;

	public WarnMessageAdapter warnMessageAdapter;

	/**
	 * Pixel height budget for the visible part of each list. It is computed once in onCreate, and
	 * updateLists uses it to decide how many records fit.
	 */
	public int listHeight;
	public MyRelativeLayout lockView;
    public View newMsgView;
	public ViewPager viewPager;

	public DialogManager dialogManager;
	public OfficialNoticeUtil officialNoticeUtil;
	
	public static BaseFragment newInstance() {
		return new MainLockFragment();
	}
	
    @Override
    public boolean myOnOptionsItemSelected(MenuItem itemBean) {
        if (itemBean.getItemId() == R.id.camer_setting) {
            MyPreferenceManager.getInstance().setLockSetModify(false);
            Intent intent = new Intent(getActivity(), LockSettingActivity.class);
            intent.putExtra("data", lockMainSet.getAllperson());
            getActivity().startActivity(intent);
        }
        return true;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(false);
		tipDialog = new TipDialog(getActivity(), "");
		if (getActivity() instanceof HomecareActivity) {
			((HomecareActivity) getActivity()).setmTintColor(R.color.main_lock_blue);
		}
		// Worked example: with a screen height of 1920 and dip2px giving 150 for 50 and 180 for
		// 60, this is (1920 - 450) * 3 / 4 - 360 = 1102 - 360 = 742 pixels. Integer division
		// truncates at each step.
		listHeight = (AppApplication.screenHeight - Utils.dip2px(getActivity(), 50) * 3) * 3 / 4 - Utils.dip2px(getActivity(), 60) * 2; // 窗口的四分之三减去2个粘性头部
		// Undone in onDestroy. While registered, RefrshLockLogListViewMsg events reach
		// onEventMainThread.
		EventBus.getDefault().register(this);
	}

	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// Reset so that the onResume after a fresh view takes the data handed to the fragment
		// instead of issuing a request with a stale snapshot.
		lockMainSet = null;
		currentTab = TAB_OPEN_LOG;
		view = View.inflate(getActivity(), R.layout.fragment_main_lock, null);
		openLogView = View.inflate(getActivity(), R.layout.item_viewpage_main_lock_open_log, null);
		warnMessageView = View.inflate(getActivity(), R.layout.item_viewpage_main_lock_warn_msg, null);
		// Cleared first so a recreated view does not append to pages left from an earlier one. The
		// order of the two adds fixes the page indexes.
		pageViews.clear();
		pageViews.add(openLogView);
		pageViews.add(warnMessageView);
		refreshScrollView = (PullToRefreshScrollView) view.findViewById(R.id.pull_refresh_scrollview);
		offlineLayout = (RelativeLayout) view.findViewById(R.id.main_lock_offline_layout);
		onlineLayout = (RelativeLayout) view.findViewById(R.id.main_lock_online_layout);
        offlineHelpText = (TextView) view.findViewById(R.id.main_lock_offline_help);
		lockStateImage = (ImageView) view.findViewById(R.id.main_lock_state_img);
		lockStateText = (TextView) view.findViewById(R.id.main_lock_state);
		doorLockText = (TextView) view.findViewById(R.id.main_lock_doorlock);
		keyLockText = (TextView) view.findViewById(R.id.main_lock_keylock);
		reverseLockText = (TextView) view.findViewById(R.id.main_lock_reverselock);
		batteryLevelImage = (ImageView) view.findViewById(R.id.main_lock_battery_level_img);
		batteryImage = (ImageView) view.findViewById(R.id.main_lock_battery_img);
		signalImage = (ImageView) view.findViewById(R.id.main_lock_signal_img);
		batteryLevelText = (TextView) view.findViewById(R.id.main_lock_battery_level);
		openLogLayout = (RelativeLayout) view.findViewById(R.id.main_lock_open_log_layout);
		openLogText = (TextView) view.findViewById(R.id.main_lock_open_log);
		openLogSelectedImage = (ImageView) view.findViewById(R.id.main_lock_open_log_selected_img);
		warnMsgLayout = (RelativeLayout) view.findViewById(R.id.main_lock_warn_msg_layout);
		warnMsgText = (TextView) view.findViewById(R.id.main_lock_warn_msg);
		warnSelectedImage = (ImageView) view.findViewById(R.id.main_lock_warn_selected_msg);
		loadMoreText = (TextView) view.findViewById(R.id.main_lock_load_more);
		lockView = (MyRelativeLayout) view.findViewById(R.id.lockView);
        newMsgView = view.findViewById(R.id.main_lock_new_msg);
		viewPager = (ViewPager) view.findViewById(R.id.main_lock_viewpage);
		titleText = (TextView) view.findViewById(R.id.myTitle);
        BaseFragment.addIgnoredView(myToolBar);
		refreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		refreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
				// Experience mode has no real device, so the spinner is simply stopped. Otherwise
				// the device id that refreshView stored in AppApplication is reloaded.
				if (AppApplication.isExperience) {
			        refreshScrollView.onRefreshComplete();
			    } else {
			        requestLockInfo(AppApplication.deviceId);
			    }
			}
		});
		openLogLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Markers are updated before the pager moves. If the page actually changes,
				// onPageSelected repeats the same update with the same index.
				currentTab = TAB_OPEN_LOG;
				updateTabState();
				viewPager.setCurrentItem(currentTab);
				LockEventReporter.setLockEvent("LockHPOpenRecord");
			}
		});

		warnMsgLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Selecting this tab makes updateTabState mark the newest warning read. A repeat
				// call from onPageSelected sends nothing, because the local flag is already 1 by
				// then.
				currentTab = TAB_WARN_MSG;
				updateTabState();
				viewPager.setCurrentItem(currentTab);
				LockEventReporter.setLockEvent("LockHPWarnMsg");
			}
		});

        offlineHelpText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), FAQActivity.class);
                intent.putExtra("url", AppApplication.requestUrl.optString("help.ztehome.com.cn/help-lock"));
                intent.putExtra("title", getString(R.string.setting_help_center_title));
                startActivity(intent);
            }
        });

		loadMoreText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the full list for whichever tab is current: the open-record screen for tab
				// 0, the alarm-message screen otherwise.
				if (currentTab == TAB_OPEN_LOG) {
					Intent intent = new Intent(getActivity(), LockOpenRecordActivity.class);
					startActivity(intent);
				} else {
					Intent intent = new Intent(getActivity(), LockAlarmMessageActivity.class);
					startActivity(intent);
				}
				LockEventReporter.setLockEvent("LockHPMoreLog");
			}
		});

		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int index) {
				// Keeps currentTab and the tab markers in step when the user swipes instead of
				// tapping a tab.
				currentTab = index;
				updateTabState();
			}
		});
		return view;
	}

	@Override
	public void onDestroy() {
		// Unregisters before clearing pages, so no late event rebinds views of a dying fragment.
		// The DialogManager from the last onResume is torn down here.
		EventBus.getDefault().unregister(this);
		pageViews.clear();
        if (dialogManager != null) {
            dialogManager.destroy();
        }
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Experience mode always uses the sample data. A real device uses the passed-in user data
		// on first show and requests fresh data on later resumes.
		if (AppApplication.isExperience) {
		    lockMainSet = AppApplication.lockExperienceData.getMainSet();
		} else {
			if (lockMainSet == null) {
				lockMainSet = (LockMainSet) getUserData();
			} else {
			    // refreshView below still runs with the old snapshot, so the screen is filled
			    // while this request is in flight.
			    requestLockInfo(lockMainSet.getData().getDeviceId());
			}
		}

		// Needs lockMainSet to be non-null, because refreshView reads it without a check.
		refreshView();

		// One-shot listener: it removes itself on the first layout, then waits 300 ms before
		// trying the settings guide. The guide is skipped if a lock alert overlay is already up,
		// since the overlay's dismissal starts the guide itself.
		warnMsgText.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				warnMsgText.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				warnMsgText.postDelayed(new Runnable() {
					@Override
					public void run() {
						// getView() can be null if the view is gone when the delayed runnable
						// fires. The catch absorbs that, along with a missing menu item view.
						try {
							if (overlayShowing) {
								return;
							} else {
								showSettingGuide(getView().findViewById(R.id.camer_setting));
							}
						} catch (Exception e) {
                            if (LogSwitch.isLogOn) {
                                e.printStackTrace();
                            }
						}
					}
				}, 300);
			}
		});

		// Builds a new DialogManager on each non-experience resume and queues the client-center
		// system notice for the device host's URL, or an empty string when no host is known.
		// Failures, such as user data that is not a LockMainSet, are only logged.
		if (!AppApplication.isExperience) {
			try {
                String deviceId = ((LockMainSet) getUserData()).getData().getDeviceId();
                ZDevHost zDevHost = AppApplication.devHostPresenter.getDevHost(deviceId);
				String noticeUrl = zDevHost != null ? zDevHost.getUrl() : "";
				dialogManager = new DialogManager();
				dialogManager.add(new SystemNoticeOperator(getActivity(),
                        NoticeType.ClientCenter, noticeUrl));
			} catch (Exception e) {
                if (LogSwitch.isLogOn) {
                    e.printStackTrace();
                }
			}
		}
	}

	/**
	 * True while a low-power or weak-signal overlay covers the window. It stops a second overlay
	 * from stacking and stops the settings guide from appearing underneath.
	 */
	public boolean overlayShowing = false;

	/**
	 * Adds a full-window alert over the activity's decor view and drops it in from above the
	 * screen. The view is removed on the first drag, which also starts the settings guide.
	 * lowPower picks the battery layout when true and the weak-signal layout when false.
	 */
	private void showLockAlertOverlay(boolean lowPower) {
		overlayShowing = true;
		// Starts one full display height above its place and ends at rest. Together with the
		// bounce interpolator and 2000 ms duration, this gives the drop-in effect.
		TranslateAnimation mAnim = new TranslateAnimation(0, 0, -getResources().getDisplayMetrics().heightPixels, 0);
		final ViewGroup decorView = (ViewGroup) getActivity().getWindow().getDecorView();
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		final View view = View.inflate(getActivity(), lowPower ? R.layout.dialog_lock_low_power : R.layout.dialog_lock_weak_signal, null);
		view.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Only ACTION_MOVE dismisses the overlay, so a plain tap leaves it up. Clearing
				// overlayShowing before showSettingGuide matters, because the guide check in
				// onResume reads the same flag.
				if (event.getAction() == MotionEvent.ACTION_MOVE) {
					TranslateAnimation mAnim = new TranslateAnimation(0, 0, 0, -getResources().getDisplayMetrics().heightPixels);
					mAnim.setInterpolator(new AccelerateInterpolator());
					mAnim.setDuration(1000);
					mAnim.setFillAfter(true);
					view.setAnimation(mAnim);
					mAnim.startNow();
					decorView.removeView(view);
					overlayShowing = false;
					showSettingGuide(getView().findViewById(R.id.camer_setting));
				}
				// Returning true for every event keeps touches from reaching the screen beneath
				// while the overlay is up.
				return true;
			}
		});
		// Added to the decor view rather than the fragment layout, so the overlay also covers the
		// toolbar.
		decorView.addView(view, params);
		mAnim.setInterpolator(new BounceInterpolator());
		mAnim.setDuration(2000);
		mAnim.setFillAfter(true);
		view.setAnimation(mAnim);
		mAnim.startNow();
	}

	private void refreshView() {
		// Publishes the current device to AppApplication statics. Pull-to-refresh, updateDevHost
		// and the old-API read-flag request read them back from there.
		AppApplication.deviceId = lockMainSet.getData().getDeviceId();
		AppApplication.proxyId = lockMainSet.getData().getProxyId();
		AppApplication.lockCommonSet = lockMainSet.getData();
		AppApplication.hostCommonSet = lockMainSet.getHostData();
		ZDevHost zDevHost = AppApplication.devHostPresenter.getDevHost(AppApplication.deviceId);
		// Uses the device host's name as the title, and falls back to the default lock title when
		// there is no host or the name is empty.
		String title = zDevHost != null ? zDevHost.getName() : "";
		initHeadView(
				TextUtils.isEmpty(title) ? getString(R.string.smartlock_main_lock_title) : title,
				MyPreferenceManager.getInstance().isLockSetModify() ? R.menu.menu_new_camer_setting : R.menu.menu_camer_setting);
		// Experience mode is opened as a separate screen, so it gets a back arrow that finishes
		// the activity and the sample's name as the title.
		if (AppApplication.isExperience) {
            titleText.setText(AppApplication.lockExperienceData.getName());
            myToolBar.setNavigationIcon(R.drawable.back_white);
            myToolBar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().finish();
                }
            });
		}
        myToolBar.setBackgroundColor(getResources().getColor(R.color.main_lock_blue));
        menuText.setTextColor(getResources().getColor(com.lzy.okserver.R.color.white));
		// Must run after the statics above are set, because updateDevHost looks the host up by
		// AppApplication.deviceId.
		refreshAll();
	}
	
	/**
	 * Shared end of any load: it hides the tip dialog and stops the pull-to-refresh spinner. It is
	 * called on errors, on new-API failure and when list events arrive.
	 */
	private void finishRefreshing() {
        tipDialog.dismiss();
		refreshScrollView.onRefreshComplete();
	}

	/**
	 * Called on the main thread for each RefrshLockLogListViewMsg, and it also ends the refresh
	 * spinner. Type 0 rebinds the open-record grid and type 1 the warning grid; any other type
	 * only resets the pager. It relies on the adapters already created by updateLists.
	 */
	public void onEventMainThread(RefrshLockLogListViewMsg msg) {
	    finishRefreshing();
		if (msg.getType() == 0) {
			StickyGridHeadersGridView gridView = (StickyGridHeadersGridView) openLogView.findViewById(R.id.content_grid);
			gridView.setHeadersIgnorePadding(true);
			gridView.setCanHeadDispach(false);
			gridView.setLinePaddingLeft(Utils.dip2px(getActivity(), 10));
			gridView.setLinePaddingTop(Utils.dip2px(getActivity(), 15));
			// An empty adapter shows the page's empty layout and hides the grid, so the page never
			// shows a blank grid.
			if (openLogAdapter.getMlist().isEmpty()) {
				openLogView.findViewById(R.id.main_lock_empty_layout).setVisibility(View.VISIBLE);
				gridView.setVisibility(View.GONE);
			} else {
				openLogView.findViewById(R.id.main_lock_empty_layout).setVisibility(View.GONE);
				gridView.setVisibility(View.VISIBLE);
			}
			gridView.setAdapter(openLogAdapter);
			pageViews.set(0, openLogView);
		} else if (msg.getType() == 1) {
			StickyGridHeadersGridView gridView = (StickyGridHeadersGridView) warnMessageView.findViewById(R.id.content_grid);
			gridView.setHeadersIgnorePadding(true);
			gridView.setCanHeadDispach(false);
			gridView.setLinePaddingLeft(Utils.dip2px(getActivity(), 10));
			gridView.setLinePaddingTop(Utils.dip2px(getActivity(), 15));
			if (warnMessageAdapter.getMlist().isEmpty()) {
				warnMessageView.findViewById(R.id.main_lock_empty_layout).setVisibility(View.VISIBLE);
				gridView.setVisibility(View.GONE);
			} else {
				warnMessageView.findViewById(R.id.main_lock_empty_layout).setVisibility(View.GONE);
				gridView.setVisibility(View.VISIBLE);
			}
			gridView.setAdapter(warnMessageAdapter);
			pageViews.set(1, warnMessageView);
		}

		// Setting the adapter again rebuilds the pages, and setCurrentItem then restores the
		// selected tab, which would otherwise go back to the first page.
		viewPager.setAdapter(pagerAdapter);
		viewPager.setCurrentItem(currentTab);
	}

	/**
	 * Serves the prebuilt views in pageViews instead of inflating pages. Each view is its own key
	 * object, which is why isViewFromObject compares identity.
	 */
	public final PagerAdapter pagerAdapter = new PagerAdapter() {
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(pageViews.get(position));
		}

		@Override
		public int getCount() {
			return pageViews.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(pageViews.get(position));
			return pageViews.get(position);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	};

	/**
	 * Shows either the online panel, with state, battery and signal, or the offline panel with its
	 * own colours. It reports power and online state to the event reporter. A low reading pops the
	 * matching alert overlay at most once per device id for as long as AppApplication's maps keep
	 * that id.
	 */
	private void updateLockStatus() {
		if(lockMainSet==null){
			return;
		}
		// Status 1 means online. Every other value takes the offline branch.
		if (lockMainSet.getData().getStatus() == 1) {
			lockStateImage.setImageResource(LockUtil.getLockPicResoureId(lockMainSet.getData()));
			lockStateText.setText(LockUtil.getLockState(lockMainSet.getData()));
            onlineLayout.setVisibility(View.VISIBLE);
            offlineLayout.setVisibility(View.GONE);
			warnMsgLayout.setBackgroundColor(getResources().getColor(R.color.main_lock_open_log));
			openLogLayout.setBackgroundColor(getResources().getColor(R.color.main_lock_open_log));
			// Power arrives as text. A value that cannot be parsed counts as 0, so it also takes
			// the low-power path below.
			int power = 0;
			try {
				power = Integer.parseInt(lockMainSet.getData().getPower());
			} catch (Exception e) {
                if (LogSwitch.isLogOn) {
                    e.printStackTrace();
                }
				power = 0;
			}
			int power_level = 0;
			// Battery level mapping: 0 to 20 gives 0, 21 to 49 gives 1, 50 to 89 gives 2, and 90
			// or more gives 3. For example, 35 gives image level 1 and 95 gives level 3.
			if (power <= 20) {
			    // Marking the device in lockLowPower before showing ensures later refreshes skip
			    // the overlay. It is skipped entirely while another overlay is up, and then the
			    // device stays unmarked.
			    if (!overlayShowing && !AppApplication.lockLowPower.containsKey(lockMainSet.getData().getDeviceId())) {
			        AppApplication.lockLowPower.put(lockMainSet.getData().getDeviceId(), true);
			        showLockAlertOverlay(true);
			    }
				power_level = 0;
			} else if (power >= 90) {
				power_level = 3;
			} else if (power >= 50) {
				power_level = 2;
			} else {
				power_level = 1;
			}
			batteryImage.setImageLevel(power_level);
			int signal = lockMainSet.getData().getLinkQuality();
			int signal_level = 0;
			// Signal mapping: 20 or less gives 0 and may raise the weak-signal overlay. 21 to 39
			// gives 1, 40 to 59 gives 2, 60 to 74 gives 3, 75 to 89 gives 4, and 90 or more gives
			// 5. For example, 70 gives level 3.
			if (signal <= 20) {
			    if (!overlayShowing && !AppApplication.lockWeakSignal.containsKey(lockMainSet.getData().getDeviceId())) {
	                AppApplication.lockWeakSignal.put(lockMainSet.getData().getDeviceId(), true);
	                showLockAlertOverlay(false);
			    }
				signal_level = 0;
			} else if (signal >= 90) {
				signal_level = 5;
			} else if (signal >= 75) {
				signal_level = 4;
			} else if (signal >= 60) {
				signal_level = 3;
			} else if (signal >= 40) {
				signal_level = 2;
			} else {
				signal_level = 1;
			}
			signalImage.setImageLevel(signal_level);
			try {
				// The device id comes from the fragment's user data rather than the current
				// snapshot. If that data is missing or of another type, the report is skipped and
				// only logged.
				LockHomeEventReporter.setEVENT_LHElectricity(((LockMainSet)getUserData()).getData().getDeviceId(), power);
			} catch (Exception e) {
                if (LogSwitch.isLogOn) {
                    e.printStackTrace();
                }
			}
		} else {
            onlineLayout.setVisibility(View.GONE);
            offlineLayout.setVisibility(View.VISIBLE);
			warnMsgLayout.setBackgroundColor(getResources().getColor(R.color.main_lock_offline_open_log));
			openLogLayout.setBackgroundColor(getResources().getColor(R.color.main_lock_offline_open_log));
		}
		try {
			// Reported for both online and offline, as a boolean of status == 1.
			LockHomeEventReporter.setEVENT_LHState(((LockMainSet)getUserData()).getData().getDeviceId(), lockMainSet.getData().getStatus() == 1);
		} catch (Exception e) {
            if (LogSwitch.isLogOn) {
                e.printStackTrace();
            }
		}
		
	}

	/**
	 * Moves the selection marker and the more-link text to currentTab and manages the unread dot
	 * for the newest warning. Both branches dereference lockMainSet, so it must be set before tab
	 * clicks or swipes arrive.
	 */
	private void updateTabState() {
		if (currentTab == TAB_OPEN_LOG) {
			openLogSelectedImage.setVisibility(View.VISIBLE);
			warnSelectedImage.setVisibility(View.GONE);
            // A flag of 0 on the first warning means unread, and only that first entry decides
            // whether the dot shows on the open-record tab.
            if (!lockMainSet.getWarning().isEmpty()) {
                newMsgView.setVisibility(lockMainSet.getWarning().get(0).getFlag() == 0 ? View.VISIBLE : View.GONE);
            }
			loadMoreText.setText(getString(R.string.smartlock_main_lock_more_open_log));
		} else {
			openLogSelectedImage.setVisibility(View.GONE);
			warnSelectedImage.setVisibility(View.VISIBLE);
            // Viewing the warning tab always hides the dot.
            newMsgView.setVisibility(View.GONE);
			if (!lockMainSet.getWarning().isEmpty() && lockMainSet.getWarning().get(0).getFlag() == 0) {
			    // Experience mode skips the server call but still clears the flag locally below.
			    if (!AppApplication.isExperience) {
			        if (LockRequestLinks.isNewApi(lockMainSet.getData().getDeviceId())) {
			            JsonObject body = new JsonObject();
			            // New-API body: actionType 1 plus an alarmEvent array holding just the
			            // newest warning's event id. The null callback means the result is not
			            // handled.
			            body.addProperty("actionType", 0x01);
			            JsonArray array = new JsonArray();
			            array.add(lockMainSet.getWarning().get(0).getEventId());
			            body.add("alarmEvent", array);
			            LockRequestLinks.setLockReadFlag(lockMainSet.getData().getDeviceId(), body, null);
		            } else {
	                    // The older API identifies the warning by its creation time sent as a
	                    // string, and uses the device and proxy ids stored by refreshView.
	                    HttpAdapterManger.getLockRequest().setWarnReadFlag(AppApplication.devHostPresenter.getDevHost(AppApplication.deviceId), AppApplication.proxyId, lockMainSet.getWarning().get(0).getCtime() + "", new ZResponse<>("/api/readflag", null));
		            }
			    }
				// Setting the local flag to 1 stops repeat requests on later tab switches and
				// keeps the dot hidden until new data arrives.
				lockMainSet.getWarning().get(0).setFlag(1);
			}
			loadMoreText.setText(getString(R.string.smartlock_main_lock_more_warn_message));
		}
	}

	@Override
	public void onError(String tag, int statusCode) {
        // Only ends the loading state. The screen keeps its previous data.
        finishRefreshing();
	}

	@Override
	public void onSuccess(String tag, Object response) {
        // The dialog is dismissed here, but the refresh spinner is left running unless
        // onDataLoaded or a list event stops it.
        tipDialog.dismiss();
		try {
			// A response that is not a LockMainSet throws ClassCastException, which is only
			// logged, so the old snapshot stays.
			lockMainSet = (LockMainSet) response;
			onDataLoaded();
		} catch (Exception e) {
            if (LogSwitch.isLogOn) {
                e.printStackTrace();
            }
		}
	}

	/**
	 * Common end of both request paths: it redraws everything from the new snapshot.
	 */
	private void onDataLoaded() {
		refreshView();
		// With both lists empty no grid is filled, so the spinner is stopped here directly.
		// Otherwise it stops when a list event reaches onEventMainThread.
		if (lockMainSet.getCommon().isEmpty() && lockMainSet.getWarning().isEmpty()) {
			refreshScrollView.onRefreshComplete();
		}
	}

	private void requestLockInfo(String deviceId) {
	    // LockRequestLinks decides per device which backend serves it. Both paths pass 8 and
	    // finish in onDataLoaded on success.
	    if (LockRequestLinks.isNewApi(deviceId)) {
	        requestLockBrief(deviceId);
	    } else {
	        HttpAdapterManger.getLockRequest().getLockDevice(AppApplication.devHostPresenter.getDevHost(deviceId), 8, new ZResponse<LockMainSet>("/api/lockinfo/v2", this));
	    }
    }
	
	private void requestLockBrief(String deviceId) {
        LockRequestLinks.getLockBrief(deviceId, "8", new LockRequestLinks.ResponseResult() {
            @Override
            public void success(Object data) {
                // The new API wraps the snapshot in LockMainOCFData, so it is unwrapped before the
                // shared onDataLoaded.
                lockMainSet = ((LockMainOCFData) data).getLockMainSet();
                onDataLoaded();
            }
            
            @Override
            public void fail(CloudError error) {
                finishRefreshing();
            }
        });
    }

	/**
	 * Rebuilds both list pages from the snapshot with fresh adapters. Each list is first numbered
	 * into date sections, then cut so its rows fit listHeight. A single item gets a placeholder
	 * row, and empty adapters swap the grid for the empty layout. It mutates the snapshot's lists
	 * by writing section numbers and appending placeholders.
	 */
	private void updateLists() {
	    StickyGridHeadersGridView gridView = (StickyGridHeadersGridView) openLogView.findViewById(R.id.content_grid);
	    gridView.setHeadersIgnorePadding(true);
	    gridView.setCanHeadDispach(false);
	    gridView.setLinePaddingLeft(Utils.dip2px(getActivity(), 10));
	    gridView.setLinePaddingTop(Utils.dip2px(getActivity(), 15));
	    openLogAdapter = new OpenLogAdapter(getActivity());
	    if (lockMainSet != null && !lockMainSet.getCommon().isEmpty()) {
	        // 按日期计算分组Section
	        int logSize = lockMainSet.getCommon().size();
	        // Neighbours are compared by head date, case-insensitively, and a new number starts at
	        // each change. For example, dates A, A, B, C, C give sections 1, 1, 2, 3, 3.
	        int section = 1;
	        lockMainSet.getCommon().get(0).setSection(section);
	        for (int i = 0; i < logSize; ++i) {
	            int next = i + 1;
	            if (next < logSize) {
	                if (lockMainSet.getCommon().get(i).getHeadDate().equalsIgnoreCase(lockMainSet.getCommon().get(next).getHeadDate())) {
	                    lockMainSet.getCommon().get(next).setSection(section);
	                } else {
	                    lockMainSet.getCommon().get(next).setSection(++section);
	                }
	            }
	        }
	        int openLogItemHeight, sectionHeight;
	        // A lone record gets a placeholder entry dated exactly one day earlier, since 24 *
	        // 3600000 ms is 86,400,000 ms, so the list shows two rows. The placeholder's nickname
	        // carries the empty-record tip.
	        if (1 == logSize) {
	            LockCommonEvent tempData = new LockCommonEvent();
	            tempData.setFakeData(true);
	            tempData.setCtime(lockMainSet.getCommon().get(0).getCtime() - 24 * 3600000);
	            LockEventType lockEventType = new LockEventType();
	            lockEventType.setNickName(getString(R.string.smartlock_open_record_empty_tip));
	            tempData.setParams(lockEventType);
	            // Appended to the snapshot's own list, so the snapshot now holds two entries.
	            lockMainSet.getCommon().add(tempData);
	            openLogAdapter.addMlist(lockMainSet.getCommon());
	        } else if (logSize >= 3) {
	            openLogItemHeight = Utils.dip2px(getActivity(), 50);
	            sectionHeight = Utils.dip2px(getActivity(), 30);
	            int count = (listHeight - sectionHeight) / openLogItemHeight;
	            if (logSize < count) {
	                // When every record fits the first guess, the last record's section decides
	                // the header space. For example, 3 records all in section 1 give (742 - 90) /
	                // 150 = 4, which the clamp below cuts to 3.
	                count = (listHeight - lockMainSet.getCommon().get(logSize - 1).getSection() * sectionHeight) / openLogItemHeight;
	            } else {
	                count = (listHeight - lockMainSet.getCommon().get(count - 1).getSection() * sectionHeight) / openLogItemHeight;
	            }
	            // The clamp keeps subList inside the list when the computed count exceeds the
	            // number of records.
	            openLogAdapter.addMlist(lockMainSet.getCommon().subList(0, count <= logSize ? count : logSize));
	        } else {
	            // Exactly two records are shown as they are, without a height check.
	            openLogAdapter.addMlist(lockMainSet.getCommon());
	        }
	        // The person list is copied only into an empty adapter list. Each call here makes a
	        // new adapter, so it is filled once per rebuild.
	        if (openLogAdapter.getPersons().isEmpty() && !lockMainSet.getAllperson().isEmpty()) {
	            openLogAdapter.getPersons().addAll(lockMainSet.getAllperson());
	        }
	    }
	    if (openLogAdapter.getMlist().isEmpty()) {
	        openLogView.findViewById(R.id.main_lock_empty_layout).setVisibility(View.VISIBLE);
	        gridView.setVisibility(View.GONE);
	    } else {
	        openLogView.findViewById(R.id.main_lock_empty_layout).setVisibility(View.GONE);
	        gridView.setVisibility(View.VISIBLE);
	    }
	    gridView.setAdapter(openLogAdapter);
	    pageViews.set(0, openLogView);
	    StickyGridHeadersGridView warnGirdView = (StickyGridHeadersGridView) warnMessageView.findViewById(R.id.content_grid);
	    warnGirdView.setHeadersIgnorePadding(true);
	    warnGirdView.setCanHeadDispach(false);
	    warnGirdView.setLinePaddingLeft(Utils.dip2px(getActivity(), 10));
	    warnGirdView.setLinePaddingTop(Utils.dip2px(getActivity(), 15));
	    warnMessageAdapter = new WarnMessageAdapter(getActivity());
	    // Warnings follow the same sectioning, placeholder and height-fitting rules as open
	    // records above, using the warning empty tip for the placeholder.
	    if (lockMainSet != null && !lockMainSet.getWarning().isEmpty()) {
	        // 按日期计算分组Section
	        int warnSize = lockMainSet.getWarning().size();
	        int section = 1;
	        lockMainSet.getWarning().get(0).setSection(section);
	        for (int i = 0; i < warnSize; ++i) {
	            int next = i + 1;
	            if (next < warnSize) {
	                if (lockMainSet.getWarning().get(i).getHeadDate().equalsIgnoreCase(lockMainSet.getWarning().get(next).getHeadDate())) {
	                    lockMainSet.getWarning().get(next).setSection(section);
	                } else {
	                    lockMainSet.getWarning().get(next).setSection(++section);
	                }
	            }
	        }
	        int openLogItemHeight, sectionHeight;
	        if (1 == warnSize) {
	            LockCommonEvent tempData = new LockCommonEvent();
	            tempData.setFakeData(true);
	            tempData.setCtime(lockMainSet.getWarning().get(0).getCtime() - 24 * 3600000);
	            LockEventType lockEventType = new LockEventType();
	            lockEventType.setNickName(getString(R.string.smartlock_warn_messages_empty_tip));
	            tempData.setParams(lockEventType);
	            lockMainSet.getWarning().add(tempData);
	            // Adds straight to the adapter's backing list instead of through addMlist.
	            warnMessageAdapter.getMlist().addAll(lockMainSet.getWarning());
	        } else if (warnSize >= 3) {
	            openLogItemHeight = Utils.dip2px(getActivity(), 50);
	            sectionHeight = Utils.dip2px(getActivity(), 30);
	            int count = (listHeight - sectionHeight) / openLogItemHeight;
	            if (warnSize < count) {
	                count = (listHeight - lockMainSet.getWarning().get(warnSize - 1).getSection() * sectionHeight) / openLogItemHeight;
	            } else {
	                count = (listHeight - lockMainSet.getWarning().get(count - 1).getSection() * sectionHeight) / openLogItemHeight;
	            }
	            warnMessageAdapter.addMlist(lockMainSet.getWarning().subList(0, count <= warnSize ? count : warnSize));
	        } else {
	            warnMessageAdapter.addMlist(lockMainSet.getWarning());
	        }
	        if (warnMessageAdapter.getPersons().isEmpty() && !lockMainSet.getAllperson().isEmpty()) {
	            warnMessageAdapter.getPersons().addAll(lockMainSet.getAllperson());
	        }
	    }
	    
	    if (warnMessageAdapter.getMlist().isEmpty()) {
	        warnMessageView.findViewById(R.id.main_lock_empty_layout).setVisibility(View.VISIBLE);
	        warnGirdView.setVisibility(View.GONE);
	    } else {
	        warnMessageView.findViewById(R.id.main_lock_empty_layout).setVisibility(View.GONE);
	        warnGirdView.setVisibility(View.VISIBLE);
	    }
	    warnGirdView.setAdapter(warnMessageAdapter);
	    pageViews.set(1, warnMessageView);
	    // The pager is reset after both pages are rebound, and currentTab restores the selected
	    // page.
	    viewPager.setAdapter(pagerAdapter);
	    viewPager.setCurrentItem(currentTab);
	}

    /**
     * Second guide in the chain. It points left at the battery and signal area and, once tapped,
     * moves on to the more-records guide. It is shown only once per key.
     */
    private void showLevelGuide(final View targetView) {
        // The key includes the localized guide text, so the shown state is stored separately for
        // each text.
        String key = "levelNavigation" + getString(R.string.zhc_navigation_lock_signal_eletric_level);
        if (GuideView.hasShown(AppApplication.getInstance(), key)) {
            return;
        }
        LinearLayout guideLayout = new LinearLayout(targetView.getContext());
        guideLayout.setOrientation(LinearLayout.VERTICAL);
        guideLayout.setGravity(Gravity.RIGHT);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Utils.dip2px(180.0F), ViewGroup.LayoutParams.WRAP_CONTENT);
        guideLayout.setLayoutParams(params);
        ImageView imageView = new ImageView(targetView.getContext());
        imageView.setImageResource(R.drawable.camera_boot_page_arrow_l);
        guideLayout.addView(imageView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        TextView textView = new TextView(targetView.getContext());
        textView.setText(getString(R.string.zhc_navigation_lock_signal_eletric_level));
        textView.setGravity(Gravity.RIGHT);
        textView.setSingleLine(false);
        textView.setTextColor(AppApplication.getInstance().getResources().getColor(com.lzy.okserver.R.color.white));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        guideLayout.addView(textView, params);
        new GuideView.Builder(getActivity())
                .setTargetView(targetView)
                .setCustomGuideView(guideLayout)
                .setDirction(GuideView.Direction.LEFT)
                .setShape(GuideView.MyShape.DOUBLELLIPSE)
                .setBgColor(AppApplication.getInstance().getResources().getColor(R.color.shadow))
                .setModel(0)
                .setOnclickExit(true)
                .setOnclickListener(new GuideView.OnClickCallback() {
                    @Override
                    public void onClickedGuideView() {
                        showMoreRecordGuide(loadMoreText);
                    }
                })
                .build()
                .showOnce(key);
    }

    /**
     * First guide in the chain, pointing at the settings menu item. It only runs for the user's
     * first added lock and when this key has not been shown. The first-add state is recorded
     * before building the view, so a failure below still keeps it from coming back.
     */
    private void showSettingGuide(View targetView) {
        String key = "lockSettingNavigation" + getString(R.string.zhc_navigation_lock_set);
        if (!GuideView.isFirstAddLock(AppApplication.getInstance(), AppApplication.UserName)
                || GuideView.hasShown(AppApplication.getInstance(), key)) {
            return;
        }
        GuideView.setAddLockState(AppApplication.getInstance(), AppApplication.UserName);
        LinearLayout guideLayout = new LinearLayout(targetView.getContext());
        guideLayout.setOrientation(LinearLayout.VERTICAL);
        guideLayout.setGravity(Gravity.RIGHT);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Utils.dip2px(180.0F), ViewGroup.LayoutParams.WRAP_CONTENT);
        guideLayout.setLayoutParams(params);
        ImageView imageView = new ImageView(targetView.getContext());
        imageView.setImageResource(R.drawable.camera_boot_page_arrow_l);
        guideLayout.addView(imageView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        TextView textView = new TextView(targetView.getContext());
        textView.setText(getString(R.string.zhc_navigation_lock_set));
        textView.setGravity(Gravity.RIGHT);
        textView.setSingleLine(false);
        textView.setTextColor(AppApplication.getInstance().getResources().getColor(com.lzy.okserver.R.color.white));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        guideLayout.addView(textView, params);
        new GuideView.Builder(getActivity())
                .setTargetView(targetView)
                .setCustomGuideView(guideLayout)
                .setDirction(GuideView.Direction.LEFT)
                .setShape(GuideView.MyShape.DOUBLELLIPSE)
                .setBgColor(AppApplication.getInstance().getResources().getColor(R.color.shadow))
                .setModel(0)
                .setOnclickExit(true)
                .setOnclickListener(new GuideView.OnClickCallback() {
                    @Override
                    public void onClickedGuideView() {
                        // The level guide appears only for an online lock, because the battery and
                        // signal area is visible only in the online layout. An offline lock skips
                        // straight to the more-records guide.
                        if (lockMainSet.getData().getStatus() == 0x01) {
                            showLevelGuide(view.findViewById(R.id.main_lock_level_layout));
                        } else {
                            showMoreRecordGuide(loadMoreText);
                        }
                    }
                })
                .build()
                .showOnce(key);
    }

    /**
     * Last guide in the chain, pointing up at the more link with the text above an arrow. Its
     * click callback does nothing, so the chain ends here.
     */
    private void showMoreRecordGuide(View targetView) {
        String key = "moreRecordNavigation" + getString(R.string.zhc_navigation_lock_more_record);
        if (GuideView.hasShown(AppApplication.getInstance(), key)) {
            return;
        }
        LinearLayout guideLayout = new LinearLayout(targetView.getContext());
        guideLayout.setOrientation(LinearLayout.VERTICAL);
        guideLayout.setGravity(Gravity.LEFT);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Utils.dip2px(180.0F), ViewGroup.LayoutParams.WRAP_CONTENT);
        guideLayout.setLayoutParams(params);
        TextView textView = new TextView(targetView.getContext());
        textView.setText(getString(R.string.zhc_navigation_lock_more_record));
        textView.setGravity(Gravity.LEFT);
        textView.setSingleLine(false);
        textView.setTextColor(AppApplication.getInstance().getResources().getColor(com.lzy.okserver.R.color.white));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        guideLayout.addView(textView, params);
        ImageView imageView = new ImageView(targetView.getContext());
        imageView.setImageResource(R.drawable.camera_boot_page_arrow_r);
        // The right-pointing arrow is rotated half a turn to point back toward the target.
        imageView.setRotation(180);
        LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        imageParams.leftMargin = Utils.dip2px(40.0F);
        guideLayout.addView(imageView, imageParams);
        new GuideView.Builder(getActivity())
                .setTargetView(targetView)
                .setCustomGuideView(guideLayout)
                .setDirction(GuideView.Direction.TOP)
                .setShape(GuideView.MyShape.DOUBLELLIPSE)
                .setBgColor(AppApplication.getInstance().getResources().getColor(R.color.shadow))
                .setModel(0)
                .setOffset(-Utils.dip2px(40.0F), -Utils.dip2px(60.0F))
                .setOnclickExit(true)
                .setOnclickListener(new GuideView.OnClickCallback() {
                    @Override
                    public void onClickedGuideView() {
                    }
                })
                .build()
                .showOnce(key);
    }

	/**
	 * Both modes update status, tab markers and lists in the same order. Only real devices also
	 * push the snapshot to their device host first.
	 */
	private void refreshAll() {
	    if (AppApplication.isExperience) {
	        updateLockStatus();
	        updateTabState();
	        updateLists();
	    } else {
	        updateDevHost();
	        updateLockStatus();
	        updateTabState();
	        updateLists();
	    }
	}

	/**
	 * Hands the new snapshot and the OK menu state to the device host found by the published
	 * device id. Nothing happens when no host is found.
	 */
	private void updateDevHost() {
		DevHost devHost = AppApplication.devHostPresenter.getDevHost(AppApplication.deviceId);
		if (devHost != null) {
			devHost.updata(lockMainSet, ResideMenuState.RESIDE_MENU_STATE_OK);
		}
	}
}
