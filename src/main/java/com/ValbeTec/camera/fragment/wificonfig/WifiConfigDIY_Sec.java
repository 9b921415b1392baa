/*
 * Second self-configuration screen with its own layout. When created, it makes next visible with a
 * finish label and hides previous.
 */
package com.ValbeTec.camera.fragment.wificonfig;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welvitor.homecare.R;

public class WifiConfigDIY_Sec extends WifiConfigBaseFragment {
    public WifiConfigDIY_Sec() {
        // Required empty public constructor
    }

    public static WifiConfigDIY_Sec newInstance() {
        return new WifiConfigDIY_Sec();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mOnNavigateChange.setNextVisibility(View.VISIBLE);
        mOnNavigateChange.setPrevVisibility(View.INVISIBLE);
        mOnNavigateChange.setNextText(R.string.wifi_config_finish_config);
        // No fragment is passed, so the host's default next action applies.
        mOnNavigateChange.setNextAction();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_wifi_config_self_sec, container, false);
    }
}
