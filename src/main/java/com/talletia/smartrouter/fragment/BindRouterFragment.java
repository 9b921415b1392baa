/*
 * Shows the outcome of adding a router and lets the user start using it or retry the bind. The
 * arguments give the first state: success, error text and whether retry is hidden. A failed retry
 * runs a chain of steps. A LAN search reports to foundDeviceListener, which posts actionLogin or
 * actionFail to ResultHandler. An actionBind message makes ResultHandler post BindRouter to the
 * router work thread, and bindResultListener turns the bind answer into actionSuccess or
 * actionFail. The success flag, tipDialog and loginDialog are shared by all these steps, and each
 * outcome is drawn again through showResult.
 */
package com.talletia.smartrouter.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.peltelin.LogSwitch;
import com.talletia.smartrouter.TipDialog;
import com.talletia.smartrouter.activity.ConfigRouterCommonActivity;
import com.talletia.smartrouter.dialog.LoginDialog;
import com.welvitor.homecare.AppApplication;
import com.welvitor.homecare.R;
import com.welvitor.homecare.activity.MainActivity;
import com.welvitor.homecare.fragment.wificonfig.BaseFragment;
import com.welvitor.homecare.utils.EventReporter.AddDevEventReporter;
import com.welvitor.homecare.utils.EventReporter.RouterEventReporter;
import com.welvitor.homecare.utils.eventbus.RefreshDeviceListMessage;

import de.greenrobot.event.EventBus;

import lib.zte.homecare.utils.CommandConstants;
import lib.zte.router.business.CPEDevice;
import lib.zte.router.business.CPEManage;
import lib.zte.router.logic.RouterWorkThread;
import lib.zte.router.util.ZNetResult;

/**
 * Router绑定结果开始使用
 */
public class BindRouterFragment extends Fragment {
    private ImageView bindIcon;
    private TextView failTitle;
    private TextView tipText;
    private Button retryButton;
    private TextView failTips;
    private Button cancelButton;
    /**
     * Decides what the main button does: true means start using the router, false means search and
     * bind again.
     */
    private boolean success = false;

    /**
     * Created on the main thread in onCreateView, so every UI update from the listeners is
     * delivered on that thread.
     */
    private Handler handler;
    private Handler workHandler;
    /**
     * Message codes carried in arg2. A message whose arg2 is never set has 0 and is treated as
     * actionBind.
     */
    private final int actionBind = 0;
    private final int actionLogin = 2;
    private final int actionSuccess = 3;
    private final int actionFail = 4;

    private LoginDialog loginDialog;
    private TipDialog tipDialog;

    private String errorMessage;
    private boolean noRetry;//是否隐藏重试按钮

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() must not be null here. With no "isSuc" key the screen opens in the failed
        // state.
        success = getArguments().getBoolean("isSuc", false);
        errorMessage = getArguments().getString("error");
        noRetry = getArguments().getBoolean("noRetry", false);
        // Bind work runs on this shared router thread so the network call stays off the UI thread.
        workHandler = RouterWorkThread.getInstance().getMyHandler();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The title and skip button are changed only when the host is ConfigRouterCommonActivity;
        // any other host keeps its own.
        if (getActivity() instanceof ConfigRouterCommonActivity) {
            ((ConfigRouterCommonActivity) getActivity()).changeTitle(getArguments().getString("title"));
            ((ConfigRouterCommonActivity) getActivity()).changeSkipShow(false);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so the layout's root layout params are not applied against the
        // container.
        View view = View.inflate(getActivity(), R.layout.fragment_bind_router, null);
        tipText = (TextView) view.findViewById(R.id.bindTip);
        failTitle = (TextView) view.findViewById(R.id.failTipsTitle);
        bindIcon = (ImageView) view.findViewById(R.id.bindIcon);
        retryButton = (Button) view.findViewById(R.id.retry);
        cancelButton = (Button) view.findViewById(R.id.cancel);
        failTips = (TextView) view.findViewById(R.id.failTips);
        tipDialog = new TipDialog(getActivity());
        handler = new ResultHandler();
        // INVISIBLE rather than GONE keeps the button's space, so the layout does not shift.
        retryButton.setVisibility(noRetry ? View.INVISIBLE : View.VISIBLE);
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // After a success the button closes this screen and returns to MainActivity.
                if (success) {
                    getActivity().finish();
                    AppApplication.finishToActivity(MainActivity.class);
                } else {
                    // The dialog is dismissed and shown again so it displays the bind tip text
                    // while the LAN search runs.
                    tipDialog.dismiss();
                    tipDialog.changeTipWhenShowing(getString(R.string.search_router_bind_dia_tip));
                    tipDialog.show();
                    CPEManage.getInstance().trySearchLANCPEDevice(foundDeviceListener);
                }
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        showResult(errorMessage);
        return view;
    }

    /**
     * Draws either state from the success flag. A null or empty message on failure shows the
     * generic reason text.
     */
    private void showResult(String message) {
        if (success) {
            RouterEventReporter.setRouterEvent("RTAddStartUse");
            retryButton.setText(getString(R.string.connect_bind_router_suc_start));
            bindIcon.setImageResource(R.drawable.app3_binding_successfully);
            tipText.setText(getString(R.string.connect_bind_router_suc));
            cancelButton.setVisibility(View.INVISIBLE);
            failTips.setVisibility(View.INVISIBLE);
            failTitle.setVisibility(View.INVISIBLE);
        } else {
            RouterEventReporter.setRouterEvent("RTAddBindFailRetry");
            retryButton.setText(getString(R.string.connet_retry_button));
            bindIcon.setImageResource(R.drawable.app3_binding_failed);
            tipText.setText(getString(R.string.connect_bind_router_fail));
            cancelButton.setVisibility(View.VISIBLE);
            if (TextUtils.isEmpty(message)) {
                failTips.setText(getString(R.string.bind_router_fail_reason));
            } else {
                // The message is first stored under itself as key, and the text shown is whatever
                // the map then holds for that key.
                CommandConstants.putkey(message, message);
                String errorCode = CommandConstants.getMap().get(message);
                failTips.setText(errorCode);
            }
            failTips.setVisibility(View.VISIBLE);
            failTitle.setVisibility(View.VISIBLE);
        }
    }

    private class ResultHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // Dispatches on arg2 and not on what.
            switch (msg.arg2) {
                case actionBind:
                    if (loginDialog != null) {
                        loginDialog.dismiss();
                    }
                    // The device is read when the message arrives, not when the search found it.
                    workHandler.post(new BindRouter(CPEManage.getInstance().getLANCPEDevice()));
                    break;
                case actionLogin:
                    tipDialog.changeTipWhenShowing(getString(R.string.search_router_bind_dia_tip));
                    // One LoginDialog is kept and re-initialised with the current LAN device
                    // instead of being built again on each retry.
                    if (loginDialog == null) {
                        loginDialog = new LoginDialog(getActivity(), handler, tipDialog, CPEManage.getInstance().getLANCPEDevice());
                    } else {
                        loginDialog.init(CPEManage.getInstance().getLANCPEDevice());
                    }
                    loginDialog.show();
                    break;
                case actionSuccess:
                    // Other screens are told to refresh their device list with this router's oid
                    // before the screen turns to the success state.
                    EventBus.getDefault().post(new RefreshDeviceListMessage(false, true, false, CPEManage.getInstance().getLANCPEDevice().getOid()));
                    success = true;
                    // Passing null is enough because the success branch of showResult ignores the
                    // message.
                    showResult(null);
                    BaseFragment.isAddDevice = true;
                    break;
                case actionFail:
                    success = false;
                    String reason = null;
                    // A fail message without obj, as sent by the LAN search, shows the generic
                    // reason.
                    if (msg.obj != null) {
                        reason = (String) msg.obj;
                    }
                    showResult(reason);
                    break;
            }
        }
    }

    private class BindRouter implements Runnable {
        private CPEDevice device;

        BindRouter(CPEDevice device) {
            this.device = device;
        }

        @Override
        public void run() {
            // With no LAN device no bind is tried. The tip dialog is only closed, and the screen
            // keeps its current state.
            if (device != null) {
                device.bind(bindResultListener, AppApplication.access_token);
            } else {
                tipDialog.dismiss();
            }
        }
    }

    private final CPEDevice.BindResultListener bindResultListener = new CPEDevice.BindResultListener() {
        @Override
        public void onBindResult(CPEDevice dev, ZNetResult result) {
            tipDialog.dismiss();
            // Success is judged by dev.isBind(), not by the result code.
            if (!dev.isBind()) {
                String code = result.getCode();
                Message message = handler.obtainMessage();
                message.arg2 = actionFail;
                // Only these two codes get a specific message. Any other code leaves obj null, so
                // the generic reason is shown and the event is reported with a null reason.
                if ("-32018".equals(code)) {
                    message.obj = AppApplication.getInstance().getString(R.string.bind_err_32018);
                } else if ("-32016".equals(code)) {
                    message.obj = AppApplication.getInstance().getString(R.string.bind_err_32016);
                }
                handler.sendMessage(message);
                AddDevEventReporter.setEVENT_ADRFail(dev.getOid(), (String) message.obj);
            } else {
                Message msg = handler.obtainMessage();
                msg.arg2 = actionSuccess;
                handler.sendMessage(msg);
            }
        }
    };

    private final CPEManage.FoundLANCPEDeviceListener foundDeviceListener = new CPEManage.FoundLANCPEDeviceListener() {
        @Override
        public void onFoundLANCPEDeviceListener(CPEDevice cpeDeivce) {
            try {
                // If the activity is closing, no message is sent, so no dialog opens on a screen
                // that is going away.
                if (getActivity().isFinishing()) {
                    tipDialog.dismiss();
                    return;
                }
                // A device that is missing or not in the LAN counts as a failed bind with no
                // specific reason.
                if (cpeDeivce == null || !cpeDeivce.IsInLAN()) {
                    tipDialog.dismiss();
                    Message msg = handler.obtainMessage();
                    msg.arg2 = actionFail;
                    handler.sendMessage(msg);
                } else {
                    Message msg = handler.obtainMessage();
                    msg.arg2 = actionLogin;
                    handler.sendMessage(msg);
                }
            } catch (Exception e) {
                // Exceptions, such as a null getActivity() after detach, are swallowed; the stack
                // trace is printed only when logging is on.
                if (LogSwitch.isLogOn)
                    e.printStackTrace();
            }
        }
    };
}
