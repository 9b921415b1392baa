package com.welvitor.homecare.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;

import com.welvitor.homecare.R;
import com.welvitor.homecare.fragment.InteractiveVideoFragment;

/**
 * A camera's interactive (hello) videos ("oid"): hosts InteractiveVideoFragment, which tells by
 * setType whether there is anything to edit (0) or not (1); the menu item enters/leaves edit mode.
 */
public class ListHelloVideoActivity extends AppCompatActivity {
    private InteractiveVideoFragment fragment;
    private int type = 1;
    private boolean editing;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_hello_video);
        setTitle(R.string.zhc_interactive_video);
        fragment = new InteractiveVideoFragment();
        Bundle args = new Bundle();
        args.putString("oid", getIntent().getStringExtra("oid"));
        fragment.setArguments(args);
        getSupportFragmentManager().beginTransaction().replace(R.id.hello_video_container, fragment).commit();
    }

    public void setType(int type) {
        this.type = type;
        if (type != 0) {
            editing = false;
        }
        supportInvalidateOptionsMenu();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (type == 0) {
            menu.add(0, R.id.hello_video_edit, 0, editing ? R.string.cancel : R.string.edit)
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.hello_video_edit) {
            editing = !editing;
            if (editing) {
                fragment.edit();
            } else {
                fragment.cancel();
            }
            supportInvalidateOptionsMenu();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
