/*
 * Shows a simpler Mine page: the user's masked nickname or a login link, rows for downloads, help
 * center and settings, and a dot that flags pending security or privacy items. initView runs after
 * the activity is created, routes the rows to this fragment's onClick and then calls refreshView.
 * refreshView runs again on resume and whenever the page becomes visible. maskUserName picks a
 * masking rule from the form of AppApplication.UserName, and newInstance keeps one static instance
 * that onDestroy clears.
 */
package com.welvitor.homecare.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.haibison.android.lockpattern.LockPatternActivity;
import com.welvitor.homecare.AppApplication;
import com.welvitor.homecare.R;
import com.welvitor.homecare.activity.FAQActivity;
import com.welvitor.homecare.activity.MainActivity;
import com.welvitor.homecare.activity.SystemSettingActivity;
import com.welvitor.homecare.activity.VideoDownloadActivity;
import com.welvitor.homecare.data.MyPreferenceManager;
import com.welvitor.homecare.download.VideoDownloadManager;
import com.welvitor.homecare.privacy.PrivacyManager;
import com.welvitor.homecare.utils.EventReporter.MyEventReporter;
import com.welvitor.homecare.utils.LoginUtils.LoginUtil;
import com.welvitor.homecare.utils.Utils;

public class MineFragmentNew extends Fragment implements View.OnClickListener{
	public TextView userNameText ;
	public RelativeLayout systemDownloadLayout;
	public RelativeLayout moreAboutUsLayout;
	public View view;
	public static MineFragmentNew mineFragment;
	public static final String MINE_FRAGMENT_NEW_TAG = MineFragmentNew.class.getSimpleName();
	public LinearLayout loginLayout;
	public LinearLayout notLoginLayout;
	public LinearLayout userLayout ;


	public ImageView settingDot;

	/**
	 * The rule depends on the login name, not on the given name. If UserName starts with "0086",
	 * digits are masked, e.g. "12345678901" becomes "123*****901". If UserName contains "@", the
	 * given name is masked by length and the part of UserName from "@" onward is appended, e.g.
	 * "a" becomes "*", "abcd" becomes "**cd" and "abcdefg" becomes "abc******". In all other
	 * cases, including a null UserName or a name the pattern doesn't match, the name is returned
	 * unchanged.
	 */
	private String maskUserName(String userName){
		String name = AppApplication.UserName;
		
		if (name != null) {
			if (name.startsWith("0086")) {
				userName = userName.replaceAll("(\\d{3})\\d{5}(\\w{3})","$1*****$2");
			} else if(AppApplication.UserName.contains("@")){
				String suffix = AppApplication.UserName;
				if(userName.length() <=1){
					suffix = suffix.substring(suffix.indexOf("@"));
					userName = "*";
				}else if(userName.length() <=5){
					suffix = suffix.substring(suffix.indexOf("@")); 
					userName = userName.replaceAll("\\w{2}(\\w*)","**$1");
				}else{
					suffix = suffix.substring(suffix.indexOf("@")); 
					userName = userName.replaceAll("(\\w{3})\\w+","$1******");
				}
				userName+= suffix;
			}
		}
		
		return userName;
	}
	
	/**
	 * Needs view from onCreateView; every clickable row is routed to this fragment's onClick.
	 */
	private void initView() {
		systemDownloadLayout = (RelativeLayout) view.findViewById(R.id.system_download_layout);
		moreAboutUsLayout = (RelativeLayout) view.findViewById(R.id.more_about_us);
		loginLayout = (LinearLayout) view.findViewById(R.id.loginLayout);
		notLoginLayout = (LinearLayout) view.findViewById(R.id.notLoginLayout);
		userLayout = (LinearLayout) view.findViewById(R.id.user_info) ;

		userNameText = (TextView)view.findViewById(R.id.user_name) ;

		settingDot = (ImageView)view.findViewById(R.id.setting_dot);
		systemDownloadLayout.setOnClickListener(this);
		view.findViewById(R.id.help_center).setOnClickListener(this);
		view.findViewById(R.id.more_about_us).setOnClickListener(this);
		view.findViewById(R.id.system_scene_layout).setOnClickListener(this);
		refreshView();
	}

	
	/**
	 * Returns the static instance, creating it on the first call or after onDestroy has cleared
	 * it.
	 */
	public static MineFragmentNew newInstance() {
		
		if (mineFragment == null) {
			mineFragment = new MineFragmentNew();
		}
		return mineFragment;
	}

	private void refreshView() {

		 if(TextUtils.isEmpty(AppApplication.UserName)) {
		    	   userNameText.setText(LoginUtil.getLoginBuilder((MainActivity)getActivity(), getString(R.string.zhc_not_login_mine), getString(R.string.login)));
			         userNameText.setMovementMethod(LinkMovementMethod.getInstance());
		  } else {
			  // When logged in, shows the masked nickname and removes the link movement method
			  // left from the logged-out state.
			  userNameText.setText(maskUserName(AppApplication.UserNickName));
			  userNameText.setMovementMethod(null);
		  }
			  systemDownloadLayout.setVisibility(!Utils.isUSVersion() ? View.VISIBLE : View.GONE);
		  view.findViewById(R.id.help_center).setVisibility(!Utils.isUSVersion() ? View.VISIBLE : View.GONE);
		}

	@Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
    if (view != null) {

        if (isVisibleToUser) {
        	refreshView();
        }
    }
}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_mine_setting, container, false);
		return view;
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
		// The dot shows when the security login show type is 1 and a user is logged in, or when
		// PrivacyManager asks for a dot. Otherwise it is hidden and MainActivity is told to hide
		// its Mine dot too.
		if((MyPreferenceManager.getInstance().getSecurityLoginShowType() == 1 && !TextUtils.isEmpty(AppApplication.UserName)) || PrivacyManager.getInstance().showPrivacyDot()){
			settingDot.setVisibility(View.VISIBLE);
		}else{
			settingDot.setVisibility(View.GONE);
			((MainActivity)getActivity()).hideMineNewDot();
		}
	}


	

	/**
	 * 启动创建手势密码页面
	 */
	public void startCreateLock() {
		Intent intent = new Intent(LockPatternActivity.ACTION_CREATE_PATTERN, null, getActivity(),
				LockPatternActivity.class);
		intent.putExtra("TYPE", true);
		startActivity(intent);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()){
			case R.id.system_download_layout :
				MyEventReporter.setMyEvent("MyDownload");
				// With no user logged in, VideoDownloadManager's list is emptied before the
				// downloads page opens.
				if(TextUtils.isEmpty(AppApplication.UserName)) {
					VideoDownloadManager.getInstance().getList().clear();
				}
				startActivity(new Intent(getActivity(), VideoDownloadActivity.class));
				break ;
			case R.id.help_center:
				MyEventReporter.setMyEvent("MyHelpCenter");

				Intent mIntent = new Intent(getActivity(), FAQActivity.class);
				mIntent.putExtra("url", AppApplication.getServerInfo().getHelpurl());
				mIntent.putExtra("title", getString(R.string.setting_help_center_title));
				startActivity(mIntent);
				break ;
				
			case R.id.more_about_us:
				// The about-us row opens SystemSettingActivity.
				startActivity(new Intent(getActivity(), SystemSettingActivity.class));
				break ;
			default:
				break ;
		}
		
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clears the shared instance so the next newInstance call builds a new fragment.
		mineFragment = null;
	}
}
