/*
 * Screen that shows the `cloud_permission` layout and makes the links in its `tip` text clickable;
 * the Up button closes it.
 */
package com.welvitor.homecare.activity;

import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.MenuItem;
import android.widget.TextView;

import com.welvitor.homecare.R;

public class CloudBuyMessageActivity extends HomecareActivity {

    public CloudBuyMessageActivity() {
        // Passes null instead of a title resource, unlike the other activities.
        super(null, CloudBuyMessageActivity.class);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cloud_permission);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        TextView link = (TextView) findViewById(R.id.tip);
        // Without a LinkMovementMethod, the links in the text would show but not react to taps.
        link.setMovementMethod(LinkMovementMethod.getInstance());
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
