/*
 * Represents a router found on the local network but not yet bound to the user, shown as one row
 * of the device list. updateItemView caches the row's context and the matching CPEDevice, and its
 * two click handlers set isBindDevice before calling showWebLoginDialog, which hands handler to a
 * LoginDialog. LoginHandler then dispatches on arg2: 0 either starts device.bind or opens the
 * router's home screen, depending on isBindDevice, and 2 re-shows the login dialog. The bind
 * outcome returns through m_BindResultListener as BIND_SUC or BIND_FAIL on the same handler, which
 * updates tipDialog, the found-router collections and the device list.
 */
package com.welvitor.homecare.entity.DevHost;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.peltelin.LogSwitch;
import com.talletia.netshare.utils.RouterGlideUrl;
import com.talletia.smartrouter.BindRouterActivity;
import com.talletia.smartrouter.TipDialog;
import com.talletia.smartrouter.dialog.LoginDialog;
import com.talletia.smartrouter.fragment.RouterEntranceFragment;
import com.welvitor.homecare.AppApplication;
import com.welvitor.homecare.R;
import com.welvitor.homecare.activity.DeviceHomeActivity;
import com.welvitor.homecare.fragment.DeviceFragment;
import com.welvitor.homecare.utils.AnimUtils;
import com.welvitor.homecare.utils.EventReporter.HPEventReporter;
import com.welvitor.homecare.utils.Log.LocalLog;
import com.welvitor.homecare.utils.LoginUtils.LoginController;
import com.welvitor.homecare.utils.eventbus.RefreshDeviceListMessage;

import de.greenrobot.event.EventBus;

import lib.zte.homecare.entity.DevData.Router.Router;
import lib.zte.homecare.entity.DevHost.ZDevHost;
import lib.zte.router.business.CPEDevice;
import lib.zte.router.business.CPEManage;
import lib.zte.router.logic.RouterWorkThread;
import lib.zte.router.util.ZNetResult;

/**
 * 未激活路由器Host
 *
 */

public final class UnbindRouterHost extends DevHost {

    /**
     * Taken from the list row in updateItemView; showWebLoginDialog and the handler both read it,
     * so the row must have been bound before any dialog opens.
     */
    public Context mContext;
    /**
     * Looked up by oid in AppApplication.searchRouterList on each updateItemView; null when the
     * router is no longer in that map, in which case no icon is loaded and no bind is started.
     */
    public CPEDevice device;
    public LoginDialog dialog;
    /**
     * Result codes carried in arg2, distinct from the values 0 and 2 the handler also receives, so
     * bind results and login-dialog messages share one switch.
     */
    public final static int BIND_SUC = 81;
    public final static int BIND_FAIL = 80;
    public Handler handler;
    /**
     * Set by a click handler just before the login dialog opens and read when arg2 0 arrives: true
     * starts a bind, false opens the router screen.
     */
    public boolean isBindDevice;
    /**
     * Recreated on each showWebLoginDialog call; the handler updates or dismisses whichever
     * instance is current.
     */
    public TipDialog tipDialog;

    public UnbindRouterHost() {
        super();
        // Passed to DeviceHomeActivity when the router screen is opened.
        baseFragment = RouterEntranceFragment.class;
        // Created with the no-argument Handler constructor, so it is tied to the Looper of the
        // thread that builds this host and all result handling runs there.
        handler = new LoginHandler();
        // The shared worker thread is started only if it is not already running;
        // showWebLoginDialog performs the same check.
        if (!RouterWorkThread.getInstance().isAlive()) {
            RouterWorkThread.getInstance().start();
        }
    }

    public class LoginHandler extends Handler {

        private LoginHandler() {
        }

        @Override
        public void handleMessage(Message msg) {
            // Values other than 0, 2, BIND_SUC and BIND_FAIL fall through the switch and are
            // ignored.
            switch (msg.arg2) {
                case 0:
                    CPEManage.getInstance().setCurrentCPEDevice(device);
                    if (isBindDevice) {
                        if (tipDialog != null) {
                            tipDialog.changeTipWhenShowing(mContext.getString(R.string.zhc_router_search_bind_tip));
                        }
                        //绑定
                        if (device != null) {
                            // The outcome arrives later through m_BindResultListener, not as a
                            // return value.
                            device.bind(m_BindResultListener, AppApplication.access_token);
                        }
                    } else {
                        //进入 路由器详情
                        if (tipDialog != null) {
                            tipDialog.dismiss();
                        }
                        // The host's attached user data is treated as a Router, and its connector
                        // receives the device cookie before the router screen opens.
                        Router router = (Router) getResideUserData();
                        if (router != null) {
                            router.getConnector().setAcckey(device.getCookie());
                        }
                        HPEventReporter.setHPEvent("HPRouter");
                        DeviceHomeActivity.startCamerHomeActivity(mContext, getOid(), baseFragment);
                    }
                    break;
                case 2:
                    //重新弹出登录框
                    if (tipDialog != null) {
                        tipDialog.dismiss();
                    }
                    showWebLoginDialog();
                    break;
                case BIND_SUC:
                    LocalLog localLog = LocalLog.open();
                    if (tipDialog != null) {
                        tipDialog.changeTipWhenShowing(mContext.getString(R.string.zhc_router_search_bind_suc));
                    }
                    ZDevHost removeDev = null;
                    // Finds the first found-router entry with this host's oid so both the
                    // presenter's list and searchRouterList drop the now-bound router; with no
                    // match nothing is removed.
                    for (DevHost devHost : AppApplication.devHostPresenter.getFoundRouterList()) {
                        if (devHost.getOid().equals(getOid())) {
                            removeDev = devHost;
                            break;
                        }
                    }
                    if (removeDev != null) {
                        AppApplication.devHostPresenter.getFoundRouterList().remove(removeDev);
                        AppApplication.searchRouterList.remove(removeDev.getOid());
                    }
                    // Posted after the router has been removed from both found collections.
                    EventBus.getDefault().post(new RefreshDeviceListMessage(true, false, false, getOid()));
                    if (localLog != null) {
                        localLog.info("action---BindRouter", "message---username:" + AppApplication.UserName + ";" + "deviceOid:" + getOid());
                    }
                    //绑定成功后延时关闭提示框
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (tipDialog != null) {
                                tipDialog.dismiss();
                            }
                        }
                    }, 1500);
                    break;
                case BIND_FAIL:
                    if (tipDialog != null) {
                        tipDialog.dismiss();
                    }
                    // Opens BindRouterActivity flagged with isBindError; bindErrorDesc is added
                    // only when the listener mapped the error code to a message.
                    Intent intent = new Intent(mContext, BindRouterActivity.class);
                    intent.putExtra("isBindError", true);
                    if (msg.obj != null) {
                        intent.putExtra("bindErrorDesc", (String) msg.obj);
                    }
                    mContext.startActivity(intent);
                    break;
            }
        }
    }

    @Override
    public void updateItemView(final DeviceFragment.DeviceListViewHolder viewHolder) {
        super.updateItemView(viewHolder);
        // Any exception in this block is swallowed and printed only when logging is on, so a
        // failure partway leaves the row partly updated.
        try {
            // The row view's context is reused later for dialogs and for starting activities.
            mContext = viewHolder.deviceState.getContext();
            device = AppApplication.searchRouterList.get(getOid());
            viewHolder.deviceState.setVisibility(View.VISIBLE);
            viewHolder.deviceName.setText(name);
            viewHolder.deviceNum.setVisibility(View.VISIBLE);
            viewHolder.deviceNum.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //绑定路由器
                    isBindDevice = true;
                    // With no user name the login flow starts instead of the dialog, and
                    // isBindDevice stays true.
                    if (TextUtils.isEmpty(AppApplication.UserName)) {
                        //用户未登录
                        Bundle b = new Bundle();
                        b.putBoolean("finishMyself", true);
                        b.putInt("keepActivity", 1);
                        LoginController.autoController(mContext, b, false);
                    } else {
                        showWebLoginDialog();
                    }
                }
            });
            viewHolder.deviceInfoImg.setVisibility(View.GONE);
            viewHolder.contentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    //进入路由器
                    isBindDevice = false;
                    // The dialog opens only after the click animation ends.
                    AnimUtils.setClickAnimation(v, new AnimUtils.AnimationEndResponse() {
                        @Override
                        public void animationEndAfterClick() {
                            showWebLoginDialog();
                        }
                    });

                }
            });
            //加载图标
            if (device != null) {
                // Spaces are stripped from the model name, so "AB 12" becomes "AB12", which keys
                // the local image directory and the image request; the default router icon is
                // passed along with it.
                String routerType = device.getModelName().replace(" ", "");
                String imagePath = AppApplication.fileIO.getRouterImageDirectory(routerType);
                RouterGlideUrl url = new RouterGlideUrl(mContext, R.mipmap.app3_router_default, "devListRouter",
                        device.getCPEAddress(), routerType, imagePath, viewHolder.deviceImg);
                url.showImage();
            }
            viewHolder.deviceState.setText(R.string.unbind_router);
            viewHolder.deviceState.setActivated(true);
            viewHolder.deviceName.setSelected(true);
        } catch (Exception e) {
            if (LogSwitch.isLogOn) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reads mContext, so updateItemView must have run for this host first. Each call builds a new
     * TipDialog and LoginDialog around the shared handler and marks the device as both the LAN and
     * the current CPE device.
     */
    private void showWebLoginDialog() {
        if (!RouterWorkThread.getInstance().isAlive()) {
            RouterWorkThread.getInstance().start();
        }
        tipDialog = new TipDialog(mContext, mContext.getString(R.string.zhc_router_search_web_login_tip));
        dialog = new LoginDialog(mContext, handler, tipDialog, device);
        CPEManage.getInstance().setLANCPEDevice(device);
        CPEManage.getInstance().setCurrentCPEDevice(device);
        dialog.show();
    }

    /**
     * Turns the result into a message posted to handler, so dialog and activity work happens in
     * handleMessage.
     */
    public final CPEDevice.BindResultListener m_BindResultListener = new CPEDevice.BindResultListener() {
        @Override
        public void onBindResult(CPEDevice sender, ZNetResult rsp) {
            // The sender's bound state decides the outcome; among failures only -32018 and -32016
            // get a description, and any other code leaves obj null.
            if (!sender.isBind()) {
                String errorCode = rsp.getCode();
                Message msg = handler.obtainMessage();
                msg.arg2 = BIND_FAIL;
                if ("-32018".equals(errorCode)) {//此路由器已被其他用户绑定
                    msg.obj = mContext.getString(R.string.bind_err_32018);
                } else if ("-32016".equals(errorCode)) {//参数错误(路由器未通网)
                    msg.obj = mContext.getString(R.string.bind_err_32016);
                }
                handler.sendMessage(msg);
            } else {
                Message msg = handler.obtainMessage();
                msg.arg2 = BIND_SUC;
                handler.sendMessage(msg);
            }
        }
    };

    @Override
    public int getDevState() {
        // Fixed value returned for every unbound router host.
        return 3;
    }
}
