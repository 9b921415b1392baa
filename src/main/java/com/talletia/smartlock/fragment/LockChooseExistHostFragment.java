/*
 * Shows the existing-host choice screen. Its one wired button, connect_new_host, clears the
 * hosting BindLockActivity's isExistHost flag and then replaces this screen with
 * LockChooseHostTypeFragment. The flag is set before the switch, so it is already cleared when the
 * new fragment starts.
 */
package com.talletia.smartlock.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talletia.smartlock.activity.BindLockActivity;
import com.welvitor.homecare.R;

/**
 * 已存在感知设备操作界面
 */
public class LockChooseExistHostFragment extends Fragment {
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = View.inflate(getActivity(), R.layout.fragment_bind_lock_choose_exist_host, null);
        // The cast to BindLockActivity assumes this fragment is only ever hosted by that activity.
        view.findViewById(R.id.connect_new_host).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((BindLockActivity) getActivity()).isExistHost = false;
                ((BindLockActivity) getActivity()).changeFragment(new LockChooseHostTypeFragment(), null);
            }
        });
        return view;
    }
}
