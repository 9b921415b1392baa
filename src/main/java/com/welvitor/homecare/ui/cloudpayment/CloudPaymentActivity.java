/*
 * Lets the user pick a cloud storage package for one device and pay for it through WeChat Pay or
 * Alipay. onMyCreate reads the device oid from the intent, builds the views and requests the
 * package list. onSuccess then fills the grid and selects the first package, and the item listener
 * shows that package's prices and end date. Paying first fetches an order for the chosen channel,
 * then hands it to the Alipay SDK on a worker thread or sends a WeChat request. An Alipay result
 * comes back through handler; a WeChat result arrives as an intent extra read in onResume and is
 * confirmed by polling the validity API with retries before the success or failure dialog appears.
 */
package com.welvitor.homecare.ui.cloudpayment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.welvitor.homecare.activity.MainActivity;
import com.welvitor.homecare.common.base.AbstractActivity;
import com.welvitor.homecare.common.base.AbstractTask;
import com.welvitor.homecare.entity.DevHost.DevHost;
import com.welvitor.homecare.utils.DateUtil;
import com.welvitor.homecare.utils.EventReporter.CameraSetEventReporter;
import com.welvitor.homecare.utils.Log.NewLog;
import com.welvitor.homecare.utils.ToastUtil;
import com.welvitor.homecare.utils.Utils;
import com.welvitor.homecare.utils.eventbus.RefreshDevMessage;
import com.welvitor.homecare.utils.eventbus.RefreshDeviceMessage;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import com.welvitor.homecare.utils.DialogUtil;
import lib.zte.homecare.entity.CloudOrder;
import lib.zte.homecare.entity.CloudPayValidity;
import com.welvitor.homecare.entity.CloudPkg;
import lib.zte.homecare.entity.CloudPkgArray;
import lib.zte.homecare.entity.CloudWechatPay;
import lib.zte.homecare.entity.DevData.Camera.Camera;
import lib.zte.homecare.volley.ResponseListener;
import lib.zte.homecare.volley.ZResponse;
import lib.zte.homecare.znative.CylaRo;

/**
 * Implements ResponseListener so every HTTP request made here reports back to onSuccess or
 * onError, keyed by its API path.
 */
public class CloudPaymentActivity extends AbstractActivity implements ResponseListener {
    public static final String TAG = "CloudPaymentActivity";
    /**
     * Intent extra keys: OID names the device, the two booleans change where back and success
     * navigate, and PayResult carries a payment result code read in onResume.
     */
    public static final String INPUT_OID="OID";
    public static final String INPUT_FROM_ADD_DEVICE="FromAddDevice";
    public static final String INPUT_FROM_RENEW="FromRenew";
    public static final String INPUT_PAY_RESULT="PayResult";

    /**
     * Number of columns in the package grid.
     */
    public static final int SPAN_COUNT = 3;
    public static final int REQUEST_CODE_PAYMENT = 1;
    public static final int REQUEST_CODE_STORAGE = 1;
    /**
     * Request code for CloudPrepaidCardActivity; a RESULT_OK for it is handled like a completed
     * purchase.
     */
    public static final int PREPAY_CARD_SUC = 9;
    /**
     * Counts validity checks after the first one. With 3 retries 3000 ms apart, up to four queries
     * run over about nine seconds before the order is given up.
     */
    public static final int MAX_RETRY_COUNT = 3;
    public static final int RETRY_DELAY_MS = 3000;

    public boolean fromAddDevice;
    public boolean fromRenew;
    public String oid;
    public List<CloudPkg> pkgList;
    public CloudPaymentPkgsAdapter pkgsAdapter;
    /**
     * Set only by itemClickListener, so it stays null until the package list has loaded.
     */
    public CloudPkg selectedPkg;
    /**
     * Base time for the end date of a new package; set in onSuccess when the package list arrives.
     */
    public Long expireTime;
    public Button confirmButton;
    public Button confirmingButton;
    public LinearLayout prepaidCardLayout;
    public LinearLayout flashSaleLayout;
    public TextView currentPriceView;
    public TextView originPriceView;
    public TextView validDayView;
    public RelativeLayout wxPayChannel;
    public ImageView wxPayCheck;
    public RelativeLayout alipayChannel;
    public ImageView alipayCheck;
    public TextView payPriceView;
    public TextView payButtonText;

    public TipDialog tipDialog;
    public IWXAPI wxApi;
    /**
     * Order number of a WeChat payment awaiting confirmation. getPayValidity does nothing while it
     * is null or empty, and it is cleared on confirmation, when retries run out, and in onDestroy.
     */
    public String orderId;
    /**
     * Validity retries used so far for the current order; reset to 0 when retries run out or the
     * activity is destroyed.
     */
    public int retryCount;

    @SuppressWarnings("HandlerLeak")
    public final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String obj = (String) msg.obj;
            switch (msg.what) {
                case 1:
                    NewLog.debug(TAG, "支付宝付款结果：\n" + obj);

                    // Any exception here, including one from a null result string, is swallowed
                    // and leaves the paying state as it was.
                    try {
                        // 判断resultStatus 为9000则代表支付成功
                        if (obj.startsWith("resultStatus={9000}")) {
                            onPaymentSuc();
                        } else {
                            onPaymentFail();
                        }
                    } catch (Exception e) {
                        if (LogSwitch.isLogOn) {
                            e.printStackTrace();
                        }
                    }
                    break;
            }
        }
    };

    public CloudPaymentActivity() {
        super(CloudPaymentActivity.class, 5);
    }

    /**
     * Restores the pay button text and offers a retry, which runs startPayment again and so
     * requests a new order from the server.
     */
    private void onPaymentFail() {
        setPayingState(false);
        DialogUtil.showDialog(this, R.layout.custom_dialog_with_image,
                Utils.resToString(R.string.payment_fail_tips), "",
                new DialogUtil.Button(getString(R.string.payment_fail_retry), new DialogUtil.ButtonClickListener() {
                    @Override
                    public void onClick() {
                        startPayment();
                    }
                }),
                new DialogUtil.Button(Utils.resToString(R.string.cancel), null),
                true);
    }

    /**
     * Reports the purchase and posts RefreshDeviceMessage for this oid and RefreshDevMessage on
     * EventBus for any subscribers. The dialog's OK button opens CloudStorageActivity for the
     * device unless this is a renewal, then finishes.
     */
    private void onPaymentSuc() {
        CameraSetEventReporter.setEVENT_CSCloudBuy(oid);
        EventBus.getDefault().post(new RefreshDeviceMessage(oid));
        EventBus.getDefault().post(new RefreshDevMessage());
        DialogUtil.showDialog(this, R.layout.custom_dialog_with_image,
                Utils.resToString(R.string.payment_success), "",
                new DialogUtil.Button(getString(R.string.ok), new DialogUtil.ButtonClickListener() {
                    @Override
                    public void onClick() {
                        if (!fromRenew) {
                            Intent intent = new Intent(CloudPaymentActivity.this, CloudStorageActivity.class);
                            intent.putExtra("oid", oid);
                            startActivity(intent);
                        }
                        finish();
                    }
                }),
                null,
                true);
    }

    /**
     * Both branches hide confirmButton and confirmingButton. Only the text of payButtonText
     * switches between the confirming and confirm strings, and payButtonText is the view whose
     * click starts a payment.
     */
    private void setPayingState(boolean isPaying) {
        if (isPaying) {
            confirmButton.setVisibility(View.GONE);
            confirmingButton.setVisibility(View.GONE);
            payButtonText.setText(getString(R.string.payment_confirming));
        } else {
            confirmButton.setVisibility(View.GONE);
            confirmingButton.setVisibility(View.GONE);
            payButtonText.setText(getString(R.string.payment_confirm));
        }
    }

    /**
     * PayTask.pay blocks until the Alipay flow finishes, so it runs on a new thread and passes the
     * result string to handler with what 1. The paying state is set right after the thread starts,
     * before any result.
     */
    private void payByAlipay(final String orderString) {
        try {
            Thread payThread = new Thread(new AbstractTask<Object>() {
                @Override
                public void taskRun(Object data) throws Exception {
                    // 构造PayTask 对象
                    PayTask alipay = new PayTask(CloudPaymentActivity.this);
                    // 调用支付接口，获取支付结果
                    String payResult = alipay.pay(orderString, true);
                    Message payMessage = new Message();
                    payMessage.what = 1;
                    payMessage.obj = payResult;
                    handler.sendMessage(payMessage);
                }

                @Override
                public void taskFin(Object data) throws Exception {

                }
            });
            payThread.start();
            setPayingState(true);
        } catch (Exception e) {
            if (LogSwitch.isLogOn) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Copies the signed fields of the server order into a PayReq and hands it to the WeChat app.
     * orderId is stored only after sendReq, so a later result can be checked with getPayValidity.
     * If cloudWechatPay is null, the exception is caught, nothing is sent and the state stays
     * idle.
     */
    private void startWechatPay(String orderId, CloudWechatPay cloudWechatPay) {
        try {
            PayReq req = new PayReq();
            req.appId = cloudWechatPay.getAppID();
            req.partnerId = cloudWechatPay.getPartnerID();
            req.prepayId = cloudWechatPay.getPrepayID();
            req.packageValue = cloudWechatPay.getPkg();
            req.nonceStr = cloudWechatPay.getNonce();
            req.timeStamp = cloudWechatPay.getTimestamp();
            req.sign = cloudWechatPay.getSign();
            wxApi.sendReq(req);
            this.orderId = orderId;
            setPayingState(true);
        } catch (Exception e) {
            if (LogSwitch.isLogOn) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Fetches a payment order for selectedPkg on the active channel, and the result arrives in
     * onSuccess as a CloudOrder. With no package loaded yet, it only shows the network error
     * toast.
     */
    private void startPayment() {
        if (selectedPkg == null) {
            ToastUtil.makeText(R.string.response_networkerror);
            return;
        }

        // The WeChat request names its method as wechatpay, while the Alipay request uses the
        // overload without one. The channel listeners keep one check activated, and WeChat is
        // activated at start, so normally one request is sent.
        if (wxPayCheck.isActivated()) {
            // WeChat must be installed and new enough to support payment
            boolean supportWX = wxApi.isWXAppInstalled() && wxApi.getWXAppSupportAPI() >= 570425345;
            if (!supportWX) {
                ToastUtil.makeText(R.string.no_install_wechat);
                return;
            }
            HttpAdapterManger.getCameraRequest().getPayInfo(
                    AppApplication.devHostPresenter.getDevHost(oid), selectedPkg.getPkgid(),
                    "wechatpay", new ZResponse(
                    "/api/v3/cloud/get-storage-payinfo", this));
            // tipDialog stays up until onSuccess or onError for the pay info dismisses it.
            tipDialog.show();
        }
        if (alipayCheck.isActivated()) {
            HttpAdapterManger.getCameraRequest().getPayInfo(
                    AppApplication.devHostPresenter.getDevHost(oid), selectedPkg.getPkgid(),
                    new ZResponse("/api/v3/cloud/get-storage-payinfo", this));
            tipDialog.show();
        }
    }

    /**
     * Posted to handler with a delay by the retry logic, so it runs on the main thread and simply
     * queries validity again. onDestroy removes it if it is still pending.
     */
    public final AbstractTask validityRetryTask = new AbstractTask() {
        @Override
        public void taskRun(Object data) throws Exception {
            getPayValidity();
        }

        @Override
        public void taskFin(Object data) throws Exception {
        }
    };

    /**
     * Asks the server whether the pending WeChat order has granted storage; the answer goes to
     * onSuccess or onError under the validity API path. Showing tipDialog only when it is hidden
     * avoids reopening it on each retry.
     */
    private void getPayValidity() {
        if (orderId == null || orderId.isEmpty()) {
            NewLog.debug(TAG, "There is no payment order to validity");
            return;
        }
        HttpAdapterManger.getCameraRequest().getPayValidity(
                AppApplication.devHostPresenter.getDevHost(oid), orderId,
                new ZResponse("/api/v3/cloud/get-storage-validity", this));
        if (!tipDialog.isShowing()) {
            tipDialog.show();
        }
    }

    /**
     * Shows the prices and end date of the package at pos and marks it checked. Example: curamount
     * 9.9 and oriamount 19.9 make flashSaleLayout visible with the struck-through 19.9. Equal
     * amounts make it INVISIBLE, which keeps its space in the layout. pos must be inside pkgList.
     */
    public final CloudPaymentPkgsAdapter.OnClickItemListener itemClickListener
            = new CloudPaymentPkgsAdapter.OnClickItemListener() {
        @Override
        public void onClick(int pos) {
            selectedPkg = pkgList.get(pos);
            flashSaleLayout.setVisibility(Utils.doubleIsEqual(
                    selectedPkg.getCuramount(), selectedPkg.getOriamount()) ?
                    View.INVISIBLE : View.VISIBLE);
            currentPriceView.setText(getString(R.string.zhc_camera_cloud_plan_fee, "" + selectedPkg.getCuramount()));
            originPriceView.setText(getString(R.string.zhc_camera_cloud_plan_fee, "" + selectedPkg.getOriamount()));
            validDayView.setText(DateUtil.getDayOff(expireTime, selectedPkg.getMonths()));
            payPriceView.setText(getString(R.string.zhc_camera_cloud_plan_fee, "" + selectedPkg.getCuramount()));
            pkgsAdapter.setCheckedPos(pos);
            // Redraws the grid so the new checked position and any refilled list are shown.
            pkgsAdapter.notifyDataSetChanged();
        }
    };

    @Override
    public void onMyCreate(Bundle savedInstanceState) {
        // Read once here: fromAddDevice changes back navigation, and fromRenew decides whether a
        // success opens CloudStorageActivity.
        oid = getIntent().getStringExtra(INPUT_OID);
        fromAddDevice = getIntent().getBooleanExtra(INPUT_FROM_ADD_DEVICE, false);
        fromRenew = getIntent().getBooleanExtra(INPUT_FROM_RENEW, false);

        setContentView(R.layout.activity_cloud_payment);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_actionbar_portrait);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.nav_back);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        TextView titleText = (TextView) findViewById(R.id.myTitle);
        titleText.setText(R.string.cloud_storage);

        pkgList = new ArrayList<>();
        pkgsAdapter = new CloudPaymentPkgsAdapter(this, pkgList, itemClickListener);
        RecyclerView pkgsList = (RecyclerView) findViewById(R.id.payment_pkgs_list);
        pkgsList.setLayoutManager(new GridLayoutManager(this, SPAN_COUNT));
        pkgsList.setAdapter(pkgsAdapter);
        pkgsList.setItemAnimator(new DefaultItemAnimator());

        confirmButton =(Button)findViewById(R.id.payment_confirm_btn);
        confirmingButton =(Button)findViewById(R.id.payment_confirming_btn);
        prepaidCardLayout = (LinearLayout) findViewById(R.id.prepaid_card_layout);
        flashSaleLayout = (LinearLayout) findViewById(R.id.flash_sale_layout);
        currentPriceView = (TextView) findViewById(R.id.current_price);
        originPriceView = (TextView) findViewById(R.id.origin_price);
        validDayView = (TextView) findViewById(R.id.valid_day);
        wxPayChannel = (RelativeLayout)findViewById(R.id.payment_channel_wxpay);
        wxPayCheck = (ImageView)findViewById(R.id.payment_channel_wxpay_check);
        alipayChannel = (RelativeLayout)findViewById(R.id.payment_channel_alipay);
        alipayCheck = (ImageView)findViewById(R.id.payment_channel_alipay_check);
        payPriceView = (TextView) findViewById(R.id.pay_price);
        payButtonText = (TextView) findViewById(R.id.pay);

        // Strikes through the original price so it reads as the pre-sale amount next to the
        // current price.
        originPriceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);

        tipDialog = new TipDialog(this);
        // The WeChat app id comes from CylaRo, and startPayment needs wxApi for the install check
        // before any WeChat order.
        wxApi = WXAPIFactory.createWXAPI(this, CylaRo.getInstence().getWxPayID());

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startPayment();
            }
        });
        prepaidCardLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CloudPaymentActivity.this, CloudPrepaidCardActivity.class);
                intent.putExtra("oid", oid);
                startActivityForResult(intent, PREPAY_CARD_SUC);
            }
        });
        wxPayChannel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alipayCheck.setActivated(false);
                wxPayCheck.setActivated(true);
            }
        });
        alipayChannel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                wxPayCheck.setActivated(false);
                alipayCheck.setActivated(true);
            }
        });
        // Tapping the confirming button only shows a tip about the payment result and starts
        // nothing.
        confirmingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogUtil.showDialog(CloudPaymentActivity.this, Utils.resToString(R.string.payment_result_tip));
            }
        });
        payButtonText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startPayment();
            }
        });

        // Starts idle with WeChat as the default channel, then requests the package list. Until
        // that list arrives, selectedPkg is null and paying is refused.
        setPayingState(false);
        wxPayCheck.setActivated(true);

        HttpAdapterManger.getCameraRequest().getCloudPkgs(AppApplication.devHostPresenter.getDevHost(oid),
                new ZResponse("/api/v3/cloud/get-storage-pkgs", this));
    }

    /**
     * Handles a payment result delivered as an intent extra, for example after onNewIntent. When
     * the extra is absent, the default 10086 returns early; 0 starts the server check through
     * getPayValidity, and any other value shows the failure dialog.
     */
    @Override
    public void onResume() {
        super.onResume();
        Intent nowIntent=getIntent();
        int payResult=nowIntent.getIntExtra(INPUT_PAY_RESULT,10086);
        NewLog.debug(TAG, "onMyResume pay result = "+payResult);
        if(payResult==10086)return;
        if (payResult != 0) {
            onPaymentFail();
        } else {
            getPayValidity();
        }
        // reset the result so it is handled only once
        nowIntent.putExtra(INPUT_PAY_RESULT,10086);
        setIntent(nowIntent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back key event acts, so holding back does not run this repeatedly. When
        // opened from adding a device, it also calls finishToActivity for MainActivity before
        // finishing.
        if (keyCode == KeyEvent.KEYCODE_BACK &&
                event.getRepeatCount() == 0) {
            if (fromAddDevice) {
                AppApplication.finishToActivity(MainActivity.class);
            }
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes a pending validity retry so it cannot query and show dialogs after the activity
        // is gone.
        handler.removeCallbacks(validityRetryTask);
        retryCount = 0;
        orderId = null;
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent lets onResume, which runs after onNewIntent, see the new
        // PayResult extra.
        setIntent(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both handled codes, on RESULT_OK, open CloudStorageActivity for the device unless
        // renewing, then finish. Other results for them are ignored, and unknown codes go to the
        // base class.
        switch (requestCode) {
            case REQUEST_CODE_PAYMENT:
                if (resultCode == Activity.RESULT_OK) {
                    if (!fromRenew) {
                        Intent intent = new Intent(CloudPaymentActivity.this, CloudStorageActivity.class);
                        intent.putExtra("oid", oid);
                        startActivity(intent);
                    }
                    finish();
                }
                break;
            case PREPAY_CARD_SUC:
                if (resultCode == Activity.RESULT_OK) {
                    if (!fromRenew) {
                        Intent intent = new Intent(CloudPaymentActivity.this, CloudStorageActivity.class);
                        intent.putExtra("oid", oid);
                        startActivity(intent);
                    }
                    finish();
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Mirrors the back key handling, but still passes the item to the base class after
        // finishing.
        if (item.getItemId() == android.R.id.home) {
            if (fromAddDevice) {
                AppApplication.finishToActivity(MainActivity.class);
            }
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Dispatches on the API path. The hash cases only narrow the choice and the equals check
     * confirms it; c stays 65535 for any other path, so no branch runs.
     */
    @Override
    public void onSuccess(String api, Object obj) {
        char c = 65535;
        switch (api.hashCode()) {
            case 1470224293:
                if (api.equals("/api/v3/cloud/get-storage-payinfo")) {
                    c = 1;
                    break;
                }
                break;
            case -952472520:
                if (api.equals("/api/v3/cloud/get-storage-pkgs")) {
                    c = 0;
                    break;
                }
                break;
            case -173233469:
                if (api.equals("/api/v3/cloud/get-storage-validity")) {
                    c = 2;
                    break;
                }
                break;
        }
        switch (c) {
            case 0:
                // Package list: expireTime is the later of the server timestamp and the camera's
                // cloud storage expiry, so a running plan is extended from its end and a lapsed
                // one from now. Example: ts 1000 and expire 5000 give 5000. A missing device, or
                // any failure reading the camera setting, falls back to the phone clock.
                CloudPkgArray array = (CloudPkgArray) obj;
                try {
                    DevHost devHost = AppApplication.devHostPresenter.getDevHost(oid);
                    if (devHost != null) {
                        Long validTime = ((Camera)devHost.getResideUserData()).getCloudStorageSetting().getExpire();
                        Long nowTime = array.getTs();
                        expireTime = nowTime > validTime ? nowTime : validTime;
                    } else {
                        expireTime = System.currentTimeMillis();
                    }
                } catch (Exception e) {
                    expireTime = System.currentTimeMillis();
                }
                pkgList.clear();
                pkgList.addAll(array.getPkgs());
                // Selects the first package as the default, which fills the price views; the
                // response needs at least one package here.
                itemClickListener.onClick(0);
                confirmButton.setActivated(true);
                break;
            case 1:
                // Pay info: the order's paymethod, not the activated check, picks the flow.
                tipDialog.dismiss();
                CloudOrder order = (CloudOrder) obj;
                boolean wechat = order.getPaymethod().equals("wechatpay");
                if (wechat) {
                    startWechatPay(order.getOrderNo(), order.getWechatPay());
                } else {
                    payByAlipay(order.getOrder());
                }
                break;
            case 2:
                // Validity: pkgmonths above zero means the purchase is in effect. Otherwise the
                // check is retried after RETRY_DELAY_MS until MAX_RETRY_COUNT retries are used,
                // then the failure dialog shows and the order is dropped. Example: counts 0, 1 and
                // 2 each schedule a retry, and the fourth empty answer, at count 3, fails.
                CloudPayValidity payValidity = (CloudPayValidity) obj;
                if (payValidity != null && payValidity.getPkgmonths() > 0) {
                    NewLog.debug(TAG, "GetCloudPayValidity get OK");
                    orderId = null;
                    tipDialog.dismiss();
                    onPaymentSuc();
                } else {
                    NewLog.debug(TAG, "GetCloudPayValidity get nothing");
                    if (retryCount < MAX_RETRY_COUNT) {
                        NewLog.debug(TAG, "Delay to retry...");
                        handler.postDelayed(validityRetryTask, RETRY_DELAY_MS);
                        retryCount++;
                    } else {
                        NewLog.debug(TAG, "Retry too much times!");
                        tipDialog.dismiss();
                        onPaymentFail();
                        retryCount = 0;
                        orderId = null;
                    }
                }
                break;
        }
    }

    @Override
    public void onError(String api, int errno) {
        // Same path dispatch as onSuccess; errors for the package list match no branch and are
        // ignored.
        char c = 65535;
        switch (api.hashCode()) {
            case 1470224293:
                if (api.equals("/api/v3/cloud/get-storage-payinfo")) {
                    c = 0;
                    break;
                }
                break;
            case -173233469:
                if (api.equals("/api/v3/cloud/get-storage-validity")) {
                    c = 1;
                    break;
                }
                break;
        }
        switch (c) {
            case 0:
                // A failed order request closes the progress dialog and returns to the idle button
                // state.
                tipDialog.dismiss();
                setPayingState(false);
                break;
            case 1:
                // A failed validity query retries like an empty answer, but when retries run out
                // it only resets state and shows no failure dialog.
                NewLog.debug(TAG, "GetCloudPayValidity get failed!");
                if (retryCount < MAX_RETRY_COUNT) {
                    NewLog.debug(TAG, "Delay to retry...");
                    handler.postDelayed(validityRetryTask, RETRY_DELAY_MS);
                    retryCount++;
                } else {
                    NewLog.debug(TAG, "Retry too much times!");
                    retryCount = 0;
                    orderId = null;
                    tipDialog.dismiss();
                    setPayingState(false);
                }
                break;
        }
    }
}
