/*
 * Shows and edits a camera's basic settings in a retained fragment: name, time zone, Wi-Fi
 * enhancement, web password, firmware and network details, reset and restart. The camera comes
 * from the hosting activity's "camera" intent extra in onCreate, and onCreateView uses its
 * capability feature flags to show or hide each row. Name and time zone changes go through child
 * activities; their results arrive in onActivityResult, update the shared camera object and set
 * dataEdited. Wi-Fi enhancement, reset and restart send requests whose replies reach onSuccess or
 * onError, which tell them apart by the URL string given to each ZResponse.
 */
package com.welvitor.homecare.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.peltelin.LogSwitch;
import com.httpRequestAdapter.HttpAdapterManger;
import com.talletia.smartrouter.dialog.AlignBottomDialog;
import com.welvitor.homecare.AppApplication;
import com.welvitor.homecare.R;
import com.welvitor.homecare.activity.CameraTimezoneSetting;
import com.welvitor.homecare.activity.DeviceHomeActivity;
import com.welvitor.homecare.activity.DeviceNameModifyActivity;
import com.welvitor.homecare.activity.WebPasswordActivity;
import com.welvitor.homecare.data.MyPreferenceManager;
import com.welvitor.homecare.utils.EventReporter.CameraSetEventReporter;
import com.welvitor.homecare.utils.Utils;
import com.welvitor.homecare.utils.eventbus.RefreshCameraMessage;
import com.welvitor.homecare.utils.eventbus.RefreshOfflineTimerMessage;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import com.welvitor.homecare.utils.DialogUtil;
import lib.zte.homecare.entity.DevData.Camera.Camera;
import lib.zte.homecare.entity.DevHost.ZDevHost;
import lib.zte.homecare.volley.ResponseListener;
import lib.zte.homecare.volley.ZResponse;
import lib.zte.homecare.znative.CylaRo;

/**
 * Serves as the single ResponseListener for every request it sends, so both callbacks must branch
 * on the URL tag rather than on the request type.
 */
public class BaseSetting extends Fragment implements ResponseListener {
    public static final String TAG = BaseSetting.class.getSimpleName();
    /**
     * Request code for CameraTimezoneSetting; its result carries the chosen zone id as the int
     * extra "timezone".
     */
    public static final int REQUEST_TIMEZONE_SETTING = 6;
    /**
     * Request code for DeviceNameModifyActivity; its result carries the new name as the string
     * extra "result".
     */
    public static final int REQUEST_NAME_MODIFY = 101;
    /**
     * Read from the activity intent in onCreate and used by every handler; name and zone index are
     * changed on this object in place after child results.
     */
    public Camera camera;
    /**
     * Created by initResetDialog and initRestartDialog each time the view is built, and shown from
     * the reset and restart buttons.
     */
    private AlignBottomDialog resetDialog;
    private AlignBottomDialog restartDialog;
    private TextView hostnameText;
    private TextView timezoneText;
    private ToggleButton wifiEnhancedToggle;
    private RelativeLayout wifiEnhancedLayout;
    private RelativeLayout timezoneLayout;
    private ImageView wifiEnhancedNewIcon;
    /**
     * Capability flag from the camera features; the Wi-Fi enhancement row appears only when it
     * equals 1.
     */
    private int wifiStrengthFeature;
    /**
     * Copied from the camera's Wi-Fi strength data in onCreate, 0 when that data is absent; 1
     * starts the toggle checked.
     */
    private int wifiEnableState;
    private LinearLayout nameLayout;
    private RelativeLayout webPwdLayout;
    /**
     * Set true only after a name or time zone result is applied, and not cleared anywhere here.
     */
    public boolean dataEdited;
    /**
     * gmtList, timezoneList and idList are filled from parallel string arrays, so position i in
     * each describes the same zone.
     */
    private ArrayList<String> gmtList = new ArrayList<>();
    private ArrayList<String> timezoneList = new ArrayList<>();
    private ArrayList<String> idList = new ArrayList<>();
    /**
     * Maps a zone id parsed from idList to its position in the lists; for example, if idList were
     * ["0", "5"], id 5 would map to position 1.
     */
    private final HashMap<Integer, Integer> timezoneIndexMap = new HashMap<>();
    /**
     * Holds a zone id, not a list position; it must go through timezoneIndexMap before indexing
     * timezoneList.
     */
    private int timezoneIndex;

    public static final int REQUEST_CAPTCHA_RESET = 12;
    public static final int REQUEST_CAPTCHA_RESTART = 13;
    public static final int REQUEST_CAPTCHA_UPDATE_ROM = 15;
    public static final int REQUEST_CAPTCHA_AVATAR = 14;

    public static BaseSetting newInstance() {
        return new BaseSetting();
    }

    /**
     * Lets the host tell whether a name or time zone change was applied while this fragment
     * existed.
     */
    public boolean editData() {
        return dataEdited;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // hostnameText is set here because onCreateView has already run by this point.
        if (camera != null)
            hostnameText.setText(camera.getName());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK results are handled; cancelled child activities leave every field
        // unchanged.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_NAME_MODIFY) {
                if (LogSwitch.isLogOn)
                    System.out.println("BaseSetting:::::Result OK::::::");
                String cameraName = data.getStringExtra("result");
                // The new name is posted for refresh, shown, and written to both the camera object
                // and the device host record so both hold the same name.
                EventBus.getDefault().post(new RefreshCameraMessage(camera.getOid()));
                hostnameText.setText(cameraName);
                camera.setName(cameraName);
                ZDevHost dh = AppApplication.devHostPresenter.getDevHost(camera.getOid());
                // The host record is updated only when the presenter knows this camera id.
                if (dh != null)
                    dh.setName(cameraName);
                dataEdited = true;
            } else if (requestCode == REQUEST_TIMEZONE_SETTING) {
                // A time zone result with no intent is ignored.
                if (data == null) {
                    return;
                }
                int timezone = data.getIntExtra("timezone", -1);
                // -1 is the default when the extra is missing, and then nothing changes.
                if (timezone != -1) {
                    // The returned id is turned into a list position for the label; for example,
                    // id 5 at position 1 shows timezoneList.get(1). An id missing from the map
                    // leaves the label as it was but is still stored on the camera.
                    Integer idxInteger = timezoneIndexMap.get(timezone);
                    if (idxInteger != null)
                        timezoneText.setText(timezoneList.get(idxInteger.intValue()));
                    timezoneIndex = timezone;
                    camera.getCameraState().setZoneindex(timezone);
                    dataEdited = true;
                }

            }

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        setMenuVisibility(true);
        // Retaining the instance keeps camera, the zone lists and dataEdited across configuration
        // changes instead of rebuilding them.
        setRetainInstance(true);
        // Everything below reads from camera, so the "camera" extra must be present before the
        // zone index and Wi-Fi state are taken from it.
        camera = (Camera) getActivity().getIntent().getSerializableExtra("camera");
        gmtList = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.timezone_GMT)));
        timezoneList = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.timezone)));
        idList = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.timezone_id)));
        // Integer.valueOf needs every idList entry to be numeric; if an id repeats, the later
        // position replaces the earlier one in the map.
        int len = idList.size();
        for (int i = 0; i < len; i++) {
            timezoneIndexMap.put(Integer.valueOf(idList.get(i)), Integer.valueOf(i));
        }
        timezoneIndex = camera.getCameraState().getZoneindex();

        // Missing Wi-Fi strength data is treated as disabled.
        if (camera.getWiFistrength() != null) {
            wifiEnableState = camera.getWiFistrength().getEnable();
        } else {
            wifiEnableState = 0;
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.base_setting, container, false);
        view.findViewById(R.id.mainLayout).requestFocus();
        nameLayout = (LinearLayout) view.findViewById(R.id.base_name_layout);
        webPwdLayout = (RelativeLayout) view.findViewById(R.id.getWebPwdLayout);
        timezoneLayout = (RelativeLayout) view.findViewById(R.id.settings_timezone_layout);

        hostnameText = (TextView) view.findViewById(R.id.base_name_hostname);
        timezoneText = (TextView) view.findViewById(R.id.setting_timezone_current_tv);
        wifiEnhancedNewIcon = (ImageView) view.findViewById(R.id.settings_wifienhanced_new);
        // A row is shown only when its feature flag equals exactly 1; any other value hides it.
        if (1 == camera.getCapAbility().getFeatures().getSntp()) {
            timezoneLayout.setVisibility(View.VISIBLE);
        } else {
            timezoneLayout.setVisibility(View.GONE);
        }

        if (1 == camera.getCapAbility().getFeatures().getWeb()) {
            webPwdLayout.setVisibility(View.VISIBLE);
        } else {
            webPwdLayout.setVisibility(View.GONE);
        }

        wifiStrengthFeature = camera.getCapAbility().getFeatures().getwifistrength();
        wifiEnhancedToggle = (ToggleButton) view.findViewById(R.id.settings_wifienhanced_toggle);
        wifiEnhancedLayout = (RelativeLayout) view.findViewById(R.id.settings_wifienhanced_layout);

        // The toggle row appears only for a supporting camera, and its checked state mirrors
        // wifiEnableState == 1.
        if (1 == wifiStrengthFeature) {
            wifiEnhancedLayout.setVisibility(View.VISIBLE);
            if (1 == wifiEnableState) {
                wifiEnhancedToggle.setChecked(true);
            } else {
                wifiEnhancedToggle.setChecked(false);
            }
        } else {
            wifiEnhancedLayout.setVisibility(View.GONE);
        }

        // A ToggleButton has already flipped its checked state when onClick runs, so the dialog
        // asks the user to confirm the new value that is already showing.
        wifiEnhancedToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stores a per-camera preference that onResume reads to decide whether
                // wifiEnhancedNewIcon is shown.
                MyPreferenceManager.getInstance().setWifienhancedNewState(camera.getOid());
                if (wifiEnhancedToggle.isChecked()) {
                    wifiEnhancedToggle.setChecked(true);
                } else {
                    wifiEnhancedToggle.setChecked(false);
                }
                DialogUtil.showDialog(getActivity(), R.layout.custom_wifienhanced_mydialog,
                        getString(R.string.zhc_camera_wifienhanced_tips), "",
                        new DialogUtil.Button(Utils.resToString(R.string.ok), new DialogUtil.ButtonClickListener() {
                            @Override
                            public void onClick() {
                                // Sends the new state as 1 or 0; the reply is tagged
                                // "/api/v3/set-wifistrength", and onError flips the toggle back if
                                // the request fails.
                                HttpAdapterManger.getCameraRequest().SetWifienhanced(AppApplication.devHostPresenter.getDevHost(camera.getOid()),
                                        wifiEnhancedToggle.isChecked() ? 1 : 0, new ZResponse("/api/v3/set-wifistrength", BaseSetting.this));

                            }
                        }), new DialogUtil.Button(Utils.resToString(R.string.cancel), (new DialogUtil.ButtonClickListener() {
                            @Override
                            public void onClick() {
                                // Cancelling reverses the flip the click already made, so the
                                // toggle again matches the camera.
                                wifiEnhancedToggle.setChecked(!wifiEnhancedToggle.isChecked());
                            }
                        })),
                        true, true);
            }

        });


        nameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the name as currently shown and the camera id; the result comes back
                // under REQUEST_NAME_MODIFY.
                Intent modifyName = new Intent(getActivity(), DeviceNameModifyActivity.class);
                if (LogSwitch.isLogOn)
                    System.out.println("BaseSetting::::::cameraName:::::" + hostnameText.getText());
                modifyName.putExtra("hostname", hostnameText.getText());
                modifyName.putExtra("cid", camera.getOid());
                startActivityForResult(modifyName, REQUEST_NAME_MODIFY);
            }
        });

        webPwdLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), WebPasswordActivity.class);
                intent.putExtra("oid", camera.getOid());
                // The current web password is looked up from the native layer by camera type and
                // id and passed along; no result is expected back.
                intent.putExtra("password", CylaRo.getInstence().getWebPwd(camera.getType(), camera.getOid()));
                startActivity(intent);

            }
        });
        timezoneLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The picker gets all three lists, the id-to-position map and the current zone id,
                // so it can draw the choices without reading the resources itself.
                Intent intent = new Intent(getActivity(), CameraTimezoneSetting.class);
                intent.putStringArrayListExtra("GMTList", gmtList);
                intent.putStringArrayListExtra("timezoneList", timezoneList);
                intent.putStringArrayListExtra("idList", idList);
                intent.putExtra("indexList", timezoneIndexMap);
                intent.putExtra("currentIndex", timezoneIndex);
                intent.putExtra("oid", camera.getOid());
                startActivityForResult(intent, REQUEST_TIMEZONE_SETTING);
            }
        });
        TextView mt = (TextView) view.findViewById(R.id.versionText);
        mt.setText(camera.getCameraState().getFwversion());

        // The upgrade badge appears only when the firmware refresh flag is set and the status
        // equals 1.
        if (camera.getCameraState().getFwrefresh() && camera.getCameraState().getStatus() == 1) {
            view.findViewById(R.id.settings_upgrade_pic).setVisibility(View.VISIBLE);
        } else {
            view.findViewById(R.id.settings_upgrade_pic).setVisibility(View.GONE);
        }

        ((TextView) view.findViewById(R.id.ip)).setText(camera.getCameraState().getLocalip());
        ((TextView) view.findViewById(R.id.mac)).setText(camera.getCameraState().getWlanmac());
        // Same id-to-position lookup as in onActivityResult; an unknown zone id leaves the label
        // at its layout default.
        Integer idxInteger = timezoneIndexMap.get(timezoneIndex);
        if (idxInteger != null) {
            timezoneText.setText(timezoneList.get(idxInteger.intValue()));
        }

        // This listener is set before initResetDialog runs, but clicks can only arrive after the
        // view is returned, when resetDialog exists; errors from show are only printed when
        // logging is on.
        view.findViewById(R.id.reset).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    resetDialog.show();
                } catch (Exception e) {
                    if (LogSwitch.isLogOn)
                        e.printStackTrace();
                }
            }
        });
        initResetDialog(view);
        view.findViewById(R.id.restart).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    restartDialog.show();
                } catch (Exception e) {
                    if (LogSwitch.isLogOn)
                        e.printStackTrace();
                }
            }
        });
        // A long press copies the camera id to the clipboard and returns false, so the event is
        // not marked as consumed.
        view.findViewById(R.id.cameraID).setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Utils.copyTextClip(camera.getOid());
                return false;
            }
        });

        // A long press copies the firmware version string to the clipboard, as for the camera id.
        view.findViewById(R.id.firmwareVersion).setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Utils.copyTextClip(camera.getCameraState().getFwversion());
                return false;
            }
        });
        initRestartDialog(view);
        TextView mt1 = (TextView) view.findViewById(R.id.camera_oid);
        mt1.setText(camera.getOid());
        return view;
    }

    /**
     * Failures are matched by URL tag; a failed Wi-Fi enhancement request reverts the toggle, and
     * all other tags, including reset and restart, are ignored.
     */
    @Override
    public void onError(String url, int code) {
        if ("/api/v3/set-camera-fwrefresh".equals(url)) {
            Toast.makeText(AppApplication.getInstance(), R.string.fail_update, Toast.LENGTH_SHORT).show();
        } else if ("/api/v3/set-wifistrength".equals(url)) {
            wifiEnhancedToggle.setChecked(!wifiEnhancedToggle.isChecked());

        }
    }

    /**
     * The flag is read again on every resume, so the icon reflects a toggle click once the
     * fragment resumes again.
     */
    @Override
    public void onResume() {
        super.onResume();
        boolean res = MyPreferenceManager.getInstance().getWifienhancedNewState(camera.getOid());
        if (res) {
            wifiEnhancedNewIcon.setVisibility(View.VISIBLE);
        } else {
            wifiEnhancedNewIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Successes are matched by URL tag; each branch posts RefreshCameraMessage, and the reset,
     * restart and Wi-Fi branches also post RefreshOfflineTimerMessage and return to
     * DeviceHomeActivity.
     */
    @Override
    public void onSuccess(String url, Object object) {
        if ("/api/v3/set-camera-fwrefresh".equals(url)) {
            Toast.makeText(AppApplication.getInstance(), R.string.update_and_back, Toast.LENGTH_SHORT).show();
            EventBus.getDefault().post(new RefreshCameraMessage(camera.getOid()));
            getActivity().finish();
            camera.setName(hostnameText.getText().toString());
        } else if ("/api/v3/restart-camera".equals(url) || "/api/v3/reset-camera".equals(url)) {
            // Reset and restart share one branch: UPnP is started again on the application before
            // the screens unwind.
            AppApplication.getInstance().startUpnp();
            Toast.makeText(AppApplication.getInstance(), R.string.restart_ok, Toast.LENGTH_SHORT).show();
            EventBus.getDefault().post(new RefreshOfflineTimerMessage());
            EventBus.getDefault().post(new RefreshCameraMessage(camera.getOid()));
            AppApplication.finishToActivity(DeviceHomeActivity.class);
        } else if ("/api/v3/set-wifistrength".equals(url)) {
            Toast.makeText(AppApplication.getInstance(), R.string.zhc_camera_wifienhanced_reboot, Toast.LENGTH_SHORT).show();
            // Before leaving, the Wi-Fi branch also sets the intercept-push preference to true.
            MyPreferenceManager.getInstance().setInterceptPush(true);
            EventBus.getDefault().post(new RefreshOfflineTimerMessage());
            EventBus.getDefault().post(new RefreshCameraMessage(camera.getOid()));
            AppApplication.finishToActivity(DeviceHomeActivity.class);
        }


    }

    /**
     * Reuses the history_delete_dlg layout with new texts; the buttons are wired only when the
     * dialog has a content view.
     */
    private void initResetDialog(View v1) {
        resetDialog = new AlignBottomDialog(getActivity(), R.layout.history_delete_dlg);
        if (resetDialog.getContentView() != null) {
            TextView title = (TextView) resetDialog.getContentView().findViewById(R.id.pop_title);
            TextView tips = (TextView) resetDialog.getContentView().findViewById(R.id.pop_tips);
            Button confirmButton = (Button) resetDialog.getContentView().findViewById(R.id.history_pop_delete);
            Button cancelButton = (Button) resetDialog.getContentView().findViewById(R.id.history_pop_cancel);

            title.setText(R.string.sure_to_reset);
            tips.setText(R.string.camera_reset_promt);
            tips.setVisibility(View.VISIBLE);
            confirmButton.setText(R.string.ok);
            cancelButton.setText(R.string.cancel);

            confirmButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reports the event, sends the reset and dismisses at once without waiting;
                    // the reply is handled by onSuccess or onError under "/api/v3/reset-camera".
                    CameraSetEventReporter.setEVENT_CSReset(camera.getOid());

                    HttpAdapterManger.getCameraRequest().setCameraReset(AppApplication.devHostPresenter.getDevHost(camera.getOid()),
                            new ZResponse("/api/v3/reset-camera", BaseSetting.this));
                    resetDialog.dismiss();
                }
            });

            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        resetDialog.dismiss();
                    } catch (Exception e) {
                        if (LogSwitch.isLogOn)
                            e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Builds the restart confirmation the same way as the reset one, but hides the tips text.
     */
    private void initRestartDialog(View v1) {
        restartDialog = new AlignBottomDialog(getActivity(), R.layout.history_delete_dlg);
        if (restartDialog.getContentView() != null) {
            TextView title = (TextView) restartDialog.getContentView().findViewById(R.id.pop_title);
            TextView tips = (TextView) restartDialog.getContentView().findViewById(R.id.pop_tips);
            Button confirmButton = (Button) restartDialog.getContentView().findViewById(R.id.history_pop_delete);
            Button cancelButton = (Button) restartDialog.getContentView().findViewById(R.id.history_pop_cancel);

            title.setText(R.string.sure_to_restart);
            tips.setVisibility(View.GONE);
            confirmButton.setText(R.string.ok);
            cancelButton.setText(R.string.cancel);

            confirmButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reports the event, sends the restart and dismisses immediately; the reply
                    // arrives tagged "/api/v3/restart-camera".
                    CameraSetEventReporter.setEVENT_CSRestart(camera.getOid());

                    HttpAdapterManger.getCameraRequest().setCameraRestart(AppApplication.devHostPresenter.getDevHost(camera.getOid()),
                            new ZResponse("/api/v3/restart-camera", BaseSetting.this));
                    restartDialog.dismiss();
                }
            });

            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        restartDialog.dismiss();
                    } catch (Exception e) {
                        if (LogSwitch.isLogOn)
                            e.printStackTrace();
                    }
                }
            });
        }
    }
}
