/*
 * Shows a camera's web page password and its oid, both read from the launching intent's extras,
 * under a toolbar with an up arrow, and a copy button puts the password on the clipboard. The
 * password is read once in onCreate, so the shown text and the copy handler always use the same
 * value. The up arrow simply finishes the activity.
 */
package com.welvitor.homecare.activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.welvitor.homecare.R;
import com.welvitor.homecare.utils.Utils;

/**
 * Shows the password of the camera's own web pages (extras "oid" and "password", the password
 * derived by the caller) and copies it to the clipboard on request.
 */
public class WebPasswordActivity extends HomecareActivity {
    public TextView passwordView;
    public String password;

    public WebPasswordActivity() {
        super(R.string.null_tilte, WebPasswordActivity.class, 5);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_password);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_actionbar_portrait);
        ((TextView) getView(R.id.myTitle)).setText(R.string.web_password);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // A missing extra leaves password null; the TextView then shows nothing, and the copy
        // button reports that there is no password.
        password = getIntent().getStringExtra("password");
        ((TextView) getView(R.id.web_pwd_oid)).setText(getIntent().getStringExtra("oid"));
        passwordView = getView(R.id.web_pwd_text);
        passwordView.setText(password);
        getView(R.id.web_pwd_copy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isEmpty covers both null and the empty string, so nothing is copied in either
                // case.
                if (TextUtils.isEmpty(password)) {
                    Toast.makeText(WebPasswordActivity.this, R.string.web_password_none, Toast.LENGTH_SHORT).show();
                    return;
                }
                Utils.copyTextClip(password);
                Toast.makeText(WebPasswordActivity.this, R.string.web_password_copied, Toast.LENGTH_SHORT).show();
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
}
