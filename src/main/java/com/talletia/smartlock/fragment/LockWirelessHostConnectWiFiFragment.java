/*
 * Sends the Wi-Fi ssid and password taken from the fragment arguments to the wireless host as a
 * JSON-RPC "setregister" request, and shows a looping animation while the user waits. The request
 * goes out from onCreate, before any view exists, addressed to the current Wi-Fi network's DHCP
 * gateway on port 8001 through WirelessHostOperate. Buttons let the user confirm the host is
 * connected, retry the connection, open a customer contact tip or close the activity. The
 * animation runs from onResume until onDestroyView.
 */
package com.talletia.smartlock.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.peltelin.LogSwitch;
import com.talletia.smartlock.MessageData;
import com.talletia.smartlock.WirelessHostOperate;
import com.talletia.smartlock.activity.BindLockActivity;
import com.talletia.smartlock.activity.LockContactCustomerTipActivity;
import com.welvitor.homecare.R;

import org.json.JSONException;
import org.json.JSONObject;

public class LockWirelessHostConnectWiFiFragment extends Fragment {
    public ImageView searchImage;
    public AnimationDrawable animation;
    public String ssid, password;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments ssid and password stay null, and JSONObject.put with a null value
        // removes the key, so the request then carries neither field.
        if (getArguments() != null) {
            ssid = getArguments().getString("ssid", "");
            password = getArguments().getString("password", "");
        }
        // Called from onCreate, so each new instance of this fragment sends the request once, even
        // before its view is shown.
        sendRegisterRequest();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = View.inflate(getActivity(), R.layout.fragment_lock_wireless_host_connect_wifi, null);
        searchImage = (ImageView) view.findViewById(R.id.searchBoyunImg);

        view.findViewById(R.id.contact_customer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), LockContactCustomerTipActivity.class));
            }
        });

        view.findViewById(R.id.connected).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((BindLockActivity) getActivity()).changeFragment(new LockOpenOCFWirelessHostFragment(), "");
            }
        });

        view.findViewById(R.id.reconnect).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((BindLockActivity) getActivity()).changeFragment(new LockConnectingWirelessHostFragment(), null);
            }
        });

        view.findViewById(com.lzy.okserver.R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The image's drawable must be an AnimationDrawable or this cast throws; setOneShot(false)
        // makes it loop.
        animation = (AnimationDrawable) searchImage.getDrawable();
        animation.setOneShot(false);
        animation.start();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the loop once the view goes away; onResume starts it again on the next view.
        animation.setOneShot(true);
        animation.stop();
    }


    private void sendRegisterRequest() {
        WifiManager wifiManager = (WifiManager) getActivity().getSystemService(Context.WIFI_SERVICE);
        // Uses the gateway of the Wi-Fi network the phone is on as the host's address.
        String host = intToIp(wifiManager.getDhcpInfo().gateway);
        MessageData messageData = new MessageData(host, 8001);
        messageData.setType(0);
        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.put("jsonrpc", "2.0");
            jsonBody.put("id", "0");
            jsonBody.put("method", "setregister");
            JSONObject params = new JSONObject();
            params.put("password", password);
            params.put("ssid", ssid);
            jsonBody.put("params", params);
        } catch (JSONException e) {
            if (LogSwitch.isLogOn) {
                e.printStackTrace();
            }
        }
        messageData.setMsgContent(jsonBody.toString());
        new WirelessHostOperate().execute(messageData);
    }

    /**
     * Reads the address low byte first; 0x0101A8C0 becomes 192.168.1.1. Masking with 0xFF after
     * each shift strips the sign bits an arithmetic shift brings in for negative values.
     */
    public String intToIp(int i) {
        return (i & 0xFF) + "." + (i >> 8 & 0xFF) + "." + (i >> 16 & 0xFF) + "."
                + (i >> 24 & 0xFF);
    }
}
