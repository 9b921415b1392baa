/*
 * Shows a two-button prompt after a camera has been named. Both buttons close the screen, and only
 * the buy button first forwards the camera id to the payment page.
 */
package com.welvitor.homecare.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.welvitor.homecare.R;
import com.welvitor.homecare.ui.cloudpayment.CloudPaymentActivity;

/** Offers cloud storage for a newly named camera ("oid"): buy opens the camera's plans, later closes. */
public class BuyCloudStorageActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buy_cloud_storage);
        findViewById(R.id.buy_cloud_now).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The id read from this screen's "oid" extra is passed on under the upper-case key
                // "OID". A missing extra passes null.
                startActivity(new Intent(BuyCloudStorageActivity.this, CloudPaymentActivity.class)
                        .putExtra("OID", getIntent().getStringExtra("oid")));
                // Finishing right after the start leaves the payment page on top, with this prompt
                // gone from the back stack.
                finish();
            }
        });
        findViewById(R.id.buy_cloud_later).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
