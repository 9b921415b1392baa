/*
 * Shows the settings screen for a camera that is offline, with three actions: reconfigure its
 * network, unbind (delete) it, or open the common settings activity. The camera comes from the
 * hosting activity's intent in onCreate, and every click handler uses it. Deleting goes from the
 * bottom dialog to an unbind request. The reply comes back to this fragment as its
 * ResponseListener. On success, onSuccess posts a device-list refresh over EventBus and returns to
 * MainActivity after a short delay. The delete dialog, tip dialog and handler are all built in
 * onCreateView, so the click and response paths rely on the view having been created.
 */
package com.welvitor.homecare.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.peltelin.LogSwitch;
import com.httpRequestAdapter.HttpAdapterManger;
import com.talletia.smartrouter.TipDialog;
import com.talletia.smartrouter.dialog.AlignBottomDialog;
import com.welvitor.homecare.AppApplication;
import com.welvitor.homecare.R;
import com.welvitor.homecare.activity.CameraNetworkConfigActivity;
import com.welvitor.homecare.activity.CameraOfflineCommonSettingActivity;
import com.welvitor.homecare.activity.MainActivity;
import com.welvitor.homecare.activity.SmartConfig.CNetConfigManger;
import com.welvitor.homecare.activity.SmartConfig.SmartConfig_hint;
import com.ValbeTec.camera.activity.WifiConfigWithUPNP;
import com.welvitor.homecare.utils.EventReporter.CameraSetEventReporter;
import com.welvitor.homecare.utils.Utils;
import com.welvitor.homecare.utils.eventbus.RefreshDeviceListMessage;

import de.greenrobot.event.EventBus;

import lib.zte.homecare.entity.DevData.Camera.Camera;
import lib.zte.homecare.volley.ResponseListener;
import lib.zte.homecare.volley.ZResponse;

public class OfflineBaseSetting extends Fragment implements ResponseListener {
    public static final String TAG = OfflineBaseSetting.class.getSimpleName();
    /**
     * Read from the activity intent's "camera" extra in onCreate; null if that extra is absent,
     * and every click handler dereferences it.
     */
    public Camera camera;

    /**
     * Created in onCreateView and used only to delay the return to MainActivity after a successful
     * unbind.
     */
    public Handler handler;
    /**
     * Progress dialog shown while the unbind request is pending; onError or the delayed task in
     * onSuccess dismisses it.
     */
    public TipDialog tipDialog;
    public AlignBottomDialog deleteDialog;


    public static OfflineBaseSetting newInstance() {
        return new OfflineBaseSetting();
    }

    public OfflineBaseSetting() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        setMenuVisibility(true);
        // Retained so this instance, with its camera and dialogs, survives configuration changes
        // instead of being recreated.
        setRetainInstance(true);

        camera = (Camera) getActivity().getIntent().getSerializableExtra("camera");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_offline_base_setting, container, false);
        view.findViewById(R.id.offline_network_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // reconfigure the network of this existing device
                CNetConfigManger.getInstance().setAddDeviceToConfigNet(false);
                // The oid is stored on the CNetConfigManger singleton and also passed as an intent
                // extra below.
                CNetConfigManger.getInstance().setOid(camera.getOid());

                Intent intent;
                // The screen is chosen by capability: types starting with HS562 use
                // CameraNetworkConfigActivity, then smart-config or isSupportOrCodeSmartConfig
                // support uses SmartConfig_hint, and anything else falls back to
                // WifiConfigWithUPNP.
                if (camera.getCapAbility().getType().startsWith("HS562")) {
                    intent = new Intent(getActivity(), CameraNetworkConfigActivity.class);
                } else if (Utils.isSupportSmartConfig(camera.getCapAbility()) || Utils.isSupportOrCodeSmartConfig(camera.getCapAbility())) {
                    intent = new Intent(getActivity(), SmartConfig_hint.class);
                } else {
                    intent = new Intent(getActivity(), WifiConfigWithUPNP.class);
                }

                // The network-setting event is reported before the chosen screen starts, and the
                // capability and oid travel as extras whichever screen is picked.
                CameraSetEventReporter.setEVENT_CSNetSet(camera.getOid());
                intent.putExtra("capability", camera.getCapAbility());
                intent.putExtra("oid", camera.getOid());
                startActivity(intent);
            }
        });
        view.findViewById(R.id.offline_delete_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // show() is guarded because deleteDialog only exists after onCreateView; any
                // exception is swallowed and printed only when LogSwitch.isLogOn.
                try {
                    deleteDialog.show();
                } catch (Exception e) {
                    if (LogSwitch.isLogOn) {
                        e.printStackTrace();
                    }
                }
            }
        });
        view.findViewById(R.id.settings_base_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), CameraOfflineCommonSettingActivity.class);
                intent.putExtra("camera", camera);
                startActivity(intent);
            }
        });
        // Built after the listeners are attached but before the view is returned, so the dialogs
        // and handler exist before any click can reach them.
        initDeleteDialog(view);
        tipDialog = new TipDialog(getContext());
        handler = new Handler();
        return view;
    }


    /**
     * Fills the shared bottom-dialog layout with unbind texts and wires its two buttons. If the
     * dialog has no content view, the method returns early and leaves the texts and button
     * listeners unset.
     */
    private void initDeleteDialog(View view) {
        deleteDialog = new AlignBottomDialog(getActivity(), R.layout.history_delete_dlg);
        if (deleteDialog.getContentView() == null) {
            return;
        }
        TextView popTitle =(TextView) deleteDialog.getContentView().findViewById(R.id.pop_title);
        TextView popTips = (TextView) deleteDialog.getContentView().findViewById(R.id.pop_tips);
        Button deleteBtn = (Button) deleteDialog.getContentView().findViewById(R.id.history_pop_delete);
        Button cancelBtn = (Button) deleteDialog.getContentView().findViewById(R.id.history_pop_cancel);
        popTitle.setText(getString(R.string.router_set_isUnbind));
        popTips.setText(getString(R.string.camera_del_tip));
        popTips.setVisibility(View.VISIBLE);
        deleteBtn.setText(getString(R.string.camera_del_device));
        cancelBtn.setText(R.string.cancel);
        deleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reports the delete event, then sends the unbind request tagged
                // "/api/unbind-host" so onSuccess can recognise its reply. The tip dialog opens
                // and the confirmation dialog closes at once, without waiting for the response.
                CameraSetEventReporter.setEVENT_CSDelete(camera.getOid());
                HttpAdapterManger.getOssxRequest().unbindCamera(camera.getOid(),1,new
                        ZResponse("/api/unbind-host",OfflineBaseSetting.this));
                tipDialog.changeTipWhenShowing(getString(R.string.do_unbinding));
                tipDialog.show();
                deleteDialog.dismiss();
            }
        });
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    deleteDialog.dismiss();
                } catch (Exception e) {
                    if (LogSwitch.isLogOn) {
                        e.printStackTrace();
                    }
                }
            }
        });

    }

    /**
     * A failed request only closes the progress dialog; the user stays on this screen and sees no
     * message.
     */
    @Override
    public void onError(String s, int i) {
        tipDialog.dismiss();
    }

    @Override
    public void onSuccess(String s, Object o) {
        // Only the unbind tag is handled; a successful reply under any other tag does nothing.
        if ("/api/unbind-host".equals(s)) {
            // The toast and strings use the application context, which stays usable even if the
            // fragment is detached when the reply arrives.
            Toast.makeText(AppApplication.getInstance(), AppApplication.getInstance().getString(R.string.suc_unbind),
                    Toast.LENGTH_SHORT).show();
            tipDialog.changeTipWhenShowing(AppApplication.getInstance().getString(R.string.suc_unbind));
            // Posts a RefreshDeviceListMessage carrying this camera's oid on the default EventBus
            // for any subscribers.
            EventBus.getDefault().post(new RefreshDeviceListMessage(true,false,false,camera.getOid()));
            // After 1500 ms the activity stack is finished back to MainActivity and the tip
            // dismissed, so the success text stays visible meanwhile; exceptions are swallowed and
            // logged only when LogSwitch.isLogOn.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        AppApplication.finishToActivity(MainActivity.class);
                        tipDialog.dismiss();
                    } catch (Exception e) {
                        if (LogSwitch.isLogOn) {
                            e.printStackTrace();
                        }
                    }
                }
            }, 1500);
        }
    }
}
