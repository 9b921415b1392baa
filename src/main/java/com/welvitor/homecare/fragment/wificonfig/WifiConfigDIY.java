package com.welvitor.homecare.fragment.wificonfig;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.welvitor.homecare.R;

public class WifiConfigDIY extends WifiConfigBaseFragment {
	
	public static WifiConfigDIY newInstance(){
		return new WifiConfigDIY();
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The listener must be set before the fragment is added. newInstance does not set it, and
		// it may be null when the system recreates the fragment.
		if (mOnNavigateChange != null) {
			mOnNavigateChange.setNextVisibility(Button.VISIBLE);
			// INVISIBLE hides Prev but keeps its space in the layout.
			mOnNavigateChange.setPrevVisibility(Button.INVISIBLE);
			mOnNavigateChange.setNextText(R.string.wifi_config_finish_config);
			mOnNavigateChange.setNextAction();
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_wifi_config_self,
				container,false);
		return v;
	}
	

}
