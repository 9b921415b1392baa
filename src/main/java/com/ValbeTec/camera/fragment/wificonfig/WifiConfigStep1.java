/*
 * First wizard step, where the user chooses wired or Wi-Fi setup. onCreate reads the device oid
 * and capability model from the activity intent, falling back to a default model, and hides both
 * navigation buttons. onCreateView inflates the layout with its two stubs and wires an intro
 * dialog whose text depends on soft-AP support. The wired button moves to WifiConfigStep2(true).
 * The Wi-Fi button first resets static state on WifiConfigWithUPNP, then moves to
 * WifiConfigStep2(false). For smart-config models the Wi-Fi button is clicked automatically while
 * the view is being built.
 */
package com.ValbeTec.camera.fragment.wificonfig;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;

import com.ValbeTec.camera.activity.WifiConfigWithUPNP;
import com.welvitor.homecare.utils.Connectivity;
import com.welvitor.homecare.utils.Utils;
import com.welvitor.homecare.R;

import lib.zte.homecare.entity.DevData.Camera.CameraModel;

public class WifiConfigStep1 extends WifiConfigBaseFragment {
    public CameraModel cameraModel;
    public String deviceOid;

    public static WifiConfigStep1 newInstance() {
        return new WifiConfigStep1();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getActivity().getIntent();
        // This may be null; WifiConfigStep2 reads the same extra and starts no discovery when it
        // is null.
        this.deviceOid = intent.getStringExtra("oid");
        this.cameraModel = (CameraModel) intent
                .getSerializableExtra("capability");
        // The default model means the Utils capability checks below always receive a non-null
        // model.
        if (cameraModel == null) {
            cameraModel = new CameraModel();
        }
        mOnNavigateChange.setPrevText(R.string.cancel);
        mOnNavigateChange.setNextVisibility(View.INVISIBLE);
        mOnNavigateChange.setPrevVisibility(View.INVISIBLE);
        // The previous button is invisible here, so this only registers the host's default action
        // with the cancel label.
        mOnNavigateChange.setPrevAction();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View viewLevel1 = inflater
                .inflate(com.welvitor.homecare.R.layout.fragment_wifi_config_step_1, container, false);
        ViewStub upnpStub = (ViewStub) viewLevel1.findViewById(com.welvitor.homecare.R.id.viewstub_wifi_upnp);
        // A ViewStub's layout is not in the hierarchy until it is inflated, so both stubs are
        // inflated before the findViewById calls that follow.
        upnpStub.inflate();
        int supportApNotice = com.welvitor.homecare.R.string.wifi_config_intro_content;
        if (Utils.isSupportSoftAP(cameraModel)) {
            supportApNotice = com.welvitor.homecare.R.string.wifi_config_intro_content_ap;
        }
        // Copied into a final local so the anonymous listener can capture it.
        final int introContent = supportApNotice;
        viewLevel1.findViewById(com.welvitor.homecare.R.id.config_intro).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        new AlertDialog.Builder(
                                new ContextThemeWrapper(WifiConfigStep1.this.getActivity(),
                                        com.welvitor.homecare.R.style.AlertDialogCustom)).setTitle(
                                com.welvitor.homecare.R.string.wifi_config_intro_title)
                                .setMessage(introContent)
                                .setPositiveButton(com.welvitor.homecare.R.string.sure, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        dialogInterface.dismiss();
                                    }
                                }).create().show();
                    }
                });
        ViewStub wiredStub = (ViewStub) viewLevel1.findViewById(com.welvitor.homecare.R.id.viewstub_wire);
        wiredStub.inflate();
        viewLevel1.findViewById(com.welvitor.homecare.R.id.eth_button).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // true selects wired mode in WifiConfigStep2, which shows a done button
                        // and starts no discovery.
                        mOnNavigateChange.changeContent(WifiConfigStep2.newInstance(true));
                    }
                });
        viewLevel1.findViewById(com.welvitor.homecare.R.id.wifi_button).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Clears shared Wi-Fi info left from an earlier attempt; WifiConfigStep2's
                        // onDetach clears it as well.
                        WifiConfigWithUPNP.wifiInfo = null;
                        // Note the negation: only models without soft-AP set configByAP and record
                        // the current network id. beforeAPId becomes -1 when the phone is not on
                        // Wi-Fi.
                        if (!Utils.isSupportSoftAP(cameraModel)) {
                            WifiConfigWithUPNP.configByAP = Boolean.TRUE;
                            if (Connectivity.isConnectedWifi(getActivity())) {
                                WifiManager mWifiManager = (WifiManager) getActivity()
                                        .getSystemService(Context.WIFI_SERVICE);
                                WifiInfo usingInfo = mWifiManager.getConnectionInfo();
                                WifiConfigWithUPNP.beforeAPId = usingInfo.getNetworkId();
                            } else {
                                WifiConfigWithUPNP.beforeAPId = -1;
                            }
                        }
                        mOnNavigateChange.changeContent(WifiConfigStep2.newInstance(false));
                    }
                });
        // performClick runs the listener synchronously, so changeContent for the Wi-Fi step is
        // requested while this view is still being created.
        if (Utils.isSupportSmartConfig(cameraModel)) { // if support smart config, auto switch to wifi config directly.
            viewLevel1.findViewById(com.welvitor.homecare.R.id.wifi_button).performClick();
        }
        return viewLevel1;
    }

}
