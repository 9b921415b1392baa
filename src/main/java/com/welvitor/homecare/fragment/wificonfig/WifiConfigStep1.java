/*
 * Lets the user pick how a device joins the network. A wired button opens the next step in
 * Ethernet mode. A Wi-Fi button asks for coarse location permission and then opens the next step
 * in wireless mode. onCreate reads the device id and capability model from the hosting activity's
 * intent before the view is built, because onCreateView uses the model to pick the intro text and
 * to decide whether to move on by itself. Before the wireless step starts, static fields on
 * WifiConfigWithUPNP are reset or filled for later steps to read.
 */
package com.welvitor.homecare.fragment.wificonfig;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;

import com.welvitor.homecare.R;
import com.ValbeTec.camera.activity.WifiConfigWithUPNP;
import com.welvitor.homecare.utils.Connectivity;
import com.welvitor.homecare.utils.Utils;
import com.welvitor.homecare.utils.permission.PERMISSION_STATE;
import com.welvitor.homecare.utils.permission.RxListener;
import com.welvitor.homecare.utils.permission.RxPermissionUtil;

import lib.zte.homecare.entity.DevData.Camera.CameraModel;

/**
 * Config Step 1: choose config method
 */

public class WifiConfigStep1 extends WifiConfigBaseFragment {
    public String objectId;
    public CameraModel cameraModel;

    public static WifiConfigStep1 newInstance() {
        return new WifiConfigStep1();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Extras come from the hosting activity's intent, not from fragment arguments, and the
        // next step reads the same keys the same way.
        objectId = getActivity().getIntent().getStringExtra("oid");
        cameraModel = (CameraModel)getActivity().getIntent().getSerializableExtra("capability");
        // A missing capability extra falls back to a default model, so the capability checks below
        // never receive null.
        if(cameraModel == null)
        {
            cameraModel = new CameraModel();
        }

        // On this first screen both navigation buttons start hidden. The previous button still
        // gets the cancel label and the no-argument action for whenever it is shown.
        mOnNavigateChange.setPrevText(R.string.cancel);
        mOnNavigateChange.setNextVisibility(View.INVISIBLE);
        mOnNavigateChange.setPrevVisibility(View.INVISIBLE);
        mOnNavigateChange.setPrevAction();
    }

    @SuppressWarnings("deprecation")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_wifi_config_step_1, container, false);

        ((ViewStub) view.findViewById(R.id.viewstub_wifi_upnp)).inflate();
        /*
        Intro about UPnP and AP modes
         */
        final int introResId = Utils.isSupportSoftAP(cameraModel) ? R.string.wifi_config_intro_content_ap : R.string.wifi_config_intro_content;
        // The intro message is fixed once, when the view is created. Models with soft AP support
        // get the AP text and all others get the general text.
        view.findViewById(R.id.config_intro).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog dialog = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.AlertDialogCustom))
                        .setTitle(R.string.wifi_config_intro_title)
                        .setMessage(introResId)
                        .setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .create();
                dialog.show();
            }
        });

        ((ViewStub) view.findViewById(R.id.viewstub_wire)).inflate();
        view.findViewById(R.id.eth_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // true selects the wired path, which Step2 stores under its "eth" argument.
                mOnNavigateChange.changeContent(WifiConfigStep2.newInstance(true));
            }
        });

        /*
        Connect lite ap by wlan
         */
        view.findViewById(R.id.wifi_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RxPermissionUtil.getPermission(getActivity(),
                        getString(R.string.zhc_permission_location_wireless_tip),
                        getString(R.string.cancel),
                        getString(R.string.zhc_permission_location_wireless_message),
                        new RxListener() {
                            @Override
                            public void onResult(PERMISSION_STATE permissionState) {
                                // Any result other than PERMISSION_OK leaves the user on this
                                // screen and changes none of the shared static state.
                                if (permissionState == PERMISSION_STATE.PERMISSION_OK) {
                                    // Cleared so that Wi-Fi info from an earlier attempt is not
                                    // carried into the new wireless step.
                                    WifiConfigWithUPNP.wifiInfo = null;
                                    // For models without soft AP, the network the phone is on now
                                    // is recorded in a static field of WifiConfigWithUPNP for
                                    // later steps. When the phone is not on Wi-Fi, -1 is stored
                                    // instead.
                                    if(!Utils.isSupportSoftAP(cameraModel))
                                    {
                                        WifiConfigWithUPNP.configByAP = Boolean.TRUE;
                                        if(Connectivity.isConnectedWifi(getActivity()))
                                        {
                                            WifiManager wifiMgr = (WifiManager)getActivity().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                                            WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
                                            WifiConfigWithUPNP.beforeAPId = wifiInfo.getNetworkId();
                                        }
                                        else
                                        {
                                            WifiConfigWithUPNP.beforeAPId = -1;
                                        }
                                    }
                                    mOnNavigateChange.changeContent(WifiConfigStep2.newInstance(false));
                                }
                            }
                        },
                        Manifest.permission.ACCESS_COARSE_LOCATION);
            }
        });

        // Smart-config models skip the choice. The programmatic click runs the same permission
        // request and, once it is granted, moves to the wireless step. Step2 hides its previous
        // button for these models, because returning here would fire this click again.
        if(Utils.isSupportSmartConfig(cameraModel))
        {
            view.findViewById(R.id.wifi_button).performClick();
        }
        return view;
    }

}
