package com.welvitor.homecare.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.widget.TextView;

import com.google.zxing.client.android.CaptureActivity;
import com.welvitor.homecare.R;
import com.welvitor.homecare.entity.automation.AddDeviceAdapter;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Add-device page: lists what can be added (AddDeviceAdapter: camera and router by QR scan, lock).
 * The scanner answers with the decoded text; a camera code goes on to AddDevice with its CID and
 * serial filled in, a code without them to QRCodeResultActivity (invalid code), manual entry to an
 * empty AddDevice.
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
        if (TextUtils.isEmpty(text) || !"add".equals(scanAction)) {
            return;
        }
        Intent intent = new Intent(this, AddDevice.class);
        if (!CaptureActivity.RESULT_NO_SCAN.equals(text)) {
            Matcher cid = CID.matcher(text);
            Matcher seq = SEQ.matcher(text);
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

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
