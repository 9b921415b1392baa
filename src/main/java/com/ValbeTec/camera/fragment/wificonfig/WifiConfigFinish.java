/*
 * Final wizard screen. When created, it removes previous entirely (GONE, so it takes no space) and
 * shows next with a start label and the host's default action.
 */
package com.ValbeTec.camera.fragment.wificonfig;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welvitor.homecare.R;

public class WifiConfigFinish extends WifiConfigBaseFragment
{

    public WifiConfigFinish()
    {
        // Required empty public constructor
    }

    public static WifiConfigFinish newInstance()
    {
        return new WifiConfigFinish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        mOnNavigateChange.setPrevVisibility(View.GONE);
        mOnNavigateChange.setNextVisibility(View.VISIBLE);
        mOnNavigateChange.setNextAction();
        // Enabled explicitly because WifiConfigStep2 turns next off in Wi-Fi mode until the device
        // is found, and that state would otherwise carry over.
        mOnNavigateChange.setNextEnabled(true);
        mOnNavigateChange.setNextText(R.string.wifi_config_finish_start);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_wifi_config_finish, container, false);
    }

}
