/*
 * Runs the router's WAN auto-detection without a view of its own, shows the outcome, and moves on
 * to the matching setup screen. onCreate starts detection and a 40-second timeout. The detect call
 * is retried every second until it succeeds, and then the WAN type is polled every second until
 * its Status reads "1". The outcome, or the timeout code, is posted as a sticky
 * ConfigRouterMessage, and onEventMainThread turns it into a dialog whose buttons post a
 * DetectResultRunnable that opens the next fragment. The destroyed flag, set once a message is
 * handled or the view goes away, makes late router replies be ignored and stops the polling.
 */
package com.talletia.smartrouter.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.peltelin.LogSwitch;
import com.talletia.smartrouter.TipDialog;
import com.talletia.smartrouter.activity.ConfigRouterCommonActivity;
import com.talletia.smartrouter.business.RouterGetJsonApi;
import com.talletia.smartrouter.business.RouterSetJsonApi;
import com.welvitor.homecare.R;
import com.welvitor.homecare.utils.RouterUtils;
import com.welvitor.homecare.utils.eventbus.ConfigRouterMessage;

import de.greenrobot.event.EventBus;

import com.welvitor.homecare.utils.DialogUtil;
import lib.zte.router.business.CPEManage;
import lib.zte.router.logic.RouterWorkThread;
import lib.zte.router.util.ZCallback;
import lib.zte.router.util.ZNetResult;
import lib.zte.router.util.ZResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConfigRouterAutoDetectFragment extends Fragment {
    /**
     * Type codes carried by ConfigRouterMessage. modeSelectType serves both as the timeout code
     * and as the route to manual mode selection. They are constant strings so they can act as
     * switch labels.
     */
    public final String errorType = "0";
    public final String modeSelectType = "1";
    public final String noLineType = "2";
    public final String dhcpType = "3";
    public final String pppoeType = "4";
    public TipDialog dialog;
    public Handler handler;
    /**
     * Set once a result is handled or the view is torn down. Both callbacks check it first, and
     * onCreateView uses it to skip straight to mode selection when the view is created again.
     */
    public boolean destroyed;
    /**
     * Passed unchanged to whichever fragment comes next.
     */
    public boolean skip;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handler = new Handler();
        skip = getArguments().getBoolean("skip", false);
        dialog = new TipDialog(getActivity(), getString(R.string.zhc_network_detection));
        // Shown before the first request. Every result path dismisses it in the switch or in
        // DetectResultRunnable.
        dialog.show();
        startAutoDetect();
        // Posted sticky so the timeout is kept even if the fragment is stopped when it fires. A
        // Status "1" reply clears this callback before it runs.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                EventBus.getDefault().postSticky(new ConfigRouterMessage(modeSelectType));//40秒超时
            }
        }, 40000);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // When the view is created again after the flow has finished, detection is not restarted
        // and the user is sent to mode selection. A null view means this fragment shows nothing
        // itself.
        if (destroyed) {
            handler.post(new DetectResultRunnable(modeSelectType));
        }
        return null;
    }


    private void startAutoDetect() {
        CPEManage.getInstance().getCurrentCPEDeivce().callSetParmMethod(RouterSetJsonApi.enableWanAutoDetect(null), RouterWorkThread.getInstance().getMyHandler(autoDetectCallback), 10, false, false);
    }

    private void requestWanType() {
        CPEManage.getInstance().getCurrentCPEDeivce().callGetParmMethod(RouterGetJsonApi.getWANType(null), RouterWorkThread.getInstance().getMyHandler(wanTypeCallback));
    }

    public ZCallback autoDetectCallback = new ZCallback() {

        @Override
        public void handleMessage(ZNetResult result) {
            // Replies that arrive after a result has been handled are dropped, so no new retries
            // are scheduled.
            if (destroyed) {
                return;
            }
            if (result == null || ZNetResult.RESULT_TYPE.RESULT_OK != result.resultTpe || result.response == null || !ZResponse.parseResponse(result.response).getResult()) {
                // A failed detect call is retried after one second. Only a success or the
                // 40-second timeout ends this loop.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        startAutoDetect();
                    }
                }, 1000);
                return;
            }
            requestWanType();
        }
    };

    public ZCallback wanTypeCallback = new ZCallback() {

        @Override
        public void handleMessage(ZNetResult result) {
            if (destroyed) {
                return;
            }
            // A failed WAN type read is retried after one second, just like the detect call.
            if (result == null || ZNetResult.RESULT_TYPE.RESULT_OK != result.resultTpe || result.response == null || !ZResponse.parseResponse(result.response).getResult()) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        requestWanType();
                    }
                }, 1000);
                return;
            }
            try {
                JSONArray jsonArray = result.response.getJSONArray("result").getJSONObject(0).getJSONArray("ParamList");
                if ("1".equals(RouterUtils.getValue(jsonArray, "Status"))) {//探测结果
                    // The Type value is posted as-is. Values other than the codes above fall to
                    // the default branch. The timeout is dropped so it cannot replace this result.
                    handler.removeCallbacksAndMessages(null);
                    EventBus.getDefault().postSticky(new ConfigRouterMessage(RouterUtils.getValue(jsonArray, "Type")));
                    return;
                }
            } catch (JSONException e) {
                if (LogSwitch.isLogOn) {
                    e.printStackTrace();
                }
            }
            // Reached when Status is not "1", is missing, or the reply could not be parsed. The
            // type is polled again after one second.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    requestWanType();
                }
            }, 1000);
        }
    };

    public void onEventMainThread(ConfigRouterMessage message) {
        // Set first so router replies still in flight are dropped.
        destroyed = true;
        handler.removeCallbacksAndMessages(null);
        // Removing the sticky message keeps it from being delivered again at the next onStart.
        EventBus.getDefault().removeStickyEvent(message);
        String param = message.getType();
        // For example, Type "3" shows the DHCP confirmation, where OK opens Wi-Fi setup and Cancel
        // opens mode selection. The timeout code "1" shows the same error text as "0".
        switch (param) {
            case modeSelectType:
                dialog.dismiss();
                showFailDialog(getString(R.string.router_config_auto_detect_error));
                break;
            case noLineType://未检测到线缆
                dialog.dismiss();
                showFailDialog(getString(R.string.router_config_auto_detect_no_line));
                break;
            case dhcpType://无线上网DHCP
                dialog.dismiss();
                DialogUtil.showDialog(getActivity(), getString(R.string.zhc_camera_encrypt_dialog_title), String.format(getString(R.string.router_auto_detect_result), getString(R.string.router_mode_dhcp)), new DialogUtil.Button(getString(R.string.ok), new DialogUtil.ButtonClickListener() {
                    @Override
                    public void onClick() {
                        handler.post(new DetectResultRunnable(dhcpType));
                    }
                }), new DialogUtil.Button(getString(R.string.cancel), new DialogUtil.ButtonClickListener() {
                    @Override
                    public void onClick() {
                        handler.post(new DetectResultRunnable(modeSelectType));
                    }
                }));
                break;
            case pppoeType://无线上网PPPOE
                dialog.dismiss();
                DialogUtil.showDialog(getActivity(), getString(R.string.zhc_camera_encrypt_dialog_title), String.format(getString(R.string.router_auto_detect_result), getString(R.string.router_mode_ppoe)), new DialogUtil.Button(getString(R.string.ok), new DialogUtil.ButtonClickListener() {
                    @Override
                    public void onClick() {
                        handler.post(new DetectResultRunnable(pppoeType));

                    }
                }), new DialogUtil.Button(getString(R.string.cancel), new DialogUtil.ButtonClickListener() {
                    @Override
                    public void onClick() {
                        handler.post(new DetectResultRunnable(modeSelectType));
                    }
                }));
                break;
            case errorType://探测失败
            default:
                dialog.dismiss();
                showFailDialog(getString(R.string.router_config_auto_detect_error));
                break;
        }
    }

    /**
     * Has a single button, so whichever message is shown, the dialog always leads to mode
     * selection.
     */
    private void showFailDialog(String s) {
        DialogUtil.showDialog(getActivity(), getString(R.string.router_auto_detect_fail), s, new DialogUtil.Button(getString(R.string.I_get_it), new DialogUtil.ButtonClickListener() {
            @Override
            public void onClick() {
                handler.post(new DetectResultRunnable(modeSelectType));
            }
        }), null, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The subscription runs from onStart to onStop; a message posted while stopped is kept
        // sticky and delivered on the next start.
        EventBus.getDefault().registerSticky(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        ((ConfigRouterCommonActivity) getActivity()).changeTitle(getArguments().getString("title"));
        ((ConfigRouterCommonActivity) getActivity()).changeSkipShow(false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears any leftover sticky message so a later subscriber registering sticky does not
        // pick up this run's result.
        EventBus.getDefault().removeStickyEvent(ConfigRouterMessage.class);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Once unregistered, messages posted while stopped wait as sticky events until the next
        // onStart.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Marks the flow finished so callbacks arriving after the view is gone stop the polling.
        destroyed = true;
    }

    /**
     * Opens the next fragment for a result code, carrying skip and, where set, content and title.
     */
    public class DetectResultRunnable implements Runnable {
        public String code;

        public DetectResultRunnable(String code) {
            this.code = code;
        }

        @Override
        public void run() {
            dialog.dismiss();
            String content = null;
            String title = null;
            Fragment fragment;
            boolean needBack = false;
            // DHCP opens Wi-Fi setup with a DHCP config array as content, and PPPoE opens its own
            // screen with no content. Every other code goes to mode selection. Only DHCP and PPPoE
            // set needBack, which is passed to changeFragment.
            switch (code) {
                case dhcpType:
                    fragment = new ConfigRouterWifiFragment();
                    needBack = true;
                    content = RouterSetJsonApi.setDhcpJsonArray(null).toString();
                    title = getString(R.string.router_wifi_config);
                    break;
                case pppoeType:
                    fragment = new ConfigRouterPPOEFragment();
                    needBack = true;
                    title = getString(R.string.router_mode_ppoe);
                    break;
                case modeSelectType:
                default:
                    fragment = new ConfigRouterModeFragment();
                    title = getString(R.string.unbind_router_config_select_mode_title);
                    break;
            }

            Bundle bundle = new Bundle();
            bundle.putBoolean("skip", skip);
            // An empty content or title is left out of the bundle instead of being stored empty.
            if (!TextUtils.isEmpty(content)) {
                bundle.putString("content", content);
            }
            if (!TextUtils.isEmpty(title)) {
                bundle.putString("title", title);
            }
            fragment.setArguments(bundle);
            ((ConfigRouterCommonActivity) getActivity()).changeFragment(fragment, needBack);

            // When needBack is false, onDestroyView is called here so destroyed is set and late
            // router replies are ignored.
            if (!needBack) {
                onDestroyView();
            }
        }
    }
}
