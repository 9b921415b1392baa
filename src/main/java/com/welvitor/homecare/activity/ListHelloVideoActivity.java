/*
 * Hosts the video list fragment and keeps the toolbar menu in step with two flags. The fragment
 * sets type, and the menu actions set editing. Each handled menu action changes a flag and then
 * rebuilds the menu, and onPrepareOptionsMenu recomputes which items are visible from both flags.
 */
package com.welvitor.homecare.activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import com.welvitor.homecare.R;
import com.welvitor.homecare.fragment.InteractiveVideoFragment;

/**
 * The camera's hello videos (interactive video messages of the last week, extra "oid"), listed
 * by InteractiveVideoFragment. The fragment reports through setType whether anything is listed
 * (1) or not (0); only a filled list offers edit (select and delete) and, while editing, cancel.
 */
public class ListHelloVideoActivity extends HomecareActivity {
    public InteractiveVideoFragment fragment;
    /**
     * 1 when the fragment lists items, 0 when it lists none. Any value other than 1 hides both
     * edit and cancel.
     */
    public int type;
    public boolean editing;

    public ListHelloVideoActivity() {
        super(R.string.null_tilte, ListHelloVideoActivity.class, 5);
    }

    public void setType(int type) {
        this.type = type;
        // An empty list also ends edit mode, so neither item shows when the menu is next prepared.
        if (type == 0) {
            editing = false;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_offline_setting);
        ((TextView) getView(R.id.myTitle)).setText(R.string.hello_video_title);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar_actionbar_portrait));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // On a first start the fragment is created with the camera id as its argument. After
        // recreation the fragment manager has already restored it, so it is looked up by container
        // rather than added a second time.
        if (savedInstanceState == null) {
            fragment = new InteractiveVideoFragment();
            Bundle args = new Bundle();
            args.putString("oid", getIntent().getStringExtra("oid"));
            fragment.setArguments(args);
            getSupportFragmentManager().beginTransaction().add(R.id.container, fragment).commit();
        } else {
            fragment = (InteractiveVideoFragment) getSupportFragmentManager().findFragmentById(R.id.container);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_image_video, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Edit and cancel never show together. With type 1, editing false shows only edit and
        // editing true shows only cancel.
        menu.findItem(R.id.history_menu_edit).setVisible(type == 1 && !editing);
        menu.findItem(R.id.history_menu_cancel).setVisible(type == 1 && editing);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        } else if (item.getItemId() == R.id.history_menu_edit) {
            editing = true;
            fragment.edit();
        } else if (item.getItemId() == R.id.history_menu_cancel) {
            editing = false;
            fragment.cancel();
        } else {
            return super.onOptionsItemSelected(item);
        }
        // Reached only after home, edit or cancel. Rebuilding the menu lets onPrepareOptionsMenu
        // swap edit and cancel.
        supportInvalidateOptionsMenu();
        return true;
    }
}
