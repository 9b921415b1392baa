/*
 * Shows the list of supported router models: onCreate binds a RouterSupportModelAdapter to the
 * ListView, and both the toolbar's close icon and the back key finish the screen.
 */
package com.talletia.smartrouter;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.welvitor.homecare.R;
import com.talletia.smartrouter.Adapter.RouterSupportModelAdapter;
import com.welvitor.homecare.activity.HomecareActivity;

public class RouterSupportModelActivity extends HomecareActivity {
    public ListView listView;
    public BaseAdapter adapter;
    public Toolbar toolbar;


    /**
     * The imported R belongs to com.lzy.okserver, so this title string comes from that package;
     * everything below names com.welvitor.homecare.R explicitly.
     */
    public RouterSupportModelActivity() {
        super(R.string.app_name, RouterSupportModelActivity.class, 2);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.welvitor.homecare.R.layout.activity_router_support_model);
        toolbar = (Toolbar) findViewById(com.welvitor.homecare.R.id.toolbar_actionbar_portrait);
        listView = (ListView) findViewById(com.welvitor.homecare.R.id.supportListview);
        setSupportActionBar(toolbar);
        // Home is drawn as a close icon with no title, and selecting it finishes the screen in
        // onOptionsItemSelected.
        getSupportActionBar().setHomeAsUpIndicator(com.welvitor.homecare.R.drawable.close);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        // The adapter gets this activity as its context and supplies the rows; the activity keeps
        // no list data of its own.
        adapter = new RouterSupportModelAdapter(this);
        listView.setAdapter(adapter);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back event finishes the screen; repeated key events while the key is held
        // go to the superclass.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            finish();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

}
