/*
 * A fragment that shows one camera's basic settings: its name, firmware version, local IP, WLAN
 * MAC and OID. It also offers entries for renaming, timezone, web password, reset and restart. The
 * Camera comes from the hosting activity's intent in onCreate, and onCreateView reads it to fill
 * the labels and wire the listeners. A rename runs through CameraNameModifyActivity with
 * REQUEST_NAME_MODIFY, and onActivityResult writes the returned name to both the label and the
 * Camera. In experience mode, the reset, restart and web-password entries only show a
 * not-supported toast. As a ResponseHandler listener, it also reacts to two request paths,
 * firmware refresh and camera restart.
 */
package com.ValbeTec.camera.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ValbeTec.camera.activity.CameraNameModifyActivity;
import com.ValbeTec.camera.utils.ToastUtil;
import com.ValbeTec.camera.utils.eventbus.RefreshDeviceListMessage;
import com.ValbeTec.camera.utils.volley.ResponseHandler;
import com.peltelin.LogSwitch;
import com.talletia.smartrouter.dialog.AlignBottomDialog;
import com.welvitor.homecare.AppApplication;
import com.welvitor.homecare.R;
import com.welvitor.homecare.activity.WebPasswordActivity;
import com.welvitor.homecare.utils.Utils;

import de.greenrobot.event.EventBus;

import lib.zte.homecare.entity.DevData.Camera.Camera;
import lib.zte.homecare.znative.CylaRo;

import org.json.JSONObject;

public class BaseSetting extends Fragment implements ResponseHandler.ResponseListener {
    //===========const
    public static final String TAG = BaseSetting.class.getSimpleName();
    /**
     * Request codes for startActivityForResult; REQUEST_NAME_MODIFY pairs the rename launch in
     * onCreateView with its handling in onActivityResult.
     */
    public static final int REQUEST_CAPTCHA_RESET = 12;
    public static final int REQUEST_CAPTCHA_RESTART = 13;
    public static final int REQUEST_NAME_MODIFY = 101;
    public static final int REQUEST_CAPTCHA_AVATAR = 14;
    public static final int REQUEST_CAPTCHA_UPDATE_ROM = 15;

    /**
     * Shows the current camera name. Its text is sent as the "hostname" extra when renaming and
     * copied back into camera in onSuccess.
     */
    public TextView hostnameText;
    public LinearLayout nameLayout;
    /**
     * Both dialogs are assigned in onCreateView by initResetDialog and initRestartDialog.
     */
    public AlignBottomDialog resetDialog, restartDialog;


    public RelativeLayout timezoneLayout;
    public RelativeLayout webPwdLayout;
    /**
     * Read from the activity intent's "camera" extra in onCreate. onCreateView dereferences it
     * without a check, so the hosting intent must carry it.
     */
    public Camera camera;

    public BaseSetting() {
        // Required empty public constructor
    }
    

    /**
     * Takes no arguments because the camera is read from the activity intent, not from fragment
     * arguments.
     */
    public static BaseSetting newInstance() {
        return new BaseSetting();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // onActivityCreated runs after onCreateView, so hostnameText already exists and the name
        // replaces whatever the layout shows by default.
        if (camera != null) {
            hostnameText.setText(camera.getName());
         }


    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only RESULT_OK is handled, so a cancelled rename leaves both the label and camera
        // unchanged.
        if (resultCode == Activity.RESULT_OK) {

            switch (requestCode) {

                case REQUEST_NAME_MODIFY:
                    if (LogSwitch.isLogOn) System.out.println("BaseSetting:::::Result OK::::::");
                    // The "result" extra carries the new name. Writing it to camera as well as the
                    // label keeps later reads such as onSuccess consistent with what is displayed.
                    String result = data.getStringExtra("result");
                    hostnameText.setText(result);
                    camera.setName(result);

                    break;

            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setHasOptionsMenu(true);
        this.setMenuVisibility(true);
        // A retained instance keeps its camera field across configuration changes instead of being
        // rebuilt.
        setRetainInstance(true);
        // By onCreate the fragment is attached, so getActivity() returns the host whose intent
        // holds the camera.
        Intent intent = getActivity().getIntent();
        camera=(Camera) intent.getSerializableExtra("camera");





    }

    /**
     * Builds the reset confirmation by relabelling the shared history_delete_dlg layout. If the
     * dialog has no content view, no labels or listeners are set on it.
     */
    private void initResetDialog(View mainView) {
        resetDialog = new AlignBottomDialog(getActivity(), R.layout.history_delete_dlg);
        if (resetDialog.getContentView() != null) {
            TextView title = (TextView) resetDialog.getContentView()
                    .findViewById(R.id.pop_title);
            final TextView tips = (TextView) resetDialog.getContentView().findViewById(
                    R.id.pop_tips);
            Button btn_del = (Button) resetDialog.getContentView()
                    .findViewById(R.id.history_pop_delete);
            Button btn_cancel = (Button) resetDialog.getContentView().findViewById(
                    R.id.history_pop_cancel);
            title.setText(R.string.sure_to_reset);
            tips.setText(R.string.camera_reset_promt);
            // The reset prompt shows an explanatory tip line; the restart dialog hides the same
            // view.
            tips.setVisibility(View.VISIBLE);
            btn_del.setText(R.string.ok);
            btn_cancel.setText(R.string.cancel);
            btn_del.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {


                    // Confirming only dismisses and calls ToastUtil.makeText with the
                    // not-supported string; no reset request is sent from here.
                    resetDialog.dismiss();

                    ToastUtil.makeText(R.string.experiencing_center_nosupport, Toast.LENGTH_SHORT);

                }
            });
            btn_cancel.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // Any exception from dismiss is swallowed, and its stack trace is printed only
                    // when LogSwitch.isLogOn is set.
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
     * Same layout and button wiring as the reset dialog, with a restart title and the tip view set
     * to GONE.
     */
    private void initRestartDialog(View mainView) {
        restartDialog = new AlignBottomDialog(getActivity(), R.layout.history_delete_dlg);
        if (restartDialog.getContentView() != null) {
            TextView title = (TextView) restartDialog.getContentView()
                    .findViewById(R.id.pop_title);
            final TextView tips = (TextView) restartDialog.getContentView().findViewById(
                    R.id.pop_tips);
            Button btn_del = (Button) restartDialog.getContentView()
                    .findViewById(R.id.history_pop_delete);
            Button btn_cancel = (Button) restartDialog.getContentView().findViewById(
                    R.id.history_pop_cancel);
            title.setText(R.string.sure_to_restart);
            tips.setVisibility(View.GONE);
            btn_del.setText(R.string.ok);
            btn_cancel.setText(R.string.cancel);
            btn_del.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    restartDialog.dismiss();
                    ToastUtil.makeText(R.string.experiencing_center_nosupport, Toast.LENGTH_SHORT);

                }
            });
            btn_cancel.setOnClickListener(new View.OnClickListener() {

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


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.base_setting, container, false);
        view.findViewById(R.id.mainLayout).requestFocus();
        nameLayout = (LinearLayout) view.findViewById(R.id.base_name_layout);
        hostnameText = (TextView) view.findViewById(R.id.base_name_hostname);


        timezoneLayout= (RelativeLayout) view.findViewById(R.id.settings_timezone_layout);
        // The timezone entry shows the not-supported toast in every mode and does not check
        // AppApplication.isExperience. It uses the homecare ToastUtil, which takes a String rather
        // than a resource id.
        timezoneLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                com.welvitor.homecare.utils.ToastUtil.makeText(BaseSetting.this.getString(R.string.experiencing_center_nosupport), Toast.LENGTH_SHORT);

            }
        });

       webPwdLayout = (RelativeLayout) view.findViewById(R.id.getWebPwdLayout);


        // Sends the displayed name as "hostname" and the camera OID as "cid". The new name comes
        // back through onActivityResult under REQUEST_NAME_MODIFY.
        nameLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent newIntent = new Intent(getActivity(),
                        CameraNameModifyActivity.class);
                if (LogSwitch.isLogOn) System.out.println("BaseSetting::::::cameraName:::::" + hostnameText.getText());
                newIntent.putExtra("hostname", hostnameText.getText());
                newIntent.putExtra("cid", camera.getOid());
                startActivityForResult(newIntent, REQUEST_NAME_MODIFY);


            }
        });





        // Firmware version, IP and MAC are read from camera.getCameraState() once, when the view
        // is created.
        TextView version = (TextView) view.findViewById(R.id.versionText);
        version.setText(camera.getCameraState().getFwversion());
        TextView tv2 = (TextView) view.findViewById(R.id.ip);
        tv2.setText(camera.getCameraState().getLocalip());
        TextView tv3 = (TextView) view.findViewById(R.id.mac);
        tv3.setText(camera.getCameraState().getWlanmac());
        view.findViewById(R.id.reset).setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {
                // In experience mode, only the not-supported toast is shown and the dialog is not
                // opened.
                boolean flag = AppApplication.isExperience;
                if (flag) {
                    com.welvitor.homecare.utils.ToastUtil.makeText(BaseSetting.this.getString(R.string.experiencing_center_nosupport), Toast.LENGTH_SHORT);
                } else {
                    try {
                        // initResetDialog runs later in this same method, before any click can be
                        // delivered, so resetDialog is assigned by the time this runs.
                        resetDialog.show();
                    } catch (Exception e) {
                        if (LogSwitch.isLogOn)
                            e.printStackTrace();
                    }
                }

            }
        });
        initResetDialog(view);
        view.findViewById(R.id.restart).setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {
                boolean flag = AppApplication.isExperience;
                if (flag) {
                    com.welvitor.homecare.utils.ToastUtil.makeText(BaseSetting.this.getString(R.string.experiencing_center_nosupport), Toast.LENGTH_SHORT);
                } else {
                    try {
                        restartDialog.show();
                    } catch (Exception e) {
                        if (LogSwitch.isLogOn)
                            e.printStackTrace();
                    }
                }


            }
        });

        // Long-pressing the ID row copies the OID to the clipboard. Returning false reports the
        // long click as not consumed.
        view.findViewById(R.id.cameraID).setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                Utils.copyTextClip(camera.getOid());
                return false;
            }
        });
        view.findViewById(R.id.firmwareVersion).setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                Utils.copyTextClip(camera.getCameraState().getFwversion());
                return false;
            }
        });
        webPwdLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                boolean flag = AppApplication.isExperience;
                if (flag) {
                    com.welvitor.homecare.utils.ToastUtil.makeText(BaseSetting.this.getString(R.string.experiencing_center_nosupport), Toast.LENGTH_SHORT);
                } else {

                    Intent intent = new Intent(getActivity(), WebPasswordActivity.class);
                    intent.putExtra("oid", camera.getOid());
                    // The web password is looked up from CylaRo by camera type and OID, then
                    // passed to WebPasswordActivity with the OID.
                    String pwd = CylaRo.getInstence().getWebPwd(camera.getType(), camera.getOid());
                    intent.putExtra("password", pwd);
                    startActivity(intent);
                }
            }

        });
        // Built after the restart listener is attached, for the same reason as the reset dialog.
        initRestartDialog(view);
        TextView cameraID = (TextView) view.findViewById(R.id.camera_oid);
        cameraID.setText(camera.getOid());

        return view;
    }


    @Override
    public void onResume() {
        super.onResume();
    }


    /**
     * Dispatches on the request path. A successful firmware refresh shows a toast, posts
     * RefreshDeviceListMessage(false, true, false) so device lists reload, and finishes the host.
     * A successful camera restart calls startUpnp on the application.
     */
    @Override
    public void onSuccess(String path, JSONObject jsonObj) {

        if ("/api/set-camera-fwrefresh".equals(path)) {
            ToastUtil.makeText(R.string.update_and_back, Toast.LENGTH_SHORT).show();

            EventBus.getDefault().post(new RefreshDeviceListMessage(false, true, false));

            getActivity().finish();
            // finish() does not stop this method, so the label's text is still copied into camera
            // afterwards.
            camera.setName(hostnameText.getText().toString());
        } else if ("/api/restart-camera".equals(path)) {
            AppApplication.getInstance().startUpnp();
        }

    }


    @Override
    public void onError(String path) {
        // Only the firmware-refresh path reports a failure toast; errors for other paths are
        // ignored.
        if ("/api/set-camera-fwrefresh".equals(path)) {
            ToastUtil.makeText(R.string.fail_update, Toast.LENGTH_SHORT).show();
        }
    }

}
