/*
 * Shows the finish layout. In onCreate it hides the previous button and makes the next button
 * visible, enabled, bound to the default action and labelled with the finish-start text.
 */
package com.welvitor.homecare.fragment.wificonfig;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.welvitor.homecare.R;

public class WifiConfigFinish extends WifiConfigBaseFragment {
	
	public static WifiConfigFinish newInstance(){
		return new WifiConfigFinish();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// mOnNavigateChange must be set before onCreate runs, since it is used here without a null
		// check; GONE also frees the previous button's space.
		mOnNavigateChange.setPrevVisibility(Button.GONE);
		mOnNavigateChange.setNextVisibility(Button.VISIBLE);
		mOnNavigateChange.setNextAction();
		mOnNavigateChange.setNextEnabled(true);
		mOnNavigateChange.setNextText(R.string.wifi_config_finish_start);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_wifi_config_finish,
				container, false);
		return v;
	}
}
