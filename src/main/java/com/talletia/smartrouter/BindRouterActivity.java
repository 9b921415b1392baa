/*
 * Runs the router binding flow on one screen by swapping fragments into a single container.
 * onCreate reads the intent extras. When "isBindError" is set, it shows a BindRouterFragment
 * preset to a failed, no-retry state that carries the passed error text. Otherwise it starts with
 * SearchRouterFragment. Every swap goes through changeFragment, which does nothing once finish()
 * has set isFinish. Both the toolbar home button and the back key close the activity.
 */
package com.talletia.smartrouter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.widget.TextView;

import com.welvitor.homecare.R;
import com.talletia.smartrouter.fragment.BindRouterFragment;
import com.talletia.smartrouter.fragment.SearchRouterFragment;
import com.welvitor.homecare.activity.HomecareActivity;

public class BindRouterActivity extends HomecareActivity {
    public BindRouterActivity() {
        super(R.string.app_name, BindRouterActivity.class, 2);
    }

    public Toolbar toolbar;

    @Override
    public boolean isRouter() {
        return true;
    }

    public TextView connectWifiText;
    public boolean isFinish;
    public boolean isBindError;
    public boolean isAutoSearch;

    /**
     * Puts f in mainLayout under the tag "fragment", replacing what is there, with a fade.
     * commitAllowingStateLoss lets the swap go through even after the activity's state has been
     * saved. A null or empty title leaves the header text as it is.
     */
    public void changeFragment(Fragment f, String title) {
        // After finish() has run, late calls, for example from a fragment callback, are dropped.
        if (isFinish)
            return;
        if (!TextUtils.isEmpty(title))
            connectWifiText.setText(title);
        getSupportFragmentManager().beginTransaction().replace(com.welvitor.homecare.R.id.mainLayout, f, "fragment").setTransition
                (FragmentTransaction.TRANSIT_FRAGMENT_FADE).commitAllowingStateLoss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.welvitor.homecare.R.layout.activity_connect_wi_fi);

        toolbar = (Toolbar) findViewById(com.welvitor.homecare.R.id.toolbar_actionbar_portrait);
        connectWifiText = (TextView) findViewById(com.welvitor.homecare.R.id.connectWifiText);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeAsUpIndicator(com.welvitor.homecare.R.drawable.back_white);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        // Both flags default to false when the extra is absent.
        isAutoSearch = getIntent().getBooleanExtra("isAutoSearch", false);
        isBindError = getIntent().getBooleanExtra("isBindError", false);
        if (isBindError) {
            BindRouterFragment f = new BindRouterFragment();
            Bundle b = new Bundle();
            // Preset arguments: failed result, no retry button, and the error text from
            // "bindErrorDesc", which may be null.
            b.putBoolean("isSuc", false);
            b.putBoolean("noRetry", true);
            b.putString("error", getIntent().getStringExtra("bindErrorDesc"));
            f.setArguments(b);
            changeFragment(f, getString(com.welvitor.homecare.R.string.search_router_title));
            // Returning here keeps the search fragment from replacing the error screen.
            return;
        }
        SearchRouterFragment f = new SearchRouterFragment();
        changeFragment(f, null);
    }

    @Override
    public void finish() {
        // Set before super.finish() so fragment swaps requested during teardown are ignored.
        isFinish = true;
        super.finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The repeat count must be 0, so only the first event of a held back key closes the
        // screen.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
