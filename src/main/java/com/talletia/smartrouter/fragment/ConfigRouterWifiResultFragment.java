/*
 * Shows whether configuring the router's Wi-Fi succeeded, and on success lets the user bind the
 * router to their account. The outcome comes from the serialized WifiResult in the "result"
 * argument and decides every view and button choice. Binding runs through the current CPEDevice.
 * Its callback posts a message to ResultHandler. On failure, ResultHandler swaps in
 * BindRouterFragment. On success, it removes the router from the found-router lists, posts a
 * refresh event and returns to MainActivity. The hosting activity must be a
 * ConfigRouterCommonActivity, because the code casts to it.
 */
package com.talletia.smartrouter.fragment;

import android.graphics.Paint;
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talletia.smartrouter.TipDialog;
import com.talletia.smartrouter.activity.ConfigRouterCommonActivity;
import com.talletia.smartrouter.entity.WifiResult;
import com.welvitor.homecare.AppApplication;
import com.welvitor.homecare.R;
import com.welvitor.homecare.activity.MainActivity;
import com.welvitor.homecare.entity.DevHost.DevHost;
import com.welvitor.homecare.utils.Log.LocalLog;
import com.welvitor.homecare.utils.LoginUtils.LoginController;
import com.welvitor.homecare.utils.eventbus.FoundRouterMessage;
import com.welvitor.homecare.utils.eventbus.RefreshDeviceListMessage;

import de.greenrobot.event.EventBus;

import java.util.List;

import lib.zte.router.business.CPEDevice;
import lib.zte.router.business.CPEManage;
import lib.zte.router.util.ZNetResult;

/**
 * 配置路由器得到的结果，是否连接成功。
 */
public class ConfigRouterWifiResultFragment extends Fragment implements View.OnClickListener {

    public ImageView resultImage;
    public TextView resultTitle;
    public TextView resultDesc;
    public Button upButton;
    public Button downButton;
    public LinearLayout bindRouterLayout;
    public TextView bindRouterText;

    /**
     * Set once in onCreate from the "result" argument; a null or missing entry makes every later
     * isSuccess call fail.
     */
    public WifiResult result;
    public TipDialog tipDialog;
    public Handler handler;
    /**
     * Current device taken from CPEManage at creation; it can be null, so the click and
     * view-created paths check it before use.
     */
    public CPEDevice cpeDevice;
    /**
     * These codes travel in Message.arg2, not in what.
     */
    public static final int MSG_BIND_ERROR = 80;
    public static final int MSG_BIND_SUCCESS = 81;

    public class ResultHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // Dispatch on arg2, since messages built with handler.obtainMessage() leave what at 0.
            switch (msg.arg2) {

                case MSG_BIND_ERROR:
                    if (tipDialog != null) {
                        tipDialog.dismiss();
                    }
                    // The failure screen is a BindRouterFragment with isSuc false and noRetry
                    // true; error is null when the bind code was neither of the two mapped codes.
                    Fragment fragment = new BindRouterFragment();
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("isSuc", false);
                    bundle.putBoolean("noRetry", true);
                    bundle.putString("error", (String)msg.obj);
                    bundle.putString("title", getString(R.string.search_router_title));
                    fragment.setArguments(bundle);
                    ((ConfigRouterCommonActivity) getActivity()).changeFragment(fragment, true);
                    break;

                case MSG_BIND_SUCCESS:
                    // LocalLog.open may give null; the action is logged at the end only if it did
                    // not.
                    LocalLog log = LocalLog.open();
                    if (tipDialog != null) {
                        tipDialog.changeTipWhenShowing(getString(R.string.zhc_router_search_bind_suc));
                    }

                    // The success path is reached only through bind, which onClick starts only
                    // when cpeDevice is non-null, so it is dereferenced here without a check.
                    DevHost remove = null;
                    List<DevHost> devHostLists = AppApplication.devHostPresenter.getFoundRouterList();
                    // Only the first found router with the same Oid is removed, from both the
                    // presenter's list and searchRouterList, which is keyed by Oid.
                    for (DevHost devhost : devHostLists) {
                        if (devhost.getOid().equals(cpeDevice.getOid())) {
                            remove = devhost;
                            break;
                        }
                    }

                    if (remove != null) {
                        AppApplication.devHostPresenter.getFoundRouterList().remove(remove);
                        AppApplication.searchRouterList.remove(remove.getOid());
                    }

                    // A device-list refresh for this Oid is posted before the dialog is dismissed
                    // and the activity stack is unwound.
                    EventBus.getDefault().post(new RefreshDeviceListMessage(false, true, false, cpeDevice.getOid()));
                    if (tipDialog != null) {
                        tipDialog.dismiss();
                    }
                    ((ConfigRouterCommonActivity) getActivity()).setCleanCPEDevice(false);

                    AppApplication.finishToActivity(MainActivity.class);
                    if (log != null) {
                        log.info("action---BindRouter","message---username:" + AppApplication.UserName + ";deviceOid:" + cpeDevice.getOid());
                    }
                    break;
            }
        }
    }

    //绑定路由器结果监听
    public final CPEDevice.BindResultListener bindResultListener = new CPEDevice.BindResultListener() {
        @Override
        public void onBindResult(CPEDevice cpeDevice, ZNetResult result) {
            // Success is judged by the device's isBind state after the call, not by the result
            // code; the code only picks the failure text.
            if (!cpeDevice.isBind()) {
                Message msg = handler.obtainMessage();
                msg.arg2 = MSG_BIND_ERROR;
                //绑定失败原因
                String resultCode = result.getCode();
                // Only -32018 and -32016 get a specific message; any other code leaves msg.obj
                // null.
                if("-32018".equals(resultCode)) {
                    msg.obj = getString(R.string.bind_err_32018);
                }else if("-32016".equals(resultCode)) {
                    msg.obj = getString(R.string.bind_err_32016);
                }
                handler.sendMessage(msg);
            } else {
                Message msg = handler.obtainMessage();
                msg.arg2 = MSG_BIND_SUCCESS;
                handler.sendMessage(msg);
            }
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires arguments holding a "result" entry; onResume also reads "title" from the same
        // bundle.
        this.result = (WifiResult) getArguments().getSerializable("result");
        this.handler = new ResultHandler();
        // The dialog is built here with the binding tip, and is shown only when a bind starts.
        tipDialog = new TipDialog(getActivity(), getString(R.string.zhc_router_search_bind_tip));
        cpeDevice = CPEManage.getInstance().getCurrentCPEDeivce();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with no parent, so the layout's root layout parameters are not applied against
        // the container.
        return inflater.inflate(R.layout.fragment_config_wifi_result, null);
    }

    @Override
    public void onResume() {
        // The title and skip-button state are reapplied on each resume, because the host activity
        // shares them across its fragments.
        super.onResume();
        ((ConfigRouterCommonActivity) getActivity()).changeTitle(getArguments().getString("title"));
        ((ConfigRouterCommonActivity) getActivity()).changeSkipShow(false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        resultImage = (ImageView) view.findViewById(R.id.result_img);
        resultTitle = (TextView) view.findViewById(R.id.result_title);
        resultDesc = (TextView) view.findViewById(R.id.result_desc);
        upButton = (Button) view.findViewById(R.id.up_btn);
        downButton = (Button) view.findViewById(R.id.down_btn);
        bindRouterLayout = (LinearLayout) view.findViewById(R.id.bind_router_layout);
        bindRouterText = (TextView) view.findViewById(R.id.bind_router);
        upButton.setOnClickListener(this);
        downButton.setOnClickListener(this);
        bindRouterText.setOnClickListener(this);
        // After a successful configuration, inLogin is called on the device with a null argument,
        // before the views are filled.
        if (result.isSuccess() && cpeDevice != null) {
            cpeDevice.inLogin(null);
        }
        updateResultView();
    }

    private void updateResultView() {
        // Success shows the connected image, hides the error text, shows the bind link, hides the
        // up button and relabels the down button; failure is the reverse.
        resultImage.setImageResource(result.isSuccess() ? R.drawable.e8822_connected : R.drawable.connection_failed);
        resultTitle.setText(getString(result.isSuccess() ? R.string.unbind_router_config_sucess : R.string.unbind_router_config_error));
        // The description joins the fixed error tip and the result's own text on two lines; it is
        // visible only on failure.
        resultDesc.setText(getString(R.string.unbind_router_config_error_tip) + "\n" + result.getResultDesc());
        resultDesc.setVisibility(result.isSuccess() ? View.GONE : View.VISIBLE);
        bindRouterLayout.setVisibility(result.isSuccess() ? View.VISIBLE : View.GONE);
        bindRouterText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        // INVISIBLE rather than GONE keeps the button's space, so the layout does not shift
        // between the two outcomes.
        upButton.setVisibility(result.isSuccess() ? View.INVISIBLE : View.VISIBLE);
        downButton.setText(getString(result.isSuccess() ? R.string.unbind_router_start_use : R.string.cancel));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bind_router:
                // With no user name, the login flow opens with finishMyself and keepActivity set
                // instead of binding.
                if (TextUtils.isEmpty(AppApplication.UserName)) {
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("finishMyself", true);
                    bundle.putInt("keepActivity", 1);
                    LoginController.autoController(getActivity(), bundle, false);
                } else if (cpeDevice != null) {
                    // Binding uses the stored access token; if cpeDevice is null the tap does
                    // nothing.
                    tipDialog.show();
                    cpeDevice.bind(bindResultListener, AppApplication.access_token);
                }
                break;

            case R.id.up_btn:
                // Only reachable on failure, since the button is invisible on success.
                getFragmentManager().popBackStack();
                break;

            case R.id.down_btn:
                // On success the button reads "start use": it posts FoundRouterMessage and unwinds
                // to MainActivity; on failure it is Cancel and just finishes the activity.
                if (result.isSuccess()) {
                    if (cpeDevice != null) {
                        EventBus.getDefault().post(new FoundRouterMessage(cpeDevice.getOid()));
                    }
                    ((ConfigRouterCommonActivity)getActivity()).setCleanCPEDevice(false);
                    AppApplication.finishToActivity(MainActivity.class);
                }else {
                    getActivity().finish();
                }
                break;
        }
    }
}
