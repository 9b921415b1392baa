/*
 * Represents a home hub in the device list: it polls the hub's state from the cloud, keeps the
 * parsed Host as the row's data and draws the row from it. getDevState(int) first asks the parent
 * whether to poll, then either fetches the device URL or sends an async GET whose reply goes to
 * mCallback. A success stores the Host with the OK state and posts a refresh, while a failure
 * counts an error and schedules another poll. The row and the int state code are both read from
 * that stored Host.
 */
package com.welvitor.homecare.entity.DevHost;

import android.text.TextUtils;
import android.view.View;

import com.peltelin.LogSwitch;
import com.google.gson.Gson;
import com.welvitor.homecare.R;
import com.welvitor.homecare.activity.DeviceHomeActivity;
import com.welvitor.homecare.fragment.DeviceFragment;
import com.welvitor.homecare.resideMenu.ResideMenuState;
import com.welvitor.homecare.utils.AnimUtils;
import com.welvitor.homecare.utils.EventReporter.HPEventReporter;
import com.welvitor.homecare.utils.Log.NewLog;
import com.welvitor.homecare.utils.ToastUtil;
import com.welvitor.homecare.utils.Utils;

import lib.zte.homecare.entity.cloud.CloudAnswerAsync;
import lib.zte.homecare.entity.cloud.CloudError;
import lib.zte.homecare.entity.homehost.Host;
import lib.zte.homecare.entity.homehost.Sensor;
import lib.zte.homecare.entity.homehost.SensorType;
import lib.zte.homecare.entity.homehost.State;
import lib.zte.homecare.net.cloud.CloudRpcBuilder;
import lib.zte.homecare.net.cloud.CloudRpcCallback;

import react.ui.homehost.RCTHostMainFragment;

public class HomeHost extends DevHost
{
    public static final String TAG = "HomeHost";

    public HomeHost()
    {
        super();
        // Fragment handed to DeviceHomeActivity when the row is tapped.
        baseFragment = RCTHostMainFragment.class;
    }

    @Override
    public boolean getDevState(int delayTime)
    {
        // When the parent declines to poll, listeners are still refreshed, and false tells the
        // caller nothing was sent.
        if(!super.getDevState(delayTime))
        {
            eventBusRefresh();//特殊处理
            return false;
        }
        // With no URL yet, the state request is not sent; getDevUrl gets the same delay instead.
        if (TextUtils.isEmpty(getUrl()))
        {
            getDevUrl(delayTime);
        }
        else
        {
            CloudRpcBuilder.create().homeHostAPI.operateGet(getUrl()).onAsync(mCallback);
        }
        return true;
    }

    /**
     * One callback instance, shared by every poll of this host.
     */
    public final CloudRpcCallback mCallback = new CloudRpcCallback()
    {
        @Override
        public void onFail(CloudError error)
        {
            // Every failure raises the error count, whatever its code.
            setErrorTimes(getErrorTimes() + 1);
            // Negative codes are only logged, positive codes with a non-empty message are shown as
            // a toast, and code 0 does neither.
            if (error.getCode() < 0)
            {
                NewLog.debug(TAG, error.getMsg());
            }

            if (error.getCode() > 0)
            {
                if (error.getMsg() != null && !error.getMsg().isEmpty())
                {
                    ToastUtil.makeText(error.getMsg());
                }
            }
            // The current relayTime is passed and the field then grows by one, so failures in a
            // row starting at 0 pass 0, 1, 2.
            delayGetState(relayTime++);
        }

        @Override
        public void onSucc(CloudAnswerAsync result)
        {
            Gson gson = new Gson();
            // The reply content is parsed as Host JSON. The data is stored before the refresh, so
            // listeners read the new state.
            Host host = gson.fromJson(result.getContent(), Host.class);
            updata(host, ResideMenuState.RESIDE_MENU_STATE_OK);
            eventBusRefresh();
        }
    };

    @Override
    public void updateItemView(final DeviceFragment.DeviceListViewHolder objHolder)
    {
        try
        {
            // Parent setup runs first; the lines below override the views it set, including hiding
            // the info icon on each bind.
            super.updateItemView(objHolder);
            objHolder.deviceState.setVisibility(View.VISIBLE);
            objHolder.deviceName.setText(name);
            objHolder.deviceNum.setVisibility(View.GONE);
            objHolder.deviceInfoImg.setVisibility(View.GONE);

            // Rows from cached data do not open. Otherwise the tap is reported as an event, and
            // the hub page opens once the click animation ends.
            objHolder.contentLayout.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View objView)
                {
                    AnimUtils.setClickAnimation(objView,new AnimUtils.AnimationEndResponse()
                    {
                        @Override
                        public void animationEndAfterClick()
                        {
                            if(!isCacheData())
                            {
                                HPEventReporter.setHPEvent("HPHost");
                                DeviceHomeActivity.startCamerHomeActivity(objView.getContext(),getOid(),baseFragment);
                            }
                        }
                    });
                }
            });

            objHolder.deviceImg.setImageResource(R.drawable.device_host_state);
            Host host = (Host) getResideUserData();
            // A hub in the ON state wins over a failed menu state. The label counts sensors other
            // than curtain motors, so three sensors including one curtain motor shows 2.
            if(host != null && (host.getState() == State.ON))
            {
                int sensorNum = 0;
                if(host.getEmbedded() != null && host.getEmbedded().getSensors() != null)
                {
                    for(Sensor sensor: host.getEmbedded().getSensors())
                    {
                        if(!sensor.getInfo().getDeviceType().equals(SensorType.curtainmotor.toString()))
                        {
                            sensorNum++;
                        }
                    }
                }
                objHolder.deviceState.setText(String.format(Utils.resToString(R.string.zhc_host_devicetip), sensorNum));
                objHolder.deviceState.setSelected(true);
                objHolder.deviceImg.setSelected(true);
                objHolder.deviceName.setSelected(true);
            }
            else if (getResideMenuState() == ResideMenuState.RESIDE_MENU_STATE_FAILT)
            {
                // Reached when the hub is not ON and the menu state is the failure state; this is
                // the only branch that shows the warning icon.
                objHolder.deviceState.setText(R.string.offline);
                objHolder.deviceState.setSelected(false);
                objHolder.deviceImg.setSelected(false);
                objHolder.deviceName.setSelected(false);

                objHolder.deviceInfoImg.setVisibility(View.VISIBLE);
                objHolder.deviceInfoImg.setImageResource(R.drawable.app3_wrong_yellow);
            }
            else if (getResideUserData() == null)
            {
                // No data and no failure state show loading.
                objHolder.deviceState.setText(R.string.loading_label);
                objHolder.deviceState.setSelected(false);
                objHolder.deviceImg.setSelected(false);
                objHolder.deviceName.setSelected(false);
            }
            else
            {
                // Data exists but the hub is not ON, so offline shows without the warning icon.
                objHolder.deviceState.setText(R.string.offline);
                objHolder.deviceState.setSelected(false);
                objHolder.deviceImg.setSelected(false);
                objHolder.deviceName.setSelected(false);
            }
        }
        catch (Exception e)
        {
            if (LogSwitch.isLogOn)
            {
                e.printStackTrace();
            }
        }
    }

    @Override
    public int getDevState()
    {
        // Returns 3 only when stored Host data exists and its state is ON; no data or any other
        // state gives 0.
        if ((getResideUserData() != null) && (((Host) getResideUserData()).getState() == State.ON))
        {
            return 3;
        }
        else
        {
            return 0;
        }
    }
}
