/*
 * Joins the phone to the wireless host's open Wi-Fi network, named by BindLockActivity.ssid, and
 * waits for the system to report the switch. onCreate registers a connectivity receiver,
 * onCreateView starts the join and arms a timeout, and onResume starts a search animation.
 * onDestroyView stops the animation, cancels the timeout and unregisters the receiver. A connected
 * Wi-Fi broadcast cancels the timeout and goes to LockScanWiFiHotFragment when it reports the
 * target network, or to the connection tip otherwise. If no such broadcast arrives in time, the
 * tip appears.
 */
package com.talletia.smartlock.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.talletia.smartlock.WifiOperator;
import com.talletia.smartlock.activity.BindLockActivity;
import com.welvitor.homecare.R;
import com.welvitor.homecare.utils.Log.NewLog;

public class LockConnectingWirelessHostFragment extends Fragment
{
    /**
     * Registered against the activity in onCreate and unregistered in onDestroyView.
     */
    public ConnectivityReceiver receiver;

    public class ConnectivityReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // The sticky broadcast delivered on registration is skipped
            if (ignoreFirstChange)
            {
                ignoreFirstChange = false;
                return;
            }
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction()))
            {
                Parcelable parcelable = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
                if (parcelable != null)
                {
                    NetworkInfo networkInfo = (NetworkInfo)parcelable;
                    // Only a Wi-Fi network in CONNECTED state counts. Disconnects and other
                    // network types are ignored and leave the timeout running.
                    if (ConnectivityManager.TYPE_WIFI == networkInfo.getType()
                        && NetworkInfo.State.CONNECTED == networkInfo.getState())
                    {
                        // The pending timeout is cancelled first so it cannot open the tip a
                        // second time after this branch switches fragments.
                        timeoutHandler.removeCallbacksAndMessages(null);
                        // The extra info is compared with the ssid wrapped in double quotes, so
                        // ssid HOST must appear as "HOST"; only an exact, case-sensitive match
                        // counts as the target network.
                        String SSID = "\"" + ssid + "\"";
                        boolean isSwitchToTargetNetwork = SSID.equals(networkInfo.getExtraInfo());
                        if (isSwitchToTargetNetwork)
                        {
                            ((BindLockActivity)getActivity())
                                .changeFragment(new LockScanWiFiHotFragment(), null);
                        }
                        else
                        {
                            showWirelessHostTip();
                        }
                        NewLog.debug("devtrace", "type: " + networkInfo.getTypeName() + "  extra: "
                            + networkInfo.getExtraInfo() + " state: " + networkInfo.getState() + " detailState: "
                            + networkInfo.getDetailedState());
                    }
                }
            }
        }
    }

    /**
     * Starts true so the broadcast delivered at registration is dropped. Nothing sets it back to
     * true, so only that one broadcast is skipped.
     */
    public boolean ignoreFirstChange = true;

    public ImageView searchImage;

    public AnimationDrawable animation;

    /**
     * Holds the delayed tip runnable. It is cleared on a connected broadcast and in onDestroyView.
     */
    public final Handler timeoutHandler = new Handler();

    public String ssid;

    /**
     * Opens the tip with isScanCode set and the expected ssid, so it shows the scan-code wording
     * and checks the current network against that name.
     */
    private void showWirelessHostTip()
    {
        Fragment tip = new LockConnectWirelessHostTipFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("isScanCode", true);
        bundle.putString("wifiSSID", ssid);
        tip.setArguments(bundle);
        ((BindLockActivity)getActivity()).changeFragment(tip, null);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Reads the ssid that LockChooseHostTypeFragment stored from the scanned code, before the
        // view is built.
        ssid = ((BindLockActivity)getActivity()).ssid;
        receiver = new ConnectivityReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        getActivity().registerReceiver(receiver, intentFilter);
    }

    @Nullable
    @Override
    public View onCreateView(
        LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        View root = View.inflate(getActivity(), R.layout.fragment_lock_connecting_wireless_host, null);
        searchImage = (ImageView)root.findViewById(R.id.searchBoyunImg);
        // The join is tried only when Wi-Fi is on and an ssid is known, with an empty password and
        // no cipher. If any condition fails or addNetWorkAndConnect returns false, the tip shows
        // after 1 second instead of after 15000 ms.
        if (WifiOperator.getInstance().isWifiOpened() && !TextUtils.isEmpty(ssid)
            && WifiOperator.getInstance().addNetWorkAndConnect(ssid, "", WifiOperator.WifiCipherType.NONE))
        {
            timeoutHandler.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    showWirelessHostTip();
                }
            }, 15 * 1000L);
        }
        else
        {
            timeoutHandler.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    showWirelessHostTip();
                }
            }, 1000L);
        }
        return root;
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        animation.setOneShot(true);
        animation.stop();
        // Removing callbacks keeps a pending timeout from changing fragments after the view is
        // gone. Unregistering pairs with the registration in onCreate.
        timeoutHandler.removeCallbacksAndMessages(null);
        getActivity().unregisterReceiver(receiver);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // The drawable is fetched here because searchImage is only assigned in onCreateView.
        // setOneShot(false) makes the animation loop until onDestroyView marks it one-shot and
        // stops it.
        animation = (AnimationDrawable)searchImage.getDrawable();
        animation.setOneShot(false);
        animation.start();
    }
}
