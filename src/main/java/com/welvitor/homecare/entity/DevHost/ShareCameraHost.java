/*
 * Represents a camera that another account shares with the user, shown in the device list with the
 * owner's name and the share status. The constructor marks the host as shared, and copy carries
 * the owner and status over from another ShareCameraHost. getDevState fetches camera data only for
 * accepted shares (status "1"): capabilities first if they are missing, otherwise the host info.
 * Any other status just sets the state to OK. For a share that is not accepted, a click opens a
 * dialog whose cancel action deletes the invitation and posts a refresh message. For an accepted
 * share, a click opens the camera home page.
 */
package com.welvitor.homecare.entity.DevHost;

import android.text.TextUtils;
import android.view.View;

import com.peltelin.LogSwitch;
import com.httpRequestAdapter.HttpAdapterManger;
import com.talletia.smartrouter.dialog.JudgeBottomDialog;
import com.welvitor.homecare.AppApplication;
import com.welvitor.homecare.R;
import com.welvitor.homecare.activity.DeviceHomeActivity;
import com.welvitor.homecare.data.MyPreferenceManager;
import com.welvitor.homecare.fragment.DeviceFragment;
import com.welvitor.homecare.resideMenu.ResideMenuState;
import com.welvitor.homecare.utils.AnimUtils;
import com.welvitor.homecare.utils.eventbus.RefreshDeviceListMessage;

import de.greenrobot.event.EventBus;

import lib.zte.homecare.entity.DevData.Camera.Camera;
import lib.zte.homecare.volley.ResponseListener;
import lib.zte.homecare.volley.ZResponse;

/**
 * 共享摄像机
 */

public final class ShareCameraHost extends CameraHost {

    /**
     * May hold a "0086" prefix, which getMastername strips.
     */
    public String mastername;

    /**
     * 0：拒绝，1：接受
     */
    public String status;

    /**
     * Set from the stored data on each updateItemView call; null when no camera data is loaded.
     */
    public Camera camera;

    /**
     * Being transient, the field is skipped by Java serialization and by Gson's default settings.
     * It is kept so a second click while the dialog is showing does not open another one.
     */
    public transient JudgeBottomDialog judgeBottomDialog;

    public ShareCameraHost() {
        super();
        setShare(true);
    }

    /**
     * The owner name and share status are copied only from another ShareCameraHost. A plain
     * DevHost, as the host-info answer is parsed, updates the base fields alone.
     */
    @Override
    public void copy(DevHost devHost) {
        super.copy(devHost);
        if (devHost instanceof ShareCameraHost) {
            ShareCameraHost shareCameraHost = (ShareCameraHost) devHost;
            this.setMastername(shareCameraHost.getMastername());
            this.setShareStatus(shareCameraHost.getShareStatus());
        }
    }

    @Override
    public boolean getDevState(int requestStep) {
        // When the base check fails, false is returned without a refresh.
        if (!super.getDevState(requestStep)) {
            return false;
        }
        if (TextUtils.isEmpty(getUrl())) {
            getDevUrl(requestStep);
        } else if ("1".equals(getShareStatus())) {
            Camera cameraData = (Camera) getResideUserData();
            //能力集为null，去获取
            if (cameraData != null && cameraData.getCapAbility() == null) {
                // CameraHost fetches the capabilities using the camera's type and firmware
                // version.
                super.getCapability(requestStep, cameraData.getType(), cameraData.getCameraState().getFwversion());
            } else {
                // The tag is the host-info path plus the step, which lets the answer be matched.
                request = HttpAdapterManger.getCameraRequest().getCamerHostInfo(this,
                        new ZResponse("/api/v3/get-host-info" + requestStep, 1, this));
            }
        } else {
            // Shares that are not accepted send no request; the state is set to OK and the list is
            // refreshed so the row is redrawn.
            setResideMenuState(ResideMenuState.RESIDE_MENU_STATE_OK);
            eventBusRefresh();
        }
        return true;
    }

    public String getMastername() {
        //去掉0086前缀
        if (!TextUtils.isEmpty(mastername) && mastername.startsWith("0086")) {
            // The field itself is rewritten, so the stripped name is kept: "0086abc" becomes
            // "abc".
            mastername = mastername.substring(4);
        }
        return mastername;
    }

    public void setMastername(String mastername) {
        this.mastername = mastername;
    }

    public String getShareStatus() {
        return status;
    }

    public void setShareStatus(String status) {
        this.status = status;
    }

    @Override
    public boolean canExpand() {
        // Rows can expand only for accepted shares and only when the user's list-expand preference
        // is on.
        return "1".equals(getShareStatus()) && MyPreferenceManager.getInstance()
                .getDevListExpand();
    }


    @Override
    public void updateItemView(final DeviceFragment.DeviceListViewHolder holder) {
        try {
            super.updateItemView(holder);

            holder.deviceState.setVisibility(View.VISIBLE);

            holder.deviceName.setText(name);
            holder.deviceNum.setVisibility(View.GONE);

            holder.deviceInfoImg.setVisibility(View.GONE);

            camera = (Camera) getResideUserData();

            holder.contentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    AnimUtils.setClickAnimation(v, new AnimUtils.AnimationEndResponse() {
                        @Override
                        public void animationEndAfterClick() {
                            if (!isCacheData()) {
                                if (!"1".equals(getShareStatus())) {
                                    // A new dialog is built only when none exists or the previous
                                    // one is no longer showing.
                                    if (judgeBottomDialog == null || !judgeBottomDialog.getMyDialog().isShowing()) {
                                        judgeBottomDialog = new JudgeBottomDialog(holder.contentLayout.getContext(), new JudgeBottomDialog.OnCancleListener() {
                                            @Override
                                            public void onCancle() {
                                                // The dialog is dismissed before the delete request
                                                // is sent with this camera's oid and the signed-in
                                                // user's uid. On success, a refresh message for this
                                                // oid is posted. Errors are ignored.
                                                judgeBottomDialog.getMyDialog().dismiss();
                                                HttpAdapterManger.getOssxRequest().deleteShareCamera(getOid(), AppApplication.signinfo.getUser().getUid(), new ZResponse("/api/delete-invite-camera", new ResponseListener() {

                                                    @Override
                                                    public void onSuccess(String what, Object t) {
                                                        EventBus.getDefault().post(new RefreshDeviceListMessage(true, false, false, getOid()));
                                                    }

                                                    @Override
                                                    public void onError(String what, int errorCode) {

                                                    }
                                                }));
                                            }
                                        });
                                        judgeBottomDialog.setText(R.string.wo_share_cancel_info);
                                        judgeBottomDialog.show();
                                    }
                                } else {
                                    // Accepted shares open the camera home page with mode 2 and
                                    // this host's base fragment.
                                    DeviceHomeActivity.startCamerHomeActivity(v.getContext(), getOid(), 2, baseFragment);
                                }
                            }
                        }
                    });
                }
            });

            // INVISIBLE hides these icons but keeps their layout space, so the row keeps its
            // alignment.
            holder.shareImg.setVisibility(View.INVISIBLE);
            holder.cloudImg.setVisibility(View.INVISIBLE);
            holder.motionImg.setVisibility(View.INVISIBLE);

            // The state label shows the stripped owner name followed by a resource suffix. A null
            // owner name is printed as "null" by string concatenation.
            holder.deviceState.setText(getMastername() + AppApplication.getAppResources().getString(R.string.wo_user_info));

            //拒绝状态显示禁止分享图标
            if ("0".equals(getShareStatus())) {
                // Only a rejected share shows this icon; for every other status, the icon stays
                // hidden from the earlier setVisibility call.
                holder.deviceInfoImg.setVisibility(View.VISIBLE);
                holder.deviceInfoImg.setImageResource(R.drawable.jinzhifenxiang);
            }

            // The row counts as online only when camera data exists and its state status is 1. The
            // selected flags switch the views between their online and offline looks.
            if (camera != null && camera.getCameraState().getStatus() == 1) {//在线
                holder.deviceState.setSelected(true);
                holder.deviceState.setActivated(false);
                holder.deviceImg.setSelected(true);
                holder.deviceName.setSelected(true);
            } else {
                holder.deviceState.setSelected(false);
                holder.deviceState.setActivated(false);
                holder.deviceImg.setSelected(false);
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
