/*
 * An activity for editing the duress alarm message. It pre-fills the edit box from the "data"
 * extra and shows a toast once the text grows past 139 characters. The save menu item returns the
 * text to the caller under the "message" extra with RESULT_OK. The back key and the toolbar arrow
 * close the screen without setting a result, so the caller gets Android's default cancelled
 * result.
 */
package com.talletia.smartlock.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.Toast;

import com.welvitor.homecare.R;
import com.welvitor.homecare.activity.HomecareActivity;
import com.welvitor.homecare.utils.ToastUtil;

/**
 * 修改胁迫报警信息
 */
public class EditDuressAlarmMsgActivity extends HomecareActivity {
    public Toolbar toolbar;
    public EditText contentEdit;

    public EditDuressAlarmMsgActivity() {
        super(R.string.null_tilte, EditDuressAlarmMsgActivity.class, 5);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alarm_message);
        toolbar = (Toolbar) findViewById(R.id.toolbar_actionbar_portrait);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.nav_back);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        contentEdit = (EditText) findViewById(R.id.alarm_message_content);
        String message = getIntent().getStringExtra("data");
        if (!TextUtils.isEmpty(message)) {
            contentEdit.setText(message);
            // Puts the cursor after the pre-filled text so typing continues at the end.
            contentEdit.setSelection(message.length());
        }
        contentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only warns and never trims or blocks input, so the toast repeats on every edit
                // while the length is 140 or more; for example, typing the 140th character shows
                // it.
                if (s.length() > 139) {
                    ToastUtil.makeText(getString(R.string.smartlock_duress_alarm_msg_max_msg_tip), Toast.LENGTH_SHORT);
                }
            }
       });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_message_save, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Closes without calling setResult, so nothing edited here reaches the caller.
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.save:
                // The first test catches an empty box and the second catches whitespace only; for
                // example, "   " trims to "" and is rejected. Text that passes is returned
                // untrimmed.
                if (TextUtils.isEmpty(contentEdit.getText()) || TextUtils.isEmpty(contentEdit.getText().toString().trim())) {
                    ToastUtil.makeText(getString(R.string.smartlock_alarm_message_content_not_empty), Toast.LENGTH_SHORT);
                } else {
                    Intent result = new Intent();
                    result.putExtra("message", contentEdit.getText().toString());
                    setResult(Activity.RESULT_OK, result);
                    finish();
                }
                break;
        }
        // Returns true for every item, including unhandled ones, so the superclass never sees menu
        // clicks.
        return true;

    }
}
