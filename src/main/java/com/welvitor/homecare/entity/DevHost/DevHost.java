/*
 * Adds UI and polling state to the base device entity and runs one status-check cycle per device
 * on the main thread. dataReflash resets errors and checks state, getDevUrl sends a Volley request
 * whose key embeds requestStep, and onSuccess or onError either queue a devGetRunnable on the
 * shared Handler or settle resideMenuState. requestStep works as a generation number: cancel
 * increments it, so older responses and runnables fail their step checks.
 */
package com.welvitor.homecare.entity.DevHost;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.httpRequestAdapter.HttpAdapterManger;
import com.welvitor.homecare.AppApplication;
import com.welvitor.homecare.R;
import com.welvitor.homecare.fragment.DeviceFragment;
import com.welvitor.homecare.fragment.wificonfig.BaseFragment;
import com.welvitor.homecare.resideMenu.ResideMenuState;
import com.welvitor.homecare.utils.eventbus.RefreshDeviceRecycleViewMessage;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Type;

import lib.zte.homecare.entity.DevHost.ZDevHost;
import lib.zte.homecare.volley.ResponseListener;
import lib.zte.homecare.volley.ZResponse;

import org.json.JSONObject;

public class DevHost extends ZDevHost implements ResponseListener {


    /**
     * Created lazily on the main Looper by getTimeHandler, so retry runnables run on the UI
     * thread; use the getter, because the field may still be null.
     */
    public transient Handler timeHandler;

    public static final int OFFLINE = 0;
    public static final int SLEEP = 1;
    public static final int UPGRADE = 2;
    public static final int ONLINE = 3;


    /**
     * Starts as REFLASH; getDevState changes it to OK or FAILT once the error limit is reached,
     * depending on whether resideUserData was ever set.
     */
    public transient ResideMenuState resideMenuState = ResideMenuState.RESIDE_MENU_STATE_REFLASH;

    public transient Object resideUserData;

    public transient boolean canExpand;

    public transient Class<? extends BaseFragment> baseFragment;

    public Class<? extends BaseFragment> getBaseFragment() {
        return baseFragment;
    }

    public void setBaseFragment(Class<? extends BaseFragment> baseFragment) {
        this.baseFragment = baseFragment;
    }
    
    public DevHost()
    {
    	super();
    }   

    public Handler getTimeHandler() {
        if (timeHandler == null) {
            timeHandler = new Handler(Looper.getMainLooper());
        }

        return timeHandler;
    }

    public ResideMenuState getResideMenuState() {
        return resideMenuState;
    }

    public void setResideMenuState(ResideMenuState resideMenuState) {
        this.resideMenuState = resideMenuState;
    }

    public Object getResideUserData() {
        return resideUserData;
    }

    public void setResideUserData(Object resideUserData) {
        this.resideUserData = resideUserData;
    }


    /**
     * Ignores the canExpand field and answers false here, so updateItemView asks for the
     * non-expanded layout for this class.
     */
    public boolean canExpand()
    {
        return false;
    }


    public void updata(Object data, ResideMenuState state )
    {
        setResideUserData(data);
        setResideMenuState(state);
    }

    /**
     * The base answer is OFFLINE (0); updateUnbindRouterPos compares this value with 0 to decide
     * where found routers are inserted.
     */
    public int getDevState()
    {
        return OFFLINE;
    }


    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    /**
     * Stays -1 until regroupDevHost assigns the host's position; like the other transient fields,
     * Gson skips it when parsing.
     */
    public transient int index = -1;

    public void copy(DevHost devHost)
    {
        try {
            // Merges only from a host with the same non-null oid; a null argument or a different
            // oid leaves this object untouched.
            if (devHost==null||devHost.getOid() == null || !devHost.getOid().equals(this.getOid()))
                return;

            // An empty incoming url keeps the current one, while name, ak and share are
            // overwritten even when the incoming values are null.
            if (!TextUtils.isEmpty(devHost.getUrl()))
                this.setUrl(devHost.getUrl());
            this.setName(devHost.getName());
            this.setAk(devHost.getAk());
            this.setShare(devHost.isShare());
        }catch (Exception e)
        {
            e.getMessage();
        }
    }

    /**
     * With a limit of 1, one failed or empty result is enough for getDevState to stop and settle
     * the menu state.
     */
    public transient final int MAX_ERROR_COUNT = 1;
    public transient JsonObjectRequest request;
    public transient int relayTime;
    public transient boolean isCacheData;
    public transient int errorTimes;
    public boolean isCacheData()
    {
        if(isCacheData)
            Toast.makeText(AppApplication.getInstance(), R.string.search_upnp, Toast.LENGTH_SHORT).show();
        return isCacheData;
    }

    public  void dataReflash()
    {
        setResideMenuState(ResideMenuState.RESIDE_MENU_STATE_REFLASH);
        setErrorTimes(0);
        getDevState(requestStep);
    }

    public int getErrorTimes() {
        return errorTimes;
    }

    public void setErrorTimes(int errorTimes) {
        this.errorTimes = errorTimes;
    }

    public transient int requestStep;

    /**
     * Increments requestStep so that a queued runnable or a response keyed with the previous step
     * is ignored, drops every queued Handler callback, and cancels the Volley request and forgets
     * it.
     */
    public void cancel()
    {
        setErrorTimes(0);
        requestStep++;
        getTimeHandler().removeCallbacksAndMessages(null);
        if(request!=null)
            request.cancel();
        request = null;
    }

    public int getRequestStep() {
        return requestStep;
    }

    public boolean isMaxErrorTimes()
    {
        return getErrorTimes()>=MAX_ERROR_COUNT;
    }


    // 返回给定的请求序号是否仍是当前序号
    public boolean getDevState(int requestStep)
    {
        setResideMenuState(ResideMenuState.RESIDE_MENU_STATE_REFLASH);
        if(isMaxErrorTimes())
        {
            if(resideUserData != null)
                setResideMenuState(ResideMenuState.RESIDE_MENU_STATE_OK);
            else
                setResideMenuState(ResideMenuState.RESIDE_MENU_STATE_FAILT);
            return false;
        }
        // For example, with requestStep at 4, a runnable posted at step 3 gets false here.
        return requestStep == this.requestStep;
    }

    /**
     * Clears pending callbacks first so at most one delayed poll is queued, and captures the
     * current step so that a cancel before it fires makes its check fail.
     */
    public void delayGetState(long delay)
    {
        getTimeHandler().removeCallbacksAndMessages(null);
        getTimeHandler().postDelayed(new devGetRunnable(requestStep), delay);
    }

    public void eventBusRefresh(){
        EventBus.getDefault().post(new RefreshDeviceRecycleViewMessage(this.oid));
    }

    /**
     * The response key carries the step: step 3 gives "/api/host-info3", which isLegal later
     * checks. The request is kept so that cancel can abort it.
     */
    public void getDevUrl(int requestStep)
    {
        request = HttpAdapterManger.getOssxRequest()
                .getOssxDevinfo(getOid(), getOdm(), new ZResponse("/api/host-info" + requestStep, 1, this));
    }

    public boolean isUserDataOk() {
        return getResideUserData() != null;
    }

    public void updateItemView(DeviceFragment.DeviceListViewHolder holder) {
        holder.setNewLayout(canExpand());
    }


    public class devGetRunnable implements Runnable
    {
        public int step;
        public devGetRunnable(int step)
        {
            this.step = step;
        }

        @Override
        public void run() {
            getDevState(step);
        }
    }

    /**
     * True only when the response key equals key plus the current step; at step 5,
     * "/api/host-info5" passes and "/api/host-info4" does not.
     */
    public boolean isLegal(String key, String response)
    {
        String check = key+requestStep;
        return check.equals(response);
    }


    @Override
    public void onError(String key, int statusCode) {
        // A retry is queued after relayTime milliseconds only for a live request with a current
        // key. errorTimes rises either way, so with the limit of 1 the retried getDevState ends in
        // OK or FAILT.
        if (request != null && isLegal("/api/host-info",key)) {
            getTimeHandler().postDelayed(new devGetRunnable(requestStep), relayTime);
        }
        setErrorTimes(getErrorTimes() + 1);
    }

    @Override
    public void onSuccess(String key, Object o) {
        // The count is reset before the key check, so even a stale response clears it.
        setErrorTimes(0);
        if (isLegal("/api/host-info",key)) {
            try {
                JSONObject jsonObject = ((JSONObject) o).getJSONObject("result");
                Gson gson = new Gson();
                Type type = new TypeToken<DevHost>() {}.getType();
                DevHost devHost = gson.fromJson(jsonObject.toString(), type);
                this.copy(devHost);
                // A usable url schedules the next poll one second later; no url forces errorTimes
                // to the limit, so getDevState settles the state to OK or FAILT.
                if(!TextUtils.isEmpty(this.getUrl()))
                    delayGetState(1000L);
                else {
                    setErrorTimes(1);
                    getDevState(requestStep);
                }
            } catch (Exception e) {
                // A missing "result", a response that is not a JSONObject, or a parse failure
                // counts as one error and settles the state the same way.
                e.getMessage();
                setErrorTimes(getErrorTimes() + 1);
                getDevState(requestStep);
            }

        }
    }

    @Override
    public int getSimulate() {
        return simulate;
    }

    @Override
    public void setSimulate(int simulate) {
        this.simulate = simulate;
    }
}
