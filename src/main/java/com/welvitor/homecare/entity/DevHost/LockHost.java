/*
 * Represents a smart lock in the device list: it polls the lock's state, keeps it as a LockMainSet
 * and draws the row from it. getDevState(int) picks one of two request paths by the lock's odm.
 * The newer path answers through an inline callback, and the older one through onSuccess and
 * onError, matched by request id. Both paths store the LockMainSet with the OK state before
 * posting a refresh. For an online lock the row shows battery and the latest operation record, and
 * the int state code is 3 for an online lock or the raw status otherwise.
 */
package com.welvitor.homecare.entity.DevHost;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.peltelin.LogSwitch;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.httpRequestAdapter.HttpAdapterManger;
import com.talletia.smartlock.LockUtil;
import com.talletia.smartlock.fragment.MainLockFragment;
import com.talletia.smartlock.request.LockRequestLinks;
import com.welvitor.homecare.R;
import com.welvitor.homecare.activity.DeviceHomeActivity;
import com.welvitor.homecare.fragment.DeviceFragment;
import com.welvitor.homecare.resideMenu.ResideMenuState;
import com.welvitor.homecare.utils.AnimUtils;
import com.welvitor.homecare.utils.EventReporter.HPEventReporter;
import com.welvitor.homecare.utils.Utils;

import java.lang.reflect.Type;

import lib.zte.homecare.entity.DevData.Lock.LockEventType;
import lib.zte.homecare.entity.DevData.Lock.LockMainSet;
import lib.zte.homecare.entity.DevData.LockOCF.LockMainOCFData;
import lib.zte.homecare.entity.cloud.CloudError;
import lib.zte.homecare.volley.ZResponse;

public final class LockHost extends DevHost
{
    public LockHost()
    {
        super();
        // Fragment handed to DeviceHomeActivity on a row tap or through startActivity.
        baseFragment = MainLockFragment.class;
    }

    @Override
    public boolean getDevState(final int delayTime)
    {
        // When the parent declines to poll, listeners are still refreshed and false reports that
        // nothing was sent; with no URL yet, only getDevUrl runs.
        if (!super.getDevState(delayTime))
        {
            eventBusRefresh();//特殊处理
            return false;
        }
        if (TextUtils.isEmpty(getUrl()))
        {
            getDevUrl(delayTime);
        }
        else//新旧混合
        {
            // Locks on the new API (odm 62) are polled through getLockBrief. Others use the older
            // request, whose replies arrive in onSuccess and onError. The host's own odm decides:
            // a newly listed lock is polled before the device list that isNewApi reads holds it.
            if ("62".equals(getOdm()))//新的API 仅仅请求状态
            {
                LockRequestLinks.getLockBrief(getOid(), "8",new LockRequestLinks.ResponseResult() {
                    @Override
                    public void fail(CloudError error)
                    {
                        // A failed brief request schedules the next poll with the current
                        // relayTime, leaving the field unchanged.
                        delayGetState(relayTime);
                    }

                    @Override
                    public void success(Object result)
                    {
                        try
                        {
                            // The result is cast to LockMainOCFData. A reply of another type
                            // throws and is caught below, leaving the stored data unchanged and
                            // posting no refresh.
                            LockMainSet LockMain=((LockMainOCFData)result).getLockMainSet();
                            updata(LockMain, ResideMenuState.RESIDE_MENU_STATE_OK);
                            eventBusRefresh();
                        }
                        catch (Exception e)
                        {
                            if(LogSwitch.isLogOn)
                            {
                                e.printStackTrace();
                            }
                        }
                    }
                });
            }
            else
            {
                // The delay is appended to the path to form the request id, so delay 5 gives
                // "/api/lockinfo/v25". onSuccess and onError test replies against the bare path
                // through isLegal. The pending request is kept in the request field.
                request = HttpAdapterManger.getLockRequest().getLockDevice(LockHost.this, 10, new ZResponse("/api/lockinfo/v2" + delayTime, 1, LockHost.this));
            }
        }
        return true;
    }

    @Override
    public void onError(final String reqid, final int code)
    {
        // The parent's handling runs first. A retry is scheduled only when a request was issued
        // and the reply id passes isLegal; relayTime is not changed here.
        super.onError(reqid, code);
        if (request != null && this.isLegal("/api/lockinfo/v2", reqid))
        {
            delayGetState(relayTime);
        }
    }

    @Override
    public void onSuccess(final String reqid, final Object obj)
    {
        super.onSuccess(reqid, obj);
        if (this.isLegal("/api/lockinfo/v2", reqid))
        {
            try
            {
                // The reply's "result" object is read as LockMainSet JSON. A reply without it
                // throws JSONException, caught below, so nothing is stored or refreshed.
                org.json.JSONObject result = ((org.json.JSONObject) obj).getJSONObject("result");
                Gson gson = new Gson();
                Type type = new TypeToken<LockMainSet>()
                {
                }.getType();
                LockMainSet info = gson.fromJson(result.toString(), type);
                updata(info, ResideMenuState.RESIDE_MENU_STATE_OK);
                eventBusRefresh();
            }
            catch (Exception e)
            {
                if(LogSwitch.isLogOn)
                {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Opens the same page as a row tap, but without the cached-data check or the event report.
     */
    public void startActivity(Context objContext)
    {
        DeviceHomeActivity.startCamerHomeActivity(objContext,getOid(),baseFragment);
    }

    @Override
    public void updateItemView(final DeviceFragment.DeviceListViewHolder objHolder)
    {
        try
        {
            super.updateItemView(objHolder);
            objHolder.deviceName.setText(name);
            objHolder.deviceNum.setVisibility(View.GONE);
            // The state line and info icon are reset on every bind, since an earlier bind of the
            // same views may have hidden or changed them.
            objHolder.deviceState.setVisibility(View.VISIBLE);
            objHolder.deviceInfoImg.setVisibility(View.GONE);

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
                            // Rows from cached data do not open. Otherwise the tap is reported and
                            // the lock page opens after the click animation.
                            if(!isCacheData())
                            {
                                HPEventReporter.setHPEvent("HPLock");
                                DeviceHomeActivity.startCamerHomeActivity(objView.getContext(),getOid(),baseFragment);
                            }
                        }
                    });
                }
            });

            // Picture follows the lock model.
            objHolder.deviceImg.setImageResource(LockUtil.getListLockPicResoureId(getModel()));
            // A lock counts as online when stored data exists and its status is 1; this check wins
            // over a failed menu state.
            if (getResideUserData() != null
                    && (((LockMainSet) getResideUserData()).getData().getStatus() == 1))
            {
                LockMainSet lockInfo = (LockMainSet) getResideUserData();
                objHolder.deviceState.setSelected(true);
                objHolder.deviceImg.setSelected(true);
                objHolder.deviceName.setSelected(true);
                //电量图标
                String sPower = lockInfo.getData().getPower();
                // Power must be a non-empty digits-only string, and below 20 shows the low-power
                // icon. So "15" shows it, "20" does not, and "15%" is skipped. A digit string too
                // large for int throws and ends the bind in the catch below.
                if (!TextUtils.isEmpty(sPower) && TextUtils.isDigitsOnly(sPower))
                {
                    if (Integer.valueOf(sPower) < 20)
                    {
                        objHolder.deviceInfoImg.setImageResource(R.drawable.app3_low_power);
                        objHolder.deviceInfoImg.setVisibility(View.VISIBLE);
                    }
                }
                //最近一条操作记录
                StringBuilder stringBuilder = new StringBuilder();
                // Only the first common entry is read; with none, the builder stays empty and the
                // state line is hidden below.
                if (!lockInfo.getCommon().isEmpty())
                {
                    LockEventType objLockEvent = lockInfo.getCommon().get(0).getParams();
                    if(!TextUtils.isEmpty(objLockEvent.getNickName()))//昵称优先显示
                    {
                        stringBuilder.append(String.format(Utils.resToString(R.string.zhc_device_lock_info) , lockInfo.getCommon().get(0).getTime() , objLockEvent.getNickName()));
                    }
                    else
                    {
                        String[] sZoneType = Utils.resToStringArray(R.array.lock_key_type);

                        StringBuilder stringBuilderUserName = new StringBuilder();
                        // Key type "1" with key id "9", compared without case, shows the
                        // temporary-key label instead of a type name.
                        if ("1".equals(objLockEvent.getFirstKeyType()) && "9".equalsIgnoreCase(objLockEvent.getFirstKeyId()))
                        {
                            stringBuilderUserName.append(Utils.resToString(R.string.smartlock_open_record_temp_key));
                        }
                        else
                        {
                            // The key type string is used directly as an index into lock_key_type.
                            // Type "4" shows only that entry, while other types add the formatted
                            // key id; for example, type "2" takes the third entry followed by the
                            // id.
                            if ("4".equals(objLockEvent.getFirstKeyType()))
                            {
                                stringBuilderUserName.append(sZoneType[Integer.valueOf(objLockEvent.getFirstKeyType())]);
                            }
                            else
                            {
                                stringBuilderUserName.append(sZoneType[Integer.valueOf(objLockEvent.getFirstKeyType())]).append(objLockEvent.getFormatFirstKeyId());
                            }
                        }
                        stringBuilder.append(String.format(Utils.resToString(R.string.zhc_device_lock_info), lockInfo.getCommon().get(0).getTime(), stringBuilderUserName.toString()));
                    }
                }
                // TextUtils.isEmpty takes the builder as a CharSequence, so an empty record hides
                // the state line.
                if (TextUtils.isEmpty(stringBuilder))
                {
                    objHolder.deviceState.setVisibility(View.GONE);
                }
                else
                {
                    objHolder.deviceState.setText(stringBuilder);
                }
            }
            else if (getResideMenuState() == ResideMenuState.RESIDE_MENU_STATE_FAILT)
            {
                // Not online and the menu state is the failure state, so offline shows with the
                // warning icon.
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
                // Data exists but its status is not 1.
                objHolder.deviceState.setText(R.string.offline);
                objHolder.deviceState.setSelected(false);
                objHolder.deviceImg.setSelected(false);
                objHolder.deviceName.setSelected(false);
            }
        }
        catch (Exception e)
        {
            // An exception above, such as a failed cast or number parse, stops the bind where it
            // happened; the trace prints only when logging is on.
            if(LogSwitch.isLogOn)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Status 1 becomes 3, and any other status is returned as it is, so 0 stays 0 and 2 stays 2;
     * no stored data gives 0.
     */
    @Override
    public int getDevState()
    {
        if (getResideUserData() != null)
        {
            LockMainSet lockInfo = (LockMainSet) getResideUserData();
            if(lockInfo.getData().getStatus() == 1)
            {
                return 3;
            }
            else
            {
                return lockInfo.getData().getStatus();
            }
        }
        else
        {
            return 0;
        }
    }
}
