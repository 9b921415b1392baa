/*
 * Builds the signed-in user's settings screen and runs sign-out. Once the view is inflated,
 * initView attaches click handlers to the layout rows; these open other activities, toggle
 * background push and confirm sign-out. refreshView then picks between a login prompt and the
 * account rows based on AppApplication.UserName, and runs again on resume and whenever the page
 * becomes visible. Sign-out sends a request, and both its success and error callbacks run
 * performSignOut, which wipes the stored password and the local session state. Toggling push
 * blocks sign-out for three seconds through a runnable posted on a Handler, and newInstance keeps
 * one static instance.
 */
package com.welvitor.homecare.fragment;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.peltelin.LogSwitch;
import com.haibison.android.lockpattern.LockPatternActivity;
import com.httpRequestAdapter.HttpAdapterManger;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.talletia.smartrouter.TipDialog;
import com.welvitor.homecare.AppApplication;
import com.welvitor.homecare.R;
import com.welvitor.homecare.activity.FAQActivity;
import com.welvitor.homecare.activity.LoginInfoActivity;
import com.welvitor.homecare.activity.MainActivity;
import com.welvitor.homecare.activity.QQcustomerserviceActivity;
import com.welvitor.homecare.activity.SecurityActivity;
import com.welvitor.homecare.activity.VideoDownloadActivity;
import com.welvitor.homecare.data.Account;
import com.welvitor.homecare.data.DatabaseHelper;
import com.welvitor.homecare.data.MyPreferenceManager;
import com.welvitor.homecare.download.VideoDownloadManager;
import com.welvitor.homecare.activity.AboutActivity;
import com.welvitor.homecare.updataAPK.AppUpdateManager;
import com.welvitor.homecare.utils.EventReporter.MyEventReporter;
import com.welvitor.homecare.utils.ExceptionHandler;
import com.welvitor.homecare.utils.Log.NewLog;
import com.welvitor.homecare.utils.LoginUtils.FreeLoginHelper;
import com.welvitor.homecare.utils.LoginUtils.LoginController;
import com.welvitor.homecare.utils.LoginUtils.LoginUtil;
import com.welvitor.homecare.utils.PushSetting;
import com.welvitor.homecare.utils.Utils;

import java.sql.SQLException;
import java.util.Iterator;
import java.util.List;

import com.welvitor.homecare.utils.DialogUtil;
import lib.zte.homecare.volley.ResponseListener;
import lib.zte.homecare.volley.ZResponse;

/**
 * Acts as its own ResponseListener, so the sign-out request reports back to onSuccess or onError
 * in this class.
 */
public class MineFragment extends Fragment implements ResponseListener {
	public RelativeLayout systemDownloadLayout;
	public RelativeLayout changePwdLayout;
	public RelativeLayout systemLoginInfoLayout;
	public RelativeLayout checkNewLayout;
	public RelativeLayout moreAboutUsLayout;
	public RelativeLayout feedBackLayout;
	public TextView versionText;
	public ToggleButton pushToggle;
	public TextView backUserText;
	public RelativeLayout signOutLayout;
	public LinearLayout loginLayout;
	public LinearLayout notLoginLayout;
	public TextView loginText;
	public View rootView;
	public static final String MINE_FRAGMENT_TAG = MineFragment.class.getSimpleName();
	public Handler handler;
	/**
	 * Set to false while a push setting change is pending; during that time the sign-out row only
	 * shows a wait toast.
	 */
	public boolean canSignout = true;
	/**
	 * Progress dialog that is shown when sign-out is confirmed and dismissed at the start of
	 * performSignOut; it is created in onCreate.
	 */
	public TipDialog tipDialog;
	public static MineFragment instance;
	/**
	 * Request code that startCreateLock passes and onActivityResult checks to recognise the
	 * pattern result.
	 */
	public static final int REQ_CREATE_PATTERN = 1212;
	// Re-enables sign out after the push setting change had time to complete
	public final Runnable pushRunnable = new Runnable() {
		@Override
		public void run() {
			if (!canSignout) {
				setCanSignout(true);
			}
		}
	};

	/**
	 * Runs on both outcomes of the sign-out request, so the local logout completes even when the
	 * server call fails. It dismisses the progress dialog and blanks the saved password of the
	 * matching stored account. It then tears down push, downloads, web cache, app state and the
	 * activity's login state.
	 */
	private void performSignOut() {
		tipDialog.dismiss();
		MainActivity activity = (MainActivity) getActivity();
		if (activity != null) {
			activity.invisibleNewmessageIcon();
		}

		try {
			RuntimeExceptionDao<Account, Integer> accountDao = OpenHelperManager.getHelper(AppApplication.getAppContext(),
					DatabaseHelper.class).getAccountDataDao();

			List<Account> list = accountDao.queryBuilder().query();
			if (!list.isEmpty()) {
				Iterator<Account> iterator = list.iterator();
				while (iterator.hasNext()) {
					Account account = iterator.next();
					String name = account.getName();
					// For a stored name N that Utils.isValidChinaMobile accepts, the comparison
					// uses "0086"+N; other names are compared as stored, and the match ignores
					// case.
					if (Utils.isValidChinaMobile(name))
						name = "0086" + name;
					if (name.equalsIgnoreCase(AppApplication.UserName)) {
						// Only the first matching account changes: its password is blanked and
						// persisted, fingerprint and lock-pattern settings are cleared, and the
						// loop stops.
						account.setPassword("");
						accountDao.update(account);
						MyPreferenceManager.getInstance().clearFingerAndLockPattern();
						break;
					}
				}
			}
		} catch (SQLException e) {
			if(LogSwitch.isLogOn){
				e.printStackTrace();
			}
		}

		// Incoming push is intercepted and all video downloads are stopped before the web cache
		// and app state are cleared.
		MyPreferenceManager.getInstance().setInterceptPush(true);
		VideoDownloadManager.getInstance().stopAll();

		Utils.clearWebviewCache(AppApplication.getAppContext()) ;
		AppApplication.clear();

		// These steps need a live activity and are skipped if the fragment is detached; the
		// free-login account data below is cleared either way.
		if (activity != null) {
      activity.deviceClick(null);
      activity.loginOutClear();
		LoginController.autoController(activity, null, false) ;
		}
		FreeLoginHelper.getInstance().clearUserDataAccount();

	}

	/**
	 * Called from onActivityCreated, once rootView exists and the activity is attached. It looks
	 * up every row, attaches its listener, and ends with refreshView so the first display matches
	 * the login state.
	 */
	private void initView() {
		systemDownloadLayout = (RelativeLayout) rootView.findViewById(R.id.system_download_layout);
		changePwdLayout = (RelativeLayout) rootView.findViewById(R.id.change_pwd);
		systemLoginInfoLayout = (RelativeLayout) rootView.findViewById(R.id.system_login_info);
		versionText = (TextView) rootView.findViewById(R.id.version);
		checkNewLayout = (RelativeLayout) rootView.findViewById(R.id.check_new);
		pushToggle = (ToggleButton) rootView.findViewById(R.id.set_push);
		feedBackLayout = (RelativeLayout) rootView.findViewById(R.id.feed_back);
		moreAboutUsLayout = (RelativeLayout) rootView.findViewById(R.id.more_about_us);

		backUserText = (TextView) rootView.findViewById(R.id.back_user);
		signOutLayout = (RelativeLayout) rootView.findViewById(R.id.signout);
		loginLayout = (LinearLayout) rootView.findViewById(R.id.loginLayout);
		notLoginLayout = (LinearLayout) rootView.findViewById(R.id.notLoginLayout);
		loginText = (TextView) rootView.findViewById(R.id.login);

		systemDownloadLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MyEventReporter.setMyEvent("MyDownload");
				Intent intent = new Intent(getActivity(), VideoDownloadActivity.class);
				startActivity(intent);
			}
		});

		changePwdLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MyEventReporter.setEVENT_MySecuritySetting();
				startActivity(new Intent(getActivity(), SecurityActivity.class));
			}
		});
		systemLoginInfoLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MyEventReporter.setEVENT_MyLastLoginInfo();
				startActivity(new Intent(getActivity(), LoginInfoActivity.class));

			}
		});
		rootView.findViewById(R.id.app_version).setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// Copies "V" plus the installed versionName to the clipboard, the same text
				// refreshView shows. Returning false leaves the long click unconsumed.
				PackageManager packageManager = getActivity().getPackageManager();
				try {
					String version = packageManager.getPackageInfo(getActivity().getPackageName(), 0).versionName;
					Utils.copyTextClip("V" + version);
				} catch (PackageManager.NameNotFoundException e) {
					if(LogSwitch.isLogOn){
						e.printStackTrace();
					}
				}
				return false;
			}

		});
		checkNewLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
		AppUpdateManager.getInstance().checkAppUpdate(getActivity(), AppApplication.getServerInfo().getApp_act(), true) ;
			}
		});

		pushToggle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each toggle blocks sign-out and restarts the 3000 ms timer, so rapid toggles
				// extend the block: taps at 0 s and 2 s re-enable sign-out at 5 s. The new checked
				// state is stored globally before PushSetting applies it.
				setCanSignout(false);
				handler.removeCallbacks(pushRunnable);
				handler.postDelayed(pushRunnable, 3000);
				AppApplication.BackgroundPush = pushToggle.isChecked();
				PushSetting.getInstance(MINE_FRAGMENT_TAG).setPush(AppApplication.BackgroundPush);
							}
		});
		feedBackLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MyEventReporter.setEVENT_MyQQService();
				Intent intent = new Intent(getActivity(), QQcustomerserviceActivity.class);
			     String helpUrl = AppApplication.getServerInfo().getZteQqhelpurl();
				// Uses the server-provided QQ help URL when it is non-empty; otherwise it falls
				// back to a value looked up by key in AppApplication.requestUrl.
				if (helpUrl != null && !helpUrl.isEmpty()) {
					intent.putExtra("url", helpUrl );
				} else {
					intent.putExtra("url", AppApplication.requestUrl.optString("v.ztehome.com.cn/ztesmallqq"));
				}
				startActivity(intent);
			}
		});
		rootView.findViewById(R.id.help_center).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MyEventReporter.setMyEvent("MyHelpCenter");
				Intent mIntent = new Intent(getActivity(), FAQActivity.class);
				mIntent.putExtra("url", AppApplication.getServerInfo().getHelpurl());
				mIntent.putExtra("title", getString(R.string.setting_help_center_title));
				startActivity(mIntent);
			}
		});
		moreAboutUsLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MyEventReporter.setEVENT_MyAboutUs();
				Intent intent = new Intent(getActivity(), AboutActivity.class);
				startActivity(intent);
			}
		});
		signOutLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
            // While a push change is pending, only a toast appears. Otherwise a confirmation
            // dialog opens: OK shows the progress dialog and sends the sign-out request with this
            // fragment as listener, and Cancel does nothing.
            if (!canSignout) {
            	Toast.makeText(AppApplication.getInstance(), R.string.system_setting_wait_tips, Toast.LENGTH_SHORT).show();
            } else {
				DialogUtil.showDialog(getActivity(), getString(R.string.zhc_camera_quit_ensure), null,
						new DialogUtil.Button(getString(R.string.ok), new DialogUtil.ButtonClickListener() {
	
							@Override
							public void onClick() {
								tipDialog.show();
								HttpAdapterManger.getOssxRequest().signOut(new ZResponse("/api/signout", MineFragment.this));
								MyEventReporter.setMyEvent("MyLogout");
							}
						}), new DialogUtil.Button(getString(R.string.cancel), new DialogUtil.ButtonClickListener() {
	
							@Override
							public void onClick() {
	
							}
						}), false);
            }
			}
		});
		refreshView();
	}

	@Override
	public void onError(final String request,final int statusCode) {
		performSignOut() ;

	}

	@Override
	public void onSuccess(String request, Object response) {
		performSignOut() ;
		
	}

	
	/**
	 * Shared instance: the first call creates it and every later call returns the same object
	 * until that fragment is destroyed.
	 */
	public static MineFragment newInstance() {
		
		if (instance == null) {
			instance = new MineFragment();
		}
		return instance;
	}

	/**
	 * Chooses the layout from AppApplication.UserName. An empty name shows the not-logged-in block
	 * with a login link; otherwise the account rows are shown and filled from global state.
	 */
	private void refreshView() {
		 if(TextUtils.isEmpty(AppApplication.UserName)) {
		       loginLayout.setVisibility(View.GONE);
		       notLoginLayout.setVisibility(View.VISIBLE);
		         loginText.setText(LoginUtil.getLoginBuilder((MainActivity)getActivity(), getString(R.string.zhc_not_login_mine), getString(R.string.login)));
		         // LinkMovementMethod is needed for the clickable spans in the login text to react
		         // to taps.
		         loginText.setMovementMethod(LinkMovementMethod.getInstance());
		  } else {
		       loginLayout.setVisibility(View.VISIBLE);
		       notLoginLayout.setVisibility(View.GONE);
				  // The downloads, feedback and help-center rows are hidden in the US version and
				  // shown otherwise.
				  systemDownloadLayout.setVisibility(!Utils.isUSVersion() ? View.VISIBLE : View.GONE);

				try {
					PackageManager manager = getActivity().getPackageManager();
					String version = manager.getPackageInfo(getActivity().getPackageName(), 0).versionName;
					versionText.setText("V" + version);

				} catch (Exception ex) {
					if(LogSwitch.isLogOn){
						ex.printStackTrace();
					}
					// A failed version lookup is logged and passed to ExceptionHandler; the rest
					// of the refresh continues.
					ExceptionHandler.handleError(getActivity(), ex);
				}
				feedBackLayout.setVisibility(!Utils.isUSVersion() ? View.VISIBLE : View.GONE);
				rootView.findViewById(R.id.help_center).setVisibility(!Utils.isUSVersion() ? View.VISIBLE : View.GONE);
			  

				
				backUserText.setText(AppApplication.UserNickName);
				// Syncs the toggle with AppApplication.BackgroundPush, which the toggle's own
				// click handler also writes.
				pushToggle.setChecked(AppApplication.BackgroundPush);
			}
		
	}

	@Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
    if (rootView != null) {

        if (isVisibleToUser) {
        	
        	refreshView();
        }
    }
}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created in onCreate, which runs on the main thread, so pushRunnable later runs on that
		// thread after its delay.
		handler = new Handler() ;
		tipDialog = new TipDialog(getActivity(), "");
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_system_setting, container, false);
		return rootView;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Handles the result of startCreateLock. On RESULT_OK the drawn pattern chars are saved as
		// a string and the lock-pattern flag is set; a cancelled result or any other request code
		// changes nothing.
		if (requestCode == REQ_CREATE_PATTERN) {
			if (resultCode == getActivity().RESULT_OK) {
				char[] pattern = data.getCharArrayExtra(LockPatternActivity.EXTRA_PATTERN);
				NewLog.debug(MINE_FRAGMENT_TAG, "pattern set");
				MyPreferenceManager.getInstance().setHasLockPattern(true);
				MyPreferenceManager.getInstance().setLockPattern(new String(pattern));
				Toast.makeText(AppApplication.getInstance(), R.string.lock_pattern_created, Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initView();
	}

	@Override
	public void onResume() {
		super.onResume();
		refreshView();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clears the shared instance only if it still points to this fragment, so a newer instance
		// is not dropped.
		if (instance == this) {
			instance = null;
		}
	}
	
	public void setCanSignout(boolean b){
		canSignout = b;
	}

	/**
	 * 启动创建手势密码页面
	 */
	public void startCreateLock() {
		// The result comes back to onActivityResult under REQ_CREATE_PATTERN; the "TYPE" extra is
		// passed to LockPatternActivity as true.
		Intent intent = new Intent(LockPatternActivity.ACTION_CREATE_PATTERN, null, getActivity(),
				LockPatternActivity.class);
		intent.putExtra("TYPE", true);
		startActivityForResult(intent, REQ_CREATE_PATTERN);
	}

}
