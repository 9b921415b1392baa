package com.welvitor.homecare.activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.httpRequestAdapter.HttpAdapterManger;
import com.talletia.smartrouter.TipDialog;
import com.welvitor.homecare.AppApplication;
import com.welvitor.homecare.R;
import com.welvitor.homecare.utils.Utils;

import com.welvitor.homecare.utils.DialogUtil;
import lib.zte.homecare.volley.ResponseListener;
import lib.zte.homecare.volley.ZResponse;

/**
 * Screen for entering the phone number or email of another account to share a camera with. The
 * camera is identified by the "oid" intent extra.
 */
public class ShareAccountActivity extends HomecareActivity {

    public Toolbar toolbar;
    public TextView titleText;

    public EditText inputEdit;
    public ImageView clearButton;
    public TextView errorText;
    public RelativeLayout errorLayout;
    public Button confirmButton;
    public String shareAccount;
    public TipDialog tipDialog;

    public ShareAccountActivity() {
        super(R.string.null_tilte, ShareAccountActivity.class, 5);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_account);
        toolbar = (Toolbar) getView(R.id.toolbar_actionbar_portrait);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        titleText = (TextView) getView(R.id.myTitle);
        titleText.setText(R.string.zhc_camera_share_account);

        tipDialog = new TipDialog(this);

        initViews();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void initViews() {
        inputEdit = (EditText) getView(R.id.inputName);
        clearButton = (ImageView) getView(R.id.nameClear);
        errorText = (TextView) getView(R.id.errorText);
        errorLayout = (RelativeLayout) getView(R.id.errorLayout);

        confirmButton = (Button) getView(R.id.confirm);
        // Starts disabled because the field starts empty. The text watcher below is the only place
        // that enables it.
        confirmButton.setEnabled(false);
        inputEdit.setFocusable(true);

        inputEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Any edit hides the previous validation error, so a shown message always refers
                // to the text that was confirmed.
                errorLayout.setVisibility(View.GONE);
                if (TextUtils.isEmpty(editable.toString())) {
                    confirmButton.setEnabled(false);
                    clearButton.setVisibility(View.GONE);
                } else {
                    confirmButton.setEnabled(true);
                    clearButton.setVisibility(View.VISIBLE);
                }
            }
        });

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Captured at click time. The request below sends this value even if the field
                // changes while the confirmation dialog is open.
                shareAccount = inputEdit.getText().toString();
                // Validation runs only on confirm, not per keystroke. On failure, validateInput
                // has already written the message and this line just reveals the error row.
                if (!validateInput()) {
                    errorLayout.setVisibility(View.VISIBLE);
                } else {
                    DialogUtil.showDialog(ShareAccountActivity.this, getString(R.string.zhc_camera_share_account_tip), "", new DialogUtil.Button(
                            getString(R.string.ok), new DialogUtil.ButtonClickListener() {
                        @Override
                        public void onClick() {
                            tipDialog.show();
                            // The "oid" extra is read at send time. The screen closes only on
                            // success; an error dismisses the progress dialog and keeps the typed
                            // account, so the user can retry.
                            HttpAdapterManger.getOssxRequest().getShareCarmerInvitaion(getIntent().getStringExtra("oid"), shareAccount, new ZResponse("/api/share-camera-merge", new ResponseListener() {
                                @Override
                                public void onError(String errorMsg, int errorNo) {
                                    tipDialog.dismiss();
                                }

                                @Override
                                public void onSuccess(String response, Object o) {
                                    tipDialog.dismiss();
                                    finish();
                                }
                            }));
                        }
                    }), new DialogUtil.Button(getString(R.string.cancel),
                            new DialogUtil.ButtonClickListener() {
                                @Override
                                public void onClick() {

                                }
                            }));
                }
            }
        });

        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                inputEdit.setText("");
            }
        });
    }

    /**
     * Accepts a China mobile number or an email, but not the signed-in user's own account. Phone
     * input is compared with UserNickName and email input with UserName, both ignoring case. Empty
     * input fails first. Every failure sets errorText and returns false, and the caller makes it
     * visible.
     */
    private boolean validateInput() {
        if (TextUtils.isEmpty(shareAccount)) {
            errorText.setText(R.string.zhc_share_account_error_valid_num);
            return false;
        }
        if (!(Utils.isValidChinaMobile(shareAccount)) && !(Utils.isValidEmail(shareAccount))) {
            errorText.setText(R.string.zhc_share_account_error_valid_num);
            return false;
        }
        if (Utils.isValidChinaMobile(shareAccount) && shareAccount.equalsIgnoreCase(AppApplication.UserNickName)) {
            errorText.setText(R.string.zhc_share_account_error_valid_num1);
            return false;
        }
        if (Utils.isValidEmail(shareAccount) && shareAccount.equalsIgnoreCase(AppApplication.UserName)) {
            errorText.setText(R.string.zhc_share_account_error_valid_num1);
            return false;
        }
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        inputEdit.setFocusable(true);
        inputEdit.setFocusableInTouchMode(true);
        inputEdit.requestFocus();
        // Together with the focus requests above, this brings the keyboard up each time the screen
        // resumes.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

}
