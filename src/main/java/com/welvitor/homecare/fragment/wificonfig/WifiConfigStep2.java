/*
 * Runs the setup step for the chosen path. On the wired path Next is simply enabled with a done
 * label. On the wireless path Next stays disabled until the device is found. A model without soft
 * AP is found through UPnP: a receiver listens for device-change broadcasts, and a 30-second
 * timeout offers retry or cancel. A soft AP model is found by watching connectivity changes until
 * the phone joins a Wi-Fi whose SSID contains the device id. Either search writes the device
 * address into the static WifiConfigWithUPNP.ipCameraConfigured, which onCreate resets and the
 * timeout reads.
 */
package com.welvitor.homecare.fragment.wificonfig;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welvitor.homecare.AppApplication;
import com.welvitor.homecare.R;
import com.ValbeTec.camera.activity.WifiConfigWithUPNP;
import com.welvitor.homecare.utils.Connectivity;
import com.welvitor.homecare.utils.ExceptionHandler;
import com.welvitor.homecare.utils.Log.LogUtils;
import com.welvitor.homecare.utils.Utils;

import lib.zte.homecare.entity.DevData.Camera.CameraModel;

import org.teleal.cling.model.meta.Device;

/**
 * Config Step 2: setup device
 */
public class WifiConfigStep2 extends WifiConfigBaseFragment {
    public static final String TAG = LogUtils.makeLogTag(WifiConfigStep2.class);
    public String objectId;
    public CameraModel cameraModel;

    /**
     * Fixed in onCreate from the "eth" argument. It selects the navigation setup, the layout and
     * which receiver onDestroy unregisters.
     */
    public boolean ethernet;
    public UpnpDeviceChangeBroadcastReceiver upnpReceiver;
    /**
     * Shared by the timeout task, the UPnP receiver and the retry dialog, so a removeCallbacks
     * call from any of them cancels the one pending timeout.
     */
    public final Handler handler = new Handler();

    /**
     * Set when the timeout fires while the fragment is not resumed. onResume then reruns the check
     * instead of showing a dialog over a screen that is not in front.
     */
    private boolean timeoutSkipped;

    public static WifiConfigStep2 newInstance(boolean eth) {
        WifiConfigStep2 r = new WifiConfigStep2();
        Bundle b = new Bundle();
        // onCreate reads this flag back through getArguments(), so fragments of this step are
        // expected to be built here.
        b.putBoolean("eth", eth);
        r.setArguments(b);
        return r;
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
            // Posting rather than calling run() directly lets onResume return before the check,
            // and possibly the dialog, runs.
            handler.post(timeoutTask);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        objectId = getActivity().getIntent().getStringExtra("oid");
        cameraModel = (CameraModel)getActivity().getIntent().getSerializableExtra("capability");
        if(cameraModel == null)
        {
            cameraModel = new CameraModel();
        }

        ethernet = getArguments().getBoolean("eth");
        // Reset so that an address found on an earlier visit is not taken as a find for this one.
        // The timeout treats an empty value as "not found".
        WifiConfigWithUPNP.ipCameraConfigured = "";
        mOnNavigateChange.setPrevVisibility(View.VISIBLE);
        mOnNavigateChange.setPrevText(R.string.prev);
        mOnNavigateChange.setPrevAction(WifiConfigStep1.newInstance());
        // For smart-config models Step1 clicks its Wi-Fi button by itself, so Back is hidden to
        // avoid landing there and being sent forward again.
        if(Utils.isSupportSmartConfig(cameraModel))
        {
            mOnNavigateChange.setPrevVisibility(View.INVISIBLE);
        }

        mOnNavigateChange.setNextVisibility(View.VISIBLE);
        // On the wireless path Next waits for a receiver or checkCameraWifi to find the device.
        // When objectId is null no search is started, so nothing here enables Next.
        if (!ethernet)
        {
            mOnNavigateChange.setNextEnabled(false);
            mOnNavigateChange.setNextText(R.string.next);
            if(objectId != null)
            {
                if(!Utils.isSupportSoftAP(cameraModel))
                {
                    // On the UPnP path the receiver is registered before discovery starts, so
                    // broadcasts sent once discovery runs reach it. The timeout task then gets 30
                    // × 1000 = 30000 ms before asking the user to retry.
                    upnpReceiver = new UpnpDeviceChangeBroadcastReceiver();
                    getActivity().registerReceiver(upnpReceiver, new IntentFilter("com.welvitor.homecare.upnpdevice.change"));
                    AppApplication.getInstance().startUpnp();
                    //progress bar
                    ((AppCompatActivity)getActivity()).setSupportProgressBarIndeterminateVisibility(true);
                    handler.postDelayed(timeoutTask, 30*1000);
                }
                else
                {
                    // On the soft AP path, if the phone is already on the device's Wi-Fi, Next is
                    // enabled at once. Otherwise the activity starts its own AP setup, and the
                    // connectivity receiver rechecks on each network change.
                    getActivity().registerReceiver(wifiReceiver, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
                    if(!checkCameraWifi())
                    {
                        ((WifiConfigWithUPNP)getActivity()).configLittleAP();
                    }
                }
            }

            WifiConfigStep3 r = WifiConfigStep3.newInstance();
            mOnNavigateChange.setNextAction(r);
        }
        else
        {
            // The wired path needs no discovery. Next becomes "done" and is enabled, the progress
            // indicator is turned off, and the no-argument next action is used.
            mOnNavigateChange.setNextText(R.string.done);
            mOnNavigateChange.setNextEnabled(true);
            ((AppCompatActivity)getActivity()).setSupportProgressBarIndeterminateVisibility(false);

            mOnNavigateChange.setNextAction();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Soft AP support is tested before Ethernet assist. A camera model supporting both
        // therefore gets the soft AP layout, and one supporting neither gets the same wireless
        // layout used for other devices.
        if(Utils.isCamera(objectId))
        {
            if (ethernet)
            {
                return inflater.inflate(R.layout.fragment_wifi_config_step_2_eth_camera, container, false);
            }
            else
            {
                if(Utils.isSupportSoftAP(cameraModel))
                {
                    return inflater.inflate(R.layout.fragment_wifi_config_step_2_wifi_ap_sec_c520p, container, false);
                }

                if(Utils.isSupportEthAssist(cameraModel))
                {
                    return inflater.inflate(R.layout.fragment_wifi_config_step_2_wifi_upnp_camera, container, false);
                }
                else
                {
                    return inflater.inflate(R.layout.fragment_wifi_config_step_2_wifi_ap_sec_host, container, false);
                }
            }
        }
        else
        {
            if (ethernet)
            {
                return inflater.inflate(R.layout.fragment_wifi_config_step_2_eth_sec_host, container, false);
            }
            else
            {
                return inflater.inflate(R.layout.fragment_wifi_config_step_2_wifi_ap_sec_host, container, false);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try
        {
            // Mirrors the registration branch in onCreate, and relies on ethernet and cameraModel
            // still holding the values used there. Exceptions thrown by the unregister calls are
            // passed to ExceptionHandler, so teardown still completes.
            if (!ethernet)
            {
                if(!Utils.isSupportSoftAP(cameraModel))
                {
                    getActivity().unregisterReceiver(upnpReceiver);
                    // remove the callbacks
                    handler.removeCallbacks(timeoutTask);
                }
                else
                {
                    getActivity().unregisterReceiver(wifiReceiver);
                }
            }
        }
        catch (Exception e)
        {
            ExceptionHandler.handleError(getActivity(), e);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clears the shared Wi-Fi info when this step leaves its activity, just as Step1 clears it
        // before entering this step.
        WifiConfigWithUPNP.wifiInfo = null;
    }

    public class UpnpDeviceChangeBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Each broadcast rechecks the whole set of LAN cameras. Changes to other devices do
            // nothing, and the first broadcast after this device appears enables Next.
            if(AppApplication.cameraInLan.contains(objectId))
            {
                //enable next
                mOnNavigateChange.setNextEnabled(true);
                //no progress bar
                ((AppCompatActivity)getActivity()).setSupportProgressBarIndeterminateVisibility(false);

                Device device = AppApplication.deviceInLan.get(objectId);
                // Without a device entry the address stays empty. The timeout is still removed
                // below, so no dialog follows in that case.
                if(device != null)
                {
                    WifiConfigWithUPNP.ipCameraConfigured = device.getDetails().getPresentationURI().toString();
                }
                // remove the callbacks
                try
                {
                    handler.removeCallbacks(timeoutTask);
                }
                catch (Exception e)
                {
                    ExceptionHandler.handleError(getActivity(), e);
                }
            }
        }
    };

    public final Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            try
            {
                // The check is deferred when the activity is gone or finishing, or when the
                // fragment is not resumed. The flag makes onResume post the task again.
                if( getActivity() == null || getActivity().isFinishing() || !isResumed())
                {
                    handler.removeCallbacks(timeoutTask);
                    timeoutSkipped = true;
                    return;
                }

            }
            catch (Exception e)
            {
                ExceptionHandler.handleError(getActivity(), e);
            }

            // An empty address means no search has recorded the device. When an address is present
            // the task ends without any dialog.
            if(TextUtils.isEmpty(WifiConfigWithUPNP.ipCameraConfigured))
            {
                AlertDialog dialog = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.AlertDialogCustom))
                        .setTitle(R.string.wifi_config_step1_device_not_found)
                        .setMessage(R.string.wifi_config_step1_tips)
                        .setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Retry restarts discovery and arms a fresh 30-second timeout. The
                                // dialog is not cancelable, so the user must press one of its two
                                // buttons.
                                AppApplication.getInstance().startUpnp();
                                handler.postDelayed(timeoutTask, 30*1000);
                            }
                        })
                        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Cancel drops any pending timeout and closes the whole
                                // configuration activity.
                                handler.removeCallbacks(timeoutTask);
                                getActivity().finish();
                            }
                        })
                        .setCancelable(false)
                        .create();
                dialog.show();
            }
        }
    };

    /*
        listen to wifi connecting state
     */
    public final BroadcastReceiver wifiReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtils.logd(TAG, "wifi changed");
            String action = intent.getAction();
            // Only connectivity-change intents trigger the check. Its return value is ignored
            // here, because a match already enables Next.
            if(ConnectivityManager.CONNECTIVITY_ACTION.equals(action))
            {
                checkCameraWifi();
            }
        }
    };

    private boolean checkCameraWifi()
    {
        // Returns true only while the phone is on Wi-Fi and the SSID contains the device id. For
        // example, an SSID reported as "\"CAM_ab12\"" with objectId "ab12" matches, because
        // containment still works on the quoted form Android returns.
        if(Connectivity.isConnectedWifi(getActivity()))
        {
            WifiManager wifiMgr = (WifiManager)getActivity().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
            String ssid = wifiInfo.getSSID();
            LogUtils.logd(TAG, "wifi changed the ssid is " + ssid);
            // objectId is non-null here, since both callers exist only after the objectId check in
            // onCreate.
            if(ssid.contains(objectId)) {
                mOnNavigateChange.setNextEnabled(true);
                DhcpInfo dhcpInfo = wifiMgr.getDhcpInfo();
                // The DHCP gateway of the joined network is taken as the device address, converted
                // from its integer form into the string that the timeout and later steps read.
                WifiConfigWithUPNP.ipCameraConfigured = Utils.intToIp(dhcpInfo.gateway);
                //no progress bar
                ((AppCompatActivity) getActivity()).setSupportProgressBarIndeterminateVisibility(false);
                return true;
            }
        }
        return false;
    }

}
