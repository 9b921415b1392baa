/*
 * Explains cloud storage purchase for one camera, whose oid arrives as an intent extra, usually
 * through the static start helper. The "what is" text opens an FAQ page and holds links that can
 * be tapped. The buy button forwards the same oid to CloudBuyActivity and closes this screen.
 */
package com.welvitor.homecare.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.MenuItem;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.welvitor.homecare.R;

public class CloudBuyTipsActivity extends HomecareActivity {

    @InjectView(R.id.cloud_buy_what_is)
    TextView whatIs;

    public CloudBuyTipsActivity() {
        super(R.string.title_activity_cloud_buy, CloudBuyTipsActivity.class);
    }

    @OnClick(R.id.cloud_buy_what_is)
    public void seeWhatIs() {
        // The FAQ address comes from a string resource and is opened with ACTION_VIEW by whichever
        // app handles that URI.
        Uri uri = Uri.parse(getString(R.string.cloud_faq));
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(intent);
    }

    /**
     * Launch helper; the oid given here is what buy later forwards.
     */
    public static void start(Context context, String oid) {
        Intent intent = new Intent(context, CloudBuyTipsActivity.class);
        intent.putExtra("oid", oid);
        context.startActivity(intent);
    }

    @OnClick(R.id.cloud_buy_now)
    public void buy() {
        Intent intent = new Intent(this, CloudBuyActivity.class);
        // Forwards the oid received by this screen unchanged, null if none was given.
        intent.putExtra("oid", getIntent().getStringExtra("oid"));
        startActivity(intent);
        // Finishing means that Back from the purchase screen skips these tips.
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cloud_buy_tips);
        ButterKnife.inject(this);
        // Lets the links inside the text react to taps as well as the whole view.
        whatIs.setMovementMethod(LinkMovementMethod.getInstance());
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Returns the superclass's result rather than true after finishing.
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
