/*
 * Second wizard step, which locates the device after the user picks a mode. Wired mode just shows
 * an enabled done button. Wi-Fi mode with a known oid takes one of two paths. Soft-AP models watch
 * connectivity changes and check whether the connected SSID contains the oid, then use the DHCP
 * gateway as the device address. Other models start a UPnP search, listen for device-change
 * broadcasts, and run a 30-second timeout that offers retry or cancel. A hit enables next, which
 * leads to WifiConfigStep3, and stores the address in the static
 * WifiConfigWithUPNP.ipCameraConfigured. onDestroy unregisters receivers using the same branch
 * tests as onCreate.
 */
package com.ValbeTec.camera.fragment.wificonfig;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ValbeTec.camera.activity.WifiConfigWithUPNP;
import com.welvitor.homecare.utils.Connectivity;
import com.ValbeTec.camera.utils.ExceptionHandler;
import com.ValbeTec.camera.utils.LogUtils;
import com.welvitor.homecare.utils.Utils;
import com.welvitor.homecare.R;
import com.welvitor.homecare.AppApplication;

import lib.zte.homecare.entity.DevData.Camera.CameraModel;

import org.teleal.cling.model.meta.Device;

public class WifiConfigStep2 extends WifiConfigBaseFragment {
    public boolean isEth;
    public static final String logTag = LogUtils.makeLogTag(WifiConfigStep2.class);
    /**
     * Registered only in soft-AP Wi-Fi mode; it rechecks the SSID on every connectivity change.
     */
    public final BroadcastReceiver wifiReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            com.welvitor.homecare.utils.Log.LogUtils.logd(WifiConfigStep2.logTag, "wifi changed");
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                checkSsidMatch();
            }
        }
    };
    /**
     * if camera not found in time, ask the user to retry or cancel.
     */
    public final Handler handler = new Handler();

    /**
     * Set when the timeout fires while no dialog can be shown; onResume then reposts the task
     * right away.
     */
    private boolean timeoutSkipped;

    public final Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            // If the fragment is detached, the activity is finishing, or the fragment is not
            // resumed, the prompt is deferred until onResume. Any other pending copy of the task
            // is also removed.
            try {
                if (getActivity() == null 
                        || getActivity().isFinishing()
                        || !WifiConfigStep2.this.isResumed()) {
                    
                    handler.removeCallbacks(timeoutTask);
                    timeoutSkipped = true;
                    return;
                }
            } catch (Exception e) {
                // If the checks themselves throw, the error is reported and the code still goes on
                // to the address check.
                ExceptionHandler.handleError(getActivity(), e);
            }
            
            // An empty address means no receiver has found the device yet. Once one has, the task
            // does nothing.
            if (TextUtils.isEmpty(WifiConfigWithUPNP.ipCameraConfigured)) {
                new AlertDialog.Builder(
                        new ContextThemeWrapper(WifiConfigStep2.this.getActivity(),
                                com.welvitor.homecare.R.style.AlertDialogCustom)).setTitle(
                        com.welvitor.homecare.R.string.wifi_config_step1_device_not_found).setMessage(
                        com.welvitor.homecare.R.string.wifi_config_step1_tips).setPositiveButton(
                        com.welvitor.homecare.R.string.retry,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // Retry restarts the UPnP search and re-arms the same 30,000 ms
                                // timeout, so the prompt can return every 30 s until the device
                                // shows up.
                                AppApplication.getInstance().startUpnp();
                                handler.postDelayed(timeoutTask, 30000);
                            }
                        }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Cancel drops the pending timeout before finishing the activity, so the
                        // task can't fire on a closing screen.
                        handler.removeCallbacks(timeoutTask);
                        WifiConfigStep2.this.getActivity().finish();
                    }
                }).setCancelable(false).create().show();
            }
        }
    };
    /**
     * Returns true only when the phone is on Wi-Fi and the SSID contains the oid; for example, oid
     * "ABC123" matches SSID "CAM-ABC123". On a match it also enables next, stores the gateway
     * (formatted by Utils.intToIp) as the address, and hides the progress indicator. It is only
     * reached when deviceOid is non-null, which onCreate's guard ensures.
     */
    private boolean checkSsidMatch() {

        if (Connectivity.isConnectedWifi(getActivity())) {
            WifiManager mWifiManager =
                    (WifiManager) getActivity().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            String ssid = mWifiManager.getConnectionInfo().getSSID();
            com.welvitor.homecare.utils.Log.LogUtils.logd(logTag, "wifi changed the ssid is " + ssid);
            if (ssid.contains(deviceOid)) {
                mOnNavigateChange.setNextEnabled(true);
                // use the gateway of the camera's network as the camera address
                WifiConfigWithUPNP.ipCameraConfigured =
                        Utils.intToIp(mWifiManager.getDhcpInfo().gateway);
                ((AppCompatActivity) getActivity()).setSupportProgressBarIndeterminateVisibility(false);
                return true;
            }
        }

        return false;
    }

    public String deviceOid;
    public CameraModel cameraModel;

    /**
     * The mode travels in the arguments Bundle, which Android keeps when the fragment is
     * recreated.
     */
    public static WifiConfigStep2 newInstance(boolean isEth) {
        WifiConfigStep2 fragment = new WifiConfigStep2();
        Bundle args = new Bundle();
        args.putBoolean("eth", isEth);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (timeoutSkipped) {
            timeoutSkipped = false;
            handler.post(timeoutTask);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getActivity().getIntent();
        this.deviceOid = intent.getStringExtra("oid");
        this.cameraModel = (CameraModel) intent
                .getSerializableExtra("capability");
        if (cameraModel == null) {
            cameraModel = new CameraModel();
        }
        // getArguments is non-null for instances built by newInstance.
        this.isEth = getArguments().getBoolean("eth");
        // Cleared so that a stale address from an earlier attempt can't satisfy timeoutTask's
        // check.
        WifiConfigWithUPNP.ipCameraConfigured = "";
        mOnNavigateChange.setPrevVisibility(View.VISIBLE);
        mOnNavigateChange.setPrevText(com.welvitor.homecare.R.string.prev);
        mOnNavigateChange.setPrevAction(WifiConfigStep1.newInstance());
        // For these models WifiConfigStep1 clicks its Wi-Fi button automatically, so going back
        // would land straight on this step again.
        if (Utils.isSupportSmartConfig(cameraModel)) { // if support smart config, do not back to previous config mode
            mOnNavigateChange.setPrevVisibility(View.INVISIBLE);
        }
        mOnNavigateChange.setNextVisibility(View.VISIBLE);
        if (!isEth) {
            // Next stays disabled until a receiver or the SSID check finds the device.
            mOnNavigateChange.setNextEnabled(false);
            mOnNavigateChange.setNextText(com.welvitor.homecare.R.string.next);
            // With no oid, no discovery starts and next stays disabled, although its target is
            // still set to WifiConfigStep3.
            if (deviceOid != null) {
                if (!Utils.isSupportSoftAP(cameraModel)) {
                    upnpReceiver = new UpnpDeviceChangeBroadcastReceiver();
                    // The receiver is registered before startUpnp so that device-change broadcasts
                    // sent once the search starts are caught.
                    getActivity().registerReceiver(upnpReceiver,
                            new IntentFilter("com.welvitor.homecare.upnpdevice.change"));
                    AppApplication.getInstance().startUpnp();

                    ((AppCompatActivity) (getActivity())).setSupportProgressBarIndeterminateVisibility(true);
                    // Timeout of 30,000 ms; the UPnP receiver removes it as soon as the device
                    // appears.
                    handler.postDelayed(timeoutTask, 30000);
                } else {
                    getActivity().registerReceiver(wifiReceiver,
                            new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
                    // If the phone is already on a matching network, the device counts as found
                    // right away; otherwise the activity's configLittleAP is called.
                    if(!checkSsidMatch()){
                        //connect to little Ap.
                        ((WifiConfigWithUPNP) getActivity()).configLittleAP();
                    }

                }
            }
            WifiConfigStep3 mWifiConfigStep3 = WifiConfigStep3.newInstance();
            // A fresh WifiConfigStep3 is created now and given to the host as the next target.
            mOnNavigateChange.setNextAction(mWifiConfigStep3);
        } else {
            mOnNavigateChange.setNextText(com.welvitor.homecare.R.string.done);
            mOnNavigateChange.setNextEnabled(true);
            mOnNavigateChange.setNextAction();
        }
    }

    public UpnpDeviceChangeBroadcastReceiver upnpReceiver;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View viewLevel1 = null;
        // The layout depends on Utils.isCamera(deviceOid) and the mode. A camera in Wi-Fi mode
        // gets the soft-AP layout if it supports soft-AP, the UPnP layout if it supports Ethernet
        // assist, and otherwise the same host layout used for non-camera Wi-Fi.
        if (Utils.isCamera(deviceOid)) {
            if (isEth) {
                viewLevel1 = inflater.inflate(
                        com.welvitor.homecare.R.layout.fragment_wifi_config_step_2_eth_camera,
                        container, false);
            } else {
                if (Utils.isSupportSoftAP(cameraModel)) {
                    viewLevel1 = inflater.inflate(
                            com.welvitor.homecare.R.layout.fragment_wifi_config_step_2_wifi_ap_sec_c520p, container,
                            false);
                } else if (Utils.isSupportEthAssist(cameraModel)) {
                    viewLevel1 = inflater.inflate(
                            com.welvitor.homecare.R.layout.fragment_wifi_config_step_2_wifi_upnp_camera,
                            container, false);
                } else {
                    viewLevel1 = inflater.inflate(
                            com.welvitor.homecare.R.layout.fragment_wifi_config_step_2_wifi_ap_sec_host, container, false);
                }
            }
        } else {
            if (isEth) {
                viewLevel1 = inflater.inflate(
                        com.welvitor.homecare.R.layout.fragment_wifi_config_step_2_eth_sec_host,
                        container, false);
            } else {
                viewLevel1 = inflater.inflate(com.welvitor.homecare.R.layout.fragment_wifi_config_step_2_wifi_ap_sec_host, container, false);
            }
        }
        return viewLevel1;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // Mirrors onCreate's branch tests so that the receiver registered for this mode is the
            // one unregistered. Any exception goes to ExceptionHandler.
            if (!isEth) {
                if (!Utils.isSupportSoftAP(cameraModel)) {
                    getActivity().unregisterReceiver(upnpReceiver);
                    // Stops the timeout so it can't fire after the fragment is destroyed.
                    handler.removeCallbacks(timeoutTask);

                } else {
                    getActivity().unregisterReceiver(wifiReceiver);
                }
            }
        } catch (Exception e) {
            ExceptionHandler.handleError(getActivity(), e);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clears the shared Wi-Fi info when this step leaves its activity.
        WifiConfigWithUPNP.wifiInfo = null;
    }

    /**
     * On each UPnP device-change broadcast, checks whether the oid is now among the cameras on the
     * LAN.
     */
    public class UpnpDeviceChangeBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (AppApplication.cameraInLan.contains(deviceOid)) {
                // only handle camera device.
                mOnNavigateChange.setNextEnabled(true);
                // The address comes from the device's presentation URI. If deviceInLan has no
                // entry, next is still enabled but the address stays empty.
                Device device = AppApplication.deviceInLan.get(deviceOid);
                if (device != null) {
                    WifiConfigWithUPNP.ipCameraConfigured =
                            device.getDetails().getPresentationURI().toString();
                }
                try {
                    // The device was seen, so the pending timeout prompt is cancelled.
                    handler.removeCallbacks(timeoutTask);
                } catch (Exception e) {
                    ExceptionHandler.handleError(getActivity(), e);
                }
            }
        }
    }
}
