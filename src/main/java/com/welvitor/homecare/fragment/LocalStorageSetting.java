/*
 * Shows and edits a camera's local recording settings: the enable switch, video quality, recording
 * schedule, write-on-trigger, DLNA and the TF card or NAS storage target. onCreate reads the
 * Camera from the host activity's intent and registers for EventBus events. onCreateView builds
 * the views and click handlers. onActivityCreated takes a snapshot of the starting values into
 * fields and sets the first view state. A click on the enable switch calls submit(), which sends
 * the whole setting through HttpAdapterManger; onSuccess then posts a RefreshCameraMessage, and
 * onEvent(ReflashCameraMessageOK) reloads the camera and redraws. Changing the store type takes a
 * separate route: a form post to the camera's local IP, parsed by storageSettingHandler, then NAS
 * path selection in NasListActivity, returned through onActivityResult.
 */
package com.welvitor.homecare.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Xml;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.peltelin.LogSwitch;
import com.httpRequestAdapter.HttpAdapterManger;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.talletia.smartrouter.TipDialog;
import com.talletia.smartrouter.dialog.AlignBottomDialog;
import com.welvitor.homecare.AppApplication;
import com.welvitor.homecare.R;
import com.welvitor.homecare.activity.LocalStorageTimeSettingActivity;
import com.welvitor.homecare.activity.NasListActivity;
import com.welvitor.homecare.activity.TFCardUniverseSettingActivity;
import com.welvitor.homecare.dialog.QulityAlertDialog;
import com.welvitor.homecare.entity.DevHost.DevHost;
import com.welvitor.homecare.utils.CameraUtils;
import com.welvitor.homecare.utils.Connectivity;
import com.welvitor.homecare.utils.EventReporter.CAEventReporter;
import com.welvitor.homecare.utils.EventReporter.CameraSetEventReporter;
import com.welvitor.homecare.utils.ExceptionHandler;
import com.welvitor.homecare.utils.Log.LogUtils;
import com.welvitor.homecare.utils.Utils;
import com.welvitor.homecare.utils.eventbus.ReflashCameraMessageOK;
import com.welvitor.homecare.utils.eventbus.RefreshCameraMessage;

import de.greenrobot.event.EventBus;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.List;

import lib.zte.homecare.entity.DevData.Camera.Camera;
import lib.zte.homecare.entity.DevData.Camera.StorageTrigger;
import lib.zte.homecare.entity.VideoQualityCapability;
import lib.zte.homecare.volley.ResponseListener;
import lib.zte.homecare.volley.ZResponse;

import org.apache.http.Header;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Implements ResponseListener for the storage-setting request, OnItemSelectedListener for the
 * gallery quality picker, and QulityListener for the quality dialog's choice.
 */
public class LocalStorageSetting extends Fragment implements ResponseListener, AdapterView.OnItemSelectedListener,
    QulityAlertDialog.QulityListener {
    public static final String TAG = LocalStorageSetting.class.getSimpleName();
    public View rootView;
    public ToggleButton writeOnTriggerToggle, enableToggle, dlnaToggle;
    public Handler handler, delayHandler;
    public ImageView setTypeIcon;
    public ImageView setPathIcon;
    public TextView recordTextView;
    public TextView storeTypeView;
    public ProgressDialog progressDialog;
    public Camera camera;
    public TextView nasPathView;
    public TextView daypartView, weekdaysView, timeStateView;
    public TextView tfDeviceStatusView;
    /**
     * Reset to false by sendStorageType before each post and set true only when the camera's XML
     * reply carries error id "0"; onFinish reads it to choose between opening the NAS list and
     * showing the failure toast.
     */
    public Boolean requestSucceeded = false;
    /**
     * Enable flags of the three sorted triggers, kept in memory until submit. enabled0 takes
     * precedence: submit reports the other two windows as enabled only when enabled0 is false.
     */
    public boolean enabled0, enabled1, enabled2;
    public TextView qualityTextView;
    /**
     * Day range and weekday strings of the second and third triggers, passed to and from
     * LocalStorageTimeSettingActivity through intent extras with the same key names.
     */
    public String daypart1, daypart2, weekdays1, weekdays2;
    /**
     * Read from the storage setting in onActivityCreated and sent back unchanged by submit;
     * nothing here edits it.
     */
    public int recordMode;

    public Gallery gallery;
    public LinearLayout processingTip;
    /**
     * Baseline values captured in onActivityCreated; editData compares the current toggles and
     * store type against them to detect edits.
     */
    public boolean localStorageEnabled, initialWriteOnTrigger, initialDlnaOn;
    /**
     * qualityChannel stays -1 until onActivityCreated sets it. With the fallback name arrays it
     * stays within 2..4 and maps to a name index as 4 - qualityChannel, so channel 4 is index 0
     * and channel 2 is index 2.
     */
    public int initialQuality, qualityChannel = -1, initialStoreType;
    public String initialPath;
    public StorageTrigger firstTrigger, secondTrigger, thirdTrigger;
    public String qualityNames[];
    public TipDialog tipDialog;
    /**
     * Set by the enable-toggle click and cleared in onSuccess, so that each successful submit
     * posts exactly one refresh request.
     */
    public boolean pendingRefresh;

    /**
     * When this list is null or empty, quality names and channels come from fixed arrays and index
     * arithmetic; otherwise a dialog index selects the capability at that list position.
     */
    public List<VideoQualityCapability> qualityCapabilities;
    public VideoQualityCapability selectedQualityCapability;

    public int storeType;    //0 for sdcard,1 for nas
    public AlignBottomDialog storeTypeDialog;
    public String[] storeTypeNames;
    /**
     * Request codes that onActivityResult uses to tell the schedule editor, NAS path picker and TF
     * card settings results apart.
     */
    public static final int REQUEST_TIME_SETTING = 41;
    public static final int REQUEST_NAS_PATH_SETTING = 42;
    public static final int REQUEST_TF_UNIVERSE_SETTING = 43;
    /**
     * Store type being applied; written into the storage setting once the camera confirms it or
     * once a NAS path comes back.
     */
    public int pendingStoreType;
    /**
     * Store type to restore if the NAS path picker returns the cancel code 0.
     */
    public int originalStoreType;
    public RelativeLayout dlnaLayout;
    public RelativeLayout tfcardUniverseLayout;


    public LocalStorageSetting() {
        super();
    }

    public static LocalStorageSetting newInstance() {
        return new LocalStorageSetting();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        setMenuVisibility(true);
        // Keeps this instance and its fields across configuration changes, so the snapshot fields
        // and pending state survive a rotation.
        setRetainInstance(true);
        // The host activity must put a Serializable Camera under "camera"; without it the next
        // line throws a NullPointerException.
        camera = (Camera) getActivity().getIntent().getSerializableExtra("camera");
        qualityCapabilities = camera.getCapAbility().getFeatures().getVideoQualityCapability();
        storeTypeNames = getResources().getStringArray(R.array.nas_store_type);
        handler = new Handler();
        delayHandler = new Handler();
        // Sorts the triggers in place by StorageTrigger's natural order, so that get(0), get(1)
        // and get(2) in onActivityCreated always pick the same roles.
        Collections.sort(camera.getStorageSetting().getTriggers());
        // Paired with the unregister in onDestroy; registration delivers ReflashCameraMessageOK to
        // onEvent.
        EventBus.getDefault().register(this);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.local_storage_setting, container, false);

        // Without capabilities, the name array depends on 1080P support and is indexed by 4 -
        // channel. Otherwise names are built in list order, so a dialog index equals the
        // capability's list position.
        if (qualityCapabilities == null || qualityCapabilities.isEmpty()) {
            if (Utils.isSupport1080P(camera.getCapAbility())) {
                qualityNames = getResources().getStringArray(R.array.tv_list_520);
            } else {
                qualityNames = getResources().getStringArray(R.array.tv_list_320);
            }
        } else {
            qualityNames = new String[qualityCapabilities.size()];
            for (int i = 0; i < qualityCapabilities.size(); i++) {
                qualityNames[i] = CameraUtils.getVideoQuality(qualityCapabilities.get(i).getQuality());
            }
        }
        RelativeLayout mButtonLSTrigger = (RelativeLayout) rootView.findViewById(R.id.trigger);
        recordTextView = (TextView) rootView.findViewById(R.id.recordText);
        if (Utils.isSupportSounddetect(camera.getCapAbility())) {
            recordTextView.setText(R.string.local_storage_write_when_sound_trigger);
        } else {
            recordTextView.setText(R.string.local_storage_write_when_trigger);
        }
        RelativeLayout mButtonQuality = (RelativeLayout) rootView.findViewById(R.id.relativeLayout1);
        daypartView = (TextView) rootView.findViewById(R.id.daypart);
        weekdaysView = (TextView) rootView.findViewById(R.id.weekdays);
        timeStateView = (TextView) rootView.findViewById(R.id.time_state);
        qualityTextView = (TextView) rootView.findViewById(R.id.storage_quality);
        writeOnTriggerToggle = (ToggleButton) rootView.findViewById(R.id.local_storage_write_when_trigger);
        gallery = (Gallery) rootView.findViewById(R.id.Gallery);
        gallery.setVisibility(View.GONE);
        processingTip = (LinearLayout) rootView.findViewById(R.id.processing_tip);
        processingTip.setVisibility(View.GONE);
        enableToggle = (ToggleButton) rootView.findViewById(R.id.enable_LocalStorage);
        dlnaLayout = (RelativeLayout) rootView.findViewById(R.id.local_storage_dlna_layout);
        dlnaToggle = (ToggleButton) rootView.findViewById(R.id.local_storage_dlna_trigger);
        // The DLNA row is shown only when the capability's dlnaconfig equals 1.
        if(camera.getCapAbility().getFeatures().getDlnaconfig()==1){
            dlnaLayout.setVisibility(View.VISIBLE);
        }else{
            dlnaLayout.setVisibility(View.GONE);
        }

        tfDeviceStatusView = (TextView) rootView.findViewById(R.id.has_tf_device);
        // A sdstatus of 1 shows the no-card label. The TF card settings click below checks this
        // label text rather than the camera state, so the label updated in onActivityResult
        // controls access.
        if (camera.getCameraState().getSdstatus() == 1) {
            tfDeviceStatusView.setText(R.string.local_storage_setting_no_tfcard);
        } else {
            tfDeviceStatusView.setText(R.string.local_storage_setting_has_tfcard);
        }
        tfcardUniverseLayout = (RelativeLayout) rootView.findViewById(R.id.tfcard_universe_setting);
        tfcardUniverseLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tfDeviceStatusView.getText().equals(getString(R.string.local_storage_setting_no_tfcard))) {
                    Toast.makeText(AppApplication.getInstance(), getString(R.string.local_storage_sdcard_not_exists), Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent = new Intent(getActivity(), TFCardUniverseSettingActivity.class);
                    intent.putExtra("camera", camera);
                    startActivityForResult(intent, REQUEST_TF_UNIVERSE_SETTING);
                }
            }
        });
        storeTypeView = (TextView) rootView.findViewById(R.id.store_type);
        // storeType and pendingStoreType start equal. Type 0 hides the NAS path row and type 1
        // shows it; any other value leaves the label and row as the layout defines them.
        storeType = getStoreType();
        pendingStoreType = storeType;
        if (storeType == 0) {
            storeTypeView.setText(R.string.nas_type_tf);
            rootView.findViewById(R.id.chose_nas_path).setVisibility(View.GONE);
        } else if (1 == storeType) {
            storeTypeView.setText(R.string.nas_type_nas);
            rootView.findViewById(R.id.chose_nas_path).setVisibility(View.VISIBLE);
        }
        nasPathView = (TextView) rootView.findViewById(R.id.nas_path);
        nasPathView.setText(camera.getStorageSetting().getPath());
        setTypeIcon = (ImageView) rootView.findViewById(R.id.set_type);
        setPathIcon = (ImageView) rootView.findViewById(R.id.set_path);

        rootView.findViewById(R.id.chose_store_type).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Requires Wi-Fi and a camera on the same LAN, because sendStorageType posts
                // directly to the camera's local IP.
                if (Connectivity.isConnectedWifi(getActivity()) && Utils.isCameraInLan(camera.getOid(), camera.getCameraState().getGwmac())) {
                    // Re-read on every open, because a confirmed type change updates the storage
                    // setting but not this field.
                    storeType = getStoreType();
                    // The dialog is created once and reused. Its check icons and click handlers
                    // are set again on each open so they reflect the current storeType.
                    if (storeTypeDialog == null) {
                        storeTypeDialog = new AlignBottomDialog(getActivity(), R.layout.dialog_choose_device_type);
                    }

                    if (storeTypeDialog.getContentView() != null) {
                        final TextView tf = (TextView) storeTypeDialog.getContentView().findViewById(R.id.tfcard);
                        final TextView nas = (TextView) storeTypeDialog.getContentView().findViewById(R.id.nas);
                        if (storeType == 0) {
                            setViewDrawable(tf, R.drawable.select);
                            setViewDrawable(nas, R.drawable.select_no);
                        } else {
                            setViewDrawable(tf, R.drawable.select_no);
                            setViewDrawable(nas, R.drawable.select);
                        }


                        tf.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                // Choosing the type already in effect only closes the dialog; no
                                // request is sent.
                                if (storeType != 0) {
                                    sendStorageType(0);
                                }
                                storeTypeDialog.dismiss();
                            }
                        });
                        nas.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                if (storeType != 1) {
                                    sendStorageType(1);
                                }
                                storeTypeDialog.dismiss();
                            }
                        });
                    }
                    storeTypeDialog.show();
                } else {
                    Toast.makeText(AppApplication.getInstance(), R.string.nas_not_in_lan, Toast.LENGTH_SHORT).show();
                }
            }
        });

        rootView.findViewById(R.id.chose_nas_path).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the store type chooser, this check compares the camera's gateway MAC with
                // the phone's. A null gateway MAC counts as not on the LAN.
                if (!(camera.getCameraState().getGwmac() != null && Connectivity.isConnectedWifi(getActivity())
                    && camera.getCameraState().getGwmac().equals(Connectivity.getGateWayMac(getActivity())))) {
                    Toast.makeText(AppApplication.getInstance(), R.string.nas_not_in_lan, Toast.LENGTH_SHORT).show();
                } else {
                    // Recorded so that a cancel result from the picker can put the type back.
                    originalStoreType = getStoreType();
                    Intent intent = new Intent(getActivity(), NasListActivity.class);
                    intent.putExtra("localip", camera.getCameraState().getLocalip());
                    intent.putExtra("cid", camera.getOid());
                    intent.putExtra("path", camera.getStorageSetting().getPath());
                    startActivityForResult(intent, REQUEST_NAS_PATH_SETTING);
                }
            }
        });

        mButtonLSTrigger.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the in-memory flags and strings, which may already hold edits that have
                // not been submitted.
                Intent intent = new Intent(getActivity(), LocalStorageTimeSettingActivity.class);
                intent.putExtra("enable0", enabled0);
                intent.putExtra("enable1", enabled1);
                intent.putExtra("enable2", enabled2);
                intent.putExtra("daypart1", daypart1);
                intent.putExtra("daypart2", daypart2);
                intent.putExtra("weekdays1", weekdays1);
                intent.putExtra("weekdays2", weekdays2);
                startActivityForResult(intent, REQUEST_TIME_SETTING);
            }
        });
        enableToggle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // When the device lacks the localstorageenable capability, the switch works
                // through the trigger flags instead. On enables only the first trigger (whole
                // day), and off clears all three.
                if (!supportsLocalStorage()) {
                    if (enableToggle.isChecked()) {
                        enabled0 = true;
                        enabled1 = false;
                        enabled2 = false;
                    } else {
                        enabled0 = false;
                        enabled1 = false;
                        enabled2 = false;
                    }
                }

                // submit returns false when an enabled custom window has no weekdays; the
                // processing gallery then stays hidden and no tip dialog opens.
                if (submit()) {
                    gallery.setVisibility(View.VISIBLE);
                    // This flag lets onSuccess post a single RefreshCameraMessage for this submit.
                    pendingRefresh = true;
                    tipDialog.show();
                } else {
                    gallery.setVisibility(View.GONE);
                }
            }
        });

        if (camera.getCameraState().getDlnastatus() == 1) {
            dlnaToggle.setChecked(true);
        } else {
            dlnaToggle.setChecked(false);
        }

        mButtonQuality.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes 4 - qualityChannel as the preselected position, the same mapping the
                // fallback name arrays use; the choice comes back through onSelect.
                new QulityAlertDialog(getContext(), 4 - qualityChannel, qualityNames, LocalStorageSetting.this).show();
            }
        });

        // Created here, before any click can call show() on it in the enable handler.
        tipDialog = new TipDialog(getContext());
        // Starts a UPnP scan and stops it after 5 seconds. onDestroy removes this pending callback
        // and stops the scan again; failures are only printed when logging is on.
        AppApplication.getInstance().startUpnp();
        delayHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    AppApplication.getInstance().upnpScanner.stopScan();
                } catch (Exception e) {
                    if (LogSwitch.isLogOn) {
                        e.printStackTrace();
                    }
                }
            }
        }, 5000);
        return rootView;
    }

    @Override
    public void onDestroy() {
        // Unregisters first so no refresh event reaches views that are being torn down, then drops
        // the delayed stop and stops the scan directly.
        EventBus.getDefault().unregister(this);
        delayHandler.removeCallbacksAndMessages(null);
        try {
            AppApplication.getInstance().upnpScanner.stopScan();
        } catch (Exception e) {
            if (LogSwitch.isLogOn) {
                e.printStackTrace();
            }
        }
        super.onDestroy();
    }

    /**
     * Returns true only when the capability's storagetype array holds exactly "nas"
     * (case-sensitive); a null camera or null array gives false.
     */
    private Boolean hasNasStorage(Camera camera) {
        if (camera == null) return false;
        String[] mNas = camera.getCapAbility().getFeatures()
                .getStoragetype();
        if (mNas == null) return false;
        for (int i = 0; i < mNas.length; i++) {
            if ("nas".equals(mNas[i])) {
                return true;
            }
        }
        return false;

    }

    /**
     * True when the device reports localstorageenable as 1. This selects between a real enable
     * flag and trigger-derived on/off in onActivityCreated, mode(), submit() and the enable click.
     */
    private boolean supportsLocalStorage() {
        return camera.getCapAbility().getFeatures().getLocalstorageenable() == 1;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // A trigger value of 2 means write-on-trigger is on, the same test used for the toggle
        // below and in submit.
        initialWriteOnTrigger = camera.getStorageSetting().getTrigger() == 2;
        initialDlnaOn = (camera.getCameraState().getDlnastatus() == 1 ? true : false);
        initialStoreType = getStoreType();
        initialPath = camera.getStorageSetting().getPath();
        recordMode = camera.getStorageSetting().getMode();
        initialQuality = camera.getStorageSetting().getQuality();
        qualityChannel = initialQuality;
        // The fallback path clamps the channel into 2..4: above 4 becomes 4 and at most 1 becomes
        // 2. For example, 5 becomes 4 (name index 0) and 0 becomes 2 (name index 2).
        // initialQuality keeps the raw value, so editData then reports a change.
        if (qualityCapabilities == null || qualityCapabilities.isEmpty()) {
            if (initialQuality > 4) {
                qualityChannel = 4;
            }
            if (initialQuality <= 1) {
                qualityChannel = 2;
            }
        } else {
            // Picks the capability whose channel matches the stored quality. If none matches, the
            // first capability and its channel are used.
            boolean isFound = false;
            for (VideoQualityCapability qualityCapability : qualityCapabilities) {
                if (qualityCapability.getChannel() == initialQuality) {
                    selectedQualityCapability = qualityCapability;
                    isFound = true;
                    break;
                }
            }
            if (!isFound) {
                selectedQualityCapability = qualityCapabilities.get(0);
                qualityChannel = selectedQualityCapability.getChannel();
            }
        }
        // Shows the capability's quality name when one was selected, otherwise the fallback name
        // at 4 - qualityChannel.
        qualityTextView.setText(selectedQualityCapability != null ? CameraUtils.getVideoQuality(selectedQualityCapability.getQuality()) : qualityNames[4 - qualityChannel]);

        // Requires at least three triggers; a shorter list throws IndexOutOfBoundsException.
        firstTrigger = camera.getStorageSetting().getTriggers().get(0);
        secondTrigger = camera.getStorageSetting().getTriggers().get(1);
        thirdTrigger = camera.getStorageSetting().getTriggers().get(2);
        enabled0 = firstTrigger.getEnabled();
        enabled1 = secondTrigger.getEnabled();
        enabled2 = thirdTrigger.getEnabled();
        daypart1 = secondTrigger.getDaypart();
        daypart2 = thirdTrigger.getDaypart();
        weekdays1 = secondTrigger.getWeekdays();
        weekdays2 = thirdTrigger.getWeekdays();
        // With the capability, the enable state comes from the setting, and a schedule with no
        // trigger enabled defaults to the first trigger, so the schedule opens as whole day.
        // Without it, enabled means any trigger is enabled.
        if (supportsLocalStorage()) {
            localStorageEnabled = camera.getStorageSetting().isEnabled();
            if (!enabled0 && !enabled1 && !enabled2) {
                enabled0 = true;
            }
        } else {
            localStorageEnabled = enabled0 || enabled1 || enabled2;
        }

        // Must come before refreshStorageViews, which decides visibility from the toggle's checked
        // state.
        enableToggle.setChecked(localStorageEnabled);
        refreshStorageViews();

        try {
            if (camera.getStorageSetting().getTrigger() == 2) {
                writeOnTriggerToggle.setChecked(true);
            } else {
                writeOnTriggerToggle.setChecked(false);
            }
        } catch (Exception e) {
            ExceptionHandler.handleError(getActivity(), e);
        }
    }

    /**
     * Returns true when something differs from the values loaded in onActivityCreated. The path
     * counts as changed only when both the initial and current paths are non-empty and unequal.
     * The daypart and weekday strings must be non-null here.
     */
    public boolean editData() {
        return ((initialWriteOnTrigger != writeOnTriggerToggle.isChecked())
            || (initialDlnaOn != dlnaToggle.isChecked())
            || (initialStoreType != getStoreType())
            || (qualityChannel != initialQuality)
            || (localStorageEnabled != enableToggle.isChecked())
            || (enabled0 != firstTrigger.getEnabled())
            || (enabled1 != secondTrigger.getEnabled())
            || (enabled2 != thirdTrigger.getEnabled())
            || (!daypart1.equals(secondTrigger.getDaypart()))
            || (!daypart2.equals(thirdTrigger.getDaypart()))
            || (!weekdays1.equals(secondTrigger.getWeekdays()))
            || (!weekdays2.equals(thirdTrigger.getWeekdays()))
            || !(TextUtils.isEmpty(initialPath) || TextUtils.isEmpty(camera.getStorageSetting().getPath()) || (initialPath.equals(camera.getStorageSetting().getPath()))));

    }

    public int getStoreType() {
        String type = camera.getStorageSetting().getType();
        // A null type counts as 0 (TF card); a non-numeric string throws NumberFormatException.
        return type != null ? Integer.parseInt(type) : 0;
    }

    public String mode() {
        // Returns "on" or "off": the switch state when the capability exists, otherwise whether
        // any trigger is enabled.
        return (supportsLocalStorage() ? (enableToggle.isChecked() ? "on" : "off")
            : ((enabled1 || enabled2 || enabled0) ? "on" : "off"));
    }

    public boolean submit() {
        // && binds tighter than ||, so this rejects an enabled custom window with empty weekdays.
        // For example, enabled1 true with weekdays1 "" shows the toast and returns false before
        // anything is sent.
        if (enabled1 && weekdays1.isEmpty() || enabled2 && weekdays2.isEmpty()) {
            Toast.makeText(AppApplication.getInstance(), getString(R.string.days_not_set), Toast.LENGTH_SHORT).show();
            return false;
        }

        String type = camera.getStorageSetting().getType();
        String path = camera.getStorageSetting().getPath();
        // A missing type is sent as "0" and a missing path as an empty string.
        String storeType = type != null ? type : "0";
        String nasPath = path != null ? path : "";

        CameraSetEventReporter.setEVENT_CSLocalStorageEnable(camera.getOid(), enableToggle.isChecked());

        // The two requests differ only in the enable argument: the switch state with the
        // capability, null without it. The first trigger is sent as-is, and each custom window
        // only when the first is off. For example, enabled0 true with enabled1 true sends window 1
        // as disabled.
        if (supportsLocalStorage()) {
            HttpAdapterManger.getCameraRequest().setStorageSetting(AppApplication.devHostPresenter.getDevHost(camera.getOid()),
                qualityChannel + "", enableToggle.isChecked(), !enabled0 && enabled1,
                !enabled0 && enabled2, enabled0, writeOnTriggerToggle.isChecked(), recordMode, daypart1,
                daypart2, weekdays1, weekdays2,
                camera.getType(), storeType,
                camera.getCameraState().getFwversion(),
                nasPath, dlnaToggle.isChecked(),
                new ZResponse(
                    "/api/v3/set-storage-setting", this));

        } else {
            HttpAdapterManger.getCameraRequest().setStorageSetting(AppApplication.devHostPresenter.getDevHost(camera.getOid()),
                qualityChannel + "", null, !enabled0 && enabled1,
                !enabled0 && enabled2, enabled0, writeOnTriggerToggle.isChecked(), recordMode, daypart1,
                daypart2, weekdays1, weekdays2,
                camera.getType(), storeType,
                camera.getCameraState().getFwversion(),
                nasPath, dlnaToggle.isChecked(),
                new ZResponse(
                    "/api/v3/set-storage-setting", this));
        }
        // The request is asynchronous, so returning true means it was sent, not that it succeeded.
        // These checks compare against the camera's current trigger value and fire an analytics
        // event only when the toggle differs.
        boolean oldOn = camera.getStorageSetting().getTrigger() == 2;
        boolean triggerOn = writeOnTriggerToggle.isChecked();

        if (oldOn != triggerOn) {
            if (!oldOn) {
                CAEventReporter.setCameraEvent("CALSRecordOn");
            } else {
                CAEventReporter.setCameraEvent("CALSRecordOff");
            }
        }

        // Same change-only event reporting for DLNA, compared with the camera's current
        // dlnastatus.
        boolean oldDlnaOn = (camera.getCameraState().getDlnastatus() == 1 ? true : false);

        boolean dlnaOn = dlnaToggle.isChecked();
        if (oldDlnaOn != dlnaOn) {
            if (!oldDlnaOn) {
                CAEventReporter.setCameraEvent("CALSDLANOn");
            } else {
                CAEventReporter.setCameraEvent("CALSDLANOff");
            }
        }
        return true;
    }

    @Override
    public void onError(String message, int statusCode) {
        // Hides the processing indicators and tip dialog; the edited values remain in the fields
        // for another attempt.
        processingTip.setVisibility(View.GONE);
        gallery.setVisibility(View.GONE);
        tipDialog.dismiss();
    }

    @Override
    public void onSuccess(String filePath, Object result) {
        // Reacts only to the storage-setting path. The refresh it posts comes back as
        // ReflashCameraMessageOK in onEvent, which clears the tip dialog.
        if (filePath.equalsIgnoreCase("/api/v3/set-storage-setting")) {
            if (pendingRefresh) {
                EventBus.getDefault().post(new RefreshCameraMessage(camera.getOid()));
                pendingRefresh = false;
            }
        }
    }


    @Override
    public void onItemSelected(AdapterView<?> parent, final View view, int position, long id) {
        TextView textView = (TextView) view;

        // Gallery positions count down from the highest channel: position 0 is channel 4 and
        // position 2 is channel 2.
        qualityChannel = 4 - position;

        textView.setTextColor(getResources().getColor(R.color.button_normal_blue));
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    public void onSelect(int index) {
        // Uses the capability list when onActivityCreated selected a capability, taking the entry
        // at the dialog index. Otherwise the channel is 4 - index, so index 1 gives channel 3.
        if (selectedQualityCapability != null) {
            selectedQualityCapability = qualityCapabilities.get(index);
            qualityChannel = selectedQualityCapability.getChannel();
        } else {
            qualityChannel = 4 - index;
        }

        qualityTextView.setText(selectedQualityCapability != null ? CameraUtils.getVideoQuality(selectedQualityCapability.getQuality()) : qualityNames[4 - qualityChannel]);
        // Event names depend on 1080P support. Channel 4 reports FHD or HD, channel 3 reports HD
        // or SD, and any other channel reports LD.
        if (Utils.isSupport1080P(camera.getCapAbility())) {
            if (4 == qualityChannel) {
                CAEventReporter.setCameraEvent("CALSQualityFHD");
            } else if (3 == qualityChannel) {
                CAEventReporter.setCameraEvent("CALSQualityHD");
            } else {
                CAEventReporter.setCameraEvent("CALSQualityLD");
            }
        } else {
            if (4 == qualityChannel) {
                CAEventReporter.setCameraEvent("CALSQualityHD");
            } else if (3 == qualityChannel) {
                CAEventReporter.setCameraEvent("CALSQualitySD");
            } else {
                CAEventReporter.setCameraEvent("CALSQualityLD");
            }
        }
    }


    private void refreshStorageViews() {
        // Re-reads the type so the NAS path row follows the latest confirmed or restored type.
        storeType = getStoreType();

        // With storage on, the quality row, schedule row and write-on-trigger row are shown. The
        // type chooser needs the NAS capability, and the path row needs a nonzero type.
        if (enableToggle.isChecked()) {
            rootView.findViewById(R.id.relativeLayout1).setVisibility(View.VISIBLE);
            if (hasNasStorage(camera)) {
                rootView.findViewById(R.id.chose_store_type).setVisibility(View.VISIBLE);
            } else {
                rootView.findViewById(R.id.chose_store_type).setVisibility(View.GONE);
            }
            if (storeType == 0) {
                rootView.findViewById(R.id.chose_nas_path).setVisibility(View.GONE);
            } else {
                rootView.findViewById(R.id.chose_nas_path).setVisibility(View.VISIBLE);
            }
            rootView.findViewById(R.id.trigger).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.local_storage_write_on_trigger).setVisibility(View.VISIBLE);
            // Any enabled custom window shows the custom-day label, even when enabled0 is also
            // set.
            if (enabled1 || enabled2) {
                timeStateView.setText(R.string.local_storage_customday);
            } else {
                timeStateView.setText(R.string.local_storage_wholeday);
            }
        } else {
            timeStateView.setText(R.string.off);
            rootView.findViewById(R.id.relativeLayout1).setVisibility(View.GONE);
            rootView.findViewById(R.id.chose_store_type).setVisibility(View.GONE);
            rootView.findViewById(R.id.chose_nas_path).setVisibility(View.GONE);
            rootView.findViewById(R.id.trigger).setVisibility(View.GONE);
            rootView.findViewById(R.id.local_storage_write_on_trigger).setVisibility(View.GONE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_TIME_SETTING) {
            if (resultCode == Activity.RESULT_OK) {
                // Missing flags default to false and missing strings to null. Only the views are
                // refreshed; nothing is sent until the next submit.
                enabled0 = data.getBooleanExtra("enable0", false);
                enabled1 = data.getBooleanExtra("enable1", false);
                enabled2 = data.getBooleanExtra("enable2", false);
                daypart1 = data.getStringExtra("daypart1");
                daypart2 = data.getStringExtra("daypart2");
                weekdays1 = data.getStringExtra("weekdays1");
                weekdays2 = data.getStringExtra("weekdays2");

                refreshStorageViews();
            }
        } else if (requestCode == REQUEST_NAS_PATH_SETTING) {
            // The NAS picker returns 1 with a path or 0 for cancel, not the standard activity
            // result codes. An empty path is ignored.
            if (resultCode == 1) {
                String path = data.getStringExtra("naspath");
                if (!TextUtils.isEmpty(path)) {
                    nasPathView.setText(path);
                    // The path and pending type are written both to the cached camera in DevHost
                    // and to this fragment's copy, so both agree before any refresh arrives.
                    DevHost devHost = AppApplication.devHostPresenter.getDevHost(camera.getOid());
                    if (devHost != null) {
                        ((Camera) devHost.getResideUserData()).getStorageSetting().setPath(path);
                        ((Camera) devHost.getResideUserData()).getStorageSetting().setType(pendingStoreType + "");
                    }
                    camera.getStorageSetting().setPath(path);
                    camera.getStorageSetting().setType(pendingStoreType + "");
                    rootView.findViewById(R.id.chose_nas_path).setVisibility(View.VISIBLE);

                }
            } else if (resultCode == 0) {
                // Cancel restores originalStoreType in both camera copies and puts the path row
                // and type label back to match it.
                DevHost devHost = AppApplication.devHostPresenter.getDevHost(camera.getOid());
                if (devHost != null) {
                    ((Camera) devHost.getResideUserData()).getStorageSetting().setType(originalStoreType + "");
                }
                camera.getStorageSetting().setType(originalStoreType + "");
                rootView.findViewById(R.id.chose_nas_path).setVisibility(originalStoreType == 1 ? View.VISIBLE : View.GONE);
                storeTypeView.setText(originalStoreType == 1 ? R.string.nas_type_nas : R.string.nas_type_tf);
            }
        } else if (requestCode == REQUEST_TF_UNIVERSE_SETTING && resultCode == 1) {
            // The "delete" extra flips the TF card label, which decides whether the next TF card
            // settings click opens the activity.
            boolean isDelete = data.getBooleanExtra("delete", false);
            if (isDelete) {
                tfDeviceStatusView.setText(getString(R.string.local_storage_setting_no_tfcard));
            } else {
                tfDeviceStatusView.setText(getString(R.string.local_storage_setting_has_tfcard));
            }
        }
    }

    private void setViewDrawable(TextView tv, int id) {
        Drawable nav_up = getResources().getDrawable(id);
        // setCompoundDrawables draws nothing without bounds, so the drawable is sized to its
        // minimum dimensions and placed at the right end.
        nav_up.setBounds(0, 0, nav_up.getMinimumWidth(), nav_up.getMinimumHeight());
        tv.setCompoundDrawables(null, null, nav_up, null);
    }

    private void sendStorageType(final int type) {

        // Records the target and the current type, and resets the success flag, before posting.
        // The progress dialog opened here is cancelled in storageSettingHandler.onFinish.
        pendingStoreType = type;
        requestSucceeded = false;
        originalStoreType = getStoreType();
        progressDialog = ProgressDialog.show(getActivity(), "", getString(R.string.nas_wait));
        final AsyncHttpClient client = new AsyncHttpClient();
        // Posts a form to a page on the camera's local IP, with the new value in StorageType. The
        // reply goes to the shared storageSettingHandler.
        String url = "http://" + camera.getCameraState().getLocalip() + "/getpage.lua?pid=1005&nextpage=Internet_TFSD_Loc_lua.lua";
        RequestParams params = new RequestParams();
        params.put("IF_ACTION", "Apply");
        params.put("_InstID", "IGD");
        params.put("StorageType", type);
        params.put("Btn_cancel", "");
        params.put("Btn_apply", "");
        client.post(url, params, storageSettingHandler);

    }

    /**
     * Parses the camera's XML reply for an IF_ERRORID element, where "0" means the new type was
     * applied. onFinish runs after either outcome and decides the next step from requestSucceeded.
     */
    public final com.loopj.android.http.AsyncHttpResponseHandler storageSettingHandler = new AsyncHttpResponseHandler() {
        public String TAG1;

        @Override
        public void onSuccess(int i, Header[] headers, byte[] bytes) {
            // Read before the reply is applied, so it still holds the previous type; the store
            // type chooser re-reads it when it opens.
            storeType = getStoreType();
            String nasListContent = new String(bytes);
            LogUtils.logd(TAG, "get list result:" + nasListContent);
            XmlPullParser parser = Xml.newPullParser();
            try {

                ByteArrayInputStream input = new ByteArrayInputStream(
                    nasListContent.getBytes());
                parser.setInput(input, "utf-8");

                int type = parser.getEventType();
                String name;
                while (type != XmlPullParser.END_DOCUMENT) {
                    switch (type) {
                        case XmlPullParser.START_TAG:
                            name = parser.getName();
                            // TAG1 holds the name of the most recent start tag; only IF_ERRORID is
                            // acted on.
                            TAG1 = name;
                            if (TAG1.equals("IF_ERRORID")) {
                                String errorId = parser.nextText();
                                if (!"0".equals(errorId)) {
                                    requestSucceeded = false;
                                } else {
                                    // storeTypeNames is indexed by the type value, so the array
                                    // order must match 0 for TF card and 1 for NAS.
                                    storeTypeView.setText(storeTypeNames[pendingStoreType]);
                                    // Applies the confirmed type to this copy and to the DevHost
                                    // copy, in the same way onActivityResult does for a path.
                                    camera.getStorageSetting().setType(pendingStoreType + "");
                                    DevHost devHost = AppApplication.devHostPresenter.getDevHost(camera.getOid());
                                    if (devHost != null) {
                                        ((Camera) devHost.getResideUserData()).getStorageSetting().setType(pendingStoreType + "");
                                    }
                                    requestSucceeded = true;
                                }
                            }
                            break;
                    }
                    type = parser.next();
                }
            } catch (XmlPullParserException e) {
                if (LogSwitch.isLogOn) {
                    e.printStackTrace();
                }
                ExceptionHandler.handleError(getActivity(), e);
            } catch (IOException e) {
                if (LogSwitch.isLogOn) {
                    e.printStackTrace();
                }
                ExceptionHandler.handleError(getActivity(), e);
            } catch (Exception e) {
                if (LogSwitch.isLogOn) {
                    e.printStackTrace();
                }
            }
        }


        @Override
        public void onFailure(int i, Header[] headers, byte[] bytes, Throwable e) {
            // Marks the attempt as failed so that onFinish shows the failure toast.
            requestSucceeded = false;
            if (LogSwitch.isLogOn) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFinish() {
            super.onFinish();
            // Closes the progress dialog opened by sendStorageType before choosing the next step.
            progressDialog.cancel();
            if (requestSucceeded) {
                // After switching to NAS, the path picker opens with FromSetType. Its result
                // returns as REQUEST_NAS_PATH_SETTING, where cancel reverts to originalStoreType.
                if (pendingStoreType == 1) {
                    Intent intent = new Intent(getActivity(), NasListActivity.class);
                    intent.putExtra("localip", camera.getCameraState().getLocalip());
                    intent.putExtra("FromSetType", "true");
                    intent.putExtra("cid", camera.getOid());
                    intent.putExtra("path", camera.getStorageSetting().getPath());
                    startActivityForResult(intent, REQUEST_NAS_PATH_SETTING);
                    rootView.findViewById(R.id.chose_nas_path).setVisibility(View.VISIBLE);
                } else {
                    rootView.findViewById(R.id.chose_nas_path).setVisibility(View.GONE);
                }
            } else {
                Toast.makeText(AppApplication.getInstance(), R.string.nas_settype_fail, Toast.LENGTH_SHORT).show();
            }
        }
    };

    public void onEvent(ReflashCameraMessageOK event) {
        // Replaces the camera reference with the refreshed one from DevHost so later reads see the
        // new values. The baseline fields from onActivityCreated are not updated.
        DevHost devHost = AppApplication.devHostPresenter.getDevHost(camera.getOid());
        if (devHost != null) {
            camera = (Camera) devHost.getResideUserData();


            processingTip.setVisibility(View.GONE);
            gallery.setVisibility(View.GONE);

            refreshStorageViews();
        }
        // Dismissed even when no DevHost is found, so the tip dialog opened by the enable click
        // always closes once a refresh arrives.
        tipDialog.dismiss();
    }
}
