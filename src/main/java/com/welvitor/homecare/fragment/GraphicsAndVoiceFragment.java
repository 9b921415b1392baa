/*
 * Shows and edits one camera's picture and voice settings, for the camera passed as the "camera"
 * extra of the hosting activity's intent. onCreate reads that camera, and onCreateView binds the
 * views, fills them from the camera's capabilities, state and local preferences, wires their
 * listeners, and then builds two bottom dialogs: one for picture orientation and one for talk
 * mode. Wake-up, LED prompt, microphone, orientation and voice reminder changes are sent as camera
 * requests and update the screen at once. onError flips the LED or wake-up toggle back when its
 * request fails. Talk mode and the gravity sensor are kept only in MyPreferenceManager, keyed by
 * the camera oid.
 */
package com.welvitor.homecare.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.peltelin.LogSwitch;
import com.httpRequestAdapter.HttpAdapterManger;
import com.talletia.smartrouter.TipDialog;
import com.talletia.smartrouter.dialog.AlignBottomDialog;
import com.welvitor.homecare.AppApplication;
import com.welvitor.homecare.R;
import com.welvitor.homecare.data.MyPreferenceManager;
import com.welvitor.homecare.utils.Connectivity;
import com.welvitor.homecare.utils.DialogUtil;
import com.welvitor.homecare.utils.EventReporter.CAEventReporter;
import com.welvitor.homecare.utils.Utils;

import lib.zte.homecare.entity.DevData.Camera.Camera;
import lib.zte.homecare.volley.ResponseListener;
import lib.zte.homecare.volley.ZResponse;

/**
 * Implements ResponseListener so that the ZResponse objects built with this fragment report their
 * results to onSuccess and onError.
 */
public class GraphicsAndVoiceFragment extends Fragment implements ResponseListener {

    /**
     * A ToggleButton has already flipped its checked state when its OnClickListener runs, so
     * isChecked() in these listeners gives the newly chosen value.
     */
    public ToggleButton ledToggle, mikeToggle, sensorToggle, awakenToggle;
    public AlignBottomDialog screenDialog, speakDialog;
    public TipDialog tipDialog;
    public TextView speakModeText, screenModeText;
    public RelativeLayout screenLayout, speakLayout;
    public LinearLayout awakenLayout, ledLayout, voiceLayout;

    public ImageView screenNewIcon;

    public Handler handler;

    public Camera camera;
    public ToggleButton reminderVoiceToggle;
    /**
     * Set to true whenever a setting is sent to the camera, and no shown code clears it; gravity
     * sensor and talk mode changes do not set it because they stay on the phone.
     */
    public boolean dataChanged;

    /**
     * Lets the host ask whether any camera setting was sent while this fragment was shown.
     */
    public boolean editData() {
        return dataChanged;
    }

    public static GraphicsAndVoiceFragment newInstance() {
        return new GraphicsAndVoiceFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        setMenuVisibility(true);
        // Keeps this instance, and so camera, handler and dataChanged, across configuration
        // changes, while the views are built again in onCreateView.
        setRetainInstance(true);

        // Every later method dereferences camera, so the hosting activity's intent must carry this
        // extra.
        camera = (Camera) getActivity().getIntent().getSerializableExtra("camera");

        handler = new Handler();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Stores a per-camera flag in preferences, which onResume reads to decide whether the
        // screen row shows its "new" icon.
        MyPreferenceManager.getInstance().setGSensorNewState(camera.getOid());
    }

    @Override
    public void onResume() {
        super.onResume();

        // screenNewIcon is bound in onCreateView, which runs before onResume, so it is never null
        // here.
        if (MyPreferenceManager.getInstance().getGSensorNewState(camera.getOid())) {
            screenNewIcon.setVisibility(View.VISIBLE);
        } else {
            screenNewIcon.setVisibility(View.GONE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.graphic_voice, container, false);
        v.findViewById(R.id.mainLayout).requestFocus();

        // The views are bound before the dialogs are built because the dialog listeners write
        // screenModeText and speakModeText.
        bindViews(v);
        initScreenDialog();
        initSpeakDialog();

        return v;
    }

    private void bindViews(View view) {
        screenLayout = view.findViewById(R.id.settings_screen_layout);
        speakLayout = view.findViewById(R.id.settings_speak_layout);
        awakenLayout = view.findViewById(R.id.settings_awaken_layout);
        ledLayout = view.findViewById(R.id.settings_led_layout);
        voiceLayout = view.findViewById(R.id.settings_voice_layout);

        screenModeText = view.findViewById(R.id.settings_screen_mode);
        speakModeText = view.findViewById(R.id.settings_speak_mode);
        screenNewIcon = view.findViewById(R.id.settings_screen_new);

        awakenToggle = view.findViewById(R.id.settings_awaken_toggle);
        ledToggle = view.findViewById(R.id.settings_led_toggle);
        mikeToggle = view.findViewById(R.id.settings_mike_toggle);
        sensorToggle = view.findViewById(R.id.settings_sensor_toggle);
        reminderVoiceToggle = view.findViewById(R.id.reminder_voice_toggle);


        screenLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Failures while showing the dialog are swallowed, and their stack traces are
                // printed only when LogSwitch.isLogOn is set.
                try {
                    screenDialog.show();
                } catch (Exception e) {
                    if(LogSwitch.isLogOn) {
                        e.printStackTrace();
                    }
                }
            }
        });
        speakLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    speakDialog.show();
                } catch (Exception e) {
                    if(LogSwitch.isLogOn) {
                        e.printStackTrace();
                    }
                }
            }
        });

        awakenToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no network the click has already flipped the toggle, so setting it to the
                // opposite value restores the previous state and sends nothing.
                if (!Connectivity.isConnected(getActivity())) {
                    awakenToggle.setChecked(!awakenToggle.isChecked());
                    Toast.makeText(AppApplication.getInstance(), R.string.error_network, Toast.LENGTH_SHORT).show();
                } else {
                    dataChanged = true;
                    // Sends 1 for on and 0 for off to the device host looked up by oid; the path
                    // string given to ZResponse is the key onError matches to undo the toggle.
                    HttpAdapterManger.getCameraRequest().SetiVideoStatus(AppApplication.devHostPresenter.getDevHost(camera.getOid()), camera.getType(), awakenToggle.isChecked() ? 1 : 0, new ZResponse("/api/v3/set-ivideo-status", GraphicsAndVoiceFragment.this));
                    if (awakenToggle.isChecked()) {
                        CAEventReporter.setCameraEvent("CAVoiceWakeupOn");
                    } else {
                        CAEventReporter.setCameraEvent("CAVoiceWakeupOff");
                    }
                }
            }
        });

        ledToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!Connectivity.isConnected(getActivity())) {
                    ledToggle.setChecked(!ledToggle.isChecked());
                    Toast.makeText(AppApplication.getInstance(), R.string.error_network, Toast.LENGTH_SHORT).show();
                } else {
                    dataChanged = true;
                    // The LED prompt is sent as the "rtspliveprompt" service with the string "1"
                    // or "0", together with the camera type and firmware version; a failure comes
                    // back under set-service-enabled and is reverted in onError.
                    HttpAdapterManger.getCameraRequest().setLiveSwitching(AppApplication.devHostPresenter.getDevHost(camera.getOid()), "rtspliveprompt", ledToggle.isChecked() ? "1" : "0", camera.getType(), camera.getCameraState().getFwversion(), new ZResponse("/api/v3/set-service-enabled", GraphicsAndVoiceFragment.this));
                }
            }
        });

        mikeToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!Connectivity.isConnected(getActivity())) {
                    mikeToggle.setChecked(!mikeToggle.isChecked());
                    Toast.makeText(AppApplication.getInstance(), R.string.error_network, Toast.LENGTH_SHORT).show();
                } else {
                    dataChanged = true;
                    // The microphone is modeled as a volume: 100 when on and 0 when off, with
                    // every other media field left null. onError does not handle
                    // set-media-setting, so a failed request leaves this toggle as clicked.
                    HttpAdapterManger.getCameraRequest().setMedia(AppApplication.devHostPresenter.getDevHost(camera.getOid()), null, null, null, null, mikeToggle.isChecked() ? 100 : 0, new ZResponse("/api/v3/set-media-setting", GraphicsAndVoiceFragment.this));
                    if (mikeToggle.isChecked()) {
                        CAEventReporter.setCameraEvent("CAMicrophoneOn");
                    } else {
                        CAEventReporter.setCameraEvent("CAMicrophoneOff");
                    }
                }
            }
        });

        sensorToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The gravity sensor choice is only saved locally. It needs no network check and
                // leaves dataChanged unchanged.
                MyPreferenceManager.getInstance().setGSensorEnable(camera.getOid(), sensorToggle.isChecked());

                if (sensorToggle.isChecked()) {
                    CAEventReporter.setCameraEvent("CAGravityOn");
                } else {
                    CAEventReporter.setCameraEvent("CAGravityOff");
                }
            }
        });

        // The LED row appears only when the capability flag equals 1, and its toggle then mirrors
        // the camera's current rtspliveprompt state.
        if (1 == camera.getCapAbility().getFeatures().getRtspliveprompt()) {
            ledLayout.setVisibility(View.VISIBLE);
            ledToggle.setChecked(1 == camera.getCameraState().getRtspliveprompt());
        } else {
            ledLayout.setVisibility(View.GONE);
        }

        if (!Utils.isSupportDuplexVoice(camera.getCapAbility())) {
            speakLayout.setVisibility(View.GONE);
        }
        if (!Utils.isSupportHiVideo(camera.getCapAbility())) {
            awakenLayout.setVisibility(View.GONE);
        }
        // bit 0 of the mirror setting marks an upside-down (inverted) picture
        int mirror = camera.getVideoSetting().getMirror();
        if ((mirror & 1) == 1) {
            screenModeText.setText(getString(R.string.camera_inverse));
        } else {
            screenModeText.setText(getString(R.string.camera_normal));
        }

        // Only the value 1 means speak mode; 0 or any other stored value shows phone mode.
        int realTimeTalkType = MyPreferenceManager.getInstance().getRealTimeTalkType(camera.getOid());
        if (1 == realTimeTalkType) {
            speakModeText.setText(getString(R.string.camera_speak_model));
        } else {
            speakModeText.setText(getString(R.string.camera_phone_model));
        }

        // A status of -1 disables the toggle but leaves its checked state as the layout set it.
        // Values other than -1, 0 and 1 change nothing.
        int iVideoStatus = camera.getCameraState().getiVideoStatus();
        if (iVideoStatus == 0) {
            awakenToggle.setChecked(false);
        } else if (iVideoStatus == 1) {
            awakenToggle.setChecked(true);
        } else if (iVideoStatus == -1) {
            awakenToggle.setEnabled(false);
        }

        // The toggle is on only for a volume of exactly 100, so a stored volume of 80 shows as
        // off.
        if (camera.getAudioSetting().getVolume() == 100) {
            mikeToggle.setChecked(true);
        } else {
            mikeToggle.setChecked(false);
        }
        sensorToggle.setChecked(MyPreferenceManager.getInstance().getGSensorEnable(camera.getOid()));

        // When voice prompts are supported but the camera has no reminder setting, the toggle
        // keeps its layout default.
        if (1 == camera.getCapAbility().getFeatures().getVoiceprompt()) {
            if (camera.getVoicereminderSetting() != null) {
                if (1 == camera.getVoicereminderSetting().isEnable()) {
                    reminderVoiceToggle.setChecked(true);
                } else {
                    reminderVoiceToggle.setChecked(false);
                }
            }
        } else {
            voiceLayout.setVisibility(View.GONE);
        }

        reminderVoiceToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Turning the reminder on is sent at once, while turning it off first asks for
                // confirmation. These requests pass null instead of this fragment as the listener.
                if (reminderVoiceToggle.isChecked()) {
                    dataChanged = true;
                    HttpAdapterManger.getCameraRequest().SetVoiceSetting(AppApplication.devHostPresenter.getDevHost(camera.getOid()), 1, new ZResponse("/api/v3/set-voice-reminder", null));
                } else {
                    DialogUtil.showDialog(getActivity(), getString(R.string.zhc_camera_setting_voice_tips),
                            null, new DialogUtil.Button(getString(R.string.cancel), new DialogUtil.ButtonClickListener() {
                                @Override
                                public void onClick() {
                                    // The click already unchecked the toggle, so Cancel checks it
                                    // again to match the unchanged camera setting.
                                    reminderVoiceToggle.setChecked(true);
                                }
                            }), new DialogUtil.Button(getString(R.string.ok), new DialogUtil.ButtonClickListener() {
                                @Override
                                public void onClick() {
                                    dataChanged = true;
                                    HttpAdapterManger.getCameraRequest().SetVoiceSetting(AppApplication.devHostPresenter.getDevHost(camera.getOid()), 0, new ZResponse("/api/v3/set-voice-reminder", null));
                                }
                            }));
                }
            }
        });


    }

    private void initScreenDialog() {
        screenDialog = new AlignBottomDialog(getActivity(), R.layout.single_select_dlg);
        // The dialog object already exists at this point, so a missing content view leaves a
        // dialog that can still be shown but has no controls wired.
        if (screenDialog.getContentView() == null) {
            return;
        }
        ImageView close = (ImageView) screenDialog.getContentView().findViewById(R.id.single_select_close),
                leftIcon = (ImageView) screenDialog.getContentView().findViewById(R.id.single_left_icon),
                rightIcon = (ImageView) screenDialog.getContentView().findViewById(R.id.single_right_icon);
        TextView title = (TextView) screenDialog.getContentView().findViewById(R.id.single_select_title),
                tips = (TextView) screenDialog.getContentView().findViewById(R.id.single_select_tips),
                leftTips = (TextView) screenDialog.getContentView().findViewById(R.id.single_left_tips),
                rightTips = (TextView) screenDialog.getContentView().findViewById(R.id.single_right_tips);

        title.setText(getString(R.string.camera_pic_setting));
        tips.setText(getString(R.string.camera_model_desc));

        // The highlighted icon starts from bit 0 of the same mirror value used for screenModeText,
        // so both show the same choice.
        int mirror = camera.getVideoSetting().getMirror();
        if ((mirror & 1) == 1) {
            leftIcon.setImageResource(R.drawable.image_positive_gray);
            rightIcon.setImageResource(R.drawable.image_negative);
        } else {
            leftIcon.setImageResource(R.drawable.image_positive);
            rightIcon.setImageResource(R.drawable.image_negative_gray);
        }

        leftTips.setText(getString(R.string.camera_normal));
        rightTips.setText(getString(R.string.camera_inverse));


        if (close != null) {
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    screenDialog.dismiss();
                }
            });
        }

        // Each choice updates the icons and screenModeText before any reply arrives; a failed
        // set-media-setting request is not rolled back in onError.
        leftIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!Connectivity.isConnected(getActivity())) {
                    Toast.makeText(AppApplication.getInstance(), R.string.error_network, Toast.LENGTH_SHORT).show();
                } else {
                    CAEventReporter.setCameraEvent("CAVertical");

                    leftIcon.setImageResource(R.drawable.image_positive);
                    rightIcon.setImageResource(R.drawable.image_negative_gray);
                    dataChanged = true;

                    // Passes 0 as the mirror value, which clears bit 0, so the row later reads as
                    // normal.
                    HttpAdapterManger.getCameraRequest().setMedia(AppApplication.devHostPresenter.getDevHost(camera.getOid()), null, null, null, 0, null, new ZResponse("/api/v3/set-media-setting", GraphicsAndVoiceFragment.this));

                    screenModeText.setText(getString(R.string.camera_normal));
                    // Closing is delayed 500 ms on the main-thread handler, so the new highlight
                    // stays visible briefly before the dialog goes away.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            screenDialog.dismiss();
                        }
                    }, 500);
                }
            }
        });
        rightIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!Connectivity.isConnected(getActivity())) {
                    Toast.makeText(AppApplication.getInstance(), R.string.error_network, Toast.LENGTH_SHORT).show();
                } else {
                    CAEventReporter.setCameraEvent("CAInverted");

                    leftIcon.setImageResource(R.drawable.image_positive_gray);
                    rightIcon.setImageResource(R.drawable.image_negative);
                    dataChanged = true;

                    // Passes 3 as the mirror value, which has bit 0 set, so the check in bindViews
                    // and initScreenDialog reads it as inverse.
                    HttpAdapterManger.getCameraRequest().setMedia(AppApplication.devHostPresenter.getDevHost(camera.getOid()), null, null, null, 3, null, new ZResponse("/api/v3/set-media-setting", GraphicsAndVoiceFragment.this));


                    screenModeText.setText(getString(R.string.camera_inverse));
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            screenDialog.dismiss();
                        }
                    }, 500);
                }
            }
        });
    }

    private void initSpeakDialog() {
        // Read before the dialog is built to choose which of the two icons starts highlighted.
        int realTimeTalkType = MyPreferenceManager.getInstance().getRealTimeTalkType(camera.getOid());
        speakDialog = new AlignBottomDialog(getActivity(), R.layout.single_select_dlg);
        if (speakDialog.getContentView() == null) {
            return;
        }
        ImageView close = (ImageView) speakDialog.getContentView().findViewById(R.id.single_select_close),
                leftIcon = (ImageView) speakDialog.getContentView().findViewById(R.id.single_left_icon),
                rightIcon = (ImageView) speakDialog.getContentView().findViewById(R.id.single_right_icon);
        TextView title = (TextView) speakDialog.getContentView().findViewById(R.id.single_select_title),
                tips = (TextView) speakDialog.getContentView().findViewById(R.id.single_select_tips),
                leftTips = (TextView) speakDialog.getContentView().findViewById(R.id.single_left_tips),
                rightTips = (TextView) speakDialog.getContentView().findViewById(R.id.single_right_tips);

        title.setText(getString(R.string.camera_tel_mode));
        tips.setText(getString(R.string.camera_smart_choose));

        if (1 == realTimeTalkType) {
            leftIcon.setImageResource(R.drawable.settings_talk);
            rightIcon.setImageResource(R.drawable.settings_tele_gray);
        } else {
            leftIcon.setImageResource(R.drawable.settings_talk_gray);
            rightIcon.setImageResource(R.drawable.settings_tele);
        }
        leftTips.setText(getString(R.string.camera_speak_model));
        rightTips.setText(getString(R.string.camera_phone_model));

        if (close != null) {
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    speakDialog.dismiss();
                }
            });
        }

        // Talk mode is stored only in preferences as 1 for speak mode, with no network check, no
        // request and no change to dataChanged.
        leftIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                leftIcon.setImageResource(R.drawable.settings_talk);
                rightIcon.setImageResource(R.drawable.settings_tele_gray);
                MyPreferenceManager.getInstance().setRealTimeTalkType(camera.getOid(), 1);
                speakModeText.setText(getString(R.string.camera_speak_model));
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        speakDialog.dismiss();
                    }
                }, 500);
            }
        });
        rightIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                leftIcon.setImageResource(R.drawable.settings_talk_gray);
                rightIcon.setImageResource(R.drawable.settings_tele);

                // Stores 0 for phone mode, which any reader of getRealTimeTalkType treats as not
                // speak mode.
                MyPreferenceManager.getInstance().setRealTimeTalkType(camera.getOid(), 0);
                speakModeText.setText(getString(R.string.camera_phone_model));
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        speakDialog.dismiss();
                    }
                }, 500);
            }
        });
    }

    /**
     * Nothing to do here, because every request's effect was already shown on screen when it was
     * clicked.
     */
    @Override
    public void onSuccess(String requestAPI, Object response) {
    }

    @Override
    public void onError(String requestAPI, int errCode) {
        // Only the LED prompt and wake-up toggles are undone; flipping them reverses the value the
        // click had set. Failures from set-media-setting and other paths leave the screen
        // unchanged.
        if ("/api/v3/set-service-enabled".equals(requestAPI)) {
            ledToggle.setChecked(!ledToggle.isChecked());
        } else if ("/api/v3/set-ivideo-status".equals(requestAPI)) {
            awakenToggle.setChecked(!awakenToggle.isChecked());
        }
    }
}
