/*
 * Screen for editing a camera's name. It starts from the "hostname" intent extra and offers a
 * clear button that shows only while the field has text. The save menu item refuses in experience
 * mode or on empty input. Otherwise it stores a changed name on AppApplication.experience_camera,
 * returns it to the caller as a "result" extra and closes.
 */
package com.ValbeTec.camera.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.welvitor.homecare.AppApplication;
import com.welvitor.homecare.R;
import com.welvitor.homecare.activity.HomecareActivity;
import com.welvitor.homecare.utils.ToastUtil;

public class CameraNameModifyActivity extends HomecareActivity {

    public Toolbar toolbar;
    public TextView titleText;
    public EditText hostnameEdit;
    public ImageView clearButton;
    /**
     * Name received in the "hostname" extra; saveName compares the edited text with it to decide
     * whether anything changed.
     */
    public String hostname;

    public Intent resultIntent;

    public CameraNameModifyActivity() {
        super(R.string.null_tilte, CameraNameModifyActivity.class, 5);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.camera_name_modify);
        toolbar = (Toolbar) findViewById(R.id.toolbar_actionbar_portrait);
        titleText = (TextView) findViewById(R.id.myTitle);
        titleText.setText(getString(R.string.camera_name));
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.back_white);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Intent intent = getIntent();
        hostname = intent.getStringExtra("hostname");
        // Must run after setContentView and after hostname is read, because it looks up views and
        // prefills the field from that value.
        initViews();
    }

    private void initViews() {
        hostnameEdit = (EditText) findViewById(R.id.modify_hostname);
        clearButton = (ImageView) findViewById(R.id.modify_clear);
        if (!TextUtils.isEmpty(hostname)) {
            hostnameEdit.setText(hostname);
            // Puts the cursor after the last character of the prefilled name.
            hostnameEdit.setSelection(hostname.length());
        }

        // Attached after the prefill, so the initial setText does not fire it; the clear button
        // keeps its layout visibility until the first edit.
        hostnameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (TextUtils.isEmpty(s.toString())) {
                    getClearButton(CameraNameModifyActivity.this).setVisibility(View.GONE);
                } else {
                    getClearButton(CameraNameModifyActivity.this).setVisibility(View.VISIBLE);
                }
            }
        });

        // Setting empty text triggers afterTextChanged, which hides this button again.
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getHostnameEdit(CameraNameModifyActivity.this) != null) {
                    getHostnameEdit(CameraNameModifyActivity.this).setText("");
                    getHostnameEdit(CameraNameModifyActivity.this).requestFocus();
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_name_modify, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                finish();
                return true;
            case R.id.name_menu_save:// 保存
                // In experience mode saving is refused with a toast and the screen stays open.
                if (AppApplication.isExperience) {
                    ToastUtil.makeText(getString(R.string.experiencing_center_nosupport), Toast.LENGTH_SHORT);
                    return true;
                }
                // The view found under the save item's id supplies the window token used to
                // dismiss the soft keyboard.
                hideKeyboard(findViewById(item.getItemId()));
                // An empty name is rejected here, so saveName always receives non-empty text.
                if (TextUtils.isEmpty(hostnameEdit.getText())) {
                    com.ValbeTec.camera.utils.ToastUtil.makeText(getString(R.string.cannot_empty), Toast.LENGTH_SHORT);
                    return true;
                }
                saveName();
                finish();
                // After saving and finishing, control still reaches the superclass handler below.
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    private void hideKeyboard(View v) {
        InputMethodManager imm = (InputMethodManager) getSystemService(CameraNameModifyActivity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    /**
     * Acts only when the text differs from the original hostname. An unchanged name sets no
     * result, so the caller receives whatever result was set before. The return value is always
     * true.
     */
    private boolean saveName() {
        if (!hostnameEdit.getText().toString().equals(hostname)) {
            AppApplication.experience_camera.setName(hostnameEdit.getText().toString());
            resultIntent = new Intent();
            resultIntent.putExtra("result", hostnameEdit.getText().toString());
            setResult(Activity.RESULT_OK, resultIntent);
            // Blocks the calling thread for 500 ms before the caller finishes the activity.
            SystemClock.sleep(500);
        }
        return true;
    }

    /**
     * Static accessors let the anonymous listeners reach this activity's views through the
     * instance passed in.
     */
    public static EditText getHostnameEdit(CameraNameModifyActivity activity) {
        return activity.hostnameEdit;
    }

    public static ImageView getClearButton(CameraNameModifyActivity activity) {
        return activity.clearButton;
    }

}
