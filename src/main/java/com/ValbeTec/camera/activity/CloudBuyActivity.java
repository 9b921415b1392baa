/*
 * Lets the user pick one cloud storage package and pay for it through Alipay. onCreate reads the
 * order id from the "oid" extra and requests the package list. onSuccess parses that list with
 * Gson and sorts it, and renderPkgs builds grouped rows with single-choice check boxes. The buy
 * button finds the checked package and requests pay info for it. That response starts PayTask on a
 * worker thread, whose result comes back to payHandler, which sets the activity result and, on
 * success, posts a device list refresh.
 */
package com.ValbeTec.camera.activity;

import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ValbeTec.camera.utils.eventbus.RefreshDeviceListMessage;
import com.ValbeTec.camera.utils.volley.HomecareRequest;
import com.ValbeTec.camera.utils.volley.ResponseHandler;
import com.alipay.sdk.app.PayTask;
import com.peltelin.LogSwitch;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.welvitor.homecare.R;
import com.welvitor.homecare.activity.HomecareActivity;
import com.welvitor.homecare.utils.Log.LogUtils;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.welvitor.homecare.entity.CloudPkg;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CloudBuyActivity extends HomecareActivity implements ResponseHandler.ResponseListener {
    public static final String TAG = LogUtils.makeLogTag(CloudBuyActivity.class);
    public LinearLayout container;
    public Button buyButton;
    /**
     * Reservedays value of the last header drawn by renderPkgs; it starts at 0, so a leading
     * package with 0 reserve days gets no header.
     */
    public int currentReserveDays;
    /**
     * Order id sent with every pay-info request; getStringExtra gives null when the "oid" extra is
     * absent.
     */
    public String orderId;
    /**
     * One check box per rendered package, each tagged with its CloudPkg; cloud_buy_click scans
     * them in the order they were added.
     */
    public final List<CheckBox> checkBoxes = new ArrayList<>();
    /**
     * Packages from the last list response, replaced as a whole and sorted before rendering.
     */
    public final List<CloudPkg> cloudPkgs = new ArrayList<>();
    public static final int MSG_PAY_FIRST = 1;
    public static final int MSG_PAY_SECOND = 2;
    /**
     * Created on the UI thread with the no-argument constructor, so it handles messages on that
     * thread; the toast and setResult from the payment thread's result therefore run on the UI
     * thread.
     */
    public final Handler payHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String result = (String) msg.obj;
            switch (msg.what) {
                // Both codes are handled alike; only MSG_PAY_FIRST is sent by the code here.
                case MSG_PAY_FIRST:
                case MSG_PAY_SECOND:
                    LogUtils.logd(TAG, result);

                    // Only a result starting with this exact prefix counts as a successful
                    // purchase; any other text sets RESULT_CANCELED.
                    if (result.startsWith("resultStatus={9000}")) {
                        Toast.makeText(CloudBuyActivity.this, R.string.buy_suc, Toast.LENGTH_SHORT).show();
                        CloudBuyActivity.this.setResult(RESULT_OK);

                        // 请求购买之后的套餐
                        EventBus.getDefault().post(new RefreshDeviceListMessage(false, false, false));
                    } else {
                        CloudBuyActivity.this.setResult(RESULT_CANCELED);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    public CloudBuyActivity() {
        super(R.string.null_tilte, CloudBuyActivity.class, 2);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        orderId = getIntent().getStringExtra("oid");
        setContentView(R.layout.activity_cloud_buy);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_actionbar_portrait);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.back_white);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        initView();
        requestPkgs();
        // Default result, so leaving before a successful payment reports cancellation; payHandler
        // overwrites it with RESULT_OK on success.
        this.setResult(RESULT_CANCELED);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        // The up arrow closes the screen, and the press still falls through to the base handler.
        if (id == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    private void initView() {
        container = (LinearLayout) findViewById(R.id.container);
        buyButton = (Button) findViewById(R.id.cloud_buy);
    }

    private void renderPkgs() {
        for (CloudPkg cp : cloudPkgs) {
            // The buy button becomes visible only once at least one package exists; with an empty
            // list it keeps its layout visibility.
            buyButton.setVisibility(View.VISIBLE);

            // A header and divider are inserted only when reservedays differs from the previous
            // package, so days 7, 7, 30 in that order give two headers over three rows.
            if (currentReserveDays != cp.getReservedays()) {
                currentReserveDays = cp.getReservedays();
                addHeaderView(currentReserveDays);
                addDivider();
            }

            addPkgItem(cp);
            addDivider();
        }
    }

    private void addHeaderView(int reserved_days) {
        View headerView = View.inflate(this, R.layout.item_cloud_buy_header, null);
        TextView header = (TextView) headerView.findViewById(R.id.reserve_day);
        TextView tip = (TextView) headerView.findViewById(R.id.reserve_tip);

        header.setText(getString(R.string.item_cloud_buy_header, reserved_days));
        tip.setText(getString(R.string.item_cloud_buy_tip, reserved_days));

        container.addView(headerView);
    }

    private void addDivider() {
        View dividerView = new View(this);
        dividerView.setBackgroundColor(getResources().getColor(R.color.gray));
        // A 1-pixel height makes a thin line across the full width.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);

        dividerView.setLayoutParams(lp);
        container.addView(dividerView);
    }

    private void addPkgItem(CloudPkg cp) {
        View itemView = View.inflate(this, R.layout.item_cloud_buy_body, null);
        TextView label = (TextView) itemView.findViewById(R.id.label);
        TextView oriamount = (TextView) itemView.findViewById(R.id.ori);
        TextView curamount = (TextView) itemView.findViewById(R.id.cur);
        CheckBox checkbox = (CheckBox) itemView.findViewById(com.taobao.accs.R.id.checkbox);

        label.setText(cp.getLabel());
        oriamount.setText("￥" + cp.getOriamount());
        // Strike-through is OR-ed into the existing paint flags so the original price is crossed
        // out and the other flags are kept.
        oriamount.getPaint().setFlags(oriamount.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        curamount.setText("￥" + cp.getCuramount());
        // The tag lets cloud_buy_click get the package back from whichever box is checked.
        checkbox.setTag(cp);

        checkBoxes.add(checkbox);
        // Only one package can be checked at a time; a checked box can't be unchecked by clicking it
        checkbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CheckBox cb = (CheckBox) v;

                // The click has already toggled the box: if it is now checked, every other box is
                // cleared; if it is now unchecked, it is checked again.
                if (cb.isChecked()) {
                    for (CheckBox ocb : checkBoxes) {
                        if (v != ocb) ocb.setChecked(false);
                    }
                } else {
                    cb.setChecked(true);
                }
            }
        });
        container.addView(itemView);
    }

    /**
     * Takes the first checked box holding a CloudPkg and requests pay info for its package id;
     * with none checked it shows a toast asking the user to choose.
     */
    public void cloud_buy_click(View view) {
        for (CheckBox cb : checkBoxes) {
            if (cb.isChecked() && cb.getTag() instanceof CloudPkg) {
                requestPayInfo(((CloudPkg) cb.getTag()).getPkgid());
                return;
            }
        }
        Toast.makeText(CloudBuyActivity.this, getString(R.string.cloud_choose_purse_level), Toast.LENGTH_SHORT).show();
    }

    public void requestPayInfo(String pkgId) {
        // The API path also serves as the key that onSuccess switches on, so it must match that
        // case label exactly.
        HomecareRequest.getPayInfo(orderId, pkgId, new ResponseHandler("/api/cloud/get-storage-payinfo", this, this));
    }

    public void requestPkgs() {
        HomecareRequest.getCloudPkgs(new ResponseHandler("/api/cloud/get-storage-pkgs", this, this));
    }

    @Override
    public void onSuccess(String api, JSONObject json) {
        switch (api) {
            case "/api/cloud/get-storage-payinfo":
                try {
                    // The order string under result.order goes unchanged to PayTask; if the key is
                    // missing, the JSONException is only logged and no payment starts.
                    final String pinfo = json.getJSONObject("result").getString("order");
                    Runnable payRunnable = new Runnable() {

                        @Override
                        public void run() {
                            // PayTask.pay blocks until the Alipay flow ends, so it runs on this
                            // new thread and posts its result back through payHandler.
                            PayTask alipay = new PayTask(CloudBuyActivity.this);
                            String result = alipay.pay(pinfo, true);

                            Message msg = new Message();
                            msg.what = MSG_PAY_FIRST;
                            msg.obj = result;
                            payHandler.sendMessage(msg);
                        }
                    };

                    Thread payThread = new Thread(payRunnable);
                    payThread.start();
                } catch (JSONException e) {
                    if (LogSwitch.isLogOn) e.printStackTrace();
                }
                break;
            case "/api/cloud/get-storage-pkgs":
                try {
                    JSONObject result = json.getJSONObject("result");
                    JSONArray pkgsArray = result.getJSONArray("pkgs");
                    Gson gson = new Gson();
                    Type type = new TypeToken<List<CloudPkg>>() {
                    }.getType();

                    // Clearing first keeps a repeated response from duplicating list entries; the
                    // sort uses CloudPkg's own ordering.
                    cloudPkgs.clear();
                    cloudPkgs.addAll((List<CloudPkg>) gson.fromJson(pkgsArray.toString(), type));
                    Collections.sort(cloudPkgs);
                    renderPkgs();
                } catch (Exception e) {
                    if (LogSwitch.isLogOn) e.printStackTrace();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onError(final String msg) {

    }
}
