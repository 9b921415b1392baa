/*
 * Drives the add-router screen. It checks for Wi-Fi, searches the LAN for a router device through
 * the router SDK, then reads the found device's status or pings an outside host, and lets the user
 * log in and bind. Results from SDK callbacks, the router work thread and the ping task all come
 * back as Message objects whose arg2 holds one of the SEARCH_, BIND_ or LOGIN_ codes, and
 * MessageHandler turns each one into a layout change on the main thread. Each show method writes
 * the shared state field and most also relabel topButton, whose click handler picks its action by
 * comparing its current label with string resources, so a label and its action always change
 * together. The network receiver and onResume both call refreshState, which redraws the prepare
 * screen or re-runs a failed search. After login, a LOGIN_DEV message posts a BindRouter job to
 * the work thread, and its listener reports BIND_SUCCESS or BIND_FAIL, upon which the activity
 * swaps in a result fragment.
 */
package com.talletia.smartrouter.fragment;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.peltelin.LogSwitch;
import com.talletia.smartrouter.BindRouterActivity;
import com.talletia.smartrouter.RouterSupportModelActivity;
import com.talletia.smartrouter.TipDialog;
import com.talletia.smartrouter.business.MobileDevice;
import com.talletia.smartrouter.dialog.LoginDialog;
import com.welvitor.homecare.AppApplication;
import com.welvitor.homecare.R;
import com.welvitor.homecare.utils.EventReporter.AddDevEventReporter;
import com.welvitor.homecare.utils.EventReporter.RouterEventReporter;
import com.welvitor.homecare.utils.Log.NewLog;
import com.welvitor.homecare.utils.eventbus.RefreshDeviceListMessage;

import de.greenrobot.event.EventBus;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;

import lib.zte.homecare.utils.Utils;
import lib.zte.router.ZTERouterSDK;
import lib.zte.router.business.CPEDevice;
import lib.zte.router.business.CPEManage;
import lib.zte.router.logic.RouterWorkThread;
import lib.zte.router.util.ZNetResult;

/**
 * Views are kept as fields so the show methods can switch them per phase. onCreateView must run
 * before any show method or message handling, because all of them dereference these fields.
 */
public class SearchRouterFragment extends Fragment {
    /**
     * Device from the last SEARCH_FOUND message. LOGIN_ERROR reuses it to redraw the status
     * layout, while login, binding and the guide button read the SDK's current LAN device instead.
     */
    public CPEDevice cpeDevice;
    /**
     * Codes carried in msg.arg2. SEARCH_NOT_FOUND and SEARCH_FOUND come from foundDeviceListener,
     * and BIND_SUCCESS and BIND_FAIL come from bindResultListener. BINDING, LOGIN_DEV and
     * LOGIN_ERROR are handled here but not sent by this class; the handler is handed to
     * LoginDialog. LOGIN_CANCEL has no case in handleMessage, so such a message changes nothing.
     */
    public static final int SEARCH_NOT_FOUND = -1;
    public static final int SEARCH_FOUND = 1;
    public static final int BIND_SUCCESS = 3;
    public static final int BIND_FAIL = 4;
    public static final int BINDING = 5;
    public static final int LOGIN_DEV = 0;
    public static final int LOGIN_ERROR = 2;
    public static final int LOGIN_CANCEL = 100;


    public ImageView routerImage;
    public TextView titleView;
    public TextView tipView;
    public Button topButton;
    public Button belowButton;
    public TextView supportModelText;
    public Button exitButton;
    // 检测路由器和网络
    public ImageView checkRouterImage;
    public ImageView checkNetworkImage;
    /**
     * The two ends of the animated row are set per phase: phone to router while searching or
     * binding, and router to network while the ping runs.
     */
    public ImageView startImage;
    //动图第二张图片
    public ImageView middleImage;
    //动图的最后一张图片
    public ImageView endImage;
    /**
     * Fetched from middleImage's drawable in startSearch and for BINDING. The show methods that
     * stop it need one of those to have run first, or this field is still null.
     */
    public AnimationDrawable animation;
    public TextView checkRouterTip;
    public TextView checkNetworkTip;
    public LinearLayout progressingLayout;
    public LinearLayout imageDynLayout;
    //检测结果
    public LinearLayout resultLayout;
    public LinearLayout buttonLayout;
    public RelativeLayout checkRouterLayout;
    public RelativeLayout checkNetworkLayout;
    public ProgressBar checkRouterProgress;
    public ProgressBar checkNetworkProgress;

    /**
     * Registered on the host activity in onCreate and unregistered in onDestroy.
     */
    public NetworkChangeReceiver networkReceiver;
    /**
     * Stays false until the receiver reports a connected Wi-Fi network. It gates the connect
     * button's action and picks its background in showPrepare.
     */
    public boolean wifiConnected;

    /**
     * Set in onAttach. The cast there means the host must be a BindRouterActivity, otherwise
     * attaching throws ClassCastException.
     */
    public WeakReference<BindRouterActivity> activityRef;
    /**
     * Created in onCreateView on the main thread, so every handleMessage call runs there even when
     * the message was sent from an SDK or worker thread.
     */
    public Handler handler;
    public LoginDialog loginDialog;
    public TipDialog tipDialog;
    public String oid = "";
    /**
     * Stays -1 until showPrepare runs at the end of onCreateView. refreshState acts only on
     * stateUnprepared and stateFailed; the other values just record the current phase.
     */
    public int state = -1;
    public final int stateUnprepared = 1;
    public final int stateDiscovered = 2;
    public final int stateNotFound = 3;
    public final int stateFailed = 4;
    public final int stateBound = 5;
    public final int stateNeedCable = 6;
    public final int stateBinding = 7;

    /**
     * Passed to CPEDevice.bind from BindRouter, which runs on the router work thread, so this
     * listener only builds messages and leaves layout work to the handler. A bound device yields
     * BIND_SUCCESS. Otherwise the tip dialog is closed and BIND_FAIL carries a localized text for
     * the two result codes matched below. Any other code leaves msg.obj unset, so the reason given
     * to the event reporter and the result fragment is null.
     */
    public final CPEDevice.BindResultListener bindResultListener = new CPEDevice.BindResultListener() {

        @Override
        public void onBindResult(CPEDevice device, ZNetResult result) {
            if (device.isBind()) {
                Message msg = handler.obtainMessage();
                msg.arg2 = BIND_SUCCESS;
                handler.sendMessage(msg);
            } else {
                tipDialog.dismiss();
                String code = result.getCode();
                Message msg = handler.obtainMessage();
                msg.arg2 = BIND_FAIL;
                if ("-32018".equals(code)) {
                    msg.obj = AppApplication.getInstance().getString(R.string.bind_err_32018);
                } else if ("-32016".equals(code)) {
                    msg.obj = AppApplication.getInstance().getString(R.string.bind_err_32016);
                }
                handler.sendMessage(msg);
                AddDevEventReporter.setEVENT_ADRFail(device.getOid(), ((String) msg.obj));
            }
        }
    };

    /**
     * Receives the outcome of trySearchLANCPEDevice. A non-null device that reports being in the
     * LAN becomes SEARCH_FOUND with the device in obj, and anything else becomes SEARCH_NOT_FOUND.
     * If the fragment is detached, getActivity() returns null; the resulting exception is caught
     * and printed only when logging is on, so the result is dropped.
     */
    public final CPEManage.FoundLANCPEDeviceListener foundDeviceListener = new CPEManage.FoundLANCPEDeviceListener() {
        @Override
        public void onFoundLANCPEDeviceListener(CPEDevice device) {
            try {
                if (getActivity().isFinishing()) {
                    return;
                }
                if (device != null && device.IsInLAN()) {
                    Message msg = handler.obtainMessage();
                    msg.arg2 = SEARCH_FOUND;
                    msg.obj = device;
                    handler.sendMessage(msg);
                } else {
                    Message msg = handler.obtainMessage();
                    msg.arg2 = SEARCH_NOT_FOUND;
                    handler.sendMessage(msg);
                }
            } catch (Exception e) {
                if (LogSwitch.isLogOn) {
                    e.printStackTrace();
                }
            }
        }
    };


    /**
     * Final layout after a successful ping: a checkmark on the network row and the top button
     * relabelled to the search_ok text, which the click handler maps to opening the login dialog.
     * The lower button is hidden and disabled, so that is the only action offered.
     */
    private void showBound() {
        state = stateBound;
        routerImage.setVisibility(View.VISIBLE);
        routerImage.setImageResource(R.drawable.router_add_router);
        animation.stop();
        imageDynLayout.setVisibility(View.GONE);
        checkNetworkImage.setVisibility(View.VISIBLE);
        checkNetworkImage.setImageResource(R.drawable.select);
        checkNetworkProgress.setVisibility(View.GONE);
        checkNetworkTip.setText(getString(R.string.search_router_check_network_suc));
        buttonLayout.setVisibility(View.VISIBLE);
        topButton.setText(getString(R.string.search_router_btn_search_ok));
        topButton.setBackgroundResource(R.drawable.button);
        belowButton.setVisibility(View.INVISIBLE);
        belowButton.setEnabled(false);
    }

    /**
     * Shown while PingTask runs for a device that reported no status. The router row is marked
     * found with the model name and the network row shows a spinner. Buttons stay invisible, so
     * nothing can be clicked until onPostExecute picks showBound or showConnectFailed.
     */
    private void showDiscovered(String modelName) {
        state = stateDiscovered;
        routerImage.setVisibility(View.GONE);
        imageDynLayout.setVisibility(View.VISIBLE);
        startImage.setImageResource(R.drawable.router_add_router);
        endImage.setImageResource(R.drawable.router_add_network);
        progressingLayout.setVisibility(View.VISIBLE);
        checkRouterImage.setVisibility(View.VISIBLE);
        checkRouterProgress.setVisibility(View.GONE);
        String text = getString(R.string.search_router_discover,modelName);
        checkRouterTip.setText(text);
        checkNetworkLayout.setVisibility(View.VISIBLE);
        checkNetworkImage.setVisibility(View.GONE);
        checkNetworkProgress.setVisibility(View.VISIBLE);
        checkNetworkTip.setText(getString(R.string.search_router_check_network));
        resultLayout.setVisibility(View.GONE);
        buttonLayout.setVisibility(View.INVISIBLE);
    }

    /**
     * Maps the device's status string to a layout. Only "0" to "4" have branches; any other value
     * changes nothing but progressingLayout. Resulting states: "0" is stateBound, "1" is
     * stateNeedCable, and "2", "3" and "4" are stateFailed, so only those three re-search on
     * resume or Wi-Fi change. Resulting top-button actions: "0" gets the bind label (login), "1"
     * the cable label and "3" and "4" the retry label (all search again), and "2" the guide label
     * (router page in a browser).
     */
    private void showDeviceStatus(CPEDevice device) {
        progressingLayout.setVisibility(View.VISIBLE);

        if ("0".equals(device.getStatus())) {
            state = stateBound;
            routerImage.setVisibility(View.VISIBLE);
            routerImage.setImageResource(R.drawable.router_add_binding_success_new);
            animation.stop();
            checkRouterTip.setText(getString(R.string.search_router_discover,device.getModelName()));
            checkRouterImage.setVisibility(View.VISIBLE);
            checkRouterProgress.setVisibility(View.GONE);
            imageDynLayout.setVisibility(View.GONE);
            resultLayout.setVisibility(View.GONE);
            checkNetworkProgress.setVisibility(View.GONE);
            buttonLayout.setVisibility(View.VISIBLE);

            topButton.setText(getString(R.string.search_router_btn_search_ok));
            topButton.setBackgroundResource(R.drawable.button);
            belowButton.setVisibility(View.INVISIBLE);
            belowButton.setEnabled(false);
            exitButton.setVisibility(View.GONE);
        } else if ("1".equals(device.getStatus())) {
            state = stateNeedCable;
            routerImage.setVisibility(View.VISIBLE);
            routerImage.setImageResource(R.drawable.router_add_cable);
            animation.stop();
            checkRouterTip.setText(getString(R.string.search_router_discover,device.getModelName()));
            checkRouterImage.setVisibility(View.VISIBLE);
            checkRouterProgress.setVisibility(View.GONE);
            imageDynLayout.setVisibility(View.GONE);
            checkNetworkLayout.setVisibility(View.VISIBLE);
            // The resource text is parsed as HTML so its markup is shown as styling instead of raw
            // tags.
            checkNetworkTip.setText(
                    Html.fromHtml(getResources().getString(R.string.search_router_check_wan_fail)));
            checkNetworkImage.setImageResource(R.drawable.wrong);
            checkNetworkImage.setVisibility(View.VISIBLE);
            checkNetworkProgress.setVisibility(View.GONE);
            resultLayout.setVisibility(View.GONE);
            buttonLayout.setVisibility(View.VISIBLE);

            topButton.setText(getString(R.string.search_router_insert_wan_btn));
            topButton.setBackgroundResource(R.drawable.button);
            belowButton.setEnabled(false);
            belowButton.setVisibility(View.INVISIBLE);
            exitButton.setVisibility(View.GONE);

        } else if ("2".equals(device.getStatus())) {
            state = stateFailed;
            routerImage.setVisibility(View.VISIBLE);
            routerImage.setImageResource(R.drawable.router_add_fail_connect);
            animation.stop();
            checkRouterTip.setText(getString(R.string.search_router_discover,device.getModelName()));
            checkRouterImage.setVisibility(View.VISIBLE);
            checkRouterProgress.setVisibility(View.GONE);
            imageDynLayout.setVisibility(View.GONE);
            checkNetworkLayout.setVisibility(View.VISIBLE);
            checkNetworkTip.setText(getString(R.string.search_router_check_network_fail));
            checkNetworkImage.setImageResource(R.drawable.wrong);
            checkNetworkImage.setVisibility(View.VISIBLE);
            checkNetworkProgress.setVisibility(View.GONE);
            resultLayout.setVisibility(View.GONE);
            buttonLayout.setVisibility(View.VISIBLE);

            topButton.setText(getString(R.string.search_router_net_fail_btn_guide));
            topButton.setBackgroundResource(R.drawable.button);
            belowButton.setEnabled(false);
            belowButton.setVisibility(View.INVISIBLE);
            exitButton.setVisibility(View.GONE);

        } else if ("3".equals(device.getStatus())) {
            state = stateFailed;
            routerImage.setVisibility(View.VISIBLE);
            routerImage.setImageResource(R.drawable.router_add_time_unsynchronized);
            animation.stop();

            checkRouterTip.setText(getString(R.string.search_router_discover,device.getModelName()));
            checkRouterImage.setVisibility(View.VISIBLE);
            checkRouterProgress.setVisibility(View.GONE);
            imageDynLayout.setVisibility(View.GONE);
            checkNetworkLayout.setVisibility(View.VISIBLE);
            checkNetworkTip.setText(getString(R.string.search_router_check_timeserver_fail));
            checkNetworkImage.setImageResource(R.drawable.wrong);
            checkNetworkImage.setVisibility(View.VISIBLE);
            checkNetworkProgress.setVisibility(View.GONE);
            resultLayout.setVisibility(View.GONE);
            buttonLayout.setVisibility(View.VISIBLE);

            topButton.setText(getString(R.string.search_router_retry_connect_server));
            topButton.setBackgroundResource(R.drawable.button);
            belowButton.setEnabled(false);
            belowButton.setVisibility(View.INVISIBLE);
            exitButton.setVisibility(View.GONE);
        } else if ("4".equals(device.getStatus())) {
            state = stateFailed;
            routerImage.setVisibility(View.VISIBLE);
            routerImage.setImageResource(R.drawable.router_add_fail_connect);
            animation.stop();
            checkRouterTip.setText(getString(R.string.search_router_discover,device.getModelName()));
            checkRouterImage.setVisibility(View.VISIBLE);
            checkRouterProgress.setVisibility(View.GONE);
            imageDynLayout.setVisibility(View.GONE);
            checkNetworkLayout.setVisibility(View.VISIBLE);
            checkNetworkTip.setText(getString(R.string.search_router_connext_server_fail));
            checkNetworkImage.setImageResource(R.drawable.wrong);
            checkNetworkImage.setVisibility(View.VISIBLE);
            checkNetworkProgress.setVisibility(View.GONE);
            resultLayout.setVisibility(View.GONE);
            buttonLayout.setVisibility(View.VISIBLE);

            topButton.setText(getString(R.string.search_router_retry_connect_server));
            topButton.setBackgroundResource(R.drawable.button);
            belowButton.setEnabled(false);
            // This is the only branch that removes the lower button with GONE and shows
            // exitButton, so the exit button takes its place.
            belowButton.setVisibility(View.GONE);
            exitButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Used when the ping fails. Setting stateFailed makes the next onResume or Wi-Fi broadcast
     * restart the search. The guide label sends a click to the router's address in a browser.
     */
    private void showConnectFailed() {
        state = stateFailed;
        routerImage.setVisibility(View.VISIBLE);
        routerImage.setImageResource(R.drawable.router_add_fail_connect);
        animation.stop();
        imageDynLayout.setVisibility(View.GONE);
        checkNetworkTip.setText(getString(R.string.search_router_check_network_fail));
        checkNetworkImage.setImageResource(R.drawable.wrong);
        checkNetworkImage.setVisibility(View.VISIBLE);
        checkNetworkProgress.setVisibility(View.GONE);
        buttonLayout.setVisibility(View.VISIBLE);
        topButton.setText(getString(R.string.search_router_net_fail_btn_guide));
        topButton.setBackgroundResource(R.drawable.button);
        belowButton.setEnabled(false);
        belowButton.setVisibility(View.INVISIBLE);
    }

    /**
     * Replaces the progress rows with the result panel and offers both buttons: the top connect
     * label, which searches again if Wi-Fi is up, and the lower one, which opens Wi-Fi settings.
     * stateNotFound is not retried by refreshState, so only a click starts a new search.
     */
    private void showNotFound() {
        state = stateNotFound;
        routerImage.setVisibility(View.VISIBLE);
        routerImage.setImageResource(R.drawable.router_unknown);
        animation.stop();
        imageDynLayout.setVisibility(View.GONE);

        titleView.setText(getString(R.string.search_router_not_find_title));
        tipView.setText(getString(R.string.search_router_not_find_tip));
        supportModelText.setVisibility(View.VISIBLE);

        progressingLayout.setVisibility(View.GONE);
        resultLayout.setVisibility(View.VISIBLE);
        buttonLayout.setVisibility(View.VISIBLE);

        topButton.setText(getString(R.string.search_router_btn_connect_ok));
        topButton.setBackgroundResource(R.drawable.button);
        belowButton.setVisibility(View.VISIBLE);
        belowButton.setEnabled(true);
        belowButton.setText(getString(R.string.search_router_btn_phone_set));
    }

    /**
     * Sets only images, texts and the button background, not visibility, so it keeps whatever
     * visibility the layout already has. It is also reached from refreshState on each Wi-Fi
     * broadcast. For example, losing Wi-Fi swaps in the disabled background, but the label stays
     * the same, so a click still reaches the handler, which shows a toast.
     */
    private void showPrepare() {
        state = stateUnprepared;
        if (wifiConnected) {
            topButton.setBackgroundResource(R.drawable.button);
        } else {
            topButton.setBackgroundResource(R.drawable.button_disable);
        }

        topButton.setText(getString(R.string.search_router_btn_connect_ok));
        routerImage.setImageResource(R.drawable.router_add_unprepared);
        titleView.setText(getString(R.string.search_router_pre_title));
        tipView.setText(getString(R.string.search_router_pre_tip));
        supportModelText.setVisibility(View.GONE);
        belowButton.setText(getString(R.string.search_router_btn_phone_set));
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only a weak reference is kept, so this fragment does not hold the activity alive; each
        // use checks or dereferences get() at that moment.
        activityRef = new WeakReference<BindRouterActivity>((BindRouterActivity) context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A Thread can be started only once, so the isAlive check starts the shared work thread on
        // first use only. The MQTT server start and the mobile-device UUID setup sit in the same
        // branch, so they are skipped while the thread is still running.
        if (!RouterWorkThread.getInstance().isAlive()) {
            RouterWorkThread.getInstance().start();
            ZTERouterSDK.startMqttServer();
            Application mainApp = AppApplication.getInstance();
            String sessionId = new MobileDevice(mainApp.getApplicationContext()).getUUID();
            ZTERouterSDK.getM_MobileDevInfo().setUUID(sessionId);
        }
        //注册网络变化广播
        networkReceiver = new NetworkChangeReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        getActivity().registerReceiver(networkReceiver, intentFilter);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with the attached activity as context and no parent, so the root view gets no
        // layout params from a container.
        View view = View.inflate(activityRef.get(), R.layout.fragment_search_router, null);
        routerImage = (ImageView) view.findViewById(R.id.searchRouterImage);
        titleView = (TextView) view.findViewById(R.id.searchTipTitle);
        tipView = (TextView) view.findViewById(R.id.searchTip);
        topButton = (Button) view.findViewById(R.id.searchTopBtn);
        belowButton = (Button) view.findViewById(R.id.searchBelowBtn);
        supportModelText = (TextView) view.findViewById(R.id.searchSupportModel);
        exitButton = (Button) view.findViewById(R.id.btn_exit);
        checkRouterImage = (ImageView) view.findViewById(R.id.searchCheckRouterImg);
        checkNetworkImage = (ImageView) view.findViewById(R.id.searchCheckNetworkImg);
        startImage = (ImageView) view.findViewById(R.id.searchRouterImgDynStart);
        middleImage = (ImageView) view.findViewById(R.id.searchRouterImgDynMiddle);
        endImage = (ImageView) view.findViewById(R.id.searchRouterImgDynEnd);
        checkRouterTip = (TextView) view.findViewById(R.id.searchCheckRouterTip);
        checkNetworkTip = (TextView) view.findViewById(R.id.searchCheckNetworkTip);
        progressingLayout = (LinearLayout) view.findViewById(R.id.searchRouterProgressingLayout);
        imageDynLayout = (LinearLayout) view.findViewById(R.id.searchRouterImgDynLayout);
        resultLayout = (LinearLayout) view.findViewById(R.id.searchResultLayout);
        buttonLayout = (LinearLayout) view.findViewById(R.id.searchButtonLayout);

        checkRouterLayout = (RelativeLayout) view.findViewById(R.id.searchCheckRouterLayout);
        checkNetworkLayout = (RelativeLayout) view.findViewById(R.id.searchCheckNetworkLayout);

        checkRouterProgress = (ProgressBar) view.findViewById(R.id.searchCheckRouterProgress);
        checkNetworkProgress = (ProgressBar) view.findViewById(R.id.searchCheckNetworkProgress);

        // The tip dialog and the handler are created here, before any search or bind can start,
        // because every result path goes through one of them.
        tipDialog = new TipDialog(activityRef.get());
        handler = new MessageHandler();

        supportModelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RouterEventReporter.setRouterEvent("RTAddSupportType");

                Intent intent = new Intent(getActivity(), RouterSupportModelActivity.class);
                startActivity(intent);
            }
        });

        belowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RouterEventReporter.setRouterEvent("RTAddSetPhoneWifi");
                Utils.startActivity(getActivity(), new Intent("android.settings.WIFI_SETTINGS"));
            }
        });

        // One button serves every phase. Its action is chosen by comparing the current label with
        // string resources, so whichever show method set the label has also decided the next
        // click. Example: after status "1" the label is the insert-WAN text, so a click reports
        // the cable event and calls startSearch. A label that matches no branch does nothing.
        topButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = topButton.getText().toString();

                if (getString(R.string.search_router_btn_connect_ok).equals(text)) {
                    // With no Wi-Fi, only a toast is shown and no search starts.
                    if (wifiConnected) {
                        RouterEventReporter.setRouterEvent("RTAddConnected");
                        startSearch();
                    } else {
                        Toast.makeText(getActivity(), getString(R.string.search_router_not_connect_wifi),
                                Toast.LENGTH_SHORT).show();
                    }
                } else if (getString(R.string.search_router_btn_search_ok).equals(text)) {
                    RouterEventReporter.setRouterEvent("RTAddBind");
                    // The login dialog is built once and reused; init rebinds it to the current
                    // LAN device. When the bind button creates it first it has no tip dialog, but
                    // when LOGIN_ERROR creates it first it gets tipDialog.
                    if (loginDialog == null) {
                        loginDialog = new LoginDialog(getActivity(), handler, null,
                                CPEManage.getInstance().getLANCPEDevice());
                    } else {
                        loginDialog.init((CPEManage.getInstance().getLANCPEDevice()));
                    }
                    loginDialog.show();
                } else if (getString(R.string.search_router_net_fail_btn_guide).equals(text)) {
                    CPEDevice cpeDevice = CPEManage.getInstance().getLANCPEDevice();
                    String addr = cpeDevice.getCPEAddress();
                    if (TextUtils.isEmpty(addr)) {
                        Toast.makeText(getActivity(), getString(R.string.search_router_not_connect_router),
                                Toast.LENGTH_SHORT).show();
                    } else {
                        Uri uri = Uri.parse("http://" + addr);
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        Utils.startActivity(getActivity(), intent);
                        RouterEventReporter.setRouterEvent("RTAddGuide");
                    }
                } else if (getString(R.string.search_router_insert_wan_btn).equals(text)) {
                    RouterEventReporter.setRouterEvent("RTAddCableOK");
                    startSearch();
                } else if (getString(R.string.search_router_retry_connect_server).equals(text)) {
                    RouterEventReporter.setRouterEvent("RTAddRedetect");
                    startSearch();
                } else if (getString(R.string.search_router_hasbind_btn).equals(text)) {
                    RouterEventReporter.setRouterEvent("RTAddISee");
                    getActivity().finish();
                }
            }
        });

        exitButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                RouterEventReporter.setRouterEvent("RTAddRetry");
                getActivity().finish();
            }
        });
        // Runs last because it needs the views found above; it also moves state from -1 to
        // stateUnprepared.
        showPrepare();
        return view;
    }

    @Override
    public void onDestroy() {
        // Pairs with the registration in onCreate; unregistering a receiver that was never
        // registered throws IllegalArgumentException.
        getActivity().unregisterReceiver(networkReceiver);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The activity's isAutoSearch flag is consumed once. When it fires, startSearch sets
        // stateDiscovered, so the refreshState call that follows does nothing more. Otherwise
        // refreshState redraws the prepare screen or retries a failed search, for example on
        // return from the router page opened by the guide button.
        if (activityRef.get() != null && activityRef.get().isAutoSearch) {
            activityRef.get().isAutoSearch = false;
            startSearch();
        }
        refreshState();
    }

    /**
     * Only two states react. stateUnprepared redraws the prepare screen, which updates the button
     * background after a Wi-Fi change. stateFailed starts a fresh search. Every other state,
     * including one with a search already running, is left alone.
     */
    private void refreshState() {
        if (state == stateUnprepared) {
            showPrepare();
        } else if (state == stateFailed) {
            startSearch();
        }
    }

    /**
     * Sets stateDiscovered at once, so refreshState calls during the search do not restart it, and
     * hides the buttons so a click cannot start a second one. If the SDK does not start a search
     * (false), not-found is shown right away; otherwise the result arrives through
     * foundDeviceListener and the handler.
     */
    private void startSearch() {
        state = stateDiscovered;
        routerImage.setVisibility(View.GONE);
        imageDynLayout.setVisibility(View.VISIBLE);
        startImage.setImageResource(R.drawable.router_add_mobile);
        endImage.setImageResource(R.drawable.router_add_router);
        // The cast needs middleImage's drawable to be an AnimationDrawable, otherwise it throws
        // ClassCastException.
        animation = (AnimationDrawable) middleImage.getDrawable();
        animation.start();
        progressingLayout.setVisibility(View.VISIBLE);
        checkRouterImage.setVisibility(View.GONE);
        checkRouterProgress.setVisibility(View.VISIBLE);
        checkRouterTip.setText(getString(R.string.search_router_check_router));
        checkNetworkLayout.setVisibility(View.INVISIBLE);
        resultLayout.setVisibility(View.GONE);
        buttonLayout.setVisibility(View.INVISIBLE);
        if (!CPEManage.getInstance().trySearchLANCPEDevice(foundDeviceListener)) {
            showNotFound();
        }
    }

    /**
     * Runs on the main thread. It returns early if the activity reference is cleared or the
     * activity is finishing. The try/catch swallows any exception, including one from a null
     * getActivity() after detach, and prints it only when logging is on.
     */
    public class MessageHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            try {
                if (activityRef.get() == null) {
                    return;
                }
                if (getActivity().isFinishing()) {
                    return;
                }
                switch (msg.arg2) {
                    case SEARCH_NOT_FOUND:
                        showNotFound();
                        break;
                    case SEARCH_FOUND:
                        cpeDevice = (CPEDevice) msg.obj;
                        String modelName = cpeDevice.getModelName();
                        oid = cpeDevice.getOid();

                        // A null or empty status means the device reported nothing, so internet
                        // access is checked locally with PingTask; a reported status draws its
                        // layout directly.
                        if (TextUtils.isEmpty(cpeDevice.getStatus())) {
                            showDiscovered(modelName);
                            new PingTask().execute();
                        } else {
                            showDeviceStatus(cpeDevice);
                        }

                        break;
                    case BIND_SUCCESS:
                        // Posts a device-list refresh event with the LAN device's oid, closes the
                        // tip dialog and replaces this fragment with BindRouterFragment carrying
                        // isSuc true.
                        EventBus.getDefault().post(
                                new RefreshDeviceListMessage(false, true, false,
                                        CPEManage.getInstance().getLANCPEDevice().getOid()));
                        tipDialog.dismiss();
                        Fragment fragment = new BindRouterFragment();
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("isSuc", true);
                        fragment.setArguments(bundle);
                        activityRef.get().changeFragment(fragment,
                                getString(R.string.search_router_title));
                        break;
                    case BIND_FAIL:
                        // Reuses the fragment and bundle variables declared in the previous case.
                        // The error text is msg.obj from bindResultListener and may be null.
                        fragment = new BindRouterFragment();
                        bundle = new Bundle();
                        bundle.putBoolean("isSuc", false);
                        bundle.putString("error", (String) msg.obj);
                        fragment.setArguments(bundle);
                        activityRef.get().changeFragment(fragment,
                                getString(R.string.search_router_title));
                        break;
                    case BINDING:
                        // Reuses the search animation but hides the progress rows and shows the
                        // result panel with the binding title; buttons stay invisible until a bind
                        // result arrives.
                        state = stateBinding;
                        routerImage.setVisibility(View.GONE);
                        imageDynLayout.setVisibility(View.VISIBLE);
                        startImage.setImageResource(R.drawable.router_add_mobile);
                        endImage.setImageResource(R.drawable.router_add_router);
                        animation = (AnimationDrawable) middleImage.getDrawable();
                        animation.start();
                        progressingLayout.setVisibility(View.GONE);
                        checkRouterImage.setVisibility(View.GONE);
                        checkRouterProgress.setVisibility(View.VISIBLE);
                        titleView.setText(getString(R.string.search_router_binding));
                        tipView.setVisibility(View.GONE);
                        supportModelText.setVisibility(View.GONE);

                        checkNetworkLayout.setVisibility(View.INVISIBLE);
                        resultLayout.setVisibility(View.VISIBLE);
                        buttonLayout.setVisibility(View.INVISIBLE);
                        break;
                    case LOGIN_DEV:
                        // The login dialog is closed, and bind is posted to the router work
                        // thread's handler so it runs off the main thread. Its result returns
                        // through bindResultListener.
                        if (loginDialog != null) {
                            loginDialog.dismiss();
                        }
                        RouterWorkThread.getInstance().getMyHandler()
                                .post(new BindRouter(CPEManage.getInstance().getLANCPEDevice()));

                        break;
                    case LOGIN_ERROR:
                        tipDialog.dismiss();
                        tipDialog.changeTipWhenShowing(
                                getString(R.string.search_router_bind_dia_tip));
                        // Forcing status "0" makes showDeviceStatus draw the ready-to-bind layout
                        // with the bind label; the login dialog then reopens for another try.
                        cpeDevice.setStatus("0");
                        showDeviceStatus(cpeDevice);
                        if (loginDialog == null) {
                            loginDialog = new LoginDialog(getActivity(), handler, tipDialog,
                                    CPEManage.getInstance().getLANCPEDevice());
                        } else {
                            loginDialog.init((CPEManage.getInstance().getLANCPEDevice()));
                        }
                        loginDialog.show();
                        break;
                }
            } catch (Exception e) {
                if (LogSwitch.isLogOn) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Runnable executed on the router work thread. The access token is read at run time, not when
     * the job is queued. A null device skips binding and only closes the tip dialog.
     */
    public class BindRouter implements Runnable {
        public CPEDevice device;

        public BindRouter(CPEDevice device) {
            this.device = device;
        }

        @Override
        public void run() {
            if (device != null) {
                device.bind(bindResultListener, AppApplication.access_token);
            } else {
                tipDialog.dismiss();
            }
        }
    }

    public class NetworkChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(intent.getAction())) {
                NetworkInfo networkInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                if (networkInfo != null) {
                    // Only a Wi-Fi network in CONNECTED state counts; any other state, such as
                    // CONNECTING or DISCONNECTED, sets false. Each broadcast that carries network
                    // info calls refreshState. On the failed screen that restarts the search, and
                    // on the prepare screen it updates the top button.
                    if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI &&
                            networkInfo.getState() == NetworkInfo.State.CONNECTED) {
                        // connect.
                        wifiConnected = true;
                    } else {
                        wifiConnected = false;

                    }
                    refreshState();
                }
            }
        }
    }

    /**
     * Judges internet reachability by the exit code of the system ping command. doInBackground
     * runs on a background thread, and onPostExecute runs on the main thread, where it may touch
     * views.
     */
    public class PingTask extends AsyncTask<Void, Void, Boolean> {
        @Override
        public Boolean doInBackground(Void... params) {

            Runtime runtime = Runtime.getRuntime();
            Process process = null;
            Boolean bResult = false;
            InputStream in = null;
            BufferedReader br = null;
            try {
                // -c 3 asks for three echo requests and -w 15 sets a 15-second deadline, so the
                // command cannot run much longer than that. Only exit code 0 counts as success.
                process = runtime.exec("ping -c 3 -w 15 www.baidu.com");

                in = process.getInputStream();
                br = new BufferedReader(new InputStreamReader(in));

                StringBuilder allLog = new StringBuilder();
                String log;
                // Output is read to the end before waitFor, which drains the pipe so the child
                // cannot block on a full output buffer; each line is logged for debugging.
                while ((log = br.readLine()) != null) {
                    allLog.append(log);
                    NewLog.debug("tltest", log);
                }

                int resultCode = process.waitFor();
                // The result comes only from the exit status: 0 gives true, and any other value
                // gives false.
                bResult = resultCode == 0;
            } catch (IOException e) {
                bResult = false;
            } catch (InterruptedException e) {
                bResult = false;
            } finally {
                // The reader is closed first, then the raw stream; a close failure is only
                // printed, so it never changes the ping result.
                if (br != null) {
                    try {
                        br.close();
                    } catch (IOException e) {
                        if (LogSwitch.isLogOn) {
                            e.printStackTrace();
                        }
                    }
                }
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        if (LogSwitch.isLogOn) {
                            e.printStackTrace();
                        }
                    }
                }
                if (process != null) {
                    // Ends the child and closes its remaining streams.
                    process.destroy();
                }
            }
            return bResult;
        }

        @Override
        public void onPostExecute(Boolean result) {
            try {
                // Skips any layout change if the activity is finishing. If the fragment is
                // detached, getActivity() returns null and the catch below absorbs the exception.
                if (getActivity().isFinishing()) {
                    return;
                }
                if (result) {
                    showBound();
                } else {
                    showConnectFailed();
                }
            } catch (Exception e) {
                if (LogSwitch.isLogOn) {
                    e.printStackTrace();
                }
            }
        }
    }


}
