/*
 * Gives each wifi-config step fragment a public mOnNavigateChange slot, filled through
 * setOnNavigateChangeListener before a step's onCreate reads it.
 */
package com.welvitor.homecare.fragment.wificonfig;

import android.support.v4.app.Fragment;

public class WifiConfigBaseFragment extends Fragment {

	public OnNavigateChange mOnNavigateChange;

	public WifiConfigBaseFragment(){
		super();
	}
	public void setOnNavigateChangeListener(OnNavigateChange mOnNavigateChange) {
		this.mOnNavigateChange = mOnNavigateChange;
	}

}
