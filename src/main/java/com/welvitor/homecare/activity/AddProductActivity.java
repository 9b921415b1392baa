package com.welvitor.homecare.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.google.zxing.client.android.CaptureActivity;
import com.google.zxing.client.result.ParsedResult;
import com.google.zxing.client.result.ResultParser;
import com.google.zxing.client.result.WifiParsedResult;
import com.httpRequestAdapter.HttpAdapterManger;
import com.welvitor.homecare.AppApplication;
import com.welvitor.homecare.R;
import com.welvitor.homecare.entity.automation.AddDeviceAdapter;
import com.welvitor.homecare.utils.eventbus.RefreshDeviceListMessage;

import de.greenrobot.event.EventBus;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lib.zte.homecare.volley.HomecareRequest.OssxRequest;
import lib.zte.homecare.volley.ResponseListener;
import lib.zte.homecare.volley.ZResponse;

/**
 * Add-device page: lists what can be added (AddDeviceAdapter: camera and router by QR scan, lock).
 * The scanner answers with the decoded text; a camera code goes on to AddDevice with its CID and
 * serial filled in, a share invite binds the shared camera, a code without them to QRCodeResultActivity
 * (invalid code), manual entry to an empty AddDevice; a router scan to the router setup way-in.
 */
public class AddProductActivity extends HomecareActivity {

    public static final int REQUEST_SCAN = 1;
    /** CID: 15 letters or digits; serial: four groups of four joined by hyphens (see AddDevice). */
    private static final Pattern CID = Pattern.compile("(?<![A-Za-z0-9])[A-Za-z0-9]{15}(?![A-Za-z0-9])");
    private static final Pattern SEQ = Pattern.compile("(?<![A-Za-z0-9-])[A-Za-z0-9]{4}(-[A-Za-z0-9]{4}){3}(?![A-Za-z0-9-])");

    public RecyclerView recyclerView;
    public AddDeviceAdapter adapter;
    /** The "add" extra of the running scan: "add" for a camera, "router" for a router. */
    public String scanAction;

    public AddProductActivity() {
        super(R.string.null_tilte, AddProductActivity.class, 5);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            scanAction = savedInstanceState.getString("scanAction");
        }
        if (isFinishing()) {
            return;
        }
        setContentView(R.layout.activity_add_product);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_actionbar_portrait);
        ((TextView) findViewById(R.id.myTitle)).setText(R.string.zhc_device_add_device_tip);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        recyclerView = (RecyclerView) findViewById(R.id.add_product_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new AddDeviceAdapter(this);
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("scanAction", scanAction);
    }

    /** The adapter starts the scanner as a plain start; its answer is wanted here. */
    @Override
    public void startActivity(Intent intent) {
        if (intent.getComponent() != null
                && CaptureActivity.class.getName().equals(intent.getComponent().getClassName())) {
            scanAction = intent.getStringExtra("add");
            startActivityForResult(intent, REQUEST_SCAN);
        } else {
            super.startActivity(intent);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_SCAN || resultCode != RESULT_OK || data == null) {
            return;
        }
        String text = data.getStringExtra(CaptureActivity.EXTRA_RESULT);
        if (!TextUtils.isEmpty(text) && "router".equals(scanAction)) {
            super.startActivity(routerWayIn(this, new Intent(), text));
            return;
        }
        if (TextUtils.isEmpty(text) || !"add".equals(scanAction)) {
            return;
        }
        Intent intent = new Intent(this, AddDevice.class);
        if (!CaptureActivity.RESULT_NO_SCAN.equals(text)) {
            Matcher cid = CID.matcher(text);
            Matcher seq = SEQ.matcher(text);
            if (text.contains("invite_code=")) { // a share page's QR: the invited camera
                bindInvite(Uri.parse(text).getQueryParameter("invite_code"));
                return;
            }
            if (!cid.find() || !seq.find()) {
                intent = new Intent(this, QRCodeResultActivity.class);
                intent.putExtra("type", 1);
            } else {
                intent.putExtra("oid", cid.group().toUpperCase());
                intent.putExtra("seq", seq.group().toUpperCase());
            }
        }
        super.startActivity(intent);
    }

    /** Binds the camera a share invite (its code) offers to this account; the device list then reloads. */
    void bindInvite(String code) {
        HttpAdapterManger.getOssxRequest().bindInviteCamera(code, new ZResponse(OssxRequest.BindInviteCamera, new ResponseListener() {
            @Override
            public void onSuccess(String api, Object o) {
                EventBus.getDefault().post(new RefreshDeviceListMessage(false, false, false)); // the list reloads from the cloud
                finish();
            }

            @Override
            public void onError(String api, int errorCode) {
            }
        }));
    }

    /**
     * The router setup way-in for a router scan's answer: a Wi-Fi code (WIFI:S:..;P:..;;) gives the Wi-Fi
     * name and password, manual entry none (typed there); the scan's extras (a sub-router's subrouter, wifiInfo, wifiAPInfo) go on.
     */
    public static Intent routerWayIn(Context context, Intent scan, String text) {
        boolean panel = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && AppApplication.getInstance().bMoreTargetSDKVersion();
        Intent intent = new Intent(scan).setClass(context, panel ? AddWiFi10ConfigActivity.class : AddWiFiConfigActivity.class);
        intent.putExtra("subrouter", "subrouter".equals(scan.getStringExtra("add")));
        ParsedResult code = ResultParser.parseResult(new Result(text, null, null, BarcodeFormat.QR_CODE));
        if (code instanceof WifiParsedResult) {
            intent.putExtra("ssid", ((WifiParsedResult) code).getSsid()).putExtra("pass", ((WifiParsedResult) code).getPassword());
        }
        return intent;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
