/*
 * Asks the user to make sure the phone is on the same Wi-Fi network, naming it when an "ssid"
 * argument is supplied. "Next" swaps in LockOpenOCFWirelessHostFragment through the
 * BindLockActivity host. "Set Wi-Fi" reports an event and opens the system Wi-Fi settings. A
 * search animation on searchImage is started in onResume and stopped in onDestroyView.
 */
package com.talletia.smartlock.fragment;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.talletia.smartlock.activity.BindLockActivity;
import com.welvitor.homecare.R;
import com.welvitor.homecare.utils.EventReporter.LockEventReporter;

import lib.zte.homecare.utils.Utils;

public class LockAssurePhoneAccessSameWiFiFragment extends Fragment {
    public ImageView searchImage;
    public TextView descTip; //确保手机连接
    public AnimationDrawable wifiAnimation;

    /**
     * Network name shown in the tip. It is null when no arguments were given and "" when the
     * arguments lack the key; either way the layout's default text is kept.
     */
    public String ssid;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(getArguments() != null){
            // Read in onCreate, so the value is ready before onCreateView formats the tip.
            ssid = getArguments().getString("ssid", "");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = View.inflate(getActivity(), R.layout.fragment_lock_assure_phone_access_same_wifi,null);
        searchImage = (ImageView) view.findViewById(R.id.searchBoyunImg);
        descTip = (TextView) view.findViewById(R.id.desc_tip);

        if(!TextUtils.isEmpty(ssid)){
            // The string resource must contain a format placeholder that String.format fills with
            // the network name.
            descTip.setText(String.format(getString(R.string.smartlock_assure_phone_connect_same_wifi_desc_tip), ssid));
        }

        view.findViewById(R.id.next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((BindLockActivity) getActivity()).changeFragment(new LockOpenOCFWirelessHostFragment(),"");
            }
        });

        view.findViewById(R.id.setWifi).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LockEventReporter.setLockEvent("LockAddSetWifi");
                Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                Utils.startActivity(getActivity(), intent);
            }
        });

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // 退出动画
        wifiAnimation.setOneShot(true);
        wifiAnimation.stop();
    }

    @Override
    public void onResume() {
        super.onResume();
        // 开始
        wifiAnimation = (AnimationDrawable) searchImage.getDrawable();
        wifiAnimation.setOneShot(false);
        wifiAnimation.start();
    }
}
