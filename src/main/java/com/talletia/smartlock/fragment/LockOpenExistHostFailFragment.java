/*
 * Shows a failure screen with two ways out. A retry button brings back the open-host progress
 * screen through the host activity, and a tip view opens the contact-customer activity.
 */
package com.talletia.smartlock.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.talletia.smartlock.activity.BindLockActivity;
import com.talletia.smartlock.activity.LockContactCustomerTipActivity;
import com.welvitor.homecare.R;

public class LockOpenExistHostFailFragment extends Fragment {

    public Button retryButton;
    public TextView contactTipView;
    /**
     * Set in onAttach, which runs before onCreateView, so it is ready when the retry listener uses
     * it. The host must be a BindLockActivity or the cast throws.
     */
    public BindLockActivity bindActivity;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_lock_open_exist_host_fail, null);
        retryButton = (Button) view.findViewById(R.id.connect_well);
        contactTipView = (TextView) view.findViewById(R.id.connect_waiter);
        contactTipView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts a separate activity on top, so this screen stays in place behind it.
                getActivity().startActivity(new Intent(getActivity(), LockContactCustomerTipActivity.class));
            }
        });
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new LockOpenOCFWirelessHostFragment is created each time, and its onCreateView
                // starts a fresh getDeviceInfo attempt.
                bindActivity.changeFragment(new LockOpenOCFWirelessHostFragment(), null);
            }
        });
        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        bindActivity = (BindLockActivity) activity;
    }
}
