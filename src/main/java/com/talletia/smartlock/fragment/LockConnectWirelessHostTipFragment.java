/*
 * Shows why a connection to a wireless host failed and lets the user retry after joining the
 * host's Wi-Fi by hand. The expected network name comes from the "wifiSSID" argument, and
 * "isScanCode" picks the wording. LockConnectingWirelessHostFragment sets both arguments, while
 * LockChooseHostTypeFragment opens this screen without any. The confirm button checks the phone's
 * current Wi-Fi name against the expectation before moving on to LockScanWiFiHotFragment. The
 * other buttons open a reset guide or the system Wi-Fi settings.
 */
package com.talletia.smartlock.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.talletia.smartlock.activity.BindLockActivity;
import com.talletia.smartlock.activity.ResetWirelessHostTipActivity;
import com.talletia.smartlock.sdk.WifiUtil;
import com.welvitor.homecare.R;
import com.welvitor.homecare.utils.EventReporter.LockEventReporter;
import com.welvitor.homecare.utils.ToastUtil;

import lib.zte.homecare.utils.Utils;

public class LockConnectWirelessHostTipFragment extends Fragment {
    /**
     * Expected network name. It stays null when no arguments were given, and the checks below
     * treat null like empty.
     */
    public String ssid;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // A missing key yields "", so later checks only need TextUtils.isEmpty.
            ssid = getArguments().getString("wifiSSID", "");
        }
    }

    @Nullable
    @Override
    public View onCreateView(
        LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = View.inflate(getActivity(), R.layout.fragment_lock_connect_wireless_host_tip, null);
        TextView connectWifiTip = (TextView)root.findViewById(R.id.connect_wifi_tip);
        // With a known ssid the message names it. With no ssid, or no arguments, the generic
        // message is filled with a placeholder hint instead of a name.
        if (getArguments() != null) {
            if (!TextUtils.isEmpty(ssid)) {
                if (getArguments().getBoolean("isScanCode", false)) {
                    connectWifiTip.setText(
                        String.format(
                            getString(R.string.smartlock_bind_scan_code_connect_wireless_host_error), ssid));
                }
                else {
                    connectWifiTip.setText(String.format(getString(R.string.smartlock_bind_connect_wireless_host_error), ssid));
                }
            }
            else {
                connectWifiTip.setText(
                    String.format(getString(R.string.smartlock_bind_connect_wireless_host_error),
                        getString(R.string.smartlock_bind_wireless_host_ssid_tip)));
            }
        }
        else {
            connectWifiTip.setText(
                String.format(getString(R.string.smartlock_bind_connect_wireless_host_error),
                    getString(R.string.smartlock_bind_wireless_host_ssid_tip)));
        }
        root.findViewById(R.id.reset_wireless_tip).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), ResetWirelessHostTipActivity.class));
            }
        });
        root.findViewById(R.id.ensure_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String SSID = new WifiUtil(getActivity()).getCurrentSSID();
                // A null name from WifiUtil becomes "" so that contains and equalsIgnoreCase below
                // cannot throw.
                if (SSID == null) {
                    SSID = "";
                }
                // Without an expected name, any network whose name contains "HNA200" is accepted;
                // with one, the current name must match it ignoring case. A failed check shows a
                // long toast and stays on this screen.
                if (TextUtils.isEmpty(ssid)) {
                    if (!SSID.contains("HNA200")) {
                        ToastUtil.makeText(
                            String.format(
                                getString(R.string.smartlock_bind_connect_wireless_host_error),
                                getString(R.string.smartlock_bind_wireless_host_ssid_tip)),
                            Toast.LENGTH_LONG);
                        return;
                    }
                }
                else if (!SSID.equalsIgnoreCase(ssid)) {
                    ToastUtil.makeText(String.format(getString(R.string.smartlock_bind_connect_wireless_host_error), ssid), Toast.LENGTH_LONG);
                    return;
                }
                ((BindLockActivity)getActivity()).changeFragment(new LockScanWiFiHotFragment(), "");
            }
        });

        root.findViewById(R.id.not_connect_wifi).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The event is reported before leaving for the system Wi-Fi settings screen.
                LockEventReporter.setLockEvent("LockAddSetWifi");
                Utils.startActivity(getActivity(), new Intent(Settings.ACTION_WIFI_SETTINGS));
            }
        });
        return root;
    }
}
