/*
 * First step of binding a lock: the user confirms the phone is on Wi-Fi before
 * LockSearchHostFragment starts searching. A network-state receiver, registered in onCreate and
 * unregistered in onDestroy, keeps the ready button's background and the settings button's
 * visibility in line with Wi-Fi state. onCreateView sets their starting state. The ready click
 * checks Wi-Fi again itself rather than relying on the button's look.
 */
package com.talletia.smartlock.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.talletia.smartlock.activity.BindLockActivity;
import com.welvitor.homecare.R;
import com.welvitor.homecare.utils.Connectivity;
import com.welvitor.homecare.utils.EventReporter.LockEventReporter;
import com.welvitor.homecare.utils.ToastUtil;

import lib.zte.homecare.utils.Utils;

public class LockSearchHostPrepareFragment extends Fragment {
	public BindLockActivity bindActivity;
	public WifiStateReceiver wifiReceiver;
	public Button readyButton;
	public Button setWlanButton;
	public boolean wifiConnected;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.bindActivity = (BindLockActivity) activity;
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		wifiReceiver = new WifiStateReceiver();
        IntentFilter wifiFilter = new IntentFilter();
        wifiFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        // Registered on the activity and paired with the unregister in onDestroy; the receiver
        // updates buttons that onCreateView creates.
        getActivity().registerReceiver(wifiReceiver, wifiFilter);
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = View.inflate(getActivity(), R.layout.fragment_bind_lock_prepare, null);

		readyButton = view.findViewById(R.id.ready);
		setWlanButton = view.findViewById(R.id.set_wlan);

		// Initial state only; the receiver keeps it current afterwards. The ready button just
		// changes background and stays clickable.
		if (Connectivity.isWifiEnable(getActivity())) {
			readyButton.setBackgroundResource(R.drawable.button);
			setWlanButton.setVisibility(View.GONE);
		} else {
			readyButton.setBackgroundResource(R.drawable.button_disable);
			setWlanButton.setVisibility(View.VISIBLE);
		}

		readyButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LockEventReporter.setLockEvent("LockAddConnected1");
				// Checked again at click time; with Wi-Fi off the click shows a toast instead of
				// moving on.
				if (Connectivity.isWifiEnable(getActivity())) {
					bindActivity.changeFragment(new LockSearchHostFragment(), "");
				}
				else {
					ToastUtil.makeText(getString(R.string.search_router_not_connect_wifi), Toast.LENGTH_SHORT);
				}
			}

		});

		setWlanButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Opens the system Wi-Fi settings screen so the user can connect.
				Utils.startActivity(getActivity(), new Intent("android.settings.WIFI_SETTINGS"));
			}

		});
		return view;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		getActivity().unregisterReceiver(wifiReceiver);
	}
	
	public class WifiStateReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			
			if(WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action)) {
				Parcelable parcelableExtra = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
				if (null != parcelableExtra) {
					NetworkInfo networkInfo = (NetworkInfo) parcelableExtra;
					// True only for a Wi-Fi network in the CONNECTED state; connecting,
					// disconnecting or any other network type counts as not connected.
					wifiConnected = ConnectivityManager.TYPE_WIFI == networkInfo.getType() && NetworkInfo.State.CONNECTED == networkInfo.getState();
					
					if(wifiConnected) {
						readyButton.setBackgroundResource(R.drawable.button);
						setWlanButton.setVisibility(View.GONE);
					}
					else {
						readyButton.setBackgroundResource(R.drawable.button_disable);
						setWlanButton.setVisibility(View.VISIBLE);
					}
				}
			}
		}
	}
}
