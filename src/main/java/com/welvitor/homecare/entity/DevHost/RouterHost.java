/*
 * Represents a router in the device list and fetches its state in two stages: first the device
 * data, then its capability set, which is tried once per host. getDevState(int) picks the next
 * request from three things: whether a URL is known, whether the stored Router already has
 * capabilities, and the hasGetCapAbility flag. onSuccess and onError tell the answers apart by
 * their request tag, store the result through updata and post a list refresh. A device answer can
 * call getDevState again to chain the capability request. updateItemView reads the stored Router
 * to pick the row's label, image variant and click target.
 */
package com.welvitor.homecare.entity.DevHost;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.peltelin.LogSwitch;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.httpRequestAdapter.HttpAdapterManger;
import com.talletia.netshare.utils.RouterGlideUrl;
import com.talletia.smartrouter.fragment.RouterEntranceFragment;
import com.welvitor.homecare.AppApplication;
import com.welvitor.homecare.R;
import com.welvitor.homecare.activity.DeviceHomeActivity;
import com.welvitor.homecare.fragment.DeviceFragment;
import com.welvitor.homecare.resideMenu.ResideMenuState;
import com.welvitor.homecare.utils.AnimUtils;
import com.welvitor.homecare.utils.EventReporter.HPEventReporter;

import java.lang.reflect.Type;

import lib.zte.homecare.entity.DevData.Router.Router;
import lib.zte.homecare.entity.DevData.Router.RouterCapAbility;
import lib.zte.homecare.volley.ZResponse;

import org.json.JSONObject;

/**
 * 路由器设备实体类
 */

public final class RouterHost extends DevHost {


    /**
     * Taken from the row's view on every updateItemView call and passed to RouterGlideUrl to load
     * the device image.
     */
    public Context mContext;

    //记录是否获取过能力集
    public boolean hasGetCapAbility;

    public RouterHost() {
        super();
        // Handed to DeviceHomeActivity when the row is clicked, so a router opens its entrance
        // fragment.
        baseFragment = RouterEntranceFragment.class;
    }

    @Override
    public boolean getDevState(int requestStep) {
        // When the base check fails, the list is still refreshed, and false tells the caller that
        // no request was sent.
        if (!super.getDevState(requestStep)) {
            eventBusRefresh();
            return false;
        }
        // With no URL yet, only the URL is fetched in this call; the state request waits for a
        // later call.
        if (TextUtils.isEmpty(getUrl())) {
            getDevUrl(requestStep);
        } else {
            Router router = (Router) getResideUserData();

            //能力集为null，去获取
            if (router != null && !hasGetCapAbility
                    && router.getRouterCapAbility() == null) {
                // Runs only while no capability attempt has finished and the stored Router has
                // none. The tag is the path plus the step, so step 2 gives "/api/ability2", which
                // onSuccess and onError match against "/api/ability".
                request = HttpAdapterManger.getCapabilityRequest().getRouterCapability(router.getType(),
                        router.getFwversion(), router.getOid(), new ZResponse("/api/ability" + requestStep,
                                1, this));
            } else {
                // Also taken when no Router is stored yet, so the device data is always fetched
                // before any capability request.
                request = HttpAdapterManger.getRouterRequest().getRouterDev(this,
                        new ZResponse("/api/v2/getrotdev" + requestStep, 1, this));
            }

        }

        return true;
    }

    @Override
    public int getDevState() {

        // Status 1 from the stored Router is reported as 3, and any other status passes through
        // unchanged. With no Router stored, the result is 0.
        int currState;

        if (getResideUserData() != null) {
            currState = ((Router) getResideUserData()).getStatus();
            if (currState == 1) {
                currState = 3;
            }
        } else {
            currState = 0;
        }

        return currState;
    }


    //获取路由器信息失败时延时重试；获取能力集失败时按无能力集处理
    @Override
    public void onError(String what, int errCode) {
        super.onError(what, errCode);
        if (request != null && isLegal("/api/v2/getrotdev", what)) {
            delayGetState(super.relayTime);
        } else if (request != null && isLegal("/api/ability", what)) {
            // Setting the flag stops getDevState from asking for capabilities again after a
            // failure.
            hasGetCapAbility = true;
            Router mRouter = (Router) getResideUserData();
            if (mRouter != null) {
                mRouter.setRouterCapAbility(null);
                updata(mRouter, ResideMenuState.RESIDE_MENU_STATE_OK);
            } else {
                // With no Router stored, the state becomes FAILT, which updateItemView shows as
                // offline with a warning icon.
                updata(mRouter, ResideMenuState.RESIDE_MENU_STATE_FAILT);
            }
            eventBusRefresh();
        }
    }

    @Override
    public void onSuccess(String what, Object t) {
        super.onSuccess(what, t);
        if (isLegal("/api/v2/getrotdev", what)) {
            try {
                // The "result" object of the device answer is turned into a new Router with Gson;
                // the TypeToken supplies the target type.
                JSONObject routerInfoJObject = ((JSONObject) t).getJSONObject("result");
                Gson gson = new Gson();
                Type type = new TypeToken<Router>() {
                }.getType();
                Router router = (Router) gson.fromJson(routerInfoJObject.toString(), type);

                //能力集项复制过来
                if (getResideUserData() != null) {
                    // The freshly parsed Router has no capability set of its own, so the one
                    // fetched earlier is copied from the stored Router before the new object is
                    // stored.
                    router.setRouterCapAbility(((Router) getResideUserData()).getRouterCapAbility());
                }

                //未获取过能力集且有型号和固件版本时，继续去获取能力集
                if (!hasGetCapAbility && !TextUtils.isEmpty(router.getFwversion()) && !TextUtils.isEmpty(router.getType())) {
                    updata(router, ResideMenuState.RESIDE_MENU_STATE_REFLASH);
                    // getDevState reads the stored Router again. Because hasGetCapAbility is still
                    // false, it sends the capability request if that Router still lacks
                    // capabilities, using this host's current requestStep.
                    getDevState(requestStep);
                } else {
                    // Without a type or firmware version, no capability request can be built, so
                    // the fetch is treated as finished and the state is OK.
                    hasGetCapAbility = true;
                    updata(router, ResideMenuState.RESIDE_MENU_STATE_OK);
                }
            } catch (Exception e) {
                // A parse failure is only logged and leaves the stored data unchanged; the finally
                // block still refreshes the list.
                if (LogSwitch.isLogOn) e.printStackTrace();
            } finally {
                eventBusRefresh();
            }
        } else if (isLegal("/api/ability", what)) {
            try {
                JSONObject obj = ((JSONObject) t).getJSONObject("result");
                obj = obj.getJSONObject("ability");
                RouterCapAbility ability;
                // An empty "{}" ability object is stored as null, the same result as a failed
                // capability fetch.
                if ("{}".equals(obj.toString())) {
                    ability = null;
                } else {
                    Gson gson = new Gson();
                    Type type = new TypeToken<RouterCapAbility>() {
                    }.getType();
                    ability = (RouterCapAbility) gson.fromJson(obj.toString(), type);
                }

                Router router = (Router) getResideUserData();
                if (router != null) {
                    router.setRouterCapAbility(ability);
                    updata(router, ResideMenuState.RESIDE_MENU_STATE_OK);
                } else {
                    updata(router, ResideMenuState.RESIDE_MENU_STATE_FAILT);
                }
                // The flag is set on every parsed answer, whether or not a Router was stored.
                hasGetCapAbility = true;
            } catch (Exception e) {
                // A parse failure is handled like an error answer: the flag is set, the capability
                // is cleared and the state is OK, or FAILT when no Router is stored.
                if (LogSwitch.isLogOn) e.printStackTrace();
                hasGetCapAbility = true;
                Router router = (Router) getResideUserData();
                if (router != null) {
                    router.setRouterCapAbility(null);
                    updata(router, ResideMenuState.RESIDE_MENU_STATE_OK);
                } else {
                    updata(router, ResideMenuState.RESIDE_MENU_STATE_FAILT);
                }
            } finally {
                eventBusRefresh();
            }
        }
    }

    //加载中、在线、离线
    @Override
    public void updateItemView(final DeviceFragment.DeviceListViewHolder holder) {
        try {
            super.updateItemView(holder);
            mContext = holder.deviceState.getContext();

            holder.deviceState.setVisibility(View.VISIBLE);


            holder.deviceName.setText(name);
            holder.deviceNum.setVisibility(View.GONE);

            holder.deviceInfoImg.setVisibility(View.GONE);

            holder.contentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    AnimUtils.setClickAnimation(v, new AnimUtils.AnimationEndResponse() {
                        @Override
                        public void animationEndAfterClick() {
                            // Clicks on cached data do nothing; only live data opens the device
                            // home page.
                            if (!isCacheData()) {
                                HPEventReporter.setHPEvent("HPRouter");
                                DeviceHomeActivity.startCamerHomeActivity(v.getContext(), getOid(), baseFragment);
                            }
                        }
                    });

                }
            });

            //设置设备图片
            String normalImageName = "devListRouter";
            String ashImageName = "devListRouterAsh";

            // The default grey image is set first, so the row has an image even with no Router or
            // if remote loading fails.
            holder.deviceImg.setImageResource(R.mipmap.app3_router_default_ash);

            String model = "";
            String oid = "";
            String path = "";
            String ip_bak = "";

            Router myRouter = (Router) getResideUserData();
            if (myRouter != null) {
                //设备图片服务器地址
                ip_bak = AppApplication.getServerInfo().getRouter_device_image();
                //要把型号中的空格去掉
                model = myRouter.getType().replace(" ", "");

                oid = myRouter.getOid();

                //HN5E开头的E8820V2使用w_前缀的图片
                if ("E8820V2".equals(model) && oid.startsWith("HN5E")) {
                    normalImageName = "w_" + normalImageName;
                    ashImageName = "w_" + ashImageName;
                }

                //该型号路由器图片的本地目录
                path = AppApplication.fileIO.getRouterImageDirectory(model);
            }


            // Branch order matters: status 1 shows online even when the state is FAILT. Only after
            // that does FAILT show offline with a warning, then missing data shows loading, and
            // anything else shows offline.
            if (getResideUserData() != null && ((Router) getResideUserData()).getStatus() == 1) {

                holder.deviceState.setText(R.string.online);
                holder.deviceState.setSelected(true);
                holder.deviceState.setActivated(false);
                // Only the online branch uses the normal image name; every other branch loads the
                // grey variant.
                new RouterGlideUrl(mContext, R.mipmap.app3_router_default_ash, normalImageName,
                        ip_bak, model, path, holder.deviceImg).showImage();
                holder.deviceName.setSelected(true);
            } else if (getResideMenuState() == ResideMenuState.RESIDE_MENU_STATE_FAILT) {
                holder.deviceState.setText(R.string.offline);
                holder.deviceState.setSelected(false);
                holder.deviceState.setActivated(false);
                new RouterGlideUrl(mContext, R.mipmap.app3_router_default_ash, ashImageName,
                        ip_bak, model, path, holder.deviceImg).showImage();
                holder.deviceName.setSelected(false);
                holder.deviceInfoImg.setVisibility(View.VISIBLE);
                holder.deviceInfoImg.setImageResource(R.drawable.app3_wrong_yellow);
            } else if (getResideUserData() == null) {
                holder.deviceState.setText(R.string.loading_label);
                holder.deviceState.setSelected(false);
                holder.deviceState.setActivated(false);
                new RouterGlideUrl(mContext, R.mipmap.app3_router_default_ash, ashImageName,
                        ip_bak, model, path, holder.deviceImg).showImage();
                holder.deviceName.setSelected(false);

            } else {
                holder.deviceState.setText(R.string.offline);
                holder.deviceState.setSelected(false);
                holder.deviceState.setActivated(false);
                new RouterGlideUrl(mContext, R.mipmap.app3_router_default_ash, ashImageName,
                        ip_bak, model, path, holder.deviceImg).showImage();
                holder.deviceName.setSelected(false);
            }

        } catch (Exception e) {
            // Any exception stops the rest of the row update and is printed only when logging is
            // on.
            if (LogSwitch.isLogOn) {
                e.printStackTrace();
            }
        }
    }
}
