/*
 * Shows the alarm message and help contacts of one duress-fingerprint item. onCreate reads the
 * optional "data" (LockDuressHelp) and "item" (LockDuressFingerprintItem) extras, and bindData
 * redraws from fingerprintItem on every onResume. Deleting a contact removes it from the local
 * list at once and, outside experience mode, also sends a delete request. Each response dismisses
 * dialog5. A "/api/getTotalHelpInfo" result replaces duressHelp and rebinds.
 */
package com.talletia.smartlock.activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.peltelin.LogSwitch;
import com.httpRequestAdapter.HttpAdapterManger;
import com.talletia.smartlock.view.AddContactShowView;
import com.talletia.smartrouter.TipDialog;
import com.welvitor.homecare.AppApplication;
import com.welvitor.homecare.R;
import com.welvitor.homecare.activity.HomecareActivity;
import com.welvitor.homecare.utils.Utils;

import java.util.ArrayList;

import lib.zte.homecare.entity.DevData.Lock.LockDuressFingerprintItem;
import lib.zte.homecare.entity.DevData.Lock.LockDuressHelp;
import lib.zte.homecare.entity.DevData.Lock.LockHelpFriend;
import lib.zte.homecare.volley.ResponseListener;
import lib.zte.homecare.volley.ZResponse;

public class LockEditorDuressAlarmActivity extends HomecareActivity implements View.OnClickListener, AddContactShowView.ContactHandleListener, ResponseListener {

    public Toolbar toolbar;
    public LinearLayout contactsLayout;
    public LinearLayout contentLayout;
    public RelativeLayout addFriendLayout;
    public RelativeLayout fingerprintLayout;
    public LinearLayout addFingerprintLayout;
    public TextView msgContent;
    public TipDialog dialog5;

    public final ArrayList<AddContactShowView> contactViews = new ArrayList<>();
    /**
     * Filled from the intent or from a getTotalHelpInfo response; bindData draws only from
     * fingerprintItem.
     */
    public LockDuressHelp duressHelp;
    /**
     * Source of the message and contacts. Contact rows are created only when it is non-null, so
     * delete, which dereferences it, is reached only in that case.
     */
    public LockDuressFingerprintItem fingerprintItem;

    public LockEditorDuressAlarmActivity() {
        super(R.string.null_tilte, LockEditorDuressAlarmActivity.class, 5);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lock_editor_duress_alarm);

        // Both extras are optional; a missing extra leaves its field null.
        if(getIntent().getSerializableExtra("data") != null){
            duressHelp = (LockDuressHelp)getIntent().getSerializableExtra("data");
        }
        if(getIntent().getSerializableExtra("item") != null){
            fingerprintItem = (LockDuressFingerprintItem)getIntent().getSerializableExtra("item");
        }

        dialog5 = new TipDialog(this, "");
        toolbar = (Toolbar) findViewById(R.id.toolbar_actionbar_portrait);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.nav_back);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        initView();


    }

    /**
     * Does nothing while fingerprintItem is null. Otherwise it shows the message, or a grey
     * placeholder tip, rebuilds the contact rows and hides the add-friend row at 5 or more
     * contacts.
     */
    private void bindData() {
        if (fingerprintItem != null) {
            if (!TextUtils.isEmpty(fingerprintItem.getMailContent())) {
                msgContent.setTextColor(getResources().getColor(R.color.second_bg));
                msgContent.setText(fingerprintItem.getMailContent());
            } else {
                msgContent.setTextColor(getResources().getColor(R.color.second_gray_bg));
                msgContent.setText(getString(R.string.smartlock_duress_alarm_msg_content_tip));
            }

            // Clearing first is needed because this runs on every onResume and would otherwise
            // stack duplicate rows.
            contactsLayout.removeAllViews();
            // A null or empty list leaves the add-friend row at whatever visibility it already
            // has.
            if (fingerprintItem.getHelpFriends() != null && !fingerprintItem.getHelpFriends().isEmpty()) {
                // Each row is 50dp tall, converted to pixels.
                ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Utils.dip2px(this, 50));

                for (LockHelpFriend help : fingerprintItem.getHelpFriends()) {
                    AddContactShowView phoneView = new AddContactShowView(this, help, this);
                    contactViews.add(phoneView);
                    contactsLayout.addView(phoneView.getView(), layoutParams);
                }
                if (fingerprintItem.getHelpFriends().size() >= 5) {
                    addFriendLayout.setVisibility(View.GONE);
                } else {
                    addFriendLayout.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    private void initView() {
        contactsLayout = ((LinearLayout) findViewById(R.id.duress_alarm_contacts_layout));
        contentLayout = ((LinearLayout) findViewById(R.id.duress_alarm_content_layout));
        addFingerprintLayout = (LinearLayout) findViewById(R.id.duress_alarm_add_fingerprint_layout);
        addFriendLayout = ((RelativeLayout) findViewById(R.id.duress_alarm_add_associate_friend_layout));
        fingerprintLayout = (RelativeLayout) findViewById(R.id.duress_alarm_fingerprint_layout);

        msgContent = (TextView) findViewById(R.id.duress_alarm_msg_content);
        addFriendLayout.setOnClickListener(this);

        msgContent.setOnClickListener(this);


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
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        v.getId();
    }



    @Override
    public void onResume() {
        super.onResume();
        // Binding here rather than in onCreate refreshes the views each time the screen comes back
        // to the foreground.
        bindData();
    }




    @Override
    public void onSuccess(String apiName, Object result){
        dialog5.dismiss();

        if("/api/getTotalHelpInfo".equals(apiName)){
            try {
                // A result that is not a LockDuressHelp throws ClassCastException here, which is
                // caught; the stack trace is printed only when LogSwitch is on.
                duressHelp = (LockDuressHelp)result;
                bindData();
            } catch (Exception e){
                if(LogSwitch.isLogOn){
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onError(String apiName, int ret){
        // Only dismisses the dialog. A contact already removed by delete stays removed.
        dialog5.dismiss();
    }

    /**
     * Finds the first friend with a matching number (number must be non-null). Outside experience
     * mode it sends the host, proxyId, name and number to /api/delhelpfriend. The contact is
     * removed from the local list at once, whatever the server replies.
     */
    @Override
    public void delete(String number) {
        for(LockHelpFriend help : fingerprintItem.getHelpFriends()){
            if(number.equals(help.getNumber())){
                if(!AppApplication.isExperience) {
                    HttpAdapterManger.getLockRequest().setLockDelHelpFriend(AppApplication.devHostPresenter.getDevHost(AppApplication.deviceId),
                            AppApplication.proxyId,
                            help.getName(),
                            help.getNumber(), new ZResponse("/api/delhelpfriend", this));
                }
                fingerprintItem.getHelpFriends().remove(help);
                // The break stops iterating right after the removal, so the foreach never
                // continues over the list it has changed.
                break;
            }
        }
        // Rebuilds the rows even when the list is now empty, and sets the add-row visibility from
        // the new count.
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Utils.dip2px(this, 50));
        contactsLayout.removeAllViews();
        for (LockHelpFriend help : fingerprintItem.getHelpFriends()) {
            AddContactShowView phoneView = new AddContactShowView(this, help, this);
            contactViews.add(phoneView);
            contactsLayout.addView(phoneView.getView(), layoutParams);
        }
        if(fingerprintItem.getHelpFriends().size() >= 5){
            addFriendLayout.setVisibility(View.GONE);
        } else {
            addFriendLayout.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Forwards close to every contact view held in contactViews.
     */
    @Override
    public void close() {
        for(AddContactShowView phoneView : contactViews){
            phoneView.close();
        }
    }
}
