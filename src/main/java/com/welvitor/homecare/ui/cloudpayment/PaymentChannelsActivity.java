/*
 * Lets the user pay for a cloud storage package with WeChat Pay or Alipay, then asks the server to
 * confirm the payment before reporting success. The confirm button calls requestPayment, which
 * asks the server for payment info. onSuccess passes the returned order to payWithWechat or
 * payWithAlipay and records its number in pendingOrderId. The Alipay result comes back from a
 * worker thread through handler, while a result code in the INPUT_PAY_RESULT extra is read in
 * onMyResume; either success path leads to checkPayValidity. Validity responses are retried after
 * a delay up to MAX_RETRY_COUNT times, and setPayingState swaps the confirm button for a busy one
 * while a payment is in flight.
 */
package com.welvitor.homecare.ui.cloudpayment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.peltelin.LogSwitch;
import com.httpRequestAdapter.HttpAdapterManger;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.talletia.smartrouter.TipDialog;
import com.welvitor.homecare.AppApplication;
import com.welvitor.homecare.R;
import com.welvitor.homecare.common.base.AbstractActivity;
import com.welvitor.homecare.common.base.AbstractTask;
import com.welvitor.homecare.utils.EventReporter.CameraSetEventReporter;
import com.welvitor.homecare.utils.Log.NewLog;
import com.welvitor.homecare.utils.ToastUtil;
import com.welvitor.homecare.utils.Utils;
import com.welvitor.homecare.utils.eventbus.RefreshDevMessage;
import com.welvitor.homecare.utils.eventbus.RefreshDeviceMessage;

import de.greenrobot.event.EventBus;

import com.welvitor.homecare.utils.DialogUtil;
import lib.zte.homecare.entity.CloudOrder;
import com.welvitor.homecare.entity.CloudPkg;
import lib.zte.homecare.entity.CloudWechatPay;
import lib.zte.homecare.volley.ResponseListener;
import lib.zte.homecare.volley.ZResponse;
import lib.zte.homecare.znative.CylaRo;

/**
 * Receives both kinds of server response through ResponseListener; onSuccess and onError tell them
 * apart by the request path string given to each ZResponse.
 */
public class PaymentChannelsActivity extends AbstractActivity implements ResponseListener {
    private final static String LOG_TAG = "PaymentChannels";

    private IWXAPI wxApi;

    public static final String INPUT_OID = "OID";
    public static final String INPUT_CLOUD_PKG = "CloudPkg";
    public static final String INPUT_PAY_RESULT = "PayResult";

    /**
     * Retries allowed after the first validity check. With the 3000 ms delay, a payment that never
     * confirms is dropped after four requests and about nine seconds of waiting.
     */
    private static final int MAX_RETRY_COUNT = 3;
    private static final int RETRY_DELAY_MS = 3000;

    private static final int MSG_PAY_RESULT = 1;

    /**
     * Counts the delayed validity retries already scheduled for the current order. It is reset on
     * a fresh Alipay success, when the screen gives up, and in onMyDestroy.
     */
    private int retryCount;

    /**
     * orderId comes from the launching intent and is used only to look up the device host and for
     * event reporting; the server's payment order number is kept in pendingOrderId.
     */
    private String orderId;
    private CloudPkg cloudPkg;

    /**
     * Order number of the payment being confirmed. checkPayValidity does nothing while it is null
     * or empty, so it must be set before any validity check.
     */
    private String pendingOrderId;
    private TipDialog tipDialog;

    private ImageView alipayCheck;
    private ImageView wechatCheck;

    private Button confirmButton;
    private Button confirmingButton;

    public PaymentChannelsActivity() {
        super(PaymentChannelsActivity.class, 5);
    }

    /**
     * The handler is created together with the activity, so messages sent from the Alipay worker
     * thread are handled on the thread that owns the views and dialogs. The delayed validityTask
     * retries also run through it.
     */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            final String result = (String) msg.obj;

            switch (msg.what) {
                case MSG_PAY_RESULT:
                    NewLog.debug(LOG_TAG, "支付宝付款结果：\n" + result);
                    try {
                        // Only a result that begins with this exact status prefix counts as paid;
                        // any other string shows the failure dialog. A null result throws here,
                        // and the catch below only logs it.
                        if (result.startsWith("resultStatus={9000}")) {
                            // Starts a fresh confirmation cycle, so retries left over from an
                            // earlier attempt don't use up this one's budget.
                            retryCount = 0;
                            checkPayValidity();
                        } else {
                            showPaymentFailed();
                        }
                    } catch (Exception e) {
                        if (LogSwitch.isLogOn) {
                            e.printStackTrace();
                        }
                    }

                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Posted with a delay by the retry branches of onSuccess and onError, and simply repeats the
     * validity request. onMyDestroy removes it, so no request fires after the screen is gone.
     */
    private final AbstractTask validityTask = new AbstractTask() {
        @Override
        public void taskRun(Object input) throws Exception {
            checkPayValidity();
        }

        @Override
        public void taskFin(Object input) throws Exception {
        }
    };

    @Override
    public void onMyCreate(Bundle savedInstanceState) {
        // Callers must supply INPUT_CLOUD_PKG, because cloudPkg is read below without a null
        // check.
        orderId = getIntent().getStringExtra(INPUT_OID);
        cloudPkg = (CloudPkg) getIntent().getSerializableExtra(INPUT_CLOUD_PKG);

        setContentView(R.layout.activity_payment_channels);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_actionbar_portrait);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.nav_back);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        TextView title = (TextView) findViewById(R.id.myTitle);
        title.setText(R.string.title_activity_cloud_buy);

        TextView payTip = (TextView) findViewById(R.id.payment_tip);
        payTip.setText(cloudPkg.getLabel() + " " + cloudPkg.getSubject());

        TextView payAmount = (TextView) findViewById(R.id.payment_amount);
        payAmount.setText(Utils.resToString(R.string.payment_amount, cloudPkg.getCuramount()));

        RelativeLayout wxPayLayout = (RelativeLayout) findViewById(R.id.payment_channel_wxpay);
        wxPayLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alipayCheck.setActivated(false);
                wechatCheck.setActivated(true);
            }
        });
        // WeChat Pay is preselected. The two row listeners keep exactly one check mark activated,
        // and requestPayment reads these flags to pick the channel.
        wechatCheck = (ImageView)findViewById(R.id.payment_channel_wxpay_check);
        wechatCheck.setActivated(true);

        RelativeLayout alipayLayout = (RelativeLayout) findViewById(R.id.payment_channel_alipay);
        alipayLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alipayCheck.setActivated(true);
                wechatCheck.setActivated(false);
            }
        });
        alipayCheck = (ImageView)findViewById(R.id.payment_channel_alipay_check);

        confirmButton = (Button)getView(R.id.payment_confirm_btn);
        confirmingButton = (Button)getView(R.id.payment_confirming_btn);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestPayment();
            }
        });
        // While a payment is in flight this button replaces the confirm button, so a second tap
        // shows a hint instead of starting another payment.
        confirmingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogUtil.showDialog(PaymentChannelsActivity.this,
                        Utils.resToString(R.string.payment_result_tip));
            }
        });

        setPayingState(false);

        tipDialog = new TipDialog(this);

        // The WeChat API handle is built with the app id from CylaRo. It is used by the install
        // check in requestPayment and by sendReq in payWithWechat.
        wxApi = WXAPIFactory.createWXAPI(this, CylaRo.getInstence().getWxPayID());
    }

    @Override
    public void onMyDestroy() {
        // Cancels any pending delayed retry so validityTask can't call the server after
        // destruction, and clears the order state.
        handler.removeCallbacks(validityTask);
        retryCount = 0;
        pendingOrderId = null;
    }

    @Override
    public void onMyResume() {
        Intent intent = getIntent();
        // 10086 is the default when the extra is absent and is written back after handling. It
        // therefore marks "no result to process", so each result is acted on once even though this
        // runs on every resume. A value of 0 counts as success and any other value as failure.
        int result = intent.getIntExtra(INPUT_PAY_RESULT, 10086);
        NewLog.debug(LOG_TAG, "onMyResume pay result = " + result);
        if (result != 10086) {
            if (result == 0) {
                checkPayValidity();
            } else {
                showPaymentFailed();
            }
            intent.putExtra(INPUT_PAY_RESULT, 10086);
            setIntent(intent);
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Storing the new intent lets the onMyResume that follows see the extras of the intent
        // that just arrived.
        setIntent(intent);
    }

    /**
     * Restores the confirm button and offers a retry that starts over from requestPayment with
     * whichever channel is checked.
     */
    private void showPaymentFailed() {
        setPayingState(false);
        DialogUtil.showDialog(this, Utils.resToString(R.string.payment_fail),
                Utils.resToString(R.string.payment_fail_tips),
                new DialogUtil.Button(Utils.resToString(R.string.payment_fail_retry),
                        new DialogUtil.ButtonClickListener() {
                            public void onClick() {
                                requestPayment();
                            }
                        }),
                new DialogUtil.Button(Utils.resToString(R.string.cancel),
                        null));
    }

    private void showPaymentSuccess() {
        // Reports the purchase and posts two refresh events on the EventBus. The activity returns
        // RESULT_OK and finishes only when the user dismisses the dialog.
        CameraSetEventReporter.setEVENT_CSCloudBuy(orderId);

        EventBus.getDefault().post(new RefreshDeviceMessage(orderId));
        EventBus.getDefault().post(new RefreshDevMessage());

        DialogUtil.showDialog(this, Utils.resToString(R.string.payment_success), null,
                new DialogUtil.Button(Utils.resToString(R.string.I_get_it),
                        new DialogUtil.ButtonClickListener() {
                            public void onClick() {
                                PaymentChannelsActivity.this.setResult(Activity.RESULT_OK);
                                PaymentChannelsActivity.this.finish();
                            }
                        }),
                null);

    }

    private void checkPayValidity() {
        if (pendingOrderId == null || pendingOrderId.isEmpty()) {
            NewLog.debug(LOG_TAG, "There is no payment order to validity");
            return;
        }

        // The outcome arrives in onSuccess or onError under the validity path. The device host is
        // looked up with orderId, while the order being checked is pendingOrderId.
        HttpAdapterManger.getCameraRequest().getPayValidity(AppApplication.devHostPresenter.getDevHost(orderId),
                pendingOrderId, new ZResponse("/api/v3/cloud/get-storage-validity", this));

        // Retries come back through this method, so the dialog is shown once and stays up across
        // them.
        if (!tipDialog.isShowing()) {
            tipDialog.show();
        }
    }


    private void setPayingState(boolean paying) {
        if (paying) {
            confirmButton.setVisibility(View.GONE);
            confirmingButton.setVisibility(View.VISIBLE);
        } else {
            confirmButton.setVisibility(View.VISIBLE);
            confirmingButton.setVisibility(View.GONE);
        }
    }

    /**
     * Hands the server's order string to Alipay's PayTask on a new thread and posts the string
     * result to handler as MSG_PAY_RESULT. onSuccess must already have set pendingOrderId, or the
     * later validity check returns early.
     */
    private void payWithAlipay(final String orderString) {
        try {
            Runnable aliPayThread = new AbstractTask<Object>() {
                @Override
                public void taskRun(Object input) throws Exception {
                    PayTask alipay = new PayTask(PaymentChannelsActivity.this);
                    // 调用支付接口
                    String result = alipay.pay(orderString, true);
                    Message msg = new Message();
                    msg.what = MSG_PAY_RESULT;
                    msg.obj = result;
                    handler.sendMessage(msg);
                }

                @Override
                public void taskFin(Object input) throws Exception {
                }
            };

            Thread payThread = new Thread(aliPayThread);
            payThread.start();

            // Set as soon as the thread starts. Only showPaymentFailed or a failed check clears
            // the busy state.
            setPayingState(true);
        } catch (Exception e) {
            if (LogSwitch.isLogOn) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Each channel asks the server for payment info for the package, and onSuccess dispatches on
     * the returned paymethod. The two checks are separate ifs, but the row listeners keep only one
     * channel activated.
     */
    private void requestPayment() {
        if (wechatCheck.isActivated()) {
            // The numeric floor is the minimum WeChat API level this code accepts. When the app is
            // missing or too old, no request is sent.
            if (!wxApi.isWXAppInstalled() || wxApi.getWXAppSupportAPI() < 570425345) {
                // 检测是否安装微信以及支持支付
                ToastUtil.makeText(R.string.no_install_wechat);
                return;
            }
            HttpAdapterManger.getCameraRequest().getPayInfo(AppApplication.devHostPresenter.getDevHost(orderId),
                    cloudPkg.getPkgid(), "wechatpay", new ZResponse("/api/v3/cloud/get-storage-payinfo", this));
            tipDialog.show();
        }
        if (alipayCheck.isActivated()) {
            // This overload passes no paymethod; onSuccess treats any paymethod other than
            // "wechatpay" as Alipay.
            HttpAdapterManger.getCameraRequest().getPayInfo(AppApplication.devHostPresenter.getDevHost(orderId),
                    cloudPkg.getPkgid(), new ZResponse("/api/v3/cloud/get-storage-payinfo", this));
            tipDialog.show();
        }
    }

    /**
     * Copies the server-supplied, signed fields into a PayReq and hands it to the WeChat app.
     * pendingOrderId is set only after sendReq returns, and an exception skips both it and the
     * paying state.
     */
    private void payWithWechat(String oid, CloudWechatPay wechatPay) {
        try {
            PayReq req = new PayReq();
            req.appId = wechatPay.getAppID();
            req.partnerId = wechatPay.getPartnerID();
            req.prepayId = wechatPay.getPrepayID();
            req.packageValue = wechatPay.getPkg();
            req.nonceStr = wechatPay.getNonce();
            req.timeStamp = wechatPay.getTimestamp();
            req.sign = wechatPay.getSign();

            wxApi.sendReq(req);

            pendingOrderId = oid;
            setPayingState(true);
        } catch (Exception e) {
            if (LogSwitch.isLogOn) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onSuccess(String miniUrl, Object object) {
        NewLog.debug(LOG_TAG, "onSuccess " + miniUrl);

        // Responses are matched by the same path literals passed to each ZResponse, so those
        // strings must stay identical in both places.
        switch (miniUrl) {
            case "/api/v3/cloud/get-storage-payinfo":
                tipDialog.dismiss();
                CloudOrder order = (CloudOrder) object;
                String paymethod = order.getPaymethod();
                switch (paymethod) {
                    case "wechatpay":
                        payWithWechat(order.getOrderNo(), order.getWechatPay());
                        break;
                    default:
                        // Alipay's order number is stored here, before its thread starts; WeChat's
                        // is stored inside payWithWechat.
                        pendingOrderId = order.getOrderNo();
                        payWithAlipay(order.getOrder());
                        break;
                }
                break;
            case "/api/v3/cloud/get-storage-validity":
                // A null body means the payment is not confirmed yet. Trace: at retryCount 0, 1
                // and 2 another check is scheduled 3000 ms later and the count goes up; at 3 the
                // screen gives up, shows the failure dialog and clears the order.
                if (object == null) {
                    NewLog.debug(LOG_TAG, "GetCloudPayValidity get nothing");
                    if (retryCount < MAX_RETRY_COUNT) {
                        NewLog.debug(LOG_TAG, "Delay to retry...");
                        handler.postDelayed(validityTask, RETRY_DELAY_MS);
                        retryCount++;
                    } else {
                        NewLog.debug(LOG_TAG, "Retry too much times!");
                        tipDialog.dismiss();
                        showPaymentFailed();
                        retryCount = 0;
                        pendingOrderId = null;
                    }
                } else {
                    NewLog.debug(LOG_TAG, "GetCloudPayValidity get OK");
                    tipDialog.dismiss();
                    showPaymentSuccess();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onError(String miniUrl, int errorCode) {
        NewLog.debug(LOG_TAG, "onError " + miniUrl);

        switch (miniUrl) {
            case "/api/v3/cloud/get-storage-payinfo":
                // A failed info request only resets the buttons; no failure dialog is shown.
                tipDialog.dismiss();
                setPayingState(false);
                break;
            case "/api/v3/cloud/get-storage-validity":
                NewLog.debug(LOG_TAG, "GetCloudPayValidity get failed!");
                // Errors share the retry budget with null bodies. When the budget runs out, the
                // buttons are reset and the order is cleared without a failure dialog.
                if (retryCount < MAX_RETRY_COUNT) {
                    NewLog.debug(LOG_TAG, "Delay to retry...");
                    handler.postDelayed(validityTask, RETRY_DELAY_MS);
                    retryCount++;
                } else {
                    NewLog.debug(LOG_TAG, "Retry too much times!");
                    retryCount = 0;
                    pendingOrderId = null;
                    tipDialog.dismiss();
                    setPayingState(false);
                }
                break;
            default:
                break;
        }
    }
}
