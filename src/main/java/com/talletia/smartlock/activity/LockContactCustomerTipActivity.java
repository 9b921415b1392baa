/*
 * Sets up a toolbar with a back arrow and places LockContactCustomerServiceFragment into the
 * screen's content container. Both the fragment's button and the toolbar's home arrow end this
 * activity.
 */
package com.talletia.smartlock.activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.talletia.smartlock.fragment.LockContactCustomerServiceFragment;
import com.welvitor.homecare.R;
import com.welvitor.homecare.activity.HomecareActivity;

/**
 * Tells the user to contact customer service when the gateway cannot be opened or joined; shows
 * LockContactCustomerServiceFragment, whose OK button closes this screen.
 */
public class LockContactCustomerTipActivity extends HomecareActivity {
    public Toolbar toolbar;

    public LockContactCustomerTipActivity() {
        super(R.string.app_name, LockContactCustomerTipActivity.class, 5);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lock_contact_customer_tip);
        // The portrait toolbar becomes the action bar, so the up arrow shows with the nav_back
        // icon and no title text.
        toolbar = (Toolbar) findViewById(R.id.toolbar_actionbar_portrait);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.nav_back);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        // The fragment is added only on a fresh start. After the activity is recreated, the
        // fragment manager restores the existing fragment, and a second replace would build a new
        // instance.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.lock_contact_customer_content, new LockContactCustomerServiceFragment()).commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // android.R.id.home is the up arrow; returning true marks the item as handled, and every
        // other item goes to the superclass.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
