/*
 * Shows the settings screen for one camera, passed in as a serialized Camera extra, and lets the
 * user change its mode, its sleep or shade lock and its night vision, open the per-topic setting
 * pages, or unbind it. refreshSettings redraws every row from the camera object and runs on each
 * resume and after each refreshed copy arrives through EventBus. Dialog clicks and toggles send
 * HTTP requests tagged with an API path, and onSuccess and onError dispatch on that path to update
 * local camera state and the views. A mode change can take two requests: the lock or shade is
 * released first, and the mode is set from inside that request's success callback. Child pages are
 * opened for a result, and any OK result asks for a delayed device refresh.
 */
package com.welvitor.homecare.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.ValbeTec.camera.activity.WifiConfigWithUPNP;
import com.peltelin.LogSwitch;
import com.httpRequestAdapter.HttpAdapterManger;
import com.talletia.smartrouter.TipDialog;
import com.talletia.smartrouter.dialog.AlignBottomDialog;
import com.welvitor.homecare.AppApplication;
import com.welvitor.homecare.R;
import com.welvitor.homecare.activity.SmartConfig.CNetConfigManger;
import com.welvitor.homecare.activity.SmartConfig.SmartConfig_hint;
import com.welvitor.homecare.data.MyPreferenceManager;
import com.welvitor.homecare.entity.DevHost.DevHost;
import com.welvitor.homecare.utils.CameraUtils;
import com.welvitor.homecare.utils.Connectivity;
import com.welvitor.homecare.utils.EventReporter.CAEventReporter;
import com.welvitor.homecare.utils.EventReporter.CameraSetEventReporter;
import com.welvitor.homecare.utils.ExceptionHandler;
import com.welvitor.homecare.utils.Utils;
import com.welvitor.homecare.utils.eventbus.ReflashCameraMessageOK;
import com.welvitor.homecare.utils.eventbus.RefreshDevMessage;
import com.welvitor.homecare.utils.eventbus.RefreshCameraMessage;
import com.welvitor.homecare.utils.eventbus.RefreshDeviceListMessage;

import de.greenrobot.event.EventBus;

import lib.zte.homecare.entity.DevData.Camera.Camera;
import lib.zte.homecare.volley.ResponseListener;
import lib.zte.homecare.volley.ZResponse;

public class CameraSettingsActivity extends HomecareActivity implements ResponseListener {
    /**
     * Request codes passed to startActivityForResult. onActivityResult uses them to pick which
     * summary row to update; the sensitivity and graphic-voice codes update nothing themselves but
     * still lead to the device refresh that follows every OK result.
     */
    public final static int REQUEST_BASE_SETTING = 1;
    public final static int REQUEST_MOTION_SETTING = 2;
    public final static int REQUEST_LOCALSTORE_SETTING = 3;
    public final static int REQUEST_CLOUDSTORE_SETTING = 4;
    public final static int REQUEST_SENSITIVITY_SETTING = 5;
    public final static int REQUEST_GRAPHIC_VOICE_SETTING = 6;
    public final static int REQUEST_INFRAVISION = 7;
    /**
     * Set from the launching intent in onCreate and replaced in onEvent by the device host's
     * current data. onSuccess also flips its lock, shade and mode fields directly, so that the
     * screen reflects a change before a refreshed copy arrives.
     */
    private Camera camera;
    private AlignBottomDialog deleteDialog;
    private AlignBottomDialog modeDialog;
    private RelativeLayout baseLayout;
    private RelativeLayout networkLayout;
    private LinearLayout upgradeLayout;
    private RelativeLayout motionLayout;
    private RelativeLayout sensitivityLayout;
    private RelativeLayout sleepLayout;
    private RelativeLayout modeLayout;
    private RelativeLayout localStoreLayout;
    private RelativeLayout cloudStoreLayout;
    private RelativeLayout screenLayout;
    private RelativeLayout deleteLayout;
    private RelativeLayout infravisionLayout;
    private TextView upgradeVersionText;
    private TextView upgradePicText;
    private TextView motionText;
    private TextView motionModeText;
    private TextView sleepLabel;
    private TextView localStoreModeText;
    private TextView cloudStoreModeText;
    private TextView modeText;
    private TextView hostnameText;
    private TextView infravisionModeText;
    private TextView titleText;
    private ImageView sleepIcon;
    private ImageView motionIcon;
    private ImageView baseNewIcon;
    private ImageView screenNewIcon;
    private ImageView infravisionArrow;
    private ToggleButton sleepToggle;
    private ToggleButton infravisionToggle;
    private Toolbar toolbar;
    //跳转意图包装类
    private Intent navIntent;
    /**
     * Built once in bindViews and shared by every row that opens SettingActivity. Each tap only
     * overwrites the extras it sets, so keys put by earlier taps stay on the intent.
     */
    private Intent settingIntent;
    /**
     * Blocking indicator for mode, lock/shade and night-vision requests. It stays up through a
     * chained lock-release and mode request and is dismissed only by the final success or by any
     * error on those paths.
     */
    private TipDialog loadingDialog;
    /**
     * Used both for unbinding progress, where its tip is set to the unbinding text, and as the
     * wait indicator for a device refresh, where the tip is empty.
     */
    private TipDialog unbindDialog;
    /**
     * Only carries the 1.5 s task posted after a successful unbind; onDestroy clears it so that
     * task cannot run after the screen is gone.
     */
    private Handler unbindHandler;  //解绑设备任务处理器
    /**
     * Both hold the values the mode dialog assigns: 3 for the sleep option, 4 for shade, 2 for
     * interactive, 1 for WPS, and -1 before onCreate. currentMode changes only when a
     * set-modebtn-def request succeeds. targetMode keeps the requested mode while requests are in
     * flight, so the lock/shade callbacks can tell a toggle tap (target equals current, 3 or 4)
     * from the first step of a mode switch.
     */
    private int targetMode = -1;
    private int currentMode = -1;

    public CameraSettingsActivity() {
        super(R.string.null_tilte, CameraSettingsActivity.class, 5);
    }

    /**
     * 刷新于摄像机相关的设置项目
     */
    private void refreshSettings() {
        //新功能的红点
            //G-Sensor的新功能处理
            boolean newItem = MyPreferenceManager.getInstance().getGSensorNewState(camera.getOid());
            // The red dot on the image-and-voice row follows a per-camera flag kept in
            // preferences.
            if(newItem){
                screenNewIcon.setVisibility(View.VISIBLE);
            }
            else{
                screenNewIcon.setVisibility(View.GONE);
            }

            //wps的新功能处理。在线时才显示WPS的新功能
            newItem = camera.getCameraState().getStatus()==1 && MyPreferenceManager.getInstance().getWifienhancedNewState(camera.getOid());
            if(newItem){
                baseNewIcon.setVisibility(View.VISIBLE);
            }
            else{
                baseNewIcon.setVisibility(View.GONE);
            }

        // 支持有线网络用于网络名显示
        if("ETH".equals(camera.getCameraState().getPhylink())){
            hostnameText.setText(R.string.camera_setting_cable_network);
        } else if("WIFI".equals(camera.getCameraState().getPhylink())) {
            hostnameText.setText(camera.getCameraState().getSsid());
        }

        //模式显示
        if(4 == currentMode) {
            modeText.setText(getString(R.string.camera_set_model_sleep1));
            sleepLabel.setText(R.string.camera_sleep_model1);
            sleepLayout.setVisibility(View.VISIBLE);
            sleepIcon.setImageResource(R.drawable.settings_jt);
        } else if(3 == currentMode) {
            if(CameraUtils.isSleepToShade(camera)) {
                modeText.setText(getString(R.string.camera_set_model_sleep1));
                sleepLabel.setText(R.string.camera_sleep_model1);
                sleepIcon.setImageResource(R.drawable.settings_jt);
            } else {
                modeText.setText(getString(R.string.camera_set_model_sleep));
                sleepLabel.setText(R.string.camera_sleep_model);
                sleepIcon.setImageResource(R.drawable.setting_sleep);
            }
            sleepLayout.setVisibility(View.VISIBLE);
        }
        else if(2 == currentMode) {
            modeText.setText(getString(R.string.camera_set_model_interactive));
            sleepLayout.setVisibility(View.GONE);
        } else if(1 == currentMode) {
            modeText.setText(getString(R.string.camera_set_model_wps));
            sleepLayout.setVisibility(View.GONE);
        }
        //支持模式键配置时才显示模式选择项
        if (1 == camera.getCapAbility().getFeatures().getModekeyconfig()) {
            //休眠模式并开启了电子锁，则不显示模式设置
            if(currentMode==3 && camera.getCameraState().isAnylock()) {
                // With a lock or shade active, the mode row is hidden so the user must first turn
                // the lock off from the toggle.
                modeLayout.setVisibility(View.GONE);
            } else if(currentMode==4 && camera.getCameraState().isShade()) {
                //隐私模式并开启了保护罩，不显示模式设置
                modeLayout.setVisibility(View.GONE);
            } else {
                modeLayout.setVisibility(View.VISIBLE);
            }
        } else {
            modeLayout.setVisibility(View.GONE);
        }
        //固件升级描述内容刷新
        if (camera.getCameraState().getFwrefresh() && camera.getCameraState().getStatus() == 1) {//联网状态
            // A release version is shown only when the camera both flags new firmware and is
            // online (status 1). Otherwise the "no update" text shows and the arrow label is
            // hidden; the upgrade row click uses the same test.
            upgradeVersionText.setText(camera.getCameraState().getFwrlsver());
            upgradeVersionText.setVisibility(View.VISIBLE);
            upgradePicText.setVisibility(View.VISIBLE);
        } else {
            upgradeVersionText.setText(R.string.update_no_rom);
            upgradeVersionText.setVisibility(View.VISIBLE);
            upgradePicText.setVisibility(View.GONE);
        }

        //是否支持人形检测和声音检测由能力集决定
        boolean bOnState = (1 == camera .getCapAbility()  .getFeatures().getSounddetect() && camera.getSounddetectSetting().isEnabled()
                || 1 == camera.getCapAbility().getFeatures().  getPersondetect() && camera.getHumandetectSetting().isEnabled()
                || camera.getMotiondetectSetting().isEnabled())
                && (camera.getMotiondetectSetting().getTriggers().get(0).getEnabled()
                || camera.getMotiondetectSetting().getTriggers().get(1).getEnabled()
                ||
                camera.getMotiondetectSetting().getTriggers().get(2).getEnabled());
        // The detection summary is on when at least one detector is on and at least one of the
        // first three triggers is on. A detector counts only if the capability allows it, except
        // plain motion. Example: sound supported and enabled, motion disabled, triggers {false,
        // true, false}, gives on; the same with all triggers false gives off. The first three
        // trigger entries are read, so the list needs at least three.
        motionModeText.setText(bOnState?R.string.on:R.string.off) ;

        bOnState = camera.getCloudStorageSetting().isEnabled();
        // Cloud storage has no capability check and reads the enabled flag directly.
        cloudStoreModeText.setText(bOnState?R.string.on:R.string.off);

        // When the capability flags local storage as switchable (value 1), the enabled flag
        // decides. Otherwise local storage counts as on if any of the first three storage triggers
        // is enabled.
        if (camera.getCapAbility().getFeatures().getLocalstorageenable()==1) {
            bOnState = camera.getStorageSetting().isEnabled();
            localStoreModeText.setText(bOnState?R.string.on:R.string.off);
        } else {
            bOnState = camera.getStorageSetting().getTriggers().get(0).getEnabled()
                    || camera.getStorageSetting().getTriggers().get(1).getEnabled()
                    || camera.getStorageSetting().getTriggers().get(2).getEnabled();
            localStoreModeText.setText(bOnState?R.string.on:R.string.off);
        }

        if(currentMode == 3) {
            // The single toggle reflects the lock flag in sleep mode and the shade flag in shade
            // mode; in other modes it keeps its last state, since its row is hidden then.
            sleepToggle.setChecked(camera.getCameraState().isAnylock());
        } else if(currentMode == 4) {
            sleepToggle.setChecked(camera.getCameraState().isShade());
        }

        //移动检测图标：若支持人形检测或声音检测显示"事件检测"图标
        motionIcon = (ImageView)this.findViewById(R.id.settings_motion_icon);
        // Both the icon and the label are looked up again here and then set by capability: the
        // event icon when sound or person detection is supported, the plain alarm icon when only
        // motion detection is.
        motionIcon.setImageResource(R.drawable.settings_alarm_event);
        motionText = (TextView)this.findViewById(R.id.motionText);
        if(1 == camera.getCapAbility().getFeatures().getSounddetect() || 1 == camera.getCapAbility().getFeatures().getPersondetect()){
            //支持人形检测或声音检测,显示"事件检测"图标
            motionText.setText(R.string.event_detect);
            motionIcon.setImageResource(R.drawable.settings_alarm_event);
        }
        else{
            //仅支持移动侦测,显示"移动检测"图标
            motionText.setText(R.string.motion_detect);
            motionIcon.setImageResource(R.drawable.setting_alarm);
        }

        // Three visibility tiers. Offline (status 0) leaves only the base and network rows. Online
        // with the active lock or shade hides the main rows. Otherwise everything shows, and the
        // mode row follows capability.
        if(0 == camera.getCameraState().getStatus()) {
            showOfflineLayouts();
        } else {
            if(currentMode == 3 && camera.getCameraState().isAnylock()) {
                hideMainLayouts();
            } else if(currentMode == 4 && camera.getCameraState().isShade()) {
                hideMainLayouts();
            } else {
                showAllLayouts();
            }
        }
    }

    private void openInfravisionActivity() {
        // The camera goes along as an extra; the chosen night mode returns as the int extra
        // "result" and is handled under REQUEST_INFRAVISION.
        Intent intent = new Intent(this, InfravisionActivity.class);
        intent.putExtra("camera", camera);
        this.startActivityForResult(intent, REQUEST_INFRAVISION);
    }

    private void hideMainLayouts() {
        // The mode, lock and delete rows are not touched here, so while locked the user can still
        // unlock, switch mode if allowed, or unbind.
        baseLayout.setVisibility(View.GONE);
        networkLayout.setVisibility(View.GONE);
        upgradeLayout.setVisibility(View.GONE);
        motionLayout.setVisibility(View.GONE);
        localStoreLayout.setVisibility(View.GONE);
        cloudStoreLayout.setVisibility(View.GONE);
        screenLayout.setVisibility(View.GONE);
        sensitivityLayout.setVisibility(View.GONE);
        infravisionLayout.setVisibility(View.GONE);

    }

    private void setupNightMode(boolean showFullSetting) {
        // A camera whose night vision mode capability is 1 gets a row that opens
        // InfravisionActivity and shows three states: 0 off, 1 auto, any other value on. Other
        // cameras get an on/off toggle, checked only when the night mode is 1, and a tap sends 1
        // or 0.
        if(showFullSetting) {
            infravisionModeText.setVisibility(View.VISIBLE);
            infravisionArrow.setVisibility(View.VISIBLE);
            infravisionToggle.setVisibility(View.GONE);
            infravisionLayout.setOnClickListener(new OnClickListener(){
                @Override
                public void onClick(View v) {
                    openInfravisionActivity();
                }
            });

            int nightmode = camera.getVideoSetting().getNightmode();
            if(nightmode == 0) {
                infravisionModeText.setText(R.string.off);
            } else if(1 == nightmode) {
                infravisionModeText.setText(R.string.auto);
            } else {
                infravisionModeText.setText(R.string.on);
            }
        } else {
            infravisionModeText.setVisibility(View.GONE);
            infravisionArrow.setVisibility(View.GONE);
            infravisionToggle.setVisibility(View.VISIBLE);
            boolean switchState = camera.getVideoSetting().getNightmode() == 1;
            infravisionToggle.setChecked(switchState);
        }

    }

    private boolean containsMode(int mode, int[] modeKeys) {
        // Linear search over the camera's supported mode keys; a null array matches nothing.
        if(null == modeKeys)
            return false;

        for(int i=0; i<modeKeys.length; i++) {
            if(modeKeys[i] == mode)
                return true;
        }

        return false;
    }

    private void setupDeleteDialog() {
        //解绑设备对话框
        deleteDialog = new AlignBottomDialog(this, R.layout.history_delete_dlg);
        // If the dialog has no content view, the buttons are never wired, and the delete row opens
        // a dialog that does nothing.
        if (deleteDialog.getContentView() != null) {
            TextView title = (TextView) deleteDialog.getContentView().findViewById(R.id.pop_title);
            TextView tips = (TextView) deleteDialog.getContentView().findViewById(R.id.pop_tips);
            Button delete = (Button) deleteDialog.getContentView().findViewById(R.id.history_pop_delete);
            Button cancel = (Button) deleteDialog.getContentView().findViewById(R.id.history_pop_cancel);
            title.setText(getString(R.string.router_set_isUnbind));
            tips.setText(getString(R.string.camera_del_tip));
            tips.setVisibility(View.VISIBLE);
            delete.setText(getString(R.string.camera_del_device));
            cancel.setText(R.string.cancel);
            delete.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Unbinding: record the event, close the choice dialog, send the unbind
                    // request with the device id, and show the progress dialog. onSuccess finishes
                    // the flow, and onError only dismisses the progress dialog.
                    CameraSetEventReporter.setEVENT_CSDelete(camera.getOid());
                    deleteDialog.dismiss();
                    HttpAdapterManger.getOssxRequest().unbindCamera(camera.getOid(), 1, new ZResponse("/api/unbind-host", CameraSettingsActivity.this));
                    unbindDialog.changeTipWhenShowing(CameraSettingsActivity.this.getString(R.string.do_unbinding));
                    unbindDialog.show();
                }
            });
            cancel.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Dismissal failures are only logged, so cancel never brings down the
                        // screen.
                        deleteDialog.dismiss();
                    } catch (Exception e) {
                        if (LogSwitch.isLogOn) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
    }

    private void setupModeDialog() {
        //模式选择框
        modeDialog = new AlignBottomDialog(this, R.layout.dialog_setting_mode);
        // The option listeners are attached only when the layout inflated. The description text is
        // filled in afterwards by updateModeDescription.
        if(null != modeDialog.getContentView()){
            View cancel = modeDialog.getContentView().findViewById(R.id.camera_set_model_cancel);
            cancel.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    modeDialog.dismiss();
                }
            });

            View sleep = modeDialog.getContentView().findViewById(R.id.camera_set_model_sleep);
            sleep.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Every option follows the same pattern: with no network it only shows a
                    // toast; choosing the mode already in force sends nothing; the dialog closes
                    // in every case. Sleep and shade need just one set-modebtn-def request.
                    if(!Connectivity.isConnected(CameraSettingsActivity.this)) {
                        Toast.makeText(CameraSettingsActivity.this, R.string.error_network, Toast.LENGTH_SHORT).show();
                    } else {
                        targetMode = 3;

                        if(currentMode != targetMode) {
                            loadingDialog.show();
                            HttpAdapterManger.getCameraRequest().setModebtnDef(AppApplication.devHostPresenter.getDevHost(camera.getOid()),
                                    targetMode, new ZResponse("/api/v3/set-modebtn-def", CameraSettingsActivity.this));
                        }
                    }
                    modeDialog.dismiss();

                }
            });

            View shade = modeDialog.getContentView().findViewById(R.id.camera_set_model_shade);
            shade.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(!Connectivity.isConnected(CameraSettingsActivity.this)) {
                        Toast.makeText(CameraSettingsActivity.this, R.string.error_network, Toast.LENGTH_SHORT).show();
                    } else {
                        targetMode = 4;
                        if(currentMode != targetMode) {
                            loadingDialog.show();
                            HttpAdapterManger.getCameraRequest().setModebtnDef(AppApplication.devHostPresenter.getDevHost(camera.getOid()),
                                    targetMode, new ZResponse("/api/v3/set-modebtn-def", CameraSettingsActivity.this));
                        }
                    }
                    modeDialog.dismiss();
                }
            });

            View interactive = modeDialog.getContentView().findViewById(R.id.camera_set_model_interactive);
            interactive.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(!Connectivity.isConnected(CameraSettingsActivity.this)) {
                        Toast.makeText(CameraSettingsActivity.this, R.string.error_network, Toast.LENGTH_SHORT).show();
                    } else {
                        targetMode = 2;
                        if(currentMode != targetMode){
                            loadingDialog.show();
                            // Leaving sleep or shade while the lock is active needs two requests.
                            // Example: current mode 4 with shade on and interactive picked:
                            // targetMode becomes 2, set-shade is sent with 0, its success flips
                            // the local shade flag and, since the target is neither 3 nor 4, sends
                            // set-modebtn-def with 2. The success of that request makes 2 the
                            // current mode and hides the lock row.
                            if(4 == currentMode && camera.getCameraState().isShade()) {
                                HttpAdapterManger.getCameraRequest().setCover(AppApplication.devHostPresenter.getDevHost(camera.getOid()), 0, new ZResponse("/api/v3/set-shade", CameraSettingsActivity.this));
                            } else if(3 == currentMode && camera.getCameraState().isAnylock()) {
                                HttpAdapterManger.getCameraRequest().setAnyLock(AppApplication.devHostPresenter.getDevHost(camera.getOid()),0, new ZResponse("/api/v3/set-anylock", CameraSettingsActivity.this));
                            } else {
                                HttpAdapterManger.getCameraRequest().setModebtnDef(AppApplication.devHostPresenter.getDevHost(camera.getOid()), 2, new ZResponse("/api/v3/set-modebtn-def", CameraSettingsActivity.this));
                            }
                        }
                    }
                    modeDialog.dismiss();
                }
            });

            View wps = modeDialog.getContentView().findViewById(R.id.camera_set_model_wps);
            wps.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(!Connectivity.isConnected(CameraSettingsActivity.this)) {
                        Toast.makeText(CameraSettingsActivity.this, R.string.error_network, Toast.LENGTH_SHORT).show();
                    } else {
                        targetMode = 1;
                        if(currentMode != targetMode){
                            loadingDialog.show();
                            if(4 == currentMode && camera.getCameraState().isShade()) {
                                HttpAdapterManger.getCameraRequest().setCover(AppApplication.devHostPresenter.getDevHost(camera.getOid()), 0, new ZResponse("/api/v3/set-shade", CameraSettingsActivity.this));
                            } else if(3 == currentMode && camera.getCameraState().isAnylock()) {
                                HttpAdapterManger.getCameraRequest().setAnyLock(AppApplication.devHostPresenter.getDevHost(camera.getOid()), 0, new ZResponse("/api/v3/set-anylock", CameraSettingsActivity.this));
                            } else {
                                HttpAdapterManger.getCameraRequest().setModebtnDef(AppApplication.devHostPresenter.getDevHost(camera.getOid()), 1, new ZResponse("/api/v3/set-modebtn-def", CameraSettingsActivity.this));
                            }
                        }
                    }
                    modeDialog.dismiss();
                }
            });
        }

        // Fills in the numbered description and hides the options the camera does not list in its
        // mode keys.
        updateModeDescription(modeDialog);
    }

    private void bindViews() {
        hostnameText = (TextView)findViewById(R.id.settings_network_hostname);
        baseLayout = (RelativeLayout)findViewById(R.id.settings_base_layout);
        networkLayout = (RelativeLayout)findViewById(R.id.settings_network_layout);
        upgradeLayout = (LinearLayout)findViewById(R.id.settings_upgrade_layout);
        motionLayout = (RelativeLayout)findViewById(R.id.settings_motion_layout);
        sensitivityLayout = (RelativeLayout)findViewById(R.id.settings_sensitivity_layout);
        localStoreLayout = (RelativeLayout)findViewById(R.id.settings_localstore_layout);
        cloudStoreLayout = (RelativeLayout)findViewById(R.id.settings_cloudstore_layout);
        screenLayout = (RelativeLayout)findViewById(R.id.settings_screen_layout);
        deleteLayout = (RelativeLayout)findViewById(R.id.settings_delete_layout);
        sleepLayout = (RelativeLayout)findViewById(R.id.settings_sleep_layout);
        modeLayout = (RelativeLayout)findViewById(R.id.settings_mode_layout);
        infravisionLayout = (RelativeLayout)findViewById(R.id.settings_infravision_layout);
        upgradeVersionText = (TextView)findViewById(R.id.settings_upgrade_ver);
        upgradePicText = (TextView)findViewById(R.id.settings_upgrade_pic);
        motionModeText = (TextView)findViewById(R.id.settings_motion_mode);
        localStoreModeText = (TextView)findViewById(R.id.settings_localstore_mode);
        cloudStoreModeText = (TextView)findViewById(R.id.settings_cloudstore_mode);
        modeText = (TextView)findViewById(R.id.settings_mode_mode);
        sleepLabel = (TextView)findViewById(R.id.sleepText);
        screenNewIcon = (ImageView) findViewById(R.id.settings_screen_new);
        baseNewIcon=(ImageView) findViewById(R.id.settings_base_new);
        sleepToggle = (ToggleButton)findViewById(R.id.settings_sleep_toggle);
        infravisionToggle = (ToggleButton)findViewById(R.id.settings_infravision_toggle);
        infravisionModeText = (TextView)findViewById(R.id.settings_infravision_mode);
        infravisionArrow = (ImageView)findViewById(R.id.settings_infravision_arrow);
        sleepIcon = (ImageView)findViewById(R.id.settings_sleep_icon);
        // One intent serves all SettingActivity pages; the "scope" extra picks the page.
        settingIntent = new Intent(this, SettingActivity.class);

        baseLayout.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View v) {
                try {
                    //基本设置
                    Boolean isOnline = (null!=camera
                            && 1 == camera.getCameraState().getStatus());
                    //联网状态进行跳转到基本设置
                    if(isOnline){
                        // Online (status 1) opens the full base settings for a result, which may
                        // return a new zone index. Offline opens a separate page without waiting
                        // for a result. The tap is reported in both cases.
                        settingIntent.putExtra("camera", CameraSettingsActivity.this.camera);
                        settingIntent.putExtra("sdstatus", camera.getCameraState().getSdstatus());
                        settingIntent.putExtra("scope", "base");
                        startActivityForResult(settingIntent,REQUEST_BASE_SETTING);
                    }else{
                        //非联网状态，跳转到离线通用设置页面
                        Intent navIntent = new Intent(CameraSettingsActivity.this, CameraOfflineCommonSettingActivity.class);
                        navIntent.putExtra("camera", CameraSettingsActivity.this.camera);
                        startActivity(navIntent);
                    }
                    CAEventReporter.setCameraEvent("CASetCommon");
                } catch (Exception e) {
                    if (LogSwitch.isLogOn) {
                        e.printStackTrace();
                    }
                    ExceptionHandler.handleError(CameraSettingsActivity.this, e);
                }
            }

        });
        networkLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // 网络设置
                    CNetConfigManger.getInstance().setAddDeviceToConfigNet(false);
                    // Puts the shared network-config singleton into reconfigure mode for this
                    // device before the next page reads it.
                    CNetConfigManger.getInstance().setOid(camera.getOid());

                    // Cameras where sleep works as shade get their own network page. Otherwise
                    // cameras with either smart-config capability go to the smart-config hint, and
                    // the rest go to the UPnP Wi-Fi setup. All three receive the capability and id
                    // extras.
                    if(CameraUtils.isSleepToShade(camera)) {
                        navIntent = new Intent(CameraSettingsActivity.this, CameraNetworkConfigActivity.class);
                    } else if(Utils.isSupportSmartConfig(camera.getCapAbility()) ||
                            Utils.isSupportOrCodeSmartConfig(camera.getCapAbility())) {
                        navIntent = new Intent(CameraSettingsActivity.this, SmartConfig_hint.class);
                    } else {
                        navIntent = new Intent(CameraSettingsActivity.this, WifiConfigWithUPNP.class);
                    }
                    navIntent.putExtra("capability", camera.getCapAbility());
                    navIntent.putExtra("oid", camera.getOid());
                    startActivity(navIntent);
                    CAEventReporter.setCameraEvent("CASetNetwork");
                } catch (Exception e) {
                    if (LogSwitch.isLogOn) {
                        e.printStackTrace();
                    }
                    ExceptionHandler.handleError(CameraSettingsActivity.this, e);
                }
            }

        });
        upgradeLayout.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View v) {
                try {
                    //升级
                    if (camera.getCameraState().getFwrefresh() && camera.getCameraState().getStatus() == 1){
                        // Repeats the row's display test, so a tap while offline or with no
                        // firmware flagged does nothing.
                        navIntent = new Intent(CameraSettingsActivity.this, RouterFWUpgradeActivity.class);
                        navIntent.putExtra("camera", camera);
                        navIntent.putExtra("parent", "CameraSettingsActivity");
                        startActivity(navIntent);
                        CAEventReporter.setCameraEvent("CASetUpdate");
                    }
                } catch (Exception e) {
                    if (LogSwitch.isLogOn) {
                        e.printStackTrace();
                    }
                    ExceptionHandler.handleError(CameraSettingsActivity.this, e);
                }
            }
        });

        motionLayout.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View v) {
                try {
                    //运动探测
                    settingIntent.putExtra("camera", CameraSettingsActivity.this.camera);
                    // The SD card status goes along so the motion page can tailor its options.
                    settingIntent.putExtra("sdstatus", camera.getCameraState().getSdstatus());
                    settingIntent.putExtra("scope", "motion");
                    startActivityForResult(settingIntent, REQUEST_MOTION_SETTING);
                } catch (Exception e) {
                    if (LogSwitch.isLogOn) {
                        e.printStackTrace();
                    }
                    ExceptionHandler.handleError(CameraSettingsActivity.this, e);
                }
            }
        });

        sensitivityLayout.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View v) {
                try {
                    //灵敏度设置
                    settingIntent.putExtra("camera", CameraSettingsActivity.this.camera);
                    settingIntent.putExtra("sdstatus", camera.getCameraState().getSdstatus());
                    settingIntent.putExtra("scope", "sensitivity");
                    startActivityForResult(settingIntent, REQUEST_SENSITIVITY_SETTING);
                    CAEventReporter.setCameraEvent("CASetSusceptive");
                } catch (Exception e) {
                    if (LogSwitch.isLogOn) {
                        e.printStackTrace();
                    }
                    ExceptionHandler.handleError(CameraSettingsActivity.this, e);
                }
            }
        });

        localStoreLayout.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View v) {
                try {
                    //本地存储
                    settingIntent.putExtra("camera", CameraSettingsActivity.this.camera);
                    settingIntent.putExtra("sdstatus", camera.getCameraState().getSdstatus());
                    settingIntent.putExtra("scope", "localstore");
                    startActivityForResult(settingIntent, REQUEST_LOCALSTORE_SETTING);
                } catch (Exception e) {
                    if (LogSwitch.isLogOn) {
                        e.printStackTrace();
                    }
                    ExceptionHandler.handleError(CameraSettingsActivity.this, e);
                }
            }
        });

        cloudStoreLayout.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View v) {
                try {
                    //云存储
                    settingIntent.putExtra("camera", CameraSettingsActivity.this.camera);
                    settingIntent.putExtra("sdstatus", camera.getCameraState().getSdstatus());
                    settingIntent.putExtra("scope", "cloudstore");
                    startActivityForResult(settingIntent, REQUEST_CLOUDSTORE_SETTING);
                } catch (Exception e) {
                    if (LogSwitch.isLogOn) {
                        e.printStackTrace();
                    }
                    ExceptionHandler.handleError(CameraSettingsActivity.this, e);
                }
            }

        });

        screenLayout.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View v) {
                //图像声音设置
                settingIntent.putExtra("camera", CameraSettingsActivity.this.camera);
                // No SD card status is set here, so the page gets whatever value an earlier tap
                // left on the shared intent, or none.
                settingIntent.putExtra("scope", "graphicVoice");
                startActivityForResult(settingIntent, REQUEST_GRAPHIC_VOICE_SETTING);
                CAEventReporter.setCameraEvent("CAImageVoice");
            }
        });

        sleepToggle.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View v) {
                if(!Connectivity.isConnected(CameraSettingsActivity.this)) {
                    // ToggleButton flips its checked state before calling the listener, so without
                    // a connection the state is flipped back to undo the tap.
                    sleepToggle.setChecked(!sleepToggle.isChecked());
                    Toast.makeText(CameraSettingsActivity.this, R.string.error_network, Toast.LENGTH_SHORT).show();
                } else {
                    // The helper decides whether a request was sent; the loading dialog shows only
                    // then. Its response arrives in the set-anylock or set-shade branch of
                    // onSuccess with targetMode equal to the current 3 or 4, so the screen is just
                    // redrawn.
                    if(CameraUtils.setCameraSleepOrCover(camera, currentMode, sleepToggle.isChecked(), CameraSettingsActivity.this))
                        loadingDialog.show();
                }
            }
        });

        infravisionToggle.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View v) {
                if(!Connectivity.isConnected(CameraSettingsActivity.this)) {
                    infravisionToggle.setChecked(!infravisionToggle.isChecked());
                    Toast.makeText(CameraSettingsActivity.this, R.string.error_network, Toast.LENGTH_SHORT).show();
                } else {
                    loadingDialog.show();
                    // Only the night-mode argument of the media request is given, as 1 when
                    // checked and 0 when not; the other media fields are passed as null.
                    HttpAdapterManger.getCameraRequest().setMedia(AppApplication.devHostPresenter.getDevHost(camera.getOid()), null, infravisionToggle.isChecked() ? 1 : 0, null, null, null, new ZResponse("/api/v3/set-media-setting", CameraSettingsActivity.this));
                }
            }
        });
        deleteLayout.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View v) {
                try {
                    //显示对话框
                    deleteDialog.show();
                } catch (Exception e) {
                    if (LogSwitch.isLogOn) {
                        e.printStackTrace();
                    }
                }
            }
        });

        modeLayout.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View v) {
                if(3 == currentMode){
                    // Marks only the option that matches currentMode as activated. For any other
                    // value, such as -1, the marks from the last opening remain.
                    modeDialog.getContentView().findViewById(R.id.camera_set_model_interactive).setActivated(false);
                    modeDialog.getContentView().findViewById(R.id.camera_set_model_wps).setActivated(false);
                    modeDialog.getContentView().findViewById(R.id.camera_set_model_sleep).setActivated(true);
                    modeDialog.getContentView().findViewById(R.id.camera_set_model_shade).setActivated(false);
                } else if(2 == currentMode) {
                    modeDialog.getContentView().findViewById(R.id.camera_set_model_sleep).setActivated(false);
                    modeDialog.getContentView().findViewById(R.id.camera_set_model_wps).setActivated(false);
                    modeDialog.getContentView().findViewById(R.id.camera_set_model_interactive).setActivated(true);
                    modeDialog.getContentView().findViewById(R.id.camera_set_model_shade).setActivated(false);
                } else if(1 == currentMode) {
                    modeDialog.getContentView().findViewById(R.id.camera_set_model_sleep).setActivated(false);
                    modeDialog.getContentView().findViewById(R.id.camera_set_model_interactive).setActivated(false);
                    modeDialog.getContentView().findViewById(R.id.camera_set_model_wps).setActivated(true);
                    modeDialog.getContentView().findViewById(R.id.camera_set_model_shade).setActivated(false);
                } else if(4 == currentMode) {
                    modeDialog.getContentView().findViewById(R.id.camera_set_model_sleep).setActivated(false);
                    modeDialog.getContentView().findViewById(R.id.camera_set_model_interactive).setActivated(false);
                    modeDialog.getContentView().findViewById(R.id.camera_set_model_wps).setActivated(false);
                    modeDialog.getContentView().findViewById(R.id.camera_set_model_shade).setActivated(true);
                }

                //显示对话框
                modeDialog.show();
            }
        });
    }

    private void showOfflineLayouts() {
        // An offline camera can still be renamed or set up through the base row and rejoined to a
        // network through the network row; everything else is hidden, including the mode and lock
        // rows.
        baseLayout.setVisibility(View.VISIBLE);
        networkLayout.setVisibility(View.VISIBLE);
        upgradeLayout.setVisibility(View.GONE);
        motionLayout.setVisibility(View.GONE);
        localStoreLayout.setVisibility(View.GONE);
        cloudStoreLayout.setVisibility(View.GONE);
        screenLayout.setVisibility(View.GONE);
        sensitivityLayout.setVisibility(View.GONE);
        infravisionLayout.setVisibility(View.GONE);
        modeLayout.setVisibility(View.GONE);
        sleepLayout.setVisibility(View.GONE);
    }

    /**
     * Without an access token nothing is scheduled and no dialog is shown. Otherwise
     * RefreshCameraMessage (the device list reloads this camera) is posted after 2000 ms, and unbindDialog with an empty tip serves as the
     * wait indicator until onEvent or onError dismisses it.
     */
    private void requestDeviceRefresh(){
        //AccessToken 不存在时不刷新
        if (TextUtils.isEmpty(AppApplication.access_token)) {
            return;
        }

        //2秒钟后发送刷新消息
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                EventBus.getDefault().post(new RefreshCameraMessage(camera.getOid()));
            }
        }, 2000);
        unbindDialog.changeTipWhenShowing("");
        unbindDialog.show();
    }

    private void showAllLayouts() {
        // Unlike hideMainLayouts, this decides the mode row too, from capability alone, and the
        // lock row is left to refreshSettings.
        baseLayout.setVisibility(View.VISIBLE);
        networkLayout.setVisibility(View.VISIBLE);
        upgradeLayout.setVisibility(View.VISIBLE);
        motionLayout.setVisibility(View.VISIBLE);
        localStoreLayout.setVisibility(View.VISIBLE);
        cloudStoreLayout.setVisibility(View.VISIBLE);
        screenLayout.setVisibility(View.VISIBLE);
        sensitivityLayout.setVisibility(View.VISIBLE);
        infravisionLayout.setVisibility(View.VISIBLE);
        //支持模式键配置时才显示模式选择项
        if (1 == camera.getCapAbility().getFeatures().getModekeyconfig()){
            modeLayout.setVisibility(View.VISIBLE);
        } else {
            modeLayout.setVisibility(View.GONE);
        }
    }

    private void updateModeDescription(AlignBottomDialog modeDialog) {
        // Returns quietly when the dialog or the camera's mode keys are missing, which leaves the
        // options visible as inflated and the description as in the layout.
        if(null == modeDialog)
            return;

        int[] modeKeys = CameraUtils.getCameraModekey(camera);
        if(null == modeKeys)
            return;

        TextView modeInfoText = (TextView)modeDialog.getContentView().findViewById(R.id.modeInfo);
        TextView wpsView = (TextView)modeDialog.getContentView().findViewById(R.id.camera_set_model_wps);
        TextView interactiveView = (TextView)modeDialog.getContentView().findViewById(R.id.camera_set_model_interactive);
        TextView sleepView = (TextView)modeDialog.getContentView().findViewById(R.id.camera_set_model_sleep);
        TextView shadeView = (TextView)modeDialog.getContentView().findViewById(R.id.camera_set_model_shade);

        String descContent = getString(R.string.camera_set_model_desc);
        // Items are numbered in the fixed order sleep, shade, interactive, WPS, counting only
        // those present. Example: mode keys {2, 3} give the base text, then "1. " with the sleep
        // text (or the shade text when sleep works as shade), then "2. " with the interactive
        // text. WPS is always last, so the counter is not advanced after it.
        int idx = 1;
        sleepView.setVisibility(View.GONE);
        interactiveView.setVisibility(View.GONE);
        wpsView.setVisibility(View.GONE);
        shadeView.setVisibility(View.GONE);

        if(containsMode(3, modeKeys)) {
            sleepView.setVisibility(View.VISIBLE);
            descContent += "\n"+idx+". ";
            //睡眠切换为遮蔽时，描述内容需要修改
            if(CameraUtils.isSleepToShade(camera)) {
                descContent += getString(R.string.camera_set_model_desc2);
                sleepView.setText(R.string.camera_set_model_sleep1);
            } else {
                descContent += getString(R.string.camera_set_model_desc1);
                sleepView.setText(R.string.camera_set_model_sleep);
            }
            idx += 1;
        }

        if(containsMode(4, modeKeys)) {
            shadeView.setVisibility(View.VISIBLE);
            descContent += "\n"+idx+". ";
            descContent += getString(R.string.camera_set_model_desc2);
            idx += 1;
        }

        if(containsMode(2, modeKeys)) {
            descContent += "\n"+idx+". ";
            descContent += getString(R.string.camera_set_model_desc3);
            interactiveView.setVisibility(View.VISIBLE);
            idx += 1;
        }

        if(containsMode(1, modeKeys)) {
            descContent += "\n"+idx+". ";
            wpsView.setVisibility(View.VISIBLE);
            descContent += getString(R.string.camera_set_model_desc4);
        }

        modeInfoText.setText(descContent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        // Cancelled results change nothing. Every OK result, whatever the request code, updates
        // its row where it applies and then asks for a device refresh.
        if(Activity.RESULT_OK == resultCode) {
            switch(requestCode) {
                case REQUEST_BASE_SETTING:
                    if (null != data && data.hasExtra("zoneIndex"))
                        camera.getCameraState().setZoneindex(data.getIntExtra("zoneIndex", 0));
                    break;
                case REQUEST_MOTION_SETTING:
                    // The motion, local-store and cloud-store pages report a "result" string; only
                    // the exact value "on" shows as on, and anything else, including a missing
                    // extra, shows off.
                    String result = data.getStringExtra("result");
                    motionModeText.setText("on".equals(result) ? R.string.on : R.string.off);
                    break;
                case REQUEST_LOCALSTORE_SETTING:
                    result = data.getStringExtra("result");
                    localStoreModeText.setText("on".equals(result) ? R.string.on : R.string.off   );
                    break;
                case REQUEST_CLOUDSTORE_SETTING:
                    result = data.getStringExtra("result");
                    cloudStoreModeText.setText("on".equals(result) ? R.string.on : R.string.off);
                    break;
                case REQUEST_SENSITIVITY_SETTING:
                    break;
                case REQUEST_GRAPHIC_VOICE_SETTING:
                    break;
                case REQUEST_INFRAVISION:
                    // Stored back on the camera so setupNightMode and later pages see it; it is
                    // mapped to text the same way as there, and a missing extra counts as 0, off.
                    int nightmode = data.getIntExtra("result", 0);
                    camera.getVideoSetting().setNightmode(nightmode);
                    if(nightmode == 0) {
                        infravisionModeText.setText(R.string.off);
                    } else if(1 == nightmode) {
                        infravisionModeText.setText(R.string.auto);
                    } else {
                        infravisionModeText.setText(R.string.on);
                    }
                    break;
            }
            // The wait dialog shown here stays up until the refreshed camera arrives in onEvent or
            // a request error dismisses it.
            requestDeviceRefresh();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.camera_settings);

        toolbar = (Toolbar) findViewById(R.id.toolbar_actionbar_portrait);
        titleText = (TextView)findViewById(R.id.myTitle);
        titleText.setText(R.string.setting);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The launching intent must carry the camera extra, because its state is read straight
        // away.
        camera = (Camera)getIntent().getSerializableExtra("camera");
        // Both modes start from the camera's reported mode, so no change is pending when the
        // screen opens.
        currentMode = camera.getCameraState().getNewmodebtndef();
        targetMode = currentMode;
        loadingDialog = new TipDialog(this, null);
        unbindHandler = new Handler();
        unbindDialog = new TipDialog(this);

        // Views are bound before night mode and dialog setup, which write to them. The dialogs and
        // the camera are created before any listener can run, since the listeners use them.
        // EventBus registration comes before the mode dialog, whose setup may read the camera.
        bindViews();
        setupNightMode(camera.getCapAbility().getFeatures().getNightvisionmode()==1);
        setupDeleteDialog();
        EventBus.getDefault().register(this);
        setupModeDialog();
    }

    @Override
    public void onDestroy() {
        // Unregistering stops onEvent calls after destruction, and clearing the handler drops a
        // pending post-unbind jump to the main screen.
        EventBus.getDefault().unregister(this);
        unbindHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * unbindDialog is dismissed on every failure, whatever the path. For lock or shade failures
     * from a toggle tap the sleep toggle is flipped back, because the tap had already flipped it.
     */
    @Override
    public void onError(String apintf, int errorCode) {
        unbindDialog.dismiss();
        if("/api/v3/set-modebtn-def".equals(apintf)) {
            // A failed mode request keeps the old mode, and resetting targetMode keeps a later
            // lock or shade response from chaining another mode request.
            loadingDialog.dismiss();
            targetMode = currentMode;
        } else if("/api/v3/set-anylock".equals(apintf)
                || "/api/v3/set-shade".equals(apintf)) {
            loadingDialog.dismiss();
            // When the target differs (first step of a mode switch) the toggle was not touched, so
            // only the target is reset.
            if(3 == targetMode || 4 == targetMode)
                sleepToggle.setChecked(!sleepToggle.isChecked());
            targetMode = currentMode;
        } else if("/api/v3/set-media-setting".equals(apintf)) {
            loadingDialog.dismiss();
            // The night-vision toggle had already flipped on tap, so it is flipped back.
            infravisionToggle.setChecked(!infravisionToggle.isChecked());
        }
    }

    public void onEvent(ReflashCameraMessageOK event) {
        // Takes the camera object held by the device host for this id and redraws. If the host is
        // not found, the old object stays, and the wait dialog is closed in both cases.
        DevHost devHost = AppApplication.devHostPresenter.getDevHost(camera.getOid());
        if(null != devHost) {
            camera = (Camera)devHost.getResideUserData();
            refreshSettings();
        }
        unbindDialog.dismiss();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK){
            // Waits 500 ms before posting the device refresh and finishing, and reports a
            // cancelled result with an empty intent.
            SystemClock.sleep(500);
            EventBus.getDefault().post(new RefreshDevMessage());
            setResult(Activity.RESULT_CANCELED, new Intent());
            EventBus.getDefault().post(new RefreshDevMessage());
            this.finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            SystemClock.sleep(500);
            EventBus.getDefault().post(new RefreshDevMessage());
            Intent result = new Intent();

            // The result carries "isSleep" as the shade flag in mode 4 and the lock flag in mode
            // 3. In other modes no extra is added, and without camera state the toggle's current
            // check is used.
            if(null == camera || null == camera.getCameraState()) {
                result.putExtra("isSleep", sleepToggle.isChecked());
            } else {
                if(currentMode == 4) {
                    boolean isShaded = camera.getCameraState().isShade();
                    result.putExtra("isSleep", isShaded);
                } else if(currentMode == 3) {
                    boolean isSleepState = camera.getCameraState().isAnylock();
                    result.putExtra("isSleep", isSleepState);
                }
            }
            // A first-user result, unlike the cancelled result from the back key, tells the caller
            // to read the "isSleep" extra.
            setResult(Activity.RESULT_FIRST_USER, result);
            EventBus.getDefault().post(new RefreshDevMessage());
            this.finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws from the camera object on every return to the screen, including after child
        // pages and configuration flows.
        refreshSettings();
    }

    @Override
    public void onSuccess(String apintf, Object data) {
        if("/api/unbind-host".equals(apintf)) {
            // After a successful unbind, the device's cached timezone offset is dropped and the
            // device list is told to remove it; the progress dialog switches to the success text.
            lib.zte.homecare.utils.Utils.timezoneOffset.remove(camera.getOid());
            Toast.makeText(CameraSettingsActivity.this, getString(R.string.suc_unbind), Toast.LENGTH_SHORT).show();
            unbindDialog.changeTipWhenShowing(getString(R.string.suc_unbind));
            //1.5秒后关闭dialog并返回主页面
            EventBus.getDefault().post(new RefreshDeviceListMessage(true,false, false, camera.getOid()));
            // After 1.5 s the app returns to the main screen and closes the dialog. The delay
            // keeps the success text readable, and onDestroy cancels the task if the screen goes
            // away first.
            unbindHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        AppApplication.finishToActivity(MainActivity.class);
                        unbindDialog.dismiss();
                    } catch (Exception e) {
                        if (LogSwitch.isLogOn) {
                            e.printStackTrace();
                        }
                    }
                }
            }, 1500);
        } else if("/api/v3/set-modebtn-def".equals(apintf)) {
            loadingDialog.dismiss();
            // The requested mode is now confirmed; it is stored on the camera state, and the lock
            // row is shown and relabelled for modes 3 and 4 after the general redraw.
            currentMode = targetMode;
            camera.getCameraState().setModebtndef(currentMode);
            if(3 == currentMode || 4 == currentMode) {
                if(currentMode == 3) {
                    sleepToggle.setChecked(camera.getCameraState().isAnylock());
                } else if(currentMode == 4){
                    sleepToggle.setChecked(camera.getCameraState().isShade());
                }
                refreshSettings();
                sleepLayout.setVisibility(View.VISIBLE);

                // Mode 4, or sleep that works as shade, uses the shade wording and icon; plain
                // sleep uses the sleep wording.
                if(4 == currentMode || CameraUtils.isSleepToShade(camera)) {
                    modeText.setText(getString(R.string.camera_set_model_sleep1));
                    sleepLabel.setText(R.string.camera_sleep_model1);
                    sleepIcon.setImageResource(R.drawable.settings_jt);
                } else {
                    modeText.setText(getString(R.string.camera_set_model_sleep));
                    sleepLabel.setText(R.string.camera_sleep_model);
                    sleepIcon.setImageResource(R.drawable.setting_sleep);
                }
            } else {
                if(2 == currentMode) {
                    modeText.setText(getString(R.string.camera_set_model_interactive));
                    refreshSettings();
                    sleepLayout.setVisibility(View.GONE);
                } else if(1 == currentMode) {
                    modeText.setText(getString(R.string.camera_set_model_wps));
                    refreshSettings();
                    sleepLayout.setVisibility(View.GONE);
                }
            }
        } else if("/api/v3/set-anylock".equals(apintf) || "/api/v3/set-shade".equals(apintf)) {
            if("/api/v3/set-anylock".equals(apintf)) {
                // The local flag is flipped rather than read from the response, which assumes each
                // request asked for the opposite of the current state.
                camera.getCameraState().setAnylock(!camera.getCameraState().isAnylock());
            } else if("/api/v3/set-shade".equals(apintf)) {
                camera.getCameraState().setShade(!camera.getCameraState().isShade());
            }

            // A target of 3 or 4 means the request came from the lock toggle, so the work is done.
            // Otherwise the lock or shade was released as the first step of a mode switch, and the
            // mode request follows with the loading dialog still shown.
            if(3 == targetMode || 4 == targetMode) {
                refreshSettings();
                loadingDialog.dismiss();
            } else {
                HttpAdapterManger.getCameraRequest().setModebtnDef(AppApplication.devHostPresenter.getDevHost(camera.getOid()), targetMode, new ZResponse("/api/v3/set-modebtn-def", CameraSettingsActivity.this));
            }
        } else if("/api/v3/set-media-setting".equals(apintf)) {
            // Success only closes the dialog; the toggle already shows the new state.
            loadingDialog.dismiss();
        }
    }
}
