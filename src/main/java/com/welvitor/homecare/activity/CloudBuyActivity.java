/*
 * Lists cloud-storage packages for the device named by the "oid" extra and pays for the chosen one
 * through the Alipay SDK. onCreate requests the package list; the response is sorted and turned
 * into rows grouped under a header per retention period, with checkboxes that act as a
 * single-choice group. The buy button requests payment info for the checked package. The pay call
 * then runs on a worker thread and hands its result string back to payHandler on the main thread.
 * A successful payment sets RESULT_OK and posts refresh events; otherwise the result stays at the
 * RESULT_CANCELED default set in onCreate.
 */
package com.welvitor.homecare.activity;

import android.app.Activity;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.peltelin.LogSwitch;
import com.httpRequestAdapter.HttpAdapterManger;
import com.welvitor.homecare.AppApplication;
import com.welvitor.homecare.R;
import com.welvitor.homecare.utils.CameraUtils;
import com.welvitor.homecare.utils.EventReporter.CameraSetEventReporter;
import com.welvitor.homecare.utils.Log.LogUtils;
import com.welvitor.homecare.utils.ToastUtil;
import com.welvitor.homecare.utils.eventbus.RefreshDevMessage;
import com.welvitor.homecare.utils.eventbus.RefreshDeviceMessage;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import lib.zte.homecare.entity.CloudOrder;
import com.welvitor.homecare.entity.CloudPkg;
import lib.zte.homecare.entity.CloudPkgArray;
import lib.zte.homecare.volley.ResponseListener;
import lib.zte.homecare.volley.ZResponse;

@Deprecated
public class CloudBuyActivity extends HomecareActivity implements ResponseListener {

    private static final String LOG_TAG = LogUtils.makeLogTag(CloudBuyActivity.class);
    /*支付结果*/
    public static final int MSG_PAY_RESULT = 1;
    public static final int MSG_PAY_RESULT_ALT = 2;
    private LinearLayout container;
    private Button buyButton;
    /**
     * Retention days of the last header added; it starts at 0, so the first package with a nonzero
     * value always gets a header.
     */
    private int currentReserveDays;
    /**
     * Every row's checkbox in insertion order; both the click logic and cloud_buy_click scan this
     * list to clear or find the selection.
     */
    private List<CheckBox> checkBoxes = new ArrayList<CheckBox>();
    private String oid;
    private List<CloudPkg> pkgs = new ArrayList<CloudPkg>();
    private boolean fromAddDevice;
    private TextView titleView;

    public CloudBuyActivity() {
        super(R.string.null_tilte, CloudBuyActivity.class, 5);
    }

    /**
     * Built with the no-argument constructor while the activity is being constructed, so payment
     * results from the worker thread are handled on the main thread, where toasts and setResult
     * can run.
     */
    private final Handler payHandler = new Handler() {

        public void handleMessage(Message msg) {
            String result = (String) msg.obj;

            switch (msg.what) {
                case MSG_PAY_RESULT:
                case MSG_PAY_RESULT_ALT:

                    LogUtils.logd(LOG_TAG, result);

                    // Only a result string starting with this exact prefix counts as a successful
                    // payment; any other text leaves the canceled result in place.
                    if (result.startsWith("resultStatus={9000}")) {
                        CameraSetEventReporter.setEVENT_CSCloudBuy(oid);
                        ToastUtil.makeText(R.string.buy_suc, Toast.LENGTH_SHORT).show();
                        setResult(Activity.RESULT_OK);
                        // Two events are posted, one carrying this oid and one general device
                        // refresh, so subscribers elsewhere can reload after the purchase.
                        EventBus.getDefault().post(new RefreshDeviceMessage(oid));
                        EventBus.getDefault().post(new RefreshDevMessage());
                    } else {
                        setResult(Activity.RESULT_CANCELED);
                    }

                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 添加时隔断的头部
     *
     * @param reservedays
     */
    private void addReserveDaysHeader(int reservedays) {
        View v = View.inflate(CloudBuyActivity.this, R.layout.item_cloud_buy_header, null);
        ((TextView) v.findViewById(R.id.reserve_day)).setText(getString(R.string.item_cloud_buy_header, reservedays));
        ((TextView) v.findViewById(R.id.reserve_tip)).setText(getString(R.string.item_cloud_buy_tip, reservedays));
        container.addView(v);
    }

    /**
     * 分隔线
     */
    private void addDivider() {
        View v = new View(this);
        v.setBackgroundColor(getResources().getColor(R.color.gray));
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
        v.setLayoutParams(lp);
        container.addView(v);
    }

    /**
     * 云存储套餐列表
     *
     * @param pkg
     */
    private void addPkgRow(final CloudPkg pkg) {
        View v;
        v = View.inflate(CloudBuyActivity.this, R.layout.item_cloud_buy_body, null);
        TextView label = (TextView) v.findViewById(R.id.label);
        TextView ori = (TextView) v.findViewById(R.id.ori);
        TextView cur = (TextView) v.findViewById(R.id.cur);
        CheckBox checkBox = (CheckBox) v.findViewById(R.id.checkbox);
        label.setText(pkg.getLabel());

        ori.setText("￥" + pkg.getOriamount());
        // Strike-through is added to the paint's existing flag set.
        ori.getPaint().setFlags(ori.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        cur.setText("￥" + pkg.getCuramount());

        // The package is kept on its checkbox so cloud_buy_click can recover which package is
        // selected.
        checkBox.setTag(pkg);

        checkBoxes.add(checkBox);
        checkBox.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                CheckBox curCheckBox = (CheckBox) view;
                if (curCheckBox.isChecked()) {
                    // 反选其他所有check
                    for (CheckBox cb : checkBoxes) {
                        if (view != cb) {
                            cb.setChecked(false);
                        }
                    }
                } else {
                    // 当前项不可取消选择
                    curCheckBox.setChecked(true);
                }
            }
        });
        container.addView(v);

    }

    private void initView() {
        container = (LinearLayout) findViewById(R.id.container);
        buyButton = (Button) findViewById(R.id.cloud_buy);
        titleView = (TextView) findViewById(R.id.myTitle);
    }

    private void addPkgs() {
        for (CloudPkg pkg : pkgs) {
            // The buy button is made visible only when at least one package exists; with an empty
            // list it keeps its layout visibility.
            buyButton.setVisibility(View.VISIBLE);
            // A header is added wherever retention days differ from the previous package, so equal
            // values group only if the sort left them adjacent. Example: sorted days 7, 7, 30
            // produce header 7, divider, row, divider, row, divider, header 30, divider, row,
            // divider.
            if (currentReserveDays != pkg.getReservedays()) {
                currentReserveDays = pkg.getReservedays();
                addReserveDaysHeader(currentReserveDays);
                addDivider();
            }
            addPkgRow(pkg);
            addDivider();
        }
    }

    public void cloud_buy_click(View v) {
        for (CheckBox checkBox : checkBoxes) {
            // The first checked box whose tag is a CloudPkg is used; since the click logic keeps
            // at most one box checked, that is the user's choice.
            if (checkBox.isChecked() && checkBox.getTag() instanceof CloudPkg) {
                startPay(((CloudPkg) checkBox.getTag()).getPkgid());
                return;
            }
        }
        // Reached only when no checkbox with a CloudPkg tag is checked, in which case no request
        // is sent.
        ToastUtil.makeText(getString(R.string.cloud_choose_purse_level), Toast.LENGTH_SHORT).show();
    }

    public void startPay(String pkgid) {
        // The response arrives in onSuccess under the payinfo URL, and that is where the actual
        // payment starts.
        HttpAdapterManger.getCameraRequest().getPayInfo(AppApplication.devHostPresenter.getDevHost(oid), pkgid, new ZResponse("/api/v3/cloud/get-storage-payinfo", this));
        CameraUtils.setCloudenable(oid);
    }

    public void loadCloudPkgs() {
        HttpAdapterManger.getCameraRequest().getCloudPkgs(AppApplication.devHostPresenter.getDevHost(oid), new ZResponse("/api/v3/cloud/get-storage-pkgs", this));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        oid = getIntent().getStringExtra("oid");
        fromAddDevice = getIntent().getBooleanExtra("fromAddDevice", false);
        setContentView(R.layout.activity_cloud_buy);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_actionbar_portrait);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        initView();
        titleView.setText(R.string.title_activity_cloud_buy);
        loadCloudPkgs();
        // Makes leaving before a successful payment report RESULT_CANCELED; only payHandler
        // changes it to RESULT_OK.
        setResult(Activity.RESULT_CANCELED);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Requiring repeat count 0 handles only the first back-key event and ignores key
        // auto-repeat.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            // When launched from the add-device flow, AppApplication.finishToActivity is called
            // with MainActivity before this screen finishes; otherwise only this screen closes.
            if (fromAddDevice) {
                AppApplication.finishToActivity(MainActivity.class);
            }
            finish();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int i = item.getItemId();
        // Same back handling as onKeyDown, but after finishing the call still falls through to the
        // superclass result.
        if (i == android.R.id.home) {
            if (fromAddDevice) {
                AppApplication.finishToActivity(MainActivity.class);
            }
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onSuccess(String url, Object data) {
        switch (url) {
            case "/api/v3/cloud/get-storage-payinfo":  //get-storage-payinfo
                try {
                    final CloudOrder cloudOrder = (CloudOrder) data;
                    final String orderInfo = cloudOrder.getOrder();

                    // PayTask.pay runs on its own thread, and only its result string is passed
                    // back through payHandler, tagged MSG_PAY_RESULT.
                    Thread payThread = new Thread() {

                        public void run() {
                            PayTask alipay = new PayTask(CloudBuyActivity.this);
                            String result = alipay.pay(orderInfo, true);

                            Message msg = new Message();
                            msg.what = MSG_PAY_RESULT;
                            msg.obj = result;
                            payHandler.sendMessage(msg);
                        }

                    };

                    payThread.start();

                } catch (Exception e) {
                    if (LogSwitch.isLogOn)
                        e.printStackTrace();
                }
                break;
            case "/api/v3/cloud/get-storage-pkgs":  //get-storage-pkgs
                try {
                    CloudPkgArray pkgArray = (CloudPkgArray) data;
                    // The list is replaced, not appended to, then sorted in CloudPkg's natural
                    // order before rows are built from it.
                    pkgs.clear();
                    pkgs.addAll(pkgArray.getPkgs());
                    Collections.sort(pkgs);
                    addPkgs();
                } catch (Exception e) {
                    if (LogSwitch.isLogOn)
                        e.printStackTrace();
                }
                break;
        }


    }

    @Override
    public void onError(String url, int errorcode) {

    }
}
