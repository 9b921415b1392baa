/*
 * Represents one camera in the device list. It loads the camera's state from the server, binds its
 * list row, and keeps a cached live snapshot for the row preview. Loading starts in
 * getDevState(int), which sends a URL, host-info or capability request. Replies come back to
 * onSuccess or onError under the api name given to ZResponse, and a host-info reply can start
 * another getDevState round until the capability set matches the firmware. Every row-binding
 * method reads the held Camera (the reside user data), and getDevState() turns it into the state
 * code that picks the row layout.
 */
package com.welvitor.homecare.entity.DevHost;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.DrawableRes;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.FutureTarget;
import com.bumptech.glide.request.target.Target;
import com.peltelin.LogSwitch;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.httpRequestAdapter.HttpAdapterManger;
import com.talletia.smartlock.GlideRoundRectTransform;
import com.welvitor.homecare.AppApplication;
import com.welvitor.homecare.R;
import com.welvitor.homecare.activity.DeviceHomeActivity;
import com.welvitor.homecare.activity.SettingActivity;
import com.welvitor.homecare.activity.ShareCarmeraActivity;
import com.welvitor.homecare.data.MyPreferenceManager;
import com.welvitor.homecare.fragment.DeviceFragment;
import com.welvitor.homecare.fragment.MainCameraFragment;
import com.welvitor.homecare.glideForEncryptPicture.Picture;
import com.welvitor.homecare.resideMenu.ResideMenuState;
import com.welvitor.homecare.ui.cloudpayment.CloudPaymentActivity;
import com.welvitor.homecare.utils.AnimUtils;
import com.welvitor.homecare.utils.CameraEncryptHelper;
import com.welvitor.homecare.utils.CameraUtils;
import com.welvitor.homecare.utils.EventReporter.HPEventReporter;
import com.welvitor.homecare.utils.ToastUtil;
import com.welvitor.homecare.utils.eventbus.ReflashCameraMessageOK;
import com.welvitor.homecare.utils.eventbus.RefreshDeviceList;
import com.welvitor.homecare.utils.eventbus.RefreshDeviceMessage;
import com.welvitor.homecare.RetryWithTime;

import de.greenrobot.event.EventBus;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.ExecutionException;

import com.welvitor.homecare.utils.DialogUtil;
import lib.zte.homecare.entity.DevData.Camera.Camera;
import lib.zte.homecare.entity.DevData.Camera.CameraAlarmSettingModel;
import lib.zte.homecare.entity.DevData.Camera.CameraModel;
import lib.zte.homecare.entity.DevData.Camera.CameraOssx;
import lib.zte.homecare.entity.DevData.Camera.CameraSnap;
import lib.zte.homecare.entity.MotiondetectTrigger;
import lib.zte.homecare.utils.Utils;
import lib.zte.homecare.volley.ZResponse;

import org.json.JSONObject;

/**
 * One instance per camera. Each ZResponse created here points back to this object, so onSuccess
 * and onError receive every reply, told apart only by the api name string.
 */
public class CameraHost extends DevHost {
    /**
     * Last snapshot URL handed to the download pipeline. It is compared case-insensitively with
     * realtimeImgUrl so each new URL is fetched once.
     */
    public String oldRealtimeImgUrl;
    /**
     * Snapshot URL from the latest get-camera-snapshot reply. showRealtimeImageview skips the
     * download while it is empty.
     */
    public String realtimeImgUrl;
    /**
     * Set once a capability reply has been stored. Together with cameraVersion, it lets a
     * host-info reload reuse the existing capability set instead of requesting it again.
     */
    public boolean hasGetCapAbility;
    /**
     * Subscription of the running snapshot download, or null or disposed when none runs. transient
     * keeps it out of serialization of this host.
     */
    public transient Disposable disposable;
    /**
     * Whole days until cloud storage expires. getBuyCloudState writes it only when the expiry is
     * not past, and the will-expire row text reads it.
     */
    public int expireDays;
    /**
     * Midnight of today's date as an instant in the camera's time zone. initDataPicker sets it,
     * and it is compared against the cloud expiry time in milliseconds.
     */
    public long curDateMills;
    public boolean isGroupCamera;
    /**
     * Firmware version the current capability set was fetched for. A different firmware version on
     * the held camera triggers a new capability request.
     */
    public String cameraVersion;
    /**
     * When true, the next showRealtimeImageview clears the holder's remembered image path. The
     * cached picture then reloads even if its path has not changed.
     */
    public boolean reflashRealImage = true;
    /**
     * Cloud storage states returned by getBuyCloudState. Being final fields with constant values
     * makes them constant expressions, which allows them as switch labels in updateItemView.
     */
    public final int CLOUD_NOBUY = -1;
    public final int CLOUD_BUY = 0;
    public final int CLOUD_EXPIRE = 1;
    public final int CLOUD_WILL_EXPIRE = 2;
    /**
     * Target value of the last motion or alarm toggle. It is set before the request is sent, and
     * onSuccess reads it to pick the on or off toast.
     */
    public boolean motionEnable;
    /**
     * Encryption method from the snapshot reply. With 0 the snapshot is downloaded as a plain
     * image; any other value goes through the Picture loader with a session key.
     */
    public int encryptmethod;
    /**
     * Media key from the snapshot reply. It is turned into the session key used to load an
     * encrypted snapshot.
     */
    public String mediakey;

    @Override
    public int getDevState() {
        // Maps the held camera to a row state code: 0 for off line or no data, 1 for sleeping with
        // the lock flag or shaded, 3 for status 1, 2 for status 2, and any other status passed
        // through. For example, status 1 with sleep mode and anylock gives 1, while status 1
        // without them gives 3.
        if (null != getResideUserData()) {
            Camera camera = (Camera) getResideUserData();
            int status = camera.getCameraState().getStatus();

            // Status 0 is tested first, so an off-line camera reports 0 even when its lock or
            // shade flag is still set.
            if (status == 0) {
                return 0;
            } else if ((CameraUtils.isSleepMode(camera) && camera.getCameraState().isAnylock()) || (CameraUtils.isShadeMode(camera) && camera.getCameraState().isShade())) {
                return 1;
            } else if (status == 1) {
                return 3;
            } else if (status == 2) {
                return 2;
            } else {
                // Unknown statuses come back unchanged, and showCameraStateView has no case for
                // them, so its layouts stay as they were.
                return status;
            }

        } else {
            return 0;
        }

    }

    /**
     * Checked before isShare() in updateItemView, so a group camera shows the admin badge even
     * when it is also shared.
     */
    public boolean isGroupCamera() {
        return isGroupCamera;
    }

    /**
     * baseFragment is the fragment class enterDevice passes to the device screen. The canExpand
     * field is set here, but canExpand() below returns the stored preference, not this field.
     */
    public CameraHost() {
        super();
        baseFragment = MainCameraFragment.class;
        canExpand = true;//默认摄像头展开
    }

    /**
     * Row expansion follows the user's stored device-list preference for every camera. When it is
     * false, showCameraStateView leaves the preview area and its buttons untouched.
     */
    @Override
    public boolean canExpand() {
        return MyPreferenceManager.getInstance().getDevListExpand();
    }

    /**
     * Binds one list row: name, type icon, badge, preview area, click handlers and status text.
     * The status text branches in this order: sleep or cover, shade, on line with cloud-storage
     * text, status 2, failed load, then loading or off line. The whole bind sits in one try, so an
     * exception part way through leaves the rest of the row as its previous bind left it.
     */
    @Override
    public void updateItemView(final DeviceFragment.DeviceListViewHolder viewHolder) {
        try {
            super.updateItemView(viewHolder);
            final Camera camera = (Camera) getResideUserData();

            viewHolder.deviceState.setVisibility(View.VISIBLE);
            // The same name goes to the collapsed title and, below, to the expanded preview title.
            viewHolder.deviceName.setText(name);
            viewHolder.deviceNum.setVisibility(View.GONE);
            // The holder is reused across binds, so the old listener is cleared every time. Only
            // the shared branch below installs one again.
            viewHolder.deviceInfoImg.setOnClickListener(null);//先给出一个空点击
            viewHolder.cameraName.setText(name);

            // Icon chosen from the platform code in the oid; see getCameraTypeResource.
            viewHolder.deviceImg.setImageResource(getCameraTypeResource(getOid()));
            if (isGroupCamera()) {
                viewHolder.deviceInfoImg.setVisibility(View.VISIBLE);
                viewHolder.deviceInfoImg.setImageResource(R.drawable.list_admin);
            } else if (isShare()) {
                viewHolder.deviceInfoImg.setVisibility(View.VISIBLE);
                viewHolder.deviceInfoImg.setImageResource(R.drawable.fenxiang);
                viewHolder.deviceInfoImg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // camera is the instance captured at bind time, so a tap on a row bound
                        // before data arrived does nothing.
                        if (camera != null) {
                            Intent intent = new Intent(AppApplication.getInstance().mainActivity, ShareCarmeraActivity.class);
                            intent.putExtra("oid", getOid());
                            intent.putExtra("type", camera.getType());
                            AppApplication.getInstance().mainActivity.startActivity(intent);
                        }
                    }
                });
            } else {
                viewHolder.deviceInfoImg.setVisibility(View.GONE);
            }


            // Sets the preview picture and chooses between the play, off-line and sleep layouts
            // before the status text is set below.
            showCameraStateView(viewHolder, camera);

            viewHolder.contentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // The click animation plays first, and the device screen opens only when it
                    // ends. The play button below skips the animation and passes true.
                    AnimUtils.setClickAnimation(v, new AnimUtils.AnimationEndResponse() {
                        @Override
                        public void animationEndAfterClick() {
                            enterDevice(v, false);
                        }
                    });
                }
            });
            // The expanded preview area behaves exactly like a tap on the collapsed row.
            viewHolder.cameraNewLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    AnimUtils.setClickAnimation(v, new AnimUtils.AnimationEndResponse() {
                        @Override
                        public void animationEndAfterClick() {
                            enterDevice(v, false);
                        }
                    });

                }
            });
            viewHolder.cameraPlay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    enterDevice(v, true);
                }
            });
            // Ends sleep or cover mode using the camera's default new-mode button value. It
            // re-reads the reside data at click time instead of using the bound camera, and does
            // nothing while the row shows cached data.
            viewHolder.sleepEnd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (!isCacheData()) {
                            Camera camera = (Camera) getResideUserData();
                            CameraUtils.setCameraSleepOrCover(camera, camera.getCameraState().getNewmodebtndef(), false, CameraHost.this);
                        }
                    } catch (Exception e) {
                        if (LogSwitch.isLogOn)
                            e.printStackTrace();
                    }
                }
            });
            // Unlike the badge click above, this passes only the oid, without the camera type.
            viewHolder.shareImg.setVisibility(View.VISIBLE);
            viewHolder.shareImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!isCacheData()) {
                        Intent intent = new Intent(AppApplication.getInstance().mainActivity, ShareCarmeraActivity.class);
                        intent.putExtra("oid", oid);
                        AppApplication.getInstance().mainActivity.startActivity(intent);
                    }

                }
            });
            viewHolder.cloudImg.setVisibility(View.VISIBLE);
            // Opens cloud payment with the renew flags. The expired and will-expire links below
            // build the same intent.
            viewHolder.cloudImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!isCacheData()) {
                        Intent intent = new Intent(AppApplication.getInstance().mainActivity, CloudPaymentActivity.class);
                        intent.putExtra("OID", getOid());
                        intent.putExtra("FromAddDevice", true);
                        intent.putExtra("FromRenew", true);
                        AppApplication.getInstance().mainActivity.startActivity(intent);
                    }
                }
            });
            viewHolder.motionImg.setVisibility(View.VISIBLE);
            // Toggles motion or alarm detection for the camera captured at bind time. See
            // setMotionEnable for which request is used.
            viewHolder.motionImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!isCacheData()) {
                        setMotionEnable(camera, viewHolder);
                    }

                }
            });

            // Status 1 with sleep mode and the lock flag. The text shows cover or sleep depending
            // on CameraUtils.isSleepToShade, with matching icon and label in the sleep layout.
            if (camera != null && camera.getCameraState().getStatus() == 1 && CameraUtils.isSleepMode(camera) && camera.getCameraState().isAnylock()) {
                if (CameraUtils.isSleepToShade(camera)) {
                    viewHolder.deviceState.setText(R.string.device_cover);
                    viewHolder.sleepImg.setImageResource(R.drawable.camera_jz);
                    viewHolder.sleepImgText.setText(R.string.device_cover);
                } else {
                    viewHolder.deviceState.setText(R.string.device_sleep);
                    viewHolder.sleepImg.setImageResource(R.drawable.home_sleep);
                    viewHolder.sleepImgText.setText(R.string.device_sleep);
                }
                // selected on state, image and name gives the on-line look. activated stays false
                // because only the status 2 branch turns it on.
                viewHolder.deviceState.setSelected(true);
                viewHolder.deviceState.setActivated(false);
                viewHolder.deviceImg.setSelected(true);
                viewHolder.deviceName.setSelected(true);
            } else if (camera != null && camera.getCameraState().getStatus() == 1 && CameraUtils.isShadeMode(camera) && camera.getCameraState().isShade()) {
                viewHolder.deviceState.setText(R.string.device_cover);
                viewHolder.deviceState.setSelected(true);
                viewHolder.deviceState.setActivated(false);
                viewHolder.deviceImg.setSelected(true);
                viewHolder.deviceName.setSelected(true);

                viewHolder.sleepImg.setImageResource(R.drawable.camera_jz);
                viewHolder.sleepImgText.setText(R.string.device_cover);

            } else if (camera != null && camera.getCameraState().getStatus() == 1) {
                // getBuyCloudState also writes expireDays, which the will-expire case reads, so it
                // must run before the switch.
                int state = getBuyCloudState();

                switch (state) {
                    // Text is prefix then content. Tapping the prefix opens the device; tapping
                    // the content opens cloud-storage settings with the camera and its SD status.
                    case CLOUD_NOBUY: {
                        String prefix = com.welvitor.homecare.utils.Utils.resToString(R.string.zhc_device_camera_no_cloud1);
                        String content = com.welvitor.homecare.utils.Utils.resToString(R.string.zhc_device_camera_no_cloud2);
                        SpannableStringBuilder spannableStr = new SpannableStringBuilder(prefix + content);
                        // Spans use exclusive bounds. For example, a prefix of 10 chars and
                        // content of 6 cover [0,10) and [10,16).
                        spannableStr.setSpan(new ClickableText(), 0, prefix.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        spannableStr.setSpan(new ClickableTextBlue() {
                            @Override
                            public void onClick(View widget) {
                                Camera camera = (Camera) getResideUserData();
                                Intent intent = new Intent(AppApplication.getInstance().mainActivity, SettingActivity.class);
                                intent.putExtra("camera", camera);
                                intent.putExtra("sdstatus", camera.getCameraState().getSdstatus());
                                intent.putExtra("scope", "cloudstore");
                                AppApplication.getInstance().mainActivity.startActivity(intent);
                            }
                        }, prefix.length(), prefix.length() + content.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        viewHolder.deviceState.setText(spannableStr);
                        // LinkMovementMethod is what delivers taps to the ClickableSpans; without
                        // it the spans would only change how the text is drawn.
                        viewHolder.deviceState.setMovementMethod(LinkMovementMethod.getInstance());
                    }
                    break;

                    // Paid with more than 7 whole days left. The text is plain if cloud recording
                    // is enabled; otherwise it carries a settings link to turn recording on.
                    case CLOUD_BUY: {
                        if (camera.getCloudStorageSetting().isEnabled()) {
                            viewHolder.deviceState.setText(R.string.zhc_device_camera_buy);
                        } else {
                            String prefix = com.welvitor.homecare.utils.Utils.resToString(R.string.zhc_device_camera_no_cloud3);
                            String content = com.welvitor.homecare.utils.Utils.resToString(R.string.zhc_device_camera_no_cloud4);
                            SpannableStringBuilder spannableStr = new SpannableStringBuilder(prefix + content);
                            spannableStr.setSpan(new ClickableText(), 0, prefix.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            spannableStr.setSpan(new ClickableTextBlue() {
                                @Override
                                public void onClick(View widget) {
                                    Camera camera = (Camera) getResideUserData();
                                    Intent intent = new Intent(AppApplication.getInstance().mainActivity, SettingActivity.class);
                                    intent.putExtra("camera", camera);
                                    intent.putExtra("sdstatus", camera.getCameraState().getSdstatus());
                                    intent.putExtra("scope", "cloudstore");
                                    AppApplication.getInstance().mainActivity.startActivity(intent);
                                }
                            }, prefix.length(), prefix.length() + content.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            viewHolder.deviceState.setText(spannableStr);
                            viewHolder.deviceState.setMovementMethod(LinkMovementMethod.getInstance());
                        }
                    }
                    break;
                    // Expiry already before curDateMills. The link part opens payment to renew.
                    case CLOUD_EXPIRE: {
                        String prefix = com.welvitor.homecare.utils.Utils.resToString(R.string.zhc_device_camera_expire_cloud1);
                        String content = com.welvitor.homecare.utils.Utils.resToString(R.string.zhc_device_camera_expire_cloud2);
                        SpannableStringBuilder spannableStr = new SpannableStringBuilder(prefix + content);
                        spannableStr.setSpan(new ClickableText(), 0, prefix.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        spannableStr.setSpan(new ClickableTextBlue() {
                            @Override
                            public void onClick(View widget) {
                                Intent intent = new Intent(AppApplication.getInstance().mainActivity, CloudPaymentActivity.class);
                                intent.putExtra("OID", getOid());
                                intent.putExtra("FromAddDevice", true);
                                intent.putExtra("FromRenew", true);
                                AppApplication.getInstance().mainActivity.startActivity(intent);
                            }
                        }, prefix.length(), prefix.length() + content.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        viewHolder.deviceState.setText(spannableStr);
                        viewHolder.deviceState.setMovementMethod(LinkMovementMethod.getInstance());
                    }
                    break;
                    case CLOUD_WILL_EXPIRE: {
                        String prefix = "";
                        String middle = "";
                        String content = "";
                        // expireDays 0 means less than one full day left, so a wording without a
                        // day count is used. Otherwise the count sits in the middle part; for
                        // example, 5 days gives middle "5".
                        if (expireDays == 0) {
                            prefix = com.welvitor.homecare.utils.Utils.resToString(R.string.zhc_device_camera_will_expire_cloud4);
                            middle = com.welvitor.homecare.utils.Utils.resToString(R.string.zhc_device_camera_will_expire_cloud5);
                            content = com.welvitor.homecare.utils.Utils.resToString(R.string.zhc_device_camera_will_expire_cloud6);
                        } else {
                            prefix = com.welvitor.homecare.utils.Utils.resToString(R.string.zhc_device_camera_will_expire_cloud1);
                            middle = String.valueOf(expireDays);
                            content = com.welvitor.homecare.utils.Utils.resToString(R.string.zhc_device_camera_will_expire_cloud2);
                        }
                        String end = com.welvitor.homecare.utils.Utils.resToString(R.string.zhc_device_camera_will_expire_cloud3);
                        SpannableStringBuilder spannableStr = new SpannableStringBuilder(prefix + middle + content + end);
                        // The accent color covers only the middle part. The device-opening span
                        // covers prefix through content, and the blue payment link covers end.
                        // With prefix length 8, middle "5" and content length 4, the ranges are
                        // [8,9) colored, [0,13) opens the device, and [13, 13 + end length) opens
                        // payment.
                        spannableStr.setSpan(new ForegroundColorSpan(com.welvitor.homecare.utils.Utils.resToColor(R.color.zhc_colorTextAccent)), prefix.length(), prefix.length() + middle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        spannableStr.setSpan(new ClickableText(), 0, prefix.length() + middle.length() + content.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        spannableStr.setSpan(new ClickableTextBlue() {
                            @Override
                            public void onClick(View widget) {
                                Intent intent = new Intent(AppApplication.getInstance().mainActivity, CloudPaymentActivity.class);
                                intent.putExtra("OID", getOid());
                                intent.putExtra("FromAddDevice", true);
                                intent.putExtra("FromRenew", true);
                                AppApplication.getInstance().mainActivity.startActivity(intent);
                            }
                        }, prefix.length() + middle.length() + content.length(), prefix.length() + middle.length() + content.length() + end.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        viewHolder.deviceState.setText(spannableStr);
                        viewHolder.deviceState.setMovementMethod(LinkMovementMethod.getInstance());
                    }
                    break;
                    default:
                        break;
                }

                // Applied after the switch, so every cloud state, including unknown codes, gets
                // the on-line look.
                viewHolder.deviceState.setSelected(true);
                viewHolder.deviceState.setActivated(false);
                viewHolder.deviceImg.setSelected(true);
                viewHolder.deviceName.setSelected(true);
            } else if (camera != null && camera.getCameraState().getStatus() == 2) {
                viewHolder.deviceState.setText(R.string.camera_list_rom_updating);
                viewHolder.deviceState.setActivated(true);
                viewHolder.deviceState.setSelected(false);
                viewHolder.deviceImg.setSelected(true);
                viewHolder.deviceName.setSelected(true);
                viewHolder.deviceInfoImg.setVisibility(View.GONE);
            } else if (getResideMenuState() == ResideMenuState.RESIDE_MENU_STATE_FAILT) {
                viewHolder.deviceState.setText(R.string.offline);
                viewHolder.deviceState.setSelected(false);
                viewHolder.deviceState.setActivated(false);
                viewHolder.deviceImg.setSelected(false);
                viewHolder.deviceName.setSelected(false);
                viewHolder.deviceInfoImg.setVisibility(View.VISIBLE);
                viewHolder.deviceInfoImg.setImageResource(R.drawable.app3_wrong_yellow);
            } else {
                // No data yet shows the loading text. Data with any other status, such as 0, shows
                // off line.
                if (camera == null) {
                    viewHolder.deviceState.setText(R.string.loading_label);
                    viewHolder.deviceState.setSelected(false);
                    viewHolder.deviceState.setActivated(false);
                    viewHolder.deviceImg.setSelected(false);
                    viewHolder.deviceName.setSelected(false);
                } else {
                    viewHolder.deviceState.setText(R.string.offline);
                    viewHolder.deviceState.setSelected(false);
                    viewHolder.deviceState.setActivated(false);
                    viewHolder.deviceImg.setSelected(false);
                    viewHolder.deviceName.setSelected(false);
                }
            }
        } catch (Exception e) {
            if (LogSwitch.isLogOn)
                e.printStackTrace();
        }

    }

    /**
     * Tells whether detection is on, for the motion button's activated state. Triggers are read by
     * index: 0 moving, 1 night, 2 absence. Fewer than three triggers, a missing capability set or
     * a null camera all end as false.
     */
    private boolean getMotionEnable(Camera camera) {
        if (camera == null)
            return false;

        try {
            // With sound or person detection supported, any supported detector enabled plus any
            // enabled trigger counts as on. A detector the capability set lacks is ignored even if
            // its setting says enabled.
            if ((1 == camera.getCapAbility().getFeatures().getSounddetect()) || (1 == camera.getCapAbility().getFeatures().getPersondetect())) {
                boolean humanEnabled = camera.getHumandetectSetting().isEnabled();
                boolean humanDetect = (1 != camera.getCapAbility().getFeatures().getPersondetect()) ? false : humanEnabled;
                boolean soundEnabled = camera.getSounddetectSetting().isEnabled();
                boolean soundDetect = (1 != camera.getCapAbility().getFeatures().getSounddetect()) ? false : soundEnabled;
                boolean motionDetect = camera.getMotiondetectSetting().isEnabled();
                boolean moving = camera.getMotiondetectSetting().getTriggers().get(0).getEnabled();
                boolean night = camera.getMotiondetectSetting().getTriggers().get(1).getEnabled();
                boolean absence = camera.getMotiondetectSetting().getTriggers().get(2).getEnabled();
                if ((motionDetect || humanDetect || soundDetect) && (moving || night || absence)) {
                    return true;
                } else {
                    return false;
                }
            } else {
                // Cameras without those features count as on only when motion detection itself is
                // on and at least one trigger is enabled.
                boolean motionDetect = camera.getMotiondetectSetting().isEnabled();
                boolean moving = camera.getMotiondetectSetting().getTriggers().get(0).getEnabled();
                boolean night = camera.getMotiondetectSetting().getTriggers().get(1).getEnabled();
                boolean absence = camera.getMotiondetectSetting().getTriggers().get(2).getEnabled();
                if (motionDetect && (moving || night || absence)) {
                    return true;
                } else {
                    return false;
                }
            }
        } catch (Exception e) {
            if (LogSwitch.isLogOn)
                e.printStackTrace();
        }
        return false;
    }

    /**
     * Chooses the alarm-setting request for cameras with sound or person detection, otherwise the
     * older motion-detect request. The same test picks the toast wording in onSuccess. The camera
     * must be non-null and have a capability set here, because this test runs before the null
     * checks in the two callees.
     */
    private void setMotionEnable(Camera camera, DeviceFragment.DeviceListViewHolder holder) {
        if (1 == camera.getCapAbility().getFeatures().getSounddetect() || 1 == camera.getCapAbility().getFeatures().getPersondetect()) {
            setNewMotionEnable(camera, holder);
        } else {
            setOldMotionEnable(camera, holder);
        }
    }

    /**
     * Flips the current state. When getMotionEnable is true, every detector and trigger goes off.
     * Otherwise all three detectors go on with only the moving trigger enabled.
     */
    private void setNewMotionEnable(final Camera camera, DeviceFragment.DeviceListViewHolder holder) {
        if (camera == null)
            return;

        final CameraAlarmSettingModel alarmSettingModel = new CameraAlarmSettingModel();
        List<MotiondetectTrigger> triggers = new ArrayList<>();
        MotiondetectTrigger moving = new MotiondetectTrigger();
        MotiondetectTrigger night = new MotiondetectTrigger();
        // The night and absence triggers keep the dayparts and weekdays of existing triggers 1 and
        // 2. The moving trigger carries none.
        night.setDaypart(camera.getMotiondetectSetting().getTriggers().get(1).getDaypart());
        night.setWeekdays(camera.getMotiondetectSetting().getTriggers().get(1).getWeekdays());
        MotiondetectTrigger absence = new MotiondetectTrigger();
        absence.setDaypart(camera.getMotiondetectSetting().getTriggers().get(2).getDaypart());
        absence.setWeekdays(camera.getMotiondetectSetting().getTriggers().get(2).getWeekdays());
        if (getMotionEnable(camera)) {
            alarmSettingModel.setHumanEnable(false);
            alarmSettingModel.setSoundEnable(false);
            alarmSettingModel.setMotionEnable(false);

            moving.setEnabled(false);
            night.setEnabled(false);
            absence.setEnabled(false);
        } else {
            alarmSettingModel.setHumanEnable(true);
            alarmSettingModel.setSoundEnable(true);
            alarmSettingModel.setMotionEnable(true);

            moving.setEnabled(true);
            night.setEnabled(false);
            absence.setEnabled(false);
        }
        // Stored before sending so onSuccess can pick the toast. Adding moving, night, absence in
        // that order matches the indexes getMotionEnable reads.
        motionEnable = alarmSettingModel.isMotionEnable();

        triggers.add(moving);
        triggers.add(night);
        triggers.add(absence);
        alarmSettingModel.setTriggers(triggers);
        if (motionEnable) {
            // Turning on is sent at once. The host passed to the request is looked up by oid
            // through the presenter, and the reply returns here under set-alarm-setting.
            HttpAdapterManger.getCameraRequest().setAlarmSetting(AppApplication.devHostPresenter.getDevHost(camera.getOid()), alarmSettingModel, new ZResponse("/api/v3/set-alarm-setting", CameraHost.this));
        } else {
            // Turning off first asks for confirmation and sends the same model only on OK. Cancel
            // sends nothing.
            DialogUtil.showDialog(holder.motionImg.getContext(), AppApplication.getInstance().getString(R.string.zhc_device_list_event_off), "", new DialogUtil.Button(AppApplication.getInstance().getString(R.string.ok), new DialogUtil.ButtonClickListener() {
                @Override
                public void onClick() {
                    HttpAdapterManger.getCameraRequest().setAlarmSetting(AppApplication.devHostPresenter.getDevHost(camera.getOid()), alarmSettingModel, new ZResponse("/api/v3/set-alarm-setting", CameraHost.this));
                }
            }), new DialogUtil.Button(AppApplication.getInstance().getString(R.string.cancel), new DialogUtil.ButtonClickListener() {
                @Override
                public void onClick() {
                }
            }), true);
        }
    }

    /**
     * Flips plain motion detection. The detect switch and the moving trigger both take the
     * opposite of getMotionEnable, and two further flags are sent as false. Dayparts, weekdays and
     * firmware version come from the current camera. As with the alarm toggle, switching off needs
     * the dialog's OK.
     */
    private void setOldMotionEnable(final Camera camera, DeviceFragment.DeviceListViewHolder holder) {
        if (camera == null)
            return;

        final boolean motionDetect;
        final boolean moving;
        if (getMotionEnable(camera)) {
            motionDetect = false;
            moving = false;
        } else {
            motionDetect = true;
            moving = true;
        }
        motionEnable = motionDetect;
        if (motionEnable) {
            // The reply comes back to onSuccess under set-motiondetect-setting, which shows the
            // toast and posts a refresh for this oid.
            HttpAdapterManger.getCameraRequest().setMotiondetectSetting(AppApplication.devHostPresenter.getDevHost(camera.getOid()), camera.getType(), motionDetect, false, false, moving, camera.getMotiondetectSetting().getTriggers().get(1).getDaypart(), camera.getMotiondetectSetting().getTriggers().get(2).getDaypart(), camera.getMotiondetectSetting().getTriggers().get(1).getWeekdays(), camera.getMotiondetectSetting().getTriggers().get(2).getWeekdays(), camera.getCameraState().getFwversion(), new ZResponse("/api/v3/set-motiondetect-setting", CameraHost.this));
        } else {
            Context context = holder.motionImg.getContext();
            String content = AppApplication.getInstance().getString(R.string.zhc_device_list_motion_off);
            String ok = AppApplication.getInstance().getString(R.string.ok);
            DialogUtil.ButtonClickListener okListener = new DialogUtil.ButtonClickListener() {
                @Override
                public void onClick() {
                    // motionDetect and moving are final so this callback can send the same values
                    // after the dialog closes.
                    HttpAdapterManger.getCameraRequest().setMotiondetectSetting(AppApplication.devHostPresenter.getDevHost(camera.getOid()), camera.getType(), motionDetect, false, false, moving, camera.getMotiondetectSetting().getTriggers().get(1).getDaypart(), camera.getMotiondetectSetting().getTriggers().get(2).getDaypart(), camera.getMotiondetectSetting().getTriggers().get(1).getWeekdays(), camera.getMotiondetectSetting().getTriggers().get(2).getWeekdays(), camera.getCameraState().getFwversion(), new ZResponse("/api/v3/set-motiondetect-setting", CameraHost.this));
                }
            };
            DialogUtil.Button okBtn = new DialogUtil.Button(ok, okListener);
            String cancel = AppApplication.getInstance().getString(R.string.cancel);
            DialogUtil.ButtonClickListener cancelListener = new DialogUtil.ButtonClickListener() {
                @Override
                public void onClick() {
                }
            };
            DialogUtil.Button cancelBtn = new DialogUtil.Button(cancel, cancelListener);
            DialogUtil.showDialog(context, content, "", okBtn, cancelBtn, true);
        }
    }

    /**
     * Row icon chosen from the platform code parsed from the serial number. Codes 2 to 6 each have
     * their own drawable; any other code, or a parse failure, keeps the default icon.
     */
    @DrawableRes
    public int getCameraTypeResource(String oid) {
        int state = R.drawable.device_camera_default_state;
        try {
            switch (CameraUtils.getCameraPlatformBySerialNum(oid)) {
                case 2:
                    state = R.drawable.device_camera_memo_state;
                    break;
                case 3:
                    state = R.drawable.device_camera_q_state;
                    break;
                case 4:
                    state = R.drawable.device_camera_hs321_state;
                    break;
                case 5:
                    state = R.drawable.device_camera_pro2k_state;
                    break;
                case 6:
                    state = R.drawable.device_camera_562_state;
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            if (LogSwitch.isLogOn) {
                e.printStackTrace();
            }
        }
        return state;
    }

    /**
     * Failed state loads are retried after relayTime through delayGetState, but only while request
     * is set. isLegal matches the names because requestStep is appended to them. A failed snapshot
     * is requested again at once, which getRealtimeImageUrl only does while the camera is in state
     * 3.
     */
    @Override
    public void onError(String apiName, int result) {
        super.onError(apiName, result);
        if ((null != request) && isLegal("/api/v3/get-host-info", apiName)) {
            delayGetState(relayTime);
        } else if ((null != request) && isLegal("/api/ability", apiName)) {
            delayGetState(relayTime);
        } else if ("/api/v3/get-camera-snapshot".equals(apiName)) {
            //截图失败了从新截图
            getRealtimeImageUrl();
        }
    }


    /**
     * Requests the capability set for a platform and firmware version. request holds the pending
     * call, and the reply returns under /api/ability with requestStep appended.
     */
    public void getCapability(int requestStep, String platform, String version) {
        request = HttpAdapterManger.getCapabilityRequest().getDevCapability(platform, version, new ZResponse("/api/ability" + requestStep, 1, this));
    }

    /**
     * Next step of the state load, taken only when the superclass allows it. With no device URL,
     * the URL is fetched first. Otherwise capabilities are fetched if the held camera has none or
     * its firmware differs from cameraVersion; in every other case, including no held camera, host
     * info is fetched. Returns true when a step was sent. When the superclass refuses, the list is
     * refreshed and false is returned.
     */
    @Override
    public boolean getDevState(final int requestStep) {
        if (super.getDevState(requestStep)) {
            if (TextUtils.isEmpty(getUrl())) {
                getDevUrl(requestStep);
            } else {
                Camera oldState = (Camera) getResideUserData();
                if (null != oldState && (null == oldState.getCapAbility() || !oldState.getCameraState().getFwversion().equals(cameraVersion))) {
                    getCapability(requestStep, oldState.getType(), oldState.getCameraState().getFwversion());
                } else {
                    request = HttpAdapterManger.getCameraRequest().getCamerHostInfo(CameraHost.this, new ZResponse("/api/v3/get-host-info" + requestStep, 1, this));
                }
            }
            return true;
        } else {
            eventBusRefresh();
        }
        return false;
    }

    /**
     * Dispatches replies by api name. Host info rebuilds the held camera, ability stores the
     * capability set, snapshot stores the image URL and key, the motion and alarm setters show a
     * toast, and all four setters post RefreshDeviceMessage for this oid.
     */
    @Override
    public void onSuccess(String apiName, Object response) {
        super.onSuccess(apiName, response);

        if (isLegal("/api/v3/get-host-info", apiName)) {
            try {
                // The result is parsed as CameraOssx. Its state is copied into its config, and
                // that config, renamed to this host's name, becomes the held Camera.
                JSONObject jsonResult = ((JSONObject) response).getJSONObject("result");
                Gson gson = new Gson();

                Type type = new TypeToken<CameraOssx>() {
                }.getType();
                CameraOssx camera = gson.fromJson(jsonResult.toString(), type);

                // A local time zone of -1 leaves any stored offset for this oid unchanged.
                // Otherwise the offset is stored for initDataPicker to read.
                if (camera.getState().getLocaltz() != -1) {
                    //同步本地时区
                    Utils.timezoneOffset.put(camera.getState().getOid(), "" + camera.getState().getLocaltz());
                }
                camera.getConfig().setCameraState(camera.getState());//同步摄像头的State
                camera.getConfig().setName(getName());
                // Whether the camera held before this reload was on line and unlocked.
                Camera before = (Camera) getResideUserData();
                boolean wasOnline = null != before && before.getCameraState().getStatus() != 0 && !before.getCameraState().isAnylock();
                if (null != getResideUserData()) {
                    Camera oldCamera = (Camera) getResideUserData();
                    CameraModel oldCapAbility = oldCamera.getCapAbility();
                    // Reuse only when a capability set exists, this host fetched one, and it
                    // belongs to the same firmware. The load then ends here as OK.
                    if (null != oldCapAbility && hasGetCapAbility && oldCamera.getCameraState().getFwversion().equals(cameraVersion)) {
                        camera.getConfig().setCapAbility(oldCapAbility);
                        updata(camera.getConfig(), ResideMenuState.RESIDE_MENU_STATE_OK);
                        eventBusRefresh();
                    } else {
                        // Otherwise the row is marked as refreshing, today's date is recomputed
                        // for the cloud expiry check, getDevState runs again so its capability
                        // check sees the new firmware, and a new snapshot is requested.
                        updata(camera.getConfig(), ResideMenuState.RESIDE_MENU_STATE_REFLASH);
                        initDataPicker();
                        getDevState(requestStep);
                        getRealtimeImageUrl();
                    }
                } else {
                    // First load with no camera held before takes the same path as a capability
                    // miss.
                    updata(camera.getConfig(), ResideMenuState.RESIDE_MENU_STATE_REFLASH);
                    initDataPicker();
                    getDevState(requestStep);
                    getRealtimeImageUrl();
                }
                // Posted once the host holds the reloaded camera, which the receivers read.
                // needRefreshCameraOid is cleared before posting, so the refresh message fires
                // once per request.
                if (!TextUtils.isEmpty(AppApplication.needRefreshCameraOid)
                        && TextUtils.equals(camera.getConfig().getOid(), AppApplication.needRefreshCameraOid)) {//刷新摄像头
                    AppApplication.needRefreshCameraOid = "";
                    EventBus.getDefault().post(new ReflashCameraMessageOK());
                }
                // The off-line/locked answer (8000/8001) is taken by the camera it was about: the one this reload
                // finds newly off line or locked, not one that was so before.
                if (AppApplication.isCameraOfflineOrAnylock && wasOnline && (camera.getState().getStatus() == 0 || camera.getState().isAnylock())) {
                    // Cleared before posting, so at most one reload consumes each off-line or
                    // locked answer.
                    AppApplication.isCameraOfflineOrAnylock = false;
                    EventBus.getDefault().post(new ReflashCameraMessageOK());
                }
            } catch (Exception e) {
                if (LogSwitch.isLogOn)
                    e.printStackTrace();
            }

        } else if (isLegal("/api/ability", apiName)) {
            try {
                JSONObject jsonResult = ((JSONObject) response).getJSONObject("result");
                Gson gson = new Gson();

                Type type = new TypeToken<CameraModel>() {
                }.getType();
                CameraModel capAbility = gson.fromJson(jsonResult.toString(), type);
                Camera oldCamera = (Camera) getResideUserData();
                if (null != oldCamera) {
                    // Records which firmware the capability belongs to; host-info reloads compare
                    // against it.
                    cameraVersion = oldCamera.getCameraState().getFwversion();
                    oldCamera.setCapAbility(capAbility);
                    updata(oldCamera, ResideMenuState.RESIDE_MENU_STATE_OK);
                    hasGetCapAbility = true;
                } else {
                    // No camera to attach the capability to, so the load is marked failed.
                    updata(oldCamera, ResideMenuState.RESIDE_MENU_STATE_FAILT);
                }


                // Posted after both branches, so the list refreshes whether the capability was
                // stored or the load failed.
                eventBusRefresh();
            } catch (Exception e) {
                if (LogSwitch.isLogOn)
                    e.printStackTrace();
            }
        } else if ("/api/v3/get-camera-snapshot".equals(apiName)) {
            try {
                // Cast to CameraSnap: unlike the JSON replies above, this reply arrives as a
                // parsed object.
                realtimeImgUrl = ((CameraSnap) response).getUrl();
                encryptmethod = ((CameraSnap) response).getEncryptmethod();
                mediakey = ((CameraSnap) response).getMediakey();
                // RefreshDeviceList is posted 4000 ms later on the main looper. realtimeImgUrl is
                // only read by showRealtimeImageview during a row bind.
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        EventBus.getDefault().post(new RefreshDeviceList());
                    }
                }, 1000 * 4);


            } catch (Exception e) {
                if (LogSwitch.isLogOn)
                    e.printStackTrace();
            }
        } else if ("/api/v3/set-motiondetect-setting".equals(apiName) || "/api/v3/set-alarm-setting".equals(apiName)) {
            Camera oldCamera = (Camera) getResideUserData();
            // The same capability test as setMotionEnable chooses between event and motion
            // wording. motionEnable holds the value just sent.
            if (1 == oldCamera.getCapAbility().getFeatures().getSounddetect() || 1 == oldCamera.getCapAbility().getFeatures().getPersondetect()) {
                ToastUtil.makeText(motionEnable ? R.string.zhc_camera_event_on : R.string.zhc_camera_event_off);
            } else {
                ToastUtil.makeText(motionEnable ? R.string.zhc_camera_motion_on : R.string.zhc_camera_motion_off);
            }
            EventBus.getDefault().post(new RefreshDeviceMessage(getOid()));
        } else if ("/api/v3/set-anylock".equals(apiName) || "/api/v3/set-shade".equals(apiName)) {
            // Sleep and shade changes only request a refresh for this oid; they show no toast.
            EventBus.getDefault().post(new RefreshDeviceMessage(getOid()));

        }
    }

    /**
     * A new camera without a capability set inherits the held one, so a reload that omits it does
     * not drop it. When nothing is held yet, the call on the null old camera fails, is logged, and
     * the new data is stored as is.
     */
    @Override
    public void setResideUserData(Object resideUserData) {
        try {
            Camera oldCamera = (Camera) getResideUserData();
            Camera newCamera = (Camera) resideUserData;
            if (null != oldCamera.getCapAbility() && null == newCamera.getCapAbility()) {//能力集不更新
                newCamera.setCapAbility(oldCamera.getCapAbility());
            }
        } catch (Exception e) {
            if (LogSwitch.isLogOn)
                e.printStackTrace();
        }
        // Runs even after a failure above, so the new data is always stored.
        super.setResideUserData(resideUserData);

    }

    /**
     * Only for expanded rows. Refreshes the preview, then picks the sleep, off-line or play layout
     * from getDevState(). States 0 and 2 share the off-line layout. In states 0, 1 and 2 the name
     * and buttons are disabled; in state 3 they are enabled, and the motion button's activated
     * flag follows getMotionEnable.
     */
    public void showCameraStateView(DeviceFragment.DeviceListViewHolder viewHolder, Camera camera) {
        if (canExpand()) {
            showRealtimeImageview(viewHolder);
            switch (getDevState()) {
                case 1:
                    viewHolder.cameraPlay.setVisibility(View.GONE);
                    viewHolder.offlineLayout.setVisibility(View.GONE);
                    viewHolder.sleepLayout.setVisibility(View.VISIBLE);
                    viewHolder.cameraName.setEnabled(false);
                    viewHolder.shareImg.setEnabled(false);
                    viewHolder.cloudImg.setEnabled(false);
                    viewHolder.motionImg.setEnabled(false);
                    viewHolder.shareImg.setActivated(false);
                    viewHolder.cloudImg.setActivated(false);
                    viewHolder.motionImg.setActivated(false);
                    break;
                case 2:
                case 0:
                    viewHolder.cameraPlay.setVisibility(View.GONE);
                    viewHolder.offlineLayout.setVisibility(View.VISIBLE);
                    viewHolder.sleepLayout.setVisibility(View.GONE);
                    viewHolder.cameraName.setEnabled(false);
                    viewHolder.shareImg.setEnabled(false);
                    viewHolder.cloudImg.setEnabled(false);
                    viewHolder.motionImg.setEnabled(false);
                    viewHolder.shareImg.setActivated(false);
                    viewHolder.cloudImg.setActivated(false);
                    viewHolder.motionImg.setActivated(false);
                    break;
                case 3:
                    viewHolder.cameraPlay.setVisibility(View.VISIBLE);
                    viewHolder.offlineLayout.setVisibility(View.GONE);
                    viewHolder.sleepLayout.setVisibility(View.GONE);
                    viewHolder.cameraName.setEnabled(true);
                    viewHolder.shareImg.setEnabled(true);
                    viewHolder.cloudImg.setEnabled(true);
                    viewHolder.motionImg.setEnabled(true);
                    viewHolder.shareImg.setActivated(true);
                    viewHolder.cloudImg.setActivated(true);
                    viewHolder.motionImg.setActivated(getMotionEnable(camera));
                    break;
            }
        }
    }

    /**
     * True when the snapshot file saved for this oid exists on disk.
     */
    private boolean hasRealCatchBitmap() {
        File file = new File(CameraUtils.getRealtimeImgUrl(getOid()));
        return file.exists();
    }

    public void setReflashRealImage(boolean reflashRealImage) {
        this.reflashRealImage = reflashRealImage;
    }

    /**
     * 获取摄像头实时画面
     */
    public void showRealtimeImageview(final DeviceFragment.DeviceListViewHolder viewHolder) {
        // The holder remembers which path it shows in localImagePath. Clearing it forces the
        // cached file to load again below, since the file at the same path may have been
        // rewritten.
        if (reflashRealImage) {//刷新了
            viewHolder.localImagePath = "";
            reflashRealImage = false;
        }
        // Loads only when the holder shows something else: the cached snapshot if its file exists,
        // otherwise the placeholder drawable.
        if (TextUtils.isEmpty(viewHolder.localImagePath) || !viewHolder.localImagePath.equalsIgnoreCase(CameraUtils.getRealtimeImgUrl(getOid()))) {

            if (hasRealCatchBitmap()) {
                viewHolder.localImagePath = CameraUtils.getRealtimeImgUrl(getOid());
                // Both caches are skipped because every snapshot for this oid is written to the
                // same path, and a cache entry for that path would show an older picture.
                Glide.with(AppApplication.getInstance().mainActivity)
                        .load(CameraUtils.getRealtimeImgUrl(getOid()))
                        .diskCacheStrategy(DiskCacheStrategy.NONE)//禁用磁盘缓存
                        .skipMemoryCache(true)//禁用内存缓存功能
                        .transform(new GlideRoundRectTransform(AppApplication.getInstance().mainActivity, 20.0F, 20.0F, 0, 0))
                        .dontAnimate()
                        .placeholder(viewHolder.cameraPic.getDrawable())
                        .into(viewHolder.cameraPic);
            } else {
                // Placeholder state is recorded as the path plus "none", which never equals the
                // real path, so once the file appears a later bind loads it.
                viewHolder.localImagePath = CameraUtils.getRealtimeImgUrl(getOid()) + "none";
                Glide.with(AppApplication.getInstance().mainActivity)
                        .load(R.drawable.home_figure)
                        .transform(new GlideRoundRectTransform(AppApplication.getInstance().mainActivity, 20.0F, 20.0F, 0, 0))
                        .dontAnimate()
                        .placeholder(viewHolder.cameraPic.getDrawable())
                        .into(viewHolder.cameraPic);
            }
        }
        // Second part: download the server snapshot, only when there is a URL and it differs from
        // the last one handed over.
        if (TextUtils.isEmpty(realtimeImgUrl)) {
            return;
        }
        if (!TextUtils.isEmpty(oldRealtimeImgUrl) && oldRealtimeImgUrl.equalsIgnoreCase(realtimeImgUrl)) {
            return;
        } else {
            // Marked as handled before the running-download check, so a URL that arrives while a
            // download runs is not fetched by this call.
            oldRealtimeImgUrl = realtimeImgUrl;
            if (null == disposable || disposable.isDisposed()) {
                // observeOn(Schedulers.io()) moves the flatMap off the main thread, which the
                // blocking future.get() calls below need.
                Observable.just(realtimeImgUrl)
                        .observeOn(Schedulers.io())
                        .flatMap(new Function<String, Observable<String>>() {
                            @Override
                            public Observable<String> apply(String url) throws Exception {
                                Bitmap bitmap = null;
                                try {
                                    // Plain images load directly. Encrypted ones go through the
                                    // Picture model with the session key built from the held
                                    // camera and mediakey. Both wait until Glide delivers the
                                    // full-size bitmap.
                                    if (encryptmethod==0) {
                                        FutureTarget<Bitmap> future = Glide.with(AppApplication.getInstance().mainActivity)
                                                .load(realtimeImgUrl)
                                                .asBitmap()
                                                .into(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL);
                                        bitmap = future.get();
                                    }else {

                                        FutureTarget<Bitmap>   future=Glide.with(AppApplication.getInstance().mainActivity).
                                                from(Picture.class).asBitmap()
                                                .load(new Picture(realtimeImgUrl,encryptmethod, CameraUtils.getBytesSessionKey((Camera) getResideUserData(),mediakey))).
                                                        into(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL);
                                         bitmap = future.get();

                                    }
                                } catch (InterruptedException e) {
                                    if (LogSwitch.isLogOn)
                                        e.printStackTrace();
                                } catch (ExecutionException e) {
                                    if (LogSwitch.isLogOn)
                                        e.printStackTrace();
                                }

                                // A bitmap is saved over this oid's file and its path is emitted.
                                // No bitmap, because the wait was interrupted or the load failed,
                                // becomes an error, which retryWhen passes to RetryWithTime to
                                // decide on another attempt.
                                if (null != bitmap) {
                                    CameraUtils.saveBitmap(bitmap, getOid());
                                    return Observable.just(CameraUtils.getRealtimeImgUrl(getOid()));
                                } else {
                                    return Observable.error(new Throwable("net error"));
                                }
                            }
                        })
                        .retryWhen(new RetryWithTime())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<String>() {

                            // Keeping the subscription makes the null-or-disposed check above
                            // block a second download until this one ends.
                            @Override
                            public void onSubscribe(Disposable d) {
                                disposable = d;
                            }

                            @Override
                            public void onNext(String value) {
                                // Runs on the main thread and shows the just-saved file, skipping
                                // caches for the reason given above.
                                Glide.with(AppApplication.getInstance().mainActivity)
                                        .load(value)
                                        .diskCacheStrategy(DiskCacheStrategy.NONE)//禁用磁盘缓存
                                        .skipMemoryCache(true)//禁用内存缓存功能
                                        .transform(new GlideRoundRectTransform(AppApplication.getInstance().mainActivity, 20.0F, 20.0F, 0, 0))
                                        .dontAnimate()
                                        .placeholder(viewHolder.cameraPic.getDrawable())
                                        .into(viewHolder.cameraPic);
                                // Disposing after the first value marks the download finished, so
                                // the next new URL can start one.
                                if (null != disposable && !disposable.isDisposed()) {
                                    disposable.dispose();
                                }

                            }

                            @Override
                            public void onError(Throwable e) {
                                // On final failure any older cached picture stays; the placeholder
                                // is shown only when no file exists.
                                if (!hasRealCatchBitmap()) {
                                    Glide.with(AppApplication.getInstance().mainActivity)
                                            .load(R.drawable.home_figure)
                                            .dontAnimate()
                                            .placeholder(viewHolder.cameraPic.getDrawable())
                                            .transform(new GlideRoundRectTransform(AppApplication.getInstance().mainActivity, 20.0F, 20.0F, 0, 0))
                                            .into(viewHolder.cameraPic);
                                }
                                if (null != disposable && !disposable.isDisposed()) {
                                    disposable.dispose();
                                }
                            }

                            @Override
                            public void onComplete() {
                                // Also disposes on completion, so a finished stream never blocks a
                                // later download.
                                if (null != disposable && !disposable.isDisposed()) {
                                    disposable.dispose();
                                }
                            }
                        });
            }
        }
    }


    /**
     * Requests a new snapshot only in state 3: on line, not sleeping and not shaded. The
     * encryption type is read from the held camera, and the reply returns to onSuccess or onError
     * under get-camera-snapshot. Failures such as missing data are logged and dropped.
     */
    public void getRealtimeImageUrl() {
        try {
            if (getDevState() == 3) {
                Camera oldCamera = (Camera) getResideUserData();
                //加密摄像头
                int mType = CameraEncryptHelper.getCameraEncryptMethod(oldCamera);

                HttpAdapterManger.getCameraRequest().getSnapShot(this, mType, new ZResponse("/api/v3/get-camera-snapshot", this));
            }

        } catch (Exception e) {
            if (LogSwitch.isLogOn)
                e.printStackTrace();
        }
    }


    /**
     * Computes midnight of today's date, read in the default time zone, as an instant in the
     * camera's zone. The stored offset is in seconds, so it is multiplied by 1000 for
     * getAvailableIDs; for example, 28800 gives 28,800,000 ms, and the first ID with that raw
     * offset is used.
     */
    private void initDataPicker() {
        Calendar calender = Calendar.getInstance();
        int year = calender.get(Calendar.YEAR);
        int month = calender.get(Calendar.MONTH);
        int day = calender.get(Calendar.DAY_OF_MONTH);
        // clear() resets every field, so set(year, month, day) below yields 00:00:00.000 in
        // whichever zone the calendar ends up with.
        calender.clear();
        try {
            // A missing or unparsable offset throws here, is logged, and leaves the calendar in
            // the default zone.
            String[] availableIDs = TimeZone.getAvailableIDs(Integer.valueOf(Utils.timezoneOffset.get(oid)) * 1000);
            if (availableIDs != null && availableIDs.length > 0) {
                String timeOffset = availableIDs[0];
                if (!TextUtils.isEmpty(timeOffset)) {
                    calender.setTimeZone(TimeZone.getTimeZone(timeOffset));
                }
            }
        } catch (Exception e) {
            if (LogSwitch.isLogOn)
                e.printStackTrace();
        }
        calender.set(year, month, day);
        curDateMills = calender.getTimeInMillis();
    }

    /**
     * Classifies cloud storage from its expiry in ms. -1 means never bought, and an expiry before
     * curDateMills means expired; otherwise the whole days left decide. For example, an expiry 3.5
     * days after curDateMills gives expireDays 3 and CLOUD_WILL_EXPIRE, and 10 days gives
     * CLOUD_BUY. A camera must be held when this is called.
     */
    private int getBuyCloudState() {
        Camera oldState = (Camera) getResideUserData();
        long fuwufaxiao = oldState.getCloudStorageSetting().getExpire();
        if (fuwufaxiao == -1) {
            return CLOUD_NOBUY;
        } else if (curDateMills > fuwufaxiao) {
            return CLOUD_EXPIRE;//过期
        } else {
            expireDays = getIntervalDays(curDateMills, fuwufaxiao);
            // Exactly 7 whole days left still counts as will-expire.
            if (expireDays <= 7) {
                return CLOUD_WILL_EXPIRE;
            } else {
                return CLOUD_BUY;
            }
        }
    }

    /**
     * Whole days between two instants, truncated toward zero at 86,400,000 ms per day. For
     * example, 1.9 days gives 1 and anything under one day gives 0.
     */
    private int getIntervalDays(long currentTimeInMillis, long EndTimeInMillis) {
        int days = (int) ((EndTimeInMillis - currentTimeInMillis) / (1000 * 60 * 60 * 24));
        return days;
    }


    /**
     * Ignored while the row shows cached data. Otherwise it reports the HPCamera event and opens
     * the device screen with baseFragment; cameraPlayClick tells that screen whether the play
     * button was used.
     */
    private void enterDevice(View v, boolean cameraPlayClick) {
        if (!isCacheData()) {
            HPEventReporter.setHPEvent("HPCamera");
            DeviceHomeActivity.startCamerHomeActivity(v.getContext(), getOid(), 0, cameraPlayClick, baseFragment);
        }

    }

    /**
     * Link-style span: blue text without underline, with each use supplying its own onClick. The
     * private constructor limits creation to code inside CameraHost, where the anonymous
     * subclasses live.
     */
    public abstract class ClickableTextBlue extends ClickableSpan {
        private ClickableTextBlue() {
        }

        @Override
        public void updateDrawState(TextPaint textPaint) {
            textPaint.setColor(com.welvitor.homecare.utils.Utils.resToColor(R.color.url_color_blue));
            textPaint.setUnderlineText(false);
        }
    }

    /**
     * Span whose tap opens the device like a row tap. It removes the underline but leaves the text
     * color unchanged, since it does not call the superclass's drawing setup.
     */
    public class ClickableText extends ClickableSpan {
        private ClickableText() {
        }

        @Override
        public void onClick(View widget) {
            enterDevice(widget, false);
        }

        @Override
        public void updateDrawState(TextPaint textPaint) {
            textPaint.setUnderlineText(false);
        }
    }
}
