/*
 * Privacy settings screen with four rows: open the agreed privacy policy, check for a policy
 * update, open the permission description, and start account cancellation. The update check is
 * handled by PrivacyManager.checkPrivacy. This activity is its PrivacyCallback, so onSucess and
 * onFailed both close the progress dialog it shows. The ResponseListener methods do nothing here.
 */
package com.welvitor.homecare.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talletia.smartrouter.TipDialog;
import com.welvitor.homecare.AppApplication;
import com.welvitor.homecare.R;
import com.welvitor.homecare.privacy.PrivacyCallback;
import com.welvitor.homecare.privacy.PrivacyDialog;
import com.welvitor.homecare.privacy.PrivacyInfo;
import com.welvitor.homecare.privacy.PrivacyManager;
import com.welvitor.homecare.utils.EventReporter.MyEventReporter;
import com.welvitor.homecare.utils.ToastUtil;
import com.welvitor.homecare.utils.Utils;

import com.welvitor.homecare.utils.DialogUtil;
import lib.zte.homecare.volley.ResponseListener;

public class PrivacyActivity extends HomecareActivity implements ResponseListener, PrivacyCallback {
    public Toolbar toolbar;
    public TextView titleView;
    public RelativeLayout updateLayout;
    public LinearLayout contentLayout;
    public LinearLayout descLayout;
    public LinearLayout logOffLayout;
    public ImageView newDot;
    public TipDialog progressDialog;

    public PrivacyActivity() {
        super(R.string.null_tilte, PrivacyActivity.class, 5);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy);
        toolbar = getView(R.id.toolbar_actionbar_portrait);
        titleView = getView(R.id.myTitle);
        setSupportActionBar(toolbar);
        titleView.setText(getString(R.string.zhc_privacy));
        progressDialog = new TipDialog(this, "");
        // The progress dialog is closed only by onSucess or onFailed, once the privacy check
        // answers.
        progressDialog.setCanCancel(false);
        initView();
    }

    private void initView() {
        contentLayout = (LinearLayout) findViewById(R.id.privacy_content);
        updateLayout = (RelativeLayout) findViewById(R.id.privacy_update);
        descLayout = (LinearLayout) findViewById(R.id.privacy_desc);
        logOffLayout = (LinearLayout) findViewById(R.id.privacy_log_off);
        newDot = (ImageView) findViewById(R.id.privacy_new_dot);
        // With no user name set, the update-check row and the cancellation row are hidden. Only
        // the content and description rows remain.
        if (TextUtils.isEmpty(AppApplication.UserName)) {
            updateLayout.setVisibility(View.GONE);
            logOffLayout.setVisibility(View.GONE);
        }

        contentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If PrivacyManager holds a record for this user, the policy URL is the version
                // that user agreed to. Otherwise the server's default privacy URL is used. Either
                // URL is passed to FAQActivity as the "url" extra.
                PrivacyInfo privacyInfo = PrivacyManager.getInstance().getPrivacy(AppApplication.UserName);
                String privacyUrl = null;
                if(privacyInfo != null){
                    privacyUrl = privacyInfo.getAgreedversionurl();
                }else {
                    privacyUrl = AppApplication.getServerInfo().getPrivacyUrl();
                }
                Intent intent = new Intent(PrivacyActivity.this, FAQActivity.class);
                intent.putExtra("url",privacyUrl);
                PrivacyActivity.this.startActivity(intent);
            }
        });

        updateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is shown before the check starts and stays up until the callback
                // arrives.
                progressDialog.show();
                PrivacyManager.getInstance().checkPrivacy(AppApplication.UserName,true,PrivacyActivity.this);
            }
        });

        descLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PrivacyActivity.this.startActivity(new Intent(PrivacyActivity.this,PermissionActivity.class));
            }
        });

        logOffLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A confirmation dialog offers a delete button, which goes on to cancellation, and
                // a cancel button, which does nothing.
                DialogUtil.showDialog(PrivacyActivity.this, R.layout.custom_login_mydialog, getString(R.string.zhc_cancel_confirmation_tips),"", new DialogUtil.Button(Utils.resToString(R.string.delete), new DialogUtil.ButtonClickListener() {
                    @Override
                    public void onClick() {
                        // Cancellation is blocked while any device host is still bound. The user
                        // gets an information dialog and the cancellation screen is not opened.
                        if(!AppApplication.devHostPresenter.getDevHosts().isEmpty()){ //还有绑定的设备，先提示用户解除绑定
                            String title = Utils.resToString(R.string.zhc_cancel_bound_tips);
                            String msg = "";
                            DialogUtil.showDialog(PrivacyActivity.this,title, msg, new DialogUtil.Button(Utils.resToString(R.string.I_get_it), new DialogUtil.ButtonClickListener() {
                                @Override
                                public void onClick() {

                                }
                            }), null);
                            return;
                        }
                        // The event is reported before AccountCancelActivity starts, and only once
                        // the bound-device list is empty.
                        MyEventReporter.setMyEvent("EVENT_MyPrivacyCancel");
                        Intent intent = new Intent(PrivacyActivity.this,AccountCancelActivity.class);
                        PrivacyActivity.this.startActivity(intent);
                    }
                }), new DialogUtil.Button(Utils.resToString(R.string.cancel), new DialogUtil.ButtonClickListener() {
                    @Override
                    public void onClick() {

                    }
                }), true);
            }
        });

        // The red dot is set once when the view is built. A later update check on this screen does
        // not change it.
        newDot.setVisibility(PrivacyManager.getInstance().showPrivacyDot()?View.VISIBLE:View.GONE);

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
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
    public void onSuccess(String path, Object msg) {

    }

    @Override
    public void onError(String path, int error) {

    }

    /**
     * Only code 1 opens PrivacyDialog. Any other code shows the no-new-version toast.
     */
    @Override
    public void onSucess(int code) {
        progressDialog.dismiss();
        if(code == 1){//有更新
            PrivacyDialog.showDialog(this, 2);
        }else{
            ToastUtil.makeText(R.string.update_no_new_version);
        }
    }

    /**
     * The failure message is ignored. The dialog closes with no feedback to the user.
     */
    @Override
    public void onFailed(String message) {
        progressDialog.dismiss();
    }
}
