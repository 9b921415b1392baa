/*
 * Shows the self-configuration layout. When created, it sets up the host's buttons: next is
 * visible with a finish label, and previous is invisible but still takes up space.
 */
package com.ValbeTec.camera.fragment.wificonfig;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welvitor.homecare.R;

public class WifiConfigDIY extends WifiConfigBaseFragment
{

    public WifiConfigDIY()
    {
        // Required empty public constructor
    }

    public static WifiConfigDIY newInstance()
    {
        return new WifiConfigDIY();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        mOnNavigateChange.setNextVisibility(View.VISIBLE);
        mOnNavigateChange.setPrevVisibility(View.INVISIBLE);
        mOnNavigateChange.setNextText(R.string.wifi_config_finish_config);
        // With no fragment argument, the host decides what next does, since this step names no
        // following fragment.
        mOnNavigateChange.setNextAction();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_wifi_config_self, container, false);
    }

}
