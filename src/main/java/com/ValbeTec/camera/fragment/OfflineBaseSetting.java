/*
 * Offers two actions for the camera passed in the activity's "camera" extra: redoing its network
 * setup and unbinding it. The network row opens one of two Wi-Fi setup screens, chosen by the
 * camera's capability value. The delete row shows a bottom dialog that showDeleteDialog builds
 * once in onCreateView. The dialog's confirm button sends the unbind request with AQuery; on
 * success the fragment posts a RefreshDeviceListMessage on EventBus and closes the activity.
 */
package com.ValbeTec.camera.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.ValbeTec.camera.activity.SmartConfig.SmartConfig_hint;
import com.ValbeTec.camera.activity.WifiConfigWithUPNP;
import com.ValbeTec.camera.utils.AjaxCallbackHandler;
import com.ValbeTec.camera.utils.ExceptionHandler;
import com.ValbeTec.camera.utils.HttpUtils;
import com.ValbeTec.camera.utils.ServerAPI;
import com.ValbeTec.camera.utils.ToastUtil;
import com.welvitor.homecare.utils.Utils;
import com.ValbeTec.camera.utils.eventbus.RefreshDeviceListMessage;
import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.peltelin.LogSwitch;
import com.talletia.smartrouter.dialog.AlignBottomDialog;
import com.welvitor.homecare.AppApplication;
import com.welvitor.homecare.R;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

import lib.zte.homecare.entity.DevData.Camera.Camera;

import org.json.JSONObject;

/**
 *  简单通用的设置页  （离线摄像机设置页）
 */
public class OfflineBaseSetting extends Fragment {

    public static final String TAG = OfflineBaseSetting.class.getSimpleName();
    /**
     * Built in onCreateView, before any click can reach it, so the delete row's handler can show
     * it.
     */
    private AlignBottomDialog dialog;
    /**
     * Bound to the activity and used for the unbind request.
     */
    private AQuery query;
    private Camera camera;

    public OfflineBaseSetting() {
        // Required empty public constructor
    }

    /**
     * @return A new instance of fragment OfflineBaseSetting.
     */
    public static OfflineBaseSetting newInstance() {
        return new OfflineBaseSetting();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);
        setMenuVisibility(true);
        // onCreate runs once for a retained instance, so camera and query are read here a single
        // time.
        setRetainInstance(true);

        camera = (Camera) getActivity().getIntent().getSerializableExtra("camera");
        query = new AQuery(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_offline_base_setting, container, false);

        view.findViewById(R.id.offline_network_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent wifiIntent;
                // Cameras that support SmartConfig go to the SmartConfig hint screen and the rest
                // go to the UPnP Wi-Fi setup; both screens get the capability and the oid.
                if(Utils.isSupportSmartConfig(camera.getCapAbility())) {
                    wifiIntent = new Intent(getActivity(), SmartConfig_hint.class);
                } else {
                    wifiIntent = new Intent(getActivity(), WifiConfigWithUPNP.class);
                }
                wifiIntent.putExtra("capability",camera.getCapAbility());
                wifiIntent.putExtra("oid", camera.getOid());
                startActivity(wifiIntent);
            }
        });
        view.findViewById(R.id.offline_delete_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any exception from showing the dialog is swallowed and printed only when logging
                // is on.
                try {
                    dialog.show();
                } catch (Exception e) {
                    if(LogSwitch.isLogOn) {
                        e.printStackTrace();
                    }
                }
            }
        });

        showDeleteDialog(view);

        return view;
    }

    /**
     * Builds the confirmation dialog and wires its buttons without showing it. If the dialog has
     * no content view, no buttons are wired.
     */
    private void showDeleteDialog(View contentView) {
        dialog = new AlignBottomDialog(getActivity(), R.layout.history_delete_dlg);
        if (dialog.getContentView() != null) {
            TextView pop_title = (TextView) dialog.getContentView().findViewById(R.id.pop_title);
            TextView pop_tips = (TextView) dialog.getContentView().findViewById(R.id.pop_tips);
            Button pop_ok = (Button) dialog.getContentView().findViewById(R.id.history_pop_delete);
            Button pop_cancel = (Button) dialog.getContentView().findViewById(R.id.history_pop_cancel);
            pop_title.setText(getString(R.string.router_set_isUnbind));
            pop_tips.setText(getString(R.string.camera_del_tip));
            pop_tips.setVisibility(View.VISIBLE);
            pop_ok.setText(getString(R.string.camera_del_device));
            pop_cancel.setText(R.string.cancel);
            pop_ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // sid carries the access token and oid names the camera; map2String turns the
                    // map into the text appended after "?".
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("sid", AppApplication.access_token);
                    params.put("oid", camera.getOid());
                    String url = ServerAPI.HOSTNAME + "/api/unbind-camera?" + HttpUtils.map2String(params);
                    query.ajax(url, String.class, new AjaxCallback<String>() {
                        @Override
                        public void callback(String url, String json, AjaxStatus status) {
                            try {
                                // handleCallback turns the reply into a JSON object, and only a
                                // non-null object is treated as success.
                                JSONObject object = AjaxCallbackHandler.handleCallback(getActivity(), TAG, url, json, status);
                                if (object != null) {
                                    ToastUtil.makeText(getString(R.string.suc_unbind), Toast.LENGTH_SHORT).show();
                                    // Posts a refresh message on the default bus so subscribers
                                    // can reload the device list, then closes this screen.
                                    EventBus.getDefault().post(new RefreshDeviceListMessage(true, false, false));
                                    getActivity().finish();
                                }
                            } catch (Exception e) {
                                if(LogSwitch.isLogOn) {
                                    e.printStackTrace();
                                }
                                ExceptionHandler.handleError(getActivity(), e);
                            }
                        }
                    });

                    // The dialog closes as soon as the request is sent, before the reply arrives.
                    dialog.dismiss();
                }
            });
            pop_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Errors from dismissing are swallowed the same way as errors from showing.
                    try {
                        dialog.dismiss();
                    } catch (Exception e) {
                        if(LogSwitch.isLogOn) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
    }
}
