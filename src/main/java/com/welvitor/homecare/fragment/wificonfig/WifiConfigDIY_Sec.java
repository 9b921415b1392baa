/*
 * Shows the second self-configuration layout. In onCreate it sets the shared bar to a visible next
 * button labelled with the finish-config text, an invisible previous button and the default next
 * action.
 */
package com.welvitor.homecare.fragment.wificonfig;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.welvitor.homecare.R;

public class WifiConfigDIY_Sec extends WifiConfigBaseFragment {
	
	public static WifiConfigDIY_Sec newInstance(){
		return new WifiConfigDIY_Sec();
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The listener is set before the fragment is added; newInstance and system recreation leave it null.
		if (mOnNavigateChange != null) {
		mOnNavigateChange.setNextVisibility(Button.VISIBLE);
		// INVISIBLE keeps the previous button's space in the bar, unlike GONE.
		mOnNavigateChange.setPrevVisibility(Button.INVISIBLE);
		mOnNavigateChange.setNextText(R.string.wifi_config_finish_config);
		mOnNavigateChange.setNextAction();
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_wifi_config_self_sec,
				container,false);
		return v;
	}
	

}
