/*
 * Shows a tip screen before a duress fingerprint is added. Its add button opens
 * LockDuressFingerprintActivity, passing on the "data" extra this screen was started with. The
 * toolbar's home button and the Back key both just close the screen.
 */
package com.talletia.smartlock.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import com.welvitor.homecare.R;
import com.welvitor.homecare.activity.HomecareActivity;

public class LockAddFingerprintTipActivity extends HomecareActivity {
    public Toolbar toolbar;
    public Button addButton;

    public LockAddFingerprintTipActivity() {
        super(R.string.app_name, LockAddFingerprintTipActivity.class, 5);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.welvitor.homecare.R.layout.activity_lock_add_fingerprint_tip);
        toolbar = (Toolbar) findViewById(com.welvitor.homecare.R.id.toolbar_actionbar_portrait);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeAsUpIndicator(com.welvitor.homecare.R.drawable.nav_back);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        addButton = (Button) findViewById(com.taobao.accs.R.id.add);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LockAddFingerprintTipActivity.this, LockDuressFingerprintActivity.class);
                // Forwards the serializable extra unchanged; it is null if the caller supplied
                // none.
                intent.putExtra("data", getIntent().getSerializableExtra("data"));
                startActivity(intent);
                // Closes the tip screen so that Back from the fingerprint screen does not return
                // to it.
                finish();
            }
        });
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
        // Only the first press of Back finishes; repeats from a held key fall through to the
        // default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
